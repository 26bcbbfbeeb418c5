// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
