package com.ibm.team.performance.rtc.tasks.base;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.File;

/**
 * This is the "home" configuration mechanism for everything that is left in RTC.
 */
public class RTCConfiguration extends Configuration{

	/**
	 * This is empty by default, and postProcessing only fills it when DEBUG_SCM_DAEMON_ENABLE is
	 * true. It is static and not final, so the value is shared by every instance, and the last
	 * configuration processed decides it.
	 */
	public static String[] ScmDaemonDebugOptions = new String[]{};
	public static final String SCM_COMPONENT_ACTIVE = "SCM_COMPONENT_ACTIVE";
	public static final String SCM_COMPONENT_STABLE = "SCM_COMPONENT_STABLE";
	public static final String SCM_COMPONENT_GROWTH = "SCM_COMPONENT_GROWTH";
	/**
	 * Creates a Component For each User.
	 */
	public static final String A_COMPONENT_PER_USER = "A_COMPONENT_PER_USER"; 
	/**
	 * Where to find the Ant package
	 */
	public static final String PATH_ANT_PKG= "PATH_ANT_PKG";
	/**
	 * Where to find the toolkit package
	 */
	public static final String PATH_BUILD_TOOLKIT_PKG = "PATH_BUILD_TOOLKIT_PKG";
	/**
	 * Where to find the build ant data files
	 */
	public static final String PATH_BUILD_ANT_DATA = "PATH_BUILD_ANT_DATA";
	/**
	 * Where to find the SCM executable files
	 */
	public static final String PATH_SCM = "PATH_SCM";
	
	/**
	 *  Each thread creates own team repo 
	 *  This is useful when client-side login/logout behaviour is to be emulated
	 */
	public static final String SCM_UNSHARED_REPOS = "SCM_UNSHARED_REPOS";
	
	/**
	 *  Team area to be used in a test.  Unset picks the first Team Area found.  
	 *  Also, can specify a team area like "team/subteam"
	 */

	public static final String SEQ_TEAMAREA_NAME = "SEQ_TEAMAREA_NAME";
	/**
	 *  Number of operations average contributor performs per hour
	 */
	public static final String SEQ_RATE_CONTRIBUTOR = "SEQ_RATE_CONTRIBUTOR";
	/**
	 *  Number of operations average feed performs per hour
	 */
	public static final String SEQ_RATE_FEED = "SEQ_RATE_FEED";
	/**
	 *  Number of operations average build performs per hour
	 */
	public static final String SEQ_RATE_BUILD = "SEQ_RATE_BUILD";
	/**
	 *  Number of operations average developer performs per hour
	 */
	public static final String SEQ_RATE_DEVELOPER = "SEQ_RATE_DEVELOPER";
	/**
	 *  Number of Workspace loads per hour
	 */
	public static final String SEQ_RATE_DOWNLOAD = "SEQ_RATE_DOWNLOAD";
	/**
	 * Proportions of various sequences in a run
	 */
	public static final String SEQ_RTC_RATIO_BUILDS = "SEQ_RTC_RATIO_BUILDS";
	public static final String SEQ_RTC_RATIO_CONTRIBUTORS = "SEQ_RTC_RATIO_CONTRIBUTORS";
	public static final String SEQ_RTC_RATIO_DEVELOPERS = "SEQ_RTC_RATIO_DEVELOPERS";
	public static final String SEQ_RTC_RATIO_FEEDS = "SEQ_RTC_RATIO_FEEDS";
	public static final String SEQ_RTC_RATIO_DOWNLOADS = "SEQ_RTC_RATIO_DOWNLOADS";
	public static final String SEQ_RTC_RATIO_BUILDUP_FILES = "SEQ_RTC_RATIO_BUILDUP_FILES";
	public static final String SEQ_RTC_RATIO_BUILDUP_WORKITEMS = "SEQ_RTC_RATIO_BUILDUP_WORKITEMS";
	public static final String SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR = "SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR";
		
