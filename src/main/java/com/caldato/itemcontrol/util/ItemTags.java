/*
 * Reads the lock-owner and expiry NBT tags of an item into an immutable snapshot. read first tries
 * the reflectively found NBT.get, which passes the item's compound to READER, and READER builds
 * the snapshot through fromCompound. If that method is missing, throws, or returns anything other
 * than an ItemTags, read falls back to wrapping the item in NBTItem. Items that carry neither tag
 * get the shared NONE.
 */
package com.caldato.itemcontrol.util;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.lang.reflect.Method;
import java.util.function.Function;

import org.bukkit.inventory.ItemStack;

/**
 * ItemControl 物品 NBT 标签（过期时间与锁定归属）的只读快照。
 *
 * <p>若运行时 NBTAPI 提供 {@code NBT.get(ItemStack, Function)}，则经反射调用它读取；
 * 否则回退为 {@code new NBTItem(item)} 读取。</p>
 */
public final class ItemTags {

    /**
     * These keys must match the ones ItemBuilder writes in setLockNBT and setExpireNBT.
     */
    public static final String NBT_LOCK_OWNER = "ic_lock_owner";
    public static final String NBT_EXPIRE_TIME = "ic_expire_time";

    /**
     * The has-flags tell a missing tag apart from a stored value: an absent expiry reads as 0 and
     * an absent owner as null.
     */
    public final boolean hasExpire;
    public final long expireTime;
    public final boolean hasOwner;
    public final String owner;

    /** 表示"无过期、无归属"的共享空快照。 */
    public static final ItemTags NONE = new ItemTags(false, 0L, false, null);

    private ItemTags(boolean hasExpire, long expireTime, boolean hasOwner, String owner) {
        this.hasExpire = hasExpire;
        this.expireTime = expireTime;
        this.hasOwner = hasOwner;
        this.owner = owner;
    }

    /** 反射查找到的 {@code NBT.get(ItemStack, Function)}，不可用时为 null。 */
    private static final Method NBT_GET = findReadOnlyGet();

    /** 传给 {@code NBT.get} 的读函数：从 NBTCompound 提取快照。 */
    private static final Function<Object, Object> READER = nbt -> nbt instanceof NBTCompound compound ? fromCompound(compound) : null;

    /** 读取物品的 ItemControl NBT 标签；无 meta 的物品返回 {@link #NONE}。 */
    public static ItemTags read(ItemStack itemStack) {
        // 优先经反射调用 NBT.get
        if (NBT_GET != null) {
            try {
                // The first argument is null because the method is invoked as a static method. The
                // result is whatever READER returned.
                Object result = NBT_GET.invoke(null, itemStack, READER);
                // READER returns null when it is not given a compound, and any such non-snapshot
                // result drops through to the NBTItem fallback.
                if (result instanceof ItemTags tags) {
                    return tags;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // 回退为 NBTItem 读取
            }
        }
        // Returns early without creating an NBTItem when the item has no meta.
        if (!itemStack.hasItemMeta()) {
            return NONE;
        }
        return fromCompound(new NBTItem(itemStack));
    }

    /** 从 NBTCompound 提取快照；两个标签都没有时返回 {@link #NONE}。 */
    private static ItemTags fromCompound(NBTCompound nbt) {
        boolean hasExpire = nbt.hasKey(NBT_EXPIRE_TIME);
        // Each key is checked before it is read, so absent tags keep their defaults.
        long expire = hasExpire ? nbt.getLong(NBT_EXPIRE_TIME) : 0L;
        boolean hasOwner = nbt.hasKey(NBT_LOCK_OWNER);
        String owner = hasOwner ? nbt.getString(NBT_LOCK_OWNER) : null;
        if (!hasExpire && !hasOwner) {
            return NONE;
        }
        return new ItemTags(hasExpire, expire, hasOwner, owner);
    }

    /**
     * 反射定位 {@code NBT.get(ItemStack, Function)}。
     * 找不到时返回 null。
     */
    private static Method findReadOnlyGet() {
        try {
            // Loading the class by name lets a runtime without it end up with a null NBT_GET.
            // Catching Throwable also covers linkage errors, and the lookup runs once, when the
            // class is initialised.
            Class<?> nbt = Class.forName("de.tr7zw.nbtapi.NBT");
            return nbt.getMethod("get", ItemStack.class, Function.class);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 当前运行时 NBTAPI 是否提供 {@code NBT.get(ItemStack, Function)}。 */
    public static boolean isReadOnlyAvailable() {
        return NBT_GET != null;
    }
}
