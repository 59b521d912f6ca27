package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.team.enterprise.common.common.utils.LoadTracing;
import com.ibm.team.enterprise.scmee.common.DeferredFileLoadInformation;
import com.ibm.team.enterprise.scmee.common.DownloadHandler;
import com.ibm.team.enterprise.scmee.common.SCMEEUtils;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileContentManagerSession;
import com.ibm.team.filesystem.client.ILoadFilter;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.operations.ILoadMutator;
import com.ibm.team.filesystem.client.internal.utils.CancellationMonitor;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A mutator that loads files from a repository workspace or stream into a Sandbox, mapping folders and
 * files to IBM i libraries, physical files and members.<br>
 * Shares supplied through ILoadMutator.configureShareRemoval(Set) are removed before the load is performed.
 */
public class IBMiLoadMutator extends IBMiMutator implements ILoadMutator {

    /**
     * The component being loaded.
     */
    private IComponent component;
    /**
     * The connection being loaded from.
     */
    private IConnection connection;
    /**
     * The configuration being loaded.
     */
    private IConfiguration config;
    /**
     * Listener that will be notified of the loading files.
     */
    private IDownloadListener downloadMonitor;
    /**
     * The updates to perform.
     */
    private LoadTree loadTree;
    /**
     * Session used to retrieve file content.
     */
    private IFileContentManagerSession contentSession = null;
    /**
     * The Sandbox to be loaded into.
     */
    private final ISandbox sandbox;
    /**
     * Shares to remove before loading.
     */
    private Set<IRemovedShare> sharesToRemove;
    /**
     * The set of shares that are inconsistent.
     */
    private HashSet<UUID> inconsistentShares;
    /**
     * Map of all folder children currently known to be clean
     */
    private Map<UUID, HashMap<String, UUID>> allFolderChildren;
    /**
     * Map of ILoadLocations related to the details supplied by the caller
     */
    private Map<UUID, ILoadLocation> loadLocations;
    /**
     * The paths inside the Sandbox to be updated by this Load.
     */
    private ArrayList<DeferredFileLoadInformation> pathsToUpdate;

    private ArrayList<IVersionableHandle> shares = new ArrayList<IVersionableHandle>();

    private LoadDilemmaHandler problemHandler;

    private LoadTracing loadTracing = null;

    /**
     * Creates a mutator for loading paths in a Load in the Repository into a Sandbox.
     * 
     * @param sandbox the Sandbox to be loaded into
     * @param loadProblemHandler optional argument.  Use <code>null</code> for the default.  Controls disposition of potential dilemmas.
     * @param tracing load tracing to close when the load finishes, may be <code>null</code>
     */
    public IBMiLoadMutator(ISandbox sandbox, LoadDilemmaHandler loadProblemHandler, LoadTracing tracing) {
        // A null handler is replaced by the default both for the superclass and in the field, so
        // both use the same non-null handler.
        super(loadProblemHandler == null ? LoadDilemmaHandler.getDefault() : loadProblemHandler);
        // use a non null handler for dilemmas when loading
        problemHandler = loadProblemHandler == null ? LoadDilemmaHandler.getDefault() : loadProblemHandler;
        this.sandbox = sandbox;
        // Backups made during the load go through the backup dilemma handler of the chosen problem
        // handler.
        this.shed = new Shed(problemHandler.getBackupDilemmaHandler());
        this.loadTracing = tracing;
    }

