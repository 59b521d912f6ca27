package com.ibm.team.performance.rtc.tasks.base;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.File;

/**
 * Adds the RTC test properties to the base Configuration. The public constants are property names,
 * so other code can read a value without repeating the string. Each constant must match the name
 * given to its define call in setDefaults.
 */
public class RTCConfiguration extends Configuration {

    // **************************************************************************
    // Internal use only and not configurable
    public static String[] ScmDaemonDebugOptions = new String[] {};

    // @formatter:off
    // **************************************************************************
    // Global Properties - Recognized throughout the code without using
    // getters and setters
    //
    // These properties are required by components implemented using Java
    // classes which perform initialization activities before configuration
    // values are read. These classes implement static initializations that
    // need the properties of the application but lack direct access to the
    // methods in the Configuration class for getting the properties.

    // Contains the first active scm component that this application should
    // use for its active scenario (contributorA, contributorB, contributorC,
    // feed/contributor, developer, etc.), in the case of incremental growth,
    // this may be null.
    public static final String SCM_COMPONENT_ACTIVE = "SCM_COMPONENT_ACTIVE";
    // Contains the first stabilized scm component that this application should
    // use for its stabilized scenario (feed/build install/default, SCM
    // download), in some cases of incremental growth, this may be null.
    public static final String SCM_COMPONENT_STABLE = "SCM_COMPONENT_STABLE";
    // Contains the scm component that this application should use for
    // its growth scenario (feed/commit/build, null == no growth
    public static final String SCM_COMPONENT_GROWTH = "SCM_COMPONENT_GROWTH";

    // ***************************************************************************
    // Constants which are public so they can be used outside of
    // Configuration processing.
    public static final String PATH_ANT_PKG = "PATH_ANT_PKG";
    public static final String PATH_BUILD_TOOLKIT_PKG = "PATH_BUILD_TOOLKIT_PKG";
    public static final String PATH_BUILD_ANT_DATA = "PATH_BUILD_ANT_DATA";
    public static final String PATH_SCM = "PATH_SCM";
    public static final String SCM_UNSHARED_REPOS = "SCM_UNSHARED_REPOS";

    // Run Rate Control Properties
    // The following properties control what mix of sequences is used
    public static final String SEQ_RATE_CONTRIBUTOR = "SEQ_RATE_CONTRIBUTOR";
    public static final String SEQ_RATE_FEED = "SEQ_RATE_FEED";
    public static final String SEQ_RATE_BUILD = "SEQ_RATE_BUILD";
    public static final String SEQ_RATE_DEVELOPER = "SEQ_RATE_DEVELOPER";
    public static final String SEQ_RATE_DOWNLOAD = "SEQ_RATE_DOWNLOAD";

    // These properties control the ratio of different user roles/sequences
    public static final String SEQ_RTC_RATIO_BUILDS = "SEQ_RTC_RATIO_BUILDS";
    public static final String SEQ_RTC_RATIO_CONTRIBUTORS = "SEQ_RTC_RATIO_CONTRIBUTORS";
    public static final String SEQ_RTC_RATIO_DEVELOPERS = "SEQ_RTC_RATIO_DEVELOPERS";
    public static final String SEQ_RTC_RATIO_FEEDS = "SEQ_RTC_RATIO_FEEDS";
    public static final String SEQ_RTC_RATIO_DOWNLOADS = "SEQ_RTC_RATIO_DOWNLOADS";
    // Settings for incremental growth
    public static final String SEQ_RTC_RATIO_BUILDUP_FILES = "SEQ_RTC_RATIO_BUILDUP_FILES";
    public static final String SEQ_RTC_RATIO_BUILDUP_WORKITEMS = "SEQ_RTC_RATIO_BUILDUP_WORKITEMS";
    // Special feature to enable a thread in the user group to be a server monitor sequence
    public static final String SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR = "SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR";

