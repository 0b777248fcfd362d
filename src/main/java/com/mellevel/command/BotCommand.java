/*
 * Handles the /bot command and its tab completion, turning each subcommand into calls on the
 * plugin's bot manager, edits to a bot's profile, and, where the bot's Citizens NPC is spawned,
 * the same change on the live NPC. onCommand and onTabComplete both open with the same
 * config-driven access gate: when bot.command-access.everyone is false, only listed player names
 * or holders of mellevel.admin get through. A non-player sender can run only "admin removeall";
 * every other subcommand needs a Player. Most ID-based subcommands follow one sequence:
 * permission, argument count, ID parse, bot existence, ownership or admin, then the change. Tab
 * completion follows the same subcommand tree.
 */
package com.mellevel.command;

import com.mellevel.MelleVel;
import com.mellevel.bot.BotDifficulty;
import com.mellevel.bot.BotManager;
import com.mellevel.bot.BotProfile;
import com.mellevel.bot.BotType;
import com.mellevel.combat.CombatTrait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as both executor and tab completer, so both entry points must keep the same
 * subcommand names and argument positions.
 */
public class BotCommand implements CommandExecutor, TabCompleter {

    /**
     * Read on every call rather than cached, so the access settings, default difficulty and bot
     * manager are fetched when each command runs.
     */
    private final MelleVel plugin;

    public BotCommand(MelleVel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The gate applies only to players; other senders skip it. A missing key counts as true,
        // so everyone is allowed. The name match is an exact, case-sensitive list lookup.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            boolean everyone = plugin.getConfig().getBoolean("bot.command-access.everyone", true);
            if (!everyone) {
                List<String> allowedPlayers = plugin.getConfig().getStringList("bot.command-access.allowed-players");
                if (!allowedPlayers.contains(player.getName()) && !player.hasPermission("mellevel.admin")) {
                    player.sendMessage("§cYou do not have permission to use the bot command.");
                    return true;
                }
            }
        }

        // With no arguments the help is shown. Returning true here, as everywhere, stops Bukkit
        // from printing the usage line.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Only the subcommand is lower-cased; later arguments keep the case they were typed in
        // unless a branch changes it.
        String sub = args[0].toLowerCase();

        // Handle /bot admin removeall
        if (sub.equals("admin") && args.length > 1 && args[1].equalsIgnoreCase("removeall")) {
            // This branch comes before the Player check, so a non-player sender that holds the
            // permission can clear every bot. "admin" followed by anything else falls through to
            // the switch and gets help.
            if (!sender.hasPermission("mellevel.admin")) {
                sender.sendMessage("§cYou do not have permission to use this command.");
                return true;
            }
            // The no-argument form removes bots of every owner, unlike the per-player form used by
            // "removeall" below.
            plugin.getBotManager().removeAllBots();
            sender.sendMessage("§a[MelleVel] Removed all bots server-wide.");
            return true;
        }

