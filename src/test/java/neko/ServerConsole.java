package neko;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Launcher;

/**
 * The console of a running server, for the tests: lines go in, and its output is awaited in order.
 */
public abstract class ServerConsole {
	protected final StringBuffer output = new StringBuffer();
	private int mark;

	public abstract void send(String line);

	/** Waits up to 20 s for the text after the last one awaited, and returns the output up to it. */
	public String await(String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			int at = output.indexOf(text, mark);
			if (at >= 0) {
				String seen = output.substring(mark, at + text.length());
				mark = at + text.length();
				return seen;
			}
		}
		throw new AssertionError("Not seen: " + text + "\n--- since the last match ---\n" + output.substring(mark));
	}

	public String run(String line, String expected) throws InterruptedException {
		send(line);
		return await(expected);
	}

	/** Sends the line and returns what the server printed in the next second. */
	public String runQuietly(String line) throws InterruptedException {
		int start = output.length();
		send(line);
		Thread.sleep(1_000);
		mark = output.length();
		return output.substring(start);
	}

	/** The number of the menu button with that label, in a menu as the server printed it. */
	public static String button(String menu, String label) {
		Matcher matcher = Pattern.compile("\\[(\\d+)] " + Pattern.quote(label)).matcher(menu);
		if (!matcher.find()) throw new AssertionError("No button " + label + " in\n" + menu);
		return matcher.group(1);
	}

	/** A copy of the stand-in's data folder whose config points at these ports. */
	public static Path stageData(Path target, int mongoPort, int httpPort) throws Exception {
		Launcher.copy(Path.of("stubs/data"), target);
		Path config = target.resolve("repos/example-owner/nekocfg/config.json");
		Files.writeString(config, Files.readString(config).replace("27017", "" + mongoPort).replace("8765", "" + httpPort));
		return target;
	}
}