    // Task Option Properties
    // The following properties control some task options (used by 1 or more
    // tests)
    public static final String PARM_BUILD_COMPILE_TIME = "PARM_BUILD_COMPILE_TIME";
    public static final String PARM_BUILD_TEST_TIME = "PARM_BUILD_TEST_TIME";
    public static final String PARM_BUILD_PUBLISH_TIME = "PARM_BUILD_PUBLISH_TIME";
    public static final String PARM_WORKSPACE_CLONE_SOURCE = "PARM_WORKSPACE_CLONE_SOURCE";
    public static final String PARM_WORKITEM_SUPPRESS_EVENTS = "PARM_WORKITEM_SUPPRESS_EVENTS";
    public static final String PARM_WORKITEM_ATTACHMENT_SIZE = "PARM_WORKITEM_ATTACHMENT_SIZE";
    public static final String PARM_WORKITEM_DESCRIPTION_SIZE = "PARM_WORKITEM_DESCRIPTION_SIZE";
    public static final String PARM_WORKITEM_COMMENT_SIZE = "PARM_WORKITEM_COMMENT_SIZE";
    public static final String PARM_WORKITEM_SMALL_STRING_SIZE = "PARM_WORKITEM_SMALL_STRING_SIZE";
    public static final String PARM_WORKITEM_MEDIUM_STRING_SIZE = "PARM_WORKITEM_MEDIUM_STRING_SIZE";
    public static final String PARM_WORKITEM_LARGE_STRING_SIZE = "PARM_WORKITEM_LARGE_STRING_SIZE";
    public static final String PARM_WORKITEM_ATTRIBUTE_SET = "PARM_WORKITEM_ATTRIBUTE_SET";
    public static final String REPORTS_ENABLE = "REPORTS_ENABLE";
    
    /**
     * These are the SCM daemon limits, timeouts and filearea cleanup. setDefaults files them under
     * "SCM Control Properties", except SERVER_HTTP_TIMEOUT_SECS.
     */
    public static final String SCM_DAEMON_MAX_PERMITS = "SCM_DAEMON_MAX_PERMITS";
    public static final String SCM_DAEMON_MAX_PROCESSES = "SCM_DAEMON_MAX_PROCESSES";
    public static final String SCM_DAEMON_MAX_EXCEPTIONS = "SCM_DAEMON_MAX_EXCEPTIONS";
    public static final String SERVER_CONNECTION_TIMEOUT_SECS = "SERVER_CONNECTION_TIMEOUT_SECS";
    public static final String SERVER_HTTP_TIMEOUT_SECS = "SERVER_HTTP_TIMEOUT_SECS";
    public static final String SCM_DELETE_FILEAREA_ON_SHUTDOWN = "SCM_DELETE_FILEAREA_ON_SHUTDOWN";
    
    // Debugging
    public static final String DEBUG_SCM_DAEMON_LOGGING = "DEBUG_SCM_DAEMON_LOGGING";
    public static final String DEBUG_SCM_DAEMON_ENABLE = "DEBUG_SCM_DAEMON_ENABLE";
    
    // @formatter:on

    protected RTCConfiguration() throws Exception {
    }

