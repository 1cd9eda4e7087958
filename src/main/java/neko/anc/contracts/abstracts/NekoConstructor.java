package neko.anc.contracts.abstracts;

/**
 * Abstract class providing lifecycle methods for Neko-based classes.
 */
@SuppressWarnings("unused")
public abstract class NekoConstructor{
    
    /**
     * Initializes this constructor.
     * Sets up initial configurations and dependencies.
     */
    public void init(){}
    
    /**
     * Starts this constructor.
     * Called when the component should begin its primary function.
     */
    public void start(){}
    
    /**
     * Refreshes this constructor's state.
     * Periodically called to update or maintain operations.
     */
    public void refresh(){}
    
    /**
     * Shuts down this constructor.
     * Cleans up resources and prepares for termination.
     */
    public void shutdown(){}
}