    @Override
    public void configureLoad(int options, IConnection connection, IComponent component, List<? extends ILoadLocation> itemsToLoad,
            LoadTree loadTree, IDownloadListener downloadMonitor, ILoadFilter filter) {
        if (connection == null) {
            throw new IllegalArgumentException("Connection cannot be null."); //$NON-NLS-1$
        }
        if (component == null) {
            throw new IllegalArgumentException("Component cannot be null."); //$NON-NLS-1$
        }
        if (itemsToLoad == null) {
            throw new IllegalArgumentException("itemsToLoad cannot be null."); //$NON-NLS-1$
        }

        if (loadTree == null) {
            throw new IllegalArgumentException("loadTree cannot be null."); //$NON-NLS-1$
        }
        this.connection = connection;
        this.component = component;
        this.loadTree = loadTree;
        loadLocations = new HashMap<UUID, ILoadLocation>();
        this.downloadMonitor = downloadMonitor;

        // Every location must belong to the configured component, otherwise an
        // IllegalArgumentException is thrown. Locations are keyed by the item id of their root, so
        // a second location with the same root replaces the first.
        for (ILoadLocation location : itemsToLoad) {
            if (!component.sameItemId(location.getComponent())) {
                throw new IllegalArgumentException();
            }
            loadLocations.put(location.getRootToLoad().getItemId(), location);
        }
        if (connection instanceof IWorkspaceConnection) {
            IWorkspaceConnection wsConn = (IWorkspaceConnection)connection;
            try {
                config = wsConn.configuration(component);
            } catch (ComponentNotInWorkspaceException ex) {
                throw new IllegalArgumentException(ex);
            } catch (ItemNotFoundException ex) {
                throw new IllegalArgumentException(ex);
            }
        } else {
            // Any connection that is not a workspace connection is treated as a baseline
            // connection; a connection of another type fails the cast with ClassCastException.
            IBaselineConnection baselineConn = (IBaselineConnection)connection;
            config = baselineConn.configuration();
        }

        initCache();
    }

    @Override
    public void configureShareRemoval(Set<IRemovedShare> sharesToRemove) {
        // A null set means execute removes no shares.
        this.sharesToRemove = sharesToRemove;
    }

    @Override
    public InputStream prepareContentsToSet(IFileOptions fileOptions, InputStream in) throws FileSystemException {
        // Content is written as received, with no conversion.
        return in;
    }

    protected final void execute(IProgressMonitor monitor) throws TeamRepositoryException {
        // This fails on threads where long operations are not allowed.
        ThreadCheck.checkLongOpsAllowed();
        // Share removal is weighted 5 and the load 95; a part that is null gets no ticks.
        int work = sharesToRemove == null ? 0 : 5;
        work += loadTree == null ? 0 : 95;
        SubMonitor progress = SubMonitor.convert(monitor, work);

        if (sharesToRemove != null) {
            // Shares are removed before any content is loaded.
            SCMEEUtils.removeShares(sharesToRemove, shed, sandbox, monitor);

        }

        if (loadTree != null) {
            load(progress.newChild(95));
        }
    }

    private void load(IProgressMonitor monitor) throws TeamRepositoryException {
        // Ticks are split as 175 for the content session, 10 for dilemma handling, 25 for the
        // metadata save, 5 for extraneous metadata and 5 for deleted content, which is 220 of 230.
        // updateConfigurationStates is given this monitor directly.
        SubMonitor progress = SubMonitor.convert(monitor, 230);

        ITeamRepository repo = connection.teamRepository();
        ICopyFileArea cfa = ICopyFileAreaManager.instance.getCopyFileAreaForPath(sandbox.getRoot());

        // The per-load collections are rebuilt here, discarding anything left from an earlier load
        // on this mutator.
        pathsToUpdate = new ArrayList<DeferredFileLoadInformation>();
        allFolderChildren = new HashMap<UUID, HashMap<String, UUID>>();
        shares = new ArrayList<IVersionableHandle>();
        inconsistentShares = new HashSet<UUID>();

        /*
         * Make updates to the Sandbox.
         */
        List<FileAreaUpdate> updates = loadTree.getFileAreaUpdates();
        // The expected transfer count starts at one per update, whatever its resource type. The
        // session gets 175 of the 230 ticks.
        contentSession = FileSystemCore.getContentManager(repo).createSession(0, true, "", updates.size(), progress.newChild(175)); //$NON-NLS-1$
        CancellationMonitor cMon = new CancellationMonitor(progress);
        try {
            for (FileAreaUpdate update : updates) {
                ResourceType type = ResourceType.getResourceType(update.afterState());

                if (type == ResourceType.FILE) {
                    handleFileUpdate(cfa, update, cMon);
                } else if (type == ResourceType.FOLDER) {
                    handleFolderUpdate(cfa, update, cMon);
                } else if (type == ResourceType.SYMBOLIC_LINK) {
                    handleLinkUpdate(cfa, update, cMon);
                }
            }
        } finally {

            if (this.loadTracing != null) {
                // Tracing is closed even when an update threw.
                this.loadTracing.close();
            }

            // Join even if a runtime exception occurred above.
            contentSession.join();

            // the metadata is saved once the content has been loaded, after the retries with the
            // alternate encoding are completed
            try {
                // we can't do dilemma handling if progress is already cancelled, so checking that first. 
                if (!progress.isCanceled()) {
                    // This runs only after the join, so every download has finished and recorded
                    // any failure. It may replace contentSession, and it may throw
                    // OperationCanceledException; the metadata save in the inner finally still
                    // runs in that case.
                    doDilemmaHandling(pathsToUpdate, progress.newChild(10));
                }
            } finally {
                // try to store the metadata regardless of the DH, so that if there are any files that were encoded correctly
                // that metadata can be stored
                SCMEEUtils.updateContentLoadedMetaData(cfa, pathsToUpdate, new NonCancellingProgressMonitor(progress.newChild(25)));
            }
        }
        /*
         * Report download failures.
         */

        IStatus[] failures = getDownloadFailures(pathsToUpdate);
        if (failures.length > 0) {
            boolean seriousFailure = false;
            for (IStatus failure : failures) {
                // Only ERROR or CANCEL severity makes the load throw. WARNING and INFO statuses
                // are just collected.
                if ((failure.getSeverity() == IStatus.ERROR) || (failure.getSeverity() == IStatus.CANCEL)) {
                    seriousFailure = true;
                }
                collectStatus(failure);
            }

            if (seriousFailure) {
                SCMEEUtils.throwAppropriateException(Messages.IBMiLoadMutator_2, getErrors());
            }
        } else {
            // A canceled download is never turned into a failure status by getDownloadFailures, so
            // an empty failure list can still mean the load was canceled. By now contentSession
            // may be the retry session created in doDilemmaHandling.
            if (contentSession.isCanceled()) {
                throw new OperationCanceledException();
            }
        }

        SCMEEUtils.removeExtraneousMetadata(cfa, allFolderChildren, connection.getContextHandle(), component, shed,
                progress.newChild(5));

        SCMEEUtils.updateConfigurationStates(cfa, shares, inconsistentShares, connection.getContextHandle(), component,
                loadTree.getConfigurationState(), progress);

        // Deleted content is handled last, after the configuration states are updated.
        handleDeletedContent(pathsToUpdate, progress.newChild(5));

        progress.done();
    }