    /**
     * Base defaults are defined first, so the definitions below add to them. The setString of
     * PATH_ENDING at the end runs after every define call here.
     */
    @Override
    protected void setDefaults() throws Exception {
        super.setDefaults();

        // @formatter:off
        defineString("ANALYSIS_BASELINE", "JazzDev_3.0.1_111107__200users_8hrs", "Baseline file to use in post-run analysis", 
                     keys("Data Analysis Control Properties", 
                          "APPLICATION:Server Monitor",
                          "APPLICATION:Analyzer"));
        defineString("ANALYSIS_DATADIR", "../com.ibm.team.performance.rtc.tasks/Data", "Application directory containing baselines and other data", 
                     keys("Data Analysis Control Properties", 
                          "APPLICATION:Server Monitor", 
                          "APPLICATION:Analyzer"));
        
        // The following define the overall root directory and  locations
        // of various software pkgs using that root.
        // When defining ROOT_BUNDLE_DIR define it as an IsLinux() ? <path> : <path>
        // Try to define the roots in terms of the BundleDrive() which is
        // computed based on the location of the application's code base
        // @formatter:off
        defineString("ROOT_BUNDLE_DIR", IsLinux() ? "/opt/RTC_Development_Linux_3.0_GA" : (BundleDrive() + File.separator + "RTC_Development_Win_3.0_GA"), "Root of software package directory for the current machine",  keys("Runtime Path Control Properties"));
        // Notes: root will be overridden when the BUNDLE_VERSION is set
        definePath("PATH_ANT_PKG",
                   "ROOT_BUNDLE_DIR",
                   IsLinux() ? "apache-ant-1.7.1" : "apache-ant-1.7.0-bin/apache-ant-1.7.0",
                   "Location of ANT support package (ANT_HOME)",
                   keys("Runtime Path Control Properties"));
        // Each path names ROOT_BUNDLE_DIR as its base instead of embedding a root, and adds a
        // platform-specific remainder.
        definePath("PATH_BUILD_TOOLKIT_PKG",
                   "ROOT_BUNDLE_DIR",
                   "RTC-BuildSystemToolkit-" + (IsLinux() ? "Linux" : "Win") + "/jazz/buildsystem/buildtoolkit",
                   "Location of BuildToolkit package", 
                   keys("Runtime Path Control Properties"));
        definePath("PATH_BUILD_ANT_DATA",
                   "ROOT_BUNDLE_DIR",
                   "BuildAntScript",
                   "Location of Build test runtime data",
                   keys("Runtime Path Control Properties"));
        // Only on Windows does the executable name get ".exe"; on Linux the bare "scm" is used.
        definePath("PATH_SCM",
                   "ROOT_BUNDLE_DIR",
                   "RTC-Client-" + (IsLinux() ? "Linux" : "Win") + "/jazz/scmtools/eclipse/scm" + (IsLinux() ? "" : ".exe"), 
                   "Location of Source Code Management executables",
                   keys("Runtime Path Control Properties"));

        // Task Option
        defineInteger("PARM_BUILD_COMPILE_TIME",
                      0, 
                      "Number of seconds to sleep during build to simulate compile",
                      keys("Task Option Properties"));
        defineInteger("PARM_BUILD_TEST_TIME",
                      0,
                      "Number of seconds to sleep during build to simulate testing",
                      keys("Task Option Properties"));
        defineInteger("PARM_BUILD_PUBLISH_TIME",
                      0,
                      "Number of seconds to sleep during build artifact publishing",
                      keys("Task Option Properties"));
        // An empty default names no source workspace, so the workspace is cloned from itself, as
        // the description states.
        defineString("PARM_WORKSPACE_CLONE_SOURCE",
                     "",
                     "Name of workspace to clone, else makes clone of self",
                     keys("Task Option Properties"));
        defineBoolean("PARM_WORKITEM_SUPPRESS_EVENTS",
                      false,
                      "Suppress change events during large scale imports",
                      keys("Task Option Properties"));
        defineInteger("PARM_WORKITEM_ATTACHMENT_SIZE",
                      20000,
                      "Size of workitem attachment file",
                      keys("Task Option Properties"));
        defineInteger("PARM_WORKITEM_DESCRIPTION_SIZE",
                      1000,
                      "Size of workitem description",
                      keys("Task Option Properties"));
        defineInteger("PARM_WORKITEM_COMMENT_SIZE",
                      250,
                      "Size of workitem comment for modify",
                      keys("Task Option Properties"));
        defineInteger("PARM_WORKITEM_SMALL_STRING_SIZE",
                      80,
                      "String size of small attribute string attribute",
                      keys("Task Option Properties"));
        defineInteger("PARM_WORKITEM_MEDIUM_STRING_SIZE",
                      255,
                      "String size of medium attribute string attribute",
                      keys("Task Option Properties"));
        defineInteger("PARM_WORKITEM_LARGE_STRING_SIZE",
                      1000,
                      "String size of large attribute string attribute",
                      keys("Task Option Properties"));
        // The default lists name:type entries separated by commas, e.g. ExSmall with type
        // small_string.
        defineString("PARM_WORKITEM_ATTRIBUTE_SET",
                      "ExSmall:small_string,ExInteger:integer,ExBoolean:boolean,ExLong:long",
                      "Set of attributeName and type pairs for updateCustomAttribute task (name,type;{repeat})",
                      keys("Task Option Properties"));
        defineBoolean("REPORTS_ENABLE",
                      false,
                      "Enable reports testing including setup",
                      keys("Task Option Properties"));

        // SCM Processing
        defineInteger("SCM_DAEMON_MAX_PERMITS",
                10, 
                "Number of permits controlling simultaneous workspace load operations at a time", 
                keys("SCM Control Properties"));
        defineInteger("SCM_DAEMON_MAX_PROCESSES",
                2, 
                "Maximum number of simultaneous daemons", 
                keys("SCM Control Properties"));
        defineInteger("SCM_DAEMON_MAX_EXCEPTIONS",
                500, 
                "Max exceptions before daemon restarts", 
                keys("SCM Control Properties"));
        // The defaults allow 8 minutes (480 s) for a server reply here and 2 minutes (120 s) for
        // the HTTP timeout below.
        defineInteger("SERVER_CONNECTION_TIMEOUT_SECS",
                      480, 
                      "Maximum number of seconds to wait for server reply", 
                      keys("SCM Control Properties"));
        defineInteger("SERVER_HTTP_TIMEOUT_SECS",
                      120,
                      "Maximum number of seconds to wait for HTTP connection to server reply (default 120)",
                      keys("Task Option Properties",
                           "APPLICATION:Server Monitor"));
        defineBoolean("SCM_DELETE_FILEAREA_ON_SHUTDOWN",
                      true,
                      "Deletes filearea on shutdown - leaving it after a run is used in some debugging cases ", 
                      keys("SCM Control Properties"));
        // The constant for this property is declared among the path constants, not with the other
        // SCM ones.
        defineBoolean("SCM_UNSHARED_REPOS", 
                      true, 
                      "Allocates separate team repositories for every thread, allows separatelogins/logouts", 
                      keys("SCM Control Properties"));   
        
        // Run Rate Control Properties (NOTE: rates are average per active user/sequence in an hour)
        defineInteger("SEQ_RATE_CONTRIBUTOR",
                      20, 
                      "Number of operations average contributor performs per hour", 
                      keys("Run Rate control properties"));
        // Rates are per active user per hour. At 20 a contributor averages one operation every 3
        // minutes, at 40 a feed one every 90 seconds, and at 14 a build about one every 4.3
        // minutes.
        defineInteger("SEQ_RATE_FEED", 
                      40,
                      "Number of operations average feeds performs per hour", 
                      keys("Run Rate control properties"));
        defineInteger("SEQ_RATE_BUILD",
                      14,
                      "Number of operations average build performs per hour",
                      keys("Run Rate control properties"));
        defineInteger("SEQ_RATE_DEVELOPER",
                      25,
                      "Number of operations average developer performs per hour",
                      keys("Run Rate control properties"));
        defineInteger("SEQ_RATE_DOWNLOAD",
                      10,
                      "Number of workspace load operations per hour",
                      keys("Run Rate control properties"));
                         
        // The following properties control the ratio of different sequences
        // Note: If you edit these for the given baseline - make sure the
        // percentages of given role add up to 100%
        defineInteger("SEQ_RTC_RATIO_BUILDS",
                      1,
                      "RTCRatioSequence: Proportion of  Build Users",
                      keys("Run Rate control properties"));
        // The default proportions sum to 29 (1 + 14 + 7 + 7 + 0), not 100.
        defineInteger("SEQ_RTC_RATIO_CONTRIBUTORS",
                      14,
                      "RTCRatioSequence: Proportion of Contributor Users",
                      keys("Run Rate control properties"));
        defineInteger("SEQ_RTC_RATIO_DEVELOPERS",
                      7,
                      "RTCRatioSequence: Proportion of Developer Users",
                      keys("Run Rate control properties"));
        defineInteger("SEQ_RTC_RATIO_FEEDS",
                      7,
                      "RTCRatioSequence: Proportion of Feed Users",
                      keys("Run Rate control properties"));
        defineInteger("SEQ_RTC_RATIO_DOWNLOADS",
                      0,
                      "RTCRatioSequence: Proportion of Download Users",
                      keys("Run Rate control properties"));

        // Incremental growth parameters
        defineInteger("SEQ_RTC_RATIO_BUILDUP_FILES",
                      0,
                      "RTCRatioSequence: Proportion of buildup files Users",
                      keys("Run Rate control properties"));
        defineInteger("SEQ_RTC_RATIO_BUILDUP_WORKITEMS",
                      0,
                      "RTCRatioSequence: Proportion of buildup workitem Users",
                      keys("Run Rate control properties"));
        defineBoolean("SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR",
                      false,
                      "RTCRatioSequence: Enable first user thread to be Server Monitor sequence",
                      keys("Run Rate control properties"));
        
        // Per scenario Scm component to use
        defineString("SCM_COMPONENT_ACTIVE", "SCM_COMPONENT_ACTIVE", "Name of component for active checkins and delivers", keys("SCM Control Properties"));
        // Each component default is the property's own name. Unless overridden, the component
        // looked up is literally named "SCM_COMPONENT_STABLE", and the same holds for the other
        // two.
        defineString("SCM_COMPONENT_STABLE", "SCM_COMPONENT_STABLE", "Name of component for stable size downloads", keys("SCM Control Properties"));
        defineString("SCM_COMPONENT_GROWTH", "SCM_COMPONENT_GROWTH", "Name of component for repository growth", keys("SCM Control Properties"));
        
        // This property has no public name constant, so readers must use the literal string.
        defineBoolean("TEST_TOKEN_LICENSING", 
                      false, 
                      "Enables different behavior for token license testing", 
                      keys("Task Option Properties"));
            
        // Debugging
        defineBoolean("DEBUG_SCM_DAEMON_LOGGING", 
                false, 
                "Enables each SCM Daemon process to write output to the temp directory", 
                keys("Debug Properties"));
        // postProcessing reads this; when true it fills ScmDaemonDebugOptions.
        defineBoolean("DEBUG_SCM_DAEMON_ENABLE", 
                false, 
                "Enable debug port on SCM daemon", 
                keys("Debug Properties"));
        
        // Runtime settings and overrides - NOTE: Do not use unless you have to
        // @formatter:on
        setString("PATH_ENDING", "jazz");
    }

