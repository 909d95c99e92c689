/*
 * Runs the two chat-filter admin subcommands behind the hyte.antiswear.admin permission: reload
 * calls plugin.reload() and then reports the word count the AntiSwear manager holds afterwards,
 * and offences resolves a name to a UUID and prints the manager's offence count for that UUID. Tab
 * completion offers the subcommand names first and, after offences, online player names through
 * MsgCommand.onlineNames.
 */
package eu.lorretix.hytemanagement.commands;

import eu.lorretix.hytemanagement.HyteManagementPlugin;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /antiswear reload and /antiswear offences <player>.
 */
public class AntiSwearAdminCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;

    public AntiSwearAdminCommand(HyteManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        // Checked before any argument is looked at, so a sender without the permission gets this
        // reply even for a malformed command.
        if (!sender.hasPermission("hyte.antiswear.admin")) {
            sender.sendMessage(col("&cYou don't have permission to do that."));
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // The word count is read after the reload, so the reply shows the new list, e.g. 6
            // after one word is added to a five-word config.
            plugin.reload();
            sender.sendMessage(col("&a✔ AntiSwear reloaded. Words: &f"
                    + plugin.getAntiSwearManager().getWordCount()));
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("offences")) {
            Player online = plugin.getServer().getPlayerExact(args[1]);
            // An online player is preferred; otherwise the server's offline lookup supplies a
            // UUID, so a name that is not online still gets a count.
            OfflinePlayer target = online != null ? online : plugin.getServer().getOfflinePlayer(args[1]);
            // getName() can be null for a player the server has no record of, so the typed name is
            // echoed instead.
            String name = target.getName() != null ? target.getName() : args[1];
            sender.sendMessage(col("&e" + name + " &7has &c"
                    + plugin.getAntiSwearManager().getOffences(target.getUniqueId()) + " &7offence(s)."));
            return true;
        }

        // Every other shape lands here, including offences without a name and extra arguments;
        // returning true keeps Bukkit from printing its own usage line.
        sender.sendMessage(col("&cUsage: /antiswear reload | /antiswear offences <player>"));
        return true;
    }

    /**
     * Turns every '&' into the section sign, so "&cNo" becomes "§cNo", which Minecraft shows as a
     * colour code.
     */
    private static String col(String s) { return s.replace("&", "§"); }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            // Only the typed text is lower-cased, and both candidates are already lower case, so
            // "O" still matches "offences".
            return List.of("reload", "offences").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .toList();
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("offences")) {
            return MsgCommand.onlineNames(plugin, args[1]);
        }
        return List.of();
    }
}
