/*
 * Runs named repeating and one-shot jobs on a 20-thread scheduled pool and maps each name to its
 * future, so a job can later be cancelled by name. Each job is wrapped so its exceptions are
 * logged instead of escaping, and a shared counter tracks how many wrapped jobs are running. Names
 * are made unique on insert, so callers must keep the returned name to cancel the right job.
 */
package neko.NekoTypes.types;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.nstatic.NekoLog;

public class TaskManager extends NekoConstructor {
	public static final String className = "Task Manager";
	private static final int MAX_CONCURRENT_TASKS = 20;
	private final ScheduledExecutorService scheduler;
	private final Map<String, ScheduledFuture<?>> taskMap;
	private final AtomicInteger runningTaskCount;

	public TaskManager() {
		this.scheduler = Executors.newScheduledThreadPool(MAX_CONCURRENT_TASKS);
		this.taskMap = new HashMap<>();
		this.runningTaskCount = new AtomicInteger(0);
	}

	public String scheduleTask(String taskName, Runnable runnable, long initialDelay, long period) {
		// Delay and period are in milliseconds. A duplicate name gets a suffix, so a second
		// "Task1" is stored as "Task1(1)".
		taskName = getUniqueTaskName(taskName);
		ScheduledFuture<?> scheduledTask = scheduler.scheduleAtFixedRate(createTaskWrapper(runnable), initialDelay, period, TimeUnit.MILLISECONDS);
		taskMap.put(taskName, scheduledTask);
		return taskName;
	}

	public String scheduleOneTimeTask(String taskName, Runnable runnable, long delay) {
		taskName = getUniqueTaskName(taskName);
		ScheduledFuture<?> scheduledTask = scheduler.schedule(createTaskWrapper(runnable), delay, TimeUnit.MILLISECONDS);
		taskMap.put(taskName, scheduledTask);
		return taskName;
	}

	public boolean cancelTask(String taskName) {
		// Entries leave the map only here, so a finished one-time task keeps its name taken.
		// cancel(true) interrupts a run in progress, and false comes back for unknown, finished or
		// already-cancelled tasks.
		ScheduledFuture<?> scheduledTask = taskMap.remove(taskName);
		return scheduledTask != null && scheduledTask.cancel(true);
	}

	public void listTasks() {
		taskMap.keySet().forEach(taskName -> System.out.println("Task name: " + taskName));
	}

	@Override
	public void shutdown() {
		scheduler.shutdown();
		try {
			// Gives running jobs up to one second to end before interrupting them.
			if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
				scheduler.shutdownNow();
			}
		} catch (InterruptedException e) {
			scheduler.shutdownNow();
		}
	}

	private String getUniqueTaskName(String taskName) {
		String originalTaskName = taskName;
		int suffix = 1;

		while (taskMap.containsKey(taskName)) {
			// Suffixes count up from 1 until one is free: with "A" and "A(1)" taken, "A" becomes
			// "A(2)".
			taskName = originalTaskName + "(" + (suffix++) + ")";
		}

		if (!taskName.equals(originalTaskName)) {
			NekoLog.warn(className, "Task name already taken. Renamed to: @.", taskName);
		}

		return taskName;
	}

	private Runnable createTaskWrapper(Runnable runnable) {
		return () -> {
			int currentTasks = runningTaskCount.incrementAndGet();
			try {
				if (currentTasks > MAX_CONCURRENT_TASKS) {
					NekoLog.warn(className, "Task running count reach limit (@/@)", MAX_CONCURRENT_TASKS, currentTasks);
				}
				runnable.run();
			} catch (Exception e) {
				NekoLog.error(className, "An error occurred", e);
			} finally {
				// Decrementing in finally keeps the counter balanced when the job throws.
				runningTaskCount.decrementAndGet();
			}
		};
	}

	public static void main(String[] args) throws InterruptedException {
		TaskManager taskScheduler = new TaskManager();

		// Task2 throws about half the time yet keeps running through the wrapper until it is
		// cancelled after ten seconds, so the final list prints only Task1.
		taskScheduler.scheduleTask("Task1", () -> System.out.println("Task 1 running"), 0, 1000);
		String taskName2 = taskScheduler.scheduleTask("Task2", () -> {
			System.out.println("Task 2 running");
			if (Math.random() < 0.5) {
				throw new RuntimeException("Simulated error in Task 2");
			}
		}, 0, 2000);

		Thread.sleep(10000);
		taskScheduler.cancelTask(taskName2);

		Thread.sleep(5000);
		taskScheduler.listTasks();
		taskScheduler.shutdown();
	}
}