    /**
     * Values derived here are written back with setString, replacing whatever was defined or
     * supplied for those properties.
     */
    @Override
    protected void postProcessing() throws Exception {
        super.postProcessing();

        String version = getString("BUNDLE_VERSION");
        // A non-empty BUNDLE_VERSION rebuilds the root with the version as a suffix. For example,
        // "3.0.1_GA" on Linux gives "/opt/RTC_Development_Linux_3.0.1_GA".
        if (!"".equals(version)) {
        	setString("ROOT_BUNDLE_DIR", IsLinux() ? "/opt/RTC_Development_Linux_" + version : (BundleDrive() + File.separator + "RTC_Development_Win_" + version));
        }
        else {
            // With an empty version the root keeps its default, and BUNDLE_VERSION is filled from
            // getBundleVersion().
            Configuration.setString("BUNDLE_VERSION", getBundleVersion());
        }

        //
        // Need to replace the ${xx-xxx} in the PARM_COPYFOLDERSHARE_SOURCEDIR
        // with the value of ROOT_TEMP_DIR
        //
        String copyFolder = getString("PARM_COPYFOLDERSHARE_SOURCEDIR");
        // The placeholder is replaced before slashes are normalised, so separators inside the
        // ROOT_TEMP_DIR path are normalised too. Only the exact text "${ROOT_TEMP_DIR}" is
        // replaced.
        copyFolder = copyFolder.replace("${ROOT_TEMP_DIR}", getPath("ROOT_TEMP_DIR"));
        // Make correct slashes according to OS
        if (IsLinux()) {
            // On Linux every backslash becomes '/'; on other systems every '/' becomes '\'. For
            // example, "${ROOT_TEMP_DIR}/share" becomes "<temp dir>\share" on Windows.
            copyFolder = copyFolder.replace("\\", File.separator);
        }
        else {
            copyFolder = copyFolder.replace("/", File.separator);
        }
        setString("PARM_COPYFOLDERSHARE_SOURCEDIR", copyFolder);
        
        // The static options change only when debugging is enabled; nothing here resets them to
        // the empty array.
        if(getBoolean("DEBUG_SCM_DAEMON_ENABLE")) {
            ScmDaemonDebugOptions = new String[] {"-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=<DEBUGPORT>"};
        }
        
    }

