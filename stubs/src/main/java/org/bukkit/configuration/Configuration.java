// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit.configuration;

/** A tree of values read by dotted paths. */
public interface Configuration {

    Object get(String path);

    void addDefault(String path, Object value);

    void setDefaults(Configuration defaults);
}
