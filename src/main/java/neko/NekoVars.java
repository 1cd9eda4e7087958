/*
 * Holds the plugin's shared singletons and controls their lifecycle. init starts the task manager,
 * opens a MongoDB client from the server collection, and initializes each subsystem in a fixed
 * order. It then grants permissions to two synthetic players and plays the default gamemode.
 * deactive shuts the subsystems down for a restart; shutdown also stops the task manager and
 * exits. When the class loads, its static block waits for NekoPlugin's command handlers before the
 * final handler fields are set.
 */
package neko;

import arc.Core;
import arc.util.CommandHandler;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.List;
import java.util.Random;

import mindustry.gen.Player;

import neko.NekoGamemode.GamemodeManager;
import neko.NekoTypes.database.LocalCollection;
import neko.NekoTypes.enums.UserPermisson;
import neko.NekoTypes.singleton.ConfigLoader;
import neko.NekoTypes.singleton.InfoMessage;
import neko.NekoTypes.singleton.NSystem;
import neko.NekoTypes.singleton.NekoUser;
import neko.NekoTypes.singleton.TranslateSystem;
import neko.NekoTypes.singleton.WorldManager;
import neko.NekoTypes.types.TaskManager;
import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.nstatic.NekoLog;

public class NekoVars {
    private static boolean running = false;
    public static final String className = "Neko Vars";
    /**
     * This is the server command handler.
     * This is the client command handler.
     */
    public static final CommandHandler serverHandler, clientHandler;

    public static final Random random = new Random();
    public static final LocalCollection serverCollection = new LocalCollection("server", true);
    public static MongoClient client;

    public static final TaskManager taskManager = new TaskManager();
    public static final ConfigLoader configLoader = ConfigLoader.getInstance(true);
    public static final NekoUser nekoUser = NekoUser.getInstance();
    public static final InfoMessage infoMessage = InfoMessage.getInstance();
    public static final TranslateSystem trans = TranslateSystem.getInstance();
    public static final GamemodeManager gamemodeManager = GamemodeManager.getInstance();
    public static final WorldManager worldManager = WorldManager.getInstance();
    public static final NSystem nsystem = NSystem.getInstance();

    /**
     * dev, test and prod all run the same init.
     */
    public static void dev() {
        NekoVars.init();
    }

    public static void test() {
        NekoVars.init();
    }

    public static void prod() {
        NekoVars.init();
    }

    public static void init() {
        try {
            NekoVars.taskManager.init();

            // Opened before the subsystems start; deactive closes it.
            NekoVars.client = MongoClients.create(NekoVars.serverCollection.getString("database", "connection_string"));

            NekoVars.configLoader.init();
            NekoVars.nekoUser.init();
            NekoVars.infoMessage.init();
            NekoVars.trans.init();
            NekoVars.gamemodeManager.init();
            NekoVars.worldManager.init();
            NekoVars.nsystem.init();

            // Set only if every init above succeeded.
            running = true;
        } catch(Exception e) {
            NekoLog.error(className, "Error while server init. Server closing", e);
            // shutdown exits the app, and the return skips the permission grants that follow.
            NekoVars.shutdown();
            return;
        }
        NekoVars.nekoUser.updateUserPermission(NekoVars.server.uuid(), UserPermisson.System);
        NekoVars.nekoUser.updateUserPermission(NekoVars.console.uuid(), UserPermisson.Administrator);
        // A default mode name that is not registered is ignored by playGamemode.
        NekoVars.gamemodeManager.playGamemode(NekoVars.serverCollection.getString("default", "mode"));
    }

    public static void shutdown() {
        NekoLog.info(className, "Server about to shutdown");
        deactive();
        NekoVars.taskManager.shutdown();
        NekoLog.info(className, "Server shutdown complete. Bye bye meow~");
        Core.app.exit();
    }

    public static void deactive() {
        NekoVars.running = false;
        // Each shutdown is caught on its own, so one failure does not stop the rest. The task
        // manager is left out, so a restart keeps scheduled tasks such as the updater.
        for(NekoConstructor type : List.of(NekoVars.configLoader, NekoVars.trans, NekoVars.nsystem, NekoVars.gamemodeManager, NekoVars.infoMessage, NekoVars.nekoUser, NekoVars.worldManager)) {
            try {
                type.shutdown();
            } catch(Exception e) {
                NekoLog.error(className, "Some type shutdown error. Ignore", e);
            }
        }
        // The client can still be null if init failed before it was created.
        if(NekoVars.client != null) NekoVars.client.close();
    }

    public static boolean isRunning() {
        return NekoVars.running;
    }

    /**
     * Declared above the static block, so both players exist before that block runs.
     */
    public static final Player server = createPlayer("server", "Server User");
    public static final Player console = createPlayer("console", "Console User");

    static {
        CommandHandler tempServerHandler = null;
        CommandHandler tempClientHandler = null;

        // Up to three tries, three seconds apart. The warning prints i before it is incremented,
        // so it shows 0, 1, 2; after the third miss i is 3 and the loop ends.
        int i = 0;
        /**
         * Wait for the plugin to register its command handlers.
         */
        do{
            try {
                tempServerHandler = NekoPlugin.serverHandler;
                tempClientHandler = NekoPlugin.clientHandler;
                if(tempServerHandler == null || tempClientHandler == null) {
                    NekoLog.warn(className, "Handlers are null. Attempting to initialize... (@/3)", i++);
                    Thread.sleep(3_000);
                    continue;
                }
            } catch (InterruptedException e) {
                NekoLog.warn(className, "Interrupted Exception error. Ignore");
                // continue in a do-while jumps to the condition check; i was already incremented
                // before the sleep.
                continue;
            }
            break;
    
        } while(i < 3);

        if (tempServerHandler == null || tempClientHandler == null) {
            NekoLog.error(className, "Failed to initialize variables after 3 attempts. Shutting down...", false);
            // shutdown exits the app, but the assignments below still run so the final fields are
            // always assigned.
            NekoVars.shutdown();
        }

        serverHandler = tempServerHandler;
        clientHandler = tempClientHandler;
    }

    private static Player createPlayer(final String uuid, final String logPrefix) {
        // Synthetic player: uuid returns the given string, and messages sent to it go to the log
        // under the given prefix.
        return new Player() {
            @Override
            public String uuid() {
                return uuid;
            }

            @Override
            public void sendMessage(String text) {
                NekoLog.info(logPrefix, text);
            }
        };
    }
}
