/*
 * Reads config.yml into two message toggles and a pending expiry in days. It falls back to
 * defaults when the file cannot be loaded or when the expiry is not positive. The lore templates
 * and the lock and expire messages are looked up in the language file rather than in config.yml,
 * so they follow the selected language.
 */
package com.caldato.itemcontrol.config;

import com.caldato.itemcontrol.ItemControl;

import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

public class ConfigManager {

    private final ItemControl plugin;
    private YamlConfiguration config;

    private boolean senderMessage;
    private boolean receiverMessage;

    private double pendingExpireDays = DEFAULT_PENDING_EXPIRE_DAYS;

    private static final double DEFAULT_PENDING_EXPIRE_DAYS = 15.0;

    public ConfigManager(ItemControl plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        config = IConfig.loadConfig(plugin, "", "config");

        // When loading fails, the empty YamlConfiguration keeps getConfig non-null. setDefaults
        // takes the place of validation because its values are already valid.
        if (config == null) {
            plugin.sendError(plugin.getLanguageManager().getMessage("error.config-load-failed"));
            config = new YamlConfiguration();
            setDefaults();
            return;
        }

        // A missing key defaults to true, so messages are sent unless the config turns them off.
        senderMessage = config.getBoolean("sender-message", true);
        receiverMessage = config.getBoolean("receiver-message", true);

        pendingExpireDays = config.getDouble("pending-expire-days", DEFAULT_PENDING_EXPIRE_DAYS);

        validateConfig();
    }

    private void setDefaults() {
        senderMessage = true;
        receiverMessage = true;
        pendingExpireDays = DEFAULT_PENDING_EXPIRE_DAYS;
    }

    private void validateConfig() {
        // 同时拦截 NaN
        if (!(pendingExpireDays > 0)) {
            // Zero, negative and NaN values all fail the test above. For example, 0 or -3 becomes
            // 15.0.
            plugin.sendWarning("pending-expire-days must be greater than 0, using " + DEFAULT_PENDING_EXPIRE_DAYS);
            pendingExpireDays = DEFAULT_PENDING_EXPIRE_DAYS;
        }
    }

    public List<String> getLockLoreFormat() {
        // A missing or empty list falls back to a one-line template containing the {player}
        // placeholder.
        List<String> lore = plugin.getLanguageManager().getConfig().getStringList("item.lock-lore-format");
        if (lore == null || lore.isEmpty()) {
            return Arrays.asList("&7持有者: &f{player}");
        }
        return lore;
    }

    public List<String> getTimeLoreFormat() {
        // Uses the same fallback rule as the lock lore, with a {time} placeholder.
        List<String> lore = plugin.getLanguageManager().getConfig().getStringList("item.time-lore-format");
        if (lore == null || lore.isEmpty()) {
            return Arrays.asList("&7过期时间: &f{time}");
        }
        return lore;
    }

    public String getLockMessage() {
        return plugin.getLanguageManager().getMessage("item.lock-message");
    }

    public String getExpireMessage() {
        return plugin.getLanguageManager().getMessage("item.expire-message");
    }

    public boolean isSenderMessage() {
        return senderMessage;
    }

    public boolean isReceiverMessage() {
        return receiverMessage;
    }

    public double getPendingExpireDays() {
        return pendingExpireDays;
    }

    public YamlConfiguration getConfig() {
        return config;
    }
}
