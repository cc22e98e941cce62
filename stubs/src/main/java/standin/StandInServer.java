// Stand-in for the Minecraft server (the host program): a plain, minimal server that lets ItemControl run.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server: one world, the players who have joined (online or not), the console, the plugins
 * and their commands, a plugin manager and a tick scheduler. Plugins keep their data in
 * plugins/NAME under the working folder, which is also the world container.
 */
public class StandInServer implements Server {

    private final File workDir;
    private final PrintStream out;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(scheduler);
    private final StandInWorld world = new StandInWorld();
    private final Console console = new Console();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public StandInServer(File workDir, PrintStream out) throws IOException {
        this.workDir = workDir;
        this.out = out;
        // Metrics are not sent from the stand-in: bStats reads this switch from its own config.
        File metricsConfig = new File(workDir, "plugins/bStats/config.yml");
        if (!metricsConfig.exists()) {
            metricsConfig.getParentFile().mkdirs();
            Files.writeString(metricsConfig.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID() + "\n");
        }
        Bukkit.setServer(this);
    }

    synchronized void print(String receiver, String message) {
        out.println("[" + receiver + "] " + ChatColor.stripColor(message));
    }

    /**
     * Loads the plugin jar (or class folder) named by its plugin.yml and registers its commands;
     * the hidden class names look absent to it.
     */
    public JavaPlugin loadPlugin(File source, String... hiddenClasses) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(source.toURI().toURL(), Set.of(hiddenClasses));
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml in " + source);
            }
            description = new PluginDescriptionFile(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(workDir, "plugins/" + description.getName()), loader);
        for (Map.Entry<String, List<String>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), entry.getValue(), plugin);
            commands.put(entry.getKey().toLowerCase(Locale.ROOT), command);
            for (String alias : entry.getValue()) {
                commands.put(alias.toLowerCase(Locale.ROOT), command);
            }
        }
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        plugins.forEach(pluginManager::enablePlugin);
    }

    public void disablePlugins() {
        plugins.forEach(pluginManager::disablePlugin);
    }

    /** Runs a command line (without the slash); false when no command of that name exists. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || !command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return false;
        }
        return true;
    }

    /** The completions for a partly typed command line; a trailing space starts a new argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || parts.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * The player comes online and PlayerJoinEvent is fired. A player who joined before keeps
     * their inventory, and has played before once they quit; an op holds every permission.
     */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player;
        synchronized (this) {
            player = players.get(name.toLowerCase(Locale.ROOT));
            if (player == null) {
                player = new StandInPlayer(this, name);
                players.put(name.toLowerCase(Locale.ROOT), player);
            }
            player.op = op;
            player.online = true;
        }
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public synchronized void quit(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player != null) {
            player.online = false;
            player.playedBefore = true;
        }
    }

    public StandInScheduler getScheduler() {
        return scheduler;
    }

    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    public StandInWorld getWorld() {
        return world;
    }

    public Console getConsoleSender() {
        return console;
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        return true;
    }

    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = getKnownPlayer(name);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public synchronized Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.isOnline() && p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** A player who joined at some time, online or not, or null. */
    public synchronized StandInPlayer getKnownPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** For a name that never joined, a new player who is offline and has not played before. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = getKnownPlayer(name);
        return player != null ? player : new StandInPlayer(this, name);
    }

    @Override
    public File getWorldContainer() {
        return workDir;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** The server console: holds every permission, prints what it is sent. */
    public final class Console implements ConsoleCommandSender {

        private final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            print(getName(), message);
        }

        /** Every message the console got, colour codes kept. */
        public List<String> getMessages() {
            return messages;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}
