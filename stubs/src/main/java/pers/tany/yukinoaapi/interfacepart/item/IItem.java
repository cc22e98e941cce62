// Stand-in for YukiNoaAPI, with only the members ItemControl calls, doing the real work on the stand-in server.
package pers.tany.yukinoaapi.interfacepart.item;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;

public final class IItem {

    private IItem() {
    }

    /** Null, air and stacks of no items are empty. */
    public static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    public static boolean isEmptyHand(Player player) {
        return isEmpty(player.getInventory().getItemInHand());
    }

    /** The display name, or the type's name in words, e.g. DIAMOND_SWORD gives "Diamond Sword". */
    public static String getName(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }
        return Arrays.stream(item.getType().name().toLowerCase(Locale.ROOT).split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }

    /** The item's data as shown when hovering over it in chat. */
    public static String getItemNBT(ItemStack item) {
        return ISerializer.serializerItemStack(item, false);
    }
}
