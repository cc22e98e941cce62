/*
 * Builds and wires the plugin's managers when the plugin is enabled, and tears them down when it
 * is disabled. onEnable loads the language first and the configuration second. If the scheduler
 * class is absent it disables the plugin and returns. Otherwise it opens stored data, registers
 * the command, its tab completer and the listeners, starts the pending manager and starts metrics.
 * The static instance and the manager getters are how other classes reach this shared state, so a
 * getter returns null for any manager that has not been created yet or was skipped by the early
 * return.
 */
package com.caldato.itemcontrol;

import com.caldato.itemcontrol.command.Commands;
import com.caldato.itemcontrol.command.TabComplete;
import com.caldato.itemcontrol.config.ConfigManager;
import com.caldato.itemcontrol.config.DataManager;
import com.caldato.itemcontrol.config.LanguageManager;
import com.caldato.itemcontrol.listener.Events;
import com.caldato.itemcontrol.listener.LegacyPickupListener;
import com.caldato.itemcontrol.listener.PickupListener;
import com.caldato.itemcontrol.pending.PendingManager;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import pers.tany.yukinoaapi.interfacepart.register.IRegister;

public class ItemControl extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static ItemControl instance;

    private ConfigManager configManager;
    private LanguageManager languageManager;
    private DataManager dataManager;
    private PendingManager pendingManager;
    private Metrics metrics;

    private static final int BSTATS_PLUGIN_ID = 28994;

    @Override
    public void onEnable() {
        instance = this;

        // Language must load before ConfigManager because loadConfig reports a load failure
        // through getLanguageManager. loadLanguage is also where config.yml is written or
        // overwritten before anything reads it.
        languageManager = new LanguageManager(this);
        languageManager.loadLanguage();

        configManager = new ConfigManager(this);
        configManager.loadConfig();

        // 缺少 YukiNoaAPI 调度器时禁用插件
        if (!classExists("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler")) {
            sendMessage(languageManager.getMessage("plugin.scheduler-missing"));
            // After this return dataManager, pendingManager and metrics stay null, which is why
            // onDisable checks each of them.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        dataManager = new DataManager(this);
        dataManager.initialize();
        dataManager.loadData();

        pendingManager = new PendingManager(this);

        Commands commands = new Commands(this);
        TabComplete tabComplete = new TabComplete(this);

        IRegister.registerCommands(this, "ItemControl", commands);

        // getCommand returns null when no command of that name is declared for this plugin, so the
        // tab completer is attached only when the command exists.
        if (getCommand("ItemControl") != null) {
            getCommand("ItemControl").setTabCompleter(tabComplete);
        }

        // 按拾取事件类是否存在选择新版或旧版拾取监听器
        Events events = new Events(this);
        IRegister.registerEvents(this, events);
        if (classExists("org.bukkit.event.entity.EntityPickupItemEvent")) {
            // Exactly one of the two pickup listeners is registered per server, and each is built
            // around the same Events instance registered above.
            IRegister.registerEvents(this, new PickupListener(events));
        } else {
            IRegister.registerEvents(this, new LegacyPickupListener(events));
        }

        // The pending manager is registered as a listener before start is called on it.
        IRegister.registerEvents(this, pendingManager);
        pendingManager.start();

        metrics = new Metrics(this, BSTATS_PLUGIN_ID);

        sendMessage(languageManager.getMessage("plugin.enabled"));
    }

    @Override
    public void onDisable() {
        // onDisable can run after the early return in onEnable, when these managers were never
        // created, so each one is null-checked. The pending manager is shut down before the
        // database is closed.
        if (pendingManager != null) {
            pendingManager.shutdown();
        }

        if (dataManager != null) {
            dataManager.close();
        }

        if (metrics != null) {
            metrics.shutdown();
        }

        if (languageManager != null) {
            sendMessage(languageManager.getMessage("plugin.disabled"));
        }
    }

    public void sendMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * The prefix comes from the language file when it is loaded. The hard-coded prefix covers
     * calls made before onEnable assigns languageManager.
     */
    public void sendWarning(String message) {
        if (languageManager != null) {
            String prefix = languageManager.getMessage("console.warning-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            // 语言未加载兜底
            Bukkit.getConsoleSender().sendMessage("§e[WARNING] " + message);
        }
    }

    public void sendError(String message) {
        if (languageManager != null) {
            String prefix = languageManager.getMessage("console.error-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            // 语言未加载兜底
            Bukkit.getConsoleSender().sendMessage("§c[ERROR] " + message);
        }
    }

    // 探测类是否存在（不初始化该类）
    private static boolean classExists(String name) {
        // Passing false loads the class without running its static initializer. Catching Throwable
        // means linkage errors count as absent, as well as ClassNotFoundException.
        try {
            Class.forName(name, false, ItemControl.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static ItemControl getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public PendingManager getPendingManager() {
        return pendingManager;
    }

    public Metrics getMetrics() {
        return metrics;
    }

}
