package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rpp.base.tools.AnalyzeDataTool;
import com.ibm.team.performance.rpp.base.tools.BasicTool;
import com.ibm.team.performance.rpp.base.tools.DiffServiceCountsTool;
import com.ibm.team.performance.rpp.base.tools.GatherDataTool;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;
import com.ibm.team.performance.rtc.tasks.sequences.CounterServiceSequence;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Driver for JTSMon; full of static methods used by the Jazz Server Monitor tool
 *
 */
public class JTSMon {
    private final static String DEFAULT_PROP_FILE   = "jm.properties";
    private final static String TEMPLATE_PROP_FILE  = "jmTemplate.properties";
    private static final String DEFAULT_RUNTIME_DIR = "JTSMonRuntime";
    private static final String DEFAULT_GATHER_DIR  = "JTSMonData";
    public static final String  JTSMON_VERSION      = "5.0.0";
    public static final String  JTSMON_COMPAT       = "4.0.2GA";
    /**
     * When false, SystemExit returns the code instead of ending the JVM, so driver can be called
     * from other code.
     */
    public static Boolean standalone      = true;
    private static Boolean isSequence  = false;
    private static Boolean isPassword  = false;
    private static Boolean analyzeInPlace = false;
    private static LogLevel logLevel      = LogLevel.ALWAYS;
    private static StringUtils stringUtils = StringUtils.factory();
    private static String commandArg = null;
    /**
     * Index of the first name=value argument. It is static and is raised by zip commands, so the
     * value carries over to later driver calls in the same JVM.
     */
    private static Integer firstArg = 1;

    public static void main(String[] args) {
        driver(args);
    }

    /**
     * Main driver for Jazz Server Monitor (JTSMon); configures property settings based on command
     * line argument and properties file - then calls one of the JTSMon sequences for execution
     * @param args Command line arguments for command type and propertyfile (defaults to jm.properties file)
     */
    public static int driver(String[] args) {
        try {
            // Ensure appropriate command has been passed in for processing
            String command = (args != null && args.length != 0) ? args[0].toUpperCase() : null;
            if (command == null || command.equals("HELP")) {
                System.out.println(printHelp());
                return SystemExit(1);
            } 

            // Special handling for zip and unzip commands       
            if (command.toUpperCase().contains("ZIP")) {
                if (args.length < (firstArg + 1))
                    throw new Exception(command + " command expects a directory argument");
                commandArg = args[firstArg++];
            }
            
            // Special handling for running sequence tasks
            isSequence = command.startsWith("MON");
            // The password command still loads configuration, but processProperties skips the
            // property file check for it.
            isPassword = command.startsWith("PAS");
            // These static settings are in place before processProperties(args) loads any
            // configuration.
            BaseConfiguration.AskBeforeDeletingOutputDir = true;
            Configuration.ApplicationName                = "APPLICATION_JTSMON";

            processProperties(args);
            
            // Let's do some real work...
            if (isPassword) {
                // "<prompt>" is a sentinel that asks for console input and prints the encoded
                // result.
                encodePassword("<prompt>");
                return SystemExit(0);  // nothing more to do for password command
            }
            String[] dummyArgs = new String[0];   
            
            if (command.startsWith("MON")) {
                String runLength = Configuration.getString("SEQ_RUN_LENGTH_ARG");
                if (runLength.equals("1"))
                    throw new Exception("SEQ_RUN_LENGTH_ARG is '1' - single snapshot mode not yet supported");
                Boolean runRepoReports  = Configuration.getBoolean("RUN_REPO_REPORTS");
                Boolean avoidVersionCheck = Configuration.getBoolean("JTSMON_AVOID_VERSIONCHECK");
                // Repository login is skipped only when repository reports are off and the version
                // check is avoided.
                if (!runRepoReports && avoidVersionCheck)
                    RTCBaseSetupTask.suppressRepoLogin = true;
                TaskSequence.driver(CounterServiceSequence.class, dummyArgs);
                if (analyzeInPlace)
                    BasicTool.runTool(AnalyzeDataTool.class, dummyArgs);
            } else if (command.startsWith("GAT")) {   
                // With analysis in place, monitor already runs AnalyzeDataTool, so a separate
                // gather is rejected.
                if (analyzeInPlace)
                    throw new Exception("Gather is not needed when ANALYSIS_IN_PLACE is true");
                else
                    BasicTool.runTool(GatherDataTool.class, dummyArgs);
            } else if (command.startsWith("ANA")) {
                BasicTool.runTool(AnalyzeDataTool.class, dummyArgs);
            } else if (command.startsWith("BAS")) {
                BasicTool.runTool(DiffServiceCountsTool.class, dummyArgs);
            } else if (command.startsWith("VER")) {
                System.out.println("JTSMon Version " + JTSMON_VERSION + " for Jazz " + JTSMON_COMPAT);
            } else if (command.contains("ZIP")) {
                if (commandArg == null) {
                    throw new Exception("Zip commands require the directory name to compress or decompress");
                }
                // compress is true only for a command starting with ZIP; UNZIP decompresses.
                convertCounterDirectory(commandArg, command.toUpperCase().startsWith("ZIP"));
            } else {
                System.out.println(printHelp()); 
                return SystemExit(1);
            }
        } catch (Exception ex) {
            System.out.println("EXCEPTION: " + ex.getMessage());
            ex.printStackTrace();
            return SystemExit(1);
        }
        
        return SystemExit(0);
    }