	/**
	 * Forces zero net file growth during developer runs
	 */
	public static final String SCM_NO_NET_FILE_GROWTH = "SCM_NO_NET_FILE_GROWTH";
	/**
	 * relogin monitoring sequences each time server snapshots are taken
	 */
	public static final String SERVER_MONITOR_RELOGIN = "SERVER_MONITOR_RELOGIN";
	/**
	 * Number of teams to make when creating projects
	 */
	public static final String PARM_NUM_TEAMS = "PARM_NUM_TEAMS";
	/**
	 * How many seconds to pretend to compile during build testing
	 */
	public static final String PARM_BUILD_COMPILE_TIME = "PARM_BUILD_COMPILE_TIME";
	/**
	 * How many seconds to sleep during build run to simulate test operations
	 */
	public static final String PARM_BUILD_TEST_TIME = "PARM_BUILD_TEST_TIME";
	/**
	 * How many seconds to pretend to publish results
	 */
	public static final String PARM_BUILD_PUBLISH_TIME = "PARM_BUILD_PUBLISH_TIME";
	/**
	 * Workspace to clone into new clone workspaces, empty means clone self
	 */
	public static final String PARM_WORKSPACE_CLONE_SOURCE = "PARM_WORKSPACE_CLONE_SOURCE";
	/**
	 * Enables diskless loading in some sequences
	 */
	public static final String DISKLESS_LOADING_ENABLE = "DISKLESS_LOADING_ENABLE";

	/**
	 * Suppress change events during large scale imports
	 */
	public static final String PARM_WORKITEM_SUPPRESS_EVENTS = "PARM_WORKITEM_SUPPRESS_EVENTS";
	/**
	 * Percent of time to add attachment
	 */
	public static final String PARM_WORKITEM_ATTACHMENT_PERCENT = "PARM_WORKITEM_ATTACHMENT_PERCENT";

	/**
	 * Size of attachment
	 */
	public static final String PARM_WORKITEM_ATTACHMENT_SIZE = "PARM_WORKITEM_ATTACHMENT_SIZE";

	/**
	 * Description size
	 */
	public static final String PARM_WORKITEM_DESCRIPTION_SIZE = "PARM_WORKITEM_DESCRIPTION_SIZE";
	/**
	 * Comment size
	 */
	public static final String PARM_WORKITEM_COMMENT_SIZE = "PARM_WORKITEM_COMMENT_SIZE";
	/**
	 * Small String size
	 */
	public static final String PARM_WORKITEM_SMALL_STRING_SIZE = "PARM_WORKITEM_SMALL_STRING_SIZE";
	/**
	 * Medium String size
	 */
	public static final String PARM_WORKITEM_MEDIUM_STRING_SIZE = "PARM_WORKITEM_MEDIUM_STRING_SIZE";
	/**
	 * Large String size
	 */
	public static final String PARM_WORKITEM_LARGE_STRING_SIZE = "PARM_WORKITEM_LARGE_STRING_SIZE";
	/**
	 * Set of custom attributes and types
	 */
	public static final String PARM_WORKITEM_ATTRIBUTE_SET = "PARM_WORKITEM_ATTRIBUTE_SET";
	/**
	 * Modelled tree source path
	 */
	public static final String PARM_WORKITEM_FILE_TREE_SOURCE_PATH = "PARM_WORKITEM_FILE_TREE_SOURCE_PATH";
	/**
	 * VERTICAL tree depth
	 */
	public static final String PARM_WORKITEM_VERTICAL_TREE_DEPTH = "PARM_WORKITEM_VERTICAL_TREE_DEPTH";
	/**
	 * VERTICAL per-branch siblings
	 */
	public static final String PARM_WORKITEM_VERTICAL_TREE_SIBLINGS = "PARM_WORKITEM_VERTICAL_TREE_SIBLINGS";
	/**
	 * Binary tree depth
	 */
	public static final String PARM_WORKITEM_BINARY_TREE_DEPTH = "PARM_WORKITEM_BINARY_TREE_DEPTH";
	/**
	 * Binary tree siblings
	 */
	public static final String PARM_WORKITEM_BINARY_TREE_SIBLINGS = "PARM_WORKITEM_BINARY_TREE_SIBLINGS";


	/**
	 * Switch to enable epic,story,task hierarchy creation
	 */
	public static final String PARM_WORKITEM_EPIC_ENABLE = "PARM_WORKITEM_EPIC_ENABLE";
	/**
	 * number of stories to make per epic
	 */
	public static final String PARM_WORKITEM_EPIC_STORIES = "PARM_WORKITEM_EPIC_STORIES";
	/**
	 * number of tasks to make per epic story
	 */
	public static final String PARM_WORKITEM_EPIC_TASKS = "PARM_WORKITEM_EPIC_TASKS";
	/**
	 * Number of epics for per release.  -1 means no limit
	 */
	
