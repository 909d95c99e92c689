/*
 * Exercises each command and the chat filter end to end through console lines, on a fresh
 * YAML-backed server for every test. Most checks look for the text a given recipient receives,
 * written as [name] in the captured output, so the tests fix both the wording and who gets each
 * message. Ban and mute state is sometimes read back through the plug-in's storage objects.
 */
package eu.lorretix.hytemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.lorretix.hytemanagement.managers.BanStorage;

import java.nio.file.Files;
import java.time.Instant;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job, typed as the console host's lines; Steve is an op, Bob is not. */
class JobsTest extends HostTest {

    @BeforeEach
    void join() throws Exception {
        // No files are written, so the plug-in starts with its bundled config and YAML storage.
        start();
        // Each player gets its own address so the IP-ban tests can target one of them; only the
        // first player is made an op.
        run("join Steve 127.0.0.5", "op Steve", "join Bob 127.0.0.7");
    }

    @Test
    void startsWithAllCommandsAndStops() throws Exception {
        // The word count in the startup line is the number of filter words in the bundled config.
        has(started, "[INFO] [HyteManagement] HyteManagement enabled! Storage: YAML | Words: 5");
        assertTrue(data("config.yml").isFile());
        // Each command run without arguments by the non-op player must answer that player and must
        // not come back as unknown, which shows that all of them are registered.
        for (String command : "mute unmute antiswear msg reply ban tempban unban banip tempbanip unbanip".split(" ")) {
            String said = run("as Bob " + command);
            has(said, "[Bob] ");
            lacks(said, "Unknown command");
        }
        out.reset();
        // Stopping must print only the disable line, so nothing else may log on shutdown.
        server.stop();
        assertEquals("[INFO] [HyteManagement] HyteManagement disabled.", out.toString().trim());
    }

    @Test
    void chatFilterWarnsThenMutes() throws Exception {
        has(run("chat Bob hello"), "[Steve] <Bob> hello");
        // The op's swear word passes unfiltered and reaches the other player.
        has(run("chat Steve you idiot"), "[Bob] <Steve> you idiot");
        // A disguised spelling is still caught: the message is withheld, the sender is warned, and
        // the op sees the masked text as offence 1.
        String warned = run("chat Bob you 1D10T");
        has(warned, "[Bob] Please keep the chat friendly.", "[Steve] [AntiSwear] Bob (offence 1): you *****");
        lacks(warned, "<Bob>");
        // Three more offences bring the count to 4, so the next one is shown as 5 of 10, and the
        // sixth leads to the 24-hour auto-mute.
        run("chat Bob idiots", "chat Bob stupid", "chat Bob dumbass");
        has(run("chat Bob idiot"), "(Offence 5/10)");
        has(run("chat Bob kys"), "[Bob] You have been muted for 24 hours",
                "[Steve] [AntiSwear] Bob was muted for 24h after 6 offences: ***");
        has(run("chat Bob hi"), "[Bob] You are muted.");
    }

    @Test
    void mutedPlayersCannotChat() throws Exception {
        // The muted op's message is blocked with the time left, while the other player's chat
        // still reaches the op.
        String said = run("mute Steve 2h", "chat Steve hello", "chat Bob hello");
        has(said, "[Steve] You are muted. Remaining: ", "[Steve] <Bob> hello");
        lacks(said, "<Steve> hello");
    }

    @Test
    void muteCommand() throws Exception {
        has(run("as Bob mute Steve"), "[Bob] You don't have permission");
        has(run("mute"), "Usage: /mute");
        has(run("mute Bob 5x"), "Invalid duration");
        // Without a duration the configured default applies; a console sender is shown as
        // [console].
        has(run("mute Bob"), "[Bob] You have been muted for ", "[console] ✔ Muted Bob for ");
        // A player who never joined can be muted by name; the assert below confirms the mute is
        // stored under the offline UUID.
        has(run("as Steve mute Alex perm"), "[Steve] ✔ Muted Alex permanently.");
        assertTrue(plugin.getMuteStorage().isMuted(server.getOfflinePlayer("Alex").getUniqueId()));
    }

