// Stand-in for Bukkit's LivingEntity (not the real API): health, damage and death, sight, equipment and arrows.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {

    private double health = 20;
    private int noDamageTicks;
    private final PlayerInventory equipment = new PlayerInventory();
    private EquipmentSlot activeItem;

    public LivingEntity(String name, UUID uniqueId, Location location) {
        super(name, uniqueId, location);
    }

    public double getHealth() { return health; }
    public boolean isDead() { return health <= 0; }
    public int getNoDamageTicks() { return noDamageTicks; }
    public EntityEquipment getEquipment() { return equipment; }
    public EquipmentSlot getActiveItem() { return activeItem; }
    public void startUsingItem(EquipmentSlot hand) { activeItem = hand; }
    public void clearActiveItem() { activeItem = null; }

    /** Arm swings are not shown by the stand-in host. */
    public void swingMainHand() {
    }

    /**
     * Each call builds a new instance, with 20 for maximum health and 1 for every other attribute,
     * so changes made to it are not kept; Bukkit returns the entity's own attribute with its real
     * values.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return new AttributeInstance(attribute == Attribute.GENERIC_MAX_HEALTH ? 20 : 1);
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public boolean hasLineOfSight(Entity other) {
        Location at = getEyeLocation();
        Location to = other instanceof LivingEntity living ? living.getEyeLocation() : other.getLocation();
        Vector step = to.toVector().subtract(at.toVector());
        int steps = (int) Math.ceil(step.length() / 0.1);
        step.multiply(1.0 / Math.max(1, steps));
        for (int i = 0; i < steps; i++) {
            if (at.add(step).getBlock().getType().isSolid()) return false;
        }
        return other.getWorld() == getWorld();
    }

    public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
        // Whatever type is asked for, this stub spawns an Arrow, so any other projectile class
        // fails at the cast; Bukkit spawns the requested type.
        Arrow arrow = new Arrow(this, getEyeLocation());
        arrow.setVelocity(getLocation().getDirection().multiply(2));
        return type.cast(arrow);
    }

    public void damage(double amount, Entity source) {
        if (isDead() || isInvulnerable()) return;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        PrintStream out = Bukkit.getServer().out;
        health = Math.max(0, health - amount);
        noDamageTicks = 20;
        out.println(getName() + " took " + amount + " damage from " + source.getName() + ", health " + health);
        if (health > 0) return;
        EntityDeathEvent death = new EntityDeathEvent(this, new ArrayList<>(equipment.getItems().values()));
        Bukkit.getPluginManager().callEvent(death);
        out.println(getName() + " died");
        for (ItemStack drop : death.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        if (death.getDroppedExp() > 0) out.println("[drop] " + death.getDroppedExp() + " experience at " + getLocation());
        remove();
    }

    @Override
    public void tick() {
        super.tick();
        if (noDamageTicks > 0) noDamageTicks--;
    }
}
