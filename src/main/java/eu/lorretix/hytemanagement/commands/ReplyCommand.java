/*
 * Implements /reply by looking up the sender's stored partner in the map MsgCommand exposes. It
 * then re-runs MsgCommand with that partner's name placed before the message, so the message goes
 * through MsgCommand's own command handling.
 */
package eu.lorretix.hytemanagement.commands;

import eu.lorretix.hytemanagement.HyteManagementPlugin;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ReplyCommand implements CommandExecutor {

    private final HyteManagementPlugin plugin;
    /**
     * Must be the same instance registered for /msg, since reply targets are read from its map.
     */
    private final MsgCommand msgCommand;

    public ReplyCommand(HyteManagementPlugin plugin, MsgCommand msgCommand) {
        this.plugin = plugin;
        this.msgCommand = msgCommand;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 0) {
                player.sendMessage("§cUsage: /reply <message>");
                return true;
            }

            // Null when nothing is stored under the sender's UUID.
            UUID targetUuid = msgCommand.getLastReplies().get(player.getUniqueId());
            if (targetUuid == null) {
                player.sendMessage("§cYou have no one to reply to.");
                return true;
            }

            Player target = plugin.getServer().getPlayer(targetUuid);
            // getPlayer gives null for a UUID with no online player; both null and offline lead to
            // the "no longer online" message.
            if(target != null && target.isOnline()) {
                // Prepends the partner's name, e.g. "/reply see you" to Alex becomes the arguments
                // ["Alex", "see", "you"].
                String[] newArgs = new String[args.length + 1];
                newArgs[0] = target.getName();
                System.arraycopy(args, 0, newArgs, 1, args.length);

                // The label "msg" is passed so MsgCommand receives the same call shape as a typed
                // /msg.
                msgCommand.onCommand(sender, cmd, "msg", newArgs);
                return true;
            } else {
                player.sendMessage("§cThat player is no longer online.");
                return true;
            }
        } else {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
    }
}
