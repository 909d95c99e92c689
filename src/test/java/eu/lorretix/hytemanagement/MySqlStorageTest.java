/*
 * Runs ban, IP-ban and mute commands with storage.type switched to mysql against a local database,
 * then reads the tables directly. It checks that rows are added and removed, and that a ban
 * inserted straight into MySQL is enforced at login. The SQL helpers borrow the plug-in's own pool
 * from MuteStorage, so they see the same database the plug-in writes to.
 */
package eu.lorretix.hytemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** Needs the MariaDB database and user that .ci/run creates: hyte / hyte / hyte on localhost. */
class MySqlStorageTest extends HostTest {

    @Test
    void bansIpBansAndMutesLiveInMySql() throws Exception {
        // Edits the bundled config text: storage type, database name and password are replaced,
        // and every other setting stays as shipped.
        start("config.yml", config("type: yaml", "type: mysql").replace("database: hytemanagement", "database: hyte")
                .replace("password: \"\"", "password: hyte"));
        // Confirms the plug-in started with the MySQL pool open.
        has(started, "Storage: MYSQL");
        String bob = server.getOfflinePlayer("Bob").getUniqueId().toString();
        // The tables are emptied first because the database outlives each run, and earlier rows
        // would break the counts.
        for (String table : new String[] {"network_bans", "network_ipbans", "network_mutes"}) sql("DELETE FROM " + table);

        run("ban Alex griefing", "banip 127.0.0.8 vpn", "mute Bob 1h");
        assertEquals(1, count("SELECT COUNT(*) FROM network_bans WHERE name = ?", "Alex"));
        assertEquals(1, count("SELECT COUNT(*) FROM network_ipbans WHERE ip = ?", "127.0.0.8"));
        assertEquals(1, count("SELECT COUNT(*) FROM network_mutes WHERE uuid = ?", bob));

        // Each removal must delete the MySQL row, not only the YAML entry.
        run("unban Alex", "unbanip 127.0.0.8", "unmute Bob");
        assertEquals(0, count("SELECT COUNT(*) FROM network_bans WHERE name = ?", "Alex"));
        assertEquals(0, count("SELECT COUNT(*) FROM network_ipbans WHERE ip = ?", "127.0.0.8"));
        assertEquals(0, count("SELECT COUNT(*) FROM network_mutes WHERE uuid = ?", bob));

        // This ban exists only in MySQL, with expires_at -1 for permanent, so the refused login
        // shows that the login check reads the database and not only the YAML copy.
        sql("INSERT INTO network_bans (uuid, name, reason, banned_by, banned_at, expires_at) VALUES (?, 'Eve', 'set in MySQL', 'x', 0, -1)",
                server.getOfflinePlayer("Eve").getUniqueId().toString());
        has(run("join Eve 127.0.0.9"), "[kick Eve]", "Reason: set in MySQL");
        server.stop();
    }

    private void sql(String sql, String... values) throws SQLException {
        try (Connection conn = plugin.getMuteStorage().getDataSource().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // Values are bound in order, as strings, to the ? placeholders 1, 2, and so on.
            for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
            ps.execute();
        }
    }

    private int count(String sql, String value) throws SQLException {
        try (Connection conn = plugin.getMuteStorage().getDataSource().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always returns exactly one row, so the result of next() is not checked.
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
