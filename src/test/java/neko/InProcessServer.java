package neko;

import arc.Core;
import arc.files.Fi;

import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import mindustry.Vars;

import stubs.GitHubStandIn;
import stubs.Launcher;

/**
 * The server stand-in with this plugin, the MongoDB and GitHub stand-ins in this JVM, started with
 * "nstart" as a user does. The plugin keeps its state in statics, so one per test class.
 */
public class InProcessServer extends ServerConsole {
	public final Path data;

	private InProcessServer(Path data) {
		this.data = data;
	}

	public static InProcessServer start() throws Exception {
		PrintStream console = System.out;
		Path data = Files.createTempDirectory("neko-data");
		InProcessServer server = new InProcessServer(data);
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				server.output.append((char) b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				server.output.append(new String(b, off, len));
			}
		}, true));

		int mongoPort = new MongoServer(new MemoryBackend()).bind().getPort();
		HttpServer http = GitHubStandIn.start("127.0.0.1", 0, data);
		stageData(data, mongoPort, http.getAddress().getPort());
		System.setProperty("neko.github.api", "http://127.0.0.1:" + http.getAddress().getPort());
		Vars.customMapDirectory = new Fi(data.resolve("custom-maps").toFile());

		Launcher.host(new NekoPlugin());
		Thread loop = new Thread(() -> {
			try {
				Core.app.run();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "Main loop");
		loop.setDaemon(true);
		loop.start();
		server.run("nstart Dev test-token survival.json", "Server started.");
		return server;
	}

	/** Runs the task on the main loop, after what was posted before it, and returns once it has run. */
	public static void onMainLoop(Runnable task) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Core.app.post(() -> {
			task.run();
			done.complete(null);
		});
		done.get(20, TimeUnit.SECONDS);
	}

	public void runNow(String line) throws Exception {
		onMainLoop(() -> Launcher.handle(line));
	}

	@Override
	public void send(String line) {
		Core.app.post(() -> Launcher.handle(line));
	}
}
