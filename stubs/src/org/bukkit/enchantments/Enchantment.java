// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.enchantments;

public class Enchantment {

    public static final Enchantment DURABILITY = new Enchantment("DURABILITY");

    private final String name;

    protected Enchantment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
