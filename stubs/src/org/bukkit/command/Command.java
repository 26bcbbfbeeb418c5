// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.command;

public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
