// Stand-in for Bukkit's BukkitScheduler: queued tasks run at the next tick, which the stand-in
// server makes after each input line.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private int lastId;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		tasks.add(task);
		return ++lastId;
	}

	public void tick() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
	}
}
