// Stand-in for the Paper server (not the real API): only what the plug-in calls.
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

public class AsyncPlayerPreLoginEvent {
    /**
     * Only two results; Bukkit also has KICK_FULL, KICK_WHITELIST and KICK_OTHER.
     */
    public enum Result { ALLOWED, KICK_BANNED }

    private final InetAddress address;
    private final UUID uuid;
    private Result result = Result.ALLOWED;
    private Component kickMessage = Component.empty();

    public AsyncPlayerPreLoginEvent(InetAddress address, UUID uuid) {
        this.address = address;
        this.uuid = uuid;
    }

    public InetAddress getAddress() { return address; }

    public UUID getUniqueId() { return uuid; }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.kickMessage = message;
    }

    public Result getLoginResult() { return result; }

    public Component kickMessage() { return kickMessage; }
}
