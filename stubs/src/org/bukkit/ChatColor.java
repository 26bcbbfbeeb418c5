// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Only two colours exist here; Bukkit's ChatColor has all sixteen colours and the formats.
     */
    RED('c'), WHITE('f');

    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char alt, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            if (chars[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
