// Stand-in for YukiNoaAPI, with only the members ItemControl calls, doing the real work on the stand-in server.
package pers.tany.yukinoaapi.interfacepart.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class IPlayer {

    private IPlayer() {
    }

    /** Puts the item into the inventory; what does not fit is dropped at the player's feet. */
    public static void giveItem(Player player, ItemStack item) {
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }
}
