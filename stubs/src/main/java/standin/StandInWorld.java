// Stand-in for the Minecraft server (the host program): a plain, minimal server that lets ItemControl run.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** The one world; it only keeps the items lying on the ground. */
public class StandInWorld implements World {

    private final List<Item> items = new ArrayList<>();

    @Override
    public synchronized Item dropItemNaturally(Location location, ItemStack stack) {
        // The item lies exactly at the given location, where Bukkit's dropItemNaturally moves it
        // by a small random offset.
        Item item = new GroundItem(location, stack.clone());
        items.add(item);
        return item;
    }

    public synchronized List<Item> getItems() {
        return new ArrayList<>(items);
    }

    private final class GroundItem implements Item {
        private final Location location;
        private final ItemStack stack;

        GroundItem(Location location, ItemStack stack) {
            this.location = location;
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public boolean isValid() {
            synchronized (StandInWorld.this) {
                return items.contains(this);
            }
        }

        @Override
        public void remove() {
            synchronized (StandInWorld.this) {
                items.remove(this);
            }
        }
    }
}
