/*
 * Checks the plug-in's core rules through the console host: BanStorage's duration parsing and
 * expiry text, the swear filter's matching and censoring, removal of expired bans and mutes, mutes
 * and malformed tempbans, with output in the host's "[name] text" form.
 */
package eu.lorretix.hytemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.lorretix.hytemanagement.managers.AntiSwearManager;
import eu.lorretix.hytemanagement.managers.BanStorage;

import java.nio.file.Files;
import java.time.Instant;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class RulesTest extends HostTest {

    @Test
    void durationsParseAndFormat() {
        assertEquals(604800, BanStorage.parseDuration("7d"));
        assertEquals(43200, BanStorage.parseDuration("12h"));
        assertEquals(1800, BanStorage.parseDuration("30m"));
        assertEquals(60, BanStorage.parseDuration("60s"));
        // A bare number counts as hours: 12 gives 12 × 3600 = 43200.
        assertEquals(43200, BanStorage.parseDuration("12"));
        // -1 marks a permanent duration and -2 an invalid one; units are lower-case only, so "7D"
        // is invalid.
        assertEquals(-1, BanStorage.parseDuration("perm"));
        assertEquals(-2, BanStorage.parseDuration("7D"));
        assertEquals(-2, BanStorage.parseDuration(""));
        long now = Instant.now().getEpochSecond();
        assertEquals("Permanent", BanStorage.formatExpiry(-1));
        assertEquals("Expired", BanStorage.formatExpiry(now - 5));
        // 90061 s is 1d 1h 1m 1s, but only the two largest units show; 3700 s is 1h 1m 40s, and 30
        // s shows as 0m.
        assertEquals("1d 1h", BanStorage.formatExpiry(now + 90061));
        assertEquals("1h 1m", BanStorage.formatExpiry(now + 3700));
        assertEquals("0m", BanStorage.formatExpiry(now + 30));
    }

    @Test
    void leetspeakSpacingAndWildcardsMatch() throws Exception {
        start();
        AntiSwearManager filter = plugin.getAntiSwearManager();
        assertTrue(filter.check("you 1D10T").matched());
        assertTrue(filter.check("s t u p i d").matched());
        // Matches survive leetspeak, spaced letters, a trailing s and repeated letters, but not a
        // longer word that only begins with one.
        assertTrue(filter.check("idiots").matched());
        assertTrue(filter.check("iiiidiot stuuuupid").matched());
        assertFalse(filter.check("stupidity").matched());
        assertFalse(filter.check("hello there").matched());
        assertEquals(AntiSwearManager.Severity.SEVERE, filter.check("stupid kys").severity());
        // Each hit becomes one star per character: 5 for 1d10t and 6 for 1d10ts.
        assertEquals("you ***** and ******", filter.censor("You 1d10t and 1d10ts"));
        assertEquals("Hi Bob, I have 3 apples! *****", filter.censor("Hi Bob, I have 3 apples! Idiot"));
    }

    @Test
    void expiredBansAndMutesAreRemoved() throws Exception {
        String steve = "5627dd98-e6be-3c21-b8a8-e92344183641";
        long past = Instant.now().getEpochSecond() - 60;
        // These entries expired 60 seconds ago; the IP key uses underscores for dots, which would
        // split it into nested YamlConfiguration keys, and is quoted so YAML keeps it a string.
        start("bans.yml", "bans:\n  " + steve + ":\n    name: Steve\n    reason: old\n    expires-at: " + past + "\n",
                "ipbans.yml", "ipbans:\n  '127_0_0_5':\n    reason: old\n    expires-at: " + past + "\n",
                "mutes.yml", "mutes:\n  " + steve + ":\n    expires-at: " + past + "\n");
        lacks(run("join Steve 127.0.0.5"), "[kick");
        has(run("chat Steve hello"), "[console] <Steve> hello");
        // Neither the join nor the chat was stopped, and each file has lost its expired entry.
        for (String file : new String[] {"bans.yml", "ipbans.yml", "mutes.yml"}) {
            lacks(Files.readString(data(file).toPath()), "expires-at");
        }
    }

    @Test
    void mutesHoldWithTheFilterDisabled() throws Exception {
        start("config.yml", config("enabled: true", "enabled: false"));
        run("join Bob 127.0.0.7", "join Carl 127.0.0.8");
        has(run("chat Carl you idiot"), "[Bob] <Carl> you idiot");
        String said = run("mute Bob 1h", "chat Bob hi");
        has(said, "[Bob] You are muted.");
        lacks(said, "<Bob> hi");
    }

    @Test
    void doubleSpaceIsAnInvalidDuration() throws Exception {
        start();
        // The double space makes dispatch pass Steve, "", 1d and x, so the argument after the name
        // is empty, and an empty duration parses to -2.
        has(run("tempban Steve  1d x"), "[console] Invalid duration.");
        assertFalse(plugin.getBanStorage().isBanned(server.getOfflinePlayer("Steve").getUniqueId()));
    }
}
