// Stand-in for the Paper server (not the real API): only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null for a player this server has never seen. */
    String getName();
}
