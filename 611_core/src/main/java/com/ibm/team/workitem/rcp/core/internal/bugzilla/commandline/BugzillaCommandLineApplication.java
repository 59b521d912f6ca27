package com.ibm.team.workitem.rcp.core.internal.bugzilla.commandline;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.internal.util.DefaultLoginHandler;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaException;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaFilteredRetrieval;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaLogStatusMonitor;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaNumberedRetrieval;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaZipFileRetrieval;
import com.ibm.team.workitem.common.internal.importer.bugzilla.IBugRetrievalStrategy;
import com.ibm.team.workitem.common.internal.importer.bugzilla.IBugzillaStatusMonitor;
import com.ibm.team.workitem.common.internal.importer.bugzilla.VerboseProgressMonitor;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Command line application for Bugzilla import. 
 *  
 *	<p />
 *	Debugging tip:<br />
 *	To debug your commandline application, copy the run configuration 
 *	of your startup or add the following:<br />
 *	In menu "Run" to "Run Configurations" to "Arguments":
 *  <br /><br />
 *	In "Program Arguments", add for example:<br />
 *	&nbsp;&nbsp;&nbsp;&nbsp;-pdelaunch -out c:/temp/cmdline.log -import config=C:/dev/bugzillaimport-eclipse.properties<br />
 *	In "VM Arguments", add for example:<br />
 *	&nbsp;&nbsp;&nbsp;&nbsp;-Xmx800m -Dosgi.noShutdown=true -Dosgi.framework.extensions=com.ibm.team.repository.config,com.ibm.team.releng.jre-win32 -Dcom.ibm.team.jfs.app.localStreamLockProvider=false<br />
 *	To turn on the verbose logging in the commandline importer (more
 *  detailed output), add the following VM argument as well:<br />
 *  &nbsp;&nbsp;&nbsp;&nbsp;-Dcom.ibm.team.workitem.rcp.core/debug/bugzilla/verbose=true
 * 	<br /><br />
 *  You need to have a properties file as given by the parameter -import config=...
 * 	<br /><br />
 *  The properties file selects the import: a zip file (import.source=zipfile
 *  and import.filename), a Bugzilla product (import.source=bugzilla and
 *  import.bugzilla.product) or a range of bug ids (import.source=bugzilla and
 *  import.bugzilla.from.id / import.bugzilla.to.id).
 *  <br /><br />
 *  Properties of the config file can be overridden by a third, comma separated
 *  argument without having to change the config file
 *  (here e.g. for changing the ID range):
 *  -import config=C:/config.properties import.bugzilla.from.id=500,import.bugzilla.to.id=550
 *  Overwrite part of the configuration for using the ZIP file import:
 *  -import config=C:/config.properties import.filename=C://Temp/bugs550.ZIP 
 */
public class BugzillaCommandLineApplication implements IApplication {

	/**
	 * Signals bad arguments or configuration. start() turns it into the help text, the message and
	 * exit code 1.
	 */
	private static class BugzillaConfigurationException extends Exception {
		private static final long serialVersionUID = 1L;

		public BugzillaConfigurationException() {
			super();
		}
		public BugzillaConfigurationException(String message, Throwable cause) {
			super(message, cause);
		}
		public BugzillaConfigurationException(String message) {
			super(message);
		}
		public BugzillaConfigurationException(Throwable cause) {
			super(cause);
		}

	}

	private static final String CORRECTING_COMMAND_LINE = Messages.BugzillaCommandLineApplication_CORRECTING_COMMAND_LINE;	
	private static final String ERROR_COMMANDLINE_ARGUMENTS_INSUFFICIENT = Messages.BugzillaCommandLineApplication_COMMAND_LINE_INSUFFICIENT;
	public static final Integer EXIT_WITH_ERROR = new Integer(1);

	/**
	 * Null until checkArgs sets it from the config= argument.
	 */
	private String fFileName = null; 
	private Properties props = new Properties();
	private IProgressMonitor monitor = new NullProgressMonitor();

	public BugzillaCommandLineApplication() {
		// VERBOSE is static, so it is already set when the constructor runs.
		if (VERBOSE) {
			monitor = new VerboseProgressMonitor(monitor);
		}
	}

