// Stand-in for the Minecraft server (the host program): a plain, minimal server that lets ItemControl run.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Console start: java -jar standin-server.jar PLUGIN.jar [WORKDIR]. Enables the plugin, then reads
 * standard input; a plain line is a console command, and these host lines act for players:
 *   join NAME [op] | quit NAME | as NAME COMMAND... | hold NAME MATERIAL [AMOUNT [DISPLAY NAME...]]
 *   inv NAME | tab LINE... | wait TICKS
 * The server ticks 20 times a second while idle; after each line it runs until the replies are
 * out. End of input disables the plugin and exits.
 */
public final class ConsoleStart {

    private static final String END = "\u0000end";

    private ConsoleStart() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java -jar standin-server.jar PLUGIN.jar [WORKDIR]");
            System.exit(2);
        }
        File workDir = new File(args.length > 1 ? args[1] : "server");
        workDir.mkdirs();
        StandInServer server = new StandInServer(workDir, System.out);
        server.loadPlugin(new File(args[0]));
        server.enablePlugins();
        server.getScheduler().settle();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
                // input closed
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        for (String line; !END.equals(line = lines.poll(50, TimeUnit.MILLISECONDS)); ) {
            if (line == null) {
                server.getScheduler().tick();
            } else if (!line.isBlank()) {
                try {
                    run(server, line.stripLeading());
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                server.getScheduler().settle();
            }
        }
        server.disablePlugins();
        System.exit(0);
    }

    private static void run(StandInServer server, String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> server.quit(words[1]);
            case "as" -> server.dispatchCommand(player(server, words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            case "hold" -> {
                Material type = Material.matchMaterial(words[2]);
                if (type == null) {
                    System.out.println("! unknown material " + words[2] + ", known: " + Arrays.toString(Material.values()));
                    return;
                }
                ItemStack item = new ItemStack(type, words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.join(" ", Arrays.copyOfRange(words, 4, words.length))));
                    item.setItemMeta(meta);
                }
                player(server, words[1]).getInventory().setItemInHand(item);
            }
            case "inv" -> System.out.println(player(server, words[1]).describeInventory());
            case "tab" -> System.out.println("tab: " + server.tabComplete(server.getConsoleSender(), line.substring(line.indexOf(' ') + 1)));
            case "wait" -> server.getScheduler().advance(Long.parseLong(words[1]));
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.getKnownPlayer(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
