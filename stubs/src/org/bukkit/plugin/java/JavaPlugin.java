// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

import standin.HostServer;

public abstract class JavaPlugin implements Plugin {

    private static final SimpleFormatter FORMAT = new SimpleFormatter();

    private HostServer server;
    private PluginLoader loader;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private Logger logger;
    private FileConfiguration config;
    private volatile boolean enabled;

    /** Called by the plugin manager once the plug-in is created. */
    public final void init(final HostServer server, PluginLoader loader, PluginDescriptionFile description,
                           File dataFolder, File file) {
        this.server = server;
        this.loader = loader;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                if (!isLoggable(record.getLevel())) return;
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                StringWriter trace = new StringWriter();
                if (record.getThrown() != null) record.getThrown().printStackTrace(new PrintWriter(trace));
                server.print("[" + getName() + "] " + level + FORMAT.formatMessage(record)
                        + (trace.getBuffer().length() > 0 ? "\n" + trace : ""));
            }
        };
        logger.setLevel(Level.INFO);
    }

    public final Server getServer() {
        return server;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final PluginLoader getPluginLoader() {
        return loader;
    }

    /** Enables or disables the plug-in, running onEnable or onDisable. */
    public final void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        if (value) onEnable();
        else onDisable();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginManager().getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void saveResource(String path, boolean replace) {
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + file);
        File out = new File(dataFolder, path);
        if (out.exists() && !replace) {
            logger.warning("Could not save " + out.getName() + " to " + out + " because it already exists.");
            return;
        }
        try {
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    /** A file of the plug-in's own jar, or null. */
    public InputStream getResource(String name) {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry(name);
            if (entry == null) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = jar.getInputStream(entry)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            return new ByteArrayInputStream(bytes.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
