// Stand-in for Bukkit's Command (not the real API): a command from plugin.yml, run by its plug-in's executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

    private final JavaPlugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(JavaPlugin owner) {
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Cannot execute command '" + label + "': plugin " + owner.getName() + " is disabled.");
            return false;
        }
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return owner.isEnabled() && tabCompleter != null ? tabCompleter.onTabComplete(sender, this, alias, args) : List.of();
    }
}
