// Stand-in for the Paper server (not the real API): only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.Server;

/** The console, or the base of a player; every message is printed as "[name] text". */
public class CommandSender {
    protected final Server server;
    protected final String name;

    public CommandSender(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    /** The console holds every permission, an op every permission, other players none. */
    public boolean hasPermission(String permission) {
        // The permission name is ignored; Bukkit checks it against granted and default
        // permissions.
        return this == server.getConsoleSender() || server.isOp(name);
    }

    public void sendMessage(String message) { server.print("[" + name + "] " + message); }
}
