// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit;

/** A small set of item types; the number is the most one stack holds. */
public enum Material {
    AIR(0), STONE(64), DIRT(64), DIAMOND(64), GOLD_INGOT(64), IRON_INGOT(64), APPLE(64), BREAD(64),
    ARROW(64), ENDER_PEARL(16), SNOWBALL(16), DIAMOND_SWORD(1), IRON_SWORD(1), BOW(1), DIAMOND_PICKAXE(1);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The type of that name in any letter case, or null when there is none. */
    public static Material matchMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equalsIgnoreCase(name)) {
                return material;
            }
        }
        return null;
    }
}
