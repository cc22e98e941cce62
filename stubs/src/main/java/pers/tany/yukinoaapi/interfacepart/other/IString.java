// Stand-in for YukiNoaAPI, with only the members ItemControl calls, doing the real work on the stand-in server.
package pers.tany.yukinoaapi.interfacepart.other;

import org.bukkit.ChatColor;

public final class IString {

    private IString() {
    }

    /** Turns & colour codes into section-sign codes. */
    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
