/*
 * Declares the default value, type, description and group tags of every run setting through the
 * inherited define methods, then refines the loaded values in postProcessing. postProcessing
 * applies any AGENT_PROPERTIES entry whose NAME matches the local host, turns DEBUG_TASK_LOG_LEVEL
 * into the static TaskLogLevel, and copies the admin credentials into BaseUserState. initOutputLog
 * hands the configured sleep time and log path to SharedLogWriter. Static helpers read the current
 * values to build user names, passwords and stream names, and to turn prompt and encode tokens
 * into plain passwords. Inside setDefaults, a key must be defined before a later definition reads
 * or builds on it.
 */
package com.ibm.team.performance.rpp.base.config;

import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.Machine;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;

import java.util.Iterator;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;

public class Configuration extends BaseConfiguration {

    /**
     * Protected and empty, so instances can only be created from this package or a subclass; all
     * setup happens in the overridden hooks below.
     */
    protected Configuration() throws Exception {

	}

    /**
     * Each define call takes a key constant, a typed default, a help text and a keys(...) list.
     * The list mixes one namespace label (KEY_PATH, KEY_RUN and so on) with zero or more KEY_APP_*
     * tags naming the applications that use the setting. Definitions run in source order, which
     * matters where one entry builds on another.
     */
    protected void setDefaults() throws Exception {

		// Namespace - Runtime Path Control Properties
	    defineString   (ROOT_TEMP_DIR,	   				TempDirectory(null),"Root of temporary directory for the current machine",keys(KEY_PATH,KEY_APP_MON,KEY_APP_ANALYZER));
	    // PATH_OUTPUT_DIR is defined relative to ROOT_TEMP_DIR with the child name
	    // RUNTIME_OUT_DIR, so ROOT_TEMP_DIR must already be defined on the line above.
	    definePath     (PATH_OUTPUT_DIR, 				ROOT_TEMP_DIR, RUNTIME_OUT_DIR,"Sets the basic output directory for all log files",keys(KEY_PATH,KEY_APP_MON,KEY_APP_ANALYZER));
	    // Built on the same ROOT_TEMP_DIR base as PATH_OUTPUT_DIR, with the fixed child name
	    // FileAreas.
	    definePath     (PATH_FILEAREA_DIR,	 			ROOT_TEMP_DIR, "FileAreas","Sets the basic output directory for temp workarea files",keys(KEY_PATH));
	    // Both network share roots default to empty, one per platform, so nothing is written to a
	    // shared location unless a value is supplied.
	    defineString   (ROOT_NETWORK_SHARED_DIR_LINUX,	"","Destination directory for data gathering on Linux platforms",keys(KEY_PATH,KEY_APP_MON,KEY_APP_ANALYZER));
	    defineString   (ROOT_NETWORK_SHARED_DIR_WINDOWS,"","Destination directory for data gathering on Windows platforms",keys(KEY_PATH,KEY_APP_MON,KEY_APP_ANALYZER));
 	    // Defaults to empty and is tagged only with KEY_PATH.
 	    defineString   (BUNDLE_VERSION,					"","Bundle version string determined automatically at runtime",keys(KEY_PATH));

		// Namespace - Test Run Properties
	    defineString   (RUN_OWNER, 						"",   "Name of tester starting run",keys(KEY_RUN));
	    // RUN_ID is one of the few run settings also tagged for the monitor and analyzer
	    // applications, so it is listed for all three uses.
	    defineString   (RUN_ID,	   						"",   "Identifier for this run directory",keys(KEY_RUN,KEY_APP_MON,KEY_APP_ANALYZER));
	    defineString   (RUN_WORKBENCH,					"",   "Name of machine or machine group directing the test run",keys(KEY_RUN));
	    defineString   (RUN_SERVER,						"",   "Name of server for this test run", keys(KEY_RUN));
	    defineString   (RUN_AGENT_GROUP,				"",   "Name of MachineGroup defining list of machines involved in this run", keys(KEY_RUN));
	    defineString   (RUN_DURATION,					"",   "Duration of run in hours set manually for computation of the user estimates", keys(KEY_RUN));
	    defineString   (RUN_DESCRIPTION,				"",   "Description of run to save into logs for later analysis", keys(KEY_RUN,KEY_APP_MON));
	    // Holds the raw text that postProcessing splits into per-host entries; while it stays
	    // empty, no per-agent overrides are applied.
	    defineString   (AGENT_PROPERTIES,				"",   "Per Agent property overrides", keys(KEY_RUN));
	    
		// Namespace - Data Analysis Control Properties
	    defineFloat    (ANALYSIS_ALERT_LAST_TO_FIRST,	4f,   "Minimum ratio of last entry to first entry to trigger run report alert",keys(KEY_ANALYSIS,KEY_APP_ANALYZER));
	    defineFloat    (ANALYSIS_ALERT_LAST_TO_BASE,	1.5f, "Minimum ratio of last entry to baseline to trigger run report alert",keys(KEY_ANALYSIS,KEY_APP_ANALYZER));
	    // Zero is the default and selects the all-snapshots case; only a value above zero changes
	    // the sampling.
	    defineInteger  (ANALYSIS_SAMPLE_TIME,			0,    "Sample time (minutes) used in counter service trend analysis - all counter snapshots are used unless this is greater than 0",keys(KEY_ANALYSIS,KEY_APP_MON,KEY_APP_ANALYZER));
	    defineInteger  (ANALYSIS_SNAPSHOT_UPTIME, 		0,    "Server up time for single counter service snapshot analysis",keys(KEY_ANALYSIS, KEY_APP_ANALYZER));
	    // Kept as a string rather than two integers, so a pair such as 10,20 is parsed wherever
	    // the value is read.
	    defineString   (ANALYSIS_DATA_RANGE,			"",   "Range of data to analyze, provided as comma separated pair of start,end numbers",keys(KEY_ANALYSIS, KEY_APP_MON, KEY_APP_ANALYZER));
	    defineString   (ANALYSIS_OUTPUT_DIR, 			"",   "Output directory for secondary data output", keys(KEY_ANALYSIS, KEY_APP_MON, KEY_APP_ANALYZER));
	    defineString   (ANALYSIS_AGGREGATE_LIST,	   	"",   "Comma-separated list of applications to aggregate for cluster based monitoring",keys(KEY_ANALYSIS, KEY_APP_MON, KEY_APP_ANALYZER));
	    defineBoolean  (ANALYSIS_AGGREGATE_ZERO_BASIS,  false,"If enabled, subtract first snapshot data from run to simulate server restart", keys(KEY_ANALYSIS, KEY_APP_MON, KEY_APP_ANALYZER));
	    defineBoolean  (ANALYSIS_MERGE_COUNTERS,		true, "If enabled, treat select counters with numbered versions as the same for comparison purposes", keys(KEY_ANALYSIS,KEY_APP_ANALYZER));
	    defineBoolean  (ANALYSIS_EURO_LOCALE,			false,"If enabled, recognize European locale conventions for webservice report doubles (reversed commas and periods)",keys(KEY_ANALYSIS, KEY_APP_ANALYZER));
	    // Excel is the default; the help text names Symphony as the only other choice.
	    defineString   (ANALYSIS_TARGET,				"Excel","Spreadsheet application that will read the generated trend tables, either Excel(default) or Symphony",keys(KEY_ANALYSIS,KEY_APP_ANALYZER));	
	    defineBoolean  (ANALYSIS_EXTENDED_OUTPUT,		false,"Enable additional secondary analysis output like allfields and sorted output",keys(KEY_ANALYSIS,KEY_APP_ANALYZER));	
	    defineBoolean  (ANALYSIS_IN_PLACE,				true, "If enabled, automatically analyze data in original monitor output directory without need to gather",keys(KEY_ANALYSIS,KEY_APP_MON));

		// Namespace - Task Option Properties
	    defineString   (PARM_JAVA_HOME,			"",                "Java home pathname to override automatic determination if needed", keys(KEY_TASKS));
	    // The folder name is relative to the workspace, unlike the absolute source directory
	    // defined further down.
	    defineString   (PARM_FILE_SHARED_LOCATION, "TestFolder",      "Root directory for files inside workspace",keys(KEY_TASKS));
	    defineInteger  (PARM_FILE_SIZE, 		   2000,               "Size of newly created files in bytes",keys(KEY_TASKS));
	    defineInteger  (PARM_FILE_MODIFY_COUNT,	   5,                  "Number of bytes to modify in file change request",keys(KEY_TASKS));
	    defineInteger  (PARM_FILE_CHANGE_SIZE,	   1000,               "Number of lines to change when editing a file",keys(KEY_TASKS));
	    defineInteger  (PARM_PRIVATE_FOLDERS,      10,                 "Number of folders to create in a private working directory",keys(KEY_TASKS));
	    defineInteger  (PARM_PRIVATE_FILES,        50,                 "Number of files to create in a private working directory",keys(KEY_TASKS));
	    // Expressed in minutes, so the default 240 is four hours.
	    defineInteger  (PARM_PRIVATE_TIMEOUT,      240,                "Minimum time in minutes before sharing private working directory",keys(KEY_TASKS));
	    defineInteger  (PARM_COUNTER_RATE_MINS,		15,             	"Counter sampling rate in minutes", keys(KEY_TASKS,KEY_APP_MON));
	    defineInteger  (PARM_REPOREPORT_RATE_MINS,	60,             	"Repository Report sampling rate in minutes", keys(KEY_TASKS,KEY_APP_MON));
	    // Tagged as internal flags, SERVER_MONITOR_RUN and PARM_MULTIPLE_HOSTS default to false
	    // and are meant to be set by the program, not by users.
	    defineBoolean  (PARM_MULTIPLE_HOSTS,	    false,           	"Internal flag indicating if multiple hosts are in use", keys(KEY_TASKS));
	    defineBoolean  (SERVER_MONITOR_RUN,	        false,           	"Internal flag indicating if Server Monitor run", keys(KEY_APP_INTERNAL));
	    defineString   (SERVER_MONITOR_FLAG,		"serverMonitor.txt", "File name use to distinguish Server Monitor runs", keys(KEY_APP_INTERNAL));
	    defineBoolean  (RUN_REPO_REPORTS,	        false,           	"Running repository reports may be time consuming and requires admin privilege", keys(KEY_TASKS,KEY_APP_MON));
	    // The default is chosen once, when setDefaults runs, from the platform check: a /var/tmp
	    // path on Linux and a c:\temp path elsewhere.
	    defineString   (PARM_COPYFOLDERSHARE_SOURCEDIR, 
	    		IsLinux()?"/var/tmp/SourceFiles":"c:\\temp\\SourceFiles", "Location of files to copy into newly created source components", keys(KEY_TASKS));
	    defineInteger  (PARM_REPO_BUILDUP_FILES_CHANGES,		3,              "Number of changes to make per changeable file during buildup",keys(KEY_TASKS));
	    defineInteger  (PARM_REPO_BUILDUP_FILES_COPIES,			1,              "Number of copies of provided source data to copy to new component during buildup",keys(KEY_TASKS));
	    // The value -1 selects the no-limit mode described in the help text; any other value caps
	    // components per stream.
	    defineInteger  (PARM_REPO_BUILDUP_COMPONENTS_PER_STREAM,25,             "Max number of components per stream during buildup or -1 for no automatic stream creation or limitation",keys(KEY_TASKS));

		// Namespace - Sequence Thread Properties
	    defineString   (SEQ_RUN_LENGTH_ARG,			"1",		   "Defines how long a task sequence should run, either a number of iterations or time (number followed by m/h/d for minutes/hour/days, i.e. 5m)",keys(KEY_RUN,KEY_APP_MON));
	    defineString   (SEQ_RUN_MAX_DURATION,		"",		       "Maximum time for all threads from start of run; accepts units like SEQ_RUN_LENGTH_ARG",keys(KEY_RUN));
	    // Zero means no limit; any non-zero count forces a fatal exit once a thread reaches it.
	    defineInteger  (SEQ_RUN_MAX_EXCEPTIONS,		0,		       "Maximum exceptions per thread before forcing fatal exit(if non-zero)",keys(KEY_RUN));
	    // Several connection settings default to the literal text unset rather than an empty
	    // string, so an unconfigured value is visibly named in output.
	    defineString   (SERVER_URL_LIST,	 		"unset",	   "Comma separated list of one or more servers to monitor, i.e. host1:9443/ccm,host1:9443/jts",keys(KEY_RUN,KEY_APP_MON));
	    defineString   (SEQ_REPO_URL,	 		    "unset",	   "Host URL for server for thread",keys(KEY_RUN));
	    defineString   (PATH_ENDING,	 		    "jazz",	       "Applicaiton root directory for host URL (i.e. jazz or ccm or jts)",keys(KEY_RUN));
	    // With ids 1,2,5-6,9 the range 5-6 expands to 5 and 6, and each id becomes the number
	    // argument of constructStreamName.
	    defineString   (SEQ_STREAMID_LIST,	      	"",	           "Comma separated list of stream numbers or ranges of stream numbers to use, e.g. 1,2,5-6,9 will be used with STREAM_PREFIX_PROJECT and STREAM_BASENAME to produce names like RPP_Project6_Stream5. ",keys(KEY_SEQ));
	    defineString   (SEQ_STREAMID,	            "unset",       "StreamName for thread operations",keys(KEY_SEQ));
	    defineString   (SEQ_USERNAME,	            "unset",	   "User name for login",keys(KEY_RUN,KEY_APP_MON));
	    // The literal tokens in the help text are PROMPT_TOKEN and ENCODE_TOKEN, which
	    // promptPassword and decodePasswordHandler recognise.
	    defineString   (SEQ_PASSWORD,	            "unset",	   "User password for login - recognizes <prompt> to prompt, cleartext or obfuscated passwords",keys(KEY_RUN,KEY_APP_MON));
 	    defineString   (SEQ_PROJECT_NAME,	        "unset",	   "Project name for run",keys(KEY_RUN));
	    // Tagged KEY_APP_UNUSED instead of a namespace label, as is SEQ_AVOID_PASSWORD_LOCKOUT
	    // below.
	    defineInteger  (SEQ_THINK_TIME,				1,		       "Delay time between tasks within sequence in seconds",keys(KEY_APP_UNUSED));		
	    defineInteger  (SEQ_DRIVER_DELAY_TIME,		0,		       "CommandLine driver - Defines time delay (secs) starting first sequence thread",keys(KEY_RUN));
	    defineInteger  (SEQ_DRIVER_RAMPUP_TIME,		0,		       "CommandLine driver - Controls delays (secs) between different sequences to offset startups",keys(KEY_RUN));
	    defineBoolean  (SEQ_RATE_CONTROL,			false,		   "Enables transaction rate control limits instead of original super-user, unlimited mode",keys(KEY_RUN));		
	    // An integer factor: with 3, every target rate is tripled, so one thread stands in for
	    // three users.
	    defineInteger  (SEQ_RATE_MULTIPLIER,		1,		 	   "Multiplies rate control target rates by fixed factor to emulate more users per thread",keys(KEY_RUN));		
	    defineInteger  (SEQ_RATE_ALARM_MINS,		10,		 	   "Number of minutes before reporting exception if unable to keep up with target transaction rate",keys(KEY_RUN));		
	    defineBoolean  (SEQ_AVOID_PASSWORD_LOCKOUT,	false,		   "Limit the number of failed login attempts to 1 to avoid lockout for common login",keys(KEY_APP_UNUSED));		

	    // Namespace - Stream and User Name generation properties
	    defineString   (STREAM_BASENAME,	        "Stream",	   "Base name all constructed streams use",keys(KEY_RUN));
	    defineInteger  (STREAM_MAX,			        10,		       "Number of streams to create or work with in standard projects",keys(KEY_RUN));
	    // When true, constructStreamName prefixes the project name and appends the stream number;
	    // when false, it returns the base name alone.
	    defineBoolean  (STREAM_PREFIX_PROJECT,	    true,	       "Automatically prefex stream name with project name",keys(KEY_RUN));
	    // The root, suffix, zero-pad and increment settings below are all combined by
	    // constructUserName.
	    defineString   (USER_NAME_ROOT,	            "RPPUSR",	   "Base user name prefix for generated user names",keys(KEY_USER));
	    defineString   (USER_NAME_SUFFIX,	        "",	           "Optional user name suffix for generated user names", keys(KEY_USER));
	    defineInteger  (USER_MAX,                   25,            "Number of generated user names",keys(KEY_USER));
	    defineInteger  (USER_THREADS,	 	        1,		 	   "Number of user threads",keys(KEY_RUN));
	    // When left empty, constructPassword derives each password from the user name instead of
	    // decoding this value.
	    defineString   (USER_PASSWORD_DEFAULT,	    "",	           "Password for generated users - if empty, is same as username",keys(KEY_USER));
	    defineBoolean  (USER_ZEROPAD_NAMES,		    false,		   "Construct user names with zero padding - like RPPUSR_001",keys(KEY_USER));
	    // Used as the zero-padded field width in constructUserName; 3 turns user 7 into 007.
	    defineInteger  (USER_ZEROPAD_COUNT,		    3,		 	   "Number of zeros to use in padding when USER_ZEROPAD_NAMES = true",keys(KEY_USER));
	    // When false, constructUserName ignores the user number and every generated name is root
	    // plus suffix.
	    defineBoolean  (USER_INCREMENT_COUNT,		true,		   "Construct user names with increasing numbers - like RPPUSR_001",keys(KEY_USER));
	    defineBoolean  (USER_LOOKUP_BY_EMAIL,		false,		   "Enable lookup of names by user email address",keys(KEY_USER));
	    // postProcessing copies this value, undecoded, into BaseUserState.usernameDefault.
	    defineString   (USER_ADMIN_NAME,			"",			   "Administrator user id to use, defaults to first generated user name",keys(KEY_USER));
	    defineString   (USER_ADMIN_PASSWORD,		"",	           "Administrator password, else defaults to admin user id",keys(KEY_USER));
	    
	    // Namespace - RPT, Statistics and Debug Properties
	    defineBoolean  (RPT_STATUS_LOGGING,		    false,	       "RPT will always log exceptions; this option enables logging non-exceptions as well. Useful when local client logs are disabled.",keys(KEY_RPT));
	    defineBoolean  (RPT_STATISTICS,	            true,	       "Enable RPT runtime statistics",keys(KEY_RPT));
	    defineBoolean  (STATS_FOOTPRINT,	        true,	       "Enables Daemon Footprint statistics data collection",keys(KEY_STAT));
	    defineInteger  (STATS_INTERVAL,	            60,		       "Sets interval in minutes for transaction statistics reporting",keys(KEY_STAT));
	    defineBoolean  (STATS_SERVICE,	            false,	       "Enables ServiceStats data collection",keys(KEY_STAT));
	    defineBoolean  (STATS_TRANSACTIONS,	        true,	       "Enables Transaction statistics data collection",keys(KEY_STAT));
	    defineBoolean  (STATS_CLIENT,	            false,	       "Enables displaying client side service data",keys(KEY_STAT));
	    // Passed as the first argument to SharedLogWriter.init in initOutputLog; 0 turns the wait
	    // off.
	    defineInteger  (DEBUG_SHARED_LOG_SLEEP_SECS,2,	   	       "Number of seconds to wait for more output; set to 0 to disable",keys(KEY_DEBUG));		    
	    // Must be defined before the next line, which reads its value with getString at definition
	    // time.
	    defineString   (DEBUG_SHARED_LOG_FILE_BASENAME, RUNTIME_OUT_FILE,"File name of debug output file without path",keys(KEY_DEBUG));
	    // The file name is fixed from the base name's value when this line runs, and the path is
	    // built under PATH_OUTPUT_DIR. initOutputLog passes the result to SharedLogWriter.init.
	    definePath     (DEBUG_SHARED_LOG_FILENAME,	PATH_OUTPUT_DIR, getString(DEBUG_SHARED_LOG_FILE_BASENAME),"SharedLogWriter accepts log output from all threads, in or out of tasks and periodically writes the information to the SharedLogFileName.",keys(KEY_DEBUG));
	    defineBoolean  (DEBUG_API,			        false,	       "Enables use of progress monitor in API calls", keys(KEY_DEBUG));
	    // Only ALWAYS, FINE, FINER and FINEST in upper case are accepted; postProcessing throws
	    // for anything else, including lower-case spellings.
	    defineString   (DEBUG_TASK_LOG_LEVEL,	    "FINE",	       "Configuration parameter access to TaskLogLevel controlling log output",keys(KEY_DEBUG));

		//Finished initializing various configuration keys.
	}

	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////

