/*
 * Base for the plug-in tests: each test gets a fresh temporary server root, optional files placed
 * in the plug-in's data folder, and a Server that writes all console and player output into one
 * buffer. start() must be called before run(). run() sends command lines and returns only the
 * output they produced, with colour codes stripped.
 */
package eu.lorretix.hytemanagement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in on the stand-in host, as its console does, and types lines into it. */
abstract class HostTest {
    @TempDir
    File root;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;
    HyteManagementPlugin plugin;
    String started;

    /**
     * Paths lie under plugins/HyteManagement in the temporary root; data("") is the data folder
     * itself.
     */
    File data(String name) { return new File(root, "plugins/HyteManagement/" + name); }

    /** Writes name/content pairs into the data folder first, then enables the plug-in. */
    void start(String... files) throws Exception {
        data("").mkdirs();
        // Arguments are read in pairs, e.g. start("config.yml", text) writes one file; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i += 2) Files.writeString(data(files[i]).toPath(), files[i + 1]);
        server = new Server(root, new PrintStream(out, true, StandardCharsets.UTF_8));
        // The plug-in is loaded from the compiled classes, so the main code must be built into
        // target/classes before the tests run.
        plugin = (HyteManagementPlugin) server.load(new File("target/classes"));
        // Startup output is captured here, before the first run() clears the buffer.
        started = out.toString(StandardCharsets.UTF_8);
    }

    /** What the players and the console received, colour codes left out. */
    String run(String... lines) throws Exception {
        // Cleared first, so the result holds only the output of these lines.
        out.reset();
        for (String line : lines) server.run(line);
        // Drops each § together with the one character after it, so "§cYou" becomes "You".
        return out.toString(StandardCharsets.UTF_8).replaceAll("§.", "");
    }

    /** The bundled config.yml with one text replaced. */
    static String config(String from, String to) throws Exception {
        // Starts from the built config.yml, so an edit changes only the named text and the rest
        // stays as shipped.
        return Files.readString(new File("target/classes/config.yml").toPath()).replace(from, to);
    }

    static void has(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), () -> "no \"" + part + "\" in:\n" + output);
    }

    static void lacks(String output, String part) {
        assertFalse(output.contains(part), () -> "\"" + part + "\" in:\n" + output);
    }
}