        // Every remaining subcommand needs the sender's UUID or location, so only players pass
        // this point.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be run by a player.");
            return true;
        }

        Player player = (Player) sender;
        BotManager manager = plugin.getBotManager();

        switch (sub) {
            case "spawn": {
                if (!player.hasPermission("mellevel.spawn")) {
                    player.sendMessage("§cYou do not have permission to spawn bots.");
                    return true;
                }

                // Defaults for a bare "/bot spawn": a combat bot named Bot_100 to Bot_999, since
                // nextInt(900) yields 0..899 and 100 is added.
                BotType botType = BotType.COMBAT;
                String name = "Bot_" + (100 + new Random().nextInt(900));

                // Parse type and name arguments
                if (args.length > 1) {
                    // Only these two exact words count as a type. For example, "/bot spawn
                    // lumberjack Axe" gives a LUMBERJACK named Axe, "/bot spawn Steve" gives a
                    // COMBAT bot named Steve, and "/bot spawn combat" keeps the random name.
                    String possibleType = args[1].toLowerCase();
                    if (possibleType.equals("combat") || possibleType.equals("lumberjack")) {
                        botType = BotType.valueOf(possibleType.toUpperCase());
                        if (args.length > 2) {
                            name = args[2];
                        }
                    } else {
                        // if first argument is not type, treat it as name!
                        name = args[1];
                    }
                }

                // A missing key falls back to "MEDIUM" through the default, and a value that names
                // no constant is caught and also becomes MEDIUM. For example, "hard" gives HARD
                // and "extreme" gives MEDIUM.
                String defDiffStr = plugin.getConfig().getString("bot.default-difficulty", "MEDIUM");
                BotDifficulty difficulty;
                try {
                    difficulty = BotDifficulty.valueOf(defDiffStr.toUpperCase());
                } catch (IllegalArgumentException e) {
                    difficulty = BotDifficulty.MEDIUM;
                }

                // The owner UUID stored here is what every later ownership check compares against.
                BotProfile profile = new BotProfile(name, difficulty, player.getUniqueId(), botType);
                NPC npc = manager.spawnBot(player, player.getLocation(), profile);
                // The reported ID is the NPC's ID, which is the number the other subcommands
                // expect.
                player.sendMessage("§aSpawned §e" + botType.name().toLowerCase() + " §abot §7" + name + " §a(ID: §e" + npc.getId() + "§a) at your location.");
                break;
            }

            // Removing uses the spawn permission rather than a separate one.
            case "remove": {
                if (!player.hasPermission("mellevel.spawn")) {
                    player.sendMessage("§cYou do not have permission to remove bots.");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /bot remove <id>");
                    return true;
                }
                // Only a non-numeric ID is caught here; for example, "abc" gets "Invalid ID
                // format".
                try {
                    int id = Integer.parseInt(args[1]);
                    // Existence is checked before ownership, so an unknown ID gets its own message
                    // instead of an ownership failure.
                    if (!manager.isBot(id)) {
                        player.sendMessage("§cNo bot found with ID: " + id);
                        return true;
                    }
                    BotProfile botProfile = manager.getBotProfile(id);
                    // The owner may always act; anyone else needs mellevel.admin. The same rule
                    // repeats in each ID-based subcommand.
                    if (!botProfile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
                        player.sendMessage("§cYou do not own this bot.");
                        return true;
                    }
                    manager.removeBot(id);
                    player.sendMessage("§aRemoved bot ID §e" + id + "§a.");
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID format.");
                }
                break;
            }

            case "removeall": {
                if (!player.hasPermission("mellevel.spawn")) {
                    player.sendMessage("§cYou do not have permission to remove bots.");
                    return true;
                }
                // The player overload removes only this player's bots, unlike the server-wide call
                // in the admin branch.
                manager.removeAllBots(player);
                player.sendMessage("§aRemoved all of your active bots.");
                break;
            }

            case "list": {
                if (!player.hasPermission("mellevel.spawn")) {
                    player.sendMessage("§cYou do not have permission to list bots.");
                    return true;
                }
                // The map is keyed by NPC ID, and those keys are what the list prints.
                Map<Integer, BotProfile> owned = manager.getBotsOwnedBy(player);
                if (owned.isEmpty()) {
                    player.sendMessage("§7You have no active bots.");
                    return true;
                }
                player.sendMessage("§e=== Your Active Bots ===");
                for (Map.Entry<Integer, BotProfile> entry : owned.entrySet()) {
                    // Status stays Idle when the NPC is not in the registry or is not spawned.
                    NPC botNpc = manager.getRegistry().getById(entry.getKey());
                    
                    String status = "§cIdle";
                    if (botNpc != null && botNpc.isSpawned()) {
                        BotProfile botProfile = entry.getValue();
                        // Following the owner takes priority over every other state. A spawned
                        // lumberjack that is not navigating is reported as Chopping.
                        if (botProfile.isFollowingOwner()) {
                            status = "§aFollowing Owner";
                        } else if (botProfile.getType() == BotType.LUMBERJACK) {
                            if (botNpc.getNavigator().isNavigating()) {
                                status = "§6Moving to Tree";
                            } else {
                                status = "§2Chopping";
                            }
                        } else {
                            // getOrAddTrait attaches a CombatTrait if none exists, so listing can
                            // add the trait to a combat bot. The engine can be null, so it is
                            // checked before each query.
                            CombatTrait trait = botNpc.getOrAddTrait(CombatTrait.class);
                            // Order of priority: shield raised, then bow charging, then navigating
                            // as Attacking. A spawned combat bot doing none of these remains Idle.
                            if (trait.getCombatEngine() != null && trait.getCombatEngine().isShieldRaised()) {
                                status = "§bBlocking";
                            } else if (trait.getCombatEngine() != null && trait.getCombatEngine().isChargingBow()) {
                                status = "§dAiming Bow";
                            } else if (botNpc.getNavigator().isNavigating()) {
                                status = "§6Attacking";
                            }
                        }
                    }
 
                    // The arrow count appears only for combat bots and is shown against a fixed
                    // 16.
                    String arrowInfo = "";
                    if (entry.getValue().getType() == BotType.COMBAT) {
                        arrowInfo = " §8| §7Arrows: §e" + entry.getValue().getArrowCount() + "/16";
                    }

                    player.sendMessage("§8- §a" + entry.getValue().getName() + " §7(ID: §e" + entry.getKey() + "§7) §8| §fDiff: §d" + entry.getValue().getDifficulty() + " §8| §b" + entry.getValue().getType().name() + " §8| §7Status: " + status + arrowInfo);
                }
 
                break;
            }

            case "equip": {
                if (!player.hasPermission("mellevel.equip")) {
                    player.sendMessage("§cYou do not have permission to equip bots.");
                    return true;
                }
                // All three values are required, so the check needs four arguments including
                // "equip".
                if (args.length < 4) {
                    player.sendMessage("§cUsage: /bot equip <id> <slot> <material>");
                    return true;
                }
                try {
                    int id = Integer.parseInt(args[1]);
                    if (!manager.isBot(id)) {
                        player.sendMessage("§cNo bot found with ID: " + id);
                        return true;
                    }
                    BotProfile botProfile = manager.getBotProfile(id);
                    if (!botProfile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
                        player.sendMessage("§cYou do not own this bot.");
                        return true;
                    }

                    // Slot names are matched case-insensitively through upper-casing, and each
                    // slot has two aliases. For example, "helmet" and "head" both map to HEAD, and
                    // "offhand" maps to OFF_HAND. Any other word returns early with the allowed
                    // list.
                    String slotStr = args[2].toUpperCase();
                    EquipmentSlot slot;
                    try {
                        if (slotStr.equals("HEAD")) slot = EquipmentSlot.HEAD;
                        else if (slotStr.equals("HELMET")) slot = EquipmentSlot.HEAD;
                        else if (slotStr.equals("CHEST")) slot = EquipmentSlot.CHEST;
                        else if (slotStr.equals("CHESTPLATE")) slot = EquipmentSlot.CHEST;
                        else if (slotStr.equals("LEGS")) slot = EquipmentSlot.LEGS;
                        else if (slotStr.equals("LEGGINGS")) slot = EquipmentSlot.LEGS;
                        else if (slotStr.equals("FEET")) slot = EquipmentSlot.FEET;
                        else if (slotStr.equals("BOOTS")) slot = EquipmentSlot.FEET;
                        else if (slotStr.equals("HAND")) slot = EquipmentSlot.HAND;
                        else if (slotStr.equals("MAIN_HAND")) slot = EquipmentSlot.HAND;
                        else if (slotStr.equals("OFF_HAND")) slot = EquipmentSlot.OFF_HAND;
                        else if (slotStr.equals("OFFHAND")) slot = EquipmentSlot.OFF_HAND;
                        else {
                            player.sendMessage("§cInvalid slot. Use: helmet, chestplate, leggings, boots, hand, offhand");
                            return true;
                        }
                    } catch (IllegalArgumentException e) {
                        player.sendMessage("§cInvalid slot. Use: helmet, chestplate, leggings, boots, hand, offhand");
                        return true;
                    }

                    String matStr = args[3].toUpperCase();
                    // The name is upper-cased before lookup, so "diamond_sword" finds
                    // DIAMOND_SWORD. A null result means no material matched, and nothing is
                    // changed.
                    Material mat = Material.matchMaterial(matStr);
                    if (mat == null) {
                        player.sendMessage("§cInvalid material: " + matStr);
                        return true;
                    }

                    // The override is stored on the profile whether or not the NPC is spawned. The
                    // item is a single-item stack of the chosen material.
                    botProfile.setEquipmentOverride(slot, new ItemStack(mat));
                    
                    // The live NPC is refitted from the updated profile only when it is spawned.
                    NPC botNpc = manager.getRegistry().getById(id);
                    if (botNpc != null && botNpc.isSpawned()) {
                        manager.applyEquipment(botNpc, botProfile);
                    }
                    // The reply shows the enum slot name, such as HEAD, even when the player typed
                    // "helmet".
                    player.sendMessage("§aSet slot §e" + slot.name() + " §afor bot §7" + botProfile.getName() + " §ato §f" + mat.name() + "§a.");

                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID format.");
                }
                break;
            }

            case "difficulty": {
                if (!player.hasPermission("mellevel.difficulty")) {
                    player.sendMessage("§cYou do not have permission to change bot difficulty.");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /bot difficulty <id> <easy|medium|hard>");
                    return true;
                }
                try {
                    int id = Integer.parseInt(args[1]);
                    if (!manager.isBot(id)) {
                        player.sendMessage("§cNo bot found with ID: " + id);
                        return true;
                    }
                    BotProfile botProfile = manager.getBotProfile(id);
                    if (!botProfile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
                        player.sendMessage("§cYou do not own this bot.");
                        return true;
                    }
                    // valueOf on the upper-cased text accepts any BotDifficulty constant name, so
                    // "hard" gives HARD. The accepted set is the enum's, not only the three names
                    // in the usage text.
                    String diffStr = args[2].toUpperCase();
                    BotDifficulty diff;
                    try {
                        diff = BotDifficulty.valueOf(diffStr);
                    } catch (IllegalArgumentException e) {
                        player.sendMessage("§cInvalid difficulty. Use: easy, medium, hard");
                        return true;
                    }
                    // The profile changes even when the bot is not spawned; only the live updates
                    // below depend on spawn state.
                    botProfile.setDifficulty(diff);
                    
                    NPC botNpc = manager.getRegistry().getById(id);
                    if (botNpc != null && botNpc.isSpawned()) {
                        // A spawned bot gets the new speed multiplier on its navigator, and its
                        // equipment is reapplied from the updated profile.
                        botNpc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
                        manager.applyEquipment(botNpc, botProfile);
                    }
                    player.sendMessage("§aSet difficulty of bot §7" + botProfile.getName() + " §ato §d" + diff.name() + "§a.");
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID format.");
                }
                break;
            }

            case "name": {
                if (!player.hasPermission("mellevel.name")) {
                    player.sendMessage("§cYou do not have permission to rename bots.");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /bot name <id> <name>");
                    return true;
                }
                try {
                    int id = Integer.parseInt(args[1]);
                    if (!manager.isBot(id)) {
                        player.sendMessage("§cNo bot found with ID: " + id);
                        return true;
                    }
                    BotProfile botProfile = manager.getBotProfile(id);
                    if (!botProfile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
                        player.sendMessage("§cYou do not own this bot.");
                        return true;
                    }
                    // Only args[2] is used, so a name with spaces keeps just its first word. For
                    // example, "/bot name 5 Big Bob" names the bot "Big".
                    String newName = args[2];
                    botProfile.setName(newName);
                    
                    NPC botNpc = manager.getRegistry().getById(id);
                    // Unlike equip and skin, the rename reaches the NPC whenever the registry has
                    // it, spawned or not.
                    if (botNpc != null) {
                        botNpc.setName(newName);
                    }
                    player.sendMessage("§aRenamed bot ID §e" + id + " §ato §7" + newName + "§a.");
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID format.");
                }
                break;
            }

            case "skin": {
                if (!player.hasPermission("mellevel.skin")) {
                    player.sendMessage("§cYou do not have permission to change bot skins.");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /bot skin <id> <username>");
                    return true;
                }
                try {
                    int id = Integer.parseInt(args[1]);
                    if (!manager.isBot(id)) {
                        player.sendMessage("§cNo bot found with ID: " + id);
                        return true;
                    }
                    BotProfile botProfile = manager.getBotProfile(id);
                    if (!botProfile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
                        player.sendMessage("§cYou do not own this bot.");
                        return true;
                    }
                    // The skin is identified by a username. It is stored on the profile, and a
                    // spawned NPC also gets it right away through its SkinTrait, which is added if
                    // missing.
                    String skinUser = args[2];
                    botProfile.setSkinName(skinUser);
                    
                    NPC botNpc = manager.getRegistry().getById(id);
                    if (botNpc != null && botNpc.isSpawned()) {
                        SkinTrait skin = botNpc.getOrAddTrait(SkinTrait.class);
                        skin.setSkinName(skinUser);
                    }
                    player.sendMessage("§aSet skin of bot §7" + botProfile.getName() + " §ato §e" + skinUser + "§a.");
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID format.");
                }
                break;
            }

            case "follow": {
                if (!player.hasPermission("mellevel.spawn")) {
                    player.sendMessage("§cYou do not have permission to command bots.");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /bot follow <id>");
                    return true;
                }
                try {
                    int id = Integer.parseInt(args[1]);
                    if (!manager.isBot(id)) {
                        player.sendMessage("§cNo bot found with ID: " + id);
                        return true;
                    }
                    BotProfile botProfile = manager.getBotProfile(id);
                    if (!botProfile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
                        player.sendMessage("§cYou do not own this bot.");
                        return true;
                    }
                    // Only the profile flag is set; the navigator is not touched. The list shows
                    // such a bot as "Following Owner" while it is spawned.
                    botProfile.setFollowingOwner(true);
                    player.sendMessage("§aBot §7" + botProfile.getName() + " §ais now following you.");
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID format.");
                }
                break;
            }

            case "stay": {
                if (!player.hasPermission("mellevel.spawn")) {
                    player.sendMessage("§cYou do not have permission to command bots.");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /bot stay <id>");
                    return true;
                }
                try {
                    int id = Integer.parseInt(args[1]);
                    if (!manager.isBot(id)) {
                        player.sendMessage("§cNo bot found with ID: " + id);
                        return true;
                    }
                    BotProfile botProfile = manager.getBotProfile(id);
                    if (!botProfile.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("mellevel.admin")) {
                        player.sendMessage("§cYou do not own this bot.");
                        return true;
                    }
                    // Clearing the flag alone would not halt a path already in progress, so a
                    // spawned bot's navigation is also cancelled to stop it at once.
                    botProfile.setFollowingOwner(false);
                    
                    NPC botNpc = manager.getRegistry().getById(id);
                    if (botNpc != null && botNpc.isSpawned()) {
                        botNpc.getNavigator().cancelNavigation();
                    }
                    player.sendMessage("§aBot §7" + botProfile.getName() + " §ais now staying in place.");
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID format.");
                }
                break;
            }

            // Unknown subcommands, including "admin" without "removeall", fall back to the help
            // text.
            default:
                sendHelp(sender);
                break;
        }

        // Every path returns true, so Bukkit never shows the command's usage message.
        return true;
    }

    /**
     * The help lists every player subcommand whatever the sender's permissions; only the admin
     * line is filtered.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§e=== AnyServer Bots Command Help ===");
        sender.sendMessage("§a/bot spawn <combat|lumberjack> [name] §7- Spawn a bot at your location");
        sender.sendMessage("§a/bot remove <id> §7- Remove a bot");
        sender.sendMessage("§a/bot removeall §7- Remove all of your bots");
        sender.sendMessage("§a/bot list §7- List your active bots");
        sender.sendMessage("§a/bot equip <id> <slot> <material> §7- Equip a bot");
        sender.sendMessage("§a/bot difficulty <id> <easy|medium|hard> §7- Set bot difficulty");
        sender.sendMessage("§a/bot name <id> <name> §7- Rename a bot");
        sender.sendMessage("§a/bot skin <id> <username> §7- Change bot skin");
        sender.sendMessage("§a/bot follow <id> §7- Make bot follow you (no combat/mining)");
        sender.sendMessage("§a/bot stay <id> §7- Make bot stay in place");
        if (sender.hasPermission("mellevel.admin")) {
            sender.sendMessage("§c/bot admin removeall §7- Remove all bots server-wide");
        }
    }

    /**
     * Mirrors onCommand's argument layout. An empty list means no suggestions, and each list is
     * filtered by the prefix typed so far.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The same access gate as onCommand, so players who are blocked see no suggestions.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            boolean everyone = plugin.getConfig().getBoolean("bot.command-access.everyone", true);
            if (!everyone) {
                List<String> allowedPlayers = plugin.getConfig().getStringList("bot.command-access.allowed-players");
                if (!allowedPlayers.contains(player.getName()) && !player.hasPermission("mellevel.admin")) {
                    return Collections.emptyList();
                }
            }
        }

        // At the first argument, subcommand names are offered by prefix, and "admin" only to
        // holders of mellevel.admin. The finer permissions are not checked here.
        if (args.length == 1) {
            List<String> list = new ArrayList<>(Arrays.asList("spawn", "remove", "removeall", "list", "equip", "difficulty", "name", "skin", "follow", "stay"));
            if (sender.hasPermission("mellevel.admin")) {
                list.add("admin");
            }
            return list.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Non-players get nothing beyond the first argument, matching onCommand, where only the
        // admin branch works for them.
        if (!(sender instanceof Player)) {
            return Collections.emptyList();
        }

        Player player = (Player) sender;
        BotManager manager = plugin.getBotManager();
        String sub = args[0].toLowerCase();

        // /bot admin <tab>
        if (sub.equals("admin") && args.length == 2 && sender.hasPermission("mellevel.admin")) {
            return Collections.singletonList("removeall");
        }

        // /bot spawn <tab>
        if (sub.equals("spawn") && args.length == 2) {
            return Arrays.asList("combat", "lumberjack").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // /bot <id> tabs (remove, equip, etc.)
        if (args.length == 2 && Arrays.asList("remove", "equip", "difficulty", "name", "skin", "follow", "stay").contains(sub)) {
            // Only IDs the player owns are offered, even for admins who may act on other owners'
            // bots. IDs are digits, so the raw argument is used as the prefix.
            Map<Integer, BotProfile> owned = manager.getBotsOwnedBy(player);
            return owned.keySet().stream()
                    .map(String::valueOf)
                    .filter(s -> s.startsWith(args[1]))
                    .collect(Collectors.toList());
        }

        // /bot difficulty <id> <tab>
        if (sub.equals("difficulty") && args.length == 3) {
            // Built from the enum, so every difficulty constant is offered in lower case, in
            // declaration order.
            return Arrays.stream(BotDifficulty.values())
                    .map(Enum::name)
                    .map(String::toLowerCase)
                    .filter(s -> s.startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // /bot equip <id> <slot> <tab>
        if (sub.equals("equip")) {
            // Only one alias per slot is suggested; the other aliases such as "head" or "chest"
            // are still accepted by onCommand.
            if (args.length == 3) {
                return Arrays.asList("helmet", "chestplate", "leggings", "boots", "hand", "offhand").stream()
                        .filter(s -> s.startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (args.length == 4) {
                // Material names are offered in enum order and capped at 50. For example, an empty
                // prefix returns the first 50 materials.
                return Arrays.stream(Material.values())
                        .map(Enum::name)
                        .map(String::toLowerCase)
                        .filter(s -> s.startsWith(args[3].toLowerCase()))
                        .limit(50)
                        .collect(Collectors.toList());
            }
        }

        // Anything else, such as the name after a spawn type or the new name and skin username,
        // gets no suggestions.
        return Collections.emptyList();
    }
}
