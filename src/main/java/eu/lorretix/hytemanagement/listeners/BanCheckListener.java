/*
 * Rejects banned players during the asynchronous pre-login phase, before they join the server. The
 * IP address ban is checked first and, if one is found, ends the check; otherwise a ban on the
 * player's UUID is looked up. In both cases the kick text is built from a configurable template
 * whose colour codes and placeholders are filled from the ban entry and the plugin config.
 */
package eu.lorretix.hytemanagement.listeners;

import eu.lorretix.hytemanagement.HyteManagementPlugin;
import eu.lorretix.hytemanagement.managers.BanStorage;

import net.kyori.adventure.text.Component;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class BanCheckListener implements Listener {
    private final HyteManagementPlugin plugin;

    public BanCheckListener(HyteManagementPlugin plugin) { this.plugin = plugin; }

    /**
     * HIGH priority runs after LOW and NORMAL handlers, so this result can override one set
     * earlier.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // Check IP ban first
        String ip = event.getAddress().getHostAddress();
        BanStorage.BanEntry ipBan = plugin.getBanStorage().getIpBan(ip);
        if (ipBan != null) {
            String msg = buildBanMessage(ipBan, true);
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, Component.text(msg));
            // Returning here means a player with both bans sees only the IP ban message.
            return;
        }

        // Check player ban
        BanStorage.BanEntry ban = plugin.getBanStorage().getBan(event.getUniqueId());
        if (ban != null) {
            String msg = buildBanMessage(ban, false);
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, Component.text(msg));
        }
    }

    private String buildBanMessage(BanStorage.BanEntry entry, boolean isIp) {
        String template = plugin.getConfig().getString("messages.ban-kick",
            "&c&lYou are banned from %server%!\n\n&7Reason: &f%reason%\n&7Duration: &f%duration%\n\n&7Appeal: &b%discord%");

        // The & to section-sign swap runs before any placeholder is filled, so an & inside the
        // reason or bannedBy text stays literal. The duration shows "Permanent" for permanent bans
        // and otherwise the entry's expiry string.
        return template
                .replace("&", "§")
                .replace("%server%", plugin.getConfig().getString("server-name", "My Server"))
                .replace("%discord%", plugin.getConfig().getString("discord-invite", "https://discord.gg/YOUR_INVITE"))
                .replace("%reason%", entry.reason())
                .replace("%duration%", entry.isPermanent() ? "Permanent" : entry.expiryString())
                .replace("%banned_by%", entry.bannedBy());
    }
}
