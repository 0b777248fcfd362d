/*
 * Checks the plugin's enable and disable path: the messages logged at enable, the default config
 * saved to the data folder, difficulty values read from config, the self-disable when Citizens is
 * absent, and the removal of bot NPCs left in the main NPC registry. Most tests go through
 * Console; the last builds Main directly so it can create NPCs before the plugin loads.
 */
package com.mellevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellevel.bot.BotDifficulty;
import com.mellevel.combat.CombatTrait;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.TraitInfo;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

class LifecycleTest {

    @TempDir
    Path folder;

    @Test
    void enableSavesConfigRegistersTraitsAndCommandAndDisableDespawnsBots() throws Exception {
        Console console = new Console(folder);
        // With no lines, run returns everything printed since construction, which is the enable
        // log.
        String enabled = console.run();
        assertTrue(enabled.contains("Successfully registered CombatTrait with Citizens."), enabled);
        assertTrue(enabled.contains("Successfully registered LumberjackTrait with Citizens."), enabled);
        assertTrue(enabled.contains("MelleVel has been enabled!"), enabled);
        assertTrue(Files.readString(folder.resolve("MelleVel/config.yml")).contains("default-difficulty: MEDIUM"));

        console.run("join Alex", "Alex /bot spawn combat Guard", "Alex /bot spawn lumberjack Woody");
        // Three players in the world: the owner and the two bot bodies.
        assertEquals(3, console.host.getServer().world.getPlayers().size());
        console.host.getServer().shutdown();
        // Shutdown disables the plugin, which despawns every bot, leaving only the real player.
        assertTrue(console.run().contains("Despawning all active bots..."));
        assertEquals(1, console.host.getServer().world.getPlayers().size());
        assertTrue(console.plugin().getBotManager().getActiveBots().isEmpty());
    }

    @Test
    void difficultyOverridesAreReadFromConfig() throws Exception {
        new Console(folder, true, "difficulty:\n  hard:\n    speed-multiplier: 1.7\n    flee-health-threshold: 0.5\n");
        assertEquals(1.7, BotDifficulty.HARD.getSpeedMultiplier());
        assertEquals(0.5, BotDifficulty.HARD.getFleeHealthThreshold());
        // The medium threshold is not in this config and keeps its default of 0.25.
        assertEquals(0.25, BotDifficulty.MEDIUM.getFleeHealthThreshold());
    }

    @Test
    void withoutCitizensThePluginDisablesItself() throws Exception {
        // Passing false leaves Citizens out, so the plugin's enable fails.
        Console console = new Console(folder, false, null);
        String out = console.run("join Alex", "Alex /bot list");
        assertTrue(out.contains("[SEVERE] [MelleVel] Citizens 2 plugin not found or not enabled!"), out);
        assertFalse(console.plugin().isEnabled());
        // The bot manager is never made when enable stops early, so it stays null.
        assertNull(console.plugin().getBotManager());
        assertTrue(out.contains("[Alex] Cannot execute command 'bot'"), out);
    }

    @Test
    void leftoverBotNpcsInTheMainRegistryAreDestroyedAtEnable() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Main is built without load, so NPCs can be created before the plugin starts.
        Main host = new Main(folder.toFile(), new PrintStream(log, true), true);
        // CombatTrait is registered by hand first so the leftover NPC can carry it.
        CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(CombatTrait.class));
        NPC leftover = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "Leftover");
        leftover.spawn(new Location(host.getServer().world, 0, 0, 0));
        leftover.getOrAddTrait(CombatTrait.class);
        // An NPC without a bot trait, which must survive the cleanup.
        NPC guide = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "Guide");

        // Loading enables the plugin, which looks through the main registry for NPCs with bot
        // traits.
        host.load(LifecycleTest.class.getClassLoader());
        assertTrue(log.toString().contains("Removing orphaned bot NPC: Leftover (ID: 0)"), log.toString());
        assertNull(CitizensAPI.getNPCRegistry().getById(leftover.getId()));
        assertFalse(leftover.isSpawned());
        // The NPC without a bot trait is left registered.
        assertEquals(guide, CitizensAPI.getNPCRegistry().getById(guide.getId()));
    }
}
