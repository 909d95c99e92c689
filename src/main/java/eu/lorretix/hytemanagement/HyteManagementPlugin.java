/*
 * Bootstraps the moderation plugin. On enable it writes the default config, builds the anti-swear
 * manager and the mute and ban stores, registers two event listeners and binds each chat and ban
 * command to its executor. Commands and listeners receive the plugin itself and reach the shared
 * managers through its getters, so those managers are created before anything is registered. The
 * ban store reuses the mute store's data source, which fixes the order: mute store first, then ban
 * store.
 */
package eu.lorretix.hytemanagement;

import eu.lorretix.hytemanagement.commands.AntiSwearAdminCommand;
import eu.lorretix.hytemanagement.commands.BanCommand;
import eu.lorretix.hytemanagement.commands.BanIpCommand;
import eu.lorretix.hytemanagement.commands.MsgCommand;
import eu.lorretix.hytemanagement.commands.MuteCommand;
import eu.lorretix.hytemanagement.commands.ReplyCommand;
import eu.lorretix.hytemanagement.commands.UnbanCommand;
import eu.lorretix.hytemanagement.commands.UnbanIpCommand;
import eu.lorretix.hytemanagement.commands.UnmuteCommand;
import eu.lorretix.hytemanagement.listeners.BanCheckListener;
import eu.lorretix.hytemanagement.listeners.ChatListener;
import eu.lorretix.hytemanagement.managers.AntiSwearManager;
import eu.lorretix.hytemanagement.managers.BanStorage;
import eu.lorretix.hytemanagement.managers.MuteStorage;

import java.util.logging.Level;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public class HyteManagementPlugin extends JavaPlugin {

    /**
     * Assigned once in onEnable; reload() refreshes this same instance rather than replacing it.
     */
    private AntiSwearManager antiSwearManager;
    private MuteStorage muteStorage;

    private BanStorage banStorage;

    @Override
    public void onEnable() {
        // Runs before any manager is built, so a config file exists before their construction and
        // before storage.type is read for the startup log.
        saveDefaultConfig();

        antiSwearManager = new AntiSwearManager(this);
        muteStorage = new MuteStorage(this);
        // Must follow the muteStorage line, because the ban store is handed the data source the
        // mute store exposes.
        banStorage = new BanStorage(this, muteStorage.getDataSource());


        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new BanCheckListener(this), this);

        MuteCommand muteCommand = new MuteCommand(this);
        UnmuteCommand unmuteCommand = new UnmuteCommand(this);
        AntiSwearAdminCommand adminCmd = new AntiSwearAdminCommand(this);
        MsgCommand msgCommand = new MsgCommand(this);
        ReplyCommand replyCommand = new ReplyCommand(this, msgCommand);

        register("mute", muteCommand, muteCommand);
        register("unmute", unmuteCommand, unmuteCommand);
        register("antiswear", adminCmd, adminCmd);
        register("msg", msgCommand, msgCommand);

        // Null is passed because ReplyCommand implements only CommandExecutor; register then skips
        // setTabCompleter.
        register("reply", replyCommand, null);


        // The same classes serve both the permanent and the timed variants; the boolean decides
        // whether a duration argument is expected.
        BanCommand banCmd = new BanCommand(this, false);
        BanCommand tempBanCmd = new BanCommand(this, true);
        UnbanCommand unbanCmd = new UnbanCommand(this);
        BanIpCommand banIpCmd = new BanIpCommand(this, false);
        BanIpCommand tempBanIpCmd = new BanIpCommand(this, true);
        UnbanIpCommand unbanIpCmd = new UnbanIpCommand(this);

        register("ban", banCmd, banCmd);
        register("tempban", tempBanCmd, tempBanCmd);
        register("unban", unbanCmd, unbanCmd);
        register("banip", banIpCmd, banIpCmd);
        register("tempbanip", tempBanIpCmd, tempBanIpCmd);
        register("unbanip", unbanIpCmd, unbanIpCmd);



        // Falls back to "yaml" when storage.type is unset, so the log reads for example "Storage:
        // YAML".
        getLogger().info("HyteManagement enabled! Storage: "
                + getConfig().getString("storage.type", "yaml").toUpperCase()
                + " | Words: " + antiSwearManager.getWordCount());
    }

    @Override
    public void onDisable() {
        // Guarded because onDisable can run after a failed onEnable left muteStorage unassigned.
        // Only the mute store is closed here, and the ban store was built on its data source.
        if (muteStorage != null) muteStorage.close();
        getLogger().info("HyteManagement disabled.");
    }

    /**
     * Rereads config.yml and refreshes the word list; the mute and ban stores keep whatever they
     * were constructed with.
     */
    public void reload() {
        reloadConfig();
        antiSwearManager.reload();
    }

    /**
     * getCommand returns null for a name absent from plugin.yml. That case is logged as severe and
     * skipped, so the remaining commands still register.
     */
    private void register(String name, CommandExecutor executor, TabCompleter tabCompleter) {
        PluginCommand pluginCmd = getCommand(name);
        if (pluginCmd == null) {
            getLogger().log(Level.SEVERE, "Command /" + name + " is not declared in plugin.yml — it will not work. Add it under the 'commands:' section.");
            return;
        }
        pluginCmd.setExecutor(executor);
        if (tabCompleter != null) pluginCmd.setTabCompleter(tabCompleter);
    }

    public AntiSwearManager getAntiSwearManager() { return antiSwearManager; }
    public MuteStorage getMuteStorage()           { return muteStorage; }

    public BanStorage getBanStorage() { return banStorage; }
}
