/*
 * Enforces two item rules read from item tags: expired items are removed when touched, and
 * owner-locked items are blocked for anyone else. Every handler reads tags through ItemTags.read
 * and tests expiry before ownership, returning after the expiry branch, so an expired item sends
 * only the expire message. Handlers run at HIGHEST priority and skip events that are already
 * cancelled, except use, which the server hands in cancelled for a click at the air. Messages
 * come from the plugin's config manager and are color-translated before sending.
 */
package com.caldato.itemcontrol.listener;

import com.caldato.itemcontrol.ItemControl;
import com.caldato.itemcontrol.util.ItemTags;
import com.caldato.itemcontrol.util.TimeUtil;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public class Events implements Listener {

    private final ItemControl plugin;

    public Events(ItemControl plugin) {
        this.plugin = plugin;
    }

    /**
     * Shared pickup check, called by the legacy pickup listener; the cancellable is passed
     * separately so any pickup event type can reuse it. An expired item entity is deleted from the
     * world, while a locked one is left on the ground.
     */
    void handlePickup(Player player, Item itemEntity, Cancellable event) {
        ItemStack itemStack = itemEntity.getItemStack();
        if (IItem.isEmpty(itemStack)) {
            return;
        }

        ItemTags tags = ItemTags.read(itemStack);

        if (tags.hasExpire && TimeUtil.isExpired(tags.expireTime)) {
            event.setCancelled(true);
            itemEntity.remove();
            player.sendMessage(IString.color(plugin.getConfigManager().getExpireMessage()));
            return;
        }

        // Ownership compares the player's name to the stored owner with exact, case-sensitive
        // equality.
        if (tags.hasOwner && !player.getName().equals(tags.owner)) {
            event.setCancelled(true);
            player.sendMessage(IString.color(plugin.getConfigManager().getLockMessage()));
        }
    }

    // 阻止背包点击
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack clickedItem = event.getCurrentItem();

        if (IItem.isEmpty(clickedItem)) {
            return;
        }

        ItemTags tags = ItemTags.read(clickedItem);

        if (tags.hasExpire && TimeUtil.isExpired(tags.expireTime)) {
            event.setCancelled(true);
            // Clearing the current item deletes the expired stack from the clicked slot as well as
            // blocking the click.
            event.setCurrentItem(null);
            player.sendMessage(IString.color(plugin.getConfigManager().getExpireMessage()));
            return;
        }

        if (tags.hasOwner && !player.getName().equals(tags.owner)) {
            event.setCancelled(true);
            // One tick later, whatever still sits in the clicked slot is cleared and dropped at
            // the player's location, so the locked item ends up on the ground.
            IScheduler.runAtEntityLater(plugin, player, () -> {
                ItemStack drop = event.getCurrentItem();
                if (!IItem.isEmpty(drop)) {
                    event.setCurrentItem(null); // 保险：确保原位置被清空
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
            }, 1L);
            player.sendMessage(IString.color(plugin.getConfigManager().getLockMessage()));
        }
    }

    /**
     * 从玩家背包中移除所有过期物品
     */
    private static void removeExpired(Player player) {
        // Scans every slot of getContents, so the expired stack that triggered the event and any
        // other expired stacks are all cleared; the array index is the slot passed to setItem.
        PlayerInventory inv = player.getInventory();
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (IItem.isEmpty(item)) {
                continue;
            }
            ItemTags tags = ItemTags.read(item);
            if (tags.hasExpire && TimeUtil.isExpired(tags.expireTime)) {
                inv.setItem(i, null);
            }
        }
    }

    // 阻止使用
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (IItem.isEmpty(item)) {
            return;
        }

        ItemTags tags = ItemTags.read(item);

        if (tags.hasExpire && TimeUtil.isExpired(tags.expireTime)) {
            event.setCancelled(true);
            // Removes every expired stack in the inventory, not only the one that was used.
            removeExpired(player);
            player.sendMessage(IString.color(plugin.getConfigManager().getExpireMessage()));
            return;
        }

        if (tags.hasOwner && !player.getName().equals(tags.owner)) {
            event.setCancelled(true);
            player.sendMessage(IString.color(plugin.getConfigManager().getLockMessage()));
        }
    }

    /**
     * Blocks damage dealt with an expired or foreign-owned item in the attacker's hand; non-player
     * damagers are ignored.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }

        ItemStack weapon = player.getItemInHand();

        if (IItem.isEmpty(weapon)) {
            return;
        }

        ItemTags tags = ItemTags.read(weapon);

        if (tags.hasExpire && TimeUtil.isExpired(tags.expireTime)) {
            event.setCancelled(true);
            removeExpired(player);
            player.sendMessage(IString.color(plugin.getConfigManager().getExpireMessage()));
            return;
        }

        if (tags.hasOwner && !player.getName().equals(tags.owner)) {
            event.setCancelled(true);
            player.sendMessage(IString.color(plugin.getConfigManager().getLockMessage()));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        ItemStack itemStack = event.getItemDrop().getItemStack();

        if (IItem.isEmpty(itemStack)) {
            return;
        }

        ItemTags tags = ItemTags.read(itemStack);

        // The drop event itself is not cancelled: an expired item's dropped entity is removed so
        // it disappears, and owner locks are not checked here, so locked items can still be
        // dropped.
        if (tags.hasExpire && TimeUtil.isExpired(tags.expireTime)) {
            event.getItemDrop().remove();
            player.sendMessage(IString.color(plugin.getConfigManager().getExpireMessage()));
        }
    }
}
