/*
 * Lifts an IP ban. The first argument is taken as the address text and passed unchanged to
 * BanStorage, which is asked first whether that exact string is banned. A removal is announced
 * through BanCommand.broadcast.
 */
package eu.lorretix.hytemanagement.commands;

import eu.lorretix.hytemanagement.HyteManagementPlugin;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /unbanip <ip>.
 */
public class UnbanIpCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;

    public UnbanIpCommand(HyteManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        if (!sender.hasPermission("hyte.ban.unbanip")) {
            sender.sendMessage(col("&cYou don't have permission to do that."));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(col("&cUsage: /unbanip <ip>"));
            return true;
        }

        String ip = args[0];
        // Checked first so that an address with no ban gets a reply instead of a silent removal.
        if (!plugin.getBanStorage().isIpBanned(ip)) {
            sender.sendMessage(col("&eIP &f" + ip + " &cis not banned."));
            return true;
        }
        plugin.getBanStorage().removeIpBan(ip);

        // The announcement names the sender, which is "console" when the command comes from the
        // console.
        BanCommand.broadcast(plugin, col("&a&l[IP-UNBAN] &fIP " + ip + " &ahas been unbanned by "
                + sender.getName() + "."));
        return true;
    }

    private static String col(String s) { return s.replace("&", "§"); }

    /** Banned IPs are not listed, so nothing is suggested. */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        return List.of();
    }
}
