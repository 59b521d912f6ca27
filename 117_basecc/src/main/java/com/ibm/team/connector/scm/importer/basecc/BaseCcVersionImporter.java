/*
 * Imports exported version history and folder snapshots from a data folder into one repository
 * component, working through a private workspace that flows to and from the target stream.
 * initializeImporter resolves the import folder and creates that workspace; doImport then handles
 * each exported configuration in turn. For each one it lays down the folder namespace and
 * snapshots it as a namespace baseline, replays file versions from per-element JSON lines, then
 * rebuilds the configuration's tree and delivers a baseline to the stream. Which version of an
 * element the workspace selects is controlled by accepting and discarding change sets, and merges
 * are committed from the resulting conflict reports. Several pieces of state are shared by all
 * these steps: the current-version map, the clone cache, the deferred accept and discard queues,
 * and the per-view baseline maps. serializeImportInfo records the results so a later run can reuse
 * them, and finalizeImporter delivers or deletes the workspace.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.client.JzLocation;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoComponent;
import com.ibm.team.connector.scm.client.JzRepoControllableResource;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.connector.scm.client.JzRepoStream;
import com.ibm.team.connector.scm.client.JzRepoVersionHistory;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.FileVersionParameters;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.UpdateFileVersion;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.UTF8InputStream;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentReplacementOp;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.client.IWorkspaceConnection.IDeleteOp;
import com.ibm.team.scm.client.IWorkspaceConnection.IDeleteSubtreeOp;
import com.ibm.team.scm.client.IWorkspaceConnection.IMarkAsMergedOp;
import com.ibm.team.scm.client.IWorkspaceConnection.ISaveOp;
import com.ibm.team.scm.client.IWorkspaceConnection.IUndoOp;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.client.interop.IWorkspaceConnectionInteropAdapter;
import com.ibm.team.scm.common.ConflictsProhibitOperationException;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.wvcm.Component;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList;
import javax.wvcm.ResourceList;
import javax.wvcm.ResourceList.ResponseIterator;
import javax.wvcm.Stream;
import javax.wvcm.VersionHistory;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class BaseCcVersionImporter {
    
	/**
	 * Pairs an element's universal selector with the repository item that now represents it.
	 * importNSOneEntry and commitItem queue these while a folder is imported, and recordCloneInfo
	 * writes them in one batch at the end of that folder.
	 */
	public static class CloneLinkageInfo {
		
		final String elementUSel;
		final IVersionableHandle jazzItemHandle;

        public CloneLinkageInfo(final String elementUSel, final IVersionableHandle jazzItemHandle) {
            this.elementUSel = elementUSel;
            this.jazzItemHandle = jazzItemHandle;
        }
	}
    
    /**
     * Result of commitFileOrSymlink: the versionable fetched at its committed after-state, and the
     * change set that holds it. The symbolic-link branch of commitItem keeps the change set so it
     * can be re-accepted after the namespace baseline replaces the workspace configuration.
     */
    static public class CommitResult {
        private final IVersionable ver;
        private final IChangeSet cset;
        public CommitResult(final IVersionable ver, final IChangeSet cset) {
            this.ver = ver;
            this.cset = cset;
        }
    }

    /**
     * Importer major version. Increment this when a change is not aware down-level.
     */
    public final static int importerMajorVersion = 1;
    
    /**
     * Importer minor version. Increment this when a change is forward aware (that is, up-level fields will be
     * ignored by a down-level importer.)
     */
    public final static int importerMinorVersion = 3;
    
    /**
     * Pattern yields year, month and day, a dot, then 24-hour time to the second. createImportInfo
     * formats the start timestamp of each ImportInfo with it.
     */
    public static final SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyyMMdd.HHmmss");

    /**
     * Reads the exportInfo file from the data folder as UTF-8 and checks its version against this
     * importer. A different major version is fatal (FORBIDDEN). A different minor version only
     * warns, because minor changes are meant to be ignorable by the other side. For example, an
     * export at 1.2 read by importer 1.3 logs a warning and is returned. A missing folder raises
     * IllegalArgumentException, and a missing file becomes a WvcmException with NOT_FOUND.
     */
    public static ExportInfo deserializeExportInfo(final String dataFolderPathname, final Feedback f) throws WvcmException {
        final File dataFolder = new File(dataFolderPathname);
        if (!dataFolder.exists()) {
            throw new IllegalArgumentException(Messages.BaseCcVersionImporter_ERROR_DATA_DIR_MISSING);
        }
        final File exportInfoFile = new File(dataFolder, "exportInfo");
        BufferedReader reader = null;
        ExportInfo exportInfo;
        try {
            reader = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(exportInfoFile));
            exportInfo = ExportInfo.deserialize(reader);
        } catch (final FileNotFoundException e) {
            throw new WvcmException(e.getMessage(), ReasonCode.NOT_FOUND, e);
        } finally {
            // Closing in finally releases the file even when deserialize throws; a failing close
            // is ignored so it cannot replace the real outcome.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        if (exportInfo.majorVersion != importerMajorVersion) {
            throw new WvcmException(
                    ImporterUtils.operationalMsg(Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_VER,
                                                 importerMajorVersion, exportInfo.majorVersion),
                    ReasonCode.FORBIDDEN);
        }
        if (exportInfo.minorVersion != importerMinorVersion) {
            f.notifyWarning(
                    ImporterUtils.operationalMsg(Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_MINOR_VER,
                                                 importerMinorVersion, exportInfo.minorVersion));
        }
        return exportInfo;
    }
    
    /**
     * Locations of the data, configuration and metadata files; doImport points them at each
     * exported configuration through setExportConfigInfo.
     */
    final ExportImportFiles files;
	final int directoriesReportingThreshold;
	final int versionsReportingThreshold;
	final String dataFolderPathname;
	final ExportInfo exportInfo;
	private final JzProvider jzProvider;
	private final Statistics stats;
	private final JzRepoComponent jzRepoComponent;
	/**
	 * Import record from an earlier run, or null on a first import; it drives baseline reuse in
	 * doImport and the workspace search in lookupPreviousWorkspaceFor.
	 */
	final ImportInfo previousImportInfo;
    final ITeamRepository repo;
    /**
     * Connection to the target stream; it is both the flow target of the importer workspace and
     * the receiver of the delivered baselines.
     */
    final IWorkspaceConnection streamConn;
    final IContributor importUser;
    final IConfiguration tgtConfig;  
    final File userMapFile;
    final String folderPath; // Root path of the import operation
    final IFolderHandle importFolder;
    final boolean tolerateSomeExceptions;
    /**
     * The importer workspace where all commits, accepts and discards happen; finalizeImporter sets
     * it to null after deleting the workspace.
     */
    IWorkspaceConnection wsConn = null;
    /**
     * Operation factory of wsConn, used for every save, delete, delete-subtree, merge and undo
     * operation committed here.
     */
    IWorkspaceConnection.IConfigurationOpFactory fac = null;
    /**
     * Adapter used to import and close change sets with the exported creation time and mapped
     * author, rather than the current time and login user.
     */
    IWorkspaceConnectionInteropAdapter workspaceConnectionInteropAdapter = null;
    /**
     * Per-element version trees and fetched versions, consulted to map version selectors to
     * repository states and change-set paths.
     */
    final VersionablesCache versionablesCache;
    /**
     * Baseline the workspace component is reset to before version replay and before the
     * configuration is rebuilt; it stays null until importNSEntries or doImport assigns it.
     */
    private IBaselineConnection nameSpaceBaseline;
    /**
     * View tag of the configuration being imported; it keys both baseline maps and labels the
     * folder change sets.
     */
    private String activeViewTag;

    /**
     * Caches versionable handle based on universal selector. The value may be cloned or not-yet-cloned version.
     * The current version is not necessarily available in working configuration while processing an import batch.
     * The map is cleared to conservatively update cache at the end of each import window.
     */
    private final Map<String, IVersionableHandle> versionableHandlesByElementUSel = new HashMap<String, IVersionableHandle>();
    
    /**
     * Element selector to linked repository item, filled from server lookups and from
     * recordCloneInfo. Unlike versionableHandlesByElementUSel, this class never clears it, so
     * links found for one view are reused by the next.
     */
    private final Map<String, IVersionableHandle> clonesCache = new HashMap<String, IVersionableHandle>();

    // Whether a baseline has been delivered to the stream; if not, finalizeImporter() delivers the workspace component.
    boolean baselineDelivered = false;
    /**
     * Hard cap for one accept call; getMaximumAcceptCSets takes the smaller of this and the
     * provider's limit.
     */
    public static final int MAX_ACCEPT_CSETS = 2048;

    /**
     * Change sets waiting to be accepted; commitDeferredAccepts empties it in chunks no larger
     * than the accept limit.
     */
    private final List<IChangeSetHandle> csDeferredToAccept = new ArrayList<IChangeSetHandle>();
    /**
     * Change sets waiting to be discarded; commitDeferredConfigChanges discards them only after
     * the accept queue has been emptied.
     */
    private final List<IChangeSetHandle> csDeferredToDiscard = new ArrayList<IChangeSetHandle>();
    // imported namespace baselines per view tag
    private final Map<String, String> importedNSBaselines = new HashMap<String, String>();
    // imported baselines per view tag
    private final Map<String, String> importedBaselines = new HashMap<String, String>();
    /**
     * Selectors of elements created fresh during this run; lookupDeleteChangeInfo skips the
     * history search for them, since they cannot have an earlier deleting change set.
     */
    private final USelSet newElements = new USelSet();
    
    private Map<String, IContributor> ccToJazzUserMap; // Rational ClearCase user name <==> Jazz user
    /**
     * Last directory count that was logged; it stops the same multiple of the threshold from being
     * logged again for each later non-folder entry.
     */
    int lastNumberOfDirectoriesReported;
    
    /**
     * Resolves the import folder in the stream configuration first, so a bad path fails before any
     * workspace exists. It then creates a workspace named after the export root selector, flowing
     * to and from the stream, and resolves the folder again inside it. If that second resolution
     * fails, the new workspace is deleted and any deletion error ignored before
     * IllegalArgumentException is thrown. A null importUser falls back to the logged-in
     * contributor, and repository errors come back wrapped as WvcmException.
     */
    public static BaseCcVersionImporter initializeImporter(final String dataFolderPathname,
    											   final Stream tgtStream,
    											   final Component tgtComp,
    											   final String folderPath,
    											   final IContributor importUser,
    												 	// Default to importer's login user
    											   final boolean tolerateSomeExceptions,
    											   final int dirReportThreshold,
    											   final int versionFileReportThreshold,
    											   final ExportInfo exportInfo,
    											   final ImportInfo importInfo,
    											   final Feedback f) throws WvcmException {
    	final JzProvider jzProvider = (JzProvider) tgtStream.workspaceProvider();
        final JzRepoComponent jzRepoComponent =
                (JzRepoComponent) jzProvider.lookup(tgtComp.location(), null);
        final IComponent jazzComponent = jzRepoComponent.getComponentItem(null);
        final IWorkspaceConnection streamConn =
                ((JzRepoStream) jzProvider.lookup(tgtStream.location(), null)).getConnection(null);
        try {
            final IConfiguration tgtConfigInStream = streamConn.configuration(jazzComponent);
            final IFolderHandle compRootFolderHandle = jazzComponent.getRootFolder();
            final IPath startingPath = new Path(folderPath);
            final IFolderHandle importFolderInStream = (IFolderHandle) tgtConfigInStream.resolvePath(
            		compRootFolderHandle, startingPath.segments(), JzProvider.getMonitor(f, 20));
            if (importFolderInStream == null) {
                throw new IllegalArgumentException(NLS.bind(
                        Messages.BaseCcVersionImporter_ERROR_FAILED_TO_RESOLVE_FOLDER, folderPath));
            }
            final ITeamRepository repo = jzProvider.getRepo();
            final IWorkspaceManager workMan = SCMPlatform.getWorkspaceManager(repo);
            // The workspace owner is always the logged-in contributor; only the author fallback
            // for unmapped users can differ.
            final IContributor myImportUser = (importUser == null) ? repo.loggedInContributor() : importUser;
            // each component importer creates its own importer workspace
            final String workspaceName = String.format("ImporterWorkspace %s",
                                                       ImporterUtils.uniquify(exportInfo.exportRootElementUSel));
            final IWorkspaceConnection wsConn =
                    workMan.createWorkspace(repo.loggedInContributor(), 
                                            workspaceName,
                                            Messages.BaseCcVersionImporter_LABEL_WORKSPACE_DESC,
                                            streamConn,
                                            streamConn,
                                            JzProvider.getMonitor(f, 10));
            ImporterUtils.logCompleted(NLS.bind(
                    Messages.BaseCcVersionImporter_INFO_CREATED_WS, workspaceName), f);
            final IConfiguration tgtConfig = wsConn.configuration(jazzComponent);
            // The folder handle is resolved again in the workspace configuration because all later
            // commits and path lookups work there, not in the stream.
            final IFolderHandle importFolder = (IFolderHandle) tgtConfig.resolvePath(
                    compRootFolderHandle,
                    startingPath.segments(),
                    JzProvider.getMonitor(f, 20));
            if (importFolder == null) {
                try {
                    workMan.deleteWorkspace(wsConn.getResolvedWorkspace(), null);
                    ImporterUtils.logCompleted(NLS.bind(Messages.BaseCcVersionImporter_INFO_DELETED_WS, workspaceName), f);
                } catch (final Exception e) {
                    // ignore
                }
                throw new IllegalArgumentException(NLS.bind(
                        Messages.BaseCcVersionImporter_ERROR_FAILED_TO_RESOLVE_FOLDER, folderPath));
            }
            final ExportImportFiles files = new ExportImportFiles(dataFolderPathname, exportInfo, 0);
        
            final BaseCcVersionImporter result = new BaseCcVersionImporter(files,
                                                           exportInfo,
                                                           jzRepoComponent,
                                                           streamConn,
                                                           myImportUser,
                                                           wsConn,
                                                           tgtConfig,
                                                           folderPath,
                                                           importFolder,
                                                           tolerateSomeExceptions,
                                                           dirReportThreshold,
                                                           versionFileReportThreshold,
                                                           importInfo);
            return result;
        } catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }


    /**
     * Copies its collaborators and derives the repository, statistics, version cache and operation
     * factory. It throws IllegalStateException when the workspace connection cannot adapt to the
     * interop adapter, because every change set imported with an exported timestamp and author
     * goes through that adapter.
     */
    private BaseCcVersionImporter(final ExportImportFiles files,
						   final ExportInfo exportInfo,
						   final JzRepoComponent jzRepoComponent,
						   final IWorkspaceConnection streamConn,
						   final IContributor importUser,
						   final IWorkspaceConnection wsConn,
						   final IConfiguration tgtConfig,
						   final String folderPath,
						   final IFolderHandle importFolder,
						   final boolean tolerateSomeExceptions,
						   final int dirReportThreshold,
						   final int versionFileReportThreshold,
						   final ImportInfo importInfo) throws WvcmException {
        this.files = files;
        this.dataFolderPathname = files.dataFolderPathname; // convenience
        this.userMapFile = files.userMapFile; // convenience
        this.stats = new Statistics(dataFolderPathname);
        this.exportInfo = exportInfo;
        this.jzProvider = jzRepoComponent.provider();
        this.jzRepoComponent = jzRepoComponent;
        this.repo = jzProvider.getRepo();
        this.importUser = importUser;
        this.streamConn = streamConn;
        this.wsConn = wsConn;
        this.tgtConfig = tgtConfig;
        this.folderPath = folderPath;
        this.importFolder = importFolder;
        this.tolerateSomeExceptions = tolerateSomeExceptions;
        this.directoriesReportingThreshold = dirReportThreshold;
        this.versionsReportingThreshold = versionFileReportThreshold;
        this.previousImportInfo = importInfo;
        this.versionablesCache = new VersionablesCache(jzProvider, tgtConfig.component());
        this.fac = wsConn.configurationOpFactory();
        
        workspaceConnectionInteropAdapter = (IWorkspaceConnectionInteropAdapter)
            wsConn.getAdapter(IWorkspaceConnectionInteropAdapter.class);
        if (workspaceConnectionInteropAdapter == null) {
        	throw new IllegalStateException(Messages.BaseCcVersionImporter_ERROR_WORKSPACECONNECTIONINTEROPADAPTER);
        }
    }

    public Statistics statistics() {
        return stats;
    }

    /**
     * Builds an ImportInfo snapshot of this run: start time, component, stream and repository
     * URIs, both per-view baseline maps, and the URIs of importer workspaces. The workspace URIs
     * of the previous import are copied into a new set before the current workspace is added, so
     * the previous ImportInfo keeps its own set. When wsConn is null because finalizeImporter
     * deleted it, the previous set is passed through unchanged.
     */
    public ImportInfo createImportInfo(final String baselineName, final String baselineComment) throws WvcmException {
        final String startTimestamp = longDateFormat.format(new Date());
        final String component = jzRepoComponent.getComponentItem(null).getName();
        final IItemHandle compHandle = JzRepoResource.getItemHandle(jzProvider, jzRepoComponent.location());
        final String componentUri = JzRepoResource.getCurrentItemLocationUriString(compHandle);
        final ITeamRepository repo = jzProvider.getRepo();
        final String repositoryUri = repo.getRepositoryURI();
        final IItemHandle streamHandle = streamConn.getResolvedWorkspace().getItemHandle();
        final String stream = streamConn.getResolvedWorkspace().getName();
        final String streamUri = JzRepoResource.getCurrentItemLocationUriString(streamHandle);
        Set<String> workspaceUris = (previousImportInfo != null) ? previousImportInfo.workspaceUris : new HashSet<String>();
        if (wsConn != null) {
        	workspaceUris = new HashSet<String>(workspaceUris);   // copy since previously came from ImportInfo
            final String uri = JzRepoResource.getCurrentItemLocationUriString(wsConn.getResolvedWorkspace().getItemHandle());
            workspaceUris.add(uri);
        }
        return new ImportInfo(importerMajorVersion,
                              importerMinorVersion,
                              startTimestamp,
                              component,
                              baselineComment,
                              folderPath,
                              baselineName,
                              repositoryUri,
                              stream,
                              importedNSBaselines,
                              importedBaselines,
                              componentUri,
                              streamUri,
                              workspaceUris);
    }

    public void serializeImportInfo(final String baselineName, final String baselineComment) throws WvcmException {
        serializeImportInfo(createImportInfo(baselineName, baselineComment));
    }
    
    /**
     * Writes the record as UTF-8 to the import info file, replacing earlier contents. An
     * IOException becomes a FORBIDDEN WvcmException, and the writer is flushed and closed in
     * finally whether or not serialization succeeded.
     */
    public void serializeImportInfo(final ImportInfo importInfo) throws WvcmException {
        PrintWriter importInfoWriter = null;
        try {
            importInfoWriter = new PrintWriter(files.importInfoFile, "UTF-8");
            importInfo.serialize(importInfoWriter);
        } catch (final IOException e) {
            throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_WRITE, files.importInfoFile), ReasonCode.FORBIDDEN, e);
        } finally {
            if (importInfoWriter != null){
                importInfoWriter.flush();
                importInfoWriter.close();
            }
        }
    }
    
    
    /**
     * Does nothing while the workspace still has active change sets, so unfinished work is neither
     * delivered nor deleted. Otherwise, if createConfigurationAndBaseline never delivered a
     * baseline, the workspace component replaces the stream's component without backup baselines.
     * The workspace is deleted only when deleteWorkspace is set and the provider does not ask to
     * keep it. wsConn is then null, so this must be the last call that needs the workspace.
     */
    public void finalizeImporter(final boolean deleteWorkspace, final Feedback f) throws WvcmException {
        try {
            if (wsConn.activeChangeSets().size() == 0) {
            	if (!baselineDelivered) {
    	            f.notifyActive(Messages.BaseCcVersionImporter_INFO_DELIVERING);
    	            // deliver the workspace component back to the stream
                    final IComponentReplacementOp op = wsConn.componentOpFactory().replaceComponent(tgtConfig.component(),
                                                                                                    wsConn,
                                                                                                    false);
                    streamConn.applyComponentOperationsWithoutBackupBaselines(Collections.singletonList(op),
                                                                              JzProvider.getMonitor(f, 90));
            	}
	            if (deleteWorkspace && !jzProvider.keepVersionImporterWorkspace()) {
	                final IWorkspaceManager workMan = SCMPlatform.getWorkspaceManager(repo);
	                final String workspaceName = wsConn.getResolvedWorkspace().getName();
	                workMan.deleteWorkspace(wsConn.getResolvedWorkspace(), null);
	                ImporterUtils.logCompleted(NLS.bind(Messages.BaseCcVersionImporter_INFO_DELETED_WS, workspaceName), f);
	                wsConn = null;
	            }
            }
        } catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Compares the workspace with the stream and delivers every outgoing change set from that
     * report in one call.
     */
    protected void deliver() throws TeamRepositoryException {
    	final IChangeHistorySyncReport report = wsConn.compareTo(streamConn, 0, Collections.emptyList(), null);
        wsConn.deliver(streamConn, report, Collections.emptyList(), report.outgoingChangeSets(), null);
    }

    /**
     * Creates a change set, commits a single delete of the item into it and closes it at once.
     * importNSOneEntry adds the returned handle to its accept list, so the deletion survives when
     * the workspace is reset to the namespace baseline.
     */
    public IChangeSetHandle commitDelete(final IVersionableHandle versionableHandle, final String changeSetComment, final Feedback f) 
    		throws TeamRepositoryException {
    	final IChangeSetHandle csh = wsConn.createChangeSet(tgtConfig.component(),
    			changeSetComment,
                true,
                JzProvider.getMonitor(f, 30));
    	wsConn.commit(csh,
    	        Collections.singletonList(fac.delete(versionableHandle)),
    	        JzProvider.getMonitor(f, 80));
        wsConn.closeChangeSets(Collections.singletonList(csh), JzProvider.getMonitor(f, 90));
        return csh;
    }

    /**
     * Resolves a path relative to the import folder, not the component root. The result is null
     * when nothing is at that path, and IllegalStateException is thrown when a non-folder is
     * there. ensureFolderExistsInConfig relies on the null result to find an unused temporary
     * name.
     */
    public IFolderHandle lookupFolderHandle(final IPath path, final Feedback f) throws WvcmException {
        final String pathString = path.toPortableString();
        IFolderHandle result = null;
        try {
            final IVersionableHandle handle = tgtConfig.resolvePath(importFolder,
                                                                 path.segments(),
                                                                 JzProvider.getMonitor(f, 10));
            if (handle != null) {
                if (!(handle instanceof IFolderHandle)) {
                    throw new IllegalStateException(NLS.bind(
                            Messages.BaseCcVersionImporter_ERROR_PARENT_IS_NOT_A_FOLDER,
                                                             pathString));
                }
                result = (IFolderHandle) handle;
            }
            return result;
        } catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    /**
     * An empty relative path denotes the import folder itself. Any other folder is found through
     * its element's linked item, first in clonesCache and then by a server lookup. A folder whose
     * element has no link yet raises IllegalStateException, so a folder's own entry must be
     * imported before the ChildMap that fills it.
     */
    public IFolderHandle getFolderHandle(final ChildMap importMap, final Feedback f) throws WvcmException {
        IFolderHandle importParentHandle = null;
        if (JzProvider.EMPTY_STRING.equals(importMap.relativePortablePathname)) {
            importParentHandle = importFolder;
        } else {
            IVersionableHandle clone = clonesCache.get(importMap.folderElementUSel);
            if (clone == null) {
            	final Map<String, IVersionableHandle> clones = lookupClones(Collections.singletonList(importMap.folderElementUSel), f);
            	clone = clones.get(importMap.folderElementUSel);
            }
            if (clone == null) {
                throw new IllegalStateException(NLS.bind(
                			Messages.BaseCcVersionImporter_ERROR_PARENT_DOES_NOT_EXIST,
                			importMap.relativePortablePathname));
            }
            importParentHandle = (IFolderHandle) clone;
        }
        return importParentHandle;
    }

    /**
     * Streams the version's bytes from the named zip entry and uploads them together with the
     * predecessor's content hash; a first version passes null. When the target delimiter is
     * anything but NONE, the stream is wrapped in a converter that decodes with the version's
     * charset and rewrites line endings, so the uploaded bytes already carry that delimiter. Any
     * exception is wrapped, and the entry stream is closed in finally.
     */
    public IFileContent createFileContent(final ImportParameters.FileVersionParameters creationOp, final ContentHash predContentHash, final ZipFile dataZip, final Feedback f) throws WvcmException {
        InputStream stream = null;
        try {
            final FileLineDelimiter lineDelimiterToUse = JzProvider.getLineDelimiter(creationOp.lineSep);
            final ZipEntry zipEntry = dataZip.getEntry(creationOp.versionDataSource);
            stream = dataZip.getInputStream(zipEntry);
            if (!FileLineDelimiter.LINE_DELIMITER_NONE.equals(lineDelimiterToUse)) {
                final LineDelimiterVerifier conversionStream = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(
                        stream, creationOp.charsetName, lineDelimiterToUse);
                stream = new ReaderToInputStream(conversionStream);
            }
            final IFileContent result = JzRepoControllableResource.uploadContent(repo,
                                                                                 creationOp.charsetName,
                                                                                 lineDelimiterToUse,
                                                                                 predContentHash,
                                                                                 stream,
                                                                                 JzProvider.getMonitor(f, 90));
            return result;
        } catch (final Exception e) {
            throw JzProvider.wrapException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Stores one attribute into the property map through ImporterUtils, passing null and the given
     * count through unchanged.
     */
    private void putAttributeProperty(final Map<String, String> properties, final String name, final String value, final int count) {
		ImporterUtils.putAttributeToProperties(properties, null, name, value, count);
    }

    /**
     * Fills a working copy from the export parameters: uploaded content, timestamp, executable bit
     * and content type, then user properties and import metadata. The metadata covers the branch,
     * the version and element selectors, the version name, the original creator and the optional
     * activity and predecessors. Attributes are merged over the properties in a fresh map, so
     * creationOp.properties itself is not modified. Merge predecessors get numbered property
     * names; two entries become the base name with suffix _0 and _1. Returns the uploaded content.
     */
    protected IFileContent initializeFileVersion(final IFileItem item, final ImportParameters.FileVersionParameters creationOp, final ContentHash predContentHash, final ZipFile dataZip, final Feedback f) throws WvcmException {
        final IFileContent content = createFileContent(creationOp, predContentHash, dataZip, f.nest(10));
        // creationTime is taken as milliseconds since the epoch, as Date(long) expects.
        item.setFileTimestamp(new Date(creationOp.creationTime));
        item.setExecutable(creationOp.isExecutable);
        item.setContentType(creationOp.contentType);
        item.setContent(content);
        Map<String, String> properties = creationOp.properties;
        final Map<String, String> attributes = creationOp.attributes;
        if (attributes != null) {
        	final Map<String, String> newProps = new HashMap<String, String>();
        	if (properties != null) {
        		newProps.putAll(properties);
        	}
        	properties = newProps; 
        	for (final Map.Entry<String, String> entry : attributes.entrySet()) {
        		putAttributeProperty(properties, entry.getKey(), entry.getValue(), 0);
        	}
        }
        setScmUserProperties(item, properties, f);
        ImporterUtils.setScmUserPropertyBeyondLimit(item, ImporterUtils.PN_BRTYPE_DISPLAYNAME, creationOp.branchName, f);
        ImporterUtils.setScmUserProperty(item, ImporterUtils.PN_VERSION_UNIVERSAL_SELECTOR, creationOp.versionUSel, f);
        ImporterUtils.setScmUserPropertyBeyondLimit(item, ImporterUtils.PN_VERSION_NAME, creationOp.versionName, f);
        ImporterUtils.setScmUserPropertyBeyondLimit(item, ImporterUtils.PN_VERSION_ORIGINAL_CREATOR, creationOp.changeSetUser, f);
        ImporterUtils.setScmUserProperty(item, ImporterUtils.PN_ELEMENT_UNIVERSAL_SELECTOR, creationOp.elementUSel, f);
        if (creationOp.activityName != null) {
        	ImporterUtils.setScmUserPropertyBeyondLimit(item, ImporterUtils.PN_ACTIVITY_NAME, creationOp.activityName, f);
        }
        // Original predecessor selectors are kept only as properties; the actual repository
        // predecessor is the version this working copy was made from.
        if (creationOp.origPred != null) {
	        ImporterUtils.setScmUserPropertyBeyondLimit(item, ImporterUtils.PN_ORIGINAL_PREDECESSOR, creationOp.origPred, f);
		}
		if (creationOp.origMergePreds != null) {
			for (int index = 0; index < creationOp.origMergePreds.size(); index++) {
				final String nfMergePred = creationOp.origMergePreds.get(index);
				ImporterUtils.setScmUserPropertyBeyondLimit(item, 
						new PropertyNameList.PropertyName<String>(ImporterUtils.PN_ORIGINAL_MERGE_PREDECESSORS.getNamespace(), 
								ImporterUtils.PN_ORIGINAL_MERGE_PREDECESSORS.getName() + '_' + index), 
								nfMergePred, f);
			}
		}
		return content;
    }

    /**
     * Writes each entry through setScmUserPropertyX; a null map leaves the item unchanged.
     */
    public void setScmUserProperties(final IVersionable item, final Map<String, String> properties, final Feedback f) throws WvcmException {
        if (properties != null) {
            final Iterator<Map.Entry<String, String>> iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                final Entry<String, String> entry = iterator.next();
                ImporterUtils.setScmUserPropertyX(item, entry.getKey(), entry.getValue(), f);
            }
        }
    }
    
    /**
     * Maps a source user name to a contributor. Names missing from the map fall back to
     * importUser, so unknown authors are attributed to the importing user. The map is created by
     * loadAndValidateUserMap, which must run first.
     */
    public IContributor getContributor(final String eventUser) {
    	IContributor iContributor = ccToJazzUserMap.get(eventUser);
        if (iContributor == null) {
        	iContributor = importUser;
        }
        return iContributor;
    }
    
    /**
     * Rebuilds the user map from the user map file, read as UTF-8 properties of source user name
     * to repository user id. An empty value maps to importUser with a warning. A non-empty id must
     * resolve to a contributor; otherwise the whole load fails with FORBIDDEN, so one bad line
     * stops the import before any commit. When debug logging is on, each resulting pair is logged.
     */
    public void loadAndValidateUserMap(final Feedback f) throws WvcmException{
        ccToJazzUserMap = new HashMap<String, IContributor>();
        final Properties ccToJazzUserProp = new Properties();
        try {
            final BufferedReader reader = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(userMapFile));
            ccToJazzUserProp.load(reader);
            reader.close();
        } catch (final IOException e) {
            throw new WvcmException(ImporterUtils.operationalMsg(
                    Messages.BaseCcVersionImporter_ERROR_FAILED_TO_LOAD_USERMAP, "userMap.properties"), ReasonCode.FORBIDDEN, e);
        }
        final ITeamRepository repo = jzProvider.getRepo();
        for (final Enumeration ccUserNames = ccToJazzUserProp.propertyNames(); ccUserNames.hasMoreElements();) {
            final String ccUserName = (String) ccUserNames.nextElement();
            final String jazzUserName = ccToJazzUserProp.getProperty(ccUserName);
            // Properties.getProperty cannot return null for a name taken from propertyNames, so
            // only the empty value needs a special case.
            if (jazzUserName.equals(JzProvider.EMPTY_STRING)) {
                f.notifyWarning(NLS.bind(
                        Messages.BaseCcVersionImporter_WARN_DEFAULT_USER,
                        ccUserName, importUser.getName()));
                ccToJazzUserMap.put(ccUserName, importUser);
                continue;
            }
            IContributor jazzUser = null;
            try {
                jazzUser = repo.contributorManager().fetchContributorByUserId(jazzUserName, null);
            } catch(final ItemNotFoundException e){
                throw new WvcmException(ImporterUtils.operationalMsg(
                        Messages.BaseCcVersionImporter_ERROR_JAZZ_USER_NOT_FOUND, jazzUserName,
                        ccUserName), ReasonCode.FORBIDDEN, e);
            } catch(final TeamRepositoryException e) {
                throw new WvcmException(Messages.BaseCcVersionImporter_ERROR_TEAM_SVR, ReasonCode.FORBIDDEN, e);
            }
            ccToJazzUserMap.put(ccUserName, jazzUser);
        }
        f.notifyCompleted(NLS.bind(
                Messages.BaseCcVersionImporter_INFO_USERMAP_VALIDATED,
                "userMap.properties", ccToJazzUserMap.size()));
        // log out mapping information
        final Log log = LoggingFeedback.getLog();
        // The log text is built only when debug logging is on, since it calls getName on each
        // mapped contributor.
        if (log.isDebugEnabled()) {
            final StringBuffer buf = new StringBuffer();
            for (final Iterator<String> ccUserNameIter = ccToJazzUserMap.keySet().iterator(); ccUserNameIter.hasNext();) {
                final String ccUserName = ccUserNameIter.next();
                final IContributor jazzUser = (IContributor) ccToJazzUserMap.get(ccUserName);
                buf.append(ccUserName);
                buf.append(", ");
                buf.append(jazzUser.getName());
                buf.append("\n");
            }
            log.debug(NLS.bind("The mapping information (Rational ClearCase user, Jazz user) is:\n{0}",
                    buf.toString()));
        }
    }
    
    /**
     * Create a new file version in given element, in a path relative to the import root folder.
     * @param op Import parameters
     * @param stats Statistics gatherer
     * @param f Feedback sink
     * @return Created version
     * @throws WvcmException
     */
    public IFileItem createVersion(final ImportParameters.UpdateFileVersion op, final Statistics stats, final Feedback f) throws WvcmException {
        try {
            long startTime = System.nanoTime();
            Assert.isTrue(!op.predVerUSelectors.isEmpty(),
                    NLS.bind(
                            Messages.BaseCcVersionImporter_ERROR_NO_PRED_VER,
                            op.relativePortablePathString, op.versionName));
            IFileItem item = createVersionWithOneVersionWithoutAlteringConfigIfPossible(startTime, op, stats, f);
            if (item != null) {
                return item;
            }
            f.notifyActive(NLS.bind(
                    Messages.BaseCcVersionImporter_INFO_CREATING_FILE_VER,
                    op.relativePortablePathString,
                    op.versionName));
            final List<String> predVerUSels = reorderMergePredecessors(op.elementUSel, op.predVerUSelectors, f);
            // remove(0) takes the primary predecessor out, so the list keeps only the versions
            // still to be merged in.
            final String expectedPredVerUSel = predVerUSels.remove(0);
            // Selecting the primary predecessor suspends the element's current line, so the saved
            // working copy lands on top of it without a conflict.
            final IFileItem predVer = doAlterConfigToSelectVersionIfNecessary(op.elementUSel, expectedPredVerUSel, f);
            item = (IFileItem) getWorkingCopy(predVer);
            final ContentHash predContentHash = predVer.getContent().getHash();
            final ZipFile zipFile = new ZipFile(new File(dataFolderPathname, op.dataFileRelativePathname));
            initializeFileVersion(item, op, predContentHash, zipFile, f);
            stats.incrementFileVersions();
            // fileVersionsDuration excludes merge duration
            if (!predVerUSels.isEmpty()) {
                stats.fileVersionsDuration += System.nanoTime() - startTime;
                item = createVersionWithMerges(item, op, expectedPredVerUSel, predVerUSels, stats, f);
            } else {
                item = (IFileItem) commitFileOrSymlink(item, op, fac.save(item), f).ver;
                stats.fileVersionsDuration += System.nanoTime() - startTime;
            }

            return item;
        } catch (final IOException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    // Optimize merge in some cases
    private IFileItem createVersionWithOneVersionWithoutAlteringConfigIfPossible(long startTime, final ImportParameters.UpdateFileVersion op, 
    		final Statistics stats, final Feedback f) 
    		throws WvcmException {
    	try {
	    	if (op.predVerUSelectors.size() != 2) {
	    		return null;
	    	}
	    	
	        IVersionable currentVersion = lookupCurrentVersion(op.elementUSel, f);
	        // optimization condition #1: do this only if a current version is present
	        final VersionInfoManager vtree = versionablesCache.getVersions(op.elementUSel, f);
	    	if (currentVersion == null) {
	    		return null;
	    	}
	    	final String one = op.predVerUSelectors.get(0);
	    	final IVersionableHandle oneHandle = vtree.lookupVersionableHandle(one);
	    	final String theOther = op.predVerUSelectors.get(1);
	    	final IVersionableHandle theOtherHandle = vtree.lookupVersionableHandle(theOther);
	    	
	    	String mergeSrcVerUSel = null;
	    	String primaryPredVerUSel = null;
	    	IVersionableHandle mergeSrcVersionHandle = null;
	    	IVersionableHandle primaryPredVersionHandle = null;
	    	
	    	if (oneHandle != null && oneHandle.sameStateId(currentVersion) ) {
	    		mergeSrcVerUSel = one;
	    		mergeSrcVersionHandle = oneHandle;
	    		primaryPredVerUSel = theOther;
	    		primaryPredVersionHandle = theOtherHandle;
	    	} else if (theOtherHandle != null && theOtherHandle.sameStateId(currentVersion)) {
	    		mergeSrcVerUSel = theOther;
	    		mergeSrcVersionHandle = theOtherHandle;
	    		primaryPredVerUSel = one;
	    		primaryPredVersionHandle = oneHandle;
	    	}
	    	
	    	if (mergeSrcVerUSel == null) {
	    		return null;
	    	}
	    	// optimization condition #2: previous and next both are present
	    	if (versionablesCache.lookupVersion(mergeSrcVersionHandle, f) == null 
	    			|| versionablesCache.lookupVersion(primaryPredVersionHandle, f) == null) {
	    		return null;
	    	}
	    	
	    	// optimization condition #3:
	    	// check if mergeSrcVerUSel is on the prev's ancestry path. If yes, decline to follow the optimization.
	    	if (isVersionInThePathToRoot(op.elementUSel, mergeSrcVerUSel, primaryPredVerUSel, f)) {
	    		return null;
	    	}

	        final String mergeSrcVerName = ImporterUtils.lookupScmUserProperty(
					versionablesCache.lookupVersion(mergeSrcVersionHandle, f), ImporterUtils.PN_VERSION_NAME);
			f.notifyActive(NLS.bind(Messages.BaseCcVersionImporter_INFO_CREATING_FILE_MERGE_VER,
					op.relativePortablePathString, op.versionName, mergeSrcVerName));

	    	// The primary is selected without suspending the current line, so both histories stay
	    	// in the configuration and the workspace reports a conflict for the element.
	    	currentVersion = doAlterConfigIfNecessaryToSelectConflictingVersion(op.elementUSel, primaryPredVerUSel, f);
	    	
	    	// Time spent so far counts as merge time; the clock then restarts so version creation
	    	// is measured separately.
	    	long newStartTime = System.nanoTime();
	    	stats.mergesDuration += (newStartTime - startTime);
	    	startTime = newStartTime;
	    	
	    	final IFileItem predVer = (IFileItem) versionablesCache.lookupVersion(primaryPredVersionHandle, f);
	        IFileItem item = (IFileItem) getWorkingCopy(predVer);
	        final ContentHash predContentHash = predVer.getContent().getHash();
	        final ZipFile zipFile = new ZipFile(new File(dataFolderPathname, op.dataFileRelativePathname));
	        
	        initializeFileVersion(item, op, predContentHash, zipFile, f);
	        
	        newStartTime = System.nanoTime();
	        stats.fileVersionsDuration += (newStartTime - startTime);
	        startTime = newStartTime;

	        // The save operation is built but not committed alone: when a conflict is reported it
	        // is wrapped in a merge operation against the conflict's selected and proposed states,
	        // otherwise it is committed as a plain save.
	        final IWorkspaceConnection.ISaveOp saveOp = fac.save(item); // wait for merge op before commit
    		final Iterator<IItemConflictReport> conflicts = wsConn.conflictReport(tgtConfig.component()).conflicts().iterator();
            if (conflicts.hasNext()) {
            	final IItemConflictReport report = conflicts.next();
            	final IConfigurationOp mergeOp = fac.merge(saveOp, report.getSelectedContributorState(), report.getProposedContributorState());
    	        item = (IFileItem) commitFileOrSymlink(item, op, mergeOp, f).ver;
    	    	// Only the merge branch increments the merge count and adds to merge time; the
    	    	// plain branch adds to version time instead.
    	    	stats.merges++;
    	        stats.mergesDuration += (System.nanoTime() - startTime);
            } else {
    	        item = (IFileItem) commitFileOrSymlink(item, op, saveOp, f).ver;
    	        stats.fileVersionsDuration += (System.nanoTime() - startTime);
            }
	        stats.incrementFileVersions();
	        return item;
        } catch (final IOException e) {
            throw JzProvider.wrapException(e);
        } catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
	}

    
    // Order merge predecessors such that dependencies are respected.
    private List<String> reorderMergePredecessors(final String elementUSel, final List<String> predVerUSels, final Feedback f) throws WvcmException {
    	if (predVerUSels.size() > 1) {
    		final List<String> result = new ArrayList<String> ();
    		for (final String ver: predVerUSels) {
    			final IVersionable version = versionablesCache.lookupVersion(elementUSel, ver, f);
    			if (version == null) {
    				return new ArrayList<String> (predVerUSels);
    			}
    			int index = -1;
	    		for (int i=0; i< result.size(); i++) {
	    			final String prevVer = result.get(i);
	    			if (isVersionInThePathToRoot(elementUSel, prevVer, ver, f)) {
	    				index = i;
	    				break;
	    			}
	    		}
	    		if (index != -1) {
	    			result.add(index, ver);
	    		} else {
	    			result.add(ver);
	    		}
	    	}
	    	return result;
    	} else {
    		return new ArrayList<String>(predVerUSels);
    	}
    }

    /**
     * Commits the new version's save into one open change set. For each remaining predecessor it
     * then selects that predecessor without suspending the current line, so the element conflicts,
     * and commits a merge built on the same save operation into the same change set. A missing
     * predecessor or a missing conflict gives a warning and is skipped. The change set is closed
     * with the exported creation time and mapped author, and its after-state becomes both the
     * element's current version and a version cache entry.
     */
    private IFileItem createVersionWithMerges(final IFileItem item,
					   final ImportParameters.UpdateFileVersion op, final String primaryPredVerUSel, final List<String> predVerUSels, final Statistics stats, final Feedback f) throws WvcmException {
        try {
            long startTime = System.nanoTime();
            final String versionName = ImporterUtils.lookupScmUserProperty(item,
                                                                      ImporterUtils.PN_VERSION_NAME);
    		String changeSetComment = getChangeSetComment(op);
    		// setCommentProperty returns the comment that is then used for the change set, which
    		// may differ from the one passed in.
    		changeSetComment = ImporterUtils.setCommentProperty(item, changeSetComment, f);
	        final IChangeSetHandle changeSetHandle =
	            wsConn.createChangeSet(tgtConfig.component(),
	                                   changeSetComment,
	                                   false,
	                                   JzProvider.getMonitor(f, 10));
	        final IWorkspaceConnection.ISaveOp saveOp = fac.save(item); // wait for merge op before commit
	        wsConn.commit(changeSetHandle, Collections.singletonList(saveOp), JzProvider.getMonitor(f, 20));
	        // Updating the cache right after the save lets later lookups in the merge loop see the
	        // in-progress state of the element.
	        versionablesCache.update(saveOp.getItemHandle(), changeSetHandle, f.nest());
	        
	        final Iterator<String> predVerUSelIter = predVerUSels.iterator();

            while (predVerUSelIter.hasNext()) {
		        final String mergeSrcVerUSel = predVerUSelIter.next();
                final IFileItem otherPredVer = (IFileItem) 
                        versionablesCache.lookupVersion(op.elementUSel, mergeSrcVerUSel, f.nest());

        		if (otherPredVer == null) {
        			f.notifyWarning(ImporterUtils.operationalMsg(
        					Messages.BaseCcVersionImporter_WARN_NO_MERGE_SOURCE,
        					mergeSrcVerUSel));
        			continue;
        		}
        		
                final String mergeSrcVerName = ImporterUtils.lookupScmUserProperty(
    					otherPredVer, ImporterUtils.PN_VERSION_NAME);
    			f.notifyActive(NLS.bind(Messages.BaseCcVersionImporter_INFO_MERGING_IN_WITH_VERS_NAME,
    					mergeSrcVerName));
    			// revalidate configuration cache
    			versionableHandlesByElementUSel.remove(op.elementUSel);
    			// merge in the next version, and then commit the solution
		        doAlterConfigIfNecessaryToSelectConflictingVersion(op.elementUSel, mergeSrcVerUSel, f);
		        final Iterator<IItemConflictReport> conflicts = wsConn.conflictReport(tgtConfig.component()).conflicts().iterator();
		        versionableHandlesByElementUSel.remove(op.elementUSel);
		        if (!conflicts.hasNext()) {
		        	f.notifyWarning(NLS.bind(Messages.BaseCcVersionImporter_ERROR_NO_MERGE_CONFLICT_WITH_MRG_SRC_VERS_NAME_AND_MRG_TGT_VERS_NAME,
		        			mergeSrcVerName, versionName));
		        	continue;
		        }
		        final IItemConflictReport mergeReport = conflicts.next();
		        final IConfigurationOp mergeOp = fac.merge(saveOp, mergeReport.getSelectedContributorState(), mergeReport.getProposedContributorState());
			    wsConn.commit(changeSetHandle, Collections.singletonList(mergeOp), JzProvider.getMonitor(f, 50));
				versionablesCache.update(saveOp.getItemHandle(), changeSetHandle, f.nest());
			    stats.merges++;
            }

        	// Closing through the interop adapter records the exported creation time and mapped
        	// author instead of the time of closing.
        	final IChangeSet changeSet = workspaceConnectionInteropAdapter.closeChangeSet(changeSetHandle,
						op.creationTime,
						getContributor(op.changeSetUser),
						JzProvider.getMonitor(f, 80));
        	final IChange change = ImporterUtils.getRelevantChange(changeSet, saveOp.getItemHandle());
    		final IVersionableHandle afterState = change.afterState();
        	final IFileItem mergedItem = (IFileItem) tgtConfig.fetchCompleteItem(afterState, JzProvider.getMonitor(f, 90));
            versionableHandlesByElementUSel.put(op.elementUSel, (IVersionableHandle) mergedItem.getStateHandle());
            versionablesCache.update(op.elementUSel, op.versionUSel, mergedItem, changeSet, f.nest(99));
            stats.mergesDuration += (System.nanoTime() - startTime);
        	return mergedItem;
        } catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
	/**
	 * Overload with no time offset, so the change set carries exactly the exported creation time.
	 */
	public CommitResult commitFileOrSymlink(final IVersionable item,
			final ImportParameters parameters,
			final IConfigurationOp configOp,
			final Feedback f) throws WvcmException {
		return commitFileOrSymlink(item, parameters, configOp, 0L, f);
	}

    /**
     * A null or empty exported comment is replaced by a hint in parentheses: the version name for
     * file-version parameters, otherwise the relative path. A version named v7 without a comment
     * gets "(v7)".
     */
    public String getChangeSetComment(final ImportParameters op) {
        String changeSetComment = op.changeSetComment;
        if (changeSetComment == null || changeSetComment.isEmpty()) {
            final String hint = (op instanceof FileVersionParameters) ?  ((FileVersionParameters) op).versionName : op.relativePortablePathString;
            changeSetComment = String.format("(%s)", hint);
        }
        return changeSetComment;
    }

	/**
	 * Imports a single-operation change set with the exported creation time plus the fudge factor
	 * and the mapped author. It then finds this item's change and rejects a mark-as-merged
	 * operation whose change lists no merge states. It fetches the after-state and records it as
	 * the element's current version. For file-version parameters the version cache is updated too,
	 * so later predecessor lookups find this version by its selector.
	 */
	public CommitResult commitFileOrSymlink(final IVersionable item,
			final ImportParameters parameters,
			final IConfigurationOp configOp,
			final long creationTimeFudgeFactor,
			final Feedback f) throws WvcmException {
        try {
    		final IComponentHandle componentHandle = tgtConfig.component();
    		String changeSetComment = getChangeSetComment(parameters);
    		changeSetComment = ImporterUtils.setCommentProperty(item, changeSetComment, f);
    		final IContributor contributor = getContributor(parameters.changeSetUser);
    		final IImportChangeSetResult result = workspaceConnectionInteropAdapter.importChangeSet
    		(componentHandle, 
    				changeSetComment,
    				Collections.singletonList(configOp),
    				parameters.creationTime + creationTimeFudgeFactor, 
    				contributor,
    				JzProvider.getMonitor(f, 90));
        	final IChangeSet changeSet = result.getChangeSet();
        	final IChange relevantChange = ImporterUtils.getRelevantChange(changeSet, item);
        	if (configOp instanceof IMarkAsMergedOp && relevantChange.mergeStates().isEmpty()) {
        		throw new IllegalStateException("commited a mergeOp, but the resulting change has an empty merge list");
        	}

    		final IVersionableHandle afterState = relevantChange.afterState();
        	final IVersionable committedItem = tgtConfig.fetchCompleteItem(afterState, JzProvider.getMonitor(f, 90));
        	versionableHandlesByElementUSel.put(parameters.elementUSel, afterState);
        	if (parameters instanceof ImportParameters.FileVersionParameters) {
        		versionablesCache.update(parameters.elementUSel, ((ImportParameters.FileVersionParameters)parameters).versionUSel, committedItem, changeSet, f.nest(99));
        	}
        	return new CommitResult(committedItem, changeSet);
        } catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }

    
    /**
     * Commits into a change set supplied by the caller, which stays open for further folder
     * operations. The update report is searched for this item's new state. If none is found, null
     * is stored, which lookupCurrentVersion treats like a missing entry and looks up again. The
     * item passed in is returned, not a refetched version.
     */
    public IVersionable commitFolder(final IVersionable item, 
    		final ImportParameters parameters,
    		final IConfigurationOp configOp, 
    		final IChangeSetHandle csh,
    		final Feedback f) throws WvcmException {
        try {
	        final IUpdateReport report = wsConn.commit(csh, Collections.singleton(configOp), JzProvider.getMonitor(f, 90));
	        final Iterator<IItemUpdateReport> it = report.updates().iterator();
	        IVersionableHandle afterState = null;
	        while (it.hasNext()) {
	        	final IItemUpdateReport itemReport = it.next();
				if (item.sameItemId(itemReport.item())) {
					afterState = itemReport.getNewCurrentState();
					break;
				}
	        }
	        
	    	// Value will be null if elementUSel to version unresolvable. Careful consideration is needed in use.
        	versionableHandlesByElementUSel.put(parameters.elementUSel, afterState);
        	return item;
        } catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    // returns the first change set if it is still active
    private IChangeSetHandle lookupChangeSetforFolders(final List<IChangeSetHandle> cshAddition, final Feedback f) throws WvcmException{
    	IChangeSetHandle cshFolders = null;
    	if (cshAddition.size() > 0){
    		cshFolders = cshAddition.get(0);
    		try {
				IChangeSet fetchedCSet = (IChangeSet)repo.itemManager().fetchCompleteItem(cshFolders, 0,
						  JzProvider.getMonitor(f, 100));
				if (!fetchedCSet.isActive()){
	    			cshFolders = null;
	    		}
			} catch(TeamRepositoryException tre) {
				throw JzProvider.wrapException(tre);
			}
    	}
    	return cshFolders;
    }
    
    /**
     * A new active change set labelled with the active view tag is inserted at position 0, which
     * is where lookupChangeSetforFolders looks for it.
     */
    private IChangeSetHandle lookupOrCreateChangeSetforFolders(final List<IChangeSetHandle> cshAddition, final Feedback f) throws WvcmException{
    	IChangeSetHandle cshFolders = lookupChangeSetforFolders(cshAddition, f.nest(50));
    	if (cshFolders == null){
    		try {
    			cshFolders = wsConn.createChangeSet(
                        tgtConfig.component(), 
                        NLS.bind(
                        		Messages.BaseCcVersionImporter_INFO_CREATING_NS_CONFIG_FOR_BL, activeViewTag), 
                        		true, JzProvider.getMonitor(f, 100));
    		}catch(TeamRepositoryException tre) {
    			throw JzProvider.wrapException(tre);
    		}
    		cshAddition.add(0, cshFolders);
    	}
    	return cshFolders;
    }
    
    /**
     * Builds the namespace for the current view. It imports all folder entries, resets the
     * workspace to the namespace baseline, and immediately re-accepts only the change sets
     * gathered in cshAddition. It then snapshots a baseline named after the base name plus
     * "_Namespace" (base "rel" gives "rel_Namespace") and records its URI under the view tag.
     * Change sets committed meanwhile but not listed in cshAddition do not reach that baseline.
     */
    private void importNamespaceEntries(final File configurationFile, final String baselineBasename,
            final Statistics stats, final Feedback f) throws WvcmException {
    	final List<IChangeSetHandle> cshAddtion = new ArrayList<IChangeSetHandle>();
        importNSEntries(configurationFile, stats, cshAddtion, false, f.nest(80));
        replaceWsConfigWithNameSpaceConfig(f.nest(85));
    	accept(cshAddtion, false, f.nest(87));
    	final String baselineName = baselineBasename + "_Namespace";
    	nameSpaceBaseline = createBaselineInternal(baselineName, JzProvider.EMPTY_STRING, f.nest(100));
    	importedNSBaselines.put(activeViewTag, JzRepoResource.getCurrentItemLocationUriString(nameSpaceBaseline.getBaseline()));
    }
    
    /**
     * Ensures a baseline to fall back to before any change. If none is set yet, the workspace's
     * basis baseline is used, unless the workspace has outgoing change sets against it; then a new
     * baseline is created first so those changes are kept. Each line of the configuration file is
     * one ChildMap, imported folder by folder. Whether reading finishes or fails, the folder
     * change set is closed if still open. WvcmException and runtime exceptions pass through
     * unchanged; anything else is wrapped.
     */
    private void importNSEntries(final File configurationFile, final Statistics stats, 
    		final List<IChangeSetHandle> cshAddition, final boolean noFileRootVersions, final Feedback f) throws WvcmException {
        try {
            final Gson gson = new Gson();
            ExportImportFiles.ensureFileExist(configurationFile);
            if (nameSpaceBaseline == null) {
                final IBaselineHandle basis = wsConn.getComponentInfo(tgtConfig.component()).basis();
                final IChangeHistorySyncReport activityReport = wsConn.compareToBaseline(basis,
                                                                                         JzProvider.getMonitor(f, 1));
                // Create a baseline if there are outgoing change-sets
                if (activityReport.outgoingChangeSets(tgtConfig.component()).size() > 0) {
                	nameSpaceBaseline = createBaselineInternal(Messages.BaseCcVersionImporter_INFO_BASELINE_BEFORE_IMPORT,
                	                                   JzProvider.EMPTY_STRING,
                	                                   f.nest(1));
                }
                else {
                    final IWorkspaceManager workspaceManager = jzProvider.getWorkspaceManager();
                    nameSpaceBaseline = workspaceManager.getBaselineConnection(basis, JzProvider.getMonitor(f, 5));
                }
            }
            final BufferedReader input = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(configurationFile));
            Throwable rootCause = null;
            try {
                for (String line; (line = input.readLine()) != null;) {
                    final ChildMap importMap = gson.fromJson(line, ChildMap.class);
                    importNSOneFolder(importMap, stats, cshAddition, noFileRootVersions, f.nest());
                }
            } catch (final Throwable te) {
                rootCause = te;
                throw te;
            } finally {
                input.close();
                try {
                	final IChangeSetHandle csh = lookupChangeSetforFolders(cshAddition, f.nest(98));
                	if (csh != null) {
                		wsConn.closeChangeSets(Collections.singleton(csh), JzProvider.getMonitor(f, 99));
                	}
                } catch (Throwable tre) {
                	// report the original failure, if there is one, rather than this one
                	throw rootCause != null ? rootCause : tre;
                }
            }
        } catch (WvcmException we) {
			throw we;
		} catch (RuntimeException re) {
			throw re;
        } catch (final Throwable e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    /**
     * Imports one folder's entries. Linked items of all entries are looked up in one batch and
     * cached, the linked versions present in the configuration are fetched, and the target
     * folder's current children are loaded by name. After each entry its link leaves the remaining
     * map, and the remaining versions are fetched again only if the entry reported a change to the
     * configuration. Links for new or adopted items are written in one batch at the end.
     */
    private void importNSOneFolder(final ChildMap importMap, final Statistics stats,
								final List<IChangeSetHandle> cshAddition, final boolean noFileRootVersions, final Feedback f) throws WvcmException {
        f.notifyActive(NLS.bind(
            Messages.BaseCcVersionImporter_INFO_IMPORTING_TO_FOLDER_WITH_PATHNAME, importMap.relativePortablePathname));
        final Map<String, FileSystemEntry> incomingMap = importMap.data;
        final List<String> elementUSels = extractElementUSels(incomingMap.values());
        final Map<String, IVersionableHandle> clonesByElementUSel = lookupClones(elementUSels, f.nest(10));
        clonesCache.putAll(clonesByElementUSel);
        List<IVersionable> clonesInConfiguration = doFetchCloneVersions(clonesByElementUSel, f.nest(20));
        final IFolderHandle targetFolderHandle = getFolderHandle(importMap, f.nest(20));
		final Map<String, IVersionable> currentChildMapWithFetchedItems = doFetchChildren(targetFolderHandle, f.nest(30));
		final List<CloneLinkageInfo> pendingCloneInfoList = new ArrayList<CloneLinkageInfo>();
        for (final Entry<String, FileSystemEntry> entry: incomingMap.entrySet()) {
            final String elementUSel = entry.getValue().creationParameters.elementUSel;
            final IVersionableHandle cloneHandle = clonesByElementUSel.get(elementUSel);
            final IVersionable cloneVersionInConfiguration = (cloneHandle == null)
            		? null
            		: (IVersionable)ItemUtil.findItem(cloneHandle, clonesInConfiguration);
            // Snapshot of the version counter; if importing the entry leaves it unchanged, no new
            // root version was created and the existing one is counted as reused.
            final int fileVersions = stats.fileVersions;
            boolean configCacheUpdate = importNSOneEntry(stats, targetFolderHandle, entry, currentChildMapWithFetchedItems, cloneHandle, cloneVersionInConfiguration,
            							pendingCloneInfoList, cshAddition, noFileRootVersions, f.nest());
    		if (entry.getValue().kind == FileSystemEntry.Kind.FileConfigurationEntry && entry.getValue().rootVersionParameters != null) {
    			if (fileVersions == stats.fileVersions && !noFileRootVersions) {
    				f.notifyActive(NLS.bind(
    						Messages.BaseCcVersionImporter_INFO_REUSING_VERSION,
    						entry.getValue().rootVersionParameters.versionName));
    				stats.fileVersionsReused++;
    			}
    		}
    		clonesByElementUSel.remove(elementUSel);
    		if (configCacheUpdate) {
	    		clonesInConfiguration = doFetchCloneVersions(clonesByElementUSel, f.nest());
    		}
    		// Logs when the directory count reaches a multiple of the threshold not yet logged.
    		// With threshold 100, counts 100 and 200 are logged once each, even though several
    		// entries may pass while the count sits at 100.
    		if (directoriesReportingThreshold > 0 && stats.directories > 0) {
    			if (stats.directories > lastNumberOfDirectoriesReported && stats.directories % directoriesReportingThreshold == 0) {
    				ImporterUtils.logCompleted(NLS.bind(Messages.BaseCcVersionImporter_INFO_IMPORTED_FOLDERS_WITH_COUNT,
    						stats.directories), f);
    				lastNumberOfDirectoriesReported = stats.directories;
    			}
    		}
        }
        recordCloneInfo(pendingCloneInfoList, f.nest(90));
    }

    /**
     * Fetches the complete versions of all remaining linked items in one call from the working
     * configuration; importNSOneFolder then matches them to entries with ItemUtil.findItem.
     */
    private List<IVersionable> doFetchCloneVersions(final Map<String, IVersionableHandle> clonesByElementUSel, final Feedback f) throws WvcmException {
        try {
			final List<IVersionable> versions = tgtConfig.fetchCompleteItems(new ArrayList<IVersionableHandle>(clonesByElementUSel.values()),  JzProvider.getMonitor(f, 90));
			return versions;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Keeps the iteration order of the entries, because lookupClones pairs its responses with
	 * requests by position.
	 */
	private List<String> extractElementUSels(final Collection<FileSystemEntry> values) {
        final List<String> results = new ArrayList<String>(values.size());
        for (final FileSystemEntry e : values) {
            results.add(e.creationParameters.elementUSel);
        }
        return results;
    }

    /**
     * Queries links for all selectors at once and asserts one response per request, since
     * responses are paired with requests by position. Every found history must belong to this
     * component. Null responses are dropped, so a missing key means the element has no link. For
     * example, requests [a, b, c] with responses [h1, null, h3] give {a: h1, c: h3}.
     */
    private Map<String, IVersionableHandle> lookupClones(final List<String> elementUSels, final Feedback f) throws WvcmException {
        final List<JzRepoVersionHistory> clones = ImporterUtils.lookupClones(jzProvider, elementUSels, f);
        final int requestSize = elementUSels.size();
        final int responseSize = clones.size();
        Assert.isTrue(requestSize == responseSize,
                    NLS.bind(
                        "internal error: requested clone info for {0} items, but got {1} responses", 
                        requestSize,
                        responseSize));
        validateComponent(clones);
        final List<IVersionableHandle> versionables = getVersionables(clones, f.nest(80));
        final Map<String, IVersionableHandle> results = new HashMap<String, IVersionableHandle>(responseSize);
    	final Iterator<String> requestIt = elementUSels.iterator();
		final Iterator<IVersionableHandle> responseIt = versionables.iterator();
		while (requestIt.hasNext()) {
            final String elementUSel = requestIt.next();
            final IVersionableHandle handle = responseIt.next();
            if (handle != null) {
                results.put(elementUSel, handle);
            }
    	}
    	return results;
    }

	
	/**
	 * Each found version history must lie in this importer's component; otherwise CONFLICT is
	 * raised naming the other component, which means those elements were imported elsewhere. A
	 * null list or null entries are skipped.
	 */
	private void validateComponent(final List<JzRepoVersionHistory> vhs) throws WvcmException  {
		if (vhs == null) {
			return;
		}
		final JzLocation compLocOpt = jzRepoComponent.location();
		for (final JzRepoVersionHistory vh : vhs) {
			if (vh == null) {
				continue;
			}
			final JzLocation compLocVh = ((JzLocation)vh.location()).getComponentLocation();
			if (!compLocOpt.equals(compLocVh)) {
				throw new WvcmException(
					ImporterUtils.operationalMsg(Messages.BaseCcVersionImporter_ERROR_CC_FILES_HAVE_BEEN_IMPORTED_PREVIOUSLY, 
						InteropUtilities.doReadProperty(
							jzProvider.component(compLocVh), Component.DISPLAY_NAME, (Feedback)null)),
					ReasonCode.CONFLICT);
			}
		}
	}


	/**
	 * Keeps a null in each position whose history is null, so the list stays aligned with the
	 * request list.
	 */
	private List<IVersionableHandle> getVersionables(final List<JzRepoVersionHistory> vhs, final Feedback f) throws WvcmException {
        final List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>(vhs.size());
        final SrvcFeedback sf = new SrvcFeedback(f.nest());
        for (final JzRepoVersionHistory vh : vhs) {
        	final IVersionableHandle itemHandle = (vh == null) ? null : (IVersionableHandle)vh.getItemHandle(sf);
			handles.add(itemHandle);
        }
        return handles;
    }
    
    
    /**
     * Returns null and changes nothing when the folder item is found in the configuration. When it
     * is not found, the folder is restored under the import root with the first free name
     * tempFolder_0, tempFolder_1 and so on. It is rebuilt from its creation state, tagged with its
     * selector when one is known, and committed into the shared folder change set.
     * doUpdateCurrentMap marks a restored folder unreferenced so it is removed again later.
     */
    private IFolder ensureFolderExistsInConfig(final IFolderHandle folderHandle, final List<IChangeSetHandle> cshAddition, final Feedback f) 
    		throws WvcmException {
        IFolder result = null;
        // folderHandle: jazz folder handle of the folder to make sure exists in current working configuration
        //   if not, it is restored under a temporary name in the import folder
        try {
        	tgtConfig.fetchCompleteItem(folderHandle, JzProvider.getMonitor(f, 10));
    	} catch (final ItemNotFoundException e) {
            int i = 0;
            String newFolderName = "tempFolder_" + i;
            while (true) {
                // Stops at the first temporary name that resolves to nothing under the import
                // folder.
                if (lookupFolderHandle(new Path(newFolderName), f) == null) {
                    break;
                }
                newFolderName = "tempFolder_" + ++i;
            }
            final String folderElemUSel = ImporterUtils.lookupClone(jzProvider, tgtConfig.component(), folderHandle, f.nest(30));
            f.notifyActive(
                    NLS.bind(Messages.BaseCcVersionImporter_INFO_RESTORE_FOLDER,
                            folderElemUSel == null ? JzProvider.EMPTY_STRING : folderElemUSel, newFolderName));
            final VersionInfoManager vim = VersionInfoManager.create(folderElemUSel == null ? JzProvider.EMPTY_STRING : folderElemUSel, jzProvider, folderHandle, f.nest(50));
	        final IVersionable folder =
	            (IVersionable) versionablesCache.lookupVersion(vim.creationState, f.nest(70)).getWorkingCopy();
            folder.setName(newFolderName);
            folder.setParent(importFolder);
            if (folderElemUSel != null) {
                ImporterUtils.setScmUserProperty(folder, ImporterUtils.PN_ELEMENT_UNIVERSAL_SELECTOR, folderElemUSel, f.nest(80));
            }
            // The parameters carry the current time as creation time, since a restored folder has
            // no exported timestamp.
            final Map<String, String> props = Collections.emptyMap();
            final ImportParameters param = new ImportParameters(
                    folderElemUSel == null ? JzProvider.EMPTY_STRING : folderElemUSel,
                    new Path(newFolderName),
                    JzProvider.EMPTY_STRING,
                    JzProvider.EMPTY_STRING,
                    new Date().getTime(),
                    props);
            final IChangeSetHandle csh = lookupOrCreateChangeSetforFolders(cshAddition, f.nest(85));
            result = (IFolder) commitFolder(folder, param,
                    fac.save(folder), csh, f.nest(100));
    	} catch (final TeamRepositoryException tre) {
    		throw JzProvider.wrapException(tre);
    	}
    	return result;
    }
    
    
    
    // this is for namespace operations only
	public boolean importNSOneEntry(
            final Statistics stats, final IFolderHandle targetFolderHandle, final Entry<String, FileSystemEntry> entry,
            final Map<String, IVersionable> currentChildMapWithFetchedItems, IVersionableHandle cloneHandle, final IVersionable cloneInConfiguration,
            final List<CloneLinkageInfo> pendingCloneInfoList, final List<IChangeSetHandle> cshAddition, final boolean noFileRootVersions, final Feedback f) throws WvcmException {
    	boolean needConfigCacheUpdate = false;
        try {
            long startTime = System.nanoTime();
            final String importBindingName = entry.getKey();
            final IVersionable existingEntry = currentChildMapWithFetchedItems.get(importBindingName);
            final FileSystemEntry e = entry.getValue();
            final FileSystemEntry.Kind importEntryKind = e.kind;
            final String elementUSel = e.creationParameters.elementUSel;
			boolean importWithTempName = false;
            if (existingEntry != null) {
            	final String existingElementUSel = ImporterUtils.lookupScmUserProperty(existingEntry, ImporterUtils.PN_ELEMENT_UNIVERSAL_SELECTOR);
            	// Same selector under the same binding name: the existing child is this element,
            	// so at most a link is recorded and nothing is committed.
            	if (elementUSel.equals(existingElementUSel)) {
                	if (cloneHandle == null) {
                		// existing entry belongs to the element: link it as the clone
		    	        pendingCloneInfoList.add(new CloneLinkageInfo(elementUSel, 
		    	        		(IVersionableHandle)existingEntry.getItemHandle()));
                		return needConfigCacheUpdate;
                	} else if (ItemUtil.equivItemRef(cloneHandle, existingEntry)) {
	            		// Previously imported: no commit is required because the same element version is present in the configuration 
	            		return needConfigCacheUpdate;
            		} else {
            			importWithTempName = true; // element clones different item
            		}
            	} else {
        			// If entry is an actual directory without a universal selector, set it.
        			if (existingElementUSel == null && existingEntry instanceof IFolderHandle && 
        					importEntryKind == FileSystemEntry.Kind.Folder) {
        		        final IVersionable existingEntryCopy = (IVersionable) existingEntry.getWorkingCopy();
        		        ImporterUtils.setScmUserProperty(existingEntryCopy, ImporterUtils.PN_ELEMENT_UNIVERSAL_SELECTOR, elementUSel, f);
        		        commitFolder(existingEntryCopy, e.creationParameters,
        		                     fac.save(existingEntryCopy),
        		                     lookupOrCreateChangeSetforFolders(cshAddition, f.nest()),
        		                     f);
        		        pendingCloneInfoList.add(new CloneLinkageInfo(elementUSel, (IVersionableHandle)existingEntry.getItemHandle()));
        		        return needConfigCacheUpdate;
        			}
        			// the binding name is taken by another item;
        			// use a temp name to commit the item without the problem, then rename later
        			importWithTempName = true;
            	}
            }
            
            IVersionable item = null;
            boolean setVersionImporterMetadata = true;  // ensures that new item is associated with the import uSel, even if renamed
            if (cloneHandle != null) {
	        	setVersionImporterMetadata = false;  // already known due to clone
	        	// The linked item is already in the configuration; for a file only its creation
	        	// state's parent folder must exist, so that the file can later be re-selected
	        	// there.
	        	if (cloneInConfiguration != null) {
	        		item = cloneInConfiguration;
	        		final VersionInfoManager.VersionAndChangeSet info = lookupCreationState(elementUSel, f.nest(43));
		        	if (info != null) {
			        	if (importEntryKind == FileSystemEntry.Kind.FileConfigurationEntry) {
		    	            final IVersionable creationItem = versionablesCache.lookupVersion(info.versionableHandle, f.nest(45));
		    	            // ensure the parent directory exists
		    	            ensureFolderExistsInConfig(creationItem.getParent(), cshAddition, f.nest(48));
			        	}
		        	} else {
			        	// no creation state in this workspace:
		        		// remove the item from the configuration and recreate it from the clone
		        		cshAddition.add(commitDelete(item, Messages.BaseCcVersionImporter_INFO_NO_VERS_IMP_METADATA_SO_REMOVE_FROM_CONFIG, f.nest(44)));
				        setVersionImporterMetadata = true;  // will set new import uSel to this cloned element
				        item = createVersionOfffClone(elementUSel, importEntryKind, e, startTime, importBindingName, stats, f);
		        	}
	        	} else {
                    if (importEntryKind == FileSystemEntry.Kind.Folder) {
                        setVersionImporterMetadata = true;  // will set new import uSel to this cloned element
                        item = createVersionOfffClone(elementUSel, importEntryKind, e, startTime, importBindingName, stats, f);
                    } else {
		        		// look for the change set that deleted the element in this workspace
		        		VersionInfoManager.VersionAndChangeSet info = lookupDeleteChangeInfo(elementUSel, cloneHandle, f.nest(40));
			        	if (info != null) {
				        	// The deleting change set is discarded immediately rather than through
				        	// the deferred queue, so the restored item can be fetched right away.
				        	wsConn.discardChangeSets(false, Collections.singletonList(info.csHandle), JzProvider.getMonitor(f, 45));
				        	item = versionablesCache.lookupVersion(info.versionableHandle, f.nest(50));
				        	needConfigCacheUpdate = true; // discarding may have altered clone information in this configuration
			        	} else {
			        		info = lookupCreationState(elementUSel, f.nest(43));
				        	if (info != null) {
					        	// no delete state in this workspace
					            item = versionablesCache.lookupVersion(info.versionableHandle, f.nest(45));
					            if (importEntryKind == FileSystemEntry.Kind.FileConfigurationEntry) {
			    		            // ensure the parent directory exists
                                    ensureFolderExistsInConfig(item.getParent(), cshAddition, f.nest(48));
                                    // With noFileRootVersions, the file's creation change set is
                                    // not accepted and nothing is committed for this entry.
                                    if (noFileRootVersions) {
                                        return needConfigCacheUpdate;
                                    }
					            }
	                            // The creation change set is accepted at once; a symbolic link's
	                            // creation change set is also added to cshAddition, so it is
	                            // accepted again after the namespace baseline replaces the
	                            // configuration.
	                            wsConn.accept(0,
	                                    Collections.singletonList(info.csHandle), null,
	                                    JzProvider.getMonitor(f, 50));
					            if (importEntryKind == FileSystemEntry.Kind.SymbolicLink) {
					            	cshAddition.add(info.csHandle);
					            }
				        	} else {
				        		// neither delete nor create state: recreate from the clone
				                setVersionImporterMetadata = true;
					        	item = createVersionOfffClone(elementUSel, importEntryKind, e, startTime, importBindingName, stats, f);
				        	}
			        	}
                    }
	        	}
            } else {  // cloneHandle == null: starting item creation
	            // A fresh item of the matching type is created; an unexpected kind leaves item
	            // null, so nothing is committed for that entry.
	            switch (importEntryKind) {
	            case Folder:
	            	item = (IFolder) IFolder.ITEM_TYPE.createItem();
	                break;
	            case SymbolicLink:
	            	item = (ISymbolicLink) ISymbolicLink.ITEM_TYPE.createItem();
	                break;
	            case FileConfigurationEntry:
	            	item = (IFileItem) IFileItem.ITEM_TYPE.createItem();
	                break;
	            default:
	                break;
	            }
	            item = setFields(importEntryKind, item, startTime, importBindingName, e, stats, f.nest(60));
                // remember new elements so that their delete history is not searched
                newElements.add(elementUSel);
            }
            if (item != null) {
                item = commitItem(item, targetFolderHandle, entry, cloneHandle,
                		pendingCloneInfoList, cshAddition, setVersionImporterMetadata, importWithTempName, f.nest(99));
				// Recording the item under its name lets later entries of the same folder see that
				// binding as taken; linked files that keep another parent are not recorded.
				if (targetFolderHandle.sameItemId(item.getParent())) {
					currentChildMapWithFetchedItems.put(item.getName(), item);
				}
            }
            return needConfigCacheUpdate;
        } catch (final IOException e) {
        	throw JzProvider.wrapException(e);
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
    }

    /**
     * When setVersionImporterMetadata is true, tags the item with its selector and a
     * creation-state flag, and queues newly created items for linking. Any item except an already
     * linked file is renamed or moved into the target folder. A temporary name is the uniquified
     * binding name joined with the selector. Only working copies are committed: a symbolic link in
     * its own change set that is added to cshAddition, a file in its own change set built from its
     * root version parameters, and a folder in the shared folder change set.
     */
    protected IVersionable commitItem(IVersionable item,
                                      final IFolderHandle targetFolderHandle,
                                      final Entry<String, FileSystemEntry> entry,
                                      final IVersionableHandle cloneHandle,
                                      final List<CloneLinkageInfo> pendingCloneInfoList,
                                      final List<IChangeSetHandle> cshAddition,
                                      final boolean setVersionImporterMetadata,
                                      final boolean importWithTempName,
                                      final Feedback f) throws WvcmException {
        final String importBindingName = entry.getKey();
        final FileSystemEntry e = entry.getValue();
        final FileSystemEntry.Kind importEntryKind = e.kind;
        final String elementUSel = e.creationParameters.elementUSel;
        if (setVersionImporterMetadata) {
            ImporterUtils.setScmUserProperty(item, ImporterUtils.PN_ELEMENT_UNIVERSAL_SELECTOR, elementUSel, f.nest(65));
            ImporterUtils.setScmUserProperty(item, ImporterUtils.PN_CREATION_STATE, Boolean.TRUE.toString(), f.nest(67));
            
            if (cloneHandle == null) {
                // Accumulate newly created element for successful linkage
                pendingCloneInfoList.add(new CloneLinkageInfo(elementUSel,
                        (IVersionableHandle) item.getItemHandle()));
            }
        }
        if (importEntryKind != FileSystemEntry.Kind.FileConfigurationEntry
                || cloneHandle == null) {
            // A file element that is already cloned keeps its binding name.
            final String bindingName = importWithTempName
                    ? ImporterUtils.uniquify(importBindingName + elementUSel)
                    : importBindingName;
            String currentName = item.getName();
            IFolderHandle currentParent = item.getParent();
            boolean renameRequired = !currentName.equals(bindingName);
            boolean moveRequired = !ItemUtil.equivItemRef(targetFolderHandle, currentParent);
            if (renameRequired || moveRequired) {
                // Linked items come from the configuration and are not editable, so a working copy
                // is taken before renaming. Unlike the static getWorkingCopy, this keeps their
                // user properties.
                if (cloneHandle != null) {
                    item = (IVersionable) item.getWorkingCopy();
                }
                if (renameRequired) {
                    item.setName(bindingName);
                }
                if (moveRequired) {
                    item.setParent(targetFolderHandle);
                }
            }
        }
        // An untouched item that is still not a working copy needs no commit and is returned as it
        // is.
        if (item.isWorkingCopy()) {
            switch (importEntryKind) {
                case SymbolicLink:
                    final CommitResult res = commitFileOrSymlink(item,
                                            e.creationParameters,
                                            fac.save(item),
                                            f.nest(99));
                    cshAddition.add(res.cset);
                    item = res.ver;
                    break;
                case FileConfigurationEntry:
                    item = commitFileOrSymlink(item,
                                          e.rootVersionParameters,
                                          fac.save(item),
                                          f.nest(99)).ver;
                    break;
                default:
                    final IChangeSetHandle cshFolders = lookupOrCreateChangeSetforFolders(cshAddition, f.nest(98)); 
                    item = commitFolder(item, e.creationParameters,
                                 fac.save(item),
                                 cshFolders,
                                 	  f.nest(99));
            }
            
        }
        return item;
    }
    
    
    /**
     * Rebuilds an element from the oldest state in which it was added, and throws
     * IllegalStateException when no such state is known. The working copy has its user properties
     * cleared before the export entry's fields are applied.
     */
    protected IVersionable createVersionOfffClone(final String elementUSel, final FileSystemEntry.Kind importEntryKind, final FileSystemEntry e, long startTime, final String importBindingName, final Statistics stats, final Feedback f)
			throws WvcmException, ZipException, IOException {
		VersionInfoManager.VersionAndChangeSet info;
		IVersionable item;
		info = lookupOldestAddState(elementUSel, f.nest(55));
		if (info == null) 
			throw new IllegalStateException();
		item = versionablesCache.lookupVersion(info.versionableHandle, f.nest(56));
		item = getWorkingCopy(item);
		item = setFields(importEntryKind, item, startTime, importBindingName, e, stats, f.nest(57));
		return item;
	}


	/**
	 * Applies export data by kind, counting statistics and duration from startTime. A folder is
	 * only counted. A symbolic link gets its target, directory flag, timestamp and properties. A
	 * file requires root version parameters; without them the error reports that earlier export
	 * segments were not imported first. The file's data zip must exist, and its content is
	 * uploaded with no predecessor hash. Other kinds pass through unchanged.
	 */
	protected IVersionable setFields(final FileSystemEntry.Kind importEntryKind,
									 final IVersionable item, long startTime, final String importBindingName, final FileSystemEntry e, final Statistics stats,
									 final Feedback f) throws WvcmException, ZipException, IOException {
		IVersionable current;
		current = item;
		switch (importEntryKind) {
		case Folder:
		    f.notifyActive(NLS.bind(Messages.BaseCcVersionImporter_INFO_CREATING_FOLDER,
		                            importBindingName));
		    final IFolder folderItem = (IFolder) current;
		    stats.directories++;
		    stats.directoriesDuration += System.nanoTime() - startTime;
		    current = folderItem;
		    break;
		case SymbolicLink:
		    final ImportParameters.CreateSymbolicLink csl = e.csl;
		    final String target = csl.target;
		    f.notifyActive(NLS.bind(
		                        Messages.BaseCcVersionImporter_INFO_CREATING_SYMLINK,
		                        importBindingName, target));
		    final ISymbolicLink symLink = (ISymbolicLink) current;
		    symLink.setTarget(target);
		    symLink.setIsDirectoryLink(csl.targetIsFolder);
		    symLink.setLinkTimestamp(new Date(csl.creationTime));
		    setScmUserProperties(symLink, csl.properties, f);
		    current = symLink;
		    stats.symbolicLinks++;
		    stats.symbolicLinksDuration += System.nanoTime() - startTime;
		    break;
		case FileConfigurationEntry:
		    final ImportParameters.FileVersionParameters creationOp = e.rootVersionParameters;
    		if (creationOp == null) {
    			throw new WvcmException(ImporterUtils.operationalMsg(
			        Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_MAIN_ZERO, 
			        e.creationParameters.relativePortablePathString, exportInfo.prevDirs.toString()),
			        ReasonCode.FORBIDDEN);
    		}
		    final File dataFile = new File(dataFolderPathname, creationOp.dataFileRelativePathname);
		    Assert.isTrue(dataFile.exists(), NLS.bind("data file must exist: {0}", dataFile.getAbsolutePath()));
		    final ZipFile zipFile = new ZipFile(dataFile);
		    f.notifyActive(NLS.bind(
		                        Messages.BaseCcVersionImporter_INFO_CREATING_FILE,
		                        creationOp.relativePortablePathString));
		    final IFileItem file = (IFileItem) current;
		    initializeFileVersion(file, creationOp, null, zipFile, f.nest());
		    current = file;
		    stats.files++;
		    stats.fileVersions++;
		    final long duration = System.nanoTime() - startTime;
		    stats.filesDuration += duration;
		    stats.fileVersionsDuration += duration;
		    // With threshold 50, a line is logged when the version count reaches 50, 100 and so
		    // on.
		    if (versionsReportingThreshold > 0 && stats.fileVersions > 0) {
		        if (stats.fileVersions % versionsReportingThreshold == 0) {
		            ImporterUtils.logCompleted(NLS.bind(Messages.BaseCcVersionImporter_INFO_IMPORTED_VERSIONS_WITH_COUNT,
		                    stats.fileVersions), f);
		        }
		    }
		    break;
		default:
		    break;
		}
		return current;
	}
    
	/**
	 * For elements not created in this run, reads only the most recent history entry of the linked
	 * item in the component history, then asks the element's version tree whether that change set
	 * deleted it. Returns null otherwise.
	 */
	private VersionInfoManager.VersionAndChangeSet lookupDeleteChangeInfo(final String elementUSel, final IVersionableHandle cloneHandle, final Feedback f) throws WvcmException {
		VersionInfoManager.VersionAndChangeSet result = null;
		try {
			if (!newElements.contains(elementUSel)) {
				final IChangeHistory history = wsConn.changeHistory(jzRepoComponent.getComponentItemHandle(null));
				final List<IChangeHistoryEntryChange> versHistory = history.getHistoryFor(cloneHandle, 1, JzProvider.getMonitor(f, 30));
	        	if (versHistory.size() > 0) {
					final IChangeSetHandle recentChangeSetHandle = versHistory.get(0).changeSet();
					final VersionInfoManager versions = versionablesCache.getVersions(elementUSel, f.nest(20));
					result = versions.lookupDeletionInfo(recentChangeSetHandle, cloneHandle, f.nest(50));
				}
			}
			return result;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}
	
    private VersionInfoManager.VersionAndChangeSet lookupCreationState(final String elementUSel, final Feedback f) throws WvcmException {
    	final VersionInfoManager versions = versionablesCache.getVersions(elementUSel, f.nest(20));
    	return versions.lookupCreationState(f.nest(30));
	}

	private VersionInfoManager.VersionAndChangeSet lookupOldestAddState(final String elementUSel, final Feedback f) throws WvcmException {
    	final VersionInfoManager versions = versionablesCache.getVersions(elementUSel, f.nest(20));
    	return versions.lookupOldestAddState(f.nest(30));
	}

	/**
	 * Builds one version-history query per selector at the provider root, filtered by the link
	 * property, and returns the found histories in response order.
	 */
	public  List<VersionHistory> doFindClones(final List<String> elementUSels, final Feedback f) throws WvcmException {
        final ResourceList<VersionHistory> queries = jzProvider.resourceList();
        for (final String u : elementUSels) {
            final VersionHistory query = jzProvider.versionHistory(jzProvider.rootLocation());
            query.setProperty(InteropCore.PN_CLONE, u);
            queries.add(query);
        }
        final List<VersionHistory> results = new ArrayList<VersionHistory>();
        final ResponseIterator<Object> response = queries.doFind(f);
        while (response.hasNext()) {
            final VersionHistory vh = (VersionHistory) response.next();
            results.add(vh);
        }
        return results;
    }

    // Whether any of the updates has more than one predecessor version.
    private static boolean hasMerge(final List<UpdateFileVersion> updateOps) {
        boolean result = false;
        for (final UpdateFileVersion u: updateOps) {
            if (u.predVerUSelectors != null && u.predVerUSelectors.size() > 1) {
                result =  true;
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing before a namespace baseline exists.
     */
    private void replaceWsConfigWithNameSpaceConfig(final Feedback f) throws WvcmException {
    	if (nameSpaceBaseline != null) {
    		f.notifyActive(NLS.bind(Messages.BaseCcVersionImporter_INFO_REPLACE_COMP_W_NSBL, nameSpaceBaseline.getName()));
    		replaceWorkspaceWithConfiguration(nameSpaceBaseline, f);
    	}
	}
    
 
    /**
     * Replaces the workspace component with the given baseline without backup baselines. The
     * current-version map is cleared, since every element's current state may now differ.
     */
    private void replaceWorkspaceWithConfiguration(final IBaselineConnection conn, final Feedback f) throws WvcmException {
    	try {
	        final IComponentReplacementOp op = wsConn.componentOpFactory().replaceComponent(tgtConfig.component(),
                                                                                         conn,
                                                                                         false);
			wsConn.applyComponentOperationsWithoutBackupBaselines(Collections.singletonList(op),
                                                                  JzProvider.getMonitor(f, 100));
    		versionableHandlesByElementUSel.clear();
		} catch (TeamRepositoryException tre) {
			throw JzProvider.wrapException(tre);
		}
    }

    
	/**
	 * Searches the workspaces recorded by the previous import for one that holds the change set.
	 * Workspaces that no longer exist are skipped. Returns null when there is no previous record
	 * or no match.
	 */
	private IWorkspaceConnection lookupPreviousWorkspaceFor(final IChangeSet cset,
			final Feedback f) throws WvcmException {
		IWorkspaceConnection prevWsConn = null;
		final IWorkspaceManager workMan = SCMPlatform.getWorkspaceManager(repo);
		if (previousImportInfo != null && previousImportInfo.workspaceUris != null) {
			try {
				for (final String workspaceUri : previousImportInfo.workspaceUris) {
					final IWorkspaceHandle workspaceHandle =
							(IWorkspaceHandle) JzRepoResource.lookupItemHandle(repo, new URI(workspaceUri));
					try {
						final IWorkspaceConnection conn = workMan.getWorkspaceConnection(
								workspaceHandle, JzProvider.getMonitor(f.nest(), 50));
						if (conn.hasChangeSets(Collections.singletonList(cset), JzProvider.getMonitor(f.nest(), 100))) {
							prevWsConn = conn;
							break;
						}
					} catch (final ItemNotFoundException itnf) {
						// continue looking in other workspaces
					}
				}
			} catch (URISyntaxException use) {
				throw JzProvider.wrapException(use);
			} catch (TeamRepositoryException tre) {
				throw JzProvider.wrapException(tre);
			}
		}
		return prevWsConn;
	}
	
	// Validate or close remnants of a previous import encountered upon retry.
	private boolean validateOrCloseChangeSetsForVer(final IVersionableHandle existingHandle,
			final Collection<IChangeSet> csetsforVer, final ImportParameters.UpdateFileVersion op,
			final Feedback f) throws WvcmException {
		boolean valid = true;
		
		try {
			for (final IChangeSet cset : csetsforVer) {
				if (cset.isActive()) {
					f.notifyActive(NLS.bind(Messages.BaseCcVersionImporter_INFO_ACTIVE_CSET_FOUND, op.versionName));
					final IChange change = ImporterUtils.getRelevantChange(cset, existingHandle);

					final IWorkspaceConnection prevWsConn = lookupPreviousWorkspaceFor(cset,
							f);
					if (prevWsConn == null) {
						throw new WvcmException(
								Messages.BaseCcVersionImporter_ERROR_FAILED_TO_RECOVER_FROM_PREV_UNSUCCESSFUL_IMPORT, 
								ReasonCode.FORBIDDEN);
					} else if (change.mergeStates() != null && change.mergeStates().size() > 0) {
						f.notifyActive(Messages.BaseCcVersionImporter_INFO_RECOVER_FROM_PREV_UNSUCCESSFUL_IMPORT_BY_COMP_CS);
						// warn about merge predecessors that are not part of the change
						if (op.predVerUSelectors.size() > change.mergeStates().size()+1) {
							final List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>(change.mergeStates());
							if (change.beforeState() != null && 
									!change.beforeState().sameStateId(change.afterState())) {
								handles.add(change.beforeState());
							}
					        final List<IVersionable> vers = 
					        		versionablesCache.lookupVersions(handles, f);
					        final List<String> missingVerUSels = new ArrayList<String>(op.predVerUSelectors);
					        for (final IVersionable ver : vers) {
					        	missingVerUSels.remove(ImporterUtils.lookupScmUserProperty(ver, ImporterUtils.PN_VERSION_UNIVERSAL_SELECTOR));
					        }
					        final StringBuffer buf = new StringBuffer();
					        for (final String missingVerUSel : missingVerUSels) {
					        	if (buf.length() > 0) {
					        		buf.append(", ");
					        	}
					        	buf.append(missingVerUSel);
					        }
							f.notifyWarning(NLS.bind(Messages.BaseCcVersionImporter_WARN_MERGE_HYPERLINK_NOT_IMPORTED, buf.toString()));
						}	

						// close the change set in the previous workspace
						final IWorkspaceConnectionInteropAdapter prevWsConnectionInteropAdapter =
				                (IWorkspaceConnectionInteropAdapter)
				                    prevWsConn.getAdapter(IWorkspaceConnectionInteropAdapter.class);
						prevWsConnectionInteropAdapter.closeChangeSet(cset,
                                                                      op.creationTime,
                                                                      getContributor(op.changeSetUser),
                                                                      JzProvider.getMonitor(f, 100));
					} else {
						f.notifyActive(Messages.BaseCcVersionImporter_INFO_RECOVER_FROM_PREV_UNSUCCESSFUL_IMPORT_BY_UNDO_CI);
						final IUndoOp undoOp = fac.undo(existingHandle);
						prevWsConn.commit((IChangeSetHandle) cset.getItemHandle(), Collections.singletonList(undoOp), 
								  JzProvider.getMonitor(f, 50));
						versionablesCache.getVersions(op.elementUSel, f.nest())
                                         .remove(op.versionUSel, existingHandle, (IChangeSetHandle) cset.getItemHandle());
						valid = false;
					}
				}
			}
		} catch (TeamRepositoryException tre) {
			throw JzProvider.wrapException(tre);
		}
		return valid;
	}
	
    /**
     * Skipped entirely for configuration-only exports. Each line is a JSON list of version updates
     * for one element. An existing version is reused when its change sets validate; otherwise the
     * version is created unless an earlier version of the same element failed. A failure is
     * counted and the element marked failed. When tolerable the error is only logged; otherwise it
     * is thrown. Progress is reported once per line.
     */
    private void importVersions(final Statistics stats, final File metadataForFilesFile, final Feedback f, final int fileVersionsOffset) throws WvcmException {
        if (exportInfo.configurationOnly) {
            return;
        }
        final Set<String> failedElementsUSels = new HashSet<String>();
        try {
            final BufferedReader input = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(metadataForFilesFile));
            try {
                final Gson gson = new Gson();
                final Type listType = new TypeToken<List<ImportParameters.UpdateFileVersion>>() {
                }.getType();
                final int total = exportInfo.statistics.files;
                int fileCount = 0;
                int versionCountAtLastCompReplace = 0;
                // current versions to put back into the cache after the next component replacement
                final Map<String, IVersionableHandle> deferredCurrentConfig = new HashMap<String, IVersionableHandle>();
                final int maxVersionCountPerReplaceComp = jzProvider.getMaxVersionCountBeforeReplacingComponent();
                for (String line, elemUSel, relativePathname; (line = input.readLine()) != null;) {
                    final Feedback fChild = f.nest();
                    final List<UpdateFileVersion> updateOps = gson.fromJson(line, listType); // 1 or more versions
                    // With a limit of 500, once more than 500 versions have been created since the
                    // last reset, the next line that contains a merge first resets the workspace
                    // to the namespace baseline.
                    if (hasMerge(updateOps)
                            && stats.fileVersions() - versionCountAtLastCompReplace > maxVersionCountPerReplaceComp) {
                        replaceWsConfigWithNameSpaceConfig(fChild);
                        // The reset just cleared the current-version map; the versions captured
                        // before each processed line are put back so later lookups start from
                        // them.
                        versionableHandlesByElementUSel.putAll(deferredCurrentConfig);
                        deferredCurrentConfig.clear();
                        versionCountAtLastCompReplace = stats.fileVersions();
                    }
                    IVersionable verToRestore = null;
                    elemUSel = (updateOps.size()>0) ? updateOps.get(0).elementUSel : null;
                    if (elemUSel != null) {
                        // The element's current version before its updates is captured for
                        // restoring after the next reset.
                        verToRestore = lookupCurrentVersion(elemUSel, fChild);
                    }
                    for (final ImportParameters.UpdateFileVersion u: updateOps) {
                        IVersionableHandle existingItemHandle = versionablesCache.lookupVersionableHandle(u.elementUSel, u.versionUSel, fChild);
                        if (existingItemHandle != null) {
                            // match existing version based on uSel
                            final Collection<IChangeSet> csetsforVer = versionablesCache.getVersions(u.elementUSel, fChild)
                                                .lookupChangeSetsBy(existingItemHandle, fChild);
                            if (validateOrCloseChangeSetsForVer(existingItemHandle, csetsforVer, u, fChild)) {
                                f.notifyActive(NLS.bind(Messages.BaseCcVersionImporter_INFO_REUSING_VERSION,
                                               u.versionName));
                                stats.fileVersionsReused++;
                            } else {
                                existingItemHandle = null;
                            }
                        }
                        // skip importing versions of elements whose prior versions failed to import
                        if (existingItemHandle == null && !failedElementsUSels.contains(u.elementUSel)) {
                            relativePathname = u.relativePortablePathString;
                            try {
                                createVersion(u, stats, fChild); // creates version in this configuration, if missing
                                final int count = stats.fileVersions + fileVersionsOffset;
                                if (versionsReportingThreshold > 0 && count > 0) {
                                    if (count % versionsReportingThreshold == 0) {
                                        ImporterUtils.logCompleted(NLS.bind(Messages.BaseCcVersionImporter_INFO_IMPORTED_VERSIONS_WITH_COUNT,
                                                                 count), fChild);
                                    }
                                }
                            } catch (final Throwable th) {
                                stats.filesFailed++;
                                failedElementsUSels.add(u.elementUSel);
                                final List<String> prevDirs = exportInfo.prevDirs;
                                String msg = null;
                                if (prevDirs != null && prevDirs.size() > 0) {
                                    msg = ImporterUtils.operationalMsg(
                                            Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_DEPENDENT_VERSION, 
                                            relativePathname, prevDirs.toString());
                                } else {
                                    msg = NLS.bind(
                                            Messages.BaseCcVersionImporter_ERROR_IMPORTING_WITH_PATHNAME,
                                            relativePathname);
                                }
                                // An error is tolerated only when tolerance is enabled, the error
                                // is not OutOfMemoryError, and the workspace has no active change
                                // set left half done.
                                final boolean tolerable = tolerateSomeExceptions &&
                                    (th instanceof OutOfMemoryError) == false &&
                                    wsConn.activeChangeSets().size() == 0;
                                if (tolerable) {
                                    ImporterUtils.logErrorThrowable(msg, th, fChild);
                                } else {
                                    if (th instanceof RuntimeException) {
                                        throw (RuntimeException)th;
                                    } else {
                                        throw new WvcmException(msg, ReasonCode.FORBIDDEN, th);
                                    }
                                }
                            }
                        }
                    }
    				
    				deferredCurrentConfig.put(elemUSel, verToRestore!=null ? (IVersionableHandle) verToRestore.getStateHandle() : null);
    				
                    int percent;
                    // An export with no files reports 100 at once; otherwise, for example, the
                    // 10th line of 40 reports 25.
                    if (total == 0) {
                        percent = 100;
                    } else {
                        fileCount++;
                        percent = (fileCount * 100) / total;
                    }
                    f.notifyPercentComplete(percent);
                }
                f.notifyCompleted(NLS.bind(
                        Messages.BaseCcVersionImporter_INFO_IMPORTED_VERSIONS_WITH_COUNT,
                        String.valueOf(stats.fileVersions + fileVersionsOffset)));
                } finally {
                    input.close();
                }
        } catch (final IOException e) {
            throw JzProvider.wrapException(e);
        }
    }


    
    /*
     * Record mapping of universal selector to repository item
     *   for retry: previous failed attempt may have made it partway before.
     * It provides the re-entrability and avoids duplicate entry creation.
     */
    private void recordCloneInfo(final List<CloneLinkageInfo> pendingCloneInfoList, final Feedback f) throws WvcmException {
            ResourceList<VersionHistory> resources = jzProvider.resourceList();
            for (final CloneLinkageInfo info: pendingCloneInfoList) {
                final JzLocation vhLoc = JzRepoResource.getVersionHistoryLocation(jzRepoComponent.location(), info.jazzItemHandle);
                final VersionHistory vh = jzProvider.versionHistory(vhLoc);
                vh.initProperty(InteropCore.PN_CLONE, info.elementUSel);
                resources.add(vh);
                clonesCache.put(info.elementUSel, info.jazzItemHandle);
            }
            resources.doWriteProperties(f);
    }

    // is the current version in the path to root of the desired version?
    public boolean isVersionInThePathToRoot(final String elementUSel, final String desiredVersionUSel,
    		final String currentVersionUSel, final Feedback f)
    		throws WvcmException {
    	boolean result = false;
    	final VersionInfoManager vtree = versionablesCache.getVersions(elementUSel, f.nest(20));
        final IVersionableHandle currentVerHandle = vtree.lookupVersionableHandle(currentVersionUSel);
    	final List<IChangeSet> changeSets = vtree.getPathToRoot(desiredVersionUSel, f.nest());
    	for (final IChangeSet cs : changeSets) {
    		final IChange ch = ImporterUtils.getRelevantChange(cs, currentVerHandle);
			if (currentVerHandle.sameStateId(ch.afterState())) {
    			result = true;
    			break;
    		}
    	
    	}
		return result;
    }
    /**
     * Select the desired version in the configuration, suspending the current one.
     */
    public IFileItem doAlterConfigToSelectVersionIfNecessary(final String elementUSel,
					final String desiredVersionUSel,
					final Feedback f) throws WvcmException {
        return doAlterConfigToSelectVersionIfNecessaryInternal(elementUSel, desiredVersionUSel, true, false, f);
	}
    
    /**
     * Returns null when the desired version is not in the element's tree. Otherwise it selects it
     * without suspending the current line, so both histories remain and the workspace reports a
     * conflict.
     */
    public IFileItem doAlterConfigIfNecessaryToSelectConflictingVersion(final String elementUSel,
			final String desiredVersionUSel,
			final Feedback f) throws WvcmException {
    	final VersionInfoManager vtree = versionablesCache.getVersions(elementUSel, f.nest(20));
    	final IVersionableHandle desiredVerHandle = vtree.lookupVersionableHandle(desiredVersionUSel);

    	if (desiredVerHandle ==  null) {
    		return null;
    	}
        return doAlterConfigToSelectVersionIfNecessaryInternal(elementUSel, desiredVersionUSel, false, false, f);
	}

	
    /**
     * For example, a provider limit of 5000 gives 2048, and a limit of 100 gives 100.
     */
    private int getMaximumAcceptCSets() {
		return Math.min(jzProvider.getMaxDeferredChangesets(),  MAX_ACCEPT_CSETS);
	}
    
    /**
     * Flushes the queue first if adding would exceed the accept limit, then queues the new change
     * sets and flushes again when they may not be deferred. With a limit of 2048, 2000 queued and
     * 100 added, the 2000 are accepted first and the 100 wait. Returns true when anything was
     * accepted.
     */
    public boolean accept(final List<IChangeSetHandle> changesets, final boolean deferable, final Feedback f) throws WvcmException {
		boolean committed = false;
			final int neverExceeding = getMaximumAcceptCSets();
			if ((csDeferredToAccept.size() + changesets.size()) > neverExceeding) {
				committed = commitDeferredAccepts(f);
			}
			csDeferredToAccept.addAll(changesets);
			if (!deferable) {
				committed |= commitDeferredAccepts(f);
			}
		return committed;
	}
	
	/**
	 * Accepts from the head of the queue in chunks no larger than the limit. Clearing the sub-list
	 * view removes the accepted chunk from the queue, so after an exception the unaccepted rest
	 * stays queued.
	 */
	public boolean commitDeferredAccepts(final Feedback f) throws WvcmException {
		boolean committed = false;
		int length = 0;
		while ((length = csDeferredToAccept.size()) > 0) {
			final List<IChangeSetHandle> changeSets = csDeferredToAccept.subList(0,
                    Math.min(length, getMaximumAcceptCSets()));
			f.notifyActive(NLS.bind(
					Messages.BaseCcVersionImporter_INFO_RESUME_CSETS_WITH_COUNT, Integer.valueOf(changeSets.size())));
			debugChangeSets(changeSets, "    Resuming change set comments are:", f);
            try {
				wsConn.accept(0, changeSets, null, JzProvider.getMonitor(f, 100));
			} catch (final TeamRepositoryException tre) {
				throw JzProvider.wrapException(tre);
			}
			changeSets.clear();
			committed = true;
		}
		return committed;
	}
	
	/**
	 * Throws FORBIDDEN when a change set is already queued for discard. Queued discards run once
	 * the queue reaches the provider's deferral limit or the caller does not allow deferral, and
	 * pending accepts always run before them.
	 */
	public boolean discard(final List<IChangeSetHandle> changesets, final boolean deferable, final Feedback f) throws WvcmException {
		boolean committed = false;
		for (final IChangeSetHandle newCSH : changesets) {
			for (final IChangeSetHandle toDiscardCSH : csDeferredToDiscard) {
				if (toDiscardCSH.sameItemId(newCSH)) {
					throw new WvcmException(
							"Change-set is discarded twice : " + printCSetComments(Collections.singletonList(newCSH), f.nest()),
							ReasonCode.FORBIDDEN);
				} 
			}
		}
		csDeferredToDiscard.addAll(changesets);
		
		if ((csDeferredToDiscard.size() >= jzProvider.getMaxDeferredChangesets()) || (! deferable)) {
			commitDeferredConfigChanges(f);
			committed = true;
		}
		return committed;
	}
	
	/**
	 * Pending accepts are applied before discards, so change sets on the target path are present
	 * before the others are removed.
	 */
	public void commitDeferredConfigChanges(final Feedback f) throws WvcmException {
		commitDeferredAccepts(f.nest());
		if (csDeferredToDiscard.size() > 0) {
			f.notifyActive(NLS.bind(
					Messages.BaseCcVersionImporter_INFO_DISCARD_CSETS_WITH_COUNT, Integer.valueOf(csDeferredToDiscard.size())));
			debugChangeSets(csDeferredToDiscard, "    Discarding change set comments are:", f);
			try {
				wsConn.discardChangeSets(false, csDeferredToDiscard, JzProvider.getMonitor(f, 100));
			} catch (final TeamRepositoryException tre) {
				throw JzProvider.wrapException(tre);
			}
			csDeferredToDiscard.clear();
		}
	}

    /**
     * @param elementUSel Must exist in source anywhere in history
     * @param desiredVersionUSel
     * @param f
     * @throws WvcmException
     */
    public IFileItem doAlterConfigToSelectVersionIfNecessaryInternal(final String elementUSel,
					final String desiredVersionUSel,
					final boolean suspendCurrent,
					final boolean deferAccept,
					final Feedback f) throws WvcmException {
		// get current state, then match cached predecessor version map to select the right state(s) to merge 
        final IVersionable currentVersion = lookupCurrentVersion(elementUSel, f.nest(10));
        final VersionInfoManager vtree = versionablesCache.getVersions(elementUSel, f.nest(20));
        final IVersionableHandle desiredVersionHandle = vtree.getStateHandle(desiredVersionUSel);
        if (desiredVersionHandle.sameStateId(currentVersion)) {
			return (IFileItem) currentVersion;
		}

		final List<IChangeSet> resumeList = new ArrayList<IChangeSet>();
		final List<IChangeSet> suspendList = new ArrayList<IChangeSet>();
		
		final List<IChangeSet> resumePath = vtree.getPathFromRoot(desiredVersionHandle, f.nest(30));
		final List<IChangeSet> pathToRoot = (currentVersion != null) ? vtree.getPathToRoot(currentVersion, f.nest(40)) : Collections.<IChangeSet>emptyList(); 
        final Set<IChangeSet> suspendSet = new TreeSet<IChangeSet>(ItemUtil.itemIdComparator);
        suspendSet.addAll(pathToRoot);
    	for (final IChangeSet cs :  resumePath) {
    		if (!suspendSet.contains(cs)) {
	    		resumeList.add(cs);
    		}
    	}
    	suspendSet.removeAll(resumePath);  
    	for (final IChangeSet cs : pathToRoot) {    	
    		if (suspendSet.contains(cs)) {
	    		suspendList.add(cs);
    		}
    	}
	
		// accept in chunks that stay within the accept limit
		while (resumeList.size() > getMaximumAcceptCSets()) {
			final List<IChangeSet> subList = findNoConflictCSetSubList(vtree, desiredVersionHandle, resumePath, resumeList, f.nest());
			Assert.isTrue(subList.size() > 0
					,       NLS
			        .bind("Rational Team Concert SCM cannot handle this case - change-set list size for accept operation is limited to {0}, however it would create N-way conflict. Change-sets are:\n{1}"
			        			, getMaximumAcceptCSets()
			        			,	printCSetComments(handles(resumeList), f)));
			accept(handles(subList), deferAccept, f.nest(50));
			resumeList.removeAll(subList);
		}
		
		if (!resumeList.isEmpty()) {
			accept(handles(resumeList), deferAccept, f.nest(50));
		}
		
		if (suspendCurrent) {
			if (! suspendList.isEmpty()) {
				discard(handles(suspendList), deferAccept, f.nest(90));
			}
		}
		final IFileItem result = (IFileItem) versionablesCache.lookupVersion(desiredVersionHandle, f);
		versionableHandlesByElementUSel.put(elementUSel, (IVersionableHandle) result.getStateHandle());
	    return result;
	}

	/**
	 * Finds change-sets to resume that stay within the accept limit without creating an N-way conflict.
	 * @param vtree version tree of the element
	 * @param verHandle version whose path from the root is examined
	 * @param resumePath change-sets from the root to the version
	 * @param resumeList change-sets still to be resumed
	 * @param f 
	 * @return change-sets to resume, possibly empty
	 * @throws WvcmException 
	 */
	private List<IChangeSet> findNoConflictCSetSubList(final VersionInfoManager vtree,
			final IVersionableHandle verHandle,
			final List<IChangeSet> resumePath, final List<IChangeSet> resumeList, final Feedback f) throws WvcmException {
		final List<IChangeSet> retResumeList = new ArrayList<IChangeSet>();	
		final ListIterator<IChangeSet> lit = resumePath.listIterator(resumePath.size());
		while (lit.hasPrevious()) {
			final IChangeSet cset = lit.previous();
			final Set<IVersionableHandle> states = ImporterUtils.getDependentStates(
						ImporterUtils.getRelevantChange(cset, verHandle));
			if (states.size() > 1) {
				IVersionableHandle maxSubVerHandle = null;
				List<IChangeSet> maxSubResumePath = null;
				List<IChangeSet> maxSubResumeList = null;
				for (final Iterator<IVersionableHandle> vit = states.iterator(); vit.hasNext();) {
					final IVersionableHandle subVerHandle = vit.next();
					final List<IChangeSet> subResumePath = vtree.getPathFromRoot(subVerHandle, f.nest());
					
					// the part of resumeList that lies on the path of this state
					final List<IChangeSet> subResumeList = new ArrayList<IChangeSet>(subResumePath);
			    	subResumeList.retainAll(resumeList);
					// The first state initializes the maximum; a strictly longer path replaces it,
					// so the earlier state wins a tie.
					if (maxSubResumeList == null || subResumePath.size() > maxSubResumePath.size()) {
						maxSubVerHandle = subVerHandle;
						maxSubResumePath = subResumePath;
						maxSubResumeList = subResumeList;
					}
				}
				if (getMaximumAcceptCSets() < maxSubResumeList.size()) { 
					final List<IChangeSet> subRes = findNoConflictCSetSubList(vtree, maxSubVerHandle, maxSubResumePath, maxSubResumeList, f);
					if (subRes.size() > 0) {
						return subRes;
					}
				} else if (maxSubResumeList.size() > 0) {
					return maxSubResumeList;
				}
				return retResumeList;
			}
		}
		
		// With a limit of 3 and five pending change sets on a plain path, the first three from the
		// root are returned.
		while (retResumeList.size() < getMaximumAcceptCSets() && lit.hasNext()) {
			final IChangeSet cset = lit.next();
			if (resumeList.contains(cset)) {
				retResumeList.add(cset);
			}
		}
		
		return retResumeList;
	}

	private List<IChangeSetHandle> handles(final List<IChangeSet> csets) {
		final List<IChangeSetHandle> handles = new ArrayList<IChangeSetHandle>();
		for (final IChangeSet cset : csets) {
			handles.add((IChangeSetHandle) cset.getItemHandle());
		}
		return handles;
	}

    /**
     * The change sets are fetched for their comments only when debug logging is on.
     */
    private void debugChangeSets(final List<IChangeSetHandle> csets, final String msg, final Feedback f) throws WvcmException {
        final Log log = LoggingFeedback.getLog();
        final boolean debugEnabled = log.isDebugEnabled();
        if (debugEnabled) {
            log.debug(msg + printCSetComments(csets, f));
        }
    }

	/**
	 * Fetches the change sets and joins their comments with ", ".
	 */
	private String printCSetComments(final List<IChangeSetHandle> csets, final Feedback f) throws WvcmException {
        final StringBuffer comments = new StringBuffer();
        List<IChangeSet> fetchedCSets = null;
        try {
			fetchedCSets = repo.itemManager().fetchCompleteItems(csets, 0, JzProvider.getMonitor(f, 20));
		} catch (final TeamRepositoryException tre) {
			throw JzProvider.wrapException(tre);
		}
		for (final IChangeSet cs : fetchedCSets) {
		    if (comments.length() > 0) {
		        comments.append(", ");
		    }
		    comments.append(cs.getComment());
		}
		return comments.toString();
	}
    
    /**
     * Builds the item's path from its ancestor report using File.separator. A nameless first
     * segment adds no separator, so segments [null, "src", "a.c"] become "/src/a.c" on a system
     * using "/". On a repository error, a partly built path is returned, or null when nothing was
     * built.
     */
    private String getPathOfVersionable(final IVersionable ver) {
        StringBuffer buf = new StringBuffer();
        try {
	        final List<IAncestorReport> ancestorReports = tgtConfig.locateAncestors(Collections.singletonList(ver.getStateHandle()),
                                                                               new NullProgressMonitor());
            final Iterator<INameItemPair> it = ancestorReports.get(0).getNameItemPairs().iterator();
            boolean isFirstSeg = true; // first segment of the path may have no name
            while (it.hasNext()) {
                final INameItemPair pair = (INameItemPair) it.next();
                final String pathSegment = pair.getName();
                    if (!isFirstSeg || pathSegment != null) {
                        buf.append(File.separator);
                    }
                    if (pathSegment != null) {
                    buf.append(pathSegment);
                }
                isFirstSeg = false;
            }
        } catch (TeamRepositoryException e) {
            buf = (buf.length() == 0) ? null : buf;
        }
        return buf == null ? null : buf.toString();
    }

    //  Availability of a version handle is dependent on the workspace modifications, which change
    //  very often during an import, so cached values are looked up and validated as necessary.
    private IVersionable lookupCurrentVersion(final String elementUSel, final Feedback f) throws WvcmException {
        IVersionableHandle h = versionableHandlesByElementUSel.get(elementUSel);
        if (h == null) {
        	// lookup version handle, then go to cached map
        	h = ImporterUtils.getVersionableHandle(jzProvider, elementUSel, f.nest(50));
            versionableHandlesByElementUSel.put(elementUSel, h);
        }
        IVersionable result = null;
        if (h.getStateId() != null) {
        	result = versionablesCache.lookupVersion(h, f.nest(100));
        } else {
	    	try {
	    		result = tgtConfig.fetchCompleteItem(h, JzProvider.getMonitor(f, 100));
	    	} catch (final ItemNotFoundException e) {
	    		// not in the configuration
	    	} catch (final TeamRepositoryException e) {
	    		throw JzProvider.wrapException(e);
	    	}
        }
        return result;
	}

	/**
	 * Walks folders below root, skipping anything in the save set. Linked files and symbolic links
	 * are added to unreferencedItems, so their history can be discarded individually. Unlinked
	 * ones are left to go with the subtree delete.
	 */
	private void collectUnreferencedFilesAndSymlinks(final IFolderHandle root, final Set<IVersionable> unreferencedItems,
                                                     final Set<IVersionable> allItemsToSave, final Feedback f) throws WvcmException {
	    final Map<String, IVersionable> childItems = doFetchChildren(root, f.nest(10));
	    final List<IVersionableHandle> filesAndSymLinks = new ArrayList<IVersionableHandle>(childItems.size());
        for (final IVersionable ver: childItems.values()) {
            if (allItemsToSave.contains(ver)) {
                continue;
            }
            if (ver instanceof IFolderHandle) {
                collectUnreferencedFilesAndSymlinks((IFolderHandle)ver, unreferencedItems, allItemsToSave, f);
            } else {
                filesAndSymLinks.add(ver);
            }
        }
        
		if (filesAndSymLinks.size() > 0) {
			final Map<IItemHandle, String> clones = ImporterUtils.lookupClones(jzProvider, (Collection) filesAndSymLinks, f);
			for (final IVersionableHandle ver : filesAndSymLinks) {
				if (clones.get(ver) != null) {
					unreferencedItems.add((IVersionable) ver);
				}
			}
		}
	}

    /**
     * Rebuilds the configuration for one view. For each folder line, doUpdateCurrentMap collects
     * items to save, unreferenced items and files whose version must be selected. Working copies
     * become save operations. Unreferenced folders are deleted as subtrees, linked files have
     * their history discarded, and unlinked items are deleted. Saves and deletes are committed in
     * dependency order, and then the recorded file versions are selected. Unless the export is
     * files-only, a baseline is created, recorded, persisted and made the stream's component
     * version.
     */
    private IBaselineConnection createConfigurationAndBaseline(final File configurationFile, final String name,
		final String rawName, final String comment, final String rawComment,
		final Statistics stats, final Feedback f)
        throws WvcmException {
        IBaselineConnection blConn = null;

        ExportImportFiles.ensureFileExist(configurationFile);
        final Set<IVersionable> allItemsToSave = new TreeSet<IVersionable>(ItemUtil.itemIdComparator);
        	// still needed to commit multiple files in one changeSet
        final Map<String, String> filesToRestore = new HashMap<String, String>(); // files whose version must be altered in the working configuration
        try {
            Long before = System.nanoTime();
            final BufferedReader input = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(configurationFile));
            try {
                final Set<IVersionable> unreferencedItems = new TreeSet<IVersionable>(ItemUtil.itemIdComparator);
                final Gson gson = new Gson();
                final List<IChangeSetHandle> cshAddition = new ArrayList<IChangeSetHandle>();
                for (String line; (line = input.readLine()) != null;) {
                    final ChildMap importMap = gson.fromJson(line, ChildMap.class);
                    final List<IVersionable> itemsToSave =
                        doUpdateCurrentMap(stats, importMap, unreferencedItems, filesToRestore, cshAddition, f.nest());
    				allItemsToSave.addAll(itemsToSave);
                }
                // The folder change set opened while updating maps is closed before the bulk
                // commit, which makes its own change sets.
                final IChangeSetHandle cshFolders = lookupChangeSetforFolders(cshAddition, f.nest(4));
                if (cshFolders != null){
                	wsConn.closeChangeSets(
                			Collections.singletonList(cshFolders),
                			JzProvider.getMonitor(f, 5));
                }
                final List<IConfigurationOp> allUpdates = new ArrayList<IConfigurationOp>(allItemsToSave.size() + unreferencedItems.size());
                for (final IVersionable saveMe : allItemsToSave) {
                    if (saveMe.isWorkingCopy()) {
                        allUpdates.add(fac.save(saveMe));
                    }
                }
                // delete unreferenced items that are not to be saved
                if (!unreferencedItems.isEmpty()) {
                    f.notifyActive(NLS.bind(
                            Messages.BaseCcVersionImporter_INFO_DISCARD_UNREFERENCED,
                            unreferencedItems.size()));
                    // The set is drained with iterator().next() and remove() because
                    // collectUnreferencedFilesAndSymlinks adds to it during the loop, which a
                    // for-each iterator would not allow.
                    while (! unreferencedItems.isEmpty()) {
                        final IVersionable deleteMe = unreferencedItems.iterator().next();
                        unreferencedItems.remove(deleteMe);
                        if (allItemsToSave.contains(deleteMe)) {
                            continue;
                        } else if (deleteMe instanceof IFolderHandle) {
                            collectUnreferencedFilesAndSymlinks((IFolderHandle)deleteMe, unreferencedItems, allItemsToSave, f.nest(10));
                            allUpdates.add(fac.deleteSubtree((IFolderHandle) deleteMe));
                        } else {
                            final String uSel = ImporterUtils.lookupClone(jzProvider, tgtConfig.component(), deleteMe, f.nest());
                            if (uSel != null) {
                                final VersionInfoManager mgr = versionablesCache.getVersions(uSel, f.nest());
                                final List<IChangeSet> path = mgr.getPathToRoot(deleteMe, f.nest());
								try {
                                    // Discarding the element's whole path to root removes it from
                                    // the configuration instead of recording a deletion; the
                                    // discard is deferred and runs in commitDeferredConfigChanges.
                                    discard(handles(path), true, f.nest(50));
								} catch (WvcmException we) {
									String verPath = getPathOfVersionable(deleteMe);
									if (verPath == null) {
										verPath = NLS.bind("{0} ({1})", deleteMe.getName(), JzRepoResource.getCurrentItemLocationUriString(deleteMe));
									}
									throw new WvcmException("Discard fails at " + verPath, ReasonCode.FORBIDDEN, we);
								}
                            } else {
				                final IDeleteOp op = fac.delete(deleteMe);
				                final IChangeSetHandle csh = wsConn.createChangeSet(tgtConfig.component(),
										NLS.bind(
												Messages.BaseCcVersionImporter_INFO_CREATING_CONFIG_FOR_BL, name),
												true, JzProvider.getMonitor(f, 30));
		                        wsConn.commit(csh,
						                      Collections.singletonList(op),
						                      JzProvider.getMonitor(f, 80));
                            }
                        }
                    }
                }
                commitDeferredConfigChanges(f.nest());
                if (!allUpdates.isEmpty()) {
                    f.notifyActive(NLS.bind(
                            Messages.BaseCcVersionImporter_INFO_MOVING_OR_RENAMING,
                            allUpdates.size()));
                    commitOpsWithDependencies(name, allUpdates, wsConn, tgtConfig, f.nest(80));
                }
                if (!filesToRestore.isEmpty()) {
                    f.notifyActive(NLS.bind(
                            Messages.BaseCcVersionImporter_INFO_RESTORING,
                            filesToRestore.size()));
		    	    for (final String elementUSel : filesToRestore.keySet()) {
                        // Selection is deferred for all files and then applied together by the
                        // following commitDeferredConfigChanges.
                        doAlterConfigToSelectVersionIfNecessaryInternal(elementUSel, filesToRestore.get(elementUSel), true, true, f.nest());
		    	    }
                    commitDeferredConfigChanges(f.nest());
                }
            } catch (final TeamRepositoryException e) {
                throw JzProvider.wrapException(e);
            } finally {
                input.close();
            }
            if (exportInfo.filesOnly) {
                ImporterUtils.logActive(Messages.ImporterOps_INFO_NO_BASELINE, f);
            } else {
                // The baseline is created in the workspace and then replaces the stream's
                // component; the flag tells finalizeImporter not to deliver again.
                blConn = createBaselineInternal(name, comment, f);
                importedBaselines.put(activeViewTag, JzRepoResource.getCurrentItemLocationUriString(blConn.getBaseline()));
                serializeImportInfo(rawName, rawComment);  // save user input and new baseline information for re-use
                final IComponentReplacementOp op = wsConn.componentOpFactory().replaceComponent(tgtConfig.component(),
                                                                                                blConn,
                                                                                                false);
                try {
                    streamConn.applyComponentOperationsWithoutBackupBaselines(Collections.singletonList(op),
                                                                              JzProvider.getMonitor(f, 90));
                    baselineDelivered = true;  // the finalizer need not deliver
                    stats.configurations++;
                    stats.configurationsDuration += System.nanoTime() - before;
                } catch (final TeamRepositoryException e) {
                    throw JzProvider.wrapException(e);
                }
            }
            return blConn;
        } catch (final IOException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    /**
     * Makes repeated passes. Each pass commits, in its own change set, every delete-subtree or
     * save operation that does not depend on the others still pending. Passing stops when a pass
     * commits nothing, and whatever remains is committed together in one change set. Operations of
     * other kinds are never committed alone, only in that final group. Returns true when such a
     * group was needed.
     */
    private boolean commitOpsWithDependencies(final String name, final List<IConfigurationOp> ops,
        final IWorkspaceConnection wsConn, final IConfiguration config, final Feedback f) throws WvcmException {
        boolean hasCompositeChangeset = false;
        
        try {
            while (ops.size() > 0) {
                final int origSize = ops.size();
                for (final Iterator<IConfigurationOp> iter = ops.iterator(); iter.hasNext();) {
                    final IConfigurationOp op = iter.next();
                    final List<IConfigurationOp> opsForDependencyTest = new ArrayList<IConfigurationOp>(ops);
                    // The dependency test runs against a copy without the operation itself, so it
                    // does not count as its own dependency.
                    opsForDependencyTest.remove(op);
    
                    if (op instanceof IDeleteSubtreeOp) {
                        final IDeleteSubtreeOp dop = (IDeleteSubtreeOp) op;
                        final IFolderHandle toDeleteHandle = dop.getFolderHandle();
                        if (! hasDependentOps(toDeleteHandle, opsForDependencyTest, config, f.nest())) {
                        	final IChangeSetHandle csh = wsConn.createChangeSet(config.component(),
        						      NLS.bind(
        						           Messages.BaseCcVersionImporter_INFO_CREATING_CONFIG_FOR_BL, name),
        						true, JzProvider.getMonitor(f, 30));
                            wsConn.commit(csh,
                                          Collections.singletonList(op),
                                          JzProvider.getMonitor(f, 80));
                            iter.remove();
                        }	
                    } else if (op instanceof ISaveOp) {
    					final ISaveOp sop = (ISaveOp) op;
                    	if (!hasDependentOps(sop.getItem(), opsForDependencyTest, config, f.nest())) {
						    final IChangeSetHandle csh =
						    wsConn.createChangeSet(config.component(),
						                           NLS.bind(
						                               Messages.BaseCcVersionImporter_INFO_CREATING_CONFIG_FOR_BL, name),
						                           true,
						                           JzProvider.getMonitor(f, 70));
						    wsConn.commit(csh,
						                  Collections.singletonList(op),
						                  JzProvider.getMonitor(f, 80));
			        		versionablesCache.update(sop.getItemHandle(), csh, f.nest());
				            iter.remove();
                    	}
                    }
                }
                // No progress in a full pass means the rest depend on each other, such as a rename
                // cycle, so they must share one change set.
                if (ops.size() == origSize) {
                    break;
                }
            }
            // commit remaining ops that depend on each other in one change set
            if (ops.size() > 0) {
				final IChangeSetHandle csh =
				wsConn.createChangeSet(config.component(),
								       NLS.bind(
								           Messages.BaseCcVersionImporter_INFO_CREATING_CONFIG_FOR_BL, name),
								       true,
								       JzProvider.getMonitor(f, 90));
		    	wsConn.commit(csh,
                              ops,
                              JzProvider.getMonitor(f, 100));
                for (final IConfigurationOp op : ops) {
	        		if (op instanceof ISaveOp) {
	        			versionablesCache.update(((ISaveOp)op).getItemHandle(), csh, f.nest());
	        		}
                }
            	hasCompositeChangeset = true;
            }
        } catch (TeamRepositoryException tre) {
            throw JzProvider.wrapException(tre);
        }

        return hasCompositeChangeset;
    }
    
    /**
     * True when any other operation's item, or any of its ancestors, is the folder about to be
     * deleted; deleting first would remove what that operation still needs. Parents are walked
     * through the configuration, and an item that is not found ends its walk.
     */
    private static boolean hasDependentOps(final IFolderHandle toDeleteHandle, final List<IConfigurationOp> ops, final IConfiguration config, final Feedback f) throws WvcmException {
        boolean result = false;

        for (final IConfigurationOp op: ops) {
            IVersionableHandle handle = null;
            if (op instanceof ISaveOp){
                handle = ((ISaveOp)op).getItemHandle();
            } else if (op instanceof IDeleteSubtreeOp){
                handle = ((IDeleteSubtreeOp)op).getFolderHandle();
            }
            while (handle != null) {
                if (toDeleteHandle.sameItemId(handle)) {
                    result = true;
                    break;
                }
            	try {
					handle = config.fetchCompleteItem(handle, JzProvider.getMonitor(f, 50)).getParent();
				} catch (final ItemNotFoundException e) {
					// accept to terminate
					handle = null;
				} catch (final TeamRepositoryException e) {
		            throw JzProvider.wrapException(e);
				}
            }
        }
        return result;
    }
    
    /**
     * Looks up what currently occupies the item's name in its new parent folder. The rename
     * depends on another operation when that operation saves or deletes the occupying item, so the
     * name must be vacated first. An empty target name gives false.
     */
    private static boolean hasDependentOps(final IVersionable ver, final List<IConfigurationOp> ops, final IConfiguration config, final Feedback f) throws WvcmException {
        boolean result = false;
        // make sure that an item at the same path does not get deleted or modified in one operation -- sequentialize ops which are dependant on same paths
        IVersionableHandle handleAtTarget = null;
		try {
			final Map<String, IVersionableHandle> entries = config.childEntries((IFolderHandle)ver.getParent(), JzProvider.getMonitor(f, 20));
		    handleAtTarget = entries.get(ver.getName());
		} catch (final TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
		}
		if (handleAtTarget != null) {		
			for (final IConfigurationOp op: ops) {
		        IVersionableHandle handle = null;
		        if (op instanceof IDeleteSubtreeOp) {
		            final IDeleteSubtreeOp dop = (IDeleteSubtreeOp) op;
		            handle = dop.getFolderHandle();
		        }
		        else if (op instanceof ISaveOp) {
		            final ISaveOp sop = (ISaveOp) op;
		            handle = sop.getItemHandle();
		        }
				if (handleAtTarget.sameItemId(handle)) {
	                result = true;
	                break;
		        }
			}
		}
		return result;
    }
	
	/**
	 * Updates the current child map by comparing current content to given map, making
	 * adjustments to binding name and uSel as necessary.
	 * 
	 * @param importMap map of file system objects to import
	 */
	private List<IVersionable> doUpdateCurrentMap(final Statistics stats,
	                                              final ChildMap importMap, 
	                                              final Set<IVersionable> unreferencedItems, 
	                                              final Map<String, String> filesToRestore,
	                                              final List<IChangeSetHandle> cshAddition,
	                                              final Feedback f) throws WvcmException {
	    f.notifyActive(NLS.bind(
	        Messages.BaseCcVersionImporter_INFO_UPDATING_ENTRIES_IN_FOLDER_WITH_PATHNAME,
	        importMap.relativePortablePathname));
	    final List<IVersionable> results = new ArrayList<IVersionable>();
	    final IFolderHandle importParentHandle = getFolderHandle(importMap, f.nest(5));
		final Map<String, IVersionable> currentChildMapWithFetchedItems = doFetchChildren(importParentHandle, f.nest(10));
	    final Map<String, FileSystemEntry> incomingMap = importMap.data;
	    for (final Entry<String, FileSystemEntry> entry : incomingMap.entrySet()) {
	        final String importBindingName = entry.getKey();
	        final IVersionable existingEntry = (IVersionable) currentChildMapWithFetchedItems.remove(importBindingName);
	        final FileSystemEntry value = entry.getValue();
	        final String elementUSel = value.creationParameters.elementUSel;
	        final IVersionableHandle clone = clonesCache.get(entry.getValue().creationParameters.elementUSel);
	        boolean eeIsTheRightElement = false; // correct instance should not be unreferenced!
	        if (existingEntry != null) {
	        	// A right element without a link is linked immediately and cached, since later
	        	// lookups in this rebuild use clonesCache.
	        	eeIsTheRightElement = (clone != null && ItemUtil.equivItemRef(existingEntry, clone)) ||
	        			elementUSel.equals(ImporterUtils.lookupScmUserProperty(existingEntry, ImporterUtils.PN_ELEMENT_UNIVERSAL_SELECTOR));
	        	if (eeIsTheRightElement) {
			    	if (clone == null) {
				        recordCloneInfo(Collections.singletonList(new CloneLinkageInfo(elementUSel, (IVersionableHandle)existingEntry.getItemHandle())),
                                        f.nest());
				        clonesCache.put(elementUSel, (IVersionableHandle) existingEntry.getItemHandle());
	        		}
		        } else {  // element versions no longer align with this export segment
	        		unreferencedItems.add(existingEntry);
		        }
	        }
	        
	        final FileSystemEntry.Kind importEntryKind = value.kind;
	        IVersionable version = existingEntry;
	        boolean needToAlterConfiguration = false;
	        IVersionable versionInConfiguration = null;
            boolean renameRequired = false;
            boolean moveRequired = false;
	        if (importEntryKind == FileSystemEntry.Kind.FileConfigurationEntry) {
	            boolean useEE = false;
	            final String existingName = existingEntry == null ? null : existingEntry.getName();
	            final IFolderHandle existingParent = existingEntry == null ? null : existingEntry.getParent();
	            if (eeIsTheRightElement && importBindingName.equals(existingName) && ItemUtil.equivItemRef(importParentHandle, existingParent)) {
	                final IFileItem desiredVersionable = (IFileItem) versionablesCache.lookupVersion(elementUSel, value.c.versionUSel, f.nest());
    	            String eeVerUSel = ImporterUtils.lookupScmUserProperty(existingEntry, ImporterUtils.PN_VERSION_UNIVERSAL_SELECTOR);
	                // Content comparison and a matching or absent version selector are both
	                // needed, so an existing file with equal content but another recorded version
	                // is still replaced.
	                useEE = desiredVersionable.getContent().sameContent(((IFileItem) existingEntry).getContent()) && 
	                			(eeVerUSel == null || eeVerUSel.equals(value.c.versionUSel));
	            }
	            if (!useEE) {
	                needToAlterConfiguration = true;
	            	versionInConfiguration = lookupCurrentVersion(elementUSel, f.nest());
	                version = versionablesCache.lookupVersion(elementUSel, value.c.versionUSel, f.nest());
	            }
	        } else {
	            // Matching is controlled from the vantage of the current version (as 
	        	// opposed to the import version).
	        	version = lookupCurrentVersion(elementUSel, f.nest(10));
		        if (version == null) {
		        	if (importEntryKind == FileSystemEntry.Kind.Folder) {  
				        try {
		                    final IVersionable item = createVersionOfffClone(elementUSel,
		                                                    importEntryKind,
		                                                    value,
		                                                    System.nanoTime(), 
		                                                    importBindingName,
		                                                    stats,
		                                                    f.nest());
							// A null pending list is passed; commitItem adds to it only for
							// unlinked elements whose metadata it sets.
							version = commitItem(item, importParentHandle, entry, clone, null,
                                                 cshAddition,
		                                 true, 
		                                 existingEntry!=null, // use a temporary name if the binding name is taken
		                                 f.nest());
				        } catch (final IOException ioe) {
				        	throw JzProvider.wrapException(ioe);
				        }
		        	} else {
						final VersionInfoManager.VersionAndChangeSet info = lookupCreationState(elementUSel, f.nest(43));
		            	if (info != null) {
	                        version = versionablesCache.lookupVersion(info.versionableHandle, f.nest(45));
                            moveRequired = true;
                            renameRequired = true;	
		            	}
		        	}
		        }
	        }
	        final ImportParameters param = (value.c != null) ? value.c : 
                (value.cf != null) ? value.cf : 
                    (value.csl != null) ? value.csl : 
                        value.rootVersionParameters;
            final String paramVar = (value.c != null) ? value.c.versionUSel : 
                (value.cf != null) ? value.cf.elementUSel : 
                    (value.csl != null) ? value.csl.elementUSel : 
                        value.rootVersionParameters.elementUSel;
	        // Every branch above must leave a version; the message names the entry's path and
	        // selector when one does not.
	        Assert.isNotNull(version, NLS.bind("There is no existing entry for {0}, \"{1}\", so version is null, but version should never be null.", param.relativePortablePathString, paramVar));
	        final String currentName = version.getName();
	        final IFolderHandle currentParent = version.getParent();
            renameRequired |= !currentName.equals(importBindingName);
            moveRequired |= !ItemUtil.equivItemRef(importParentHandle, currentParent);
	        if (renameRequired || moveRequired) {
	            final IVersionable wc = getWorkingCopy(version);
	            ImporterUtils.setScmUserPropertyBeyondLimit(wc, ImporterUtils.PN_VERSION_NAME, version, f.nest());
	            if (renameRequired) {
	            	wc.setName(importBindingName);
	            }
	            if (moveRequired) {
	            	wc.setParent(importParentHandle);
	            }
	            
	            results.add(wc);  // item renamed and/or moved
	            // The item's old name is removed too, so an item moved into this folder under
	            // another name is not later treated as deleted.
	            currentChildMapWithFetchedItems.remove(currentName);
	        } else if (versionInConfiguration != null && (
	        		!ItemUtil.equivItemRef(importParentHandle, versionInConfiguration.getParent()) || 
    	        	        !versionInConfiguration.getName().equals(importBindingName))) {
	        	// A selected file version sitting under another name or folder is added to the
	        	// results, which keeps it out of the deletions; it is saved only if it is a
	        	// working copy, which this fetched item is not.
	        	results.add(versionInConfiguration);
	        }
	        if (needToAlterConfiguration) {
	        	// With no current version and no rename or move, selection is deferred to
	        	// filesToRestore and runs after the bulk commit; otherwise it runs now, with a
	        	// deferred accept.
	        	if (versionInConfiguration == null && !renameRequired && !moveRequired) {
	        		filesToRestore.put(elementUSel, value.c.versionUSel);
	        	} else {
		        	final VersionInfoManager.VersionAndChangeSet info = lookupCreationState(elementUSel, f.nest());
		        	if (info != null) {
			        	final IVersionable creationItem = versionablesCache.lookupVersion(info.versionableHandle, f.nest());
			            // ensure the parent directory exists
			            final IFolder newFolder = ensureFolderExistsInConfig(creationItem.getParent(), cshAddition, f.nest());
			            if (newFolder != null) {
			                unreferencedItems.add(newFolder);
			            }
		        	}
		    		doAlterConfigToSelectVersionIfNecessaryInternal(elementUSel, value.c.versionUSel, true, true, f.nest());
	        	}
	        }
	    }
	    // Skipped for files-only exports, where children absent from the snapshot are left in
	    // place.
	    if (! exportInfo.filesOnly) {
		    // items left in current Map are thought to be deleted items: needs to be removed
		    for (IVersionable item: currentChildMapWithFetchedItems.values()) {
		    	unreferencedItems.add(item);
		    }
	    }
	    return results;
	}
	
	
    /**
     * A null parent yields an empty map; otherwise the children are fetched in one call and keyed
     * by name.
     */
    public Map<String, IVersionable> doFetchChildren(final IFolderHandle parentHandle, final Feedback f) throws WvcmException{
        if (parentHandle == null) {
            return Collections.emptyMap();
        } else {
			try {
		        final List<IVersionableHandle> handles =
		            new ArrayList<IVersionableHandle>(tgtConfig.childEntries(
		                                                  parentHandle,
		                                                  JzProvider.getMonitor(f,10)).values());
		        return fetchItemsFromConfig(handles, f.nest(90));
			} catch (final TeamRepositoryException e) {
				throw JzProvider.wrapException(e);
			}
		}
	}


	/**
	 * Keys the fetched items by name; if two items share a name, the later one replaces the
	 * earlier.
	 */
	public Map<String, IVersionable> fetchItemsFromConfig(final List<IVersionableHandle> handles,
										final Feedback f) throws WvcmException {
        try {
			final List<IVersionable> items = tgtConfig.fetchCompleteItems(handles, JzProvider.getMonitor(f, 99));
			final Map<String, IVersionable> results = new HashMap<String, IVersionable>(items.size());
            for (final IVersionable item : items) {
                results.put(item.getName(), item);
            }
			return results;
		} catch (final TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}


    /**
     * Truncates the comment to 1000 bytes and the name to 250 bytes through ImporterUtils, then
     * creates the baseline in the workspace. When creation fails because of conflicts, each
     * conflicting item's type and path is logged before the exception is wrapped. If building that
     * report itself fails, that failure is wrapped instead.
     */
    public static IBaselineConnection createBaselineInternal(final IWorkspaceConnection wsConn, final IConfiguration tgtConfig, final String name, final String comment, final Feedback f)
            throws WvcmException {
        try {
	        final IComponentHandle jazzComponent = tgtConfig.component();
	        final String comment2 = ImporterUtils.truncateByBytes(comment, Messages.BaseCcVersionImporter_LABEL_TRUNCATING_FMT, 1000, f);
	        final String name2 = ImporterUtils.truncateByBytes(name, Messages.BaseCcVersionImporter_LABEL_TRUNCATING_FMT, 250, f);
	        final IBaselineConnection result = wsConn.createBaseline(jazzComponent,
                                                                     name2,
                                                                     comment2,
                                                                     JzProvider.getMonitor(f, 90));
	        final String actualName = result.getName();
	        f.notifyCompleted(NLS.bind(
	            Messages.BaseCcVersionImporter_INFO_CREATED_BL,
	            actualName));
	        return result;
        } catch (final TeamRepositoryException e) {
			TeamRepositoryException failure = e;
			if (failure instanceof ConflictsProhibitOperationException) {
				try {
					final Iterator<IItemConflictReport> conflicts = wsConn.conflictReport(tgtConfig.component()).conflicts().iterator();
					while (conflicts.hasNext()) {
						final IItemConflictReport report = conflicts.next();
						final StringBuffer buf = new StringBuffer();
						final List<?> ancestorReports = tgtConfig.determineAncestorsInHistory(Collections.singletonList(report.item()), JzProvider.getMonitor(f, 20));
						if (ancestorReports.size() > 0) {
							final IAncestorReport ancestorReport = (IAncestorReport) ancestorReports.get(0);
							final Iterator<?> it = ancestorReport.getNameItemPairs().iterator();
							while (it.hasNext()) {
								final INameItemPair pair = (INameItemPair) it.next();
								if (pair.getName() != null) {
									buf.append(File.separator).append(pair.getName());
								}
							}
						}
						ImporterUtils.logErrorThrowable(
								NLS.bind(Messages.BaseCcVersionImporter_ERROR_CONFLICT_DURING_BL_CREATION, itemTypeString(report.getOriginalSelectedContributorState()), buf.toString()),
								null,
								f);
					}
				} catch (TeamRepositoryException tre) {
					failure = tre;
				}
			}
            throw JzProvider.wrapException(failure);
        }
    }
	
    /**
     * Instance form using this importer's workspace and configuration.
     */
    public IBaselineConnection createBaselineInternal(final String name, final String comment, final Feedback f)
	            throws WvcmException {
        return BaseCcVersionImporter.createBaselineInternal(wsConn, tgtConfig, name, comment, f);
	}

    	/**
    	 * Folders and symbolic links are tested first; any other handle is labelled as a file.
    	 */
    	protected static String itemTypeString(final IVersionableHandle handle) {
    		String ret;
    		if (handle instanceof IFolderHandle) {
    			ret = Messages.BaseCcVersionImporter_LABEL_FOLDER;
    		} else if (handle instanceof ISymbolicLinkHandle) {
    			ret = Messages.BaseCcVersionImporter_LABEL_SYMLINK;
    		} else {
    			ret = Messages.BaseCcVersionImporter_LABEL_FILE;
    		}
    		return ret;
    	}

	/**
	 * Clears every user property on the working copy, so callers must set import metadata again;
	 * initializeFileVersion and commitItem do so, and commitItem's own rename path uses the plain
	 * working copy to keep properties.
	 */
	public static IVersionable getWorkingCopy(final IVersionable file){
	    final IVersionable result = (IVersionable) file.getWorkingCopy();
	    /*
	     * Appropriate properties must be explicitly set for new element. So clear properties for the working copy of the
	     * existing element
	     */
	    final Set<String> keys = result.getUserProperties().keySet();
	    for (final String key : keys) {
	        result.removeUserProperty(key);
	    }
	    return result;
	}

	/**
	 * Handles each exported configuration in order. If an earlier run already made its baseline
	 * and re-creation is off, the recorded URIs are reused, persisted, and the view is skipped.
	 * Otherwise the namespace baseline is reused or imported, then versions are replayed with
	 * separate statistics merged in finally. Only when no file failed is the workspace reset and
	 * the configuration rebuilt into a baseline; otherwise a warning is given. The current-version
	 * map is cleared before the next view.
	 */
	public Statistics doImport(final String baselineName, final String baselineComment, final boolean doesBaselineReCreate, final Feedback f) throws WvcmException {
	    final String msg = NLS.bind(Messages.BaseCcVersionImporter_INFO_START_IMPORTING_WITH_LOGDIR,
	                                System.getProperty("ccc_log_path"));
	    ImporterUtils.logActive(msg, f);

	    Statistics results = stats;
	    int numConfig = 0;
	    final int configsCount = exportInfo.configExports.size();
	    IBaselineConnection lastBaselineConn = null;
	    for (final ExportInfo.ExportConfigInfo config : exportInfo.configExports) {
	        numConfig++;
            // The nesting argument rises with the configuration index; with three configurations
            // it is 33, 66 and 100.
            final Feedback ff = f.nest(numConfig * 100 / configsCount);

            activeViewTag = config.viewTag; // Set the import view tag
			IBaselineHandle preBaseline = null;
			if (previousImportInfo != null) {
				preBaseline = previousImportInfo.getBaselineHandle(activeViewTag, repo);
			}
			if (!doesBaselineReCreate && preBaseline != null){
				// Import baseline already exists
				importedBaselines.put(activeViewTag, previousImportInfo.importedBaselines.get(activeViewTag));
				importedNSBaselines.put(activeViewTag, previousImportInfo.importedNSBaselines.get(activeViewTag));
				ImporterUtils.logActive(
						NLS.bind(
								Messages.BaseCcVersionImporter_INFO_BASELINE_HAS_BEEN_ALREADY_CREATED_IN_VIEW,
								activeViewTag),
							ff);
				// The record is persisted even for skipped views, so it lists every view's
				// baseline so far.
				serializeImportInfo(baselineName, baselineComment);
				continue;
			}
			files.setExportConfigInfo(config);
	        final String nameValue = baselineName == null ? activeViewTag : baselineName;
	        final String commentValue = baselineComment == null ? config.configSpec : baselineComment;
			IBaselineHandle preNameSpaceBaseline = null; 
			if (previousImportInfo != null) {
				preNameSpaceBaseline = previousImportInfo.getNSBaselineHandle(activeViewTag, repo);
			}
			if (!doesBaselineReCreate && preNameSpaceBaseline != null) {
				try {
					final IWorkspaceManager workspaceManager = jzProvider.getWorkspaceManager();
					nameSpaceBaseline = workspaceManager.getBaselineConnection(preNameSpaceBaseline, JzProvider.getMonitor(ff, 5));
					replaceWsConfigWithNameSpaceConfig(ff.nest(6));
					importedNSBaselines.put(activeViewTag, previousImportInfo.importedNSBaselines.get(activeViewTag));
				} catch (TeamRepositoryException tre) {
					throw JzProvider.wrapException(tre);
				}
			} else {
				replaceWsConfigWithNameSpaceConfig(ff.nest(3));
				importNamespaceEntries(files.configurationFile, nameValue, results, ff.nest(5));
			}
			serializeImportInfo(baselineName, baselineComment);
			
	    	if (numConfig > 1) {
	            ImporterUtils.logActive(NLS.bind(
	            		Messages.BaseCcVersionImporter_INFO_IMPORT_ADDITIONAL_VERS_IN_VIEW,
	            		activeViewTag),
					ff);
	    	} else if (configsCount > 1) {
	            ImporterUtils.logActive(NLS.bind(
	            		Messages.BaseCcVersionImporter_INFO_IMPORT_VERS_IN_VIEW,
	            		activeViewTag),
					ff);
	        } else {
	            ImporterUtils.logActive(Messages.BaseCcVersionImporter_INFO_IMPORT_VERS, ff);
	        }

			final Statistics versionTreeResults = new Statistics(dataFolderPathname); 
	        try {
				// Passing the versions already counted makes the progress counts cumulative across
				// views.
				importVersions(versionTreeResults, files.metadataForFilesFile, ff.nest(80), results.fileVersions);
	        } finally {
				results.accumulate(versionTreeResults);
	        }
	        
			if (versionTreeResults.filesFailed == 0) {
				if (!exportInfo.filesOnly) {
					ImporterUtils.logActive(NLS.bind(
							Messages.BaseCcVersionImporter_INFO_CREATING_CONFIG_FOR_BL, nameValue),
							f);
				}

	            final Statistics createBaselineStats = new Statistics(dataFolderPathname); 
				if (lastBaselineConn != null) {
					f.notifyActive(NLS.bind(Messages.BaseCcVersionImporter_INFO_REPLACE_COMP_W_PREV_BL,
							lastBaselineConn.getName()));
					// Starting from the previous baseline of this run lets the next view's
					// configuration be built as changes on top of it.
					replaceWorkspaceWithConfiguration(lastBaselineConn, ff.nest(81));
				} else {
					replaceWsConfigWithNameSpaceConfig(ff.nest(81));
				}
				lastBaselineConn = createConfigurationAndBaseline(files.configurationFile, nameValue, baselineName, commentValue, baselineComment,
						createBaselineStats, ff.nest(100));
		        results.configurations += createBaselineStats.configurations;
		        results.configurationsDuration += createBaselineStats.configurationsDuration;
			} else {
				final String msg2 = ImporterUtils.operationalMsg(
						Messages.ImporterOps_WARN_FILES_FAILD_WITH_COUNT_NO_BL_CREATED,
						versionTreeResults.filesFailed);
				if (LoggingFeedback.getConsoleLog().isWarnEnabled()) {
					LoggingFeedback.getConsoleLog().warn(msg2);
				} else {
					ff.notifyWarning(msg2);
				}
			}
	        // reset the cache for the next view
			versionableHandlesByElementUSel.clear();
			ff.notifyPercentComplete(100);
	    }
	    
	    return results;
	}
}
