package com.ibm.team.repotools.commands.upgrade.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Provides utility methods to execute tasks in a platform independent way
 */
public class PlatformUtility {

    /**
     * Windows is checked first. Mac OS is not in the Unix-based list, so it ends up in the
     * exception below.
     */
    public static String[] createCommand(String scriptName, String command, String... parameters) {
        if (isWindows()) {
            return createWindowsCommand(scriptName, command, parameters);
        }
        if (isUnixBasedOS()) {
            return createLinuxCommand(scriptName, command, parameters);
        }
        String osName = getOsName();
        String message = String.format("Unsupported platform: %s", osName);
        throw new RuntimeException(message);
    }

    /**
     * Constructs a command for use with <code>ProcessBuilder</code> for use on Unix like
     * systems.
     * 
     * On such systems scripts are called in the form:<code>./${scriptName} ${command} ${parameters}</code> 
     * 
     * @param scriptName the script name must not be null
     * @param command the command, may be <code>null</code>
     * @param parameters the optional parameters, may be <code>null</code>
     * @return the command to execute, never <code>null</code> 
     */
    private static String[] createLinuxCommand(String scriptName, String command, String... parameters) {

        checkNotNull(scriptName, "scriptName"); //$NON-NLS-1$

        String extension = getScriptExtension();
        String filename = String.format("%s.%s", scriptName, extension); //$NON-NLS-1$
        // The "./" prefix makes the shell run the script from the process working directory rather
        // than searching PATH.
        String commandPrefix = String.format("./%s", filename); //$NON-NLS-1$

        // With a null command the parameters are dropped. Everything becomes one string
        // interpreted by sh, so quoting and shell metacharacters in parameters take effect. For
        // example, ("repotools", "upgrade", "-a", "b") gives {"/bin/sh", "-c", "./repotools.sh
        // upgrade -a b"}.
        String shellCommand = null;
        if (command == null) {
            shellCommand = commandPrefix;

        } else {
            shellCommand = String.format("%s %s", commandPrefix, command); //$NON-NLS-1$
            // A null entry in parameters is appended as the text "null".
            String value = toSeparatedValuesString(" ", parameters); //$NON-NLS-1$
            if (value != null) {
                shellCommand = String.format("%s %s", shellCommand, value); //$NON-NLS-1$
            }
        }

        return prepareLinuxCommand(shellCommand);
    }

    /**
     * Constructs a command for use with <code>ProcessBuilder</code> for use on Windows
     *             
     * On such systems scripts are called in the form:<code>cmd.exe /C ${scriptName}.${suffix} ${command} ${parameters}</code> 
     *            
     * @param scriptName the script name must not be null
     * @param command the command, may be <code>null</code>
     * @param parameters the optional parameters, may be <code>null</code>
     * @return the command to execute, never <code>null</code> 
     */
    private static String[] createWindowsCommand(String scriptName, String command, String... parameters) {
        checkNotNull(scriptName, "scriptName"); //$NON-NLS-1$

        // Each argument stays a separate element with its double quotes escaped. Unlike the Unix
        // form, parameters are added even when command is null. A null parameter throws
        // IllegalArgumentException. For example, ("repotools", "upgrade", "x\"y") gives
        // {"cmd.exe", "/C", "repotools.bat", "upgrade", "x\\\"y"}.
        List<String> list = new ArrayList<String>(10);

        String extension = getScriptExtension();
        String filename = String.format("%s.%s", scriptName, extension); //$NON-NLS-1$

        list.add("cmd.exe"); //$NON-NLS-1$
        list.add("/C"); //$NON-NLS-1$
        list.add(filename);

        if (command != null) {
            command = toStringWithEscapedDoubleQuotes(command);
            list.add(command);
        }

        if (parameters != null) {
            for (String parameter : parameters) {
                parameter = toStringWithEscapedDoubleQuotes(parameter);
                list.add(parameter);
            }
        }

        int size = list.size();
        String[] result = new String[size];
        return list.toArray(result);
    }

    public static String getOsName() {
        return getSystemProperty("os.name"); //$NON-NLS-1$
    }

    /**
     * Determines the appropriate script extension, based on the current running operating system.
     * 
     * @return the script extension, never <code>null</code>
     */
    public static String getScriptExtension() {
        // Must agree with createCommand: any OS accepted there needs an extension here.
        if (isUnixBasedOS()) {

            return "sh"; //$NON-NLS-1$

        } else if (isWindows()) {

            return "bat"; //$NON-NLS-1$

        } else {

            String osName = getOsName();
            String message = String.format("Unsupported platform: %s", osName); //$NON-NLS-1$
            throw new RuntimeException(message);
        }
    }

    /**
     * Reads a system property.
     * 
     * @param property the system property name to retrieve, for example "os.name".
     * 
     * @return the retrieved value
     */
    private static String getSystemProperty(String property) {
        return System.getProperty(property);
    }