    @Override
    protected int notifyHandlerOfDeletedContent(List<IShareable> contentDeleted) {
        return problemHandler.deletedContent(contentDeleted);
    }

    @Override
    protected String getDeletedContentMessage() {
        return Messages.IBMiLoadMutator_0;
    }

    private IFolderHandle getLoadRoot(IFolderHandle parent, IVersionableHandle versionable) {
        IFolderHandle root = null;
        // An item that is itself a load root gets no root folder (null); any other item uses its
        // destination parent.
        ILoadLocation loadLocation = loadLocations.get(versionable.getItemId());
        if (loadLocation != null) {
            root = null;
        }
        else {
            root = parent;
        }

        return root;
    }

    /**
     * Adds a file to the list of remaining updates and requests its content.
     * 
     * @param cfa the CFA that the content is passing through
     * @param shareable path in the Sandbox to be updated
     * @param update tuple of items representing the changes to be made to the path
     * @param shareableLoaded the shareable currently loaded, <code>null</code> if none
     * @param monitor Progress monitor for the update
     * @throws FileSystemException if the specified path fails to update
     */
    private void updateFile(ICopyFileArea cfa, IShareableInternal shareable, FileAreaUpdate update, IShareableInternal shareableLoaded, IProgressMonitor monitor) throws FileSystemException {
        IVersionableHandle vHandle = update.afterState();
        ISharingDescriptor sharingDescriptor = SharingDescriptor.create(connection, component, vHandle, getLoadRoot(update.getDestinationParent(),vHandle),null);
        // The date is the modification stamp of the loaded file, or null when no file was loaded.
        Date date = shareableLoaded == null ? null : new Date(((IShareableInternal)shareableLoaded).getFileStorage().getModificationStamp());
        DeferredFileLoadInformation deferredFileLoadInformation = new DeferredFileLoadInformation(cfa, shareable, update, sharingDescriptor, date);
        pathsToUpdate.add(deferredFileLoadInformation);
        // The state is recorded before retrieval, so a file whose content request fails ends up in
        // both shares and inconsistentShares.
        shares.add(deferredFileLoadInformation.getFileItemState());
        try {
            Map<String, String> additionalProperties = fetchSideFileProperties(config, update.afterState(), update.getName(), update.getDestinationParent(), monitor);
            // use the file extension as the sourcetype
            String versionableName = update.getName();
            // Source type examples: "HELLO.RPGLE" gives "RPGLE"; "HELLO." and "HELLO" give none;
            // ".X" gives "X", because index 0 passes the check.
            int indexOfPeriod = versionableName.lastIndexOf('.');
            if ((indexOfPeriod >= 0) && (indexOfPeriod < (versionableName.length() - 1))) {
                additionalProperties.put("com.ibm.team.enterprise.scmee.ibmi.sourcetype", versionableName.substring(indexOfPeriod + 1));
            }

            contentSession.retrieveContent((IFileItemHandle)deferredFileLoadInformation.getFileItemState(),
                    deferredFileLoadInformation.getContent(), new DownloadHandler(shareable, deferredFileLoadInformation,
                            downloadMonitor, false, shed, additionalProperties));
        } catch (TeamRepositoryException e) {
            collectStatus(new Status(IStatus.ERROR, "com.ibm.team.enterprise.scmee.ibmi",
                    NLS.bind(Messages.IBMiLoadMutator_11, shareable.getFullPath().toString(), component.getName()),
                    e));
            inconsistentShares.add(deferredFileLoadInformation.getFileAreaUpdate().getItem().getItemId());
        }
    }