	public static final String IMPORT = "-import"; //$NON-NLS-1$
	public static final String CONFIG = "config"; //$NON-NLS-1$
	/**
	 * All "yes" comparisons are case sensitive, so "Yes" counts as no.
	 */
	private static final String YES = "yes"; //$NON-NLS-1$
	private static final String REALM = "realm"; //$NON-NLS-1$
	private static final String COOKIES = "cookies"; //$NON-NLS-1$
	private static final String BUGZILLA = "bugzilla"; //$NON-NLS-1$
	private static final String ZIPFILE = "zipfile"; //$NON-NLS-1$
	
	// constants for all Bugzilla import related property keys
	private static final String REPOSITORYURI = "repository.uri"; //$NON-NLS-1$
	private static final String REPOSITORYUSERNAME = "repository.username"; //$NON-NLS-1$
	private static final String REPOSITORYPASSWORD = "repository.password"; //$NON-NLS-1$
	private static final String IMPORTSOURCE = "import.source"; //$NON-NLS-1$
	private static final String IMPORTFILE = "import.filename"; //$NON-NLS-1$
	private static final String BUGZILLABASEURL = "import.bugzilla.baseurl"; //$NON-NLS-1$
	private static final String NEEDSAUTH = "import.bugzilla.needsauth"; //$NON-NLS-1$
	private static final String AUTHMETHOD = "import.bugzilla.authmethod"; //$NON-NLS-1$
	private static final String USERNAME = "import.bugzilla.username"; //$NON-NLS-1$
	private static final String PASSWORD = "import.bugzilla.password"; //$NON-NLS-1$
	private static final String IMPORTFROMID = "import.bugzilla.from.id"; //$NON-NLS-1$
	private static final String IMPORTTOID = "import.bugzilla.to.id"; //$NON-NLS-1$
	private static final String IMPORTPRODUCT = "import.bugzilla.product"; //$NON-NLS-1$
	private static final String SAVEIMPORTTOFILE = "import.bugzilla.savedownloadeddata"; //$NON-NLS-1$
	private static final String SAVEIMPORTTOFILENAME = "import.bugzilla.savedownloadeddata.filename"; //$NON-NLS-1$
	private static final String SAVEIMPORTTOFILEOVERWRITE = "import.bugzilla.savedownloadeddata.filename.overwrite"; //$NON-NLS-1$

	// Debug option of this plug-in that turns on verbose output.
	private static final String VERBOSE_OPTION= "/debug/bugzilla/verbose"; //$NON-NLS-1$
	/**
	 * Read once when the class loads. Only the exact lower case value "true" turns verbose output
	 * on.
	 */
	private static final boolean VERBOSE= Boolean.TRUE.toString().equals(Platform.getDebugOption("com.ibm.team.workitem.rcp.core"+VERBOSE_OPTION)); //$NON-NLS-1$

    public Object start(IApplicationContext context) throws Exception {
    	// Read arguments. 
    	String[] arguments = (String[]) context.getArguments().get("application.args"); //$NON-NLS-1$
    	// checkArgs must run before readConfig, because readConfig opens the file name that
    	// checkArgs stores. Credentials are checked only after readConfig, so command line
    	// overrides can supply them.
    	try {
	        // Check
    		String[] overridedOptions = checkArgs(arguments);

    		// Read left over of the arguments and the properties file
    		// for importing bugs.
	        readConfig(overridedOptions);
			checkIfCredentialsProvided();
	        // Import the Bugzilla data from the given Bugzilla source
	        // into the collaborative development environment.
			BugzillaLogStatusMonitor statusMonitor = new BugzillaLogStatusMonitor() {
				
				@Override
				public void reportStatus(IStatus status) {
					// Failed statuses are printed only in verbose mode, but they are always passed
					// on so that getStatus() sees them.
					if (VERBOSE && status != null && !status.isOK()) {
						System.out.println("Status with message: "+status.getMessage()); //$NON-NLS-1$
					}
					super.reportStatus(status);
				}
				
			};
			importBugs(statusMonitor);

			IStatus status = statusMonitor.getStatus();
    		// Import errors are only reported on the console. The exit code stays EXIT_OK, and
    		// only configuration errors return EXIT_WITH_ERROR.
    		if (!status.isOK()) {
    			System.out.println(Messages.BugzillaCommandLineApplication_ERRORS_OCCURRED);
    		}
    		else {
    			sayGoodbye();
    		}
        } catch (BugzillaConfigurationException x) {
            showHelp();
            // Printed after the help text so that the specific error is the last line shown.
            System.out.println("\n"+x.getMessage()); //$NON-NLS-1$
            return EXIT_WITH_ERROR;
        }
        return IApplication.EXIT_OK;
    }