    protected void initOutputLog() throws Exception {
		// Create log writer with new sleep interval and file name
		SharedLogWriter.init(getInteger(Configuration.DEBUG_SHARED_LOG_SLEEP_SECS),getString(Configuration.DEBUG_SHARED_LOG_FILENAME));
	}

	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
        
	/**
	 * Complete additional configuration setup after the initial configuration is
	 * loaded, including command line overrides and other property processing.
	 */
    protected void postProcessing() throws Exception {
    	//Process AGENT_PROPERTIES by updating corresponding properties if agent name matches
    	String agentProperties = getString(AGENT_PROPERTIES);
    	// The attribute that names the target host in each AGENT_PROPERTIES entry; it and the tag
    	// key are the only parsed keys that are not applied as settings.
    	final String AGENT = "NAME";
    	// An empty AGENT_PROPERTIES value skips all per-agent processing.
    	if (agentProperties.length()>0) {
    		// Lower-casing both sides at the comparison below makes host matching
    		// case-insensitive.
    		String agentName = Machine.getLocalHostName().toLowerCase();
    		// Splitting on the self-closing terminator yields one piece per element. For example,
    		// two elements for hostA and hostB give two pieces, and the trailing empty piece after
    		// the last terminator is dropped by String.split.
    		String[] entries = agentProperties.split("/>");
    		int i;
    		for (i=0; i < entries.length; i++) {
    			// split removes the delimiter, so it is appended again to give each piece a
    			// complete element before parsing.
    			String entry = entries[i]+"/>";
    			// The call returns the entry's keys and values as a TreeMap, so overrides are
    			// applied below in sorted key order.
    			TreeMap<String,String> entryValues = su.parseSimpleXMLstring(entry,new String[] {AGENT});
    			String name = entryValues.get(AGENT);
    			// Only an entry whose NAME equals the local host name, ignoring case, is applied.
    			if (name.toLowerCase().equals(agentName)) {
    				Iterator<String> iterator = entryValues.keySet().iterator();
    				while (iterator.hasNext()) {
    					String key = iterator.next();
    					// Every remaining key is treated as a setting name and changed to the
    					// entry's value, with the entry text passed as the source of the change.
    					// Keys must therefore be spelled like the key constants defined below.
    					if (!(key.equals(AGENT)) && !(key.equals("tag"))) {
    						changeValue(key,entryValues.get(key)," AGENT_PROPERTIES entry "+ entry);
    					}
    				}
    				// Stops at the first matching entry, so later entries for the same host are
    				// never applied.
    				break; // Finished
    			}
    		}
    	}
    	// Determine logging level for task log entries
		String debugTaskLogLevel = getString(Configuration.DEBUG_TASK_LOG_LEVEL);
		// Exact, case-sensitive comparisons: FINE matches, while fine or Fine falls through to the
		// exception.
		if (debugTaskLogLevel.equals("ALWAYS")) {
			TaskLogLevel = LogLevel.ALWAYS;
		} else if (debugTaskLogLevel.equals("FINE")) {
			TaskLogLevel = LogLevel.FINE;
		} else if (debugTaskLogLevel.equals("FINER")) {
			TaskLogLevel = LogLevel.FINER;
		} else if (debugTaskLogLevel.equals("FINEST")) {
			TaskLogLevel = LogLevel.FINEST;
    	} else {
    		// An unknown level stops post-processing at this point, before the admin defaults
    		// below are set.
    		throw new Exception("DEBUG_TASK_LOG_LEVEL must be set to one of ALWAYS, FINE, FINER, FINEST");
    	}
		
    	//Set administrator user name and password
    	BaseUserState.usernameDefault = getString(Configuration.USER_ADMIN_NAME);
    	// Together with the line above, copies the admin name and password into static defaults in
    	// BaseUserState. Both are the raw configured strings, with no token handling here, so
    	// empty settings stay empty.
    	BaseUserState.passwordDefault = getString(Configuration.USER_ADMIN_PASSWORD);				
	    
		// Finished setting values
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////

        public String decodePasswordHandler(String password) throws Exception {
        	// Runs promptPassword first, so a prompt token is replaced by console input before the
        	// encode check. A result that starts with ENCODE_TOKEN then has the token stripped and
        	// the rest Base64-decoded, using the platform default charset for both byte
        	// conversions. For example, the token followed by YWJj yields abc; any other text is
        	// returned unchanged.
        	String result;
        	result = promptPassword(password);
		// The null check guards the startsWith call; a value without the prefix skips decoding.
		if (result!=null && result.startsWith(ENCODE_TOKEN)) {
			String value=result.substring(ENCODE_TOKEN.length());
			result=new String(Base64.decodeBase64(value.getBytes()));
		}
		return(result);
        }
        
	/**
	 * The input is lower-cased before comparison, so <PROMPT> also triggers the prompt; any other
	 * value is returned as given.
	 */
	public static String promptPassword(String password) {
		if (password.toLowerCase().equals(Configuration.PROMPT_TOKEN)) {
			// The Scanner is left open on purpose, since closing a Scanner also closes System.in
			// for the rest of the process.
			@SuppressWarnings("resource")
			Scanner scanner = new Scanner(System.in);
			System.out.println("Please enter password: " );
			// Reads one full line; Scanner.nextLine throws NoSuchElementException if standard
			// input has no line left.
			String answer = scanner.nextLine();
			password = answer;
		}
		return password;
	}

	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * Provide accessor methods for accessing commonly setup variables like stream names, multiple tools in one place
	 */
	public static String constructUserName(int i) throws Exception {
		// All five settings are read on every call, so changes made by postProcessing or
		// AGENT_PROPERTIES overrides are reflected in the next name built.
		String suffix = getString(Configuration.USER_NAME_SUFFIX);
		String root = getString(Configuration.USER_NAME_ROOT);
		// The Boolean and Integer values are unboxed in the tests and calls below.
		Boolean padUserNames  = getBoolean(Configuration.USER_ZEROPAD_NAMES);
		Integer padUserCount  = getInteger(Configuration.USER_ZEROPAD_COUNT);
		Boolean incrementUserCount = getBoolean(Configuration.USER_INCREMENT_COUNT);
		String username = "";
		// A null suffix becomes empty so that string concatenation never inserts the text null.
		if (suffix == null) {suffix="";}
		// With incrementing off, every user number maps to the same name, so all threads share one
		// account name.
		if (!incrementUserCount) { // Simple, constant name
			username= root + suffix;
		} else { // Increment name w/ user count base
			if (padUserNames) {
				// Builds a format such as RPPUSR%1$03d, where 1$ picks the first argument and 03
				// pads it with zeros to width 3. So user 7 becomes RPPUSR007, while 1234 stays
				// RPPUSR1234 because padding never truncates.
				String format = root + "%1$0" + padUserCount.toString() + "d" + suffix;
				username= String.format(format,i);
			} else {
				// Without padding, the number is appended as is: user 7 gives RPPUSR7.
				username = root + i + suffix;
			}
		}   
		return username;
	}
	
	/**
	 * A non-empty USER_PASSWORD_DEFAULT is used for every user after passing through
	 * decodePassword. Otherwise the password is the user name up to its first @, or the whole name
	 * if it has none.
	 */
	public static String constructPassword(String username) throws Exception {
		String passwordDefault = getString(Configuration.USER_PASSWORD_DEFAULT);
   		if (passwordDefault.length()>0) {
   			return decodePassword(passwordDefault);
   		} else {
   			// An empty user name still gives a one-element array holding the empty string, so
   			// tokens[0] is always present.
   			String[] tokens = username.split("@");
   			return (tokens[0]);
   		}
	}
	
	/**
	 * With prefixing on, project Proj, base Stream and number 5 give Proj_Stream5. With prefixing
	 * off, the result is just the base name and the number is ignored.
	 */
	public static String constructStreamName(String projectName,int number) throws Exception {
		String name = getString(Configuration.STREAM_BASENAME);
		if (getBoolean(Configuration.STREAM_PREFIX_PROJECT)) {
			name=projectName + "_" + name + number;
		}
		return name;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Define globally accessible constants for run configuration
	 */
	   /**
	    * Shared log file output level
	    */
	   public static LogLevel TaskLogLevel = LogLevel.FINE;

	    // Configuration parameter names
	    // Namespace - Data Analysis Control Properties
	    public static final String AGENT_PROPERTIES = "AGENT_PROPERTIES";
	    /**
	     * Each key constant's value spells its own name, so setting names written as text, such as
	     * the attribute keys in AGENT_PROPERTIES, must match these identifiers exactly.
	     */
	    public static final String ANALYSIS_BASELINE = "ANALYSIS_BASELINE";
	    public static final String ANALYSIS_DATADIR = "ANALYSIS_DATADIR";
	    public static final String ANALYSIS_SAMPLE_TIME = "ANALYSIS_SAMPLE_TIME";
	    public static final String ANALYSIS_SNAPSHOT_UPTIME = "ANALYSIS_SNAPSHOT_UPTIME";
	    public static final String ANALYSIS_DATA_RANGE = "ANALYSIS_DATA_RANGE";
	    public static final String ANALYSIS_OUTPUT_DIR = "ANALYSIS_OUTPUT_DIR";
	    public static final String ANALYSIS_AGGREGATE_LIST = "ANALYSIS_AGGREGATE_LIST";
	    public static final String ANALYSIS_AGGREGATE_ZERO_BASIS = "ANALYSIS_AGGREGATE_ZERO_BASIS";
	    public static final String ANALYSIS_MERGE_COUNTERS = "ANALYSIS_MERGE_COUNTERS";
	    public static final String ANALYSIS_EURO_LOCALE = "ANALYSIS_EURO_LOCALE";
	    public static final String ANALYSIS_CLUSTER = "ANALYSIS_CLUSTER";	    
	    public static final String ANALYSIS_TARGET = "ANALYSIS_TARGET";
	    public static final String ANALYSIS_EXTENDED_OUTPUT = "ANALYSIS_EXTENDED_OUTPUT";
	    public static final String ANALYSIS_IN_PLACE = "ANALYSIS_IN_PLACE";
	    public static final String ANALYSIS_ALERT_LAST_TO_FIRST = "ANALYSIS_ALERT_LAST_TO_FIRST";
	    public static final String ANALYSIS_ALERT_LAST_TO_BASE = "ANALYSIS_ALERT_LAST_TO_BASE";

		// Possible value for ApplicationType, which tools should be used
	    public static final String APPLICATION = "APPLICATION";
	    /**
	     * Values the mutable ApplicationName below can hold; it starts as APPLICATION_RTC.
	     */
	    public static final String APPLICATION_RTC = "APPLICATION_RTC";
	    public static final String APPLICATION_JFS = "APPLICATION_JFS";
	    public static final String APPLICATION_JAZZMON = "APPLICATION_JAZZMON";
	    /**
	     * Not final, unlike the constants around it, so it can be reassigned at runtime.
	     */
	    public static String ApplicationName = APPLICATION_RTC;
	    
	    // Namespace - Runtime Path Control Properties
	    public static final String ROOT_TEMP_DIR = "ROOT_TEMP_DIR";
	    public static final String PATH_OUTPUT_DIR = "PATH_OUTPUT_DIR";
	    public static final String PATH_FILEAREA_DIR = "PATH_FILEAREA_DIR";
	    public static final String ROOT_NETWORK_SHARED_DIR_LINUX = "ROOT_NETWORK_SHARED_DIR_LINUX";
	    public static final String ROOT_NETWORK_SHARED_DIR_WINDOWS = "ROOT_NETWORK_SHARED_DIR_WINDOWS";
		public static final String RUN_OWNER = "RUN_OWNER";
		public static final String RUN_ID = "RUN_ID";
		public static final String RUN_WORKBENCH = "RUN_WORKBENCH";
		public static final String RUN_SERVER = "RUN_SERVER";
		public static final String RUN_AGENT_GROUP = "RUN_AGENT_GROUP";
		public static final String RUN_DURATION = "RUN_DURATION";
		public static final String RUN_DESCRIPTION = "RUN_DESCRIPTION";

		public static final String ROOT_BUNDLE_DIR = "ROOT_BUNDLE_DIR";
		public static final String BUNDLE_VERSION = "BUNDLE_VERSION";

		public static final String PATH_ENDING = "PATH_ENDING";

		// Namespace - Task Option Properties	    
	    public static final String PARM_JAVA_HOME = "PARM_JAVA_HOME";
	    public static final String PARM_FILE_SHARED_LOCATION = "PARM_FILE_SHARED_LOCATION";
	    public static final String PARM_FILE_SIZE = "PARM_FILE_SIZE";
	    public static final String PARM_FILE_MODIFY_COUNT = "PARM_FILE_MODIFY_COUNT";
	    public static final String PARM_FILE_CHANGE_SIZE = "PARM_FILE_CHANGE_SIZE";
	    public static final String PARM_PRIVATE_FOLDERS = "PARM_PRIVATE_FOLDERS";
	    public static final String PARM_PRIVATE_FILES = "PARM_PRIVATE_FILES";
	    public static final String PARM_PRIVATE_TIMEOUT = "PARM_PRIVATE_TIMEOUT";
	    public static final String PARM_COUNTER_RATE_MINS = "PARM_COUNTER_RATE_MINS";
	    public static final String PARM_REPOREPORT_RATE_MINS = "PARM_REPOREPORT_RATE_MINS";
	    public static final String PARM_MULTIPLE_HOSTS = "PARM_MULTIPLE_HOSTS";
	    public static final String SERVER_MONITOR_RUN = "SERVER_MONITOR_RUN";
	    public static final String SERVER_MONITOR_FLAG = "SERVER_MONITOR_FLAG";
	    public static final String RUN_REPO_REPORTS = "RUN_REPO_REPORTS";
	    public static final String PARM_COPYFOLDERSHARE_SOURCEDIR = "PARM_COPYFOLDERSHARE_SOURCEDIR";
	    public static final String PARM_REPO_BUILDUP_FILES_CHANGES = "PARM_REPO_BUILDUP_FILES_CHANGES";
	    public static final String PARM_REPO_BUILDUP_FILES_COPIES = "PARM_REPO_BUILDUP_FILES_COPIES";
	    public static final String PARM_REPO_BUILDUP_COMPONENTS_PER_STREAM = "PARM_REPO_BUILDUP_COMPONENTS_PER_STREAM";
	    
	    // Namespace - Debug Properties
	    public static final String DEBUG_API = "DEBUG_API";
	    public static final String DEBUG_SHARED_LOG_SLEEP_SECS = "DEBUG_SHARED_LOG_SLEEP_SECS";
	    public static final String DEBUG_SHARED_LOG_FILE_BASENAME = "DEBUG_SHARED_LOG_FILE_BASENAME";
	    /**
	     * Holds the full path built from the base name, not the base name itself.
	     */
	    public static final String DEBUG_SHARED_LOG_FILENAME = "DEBUG_SHARED_LOG_FILENAME";
	    /**
	     * Its value is translated into TaskLogLevel by postProcessing.
	     */
	    public static final String DEBUG_TASK_LOG_LEVEL= "DEBUG_TASK_LOG_LEVEL";

		// Namespace - RPT Control Properties
	    
	    public static final String RPT_STATUS_LOGGING = "RPT_STATUS_LOGGING";
	    public static final String RPT_STATISTICS = "RPT_STATISTICS";	    

	    // Namespace - Sequence Thread Properties
	    public static final String SEQ_DRIVER_DELAY_TIME = "SEQ_DRIVER_DELAY_TIME";
	    public static final String SEQ_DRIVER_RAMPUP_TIME = "SEQ_DRIVER_RAMPUP_TIME";	    
	    public static final String SEQ_RUN_LENGTH_ARG = "SEQ_RUN_LENGTH_ARG";
	    public static final String SEQ_RUN_MAX_DURATION = "SEQ_RUN_MAX_DURATION";
	    public static final String SEQ_RUN_MAX_EXCEPTIONS = "SEQ_RUN_MAX_EXCEPTIONS";
	    public static final String SERVER_URL_LIST = "SERVER_URL_LIST";
	    public static final String SEQ_REPO_URL = "SEQ_REPO_URL";	    	    	
	    public static final String SEQ_STREAMID_LIST = "SEQ_STREAMID_LIST";
	    public static final String SEQ_STREAMID = "SEQ_STREAMID";	    
	    public static final String SEQ_USERNAME = "SEQ_USERNAME";
	    public static final String SEQ_PASSWORD = "SEQ_PASSWORD";
	    public static final String SEQ_THINK_TIME = "SEQ_THINK_TIME";
	    public static final String SEQ_PROJECT_NAME = "SEQ_PROJECT_NAME";
	    public static final String SEQ_RATE_CONTROL = "SEQ_RATE_CONTROL";
	    public static final String SEQ_RATE_MULTIPLIER = "SEQ_RATE_MULTIPLIER";
	    public static final String SEQ_RATE_ALARM_MINS = "SEQ_RATE_ALARM_MINS";	    	    	
	    public static final String SEQ_AVOID_PASSWORD_LOCKOUT = "SEQ_AVOID_PASSWORD_LOCKOUT";	    	    
	    
		// Namespace - Stream and User Name generation properties
	    public static final String STREAM_BASENAME = "STREAM_BASENAME";
	    public static final String STREAM_MAX = "STREAM_MAX";
	    public static final String STREAM_PREFIX_PROJECT = "STREAM_PREFIX_PROJECT";
	    public static final String USER_NAME_ROOT = "USER_NAME_ROOT";
	    public static final String USER_MAX = "USER_MAX";
	    public static final String USER_THREADS = "USER_THREADS";
	    public static final String USER_PASSWORD_DEFAULT = "USER_PASSWORD_DEFAULT";
	    public static final String USER_NAME_SUFFIX = "USER_NAME_SUFFIX";
	    public static final String USER_LOOKUP_BY_EMAIL = "USER_LOOKUP_BY_EMAIL";
	    public static final String USER_ZEROPAD_NAMES = "USER_ZEROPAD_NAMES";
	    public static final String USER_ZEROPAD_COUNT = "USER_ZEROPAD_COUNT";
	    public static final String USER_INCREMENT_COUNT = "USER_INCREMENT_COUNT"; 
	    public static final String USER_ADMIN_NAME = "USER_ADMIN_NAME";
	    public static final String USER_ADMIN_PASSWORD = "USER_ADMIN_PASSWORD";

	    // Namespace - Statistics control properties
	    public static final String STATS_FOOTPRINT = "STATS_FOOTPRINT";
	    public static final String STATS_INTERVAL = "STATS_INTERVAL";	   	    
	    public static final String STATS_SERVICE = "STATS_SERVICE";
	    public static final String STATS_TRANSACTIONS = "STATS_TRANSACTIONS";
	    public static final String STATS_CLIENT = "STATS_CLIENT";
		
		// Namespace - Testing
	    public static final String TEST_TOKEN_LICENSING = "TEST_TOKEN_LICENSING";
	    
	    // Constants to avoid magic strings
	    public static final String COUNTER_FILE = "CounterContentServer";
	    /**
	     * Unlike the other key constants, this value includes a Configuration. prefix.
	     */
	    public static final String COUNTER_DIR_NAME = "Configuration.CounterOutputDirectory";
	    /**
	     * Matched with startsWith in decodePasswordHandler; only text after this exact prefix is
	     * Base64-decoded.
	     */
	    public static final String ENCODE_TOKEN = "<encode>";
	    /**
	     * Compared against a lower-cased password in promptPassword, so it must stay all lower
	     * case to ever match.
	     */
	    public static final String PROMPT_TOKEN = "<prompt>";
	    public static final String FILE_ERROR_EXT = ".ERROR.txt";
	    public static final String AGGREGATE_OUTPUT = "aggregated";
	    
	    // Extended namespaces
	    public static final String KEY_ANALYSIS = "Data Analysis Control Properties";
	    public static final String KEY_DEBUG = "Debug Properties";
	    public static final String KEY_PATH = "Runtime Path Control Properties";
	    public static final String KEY_RPT = "RPT Control Properties";	    
	    public static final String KEY_RUN = "Test Run Properties";
	    public static final String KEY_SCM = "SCM Control Properties";
	    public static final String KEY_SEQ = "Sequence Thread Properties";
	    public static final String KEY_TASKS = "Task Option Properties";
	    public static final String KEY_USER = "User Name generation properties";
	    public static final String KEY_STAT = "Statistics control properties";
	    public static final String KEY_RATE = "Run Rate control properties";
	    
	    // Keys indicating which application uses a property
	    public static final String KEY_APP_MON = "APPLICATION:Server Monitor";
	    public static final String KEY_APP_ANALYZER = "APPLICATION:Analyzer";
	    public static final String KEY_APP_INTERNAL = "APPLICATION:Internal";	    
	    public static final String KEY_APP_UNUSED = "APPLICATION:Unused";	    
}
