package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.util.PromptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

/**
 * An execution context is the environment used during execution of a subcommand. It provides things like the command
 * line input, the streams where output, error, and input are attached, and the current working directory
 */
public class LocalContext extends AbstractExecutionContext {

    private final String appName;
    private final PrintStream stdout;
    private final PrintStream stderr;
    private final InputStream stdin;
    private final String[] arguments;
    private final Map<String, String> env;
    private final String cwd;
    private final boolean local;

    /**
     * Uses the current time as the start time. Application calls the other constructor instead,
     * passing a time it captured earlier.
     */
    public LocalContext(final String appName, final PrintStream stdout, final PrintStream stderr, final InputStream stdin, final String[] arguments,
            final Map<String, String> env, final String cwd) {
        this(System.currentTimeMillis(), appName, stdout, stderr, stdin, arguments, env, cwd);
    }

    public LocalContext(final long start, final String appName, final PrintStream stdout, final PrintStream stderr, final InputStream stdin,
            final String[] arguments, final Map<String, String> env, final String cwd) {
        super(start);
        this.appName = appName;
        this.stdout = stdout;
        this.stderr = stderr;
        this.stdin = stdin;
        // The array is stored by reference, and arguments() returns that same array. Changes made
        // through either reference affect the other.
        this.arguments = arguments;
        this.env = env;
        this.cwd = cwd;
        // Always true for this class, which matches getRemoteObject always returning null.
        this.local = true;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#stderr()
     */
    public PrintStream stderr() {
        return stderr;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#stdout()
     */
    public PrintStream stdout() {
        return stdout;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#stdin()
     */
    public InputStream stdin() {
        return stdin;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#arguments()
     */
    public String[] arguments() {
        return arguments;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#getAppName()
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the eclipse.exitdata system property so we can report an error.
     * 
     * If title and message are both empty, then we resets the property.
     * 
     * @param title
     * @param message
     */
    public void setTerminatingError(final String title, final String message) {
        // Both arguments must be non-null, or isEmpty throws NullPointerException. Clearing sets
        // the property to an empty string and does not remove it. If only one argument is empty,
        // the value is still written. Example: title "Error" and message "Disk full" produce
        // "<title>Error</title>Disk full".
        if (title.isEmpty() && message.isEmpty()) {
            System.setProperty("eclipse.exitdata", ""); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            System.getProperties().setProperty("eclipse.exitdata", new StringBuilder("<title>").append(title).append("</title>").append(message).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#environment()
     */
    public Map<String, String> environment() {
        return env;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#getCurrentWorkingDirectory()
     */
    public String getCurrentWorkingDirectory() {
        return cwd;
    }

    /**
     * The mask flag is passed unchanged to PromptUtil, along with this context's own stdin and
     * stdout, not the System streams.
     */
    public String readInput(final String prompt, final boolean mask) throws IOException {
        return PromptUtil.prompt(prompt, mask, stdin, stdout);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#isLocal()
     */
    public boolean isLocal() {
        return local;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext#getRemoteObject()
     */
    public Object getRemoteObject() {
        return null;
    }

}
