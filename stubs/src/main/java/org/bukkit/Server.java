// Stand-in for the Paper server (not the real server): the members the plug-in calls, and a console
// host. Run: java -jar server.jar <plug-in jar>, then type lines (see README); "stop" ends it.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit's Server, which is an interface, this class also hosts the console loop and the
 * players, and it calls every event synchronously on the caller's thread, including those Paper
 * fires asynchronously.
 */
public class Server {
    private final File root;
    private final PrintStream out;
    private final CommandSender console = new CommandSender(this, "console");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> seen = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private JavaPlugin plugin;

    /** The plug-in's data folder is root/plugins/<name>/; everything received is printed to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line);
            } catch (Exception e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
    }

    /** Loads a plug-in as a server does: main class and commands from its plugin.yml, then onEnable. */
    public JavaPlugin load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, name, new File(root, "plugins/" + name), loader);
        plugin.onEnable();
        return plugin;
    }

    public void stop() { plugin.onDisable(); }

    /** One console line: join, quit, op, chat, as, tab, or a command run as the console. */
    public void run(String line) throws Exception {
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "join" -> join(w[1], w[2].trim());
            case "quit" -> quit(w[1]);
            case "op" -> ops.add(w[1]);
            case "chat" -> chat(online(w[1]), w[2]);
            case "as" -> dispatch(online(w[1]), w[2], false);
            case "tab" -> {
                String rest = line.substring(4);
                if (!rest.startsWith("as ")) dispatch(console, rest, true);
                else dispatch(online(w[2].split(" ", 2)[0]), w[2].split(" ", 2)[1], true);
            }
            default -> dispatch(console, line, false);
        }
    }

    private Player online(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String name, String ip) throws Exception {
        UUID uuid = getOfflinePlayer(name).getUniqueId();
        InetAddress address = InetAddress.getByName(ip);
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(address, uuid);
        pluginManager.callEvent(event);
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[kick " + name + "] " + PlainTextComponentSerializer.plainText().serialize(event.kickMessage()));
            return;
        }
        seen.add(name);
        // Only the pre-login event is fired; no join event follows, unlike on Paper.
        players.put(name, new Player(this, name, uuid, new InetSocketAddress(address, 25565)));
    }

    public void quit(String name) { players.remove(name); }

    private void chat(Player player, String text) throws Exception {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        // The text goes straight to every online player and the console as "<name> text"; Paper
        // renders it through the event's renderer and viewers instead.
        getOnlinePlayers().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
        console.sendMessage("<" + player.getName() + "> " + text);
    }

    /** A trailing space gives an empty last argument, as on a real server. */
    private void dispatch(CommandSender sender, String text, boolean tab) {
        String[] w = text.replaceFirst("^/", "").split(" ", 2);
        String[] args = w.length > 1 ? w[1].split(" ", -1) : new String[0];
        PluginCommand command = commands.get(w[0]);
        if (command == null) sender.sendMessage("Unknown command: " + w[0]);
        else if (tab) print("[tab] " + String.join(", ", command.tabComplete(sender, w[0], args)));
        else command.execute(sender, w[0], args);
    }

    public void print(String text) { out.println(text); }

    /**
     * Bukkit's Server has no such lookup; there, op status belongs to each player.
     */
    public boolean isOp(String name) { return ops.contains(name); }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public PluginManager getPluginManager() { return pluginManager; }

    public CommandSender getConsoleSender() { return console; }

    /** A copy, so a kick while it is walked does no harm. */
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    /**
     * A plain map lookup, so the name is case-sensitive here, while Bukkit matches it
     * case-insensitively.
     */
    public Player getPlayerExact(String name) { return players.get(name); }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** The offline-mode UUID of the name; the name itself only for a player seen before. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name);
        if (player != null) return player;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new Player(this, seen.contains(name) ? name : null, uuid, null);
    }
}
