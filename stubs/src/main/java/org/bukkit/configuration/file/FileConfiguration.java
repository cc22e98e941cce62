// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;

/**
 * Values are kept as nested maps. A path missing here is looked up in the defaults, except by the
 * getters that take their own default value.
 */
public abstract class FileConfiguration implements Configuration {

    protected Map<String, Object> root = new LinkedHashMap<>();
    protected Configuration defaults;

    private Object find(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }

    @Override
    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void set(String path, Object value) {
        Map<String, Object> node = root;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> child = (Map<String, Object>) node.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
            node = child;
        }
        // A null value is kept as a null entry, and save writes it out, whereas Bukkit removes the
        // key.
        node.put(parts[parts.length - 1], value);
    }

    public boolean isSet(String path) {
        // Counts a value found only in the defaults, whereas Bukkit, unless copyDefaults is on,
        // looks at set values alone.
        return get(path) != null;
    }

    @Override
    public void addDefault(String path, Object value) {
        // Drops defaults that are not a FileConfiguration, unlike Bukkit, which adds to them.
        if (!(defaults instanceof FileConfiguration)) {
            defaults = new YamlConfiguration();
        }
        ((FileConfiguration) defaults).set(path, value);
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : String.valueOf(value);
    }

    public String getString(String path, String def) {
        Object value = find(path);
        return value == null || value instanceof Map ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean value ? value : def;
    }

    public double getDouble(String path, double def) {
        return find(path) instanceof Number value ? value.doubleValue() : def;
    }

    /** Scalars in the list are turned into text; a missing or non-list value gives an empty list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    public abstract void load(File file) throws IOException;

    public abstract void save(File file) throws IOException;
}
