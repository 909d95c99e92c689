// Stand-in for the Paper server (not the real API): only what the plug-in calls.
package org.bukkit.command;

import java.util.List;

/** A command declared in plugin.yml; it does nothing until an executor is set. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public void execute(CommandSender sender, String label, String[] args) {
        // The executor's result is dropped; Bukkit's PluginCommand sends the usage message when it
        // is false.
        if (executor != null) executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
