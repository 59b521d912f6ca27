/*
 * Imports members of data sets under a high-level qualifier into SCM components, placing them in
 * projects and folders chosen by a mapping file. run validates the options, builds the mapper and
 * member lister, logs in and hands off to the main doRun. doRun resolves the project area, the
 * optional stream and the target workspace, turns the listed members into project models, and
 * shares them folder by folder. Components, projects, zFolders and data set definitions are
 * created on demand, and a map keeps one change set per component so these steps reuse it. After
 * sharing, pending changes may be checked in, deletions registered, and every component unshared;
 * a dry run follows the same path but skips every repository write, while messages and severities
 * collect in a shared status object.
 */
package com.ibm.teamz.internal.zimport.cli.subcommand;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.validation.SystemDefinitionValidationException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommand;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.util.VersionedContentManagerByteArrayInputStreamPovider;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.teamz.common.Utils;
import com.ibm.teamz.fileagent.DataSetLocationFactory;
import com.ibm.teamz.fileagent.PDSUtility;
import com.ibm.teamz.fileagent.Zutility;
import com.ibm.teamz.fileagent.importz.PDSInfo;
import com.ibm.teamz.fileagent.importz.PDSManager;
import com.ibm.teamz.fileagent.importz.PDSManagerException;
import com.ibm.teamz.internal.zimport.cli.mapping.FileBasedMapper;
import com.ibm.teamz.internal.zimport.cli.mapping.IImportMapper;
import com.ibm.teamz.internal.zimport.cli.mapping.IMemberLister;
import com.ibm.teamz.internal.zimport.cli.mapping.MapEntry;
import com.ibm.teamz.internal.zimport.cli.model.IFileModel;
import com.ibm.teamz.internal.zimport.cli.model.IFolderModel;
import com.ibm.teamz.internal.zimport.cli.model.IProjectModel;
import com.ibm.teamz.internal.zimport.cli.nls.Messages;
import com.ibm.teamz.zcomponent.ZComponentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Fields are filled as doRun proceeds. The language and data set definition caches are loaded once
 * and never cleared, so they carry over if doRun runs again on the same instance.
 */
@SuppressWarnings("restriction")
public class ZImportCommand implements ISubcommand {
	
	/**
	 * True when members are shared as binary: no line delimiter, content type application/unknown,
	 * no share dilemma handler, and an mvsCodePage property on every file.
	 */
	private boolean fBinary;
    /**
     * Local code page stored as each file's mvsCodePage property; it is assigned only when fBinary
     * is set and otherwise stays null.
     */
    private String fMVSCodePage;
    /**
     * When set, every repository write is skipped: workspace, component, project, folder and
     * definition creation, sharing, checkin, commits and unshare. The writer still reports what
     * would happen.
     */
    private boolean fDryRun;
	private ITeamRepository fRepo;
	private IWorkspaceConnection fWorkspaceConnection;
	/**
	 * Stream named on the command line, or null. It is the flow target of a newly created
	 * workspace, the source when an existing component is added, and the deletion source when no
	 * workspace connection exists.
	 */
	private IWorkspaceConnection fStream;
	/**
	 * Read by getStream and by RepoUtil.getWorkspace in doRun, so it must be set (by run) before
	 * either is called.
	 */
	private IScmClientConfiguration fConfig;
	/**
	 * Error stream passed to StatusHelper.wrap and used by the corruption listener; it is set at
	 * the start of doRun.
	 */
	private IndentingPrintStream fStdErr;
	/**
	 * Sandbox rooted at the HLQ data set location. Member locations are made relative to its root,
	 * and the root's name serves as the HLQ when data set definitions are matched or named.
	 */
	private ISandbox fSandbox;
	/**
	 * Component name to workspace configuration, filled by shareProjects. The value is null when
	 * no workspace connection exists. The checkin loop and the dry-run UUID lookup read it later.
	 */
	private HashMap<String, IConfiguration> fCreatedComponentNameToConfigurationMap;
	protected IZImportWriter fWriter;
	/**
	 * Project area resolved from the command-line name or UUID; new components and data set
	 * definitions are created in it.
	 */
	private IProjectAreaHandle fProjectArea;
	/**
	 * Component item id to the change set that project, zFolder and file shares for that component
	 * go into. The first change set recorded for a component is the one kept.
	 */
	private HashMap<UUID, IChangeSetHandle> fComponentUUIDToCSHandleMap;
	/**
	 * Relative location of every member handed to the share, recorded in dry runs too.
	 * getDeletions compares existing zFiles against these.
	 */
	private List<IRelativeLocation> sharedRelLocs;
	/**
	 * Collects messages and severities over the run; run displays it and returns its severity.
	 */
	private ZImportMessageStatus fZImportStatus = new ZImportMessageStatus();
	/**
	 * Lazily loaded cache of zOS language definitions from every project area, filled on the first
	 * lookup.
	 */
	private List<ILanguageDefinition> fExistingLangdefs;
	/**
	 * Lazily loaded cache of data set definitions from every project area; definitions created in
	 * this run are appended.
	 */
	private List<IDataSetDefinition> fExistingDsDefs;
	/**
	 * Holds the names, not item ids, of the cached data set definitions; new definition names are
	 * chosen to avoid them.
	 */
	private List<String> fExistingDSDefIDs = new ArrayList<String>();
	/**
	 * Components, with only their names fetched, already in the stream and in a named workspace.
	 * Each stays null when its connection was not obtained, which makes zProjectExists and
	 * findZFolder skip their lookups.
	 */
	private List<IComponent> fExistingComponentsInStream, fExistingComponentsInWorkspace;
	/**
	 * Compatibility mode passed to Util.matches: "l" unless the option supplied "s".
	 */
	private String fDsCompatibility;
	/**
	 * Set by shareFolders for each member it queues. If it is still false after doRun, run reports
	 * that nothing was imported.
	 */
	private boolean bAnythingToImport = false;
    /**
     * Encoding written into each new project's resource preferences. It comes from JAZZ_LANG, or
     * is UTF-8 when that is unset or blank.
     */
    private String serverEncoding;
	
	/**
	 * Only the two maps are created here. The helpers rely on fConfig and fWriter being set by
	 * run, and on fRepo, fSandbox and fStdErr being set by doRun.
	 */
	public ZImportCommand() {
		fCreatedComponentNameToConfigurationMap = new HashMap<String, IConfiguration>();
		fComponentUUIDToCSHandleMap = new HashMap<UUID, IChangeSetHandle>();
	}
	
	/**
	 * Returns null without contacting the repository when no stream name is given. Otherwise it
	 * resolves the stream through RepoUtil and caches the NAME property of its components in
	 * fExistingComponentsInStream, which findComponent searches by name. fRepo and fConfig must
	 * already be set; both kinds of failure are wrapped with a localized message.
	 */
	protected IWorkspaceConnection getStream(String streamName) throws FileSystemException {
		IWorkspaceConnection stream = null;
		if (streamName != null) {
			try {
				stream = SCMPlatform.getWorkspaceManager(fRepo).getWorkspaceConnection(
							RepoUtil.getWorkspace(
								streamName,
								false,
								true,
								fRepo,
								fConfig),
							null);
			} catch (TeamRepositoryException ex) {
				throw StatusHelper.wrap(NLS.bind(Messages.ZImportCommand_ERROR_CONNECTING_TO_STREAM, streamName), ex, fStdErr);
			}
		}
		if (stream != null) {
			try {
				fExistingComponentsInStream = fRepo.itemManager().fetchPartialItems(stream.getComponents(), 1, Collections.singletonList(IComponent.NAME_PROPERTY), new NullProgressMonitor());
			} catch (TeamRepositoryException ex) {
				throw StatusHelper.wrap(Messages.ZImportCommand_COMPONENT_LISTING_ERROR, ex, fStdErr);
			}
		}
		return stream;
	}
	
    /**
     * Turns the HLQ into a data set location, which doRun uses as the sandbox root.
     */
    protected ILocation getLocation(String path) {
        return DataSetLocationFactory.createDataSetLocation(path, null, null);
    }