	public static final String PARM_WORKITEM_EPICS_PER_RELEASE = "PARM_WORKITEM_EPICS_PER_RELEASE";
	/**
	 * Percentage of tasks to create as closed
	 */
	public static final String PARM_WORKITEM_EPIC_TASKS_CLOSED = "PARM_WORKITEM_EPIC_TASKS_CLOSED";
	
	/**
	 * Range of workitems allocated to thread (in the form "min,max,threads")
	 */
	public static final String PARM_WORKITEM_RANGE = "PARM_WORKITEM_RANGE";
	/**
	 * Comma separated list of owner ids to cycle through during work item creates.
	 */
	public static final String PARM_WORKITEM_EPIC_OWNERS= "PARM_WORKITEM_EPIC_OWNERS";
	/**
	 * Category node to hang generated categories off of
	 */
	public static final String PARM_WORKITEM_EPIC_CATEGORY_NODE= "PARM_WORKITEM_EPIC_CATEGORY_NODE";
	/**
	 * Name of development line for workitem operations
	 */
	
	public static final String PARM_TIMELINE_NAME = "PARM_TIMELINE_NAME";
	/**
	 * Name of release within development line for workitem operations
	 */
	public static final String PARM_TIMELINE_RELEASE = "PARM_TIMELINE_RELEASE";
	/**
	 * Number of iterations to create in a timeline 
	 */
	
	public static final String PARM_TIMELINE_ITERATIONS = "PARM_TIMELINE_ITERATIONS";
	/**
	 * Number of sprints per iteration
	 */
	public static final String PARM_TIMELINE_ITERATION_SPRINTS = "PARM_TIMELINE_ITERATION_SPRINTS";
	/**
	 * Number of days in a sprint
	 */
	public static final String PARM_TIMELINE_SPRINT_DAYS = "PARM_TIMELINE_SPRINT_DAYS";
	/**
	 * Switch to enable reports testing including setup
	 */
	public static final String REPORTS_ENABLE = "REPORTS_ENABLE";
	/**
	 * Number of simultaneous workspace load operations at a time
	 */
	public static final String SCM_DAEMON_MAX_PERMITS = "SCM_DAEMON_MAX_PERMITS";
	/**
	 *  Maximum number of simultaneous daemons
	 */
	public static final String SCM_DAEMON_MAX_PROCESSES = "SCM_DAEMON_MAX_PROCESSES";
	/**
	 *  Max exceptions thrown by a daemon before it restarts
	 */
	public static final String SCM_DAEMON_MAX_EXCEPTIONS = "SCM_DAEMON_MAX_EXCEPTIONS";
	/**
	 *  Deletes File Area on shutdown.  Disabling it leaves data behind for later examination
	 */
	public static final String SCM_DELETE_FILEAREA_ON_SHUTDOWN = "SCM_DELETE_FILEAREA_ON_SHUTDOWN";

	/**
	 * Enables each SCM Daemon process to write output to the temp directory
	 */
	public static final String DEBUG_SCM_DAEMON_LOGGING = "DEBUG_SCM_DAEMON_LOGGING";

	/**
	 * Enable debug port on the SCM daemon
	 */
	public static final String DEBUG_SCM_DAEMON_ENABLE= "DEBUG_SCM_DAEMON_ENABLE";
	
