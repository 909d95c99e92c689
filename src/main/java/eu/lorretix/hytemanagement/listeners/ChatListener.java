/*
 * Enforces mutes and filters chat through the anti-swear manager. A muted player's message is
 * cancelled whatever the filter settings are. Otherwise, unless the filter is off or the player
 * holds the bypass permission, the plain text is checked against the word list. A match cancels
 * the message and increments the player's offence count. The player is then either auto-muted,
 * which resets the count, or warned, and staff may be notified with a censored copy.
 */
package eu.lorretix.hytemanagement.listeners;

import eu.lorretix.hytemanagement.HyteManagementPlugin;
import eu.lorretix.hytemanagement.managers.AntiSwearManager;
import eu.lorretix.hytemanagement.managers.MuteStorage;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final HyteManagementPlugin plugin;

    public ChatListener(HyteManagementPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOW priority runs before most other handlers; ignoreCancelled skips messages that another
     * handler has already cancelled.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        AntiSwearManager mgr   = plugin.getAntiSwearManager();
        MuteStorage      mutes = plugin.getMuteStorage();

        Player player = event.getPlayer();
        UUID   uuid   = player.getUniqueId();

        // Check if already muted
        if (mutes.isMuted(uuid)) {
            event.setCancelled(true);
            player.sendMessage(mgr.getMessage("already-muted")
                    .replace("%remaining%", mutes.formatRemaining(uuid)));
            return;
        }

        // Mutes hold whatever the filter setting; only the filter itself stops here when disabled.
        if (!mgr.isEnabled()) return;

        // Players with bypass permission skip the filter
        if (player.hasPermission("hyte.antiswear.bypass")) return;

        // Get plain text message
        String plain = PlainTextComponentSerializer.plainText().serialize(event.message());

        // Check against word list
        AntiSwearManager.MatchResult result = mgr.check(plain);
        if (!result.matched()) return;

        // ── Swear detected ────────────────────────────────────────────────────

        event.setCancelled(true);

        int offenceCount = mgr.incrementOffences(uuid);
        // Severe matches use the separate getMuteAtSevere threshold, so they can trigger a mute
        // after fewer offences.
        int muteThreshold = (result.severity() == AntiSwearManager.Severity.SEVERE)
                ? mgr.getMuteAtSevere()
                : mgr.getMuteAt();

        // Example: with a threshold of 3, counts 1 and 2 produce warnings and count 3 mutes. The
        // >= test also catches counts already above a lowered threshold.
        if (offenceCount >= muteThreshold) {
            // ── Auto-mute ─────────────────────────────────────────────────────
            long hours = plugin.getConfig().getLong("mute-duration-hours", 24L);
            // Hours are multiplied into seconds, so the default of 24 passes 86400.
            mutes.addMute(uuid, hours * 3600L);
            // Clearing the count after a mute makes the next offences start again from zero.
            mgr.resetOffences(uuid);

            player.sendMessage(mgr.getMessage("muted")
                    .replace("%hours%", String.valueOf(hours)));

            // Notify staff
            notifyStaff(mgr, player, plain, offenceCount, true, hours);

        } else {
            // ── Warning ───────────────────────────────────────────────────────
            boolean showCount = offenceCount >= mgr.getWarnCountFrom();
            // Below the warn-count-from level the simple warning is used. From that level onward
            // the warning that fills %offences% and %max% is sent. For example, with warn-from 2
            // the count first appears on the second offence.
            String warnMsg = mgr.getMessage(showCount ? "warning" : "warning-simple")
                    .replace("%offences%", String.valueOf(offenceCount))
                    .replace("%max%", String.valueOf(muteThreshold));
            player.sendMessage(warnMsg);

            // Passes 0 hours because no mute was applied.
            notifyStaff(mgr, player, plain, offenceCount, false, 0L);
        }
    }

    /**
     * Does nothing when staff notification is off. Otherwise it censors the original text and
     * picks the mute template when a mute was applied. The message goes to every online player who
     * holds the notify permission.
     */
    private void notifyStaff(AntiSwearManager mgr, Player player, String plain,
                             int offences, boolean muted, long hours) {
        if (!mgr.isNotifyStaff()) return;

        String censored = mgr.censor(plain);
        String msgKey   = muted ? "staff-mute-notify" : "staff-notify";
        String msg = mgr.getMessage(msgKey)
                .replace("%player%", player.getName())
                .replace("%message%", censored)
                .replace("%offences%", String.valueOf(offences))
                .replace("%hours%", String.valueOf(hours));

        for (Player staff : plugin.getServer().getOnlinePlayers()) {
            if (staff.hasPermission("hyte.antiswear.notify")) {
                staff.sendMessage(msg);
            }
        }
    }
}
