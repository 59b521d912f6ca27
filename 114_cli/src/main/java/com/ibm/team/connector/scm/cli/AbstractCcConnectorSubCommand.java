/*
 * Base for connector CLI subcommands. run() logs in, builds the provider from the connection info
 * and an optional init-args properties file, and stores the subcommand definition and parsed
 * command line in fields. The other helpers read that shared state to resolve sync streams, check
 * the sync user, run a synchronization between pre- and post-sync operations, request a sync and
 * wait for it, and resolve project and team areas by UUID or name. Most helpers dereference
 * subargs or the provider, so they depend on run() having completed first.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.factory.PluginProviderFactory;
import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCc.SyncEngineStatus;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync.WaitForBuildDescriptor;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync.WaitForBuildResult;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.BuildResultUpdater;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.UTF8InputStream;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommandDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wvcm.Component;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.Task;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Keeps the provider, command line and subcommand definition assigned in run(); _initArgsInfo is
 * filled as a side effect of createProvider.
 */
public class AbstractCcConnectorSubCommand extends AbstractSubcommand {
	
	/**
	 * Callback that forEachInteropStream applies to each stream; a WvcmException thrown here stops
	 * the loop and becomes a CLI failure there.
	 */
	public static abstract interface InteropStreamVisitor {
		public void visit(InteropStream proxy, PrintStream output, Feedback fb) throws WvcmException, CLIFileSystemClientException;
	}
	
	/**
	 * Plugin id handed to PluginProviderFactory in createProvider; the created provider is cast to
	 * JzProvider.
	 */
	public static final String WVCM_JAZZ_PROVIDER_PATH = "com.ibm.team.connector.scm.client.JzProvider"; //$NON-NLS-1$
	/**
	 * Null when the init-args option was not given; otherwise the file name followed by one
	 * tab-indented key=value line per property.
	 */
	private String _initArgsInfo = null;
	private JzProvider _provider = null;

	public static final String EMPTY_STRING = new String();
	public static final String NONE = "NONE"; //$NON-NLS-1$
	/**
	 * Separator used to split the wait option value into loop count and sleep seconds.
	 */
	public static final String COMMA = String.valueOf(','); 

	/**
	 * Null until run() assigns it, so getIsVerbose, getIsDiagnose, ensureOption and
	 * getInteropStreams must not be called earlier.
	 */
	protected ICommandLine subargs;
	protected ISubcommandDefinition subcmd;
	
	/**
	 * Reads both the display name and the owning process area pathname in one request, so
	 * forEachInteropStream can print "name (pathname)".
	 */
	public static final PropertyRequestItem.PropertyRequest PR_NAME_OWNER_PROCESS_AREA_PATHNAME =
			new PropertyRequestItem.PropertyRequest(
					new PropertyRequestItem[] { Resource.DISPLAY_NAME, JzProvider.PN_OWNER_PROCESS_AREA_PATHNAME });
	
	@Override
	public void run() throws FileSystemException {
		ConnectionInfo info = config.getConnectionInfo();
		// The provider is built before subargs and subcmd are assigned, which is why
		// setInitArgsFileOptions reads the command line from config rather than from the field.
		_provider = createProvider(config, info);
		// Static call, so the fallback URI is the repository URI of the provider created most
		// recently.
		JzProvider.setFallbackUri(_provider.getRepositoryURI());

		subcmd = config.getSubcommandDefinition();
		subargs = config.getSubcommandCommandLine();
	}
	
	/**
	 * Copies every property of the init-args file into initArgsMap, replacing entries with the
	 * same key, including the repository URI put there earlier by createProvider.
	 */
	protected void setInitArgsFileOptions(Map<String, String> initArgsMap) throws CLIFileSystemClientException  {
		// Check to see if our option was used
		ICommandLine subargs = config.getSubcommandCommandLine();
		String infoMsg = null;
		if (subargs.hasOption(CcConnectorCmdOptions.OPT_INIT_ARGS_FILE)) {
			// if yes, process the file
			String initArgsFile = subargs.getOption(CcConnectorCmdOptions.OPT_INIT_ARGS_FILE);
			Properties initArgsProp  = new Properties();
			
			try {
				// Reading through a UTF-8 reader means Properties.load(Reader) decodes non-ASCII
				// values as UTF-8 instead of the ISO-8859-1 used by the stream overload.
				BufferedReader reader = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(initArgsFile));
				initArgsProp.load(reader);
				reader.close();
			} catch (IOException e) {
				// Both a missing file and a read error end here, reported as a failure naming the
				// file.
				throw StatusHelper.failure (
						NLS.bind(CliMessages.AbstractCcConnectorSubCommand_ERROR_FAILED_TO_LOAD_INIT_ARGS_FILE, initArgsFile),
						e);
			}
			
			// With a file holding a=1 and b=2, the message gains "\n\ta=1" and "\n\tb=2";
			// propertyNames gives no fixed order.
			infoMsg = NLS.bind(CliMessages.AbstractCcConnectorSubCommand_INFO_INIT_ARGS, initArgsFile);

			// iterate and put them into initArgs
			Enumeration propKeys = initArgsProp.propertyNames();
			while (propKeys.hasMoreElements()) {
				String key = (String)propKeys.nextElement();
				String prop = initArgsProp.getProperty(key);
				initArgsMap.put(key, prop);
				infoMsg += ("\n\t" + key + "=" + prop);   //$NON-NLS-1$   //$NON-NLS-2$    //$NON-NLS-3$
			}
		}
		