    private void sayGoodbye() {
		System.out.print(Messages.BugzillaCommandLineApplication_SUCCESS);
	}

	//=========================================================================
	//=========================================================================
	//=========================================================================

	/*
	 * Logs in to the team repository given in the configuration with the
	 * configured username and password.
	 */
	
	private ITeamRepository createTeamServices() throws BugzillaConfigurationException {
		// Log on with the given team repository credentials
        String uri = props.getProperty(REPOSITORYURI);
        String user = props.getProperty(REPOSITORYUSERNAME);
        System.out.println(NLS.bind(Messages.BugzillaCommandLineApplication_LOGGING_IN, uri, new Object[] {user}));
		System.out.println(Messages.BugzillaCommandLineApplication_PLEASE_WAIT);
		ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(uri);
		if (teamRepository == null) {
			throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_COULD_NOT_CONNECT);
		}

		try {
			teamRepository.registerLoginHandler(new DefaultLoginHandler(user,
					props.getProperty(REPOSITORYPASSWORD)));

			teamRepository.login(null);
			
			System.out.println(); 
			System.out.println(Messages.BugzillaCommandLineApplication_LOGGED_IN);
			return teamRepository;
		}

		catch (TeamRepositoryException x) {
			// The cause is logged here because the rethrown exception carries only a message.
			WorkItemRCPCorePlugin.getDefault().log(x); 
			throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_COULD_NOT_LOG_IN);
		}
	}

	private void checkIfCredentialsProvided() throws BugzillaConfigurationException {
		// Each repository key must be both present and non-empty.
		if (!(ensureTeamRepositoryCredentials() && checkIfPropertyHasValue(REPOSITORYURI) && checkIfPropertyHasValue(REPOSITORYUSERNAME) && checkIfPropertyHasValue(REPOSITORYPASSWORD))) {
			throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_NO_REPOSITORY_CREDENTIALS_PROVIDED); 
		}
	}
	
	private void importBugs(IBugzillaStatusMonitor statusMonitor) throws BugzillaConfigurationException {
 		// Every import key must be present in the file, even keys the chosen source never reads.
 		// Empty values pass this check.
 		if (!ensureAllPropsForImportProvided()) {
 			throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_NOT_ALL_REQUIRED_PROPERTIES_PROVIDED);
 		}
 		BugzillaConfiguration conf = null;
 		IBugRetrievalStrategy strategy = null;

 		// When import.bugzilla.savedownloadeddata is "yes", no repository login happens and the
 		// configuration gets a null repository, whichever import source is used.
 		ITeamRepository teamRepository = isSaveXML() ? null : createTeamServices();
 		
 		// Zip import uses an empty base URL and never reads the authentication or save settings.
 		if (ZIPFILE.equals(props.getProperty(IMPORTSOURCE))) {
 			conf = new BugzillaConfiguration("", teamRepository); //$NON-NLS-1$
 			if (!checkIfPropertyHasValue(IMPORTFILE)) {
 				throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_NO_FILE_TO_IMPORT);
 			}
 			System.out.println(NLS.bind(Messages.BugzillaCommandLineApplication_IMPORTING_FROM, props.getProperty(IMPORTFILE)));
 			try {
 				strategy = new BugzillaZipFileRetrieval(props.getProperty(IMPORTFILE));
 			} catch (BugzillaException x) {
 				throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_COULD_NOT_ACCESS_ZIP, x);
 			}
 		}
 		else 
 		if (BUGZILLA.equals(props.getProperty(IMPORTSOURCE))) {

 			conf = createConfigurationForBugzillaImport(teamRepository);
 			// A non-empty product takes precedence, and the ID range is then ignored.
 			if (checkIfPropertyHasValue(IMPORTPRODUCT)) {
 				strategy = new BugzillaFilteredRetrieval(conf, props.getProperty(IMPORTPRODUCT));
 				System.out.println(NLS.bind(Messages.BugzillaCommandLineApplication_IMPORTING_PRODUCT_FROM, props.getProperty(IMPORTPRODUCT), props.getProperty(BUGZILLABASEURL)));
 			}				
 			else {
 				try {
 					// An empty or missing ID also ends up here, since parseInt throws
 					// NumberFormatException for null and "".
 					int from = Integer.parseInt(props.getProperty(IMPORTFROMID));
 					int to = Integer.parseInt(props.getProperty(IMPORTTOID));
 					strategy =  new BugzillaNumberedRetrieval(conf, from, to);
 					System.out.println(NLS.bind(Messages.BugzillaCommandLineApplication_IMPORTING_FROM_TO, Integer.valueOf(from), Integer.valueOf(to), props.getProperty(BUGZILLABASEURL)));
 				} catch (NumberFormatException x) {
 					throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_COULD_NOT_READ_RANGE);
 				}
 			}
 			
 		}
 		else {
 			throw new BugzillaConfigurationException(NLS.bind(Messages.BugzillaCommandLineApplication_VALUE_MUST_BE_THIS_OR_THAT, IMPORTSOURCE, new Object[] {ZIPFILE, BUGZILLA}));
 			
 		}

 		System.out.println(Messages.BugzillaCommandLineApplication_IMPORTING_PLEASE_WAIT);
 		try { 
 			com.ibm.team.workitem.common.importer.BugzillaImporter importer = new com.ibm.team.workitem.common.importer.BugzillaImporter(conf);
	 		importer.doImport(strategy, statusMonitor, monitor);
 		} finally {
 			// The zip retrieval is closed even when the import throws.
 			if (strategy instanceof BugzillaZipFileRetrieval) {
 				((BugzillaZipFileRetrieval) strategy).close();
 			}
 		}
	}

	private BugzillaConfiguration createConfigurationForBugzillaImport(ITeamRepository teamRepository) throws BugzillaConfigurationException {
		if (!checkIfPropertyHasValue(BUGZILLABASEURL)) {
			throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_NO_BASE_URL_PROVIDED);
		}
		BugzillaConfiguration conf = new BugzillaConfiguration(props.getProperty(BUGZILLABASEURL), teamRepository);
		// Authentication settings are read only when needsauth is exactly "yes". Any other value
		// leaves the configuration's defaults.
		if (YES.equals(props.getProperty(NEEDSAUTH))) {
			conf.setNeedsAuthentication(YES.equals(props.getProperty(NEEDSAUTH)));
			boolean isBasicHTTPAuthentication = false;
			if (!checkIfPropertyHasValue(AUTHMETHOD) || !checkIfPropertyHasValue(AUTHMETHOD)) {
				throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_NO_AUTHENTICATION_METHOD_PROVIDED);
			}
			// Only "realm" (basic HTTP authentication) and "cookies" are accepted, and the
			// comparison is case sensitive.
			if (REALM.equals(props.getProperty(AUTHMETHOD))) {
				isBasicHTTPAuthentication = true;
			}
			else
			if (COOKIES.equals(props.getProperty(AUTHMETHOD))) {
				isBasicHTTPAuthentication = false;
			}
			else {
				throw new BugzillaConfigurationException(NLS.bind(Messages.BugzillaCommandLineApplication_VALUE_MUST_BE_THIS_OR_THAT, AUTHMETHOD, new Object[] {REALM, COOKIES}));
			}
			conf.setIsBasicHTTPAuthentication(isBasicHTTPAuthentication);
			if (!checkIfPropertyHasValue(USERNAME) || !checkIfPropertyHasValue(PASSWORD)) {
				throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_NO_BUGZILLA_CREDENTIALS_PROVIDED);
			}
			conf.setUsername(props.getProperty(USERNAME));
			conf.setPassword(props.getProperty(PASSWORD));
		}

		// Saving downloaded data requires a file name. An existing file is overwritten only when
		// the overwrite key is "yes".
		if (isSaveXML()) {
			conf.setIsSaveXML(true);
			conf.setOverWriteExisting(YES.equals(props.getProperty(SAVEIMPORTTOFILEOVERWRITE)));
			if (!checkIfPropertyHasValue(SAVEIMPORTTOFILENAME)) {
				throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_NO_FILE_TO_SAVE);
			}
			conf.setSaveFileName(props.getProperty(SAVEIMPORTTOFILENAME));
		}
		return conf;
	}
	
	private boolean isSaveXML() {
		return YES.equals(props.getProperty(SAVEIMPORTTOFILE));
	}

	private boolean checkIfPropertyHasValue(String name) {
		// An empty value counts as missing.
		if (props.getProperty(name) == null || "".equals(props.getProperty(name))) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
    
	/**
	 * Checks presence only. Empty values are caught by checkIfPropertyHasValue.
	 */
	private boolean ensureTeamRepositoryCredentials() {
		boolean ok = ensurePropertyExists(REPOSITORYURI);
		ok &= ensurePropertyExists(REPOSITORYUSERNAME);
		ok &= ensurePropertyExists(REPOSITORYPASSWORD);
		return ok;
	}
	
	/**
	 * Checks that all import related keys are present in the configuration.
	 * 
	 * @return Returns true if every import key exists.
	 */
	private boolean ensureAllPropsForImportProvided() {
		boolean ok = ensurePropertyExists(BUGZILLABASEURL);
		ok &= ensurePropertyExists(IMPORTSOURCE);
		ok &= ensurePropertyExists(IMPORTFILE);
		ok &= ensurePropertyExists(NEEDSAUTH);
		ok &= ensurePropertyExists(AUTHMETHOD);
		ok &= ensurePropertyExists(USERNAME);
		ok &= ensurePropertyExists(PASSWORD);
		ok &= ensurePropertyExists(IMPORTFROMID);
		ok &= ensurePropertyExists(IMPORTTOID);
		ok &= ensurePropertyExists(IMPORTPRODUCT);
		ok &= ensurePropertyExists(SAVEIMPORTTOFILE);
		ok &= ensurePropertyExists(SAVEIMPORTTOFILENAME);
		ok &= ensurePropertyExists(SAVEIMPORTTOFILEOVERWRITE);
		return ok;
	}
	
	private boolean ensurePropertyExists(String name) {
		return props.containsKey(name);	
	}

	//=========================================================================
	//=========================================================================
	//=========================================================================
	
	/**
	 * Validating and reading the given config file which
	 * has the parameters for importing bugs from Bugzilla.
	 *
	 * @throws BugzillaConfigurationException in case of an error in the config 
	 *         file.
	 */
	private void readConfig(String[] overriddenOptions) throws BugzillaConfigurationException {
        System.out.println(NLS.bind(Messages.BugzillaCommandLineApplication_WELCOME, getConfigFileName()));
        // Get and check config file name
		File f = new File(getConfigFileName());
        // A missing file also fails canRead, so the FileNotFoundException branch is reached only
        // if the file disappears between this check and the open.
        if (!f.canRead()) {
            throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_CANNOT_READ_CONFIG);
        }
        
        // Load the properties of the config file.
        try {
			InputStream fin = new FileInputStream(f);
			props.load(fin);
        } catch (java.io.FileNotFoundException x) {
        	throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_CONFIG_NOT_FOUND);
		} catch (IOException x) {
			throw new BugzillaConfigurationException(Messages.BugzillaCommandLineApplication_CANNOT_READ_CONFIG);
		}
		
		// Overriding imports via command line options
		// If we e.g. override the import file from command line, we automatically
		// set the import source to be zipfile, of course. If we override the
		// Bugzilla base URL, we use Bugzilla instead as a source.
		boolean isOverriddenImportFile = false;
		boolean isOverriddenBugzillaImport = false;
		if (overriddenOptions != null) {
			for (int i=0; i<overriddenOptions.length; i++) {
				// Each override needs exactly one "=". "a=b=c" splits into 3 parts and "a=" into 1
				// (split drops the trailing empty string), so values can be neither empty nor
				// contain "=".
				String[] optionpair = overriddenOptions[i].split("="); //$NON-NLS-1$
				if (optionpair.length != 2) {
					throw new BugzillaConfigurationException(ERROR_COMMANDLINE_ARGUMENTS_INSUFFICIENT);
				}
				
				String optionName = optionpair[0];
				String optionValue = optionpair[1];
				// Override existing property
				props.setProperty(optionName, optionValue);
				
				if (IMPORTFILE.equals(optionName)) {
					isOverriddenImportFile = true;
				} else if (BUGZILLABASEURL.equals(optionName)) {
					isOverriddenBugzillaImport = true;
				}
			}
		}
		// If both import.filename and import.bugzilla.baseurl are overridden, this switch runs
		// first and the one below runs last, so the source ends up as bugzilla.
		if (isOverriddenImportFile && !ZIPFILE.equals(props.getProperty(IMPORTSOURCE))) {
			// If e.g. import.filename is overridden, but the import 
			// source is not the zip file, we switch the command line to use the right one:
			props.setProperty(IMPORTSOURCE, ZIPFILE);
			System.out.println(NLS.bind(CORRECTING_COMMAND_LINE, IMPORTFILE, new Object[] {IMPORTSOURCE, ZIPFILE}));
		}

		if (isOverriddenBugzillaImport && !BUGZILLA.equals(props.getProperty(IMPORTSOURCE))) {
			// If import.bugzilla.baseurl is overridden, but the import 
			// source is not Bugzilla, we switch the command line to use the right one:
			props.setProperty(IMPORTSOURCE, BUGZILLA);
			System.out.println(NLS.bind(CORRECTING_COMMAND_LINE, BUGZILLABASEURL, new Object[] {IMPORTSOURCE, BUGZILLA}));
		}

    }
    
	/**
	 * Check for the supplied arguments. We expect program arguments in the syntax:
	 * <p />
	 * <code> -import config=c:\myConfig.properties </code>
	 * <p />
	 * or
	 * <p />
	 * <code> -import config=c:\myConfig.properties arg1=val1,arg2=val2 </code>
	 * <p />
	 * An optional leading "-pdelaunch" is skipped. If there is a third argument,
	 * it is split at the commas into its key value pairs, which are returned.
	 * 
	 * @return final String[] of all key value pairs as given in the command line or null.
	 * @throws BugzillaConfigurationException
	 */
    public String[] checkArgs(String[] args) throws BugzillaConfigurationException {
        if (args == null || args.length ==0) 
            throw new BugzillaConfigurationException(ERROR_COMMANDLINE_ARGUMENTS_INSUFFICIENT);
        
        // A leading -pdelaunch shifts every position by one, so "-pdelaunch -import config=x" is 3
        // arguments and 4 with overrides.
        int shift = 0;
        if ("-pdelaunch".equals(args[0])) //$NON-NLS-1$
            shift = 1;
        if (args.length != (2+shift) && args.length != (3+shift))
            throw new BugzillaConfigurationException(ERROR_COMMANDLINE_ARGUMENTS_INSUFFICIENT);

        if (!IMPORT.equals(args[0+shift]))
            throw new BugzillaConfigurationException(ERROR_COMMANDLINE_ARGUMENTS_INSUFFICIENT);
        
        // A config path containing "=" splits into more than 2 parts and is rejected.
        String[] config = args[1+shift].split("="); //$NON-NLS-1$
        if (config.length != 2)
        	throw new BugzillaConfigurationException(ERROR_COMMANDLINE_ARGUMENTS_INSUFFICIENT);
        if (!CONFIG.equals(config[0]))
        	throw new BugzillaConfigurationException(ERROR_COMMANDLINE_ARGUMENTS_INSUFFICIENT);

        setConfigFileName(config[1]);
        
        String[] overridedOptions = null;
        // Overriding imports via command line options
        if (args.length == (3+shift)) {
        	// A value containing a comma is cut into separate entries. "a=1,,b=2" yields an empty
        	// entry, which readConfig rejects.
        	overridedOptions = args[2+shift].split(","); //$NON-NLS-1$
        }
        
        return overridedOptions;
    }
    
    /**
     * Returns the name of the config file
     * as given on the command line.
     * 
     * @return the config file name
     */
    public String getConfigFileName() {
        return fFileName;
    }
    
    public void setConfigFileName(String fileName) {
        fFileName = fileName;
    }
    
    /**
     * Shows the command line help for the
     * program.
     */
    private void showHelp() {
    	System.out.println(Messages.BugzillaCommandLineApplication_HELP);
    }
    
    public void stop() {
        // nothing to do
    }

}
