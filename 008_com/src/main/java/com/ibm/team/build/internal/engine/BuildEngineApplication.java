/*
 * Runs the build engine as an Equinox application: start parses the application arguments, then
 * either prints version details, writes a password file through PasswordHelper, or builds a
 * BuildEngineArgs and waits on the thread returned by BuildLoop.start until the loop finishes.
 * Credentials come either from a repositories registry file or from the user id, password (inline
 * or from a password file), certificate, smart card, Kerberos and integrated Windows options, not
 * both. The loop is kept in a field so stop() and the plugin cleanup task can reach it, and the
 * loop's return code becomes the exit code. Console output goes through printOutput and
 * printError, and console input through getReader, all of which a subclass can override.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class BuildEngineApplication implements IApplication {
    /**
     * Set by start just before the loop thread begins; stop() and the cleanup task call into it,
     * so they expect start to have reached that point.
     */
    private BuildLoop fBuildLoop;

    /**
     * Command-line option names; PASSWORD_ARGUMENT_NAME is also compared, ignoring case, in
     * printCmdLineArguments to mask the token after it.
     */
    public final static String SLEEP_TIME_ARGUMENT_NAME 					= "-sleepTime"; //$NON-NLS-1$
    public static final String LOG_FILE_ARGUMENT_NAME	 					= "-logFile"; //$NON-NLS-1$
    public static final String ENGINE_ID_ARGUMENT_NAME 						= "-engineId";	//$NON-NLS-1$
    public static final String ENGINE_UUID_ARGUMENT_NAME 					= "-engineUUID";	//$NON-NLS-1$
    public static final String PASSWORD_ARGUMENT_NAME 						= "-pass";	//$NON-NLS-1$
    public static final String USER_ID_ARGUMENT_NAME 						= "-userId"; //$NON-NLS-1$
    public static final String REPOSITORY_ARGUMENT_NAME                     = "-repository"; //$NON-NLS-1$
    public static final String REPOSITORIES_FILE_ARGUMENT_NAME              = "-repositories"; //$NON-NLS-1$
    public static final String VERBOSE_ARGUMENT_NAME						= "-verbose";	//$NON-NLS-1$
    public static final String REPORT_STATISTICS_ARGUMENT_NAME				= "-reportStatistics";	//$NON-NLS-1$
    public static final String BUILD_RESULT_UUID_ARGUMENT_NAME				= "-buildResultUUID";	//$NON-NLS-1$
    public static final String PARTICIPANTS_ARGUMENT_NAME                   = "-participants"; //$NON-NLS-1$
    public static final String NO_COMPLETE_ARGUMENT_NAME                    = "-noComplete"; //$NON-NLS-1$
    public static final String PASSWORD_FILE_ARGUMENT_NAME                  = "-passwordFile"; //$NON-NLS-1$
    public static final String CREATE_PASSWORD_FILE_ARGUMENT_NAME           = "-createPasswordFile"; //$NON-NLS-1$
    public static final String CERTIFICATE_FILE_ARGUMENT_NAME               = "-certificateFile"; //$NON-NLS-1$
    public static final String SMART_CARD_ARGUMENT_NAME                     = "-smartCard"; //$NON-NLS-1$
    public static final String KERBEROS_ARGUMENT_NAME                       = "-kerberos"; //$NON-NLS-1$
    public static final String INTEGRATED_WINDOWS_ARGUMENT_NAME             = "-integratedWindows"; //$NON-NLS-1$
    public static final String INCLUDE_ENVIRONMENT_ARGUMENT_NAME			= "-includeEnvironment"; //$NON-NLS-1$
    public static final String PROPERTY_FILE_ARGUMENT_NAME                  = "-propertyFile"; //$NON-NLS-1$
    /**
     * A bare word rather than a dash option like the names above.
     */
    public static final String VERSION_COMMAND                              = "version"; //$NON-NLS-1$
    
    /**
     * Key into the client compatibility map whose value getBuildEngineVersion reports as the
     * engine version.
     */
    private static final String RTC_COMPONENT_TAG                           = "com.ibm.team.rtc";
    
    public Object start(IApplicationContext context) throws Exception {
        // The cast assumes the platform stored a String[] under APPLICATION_ARGS.
        String[] arguments = (String[])context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        
        // Set up no-op logging configuration for core builder components.
        BasicConfigurator.configure(new NullAppender());
        
        CommandLineParser commandLineParser = null;
        try {
        	// A parse failure prints the parser's message, the usage text and the exit notice,
        	// then ends with exit code 1 before any other mode runs.
        	commandLineParser = new CommandLineParser(arguments);
        } catch (IllegalCommandLineException e) {
        	printError(e.getLocalizedMessage());
            printError(CommandLineParser.getUsageMessage());
            printError(NLS.bind(Messages.BuildLoop_EXIT_JBE_WITH_NON_ZERO_RETURN_CODE, 1));
            return 1;
        }

        //If version command, print out information and exit.
        if (commandLineParser.isVersionCommand()) {
        	// Version mode prints the engine version and the bundle version in the second message
        	// form, then exits 0 without building BuildEngineArgs or starting a loop.
        	printBuildEngineVersion();
        	printEngineBundleVersion2();
        	return IApplication.EXIT_OK;
        }
        
        // Runs before password file handling, so in verbose mode the arguments are echoed first,
        // with the -pass value masked.
        if (commandLineParser.getVerbose()) {
        	printCmdLineArguments(arguments);
        	printJavaVersion();
        	printBuildEngineVersion();
        	printEngineBundleVersion();
        }

        // Password-file creation is its own mode: it uses -pass if given, else one line read from
        // the console, writes the file and exits 0 without starting the loop; an IOException or
        // GeneralSecurityException here propagates out of start.
        if (commandLineParser.getCreatePasswordFile() != null) {
            String password = commandLineParser.getPassword();
            if (password == null) {
                // no password argument given, prompt for it on the console
                password = getPasswordFromUser();
            }
            createPasswordFile(commandLineParser.getCreatePasswordFile(), password);
            return IApplication.EXIT_OK;
        }
        
        // get the registry file 
        File registry = commandLineParser.getRepositoriesFile();
        // These stay null or false in registry mode, where BuildEngineArgs picks the REGISTRY
        // policy without looking at them.
        String userId = null;
        String password = null;
        File certificateFile = null;
        boolean smartCard = false;
        boolean kerberos = false;
        boolean integratedWindows = false;
        // Only existence is checked here; a missing registry file prints its path and ends with
        // exit code 1.
        if (registry != null) {
            // check that the file exists
            if (! registry.exists()) {
                printError(NLS.bind(Messages.BuildEngineApplication_REPOSITORIES_FILE_DOES_NOT_EXIST, registry.getAbsolutePath()));
                printError(NLS.bind(Messages.BuildLoop_EXIT_JBE_WITH_NON_ZERO_RETURN_CODE, 1));
                return 1;
            }
        } else {
            // now get user id and password or certificate file
            userId = commandLineParser.getUserId();
	        try {
	        	// For a missing or corrupt password file getPassword has already printed the
	        	// specific error; any exception from it ends here with just the exit notice and
	        	// code 1.
	        	password = getPassword(commandLineParser);
	        } catch (Exception e) {
	        	printError(NLS.bind(Messages.BuildLoop_EXIT_JBE_WITH_NON_ZERO_RETURN_CODE, 1));
	            return 1;
	        }
	        certificateFile = commandLineParser.getCertificateFile();
	        smartCard = commandLineParser.isSmartCard();
            kerberos = commandLineParser.isKerberos();
	        integratedWindows = commandLineParser.isIntegratedWindows();
        }
        
        // The constructor derives the authentication policy and throws IllegalArgumentException
        // for an empty repository address or a credential combination it cannot use; nothing here
        // catches that, so it leaves start.
        BuildEngineArgs buildEngineArgs = new BuildEngineArgs(commandLineParser.getRepository(),
        														commandLineParser.getEngineId(), 
        														commandLineParser.getEngineUUID(), 
        														commandLineParser.getBuildResultUUID(), 
                                                                commandLineParser.isNoComplete(),
                                                                commandLineParser.getVerbose(), 
                                                                commandLineParser.getReportStatistics(),
                                                                commandLineParser.getSleepTime(),
                                                                commandLineParser.getParticipantList(),
                                                                commandLineParser.isIncludeEnvironment(),
                                                                commandLineParser.getPropertyFile(),
                                                                userId,
                                                                password,
                                                                certificateFile,
                                                                smartCard,
                                                                kerberos,
                                                                integratedWindows,
                                                                registry);
        // Participants are instantiated before the loop is built; any that fail to instantiate are
        // reported but still passed in the list.
        fBuildLoop = getBuildLoop(buildEngineArgs, getBuildEngineParticipants());

        // The calling thread blocks on this thread below, so start does not return until the loop
        // ends or the wait is interrupted.
        Thread loopThread = fBuildLoop.start();

        BuildEnginePlugin plugin = BuildEnginePlugin.getDefault();
        if (plugin != null) {
            // Lets plugin shutdown stop the loop; no task is registered when there is no default
            // plugin instance.
            plugin.setCleanupTask(new Runnable() {
                @Override
                public void run() {
                    fBuildLoop.stop();
                }});
        }
        
        // An interrupt ends the wait early, and start then reads whatever return code the loop
        // holds at that moment.
        try { loopThread.join(); } catch (InterruptedException ex) {}
        
        // A zero code prints nothing; any other value is reported and also returned as the exit
        // code.
        if (fBuildLoop.getReturnCode() != 0) {
	        printError(NLS.bind(Messages.BuildLoop_EXIT_JBE_WITH_NON_ZERO_RETURN_CODE, fBuildLoop.getReturnCode()));
        }
        
        return fBuildLoop.getReturnCode();
    }
    
    public void stop() {
        // Delegates to the loop that start is waiting on.
        fBuildLoop.stop();
    }
    
    public static String getBuildEngineVersion() {
		// Yields null when the map has no entry for RTC_COMPONENT_TAG.
		Map<String,String> compabilityIDToVersionMap = ComponentConfigurationRegistry.INSTANCE.getClientCompatibilityMap(); 
    	//JBE version is the same as RTC version.
    	String result = compabilityIDToVersionMap.get(RTC_COMPONENT_TAG);
    	return result;
    }
    
    /**
     * Every error message in this class is written through here to standard error.
     */
    protected void printError(String error) {
    	System.err.println(error);
    }

    /**
     * Most normal output goes through here; the password prompt is printed with System.out.print
     * instead so the typed input follows on the same line.
     */
    protected void printOutput(String output) {
        System.out.println(output);
    }

    /**
     * Print all command line arguments to console.
     * The value following the password argument is masked.
     * 
     * @param args the command line arguments
     */
    protected void printCmdLineArguments(String[] args) {
        StringBuilder argString = new StringBuilder(512);
        argString.append(Messages.BuildEngineApplication_SUPPLIED_ARGUMENTS_PREFIX + "\n"); //$NON-NLS-1$
        // Set after a -pass token so the next token is replaced by asterisks; e.g. {-userId,
        // builder, -pass, x} prints "-userId builder -pass *****".
        boolean isPassword = false;
        for (int i = 0; i < args.length; i++) {
        	if (isPassword) {
        		argString.append("*****");
        		isPassword = false;
        	} else {
	            argString.append(args[i]);
        	}
            // Spaces go only between tokens, so no space follows the last one.
            if (i < args.length-1) {
                argString.append(" ");
            }

            // Checked after appending, so the -pass token itself is shown and only its value is
            // masked; a trailing -pass with no value masks nothing.
            if (PASSWORD_ARGUMENT_NAME.equalsIgnoreCase(args[i])) {
        		isPassword = true;
        	}
        }
        
        printOutput(argString.toString());
    }
    
    protected void printJavaVersion() {
        String ver = null;
        // When java.fullversion is present it is preferred over the runtime name and version pair.
        if (System.getProperty("java.fullversion") != null) { //$NON-NLS-1$
            ver = System.getProperty("java.fullversion"); //$NON-NLS-1$
        } else {
            // fall back to the runtime name and version
            String runtimeName = System.getProperty("java.runtime.name"); //$NON-NLS-1$
            String runtimeVersion = System.getProperty("java.runtime.version"); //$NON-NLS-1$
            // Both runtime properties must exist; if either is missing and java.fullversion is
            // absent, no Java version is printed.
            if (runtimeName != null && runtimeVersion != null) {
                ver = NLS.bind(Messages.BuildEngineApplication_JAVA_VERSION_SUN, runtimeName, runtimeVersion); 
            }
        }
        
        if (ver != null) {
            printOutput(Messages.BuildEngineApplication_JAVA_VERSION_PREFIX + "\n" + ver); //$NON-NLS-1$
        }

    }
    
    protected void printEngineBundleVersion() {
    	// Verbose-mode form; the version command uses printEngineBundleVersion2, which differs
    	// only in the message.
    	printBuildEngineBundleVersionHelper(Messages.BuildEngineApplication_ENGINE_BUNDLE_VERSION_PREFIX);
    }
    
    protected void printEngineBundleVersion2() {
    	printBuildEngineBundleVersionHelper(Messages.BuildEngineApplication_ENGINE_BUNDLE_VERSION_PREFIX2);
    }
    
    private void printBuildEngineBundleVersionHelper(String messageId) {
    	// Nothing is printed if this bundle is not installed or its headers hold no Bundle-Version
    	// key.
    	final Bundle bundle = Platform.getBundle("com.ibm.team.build.engine"); //$NON-NLS-1$
        if (bundle != null) {
            String version = null;
            Dictionary<String, String> headers = bundle.getHeaders();
            Enumeration<String> e = headers.keys();
            while (e.hasMoreElements()) {
                String k = (String) e.nextElement();
                // Keys are lowered with Locale.ROOT so the comparison does not depend on the
                // default locale; the first matching key wins.
                if (k.toLowerCase(Locale.ROOT).equals("bundle-version")) { //$NON-NLS-1$
                    version = (String)headers.get(k);
                    break;
                }
            }
            
            if (version != null) {
                printOutput(NLS.bind(messageId, bundle.getSymbolicName(),
                        version));
            }
        }
    }
    
    protected void printBuildEngineVersion() {
    	// This version comes from the compatibility map, not from the bundle headers the other
    	// helpers print.
    	String version = getBuildEngineVersion();
	    printOutput(NLS.bind(Messages.BuildEngineApplication_JAZZ_BUILD_ENGINE_VERSION, version));
    }
    
    /**
     * Create a BuildLoop.
     * 
     * @param buildEngineArgs the build engine arguments
     * @param buildEngineParticipants the participant extensions
     */
    protected BuildLoop getBuildLoop(BuildEngineArgs buildEngineArgs, List<BuildEngineParticipantExtension> buildEngineParticipants) {
        // Protected factory so a subclass can supply a different BuildLoop.
        return new BuildLoop(buildEngineArgs, buildEngineParticipants);
    }

    /**
     * Query the extension registry for instances of the BuildEngineParticipantExtension to run on the Build Engine.
     * Creates the instances as well.
     * 
     * @return The list of BuildEngineParticipantExtensions.
     */
    private List<BuildEngineParticipantExtension> getBuildEngineParticipants() {
        // Each extension's createParticipant is called once here and its returned instance is
        // discarded; a failure is reported with the contributor's name and the extension stays in
        // the returned list.
        List<BuildEngineParticipantExtension> extensions = BuildEngineParticipantExtensionManager.getInstance().getBuildEngineParticipantExtensions();
        for (BuildEngineParticipantExtension extension : extensions) {
            try {
                extension.createParticipant();
            } catch (Exception e) {
                printError(NLS.bind(Messages.BuildEngineApplication_EXCEPTION_CREATING_EXTENSION, extension.getPluginName(),
                        e.getLocalizedMessage()));
            }
        }
        return extensions;
    }

    /**
     * Get a password from a file or from the arguments.
     * 
     * @param commandLineParser the parsed command line
     * @return password
     * @throws IOException
     * @throws GeneralSecurityException 
     */
    private String getPassword(CommandLineParser commandLineParser) throws IOException, GeneralSecurityException {
        // A password file takes precedence over -pass; without one, the -pass value is returned,
        // which may be null.
        File passwordFile = commandLineParser.getPasswordFile();
        if (passwordFile != null) {
            try {
                return PasswordHelper.getPassword(passwordFile);
            } catch (FileNotFoundException fnfex) {
                printError(NLS.bind(Messages.BuildEngineApplication_PASSWORD_FILE_NOT_FOUND, passwordFile.getAbsolutePath()));
                // Each handler prints a message naming the file and rethrows;
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets the not-found message rather than the corrupt one.
                throw fnfex;
            } catch (IOException ioex) {
                printError(NLS.bind(Messages.BuildEngineApplication_PASSWORD_FILE_CORRUPT, passwordFile.getAbsolutePath()));
                throw ioex;
            } catch (IllegalArgumentException iaex) {
                // An IllegalArgumentException from PasswordHelper is reported with the same
                // corrupt-file message.
                printError(NLS.bind(Messages.BuildEngineApplication_PASSWORD_FILE_CORRUPT, passwordFile.getAbsolutePath()));
                throw iaex;
            }
        } else {
            return commandLineParser.getPassword();
        }
    }

    /**
     * Create a password file with the specified password. Writes out warning messages to stdout.
     * 
     * @param createPasswordFile name of the file to store the password
     * @param password the password to store
     * @throws IOException
     * @throws GeneralSecurityException 
     */
    private void createPasswordFile(File createPasswordFile, String password) throws IOException, GeneralSecurityException {
        // The file is written before anything is printed, so the confirmation and warning appear
        // only if PasswordHelper returned normally.
        PasswordHelper.createPasswordFile(createPasswordFile, password);
        printOutput(System.getProperty("line.separator")); //$NON-NLS-1$
        printOutput(NLS.bind(Messages.BuildEngineApplication_PASSWORD_STORED, createPasswordFile.getAbsolutePath()));
        printOutput(System.getProperty("line.separator")); //$NON-NLS-1$
        printOutput(Messages.BuildEngineApplication_ENCRYPTION_WARNING);
    }

    /**
     * Prompt for password. Warns the user about the password being shown on the console.
     * 
     * @return password
     * @throws IOException
     */
    private String getPasswordFromUser() throws IOException {
        printOutput(System.getProperty("line.separator")); //$NON-NLS-1$
        printOutput(Messages.BuildEngineApplication_PASSWORD_SHOWN_WARNING);
        // print rather than println leaves the cursor after the prompt for the typed reply.
        System.out.print(Messages.BuildEngineApplication_PASSWORD_PROMPT);

        BufferedReader reader = getReader();
        // readLine returns null at end of input, and that null is what start then passes to
        // createPasswordFile.
        return reader.readLine();
    }

    protected BufferedReader getReader() {
        // Reads standard input with the platform default charset; protected so another input
        // source can be substituted.
        return new BufferedReader(new InputStreamReader(System.in));
    }
}
