// Stand-in for Mindustry's NetServer: there are no clients, so opening only announces it.
package mindustry.core;

import arc.util.Log;

import mindustry.net.Administration;

public class NetServer{
    public final Administration admins = new Administration();

    public void openServer(){
        Log.info("Opened a server on port 6567.");
    }
}
