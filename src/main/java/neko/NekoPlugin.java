/*
 * Plugin entry point: the console command nstart checks a running type and, three seconds later,
 * calls start. start loads the base config from a GitHub repository and starts the chosen running
 * type. It then runs the updater once at once and again through a repeating task. When the
 * gamemode config file is flagged as updated and no players are online, the updater reloads that
 * config, restarts the subsystems if asked to, and loads gamemode handlers from child plugin jars.
 * The command handlers are kept in static fields, because NekoVars reads them in its static
 * initializer.
 */
package neko;

import arc.Core;
import arc.util.CommandHandler;
import arc.util.Timer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import mindustry.gen.Groups;
import mindustry.mod.Plugin;

import neko.NekoTypes.enums.RunningType;
import neko.anc.contracts.abstracts.GamemodeHandler;
import neko.anc.nstatic.HttpFunction;
import neko.anc.nstatic.NekoLog;
import neko.anc.nstatic.SettingStatics;

public class NekoPlugin extends Plugin{
    public static final String className = "Neko Plugin";
    /**
     * Set by registerServerCommands and registerClientCommands; NekoVars waits on both being
     * non-null.
     */
    public static CommandHandler serverHandler, clientHandler;
    /**
     * Written only by start, so a trigger_update issued before nstart passes nulls to the updater.
     */
    private String token, cfgFilePath;
    
    public void start(RunningType runningType, String token, String cfgFilePath) {
        this.token = token;
        this.cfgFilePath = cfgFilePath;
        NekoLog.info(className ,"Server running with running mode: @.", runningType.toString());
        NekoLog.info(className ,"Server starting. Please wait few seconds to server loading.");

        // Config loading runs before the running type starts; if it fails, loadingConfig exits the
        // application.
        loadingConfig(token);
        runningType.start();

        // First pass uses reload false: the subsystems were just initialized, so only the config
        // and the child gamemodes are loaded.
        updator(cfgFilePath, token, false);
        // Later passes use reload true, so every update detected after startup restarts the
        // subsystems.
        NekoVars.taskManager.scheduleTask("Updator", () -> updator(cfgFilePath, token, true), 1_000, 600_000);

        NekoLog.info(className, "Server started. Server version: @", NekoVars.serverCollection.getString("propties", "server_version"));
    }
    
    public void loadingConfig(final String token) {
        try {
            /**
             * We will load config.json for the config system.
             * If any error occurred, server will exit.
             */
            SettingStatics.loadConfigByInputStream("config", false, HttpFunction.getFileInputStreamFromGithub("example-owner", "nekocfg", "config.json", "main", token));
        } catch (Exception e) {
            NekoLog.error(className, "Start failed with exception. Server shutdown", e);
            Core.app.exit();
        }
    }
    
    public void updator(final String cfgFilePath, final String token, final boolean reload) {
        /**
         * AutoUpdate process:
         * 1. Check Validation (updated field)
         * 2. Fetching new cfg file.
         * 3. Load again.
         */
        
        try {
            /**
             * Make sure no player inside server, cause update, so the server will restart.
             */
            if (HttpFunction.checkFieldInGithubFile("example-owner", "nekocfg", "gamemode/" + cfgFilePath, "main", token, "updated") && Groups.player.size() == 0) {
                HttpFunction.updateFieldInGithubFile("example-owner", "nekocfg", "gamemode/" + cfgFilePath, "main", token, "updated");
                SettingStatics.loadConfigByInputStream("config", false, HttpFunction.getFileInputStreamFromGithub("example-owner", "nekocfg", "gamemode/" + cfgFilePath, "main", token));
                
                // The restart clears the gamemodes, so the child gamemodes are loaded after it.
                if(reload) {
                    // restartServer runs deactive, which clears the gamemode registry, and then
                    // init, which adds only survival again; this is why updatorLoader must run
                    // after it.
                    restartServer();
                    NekoLog.info(className, "Server reloaded.");
                }
                updatorLoader(token);
            }
        } catch(Exception e) {
            NekoLog.error(className, "An error occurred while fetching update", e);
        }
    }
    
