// Stand-in for Arc's Core: the settings and the application loop of the headless server.
package arc;

public class Core{
    public static Settings settings = new Settings();
    public static Application app = new Application();
}
