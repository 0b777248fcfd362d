/*
 * Tests the lumberjack bot's work loop: finding logs near it, walking to them, chopping them one
 * block at a time, keeping the drops in its own inventory, and showing that inventory to its owner
 * on a click. forest gives each world its own subfolder, where the creative op spawns the
 * lumberjack at 0.5 0 0.5 and steps aside; logs are placed by console commands and read back from
 * the world. ticksToChop turns chopping speed into a tick count, so tests compare difficulties and
 * axes by subtraction.
 */
package com.mellevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LumberjackTest {

    @TempDir
    Path folder;

    /** Alex, in creative, spawns a lumberjack at 0.5 0 0.5 and steps aside. */
    private Console forest(String name, String config) throws Exception {
        // The name picks the subfolder, so worlds built in one test never share a config file.
        Console console = new Console(folder.resolve(name), true, config);
        console.run("join Alex op", "gamemode Alex creative", "Alex /bot spawn lumberjack Woody", "tp Alex 0.5 0 -3.5");
        return console;
    }

    private Material block(Console console, int x, int y, int z) {
        return console.host.getServer().world.getType(x, y, z);
    }

    /** Spawns a lumberjack of the difficulty next to a log, adds the axes to its inventory, counts the ticks to chop. */
    private int ticksToChop(String difficulty, Material heldAxe, Material... addedAxes) throws Exception {
        // The folder name joins difficulty and number of added axes, so the three calls in
        // theBestAxeSetsTheChoppingTime land in EASY0, HARD0 and EASY3.
        Console console = forest(difficulty + addedAxes.length, "bot:\n  default-difficulty: " + difficulty + "\n");
        // Axes go straight into the profile inventory before any log exists.
        for (Material axe : addedAxes) console.profile(0).getInventory().addItem(new ItemStack(axe));
        console.run("setblock 2 0 0 OAK_LOG");
        int ticks = 0;
        // Counts ticks until the single log one block away is gone, failing past 200.
        for (; block(console, 2, 0, 0) == Material.OAK_LOG; ticks++) {
            assertTrue(ticks < 200);
            console.run("tick");
        }
        // The axe in hand must be the expected best one, whatever the inventory order.
        assertEquals(heldAxe, console.body(0).getEquipment().getItemInMainHand().getType());
        return ticks;
    }

    @Test
    void walksToATreeChopsItLogByLogAndTheOwnerOpensTheInventory() throws Exception {
        Console console = forest("forest", null);
        // A four-log trunk with birch as the third block, so the drops come in two kinds.
        console.run("setblock 8 0 0 OAK_LOG", "setblock 8 1 0 OAK_LOG", "setblock 8 2 0 BIRCH_LOG", "setblock 8 3 0 OAK_LOG");
        String out = console.tickUntil(() -> block(console, 8, 3, 0) == Material.AIR, 600);
        // Splitting with limit -1 keeps the trailing empty piece, so the count is the number of
        // break sounds: one per log, 4.
        assertEquals(4, out.split("\\[sound\\] BLOCK_WOOD_BREAK", -1).length - 1, out);
        assertTrue(console.body(0).getLocation().getX() > 2);
        assertEquals(Material.AIR, block(console, 8, 0, 0));
        out = console.run("click Alex 0");
        // The inventory holds the starting iron axe, then 3 oak logs stacked and 1 birch log.
        assertTrue(out.contains("[Alex] opens Woody's Inventory: [IRON_AXE x1, OAK_LOG x3, BIRCH_LOG x1]"), out);
        assertTrue(out.contains("[sound] BLOCK_CHEST_OPEN for Alex"), out);
    }

    @Test
    void theBestAxeSetsTheChoppingTime() throws Exception {
        int stoneAxe = ticksToChop("EASY", Material.STONE_AXE);
        // A hard bot with a diamond axe chops 16 ticks faster than an easy one with its stone axe;
        // this gap includes both difficulty and axe.
        assertEquals(16, stoneAxe - ticksToChop("HARD", Material.DIAMOND_AXE));
        // Same difficulty, so the 20-tick gap comes from the axe alone; netherite is picked over
        // wooden, and a duplicate changes nothing.
        assertEquals(20, stoneAxe - ticksToChop("EASY", Material.NETHERITE_AXE, Material.WOODEN_AXE, Material.NETHERITE_AXE));
    }

    @Test
    void skipsWalledInLogsAndLogsPastSixteenBlocks() throws Exception {
        Console console = forest("forest", null);
        // Builds a stone ring two blocks high, along z -5 and z 5 from x 5 to 15 and along x 5 and
        // x 15 from z -5 to 5, walling in the log at 10 0 0.
        for (int i = 5; i <= 15; i++) {
            for (int y = 0; y <= 1; y++) {
                console.run("setblock " + i + " " + y + " -5 STONE", "setblock " + i + " " + y + " 5 STONE",
                        "setblock 5 " + y + " " + (i - 10) + " STONE", "setblock 15 " + y + " " + (i - 10) + " STONE");
            }
        }
        // Three logs: one walled in, one in the open 10 blocks away, and one about 20 blocks away,
        // past the 16-block reach.
        console.run("setblock 10 0 0 OAK_LOG", "setblock -10 0 0 OAK_LOG", "setblock 0 0 20 OAK_LOG");
        console.tickUntil(() -> block(console, -10, 0, 0) == Material.AIR, 600);
        // The extra 200 ticks show that neither of the other logs is chopped later.
        console.run("tick 200");
        assertEquals(Material.OAK_LOG, block(console, 10, 0, 0));
        assertEquals(Material.OAK_LOG, block(console, 0, 0, 20));
    }

    @Test
    void aFullInventoryStopsTheChopping() throws Exception {
        Console console = forest("forest", null);
        // Adding 26 full stacks plus 30 returns exactly 30 left over, so the iron axe plus those
        // stacks fill every slot.
        assertEquals(30, console.profile(0).getInventory().addItem(new ItemStack(Material.OAK_LOG, 26 * 64 + 30)).get(0).getAmount());
        console.run("setblock 2 0 0 OAK_LOG", "tick 200");
        // With no room for drops the bot leaves the log standing.
        assertEquals(Material.OAK_LOG, block(console, 2, 0, 0));
    }

    @Test
    void followLeavesTheTreesAndStayGoesBackToWork() throws Exception {
        Console console = forest("forest", null);
        // The owner stands about 9 blocks west, opposite the tree, so following leads the bot away
        // from the logs.
        console.run("setblock 6 0 0 OAK_LOG", "setblock 6 1 0 OAK_LOG", "tp Alex -8.5 0 0.5", "Alex /bot follow 0", "tick 80");
        assertTrue(console.body(0).getLocation().getX() < -7);
        assertEquals(Material.OAK_LOG, block(console, 6, 0, 0));
        console.run("Alex /bot stay 0");
        // After stay the bot goes back to the tree and chops both logs, the top one included.
        console.tickUntil(() -> block(console, 6, 1, 0) == Material.AIR, 600);
    }

    @Test
    void onlyTheOwnerOpensALumberjackAndCombatBotsHaveNoInventory() throws Exception {
        Console console = forest("forest", null);
        // IDs follow spawn order: the first lumberjack 0, the combat bot 1, the second player's
        // lumberjack 2.
        console.run("join Steve", "Alex /bot spawn combat Guard", "Steve /bot spawn lumberjack Jack");
        assertEquals("[Alex] Combat bots do not have an inventory.\n", console.run("click Alex 1"));
        // A non-owner's click is refused with its own message.
        assertEquals("[Steve] This is not your bot.\n", console.run("click Steve 0"));
        // A fresh medium lumberjack holds only its iron axe.
        assertTrue(console.run("click Alex 2").contains("[Alex] opens Jack's Inventory: [IRON_AXE x1]"));
    }
}