    /**
     * Returns list of problems during download.
     */
    private IStatus[] getDownloadFailures(List<DeferredFileLoadInformation> pathsToUpdate) {
        ArrayList<IStatus> errors = new ArrayList<IStatus>();
        boolean reportedSupportedCharSets = false;
        for (DeferredFileLoadInformation deferredUpdateInformation : pathsToUpdate) {
            if (deferredUpdateInformation.getFailure() != null) {
                Throwable rootCause = deferredUpdateInformation.getFailure().getCause();
                int paranoiaCount = 0;
                // Nested TeamRepositoryExceptions are unwrapped to the first cause that is not
                // one. The walk stops after 50 levels, so a cyclic cause chain cannot loop
                // forever. It starts at the failure's cause, so a failure with no cause falls
                // through to the generic message.
                while ((rootCause instanceof TeamRepositoryException) && paranoiaCount < 50) {
                    Throwable cause = ((TeamRepositoryException)rootCause).getCause();
                    if (cause == null) {
                        break;
                    }
                    else {
                        rootCause = cause;
                        paranoiaCount += 1;
                    }
                }

                IStatus status;
                if ((rootCause instanceof UnsupportedEncodingException)
                        || (rootCause instanceof UnsupportedCharsetException)) {
                    // The list of available charsets is added only once per call, however many
                    // files fail on encoding. It is an INFO status, so on its own it never makes
                    // load throw.
                    if (!reportedSupportedCharSets) {
                        StringBuffer charSetsAvailable = new StringBuffer();
                        for (String charsetName : Charset.availableCharsets().keySet()) {
                            charSetsAvailable.append(charsetName).append(' ');
                        }
                        IStatus infoStatus = new Status(IStatus.INFO, "com.ibm.team.enterprise.scmee.ibmi", NLS.bind(
                                Messages.IBMiLoadMutator_5, charSetsAvailable.toString()));
                        errors.add(infoStatus);
                        reportedSupportedCharSets = true;
                    }
                    status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(Messages.IBMiLoadMutator_6,
                            deferredUpdateInformation.getShareable().getFullPath().toString(), component.getName(),
                            deferredUpdateInformation.getContent().getCharacterEncoding()),
                            deferredUpdateInformation.getFailure());
                } else if (rootCause instanceof CharacterCodingException) {
                    status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(Messages.IBMiLoadMutator_7,
                            deferredUpdateInformation.getShareable().getFullPath().toString(), component.getName(),
                            deferredUpdateInformation.getContent().getCharacterEncoding()),
                            deferredUpdateInformation.getFailure());
                } else if (rootCause instanceof OperationCanceledException) {
                    // cancellation is not reported as a failure
                    continue;
                } else {
                    status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(Messages.IBMiLoadMutator_8,
                            deferredUpdateInformation.getShareable().getFullPath().toString(), component.getName()),
                            deferredUpdateInformation.getFailure());
                }
                errors.add(status);
            }
        }

        return errors.toArray(new IStatus[errors.size()]);
    }

    /**
     * Handles an update for an IFile.
     * 
     * @param cfa the CFA that the content is passing through
     * @param update The update that needs to be performed
     */
    private void handleFileUpdate(ICopyFileArea cfa, FileAreaUpdate update, CancellationMonitor cMon) {
        IVersionableHandle versionableState = update.afterState();
        IFolderHandle parent = update.getDestinationParent();
        String errorName = update.getName();
        try {
            IShareableInternal shareableLoaded = (IShareableInternal)sandbox.findShareable(connection.getContextHandle(),
                    component, versionableState, cMon);

            FolderInfo info = getFolderInfo(config, parent);
            boolean alreadyExisted = info != null;
            // If the item no longer maps to an IBM i member, any loaded copy is deleted, and the
            // item is not recorded among its parent's children.
            if (!isIFile(update, config, cMon)) {
                // delete the shareable if it's incorrect
                SCMEEUtils.deleteShareableLoaded(shareableLoaded, connection.getContextHandle(), component, versionableState, shed, sandbox, cMon);
                return;
            }

            String projectLoadLibName;
            // verify that parent exists
            if (!alreadyExisted) {
                // The parent info is read again and then dereferenced without a null check, so the
                // parent folder must resolve by this point.
                info = getFolderInfo(config, parent);

                projectLoadLibName = getResourceDefinition(config, info.parent).getResourceName();

                // A member needs its physical file, so the folder library/physicalFile is created
                // when absent, before the member path is built.
                IShareableInternal physicalFileShareable = (IShareableInternal)sandbox
                        .findShareable(new RelativeLocation(new String[] { projectLoadLibName, info.name }),
                                ResourceType.FOLDER);
                if (!physicalFileShareable.exists(cMon)) {
                    physicalFileShareable.getFileStorage().create(true, getPhysicalFileInfo(config, parent, info.name,
                            info.parent, cMon), cMon);
                }
            } else {
                projectLoadLibName = getResourceDefinition(config, info.parent).getResourceName();
            }

            // look up the shareable that's being added
            IRelativeLocation path = new RelativeLocation(
                    new String[] { projectLoadLibName, info.name, getFilename(update) });
            // From here on, error messages name the full OS path of the member instead of only the
            // update name.
            errorName = sandbox.getRoot().append(path).toOSString();
            IShareableInternal shareableToLoad = (IShareableInternal)sandbox.findShareable(path, ResourceType.FILE);

            ResourceType type = shareableToLoad.getResourceType(cMon);

            // The order of these if/else statements is important, they are not independent.

            if (type == null && shareableLoaded == null) { // nothing in the metadata and nothing on the file system
                // forget any stale sharing information before loading
                SharingManager.getInstance().forget(sandbox.getRoot(), connection.getContextHandle(), component,
                        update.getItem(), cMon);
                updateFile(cfa, shareableToLoad, update, null, cMon);

            } else if (type == null && shareableLoaded != null) { // not on disk, but loaded elsewhere
                SCMEEUtils.deleteShareableLoaded(shareableLoaded, connection.getContextHandle(), component,
                        versionableState, shed, sandbox, cMon);
                updateFile(cfa, shareableToLoad, update, null, cMon);

            } else if (type != null && shareableLoaded == null) { // on disk, but not in the metadata
                // check whether a member with the same name has already been loaded into the parent
                if (parent != null) {
                    HashMap<String, UUID> children = allFolderChildren.get(parent.getItemId());
                    if (children != null && children.containsKey(shareableToLoad.getLocalPath().getName())) {
                        // a member with this name has already been loaded into the folder
                        collectStatus(new Status(
                                IStatus.ERROR,
                                "com.ibm.team.enterprise.scmee.ibmi",
                                NLS.bind(Messages.IBMiLoadMutator_9, update.getName(), component.getName(), shareableToLoad
                                        .getFullPath().toOSString())));
                        inconsistentShares.add(update.getItem().getItemId());
                        // skip without recording the member in its parent's list of loaded children
                        return;
                    }
                }

                // Whatever occupies the target path is removed without connection, component or
                // state, so no repository metadata is passed for it and the fresh load replaces
                // it.
                SCMEEUtils.deleteShareableLoaded(shareableToLoad, null, null, null, shed, sandbox, cMon);
                updateFile(cfa, shareableToLoad, update, null, cMon);

            } else {
                if (shareableToLoad.getLocalPath().equals(shareableLoaded.getLocalPath())) {
                    // no rename here

                    // determine the dirty status from the remote state and the local changes
                    LocalChangeManager localChangeManager = LocalChangeManager.getInstance();

                    // The file is dirty if its remote state differs from the incoming state, if it
                    // has a pending local change of nonzero type, or, after its share's changes
                    // are refreshed, if its content is dirty. Each later check runs only while the
                    // file still looks clean.
                    boolean isDirty = !versionableState.sameStateId(shareableToLoad.getRemote(cMon));
                    if (!isDirty) {
                        ILocalChange change = localChangeManager.getPendingChange(shareableToLoad, cMon);
                        isDirty |= (change != null && change.getType() != 0);
                    }
                    if (!isDirty) {
                        IShare share = shareableToLoad.getShare(cMon);
                        if (share != null) {
                            localChangeManager.refreshChanges(new IShare[] { (IShare)share },
                                    ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, cMon);
                            isDirty |= localChangeManager.isContentDirty(shareableToLoad, cMon);
                        }
                    }

                    // an updateable file
                    if (isDirty) {
                        // The loaded shareable is passed so that its modification stamp is
                        // recorded with the deferred load.
                        updateFile(cfa, shareableToLoad, update, shareableLoaded, cMon);
                    } else {
                        // The state is recorded as loaded, so its configuration state is updated
                        // even though nothing is downloaded.
                        shares.add(versionableState);

                        // A clean file fetches no content, so the transfer count the session
                        // expects is lowered by one. That count starts at one per update.
                        contentSession.decrementTransferCount(1);
                    }
                } else {
                    // check whether a member with the same name has already been loaded into the parent
                    if (parent != null) {
                        HashMap<String, UUID> children = allFolderChildren.get(parent.getItemId());
                        if (children != null && children.containsKey(shareableToLoad.getLocalPath().getName())) {
                            // a member with this name has already been loaded into the folder
                            collectStatus(new Status(
                                    IStatus.ERROR,
                                    "com.ibm.team.enterprise.scmee.ibmi",
                                    NLS.bind(Messages.IBMiLoadMutator_10, update.getName(), component.getName(), shareableLoaded
                                            .getFullPath().toOSString())));
                            inconsistentShares.add(update.getItem().getItemId());
                            // skip without recording the member in its parent's list of loaded children
                            return;
                        }
                    }

                    SCMEEUtils.deleteShareableLoaded(shareableToLoad, null, null, null, shed, sandbox, cMon);
                    updateFile(cfa, shareableToLoad, update, null, cMon);
                }
            }

            // members whose parent is not part of the load location are not recorded in the parent's list
            if (!loadLocations.containsKey(versionableState.getItemId())) {
                HashMap<String, UUID> contents = allFolderChildren.get(update.parent().getItemId());
                if (contents != null) {
                    // add to the contents of its parent's known-good list
                    contents.put(path.getName(), update.getItem().getItemId());
                }
            }
        } catch (TeamRepositoryException e) {
            collectStatus(new Status(IStatus.ERROR, "com.ibm.team.enterprise.scmee.ibmi",
                    NLS.bind(Messages.IBMiLoadMutator_3, update.getName(), component.getName(), errorName), e));
            inconsistentShares.add(update.getItem().getItemId());
        }
    }

    /**
     * Handles an update for an IFolder.
     * 
     * @param cfa the CFA that the content is passing through
     * @param update The update that needs to be performed
     * @throws TeamRepositoryException
     */
    private void handleFolderUpdate(ICopyFileArea cfa, FileAreaUpdate update, CancellationMonitor cMon)
            throws TeamRepositoryException {
        IFolderHandle folderHandle = (IFolderHandle)update.afterState();
        // check for and register IProject if necessary
        if (checkAndRegisterIProject(folderHandle, config, update.getMetadataProperties(), update.getName(), cMon)) {
            // An IProject folder is only registered; no physical file is created for it.
            return;
        }

        // Check whether this resource already exists in the Sandbox
        if (getFolderInfo(config, folderHandle) != null) {
            return;
        }

        if (!isIFolder(update, config, cMon)) {
            return;
        }

        IFolderHandle versionableState = (IFolderHandle)update.getItem();
        // create a map of children to check off listing later
        allFolderChildren.put(versionableState.getItemId(), new HashMap<String, UUID>());

        // the folder is placed under the library of its parent
        IIBMiResourceDefinition resourceDefn = getResourceDefinition(config, update.getDestinationParent());
        // The folder becomes library/folderName, where the library is the resource definition of
        // its destination parent.
        IRelativeLocation path = new RelativeLocation(new String[] { resourceDefn.getResourceName(), update.getName() });

        // find a shareable - don't care if it exists or not
        try {
            IShareableInternal shareable = (IShareableInternal)sandbox.findShareable(path, ResourceType.FOLDER);

            // Create the resource first
            if (!shareable.exists(cMon)) {
                // a failure is reported as a status
                shareable.getFileStorage().create(true,
                        getPhysicalFileInfo(config, update.afterState(), update.getName(), update
                                .getDestinationParent(), cMon), cMon);
            }
        } catch (FileSystemException e) {
            // Only a FileSystemException from creation is reported here. A TeamRepositoryException
            // from the lookups above propagates out of load's loop and ends the updates, though
            // load's finally block still runs.
            collectStatus(new Status(IStatus.ERROR, "com.ibm.team.enterprise.scmee.ibmi",
                    NLS.bind(Messages.UpdateMutator_ErrorCreatingPhysicalFile, sandbox.getRoot().append(path).toOSString(),
                            update.getName(), component.getName()), e));
        }
    }

    private void handleLinkUpdate(ICopyFileArea cfa, FileAreaUpdate update, CancellationMonitor cMon)
            throws TeamRepositoryException {
        // links mapped to IBM i folders can't be loaded
        if (isIFolder(update, config, cMon)) {
            collectStatus(new Status(IStatus.ERROR, "com.ibm.team.enterprise.scmee.ibmi", NLS.bind(
                    Messages.IBMiLoadMutator_4, update.getName())));
            inconsistentShares.add(update.getItem().getItemId());
        }
    }

    /**
     * <p>
     * Do dilemma handling for this bulk load - retrieve the content again with the alternate encoding for each
     * file that failed with an unsupported encoding.
     * </p>
     * 
     * @param pathsToUpdate - a list of files to test for encoding issues
     * @throws FileSystemException
     * @throws TeamRepositoryException
     */
    private void doDilemmaHandling(ArrayList<DeferredFileLoadInformation> pathsToUpdate, IProgressMonitor monitor)
            throws FileSystemException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor);
        progress.setWorkRemaining(100);
        List<DeferredFileLoadInformation> encodingFailures = new ArrayList<DeferredFileLoadInformation>();
        for (DeferredFileLoadInformation deferredUpdateInformation : pathsToUpdate) {
            if (deferredUpdateInformation == null) {
                continue;
            }

            if (deferredUpdateInformation.getFailure() != null) {
                Throwable rootCause = deferredUpdateInformation.getFailure().getCause();
                int digParanoiaCount = 0;

                while ((rootCause instanceof TeamRepositoryException) && digParanoiaCount < 50) {
                    Throwable cause = ((TeamRepositoryException)rootCause).getCause();
                    if (cause == null) {
                        break;
                    }
                    else {
                        rootCause = cause;
                        digParanoiaCount += 1;
                    }
                }

                // Only unsupported-encoding failures are retried, and only with ISO-8859-1.
                // CharacterCodingException failures are not retried; getDownloadFailures reports
                // them later.
                if ((rootCause instanceof UnsupportedEncodingException)
                        || rootCause instanceof UnsupportedCharsetException) {
                    // retry with the alternate encoding
                    deferredUpdateInformation.setAlternateEncoding("ISO-8859-1");
                    encodingFailures.add(deferredUpdateInformation);
                } else if (rootCause instanceof OperationCanceledException) {
                    // loading canceled
                    throw new OperationCanceledException();
                }
            }
        }

        if (encodingFailures.size() > 0) {
            boolean moreContentUploaded = false;
            // Assigning the field replaces the first session, so later checks of contentSession in
            // load see this retry session.
            contentSession = FileSystemCore.getContentManager(connection.teamRepository()).createSession(
                    0, true, "", encodingFailures.size(), progress.newChild(75));
            try {
                for (DeferredFileLoadInformation failure : encodingFailures) {
                    IVersionableHandle fileItemState = (IVersionableHandle)failure.getFileItemState();

                    contentSession.retrieveContent((IFileItemHandle)fileItemState, failure.getContent(), failure
                            .getEncoding(), failure.getLineDelimiter(), new DownloadHandler(failure.getShareable(),
                            failure, downloadMonitor, false, shed));
                    moreContentUploaded = true;
                }
            } finally {
                // The join happens only once at least one retrieval has been requested.
                if (moreContentUploaded) {
                    contentSession.join();
                }
            }
        }
    }
}
