// Stand-in for a Minecraft server (not Bukkit's Server): one flat world, its players and plug-ins, run tick by tick.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    public final PrintStream out;
    public final File pluginsFolder;
    public final World world = new World();
    public final Set<String> defaultPermissions = new HashSet<>();
    /** Run every tick after the scheduler and before entity motion; the built-in Citizens adds its NPCs here. */
    public final List<Runnable> tickHooks = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public Player getPlayer(UUID id) {
        for (Player player : world.getPlayers()) {
            if (player.isOnline() && player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player player : world.getPlayers()) {
            // Names must match case for case here, while Bukkit's getPlayerExact ignores case.
            if (player.isOnline() && player.getName().equals(name)) return player;
        }
        return null;
    }

    public Command getPluginCommand(String name) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            if (plugin.getCommands().containsKey(name)) return plugin.getCommands().get(name);
        }
        return null;
    }

    /** Runs a command line such as "bot list" for the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" ");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick() {
        scheduler.tick();
        for (Runnable hook : new ArrayList<>(tickHooks)) hook.run();
        for (Entity entity : new ArrayList<>(world.entities)) {
            if (entity.isValid()) entity.tick();
        }
    }

    /** Disables the plug-ins, the last loaded first. */
    public void shutdown() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
    }
}
