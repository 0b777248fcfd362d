/*
 * Reacts to server and Citizens events for NPCs that the plugin's BotManager registers as bots,
 * keyed by NPC id. On death it wipes drops and XP, deregisters the bot one tick later and tells
 * the owner. On damage it either absorbs frontal hits while the bot's CombatEngine reports a
 * raised shield, or applies horizontal knockback and briefly pauses the navigator. The remaining
 * handlers drop a quitting owner's bots when config allows, unregister removed NPCs and open a
 * non-combat bot's inventory for its owner or an admin.
 */
package com.mellevel.listener;

import com.mellevel.MelleVel;
import com.mellevel.bot.BotManager;
import com.mellevel.bot.BotProfile;
import com.mellevel.bot.BotType;
import com.mellevel.combat.CombatEngine;
import com.mellevel.combat.CombatTrait;

import java.util.UUID;

import net.citizensnpcs.api.event.NPCRemoveEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/**
 * Handles all events related to NPC/bot lifecycle and combat.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Removing bots when they die</li>
 *   <li>Shield blocking and knockback when bots are damaged</li>
 *   <li>Cleaning up bots when their owner disconnects (optional)</li>
 *   <li>Opening bot inventory on right-click</li>
 * </ul>
 */
public class BotEventListener implements Listener {

    /**
     * Gives access to the bot manager, scheduler ownership and config; every handler reads state
     * through it rather than caching anything.
     */
    private final MelleVel plugin;

    public BotEventListener(MelleVel plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Bot death
    // -------------------------------------------------------------------------

    @EventHandler
    public void onBotDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        BotManager manager = plugin.getBotManager();
        // Citizens NPCs are Player entities, so the Player check above only narrows the search;
        // this lookup decides whether the dead entity is an NPC at all.
        NPC npc = manager.getRegistry().getNPC(event.getEntity());
        if (npc == null) return;

        if (!manager.isBot(npc.getId())) return;

        BotProfile profile = manager.getBotProfile(npc.getId());
        UUID ownerUUID = profile.getOwnerUUID();
        String botName = profile.getName();

        // Clearing drops and XP keeps a dead bot from leaving loot; the owner's UUID and bot name
        // are read first so the message below works even after removal.
        event.getDrops().clear();
        event.setDroppedExp(0);

        // Deregister one tick after death
        Bukkit.getScheduler().runTaskLater(plugin, () ->
                manager.removeBot(npc.getId()), 1L);

        // Notify owner if online
        Player owner = Bukkit.getPlayer(ownerUUID);
        // The scheduled removal runs no earlier than the next tick, so the NPC id captured in the
        // lambda is still valid for the duration of this event.
        if (owner != null && owner.isOnline()) {
            owner.sendMessage("§cYour bot §7" + botName + " §cwas killed!");
        }
    }

    // -------------------------------------------------------------------------
    // Bot Damage
    // -------------------------------------------------------------------------

    @EventHandler
    public void onBotDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        // Cheap metadata filter before the registry lookup, so ordinary players being hit skip the
        // bot path entirely.
        if (!event.getEntity().hasMetadata("NPC")) return;

        BotManager manager = plugin.getBotManager();
        NPC npc = manager.getRegistry().getNPC(event.getEntity());
        if (npc == null || !manager.isBot(npc.getId())) return;

        // --- Shield Logic ---
        CombatTrait trait = npc.getOrAddTrait(CombatTrait.class);
        // getOrAddTrait attaches a CombatTrait if the bot lacks one, but its engine may still be
        // null, which means no shield handling and straight to knockback.
        CombatEngine engine = trait.getCombatEngine();

        if (engine != null && engine.isShieldRaised()) {
            // Check if hit from FRONT (180 degree arc)
            boolean isFrontHit = true;

            // For projectiles the damager here is the arrow itself, so facing is judged against
            // where the projectile is, not the shooter.
            Entity damager = event.getDamager();
            Vector botLook = event.getEntity().getLocation().getDirection();
            Vector botToDamager = damager.getLocation().toVector()
                    .subtract(event.getEntity().getLocation().toVector());

            // A damager at exactly the bot's position gives a zero vector that cannot be
            // normalized; that case stays a front hit.
            if (botToDamager.lengthSquared() > 0) {
                botToDamager.normalize();
                double dot = botLook.dot(botToDamager);

                // A negative dot product means the hit came from behind;
                // 0.0 (orthogonal) as threshold gives 180 degree coverage
                if (dot < 0.0) {
                    // Example: bot looking along (0,0,1), attacker 3 blocks behind at relative
                    // (0,0,-3) gives dot -1, so the hit is not blocked; an attacker directly to
                    // the side gives dot 0 and is still blocked.
                    isFrontHit = false;
                }
            }

            if (isFrontHit) {
                // Cancelling before the axe check means an axe hit on a raised shield still deals
                // no damage; it only disables the shield afterwards.
                event.setCancelled(true);
                boolean shieldDisabled = false;

                // Check for Axe to disable shield (100 ticks = 5s)
                if (damager instanceof LivingEntity) {
                    LivingEntity livingDamager = (LivingEntity) damager;
                    ItemStack weapon = livingDamager.getEquipment().getItemInMainHand();
                    // Any material whose name ends in _AXE counts, so every axe tier disables the
                    // shield for 100 ticks and suppresses the block sound.
                    if (weapon != null && weapon.getType().name().endsWith("_AXE")) {
                        engine.disableShield(100);
                        shieldDisabled = true;
                    }
                }

                if (!shieldDisabled) {
                    event.getEntity().getWorld().playSound(event.getEntity().getLocation(),
                            Sound.ITEM_SHIELD_BLOCK, 1.0f, 1.0f);
                }

                // Returning here skips knockback, so a blocked hit never pushes the bot.
                return;
            }
        }

