// Stand-in for NBT-API: tags are kept in the stand-in ItemStack's meta.
package de.tr7zw.nbtapi;

import java.util.Map;

/** Named tag values; a missing long reads as 0 and a missing string as null. */
public abstract class NBTCompound {

    protected abstract Map<String, Object> read();

    protected abstract void write(String key, Object value);

    public boolean hasKey(String key) {
        return read().containsKey(key);
    }

    public String getString(String key) {
        Object value = read().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Long getLong(String key) {
        return read().get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public void setString(String key, String value) {
        write(key, value);
    }

    public void setLong(String key, Long value) {
        write(key, value);
    }
}
