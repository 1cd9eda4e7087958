// Stand-in for Arc's Timer: runs a task on the main loop after a delay in seconds.
package arc.util;

import arc.Core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Timer{
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Timer");
        thread.setDaemon(true);
        return thread;
    });

    public static void schedule(Runnable task, float delaySeconds){
        scheduler.schedule(() -> Core.app.post(task), (long)(delaySeconds * 1000), TimeUnit.MILLISECONDS);
    }
}
