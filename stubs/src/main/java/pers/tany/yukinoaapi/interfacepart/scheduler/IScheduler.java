// Stand-in for YukiNoaAPI, with only the members ItemControl calls, doing the real work on the stand-in server.
package pers.tany.yukinoaapi.interfacepart.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Region-aware scheduling. The stand-in server is not Folia, so entity and global tasks all run
 * on the main thread through the server's scheduler. Delays are in ticks.
 */
public final class IScheduler {

    private IScheduler() {
    }

    /** A scheduled task that can be cancelled. */
    public static final class Task {
        private volatile BukkitTask handle;

        public void cancel() {
            handle.cancel();
        }
    }

    public static boolean isFolia() {
        return false;
    }

    /** Without Folia the main thread owns every entity. */
    public static boolean isOwnedByCurrentRegion(Entity entity) {
        return true;
    }

    public static void runAtEntity(Plugin plugin, Entity entity, Runnable task) {
        runAtEntityLater(plugin, entity, task, null, 0L);
    }

    public static void runAtEntityLater(Plugin plugin, Entity entity, Runnable task, long delay) {
        runAtEntityLater(plugin, entity, task, null, delay);
    }

    /** When the entity is gone by then (a player who left), retired runs instead of task. */
    public static void runAtEntityLater(Plugin plugin, Entity entity, Runnable task, Runnable retired, long delay) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (entity.isValid()) {
                task.run();
            } else if (retired != null) {
                retired.run();
            }
        }, delay);
    }

    public static void runGlobal(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    public static void runGlobalLater(Plugin plugin, Runnable task, long delay) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    /** Runs the task off the main thread after delay, then every period, until cancelled. */
    public static Task runAsyncTimer(Plugin plugin, Consumer<Task> task, long delay, long period) {
        Task handle = new Task();
        handle.handle = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> task.accept(handle), delay, period);
        return handle;
    }
}
