/*
 * Bans an IP address, permanently or for a duration depending on the temp flag. The target can be
 * an IPv4 literal or an online player's name. Arguments are parsed as for player bans, the address
 * is resolved and checked for an existing ban, and then it is stored. Every online player
 * connected from that address is kicked, staff with the notify permission and the console get an
 * announcement, and the issuer gets a confirmation. Tab completion offers names, durations and
 * reasons.
 */
package eu.lorretix.hytemanagement.commands;

import eu.lorretix.hytemanagement.HyteManagementPlugin;
import eu.lorretix.hytemanagement.managers.BanStorage;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class BanIpCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;
    private final boolean temp;

    public BanIpCommand(HyteManagementPlugin plugin, boolean temp) {
        this.plugin = plugin;
        this.temp = temp;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        if (!sender.hasPermission("hyte.ban.banip")) {
            sender.sendMessage(col("&cYou don't have permission to do that."));
            return true;
        }

        // /banip <ip or player>  <reason>
        // /tempbanip <ip or player>  <duration>  <reason>
        int minArgs = temp ? 3 : 2;
        // Same arity rule as player bans: 3 arguments for the timed form, 2 for the permanent one.
        if (args.length < minArgs) {
            sender.sendMessage(col(temp
                    ? "&cUsage: /tempbanip <player|ip> <duration> <reason>"
                    : "&cUsage: /banip <player|ip> <reason>"));
            return true;
        }

        long expiresAt;
        String reason;

        if (temp) {
            // -2 signals an unreadable duration and stops the command before anything is resolved
            // or stored.
            long secs = BanStorage.parseDuration(args[1]);
            if (secs == -2L) {
                sender.sendMessage(col("&cInvalid duration. Use: 1d, 12h, 30m, 60s, or 'perm'"));
                return true;
            }
            expiresAt = BanStorage.expiresAt(secs);
            reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        } else {
            expiresAt = -1L;
            reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        }

        // Resolve to an IP
        String ip = resolveIp(args[0]);
        // Only online players' addresses are looked up by name, so an offline player's name always
        // lands here.
        if (ip == null) {
            sender.sendMessage(col("&cCould not resolve IP for &e" + args[0]
                    + "&c. If they're offline, provide the IP directly."));
            return true;
        }

        // The duplicate check compares the address string exactly, so the literal form given must
        // match the stored one.
        if (plugin.getBanStorage().isIpBanned(ip)) {
            sender.sendMessage(col("&eIP &f" + ip + " &cis already banned. Use /unbanip first."));
            return true;
        }

        plugin.getBanStorage().addIpBan(ip, reason, sender.getName(), expiresAt);

        // Kick any currently online players on this IP
        plugin.getServer().getOnlinePlayers().forEach(online -> {
            if (online.getAddress() != null
                    && ip.equals(online.getAddress().getAddress().getHostAddress())) {
                // Built inline per matching player, using the same template and placeholders as
                // the player-ban kick message.
                String kickMsg = col(
                        plugin.getConfig().getString("messages.ban-kick",
                                        "&c&lYou are banned from %server%!\n\n"
                                                + "&7Reason: &f%reason%\n"
                                                + "&7Duration: &f%duration%\n\n"
                                                + "&7Appeal: &b%discord%")
                                .replace("%server%", plugin.getConfig().getString("server-name", "My Server"))
                                .replace("%discord%", plugin.getConfig().getString("discord-invite", "https://discord.gg/YOUR_INVITE"))
                                .replace("%reason%", reason)
                                .replace("%duration%", expiresAt == -1L
                                        ? "Permanent" : BanStorage.formatExpiry(expiresAt))
                );
                online.kick(Component.text(kickMsg));
            }
        });

        String duration = (expiresAt == -1L) ? "permanently"
                : "for " + BanStorage.formatExpiry(expiresAt);
        String msg = col("&c&l[IP-BAN] &fIP " + ip + " &cbanned " + duration
                + ". &7Reason: " + reason);
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("hyte.ban.notify"))
                .forEach(p -> p.sendMessage(msg));
        plugin.getServer().getConsoleSender().sendMessage(msg);
        sender.sendMessage(col("&a✔ Banned IP &f" + ip + " &a" + duration + "."));
        return true;
    }

    /** Returns the IP — uses the arg directly if it looks like an IP, otherwise looks up online player. */
    private String resolveIp(String input) {
        // Basic IP regex (v4)
        if (input.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) return input;
        // Player name → online lookup
        Player online = plugin.getServer().getPlayerExact(input);
        // Yields the player's remote address as text. A name with no exact online match, or an
        // online player whose address is null, returns null.
        if (online != null && online.getAddress() != null)
            return online.getAddress().getAddress().getHostAddress();
        return null;
    }

    /**
     * Converts every & into the section sign for legacy colour codes.
     */
    private static String col(String s) { return s.replace("&", "§"); }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        // Completes only online player names, matched case-insensitively by prefix.
        if (args.length == 1)
            return plugin.getServer().getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .toList();
        if (temp && args.length == 2) return List.of("1h", "12h", "1d", "7d", "30d", "perm");
        // Reason suggestions appear at the first reason position, which is 3 for the timed form
        // and 2 otherwise.
        if (args.length == (temp ? 3 : 2))
            return List.of("Hacking", "Ban evasion", "VPN abuse", "Exploiting");
        return List.of();
    }
}
