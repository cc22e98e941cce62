/*
 * Chooses the message language, makes sure config.yml and the bundled language files exist on
 * disk, and serves message strings to the rest of the plugin. loadLanguage first runs the version
 * check, which may overwrite config.yml and every language file, and then copies any language
 * files that are missing. It then reads the Language key and loads the chosen file, with the
 * bundled copy set as its defaults. If a file cannot be loaded it falls back to en_us and then to
 * an empty configuration. The getMessage methods return visible marker strings instead of null
 * when a key or the whole file is missing.
 */
package com.caldato.itemcontrol.config;

import com.caldato.itemcontrol.ItemControl;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

public class LanguageManager {

    private final ItemControl plugin;
    private String currentLanguage;
    private FileConfiguration langConfig;

    /**
     * Also the last fallback, both for a failed load and for system detection.
     */
    private static final String DEFAULT_LANGUAGE = "en_us";
    /**
     * Only these codes are copied from the jar, or overwritten on a major version change.
     */
    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList(
            "en_us", "zh_cn"
    );

    public LanguageManager(ItemControl plugin) {
        this.plugin = plugin;
    }

    public void loadLanguage() {
        // Runs first so the Language key is read from the config.yml this step may have just
        // written.
        handleConfigVersion();
        plugin.reloadConfig();
        ensureAllLanguageFiles();

        // Read through the plugin's own configuration rather than ConfigManager, which is created
        // after this method runs.
        String configLang = plugin.getConfig().getString("Language", DEFAULT_LANGUAGE);

        if ("default".equalsIgnoreCase(configLang)) {
            // The value default, in any letter case, triggers detection from the JVM locale.
            currentLanguage = detectSystemLanguage();
            plugin.getServer().getConsoleSender().sendMessage("§7[§eItemControl§7] §7Auto-detected system language: §e" + currentLanguage);
        } else {
            // Other values are lowercased, so ZH_CN loads lang/zh_cn.yml.
            currentLanguage = configLang.toLowerCase();
        }

        YamlConfiguration targetLangConfig = IConfig.loadConfig(plugin, "lang", currentLanguage);

        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ItemControl] Failed to load language file '" + currentLanguage + "', using default");
            // currentLanguage is reset so it names the file that was actually loaded.
            currentLanguage = DEFAULT_LANGUAGE;
            targetLangConfig = IConfig.loadConfig(plugin, "lang", DEFAULT_LANGUAGE);
        }

        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage("§c[ItemControl] Failed to load language file, using empty config");
            // With an empty config getMessage still works, but every lookup returns a Missing
            // marker.
            langConfig = new YamlConfiguration();
            return;
        }

        langConfig = targetLangConfig;

        // 用打包进 jar 的语言文件作为默认值，补齐磁盘文件中缺失的键
        try {
            // The bundled copy of the chosen language is preferred. The bundled en_us file is used
            // when the jar has no file of that name.
            InputStream defStream = plugin.getResource("lang/" + currentLanguage + ".yml");
            if (defStream == null) {
                defStream = plugin.getResource("lang/" + DEFAULT_LANGUAGE + ".yml");
            }
            if (defStream != null) {
                FileConfiguration defConfig = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(defStream, StandardCharsets.UTF_8));
                langConfig.setDefaults(defConfig);
                defStream.close();
            }
        } catch (Exception e) {
            plugin.getServer().getConsoleSender().sendMessage(
                    "§e[ItemControl] Failed to load default language fallback: " + e.getMessage());
        }
    }

    private void ensureAllLanguageFiles() {
        IConfig.createDir(plugin, "lang");

        List<String> createdFiles = new ArrayList<>();
        List<String> skippedFiles = new ArrayList<>();

        for (String langCode : SUPPORTED_LANGUAGES) {
            String fileName = langCode + ".yml";
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);

            if (!langFile.exists()) {
                // Passing false leaves an existing file in place. A file that cannot be created is
                // reported as not in the jar.
                boolean created = IConfig.createResource(plugin, "lang", fileName, false);
                if (created) {
                    createdFiles.add(fileName);
                } else {
                    skippedFiles.add(fileName);
                }
            }
        }

        if (!createdFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage(
                    "§a[ItemControl] Created language files: §e" + String.join(", ", createdFiles));
        }
        if (!skippedFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage(
                    "§e[ItemControl] Skipped (not in jar): §7" + String.join(", ", skippedFiles));
        }
    }

    private String detectSystemLanguage() {
        Locale systemLocale = Locale.getDefault();
        String language = systemLocale.getLanguage().toLowerCase();
        String country = systemLocale.getCountry().toLowerCase();

        // For a zh, CN locale this builds zh_cn.
        String langCode = language + "_" + country;

        File langFile = new File(plugin.getDataFolder(), "lang/" + langCode + ".yml");
        if (langFile.exists()) {
            return langCode;
        }

        // These are tried in order when the exact file is absent. For a fr, CA locale the
        // candidates are fr_ca, then fr_fr, fr_cn, fr_us and fr_gb, and en_us is used if none of
        // them exists on disk.
        String[] commonVariants = {
                language + "_" + language,
                language + "_cn",
                language + "_us",
                language + "_gb"
        };

        for (String variant : commonVariants) {
            File variantFile = new File(plugin.getDataFolder(), "lang/" + variant + ".yml");
            if (variantFile.exists()) {
                return variant;
            }
        }

        return DEFAULT_LANGUAGE;
    }

    private void handleConfigVersion() {
        String pluginVersion = plugin.getDescription().getVersion();
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        boolean forceOverwrite = false;

        if (configFile.exists()) {
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
            // A missing ConfigVersion reads as an empty string, whose major number is -1. That
            // differs from any plugin version whose major number parses, so the files are
            // overwritten.
            String configVersion = existingConfig.getString("ConfigVersion", "");

            int pluginMajor = extractMajorVersion(pluginVersion);
            int configMajor = extractMajorVersion(configVersion);

            // Only the part before the first dot is compared. For example, config 1.4 with plugin
            // 2.0.1 gives 1 and 2 and triggers an overwrite, while 1.4 with 1.9 keeps the files.
            if (pluginMajor != configMajor) {
                forceOverwrite = true;
                plugin.getServer().getConsoleSender().sendMessage(
                        "§e[ItemControl] Major version changed (" + configVersion + " → " + pluginVersion + "), " +
                        "overwriting config files"
                );
            }
        } else {
            // On first install no config.yml exists yet, so the same full copy is made.
            forceOverwrite = true;
        }

        // When not forced, this creates config.yml only if it is absent.
        IConfig.createResource(plugin, "", "config.yml", forceOverwrite);

        // When forced, every supported language file is also overwritten from the jar, which
        // discards any local edits to them.
        if (forceOverwrite) {
            IConfig.createDir(plugin, "lang");
            for (String langCode : SUPPORTED_LANGUAGES) {
                IConfig.createResource(plugin, "lang", langCode + ".yml", true);
            }

            // The existence check runs after the copy above, so it tests the file as it is now.
            if (configFile.exists()) {
                plugin.getServer().getConsoleSender().sendMessage(
                        "§a[ItemControl] Config files updated to new version"
                );
            }
        }
    }

    /**
     * Returns the integer before the first dot, or -1 for null, empty or non-numeric input. For
     * example, 3.2.1 gives 3, and v3.2 gives -1 along with a console notice.
     */
    private int extractMajorVersion(String version) {
        if (version == null || version.isEmpty()) {
            return -1;
        }

        try {
            String[] parts = version.split("\\.");
            if (parts.length > 0) {
                return Integer.parseInt(parts[0].trim());
            }
        } catch (NumberFormatException e) {
            plugin.getServer().getConsoleSender().sendMessage(
                    "§e[ItemControl] Unable to parse version: " + version
            );
        }

        return -1;
    }

    /**
     * Every branch returns a non-null string, which lets the overloads below call replace on the
     * result directly.
     */
    public String getMessage(String path) {
        if (langConfig == null) {
            return "§c[Language Error] " + path;
        }

        String message = langConfig.getString(path);

        if (message == null) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ItemControl] Missing message: §7" + path);
            return "§c[Missing: " + path + "]";
        }

        return message;
    }

    public List<String> getMessageList(String path) {
        List<String> list = new ArrayList<>();
        if (langConfig == null) {
            list.add("§c[Language Error] " + path);
            return list;
        }

        List<String> messages = langConfig.getStringList(path);

        // An empty list counts as missing. A new list holding one marker line is returned, so
        // callers can always iterate over the result.
        if (messages.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ItemControl] Missing message list: §7" + path);
            list.add("§c[Missing: " + path + "]");
            return list;
        }

        return messages;
    }

    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);

        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Each {key} is replaced literally, in map iteration order. With player=A and
                // time=3d, the text "{player} until {time}" becomes "A until 3d".
                message = message.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }

        return message;
    }

    public String getMessage(String path, String key, String value) {
        // Replaces every occurrence of this one placeholder. For example, key player turns each
        // {player} into the given value.
        return getMessage(path).replace("{" + key + "}", value);
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public FileConfiguration getConfig() {
        return langConfig;
    }
}