		// Assigned even when the option is absent, which resets any earlier value to null.
		_initArgsInfo = infoMsg;
	}

	protected String getInitArgsInfo() {
		return this._initArgsInfo;
	}
	
	/**
	 * Logs in, registers the repository with the platform, applies the saved connection timeout,
	 * builds the init-args map and asks the plugin factory for the provider; a null from the
	 * factory becomes a RuntimeException.
	 */
	public JzProvider createProvider(IScmClientConfiguration config, ConnectionInfo info) throws FileSystemException {
		ITeamRepository repo = RepoUtil.login(config, info);
		TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
		
		// Requires config to be a ScmClientConfiguration; any other implementation fails with
		// ClassCastException.
		ScmClientConfiguration clientConfiguration = (ScmClientConfiguration)config;
		
		ITypedPreferenceRegistry persistentPreferences = clientConfiguration.getPersistentPreferences();
		// Without persistent preferences the timeout stays null and setTimeout leaves the
		// repository default.
		Integer timeout = persistentPreferences == null ? null : persistentPreferences.getConnectionTimeout();
		setTimeout(repo, timeout);
		
		Map<String, String> initArgs = new Hashtable<String, String>();
		// Put before the file is read, so the init-args file can replace this key.
		initArgs.put("com.ibm.team.connector.scm.REPOSITORY_URI", repo.getRepositoryURI()); //$NON-NLS-1$
		setInitArgsFileOptions(initArgs);
		
		JzProvider result;
		try {
			result = (JzProvider)PluginProviderFactory.pluginCreateProvider(WVCM_JAZZ_PROVIDER_PATH, null, initArgs); 
			if (result == null) {
				throw new RuntimeException("Could not create jazz provider with id: " + WVCM_JAZZ_PROVIDER_PATH); //$NON-NLS-1$
			}
			return result;
		} catch (WvcmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null and -1 keep the repository default; any other value, 0 included, is applied and
	 * announced on standard output, e.g. 120 sets a timeout of 120 and prints "120" in the
	 * message.
	 */
	protected void setTimeout(ITeamRepository repo, Integer timeout) {
		// -1 means no timeout is set
		if (timeout != null && timeout != -1) {
			repo.setConnectionTimeout(timeout);
			System.out.println(NLS.bind(CliMessages.AbstractCcConnectorSubCommand_INFO_SETTING_CONNECTION_TIMEOUT,String.valueOf(timeout))); 
		}
	}

	protected JzProvider getProvider() {
		return this._provider;
	}
	
	protected void setProvider(JzProvider jzProvider) {
		this._provider = jzProvider;
	}
		
	/**
	 * Requires the provider to be set, either by run() or by setProvider.
	 */
	public String getLoggedInUserId() {
		ITeamRepository repo = this.getProvider().getRepo();
		IContributor loggedInContributor = repo.loggedInContributor();
		String loggedInUserId = loggedInContributor.getUserId();

		return loggedInUserId;
	}
	
	/*
	 * Sync Stream Methods
	 */

	public static InteropStream getInteropStream(JzProvider jazzProvider, String syncStreamLocationString, Feedback f)
			throws WvcmException, FileSystemException {
		// A lookup that finds nothing is reported as an ambiguous-selector failure naming the
		// location string.
		InteropStream iStream = ConnectorOps.lookupInteropStream(jazzProvider, syncStreamLocationString, f.nest());
		if (iStream == null) {
			throw StatusHelper.ambiguousSelector(NLS.bind(
					CliMessages.AbstractCcConnectorSubCommand_ERROR_CANNOT_FIND_STREAM_NAMED,
					syncStreamLocationString));
		}
		return iStream;
	}

	/**
	 * With explicit names, each is looked up and names that do not resolve are warned about and
	 * skipped, so the list can be shorter than the input or empty; with null names, all streams
	 * are listed instead, filtered by locallySyncd against this host's name.
	 */
	public static List<InteropStream> getStreamProxies(
			JzProvider provider, 
			List<String> syncStreamNames, 
			boolean locallySyncd,
			boolean verbose,
			Feedback fb) throws WvcmException {	
		List<InteropStream> proxies = null;
		
		// Create proxies to the streams the user wants.
		if(syncStreamNames!=null) {
			proxies = new ArrayList<InteropStream>(syncStreamNames.size());
			for(String syncStream : syncStreamNames) {
				InteropStream iStream = ConnectorOps.lookupInteropStream(provider, syncStream, fb);
				if (iStream==null) {
					fb.notifyWarning(NLS.bind(CliMessages.AbstractCcConnectorSubCommand_ERROR_CANNOT_RESOLVE_NAME_TO_SYNC_STREAM,
							syncStream));
					continue;					
				}
				proxies.add(iStream);
			}
		} else {			
			proxies = ConnectorOps.getInteropStreams(provider, locallySyncd, JzProvider.getLocalHostname(), verbose, fb);
		}		
		return proxies;
	}
	
    /**
     * True when the logged-in user has at least one project area; a lookup error becomes a failure
     * carrying its cause only in verbose mode.
     */
    public boolean hasReadAccessibleProjectAreas(SrvcFeedback fb) throws FileSystemException {
		try {
			List<IProjectArea> projectAreas = ConnectorOps.findMyProjectAreas(getProvider(), fb);
			return !projectAreas.isEmpty();
		} catch (WvcmException e) {
			// There was a problem accessing the project area list
			throw StatusHelper.failure(e.getLocalizedMessage(), getIsVerbose() ? e : null);
		}
    }

	/**
	 * Only the user whose id equals the SYNC_USER_ID init arg may sync; if that init arg is absent
	 * the comparison with null fails and the disallowed error is thrown. The license check runs
	 * only after the id matches.
	 */
	public static void validateCurrentUserCanSync(JzProvider jazzProvider, boolean isImportOnly, String resourceLocation) throws WvcmException, FileSystemException {
		ITeamRepository repo = jazzProvider.getRepo();
		IContributor loggedInContributor = repo.loggedInContributor();
		String actualUserId = loggedInContributor.getUserId();
	
		String requiredUserId = (String)jazzProvider.initArgs().get("com.ibm.team.connector.scm.SYNC_USER_ID"); //$NON-NLS-1$
		if (!actualUserId.equals(requiredUserId)) {
			throw StatusHelper.disallowed(NLS.bind(
					CliMessages.AbstractCcConnectorSubCommand_ERROR_WRONG_OS_USER,
					actualUserId,
					requiredUserId));
		}
		
		jazzProvider.assertLicenseForSyncUser(loggedInContributor, isImportOnly, null);
	}

	/**
	 * Runs the optional pre-sync operation, the synchronization, then the optional post-sync
	 * operation. A sync error is held rather than thrown so the post-sync operation still runs and
	 * sees it, and it is thrown only at the end.
	 */
	protected void executeOperation(String syncStreamName, Map<String, String> buildProps, BuildResultUpdater buildResultUpdater, TaskDetailedFeedback fb) throws WvcmException, FileSystemException {
		JzProvider jazzProvider = getProvider();
		WvcmException syncThrowable = null;

		// Print BVN
		System.out.println(ConnectorOps.getBVNMessage(jazzProvider, "com.ibm.team.connector.scm.cli")); //$NON-NLS-1$
		
		// Get interop stream
		InteropStream iStream = AbstractCcConnectorSubCommand.getInteropStream(jazzProvider, syncStreamName, fb.nest());
		
		// Make sure the logged in user is the sync user
		AbstractCcConnectorSubCommand.validateCurrentUserCanSync((JzProvider) iStream.thisProvider(), iStream.isImportOnly(), syncStreamName);

		// From here the stream's own provider is used, so the pre- and post-sync paths come from
		// its configuration.
		jazzProvider = (JzProvider) iStream.thisProvider();
		String preSyncOpPath = jazzProvider.lookupPreSyncOperationPath();
		String postSyncOpPath = jazzProvider.lookupPostSyncOperationPath();
		
		// A null, empty or whitespace-only path skips the pre-sync operation.
		if(preSyncOpPath!=null && preSyncOpPath.trim().length()>0) {
			try {
				AbstractCcConnectorSubCommand.executePreOperation(preSyncOpPath, buildResultUpdater, iStream, buildProps);
			} catch (WvcmException e) {
				// A pre-sync failure is recorded and rethrown, so neither the sync nor the
				// post-sync operation runs.
				AbstractCcConnectorSubCommand.processException(buildResultUpdater, e);
				throw e;
			}
		}
							
		try {
			// Reads VERSION_STRING from the other side's provider; if it is absent, println prints
			// "null".
			String ctVersion = (String)iStream.thatProvider().initArgs().get("VERSION_STRING"); //$NON-NLS-1$
			System.out.println(ctVersion);
			BuildClientForCcSync client = new BuildClientForCcSync(iStream);
			client.initScriptLocationPrefixIfNecessary(fb.nest());
			String pathname = client.getScriptDir(fb.nest()).getAbsolutePath();
			// The script directory is announced as an activity only when a build result is being
			// updated.
			if ((buildResultUpdater != null) && (pathname != null))
			{
				String label = NLS.bind(CliMessages.SyncSubcommand_MSG_LOGGING_TO_SCRIPT_DIR, pathname);
				buildResultUpdater.startTopLevelActivity(label);
			}
			ConnectorOps.synchronizeStream(iStream, fb);
		} catch (WvcmException e) {
			WvcmException e1 = e;
			// NOT_FOUND is reported, then replaced by an exception with the same message and
			// FORBIDDEN code; it is held, not thrown, so the post-sync step still runs.
			if (ReasonCode.NOT_FOUND.equals(e1.getReasonCode())) {
				AbstractCcConnectorSubCommand.processException(buildResultUpdater, e1);
				e1 = new WvcmException(e1.getMessage(), ReasonCode.FORBIDDEN);
			} else
			if (ReasonCode.ABORTED.equals(e1.getReasonCode())) {
				AbstractCcConnectorSubCommand.processException(buildResultUpdater, e1);
				throw e1;
			} else {
				// For other codes, each nested exception is reported separately; the wrapper
				// itself is reported only when it has none.
				if (e1.getNestedExceptions() != null) {
					for (Throwable ne : e1.getNestedExceptions()) {
						AbstractCcConnectorSubCommand.processException(buildResultUpdater, ne);
					}
				} else {
					AbstractCcConnectorSubCommand.processException(buildResultUpdater, e1);					
				}
			}
			syncThrowable = e1;
		} catch (Throwable e) {
			AbstractCcConnectorSubCommand.processException(buildResultUpdater, e);
			syncThrowable = new WvcmException(e.getMessage(), ReasonCode.FORBIDDEN, e);
		}
		
		// A canceled operation skips the post-sync step; otherwise it receives syncThrowable so it
		// can react to the outcome.
		if(iStream.get_state() != InteropCore.InteropStreamState.OPERATION_CANCELED){
			if(postSyncOpPath!=null && postSyncOpPath.trim().length()>0) {
				try {
					AbstractCcConnectorSubCommand.executePostOperation(postSyncOpPath, buildResultUpdater, iStream, buildProps, syncThrowable);
				} catch (WvcmException e) {
					AbstractCcConnectorSubCommand.processException(buildResultUpdater, e);
					// When the post-sync operation fails, its exception is thrown and any held
					// sync error is not.
					throw e;
				}
			}
		}
		
		if (syncThrowable != null) {
			throw syncThrowable;
		}
	}

	protected boolean getIsVerbose() {
    	return subargs.hasOption(CommonOptions.OPT_VERBOSE);
	}

	protected boolean getIsDiagnose() {
        return subargs.hasOption(CcConnectorCmdOptions.OPT_DIAGNOSE);   		
	}

	/**
	 * The error names the subcommand's execution string and the missing option's name.
	 */
	protected void ensureOption(IOptionKey cmdOpt) throws CLIFileSystemClientException {
		if (!subargs.hasOption(cmdOpt)) {
			throw StatusHelper.argSyntax(NLS.bind(
					(CliMessages.AbstractCcConnectorSubCommand_ERROR_MISSING_OPTION), 
					SubcommandUtil.getExecutionString(subcmd), cmdOpt.getName()));
		}
	}

	/**
	 * Lists the process areas of the logged-in user; UNAUTHORIZED ends with status 18, as in
	 * getInteropStreams, and other errors become a failure carrying the cause only in verbose
	 * mode.
	 */
	protected List<IProcessArea> findMyProcessAreas() throws FileSystemException {
		ITeamRepository repo = this.getProvider().getRepo();
		IContributor loggedInContributor = repo.loggedInContributor();

		List<IProcessArea> processAreas;
		try {
			processAreas = ConnectorOps.findProcessAreasFor(this.getProvider(), loggedInContributor);
			return processAreas;
		} catch (WvcmException e) {
			if (ReasonCode.UNAUTHORIZED.equals(e.getReasonCode())) {
				throw StatusHelper.createException(e.getLocalizedMessage(), 18, null);
			} else {
				// There was a problem accessing the process area list
				throw StatusHelper.failure(e.getLocalizedMessage(), getIsVerbose() ? e : null);
			}
		}
	}

	/**
	 * Resolves the streams the command targets. Naming streams and asking for locally synced ones
	 * are mutually exclusive. When neither is given and no stream is required, the names stay null
	 * and every stream is listed with locallySyncd false.
	 */
	protected List<InteropStream> getInteropStreams(
			IClientConfiguration config, 
			boolean requireAtLeastOneStream,
			Feedback fb)
	throws FileSystemException {
		boolean locallySyncd = subargs.hasOption(CcConnectorCmdOptions.OPT_LOCALLY_SYNCD);
		List<String> syncStreamNames = null;
		if (subargs.hasOption(CcConnectorCmdOptions.OPT_MANY_STREAMS)) {
			// getOptions returns every value given for the repeatable option, read through the
			// config passed in.
			ICommandLine cli = config.getSubcommandCommandLine();
			syncStreamNames = cli.getOptions(CcConnectorCmdOptions.OPT_MANY_STREAMS);
		}

		if (locallySyncd && (syncStreamNames != null)) {
			throw StatusHelper.argSyntax(CliMessages.AbstractCcConnectorSubCommand_ERROR_MUTUALLY_EXCLUSIVE_ARGS);
		}
		// An explicit but empty name list counts as nothing specified.
		if (requireAtLeastOneStream && !locallySyncd && (syncStreamNames == null || syncStreamNames.size() == 0)) {
			throw StatusHelper.argSyntax(CliMessages.AbstractCcConnectorSubCommand_ERROR_MUST_SPECIFY_SOMETHING);
		}
		
		try {
			List<InteropStream> proxies = AbstractCcConnectorSubCommand.getStreamProxies(
					getProvider(), syncStreamNames, locallySyncd, getIsVerbose(), fb.nest(ConnectorOps.PR_NAMES));
			return proxies;
		} catch (WvcmException e) {
			if (ReasonCode.UNAUTHORIZED.equals(e.getReasonCode())) {
				throw StatusHelper.createException(e.getLocalizedMessage(), 18, null);
			} else {
				// There was a problem accessing the sync stream list
				throw StatusHelper.failure(e.getLocalizedMessage(), getIsVerbose() ? e : null);
			}
		}
	}

	/**
	 * Visits the streams in list order. When printDisplayName is set, each visit is framed by a
	 * name line and a blank line. The first WvcmException stops the loop: NOT_FOUND becomes
	 * item-not-found, and anything else becomes a failure whose message has the stream's display
	 * name bound into errorMessage.
	 */
	protected void forEachInteropStream(List<InteropStream> interopStreams, 
			boolean printDisplayName, InteropStreamVisitor visitor, 
			String errorMessage, PrintStream output, Feedback fb)
			throws WvcmException, FileSystemException {
		
        for (Iterator<InteropStream> i = interopStreams.iterator(); i.hasNext();) {
        	InteropStream iStream = i.next();

        	Stream thisSyncStream = iStream.thisSyncStream();
        	try {
        		if (printDisplayName) {
        			// Read the display name again because we need both the display name and the owner-process-area-pathname property
        			thisSyncStream = (Stream)thisSyncStream.doReadProperties(fb.nest(PR_NAME_OWNER_PROCESS_AREA_PATHNAME));
        			Object processAreaHierarchyPathnameObject = thisSyncStream.lookupProperty(JzProvider.PN_OWNER_PROCESS_AREA_PATHNAME);
					String displayName = (String)thisSyncStream.lookupProperty(Resource.DISPLAY_NAME);
					// The instanceof test also rejects null; a display name S with pathname P/T
					// prints as "S (P/T)".
					if ((processAreaHierarchyPathnameObject != null) && (processAreaHierarchyPathnameObject instanceof String )) {
						displayName = NLS.bind("{0} ({1})", displayName, (String)processAreaHierarchyPathnameObject);
					}
					output.println(NLS.bind(CliMessages.AbstractCcConnectorSubCommand_INFO_NAME_COLON, displayName));
        		}

        		visitor.visit(iStream, output, fb);

        		if (printDisplayName) {
	        		output.println(JzProvider.EMPTY_STRING); // print a blank line
	        	}
	        } catch (WvcmException e) {
	        	if (ReasonCode.NOT_FOUND.equals(e.getReasonCode())) {
	        		throw StatusHelper.itemNotFound(e.getMessage());
	        	}
				String syncStreamLocationString = null;
				try {
					// If even the display name cannot be read, the stream's location string names
					// it in the error.
					syncStreamLocationString = (String)InteropUtilities.getOrReadProperty(thisSyncStream, Resource.DISPLAY_NAME, fb);
				} catch (WvcmException e1) {
					syncStreamLocationString = thisSyncStream.location().string();
				}
				throw StatusHelper.failure(NLS.bind(errorMessage, syncStreamLocationString), getIsVerbose() ? e : null);
	        }
       }
    }

	/**
	 * Returns null when the importer-task option is absent or when no importer is attached to the
	 * work item; a missing work item or a lookup error fails instead.
	 */
	protected UcmImporter getUcmImporter(IClientConfiguration config, Feedback feedback) throws FileSystemException {
		ICommandLine cli = config.getSubcommandCommandLine();
		
		UcmImporter importer = null;
		if (cli.hasOption(CcConnectorCmdOptions.OPT_IMPORTER_TASK)) {
			String importerTaskID = cli.getOption(CcConnectorCmdOptions.OPT_IMPORTER_TASK).toString();
			try {
				// The parsed value is discarded; this only rejects ids such as "12a", and the
				// original string, e.g. "42", is what the query uses.
				Integer.parseInt(importerTaskID);
			} catch (NumberFormatException nfe) {
				throw StatusHelper.failure(NLS.bind(CliMessages.AbstractCcConnectorSubCommand_ERROR_NOT_A_WORK_ITEM_ID, importerTaskID), getIsVerbose() ? nfe : null);
			}
			// Builds a task query at the provider's root location filtered by task id; doFindOne
			// then returns the single match or null.
			Task taskQuery = getProvider().task(getProvider().rootLocation());
			taskQuery.setProperty(InteropUtilities.PN_TASK_ID, importerTaskID);
			try {
				Task destTask = (Task)taskQuery.doFindOne(feedback.nest(30));
				if (destTask == null) {
					throw StatusHelper.itemNotFound(NLS.bind(
							CliMessages.AbstractCcConnectorSubCommand_ERROR_CANNOT_FIND_WORKITEM,
							importerTaskID));
				}
				importer = UcmImporter.getUcmImporter(destTask, feedback.nest(60));
				// Verbose mode only: the clone property is read as a location in the importer's
				// source provider, and that component's display name is reported.
				if ((importer != null) && getIsVerbose()) {
					String pvobIdentifier = (String)InteropUtilities.doReadProperty(destTask, UcmImporter.PN_UCM_IMPORTER_CLONE, feedback.nest(80));
					Component pvobComponent = importer.sourceProvider().component(importer.sourceProvider().location(pvobIdentifier));
					feedback.notifyActive(NLS.bind(
							CliMessages.AbstractCcConnectorSubCommand_INFO_FOUND_IMPORTER,
							InteropUtilities.doReadProperty(pvobComponent, Resource.DISPLAY_NAME, feedback.nest(100))));
				}
			} catch (WvcmException e) {
				throw StatusHelper.failure(e.getLocalizedMessage(), getIsVerbose() ? e : null);
			}
		}
		return importer;
	}

	/**
	 * Sends the stack trace to the build result when there is an updater, prints the message of
	 * the exception and of each cause in its chain to standard error, and prints the full stack
	 * trace only when there is no updater.
	 */
	protected static void processException(BuildResultUpdater buildResultUpdater, Throwable e) {
		if (buildResultUpdater != null) {
			buildResultUpdater.contributeExceptionStackTrace(e);
		}
		System.err.println(NLS.bind("", e.getMessage())); //$NON-NLS-1$
		Throwable cause = e.getCause();
		while (cause != null) {
			System.err.println(NLS.bind("", cause.getMessage())); //$NON-NLS-1$
			cause = cause.getCause();
		}
		if (buildResultUpdater == null) {
			// Only print to the stack trace if a build result updater was not found
			e.printStackTrace(System.err);
		}
	}

	/**
	 * A non-zero exit code from the operation becomes an exception whose status is that same code,
	 * e.g. 3 gives a message bound with 3 and status 3.
	 */
	private static void executePreOperation(String commandPath, BuildResultUpdater buildResultUpdater, InteropStream is, Map<String, String> properties) throws WvcmException, FileSystemException {
		int rtval = ConnectorOps.executeOperation(true, commandPath, buildResultUpdater, is, properties);
		if (rtval != 0) {
			String message = CliMessages.AbstractCcConnectorSubCommand_ERROR_PRESYNC_OPS_EXIT;
			throw StatusHelper.createException(NLS.bind(message, rtval), rtval, null);
		}
	}

	/**
	 * Same exit-code handling as the pre-sync operation, but the operation also receives the sync
	 * exception, or null when the sync succeeded.
	 */
	private static void executePostOperation(String commandPath, BuildResultUpdater buildResultUpdater, InteropStream is, Map<String, String> properties, WvcmException syncResult) throws WvcmException, FileSystemException {					
		int rtval = ConnectorOps.executePostOperation(commandPath, buildResultUpdater, is, properties, syncResult);
		if (rtval != 0) {
			String message = CliMessages.AbstractCcConnectorSubCommand_ERROR_POSTSYNC_OPS_EXIT;
			throw StatusHelper.createException(NLS.bind(message, rtval), rtval, null);
		}
	}

	/**
	 * Requests a sync build and reports whether a sync engine was contacted recently. Only when
	 * desc is non-null does it wait, failing on timeout, and then report the outcome and the
	 * stream state. Canceled and clean completions return normally; warnings and errors throw.
	 */
	protected void requestSynchronizationAndWaitIfSoDesired(InteropStream iStream, WaitForBuildDescriptor desc,
			Feedback fb) throws WvcmException, CLIFileSystemClientException {
		BuildClientForCcSync client = new BuildClientForCcSync(iStream);
		String buildResultId = client.requestBuild(fb);

		// Inform user of the target of the sync
		SyncEngineStatus status = client.getBestSyncEngineStatus(fb);
		if (SyncEngineStatus.CONTACTED_RECENTLY.equals(status)) {
			String syncStreamLocationString = (String)InteropUtilities.getOrReadProperty(iStream.thisSyncStream(), Resource.DISPLAY_NAME, fb);
			fb.notifyActive(NLS.bind(CliMessages.RequestSyncCmd_INFO_SYNC_PENDING_WITH_STREAM_NAME, syncStreamLocationString));
		} else {
			// Report that we could not contact the sync engine
			fb.notifyWarning(client.getNotContactedRecentlyMsg(null));
		}

		if (desc != null) {
			fb.notifyActive(CliMessages.RequestSyncCmd_WAITING);
			
			// Wait for the job to complete
			WaitForBuildResult waitResult = client.waitForBuild(buildResultId, desc, fb);

			// Did the sync complete before we timed out
			if (WaitForBuildResult.TIMED_OUT == waitResult) {
				throw StatusHelper.failure(CliMessages.RequestSyncCmd_WARN_COULDNT_WAIT_ANY_LONGER, null);
			}
			
			// Make sure the stream state is present
			iStream = (InteropStream)iStream.refresh(fb);
			
			// Inform the user of the result of the sync
			CLIFileSystemClientException ex = null;
			switch(waitResult) {
				case CANCELED:
					fb.notifyActive(CliMessages.AbstractCcConnectorSubCommand_INFO_JOB_CANCELED);
				break;
					
				case COMPLETED_OK:
					fb.notifyActive(CliMessages.AbstractCcConnectorSubCommand_INFO_JOB_COMPLETED);
				break;
					
				// Warnings also yield a failure, so the command ends with a non-zero exit code.
				case COMPLETED_WITH_A_WARNING:
					// Compute a FileSystemException with a non-zero exit code
					ex = StatusHelper.failure(CliMessages.AbstractCcConnectorSubCommand_INFO_JOB_COMPLETED_WITH_WARNINGS, null);
				break;
					
				case COMPLETED_WITH_AN_ERROR:
					// Compute a FileSystemException with a non-zero exit code
					ex = StatusHelper.failure(CliMessages.AbstractCcConnectorSubCommand_INFO_JOB_COMPLETED_WITH_ERRORS, null);
				break;

				default:
				break;
			}
			// Printed before any throw, so the stream state is shown even when the job ended with
			// warnings or errors.
			fb.notifyActive(NLS.bind(CliMessages.AbstractCcConnectorSubCommand_INFO_SYNC_STREAM_STATUS, iStream.get_state()));

			// Report the error (if any)
			if (ex != null) {
				throw ex;
			}
		}
	}

	/**
	 * Returns null without the wait option. "." or no value leaves both numbers null; "5,10" gives
	 * 5 loops and 10 seconds; "5" and "5," give only 5 loops; parts after the second are ignored;
	 * an empty value or ",10" fails because "" is not an integer.
	 */
	protected WaitForBuildDescriptor computeWaitForBuildDescriptor(ICommandLine subargs) throws CLIFileSystemClientException {
		WaitForBuildDescriptor result = null;
		boolean wait = subargs.hasOption(CcConnectorCmdOptions.OPT_WAIT);
		if (wait) {
			Integer maxLoopsRequested = null;
			Integer sleepTimeSecondsRequested = null;
			String waitArg = subargs.getOption(CcConnectorCmdOptions.OPT_WAIT);
			if ((waitArg != null) && !".".equals(waitArg)) { //$NON-NLS-1$
				String[] parts = waitArg.split(COMMA);
				maxLoopsRequested = getInteger(parts[0]);
				if (parts.length > 1) {
					sleepTimeSecondsRequested = getInteger(parts[1]);
				}
			}

			// Verbose comes from the common option on the command line passed in, not from the
			// subargs field.
			result = new WaitForBuildDescriptor(subargs.hasOption(CommonOptions.OPT_VERBOSE), maxLoopsRequested, sleepTimeSecondsRequested);
		}

		return result;
	}
	
	/**
	 * No trimming is done, so " 5" fails with an argument-syntax error just as "abc" does.
	 */
	protected Integer getInteger(String value) throws CLIFileSystemClientException {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			String message = NLS.bind(CliMessages.AbstractCcConnectorSubCommand_ERROR_COULDNT_CONVERT_TO_INT, value);
			throw StatusHelper.argSyntax(message);
		}
	}

	/**
	 * Scans every project area and keeps those whose id equals the UUID from RepoUtil.lookupUuid
	 * or whose name equals the selector exactly. It fails with not-found or ambiguous unless
	 * exactly one area matches; an area that matches both ways is added only once.
	 */
	static IProjectAreaHandle findProjectArea(ITeamRepository repo, String projectAreaSelector)
			throws TeamRepositoryException {
		IProgressMonitor monitor = new NullProgressMonitor();
		List<IProjectAreaHandle> handles = new ArrayList<IProjectAreaHandle>();
		
		IProcessItemService procService = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);
		UUID uuid = RepoUtil.lookupUuid(projectAreaSelector);
		List<?> projectAreas = procService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, monitor);
		for (Object area : projectAreas) {
			IProjectArea projArea = (IProjectArea)area;
			if (projArea.getItemId().equals(uuid) || projArea.getName().equals(projectAreaSelector)) {
				handles.add(projArea);
			}
		}
		
		if (handles.isEmpty()) {
			throw StatusHelper.itemNotFound(NLS.bind(
					CliMessages.CreateImporterCmd_ERROR_UNABLE_TO_FIND_PROJ_ARREA,
					projectAreaSelector));
		} else if (handles.size() > 1) {
			throw StatusHelper.ambiguousSelector(NLS.bind(
					CliMessages.CreateImporterCmd_ERROR_AMBIGUOUS_PROJ_AREA,
					projectAreaSelector));
		}
		return handles.get(0);
	}

	/**
	 * Same single-match rule as findProjectArea, but the candidates are the team areas that
	 * findTeamAreas returns for the given user and project area.
	 */
	static ITeamAreaHandle findTeamArea(ITeamRepository repo, IContributor user,
			IProjectAreaHandle projectAreaHandle, String teamAreaSelector)
			throws TeamRepositoryException {
		IProgressMonitor monitor = new NullProgressMonitor();
		List<ITeamAreaHandle> handles = new ArrayList<ITeamAreaHandle>();
		
		IProcessItemService procService = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);
		UUID uuid = RepoUtil.lookupUuid(teamAreaSelector);
		List<?> teamAreas = procService.findTeamAreas(user, projectAreaHandle,
				IProcessClientService.ALL_PROPERTIES, monitor);
		for (Object area : teamAreas) {
			ITeamArea teamArea = (ITeamArea)area;
			if (teamArea.getItemId().equals(uuid) || teamArea.getName().equals(teamAreaSelector)) {
				handles.add(teamArea);
			}
		}
		
		if (handles.isEmpty()) {
			throw StatusHelper.itemNotFound(NLS.bind(
					CliMessages.CreateImporterCmd_ERROR_UNABLE_TO_FIND_TEAM_AREA,
					teamAreaSelector));
		} else if (handles.size() > 1) {
			throw StatusHelper.ambiguousSelector(NLS.bind(
					CliMessages.CreateImporterCmd_ERROR_AMBIGUOUS_TEAM_AREA,
					teamAreaSelector));
		}
		return handles.get(0);
	}
}
