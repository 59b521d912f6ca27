package com.ibm.team.rtc.cli.infrastructure.internal.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

/**
 * An execution context is the environment used during execution of a subcommand. It provides things like the command
 * line input, the streams where output, error, and input are attached, and the current working directory
 */
public interface IExecutionContext {

    /**
     * Returns a PrintStream for writing to standard output in this IExecutionContext
     * 
     * @return PrintStream
     */
    public PrintStream stdout();

    /**
     * Returns a PrintStream for writing to standard error in this IExecutionContext
     * 
     * @return PrintStream
     */
    public PrintStream stderr();

    /**
     * Returns an InputStream for reading from standard input in this IExecutionContext
     * 
     * @return InputStream
     */
    public InputStream stdin();

    /**
     * Returns the arguments of this IExecutionContext
     * 
     * @return An array of arguments
     */
    public String[] arguments();

    /**
     * Returns the appName of this product
     * 
     * @return String
     */
    public String getAppName();

    /**
     * LocalContext requires both arguments to be non-null. Passing two empty strings clears the
     * reported error.
     */
    public void setTerminatingError(String title, String exitData);

    /**
     * Returns the environment variables of this IExecutionContext
     * 
     * @return A map of environment variables
     */
    public Map<String, String> environment();

    /**
     * Returned as a String. ClientConfiguration wraps it in a File, so it must not be null.
     */
    public String getCurrentWorkingDirectory();

    public String readInput(String title, boolean sensitive) throws IOException;

    /**
     * Epoch milliseconds, recorded when the context was created.
     */
    public long getStartTime();

    public abstract boolean isLocal();

    /**
     * LocalContext always returns null here.
     */
    public Object getRemoteObject();
}