    /**
     * With standalone true, System.exit never returns, so the return is reached only when
     * embedded.
     */
    private static int SystemExit(int code) {
        if (standalone)
            System.exit(code);
        return code;
    }
    /**
     * Loads and processes properties from the specified properties file and the args[]
     * @param args Arguments passed in from calling routine
     * @throws Exception 
     */
    private static void processProperties(String[] args) throws Exception {
        String propertyFileName = DEFAULT_PROP_FILE; 
        
        // First pass looks only for file= or properties=, case-insensitive, and stops at the first
        // match. It uses split without a limit, so a value containing '=' is rejected here.
        if (args.length > firstArg) {         
            for (int i = firstArg; i < args.length; i++) {
                String[] parts = args[i].split("=");
                if (parts == null || parts.length != 2)
                    throw new Exception("Argument not in name=value format: " + args[i]);
                String name = parts[0].toUpperCase();
                String value = parts[1];
                if (name.equals("FILE") || name.equals("PROPERTIES")) {
                    propertyFileName = value;
                    break;
                }
            }
        }
        
        File propertyFile = new File(propertyFileName);
        // The file is required for every command except password.
        if (!isPassword && (!propertyFile.exists() || !propertyFile.canRead())) {
            throw new Exception("Unable to find property file: " + propertyFileName + "\n" +
                    "Make a copy of " + TEMPLATE_PROP_FILE + ", rename it as " + DEFAULT_PROP_FILE + "\n" + 
                    "and edit the required properties at the top of the file then try again\n" +
                    "OR provide the name of another file using file=path on the command line\n");
        }
        RTCLocalConfiguration.propertiesFile = propertyFileName;

        RTCLocalConfiguration.enableRPElab = false;
        RTCLocalConfiguration.project      = "unset";
        RTCLocalConfiguration.version      = JTSMON_COMPAT;
        RTCLocalConfiguration.labFile      = null;        
        BaseConfiguration.setParameterKeywordFilter("APPLICATION:Server Monitor");
        BaseConfiguration.RUNTIME_OUT_DIR  = DEFAULT_RUNTIME_DIR;   // unqualified name
        BaseConfiguration.RUNTIME_OUT_FILE = "Runtime.log";
        
        // Configuration is loaded before the command-line overrides below, so arguments take
        // precedence over file values.
        BaseConfiguration.initialize(RTCLocalConfiguration.class, isSequence);
        
        // parse and process as cmd line property overrides
        if (args.length > firstArg) {
            for (int i = firstArg; i < args.length; i++) {
                // A limit of 2 keeps any later '=' inside the value.
                String[] parts = args[i].split("=", 2);
                String name = parts[0].toUpperCase();
                String value = parts[1];
                if (name.equals("FILE") || name.equals("PROPERTIES"))
                    continue;  // ignore as already processed
                BaseConfiguration.processParameter(name, value, "command line");
            }
        }
        // These defaults apply only where neither the file nor the command line changed the
        // parameter.
        if (!RTCConfiguration.parameterChanged("ANALYSIS_BASELINE"))
            RTCConfiguration.setString("ANALYSIS_BASELINE",   "JazzDev_5.0.2GA_141124__200users_8hrs");
        if (!RTCConfiguration.parameterChanged("SEQ_RUN_LENGTH_ARG"))
            RTCConfiguration.setString("SEQ_RUN_LENGTH_ARG",  "7d");
        if (!RTCConfiguration.parameterChanged("PARM_COUNTER_RATE_MINS"))
            RTCConfiguration.setInteger("PARM_COUNTER_RATE_MINS", 60);
        if (!RTCConfiguration.parameterChanged("PARM_REPOREPORT_RATE_MINS"))
            RTCConfiguration.setInteger("PARM_REPOREPORT_RATE_MINS", 480);
        if (!RTCConfiguration.parameterChanged("ANALYSIS_DATADIR"))
            RTCConfiguration.setString("ANALYSIS_DATADIR",  "Data");
        // Forced false whatever the file or command line says.
        Configuration.setBoolean("ANALYSIS_MERGE_COUNTERS", false);
        if (!RTCConfiguration.parameterChanged("ANALYSIS_IN_PLACE"))
            RTCConfiguration.setBoolean("ANALYSIS_IN_PLACE", true);
        // Read after the default is set, so it is true unless overridden.
        analyzeInPlace = Configuration.getBoolean("ANALYSIS_IN_PLACE");
        
        // default the shared data directory to a location under the temp path if not set
        String dataDirVar = (RTCConfiguration.IsLinux()) ? "ROOT_NETWORK_SHARED_DIR_LINUX" : "ROOT_NETWORK_SHARED_DIR_WINDOWS";
        String tempPath   = RTCConfiguration.getPath("ROOT_TEMP_DIR");
        String gatherPath = RTCConfiguration.getString(dataDirVar);
        if (gatherPath == null || gatherPath.length() == 0) {
            // For example, a temp path of /tmp gives /tmp/JTSMonData under the key for the current
            // OS.
            gatherPath = FileSystemUtils.fileSeps(tempPath + "/" + DEFAULT_GATHER_DIR);
            RTCConfiguration.setString(dataDirVar, gatherPath);
        } 
        
        // default output directory if not set
        String outputDir = Configuration.getString("ANALYSIS_OUTPUT_DIR");
        if (outputDir == null || outputDir.length() == 0) {
            // Runs after the ANALYSIS_DATADIR default, so an unset value gives "Data/NewBaseline".
            String defaultDir = FileSystemUtils.fileSeps(RTCConfiguration.getString("ANALYSIS_DATADIR") + "/NewBaseline");
            RTCConfiguration.setString("ANALYSIS_OUTPUT_DIR", defaultDir);
        }
        // default runId if not set
        String runID = RTCConfiguration.getString("RUN_ID");
        if (runID == null || runID.length() == 0) {
            RTCConfiguration.setString("RUN_ID", "run0");
        }

        if (isSequence) {
            // Decoded before being copied to USER_ADMIN_PASSWORD, so the reports task receives the
            // decoded value.
            decodePassword("SEQ_PASSWORD");
            if (RTCConfiguration.getBoolean("RUN_REPO_REPORTS")) {
                // Set user id and password for repository reports task
                RTCConfiguration.setString("USER_ADMIN_NAME",     RTCConfiguration.getString("SEQ_USERNAME"));
                RTCConfiguration.setString("USER_ADMIN_PASSWORD", RTCConfiguration.getString("SEQ_PASSWORD"));
                // Repository reports follow the counter rate, replacing the 480-minute default.
                RTCConfiguration.setInteger("PARM_REPOREPORT_RATE_MINS", RTCConfiguration.getInteger("PARM_COUNTER_RATE_MINS"));
            }
            // Override stream settings for counter collection
            Configuration.setString("SEQ_STREAMID", "Stream");
            Configuration.setBoolean("STREAM_PREFIX_PROJECT", false);
            // ensure required property values are set
            String[] checkProps = {"SERVER_URL_LIST", "SEQ_USERNAME", "SEQ_PASSWORD"};
            for (int i = 0; i < checkProps.length; i++) {
                String prop = checkProps[i];
                // "unset" is the placeholder value checked here; any other value passes.
                if (Configuration.getString(prop).equals("unset"))
                    throw new Exception("Property " + prop + " not set, unable to proceed");
            } 
            
            // Runs last, after every override above has been applied.
            BaseConfiguration.updateRunProperties();
        }
    }