    @Test
    void unmuteCommand() throws Exception {
        has(run("unmute Bob"), "[console] Bob is not muted.");
        // After the unmute the player can chat again, which the next line checks.
        has(run("mute Bob 1h", "unmute Bob"), "[Bob] You have been unmuted.", "[console] ✔ Unmuted Bob.");
        has(run("chat Bob hello"), "[Steve] <Bob> hello");
    }

    @Test
    void antiswearReloadAndOffences() throws Exception {
        has(run("as Bob antiswear reload"), "[Bob] You don't have permission");
        has(run("antiswear offences Bob"), "Bob has 0 offence(s).");
        run("chat Bob stupid", "chat Bob idiot");
        has(run("as Steve antiswear offences Bob"), "[Steve] Bob has 2 offence(s).");
        // Adds one word to the written config; the reload must pick it up, raising the count from
        // 5 to 6, and the new word is filtered at once.
        Files.writeString(data("config.yml").toPath(), config("  - dumbass", "  - dumbass\n  - noob"));
        has(run("antiswear reload"), "AntiSwear reloaded. Words: 6");
        has(run("chat Bob noob"), "[Bob] Please keep the chat friendly.");
        // offences without a player name falls through to the usage line.
        has(run("antiswear offences"), "Usage: /antiswear");
    }

    @Test
    void msgCommand() throws Exception {
        has(run("as Bob msg Steve"), "[Bob] Usage: /msg");
        has(run("as Bob msg Nobody hi"), "[Bob] Nobody is not online.");
        // Both sides receive the message, each from its own point of view.
        has(run("as Bob msg Steve hi there"), "[Bob] [me -> Steve] hi there", "[Steve] [Bob -> me] hi there");
    }

    @Test
    void replyCommand() throws Exception {
        // No earlier /msg, so there is no partner yet.
        has(run("as Steve reply hi"), "[Steve] You have no one to reply to.");
        run("as Bob msg Steve hi");
        has(run("as Steve reply hey"), "[Bob] [Steve -> me] hey");
        // The link works both ways: after one /msg either player can reply to the other.
        has(run("as Bob reply again"), "[Steve] [Bob -> me] again");
        has(run("reply hi"), "[console] Only players can use this command.");
        // A stored partner who has quit is reported instead of being messaged.
        has(run("quit Steve", "as Bob reply hi"), "[Bob] That player is no longer online.");
    }

    @Test
    void banCommand() throws Exception {
        has(run("as Bob ban Steve x"), "[Bob] You don't have permission");
        has(run("ban Alex"), "Usage: /ban <player> <reason>");
        // A ban needs a reason; without a duration it is permanent and announced to online
        // players.
        has(run("ban Alex griefing a lot"), "[Steve] [BAN] Alex has been banned permanently. Reason: griefing a lot");
        // The join is refused with the server name and the reason in the kick text.
        has(run("join Alex 127.0.0.6"), "[kick Alex] You are banned from My Server!", "Reason: griefing a lot");
        has(run("as Steve ban Bob spam"), "[kick Bob] You are banned", "Duration: Permanent");
        // A ban also removes an online target from the player list.
        assertTrue(server.getOnlinePlayers().stream().noneMatch(p -> p.getName().equals("Bob")));
        has(run("ban Bob again"), "Bob is already banned.");
    }

    @Test
    void tempbanCommand() throws Exception {
        has(run("tempban Bob 1d"), "Usage: /tempban");
        has(run("tempban Bob 5x spam"), "Invalid duration");
        has(run("tempban Bob 2h x ray"), "[kick Bob] You are banned", "Bob has been banned for ");
        BanStorage.BanEntry ban = plugin.getBanStorage().getBan(server.getOfflinePlayer("Bob").getUniqueId());
        // 2h is 7200 seconds; the stored expiry must be within 2 seconds of now + 7200 to allow
        // for the time the command took.
        assertEquals(Instant.now().getEpochSecond() + 7200, ban.expiresAt(), 2);
        // The kick at login shows the same expiry text that the ban entry formats.
        has(run("join Bob 127.0.0.7"), "[kick Bob]", "Reason: x ray", "Duration: " + ban.expiryString());
    }

