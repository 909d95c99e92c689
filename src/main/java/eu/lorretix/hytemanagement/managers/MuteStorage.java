/*
 * Keeps player mutes keyed by UUID with an expiry in epoch seconds, writing every change to a
 * MySQL table when a pool is open and always to mutes.yml as well. Reads prefer the MySQL row,
 * fall back to YAML, and delete a mute found to be past its expiry, so isMuted and formatRemaining
 * can change stored data. The pool is built in the constructor and handed out through
 * getDataSource for BanStorage, and close() releases it.
 */
package eu.lorretix.hytemanagement.managers;

import eu.lorretix.hytemanagement.HyteManagementPlugin;
import eu.lorretix.hytemanagement.libs.hikari.HikariConfig;
import eu.lorretix.hytemanagement.libs.hikari.HikariDataSource;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Opens the MySQL pool when storage.type is mysql (BanStorage shares it) and stores mutes the way
 * BanStorage stores bans: in MySQL when the pool is open, always mirrored to mutes.yml.
 *
 * mutes columns: uuid VARCHAR(36) PK, expires_at BIGINT (-1 means permanent)
 */
public class MuteStorage {

    private final HyteManagementPlugin plugin;
    /**
     * Null unless storage.type is mysql and the pool could be opened.
     */
    private HikariDataSource dataSource;
    private final String muteTable;

    private final File muteFile;
    private final YamlConfiguration muteConfig;

    public MuteStorage(HyteManagementPlugin plugin) {
        this.plugin = plugin;
        // Read once here. It is spliced into every SQL string as a backquoted identifier, because
        // a table name cannot be bound as a parameter.
        this.muteTable = plugin.getConfig().getString("storage.mysql.mute-table", "network_mutes");
        this.muteFile = new File(plugin.getDataFolder(), "mutes.yml");
        // Loaded once; every later read and write uses this in-memory copy and saves it back, so
        // edits made to the file while the plug-in runs are overwritten by the next save.
        this.muteConfig = YamlConfiguration.loadConfiguration(muteFile);

        // The comparison ignores case, so "MySQL" also selects the pool; any other value, or a
        // missing key, leaves dataSource null and the YAML-only path.
        if (plugin.getConfig().getString("storage.type", "yaml").equalsIgnoreCase("mysql")) openPool();
    }

    private void openPool() {
        HikariConfig config = new HikariConfig();
        config.setPoolName("HyteManagement");
        // Named so the pool loads the driver relocated into this plug-in's jar.
        config.setDriverClassName("eu.lorretix.hytemanagement.libs.mysql.cj.jdbc.Driver");
        config.setJdbcUrl("jdbc:mysql://" + plugin.getConfig().getString("storage.mysql.host", "localhost")
                + ":" + plugin.getConfig().getInt("storage.mysql.port", 3306)
                + "/" + plugin.getConfig().getString("storage.mysql.database", "hytemanagement"));
        config.setUsername(plugin.getConfig().getString("storage.mysql.username", "root"));
        config.setPassword(plugin.getConfig().getString("storage.mysql.password", ""));
        try {
            // Building the pool can throw an unchecked exception when the database is unreachable,
            // which is why RuntimeException is caught next to SQLException.
            dataSource = new HikariDataSource(config);
            try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
                // Creates the table on first use; an existing table is left unchanged.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS `" + muteTable + "` (" +
                        "`uuid` VARCHAR(36) NOT NULL PRIMARY KEY, " +
                        "`expires_at` BIGINT NOT NULL DEFAULT -1" +
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
            }
        } catch (RuntimeException | SQLException e) {
            // Without the pool, mutes and bans are kept in YAML only.
            plugin.getLogger().log(Level.SEVERE, "[MuteStorage] Could not open MySQL, using YAML", e);
            // Releases a pool that was built but whose table setup failed, then clears dataSource
            // so every later call takes the YAML path.
            close();
            dataSource = null;
        }
    }

    public HikariDataSource getDataSource() { return dataSource; }

    /** @param seconds the mute length, or -1 for permanent */
    public void addMute(UUID uuid, long seconds) {
        // The expiry is computed once and the same value is written to both stores, so MySQL and
        // YAML agree.
        long expiresAt = BanStorage.expiresAt(seconds);
        if (dataSource != null) {
            // REPLACE on the uuid primary key overwrites an earlier mute instead of adding a
            // second row.
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                         "REPLACE INTO `" + muteTable + "` (uuid, expires_at) VALUES (?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setLong(2, expiresAt);
                ps.executeUpdate();
            } catch (SQLException e) {
                // A failed MySQL write is only logged; the YAML copy below is still written.
                plugin.getLogger().log(Level.WARNING, "[MuteStorage] MySQL mute write failed", e);
            }
        }
        muteConfig.set("mutes." + uuid + ".expires-at", expiresAt);
        saveYaml();
    }

    public void removeMute(UUID uuid) {
        if (dataSource != null) {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement("DELETE FROM `" + muteTable + "` WHERE uuid=?")) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[MuteStorage] MySQL unmute failed", e);
            }
        }
        // Setting the node to null removes the player's whole section, not just expires-at.
        muteConfig.set("mutes." + uuid, null);
        saveYaml();
    }

    /**
     * The expiry of an active mute, or null; an expired mute is removed, as BanStorage does with
     * bans. A MySQL row takes priority over YAML.
     */
    private Long getExpiry(UUID uuid) {
        Long expires = null;
        if (dataSource != null) {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement("SELECT expires_at FROM `" + muteTable + "` WHERE uuid=?")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    // A row found here wins over any YAML entry; if the query fails, expires stays
                    // null and the YAML entry is used instead.
                    if (rs.next()) expires = rs.getLong("expires_at");
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[MuteStorage] MySQL mute read failed", e);
            }
        }
        String path = "mutes." + uuid + ".expires-at";
        // The YAML entry is consulted only when MySQL gave no value.
        if (expires == null && muteConfig.contains(path)) expires = muteConfig.getLong(path, -1);
        // -1 never expires. A mute ending at second 1000 still holds at 1000 and is removed from
        // both stores at 1001, after which the player reads as not muted.
        if (expires != null && expires != -1 && Instant.now().getEpochSecond() > expires) {
            removeMute(uuid);
            return null;
        }
        return expires;
    }

    public boolean isMuted(UUID uuid) {
        // Because getExpiry deletes expired mutes, this check can also remove stored data.
        return getExpiry(uuid) != null;
    }

    /** "Permanent", or the time left such as "1d 2h"; "Expired" when the player is not muted. */
    public String formatRemaining(UUID uuid) {
        Long expires = getExpiry(uuid);
        // No mute is passed on as 0, because formatExpiry takes a plain number.
        return BanStorage.formatExpiry(expires != null ? expires : 0);
    }

    public void close() {
        // Does nothing when no pool was opened; openPool also calls it to drop a pool whose setup
        // failed.
        if (dataSource != null) dataSource.close();
    }

    private void saveYaml() {
        // A failed save is only logged; the in-memory YAML keeps the change until the next save
        // succeeds.
        try { muteConfig.save(muteFile); } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save " + muteFile.getName(), e);
        }
    }
}
