package neko.anc.contracts.interfaces;

import neko.anc.type.CommandExecutor;

/**
 * Represents an executable command contract, providing core command-related functionality.
 * This interface defines the basic structure and access methods for a command in the system.
 */
public interface ExecutableCommand{
    
    /**
     * Provides access to the command's executor, which handles command execution logic.
     * 
     * @return The CommandExecutor responsible for processing this command
     */
    CommandExecutor getCommandExecutor();
    
    /**
     * Retrieves the command keyword(s) that trigger this command.
     * The keyword(s) used to trigger this command, supporting multiple variations separated by commas.
     * The first keyword is the primary one.
     * 
     * @return The command keyword(s), primary keyword first
     */
    String getCommandKeyword();
    
    /**
     * Provides a descriptive explanation of the command's purpose and functionality.
     * 
     * @return A string describing the command's role and expected behavior
     */
    String getCommandDescription();
}
