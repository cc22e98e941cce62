/*
 * Keeps item templates keyed by id in a database table, and mirrors them in two in-memory maps:
 * one holds the serialized item and the other a display name. initialize must run before loadData
 * so the database is ready. loadData rebuilds both maps from the table, then deletes templates
 * whose serialized data the serializer reports as missing items. saveItem and deleteItem write to
 * the database first and update the maps only after the statement succeeds, while getItem,
 * getItemName, hasItem and the getAll methods read only the maps.
 */
package com.caldato.itemcontrol.config;

import com.caldato.itemcontrol.ItemControl;
import com.caldato.itemcontrol.database.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;

public class DataManager {

    private final ItemControl plugin;
    private final DatabaseManager databaseManager;

    /**
     * Both maps are filled, updated, removed from and cleared together, so each id in
     * itemDataCache also has an entry in itemNameCache.
     */
    private Map<String, String> itemDataCache;
    private Map<String, String> itemNameCache;

    public DataManager(ItemControl plugin) {
        this.plugin = plugin;
        this.databaseManager = new DatabaseManager(plugin);
        this.itemDataCache = new HashMap<>();
        this.itemNameCache = new HashMap<>();
    }

    public void initialize() {
        databaseManager.initialize();
    }

    public void loadData() {
        // Clearing first means a reload drops any template removed from the table since the last
        // load.
        itemDataCache.clear();
        itemNameCache.clear();

        loadItemData();

        try {
            // Runs after the maps are filled because it scans itemDataCache and removes entries
            // through deleteItem.
            removeMissingItems();
        } catch (NoSuchMethodError e) {
            // 旧版 YukiNoaAPI 缺少缺失物品检测方法
            plugin.sendError("YukiNoaAPI is older than 3.5.0, items of removed mods will not be cleaned up automatically");
        }

        // The count is taken after missing items have been removed.
        plugin.sendMessage("§7[§bItemControl§7] §7Loaded " + itemDataCache.size() + " item templates");
    }

    private void loadItemData() {
        String sql = "SELECT item_id, item_serialized, item_name FROM item_data";

        try (Connection conn = databaseManager.getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                String itemId = rs.getString("item_id");
                String itemSerialized = rs.getString("item_serialized");
                String itemName = rs.getString("item_name");

                itemDataCache.put(itemId, itemSerialized);

                // A null or empty stored name falls back to the id, so every row loaded here has a
                // non-null display name.
                if (itemName != null && !itemName.isEmpty()) {
                    itemNameCache.put(itemId, itemName);
                } else {
                    itemNameCache.put(itemId, itemId);
                }
            }
        } catch (SQLException e) {
            // On a failed query, any rows read before the error stay in the maps.
            plugin.sendError("Failed to load item data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void removeMissingItems() {
        // Iterates over a copy because deleteItem removes entries from itemDataCache during the
        // loop, which would otherwise break iteration of the live map.
        for (Map.Entry<String, String> entry : new ArrayList<>(itemDataCache.entrySet())) {
            String serialized = entry.getValue();
            if (serialized != null && !serialized.isEmpty()
                    && ISerializer.isMissingItem(serialized)) {
                ISerializer.logRemovedItem(plugin, "物品模板 " + entry.getKey(), serialized);
                deleteItem(entry.getKey());
            }
        }
    }

    public boolean saveItem(String itemId, ItemStack itemStack) {
        try {
            String itemSerialized = ISerializer.serializerItemStack(itemStack, true);
            // A null serialization returns false before any database write, leaving the maps
            // unchanged.
            if (itemSerialized == null) {
                return false;
            }

            // Color codes are stripped so the stored name is plain text.
            String itemName = ChatColor.stripColor(IItem.getName(itemStack));

            // INSERT OR REPLACE overwrites the row that has the same item_id, so saving an
            // existing id replaces its template instead of failing.
            String sql = "INSERT OR REPLACE INTO item_data (item_id, item_serialized, item_name) VALUES (?, ?, ?)";

            try (Connection conn = databaseManager.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, itemId);
                stmt.setString(2, itemSerialized);
                stmt.setString(3, itemName);
                stmt.executeUpdate();

                // The maps are updated only after executeUpdate returns. An exception skips this
                // step and the method returns false.
                itemDataCache.put(itemId, itemSerialized);
                itemNameCache.put(itemId, itemName);

                return true;
            }
        } catch (Exception e) {
            plugin.sendError("Failed to save item: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteItem(String itemId) {
        String sql = "DELETE FROM item_data WHERE item_id = ?";

        try (Connection conn = databaseManager.getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, itemId);
            int affected = stmt.executeUpdate();

            // Zero affected rows means the id was not in the table. In that case the maps are left
            // as they are and false is returned.
            if (affected > 0) {
                itemDataCache.remove(itemId);
                itemNameCache.remove(itemId);
                return true;
            }

            return false;
        } catch (SQLException e) {
            plugin.sendError("Failed to delete item: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public ItemStack getItem(String itemId) {
        // Only the map is consulted, so an id absent from it returns null without touching the
        // database.
        String itemSerialized = itemDataCache.get(itemId);
        if (itemSerialized == null) {
            return null;
        }

        try {
            // Deserializes on every call. An empty result is reported as null, the same as an
            // unknown id.
            ItemStack itemStack = ISerializer.deserializeItemStack(itemSerialized);
            return IItem.isEmpty(itemStack) ? null : itemStack;
        } catch (Exception e) {
            plugin.sendError("Failed to deserialize item: " + e.getMessage());
            return null;
        }
    }

    public String getItemName(String itemId) {
        return itemNameCache.get(itemId);
    }

    public boolean hasItem(String itemId) {
        return itemDataCache.containsKey(itemId);
    }

    public Set<String> getAllItemIds() {
        // Returns copies, so callers cannot change the maps through these results.
        return new HashSet<>(itemDataCache.keySet());
    }

    public Map<String, String> getAllItemNames() {
        return new HashMap<>(itemNameCache);
    }

    public void reloadData() {
        // Behaves exactly like loadData, including the clearing and the missing-item cleanup.
        loadData();
    }

    public void close() {
        databaseManager.close();
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
}
