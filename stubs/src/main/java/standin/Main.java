// Stand-in host (not a Minecraft server): runs a plug-in on the stand-in server with a built-in Citizens, from a line console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main {

    /** The built-in Citizens: sets up CitizensAPI and updates every NPC each tick. */
    private static class Citizens extends JavaPlugin {
        @Override
        public void onEnable() {
            CitizensAPI.setUp();
            getServer().tickHooks.add(() -> {
                for (NPCRegistry registry : CitizensAPI.getNPCRegistries()) {
                    for (NPC npc : registry) npc.update();
                }
            });
        }
    }

    private final Server server;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.out.println("[console] " + message.replaceAll("§.", ""));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Main(File pluginsFolder, PrintStream out, boolean withCitizens) {
        server = new Server(pluginsFolder, out);
        if (withCitizens) {
            Citizens citizens = new Citizens();
            citizens.init(server, "Citizens", Main.class.getClassLoader());
            server.getPluginManager().enablePlugin(citizens);
        }
    }

    public Server getServer() {
        return server;
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        JavaPlugin plugin = server.getPluginManager().loadPlugin(loader);
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar standin-server-1.0.jar <plugin.jar>");
            System.exit(2);
        }
        Main host = new Main(new File("plugins"), System.out, true);
        host.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Main.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) host.run(line);
        host.server.shutdown();
    }

    /** Runs one console line; see the README for the commands. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> {
                    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(StandardCharsets.UTF_8));
                    // Joining fires no PlayerJoinEvent here, though a server fires one, so
                    // listeners first hear of a player through later events such as a command or
                    // quit.
                    new Player(w[1], id, new Location(server.world, 0.5, 0, 0.5), true, w.length > 2 && w[2].equals("op"));
                    server.out.println(w[1] + " joined the game");
                }
                case "quit" -> {
                    Player player = player(w[1]);
                    server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                    player.setOnline(false);
                    player.remove();
                    server.out.println(w[1] + " left the game");
                }
                case "tab" -> {
                    String[] words = line.substring(line.indexOf('/') + 1).split(" ", -1);
                    Command command = server.getPluginCommand(words[0]);
                    server.out.println("[" + w[1] + "] tab: "
                            + String.join(" ", command.tabComplete(player(w[1]), words[0], Arrays.copyOfRange(words, 1, words.length))));
                }
                case "tp" -> player(w[1]).teleport(new Location(server.world, number(w[2]), number(w[3]), number(w[4])));
                case "hold" -> player(w[1]).getEquipment().setItem(EquipmentSlot.HAND, new ItemStack(Material.valueOf(w[2].toUpperCase())));
                case "gamemode" -> player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
                case "hit" -> ((LivingEntity) npc(w[2]).getEntity()).damage(number(w[3]), player(w[1]));
                case "click" -> server.getPluginManager().callEvent(new NPCRightClickEvent(npc(w[2]), player(w[1])));
                case "setblock" -> server.world.setType((int) number(w[1]), (int) number(w[2]), (int) number(w[3]), Material.valueOf(w[4].toUpperCase()));
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
                }
                case "status" -> status();
                default -> {
                    if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("Unknown console command: " + line);
                    server.dispatchCommand(w[0].equals("console") ? console : player(w[0]), line.substring(line.indexOf('/') + 1));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace(server.out);
        }
    }

    private double number(String word) {
        return Double.parseDouble(word);
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online");
        return player;
    }

    private NPC npc(String id) {
        for (NPCRegistry registry : CitizensAPI.getNPCRegistries()) {
            NPC npc = registry.getById(Integer.parseInt(id));
            if (npc != null && npc.isSpawned()) return npc;
        }
        throw new IllegalArgumentException("No spawned NPC has id " + id);
    }

    /** One line an entity: name, NPC id, position, health, equipment, raised item, sprint, navigation target and skin. */
    private void status() {
        for (Entity entity : server.world.entities) {
            StringBuilder s = new StringBuilder(entity.getName());
            NPC npc = null;
            for (NPCRegistry registry : CitizensAPI.getNPCRegistries()) {
                if (npc == null) npc = registry.getNPC(entity);
            }
            if (npc != null) s.append(" npc ").append(npc.getId());
            s.append(" at ").append(entity.getLocation());
            if (entity instanceof LivingEntity living) {
                s.append(" health ").append(living.getHealth()).append(" equipment ").append(living.getEquipment().getItems());
                if (living.getActiveItem() != null) s.append(" using ").append(living.getActiveItem());
                if (living instanceof Player player && player.isSprinting()) s.append(" sprinting");
            }
            if (npc != null && npc.getNavigator().isNavigating()) {
                Entity target = npc.getNavigator().getEntityTarget() == null ? null : npc.getNavigator().getEntityTarget().getTarget();
                s.append(" walking to ").append(target != null ? target.getName() : npc.getNavigator().getTargetAsLocation());
                if (npc.getNavigator().isPaused()) s.append(" (paused)");
            }
            if (npc != null && npc.hasTrait(SkinTrait.class)) s.append(" skin ").append(npc.getTraitNullable(SkinTrait.class).getSkinName());
            server.out.println(s);
        }
    }
}
