/*
 * Persists player bans by UUID and address bans by IP, writing every change to MySQL when a data
 * source was given and always to YAML files in the plugin data folder. Reads query MySQL first and
 * fall back to YAML when no row is found or the query fails. An expired entry found on either path
 * is deleted from both stores and reported as no ban. Expiry is an epoch-second timestamp where -1
 * means permanent: parseDuration and expiresAt turn command text into that value, and formatExpiry
 * turns it back into text.
 */
package eu.lorretix.hytemanagement.managers;

import eu.lorretix.hytemanagement.HyteManagementPlugin;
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
 * Stores bans in MySQL when a data source is available and always mirrors them to YAML.
 * Reads fall back to YAML. Table names come from the config.
 *
 * bans columns:
 *   uuid VARCHAR(36) PK, name VARCHAR(16), reason TEXT,
 *   banned_by VARCHAR(16), banned_at BIGINT, expires_at BIGINT
 *   expires_at = -1 means permanent
 *
 * ipbans columns:
 *   ip VARCHAR(45) PK, reason TEXT, banned_by VARCHAR(16),
 *   banned_at BIGINT, expires_at BIGINT
 */
public class BanStorage {

    private final HyteManagementPlugin plugin;
    /**
     * May be null; every MySQL branch checks it first, and then the YAML files are the only store.
     */
    private final HikariDataSource dataSource;
    /**
     * Read once from the config in the constructor and joined into each SQL string inside
     * backticks, while row values are bound as parameters.
     */
    private final String banTable;
    private final String ipBanTable;

    private final File banFile;
    private final File ipBanFile;
    /**
     * Loaded once in initYaml and changed in memory from then on; each write saves the whole
     * object, so edits made to the file on disk while running are not read back.
     */
    private YamlConfiguration banConfig;
    private YamlConfiguration ipBanConfig;

    public BanStorage(HyteManagementPlugin plugin, HikariDataSource dataSource) {
        this.plugin = plugin;
        this.dataSource = dataSource;

        this.banTable   = plugin.getConfig().getString("storage.mysql.ban-table",   "network_bans");
        this.ipBanTable = plugin.getConfig().getString("storage.mysql.ipban-table", "network_ipbans");

        this.banFile   = new File(plugin.getDataFolder(), "bans.yml");
        this.ipBanFile = new File(plugin.getDataFolder(), "ipbans.yml");
        // Runs whether or not a data source exists, so the YAML mirror is always in place before
        // any ban method is called.
        initYaml();

        if (dataSource != null) initTables();
    }

    // ── YAML init ─────────────────────────────────────────────────────────

    private void initYaml() {
        try {
            // A failure here is only logged; the load below still runs for both files.
            if (!banFile.exists())   banFile.createNewFile();
            if (!ipBanFile.exists()) ipBanFile.createNewFile();
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not create ban YAML files", e);
        }
        banConfig   = YamlConfiguration.loadConfiguration(banFile);
        ipBanConfig = YamlConfiguration.loadConfiguration(ipBanFile);
    }

    // ── MySQL init ────────────────────────────────────────────────────────

    private void initTables() {
        // Both tables are created on one connection; if the first statement throws, the second is
        // skipped and the error is logged.
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS `" + banTable + "` (" +
                    "`uuid` VARCHAR(36) NOT NULL PRIMARY KEY, " +
                    "`name` VARCHAR(16) NOT NULL, " +
                    "`reason` TEXT NOT NULL, " +
                    "`banned_by` VARCHAR(16) NOT NULL, " +
                    "`banned_at` BIGINT NOT NULL, " +
                    "`expires_at` BIGINT NOT NULL DEFAULT -1" +
                    ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");

            st.executeUpdate("CREATE TABLE IF NOT EXISTS `" + ipBanTable + "` (" +
                    "`ip` VARCHAR(45) NOT NULL PRIMARY KEY, " +
                    "`reason` TEXT NOT NULL, " +
                    "`banned_by` VARCHAR(16) NOT NULL, " +
                    "`banned_at` BIGINT NOT NULL, " +
                    "`expires_at` BIGINT NOT NULL DEFAULT -1" +
                    ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "[BanStorage] Failed to create tables", e);
        }
    }

    // ── Ban by UUID ───────────────────────────────────────────────────────

