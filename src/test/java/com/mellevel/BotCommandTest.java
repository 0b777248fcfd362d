/*
 * Drives the bot command through a scripted server console and checks the replies, the NPC bodies
 * and the bot profiles. Each test starts in its own temporary folder where an op player and a
 * plain player have already joined. Some tests build extra Console instances in subfolders with
 * their own config text to change the default difficulty, the access rules or what happens when an
 * owner quits. Console.run returns only what was printed since its previous call, so each
 * assertion sees just the output of the lines it ran.
 */
package com.mellevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellevel.bot.BotDifficulty;
import com.mellevel.bot.BotType;

import java.nio.file.Path;

import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BotCommandTest {

    /**
     * A new empty folder for every test, so a config.yml written by one test never reaches
     * another.
     */
    @TempDir
    Path folder;

    /**
     * Rebuilt before each test by start, and read by the worn helper as well as the tests.
     */
    Console console;

    @BeforeEach
    void start() throws Exception {
        // The one-argument constructor writes no config file, so the plugin runs on its default
        // config.
        console = new Console(folder);
        // The "op" suffix makes the first player an operator; the help, admin and ownership tests
        // depend on exactly one of the two players being op.
        console.run("join Alex op", "join Steve");
    }

    /**
     * Reads the bot entity's equipment, so an empty slot reads as AIR, as the lumberjack's main
     * hand check shows.
     */
    private Material worn(int id, EquipmentSlot slot) {
        return console.body(id).getEquipment().getItem(slot).getType();
    }

    @Test
    void helpShowsTheAdminLineOnlyToAdmins() {
        String steve = console.run("Steve /bot");
        assertTrue(steve.contains("[Steve] /bot spawn <combat|lumberjack> [name] - Spawn a bot at your location"), steve);
        assertFalse(steve.contains("admin removeall"), steve);
        // The op's output for the unknown subcommand "jump" must equal the plain player's help
        // with the names swapped once the admin line is cut out. So an unknown subcommand prints
        // the help, and that single line is the only difference between admin and plain help.
        assertEquals(steve.replace("Steve", "Alex"), console.run("Alex /bot jump").replace("[Alex] /bot admin removeall - Remove all bots server-wide\n", ""));
        assertTrue(console.run("Alex /bot").contains("[Alex] /bot admin removeall - Remove all bots server-wide"));
    }

    @Test
    void spawnGivesEquipmentByDifficultyAndTheLumberjackAnAxe() {
        // The third spawn gives no type word, so "Rex" is taken as the name and the type defaults
        // to combat; the unnamed lumberjack gets a generated name of "Bot_" and three digits, and
        // IDs go 0, 1, 2 in spawn order.
        String out = console.run("tp Steve 5 0 7", "Steve /bot spawn combat Guard", "Steve /bot spawn lumberjack", "Steve /bot spawn Rex");
        assertTrue(out.contains("[Steve] Spawned combat bot Guard (ID: 0) at your location."), out);
        assertTrue(out.matches("(?s).*Spawned lumberjack bot Bot_\\d{3} \\(ID: 1\\).*"), out);
        assertTrue(out.contains("Spawned combat bot Rex (ID: 2)"), out);
        // The bot appears at the sender's position, so its X is the 5 from the teleport.
        assertEquals(5, console.body(0).getLocation().getX());
        // With no config the difficulty is MEDIUM, whose combat kit is the iron sword, shield and
        // iron helmet checked below.
        assertEquals(BotDifficulty.MEDIUM, console.profile(0).getDifficulty());
        assertEquals(Material.IRON_SWORD, worn(0, EquipmentSlot.HAND));
        assertEquals(Material.SHIELD, worn(0, EquipmentSlot.OFF_HAND));
        assertEquals(Material.IRON_HELMET, worn(0, EquipmentSlot.HEAD));
        assertEquals(BotType.LUMBERJACK, console.profile(1).getType());
        // A lumberjack spawns with an empty hand; its axe goes into the first inventory slot
        // instead.
        assertEquals(Material.AIR, worn(1, EquipmentSlot.HAND));
        assertEquals(Material.IRON_AXE, console.profile(1).getInventory().getContents()[0].getType());
        // Without a skin command the skin name is the bot's own name.
        assertEquals("Guard", console.npc(0).getTraitNullable(SkinTrait.class).getSkinName());
    }

    @Test
    void defaultDifficultyComesFromConfigAndFallsBackToMedium() throws Exception {
        Console easy = new Console(folder.resolve("easy"), true, "bot:\n  default-difficulty: easy\n");
        easy.run("join Alex", "Alex /bot spawn combat", "Alex /bot spawn lumberjack");
        assertEquals(BotDifficulty.EASY, easy.profile(0).getDifficulty());
        // The easy kit differs from medium: leather armour and no shield, and the lumberjack gets
        // a stone axe instead of an iron one.
        assertEquals(Material.LEATHER_CHESTPLATE, easy.body(0).getEquipment().getItem(EquipmentSlot.CHEST).getType());
        assertEquals(Material.AIR, easy.body(0).getEquipment().getItem(EquipmentSlot.OFF_HAND).getType());
        assertEquals(Material.STONE_AXE, easy.profile(1).getInventory().getContents()[0].getType());

        // An unknown difficulty name in config falls back to MEDIUM instead of failing the spawn.
        Console unknown = new Console(folder.resolve("unknown"), true, "bot:\n  default-difficulty: legendary\n");
        unknown.run("join Alex", "Alex /bot spawn combat");
        assertEquals(BotDifficulty.MEDIUM, unknown.profile(0).getDifficulty());
    }

    @Test
    void listShowsOwnBotsWithDifficultyTypeStatusAndArrows() {
        console.run("Alex /bot spawn combat Guard", "Alex /bot spawn lumberjack Woody", "Steve /bot spawn combat Other");
        // The arrow count is set straight on the profile; the list shows it over a maximum of 16.
        console.profile(0).setArrowCount(9);
        String out = console.run("Alex /bot list");
        assertTrue(out.contains("[Alex] - Guard (ID: 0) | Diff: MEDIUM | COMBAT | Status: Idle | Arrows: 9/16"), out);
        // The trailing newline proves lumberjack lines have no arrows part, and their status reads
        // Chopping even with no tree near.
        assertTrue(out.contains("[Alex] - Woody (ID: 1) | Diff: MEDIUM | LUMBERJACK | Status: Chopping\n"), out);
        // The list shows only the sender's bots, so the other player's bot is absent.
        assertFalse(out.contains("Other"), out);
        console.run("Alex /bot follow 0");
        assertTrue(console.run("Alex /bot list").contains("Guard (ID: 0) | Diff: MEDIUM | COMBAT | Status: Following Owner"));
        console.run("Steve /bot removeall");
        // An empty list is the single "no active bots" line.
        assertEquals("[Steve] You have no active bots.\n", console.run("Steve /bot list"));
    }

    @Test
    void removeRemoveallAndAdminRemoveall() {
        console.run("Alex /bot spawn combat A", "Alex /bot spawn lumberjack B", "Steve /bot spawn combat C", "Steve /bot spawn combat D");
        assertEquals("[Alex] Removed bot ID 0.\n", console.run("Alex /bot remove 0"));
        // Removing ID 0 leaves bot 1 in place while 0 stops being a bot.
        assertFalse(console.npc(1) == null || console.plugin().getBotManager().isBot(0));
        assertEquals("[Alex] Removed all of your active bots.\n", console.run("Alex /bot removeall"));
        // Removeall drops only the sender's bots: the op's two are gone and the plain player's two
        // remain.
        assertEquals(2, console.plugin().getBotManager().getActiveBots().size());
        assertEquals("[Steve] You do not have permission to use this command.\n", console.run("Steve /bot admin removeall"));
        // Console replies carry the plugin's log prefix, unlike the replies sent to players.
        assertEquals("[console] [MelleVel] Removed all bots server-wide.\n", console.run("console /bot admin removeall"));
        assertTrue(console.plugin().getBotManager().getActiveBots().isEmpty());
        // Only the two joined players are left in the world, so removal despawns the bot bodies as
        // well.
        assertEquals(2, console.host.getServer().world.getPlayers().size());
    }

    @Test
    void equipDifficultyNameAndSkinChangeTheBot() {
        console.run("Alex /bot spawn combat Guard");
        // The slot name main_hand maps to HAND and the material is matched in upper case.
        assertEquals("[Alex] Set slot HAND for bot Guard to DIAMOND_AXE.\n", console.run("Alex /bot equip 0 main_hand diamond_axe"));
        assertEquals(Material.DIAMOND_AXE, worn(0, EquipmentSlot.HAND));
        console.run("Alex /bot equip 0 boots leather_boots");
        // Changing difficulty swaps armour to the new tier, here a diamond helmet, yet keeps the
        // boots and hand item set by equip, as the next three checks show.
        assertEquals("[Alex] Set difficulty of bot Guard to HARD.\n", console.run("Alex /bot difficulty 0 hard"));
        assertEquals(Material.DIAMOND_HELMET, worn(0, EquipmentSlot.HEAD));
        assertEquals(Material.LEATHER_BOOTS, worn(0, EquipmentSlot.FEET));
        assertEquals(Material.DIAMOND_AXE, worn(0, EquipmentSlot.HAND));
        assertEquals("[Alex] Renamed bot ID 0 to Knight.\n", console.run("Alex /bot name 0 Knight"));
        assertEquals("Knight", console.body(0).getName());
        assertEquals("Knight", console.profile(0).getName());
        assertEquals("[Alex] Set skin of bot Knight to Notch.\n", console.run("Alex /bot skin 0 Notch"));
        assertEquals("Notch", console.npc(0).getTraitNullable(SkinTrait.class).getSkinName());
    }

    @Test
    void commandErrorsAndOwnership() {
        console.run("Alex /bot spawn combat Guard");
        // Ownership is checked before the command does anything, for remove and name alike.
        assertEquals("[Steve] You do not own this bot.\n", console.run("Steve /bot remove 0"));
        assertEquals("[Steve] You do not own this bot.\n", console.run("Steve /bot name 0 Mine"));
        // The ID is parsed before any lookup, so a bad ID fails even before ownership is checked.
        assertEquals("[Steve] Invalid ID format.\n", console.run("Steve /bot equip x hand stone"));
        assertEquals("[Steve] No bot found with ID: 7\n", console.run("Steve /bot follow 7"));
        assertEquals("[Steve] Usage: /bot stay <id>\n", console.run("Steve /bot stay"));
        // The slot is checked before the material, and each error names the accepted values.
        assertEquals("[Alex] Invalid slot. Use: helmet, chestplate, leggings, boots, hand, offhand\n", console.run("Alex /bot equip 0 belt stone"));
        assertEquals("[Alex] Invalid material: MAGIC_WAND\n", console.run("Alex /bot equip 0 hand magic_wand"));
        assertEquals("[Alex] Invalid difficulty. Use: easy, medium, hard\n", console.run("Alex /bot difficulty 0 brutal"));
        // List needs a player sender; the console is refused.
        assertEquals("[console] This command can only be run by a player.\n", console.run("console /bot list"));
        console.run("Steve /bot spawn combat Mine");
        // The op may remove another player's bot, so ownership checks let admins through.
        assertEquals("[Alex] Removed bot ID 1.\n", console.run("Alex /bot remove 1"));
    }

    @Test
    void accessListLimitsTheCommandToAllowedPlayersAndAdmins() throws Exception {
        // With everyone set to false only listed players may use the command; the op is not
        // listed.
        Console limited = new Console(folder.resolve("limited"), true,
                "bot:\n  command-access:\n    everyone: false\n    allowed-players: [Steve]\n");
        limited.run("join Alex op", "join Steve", "join Herobrine");
        // A refused player gets neither the command nor any tab completions.
        assertEquals("[Herobrine] You do not have permission to use the bot command.\n", limited.run("Herobrine /bot list"));
        assertEquals("[Herobrine] tab: \n", limited.run("tab Herobrine /bot "));
        assertEquals("[Steve] You have no active bots.\n", limited.run("Steve /bot list"));
        // The op is let in although not on the list.
        assertEquals("[Alex] You have no active bots.\n", limited.run("Alex /bot list"));
    }

    @Test
    void followWalksToTheOwnerOrTeleportsAndStayStops() {
        // Both players are put in creative so the combat bot has no target and only follows.
        console.run("Alex /bot spawn combat Guard", "Alex /bot spawn lumberjack Woody", "gamemode Steve creative", "gamemode Alex creative");
        console.run("tp Alex 8 0 0.5");
        console.run("Alex /bot follow 0", "Alex /bot follow 1", "tick 60");
        for (int id = 0; id < 2; id++) {
            // A squared distance under 2 puts each bot within about 1.41 blocks of its owner after
            // 60 ticks.
            assertTrue(console.body(id).getLocation().distanceSquared(console.player("Alex").getLocation()) < 2, "bot " + id);
        }
        // Both bots are at X 40 after one tick, so a far owner makes them teleport rather than
        // walk the 32 blocks.
        console.run("tp Alex 40 0 0.5", "tick");
        assertEquals(40, console.body(0).getLocation().getX());
        assertEquals(40, console.body(1).getLocation().getX());
        assertEquals("[Alex] Bot Guard is now staying in place.\n", console.run("Alex /bot stay 0"));
        // Stay stops navigation at once, not on a later tick.
        assertFalse(console.npc(0).getNavigator().isNavigating());
        // After stay both bots hold X 40 through 40 ticks while the owner stands 10 blocks away.
        console.run("Alex /bot stay 1", "tp Alex 50 0 0.5", "tick 40");
        assertEquals(40, console.body(0).getLocation().getX());
        assertEquals(40, console.body(1).getLocation().getX());
    }

    @Test
    void tabCompletesSubcommandsTypesOwnIdsLevelsSlotsAndMaterials() {
        console.run("Alex /bot spawn combat Guard", "Steve /bot spawn combat Mine");
        // A non-admin's completions leave out admin.
        assertEquals("[Steve] tab: spawn remove removeall list equip difficulty name skin follow stay\n", console.run("tab Steve /bot "));
        assertEquals("[Alex] tab: remove removeall\n", console.run("tab Alex /bot re"));
        assertEquals("[Alex] tab: admin\n", console.run("tab Alex /bot a"));
        assertEquals("[Alex] tab: removeall\n", console.run("tab Alex /bot admin "));
        assertEquals("[Alex] tab: lumberjack\n", console.run("tab Alex /bot spawn l"));
        // Follow offers only the sender's own IDs: the plain player owns just bot 1.
        assertEquals("[Steve] tab: 1\n", console.run("tab Steve /bot follow "));
        assertEquals("[Alex] tab: easy\n", console.run("tab Alex /bot difficulty 0 e"));
        // The prefix "h" matches two slot names, listed in this order.
        assertEquals("[Alex] tab: helmet hand\n", console.run("tab Alex /bot equip 0 h"));
        // Material names are offered in lower case, matched on prefix.
        assertEquals("[Alex] tab: diamond_sword\n", console.run("tab Alex /bot equip 0 hand diamond_s"));
    }

    @Test
    void quittingOwnerLosesHisBotsUnlessConfiguredAndRemovedNpcsAreUnregistered() throws Exception {
        // By default a quitting owner's bots are removed, so profile 1 is gone and one bot is
        // left.
        console.run("Alex /bot spawn combat A", "Steve /bot spawn combat B", "quit Steve");
        assertNull(console.profile(1));
        assertEquals(1, console.plugin().getBotManager().getActiveBots().size());
        // Destroying the NPC directly, bypassing the command, must also drop it from the bot
        // manager.
        console.npc(0).destroy();
        assertFalse(console.plugin().getBotManager().isBot(0));

        // With remove-on-owner-quit set to false the bot outlives its owner's quit.
        Console keep = new Console(folder.resolve("keep"), true, "bot:\n  remove-on-owner-quit: false\n");
        keep.run("join Steve", "Steve /bot spawn combat B", "quit Steve");
        assertTrue(keep.plugin().getBotManager().isBot(0));
    }
}
