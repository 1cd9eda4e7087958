// Stand-in for Mindustry's Net.
package mindustry.net;

import arc.util.Log;

public class Net{
    public void closeServer(){
        Log.info("Server closed.");
    }
}
