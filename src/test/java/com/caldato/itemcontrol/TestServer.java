/*
 * Wraps a StandInServer that loads the plugin's classes from target/classes into a temporary
 * folder, with helpers that run command lines and return their replies, build named or tagged
 * items, save a template as an op, and read or change the plugin's SQLite file directly. start
 * must run first: it enables the plugins and settles the scheduler so enable's tasks are done
 * before any command.
 */
package com.caldato.itemcontrol;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import de.tr7zw.nbtapi.NBTItem;
import standin.StandInPlayer;
import standin.StandInServer;

/** The plugin's compiled classes, loaded as the stand-in server loads a plugin, in a temporary folder. */
final class TestServer {

    final StandInServer server;
    final File dataFolder;
    final JavaPlugin plugin;

    TestServer(File dir, String... hiddenClasses) throws Exception {
        // Pins the default locale to US so the plugin picks en_us unless a test changes it.
        Locale.setDefault(Locale.US);
        // Server output goes to a null stream; console messages are still kept and read through
        // getMessages.
        server = new StandInServer(dir, new PrintStream(OutputStream.nullOutputStream()));
        plugin = server.loadPlugin(new File("target/classes"), hiddenClasses);
        dataFolder = new File(dir, "plugins/ItemControl");
    }

    TestServer start() {
        server.enablePlugins();
        server.getScheduler().settle();
        return this;
    }

    /** Runs the command line until its replies are out and returns them without colour codes. */
    String run(CommandSender sender, String line) {
        // Counts existing messages first so only this command's replies are returned.
        int from = messages(sender).size();
        server.dispatchCommand(sender, line);
        server.getScheduler().settle();
        // Copied so the slice does not change as later messages arrive.
        List<String> all = List.copyOf(messages(sender));
        return text(all.subList(from, all.size()));
    }

    String console(String line) {
        return run(server.getConsoleSender(), line);
    }

    String consoleLog() {
        return text(server.getConsoleSender().getMessages());
    }

    static List<String> messages(CommandSender sender) {
        // Any sender that is not a StandInPlayer is cast to the console, so another sender type
        // throws ClassCastException.
        return sender instanceof StandInPlayer player ? player.getMessages() : ((StandInServer.Console) sender).getMessages();
    }

    static String text(List<String> messages) {
        return messages.stream().map(ChatColor::stripColor).collect(Collectors.joining("\n"));
    }

    static ItemStack item(Material type, int amount, String displayName) {
        ItemStack item = new ItemStack(type, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName);
        item.setItemMeta(meta);
        return item;
    }

    /** An item carrying the plugin's tags; a null owner or a zero expiry leaves that tag out. */
    static ItemStack tagged(String owner, long expireEpochSeconds) {
        NBTItem nbt = new NBTItem(item(Material.DIAMOND_SWORD, 1, "Tagged"));
        if (owner != null) {
            nbt.setString("ic_lock_owner", owner);
        }
        // A zero expiry means no expiry tag, so zero cannot be stored as a real time here.
        if (expireEpochSeconds != 0) {
            nbt.setLong("ic_expire_time", expireEpochSeconds);
        }
        return nbt.getItem();
    }

    /** An op player holding a named item who saves it under that id. */
    StandInPlayer saved(String id, Material type, String displayName) {
        // Joins Admin as an op each time, so templates can be saved with permission.
        StandInPlayer admin = server.join("Admin", true);
        admin.getInventory().setItemInHand(item(type, 1, displayName));
        run(admin, "ic save " + id);
        return admin;
    }

    void sql(String update) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate(update);
        }
    }

    long count(String table) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
            return rs.getLong(1);
        }
    }

    private Connection connect() throws SQLException {
        // Opens the same data.db file the plugin uses, with a fresh connection for each call.
        return DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, "data.db").getAbsolutePath());
    }
}
