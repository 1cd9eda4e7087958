// Stand-in for Mindustry's WorldReloader: no client is connected, so there is no world to send again.
package mindustry.net;

public class WorldReloader{
    public void begin(){
    }

    public void end(){
    }
}
