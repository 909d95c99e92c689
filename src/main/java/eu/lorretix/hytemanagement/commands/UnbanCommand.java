/*
 * Lifts a player ban by UUID after resolving the typed name the way MuteCommand does, online
 * player first and offline lookup second. BanStorage is asked first whether the player is banned,
 * so a name with no ban gets a direct answer. A successful unban is announced through
 * BanCommand.broadcast with the sender's name.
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
 * Handles /unban <player>; the player is resolved and the result announced as /ban does.
 */
public class UnbanCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;

    public UnbanCommand(HyteManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        // Uses its own node, hyte.ban.unban, so the right to unban can be granted on its own.
        if (!sender.hasPermission("hyte.ban.unban")) {
            sender.sendMessage(col("&cYou don't have permission to do that."));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(col("&cUsage: /unban <player>"));
            return true;
        }

        Player online = plugin.getServer().getPlayerExact(args[0]);
        OfflinePlayer target = online != null ? online : plugin.getServer().getOfflinePlayer(args[0]);
        // Falls back to the typed text when the server has no name for the UUID.
        String name = target.getName() != null ? target.getName() : args[0];

        // removeBan is reached only for a ban that isBanned currently reports.
        if (!plugin.getBanStorage().isBanned(target.getUniqueId())) {
            sender.sendMessage(col("&e" + name + " &cis not banned."));
            return true;
        }
        plugin.getBanStorage().removeBan(target.getUniqueId());

        // A console sender appears under its getName(), which the tests show as "unbanned by
        // console".
        BanCommand.broadcast(plugin, col("&a&l[UNBAN] &e" + name + " &ahas been unbanned by " + sender.getName() + "."));
        return true;
    }

    private static String col(String s) { return s.replace("&", "§"); }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        // Suggestions come from online players only, not from the ban list.
        if (args.length != 1) return List.of();
        return MsgCommand.onlineNames(plugin, args[0]);
    }
}
