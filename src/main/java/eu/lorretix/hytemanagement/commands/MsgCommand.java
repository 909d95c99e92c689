/*
 * Delivers a private message from any sender to an online player and echoes it to both sides. Each
 * player pair is recorded in a map that a reply command reads through getLastReplies. The static
 * onlineNames helper also serves the tab completion of the other commands.
 */
package eu.lorretix.hytemanagement.commands;

import eu.lorretix.hytemanagement.HyteManagementPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /msg <player> <message> and remembers each conversation both ways for /reply.
 */
public class MsgCommand implements CommandExecutor, TabCompleter {

    private final HyteManagementPlugin plugin;
    /** Player UUID to the UUID of whoever that player last messaged or was messaged by. */
    private final Map<UUID, UUID> lastReplies = new HashMap<>();

    public MsgCommand(HyteManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        // Needs a name and at least one word, so a name alone shows the usage line.
        if (args.length < 2) {
            sender.sendMessage(col("&cUsage: /msg <player> <message>"));
            return true;
        }

        // Only online players can receive a message; there is no delivery to offline players.
        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(col("&e" + args[0] + " &cis not online."));
            return true;
        }

        // The words after the name are rejoined with single spaces, e.g. args [Steve, hi, there]
        // give "hi there".
        String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        sender.sendMessage(col("&7[me -> " + target.getName() + "] &f" + message));
        target.sendMessage(col("&7[" + sender.getName() + " -> me] &f" + message));

        // Only players are recorded, so a message from the console is delivered but leaves no
        // reply link. Both directions are overwritten, so each side's latest partner wins and
        // either side can answer.
        if (sender instanceof Player player) {
            lastReplies.put(player.getUniqueId(), target.getUniqueId());
            lastReplies.put(target.getUniqueId(), player.getUniqueId());
        }
        return true;
    }

    /**
     * Returns the live map, not a copy, so the reply command reads and updates the same entries.
     */
    public Map<UUID, UUID> getLastReplies() { return lastReplies; }

    private static String col(String s) { return s.replace("&", "§"); }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        // Names are suggested only for the first argument; the message words get nothing.
        if (args.length != 1) return List.of();
        return onlineNames(plugin, args[0]);
    }

    /** Names of the online players that start with the typed prefix, for tab completion. */
    static List<String> onlineNames(HyteManagementPlugin plugin, String prefix) {
        // Both sides are lower-cased, so the match ignores case: "st" and "ST" both yield "Steve",
        // and an empty prefix yields every online player.
        return plugin.getServer().getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix.toLowerCase()))
                .toList();
    }
}
