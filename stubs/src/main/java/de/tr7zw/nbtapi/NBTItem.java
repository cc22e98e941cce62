// Stand-in for NBT-API: tags are kept in the stand-in ItemStack's meta.
package de.tr7zw.nbtapi;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

/** The tags of a copy of the item; getItem returns that copy with every change written. */
public class NBTItem extends NBTCompound {

    private final ItemStack item;

    public NBTItem(ItemStack item) {
        if (item.getItemMeta() == null) {
            throw new IllegalArgumentException("Air has no NBT");
        }
        this.item = item.clone();
    }

    @Override
    protected Map<String, Object> read() {
        return ((ItemStack.Meta) item.getItemMeta()).tags;
    }

    @Override
    protected void write(String key, Object value) {
        ItemStack.Meta meta = (ItemStack.Meta) item.getItemMeta();
        meta.tags.put(key, value);
        item.setItemMeta(meta);
    }

    public ItemStack getItem() {
        return item.clone();
    }
}
