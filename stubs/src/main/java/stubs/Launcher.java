// Stand-in for the Mindustry dedicated server's start: starts the MongoDB and GitHub stand-ins on
// loopback, loads each plugin jar of the mods folder in its own class loader, then runs the main
// loop and hands it each console line. Lines of the form "name: text" stand for a player's client:
//   alice: hello           chat (through the chat filters)   alice: /help   a client command
//   alice! menu <id> <n>   press button n of menu id         alice! input <id> <text>   answer a prompt
//   alice! leave           leave the server
// The first line of a name joins that player (uuid: the name; "alice@vi:" joins with locale vi).
package stubs;

import arc.Core;
import arc.Events;
import arc.util.CommandHandler;
import arc.util.CommandHandler.CommandResponse;
import arc.util.CommandHandler.ResponseType;
import arc.util.Log;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mindustry.Vars;
import mindustry.game.EventType;
import mindustry.gen.Groups;
import mindustry.gen.Player;
import mindustry.mod.Plugin;
import mindustry.ui.Menus;

public class Launcher{
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+)(?:@(\\w+))?([:!]) ?(.*)");
    private static final Map<String, Player> players = new ConcurrentHashMap<>();
    public static final CommandHandler serverHandler = new CommandHandler(""), clientHandler = new CommandHandler("/");

    /**
     * Settings (system properties): neko.github.api, the address the plugin reaches GitHub at, whose
     * port the GitHub stand-in takes (default http://127.0.0.1:8765); stubs.mongo.port (27017);
     * stubs.data, the stand-in's data folder (default config/github, copied from stubs/data when
     * absent). The argument is the mods folder (default config/mods).
     */
    public static void main(String[] args) throws Exception{
        String github = System.getProperty("neko.github.api", "http://127.0.0.1:8765");
        System.setProperty("neko.github.api", github);
        Path data = Path.of(System.getProperty("stubs.data", "config/github"));
        if(!Files.exists(data)) copy(Path.of("stubs/data"), data);
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", Integer.getInteger("stubs.mongo.port", 27017));
        GitHubStandIn.start("127.0.0.1", URI.create(github).getPort(), data);

        host(loadPlugins(new File(args.length > 0 ? args[0] : "config/mods")));

        Thread console = new Thread(() -> {
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))){
                for(String line; (line = reader.readLine()) != null; ){
                    String command = line;
                    Core.app.post(() -> handle(command));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }, "Console");
        console.setDaemon(true);
        console.start();
        Core.app.run();
        System.exit(0);
    }

    private static Plugin[] loadPlugins(File mods) throws Exception{
        File[] jars = mods.listFiles((dir, name) -> name.endsWith(".jar"));
        if(jars == null) jars = new File[0];
        Plugin[] plugins = new Plugin[jars.length];
        for(int i = 0; i < jars.length; i++){
            String descriptor;
            try(JarFile jar = new JarFile(jars[i])){
                descriptor = new String(jar.getInputStream(jar.getEntry("plugin.json")).readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher main = Pattern.compile("\"main\"\\s*:\\s*\"([^\"]+)\"").matcher(descriptor);
            if(!main.find()) throw new IllegalArgumentException(jars[i] + ": plugin.json names no main class");
            ClassLoader loader = new URLClassLoader(new URL[]{jars[i].toURI().toURL()}, Launcher.class.getClassLoader());
            plugins[i] = (Plugin)loader.loadClass(main.group(1)).getDeclaredConstructor().newInstance();
            Log.info("Loaded plugin @ from @", main.group(1), jars[i].getName());
        }
        return plugins;
    }

    /** Registers the server's own commands, then each plugin's, then starts the plugins. */
    public static void host(Plugin... plugins){
        Vars.customMapDirectory.mkdirs();
        serverHandler.register("help", "Lists the commands.", args -> serverHandler.getCommandList().each(c -> Log.info("  @ @ - @", c.text, c.paramText, c.description)));
        serverHandler.register("exit", "Stops the server.", args -> Core.app.exit());
        clientHandler.register("help", "Lists the commands.", (String[] args, Player player) -> clientHandler.getCommandList().each(c -> player.sendMessage("/" + c.text + " " + c.paramText + " - " + c.description)));
        for(Plugin plugin : plugins) plugin.registerServerCommands(serverHandler);
        for(Plugin plugin : plugins) plugin.registerClientCommands(clientHandler);
        for(Plugin plugin : plugins) plugin.init();
    }

    /** Runs one console line: a player's line (see the top of this file) or a server command. */
    public static void handle(String line){
        Matcher playerLine = PLAYER_LINE.matcher(line);
        if(!playerLine.matches()){
            CommandResponse response = serverHandler.handleMessage(line);
            if(response.type != ResponseType.valid && response.type != ResponseType.noCommand) Log.err("@: @. Type 'help' for the commands.", line, response.type);
            return;
        }
        Player player = players.computeIfAbsent(playerLine.group(1), name -> join(name, playerLine.group(2)));
        String text = playerLine.group(4);
        if(playerLine.group(3).equals(":")){
            if(text.startsWith("/")){
                CommandResponse response = clientHandler.handleMessage(text, player);
                if(response.type != ResponseType.valid) player.sendMessage(text + ": " + response.type + ". Check /help.");
            }else{
                String message = Vars.netServer.admins.filterMessage(player, text);
                if(message != null) System.out.println("[chat] " + player.name + ": " + message);
            }
            return;
        }
        String[] words = text.split(" ", 3);
        switch(words[0]){
            case "menu" -> Menus.menuChoose(player, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "input" -> Events.fire(new EventType.TextInputEvent(player, Integer.parseInt(words[1]), words.length > 2 ? words[2] : ""));
            case "leave" -> {
                players.remove(player.name);
                Groups.player.remove(player);
                Events.fire(new EventType.PlayerLeave(player));
                Log.info("@ has disconnected.", player.name);
            }
            default -> Log.err("Unknown player action: @", text);
        }
    }

    private static Player join(String name, String locale){
        Player player = new Player();
        player.name = name;
        player.con.uuid = name;
        if(locale != null) player.locale = locale;
        Groups.player.add(player);
        Events.fire(new EventType.PlayerJoin(player));
        Log.info("@ has connected.", name);
        return player;
    }

    /** Copies the folder's files and folders into another, which may already exist. */
    public static void copy(Path from, Path to) throws Exception{
        try(Stream<Path> files = Files.walk(from)){
            for(Path file : files.toList()){
                Path copy = to.resolve(from.relativize(file).toString());
                if(Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy);
            }
        }
    }
}
