// Stand-in: the main class of every jar that the web API replacement (ApiMirror) makes for a download.
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public class MirrorPlugin extends JavaPlugin {
}
