// Stand-in for Bukkit's PluginManager (not the real API): loads, enables and disables plug-ins and calls their listeners.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

    private record Registration(Listener listener, JavaPlugin plugin) {
    }

    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Registration> listeners = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }

    public List<JavaPlugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name) && plugins.get(name).isEnabled();
    }

    /** Reads plugin.yml from the class loader, creates the main class, registers its commands and permissions. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        Class<?> main = Class.forName((String) description.get("main"), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(server, (String) description.get("name"), loader);
        if (description.get("commands") instanceof Map<?, ?> commands) {
            for (Object name : commands.keySet()) plugin.getCommands().put(name.toString(), new Command(plugin));
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((name, node) -> {
                if (node instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"))) {
                    server.defaultPermissions.add(name.toString());
                }
            });
        }
        return plugin;
    }

    /**
     * There is no check for an already enabled plug-in, so a second call runs onEnable again;
     * Bukkit skips plug-ins that are already enabled.
     */
    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.getLogger().info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
        listeners.removeIf(r -> r.plugin() == plugin);
        plugin.onDisable();
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(new Registration(listener, plugin));
    }

    /** Hands the event to every @EventHandler method that takes its type. */
    public void callEvent(Event event) {
        for (Registration registration : new ArrayList<>(listeners)) {
            // Only public methods are searched, so a private or package-private handler is never
            // called; Bukkit also finds declared non-public handlers.
            for (Method method : registration.listener().getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        // An exception from a handler stops the whole call and goes to the caller;
                        // Bukkit logs it and goes on with the other listeners.
                        method.invoke(registration.listener(), event);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                                + " to " + registration.plugin().getName(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
