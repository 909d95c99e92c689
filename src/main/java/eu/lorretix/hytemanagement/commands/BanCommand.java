/*
 * Handles /ban and /tempban, chosen by the temp flag. After a permission check it validates the
 * argument count and computes an expiry, with -1 meaning permanent. It resolves the target's UUID
 * from online players or the server's offline lookup, refuses a duplicate ban, stores the ban and
 * kicks the target if online. The ban is then announced to holders of hyte.ban.notify and to the
 * console through the shared broadcast helper, and tab completion suggests names, durations and
 * reasons.
 */
package eu.lorretix.hytemanagement.commands;

import eu.lorretix.hytemanagement.HyteManagementPlugin;
import eu.lorretix.hytemanagement.managers.BanStorage;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class BanCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;
    private final boolean temp; // true = tempban mode

    public BanCommand(HyteManagementPlugin plugin, boolean temp) {
        this.plugin = plugin;
        this.temp = temp;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        if (!sender.hasPermission("hyte.ban.ban")) {
            sender.sendMessage(col("&cYou don't have permission to do that."));
            return true;
        }

        // /ban <player> <reason>
        // /tempban <player> <duration> <reason>
        int minArgs = temp ? 3 : 2;
        // Tempban needs a player, a duration and at least one reason word (3 arguments); ban needs
        // a player and one reason word (2).
        if (args.length < minArgs) {
            sender.sendMessage(col(temp
                    ? "&cUsage: /tempban <player> <duration> <reason>  &7(e.g. 1d, 12h, 30m)"
                    : "&cUsage: /ban <player> <reason>"));
            return true;
        }

        String targetName = args[0];
        long expiresAt;
        String reason;

        if (temp) {
            // A result of -2 marks an unparseable duration. Any other value goes to
            // BanStorage.expiresAt to become the stored expiry.
            long secs = BanStorage.parseDuration(args[1]);
            if (secs == -2L) {
                sender.sendMessage(col("&cInvalid duration. Use: 1d, 12h, 30m, 60s, or 'perm'"));
                return true;
            }
            expiresAt = BanStorage.expiresAt(secs);
            // Everything after the duration forms the reason, so "/tempban Steve 1d x-ray use"
            // gives the reason "x-ray use".
            reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        } else {
            // -1 is the permanent marker that later picks "permanently" and "Permanent" for the
            // broadcast and kick texts.
            expiresAt = -1L;
            reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        }

        // Resolve UUID — try online first, fall back to offline cache
        Player online = plugin.getServer().getPlayerExact(targetName);
        UUID uuid;
        String name;
        if (online != null) {
            uuid = online.getUniqueId();
            name = online.getName();
        } else {
            // Name lookup for players not currently online. The server's recorded name is
            // preferred; when it has none, the typed name is stored instead.
            OfflinePlayer offline = plugin.getServer().getOfflinePlayer(targetName);
            uuid = offline.getUniqueId();
            name = offline.getName() != null ? offline.getName() : targetName;
        }

        // Checked against the resolved UUID, so a duplicate is rejected before anything is written
        // or anyone is kicked.
        if (plugin.getBanStorage().isBanned(uuid)) {
            sender.sendMessage(col("&e" + name + " &cis already banned. Use /unban first."));
            return true;
        }

        // The issuer is recorded by sender name, so a console-issued ban stores the console's
        // name.
        plugin.getBanStorage().addBan(uuid, name, reason, sender.getName(), expiresAt);

        // Kick if online
        if (online != null) {
            // Only a target who is online right now is kicked; an offline target just gets the
            // stored record.
            String kickMsg = buildKickMessage(reason, expiresAt);
            online.kick(Component.text(kickMsg));
        }

        String duration = (expiresAt == -1L)
                ? "permanently"
                : "for " + BanStorage.formatExpiry(expiresAt);

        broadcast(plugin, col("&c&l[BAN] &e" + name + " &chas been banned " + duration
                + ". &7Reason: " + reason));
        return true;
    }

    /**
     * Fills the messages.ban-kick template's server, appeal, reason and duration placeholders,
     * with the duration shown as "Permanent" for -1 or the formatted expiry otherwise. Colour
     * conversion runs after the replacements, so & codes inside the reason are coloured too.
     */
    private String buildKickMessage(String reason, long expiresAt) {
        String msg = plugin.getConfig().getString("messages.ban-kick",
                "&c&lYou are banned from %server%!\n\n"
                        + "&7Reason: &f%reason%\n"
                        + "&7Duration: &f%duration%\n\n"
                        + "&7Appeal: &b%discord%");
        return col(msg
                .replace("%server%", plugin.getConfig().getString("server-name", "My Server"))
                .replace("%discord%", plugin.getConfig().getString("discord-invite", "https://discord.gg/YOUR_INVITE"))
                .replace("%reason%", reason)
                .replace("%duration%", expiresAt == -1L
                        ? "Permanent"
                        : BanStorage.formatExpiry(expiresAt)));
    }

    /**
     * Package-visible static helper that sends to each online player holding hyte.ban.notify and
     * always to the console as well.
     */
    static void broadcast(HyteManagementPlugin plugin, String msg) {
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("hyte.ban.notify"))
                .forEach(p -> p.sendMessage(msg));
        plugin.getServer().getConsoleSender().sendMessage(msg);
    }

    /**
     * Turns every & into the section sign used for legacy colour codes, including any & in
     * player-supplied text.
     */
    private static String col(String s) { return s.replace("&", "§"); }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        // The first argument completes online names case-insensitively, e.g. "st" matches "Steve";
        // offline players are never suggested.
        if (args.length == 1) {
            return plugin.getServer().getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .toList();
        }
        if (temp && args.length == 2)
            return List.of("1h", "12h", "1d", "7d", "30d", "perm");
        // Reason suggestions appear at the first reason word, which is position 3 for tempban and
        // 2 for ban.
        if (args.length == (temp ? 3 : 2))
            return List.of("Hacking", "Cheating", "Ban evasion", "Griefing", "Exploiting");
        return List.of();
    }
}
