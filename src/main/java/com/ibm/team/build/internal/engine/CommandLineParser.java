package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;

/**
 * <p>
 * Parse the command line arguments and provide methods to access the values
 * of each argument.
 * </p>
 * 
 */
public class CommandLineParser {
    /**
     * This message is built once when the class loads, from the two option names, and is shared
     * with other code through this public constant.
     */
    public static final String ID_UUID_MUTUALLY_EXCLUSIVE_MSG = NLS.bind(Messages.CommandLineParser_X_AND_Y_ARE_MUTUALLY_EXCLUSIVE, 
                                                                          "-engineId", //$NON-NLS-1$
                                                                          new Object[] {"-engineUUID"}); //$NON-NLS-1$
    
    /**
     * Used by getSleepTime whenever -sleepTime was not given, or was given as -1.
     */
    private final static long DEFAULT_SLEEP_TIME_SECONDS = 120;

    // The following fields contain the values of the command line arguments
    /** The repository url. */
    private String fRepository;
    /** The user id used to connect to the repository. This is optional. */
    private String fUserId;
    /** The engine id that this builder is operating against */
    private String fEngineId;
    /** The engine UUID that this builder is operating against. This is optional. */
    private String fEngineUUID;
    /** The password used to connect to the repository. This is optional. */
    private String fPassword;
    /** The uuid of the build result to repeat. This is optional. */
    private String fBuildResultUUID;
        
    /** Indicates that we don't want to complete the build result. This is optional. */
    private boolean fNoComplete = false;

    /** The sleep time in seconds. This is optional. */
    private long fSleepTime = -1;
    /** The log file to use. */
    private File fLogFile;
    /** Indicates the verbose mode. */
    private boolean fVerbose = false;

    /** An optional password file to read the password from. */
    private File fPasswordFile;
    /** The name of a password file that is to be created **/
    private File fCreatePasswordFile;
    /** The value used for the -createPasswordFile argument. */
    private String fCreatePasswordFileArgument;
    
    /** The name of a repositories file containing the authentication information for repositories. */
    private File fRepositoriesFile;
    
    /** An optional certificate file to read the authentication key information from. */
    private File fCertificateFile;
    
    /** Whether to use a smart card for authentication. */
    private boolean fSmartCard = false;
    
    /** Whether to use kerberos for authentication. */
    private boolean fKerberos = false;
    
    /** Whether to use integrated windows for authentication. */
    private boolean fIntegratedWindows = false;
    
    /** The property file uses to get the target process parameters. */
    private File fPropertyFile;
    
    /** The participants ids */
    private String[] fParticipantList;
    
    /** Indicates if the argument includes token key environment. This is optional. */
    private boolean fIncludeEnvironment=false;

    /** Indicates if the argument contains the version command. */
    private boolean fIsVersionCommand=false;
    
    private boolean fReportStatistics = false;
    
    /**
     * Constructor.
     * 
     * @param args
     *            The command line arguments.
     * @throws IllegalCommandLineException
     *             if any of the command line arguments are invalid.
     */
    public CommandLineParser(String[] args) throws IllegalCommandLineException, IllegalArgumentException {
        // Parsing must run before validation, because validateArguments only reads the fields that
        // parseArguments fills in. An invalid command line therefore fails the constructor, and no
        // half-checked parser is returned.
        parseArguments(args);
        validateArguments();
    }

