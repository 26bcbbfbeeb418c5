/*
 * Handles the plugin's command by routing on its first argument, lowercased, and treats no
 * argument as "gui". Each branch checks for a player sender where a menu or chat input is needed,
 * then checks the required permission, and only then acts through the plugin's services. Every
 * path returns true, including unknown subcommands, so the server never prints its own usage text.
 * Tab completion offers only the subcommands the sender is permitted to use, filtered by the typed
 * prefix.
 */
package dev.zenladex.pluginhub.command;

import dev.zenladex.pluginhub.Lang;
import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;
import dev.zenladex.pluginhub.gui.MainMenu;
import dev.zenladex.pluginhub.gui.SettingsMenu;
import dev.zenladex.pluginhub.service.ChatInputService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginHubCommand implements CommandExecutor, TabCompleter {

    private final PluginHub plugin;

    public PluginHubCommand(PluginHub plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command opens the menu, and "LIST" matches like "list".
        String sub = args.length == 0 ? "gui" : args[0].toLowerCase(Locale.ROOT);
        Lang lang = plugin.lang();

        if ("gui".equals(sub)) {
            // The sender type is checked before permission, so the console gets the players-only
            // message even if it holds the permission.
            if (!(sender instanceof Player)) {
                lang.send(sender, "general.players-only");
                return true;
            }
            if (!sender.hasPermission("pluginhub.use")) {
                lang.send(sender, "general.no-permission");
                return true;
            }
            // The menu opens before prefetching starts, so the player sees it at once and it is
            // redrawn when the callback fires.
            new MainMenu(plugin, (Player) sender).open();
            // Меню открывается сразу; после подгрузки состояния все меню перерисовываются.
            plugin.state().prefetchAll(new Runnable() {
                @Override public void run() {
                    plugin.refreshAllMenus();
                }
            });
            return true;
        }

        if ("list".equals(sub)) {
            if (!sender.hasPermission("pluginhub.use")) {
                lang.send(sender, "general.no-permission");
                return true;
            }
            // The header counts every catalog entry, whatever its install state.
            sender.sendMessage(lang.prefix() + lang.msg("list.header", "{count}", String.valueOf(plugin.catalog().size())));
            for (CatalogEntry entry : plugin.catalog().all()) {
                Plugin installed = plugin.state().findInstalled(entry);
                String status;
                // Pending takes precedence, so an installed, enabled entry with a pending change
                // shows as pending.
                if (plugin.state().isPending(entry.getId())) status = lang.msg("status.pending");
                else if (installed == null) status = lang.msg("status.not-installed");
                else if (installed.isEnabled()) status = lang.msg("status.enabled");
                else status = lang.msg("status.disabled");
                // The version is shown whenever the plugin is installed, independently of the
                // chosen status.
                String info = installed != null
                        ? lang.msg("list.info-version", "{version}", installed.getDescription().getVersion())
                        : lang.msg("list.info-none");
                sender.sendMessage(lang.msg("list.line", "{status}", status, "{plugin}", entry.getName(), "{info}", info));
            }
            return true;
        }

        if ("search".equals(sub)) {
            if (!(sender instanceof Player)) {
                lang.send(sender, "general.players-only");
                return true;
            }
            if (!sender.hasPermission("pluginhub.use")) {
                lang.send(sender, "general.no-permission");
                return true;
            }
            // Search can be switched off with search.enabled, which defaults to true.
            if (!plugin.getConfig().getBoolean("search.enabled", true)) {
                lang.send(sender, "search.disabled");
                return true;
            }
            Player player = (Player) sender;
            // With no query words the player is asked to type one in chat.
            if (args.length < 2) {
                // Без запроса — ждём ввод в чат.
                plugin.chatInput().prompt(player, new ChatInputService.Callback() {
                    @Override public void onInput(String query) {
                        // A null query means the prompt ended without input, and only a message is
                        // sent.
                        if (query == null) {
                            plugin.lang().send(player, "search.cancelled");
                            return;
                        }
                        plugin.openSearch(player, query);
                    }
                });
                return true;
            }
            // Remaining arguments are joined with single spaces, so "search world edit" searches
            // for "world edit".
            StringBuilder q = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                if (q.length() > 0) q.append(' ');
                q.append(args[i]);
            }
            plugin.openSearch(player, q.toString());
            return true;
        }

        if ("settings".equals(sub)) {
            if (!(sender instanceof Player)) {
                lang.send(sender, "general.players-only");
                return true;
            }
            if (!sender.hasPermission("pluginhub.admin")) {
                lang.send(sender, "general.no-permission");
                return true;
            }
            new SettingsMenu(plugin, (Player) sender, null).open();
            return true;
        }

        if ("check".equals(sub)) {
            if (!sender.hasPermission("pluginhub.admin")) {
                lang.send(sender, "general.no-permission");
                return true;
            }
            // No players-only check here, so the console can run an update check.
            plugin.updates().check(sender);
            return true;
        }

        if ("reload".equals(sub)) {
            if (!sender.hasPermission("pluginhub.admin")) {
                lang.send(sender, "general.no-permission");
                return true;
            }
            plugin.reloadAll();
            lang.send(sender, "msg.reloaded");
            return true;
        }

        // Help needs no permission and works from the console.
        if ("help".equals(sub)) {
            for (String line : lang.lore("help")) sender.sendMessage(line);
            return true;
        }

        // Unknown subcommands still return true after the message.
        lang.send(sender, "general.unknown-command");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed; later positions get an empty list.
        if (args.length != 1) return Collections.emptyList();
        List<String> subs = new ArrayList<>();
        if (sender.hasPermission("pluginhub.use")) {
            subs.add("gui");
            subs.add("search");
            subs.add("list");
        }
        if (sender.hasPermission("pluginhub.admin")) {
            subs.add("settings");
            subs.add("check");
            subs.add("reload");
        }
        // Help is offered to everyone, matching the permission-free branch in onCommand.
        subs.add("help");
        // Matching is a lowercase prefix test, so "RE" completes to "reload" for a sender with the
        // admin permission.
        String current = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String sub : subs) {
            if (sub.startsWith(current)) out.add(sub);
        }
        return out;
    }
}
