// Stand-in, not Bukkit itself: the host's plug-in manager, implementing Bukkit's PluginManager interface.
package standin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads, enables and disables plug-ins, and passes events to their listeners. */
public class HostPluginManager implements PluginManager {

    private final HostServer server;
    private final HostPluginLoader loader = new HostPluginLoader();
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Set<String> grantedByDefault = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> children = new ConcurrentHashMap<>();

    public HostPluginManager(HostServer server) {
        this.server = server;
    }

    @Override
    public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        PluginDescriptionFile description = loader.getPluginDescription(file);
        if (getPlugin(description.getName()) != null) {
            throw new InvalidDescriptionException("a plug-in named " + description.getName() + " is loaded already");
        }
        JavaPlugin plugin;
        try {
            // Each jar's class loader sees only that jar and the host, so plug-ins cannot use each
            // other's classes as they can in Bukkit.
            URLClassLoader classLoader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
            plugin = Class.forName(description.getMain(), true, classLoader).asSubclass(JavaPlugin.class).newInstance();
        } catch (Throwable t) {
            throw new InvalidPluginException(t);
        }
        plugin.init(server, loader, description, new File(file.getParentFile(), description.getName()), file);
        for (Map.Entry<?, ?> command : description.getCommands().entrySet()) {
            Map<?, ?> options = command.getValue() instanceof Map ? (Map<?, ?>) command.getValue() : Collections.emptyMap();
            String name = String.valueOf(command.getKey());
            PluginCommand pluginCommand = new PluginCommand(name, (String) options.get("usage"), plugin);
            // A later label replaces an earlier one, and no plugin:command label is made, unlike
            // Bukkit.
            commands.put(name.toLowerCase(Locale.ROOT), pluginCommand);
            Object aliases = options.get("aliases");
            if (aliases instanceof List) {
                for (Object alias : (List<?>) aliases) commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), pluginCommand);
            }
        }
        for (Map.Entry<?, ?> permission : description.getPermissions().entrySet()) {
            if (!(permission.getValue() instanceof Map)) continue;
            Map<?, ?> options = (Map<?, ?>) permission.getValue();
            String name = String.valueOf(permission.getKey());
            if ("true".equals(String.valueOf(options.get("default")))) grantedByDefault.add(name);
            Set<String> granted = new HashSet<>();
            if (options.get("children") instanceof Map) {
                for (Map.Entry<?, ?> child : ((Map<?, ?>) options.get("children")).entrySet()) {
                    if (Boolean.TRUE.equals(child.getValue())) granted.add(String.valueOf(child.getKey()));
                }
            }
            children.put(name, granted);
        }
        plugins.add(plugin);
        return plugin;
    }

    /** Whether a player given these permissions holds this one: given, a child of one given, or true by default. */
    public boolean permits(Set<String> given, String permission) {
        // Only default true counts, and children go one level deep from given permissions. Bukkit
        // also uses op and not op defaults, negating false children, nested children and children
        // of default permissions.
        if (given.contains(permission) || grantedByDefault.contains(permission)) return true;
        for (String parent : given) {
            Set<String> granted = children.get(parent);
            if (granted != null && granted.contains(permission)) return true;
        }
        return false;
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        // Only listeners are dropped; the plug-in's scheduled tasks keep running, where Bukkit
        // cancels them on disable.
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        return null;
    }

    public PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and they run in registration order with priority and
        // ignoreCancelled unused. Bukkit honours both and also finds non-public declared handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getAnnotation(EventHandler.class) == null || method.getParameterCount() != 1) continue;
            if (!Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Handler(plugin, listener, method));
        }
    }

    public void callEvent(Event event) {
        // No thread check; Bukkit throws when an async event is called on the main thread or a
        // sync one off it.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event) || !handler.plugin.isEnabled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
        }
    }
}
