package com.ibm.team.repotools.command;

import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.repotools.command.internal.nls.Messages;
import com.ibm.team.repotools.command.internal.util.Util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An abstract base class for commands. In general, derived classes should at
 * minimum provide a {@link #execute()} method implementation.
 */
public abstract class AbstractCommand implements ICommand {
	
	/**
	 * Returned by {@link #execute()} if successful.
	 */
	public static final int RC_OK = 0;
	
	/**
	 * These are keys into the Messages bundle, not the displayed text.
	 */
	private static final String NLS_NUMBER_IS_INVALID = "AbstractCommand.NumberIsInvalid"; //$NON-NLS-1$
	private static final String NLS_REQUIRED_PARAMETER_VALUE_IS_NULL = "AbstractCommand.RequiredParameterValueIsNull"; //$NON-NLS-1$
	private static final String NLS_SEE_LOG_FILE = "AbstractCommand.SeeLogFile"; //$NON-NLS-1$
	private static final String NLS_UNDECLARED_EXPECTED_PARAMTER_DETECTED = "AbstractCommand.UndeclaredExpectedParameterDetected"; //$NON-NLS-1$
	private static final String NLS_VALUE_IS_INVALID = "AbstractCommand.ValueIsInvalid"; //$NON-NLS-1$
	
	/**
	 * The length of the last message sent to
	 * {@link #printProgress(String message)}. <code>printProgress(String message)</code> uses
	 * this value to pad over the remainder of a longer previous message when a
	 * shorter message is printed.
	 */
	protected int lastMessageLength = 0;
	
	/**
	 * The command parameters.
	 */
	private IParameters parameters;
	
	/**
	 * The command log.
	 * @see #getLog()
	 * @see #setLog(ILog)
	 */
	private ILog log;
	
	/**
	 * Collects the names of required parameters.
	 * 
	 * @param names
	 *            The list of parameter names to which the names of required
	 *            parameters are to be added.
	 */
	protected void collectRequiredParameterNames(List<String> names) {
		// Do nothing
	}
	
	/**
	 * Creates a new, default-type log.
	 * <p>
	 * This method should generally not be invoked directly. Use {@link #createDefaultConsoleLog() createDefaultConsoleLog}
	 * instead.
	 * 
	 * @return A new, default-type log.
	 * @see #createDefaultConsoleLog()
	 */
	protected final ILog createConsoleLog() {
		return new ConsoleLog();
	}
	
	/**
	 * Creates the default console-type log for this command. Returns
	 * {@link #createConsoleLog()}. Override this method to return a different default
	 * implementation.
	 * 
	 * @return The default console-type log for this command.
	 * @see {@link #createConsoleLog()}
	 */
	protected ILog createDefaultConsoleLog() {
		// getLog calls this lazily, and only when no log has been set. An override therefore has
		// no effect once setLog has supplied a non-null log.
		return createConsoleLog();
	}
	
	/**
	 * Executes the body of the command, possibly returning an integer return
	 * code.
	 * <p>
	 * Derived class must implement this method.
	 * 
	 * @return An integer return code.
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected abstract int execute() throws Exception;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.ICommand#execute(com.ibm.team.repotools.command.IParameters)
	 */
	public final int execute(IParameters params) throws Exception {
		// The parameters are stored first because validation and every parameter getter read this
		// field. A null argument fails only once something dereferences it.
		setParameters(params);
		// Validation only logs a warning for each required parameter that is absent or null. It
		// never stops the command from running.
		validateParameters();
		preExecute();
		int rc = execute();
		// postExecute runs only when execute() returns normally; an exception from execute() skips
		// it and reaches the caller. The return code is returned unchanged.
		postExecute(rc);
		return rc;
	}
	
	/**
	 * Returns all parameters. The returned list may be modified by client. The
	 * order of parameters in the returned list is not specified.
	 * 
	 * @return All parameters.
	 */
	protected final List<IParameters.IParameter> getAllParameters() {
		IParameters params = getParameters();
		List<IParameters.IParameter> list = params.getAll();
		return list;
	}
	
	/**
	 * Convenience method that delegates to
	 * {@link IParameters#getBoolean(String)}.
	 * 
	 * @param name
	 *            The parameter name.
	 * @return The parameter value as a boolean.
	 */
	protected final boolean getBooleanParameter(String name) {
		IParameters params = getParameters();
		boolean value = params.getBoolean(name);
		return value;
	}
	
	/**
	 * Convenience method that delegates to
	 * {@link IParameters#getBoolean(String, boolean)}.
	 * 
	 * @param name
	 *            The parameter name.
	 * @param defaultValue
	 *            The default value.
	 * @return The parameter value as a boolean.
	 */
	protected final boolean getBooleanParameter(String name, boolean defaultValue) {
		IParameters params = getParameters();
		boolean value = params.getBoolean(name, defaultValue);
		return value;
	}
	
	/**
	 * Gets this command's log. See {@link #setLog(ILog)} also.
	 * 
	 * @return This command's log.
	 * @see #setLog(ILog)
	 */
	protected final ILog getLog() {
		// Synchronized so that concurrent first calls create only one default log. Setting the log
		// to null makes the next call create a fresh default log.
		synchronized (this) {
			if (log == null) {
				log = createDefaultConsoleLog();
			}
			return log;
		}
	}
	
	/**
	 * Returns the log's filename. For instance, a {@link ConsoleLog} returns a
	 * null value.
	 * 
	 * @return A filename, a file path, a URL, or null if this log does not
	 *         maintain a local file. Indicates where log info can be viewed.
	 */
	private String getLogFilename() {
		ILog l = getLog();
		return l.getName();
	}
	
	/**
	 * Logs the 'see log file' information.
	 */
	protected final void logSeeLogFile() {
		// ConsoleLog reports no file name, so with the default log this method logs nothing.
		String filename = getLogFilename();
		if (filename == null) {
			return;
		}
		String pattern = Messages.getString(NLS_SEE_LOG_FILE);
		String message = NLS.bind(pattern, filename);
		logInfo(message);
	}
	
	/**
	 * Utility method /convenience method to get a parameter value.
	 * <code>getParameter(name, false)</code> is returned
	 * 
	 * @return The parameter value or null if the value is not found.
	 * @see #getParameter(String, boolean)
	 */
	protected final String getParameter(String name) {
		String value = getParameter(name, false);
		return value;
	}
	
	/**
	 * Utility method /convenience method to get a parameter value.
	 * <code>getParameter(name, null)</code> is returned unless
	 * <code>valueMustNotBeNull</code> is true and <code>getParameter(name, null)</code> returns null.
	 * If that is the case an exception is thrown.
	 * 
	 * @return The parameter value or null if the value is not found.
	 * @throws IllegalArgumentException if <code>valueMustNotBeNull</code> is true and <code>getParameter(name, null)</code> returns null.
	 * @see #getParameter(String, String)
	 * @see IParameters#get(String, String)
	 */
	protected final String getParameter(String name, boolean valueMustNotBeNull) {
		// A null here means either that the name is absent or that it is present with a null
		// value. Both cases throw when a value is required.
		String value = getParameter(name, null);
		if (value == null && valueMustNotBeNull) {
			String pattern = Messages.getString(NLS_UNDECLARED_EXPECTED_PARAMTER_DETECTED);
			String message = NLS.bind(pattern, name);
			throw new IllegalArgumentException(message);
		}
		return value;
	}
	
	/**
	 * Utility method / convenience method to get a parameter value. Returns
	 * {@link IParameters#get(String, String) IParameters.get(name, defaultValue)}.
	 * 
	 * @param name
	 *            The parameter name. Cannot be null.
	 * @param defaultValue
	 *            The default value. Can be null.
	 * @return The parameter value.
	 */
	protected final String getParameter(String name, String defaultValue) {
		IParameters params = getParameters();
		String value = params.get(name, defaultValue);
		return value;
	}
	
	/**
	 * Returns the parameters to this command.
	 * 
	 * @return The parameters to this command.
	 */
	private IParameters getParameters() {
		return parameters;
	}
	
	/**
	 * Gets a subset of the parameters. Only parameters whose name (case
	 * insensitive) are in <code>parameterNames</code> are added.
	 * <code>parameterNames</code> are compared to the given parameters' name in
	 * a case insensitive manner.
	 * <p>
	 * The returned value can be safely modified in this or some other thread
	 * without affecting the underlying
	 * {@link #getParameters() parameters object}.
	 * 
	 * @param parameterNames
	 *            The parameter names.
	 * @return A subset of the command's parameters that interested users or
	 *         clients can easily alter.
	 * @throws IllegalArgumentException
	 *             if <code>parameterNames</code> is null.
	 */
	protected final IParameters getParameters(List<String> parameterNames) {
		if (parameterNames == null) {
			throw new IllegalArgumentException("parameterNames must not be null"); //$NON-NLS-1$
		}
		// Both the requested names and each key below are lower-cased with Locale.ROOT, so
		// matching ignores case the same way in every default locale.
		parameterNames = Util.toLowerCase(parameterNames);
		
		List<IParameters.IParameter> allParameters = getAllParameters();
		int size = allParameters.size();
		IParameters params = new Parameters(size);
		for (IParameters.IParameter parameter : allParameters) {
			String key = parameter.getName();
			key = key.toLowerCase(Locale.ROOT);
			// Duplicate names in parameterNames have no effect. An empty list yields an empty
			// result.
			boolean legal = parameterNames.contains(key);
			if (legal) {
				params.set(parameter);
			}
		}
		return params;
	}
	
	/**
	 * Returns the simple class name of this object's class.
	 * 
	 * @return The simpleclass name of this object's class.
	 */
	private String getSimpleClassName() {
		Class<?> clazz = getClass();
		return clazz.getSimpleName();
	}
	
	/**
	 * Indicates whether or not a given name is present in this command's
	 * parameters.
	 * <p>
	 * This method is appropriate if the parameter name is in fact a unary
	 * parameter.
	 * 
	 * @param name
	 *            a parameter name.
	 * @return True if the parameter is present; false otherwise.
	 */
	protected final boolean isUnaryParameterSpecified(String name) {
		IParameters params = getParameters();
		// exists is true even when the value is null, so a flag given without a value still counts
		// as specified.
		boolean state = params.exists(name);
		return state;
	}
	
	/**
	 * Convenience method for {@link ILog#logError(Object, Throwable)}. 'Logs' an error
	 * obtained from a given object.
	 * 
	 * @param object
	 *            The error.
	 * @see {@link ILog#logError(Object, Throwable)}
	 */
	protected final void logError(Object object) {
		// A null throwable means only the message is logged.
		logError(object, null);
	}
	
	/**
	 * Convenience method for {@link ILog#logError(Object, Throwable)}.
	 * 'Logs' an error obtained from both a given object and {@link Throwable}.
	 * 
	 * @param object
	 *            The error.
	 * @param throwable
	 *            The associated {@link Throwable}. Can be null.
	 * @see #logError(Object)
	 * @see {@link ILog#logError(Object, Throwable)}
	 */
	protected final void logError(Object object, Throwable throwable) {
		ILog l = getLog();
		l.logError(object, throwable);
	}
	
	/**
	 * Logs additional info. See {@link #logExtraInfo(Object, Throwable)} also.
	 * 
	 * @param object
	 *            Additional info.
	 */
	protected final void logExtraInfo(Object object) {
		logExtraInfo(object, null);
	}
	
	/**
	 * Logs additional info. Delegates to
	 * {@link ILog#logToFile(Object, Throwable) ILog.logToFile(Object, Throwable)}.
	 * See {@link #logExtraInfo(Object)} also.
	 * 
	 * @param object
	 *            Additional info.
	 * @param throwable
	 *            An associated {@link Throwable}.
	 * @see {@link ILog#logToFile(Object, Throwable)}
	 */
	protected final void logExtraInfo(Object object, Throwable throwable) {
		// With ConsoleLog, this "to file" output is printed to System.out.
		ILog l = getLog();
		l.logToFile(object, throwable);
	}
	
	/**
	 * Convenience method for {@link ILog#logInfo(Object)}.
	 * 
	 * @param object
	 *            Info to log.
	 */
	protected final void logInfo(Object object) {
		ILog l = getLog();
		l.logInfo(object);
	}
	
	/**
	 * Logs a warning that a required parameter has a null value.
	 * 
	 * @param parameterName
	 *            The parameter whose value is null.
	 */
	private void logRequiredParameterValueIsNullWarning(String parameterName) {
		String className = getSimpleClassName();
		String pattern = Messages.getString(NLS_REQUIRED_PARAMETER_VALUE_IS_NULL);
		// The simple class name is included in the warning to identify which command lacks the
		// value.
		String message = NLS.bind(pattern, className, parameterName);
		logWarning(message);
	}
	
	/**
	 * Convenience method for {@link ILog#logWarning(Object)}.
	 * 
	 * @param object
	 *            The object to log as a warning.
	 */
	protected final void logWarning(Object object) {
		ILog l = getLog();
		l.logWarning(object);
	}
	
	/**
	 * Does nothing. Derived classes can override this method to perform some
	 * action after a call to {@link #execute()}. If derived classes override
	 * this method, they must ensure that it is not a long-running method. Any
	 * long-running methods should be done in {@link #execute} derived class
	 * implementation.
	 * 
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected void postExecute(int rc) throws Exception {
		// Do nothing
	}
	
	/**
	 * Does nothing. Derived classes can override this method to perform some
	 * action prior to a call to {@link #execute()}. If derived classes override
	 * this method, they must ensure that it is not a long-running method. Any
	 * long-running methods should be done in {@link #execute} derived class
	 * implementation.
	 * 
	 * @throws Exception
	 *             if an error occurs.
	 */
	protected void preExecute() throws Exception {
		// Do nothing
	}
	
	/**
	 * Prints the progress message specified by <code>message</code>. The
	 * message is printed as-is.
	 * <p>
	 * If longer than any previous <code>message</code> to this method, the
	 * internal width of the message is updated. This is done in support of
	 * {@link #lastMessageLength}.
	 * <p>
	 * After printing the <code>message</code> and compensating for shorter
	 * messages as per the above paragraph, the cursor is moved back to the
	 * beginning of the string.
	 * <p>
	 * This method uses {@link System#out} as the print stream.
	 * 
	 * @param message
	 *            A message indicating total progress. For instance, a string
	 *            such as "File 1 of 10".
	 */
	protected void printProgress(String message) {
		// Worked example: after "File 10 of 10" (13 characters), printing "Done" (4 characters)
		// writes 9 spaces to blank the old tail, then 13 backspaces to return the cursor to the
		// start of the message.
		System.out.print(message);
		// The width grows first, so the padding loop runs only when the new message is shorter,
		// and the backspace count covers whichever of the two messages was longer.
		if (message.length() > lastMessageLength) {
			lastMessageLength = message.length();
		}
		for (int i = message.length(); i < lastMessageLength; i++) {
			System.out.print(" "); //$NON-NLS-1$
		}
		StringBuilder backMessage = new StringBuilder();
		for (int i = 0; i < lastMessageLength; i++) {
			backMessage.append('\b');
		}
		System.out.print(backMessage);
		// This records the current message's own length, not the maximum, so the next call pads
		// only over what is actually on screen.
		lastMessageLength = message.length();
	}
	
	/**
	 * Prints the <code>message</code> to the console for input and then scans
	 * input for a return. Returns true when the entered line matches
	 * <code>positiveResponse</code> in a case insensitive manner; false
	 * otherwise.
	 * 
	 * @param message
	 *            The message to be displayed at the console.
	 * @param positiveResponse
	 *            The positive response expected.
	 * @return true if the pattern was matched; false otherwise.
	 * @throws IOException
	 *             if an i/o error occurs.
	 */
	protected final boolean prompt(String message, String positiveResponse) throws IOException {
		return prompt(message, positiveResponse, System.in, System.out);
	}
	
	/**
	 * Prints the <code>message</code> to <code>outputStream</code> for input
	 * and then scans <code>inputStream</code> input for a return. Returns true
	 * when the entered line matches <code>positiveResponse</code> in a case
	 * insensitive manner; false otherwise.
	 * 
	 * @param message
	 *            The message to be displayed
	 * @param positiveResponse
	 *            The positive response expected.
	 * @param inputStream
	 *            The input stream.
	 * @param outputStream
	 *            The output stream.
	 * @return true if the pattern was matched; false otherwise.
	 * @throws IOException
	 *             if an i/o error occurs.
	 */
	protected final boolean prompt(String message, String positiveResponse, InputStream inputStream, OutputStream outputStream) throws IOException {
		if (positiveResponse == null) {
			throw new IllegalArgumentException("positiveResponse must not be null"); //$NON-NLS-1$
		}
		
		// This calls readLine directly rather than promptValue, so end of input yields null and
		// equalsIgnoreCase returns false instead of throwing EOFException. Input is trimmed, so "
		// Y " matches "y".
		String line = readLine(message, inputStream, outputStream, false);
		boolean result = positiveResponse.equalsIgnoreCase(line);
		return result;
	}
	
	/**
	 * Prompts the console for a number. The valid range of values is specified
	 * by the first two arguments. Continues to prompt the user until a number
	 * in the valid range is obtained.
	 * <p>
	 * Simply delegates to {@link #promptInteger(String, int, int, int)
	 * promptInteger(message, minimum, maximum, -1)}.
	 * 
	 * @param message
	 *            The message to be printed to the console.
	 * @param minimum
	 *            The inclusive minimum value acceptable.
	 * @param maximum
	 *            The inclusive maximum value acceptable. One can specify
	 *            <code>Integer.MAX_VALUE</code> to effectively specify that
	 *            there is no maximum value.
	 * @return An integer in the closed range [<code>minimum</code>,
	 *         <code>maximum</code>].
	 * @throws IOException
	 *             if an input/output error occurs.
	 * @throws IllegalArgumentException
	 *             if <code>maximum</code> is less than <code>minimum</code>.
	 */
	protected final int promptInteger(String message, final int minimum, final int maximum) throws IOException {
		// With the -1 default, an empty line prompts again whenever -1 lies outside the range, for
		// example for minimum 1 and maximum 5.
		return promptInteger(message, minimum, maximum, -1);
	}
	
	/**
	 * Prompts the console for a number. The valid range of values is specified
	 * by arguments 2 and 3. Continues to prompt the user until a number in the
	 * valid range is obtained.
	 * 
	 * @param message
	 *            The message to be printed to the console.
	 * @param minimum
	 *            The inclusive minimum value acceptable.
	 * @param maximum
	 *            The inclusive maximum value acceptable. One can specify
	 *            <code>Integer.MAX_VALUE</code> to effectively specify that
	 *            there is no maximum value.
	 * @param defaultChoice
	 *            the default choice. If the user does not enter a value and
	 *            this specified default is within [<code>minimum</code>,
	 *            <code>maximum</code>], then this value is returned.
	 * @return An integer in the closed range [<code>minimum</code>,
	 *         <code>maximum</code>].
	 * @throws IllegalArgumentException
	 *             if <code>maximum</code> is less than <code>minimum</code>.
	 * @throws IOException
	 *             if an input/output error occurs.
	 */
	protected final int promptInteger(String message, final int minimum, final int maximum, int defaultChoice) throws IOException {
		// This is checked before the loop because with maximum below minimum no value can ever be
		// accepted, and the loop would prompt forever.
		if (maximum < minimum) {
			throw new IllegalArgumentException("maximum must be greater than or equal to minimum"); //$NON-NLS-1$
		}
		
		for (;;) {
			// With a null default, an empty line comes back as null. End of input throws
			// EOFException, which ends the loop.
			String value = promptValue(message, null);
			if (value == null) {
				// The user pressed Enter: use the default if it is in range,
				// otherwise prompt again.
				if (defaultChoice >= minimum && defaultChoice <= maximum) {
					// The default goes through the same parse and range check as typed input.
					value = Integer.toString(defaultChoice);
				} else {
					continue;
				}
			}
			try {
				// The input is already trimmed. A value beyond the int range, such as 3000000000,
				// fails to parse and is reported as invalid text rather than as out of range.
				int i = Integer.parseInt(value);
				if (i < minimum || i > maximum) {
					String pattern = Messages.getString(NLS_NUMBER_IS_INVALID);
					String numberIsInvalidMessage = NLS.bind(pattern, i);
					// Errors go to the log (System.err for ConsoleLog) and the loop prompts again.
					// There is no limit on retries.
					logError(numberIsInvalidMessage);
					continue;
				}
				return i;
			} catch (NumberFormatException e) {
				String pattern = Messages.getString(NLS_VALUE_IS_INVALID);
				String valueIsInvalidMessage = NLS.bind(pattern, value);
				logError(valueIsInvalidMessage);
			}
		}
	}
	
	private final String promptValue(String message, String defaultValue, boolean isSensitive) throws IOException {
		return promptValue(message, defaultValue, System.in, System.out, isSensitive);
	}
	
	/**
	 * Prompts for a value (i.e., a string) at the console for a non-sensitive
	 * value (e.g., not a password). <code>message</code> is printed to the
	 * console. The input is considered to be terminated by \n.
	 * <code>defaultValue</code> is returned if the user immediately presses enter.
	 * <p>
	 * Simply delegates to {@link #promptValue(String, String, InputStream, OutputStream)
	 * promptValue(message, defaultValue, System.in, System.out)}.
	 * 
	 * @param message
	 *            The message to be printed to the console.
	 * @param defaultValue
	 *            The value to return if the user immediately presses enter.
	 *            Can be null.
	 * @return The entered value or <code>defaultValue</code> if the user
	 *         immediately presses enter. Could be null.
	 * 
	 * @throws IOException
	 *             if an error occurs while reading the input.
	 */
	protected final String promptValue(String message, String defaultValue) throws IOException {
		return promptValue(message, defaultValue, false);
	}
	
	/**
	 * Prompts for a value (i.e., a string) to a given output
	 * stream. <code>message</code> is sent to <code>outputStream</code>. The
	 * input is considered to be terminated by \n. The read value is obtained
	 * from <code>inputSream</code> and trimmed prior to testing for zero length
	 * (if necessary) and returning.
	 * 
	 * @param message The message to be printed to the console. Cannot be null.
	 * @param defaultValue The value to return if the user immediately presses enter. Can be null.
	 * @param inputStream The input stream. Cannot be null.
	 * @param outputStream The output stream. Cannot be null.
	 * @param isSensitive Whether the value is read from the console without echo.
	 * @return The entered value or <code>defaultValue</code> if the user immediately presses enter.
	 *         Could be null.
	 * @throws IOException If an error occurs while reading the input.
	 * @throws EOFException If the end of the input was reached.
	 */
	private String promptValue(String message, String defaultValue, InputStream inputStream, OutputStream outputStream, boolean isSensitive)
			throws IOException {
		String line = readLine(message, inputStream, outputStream, isSensitive);
		// End of input is an error here, unlike an empty line, which maps to defaultValue.
		if (line == null) {
			throw new EOFException("The end of the input stream was reached"); //$NON-NLS-1$
		}
		// Only the non-sensitive path trims input, so a password made only of spaces is returned
		// as typed. Only a truly empty entry yields the default.
		boolean empty = line.length() == 0;
		String result = !empty ? line : defaultValue;
		return result;
	}
	
	/**
	 * Prompts for a non-sensitive value (i.e., a string) to a given output
	 * stream. <code>message</code> is sent to <code>outputStream</code>. The
	 * input is considered to be terminated by \n. The read value is obtained
	 * from <code>inputSream</code> and trimmed prior to testing for zero length
	 * and returning.
	 * <p>
	 * For an alternative implementation that uses the console to prompt, see {@link #promptValue(String, String)}.
	 * 
	 * @param message The message to be printed to the console.
	 * @param defaultValue The value to return if the user immediately presses enter. Can be null.
	 * @param inputStream The input stream.
	 * @param outputStream The output stream.
	 * @return The entered value or <code>defaultValue</code> if the user immediately presses enter. Could be null.
	 * @throws IOException If an error occurs while reading the input.
	 */
	protected final String promptValue(String message, String defaultValue, InputStream inputStream, OutputStream outputStream) throws IOException {
		// Just forward to the private method, which keeps the isSensitive
		// parameter hidden from clients.
		return promptValue(message, defaultValue, inputStream, outputStream, false);
	}
	
	/**
	 * Prompts for a sensitive value (i.e., a password) at the console. Utilizes
	 * the console's password reading support, which does not echo the entered
	 * characters.
	 * 
	 * @param message The message to be printed to the console.
	 * @param defaultValue The value to return if the user immediately presses enter. Can be null.
	 * @return The entered value or <code>defaultValue</code> if the user immediately presses enter. Could be null.
	 * @throws IOException If an error occurs while reading the input.
	 * @throws UnsupportedOperationException If this runtime cannot prompt for a password.
	 * @see {@link #canPromptPassword()}
	 */
	protected final String promptSensitiveValue(String message, String defaultValue) throws IOException {
		// readSensitiveValue uses System.console() without a null check, so the console must be
		// confirmed here. The console is null when the JVM has no interactive terminal, for
		// example when input is redirected.
		if (canPromptPassword()) {
			return promptValue(message, defaultValue, true);
		}
		throw new UnsupportedOperationException("Internal error: Cannot prompt for a password"); //$NON-NLS-1$
	}
	
	/**
	 * Indicates whether this runtime can prompt for a password. This
	 * information is needed prior to {@link #promptSensitiveValue(String, String)}.
	 * 
	 * @return true if this runtime can prompt for a password using some kind of
	 *         console; false otherwise.
	 */
	protected final boolean canPromptPassword() {
		if (System.console() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads a line.
	 * 
	 * @param inputStream
	 *            The input stream. Cannot be null.
	 * @return The first line read or null.
	 * @throws IOException
	 *             if an error occurs while reading the input.
	 */
	private String readLine(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			throw new IllegalArgumentException("inputStream must not be null"); //$NON-NLS-1$
		}
		
		// Input is decoded with the platform default charset. The stream is not closed, so
		// System.in stays open for later prompts.
		Reader reader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(reader);
		String line = bufferedReader.readLine();
		if (line != null) {
			// Trimming makes whitespace-only input count as empty, so it falls back to the default
			// value.
			line = line.trim();
		}
		return line;
	}
	
	/**
	 * Reads a password from the console without echo.
	 * 
	 * @return The entered value, or null if the end of the input was reached.
	 */
	private String readSensitiveValue() {
		// This is only reached through promptSensitiveValue, which has already confirmed that a
		// console exists.
		Console console = System.console();
		char[] password = console.readPassword();
		// readPassword returns null at end of input. That null is passed on so that promptValue
		// can throw EOFException.
		return password != null ? String.valueOf(password) : null;
	}
	
	/**
	 * Prompt to a print stream and obtain the input value as a string whose
	 * active characters starts with the first printable character and ends with
	 * the final printable character.
	 * <p>
	 * See also {@link #promptValue(String, String, InputStream, OutputStream, boolean) promptValue}.
	 * 
	 * @param message
	 *            The message to be printed to the console.
	 * @param inputStream
	 *            The input stream. Cannot be null.
	 * @param outputStream
	 *            The output stream. Cannot be null.
	 * @return The value read, or null if the end of the input was reached.
	 * @throws IOException if an error occurs while reading the input.
	 * @see {@link #readSensitiveValue()}
	 */
	private String readLine(String message, InputStream inputStream, OutputStream outputStream, boolean isSensitive) throws IOException {
		if (message == null) {
			throw new IllegalArgumentException("message must not be null"); //$NON-NLS-1$
		}
		if (outputStream == null) {
			throw new IllegalArgumentException("outputStream must not be null"); //$NON-NLS-1$
		}
		// The message is always followed by a line break, so input is read on the line below it.
		PrintStream printStream = (outputStream instanceof PrintStream) ? ((PrintStream) outputStream) : new PrintStream(outputStream);
		printStream.println(message);
		
		// Sensitive values are read from the console without echo.
		if (isSensitive) {
			// The message still goes to outputStream, but the value is read from the system
			// console; inputStream is ignored on this path.
			return readSensitiveValue();
		}
		return readLine(inputStream);
	}
	
	/**
	 * Sets this command's log.
	 * 
	 * @param log
	 *            The log to use.
	 * @see #getLog()
	 */
	public final void setLog(ILog log) {
		this.log = log;
	}
	
	/**
	 * Sets a parameter that has a given name and value.
	 * <p>
	 * See {@link IParameters#set(String, String)} also.
	 * 
	 * @param name
	 *            The parameter name. Cannot be null.
	 * @param value
	 *            The parameter value. Can be null.
	 */
	protected final void setParameter(String name, String value) {
		IParameters params = getParameters();
		params.set(name, value);
	}
	
	/**
	 * Sets the parameters to this command.
	 * 
	 * @param parameters
	 *            The parameters to this command.
	 */
	private void setParameters(IParameters parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Sets a parameter that has a given name. The parameter is set to
	 * {@link IParameters#TRUE IParameters.TRUE}.
	 * <p>
	 * See {@link IParameters#set(String, String)} also.
	 * 
	 * @param name
	 *            The parameter name. Cannot be null.
	 */
	protected final void setParamter(String name) {
		IParameters params = getParameters();
		params.set(name, IParameters.TRUE);
	}
	
	/**
	 * Converts a numeric byte value into a readable display string.
	 * 
	 * @param fileSize
	 *            A byte value.
	 * @return The display string representation of value.
	 */
	protected final String toFormattedReadableFileSize(long fileSize) {
		return Util.toFormattedReadableFileSize(fileSize);
	}
	
	/**
	 * Validates the command parameters by checking the values of required parameters.
	 */
	private void validateParameters() {
		validateRequiredParameterValues();
	}
	
	/**
	 * Convenience method to validate a required parameter value.
	 * 
	 * @param name The parameter name. Cannot be null.
	 */
	private void validateRequiredParameterValue(String name) {
		String value = getParameter(name);
		if (value == null) {
			// An absent parameter and one present with a null value are treated alike, and both
			// only produce a warning.
			logRequiredParameterValueIsNullWarning(name);
		}
	}
	
	/**
	 * Validates that all required parameters are present.
	 */
	private void validateRequiredParameterValues() {
		List<String> names = new ArrayList<String>(10);
		// Subclasses add names by overriding collectRequiredParameterNames. The initial capacity
		// of 10 is only a sizing hint.
		collectRequiredParameterNames(names);
		for (String name : names) {
			validateRequiredParameterValue(name);
		}
	}
}
