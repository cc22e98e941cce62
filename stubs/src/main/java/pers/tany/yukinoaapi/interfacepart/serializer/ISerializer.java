// Stand-in for YukiNoaAPI, with only the members ItemControl calls, doing the real work on the stand-in server.
package pers.tany.yukinoaapi.interfacepart.serializer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Items as one line of flow-style YAML: type, amount, name, lore and tags. A type this server
 * does not know (an item of a removed mod) reads back as air.
 */
public final class ISerializer {

    private ISerializer() {
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        options.setWidth(Integer.MAX_VALUE);
        options.setSplitLines(false);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new org.yaml.snakeyaml.representer.Representer(options), options);
    }

    /** The item as text; without withAmount the amount is left out and reads back as 1. */
    public static String serializerItemStack(ItemStack item, boolean withAmount) {
        if (item == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", item.getType().name());
        if (withAmount) {
            data.put("amount", item.getAmount());
        }
        ItemStack.Meta meta = (ItemStack.Meta) item.getItemMeta();
        if (meta != null) {
            if (meta.hasDisplayName()) {
                data.put("name", meta.getDisplayName());
            }
            if (meta.hasLore()) {
                data.put("lore", meta.getLore());
            }
            if (!meta.tags.isEmpty()) {
                data.put("tags", meta.tags);
            }
        }
        return yaml().dump(data).trim();
    }

    private static Map<?, ?> read(String serialized) {
        return yaml().load(serialized) instanceof Map<?, ?> map ? map : Map.of();
    }

    /** The item read back, or air for an unknown type; text that is not an item throws. */
    public static ItemStack deserializeItemStack(String serialized) {
        Map<?, ?> data = read(serialized);
        Material type = Material.matchMaterial(String.valueOf(data.get("type")));
        if (type == null) {
            return new ItemStack(Material.AIR, 0);
        }
        ItemStack item = new ItemStack(type, data.get("amount") instanceof Number n ? n.intValue() : 1);
        ItemStack.Meta meta = (ItemStack.Meta) item.getItemMeta();
        if (data.get("name") != null) {
            meta.setDisplayName(String.valueOf(data.get("name")));
        }
        if (data.get("lore") instanceof List<?> lore) {
            meta.setLore(lore.stream().map(String::valueOf).toList());
        }
        if (data.get("tags") instanceof Map<?, ?> tags) {
            // Whole numbers are kept as longs, the type NBT-API wrote them with.
            tags.forEach((k, v) -> meta.tags.put(String.valueOf(k), v instanceof Number n ? (Object) n.longValue() : v));
        }
        item.setItemMeta(meta);
        return item;
    }

    /** True when the text names an item type this server does not have. */
    public static boolean isMissingItem(String serialized) {
        return Material.matchMaterial(String.valueOf(read(serialized).get("type"))) == null;
    }

    /** Appends what was removed, and the item's text, to removed-items.log in the data folder. */
    public static void logRemovedItem(Plugin plugin, String what, String serialized) {
        File log = new File(plugin.getDataFolder(), "removed-items.log");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            Files.writeString(log.toPath(), "[" + time + "] " + what + "\n" + serialized + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            plugin.getLogger().warning("Cannot write " + log + ": " + e.getMessage());
        }
    }
}