	/**
	 * Protected, so instances can only come from this package or from subclasses.
	 */
	protected RTCConfiguration() throws Exception {
		super();	
	}
	/**
	 * super.setDefaults runs first, so the base definitions exist before these are added.
	 */
	@Override
	protected void setDefaults() throws Exception {
		super.setDefaults();
		//Baseline settings
		setString("ANALYSIS_BASELINE", "JazzDev_5.0.2GA_141124__200users_8hrs");
		setString("ANALYSIS_DATADIR", "../com.ibm.team.performance.rtc.tasks/Data");
		//Default bundle location depends on the platform
		setString("ROOT_BUNDLE_DIR",
				(IsLinux()
						? "/opt/RTC_Development_Linux_3.0_GA"
						: BundleDrive()+File.separator+"RTC_Development_Win_3.0_GA"));
		// Each path is defined relative to the ROOT_BUNDLE_DIR key set above, with a
		// platform-specific tail.
		definePath(PATH_ANT_PKG, "ROOT_BUNDLE_DIR", (IsLinux() ? "apache-ant-1.7.1" : "apache-ant-1.7.0-bin/apache-ant-1.7.0" ),
					"Location of ANT support package (ANT_HOME)", keys("Runtime Path Control Properties"));
		definePath(PATH_BUILD_TOOLKIT_PKG, 
					"ROOT_BUNDLE_DIR",
					"RTC-BuildSystemToolkit-"+(IsLinux() ? "Linux" : "Win" )+"/jazz/buildsystem/buildtoolkit",
					"Location of BuildToolkit package", keys("Runtime Path Control Properties"));
		definePath(PATH_BUILD_ANT_DATA,
				"ROOT_BUNDLE_DIR",
				"BuildAntScript",
				"Location of Build test runtime data", keys("Runtime Path Control Properties"));
		
		// Only the Windows client name gets an ".exe" suffix; Linux uses the bare scm name.
		definePath(PATH_SCM, "ROOT_BUNDLE_DIR", "RTC-Client-"+(IsLinux() ? "Linux" : "Win" )+"/jazz/scmtools/eclipse/scm"+(IsLinux()?"":".exe"),
				"Location of Source Code Management executables", keys("Runtime Path Control Properties"));
	
		//Create projects, single team area by default
		defineInteger(PARM_NUM_TEAMS, 1, "Number of team areas that CreateProject utility will generate", keys("Task Option Properties"));
		// The three build delays default to zero seconds, so builds add no simulated compile, test
		// or publish time unless these are set.
		defineInteger(PARM_BUILD_COMPILE_TIME, 0, "Number of seconds to sleep during build to simulate compile", keys("Task Option Properties"));
		defineInteger(PARM_BUILD_TEST_TIME, 0, "Number of seconds to sleep during build to simulate testing", keys("Task Option Properties"));
		defineInteger(PARM_BUILD_PUBLISH_TIME, 0, "Number of seconds to sleep during build artifact publishing", keys("Task Option Properties"));
		//Details of Workspace Cloning
		defineString(PARM_WORKSPACE_CLONE_SOURCE, "", "Name of workspace to clone, else makes clone of self", keys("Task Option Properties"));
		defineBoolean(SERVER_MONITOR_RELOGIN, false, "Enables server monitoring to logout, get a new HTTP connection, then relogin each time server snapshots are taken " , keys("Task Option Properties"));
		defineBoolean(DISKLESS_LOADING_ENABLE, false, "Enables some sequences to load workspaces without saving files to disk to reduce local disk operations" , keys("Task Option Properties"));
		defineBoolean(PARM_WORKITEM_SUPPRESS_EVENTS, false, "Suppress change events during large scale imports", keys("Task Option Properties"));
		// One percent means about one work item create in a hundred adds an attachment.
		defineInteger(PARM_WORKITEM_ATTACHMENT_PERCENT, 1, "Percentage of the time to add workitem attachments", keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_ATTACHMENT_SIZE, 20000, "Size of workitem attachment file", keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_DESCRIPTION_SIZE, 1000, "Size of workitem description", keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_COMMENT_SIZE, 250, "Size of workitem comment for modify", keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_SMALL_STRING_SIZE, 80, "String size of small attribute string attribute", keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_MEDIUM_STRING_SIZE, 255, "String size of medium attribute string attribute", keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_LARGE_STRING_SIZE, 1000, "String size of large attribute string attribute", keys("Task Option Properties"));
		
		// The default lists four name:type pairs separated by commas, for example
		// ExInteger:integer.
		defineString(PARM_WORKITEM_ATTRIBUTE_SET, "ExSmall:small_string,ExInteger:integer,ExBoolean:boolean,ExLong:long", 
				"Set of attributeName and type pairs for updateCustomAttribute task (name,type;{repeat})"
				, keys("Task Option Properties"));
		defineBoolean(REPORTS_ENABLE, false, "Enable reports testing including setup", keys("Task Option Properties"));
		// These string options default to the literal word "unset" rather than an empty string.
		defineString(PARM_WORKITEM_FILE_TREE_SOURCE_PATH, "unset", "The path to the folder tree that should be modeled."
				, keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_VERTICAL_TREE_DEPTH, 5, "Depth of generated tree"
				, keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_VERTICAL_TREE_SIBLINGS, 0, "Number of additional childless siblings to create in each level of the vertical tree"
				, keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_BINARY_TREE_DEPTH, 5, "Depth of generated tree"
				, keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_BINARY_TREE_SIBLINGS, 0, "Number of additional childless siblings to create in each level of the binary tree"
				, keys("Task Option Properties"));
		// This is empty by default. When set, it takes the form min,max,threads, for example
		// "1,1000,10".
		defineString(PARM_WORKITEM_RANGE, "", "Range of generated workitem numbers for modify operations in the form of min,max,threads", keys("Task Option Properties"));
		
		
		// With this enabled, each epic gets 10 stories and 10 x 20 = 200 tasks under the defaults
		// below.
		defineBoolean(PARM_WORKITEM_EPIC_ENABLE, false, "Enable creating epic/story/task workitem hierarchies instead of individual workitems", keys("Task Option Properties"));

		defineInteger(PARM_WORKITEM_EPIC_STORIES, 10, "Number of stories to create per epic", keys("Task Option Properties"));
		defineInteger(PARM_WORKITEM_EPIC_TASKS, 20, "Number of tasks to create per epic story", keys("Task Option Properties"));
		// The default of -1 is the no-limit value, not a count.
		defineInteger(PARM_WORKITEM_EPICS_PER_RELEASE, -1, "Number of epics for per release. -1 means no limit", keys("Task Option Properties"));
		// Zero percent, so by default every task is created open.
		defineInteger(PARM_WORKITEM_EPIC_TASKS_CLOSED, 0, "Percentage of tasks to create as closed", keys("Task Option Properties"));
		defineString (PARM_WORKITEM_EPIC_OWNERS, "unset", "Comma separated list of owner ids to cycle through during work item creates.", keys("Task Option Properties"));
		defineString (PARM_WORKITEM_EPIC_CATEGORY_NODE, "unset", "Allows the user to specify a category node to recursively search for and hang data generated categories off of.", keys("Task Option Properties"));
		
		defineString(PARM_TIMELINE_NAME, "RPP TimeLine", 
				"Name of development line for workitem operations"
				, keys("Task Option Properties"));
		defineString(PARM_TIMELINE_RELEASE, "RPP Release 1.0", 
				"Name of release within development line for workitem operations", keys("Task Option Properties"));
		// The defaults give 5 iterations x 4 sprints x 7 days = 140 sprint days in the timeline.
		defineInteger(PARM_TIMELINE_ITERATIONS, 5, "Number of iterations in development line", keys("Task Option Properties"));
		defineInteger(PARM_TIMELINE_ITERATION_SPRINTS, 4, "Number of sprints per interval", keys("Task Option Properties"));
		defineInteger(PARM_TIMELINE_SPRINT_DAYS, 7, "Number of days in sprint", keys("Task Option Properties"));
		defineInteger(SCM_DAEMON_MAX_PERMITS, 10, "Number of permits controlling simultaneous workspace load operations at a time"
				, keys("SCM Control Properties"));
		defineInteger(SCM_DAEMON_MAX_PROCESSES, 2, "Maximum number of simultaneous daemons"
				, keys("SCM Control Properties"));
		defineInteger(SCM_DAEMON_MAX_EXCEPTIONS, 500, "Max exceptions before daemon restarts"
				, keys("SCM Control Properties"));
		// True deletes the file area on shutdown. False keeps it for examining a run afterwards.
		defineBoolean(SCM_DELETE_FILEAREA_ON_SHUTDOWN, true, 
				"Deletes filearea on shutdown - leaving it after a run is used in some debugging cases "
				, keys("SCM Control Properties"));
		// True by default, so each thread gets its own team repository and can log in and out
		// separately.
		defineBoolean(SCM_UNSHARED_REPOS, true, "Allocates separate team repositories for every thread, allows separate"
				+"logins/logouts", keys("SCM Control Properties")); 
		// "unset" picks the first team area found. A "team/subteam" path selects a subteam.
		defineString(SEQ_TEAMAREA_NAME, "unset",
				"Named team area for run.  Subteams can be accessed via \"team/subteam\" " +
				"Unset will pick first team area in List."
				, keys("Test Run Properties"));
		//Average contributor performs 20 operations per hour
		defineInteger(SEQ_RATE_CONTRIBUTOR, 20, "Number of operations average contributor performs per hour"
				, keys("Run Rate control properties"));
		defineInteger(SEQ_RATE_FEED, 40, "Number of operations average feeds performs per hour"
				, keys("Run Rate control properties"));
		defineInteger(SEQ_RATE_BUILD, 14, "Number of operations average build performs per hour"
				, keys("Run Rate control properties"));
		defineInteger(SEQ_RATE_DEVELOPER, 25, "Number of operations average developer performs per hour"
				, keys("Run Rate control properties"));
		defineInteger(SEQ_RATE_DOWNLOAD, 10, "Number of workspace load operations per hour"
				, keys("Run Rate control properties"));
		
		// The ratio defaults give builds, contributors, developers and feeds a 1:14:7:7
		// proportion. Downloads and both buildup kinds get none.
		defineInteger(SEQ_RTC_RATIO_BUILDS, 1, "RTCRatioSequence: Proportion of  Build Users", keys("Run Rate control properties"));
		defineInteger(SEQ_RTC_RATIO_CONTRIBUTORS, 14, "RTCRatioSequence: Proportion of Contributor Users", keys("Run Rate control properties"));
		defineInteger(SEQ_RTC_RATIO_DEVELOPERS, 7
				, "RTCRatioSequence: Proportion of Developer Users", keys("Run Rate control properties"));
		defineInteger(SEQ_RTC_RATIO_FEEDS, 7, "RTCRatioSequence: Proportion of Feed Users", keys("Run Rate control properties"));
		defineInteger(SEQ_RTC_RATIO_DOWNLOADS, 0, "RTCRatioSequence: Proportion of Download Users", keys("Run Rate control properties"));
		defineInteger(SEQ_RTC_RATIO_BUILDUP_FILES, 0, "RTCRatioSequence: Proportion of buildup files Users", keys("Run Rate control properties"));
		defineInteger(SEQ_RTC_RATIO_BUILDUP_WORKITEMS, 0, "RTCRatioSequence: Proportion of buildup workitem Users", keys("Run Rate control properties"));
		// When true, the first user thread runs the Server Monitor sequence.
		defineBoolean(SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR, false, "RTCRatioSequence: Enable first user thread to be Server Monitor sequence"
				, keys("Run Rate control properties"));
		
		defineBoolean(SCM_NO_NET_FILE_GROWTH, false, "Balance file creation and deletion in DeveloperSequence for zero net growth"
				, keys("Run Rate control properties"));

		// Each component name defaults to its own key text, so a run without overrides uses
		// components with exactly those names.
		defineString(SCM_COMPONENT_ACTIVE, SCM_COMPONENT_ACTIVE,
				"Name of component for active checkins and delivers", keys("SCM Control Properties"));
		defineString(SCM_COMPONENT_STABLE, SCM_COMPONENT_STABLE,
				"Name of component for stable size downloads", keys("SCM Control Properties"));
		defineString(SCM_COMPONENT_GROWTH, SCM_COMPONENT_GROWTH, "Name of component for repository growth", keys("SCM Control Properties"));
		defineBoolean(A_COMPONENT_PER_USER, false, "Create a component per user", keys("SCM Control Properties"));
		defineBoolean("TEST_TOKEN_LICENSING", false, "Enables different behavior for token license testing", keys("Task Option Properties"));
		defineBoolean(DEBUG_SCM_DAEMON_LOGGING, false, "Enables each SCM Daemon process to write output to the temp directory", keys("Debug Properties"));

		defineBoolean(DEBUG_SCM_DAEMON_ENABLE, false, "Enable debug port on SCM daemon", keys("Debug Properties"));

		setString("PATH_ENDING", "jazz");
	}

