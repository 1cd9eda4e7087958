/*
 * Runs TaskManager's demo with System.out captured, then counts the lines each task printed to
 * check how often the named tasks repeat and that the cancelled task stops.
 */
package neko.NekoTypes.types;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TaskManagerTest {
	@Test
	void demoRepeatsNamedTasksAndStopsTheCancelledOne() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TaskManager.main(new String[0]);
		} finally {
			// Restored in finally, so output written after a failed demo does not go into the
			// buffer.
			System.setOut(console);
		}
		String printed = out.toString();
		long task1 = printed.lines().filter("Task 1 running"::equals).count();
		long task2 = printed.lines().filter("Task 2 running"::equals).count();
		// Task1 every second for 15 s; Task2, which throws at random, every 2 s until cancelled at 10 s.
		assertTrue(task1 >= 14 && task2 >= 5 && task2 <= 6, printed);
		// Only Task1 is printed by name, because Task2 was cancelled before that output.
		assertTrue(printed.contains("Task name: Task1") && !printed.contains("Task name: Task2"), printed);
	}
}