    @Test
    void unbanCommand() throws Exception {
        has(run("as Bob unban Steve"), "[Bob] You don't have permission");
        has(run("unban Alex"), "[console] Alex is not banned.");
        has(run("ban Alex x", "unban Alex"), "[Steve] [UNBAN] Alex has been unbanned by console.");
        lacks(run("join Alex 127.0.0.6"), "[kick Alex]");
    }

    @Test
    void banipCommand() throws Exception {
        // A player name is turned into that player's current address, so an unknown name cannot be
        // resolved.
        has(run("banip Nobody x"), "Could not resolve IP for Nobody");
        has(run("as Steve banip Bob alts"), "[kick Bob] You are banned", "[Steve] [IP-BAN] IP 127.0.0.7 banned permanently",
                "[Steve] ✔ Banned IP 127.0.0.7 permanently.");
        // Any player joining from a banned address is refused, not only the one who was named.
        has(run("join Carl 127.0.0.7"), "[kick Carl]", "Reason: alts");
        // The address can also be given directly, and a second ban on it is refused.
        has(run("banip 127.0.0.7 x"), "IP 127.0.0.7 is already banned.");
    }

    @Test
    void tempbanipCommand() throws Exception {
        has(run("tempbanip 127.0.0.9 soon x"), "Invalid duration");
        has(run("tempbanip 127.0.0.9 2h alt"), "[Steve] [IP-BAN] IP 127.0.0.9 banned for ");
        // The stored IP ban must expire about 7200 seconds from now, with 2 seconds of tolerance.
        assertEquals(Instant.now().getEpochSecond() + 7200, plugin.getBanStorage().getIpBan("127.0.0.9").expiresAt(), 2);
        has(run("join Carl 127.0.0.9"), "[kick Carl]", "Reason: alt");
    }

    @Test
    void unbanipCommand() throws Exception {
        has(run("as Bob unbanip 127.0.0.9"), "[Bob] You don't have permission");
        has(run("unbanip 127.0.0.9"), "IP 127.0.0.9 is not banned.");
        has(run("banip 127.0.0.9 x", "unbanip 127.0.0.9"), "[Steve] [IP-UNBAN] IP 127.0.0.9 has been unbanned by console.");
        lacks(run("join Carl 127.0.0.9"), "[kick Carl]");
    }

    @Test
    void loginCheckRefusesBannedPlayersAndIps() throws Exception {
        // One ban by player and one by address, to check that each is applied at login on its own.
        run("ban Alex cheating", "banip 127.0.0.8 vpn");
        has(run("join Alex 127.0.0.6"), "[kick Alex]", "Reason: cheating");
        // When both bans apply, the kick text names only the reason of the address ban.
        String refused = run("join Alex 127.0.0.8");
        has(refused, "Reason: vpn");
        lacks(refused, "cheating");
        // A player ban does not block a different player who joins from the same address.
        lacks(run("join Carl 127.0.0.6"), "[kick");
    }

    @Test
    void tabCompletion() throws Exception {
        // Exact match: only online names that start with the prefix, one per line.
        assertEquals("[tab] Steve\n", run("tab ban St"));
        has(run("tab tempban Steve "), "[tab] 1h, 12h, 1d, 7d, 30d, perm");
        has(run("tab banip Bob "), "[tab] Hacking, Ban evasion, VPN abuse, Exploiting");
        has(run("tab as Bob antiswear o"), "[tab] offences");
        has(run("tab mute Bob "), "[tab] 30m, 1h, 12h, 1d, 7d, perm");
        has(run("tab msg "), "[tab] Steve, Bob");
        // Both commands suggest nothing: /unbanip never does, and /reply offers nothing for a
        // partial name.
        assertEquals("[tab] \n[tab] \n", run("tab unbanip ", "tab reply B"));
    }
}
