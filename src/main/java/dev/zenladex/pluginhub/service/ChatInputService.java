package dev.zenladex.pluginhub.service;

import dev.zenladex.pluginhub.PluginHub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Takes a player's next chat line as the answer to a prompt, such as a search query. */
public final class ChatInputService implements Listener {

    /** Receives the typed line, or null when the player typed the cancel word. */
    public interface Callback {
        void onInput(String input);
    }

    private final PluginHub plugin;
    private final Map<UUID, Callback> waiting = new ConcurrentHashMap<>();

    public ChatInputService(PluginHub plugin) {
        this.plugin = plugin;
    }

    /** Asks the player to type the search in chat. A new prompt replaces an older one. */
    public void prompt(Player player, Callback callback) {
        waiting.put(player.getUniqueId(), callback);
        plugin.lang().send(player, "search.prompt", "{cancel}", plugin.lang().msg("search.cancel-word"));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        final Player player = event.getPlayer();
        final Callback callback = waiting.remove(player.getUniqueId());
        if (callback == null) return;
        // The answer is for PluginHub alone, so nobody else sees it.
        event.setCancelled(true);
        final String text = event.getMessage().trim();
        final boolean cancel = text.equalsIgnoreCase(plugin.lang().msg("search.cancel-word"));
        // Chat arrives off the main thread; the callback touches the player, so it runs on theirs.
        plugin.scheduler().runAtEntity(player, new Runnable() {
            @Override
            public void run() {
                callback.onInput(cancel ? null : text);
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        waiting.remove(event.getPlayer().getUniqueId());
    }
}
