// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration read from and written to YAML text through snakeyaml. */
public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Replaces every value with the document read; text that is not a YAML map is an IOException. */
    public void load(Reader reader) throws IOException {
        try {
            Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            if (data != null && !(data instanceof Map)) {
                // Bukkit reports this and YAML syntax errors as InvalidConfigurationException.
                throw new IOException("Top level is not a map");
            }
            root = new LinkedHashMap<>();
            if (data != null) {
                ((Map<?, ?>) data).forEach((k, v) -> root.put(String.valueOf(k), v));
            }
        } catch (YAMLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    @Override
    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>(root);
        if (options.copyDefaults && defaults instanceof FileConfiguration def) {
            // Defaults merge only at the top level, so a section present in root hides the
            // defaults beneath it, whereas Bukkit fills in nested values too.
            def.root.forEach(out::putIfAbsent);
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        text.append(new Yaml(dump).dump(out));
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    /** Reads a file; a missing or broken file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // A broken file is dropped silently, while Bukkit logs it.
            config.load(file);
        } catch (IOException ignored) {
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException ignored) {
        }
        return config;
    }
}