    /**
     * This method will decode a password encoded by the associated encodePassword method. If the passed string does not contain a valid password it is returned as
     * is.
     */
    @Override
    public String decodePasswordHandler(String password) throws Exception {

        // call default decoder first
        password = super.decodePasswordHandler(password);

        // Look for this property to see if password is encrypted
        if (password != null) {
            // A value whose length is not a multiple of 8, e.g. 12 characters, skips decryption
            // and is returned as the base decoder left it.
            int len = password.length();
            // If length is modulo 8 then could be encrypted
            if (len % 8 == 0) {
                try {
                    // getBytes and new String use the platform default charset, so decoding must
                    // run with the same default charset as encoding.
                    byte[] eBytes = password.getBytes();
                    // Plain text whose length happens to divide by 8 either throws, and the
                    // exception is ignored, or decrypts to text without the "<encode>" tag. Both
                    // cases leave the password unchanged.
                    byte[] dBytes = ObfuscationHelper.decrypt(eBytes);
                    String pass = new String(dBytes);

                    // look for phrase in the internal structure fo the string
                    if (pass.startsWith("<encode>")) {
                        // phrase encodePassword uses to test for encoded password
                        password = pass.substring("<encode>".length());
                    }

                }
                catch (Exception ignored) {
                    // incase encoded text is not a valid encoded password
                }
            }
        }
        // A null from the base decoder is returned as null.
        return (password);
    }

