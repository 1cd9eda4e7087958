// Stand-in for Arc's Application: the server's main loop, which runs posted tasks one by one.
package arc;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Application{
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    public void post(Runnable task){
        tasks.add(task);
    }

    public void exit(){
        running = false;
        post(() -> {});
    }

    /** Runs posted tasks until exit is called. */
    public void run() throws InterruptedException{
        while(running){
            Runnable task = tasks.take();
            try{
                task.run();
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }
}
