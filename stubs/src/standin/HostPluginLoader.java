// Stand-in, not Bukkit itself: the host's plug-in loader, implementing Bukkit's PluginLoader interface.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public class HostPluginLoader implements PluginLoader {

    @Override
    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException(file.getName() + " does not contain plugin.yml");
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        } catch (IOException e) {
            throw new InvalidDescriptionException(file.getName() + ": " + e.getMessage());
        }
    }
}
