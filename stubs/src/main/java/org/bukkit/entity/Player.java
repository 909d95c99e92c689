// Stand-in for the Paper server (not the real API): only what the plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements OfflinePlayer {
    private final UUID uuid;
    private final InetSocketAddress address;

    public Player(Server server, String name, UUID uuid, InetSocketAddress address) {
        super(server, name);
        this.uuid = uuid;
        this.address = address;
    }

    @Override
    public UUID getUniqueId() { return uuid; }

    public InetSocketAddress getAddress() { return address; }

    public boolean isOnline() { return server.getPlayer(uuid) == this; }

    /** Prints "[kick name] text" and takes the player off the server. */
    public void kick(Component message) {
        server.print("[kick " + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
        // No kick or quit event is fired; Paper fires both before the player leaves.
        server.quit(name);
    }
}