        // --- Knockback for Player Attacks ---
        if (!event.isCancelled()) {
            // isCancelled also reflects cancellation by other listeners, in which case no
            // knockback is applied.
            Entity damager = event.getDamager();
            if (damager == null) return;

            // Knockback for arrows and similar projectiles is pushed away from the shooter's
            // position when the shooter is an entity, otherwise from the projectile.
            if (damager instanceof Projectile) {
                ProjectileSource shooter = ((Projectile) damager).getShooter();
                if (shooter instanceof Entity)
                    damager = (Entity) shooter;
            }

            Player npcPlayer = (Player) event.getEntity();

            // Direction from damager to NPC, flattened to X/Z
            Vector knockbackDir = npcPlayer.getLocation().toVector()
                    .subtract(damager.getLocation().toVector());
            // Zeroing Y keeps the push horizontal so vertical lift comes only from verticalForce.
            knockbackDir.setY(0);
            if (knockbackDir.lengthSquared() > 0) {
                knockbackDir.normalize();
            } else {
                // When attacker and bot share an X/Z position, the attacker's own facing is used
                // as the push direction instead.
                knockbackDir = damager.getLocation().getDirection().setY(0).normalize();
            }

            // Base push of 0.38 in both axes; a sprinting player attacker adds 0.12 horizontally.
            double horizontalForce = 0.38;
            double verticalForce = 0.38;

            // Sprint bonus
            if (damager instanceof Player && ((Player) damager).isSprinting()) {
                horizontalForce += 0.12;
            }

            // Example: direction (1,0,0) from a sprinting player gives velocity (0.5, 0.38, 0).
            Vector velocity = new Vector(
                    knockbackDir.getX() * horizontalForce,
                    verticalForce,
                    knockbackDir.getZ() * horizontalForce);

            npcPlayer.setVelocity(velocity);

            // Stagger: pause navigator briefly so knockback isn't overridden.
            // The navigator is only resumed if the combat engine is not jumping for a crit.
            npc.getNavigator().setPaused(true);
            // After 5 ticks the navigator resumes only if the NPC is still spawned and no crit
            // jump is in progress; a despawned NPC is left paused.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (npc.isSpawned()) {
                    CombatTrait ct = npc.getTraitNullable(CombatTrait.class);
                    // getTraitNullable is used here because the trait may have been removed during
                    // the delay.
                    if (ct != null && ct.getCombatEngine() != null && ct.getCombatEngine().isJumpingForCrit()) {
                        // Critical jump is active — leave the navigator as it is
                        return;
                    }
                    npc.getNavigator().setPaused(false);
                }
            }, 5L);
        }
    }

    // -------------------------------------------------------------------------
    // Owner disconnect
    // -------------------------------------------------------------------------

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // NPC Player entities also fire quit events and carry this metadata; they are ignored so
        // only real owners trigger cleanup.
        if (event.getPlayer().hasMetadata("NPC")) return;

        // The option defaults to true, so bots are removed on owner quit unless the config
        // explicitly disables it.
        if (plugin.getConfig().getBoolean("bot.remove-on-owner-quit", true)) {
            plugin.getBotManager().removeAllBots(event.getPlayer());
        }
    }

    // -------------------------------------------------------------------------
    // NPC removal
    // -------------------------------------------------------------------------

    @EventHandler
    public void onNPCRemove(NPCRemoveEvent event) {
        // Runs for every Citizens NPC removal, whatever the cause, so the manager never keeps an
        // entry for an NPC that no longer exists.
        plugin.getBotManager().unregisterBot(event.getNPC().getId());
    }

    // -------------------------------------------------------------------------
    // NPC Right Click (Open Inventory)
    // -------------------------------------------------------------------------

    @EventHandler
    public void onNPCRightClick(NPCRightClickEvent event) {
        NPC npc = event.getNPC();
        BotManager manager = plugin.getBotManager();

        // Right-clicks on NPCs not registered as bots are left untouched for other plugins.
        if (!manager.isBot(npc.getId()))
            return;

        BotProfile profile = manager.getBotProfile(npc.getId());
        Player player = event.getClicker();

        // Only the owner or an admin may open the bot's inventory
        if (!profile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
            // Ownership is checked before bot type, so a non-owner gets this message even on a
            // combat bot.
            player.sendMessage("§cThis is not your bot.");
        } else {
            if (profile.getType() == BotType.COMBAT) {
                player.sendMessage("§cCombat bots do not have an inventory.");
                return;
            }
            // The profile's inventory is opened directly, so the player edits the bot's items in
            // place.
            player.openInventory(profile.getInventory());
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.5f, 1.0f);
        }
    }
}
