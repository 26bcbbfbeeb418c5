package dev.zenladex.pluginhub;

import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Schedules work on both classic Bukkit/Paper (BukkitScheduler) and
 * Folia (region-aware schedulers). Uses reflection for the Folia-only API so the
 * plugin still loads on servers without it.
 */
public final class SchedulerAdapter {

    private final Plugin plugin;
    private final boolean folia;

    // Folia schedulers (held as Object to avoid compile-time link on Bukkit-only servers)
    private Object asyncScheduler;
    private Object globalScheduler;
    private Method asyncRunNow;
    private Method globalRun;
    private Method globalRunDelayed;
    private Method entityGetScheduler;
    private Method entityRun;

    public SchedulerAdapter(Plugin plugin, boolean folia) {
        this.plugin = plugin;
        // The adapter uses the Folia path only if every reflective lookup succeeds. Otherwise all
        // calls go through BukkitScheduler, and its errors are only logged.
        boolean ok = false;
        if (folia) {
            try {
                // These are static methods, hence the null target.
                asyncScheduler = Bukkit.class.getMethod("getAsyncScheduler").invoke(null);
                globalScheduler = Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);

                Class<?> asyncClazz = Class.forName("io.papermc.paper.threadedregions.scheduler.AsyncScheduler");
                Class<?> globalClazz = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
                Class<?> entityClazz = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");

                asyncRunNow = asyncClazz.getMethod("runNow", Plugin.class, Consumer.class);
                globalRun = globalClazz.getMethod("run", Plugin.class, Consumer.class);
                globalRunDelayed = globalClazz.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
                entityGetScheduler = Entity.class.getMethod("getScheduler");
                // The signature is (plugin, task, retired callback). See runAtEntity.
                entityRun = entityClazz.getMethod("run", Plugin.class, Consumer.class, Runnable.class);
                ok = true;
            } catch (Throwable t) {
                plugin.getLogger().log(Level.SEVERE, "Failed to hook Folia schedulers, tasks may fail!", t);
            }
        }
        // This is false on non-Folia servers and also when hooking failed.
        this.folia = folia && ok;
    }

    /** Runs async off the server thread (network / disk work). */
    public void runAsync(Runnable task) {
        if (folia) {
            // Folia schedulers take a Consumer of the scheduled task, so the Runnable is wrapped.
            invoke(asyncRunNow, asyncScheduler, plugin, wrap(task));
        } else {
            try {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
            } catch (Throwable t) {
                warn(t);
            }
        }
    }

    /** Runs on the global tick (non-entity-specific work). */
    public void runGlobal(Runnable task) {
        if (folia) {
            invoke(globalRun, globalScheduler, plugin, wrap(task));
        } else {
            try {
                Bukkit.getScheduler().runTask(plugin, task);
            } catch (Throwable t) {
                warn(t);
            }
        }
    }

    /** Runs on the global tick after {@code delayTicks}. */
    public void runGlobalDelayed(Runnable task, long delayTicks) {
        if (folia) {
            invoke(globalRunDelayed, globalScheduler, plugin, wrap(task), delayTicks);
        } else {
            try {
                Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
            } catch (Throwable t) {
                warn(t);
            }
        }
    }

    /**
     * Runs synchronously on the region/thread that owns {@code entity}. Use this
     * whenever touching the player, opening their inventory, or mutating the world
     * near them. Falls back to the main thread on classic Bukkit.
     */
    public void runAtEntity(Entity entity, Runnable task) {
        if (folia) {
            try {
                // The result of run is discarded. With no retired callback, a task that Folia does
                // not run for this entity is dropped without any log.
                Object scheduler = entityGetScheduler.invoke(entity);
                // No retired callback (null)
                entityRun.invoke(scheduler, plugin, wrap(task), null);
            } catch (Throwable t) {
                warn(t);
            }
        } else {
            try {
                // The entity is ignored here. The task runs on the main thread on a later tick,
                // never inline, even when the caller is already on it.
                Bukkit.getScheduler().runTask(plugin, task);
            } catch (Throwable t) {
                warn(t);
            }
        }
    }

    private Consumer<Object> wrap(final Runnable task) {
        return new Consumer<Object>() {
            @Override
            public void accept(Object s) {
                // The scheduled-task argument is unused.
                task.run();
            }
        };
    }

    private void invoke(Method method, Object target, Object... args) {
        try {
            // Failures are logged, never rethrown, so callers cannot tell that a task was not
            // scheduled.
            method.invoke(target, args);
        } catch (Throwable t) {
            warn(t);
        }
    }

    private void warn(Throwable t) {
        plugin.getLogger().log(Level.WARNING, "Failed to schedule a task", t);
    }
}
