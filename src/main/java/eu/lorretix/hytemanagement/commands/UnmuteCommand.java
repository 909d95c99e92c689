/*
 * Lifts a mute by UUID, with the same permission and the same name resolution as /mute.
 * MuteStorage.isMuted is asked first, and it also drops an expired mute, so a lapsed mute is
 * answered with "is not muted". Otherwise removeMute clears the MySQL row and the YAML entry, and
 * the player is told if online.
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
 * Handles /unmute <player>.
 */
public class UnmuteCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;

    public UnmuteCommand(HyteManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        // Shares hyte.antiswear.mute with /mute, so anyone who can mute can also unmute.
        if (!sender.hasPermission("hyte.antiswear.mute")) {
            sender.sendMessage(col("&cYou don't have permission to do that."));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(col("&cUsage: /unmute <player>"));
            return true;
        }

        Player online = plugin.getServer().getPlayerExact(args[0]);
        OfflinePlayer target = online != null ? online : plugin.getServer().getOfflinePlayer(args[0]);
        String name = target.getName() != null ? target.getName() : args[0];

        // isMuted deletes an expired entry as a side effect, so this check never reports a mute
        // that has run out.
        if (!plugin.getMuteStorage().isMuted(target.getUniqueId())) {
            sender.sendMessage(col("&e" + name + " &cis not muted."));
            return true;
        }
        plugin.getMuteStorage().removeMute(target.getUniqueId());

        // An offline target gets no message; the sender is always answered.
        if (online != null) online.sendMessage(col("&aYou have been unmuted."));
        sender.sendMessage(col("&a✔ Unmuted &e" + name + "&a."));
        return true;
    }

    private static String col(String s) { return s.replace("&", "§"); }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        if (args.length != 1) return List.of();
        return MsgCommand.onlineNames(plugin, args[0]);
    }
}