	/**
	 * Derives settings that depend on other settings: the bundle directory from BUNDLE_VERSION,
	 * the copy-folder source path, and the daemon debug options.
	 */
	@Override
	protected void postProcessing() throws Exception{
		super.postProcessing();
		String version = getString("BUNDLE_VERSION");
		// A supplied BUNDLE_VERSION rebuilds ROOT_BUNDLE_DIR only when that directory is empty, so
		// an explicit directory wins. setDefaults gives ROOT_BUNDLE_DIR a non-empty value, so the
		// version only takes effect once the directory has been set empty. For example, version V
		// on Linux gives /opt/RTC_Development_Linux_V.
		if(!"".equals(version)){//A bundle version was supplied, use that to find the bundle
			if("".equals(getString("ROOT_BUNDLE_DIR")) ||getString("ROOT_BUNDLE_DIR") == null){
				setString("ROOT_BUNDLE_DIR", 
						(IsLinux()
							? "/opt/RTC_Development_Linux_" + version
							: BundleDrive()+File.separator+"RTC_Development_Win_" + version));
			}
		}else{//Set the bundle version to Base Version to default
			// An empty version is replaced with getBundleVersion(), so later reads of
			// BUNDLE_VERSION see a value.
			Configuration.setString("BUNDLE_VERSION", getBundleVersion());
		}
		// ${ROOT_TEMP_DIR} is expanded before separators are normalised, so separators inside the
		// substituted temp path are converted too. On Linux, backslashes become "/". Elsewhere,
		// forward slashes become the platform separator. For example, "${ROOT_TEMP_DIR}/share"
		// with temp dir C:\tmp on Windows becomes C:\tmp\share.
		String copyFolder = getString("PARM_COPYFOLDERSHARE_SOURCEDIR");
		copyFolder = copyFolder.replace("${ROOT_TEMP_DIR}", getPath("ROOT_TEMP_DIR"));
		copyFolder = (IsLinux())? copyFolder.replace("\\", File.separator): copyFolder.replace("/", File.separator);
		setString("PARM_COPYFOLDERSHARE_SOURCEDIR", copyFolder);
		
		// ScmDaemonDebugOptions stays an empty array unless this switch is on. With suspend=n the
		// daemon starts without waiting for a debugger to attach. The address keeps the literal
		// <DEBUGPORT> token.
		if ( getBoolean(DEBUG_SCM_DAEMON_ENABLE) )
		{
			ScmDaemonDebugOptions = new String[]{"-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=<DEBUGPORT>"};
		}
	}

