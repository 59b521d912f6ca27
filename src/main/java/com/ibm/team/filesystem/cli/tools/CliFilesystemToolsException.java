/*
 * Checked exception for the filesystem CLI tools, carrying a message and optionally a cause.
 */
package com.ibm.team.filesystem.cli.tools;

public class CliFilesystemToolsException extends Exception {

    public CliFilesystemToolsException(String message) {
        super(message);
    }
    
    public CliFilesystemToolsException(String message, Throwable cause) {
        super(message, cause);
    }
}
