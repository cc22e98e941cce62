// Stand-in for the Minecraft server (the host program): a plain, minimal server that lets ItemControl run.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main-thread tasks run inside tick(), on whichever thread drives the ticks (the console loop, or
 * a test). Async tasks run on daemon worker threads once due; delayed async tasks wait for their
 * tick like the others.
 */
public class StandInScheduler implements BukkitScheduler {

    private final List<Task> queue = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int runningAsync;

    final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final boolean async;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, boolean async, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.async = async;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, boolean async, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, async, delay, period);
        queue.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Async work starts at once, as on a real server, without waiting for a tick.
        Task handle = (Task) schedule(plugin, task, true, 0, -1);
        synchronized (this) {
            queue.remove(handle);
        }
        startAsync(handle);
        return handle;
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    private synchronized void startAsync(Task task) {
        runningAsync++;
        workers.execute(() -> {
            try {
                task.runnable.run();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    runningAsync--;
                    notifyAll();
                }
            }
        });
    }

    /** Cancels every task of the plugin, as a server does when the plugin is disabled. */
    public synchronized void cancelTasks(Plugin plugin) {
        queue.removeIf(task -> {
            if (task.plugin == plugin) {
                task.cancelled = true;
                return true;
            }
            return false;
        });
    }

    /** Advances one tick and runs the main-thread tasks that are due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<Task> it = queue.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.cancelled) {
                    it.remove();
                } else if (task.due <= currentTick) {
                    due.add(task);
                    if (task.period > 0) {
                        task.due = currentTick + task.period;
                    } else {
                        it.remove();
                    }
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.async) {
                startAsync(task);
            } else {
                try {
                    task.runnable.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Waits for every running async task to finish. */
    public synchronized void awaitAsync() {
        while (runningAsync > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private synchronized boolean hasTaskDueNext() {
        return queue.stream().anyMatch(task -> !task.cancelled && task.due <= currentTick + 1);
    }

    /**
     * Runs ticks until no async task is running and no task is due at the next tick, so the
     * replies of a command are all out. Tasks delayed further stay queued.
     */
    public void settle() {
        awaitAsync();
        while (hasTaskDueNext()) {
            tick();
            awaitAsync();
        }
    }

    /** Runs that many ticks, each followed by the async work it started. */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick();
            awaitAsync();
        }
        settle();
    }
}