	/**
	 * Checks only that options are present and well-formed, not that their targets exist. HLQ,
	 * mapping file and project area are mandatory. Registering deletions needs a workspace or a
	 * stream to compare against. The data set compatibility value must be exactly "s" or "l",
	 * case-sensitive.
	 */
	protected void validateCommandLine(ICommandLine cmdLine) throws FileSystemException {
		if (!cmdLine.hasOption(ZImportCommandOpts.OPT_HLQ)) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.ZImportCommand_MISSING_REQUIRED_ARGUMENT, ZImportCommandOpts.OPT_HLQ.getName()));
		}
		if (!cmdLine.hasOption(ZImportCommandOpts.OPT_MAPPING_FILE)) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.ZImportCommand_MISSING_REQUIRED_ARGUMENT, ZImportCommandOpts.OPT_MAPPING_FILE.getName()));
		}
		if (!cmdLine.hasOption(ZImportCommandOpts.OPT_PROJECT_AREA)) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.ZImportCommand_MISSING_REQUIRED_ARGUMENT, ZImportCommandOpts.OPT_PROJECT_AREA.getName()));
		}
		if (cmdLine.hasOption(ZImportCommandOpts.OPT_REGISTER_DELETIONS) &&
			(!cmdLine.hasOption(ZImportCommandOpts.OPT_WORKSPACE) && !cmdLine.hasOption(ZImportCommandOpts.OPT_STREAM))) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.ZImportCommand_NEED_WORKSPACE_FOR_DELETIONS, new String[]{
														ZImportCommandOpts.OPT_REGISTER_DELETIONS.getName(),
														ZImportCommandOpts.OPT_WORKSPACE.getName(),
														ZImportCommandOpts.OPT_STREAM.getName()}));
		}
		if (cmdLine.hasOption(ZImportCommandOpts.OPT_DATASETCOMPATIBILITY)) {
			String dsCompat = cmdLine.getOption(ZImportCommandOpts.OPT_DATASETCOMPATIBILITY, null);
			if (!(dsCompat.equals("s") || dsCompat.equals("l"))) { //$NON-NLS-1$ //$NON-NLS-2$
				throw StatusHelper.argSyntax(NLS.bind(Messages.ZImportCommand_INVALID_DATASETCOMPATIBILITY_VALUE, new String[] {"(s, l)", ZImportCommandOpts.OPT_DATASETCOMPATIBILITY.getName()})); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns the accumulated status severity. A FileSystemException from any step is added to the
	 * status, displayed, and rethrown as a CLIClientException.
	 */
	@Override
	public int run(IClientConfiguration config) throws CLIClientException {
		fConfig = (IScmClientConfiguration)config;
		// A writer exists before options are read so that a validation failure can still be
		// displayed; it is replaced below once the verbose and quiet flags are known.
		fWriter = createWriter(fConfig.getContext().stdout(), true, true);
		ICommandLine cmdLine = fConfig.getSubcommandCommandLine();
		String mappingFile = null, hlq = null;
		try {
			validateCommandLine(cmdLine);
			mappingFile = cmdLine.getOption(ZImportCommandOpts.OPT_MAPPING_FILE);
			boolean verbose = cmdLine.hasOption(CommonOptions.OPT_VERBOSE);
			boolean quiet = cmdLine.hasOption(CommonOptions.OPT_QUIET);
			hlq = cmdLine.getOption(ZImportCommandOpts.OPT_HLQ);
			fWriter = createWriter(fConfig.getContext().stdout(), verbose, quiet);
			// The mapping file is parsed before the login call inside the doRun arguments, so a
			// bad file fails before the repository is contacted.
			IImportMapper mapper = getMapper(hlq, mappingFile, verbose, quiet);
			// NL checking is on unless the no-NL-checking option is given. Dry run comes from the
			// client configuration rather than from an option of this command.
			doRun(
				RepoUtil.login(fConfig, SubcommandUtil.setupDaemon(fConfig), fConfig.getConnectionInfo()),
				cmdLine.getOption(ZImportCommandOpts.OPT_PROJECT_AREA),
				cmdLine.getOption(ZImportCommandOpts.OPT_WORKSPACE, null),
				cmdLine.getOption(ZImportCommandOpts.OPT_DATASETCOMPATIBILITY, null),
				mapper,
				getLister(mapper.getDataSetRules(), cmdLine.hasOption(ZImportCommandOpts.OPT_NO_OPTIMIZE)),
				hlq,
				cmdLine.getOption(ZImportCommandOpts.OPT_STREAM, null),
				cmdLine.hasOption(ZImportCommandOpts.OPT_BINARY),
				!cmdLine.hasOption(ZImportCommandOpts.OPT_NO_NL_CHECKING),
				cmdLine.hasOption(ZImportCommandOpts.OPT_REGISTER_DELETIONS),
				verbose,
				quiet, 
				fConfig.isDryRun(),
				fConfig.getContext().stdout(),
				fConfig.getContext().stderr());
		} catch (FileSystemException e) {
			CLIClientException cliEx = StatusHelper.toCLIClientException(e);
			// The failure's status code and message are added to the shared status, so
			// displayStatus shows them alongside earlier messages.
			fZImportStatus.updateWithNewMessage(
					cliEx.getStatus().getCode(),
					cliEx.getStatus() != null ? cliEx.getStatus().getMessage() :
						cliEx.getMessage());
			fWriter.displayStatus(fZImportStatus);
			throw cliEx;
		}
		
		// Reached only when doRun returned normally and no member was queued for sharing, for
		// example when every member was excluded or unmapped.
		if (bAnythingToImport == false) {
			fWriter.nothingToImport(hlq, mappingFile);
		}
		fWriter.displayStatus(fZImportStatus);
		// RC will be the maximum severity returned!
		int maxRC = fZImportStatus.getSeverity();
		if (maxRC > 0)
			StatusHelper.createReturnValue(maxRC);
		return fZImportStatus.getSeverity();
	}
	
	/**
	 * Overridable factory. DefaultZImportWriter receives quiet before verbose.
	 */
	protected IZImportWriter createWriter(PrintStream out, boolean verbose, boolean quiet) {
		return new DefaultZImportWriter(out, quiet, verbose);
	}

	/**
	 * Lists the members under the HLQ and passes each mappable one to a ProjectModelBuilder, whose
	 * project models are returned. A member is dropped, with a writer message, when an exclusion
	 * rule matches it, when no destination is found, or when its project maps to an empty
	 * component name. An exclusion wins even if a destination exists. Destination arrays are
	 * [project, folder] and language info is [definition name, extension].
	 */
	protected List<IProjectModel> buildProjectModels(String HLQ, IImportMapper mapper, IMemberLister lister) throws FileSystemException {
		ProjectModelBuilder builder = new ProjectModelBuilder();
		List<ILocation> members = null;
		try {
			members = lister.listMembers(HLQ, fWriter, fZImportStatus);
		} catch (PDSManagerException ex) {
			// A listing failure stops the run before any share.
			throw failure(NLS.bind(Messages.ZImportCommand_ERROR_LISTING_DATASETS, HLQ), ex);
		}
		for (ILocation thisMember : members) {
			String[] dest = null;
			MapEntry exclusionLine = mapper.getExclusion(thisMember);
			if (exclusionLine == null) {
				dest = mapper.getDestinationForMember(thisMember);
				if (dest == null) {
					// We have no location for this member.
					fWriter.noProjectForMemberFound(thisMember);
				}
				// dest = [PROJECT FOLDERPATH]
			} else {
				fWriter.memberExcluded(thisMember, exclusionLine.getOriginalLine());
			}
			
			if (dest == null) {
				// We had an exclusion or no project was found
				continue;
			}
			
			String projToCreate = dest[0];
			String componentName = mapper.getComponentForProject(projToCreate);
			if (componentName.length() == 0) {
				// We cannot map this project to a component
				fWriter.noComponentForProjectFound(projToCreate, fZImportStatus);
				continue;
			}
			
			// Example: language info {"X", "cbl"} gives definition X and a remote name MEMBER.cbl.
			// Null info leaves both unset, so the member keeps its bare name and gets no language
			// definition.
			String langInfo[] = mapper.getLanguageInfoForMember(thisMember);
			String langdefName = langInfo == null ? null : langInfo[0];
			String extension = langInfo == null ? null : langInfo[1];
			Map <String,String> userProperties = mapper.getUserPropertyInfoForMember(thisMember);
			builder.addEntry(
				componentName,
				dest[0], // [ FOLDERPATH = PROJECT ] 
				dest[1], // [ FOLDERPATH = ZFOLDER ]
				thisMember,
				langdefName,
				extension,
				userProperties);
		}
		
		return builder.getProjectModels();
	}
	
	/**
	 * Opens the mapping file and lets FileBasedMapper read it. An open or read failure is reported
	 * with the file name and the I/O message, but without the cause attached.
	 */
	protected IImportMapper getMapper(String hlq, String mappingFile, boolean verbose, boolean quiet) throws FileSystemException {
		try {
			return new FileBasedMapper(hlq, new FileInputStream(new File(mappingFile)), verbose, quiet);
		} catch (IOException ex) {
			throw failure(NLS.bind(Messages.ZImportCommand_ERROR_OPENING_MAPPING_FILE,
								new String[]{mappingFile, ex.getLocalizedMessage()}),
						  null);
		}
	}
	
	protected IMemberLister getLister(
			String[] dataSetRules,
			boolean noOptimize) {
		return new SimpleMemberLister(dataSetRules, noOptimize);
	}
	
	/**
	 * Fetches every project area with all properties and returns the first whose name or UUID
	 * string equals the argument exactly. A null result counts as empty, and no match is a
	 * failure.
	 */
	protected IProjectAreaHandle findProjectArea(String nameOrUUID) throws FileSystemException {
        IProcessItemService itemService = (IProcessItemService)fRepo.getClientLibrary(IProcessItemService.class);
        List<IProjectArea> projectAreas = null;
		try {
			projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
		} catch (TeamRepositoryException ex) {
			throw StatusHelper.wrap(Messages.ZImportCommand_PROJECT_AREA_LISTING_ERROR, ex, fStdErr);
		}
        int numProjectAreas = projectAreas == null ? 0 : projectAreas.size();
        for (int i=0; i<numProjectAreas; i++) {
        	IProjectArea thisProjArea = projectAreas.get(i);
        	if (nameOrUUID.equals(thisProjArea.getName()) ||
        		nameOrUUID.equals(thisProjArea.getItemId().getUuidValue())) {
        		return thisProjArea;
        	}
        }
        throw failure(NLS.bind(Messages.ZImportCommand_PROJECT_AREA_NOT_FOUND, nameOrUUID), null);
    }
	
	/**
	 * Registers a listener on the global sharing manager. It reports corrupt metadata only for
	 * events whose root equals this run's sandbox root, and it reads fSandbox when the event
	 * arrives.
	 */
	private void addCorruptionListener() {
		((SharingManager)FileSystemCore.getSharingManager()).addListener(new ICorruptCopyFileAreaListener() {
			@Override
			public void corrupt(ICorruptCopyFileAreaEvent event) {
				if (event.isCorrupt() && event.getRoot().equals(fSandbox.getRoot())) {
					fStdErr.println(Messages.ZImportCommand_CORRUPT_METADATA);
				}
			}
		});
	}
    
    protected String getDefaultPlatformEncoding() {
        return Zutility.getDefaultPlatformEncoding();
    }

    /**
     * ZLANG supplies the local code page. JAZZ_LANG, read below, supplies the server encoding.
     */
    protected String getZLANGValue() {
        return System.getenv("ZLANG");
    }
    
    protected String getServerValue() {
        return System.getenv("JAZZ_LANG");
    }

	/**
	 * Convenience overload with no data set compatibility, so "l" is used, and with NL checking
	 * switched on.
	 */
	protected void doRun(ITeamRepository repo,
						 String projectArea,
						 String workspaceSelector,
						 IImportMapper mapper,
						 IMemberLister lister,
						 String HLQ,
						 String streamName,
						 boolean binary,
						 boolean registerDeletions,
						 boolean verbose,
						 boolean quiet,
						 boolean isDryRun,
						 PrintStream stdOut,
						 OutputStream stdErr) throws FileSystemException {
		doRun(repo,
			  projectArea,
			  workspaceSelector,
			  null,
			  mapper,
			  lister,
			  HLQ,
			  streamName,
			  binary,
			  true,
			  registerDeletions,
			  verbose,
			  quiet,
			  isDryRun,
			  stdOut,
			  stdErr);
	}
	
	/**
	 * Same as the main overload but with no data set compatibility, so "l" is used.
	 */
	protected void doRun(ITeamRepository repo,
			 			 String projectArea,
			 			 String workspaceSelector,
			 			 IImportMapper mapper,
			 			 IMemberLister lister,
			 			 String HLQ,
			 			 String streamName,
			 			 boolean binary,
			 			 boolean bNLCheckingWanted,
			 			 boolean registerDeletions,
			 			 boolean verbose,
			 			 boolean quiet,
			 			 boolean isDryRun,
			 			 PrintStream stdOut,
			 			 OutputStream stdErr) throws FileSystemException {
		doRun(repo,
			  projectArea,
			  workspaceSelector,
			  null,
			  mapper,
			  lister,
			  HLQ,
			  streamName,
			  binary,
			  bNLCheckingWanted,
			  registerDeletions,
			  verbose,
			  quiet,
			  isDryRun,
			  stdOut,
			  stdErr);
		}

	/**
	 * The order of steps matters. fStdErr and fRepo must be set before findProjectArea and
	 * getStream. fSandbox must exist before the corruption listener and any share. The workspace
	 * connection must exist before project models are shared. The finally block resets the global
	 * NL-checking flag and deregisters the sandbox even when a step throws, and fWriter.complete
	 * is reached only on success.
	 */
	protected void doRun(ITeamRepository repo,
						 String projectArea,
						 String workspaceSelector,
						 String dsCompatibility,
						 IImportMapper mapper,
						 IMemberLister lister,
						 String HLQ,
						 String streamName,
						 boolean binary,
						 boolean bNLCheckingWanted,
						 boolean registerDeletions,
						 boolean verbose,
						 boolean quiet,
						 boolean isDryRun,
						 PrintStream stdOut,
						 OutputStream stdErr) throws FileSystemException {
		fBinary = binary;
        // Example: with JAZZ_LANG unset or blank, each new project later gets
        // encoding/<project>=UTF-8 in its preferences.
        serverEncoding = getServerValue();
        if(serverEncoding == null || serverEncoding.trim().length() < 1) {
            serverEncoding = "UTF-8";
            if (verbose)
            	fWriter.defaultJazzlangEncoding(serverEncoding);
        } else {
        	fWriter.jazzlangEncoding(serverEncoding);
        }
        // The local code page matters only in binary mode, where it becomes fMVSCodePage; in text
        // mode it is only reported.
        String localCodePage = getZLANGValue();
        if(localCodePage == null || localCodePage.isEmpty()) {
            localCodePage = getDefaultPlatformEncoding();
            fWriter.defaultEncoding(localCodePage, fBinary);
        } else {
        	fWriter.zlangEncoding(localCodePage, fBinary);
        }
        
        if(fBinary) {
            fMVSCodePage = localCodePage;
        }
        fStdErr = new IndentingPrintStream(stdErr);
        fDryRun = isDryRun;
		fRepo = repo;
		// All member relative locations refer to this sandbox root, and the finally block
		// deregisters the same sandbox.
		fSandbox = FileSystemCore.getSharingManager().getSandbox(getLocation(HLQ), false);
		fProjectArea = findProjectArea(projectArea);
		fStream = getStream(streamName);
		fDsCompatibility = dsCompatibility == null ? "l" : dsCompatibility;
		sharedRelLocs = new ArrayList<IRelativeLocation>();
		addCorruptionListener();
		try {
			// PDSManager keeps this flag globally, which is why the finally block sets it back to
			// false.
			PDSManager.setNLCheckingWanted(bNLCheckingWanted);
			try {
				if (workspaceSelector != null) {
					try {
						fWorkspaceConnection = SCMPlatform.getWorkspaceManager(fRepo).getWorkspaceConnection(
									RepoUtil.getWorkspace(
										workspaceSelector,
										true,
										false,
										fRepo,
										fConfig),
									null);
						fExistingComponentsInWorkspace = fRepo.itemManager().fetchPartialItems(fWorkspaceConnection.getComponents(), 1, Collections.singletonList(IComponent.NAME_PROPERTY), new NullProgressMonitor());
					} catch (TeamRepositoryException ex) {
						throw StatusHelper.wrap(NLS.bind(Messages.ZImportCommand_ERROR_CONNECTING_TO_WORKSPACE, workspaceSelector), ex, fStdErr);
					}
				} else {
					// Without a selector, a fresh workspace named "zimport " plus the current
					// medium date and time is created with the stream as flow target. In a dry run
					// nothing is created and fWorkspaceConnection stays null, so later steps fall
					// back to the stream.
					String wsName = new StringBuilder("zimport ").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date())).toString();
					if (!fDryRun) {
						fWorkspaceConnection = SCMPlatform.getWorkspaceManager(fRepo).createWorkspace(
								fRepo.loggedInContributor(), wsName, "", fStream, null, null);
					}
					fWriter.createdWorkspace(wsName, streamName);
				}
			} catch (TeamRepositoryException ex) {
				throw StatusHelper.wrap(Messages.ZImportCommand_WORKSPACE_CREATION_ERROR, ex, fStdErr);
			}
			
			// Members are listed and mapped only after the workspace step, so a connection failure
			// stops the run before any data set is read.
			List<IProjectModel> projectModels = buildProjectModels(HLQ, mapper, lister);
			// shareProjects creates the structure and queues the file shares. Null means there
			// were no projects, which skips sharing, deletion registration and unsharing.
			IShareOperation shareOp = shareProjects(projectModels);
			CLIFileSystemClientException shareEx = null;
			if (shareOp != null) {
				fWriter.displayMessage(Messages.ZImportCommand_STARTING_SHARE);
			}
			// Every repository lookup made by the checkin and unshare operations resolves to the
			// single logged-in repository.
			IRepositoryResolver resolver = new IRepositoryResolver() {
				public ITeamRepository getRepoFor(String uri, UUID id) throws TeamRepositoryException {
					return fRepo;
				}
			};
			if (shareOp != null) {
				if (!fDryRun) {
					IProgressMonitor o = verbose ? new VerboseProgressMonitor() : new NullProgressMonitor();
					try {
						// Share failures are held in shareEx instead of being thrown, so deletions
						// can still be registered and the unshare still runs. The held error is
						// thrown only after unsharing.
						shareOp.run(o);
					} catch (TeamRepositoryException ex) {
						shareEx = StatusHelper.wrap(Messages.ZImportCommand_SHARING_ERROR, ex, fStdErr);
					} catch (Throwable t) {
						shareEx = failure(Messages.ZImportCommand_SHARING_ERROR, t);
					}
					if (shareEx == null) {
						// Checkin runs only when an existing workspace was named, not for a
						// workspace created by this run.
						if (!fDryRun && workspaceSelector != null) {
							ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
							// The sandbox is rescanned so the shared members appear as pending
							// changes before they are synced for each component.
							lcm.refreshChanges(new ISandbox[] {fSandbox}, ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, null);
							IContextHandle wsHandle = fWorkspaceConnection.getContextHandle();
							ICheckinOperation checkinOperation = IOperationFactory.instance.getCheckinOperation(null, resolver);
							Collection<IConfiguration> configs = fCreatedComponentNameToConfigurationMap.values();
							
							// Only components touched by this run are checked in. All of them go
							// into one checkin operation that runs once.
							for (IConfiguration thisConfig : configs) {
								IComponentHandle thisComp = thisConfig.component();
								lcm.syncPendingChanges(wsHandle, thisComp, fSandbox, null);
								ILocalChange[] localChanges = lcm.getPendingChanges(wsHandle, thisComp, fSandbox);
								checkinOperation.requestCheckin(localChanges, null, "",  null);
							}
							try {
								checkinOperation.run(o);
							} catch (TeamRepositoryException ex) {
								shareEx = StatusHelper.wrap(Messages.ZImportCommand_SHARING_ERROR, ex, fStdErr);
							} catch (Throwable t) {
								shareEx = StatusHelper.failure(Messages.ZImportCommand_SHARING_ERROR, t);
							}
						}
					}
					if (verbose)
						fWriter.lineSeparator();
				}
				// Also runs in a dry run. getOpsToCommit then returns an empty map but still
				// reports each file that would be deleted. Otherwise each entry commits its delete
				// operations into the change set chosen for them.
				if (registerDeletions) {
					try {
						Map<IChangeSetHandle, Collection<IWorkspaceConnection.IConfigurationOp>> toCommit = getOpsToCommit(projectModels);
						if (!fDryRun) {
							Iterator<Map.Entry<IChangeSetHandle, Collection<IWorkspaceConnection.IConfigurationOp>>> iterator = toCommit.entrySet().iterator();
							while (iterator.hasNext()) {
								Map.Entry<IChangeSetHandle, Collection<IWorkspaceConnection.IConfigurationOp>> next = iterator.next();
								fWorkspaceConnection.commit(next.getKey(), next.getValue(), null);
							}
						}
					} catch (TeamRepositoryException ex) {
						throw StatusHelper.wrap(Messages.ZImportCommand_SHARING_ERROR, ex, fStdErr);
					}
				}
				if (!fDryRun) {
					try {
						// Unshares every component of the workspace without deleting local
						// content. An unshare failure is recorded only when no earlier share error
						// exists, so the first error is the one thrown.
						IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(null, resolver);
						unshareOp.setDeleteContent(false);
						unshareOp.requestUnshare(fWorkspaceConnection, fWorkspaceConnection.getComponents());
						unshareOp.run(new NullProgressMonitor());
					} catch (TeamRepositoryException ex) {
						if (shareEx == null)
							shareEx = StatusHelper.wrap(Messages.ZImportCommand_SHARING_ERROR, ex, fStdErr);
					}
					if (shareEx != null) {
						throw shareEx;
					}
				}
			}
		} finally {
			PDSManager.setNLCheckingWanted(false);
			FileSystemCore.getSharingManager().deregister(fSandbox, new NullProgressMonitor());
		}
		fWriter.complete();
	}
	
	/**
	 * Finds the zFiles in one component configuration. For each root child that is a zComponent
	 * project, it takes the children of its zOSsrc folder, fetches them completely, and keeps the
	 * folders that carry a non-empty team.enterprise.resource.definition user property. The
	 * children of those folders whose names don't start with a dot are returned. Example:
	 * /P/zOSsrc/SRC/A.cbl is included when P has the nature and SRC has the property, but
	 * /P/zOSsrc/SRC/.x is not.
	 */
	private List<IVersionableHandle> getZFileVersionables(IConfiguration config) throws TeamRepositoryException {
		List<IVersionableHandle> potentialZFolderHandles = new ArrayList<IVersionableHandle>();
		Collection<IVersionableHandle> potentialZProjects = config.childEntriesForRoot(null).values();
		
		for (IVersionableHandle potentialZProject : potentialZProjects) {
			if (iszComponentProject(config, potentialZProject)) {
				IVersionableHandle zOSsrc = config.childEntries((IFolderHandle)potentialZProject, null).get("zOSsrc"); //$NON-NLS-1$
				if (zOSsrc instanceof IFolderHandle) {
					potentialZFolderHandles.addAll(config.childEntries((IFolderHandle)zOSsrc, null).values());
				}
			}
		}
		
		List<IVersionableHandle> zFileVersionables = new ArrayList<IVersionableHandle>();
		List<IVersionable> potentialZFolders = config.fetchCompleteItems(potentialZFolderHandles, null);
		for (IVersionable potentialZFolder : potentialZFolders) {
			if (potentialZFolder instanceof IFolder) {
				IFolder zFolder = (IFolder)potentialZFolder;
				Map<String,String> props = zFolder.getUserProperties();
				String dsdefUUID = props == null ? null : props.get("team.enterprise.resource.definition"); //$NON-NLS-1$
				if (dsdefUUID != null && dsdefUUID.length() > 0) {
					Iterator<Map.Entry<String, IVersionableHandle>> zFiles = config.childEntries(zFolder, null).entrySet().iterator();
					while (zFiles.hasNext()) {
						Map.Entry<String, IVersionableHandle> zFile = zFiles.next();
						// Entries with a null name are skipped along with dot-prefixed ones.
						if (zFile.getKey() != null && !zFile.getKey().startsWith(".")) { //$NON-NLS-1$
							zFileVersionables.add(zFile.getValue());
						}
					}
				}
			}
		}

		return zFileVersionables;
	}
	
	/**
	 * A folder counts as a zComponent project when it has a .project file child whose content
	 * Utils reports as having the zComponent nature. Non-folders, and folders without such a file,
	 * give false. Repository errors pass through unchanged; other read or parse errors are wrapped
	 * as a sharing error.
	 */
	private boolean iszComponentProject(IConfiguration config, IVersionableHandle possibleProjRootHandle) throws TeamRepositoryException {
		if (possibleProjRootHandle instanceof IFolderHandle) {
			Map<String, IVersionableHandle> childMap = config.childEntries(((IFolderHandle)possibleProjRootHandle), null);
			IVersionableHandle projVersionable = childMap.get(".project"); //$NON-NLS-1$
			// Determine if we have a zCompProject
			if (projVersionable instanceof IFileItemHandle) {
				IFileItemHandle projFileHandle = (IFileItemHandle)projVersionable;
				try {
					IFileItem projectFile = (IFileItem)config.fetchCompleteItem(projFileHandle, null);
					return Utils.hasZComponentProjectNature(FileSystemCore.getContentManager(fRepo).retrieveContentStream(projFileHandle,  projectFile.getContent(), null));
				} catch (TeamRepositoryException ex) {
					throw ex;
				} catch (Exception ex) {   //IOException, ZComponent Exception
					throw failure(Messages.ZImportCommand_SHARING_ERROR, ex);
				}
			}
		}
		return false;
	}
	
	/**
	 * In a dry run nothing is shared, so the sandbox can't supply versionables. Instead this
	 * resolves the path each member would occupy, project/zOSsrc/folder/name[.ext]. It uses the
	 * workspace configuration when a workspace was named, otherwise the stream's component of the
	 * same name. Example: project P, folder SRC, member A with extension cbl resolves
	 * P/zOSsrc/SRC/A.cbl. Projects whose component has no configuration contribute nothing.
	 */
	private Set<UUID> getSharedUUIDsForDryRun(List<IProjectModel> projectModels) throws TeamRepositoryException {
		Map<String, IConfiguration> streamCompNameToConfigMap = new HashMap<String, IConfiguration>();
		if (fWorkspaceConnection == null) {
			// The stream's configurations are needed only when no workspace connection exists.
			List<IComponent> comps = fRepo.itemManager().fetchPartialItems(fStream.getComponents(), 1, Collections.singletonList(IComponent.NAME_PROPERTY), null);
			if (comps != null) {
				for (IComponent comp : comps) {
					streamCompNameToConfigMap.put(comp.getName(), fStream.configuration(comp));
				}
			}
		}
		
		Set<UUID> uuids = new HashSet<UUID>();
		for (IProjectModel projModel : projectModels) {
			IConfiguration config;
			if (fWorkspaceConnection != null) {
				config = fCreatedComponentNameToConfigurationMap.get(projModel.getComponent());
			} else {
				config = streamCompNameToConfigMap.get(projModel.getComponent());
			}
			if (config != null) {
				IFolderHandle zOSsrc = (IFolderHandle)config.resolvePath(config.rootFolderHandle(null), new String[] {projModel.getName(), "zOSsrc"}, null); //$NON-NLS-1$
		
				List<IFolderModel> folders = projModel.getFolders();
				for (IFolderModel folder : folders) {
					String folderName = folder.getName();
					List<IFileModel> files = folder.getFiles();
					for (IFileModel file : files) {
						String filename = file.getMemberLocation().getName();
						String ext = file.getExtension();
						if (ext != null) {
							filename = filename + "." + ext; //$NON-NLS-1$
						}
						uuids.add(config.resolvePath(zOSsrc, new String[] {folderName, filename}, null).getItemId());
					}
				}
			}
		}
		return uuids;
	}
	
	/**
	 * Marks as deleted every zFile in every component of the workspace, or of the stream when
	 * there is no workspace, whose item id is not among those shared in this run. Components the
	 * mapping never named are therefore examined too. Each deleted file is reported by its full
	 * path, and the component-to-files map is returned.
	 */
	private Map<IComponentHandle, List<IVersionableHandle>> getDeletions(List<IProjectModel> projectModels) throws FileSystemException, TeamRepositoryException {
		Map<IComponentHandle, List<IVersionableHandle>> deletions = new HashMap<IComponentHandle, List<IVersionableHandle>>();
		
		Set<UUID> sharedUUIDs;
		if (!fDryRun) {
			sharedUUIDs = new HashSet<UUID>();
			for (IRelativeLocation relLoc : sharedRelLocs) {						
				// Only file shareables found in the sandbox count; a member whose shareable has no
				// versionable adds nothing.
				IVersionableHandle vHandle = fSandbox.findShareable(relLoc, ResourceType.FILE).getVersionable(null);
				if (vHandle != null) {
					sharedUUIDs.add(vHandle.getItemId());
				}
			}			
		} else {
			sharedUUIDs = getSharedUUIDsForDryRun(projectModels);
		}
		
		// The workspace is preferred as the source of existing files. The stream is used only when
		// no workspace connection exists, as in a dry run without a named workspace.
		IFlowNodeConnection srcFlowNode = fWorkspaceConnection != null ? fWorkspaceConnection : fStream;
		List<IComponentHandle> wsComps = srcFlowNode.getComponents();
		for (IComponentHandle compHandle : wsComps) {
			List<IVersionableHandle> zFileVersionables = getZFileVersionables(srcFlowNode.configuration(compHandle));
			for (IVersionableHandle zFileVersionable : zFileVersionables) {
				if (!sharedUUIDs.contains(zFileVersionable.getItemId())) {
					List<IVersionableHandle> compDeletions = deletions.get(compHandle);
					if (compDeletions == null) {
						compDeletions = new ArrayList<IVersionableHandle>();
						deletions.put(compHandle, compDeletions);
					}
					compDeletions.add(zFileVersionable);
				}
			}
		}
		
		Iterator<Map.Entry<IComponentHandle, List<IVersionableHandle>>> it = deletions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<IComponentHandle, List<IVersionableHandle>> next = it.next();
			// Ancestor reports give the path from the component root. Names are joined with
			// slashes and null names are skipped. Example: names null, P, zOSsrc, SRC, A.cbl yield
			// /P/zOSsrc/SRC/A.cbl.
			List<IAncestorReport> reports = srcFlowNode.configuration(next.getKey()).determineAncestorsInHistory(next.getValue(), null);
			for (IAncestorReport report : reports) {
				List<INameItemPair> niPairs = report.getNameItemPairs();
				StringBuffer sbuf = new StringBuffer();
				for (INameItemPair niPair : niPairs) {
					String name = niPair.getName();
					if (name != null) {
						sbuf.append('/' + name);
					}
				}
				fWriter.deletedZFile(sbuf.toString());
			}
		}
		
		return deletions;
	}
	
	/**
	 * Chooses the change set a delete is committed to. It first looks for an active change set
	 * already changing the same item, then the component's current change set. Otherwise it
	 * creates a new change set and makes it current, so later deletes in that component reuse it.
	 * Dry runs return null without contacting the repository.
	 */
	private IChangeSetHandle findAppropriateChangeSet(IComponentHandle compHandle, IVersionableHandle vHandle)
		throws TeamRepositoryException {
		
		if (fDryRun) {
			return null;
		}
		
		// See if there are any change sets against which we can commit the delete
		List<IChangeSet> changeSets = fRepo.itemManager().fetchPartialItems(fWorkspaceConnection.activeChangeSets(compHandle), 1,
				Collections.singletonList(IChangeSet.CHANGES_PROPERTY), null);
		for (IChangeSet changeSet: changeSets) {
			List<IChange> changes = changeSet.changes();
			for (IChange change: changes) {
				if (change.item().sameItemId(vHandle)) {
					return changeSet;
				}
			}
		}

		// In case there is a sharing going *right now*, let's check it out
		IChangeSetHandle curCS = fWorkspaceConnection.getCurrentChangeSet(compHandle);
		if (curCS != null) {
			return curCS;
		}
		
		// We have nothing that we can commit this to, so create one!
		IChangeSetHandle newCS = fWorkspaceConnection.createChangeSet(compHandle, null);
		fWorkspaceConnection.setCurrentChangeSet(newCS, null);
		return newCS;
	}
	
	/**
	 * Groups one delete operation per removed file under its chosen change set. getDeletions
	 * always runs, so files are reported even in a dry run, where the returned map is empty.
	 */
	private Map<IChangeSetHandle, Collection<IWorkspaceConnection.IConfigurationOp>> getOpsToCommit(List<IProjectModel> projectModels)
		throws TeamRepositoryException {
		HashMap<IChangeSetHandle, Collection<IWorkspaceConnection.IConfigurationOp>> opsToCommit = new HashMap<IChangeSetHandle, Collection<IWorkspaceConnection.IConfigurationOp>>();
		
		Map<IComponentHandle, List<IVersionableHandle>> toDelete = getDeletions(projectModels);
	
		if (!fDryRun) {	
			IWorkspaceConnection.IConfigurationOpFactory opFactory = fWorkspaceConnection.configurationOpFactory();
			
			Iterator <Map.Entry<IComponentHandle,List<IVersionableHandle>>> iterator = toDelete.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<IComponentHandle, List<IVersionableHandle>> next = iterator.next();
				IComponentHandle compHandle = next.getKey();
				List<IVersionableHandle> versionableHandles = next.getValue();
				for (IVersionableHandle vHandle : versionableHandles) {			
					IChangeSetHandle csHandle = findAppropriateChangeSet(compHandle, vHandle);
					
					Collection<IWorkspaceConnection.IConfigurationOp> configOps = opsToCommit.get(csHandle);
					if (configOps == null) {
						configOps = new ArrayList<IWorkspaceConnection.IConfigurationOp>();
						opsToCommit.put(csHandle, configOps);
					}
					
					configOps.add(opFactory.delete(vHandle));
				}
			}
		}
		
		return opsToCommit;
	}
	
	/**
	 * Returns the first cached language definition whose name equals the argument exactly, or null
	 * for a null name or no match. The cache is loaded once from every project area the repository
	 * returns, not only the import's own, and keeps only results that are language definitions.
	 */
	private ILanguageDefinition findLanguageDefinition(String langdefName) throws FileSystemException {
		if (langdefName == null)
			return null;
		if (fExistingLangdefs == null) {
			fExistingLangdefs = new ArrayList<ILanguageDefinition>();
			try {
				List<IProjectArea> projectAreas = ((IProcessItemService)fRepo.getClientLibrary(IProcessItemService.class)).
						findAllProjectAreas(Collections.singletonList("name"), null); //$NON-NLS-1$
				int numPAs = projectAreas == null ? 0 : projectAreas.size();
				ISystemDefinitionModelClient sysdefClient = ClientFactory.getSystemDefinitionModelClient(fRepo);
				for (int i=0; i<numPAs; i++) {
					List<ISystemDefinition> langDefs = 
							sysdefClient.findSystemDefinitions(
									IZosLanguageDefinition.ITEM_TYPE, 
									projectAreas.get(i), 
									-1, 
									false, 
									null, 
									new NullProgressMonitor());
					// Keep only the entries that are language definitions
					for (ISystemDefinition systemDefinition : langDefs) {
						if (systemDefinition instanceof ILanguageDefinition) {
							fExistingLangdefs.add((ILanguageDefinition) systemDefinition);
						}
					}
				}
			} catch (TeamRepositoryException ex) {
				throw StatusHelper.wrap(Messages.ZImportCommand_LANGDEF_ASSOCIATION_ERROR, ex, fStdErr);
			}
		}
				
		int numExistingLangdefs = fExistingLangdefs == null ? 0 : fExistingLangdefs.size();
		for (int i=0; i<numExistingLangdefs; i++) {
			ILanguageDefinition thisLangdef = fExistingLangdefs.get(i);
			if (langdefName.equals(thisLangdef.getName())) {
				return thisLangdef;
			}
		}
		return null;
	}
	
	/**
	 * Reports whether a folder named after the project sits at the component root. With no known
	 * existing components (no stream and no named workspace), or without a configuration, the
	 * project is treated as new without any lookup.
	 */
	private boolean zProjectExists(IConfiguration componentConfig, String projectName) throws TeamRepositoryException {
		IProgressMonitor monitor = new NullProgressMonitor();

		if (fExistingComponentsInWorkspace == null && fExistingComponentsInStream == null)
			return false;		
		if (componentConfig == null)
			return false;

		IVersionableHandle existingProject = componentConfig.resolvePath(componentConfig.rootFolderHandle(monitor), new String[] {projectName}, monitor);
		return existingProject instanceof IFolderHandle;
	}
	
	/**
	 * Looks up project/zOSsrc/zFolderName when existing components are known. If that is not
	 * possible or the folder is absent, it obtains or creates a matching data set definition,
	 * creates the folder through Util.createFolder with that definition's UUID, and resolves the
	 * new folder. The change set returned by creation becomes the component's change set only if
	 * none is recorded yet. In a dry run the definition is still looked up or cached, the folder
	 * is not created, and the result can be null.
	 */
	private IFolderHandle findZFolder(
			String wsUUID,
			IConfiguration componentConfig,
			String projectName,
			String zFolderName,
			ILocation dataSetLocation)
			throws TeamRepositoryException, ZComponentException, PDSManagerException {
		
		IProgressMonitor monitor = new NullProgressMonitor();
		IFolderHandle folder = null;
		
		if (fExistingComponentsInWorkspace != null || fExistingComponentsInStream != null) {
			if (componentConfig != null) {
				IVersionableHandle existingVersionable = componentConfig.resolvePath(componentConfig.rootFolderHandle(monitor), new String[] {projectName, "zOSsrc", zFolderName}, monitor); //$NON-NLS-1$
				if (existingVersionable instanceof IFolderHandle) {
					folder = (IFolderHandle) existingVersionable;
				}
			}
		}
		if (folder == null) {
			String dsdefUUID = getDSDefUUID(dataSetLocation,zFolderName);
			UUID csUUID = fDryRun ? null : Util.createFolder(fRepo, componentConfig.component(), wsUUID,projectName, dsdefUUID, zFolderName, fDryRun);
			if (!fDryRun) {
				IChangeSetHandle csHandle = fComponentUUIDToCSHandleMap.get(componentConfig.component().getItemId());
				if (csHandle == null && csUUID != null) {
					csHandle = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(csUUID, null);
					fComponentUUIDToCSHandleMap.put(componentConfig.component().getItemId(), csHandle);
				}
			}
			fWriter.createdZFolder(zFolderName);
			if (componentConfig != null) {
				folder = (IFolderHandle) componentConfig.resolvePath(componentConfig.rootFolderHandle(monitor), new String[] {projectName, "zOSsrc", zFolderName}, monitor);
			}
		}
		return folder;
	}
	
	/**
	 * For each folder model, finds or creates its zFolder, queues every member of the folder as
	 * one share into it, and then sets file properties member by member. Text members get platform
	 * line delimiters and text/plain; binary members get no delimiter and application/unknown.
	 * Property maps and writer messages are produced in dry runs as well, but nothing is sent.
	 */
	protected void shareFolders(
		IShareOperation shareOp,
		IConfiguration componentConfig,
		String projectName,
		List<IFolderModel> folders) throws FileSystemException {
		
		IProgressMonitor monitor = new NullProgressMonitor();
		
		String wsUUID = fDryRun ? null : fWorkspaceConnection.getResolvedWorkspace().getItemId().getUuidValue();
		
		for (IFolderModel folder : folders) {
			String folderName = folder.getName();
			IFolderHandle zFolderHandle = null;
			try {
				zFolderHandle = findZFolder(wsUUID, componentConfig, projectName,folder.getName(),folder.getDataSetLocation());
			} catch (Exception ex) { // IO, ZComponentException, PDS Exceptions
				if (ex instanceof FileSystemException) {
					throw (FileSystemException)ex;
				}
				throw failure(NLS.bind(Messages.ZImportCommand_ZFOLDER_CREATION_ERROR, folderName), ex);
			}
			try {
				List<IFileModel> files = folder.getFiles();
				List<IRelativeLocation> toShare = new ArrayList<IRelativeLocation>(files.size());
				List<String> remoteNames = new ArrayList<String>(files.size());
				for (IFileModel file : files) {
					ILocation memberLocation = file.getMemberLocation();
					String remoteName = memberLocation.getName();
					String extension = file.getExtension();
					// Example: member ABC with extension cbl is stored remotely as ABC.cbl;
					// without an extension the member name is used as it is.
					if (extension != null) {
						remoteName += '.' + extension;
					}
					IRelativeLocation relLoc = memberLocation.getLocationRelativeTo(fSandbox.getRoot());
					toShare.add(relLoc);
					// Recorded even in dry runs, because getDeletions relies on this list to tell
					// which existing files were imported.
					sharedRelLocs.add(relLoc);
					remoteNames.add(remoteName);
					this.bAnythingToImport = true;
				}
				if (!fDryRun) {
					IChangeSetHandle csHandle = fComponentUUIDToCSHandleMap.get(componentConfig.component().getItemId());
					// If project and zFolder creation recorded no change set for this component,
					// one is created here and made current.
					if (csHandle == null) {
						csHandle = fWorkspaceConnection.createChangeSet(componentConfig.component(), null);
						fComponentUUIDToCSHandleMap.put(componentConfig.component().getItemId(), csHandle);
						fWorkspaceConnection.setCurrentChangeSet(csHandle, null);
					}
					
					shareOp.share(
						fWorkspaceConnection,
						csHandle,
						componentConfig.component(),
						zFolderHandle, 
						new String[0], 
						fSandbox, 
						toShare, 
						remoteNames, 
						true,
						null,
						monitor);
				}

				for (IFileModel file : files) {
					ILocation memberLocation = file.getMemberLocation();
					String remoteName = file.getExtension() == null ? null : memberLocation.getName() + '.' + file.getExtension();
					if (!fDryRun) {
						shareOp.assignFileProperties(
								memberLocation,
								fBinary ? FileLineDelimiter.LINE_DELIMITER_NONE : FileLineDelimiter.LINE_DELIMITER_PLATFORM, 
								fBinary ? "application/unknown" : "text/plain",
								monitor);
					}
					// Insertion order is language definition, then mvsCodePage, then user
					// properties. A user property with an earlier key overwrites that value but
					// keeps its position.
					LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
					
					//
					// 		if - there is a language definition being uploaded
					//if we have successfully found the langdef, 
					// 			then associate it
					// else inform the user that we're not finding the specified definition
					//
					String langdefName = file.getLanguageDefinitionName();
					if (langdefName != null) {
						String member = memberLocation.toOSString();
						// An unknown definition name is reported rather than treated as an error,
						// and the file is still shared.
						ILanguageDefinition langdef = findLanguageDefinition(file.getLanguageDefinitionName());
						if (langdef != null) {
							props.put("team.enterprise.language.definition", langdef.getItemId().getUuidValue()); //$NON-NLS-1$
							fWriter.associatedLangdef(langdef.getName(), member);
						} else {
							fWriter.noLangdefFound(langdefName, member);
						}						
					}
					
					if (fBinary)
						props.put("mvsCodePage", fMVSCodePage); //$NON-NLS-1$
					
					Map<String, String> userProperties = file.getUserProperties();
					if (userProperties != null) {
						String member = memberLocation.toOSString();
						for (String name: userProperties.keySet()) {
							String value = userProperties.get(name);
							// A null or empty user property value is stored as an empty string and
							// reported as a property without a value.
							if (value != null && value.length() > 0) {
								props.put(name, value);
								fWriter.associatedUserPropertyWithValue(name, value, member);
							} else {
								props.put(name, ""); //$NON-NLS-1$
								fWriter.associatedUserPropertyWithoutValue(name, member);
							}
						}
					}
					
					if (!fDryRun && !props.isEmpty()) {
						shareOp.assignProperties(memberLocation, props, monitor);
					}
					
					fWriter.createdZFile(memberLocation.toOSString(), remoteName != null ? remoteName : memberLocation.getName());
				}
			} catch (TeamRepositoryException ex) {
				throw StatusHelper.wrap(Messages.ZImportCommand_SHARING_ERROR, ex, fStdErr);
			}
		}
	}

	//
	//		Return the component with the specified name from the given list,
	//	or null if there is none.
	//
	private static IComponent findComponent(String componentName, List<IComponent> listToSearch) {
		IComponent theComp = null;
	    // A null list counts as empty. The loop stops at the first exact, case-sensitive name
	    // match.
	    int numExistingComponents = listToSearch == null ? 0 : listToSearch.size();
	    for (int j=0; j<numExistingComponents && theComp == null; j++) {
	    	IComponent thisComp = listToSearch.get(j);
			if (componentName.equals(thisComp.getName())) {
				theComp = thisComp;
			}
	    }
	    return theComp;
	}
	/**
	 * Resolves a component by name in three steps. One already in the named workspace is returned
	 * as it is. One found in the stream is added to the workspace from the stream. Otherwise a new
	 * component is created in the project area and added. In a dry run only the lookups happen, so
	 * a new component comes back null while the writer still reports its creation.
	 */
	protected IComponent findComponent(String componentName) throws FileSystemException {

		IComponent theComp = findComponent(componentName, fExistingComponentsInWorkspace);
		if (theComp != null) {
			return theComp;
		}
		theComp = findComponent(componentName, fExistingComponentsInStream);
		if (theComp != null) {
			// Add this component to the workspace
			if (!fDryRun) {
				try {
					fWorkspaceConnection.applyComponentOperations(
							Collections.singletonList(fWorkspaceConnection.componentOpFactory().addComponent(theComp, fStream, false)),
							null);
				} catch (TeamRepositoryException ex) {
					throw StatusHelper.wrap(NLS.bind(Messages.ZImportCommand_ERROR_ADDING_COMPONENT, componentName), ex, fStdErr);
				}
			}
			fWriter.addedComponentToWorkspace(componentName);
			return theComp;
		}
		
		if (theComp == null) {
			// The component doesn't exist anywhere, so we need to create it
			if (!fDryRun) {
				try {
					theComp = SCMPlatform.getWorkspaceManager(fRepo).createComponent(componentName, fProjectArea, null);
					fWorkspaceConnection.applyComponentOperations(
						Collections.singletonList(fWorkspaceConnection.componentOpFactory().addComponent(theComp, false)),
						null);
				} catch (TeamRepositoryException ex) {
					throw StatusHelper.wrap(NLS.bind(Messages.ZImportCommand_ERROR_ADDING_COMPONENT, componentName), ex, fStdErr);
				}
			}
			fWriter.createdComponent(componentName);
		}
		return theComp;
	}
	
	/**
	 * Returns null for an empty list. For each project model it resolves its component's workspace
	 * configuration, creates the project if it is not found at the component root, and then shares
	 * its folders. A newly created project gets a .settings preferences file committed into the
	 * change set that created it. That change set becomes the component's change set if none was
	 * recorded.
	 */
	protected IShareOperation shareProjects(List<IProjectModel> projects) throws FileSystemException {
		if (projects.size() == 0)
			return null;
		// Text shares get a ZImportShareDilemmaHandler built on the writer; binary shares pass
		// null.
		IShareOperation shareOp = IOperationFactory.instance.getShareOperation(fBinary ? null : new ZImportShareDilemmaHandler(fWriter));
		Util.log("Got " + projects.size() + " projects.");
		
		String wsUUID = fDryRun ? null : fWorkspaceConnection.getResolvedWorkspace().getItemId().getUuidValue();
		
		for (IProjectModel project : projects) {
			String component = project.getComponent();
			IConfiguration componentConfig = fCreatedComponentNameToConfigurationMap.get(component);
			if (componentConfig == null) {
			    
				// Not established yet, so set it up
				IComponent newComponent = findComponent(component);
				if (fWorkspaceConnection != null && newComponent != null) {
					try {
						componentConfig = fWorkspaceConnection.configuration(newComponent);
					} catch (ComponentNotInWorkspaceException ex) {
						throw failure(NLS.bind(Messages.ZImportCommand_ERROR_ADDING_COMPONENT, component), ex);
					} catch (ItemNotFoundException ex) {
						throw failure(NLS.bind(Messages.ZImportCommand_ERROR_ADDING_COMPONENT, component), ex);
					}
				}
				// Cached by name, so later projects of the same component reuse the configuration
				// and the checkin step knows which components were touched.
				fCreatedComponentNameToConfigurationMap.put(component, componentConfig);
			}
			String projectName = project.getName();
			try {
				if (!zProjectExists(componentConfig, projectName)) {
					UUID csUUID = fDryRun ? null : Util.createProject(fRepo, componentConfig.component(), wsUUID, projectName, fDryRun);
					if (!fDryRun) {
						setProjectLevelUTF8Encoding(componentConfig, projectName, csUUID);
					}
					if (!fDryRun) {
						IChangeSetHandle csHandle = fComponentUUIDToCSHandleMap.get(componentConfig.component().getItemId());
						if (csHandle == null && csUUID != null) {
							csHandle = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(csUUID, null);
							fComponentUUIDToCSHandleMap.put(componentConfig.component().getItemId(), csHandle);
						}
					}
					fWriter.createdProject(projectName);
				}
			} catch (Exception ex) { // IO exceptions or zComp exceptions
				if (ex instanceof FileSystemException) {
					throw (FileSystemException)ex;
				}
				throw failure(NLS.bind(Messages.ZImportCommand_PROJECT_CREATION_ERROR, projectName), ex);
			}
			shareFolders(shareOp, componentConfig, projectName, project.getFolders());
		}

		return shareOp;		
	}
	
	/**
	 * Adds project/.settings/org.eclipse.core.resources.prefs containing
	 * eclipse.preferences.version=1 and encoding/<project>= followed by serverEncoding, so the
	 * value comes from JAZZ_LANG rather than being fixed to UTF-8. The file bytes are UTF-8 with
	 * no delimiter conversion. Both new items are saved in one commit into the given change set,
	 * and the method is called only for projects this run just created.
	 */
	private void setProjectLevelUTF8Encoding(IConfiguration componentConfig,
		String projectName, UUID changesetUUID) throws TeamRepositoryException {

		IFolderHandle projectFolderHandle = (IFolderHandle)componentConfig.resolvePath(componentConfig.rootFolderHandle(null), new String[] {projectName}, null);
		
		IFolder settingsFolder = (IFolder)IFolder.ITEM_TYPE.createItem();
		settingsFolder.setParent(projectFolderHandle);
		settingsFolder.setName(".settings");

		byte[] bytes;
		try {
			bytes = "eclipse.preferences.version=1\n".concat("encoding/<project>=").concat(serverEncoding).getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw StatusHelper.failure(ex.getLocalizedMessage(), ex);
		}
		VersionedContentManagerByteArrayInputStreamPovider inStream = new VersionedContentManagerByteArrayInputStreamPovider(bytes);

		IFileContent fileContent = FileSystemCore.getContentManager(fRepo)
			.storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_NONE, inStream, null, null);

		IFileItem file = (IFileItem)IFileItem.ITEM_TYPE.createItem();
		file.setName("org.eclipse.core.resources.prefs");
		file.setParent(settingsFolder);
		file.setContent(fileContent);
		file.setFileTimestamp(new Date());
		file.setContentType("text/plain");
		
		IWorkspaceConnection.IConfigurationOpFactory opFactory = fWorkspaceConnection.configurationOpFactory();

		fWorkspaceConnection.commit((IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(changesetUUID, null),
			Arrays.asList(opFactory.save(settingsFolder), opFactory.save(file)),
			null);
	}
	
	protected PDSInfo getPDSCharacteristics(String dsName) throws PDSManagerException {
		return PDSUtility.getPDSCharacteristics(dsName);
	}
	
	/**
	 * Returns the item UUID of the data set definition for a zFolder's data set. Every definition
	 * from every project area is cached with its name on first use. When the data set is an alias,
	 * its real target is matched, with the alias passed alongside to Util.matches. The first
	 * cached definition that matches is used; otherwise a new one is created and cached, so later
	 * folders are matched against it.
	 */
	protected String getDSDefUUID(ILocation dataSetLocation,String zFolderName) throws TeamRepositoryException, PDSManagerException {
		IDataSetDefinition matchingDSDef = null;
		
		if (fExistingDsDefs == null) {
			fExistingDsDefs = new ArrayList<IDataSetDefinition>();
			fExistingDSDefIDs = new ArrayList<String> ();
			List<IProjectArea> projectAreas = ((IProcessItemService)fRepo.getClientLibrary(IProcessItemService.class)).
					findAllProjectAreas(Collections.singletonList("name"), null); //$NON-NLS-1$
			int numPAs = projectAreas == null ? 0 : projectAreas.size();
			ISystemDefinitionModelClient sysdefClient = ClientFactory.getSystemDefinitionModelClient(fRepo);
			List<ISystemDefinition> dataDefs = new ArrayList<ISystemDefinition> ();
			for (int i=0; i<numPAs; i++) {
				dataDefs = sysdefClient.findSystemDefinitions(IDataSetDefinition.ITEM_TYPE, projectAreas.get(i), -1, true, null, new NullProgressMonitor());
				// Keep only the entries that are data set definitions
				for (ISystemDefinition systemDefinition : dataDefs) {
					if (systemDefinition instanceof IDataSetDefinition) {
						fExistingDsDefs.add((IDataSetDefinition) systemDefinition);
						fExistingDSDefIDs.add(systemDefinition.getName());
					}
				}
			}
		}
		
		// The location's string form is the data set name queried for attributes and shown in
		// messages.
		String dsName = dataSetLocation.toString();
		PDSInfo pdsInfo = getPDSCharacteristics(dsName);
		
		PDSInfo alias = null;
		if (pdsInfo.isAlias()) {
			alias = pdsInfo;

			// Use the real (aliased) PDS instead of the provided alias
			pdsInfo = pdsInfo.getRealTargetedPDS();
		}
		
		int numExistingDSDs = fExistingDsDefs.size();
		for (int i=0; matchingDSDef == null && i<numExistingDSDs; i++) {
			// Does this support the thing we're looking for
			IDataSetDefinition thisDSDef = fExistingDsDefs.get(i);
			if (Util.matches(fSandbox.getRoot().getName(), pdsInfo, alias, thisDSDef, fDsCompatibility)) {
				matchingDSDef = thisDSDef;				
				fWriter.associatedDataSetDefinition(matchingDSDef.getName(), dsName);
			}
		}
		if (matchingDSDef==null) 
			matchingDSDef = createDataSetDefinition(pdsInfo,alias,zFolderName);
		return matchingDSDef.getItemId().getUuidValue();
	}
	
	// CREATE DSDEF 
	private IDataSetDefinition createDataSetDefinition(
			PDSInfo pdsInfo,
			PDSInfo alias,
			String zFolderName) throws FileSystemException {
		
		// Builds the definition from the data set's attributes, named relative to the sandbox
		// root's HLQ and placed in the import's project area.
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(fRepo);
		
		IDataSetDefinition dsdef = (IDataSetDefinition) IDataSetDefinition.ITEM_TYPE.createItem();
		dsdef.setUsageType(0);
		
		String dsNameRelativeToHLQ = 
			Util.getAppropriateDSNameRelativeToHLQ(fSandbox.getRoot().getName(), pdsInfo, alias);			
		
		//
		//	Pick the name of the datasetdef to avoid collisions with other datasetdefs
		//	Shoot for the straight up name and if that fails, tack on "(aNumberBetween2and9998)"
		//
		String name = dsNameRelativeToHLQ;
		// Example: if A.B and A.B(2) are taken, the name becomes A.B(3). The loop stops at 9999,
		// so when every candidate is taken the name stays A.B(9998).
		for (int nameAppend = 2; nameAppend < 9999 && fExistingDSDefIDs.contains(name); nameAppend++ ) {
			name = dsNameRelativeToHLQ + "(" + nameAppend + ")";
		}
		
		dsdef.setName(name);
		dsdef.setProjectArea(fProjectArea);
		dsdef.setDsName(dsNameRelativeToHLQ);
		dsdef.setRecordLength(Integer.toString(pdsInfo.getLrecl()));
		dsdef.setBlockSize(Integer.toString(pdsInfo.getBlksize()));
		dsdef.setRecordFormat(pdsInfo.getRecfm());
		dsdef.setPrimaryQuantity(Integer.toString(pdsInfo.getPrimary()));
		dsdef.setSecondaryQuantity(Integer.toString(pdsInfo.getSecondary()));
		dsdef.setSpaceUnits(pdsInfo.getSpaceUnit());
		dsdef.setDirectoryBlocks(Integer.toString(pdsInfo.getDirectoryBlock()));
		dsdef.setStorageClass(pdsInfo.getStorageClass());
		dsdef.setDsType(0);
		dsdef.setPrefixDSN(true);
		dsdef.setUsageType(0);
		dsdef.setDescription(NLS.bind(Messages.ZImportCommand_DATASET_DEFINITION_DESCRIPTION, Util.convertToDataSetName(pdsInfo)));
		// If saving is rejected, retry once with a name made unique by the item id
		if (!fDryRun) {
			boolean created = false;
			boolean retried = false;
			String relativeName = name;
			// The loop ends on a successful save or a throw. Permission and validation rejections
			// are caught before the general repository exception, which fails at once. A second
			// rejection of either kind fails, and the retry name is the definition name, an
			// underscore and its item UUID.
			for (int nameAppend = 1; !created; nameAppend++) {
				try {
					dsdef.setName(relativeName);
					client.saveSystemDefinition(dsdef, null);
					created = true;
				} catch (PermissionDeniedException ex) {
					if (retried) {
						fWriter.displayMessage(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_ERROR, dsdef.getName(), zFolderName));
						throw StatusHelper.wrap(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_ERROR, dsdef.getName(), zFolderName), ex, fStdErr);
					} else {
						relativeName = dsdef.getName() + "_" + dsdef.getItemId().getUuidValue();
						fWriter.displayMessage(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_INFORMATION, new String[] {dsdef.getName(), zFolderName, relativeName}));
						retried = true;
					}
				} catch (SystemDefinitionValidationException ex) {
					if (retried) {
						fWriter.displayMessage(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_ERROR, dsdef.getName(), zFolderName));
						throw StatusHelper.wrap(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_ERROR, dsdef.getName(), zFolderName), ex, fStdErr);
					} else {
						relativeName = dsdef.getName() + "_" + dsdef.getItemId().getUuidValue();
						fWriter.displayMessage(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_INFORMATION, new String[] {dsdef.getName(), zFolderName, relativeName}));
						retried = true;
					}
				} catch (TeamRepositoryException ex) {
					fWriter.displayMessage(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_ERROR, dsdef.getName(), zFolderName));
					throw StatusHelper.wrap(NLS.bind(Messages.ZImportCommand_DATASET_DEF_CREATION_ERROR, dsdef.getName(), zFolderName), ex, fStdErr);
				}
			}
		}
		// Added to both caches even in a dry run, under its final, possibly renamed name, so later
		// folders in the same run can match it and new names avoid it.
		fExistingDsDefs.add(dsdef);
		name = dsdef.getName();
		fExistingDSDefIDs.add(name); 
		fWriter.createdDataSetDefinition(name);
		return dsdef;
	}
	
	/**
	 * Constructs the appropriate exception type for what we're doing here
	 */
	protected CLIFileSystemClientException failure(String message, Throwable cause) {
		// Every local failure is built through this overridable hook.
		return StatusHelper.failure(message, cause);
	}
}
