package com.mellevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellevel.bot.BotProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Main;

/** The stand-in server in a temporary folder, with MelleVel loaded from the test class path, driven by console lines. */
final class Console {

    /**
     * Everything the server prints goes here.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final Main host;
    /**
     * Length already returned, so each run gives only what is new.
     */
    private int read;

    Console(Path folder) throws Exception {
        this(folder, true, null);
    }

    /** @param config config.yml to put into the data folder before the start, or null for the default one */
    Console(Path folder, boolean withCitizens, String config) throws Exception {
        if (config != null) {
            // Written before the load so the plugin finds it at enable.
            Files.createDirectories(folder.resolve("MelleVel"));
            Files.writeString(folder.resolve("MelleVel/config.yml"), config);
        }
        host = new Main(folder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8), withCitizens);
        host.load(Console.class.getClassLoader());
    }

    /** Runs the lines and returns what they printed; a stack trace fails the test. */
    String run(String... lines) {
        for (String line : lines) host.run(line);
        String all = bytes.toString(StandardCharsets.UTF_8);
        String out = all.substring(read);
        read = all.length();
        // A line starting with a tab and "at " marks a printed stack trace.
        assertFalse(out.contains("\tat "), out);
        return out;
    }

    /** Ticks until the condition holds, failing the test after the given number of ticks; returns what was printed. */
    String tickUntil(BooleanSupplier condition, int maxTicks) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // The condition is checked before each tick, so it may take up to maxTicks ticks; one
            // true at once returns an empty string.
            assertTrue(i < maxTicks, "condition still false after " + maxTicks + " ticks:\n" + out);
            out.append(run("tick"));
        }
        return out.toString();
    }

    MelleVel plugin() {
        return JavaPlugin.getPlugin(MelleVel.class);
    }

    NPC npc(int id) {
        // IDs refer to the bot manager's own registry, not the main Citizens one.
        return plugin().getBotManager().getRegistry().getById(id);
    }

    Player body(int id) {
        return (Player) npc(id).getEntity();
    }

    BotProfile profile(int id) {
        return plugin().getBotManager().getBotProfile(id);
    }

    Player player(String name) {
        return host.getServer().getPlayerExact(name);
    }
}
