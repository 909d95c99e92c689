/*
 * Mutes a player by UUID through MuteStorage after checking the permission, the arguments and the
 * duration. The length comes from BanStorage.parseDuration or, when it is left out, from
 * mute-duration-hours. The mute is then stored, the target is told if online, and the sender gets
 * a confirmation with the expiry text that BanStorage formats.
 */
package eu.lorretix.hytemanagement.commands;

import eu.lorretix.hytemanagement.HyteManagementPlugin;
import eu.lorretix.hytemanagement.managers.BanStorage;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /mute <player> [duration]; without a duration the player is muted for
 * mute-duration-hours, as the chat filter's auto-mute does.
 */
public class MuteCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;

    public MuteCommand(HyteManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        if (!sender.hasPermission("hyte.antiswear.mute")) {
            sender.sendMessage(col("&cYou don't have permission to do that."));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(col("&cUsage: /mute <player> [duration]  &7(e.g. 1d, 12h, 30m, perm)"));
            return true;
        }

        // With no duration the configured hours become seconds: the default 24 gives 24 * 3600 =
        // 86400. For a typed value, -2 marks an unreadable value such as "5x" and -1 a permanent
        // mute.
        long secs = args.length > 1
                ? BanStorage.parseDuration(args[1])
                : plugin.getConfig().getLong("mute-duration-hours", 24L) * 3600L;
        if (secs == -2L) {
            sender.sendMessage(col("&cInvalid duration. Use: 1d, 12h, 30m, 60s, or 'perm'"));
            return true;
        }

        // Resolved as BanCommand does: online first, then the offline cache.
        Player online = plugin.getServer().getPlayerExact(args[0]);
        // The offline lookup lets a name that is not online, even one that never joined, be muted
        // ahead of time by UUID.
        OfflinePlayer target = online != null ? online : plugin.getServer().getOfflinePlayer(args[0]);
        String name = target.getName() != null ? target.getName() : args[0];

        // addMute overwrites any earlier mute for the UUID, so muting again resets the expiry.
        plugin.getMuteStorage().addMute(target.getUniqueId(), secs);

        // -1 is reported as permanent; any other length is turned into an expiry and formatted by
        // BanStorage.
        String duration = (secs == -1L) ? "permanently"
                : "for " + BanStorage.formatExpiry(BanStorage.expiresAt(secs));
        // Only an online target is told about the mute; the sender always gets a reply.
        if (online != null) online.sendMessage(col("&cYou have been muted " + duration + "."));
        sender.sendMessage(col("&a✔ Muted &e" + name + " &a" + duration + "."));
        return true;
    }

    private static String col(String s) { return s.replace("&", "§"); }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            return MsgCommand.onlineNames(plugin, args[0]);
        }
        // The second argument gets fixed samples in the duration syntax that the usage line shows.
        if (args.length == 2) return List.of("30m", "1h", "12h", "1d", "7d", "perm");
        return List.of();
    }
}
