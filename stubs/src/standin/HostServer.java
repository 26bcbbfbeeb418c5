// Stand-in, not a Minecraft server: the console server's host, which implements Bukkit's Server interface.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * The server a plug-in runs in: its players, plug-ins, scheduler and console. Sync tasks run one at
 * a time on one main thread, in 50 ms ticks; async tasks on a pool.
 */
public class HostServer implements Server {

    /**
     * One shared object for every scheduled task, where Bukkit gives each task its own.
     */
    private static final BukkitTask TASK = new BukkitTask() { };

    private final String mcVersion;
    private final File pluginsFolder;
    private final PrintStream out;
    private final HostPluginManager pluginManager = new HostPluginManager(this);
    private final Map<UUID, HostPlayer> players = new ConcurrentHashMap<>();
    private final ScheduledThreadPoolExecutor main = new ScheduledThreadPoolExecutor(1, r -> new Thread(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger pending = new AtomicInteger();
    private volatile Thread mainThread;

    private final BukkitScheduler scheduler = new BukkitScheduler() {
        @Override
        public BukkitTask runTask(Plugin plugin, Runnable task) {
            return runTaskLater(plugin, task, 0);
        }

        @Override
        public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
            pending.incrementAndGet();
            try {
                main.schedule(tracked(task), Math.max(0, delayTicks) * 50, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                pending.decrementAndGet();
                throw e;
            }
            return TASK;
        }

        @Override
        public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
            pending.incrementAndGet();
            try {
                async.execute(tracked(task));
            } catch (RejectedExecutionException e) {
                pending.decrementAndGet();
                throw e;
            }
            return TASK;
        }
    };

    /** The console: it holds every permission and prints what it is told. */
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public HostServer(String mcVersion, File pluginsFolder, PrintStream out) {
        this.mcVersion = mcVersion;
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        // As Bukkit cancels a plug-in's tasks when it is disabled, tasks still waiting at shutdown never run.
        main.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        main.execute(() -> mainThread = Thread.currentThread());
    }

    @Override
    public String getBukkitVersion() {
        return mcVersion + "-R0.1-SNAPSHOT";
    }

    @Override
    public String getVersion() {
        return "standin (MC: " + mcVersion + ")";
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public boolean getOnlineMode() {
        // Always offline here, where a real server reports its online-mode setting.
        return false;
    }

    @Override
    public Collection<HostPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public HostPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public HostPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public File getUpdateFolderFile() {
        return new File(pluginsFolder, "update");
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new HostInventory(owner, size, title);
    }

    // ---- the host's side ----

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public HostPlayer addPlayer(String name, boolean op, Set<String> permissions) {
        HostPlayer player = new HostPlayer(this, name, op, permissions);
        players.put(player.getUniqueId(), player);
        return player;
    }

    public void removePlayer(HostPlayer player) {
        players.remove(player.getUniqueId());
        player.setOnline(false);
    }

    public HostPlayer getPlayerExact(String name) {
        for (HostPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Prints a line on the console, colour codes stripped. */
    public void print(String line) {
        synchronized (out) {
            out.println(ChatColor.stripColor(line));
        }
    }

    /** Runs the work on the main thread and waits for it, as a command from the console runs. */
    public void runOnMain(Runnable work) throws Exception {
        if (Thread.currentThread() == mainThread || main.isShutdown()) {
            work.run();
            return;
        }
        Future<?> done = main.submit(work);
        done.get();
    }

    /** Waits until no task is queued or running, at most the given time. */
    public void awaitIdle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            quiet = pending.get() == 0 ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    public void shutdown() throws InterruptedException {
        main.shutdown();
        async.shutdown();
        main.awaitTermination(5, TimeUnit.SECONDS);
    }

    private Runnable tracked(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                print("Task threw an exception: " + trace);
            } finally {
                pending.decrementAndGet();
            }
        };
    }
}
