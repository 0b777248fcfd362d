// Stand-in for Bukkit's BukkitScheduler (not the real API): runs tasks a number of ticks later.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private record Task(JavaPlugin plugin, Runnable task, long dueTick) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Returns no task handle; Bukkit returns a BukkitTask.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay)));
    }

    /** Advances one tick and runs the tasks of enabled plug-ins that are due. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.dueTick() > currentTick) continue;
            tasks.remove(task);
            if (task.plugin().isEnabled()) task.task().run();
        }
    }
}
