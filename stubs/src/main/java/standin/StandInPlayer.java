// Stand-in for the Minecraft server (the host program): a plain, minimal server that lets ItemControl run.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player with a 36-slot inventory whose slot 0 is the hand. Operators hold every permission,
 * other players none. Messages are printed with the player's name and kept for reading back.
 */
public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    volatile boolean op;
    volatile boolean online;
    volatile boolean playedBefore;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print(name, message);
    }

    /** Every message this player got, colour codes kept. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public void remove() {
    }

    @Override
    public Location getLocation() {
        // Always the fixed point 0, 64, 0 in the server's world, unlike Bukkit, where it is the
        // player's current position.
        return new Location(server.getWorld(), 0, 64, 0);
    }

    @Override
    public World getWorld() {
        return server.getWorld();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    /** One line per filled slot with amount, name, lore and tags. */
    public String describeInventory() {
        StringBuilder text = new StringBuilder(name).append("'s inventory:");
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) {
                text.append("\n  slot ").append(i).append(": ").append(ChatColor.stripColor(contents[i].toString()));
            }
        }
        return text.toString();
    }

    private static final class Inventory implements PlayerInventory {
        private final ItemStack[] slots = new ItemStack[36];

        private static ItemStack orNull(ItemStack item) {
            return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
        }

        @Override
        public synchronized ItemStack[] getContents() {
            return slots.clone();
        }

        @Override
        public synchronized ItemStack getItem(int slot) {
            return slots[slot];
        }

        @Override
        public synchronized void setItem(int slot, ItemStack item) {
            slots[slot] = orNull(item);
        }

        /**
         * Always slot 0 here, unlike Bukkit, where the hand follows the hotbar slot the player has
         * selected.
         */
        @Override
        public ItemStack getItemInHand() {
            ItemStack item = getItem(0);
            return item == null ? new ItemStack(Material.AIR, 0) : item;
        }

        @Override
        public void setItemInHand(ItemStack item) {
            setItem(0, item);
        }

        @Override
        public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int index = 0; index < items.length; index++) {
                ItemStack rest = items[index].clone();
                for (int i = 0; i < slots.length && rest.getAmount() > 0; i++) {
                    if (slots[i] != null && slots[i].isSimilar(rest)) {
                        int moved = Math.min(rest.getAmount(), rest.getMaxStackSize() - slots[i].getAmount());
                        if (moved > 0) {
                            slots[i].setAmount(slots[i].getAmount() + moved);
                            rest.setAmount(rest.getAmount() - moved);
                        }
                    }
                }
                for (int i = 0; i < slots.length && rest.getAmount() > 0; i++) {
                    if (slots[i] == null) {
                        ItemStack placed = rest.clone();
                        placed.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                        slots[i] = placed;
                        rest.setAmount(rest.getAmount() - placed.getAmount());
                    }
                }
                if (rest.getAmount() > 0) {
                    left.put(index, rest);
                }
            }
            return left;
        }
    }
}
