// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

/** A click on one slot of the clicker's own inventory; the current item is read from the slot. */
public class InventoryClickEvent extends CancellableEvent {

    private final HumanEntity whoClicked;
    private final int slot;

    public InventoryClickEvent(HumanEntity whoClicked, int slot) {
        this.whoClicked = whoClicked;
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getCurrentItem() {
        return whoClicked.getInventory().getItem(slot);
    }

    public void setCurrentItem(ItemStack item) {
        whoClicked.getInventory().setItem(slot, item);
    }
}
