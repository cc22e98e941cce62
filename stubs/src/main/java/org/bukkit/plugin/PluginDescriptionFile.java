// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

/** The name, version, main class and commands read from a plugin's plugin.yml. */
public final class PluginDescriptionFile {

    private final YamlConfiguration yaml = new YamlConfiguration();

    public PluginDescriptionFile(Reader reader) throws IOException {
        yaml.load(reader);
        if (getName() == null || getMain() == null || getVersion() == null) {
            throw new IOException("plugin.yml needs name, main and version");
        }
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    /** Command name to its aliases. */
    public Map<String, List<String>> getCommands() {
        Map<String, List<String>> commands = new java.util.LinkedHashMap<>();
        if (yaml.get("commands") instanceof Map<?, ?> map) {
            for (Object name : map.keySet()) {
                commands.put(String.valueOf(name), yaml.getStringList("commands." + name + ".aliases"));
            }
        }
        return commands;
    }
}
