/*
 * Runs the built plugin jar in a separate JVM, which loads it from a mods folder, and talks to
 * that process through its stdin. A reader thread copies the process's merged output into the
 * shared ServerConsole buffer. The tests are ordered because they follow one server's life:
 * console checks before start, nstart, an update triggered by hand, then shutdown. A gamemode
 * compiled from CHILD during setup is served as the latest release jar of neko-child and is
 * downloaded at start and again on each reload.
 */
package neko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The README's start: the stand-in server runs as its own process and loads the built plugin jar
 * from a mods folder; a child gamemode jar is served as the latest release of "neko-child".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerIT {
	/**
	 * A gamemode named Child, reached by the keywords child or chd, whose wave/wv command replies
	 * "child waves". Waves is a second top-level class, so the jar has to carry both class files.
	 */
	static final String CHILD = """
			package neko;

			import neko.anc.contracts.abstracts.GamemodeHandler;
			import neko.anc.type.CommandExecutor;

			public class NekoGamemode extends GamemodeHandler {
				public NekoGamemode() {
					super("Child");
					getCommandExecutor().addCommand("wave, wv", new CommandExecutor.NPCExecute(1, "Wave", p -> Waves.send(p)));
				}

				public String getCommandKeyword() {
					return "child, chd";
				}

				public String getCommandDescription() {
					return "Child gamemode";
				}
			}

			class Waves {
				static void send(mindustry.gen.Player p) {
					p.sendMessage("child waves");
				}
			}
			""";

	static Process process;
	static PrintStream input;
	static Path data;
	/**
	 * Lines go to the child process's stdin, and its output is appended to this console's buffer
	 * by the reader thread.
	 */
	static ServerConsole server = new ServerConsole() {
		@Override
		public void send(String line) {
			input.println(line);
		}
	};

	/**
	 * Binds port 0 to have the OS choose an unused port, then closes the socket at once so the
	 * child process can bind that port.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static Path updateFile() {
		// The gamemode config whose "updated" flag the server reads to take an update and then
		// writes back as false.
		return data.resolve("repos/example-owner/nekocfg/gamemode/survival.json");
	}

	static void buildChildJar(Path work) throws Exception {
		Path source = Files.createDirectories(work.resolve("src/neko")).resolve("NekoGamemode.java");
		Files.writeString(source, CHILD);
		// Compiled against the test classpath so that GamemodeHandler and CommandExecutor resolve.
		// An exit code of 0 means the compile succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", work.resolve("classes").toString(), source.toString()));
		// The jar is written into the data folder under releases/<owner>/<repo>, the location
		// staged for the release served for neko-child.
		Path release = Files.createDirectories(data.resolve("releases/example-owner/neko-child"));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(release.resolve("neko-child.jar")))) {
			for (String name : new String[] {"NekoGamemode", "Waves"}) {
				jar.putNextEntry(new ZipEntry("neko/" + name + ".class"));
				jar.write(Files.readAllBytes(work.resolve("classes/neko/" + name + ".class")));
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		Path work = Files.createTempDirectory("neko-it");
		int mongoPort = freePort(), httpPort = freePort();
		// Both ports are chosen before staging so that the copied config.json already points at
		// them.
		data = ServerConsole.stageData(Files.createDirectories(work.resolve("data")), mongoPort, httpPort);
		buildChildJar(work);
		Path mods = Files.createDirectories(work.resolve("mods"));
		// Takes the plugin jar from target/neko-plugin.jar, so it must be built before this test
		// runs.
		Files.copy(Path.of("target/neko-plugin.jar"), mods.resolve("neko-plugin.jar"));

		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dneko.github.api=http://127.0.0.1:" + httpPort, "-Dstubs.mongo.port=" + mongoPort, "-Dstubs.data=" + data,
				"-jar", "stubs/target/neko-stubs.jar", mods.toString())
				.redirectErrorStream(true).start();
		// Autoflush sends each console line to the child as soon as it is printed.
		input = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = lines.readLine()) != null; ) {
					System.out.println(line);
					// Each line is stored with a newline, so awaited texts can span lines as they
					// would on a console.
					server.output.append(line).append('\n');
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
		// No test begins until the plugin has been loaded from the mods folder.
		server.await("Loaded plugin neko.NekoPlugin from neko-plugin.jar");
	}

	@AfterAll
	static void stop() {
		// Forced stop for the case where the shutdown test did not end the process.
		process.destroyForcibly();
	}

	@Test
	@Order(1)
	void theConsoleGetsNstartAndTriggerUpdateAndNstartChecksItsInput() throws Exception {
		// Before start, help lists both nstart, with its three arguments, and trigger_update. A
		// bare nstart gives an error, and an unknown start type gives a warning.
		String help = server.run("help", "trigger_update");
		assertTrue(help.contains("nstart [rtype] [init_token] [cfg_file_path]"), help);
		server.run("nstart", "[E] [Neko Plugin]: Invalid startup input.");
		server.run("nstart Fast a b", "[W] [Neko Plugin]: Invalid starting input. Please check.");
	}

	@Test
	@Order(2)
	void nstartLoadsTheConfigStartsEveryPartAndTakesTheUpdateOnce() throws Exception {
		// The awaited messages follow the start order: config permissions, download of map 1, the
		// survival gamemode, download of the child jar, then the version line.
		server.run("nstart Dev test-token survival.json", "Server will start after 3 seconds.");
		server.await("Updating config permisson.");
		server.await("Map 1 downloaded");
		server.await("Gamemode start - Name: survival");
		server.await("Downloaded neko-child.jar from example-owner/neko-child");
		server.await("Server started. Server version: 1.0.0");
		// Once the server has started, nstart is gone from help.
		assertFalse(server.run("help", "ns [param...]").contains("nstart"));
		// The flag is written back with Jackson's pretty printer, which puts a space on both sides
		// of the colon.
		assertTrue(Files.readString(updateFile()).contains("\"updated\" : false"));
		server.run("ns world list all gamemode", "-- List all gamemode --");
		server.await("child");
	}

	@Test
	@Order(3)
	void triggerUpdateReloadsKeepingTheChildGamemodes() throws Exception {
		// Waits until the scheduled update's first run has passed, so the flag set next is taken
		// by trigger_update.
		Thread.sleep(2_000); // past the scheduled update's first run, 1 s after the start
		Files.writeString(updateFile(), "{\"updated\": true}");
		server.run("trigger_update", "Server reloaded.");
		server.await("Downloaded neko-child.jar");
		String chat = server.runQuietly("uma: language change");
		// Right after the reload, uma's command opens the menu and is not told to wait.
		assertTrue(chat.contains("[to uma] menu 0: Language") && !chat.contains("Please wait"), chat);
		assertTrue(Files.readString(updateFile()).contains("\"updated\" : false"));
		server.run("ns gamemode lag", "-- List all gamemodes --");
		server.await("child");

		// Only the active gamemode's commands work: /wv answers under child, and /wave is unknown
		// again once survival is back.
		server.run("ns world change gamemode child", "Gamemode start - Name: child");
		server.run("vic: /wv", "[to vic] child waves");
		server.run("ns world change gamemode survival", "Gamemode start - Name: survival");
		server.run("vic: /wave", "[to vic] /wave: unknownCommand");
	}

	@Test
	@Order(4)
	void shutdownStopsEveryPartAndExits() throws Exception {
		server.run("ns shutdown", "Server shutdown complete. Bye bye meow~");
		// Shutdown has to end the process within 10 s with exit code 0.
		assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
	}
}