    /**
     * This method will try and keep encoding a password by the associated encodePassword method until the resulting string does not contain the +,/ or = characters
     * in it. these characters in a BASE64 string will cause exceptions.
     * <p>
     * several loops of using the encryption routine have been able to generate a suitable string
     * 
     */
    @Override
    public String encodePasswordHandler(String password) throws Exception {

        // call default prompt routine if word is not specified
        password = Configuration.promptPassword(password);

        // The null and length tests guard against a missing or empty password
        if (password != null && password.length() > 0) {
            // The "<encode>" tag added below must match the prefix decodePasswordHandler checks
            // for, or encoded passwords pass through undecoded.
            boolean done = false;
            int count = 0;
            // Each pass encrypts the same tagged input again. After the 11th result that still
            // contains '+', '/' or '=', the loop stops and that result is returned anyway.
            String pass = password;

            // loop count is arbitrary
            while (done == false) {

                // Add a tag so we can tell if password is Encoded or not and if it was coded properly
                pass = "<encode>" + password;
                // Now = Encrypt that string
                byte[] dBytes = pass.getBytes();
                byte[] eBytes = ObfuscationHelper.encrypt(dBytes);
                pass = new String(eBytes);

                // check to see if the string contains the characters that are an
                // issue with the BASE64 encoding system
                if (pass.contains("+") || pass.contains("/") || pass.contains("=")) {
                    // Encrypted string has characters that are escaped in the BASE64 encoder
                    if (++count > 10) {
                        // after a couple of loops the string should not have those characters in it
                        done = true;
                        // This continue only returns to the loop test, which now ends the loop.
                        continue;
                    }
                }
                else {
                    // Encrypted string does not have characters that are escaped in the BASE64 encoder
                    done = true;
                    continue;
                }
            }
            // return encoded password
            password = pass;
        }

        // A null or empty password after the prompt is returned unchanged.
        return (password);
    }
}
