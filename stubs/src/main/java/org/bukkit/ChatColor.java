// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit;

import java.util.regex.Pattern;

/** Colour codes are a section sign followed by one of 0-9, a-f, k-o, r or x. */
public enum ChatColor {
    ;

    private static final Pattern CODE = Pattern.compile("(?i)§[0-9a-fk-orx]");

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }

    /** Turns altChar followed by a code character into the section sign and that character. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