    public void updatorLoader(final String token) {
        NekoLog.info(className, "Server about to reloading");
        try {
            // The list is space-separated; for example "modeA modeB" gives two repos, each
            // downloaded and checked in turn.
            final String[] repos = NekoVars.serverCollection.getString("child_plugin", "list").split(" ");
            if(repos.length <= 0) return;
            for(String repo : repos) {
                // The try wraps the whole loop, so an exception on one repo skips all repos after
                // it.
                final File tempFile = HttpFunction.downloadJarFromGithub("example-owner", repo, token);
                final GamemodeHandler gamemode = validateAndExecute(tempFile, repo);
                // A null result means the jar had no usable handler; addGamemode also skips a
                // handler whose name is already taken.
                if(gamemode != null) NekoVars.gamemodeManager.addGamemode(gamemode);
            }
        } catch (Exception e) {
            NekoLog.error("Updator Loader", "Update failed. Server restart", e);
        }
    }

    /**
     * Returns a handler only if the jar holds the entry neko/NekoGamemode.class and that class's
     * direct superclass is assignable to GamemodeHandler. The handler is built through its
     * no-argument constructor. The loader's parent is the plugin's own loader, so GamemodeHandler
     * resolves to the same class on both sides and the cast can succeed.
     */
    private static GamemodeHandler validateAndExecute(File jarFile, String repo) {
        try{
            try (JarFile jar = new JarFile(jarFile)) {
                for (JarEntry entry : jar.stream().toList()) {
                    if (entry.getName().equals("neko/NekoGamemode.class")) {
                        try {
                            URLClassLoader classLoader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() }, NekoPlugin.class.getClassLoader());
                            Class<?> clazz = classLoader.loadClass("neko.NekoGamemode");
                            Class<?> superClass = clazz.getSuperclass();

                            if (GamemodeHandler.class.isAssignableFrom(superClass)) {
                                return (GamemodeHandler) clazz.getDeclaredConstructor().newInstance();
                            }
                        } catch (Exception e) {
                            NekoLog.error("Updator Loader", "Load failed", e);
                        }
                        // The loop stops at the matching entry whether or not loading worked.
                        break;
                    }
                }
            }
        } catch(Exception e) {
            NekoLog.error("Updator Loader", "Invalid file", e);
        }
        // Reached on every path that does not return a handler, so a load failure is logged here
        // as well as in the catch.
        NekoLog.error("Updator Loader", "Invalid file. Plugin repo: @", false, repo);
        return null;
    }

    /**
     * A full restart of the subsystems; init also plays the default gamemode again.
     */
    public static void restartServer() {
        NekoVars.deactive();
        NekoVars.init();
    }
    
    @Override
    public void registerServerCommands(CommandHandler handler) {
        NekoPlugin.serverHandler = handler;
        handler.register("nstart", "[rtype] [init_token] [cfg_file_path]", "Server starting method (dev, test, prod)", args -> {
            // Arguments written in brackets are optional to the command handler, so fewer than
            // three can arrive.
            if(args.length < 3) {
                NekoLog.error(className, "Invalid startup input.", false);
                return;
            }
            RunningType runningType = null;
            try {
                runningType = RunningType.valueOf(args[0]);
            } catch (IllegalArgumentException e) {
                // Unknown running type, reported below
            }
            if (runningType != null) {
                NekoLog.info(className, "Server activated. Server will start after 3 seconds.");
                // args[0] is parsed again inside the timer; it passed the check above, so this
                // valueOf cannot throw. Matching is case-sensitive.
                Timer.schedule(() -> start(RunningType.valueOf(args[0]), args[1], args[2]) , 3);
            } else {
                NekoLog.warn(className, "Invalid starting input. Please check.");
            }
        });

        // Uses the fields saved by start, with reload true.
        handler.register("trigger_update", "Trigger AutoUpdate", args -> updator(cfgFilePath, token, true));
    }

    @Override
    public void registerClientCommands(CommandHandler handler) {
        NekoPlugin.clientHandler = handler;
    }

}
