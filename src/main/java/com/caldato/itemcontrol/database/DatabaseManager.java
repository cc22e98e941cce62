/*
 * Owns the plugin's SQLite file, data.db in the data folder. initialize creates the two tables
 * the managers use: item_data holds the saved item templates keyed by id, and pending_item the
 * gifts waiting for a player, with an id the table assigns. getConnection opens a new connection
 * on each call, and the caller closes it, so several threads can work at once.
 */
package com.caldato.itemcontrol.database;

import com.caldato.itemcontrol.ItemControl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseManager {

    private final ItemControl plugin;
    private final String url;

    public DatabaseManager(ItemControl plugin) {
        this.plugin = plugin;
        this.url = "jdbc:sqlite:" + new File(plugin.getDataFolder(), "data.db").getAbsolutePath();
    }

    public void initialize() {
        plugin.getDataFolder().mkdirs();
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS item_data ("
                    + "item_id TEXT PRIMARY KEY, item_serialized TEXT NOT NULL, item_name TEXT)");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS pending_item ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, player_name TEXT NOT NULL, "
                    + "item_serialized TEXT NOT NULL, item_name TEXT, amount INTEGER NOT NULL, "
                    + "lock_item INTEGER NOT NULL DEFAULT 0, item_expire INTEGER NOT NULL DEFAULT 0, "
                    + "sender TEXT, created_at INTEGER NOT NULL)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_pending_player ON pending_item (player_name)");
        } catch (SQLException e) {
            plugin.sendError("Failed to initialize database: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    /** Connections are closed by their callers, so nothing stays open here to close. */
    public void close() {
    }
}
