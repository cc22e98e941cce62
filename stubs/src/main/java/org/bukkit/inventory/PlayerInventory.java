// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

    /** A copy of the slots; empty slots are null. */
    ItemStack[] getContents();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    /** Fills matching stacks, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