	/**
	 * Only a value whose decrypted text starts with "<encode>" is replaced, by the text after that
	 * prefix. Anything else, including a value that makes decryption throw, is returned as the
	 * base handler left it. This lets plain passwords and ones written by encodePasswordHandler
	 * share the same setting.
	 */
	@Override
	public String decodePasswordHandler(String password) throws Exception {
		password = super.decodePasswordHandler(password);
		if(password != null){
			// Any exception while decrypting is caught and ignored, so a password that was never
			// encoded passes through unchanged instead of failing.
			try {
				// getBytes and new String use the platform default charset here and in
				// encodePasswordHandler, so a value only round-trips between runs with the same
				// default charset.
				byte[] eBytes = password.getBytes();
				byte[] dBytes = ObfuscationHelper.decrypt(eBytes);
				String pass = new String(dBytes);
				// The prefix marks text written by encodePasswordHandler. Decrypted text without
				// it is dropped and the input password is kept.
				if(pass.startsWith("<encode>")){
					password = pass.substring("<encode>".length());				
				}
			} catch (Exception e) {}
		}
		return password;
	}

	/**
	 * Null and empty passwords are returned as prompted, without encoding, so they never carry the
	 * prefix. For example, "secret" becomes "<encode>secret" before encryption, and
	 * decodePasswordHandler later strips those same eight leading characters.
	 */
	@Override
	public String encodePasswordHandler(String password) throws Exception {
		password = Configuration.promptPassword(password);
		if(password != null && password.length() > 0){
			String pass = password;
			pass = "<encode>" + password;
			byte[] dBytes = pass.getBytes();
			byte[] eBytes = ObfuscationHelper.encrypt(dBytes);
			password = new String(eBytes);
		}
		return password;
	}

}