    public void addBan(UUID uuid, String name, String reason, String bannedBy, long expiresAt) {
        // Taken once so the MySQL row and the YAML entry carry the same banned-at value.
        long now = Instant.now().getEpochSecond();
        if (dataSource != null) {
            // REPLACE INTO swaps out any row with the same uuid primary key, so banning an already
            // banned player overwrites its reason and expiry.
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                         "REPLACE INTO `" + banTable + "` (uuid, name, reason, banned_by, banned_at, expires_at) VALUES (?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, name);
                ps.setString(3, reason);
                ps.setString(4, bannedBy);
                ps.setLong(5, now);
                ps.setLong(6, expiresAt);
                ps.executeUpdate();
            } catch (SQLException e) {
                // Only logged; the YAML write below still runs, so the ban is kept in at least one
                // store.
                plugin.getLogger().log(Level.WARNING, "[BanStorage] MySQL ban write failed", e);
            }
        }

        // YAML entries sit under bans.<uuid> with hyphenated keys, which differ from the SQL
        // column names.
        String path = "bans." + uuid;
        banConfig.set(path + ".name", name);
        banConfig.set(path + ".reason", reason);
        banConfig.set(path + ".banned-by", bannedBy);
        banConfig.set(path + ".banned-at", now);
        banConfig.set(path + ".expires-at", expiresAt);
        saveYaml(banConfig, banFile);
    }

    public void removeBan(UUID uuid) {
        if (dataSource != null) {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                         "DELETE FROM `" + banTable + "` WHERE uuid=?")) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[BanStorage] MySQL unban failed", e);
            }
        }
        // Setting the section to null drops the whole entry, and the file is saved straight away.
        banConfig.set("bans." + uuid, null);
        saveYaml(banConfig, banFile);
    }

    public BanEntry getBan(UUID uuid) {
        // Try MySQL first
        if (dataSource != null) {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                         "SELECT * FROM `" + banTable + "` WHERE uuid=?")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        long expires = rs.getLong("expires_at");
                        // A ban ends only once now is strictly past expires: with expires 1000 it
                        // still holds at second 1000 and is removed at 1001.
                        if (expires != -1 && Instant.now().getEpochSecond() > expires) {
                            // removeBan clears both stores, so a lapsed ban is cleaned up the
                            // first time it is looked up.
                            removeBan(uuid); // expired, clean up
                            return null;
                        }
                        // The stored uuid column is not read back; the argument is used as the id.
                        return new BanEntry(uuid.toString(), rs.getString("name"), rs.getString("reason"),
                                rs.getString("banned_by"), rs.getLong("banned_at"), expires);
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[BanStorage] MySQL ban read failed", e);
            }
        }

        // Fallback to YAML
        String path = "bans." + uuid;
        // Also reached when MySQL has no row, so a ban whose MySQL write failed is still found in
        // YAML.
        if (!banConfig.contains(path)) return null;
        // An entry without an expires-at key counts as permanent.
        long expires = banConfig.getLong(path + ".expires-at", -1);
        if (expires != -1 && Instant.now().getEpochSecond() > expires) {
            removeBan(uuid);
            return null;
        }
        return new BanEntry(uuid.toString(), banConfig.getString(path + ".name", "Unknown"),
                banConfig.getString(path + ".reason", "Banned"),
                banConfig.getString(path + ".banned-by", "Console"),
                banConfig.getLong(path + ".banned-at", 0),
                expires);
    }

    /**
     * Goes through getBan, so a check can delete an expired ban as a side effect.
     */
    public boolean isBanned(UUID uuid) {
        return getBan(uuid) != null;
    }

    // ── Ban by IP ─────────────────────────────────────────────────────────

    public void addIpBan(String ip, String reason, String bannedBy, long expiresAt) {
        long now = Instant.now().getEpochSecond();
        if (dataSource != null) {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                         "REPLACE INTO `" + ipBanTable + "` (ip, reason, banned_by, banned_at, expires_at) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, ip);
                ps.setString(2, reason);
                ps.setString(3, bannedBy);
                ps.setLong(4, now);
                ps.setLong(5, expiresAt);
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[BanStorage] MySQL IP ban write failed", e);
            }
        }
        String path = "ipbans." + ip.replace(".", "_");
        ipBanConfig.set(path + ".reason", reason);
        ipBanConfig.set(path + ".banned-by", bannedBy);
        ipBanConfig.set(path + ".banned-at", now);
        ipBanConfig.set(path + ".expires-at", expiresAt);
        saveYaml(ipBanConfig, ipBanFile);
    }

    public void removeIpBan(String ip) {
        if (dataSource != null) {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement("DELETE FROM `" + ipBanTable + "` WHERE ip=?")) {
                ps.setString(1, ip);
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[BanStorage] MySQL IP unban failed", e);
            }
        }
        ipBanConfig.set("ipbans." + ip.replace(".", "_"), null);
        saveYaml(ipBanConfig, ipBanFile);
    }

    public BanEntry getIpBan(String ip) {
        if (dataSource != null) {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                         "SELECT * FROM `" + ipBanTable + "` WHERE ip=?")) {
                ps.setString(1, ip);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        long expires = rs.getLong("expires_at");
                        if (expires != -1 && Instant.now().getEpochSecond() > expires) {
                            removeIpBan(ip);
                            return null;
                        }
                        // The IP fills both id and name, since the IP table has no name column.
                        return new BanEntry(ip, ip, rs.getString("reason"), rs.getString("banned_by"),
                                rs.getLong("banned_at"), expires);
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[BanStorage] MySQL IP ban read failed", e);
            }
        }
        String path = "ipbans." + ip.replace(".", "_");
        // Uses the same underscore key as addIpBan, so callers pass the plain dotted IP.
        if (!ipBanConfig.contains(path)) return null;
        long expires = ipBanConfig.getLong(path + ".expires-at", -1);
        if (expires != -1 && Instant.now().getEpochSecond() > expires) {
            removeIpBan(ip);
            return null;
        }
        return new BanEntry(ip, ip, ipBanConfig.getString(path + ".reason", "Banned"),
                ipBanConfig.getString(path + ".banned-by", "Console"),
                ipBanConfig.getLong(path + ".banned-at", 0), expires);
    }

    public boolean isIpBanned(String ip) {
        return getIpBan(ip) != null;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** Returns human-readable expiry string, "Permanent" or "Expired". */
    public static String formatExpiry(long expiresAt) {
        // Checked before subtracting, so a permanent ban is never shown as expired.
        if (expiresAt == -1) return "Permanent";
        long remaining = expiresAt - Instant.now().getEpochSecond();
        if (remaining <= 0) return "Expired";
        // For 90061 seconds left: 90061/86400 gives 1 day, 3661/3600 gives 1 hour, 61/60 gives 1
        // minute, and the days branch returns "1d 1h".
        long days = remaining / 86400; long hours = (remaining % 86400) / 3600; long mins = (remaining % 3600) / 60;
        if (days > 0) return days + "d " + hours + "h";
        if (hours > 0) return hours + "h " + mins + "m";
        return mins + "m";
    }

    /**
     * Parse a duration string like "7d", "12h", "30m" into seconds.
     * Returns -1 for permanent (null, perm, permanent), -2 for invalid.
     */
    public static long parseDuration(String input) {
        // A missing argument means permanent, the same as "perm" or "permanent" in any letter
        // case.
        if (input == null || input.equalsIgnoreCase("perm") || input.equalsIgnoreCase("permanent")) return -1;
        try {
            // Empty input (from a double space) fails at charAt(-1) and also returns -2.
            char unit = input.charAt(input.length() - 1);
            // For "7d" this parses 7, and a unitless number in full. Units must be lowercase: "7D"
            // falls to the default branch, fails to parse and returns -2.
            long value = Long.parseLong(Character.isDigit(unit) ? input : input.substring(0, input.length() - 1));
            // "12h" gives unit h and value 12, so 43200 seconds; "30m" gives 1800.
            return switch (unit) {
                case 's' -> value;
                case 'm' -> value * 60;
                case 'h' -> value * 3600;
                case 'd' -> value * 86400;
                // Reached for a digit or an unknown unit: "90" parses in full to 324000 seconds,
                // while "7x" fails here and returns -2.
                default  -> Long.parseLong(input) * 3600; // plain number = hours
            };
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) { return -2; }
    }

    /** Returns expires_at Unix timestamp for a given duration, or -1 if permanent. */
    public static long expiresAt(long durationSeconds) {
        // Only -1 passes through unchanged; any other value is added to the current epoch second.
        if (durationSeconds == -1) return -1;
        return Instant.now().getEpochSecond() + durationSeconds;
    }

    private void saveYaml(YamlConfiguration cfg, File file) {
        // A failed save is only logged; the in-memory config keeps the change until the next save
        // succeeds.
        try { cfg.save(file); } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save " + file.getName(), e);
        }
    }

    // ── BanEntry record ───────────────────────────────────────────────────

    public record BanEntry(String id, String name, String reason, String bannedBy, long bannedAt, long expiresAt) {
        /**
         * Uses the same -1 marker as the stores and as parseDuration.
         */
        public boolean isPermanent() { return expiresAt == -1; }
        public String expiryString() { return formatExpiry(expiresAt); }
    }
}