    /**
     * Returns a formatted usage message.
     * 
     * @return the formatted usage message
     */
    public static String getUsageMessage() {
        StringBuffer ret = new StringBuffer();

        // Uses the platform line separator, so the text matches the console it is printed to.
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_EXAMPLE, "-repository", //$NON-NLS-1$
                new Object[] { "-userId", "-pass", //$NON-NLS-1$ //$NON-NLS-2$
                        "-engineId" })); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_EXAMPLE_1, "-createPasswordFile", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_EXAMPLE_2, "version", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(Messages.CommandLineParser_USAGE_REQUIRED);
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_REQUIRED_REPOSITORY, "-repository", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(Messages.CommandLineParser_USAGE_REQUIRED_AUTHENTICATION_OPTIONS);
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_REQUIRED_USER, "-userId",  //$NON-NLS-1$
                            new Object[]{"-pass", //$NON-NLS-1$
                                "-passwordFile"})); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_REQUIRED_CERTIFICATE_FILE, "-certificateFile",  //$NON-NLS-1$
        new Object[]{
            "-pass", //$NON-NLS-1$
            "-passwordFile"})); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_REQUIRED_SMART_CARD, "-smartCard", //$NON-NLS-1$
              new Object[]{
                  "-userId"})); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_REQUIRED_KERBEROS, "-kerberos", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_REQUIRED_INTEGRATED_WINDOWS, "-integratedWindows", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(Messages.CommandLineParser_USAGE_OPTIONAL);
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_OPTIONAL_ENGINE, "-engineId", //$NON-NLS-1$
                new Object[] { IBuildEngine.DEFAULT_ENGINE_ID }));
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_OPTIONAL_INCLUDE_ENVIRONMENT, "-includeEnvironment", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_OPTIONAL_PASSWORD_FILE, "-passwordFile", //$NON-NLS-1$
                new Object[] { "-createPasswordFile" })); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_OPTIONAL_PROPERTY_FILE, "-propertyFile", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_OPTIONAL_REPOSITORIES_FILE, "-repositories", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_OPTIONAL_SLEEPTIME, "-sleepTime", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_USAGE_OPTIONAL_VERBOSE, "-verbose", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(Messages.CommandLineParser_OTHER_COMMANDS);
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(NLS.bind(Messages.CommandLineParser_VERSION_COMMAND_WITH_HELP, "version", new Object[0])); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(Messages.CommandLineParser_PLEASE_SEE_THE_README);
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
        ret.append(System.getProperty("line.separator")); //$NON-NLS-1$

        return ret.toString();
    }

    /**
     * @return Returns the engineId argument.
     */
    public String getEngineId() {
         // Falls back to the default engine id when -engineId was not given, even if -engineUUID
         // was given. Callers must check getEngineUUID first to tell the two cases apart.
         if (fEngineId == null) {
             return IBuildEngine.DEFAULT_ENGINE_ID;
         }
         else {
             return fEngineId;
         }
    }
    
    /**
     * @return Returns the engineUUID argument.
     */
    public String getEngineUUID() {
         return fEngineUUID;
    }
    
     /**
     * @return Returns the userId argument.
     */
    public String getUserId() {
        return fUserId;
    }

    /**
     * @return Returns the password argument.
     */
    public String getPassword() {
        return fPassword;
    }
    
    /**
     * @return Returns the repository argument.
     */
    public String getRepository() {
        return fRepository;
    }

    /**
     * @return Returns the sleepTimeout argument.
     */
    public long getSleepTime() {
        // Maps the -1 sentinel to the 120 second default.
        if (fSleepTime == -1) {
            return DEFAULT_SLEEP_TIME_SECONDS;
        }
        else {
            return fSleepTime;
        }
    }

    /**
     * @return Returns the log file argument.
     */
    public File getLogFile() {
        return fLogFile;
    }

    /**
     * @return Returns the repositories file argument.
     */
    public File getRepositoriesFile() {
        return fRepositoriesFile;
    }

    /**
     * @return Returns the password file argument.
     */
    public File getPasswordFile() {
        return fPasswordFile;
    }

    /**
     * @return Returns the name of the password file to be created argument.
     */
    public File getCreatePasswordFile() {
        return fCreatePasswordFile;
    }

    /**
     * @return Returns whether the engine is in verbose mode.
     */
    public boolean getVerbose() {
        return fVerbose;
    }
    
    /**
     * @return Returns whether the engine is in statistics report mode.
     */
    public boolean getReportStatistics() {
        return fReportStatistics ;
    }

    /**
     * @return Returns the participantList argument.
     */
    public String[] getParticipantList() {
        // Null when -participants was absent or blank.
        return fParticipantList;
    }

    /**
     * @return Returns the -buildResultUUID argument.
     */
    public String getBuildResultUUID() {
        return fBuildResultUUID;
    }
    
    /**
     * @return Returns the -noComplete argument.
     */
    public boolean isNoComplete() {
        return fNoComplete;
    }

    public File getCertificateFile() {
        return fCertificateFile;
    }

    public boolean isSmartCard() {
        return fSmartCard;
    }

    public boolean isKerberos() {
        return fKerberos;
    }

    public boolean isIntegratedWindows() {
        return fIntegratedWindows;
    }
    
    /**
     * @return Returns the -includeEnvironment argument.
     */
    public boolean isIncludeEnvironment() {
        return fIncludeEnvironment;
    }
    
    public File getPropertyFile() {
        return fPropertyFile;
    }
    
    /**
     * Returns true if the command line argument indicates version information is to be displayed.
     * @return  true if the user requested version information, otherwise false.
     */
    public boolean isVersionCommand() {
        return fIsVersionCommand;
    }

    /**
     * Parse the command line arguments.
     * 
     * @param args
     *            the command line arguments to parse.
     * @throws IllegalCommandLineException
     *             if any of the command line arguments are invalid.
     */
    private void parseArguments(String[] args) throws IllegalCommandLineException, IllegalArgumentException {
        // A null array or a null element is rejected before any option is read.
        ValidationHelper.validateNotNull("args", args); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("args", args); //$NON-NLS-1$

        for (int i = 0; i < args.length; i++) {
            String argumentName = args[i];
            
            /*
             * Check for the version command (can only be the first argument).  If it is then it consumed all args,
             * set it to version command and return.
             */
            if ((i == 0) && (argumentName.equalsIgnoreCase("version"))) { //$NON-NLS-1$
                fIsVersionCommand = true;
                break;
            }
            
            // Option names match case-insensitively. Unknown tokens fall through every branch and
            // are ignored without error. If an option is repeated, the last value wins.
            if (argumentName.equalsIgnoreCase("-repository")) { //$NON-NLS-1$
                // Each value-taking option needs one more element after it. The next element is
                // taken as the value even if it looks like an option. For example, "-repository
                // -userId" sets the repository to "-userId".
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-repository")); //$NON-NLS-1$
                }
                fRepository = args[++i];
            }
            else if (argumentName.equalsIgnoreCase("-repositories")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-repositories")); //$NON-NLS-1$
                }
                fRepositoriesFile = new File(args[++i]);
            }
            else if (argumentName.equalsIgnoreCase("-userId")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-userId")); //$NON-NLS-1$
                }
                fUserId = args[++i];
            }
            else if (argumentName.equalsIgnoreCase("-pass")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-pass")); //$NON-NLS-1$
                }
                fPassword = args[++i];
            }
            else if (argumentName.equalsIgnoreCase("-engineId")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE,
                            "-engineId")); //$NON-NLS-1$
                }
                fEngineId = args[++i];
            }
            
            else if (argumentName.equalsIgnoreCase("-engineUUID")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE,
                            "-engineUUID")); //$NON-NLS-1$
                }
                fEngineUUID = args[++i];
            }
            
            else if (argumentName.equalsIgnoreCase("-logFile")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-logFile")); //$NON-NLS-1$
                }
                fLogFile = new File(args[++i]);
            }
            else if (argumentName.equalsIgnoreCase("-passwordFile")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-passwordFile")); //$NON-NLS-1$
                }
                fPasswordFile = new File(args[++i]);
            }
            else if (argumentName.equalsIgnoreCase("-createPasswordFile")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-createPasswordFile")); //$NON-NLS-1$
                }
                fCreatePasswordFile = new File(args[++i]);
                // The raw argument is kept so the directory error shows the text the user typed
                // rather than a File rendering of it.
                fCreatePasswordFileArgument = args[i];
            }
            else if (argumentName.equalsIgnoreCase("-sleepTime")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-sleepTime")); //$NON-NLS-1$
                }
                try {
                    // -1 is the "not given" sentinel. An explicit "-sleepTime -1" therefore
                    // behaves as if the option were absent and yields the 120 second default.
                    // Other negative numbers and zero are stored as given.
                    fSleepTime = Long.parseLong(args[++i]);
                }
                catch (NumberFormatException e) {
                    // At this point i has already been advanced, so args[i] is the rejected value
                    // itself, not the option name.
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_INVALID_ARGUMENT, "-sleepTime", //$NON-NLS-1$
                            new Object[] { args[i] }));
                }
            }
            else if (argumentName.equalsIgnoreCase("-buildResultUUID")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-buildResultUUID")); //$NON-NLS-1$
                }
                fBuildResultUUID = args[++i];
            }
            else if (argumentName.equalsIgnoreCase("-participants")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-participants")); //$NON-NLS-1$
                }
                String participantString = args[++i];
                // A blank or all-whitespace value leaves the list null rather than empty. Items
                // are split on commas without trimming, so "a, b" gives "a" and " b". String.split
                // drops trailing empty items, so "a,b," gives two entries.
                if (participantString != null && !participantString.trim().equals("")){ //$NON-NLS-1$
                    fParticipantList = participantString.split(","); //$NON-NLS-1$
                }
            }
            else if (argumentName.equalsIgnoreCase("-noComplete")) { //$NON-NLS-1$
                fNoComplete = true;
            }
            else if (argumentName.equalsIgnoreCase("-verbose")) { //$NON-NLS-1$
                fVerbose =true;
            }
            else if (argumentName.equalsIgnoreCase("-reportStatistics")) { //$NON-NLS-1$
                fReportStatistics =true;
            }
            else if (argumentName.equalsIgnoreCase("-certificateFile")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-certificateFile")); //$NON-NLS-1$
                }
                fCertificateFile = new File(args[++i]);
            }
            else if (argumentName.equalsIgnoreCase("-smartCard")) { //$NON-NLS-1$
                fSmartCard = true;
            }
            else if (argumentName.equalsIgnoreCase("-kerberos")) { //$NON-NLS-1$
              fKerberos = true;
            }
            else if (argumentName.equalsIgnoreCase("-integratedWindows")) { //$NON-NLS-1$
                fIntegratedWindows = true;
            }
            else if (argumentName.equalsIgnoreCase("-includeEnvironment")) { //$NON-NLS-1$
                fIncludeEnvironment = true;
            }
            else if (argumentName.equalsIgnoreCase("-propertyFile")) { //$NON-NLS-1$
                if (args.length <= (i + 1)) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_VALUE, "-propertyFile")); //$NON-NLS-1$
                }
                fPropertyFile = new File(args[++i]);
            }
        }
    }

    /**
     * Validate the supplied arguments.
     * 
     * @throws IllegalCommandLineException
     *             if any of the command line arguments are invalid.
     */
    private void validateArguments() throws IllegalCommandLineException {
        
        // The version command skips every rule below, including the required -repository.
        if (fIsVersionCommand) {
            // If this is a version command, then this is all we are processing.
            return;
        }
        
        // -createPasswordFile is a standalone mode. Only options absent from this list may
        // accompany it: -pass, -verbose, -reportStatistics, -includeEnvironment and -propertyFile.
        // On success the method returns early, so -repository and authentication are not required
        // in this mode.
        if (fCreatePasswordFile != null) {
            // if the -createPasswordFile argument is present other arguments can not be present
            if (fEngineId != null || fLogFile != null ||
                fPasswordFile != null || fSleepTime != -1 || fRepository != null ||
                fUserId != null || fCertificateFile != null || fSmartCard || fKerberos || fIntegratedWindows ||
                fEngineUUID != null || fBuildResultUUID != null || fParticipantList != null ||
                fNoComplete || fRepositoriesFile != null) {
                
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_CREATE_ONLY, "-createPasswordFile")); //$NON-NLS-1$
            }
            else {
                // Only an existing directory is rejected. A path that does not exist yet passes.
                if (fCreatePasswordFile.isDirectory()) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_INVALID_ARGUMENT_DIRECTORY_NOT_ALLOWED, 
                        fCreatePasswordFileArgument));
                }
                else
                    return;
            }
        }
        
        // engineUUID and engineId are mutually exclusive
        if ( fEngineUUID != null && fEngineId != null ) {
            throw new IllegalCommandLineException(ID_UUID_MUTUALLY_EXCLUSIVE_MSG);
        }

        // Repeating a build result needs an explicit engine id or engine UUID. The default engine
        // id is not enough. The message names only -engineId.
        if ( fEngineUUID == null && fEngineId == null && fBuildResultUUID != null ) {
            throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT, "-engineId")); //$NON-NLS-1$
        }

        // -noComplete only has meaning together with -buildResultUUID.
        if ( fBuildResultUUID == null && fNoComplete ) {
            throw new IllegalCommandLineException(Messages.CommandLineParser_USAGE_NO_COMPLETE_NEEDS_BUILD_RESULT_UUID);
        }

        if (fRepository == null) {
            throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT, "-repository")); //$NON-NLS-1$
        }
        
        // if repositories file is specified, no other authentication information (like username and password) is allowed
        if (fRepositoriesFile == null) {
            // check for invalid combinations of arguments
            String noValidAuthenticationArgCombination = NLS.bind(Messages.CommandLineParser_INVALID_AUTHENTICATION_ARGUMENTS, new String[] {
                "-userId", //$NON-NLS-1$
                "-pass", //$NON-NLS-1$
                "-passwordFile", //$NON-NLS-1$
                "-certificateFile", //$NON-NLS-1$
                "-pass", //$NON-NLS-1$
                "-passwordFile", //$NON-NLS-1$
                "-smartCard", //$NON-NLS-1$
                "-userId", //$NON-NLS-1$
                "-kerberos", //$NON-NLS-1$
                "-integratedWindows" //$NON-NLS-1$
                }); 
            // A user id without -pass or -passwordFile does not enter this branch. Such a user id
            // is then judged by the later branches: it is rejected with a certificate, required
            // with a smart card, and rejected with Kerberos or integrated Windows. On its own it
            // ends in the final error.
            if (fUserId != null && (fPassword != null || fPasswordFile != null)) {
                if (fCertificateFile != null || fSmartCard || fKerberos || fIntegratedWindows) {
                    throw new IllegalCommandLineException(noValidAuthenticationArgCombination);
                }    
                else if (fPassword != null && fPasswordFile != null) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, 
                        "-pass", new Object[]{"-passwordFile"})); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            else if (fCertificateFile != null) {
                if (fUserId != null || fSmartCard || fKerberos || fIntegratedWindows) {
                    throw new IllegalCommandLineException(noValidAuthenticationArgCombination);
                }
                else if (fPassword != null && fPasswordFile != null) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, 
                        "-pass", new Object[]{"-passwordFile"})); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else if (fPassword == null && fPasswordFile == null) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT_ONE_OF_TWO, 
                        "-pass", new Object[]{"-passwordFile"})); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // smart card
            else if (fSmartCard) {
                // A smart card takes a user id but no password, password file or other method.
                if (fPassword != null || fPasswordFile != null || fCertificateFile != null || fKerberos || fIntegratedWindows) {
                    throw new IllegalCommandLineException(noValidAuthenticationArgCombination);
                }
                else if (fUserId == null) {
                    throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_MISSING_ARGUMENT,"-userId")); //$NON-NLS-1$
                }
            }
            // kerberos
            else if (fKerberos) {
              // Kerberos and integrated Windows take no user id, password, password file or other
              // method.
              if (fUserId != null || fPassword != null || fPasswordFile != null || fCertificateFile != null || fSmartCard || fIntegratedWindows) {
                throw new IllegalCommandLineException(noValidAuthenticationArgCombination);
              }
            }

            // integrated windows
            else if (fIntegratedWindows) {
              if (fUserId != null || fPassword != null || fPasswordFile != null || fCertificateFile != null || fSmartCard || fKerberos) {
                throw new IllegalCommandLineException(noValidAuthenticationArgCombination);
              }
            }
            else {
                // No authentication method was given at all.
                throw new IllegalCommandLineException(noValidAuthenticationArgCombination);
            }
        }
        else {
            // repositories file specified
            if (fUserId != null) {
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, "-userId", new Object[]{"-repositories"})); //$NON-NLS-1$ //$NON-NLS-2$
            }    
            if (fPassword != null) {
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, "-pass", new Object[]{"-repositories"})); //$NON-NLS-1$ //$NON-NLS-2$
            }    
            if (fPasswordFile != null) {
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, "-passwordFile", new Object[]{"-repositories"})); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (fCertificateFile != null) {
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, "-certificateFile", new Object[]{"-repositories"})); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (fSmartCard) {
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, "-smartCard", new Object[]{"-repositories"})); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (fKerberos) {
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, "-kerberos", new Object[]{"-repositories"})); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (fIntegratedWindows) {
                throw new IllegalCommandLineException(NLS.bind(Messages.CommandLineParser_USAGE_PASSWORD_ONE_OF, "-integratedWindows" , new Object[]{"-repositories"})); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
}
