/*
 * Produces item stacks that carry an owner lock and an expiry time. build clones the base item,
 * writes the owner and expiry NBT tags, and then appends the configured lore lines for each. The
 * NBT steps run first, and each step after them works on the stack that the previous step
 * returned. giveStacks hands any amount to a player as a series of stacks, none larger than the
 * item's maximum stack size.
 */
package com.caldato.itemcontrol.util;

import com.caldato.itemcontrol.ItemControl;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.player.IPlayer;

public final class ItemBuilder {

    private ItemBuilder() {
    }

    /**
     * A null owner skips every lock step, and an expireTime of zero or less skips every expiry
     * step; with both skipped the result is a plain clone.
     */
    public static ItemStack build(ItemControl plugin, ItemStack baseItem, String owner, long expireTime) {
        // The lore methods change the meta of the stack in place, so cloning keeps the caller's
        // baseItem unchanged.
        ItemStack item = baseItem.clone();
        if (owner != null) {
            item = setLockNBT(item, owner);
        }
        if (expireTime > 0) {
            item = setExpireNBT(item, expireTime);
        }
        if (owner != null) {
            item = addLockLore(plugin, item, owner);
        }
        if (expireTime > 0) {
            item = addTimeLore(plugin, item, expireTime);
        }
        return item;
    }

    public static ItemStack setLockNBT(ItemStack itemStack, String playerName) {
        NBTItem nbtItem = new NBTItem(itemStack);
        nbtItem.setString(ItemTags.NBT_LOCK_OWNER, playerName);
        // Callers must keep the returned stack rather than the argument, as build does.
        return nbtItem.getItem();
    }

    public static ItemStack setExpireNBT(ItemStack itemStack, long expireTimestamp) {
        NBTItem nbtItem = new NBTItem(itemStack);
        nbtItem.setLong(ItemTags.NBT_EXPIRE_TIME, expireTimestamp);
        return nbtItem.getItem();
    }

    public static ItemStack addLockLore(ItemControl plugin, ItemStack itemStack, String playerName) {
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            // A stack without meta, such as air, gets no lore, but any NBT already written stays
            // on it.
            return itemStack;
        }
        // Existing lore is kept and the new lines go after it, so in build the lock lines come
        // before the time lines. Each format line has {player} filled in and its & colour codes
        // translated.
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        for (String line : plugin.getConfigManager().getLockLoreFormat()) {
            lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("{player}", playerName)));
        }
        meta.setLore(lore);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static ItemStack addTimeLore(ItemControl plugin, ItemStack itemStack, long expireTimestamp) {
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            return itemStack;
        }
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // The timestamp is formatted once, and the same string fills every {time} placeholder.
        String timeString = TimeUtil.formatTimestamp(expireTimestamp);
        for (String line : plugin.getConfigManager().getTimeLoreFormat()) {
            lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("{time}", timeString)));
        }
        meta.setLore(lore);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static void giveStacks(Player player, ItemStack itemStack, int totalAmount) {
        // The floor of 1 keeps the loop from running forever if the maximum stack size is zero.
        // For example, 150 items with a maximum of 64 are given as 64, 64 and 22; a total of zero
        // or less gives nothing.
        int maxStackSize = Math.max(1, itemStack.getMaxStackSize());
        int remaining = totalAmount;
        while (remaining > 0) {
            ItemStack giveItem = itemStack.clone();
            int giveAmount = Math.min(remaining, maxStackSize);
            giveItem.setAmount(giveAmount);
            IPlayer.giveItem(player, giveItem);
            remaining -= giveAmount;
        }
    }
}
