// Stand-in for YukiNoaAPI, with only the members ItemControl calls, doing the real work on the stand-in server.
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Files under the plugin's data folder; dir "" is the data folder itself. */
public final class IConfig {

    private IConfig() {
    }

    private static File file(JavaPlugin plugin, String dir, String name) {
        return new File(dir.isEmpty() ? plugin.getDataFolder() : new File(plugin.getDataFolder(), dir), name);
    }

    /** Reads dir/name.yml; null when the file is missing or is not valid YAML. */
    public static YamlConfiguration loadConfig(JavaPlugin plugin, String dir, String name) {
        File file = file(plugin, dir, name + ".yml");
        if (!file.isFile()) {
            return null;
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
            return config;
        } catch (IOException e) {
            plugin.getLogger().warning("Cannot load " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static void createDir(JavaPlugin plugin, String dir) {
        file(plugin, dir, "").mkdirs();
    }

    /**
     * Copies the jar's dir/fileName into the data folder; an existing file is replaced only when
     * overwrite is set. False when the jar has no such file or the copy fails.
     */
    public static boolean createResource(JavaPlugin plugin, String dir, String fileName, boolean overwrite) {
        File target = file(plugin, dir, fileName);
        if (target.exists() && !overwrite) {
            return false;
        }
        try (InputStream in = plugin.getResource(dir.isEmpty() ? fileName : dir + "/" + fileName)) {
            if (in == null) {
                return false;
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            plugin.getLogger().warning("Cannot create " + target + ": " + e.getMessage());
            return false;
        }
    }
}