    /**
     * Decode the password property in place for execution
     */
    private static void decodePassword(String property) throws Exception {
        String password = Configuration.getString(property);
        password = RTCConfiguration.decodePassword(password);
        Configuration.setString(property, password);
    }
    /**
     * Encode the specified password and, when prompted from the console, write the encoded password on the console
     * @param password password to encode, or "<prompt>" if the value should be entered from the console
     * @return The encoded password
     */
    private static String encodePassword(String password) throws Exception {
        boolean prompt = password.equals("<prompt>");
        password =  RTCConfiguration.encodePassword(password);
        if (password != null && password.length() > 0 && prompt) {
            System.out.println("Use the following property to specify your encoded password:\nSEQ_PASSWORD=" + password + "\n");
        } 

        return password;
    }
    
    /**
     * Checks the rootName argument to see if it is a directory or a file, and then
     * compresses or decompresses the web service counter data contained therein. 
     * @param rootName  file name (or directory name) to compress or decompress
     * @param compress  TRUE to compress, FALSE to decompress
     * @throws Exception if the compress/decompress operation fails
     */
    public static void convertCounterDirectory(String rootName, Boolean compress) throws Exception {
        // Console logging follows the task log level from here on; before this it is ALWAYS.
        logLevel = Configuration.TaskLogLevel;
        String operation = (compress ? "" : "de") + "compressing ";
        infoLog(LogLevel.ALWAYS, "Start " + operation + rootName);
        convertCounterDirectory(new File(rootName), compress);
        infoLog(LogLevel.ALWAYS, "Finished " + operation + rootName);
    }
    /**
     * Recursively crawls the directory tree for file name that include 'CounterContentServer'
     * and that are suffixed with .html or .zip, depending on the compress or decompress action
     * It then calls FileSystemUtils.convertCompressedFile to convert the file contents 
     * @param root      file name (or directory name) to compress or decompress
     * @param compress  TRUE to compress, FALSE to decompress
     * @throws Exception if file read or write fails
     */
    private static void convertCounterDirectory(File root, Boolean compress) throws Exception {
        infoLog(LogLevel.FINE, "Processing " + root.getAbsolutePath());
        String rootName = root.getAbsolutePath();
        if (root.isDirectory()) {
            String [] children = root.list();
            // A null listing, for example from an I/O error, is treated as an empty directory.
            int numChildren = (children != null) ? children.length : 0;
            for (int i = 0; i < numChildren; i++) {
                String childName = stringUtils.fn(rootName, children[i]); 
                File child = new File(childName);
                if (child.isDirectory()) {
                    convertCounterDirectory(child, compress);
                } else if (childName.contains("CounterContentServer") && 
                          ((compress && childName.endsWith(".html")) ||
                           (!compress && childName.endsWith(".zip")))) {
                    infoLog(LogLevel.FINER, FileSystemUtils.convertCompressedFile(childName, compress)); 
                }
            }
        }   
    }
    // Special method for writing log info to the console
    private static void infoLog(LogLevel level, String msg) {
        // A message prints only when its level ordinal is at least the current logLevel's; null
        // messages are dropped.
        if (level.ordinal() >= logLevel.ordinal() && msg != null) {
           // A new formatter per call, because SimpleDateFormat is not thread-safe. The pattern
           // gives year.month.day,hour:minute:second,millis.
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd,HH:mm:ss,SSS");
           String dateString = sdf.format(new Date());
           System.out.println(dateString + " " + msg);
        }
    }
    
    public static String printHelp() {
        return "Help for Jazz Server Monitor\n\n" +
               "java -jar JTSMon.jar <command> [file=propertyFile] [<property>=<value> ...]\n\n" +
               "where command is one of the following:\n\n" +
               "monitor     # Start monitoring one or more servers\n" +
               "gather      # Collect copy of data into permanent location\n" +
               "analyze     # Analyze data to produce time-trend tables for visualization\n" +
               "baseline    # Create new baseline from a pair of monitor snapshots\n" +
               "password    # Prompt for password and show obfuscated equivalent\n" +
               "version     # Display JTSMon version\n" +
               "zip <dir>   # Zip uncompressed web service counter files\n" +
               "unzip <dir> # Unzip compressed web service counter files\n";
    }
}