    /**
     * @return true if Linux, false if not
     */
    public static boolean isLinux() {
        return isOsName("linux"); //$NON-NLS-1$
    }

    /**
     * @return true if Mac, false if not
     */
    public static boolean isMac() {
        return isOsName("mac"); //$NON-NLS-1$
    }

    /**
     * Returns true if running on IBM i, false if not
     */
    public static boolean isIBMi() {
        return isOsName("OS/400"); //$NON-NLS-1$
    }

    /**
     * @return true if AIX, false if not
     */
    public static boolean isAIX() {
        return isOsName("AIX"); //$NON-NLS-1$
    }

    /**
     * @return true if z/OS, false if not
     */
    public static boolean isZOS() {
        return isOsName("z/OS"); //$NON-NLS-1$
    }
    
    /**
     * @return true if Solaris, false if not
     */
    public static boolean isSunOS() {
        return isOsName("SunOS"); //$NON-NLS-1$
    }

    /**
     * @return true if a *nix based system, false if not
     */
    private static boolean isUnixBasedOS() {
        // Mac OS is not included, so isSupportedOS and createCommand reject it.
        return isLinux() || isIBMi() || isAIX() || isZOS() || isSunOS();
    }

    /**
     * @return true if Windows, false if not
     */
    public static boolean isWindows() {
        return isOsName("win"); //$NON-NLS-1$
    }

    /**
     * Case-insensitive prefix match, so "Windows 10" matches "win". Locale.ROOT keeps lowercasing
     * independent of the default locale. Throws NullPointerException if "os.name" is unset.
     */
    private static boolean isOsName(String name) {
        String osName = getOsName();
        osName = osName.toLowerCase(Locale.ROOT);
        name = name.toLowerCase(Locale.ROOT);
        return osName.startsWith(name);
    }
    
    /**
     * @return true if the current operating system is supported by the Repo Tools, false if not.
     */
    public static boolean isSupportedOS() {
        return isUnixBasedOS() || isWindows();
    }

    /**
     * Wraps a command so that it is executed by the shell,
     * e.g. <code>/bin/sh -c command</code>
     */
    private static String[] prepareLinuxCommand(String command) {
        checkNotNull(command, "command"); //$NON-NLS-1$

        return new String[] { "/bin/sh", "-c", command }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Checks the argument is not <code>null</code> and throws an <tt>IllegalArgumentException</tt> if it is.
     * 
     * @param object the value to check
     * @param name identifies the value being checked, will be included in the <tt>IllegalArgumentException</tt>
     * @throws IllegalArgumentException - if the value is <code>null</code>
     */
    public static void checkNotNull(Object object, String name) {

        if (object != null) {
            return;
        }

        String message = String.format("%s must not be null", name); //$NON-NLS-1$
        throw new IllegalArgumentException(message);
    }

    /**
     * Concatenates the supplied values with the separator between them
     * 
     * @param separator the separator to locate between each of the values
     * @param values the values to concatenate
     * @return a string containing the concatenated value or <code>null</code> if <code>values</code> is
     *         <code>null</code> or empty
     */
    public static String toSeparatedValuesString(String separator, String... values) {

        // Returns null rather than an empty string, so callers can tell there is nothing to
        // append.
        if (values == null || values.length == 0) {
            return null;
        }

        // Initial capacity assumes about 15 characters per value
        int size = values.length * 15;
        StringBuffer buffer = new StringBuffer(size);

        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            buffer.append(value);
            if (i < values.length - 1) {
                buffer.append(separator);
            }
        }

        return buffer.toString();
    }

    /**
     * Prefixes all double quote characters found in <code>value</code> with a single back slash. Used by
     * <code>ProcesBuilder</code> to ensure cmd.exe does not consider some arguments to have been double quoted
     * by escaping the double quotes. Note this method currently also escapes parameters with double quotes
     * that have already been escaped.
     * 
     * @param value the value to escape, returned unchanged if it contains no double quote
     * @return a string where all occurrences of the double quote are replaced with \"
     * @throws IllegalArgumentException - if the value is <code>null</code>
     */
    public static String toStringWithEscapedDoubleQuotes(String value) {
        
        checkNotNull(value, "value"); //$NON-NLS-1$

        String doubleQuote = "\"";
        // Without a double quote, the same instance is returned unchanged.
        boolean match = value.indexOf(doubleQuote) != -1;
        if (!match) {
            return value;
        }

        String escapedDoubleQuote = "\\\"";
        // For example, say "hi" becomes say \"hi\".
        return value.replace(doubleQuote, escapedDoubleQuote);
    }

    /**
     * Default private constructor to prevent instantiation
     * 
     * @throws UnsupportedOperationException - will always be thrown
     */
    private PlatformUtility() {
        // Throws even when the constructor is called through reflection.
        throw new UnsupportedOperationException("Instance creation is not supported"); //$NON-NLS-1$
    }
}
