/*
 * Applies a repository update report to the IBM i copy file areas that share the affected
 * components. execute picks one of two paths. If the report has any move or any folder modify, the
 * whole affected set of shares is re-verified through a verify-in-sync operation. Otherwise,
 * handleUpdates creates folders, deletes items, cleans up inaccessible items, modifies files and
 * adds files, in that order, queuing file content on a content-manager session as
 * DeferredFileLoadInformation entries. After the session is joined, it retries encoding failures,
 * records share metadata, reports download failures and writes configuration states. Along the
 * way, per-component maps of new and inconsistent shares are filled, and they decide which states
 * are written at the end.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.team.enterprise.scmee.common.DeferredFileLoadInformation;
import com.ibm.team.enterprise.scmee.common.DownloadHandler;
import com.ibm.team.enterprise.scmee.common.nls.SCMEEMessages;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IFileContentManagerSession;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileItemInfoProxy;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.InverseFileItemInfo;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.load.UpdateOrder;
import com.ibm.team.filesystem.client.internal.operations.IUpdateMutator;
import com.ibm.team.filesystem.client.internal.utils.CancellationMonitor;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemUpdateReport;

import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * execute is the entry point. handleUpdates fills newShares and inconsistentShares, and
 * updateConfigStates and reportErrorsAsException then read them without clearing them.
 */
@SuppressWarnings("restriction")
public class IBMiUpdateMutator extends IBMiMutator implements IUpdateMutator {

    /**
     * Either a workspace or a baseline connection; getConfiguration picks how to resolve a
     * component's configuration by testing which one it is.
     */
    private IConnection connection;
    private ITeamRepository repository;
    /**
     * Context handle of the connection, used as the key in every copy file area lookup, forget and
     * configuration-state write in this class.
     */
    private IContextHandle connectionHandle;
    /**
     * Never null after construction, because the constructor substitutes the default handler for a
     * null argument.
     */
    private UpdateDilemmaHandler dilemmaHandler;
    /**
     * Report split into adds, deletes, moves and modifies; shouldReload inspects it to choose the
     * reload or the direct path.
     */
    private FileAreaUpdateReport2 updates;
    /**
     * When non-empty, reloadThroughVerify takes the affected components from these reports instead
     * of from the classified update lists.
     */
    private Collection<IItemUpdateReport> rawUpdates;
    private IDownloadListener downloadMonitor;
    private IFileContentManagerSession contentSession;
    /**
     * Maps a component item id to the copy file areas that share that component, filled only by
     * isComponentShared. Callers call get on it without a null check, so each of them first calls
     * isComponentShared, which returns true only after storing a non-empty list.
     */
    private HashMap<UUID, List<ICopyFileArea>> copyFileAreasByComponent;
    /**
     * Result cached for lastComponentShareTested, so repeated checks of the same component return
     * without touching the maps.
     */
    private boolean lastComponentSharedResult;
    /**
     * Starts null; set before each full lookup in isComponentShared.
     */
    private IComponentHandle lastComponentShareTested;
    /**
     * Component state before the update, keyed by component item id; a later summary for the same
     * id replaces an earlier one.
     */
    private HashMap<UUID, IComponentStateSummary> componentStatesBefore;
    /**
     * Component state after the update, keyed by component item id. updateConfigStates reads the
     * configuration time from it for new shares and for whole-component transitions.
     */
    private HashMap<UUID, IComponentStateSummary> componentStatesAfter;
    /**
     * Negative cache of components that no copy file area in copyFileAreasToUpdate shares, so the
     * scan over copy file areas is done once per component.
     */
    private HashSet<UUID> componentNotShared;
    /**
     * Shares that could not be brought to the new state, per component item id. updateConfigStates
     * marks them with an unknown state and removes them from newShares. While any exist,
     * reportErrorsAsException always throws a status exception.
     */
    private Map<UUID, Set<IShare>> inconsistentShares;
    /**
     * Shares written by updateMetaData, per component item id; updateConfigStates stamps them with
     * the after configuration time unless they are also inconsistent.
     */
    private Map<UUID, Set<IShare>> newShares;
    /**
     * Copied into a HashSet by the constructor, so one copy file area passed twice is scanned and
     * updated once.
     */
    private Collection<ICopyFileArea> copyFileAreasToUpdate;

    public IBMiUpdateMutator(IConnection config, Collection<IComponentStateSummary> statesBefore, Collection<IComponentStateSummary> statesAfter, 
    		FileAreaUpdateReport2 updates, Collection<IItemUpdateReport> updatesFromConfigContext, Collection<ICopyFileArea> copyFileAreasToUpdate, UpdateDilemmaHandler dilemmaHandler, IDownloadListener downloadMonitor) {
        // The superclass and the dilemmaHandler field both get the default handler when none is
        // passed, so both see the same handler.
        super(dilemmaHandler == null ? UpdateDilemmaHandler.getDefault() : dilemmaHandler);
        connection = config;
        connectionHandle = config.getContextHandle();
        repository = config.teamRepository();
        this.updates = updates;
        this.rawUpdates = updatesFromConfigContext;
        this.dilemmaHandler = dilemmaHandler == null ? UpdateDilemmaHandler.getDefault() : dilemmaHandler;
        this.componentStatesBefore = new HashMap<UUID, IComponentStateSummary>();
        // Each summary is keyed by its component's item id so that updateConfigStates can pair
        // before and after states of one component.
        for (IComponentStateSummary summary : statesBefore) {
            this.componentStatesBefore.put(summary.getComponent().getItemId(), summary);
        }
        this.componentStatesAfter = new HashMap<UUID, IComponentStateSummary>();
        for (IComponentStateSummary summary : statesAfter) {
            this.componentStatesAfter.put(summary.getComponent().getItemId(), summary);
        }

        this.componentNotShared = new HashSet<UUID>();

        this.downloadMonitor = downloadMonitor;

        this.copyFileAreasToUpdate = new HashSet<ICopyFileArea>(copyFileAreasToUpdate);

        this.copyFileAreasByComponent = new HashMap<UUID, List<ICopyFileArea>>();
        // Shed built on the handler's backup dilemma handler; deletions and each DownloadHandler
        // receive it when they replace or remove local files.
        shed = new Shed(this.dilemmaHandler.getBackupDilemmaHandler());

        this.newShares = new HashMap<UUID, Set<IShare>>();
        this.inconsistentShares = new HashMap<UUID, Set<IShare>>();
        initCache();
    }

    /**
     * Routes updates that this mutator cannot apply item by item (moves, folder modifies) to a
     * full re-verification, and all others to direct application.
     */
    protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        if (shouldReload()) {
            reloadThroughVerify(monitor);
        } else {
            handleUpdates(monitor);
        }
    }

    /**
     * Returns true as soon as one move exists or one modified item is a folder. For example, ten
     * file modifies and one folder modify give true, while only adds, deletes and file modifies
     * give false.
     */
    private boolean shouldReload() {
        if (!updates.getMoves().isEmpty()) {
            return true;
        }
        for (Iterator<FileAreaUpdate> iterator = updates.getModifies().iterator(); iterator.hasNext(); ) {
            FileAreaUpdate update = iterator.next();
            if (update.getItem() instanceof IFolderHandle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the set of affected components, gathers every share that each copy file area holds
     * for them, and runs a verify-in-sync operation over those shares with a handler that resolves
     * collisions itself. The progress budget is 100 plus one unit per affected component, and the
     * verify operation runs on the remaining work.
     */
    private void reloadThroughVerify(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        Map<UUID, IComponentHandle> affectedComponents = new HashMap<UUID, IComponentHandle>();
        // The raw item reports take precedence; the four classified lists are used only when the
        // raw collection is empty.
        if (rawUpdates.size() != 0) {
            for (IItemUpdateReport report : rawUpdates) {
                trackAffectedComponents(report.getComponent(), report.getPriorComponent(), affectedComponents);
            }
        } else {
            for (FileAreaUpdate report : updates.getAdds()) {
                trackAffectedComponents(report.getComponent(), report.getPreviousComponent(), affectedComponents);
            }
            for (FileAreaUpdate report : updates.getDeletes()) {
                trackAffectedComponents(report.getComponent(), report.getPreviousComponent(), affectedComponents);
            }
            for (FileAreaUpdate report : updates.getModifies()) {
                trackAffectedComponents(report.getComponent(), report.getPreviousComponent(), affectedComponents);
            }
            for (FileAreaUpdate report : updates.getMoves()) {
                trackAffectedComponents(report.getComponent(), report.getPreviousComponent(), affectedComponents);
            }
        }

        SubMonitor progress = SubMonitor.convert(monitor, 100 + affectedComponents.size());

        List<IShare> sharesToVerify = new ArrayList<IShare>();
        IContextHandle connectionHandle = connection.getContextHandle();
        // For each pair of copy file area and affected component, all shares are collected, so two
        // areas and three components give six share queries.
        for (ICopyFileArea cfa : copyFileAreasToUpdate) {
            for (IComponentHandle componentHandle : affectedComponents.values()) {
                Collection<IShare> shares = cfa.allShares(connectionHandle, componentHandle, progress.newChild(1));
                sharesToVerify.addAll(shares);
            }
        }

        // Captured as a final local so the anonymous handler below can pass deleted-content
        // questions to the configured handler.
        final UpdateDilemmaHandler forDeletedContentHandler = dilemmaHandler;
        OutOfSyncDilemmaHandler reloadHandler = new OutOfSyncDilemmaHandler() {
            // Gives the same answer, 100, for every set of out-of-sync shares, without inspecting
            // them.
            public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
                return 100;
            }

            // Returns 2 at the first collision offering more than one load location. Collisions
            // seen before it keep the location already set, and removed shares are then left
            // unmarked. When every collision has exactly one location, each is pinned to it, every
            // removed share is flagged for deletion, and 0 is returned.
            public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
                for (ICollision collision : collisions) {
                    if (collision.getLocations().size() > 1) {
                        return 2;
                    } else {
                        ILoadLocation loadLocation = collision.getLocations().iterator().next();
                        collision.setLoadLocation(loadLocation);
                    }
                }
                for (IRemovedShare share : removedShares) {
                    share.isToBeDeleted(true);
                }
                return 0;
            }

            public int deletedContent(Collection<IShareable> contentDeleted) {
                return forDeletedContentHandler.deletedContent(contentDeleted);
            }
        };

        IVerifyInSyncOperation reloadOp = IOperationFactory.instance.getVerifyInSyncOperation(reloadHandler);
        reloadOp.addToVerify(connection, sharesToVerify);
        reloadOp.run(progress);
    }

    /**
     * Keyed by item id, so a component seen in many reports is stored once. The prior component is
     * added only when it is non-null and a different item. An item moved from component A to B
     * adds both A and B; an item that stays in A adds only A.
     */
    private void trackAffectedComponents(IComponentHandle component, IComponentHandle previousComponent, Map<UUID, IComponentHandle> affectedComponents) {
        affectedComponents.put(component.getItemId(), component);
        if (previousComponent != null && !component.sameItemId(previousComponent)) {
            affectedComponents.put(previousComponent.getItemId(), previousComponent);
        }
    }

    /**
     * Applies the report directly: folder adds, deletes, inaccessible cleanup, file modifies, then
     * file adds. File content goes onto contentSession and is recorded in deferredDownloadInfo.
     * The finally blocks make sure that queued downloads are joined and that metadata is recorded
     * for content already written, even when an exception or cancellation interrupts the loops.
     */
    private void handleUpdates(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        // Guard from the repository client that this thread may run long operations, checked
        // before any session or file work starts.
        ThreadCheck.checkLongOpsAllowed();

        SubMonitor subMonitor = SubMonitor.convert(monitor, 105);

        UpdateOrder orderer = new UpdateOrder(updates.getAdds(),
                                              updates.getDeletes(),
                                              updates.getMoves(),
                                              updates.getModifies(),
                                              rawUpdates);

        // Upper bound on the number of queued downloads, used both as the list capacity and as the
        // size hint for the content session.
        final int maxContentToDownLoad = orderer.getFileMoves().size() + orderer.getFileAdds().size() + orderer.getGroupedModifies().size();
        ArrayList<DeferredFileLoadInformation> deferredDownloadInfo = new ArrayList<DeferredFileLoadInformation>(maxContentToDownLoad);
        // The session is created before any loop because createFile and modifyFile queue
        // retrievals on it through storeFileContent. The finally block below joins it.
        contentSession = FileSystemCore.getContentManager(repository).createSession(0, true, "", maxContentToDownLoad, subMonitor.newChild(80));

        CancellationMonitor progress = new CancellationMonitor(subMonitor);
        boolean isCancelled = false;
        // Carried across iterations so that getFullComponent fetches the full item only when an
        // update belongs to a different component than the previous one.
        IComponent component = null;
        try {
            for (FileAreaUpdate update : orderer.getFolderAdds()) {
                component = getFullComponent(update, component, progress);
                createFolder(component, update, progress);
                checkCancelled(progress);
            }
            if (!orderer.getFolderMoves().isEmpty()) {
                throw new IllegalStateException("Moves are not yet supported by this mutator");
            }
            if (!orderer.getLinkMoves().isEmpty()) {
                throw new IllegalStateException("Moves are not yet supported by this mutator");
            }
            if (!orderer.getFileMoves().isEmpty()) {
                throw new IllegalStateException("Moves are not yet supported by this mutator");
            }

            // Deletes run after folder adds and before modifies and file adds, so a file being
            // replaced is removed before its new content is written. Each one is reported back to
            // the orderer once handled.
            for (FileAreaUpdate update : orderer.getOrderedDeletes()) {
                component = getFullComponent(update, component, progress);
                deleteSubtree(component, update.getSourceParent(), update.getName(), update.beforeState(), orderer, progress);
                orderer.processed(update);
                checkCancelled(progress);
            }
            // The orderer returns an untyped collection; the cast assumes it holds FileAreaUpdate
            // entries in a List.
            @SuppressWarnings("unchecked")
            List<FileAreaUpdate> inaccessibleUpdates = (List<FileAreaUpdate>) orderer.getInaccessibleUpdates();
            if (!inaccessibleUpdates.isEmpty()) {
                cleanupInaccessible(inaccessibleUpdates, progress);
            }

            // Only file items are written. Symbolic links pass through, and a folder among the
            // grouped modifies aborts the run with IllegalStateException; shouldReload normally
            // sends folder modifies down the reload path instead.
            for (FileAreaUpdate update : orderer.getGroupedModifies()) {
                if (update.getItem() instanceof IFileItemHandle) {
                    component = getFullComponent(update, component, progress);
                    modifyFile(component, update, deferredDownloadInfo, update.getFileTimestamp(), progress);
                } else if (update.getItem() instanceof ISymbolicLinkHandle) {
                    // Symbolic link modifications are left untouched
                } else if (update.getItem() instanceof IFolderHandle) {
                    throw new IllegalStateException("Folder modifications are not supported by this mutator");
                }
                checkCancelled(progress);
            }
            for (FileAreaUpdate update : orderer.getFileAdds()) {
                component = getFullComponent(update, component, progress);
                createFile(component, update, deferredDownloadInfo, update.getFileTimestamp(), progress);
                checkCancelled(progress);
            }
        } finally {
            // Joining first makes every DeferredFileLoadInformation carry its final failure or
            // content state before cancellation is judged and metadata is recorded.
            contentSession.join();

            // Cancellation has four sources: the progress monitor, the session, and any deferred
            // download whose root failure is an OperationCanceledException.
            isCancelled = isCancelled || progress.isCanceled() || contentSession.isCanceled() || isUpdateCancelled(deferredDownloadInfo);
            try {
                if (!isCancelled) {
                    // Encoding retries run only when nothing was cancelled, and a retry that
                    // itself ends in cancellation sets the flag too.
                    doDilemmaHandling(deferredDownloadInfo, subMonitor.newChild(10));
                    isCancelled = isCancelled || isUpdateCancelled(deferredDownloadInfo);
                }
            } finally {
                // The non-cancelling wrapper lets metadata be recorded for every file whose
                // content was already updated, even after a cancel, so the share records match
                // what is on disk. Four units are budgeted per entry.
                IProgressMonitor nonCancellableMonitor = new NonCancellingProgressMonitor(subMonitor.newChild(5));
                SubMonitor metaDataMonitor = SubMonitor.convert(nonCancellableMonitor, deferredDownloadInfo.size() * 4);
                for (DeferredFileLoadInformation downloadInfo : deferredDownloadInfo) {
                    if (downloadInfo.contentUpdated()) {
                        // skipUpdate in this class returns false, so the full metadata is written
                        // and the executable flag is applied for every file whose content was
                        // updated.
                        boolean skipUpdate = skipUpdate(downloadInfo.getCopyFileArea().getRoot(), downloadInfo.getComponent(), downloadInfo.getShareable().getRemote(metaDataMonitor.newChild(1)));
                        updateMetaData(downloadInfo, skipUpdate, metaDataMonitor.newChild(1));
                        if (!skipUpdate) {
                            downloadInfo.getShareable().getFileStorage().setExecutable(downloadInfo.isExecutable(), metaDataMonitor.newChild(1));
                        }
                    }
                }
                metaDataMonitor.done();
            }
        }

        // Runs on both the success and the cancelled path, so failed downloads are turned into
        // statuses and inconsistent shares before either branch reads the errors.
        reportDownloadFailures(deferredDownloadInfo, subMonitor.newChild(5));

        String generalErrorMessage = SCMEEMessages.UpdateMutator_ErrorsDownloadingFiles;

        // The configuration states and deleted-content handling are written only for an update
        // that was not cancelled. Collected statuses throw only when at least one has ERROR
        // severity; warnings and info alone let the update finish.
        if (!isCancelled && !subMonitor.isCanceled()) {
            updateConfigStates(subMonitor.newChild(5));
            handleDeletedContent(deferredDownloadInfo, subMonitor.newChild(5));
            IStatus[] failures = getErrors();
            if (failures.length > 0) {
                MultiStatus multi = new MultiStatus("com.ibm.team.filesystem.client", 0,
                        failures, generalErrorMessage, null);
                if (multi.matches(IStatus.ERROR)) {
                    throw new FileSystemStatusException(multi);
                }
            }

        } else {
            // On cancellation, collected errors are thrown in preference to the plain
            // cancellation, so the caller sees the failures rather than only the cancel.
            IStatus[] failures = getErrors();
            if (failures.length > 0) {
                MultiStatus multi = new MultiStatus("com.ibm.team.filesystem.client", 0,
                        failures, generalErrorMessage, null);
                if (multi.matches(IStatus.ERROR)) {
                    throw new FileSystemStatusException(multi);
                }
            }
            throw new OperationCanceledException();
        }
    }

    /**
     * Hook for the superclass's deleted-content handling; the answer comes from the configured
     * update dilemma handler.
     */
    @Override
    protected int notifyHandlerOfDeletedContent(List<IShareable> contentDeleted) {
        return dilemmaHandler.deletedContent(contentDeleted);
    }

    @Override
    protected String getDeletedContentMessage() {
        return Messages.IBMiUpdateMutator_0;
    }

    /**
     * A workspace connection resolves the configuration per component; any other connection is
     * cast to a baseline connection, which has a single configuration. A connection of a third
     * type therefore fails with ClassCastException.
     */
    private IConfiguration getConfiguration(IComponentHandle compHandle) throws TeamRepositoryException {
        if (connection instanceof IWorkspaceConnection) {
            return ((IWorkspaceConnection) connection).configuration(compHandle);
        }
        return ((IBaselineConnection) connection).configuration();
    }

    /**
     * Handles updates whose items the orderer reports as inaccessible. Each one is looked up in
     * every sharing copy file area. Missing locals are forgotten, some files are deleted at once,
     * and the remaining existing files are collected so the dilemma handler can decide their fate.
     * Two units of work are budgeted per update.
     */
    private void cleanupInaccessible(List<FileAreaUpdate> inaccessibles, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor totalProgress = SubMonitor.convert(monitor, 2
                * inaccessibles.size());
        Map<Shareable, IComponent> shareablesToDelete = new HashMap<Shareable, IComponent>();
        IComponent component = null;

        for (FileAreaUpdate inaccessibleUpdate : inaccessibles) {
            IComponentHandle componentH;
            // For change type 8, the item is first looked up under the component it belonged to
            // before the update; for other types, under its current component.
            if (!inaccessibleUpdate.isChangeType(8)) {
                componentH = inaccessibleUpdate.getComponent();
            } else {
                componentH = inaccessibleUpdate.getPreviousComponent();
            }

            component = getFullComponent(componentH, component, monitor);
            // Components that no copy file area shares have nothing local to clean up, and this
            // check also makes the copyFileAreasByComponent lookup below non-null.
            if (!isComponentShared(component, totalProgress.newChild(1))) {
                continue;
            }

            IVersionableHandle item = inaccessibleUpdate.getItem();
            List<ICopyFileArea> copyFileAreas = copyFileAreasByComponent.get(component.getItemId());

            SubMonitor subMonitor = totalProgress.newChild(1);
            subMonitor.setWorkRemaining(copyFileAreas.size() * 100);
            for (ICopyFileArea cfa : copyFileAreas) {
                SubMonitor progress = subMonitor.newChild(100);
                progress.subTask(SCMEEMessages.UpdateMutator_0);
                IRelativeLocation toDeletePath = cfa.getLocalPathFor(connectionHandle, component, item, progress.newChild(1));

                // With change type 8 the item may already be recorded under its new component, so
                // the lookup is retried under the update's component when that differs. The
                // component variable keeps the new value for the remaining copy file areas and
                // updates.
                if (toDeletePath == null) {
                    if (inaccessibleUpdate.isChangeType(8)
                            && !component.sameItemId(inaccessibleUpdate.getComponent())) {
                        componentH = inaccessibleUpdate.getComponent();
                        component = getFullComponent(componentH, component, monitor);
                        toDeletePath = cfa.getLocalPathFor(connectionHandle, component, item, progress.newChild(1));
                    }
                    if (toDeletePath == null) {
                        // When neither component knows a local path, only the copy file area's
                        // record of the item is dropped.
                        cfa.forget(connectionHandle, component, item, null);
                        continue;
                    }
                }

                Shareable toDeleteShareable = new Shareable(cfa.getRoot(), toDeletePath, ResourceType.getResourceType(item));
                // The item is recorded but absent on disk. If the copy file area has no item info
                // at that path, the record is forgotten by connection, component and item;
                // otherwise it is forgotten through the shareable.
                if (!toDeleteShareable.exists(progress.newChild(1))) {
                    FileItemInfo info = cfa.getItemInfo(toDeletePath);
                    if (info == null) {
                        SharingManager.getInstance().forget(cfa.getRoot(), connectionHandle, component, item, progress.newChild(1));
                    } else {
                        SharingManager.getInstance().forget(toDeleteShareable, progress.newChild(1));
                    }
                } else {
                    // Only existing files are acted on; an existing folder here is neither deleted
                    // nor passed to the handler. Change type 2 deletes the file at once, and other
                    // change types defer it to the handler.
                    if (item instanceof IFileItemHandle) {
                        if (inaccessibleUpdate.isChangeType(2)) {
                            deleteSubtree(component, toDeleteShareable, progress.newChild(98));
                        } else {
                            shareablesToDelete.put(toDeleteShareable, component);
                        }
                    }
                }
            }
        }
        if (!shareablesToDelete.isEmpty()) {
            totalProgress.setWorkRemaining(shareablesToDelete.size());
            ArrayList<IShareable> inaccessibleShareables = new ArrayList<IShareable>(shareablesToDelete.keySet());
            // 1 cancels the update, 0 deletes the inaccessible files
            int direction = dilemmaHandler.inaccessibleForUpdate(inaccessibleShareables);
            // Any answer other than 0 or 1 keeps the files on disk and records each one's share as
            // inconsistent, so its configuration state is later set to unknown.
            if (direction == 1) {
                throw new OperationCanceledException();
            }
            if (direction == 0) {
                for (Map.Entry<Shareable, IComponent> entry : shareablesToDelete.entrySet()) {
                    deleteSubtree(entry.getValue(), entry.getKey(), totalProgress.newChild(1));
                }
            } else {
                MultiStatus status = new MultiStatus("com.ibm.team.filesystem.client", 0, SCMEEMessages.UpdateMutator_1, null);
                for (Map.Entry<Shareable, IComponent> entry : shareablesToDelete.entrySet()) {
                    recordInconsistentShare(entry.getValue(), entry.getKey().getShare(totalProgress.newChild(1)));
                    status.add(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(
                            SCMEEMessages.UpdateMutator_2, entry.getKey().getLocalPath().toString(),
                            new Object[] {})));
                }
            }
        }
    }

    /**
     * Adds one file to every copy file area that shares the component. The local path has three
     * segments: the resource name defined for the parent folder's parent, the parent folder's
     * name, and the file name. For example, resource name R, folder P and file F give R/P/F.
     * Content is queued for download and recorded in deferredDownloadInfo for the later metadata
     * pass.
     */
    private final void createFile(IComponent component, FileAreaUpdate update, ArrayList<DeferredFileLoadInformation> deferredDownloadInfo, Date date, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor totalProgress = SubMonitor.convert(monitor, 101);

        IFileItemHandle fileItemState = (IFileItemHandle) update.afterState();

        if (!isComponentShared(component, totalProgress.newChild(1))) {
            return;
        }
        IConfiguration config = getConfiguration(component);
        IFolderHandle parentHandle = update.getDestinationParent();
        FolderInfo parentInfo = getFolderInfo(config, parentHandle);
        // The first lookup only tells whether folder info was already known. It is read again
        // after isIFile, and only when it was absent is physical file information built, so that
        // the containing folder can be created on disk if missing.
        boolean alreadyExisted = parentInfo != null;
        if (!isIFile(update, config, monitor)) {
            return;
        }

        IPhysicalFileInfo physicalFileInfo = null;
        if (!alreadyExisted) {
            parentInfo = getFolderInfo(config, parentHandle);
            physicalFileInfo = getPhysicalFileInfo(config, parentHandle, parentInfo.name, parentInfo.parent, monitor);
        }

        IRelativeLocation path = new RelativeLocation(new String[] { getResourceDefinition(config, parentInfo.parent).getResourceName(), parentInfo.name, getFilename(update) });
        List<ICopyFileArea> copyFileAreas = copyFileAreasByComponent.get(component.getItemId());
        totalProgress.setWorkRemaining(100 * copyFileAreas.size());
        for (ICopyFileArea cfa : copyFileAreas) {
            SubMonitor progress = totalProgress.newChild(100);
            String errorMsgFileName = cfa.getRoot().append(path).toOSString();
            ISandbox sandbox = SharingManager.getInstance().getSandbox(cfa.getRoot(), false);
            Shareable existingNewFileShareable = (Shareable) SharingManager.getInstance().findShareable(cfa.getRoot(), connectionHandle, component, fileItemState, progress.newChild(1));
            // The same item already loaded under another path is reported as an error, its share
            // becomes inconsistent, and this copy file area is skipped instead of loading a second
            // copy.
            if (existingNewFileShareable != null && !existingNewFileShareable.getLocalPath().equals(path)) {
                // the item is already loaded at a different path
                collectStatus(FileSystemStatusUtil.getStatusFor(new FileSystemException(
                        NLS.bind(SCMEEMessages.UpdateMutator_UnexpectedNewFile,
                                existingNewFileShareable.getFullPath().toOSString(),
                                new Object[] { errorMsgFileName, component.getName() }))));
                recordInconsistentShare(component, existingNewFileShareable.getShare(progress.newChild(1)));
                continue;
            }
            Shareable potentialCollision = new Shareable(cfa.getRoot(), path, ResourceType.FILE);
            IShare share = potentialCollision.getShare(progress.newChild(1));
            // A share at the target path counts as blocking when it differs from this file in
            // connection, component or root item. The file is then not written, and an existing
            // load of this item elsewhere is marked inconsistent.
            if (share != null &&
                    (!share.getSharingDescriptor().getConnectionHandle().sameItemId(connectionHandle) ||
                    !share.getSharingDescriptor().getComponent().sameItemId(component) ||
                    !share.getSharingDescriptor().getRootVersionable().sameItemId(fileItemState))) {
                collectStatus(FileSystemStatusUtil.getStatusFor(new FileSystemException(
                        NLS.bind(SCMEEMessages.UpdateMutator_OtherShareInWay, errorMsgFileName, new Object[] {component.getName()}))));
                if (existingNewFileShareable != null) {
                    recordInconsistentShare(component, existingNewFileShareable.getShare(progress.newChild(1)));
                }
                continue;
            }
            // An unshared or matching file already at the path is deleted into the shed before the
            // new content is written.
            if (potentialCollision.exists(progress.newChild(1))) {
                potentialCollision.getFileStorage().delete(shed, progress.newChild(1));
            }
            // Set only when the parent folder info was absent at the start, in which case the
            // containing folder is created with the physical file information if it does not
            // exist.
            if (physicalFileInfo != null) {
                IRelativeLocation dsPath = path.getParent();
                IShareableInternal datasetShareable = (IShareableInternal) sandbox.findShareable(dsPath, ResourceType.FOLDER);
                if (!datasetShareable.exists(progress.newChild(1))) {
                    datasetShareable.getFileStorage().create(true, physicalFileInfo, progress.newChild(1));
                }
            }
            progress.setWorkRemaining(100);

            // Same root, path and type as potentialCollision, which is the shareable recorded in
            // the deferred download information; this one receives the content.
            Shareable fileToCreate = new Shareable(cfa.getRoot(), path, ResourceType.FILE);
            Map<String, byte[]> clientData = null;
            ISharingDescriptor descriptor = SharingDescriptor.create(connection, component, fileItemState, parentHandle, clientData);
            DeferredFileLoadInformation deferredDownload = new DeferredFileLoadInformation(cfa, potentialCollision, update, descriptor, null);
            deferredDownloadInfo.add(deferredDownload);
            boolean skipWrite = skipUpdate(cfa.getRoot(), component, fileItemState);
            storeFileContent(deferredDownload, fileToCreate, skipWrite, progress);
        }
    }

    /**
     * A null share is ignored. Shares are grouped per component item id, and a set drops a share
     * recorded twice.
     */
    private void recordInconsistentShare(IComponentHandle component, IShare share) {
        if (share != null) {
            Set<IShare> sharesInComponent = inconsistentShares.get(component.getItemId());
            if (sharesInComponent == null) {
                sharesInComponent = new HashSet<IShare>();
                inconsistentShares.put(component.getItemId(), sharesInComponent);
            }
            sharesInComponent.add(share);
        }
    }

    /**
     * Creates, in every copy file area sharing the component, a folder at a two-segment path: the
     * resource name for the destination parent, then the folder's own name. The folder is created
     * with physical file information only when it does not already exist. A FileSystemException is
     * collected as an error and the remaining copy file areas are still processed.
     */
    private final void createFolder(IComponent component, FileAreaUpdate update, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        SubMonitor totalProgress = SubMonitor.convert(monitor, 105);
        if (!isComponentShared(component, totalProgress.newChild(1))) {
            return;
        }
        IConfiguration config = getConfiguration(component);
        if (!isIFolder(update, config, monitor)) {
            return;
        }

        UUID compUuid = component.getItemId();
        // Resolved once per update because the path is the same in every copy file area.
        String projLoadLibName = getResourceDefinition(config, update.getDestinationParent()).getResourceName();
        List<ICopyFileArea> copyFileAreas = copyFileAreasByComponent.get(compUuid);

        totalProgress.setWorkRemaining(100 * copyFileAreas.size());
        IRelativeLocation path = new RelativeLocation(new String[] { projLoadLibName, update.getName() });

        for (ICopyFileArea cfa : copyFileAreas) {
            SubMonitor progress = totalProgress.newChild(100);
            ISandbox sandbox = SharingManager.getInstance().getSandbox(cfa.getRoot(), false);
            try {
                IShareableInternal shareable = (IShareableInternal) sandbox.findShareable(path, ResourceType.FOLDER);
                //Create a physical file (if it doesn't already exist)
                if (!shareable.exists(progress.newChild(5))) {
                    shareable.getFileStorage().create(true, getPhysicalFileInfo(config, update.afterState(), update.getName(), update.getDestinationParent(), totalProgress.newChild(4)),
                            progress.newChild(80));
                }
            } catch (FileSystemException e) {
                collectStatus(new Status(IStatus.ERROR,
                        "com.ibm.team.enterprise.scmee.ibmi", //$NON-NLS-1$
                        NLS.bind(Messages.UpdateMutator_ErrorCreatingPhysicalFile,
                                sandbox.getRoot().append(path).toOSString(),
                                new Object[] { update.getName(), component.getName() }),
                        e));
            }
        }
    }

    /**
     * Removes one deleted item from every copy file area sharing the component. The local path is
     * found by component and item state. If that fails, the component that the orderer reports as
     * current for the parent is tried. Records of items that are gone locally are forgotten, and
     * existing files are deleted; existing folders are left in place.
     */
    private final void deleteSubtree(IComponent component, IFolderHandle parent, String name, IVersionableHandle itemState, UpdateOrder updateInfo, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        SubMonitor totalProgress = SubMonitor.convert(monitor, 101);

        if (!isComponentShared(component, totalProgress.newChild(1))) {
            return;
        }
        List<ICopyFileArea> copyFileAreas = copyFileAreasByComponent.get(component.getItemId());

        totalProgress.setWorkRemaining(100 * copyFileAreas.size());
        for (ICopyFileArea cfa : copyFileAreas) {
            SubMonitor progress = totalProgress.newChild(100);

            // With no source parent, no path can be resolved, so an error is collected and every
            // share of the component in this copy file area is marked inconsistent.
            if (parent == null) {
                collectStatus(FileSystemStatusUtil.getStatusFor(IStatus.ERROR,
                        NLS.bind(Messages.IBMiUpdateMutator_1,
                                component.getName(), new Object[] {}), null));
                recordInconsistentComponent(cfa, component, progress.newChild(1));
                continue;
            }

            IRelativeLocation toDeletePath = cfa
                    .getLocalPathFor(connectionHandle, component, itemState,
                            progress.newChild(1));
            if (toDeletePath == null) {
                IComponentHandle alternateComponent = updateInfo.getCurrentComponent(
                        component, parent);
                if (alternateComponent != null) {
                    toDeletePath = cfa.getLocalPathFor(connectionHandle,
                            alternateComponent, itemState, progress.newChild(1));
                    // When an alternate component exists, the full item replaces component for the
                    // rest of this method, including the remaining copy file areas.
                    component = (IComponent) connection.teamRepository().itemManager().fetchCompleteItem(alternateComponent, 0, totalProgress.newChild(1));
                }
                if (toDeletePath == null) {
                    SharingManager.getInstance().forget(cfa.getRoot(), connectionHandle, component, itemState, progress.newChild(1));
                    continue;
                }
            }
            Shareable toDeleteShareable = new Shareable(cfa.getRoot(), toDeletePath, ResourceType.getResourceType(itemState));
            // The item is recorded but absent on disk, so only its record is dropped. Without item
            // info at the path it is forgotten by identifiers; with item info it is forgotten
            // through the shareable.
            if (!toDeleteShareable.exists(progress.newChild(1))) {
                FileItemInfo info = cfa.getItemInfo(toDeletePath);
                if (info == null) {
                    SharingManager.getInstance().forget(cfa.getRoot(), connectionHandle, component, itemState, progress.newChild(1));
                } else {
                    SharingManager.getInstance().forget(toDeleteShareable, progress.newChild(1));
                }
            } else {
                if (itemState instanceof IFileItemHandle) {
                    deleteSubtree(component, toDeleteShareable, progress.newChild(98));
                }
            }
        }
    }

    /**
     * Deletes one file's storage into the shed as a silent sharing change and then forgets its
     * share. The share is forgotten even when the delete fails; in that case the share is first
     * recorded as inconsistent and an error is collected. Because skipUpdate returns false here,
     * the delete runs whether or not a remote item is known.
     */
    private void deleteSubtree(IComponent component, Shareable toDeleteShareable, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IVersionableHandle remote = toDeleteShareable.getRemote(progress.newChild(1));
        if (remote == null ||
                !skipUpdate(toDeleteShareable.getCopyFileAreaRoot(), component, remote)) {
            final IFileStorage storage = toDeleteShareable.getFileStorage();
            try {
                SharingManager.getInstance().doSilentChange(new SharingManager.FileSystemAccessor() {
                    public void run() throws FileSystemException {
                        storage.delete(shed, progress.newChild(50));
                    }
                });
            } catch (FileSystemException e) {
                recordInconsistentShare(component, toDeleteShareable.getShare(progress.newChild(1)));
                collectStatus(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(
                        Messages.IBMiUpdateMutator_2,
                        toDeleteShareable.getFullPath().toOSString(), new Object[] { component.getName() }),
                        e));
            }
        }
        toDeleteShareable.forget(progress.newChild(50));
        progress.done();
    }

    /**
     * Writes new content for a modified file in every copy file area sharing the component. A file
     * that is recorded but not loaded gets a warning. A file missing from disk is recreated at the
     * three-segment path built as in createFile, and an existing file is overwritten. When the
     * path holds something other than a file, an error is collected and its share is marked
     * inconsistent.
     */
    protected final void modifyFile(IComponent component, FileAreaUpdate update, ArrayList<DeferredFileLoadInformation> deferredDownloadInfo, Date timestamp, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        SubMonitor totalProgress = SubMonitor.convert(monitor, 101);
        if (!isComponentShared(component, totalProgress.newChild(1))) {
            return;
        }

        IConfiguration config = getConfiguration(component);
        FolderInfo parentInfo = getFolderInfo(config, update.getDestinationParent());
        boolean alreadyExisted = parentInfo != null;
        if (!isIFile(update, config, monitor)) {
            return;
        }
        // Re-read after isIFile, because the first result may be null; path building below relies
        // on this second value.
        parentInfo = getFolderInfo(config, update.getDestinationParent());

        List<ICopyFileArea> copyFileAreas = copyFileAreasByComponent.get(component.getItemId());
        totalProgress.setWorkRemaining(100 * copyFileAreas.size());

        IFolderHandle parent = update.getDestinationParent();
        IFileItemHandle fileItemState = (IFileItemHandle) update.afterState();
        for (ICopyFileArea cfa : copyFileAreas) {
            // Firstly, check to see if the file has been deleted out from under us, or moved
            SubMonitor progress = totalProgress.newChild(100);
            String errorMsgFileName = update.getName();
            try {
                IRelativeLocation toModifyPath = cfa.getLocalPathFor(connectionHandle, component, fileItemState, progress.newChild(1));
                // No local path: if the item is still recorded for this component, a warning
                // naming its remote path is collected. If it is not recorded at all, nothing
                // happens for this copy file area.
                if (toModifyPath == null) {
                    InverseFileItemInfo info = cfa.getItemInfo(fileItemState, component, connectionHandle, false);

                    if (info != null) {
                        // The item is known but no longer loaded locally
                        IRelativeLocation remotePath = cfa.getRemotePathFor(connectionHandle, component, fileItemState, progress.newChild(1));
                        if (remotePath != null) {
                            errorMsgFileName = cfa.getRoot().append(remotePath).toOSString();
                        }
                        collectStatus(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, NLS.bind(SCMEEMessages.UpdateMutator_ModifyingDeletedFile, errorMsgFileName, new Object[] { component.getName() })));
                    }
                } else {
                    errorMsgFileName = toModifyPath.toString();
                    ISandbox sandbox = SharingManager.getInstance().getSandbox(cfa.getRoot(), false);
                    IShareable toModifyShareable = sandbox.findShareable(toModifyPath, ResourceType.FILE);
                    ResourceType resourceType = toModifyShareable.getResourceType(progress.newChild(1));
                    // A null resource type means nothing is on disk at the recorded path. The file
                    // is rebuilt there, and the containing folder is created first only when the
                    // parent folder info was unknown at the start.
                    if (resourceType == null) {
                        IRelativeLocation path = new RelativeLocation(new String[] { getResourceDefinition(config, parentInfo.parent).getResourceName(), parentInfo.name, getFilename(update) });
                        if (!alreadyExisted) {
                            IRelativeLocation dsPath = path.getParent();
                            IShareableInternal datasetShareable = (IShareableInternal) sandbox.findShareable(dsPath, ResourceType.FOLDER);
                            if (!datasetShareable.exists(progress.newChild(1))) {
                                datasetShareable.getFileStorage().create(true, getPhysicalFileInfo(config, parent, parentInfo.name, parentInfo.parent, monitor), progress.newChild(1));
                            }
                        }
                        Map<String, byte[]> clientData = null;
                        SharingDescriptor descriptor = SharingDescriptor.create(connection, component, fileItemState, parent, clientData);
                        DeferredFileLoadInformation deferredDownload = new DeferredFileLoadInformation(cfa, (IShareableInternal) toModifyShareable, update, descriptor, null);
                        deferredDownloadInfo.add(deferredDownload);
                        boolean skipWrite = skipUpdate(cfa.getRoot(), deferredDownload.getComponent(), toModifyShareable.getRemote(progress));
                        storeFileContent(deferredDownload, (IShareableInternal) toModifyShareable, skipWrite, progress);
                    } else if (resourceType == ResourceType.FILE) {
                        // If the file exists and we have a sharing descriptor for it, we update it
                        Map<String, byte[]> clientData = null;
                        SharingDescriptor descriptor = SharingDescriptor.create(connection, component, fileItemState, parent, clientData);
                        // For an existing file, the current modification stamp goes into the
                        // deferred information as a Date, unlike the missing-file branch, which
                        // passes null.
                        DeferredFileLoadInformation deferredDownload = new DeferredFileLoadInformation(cfa, (IShareableInternal) toModifyShareable, update, descriptor, new Date(((IShareableInternal) toModifyShareable)
                                .getFileStorage().getModificationStamp()));
                        deferredDownloadInfo.add(deferredDownload);
                        boolean skipWrite = skipUpdate(toModifyShareable.getSandbox().getRoot(), deferredDownload.getComponent(), toModifyShareable.getRemote(progress));
                        storeFileContent(deferredDownload, (IShareableInternal) toModifyShareable, skipWrite, progress);
                    } else {
                        collectStatus(FileSystemStatusUtil.getStatusFor(new FileSystemException(
                                NLS.bind(SCMEEMessages.UpdateMutator_CantModifyNonFile,
                                        errorMsgFileName, new Object[] {component.getName()}))));
                        recordInconsistentShare(component, toModifyShareable.getShare(progress.newChild(1)));
                    }
                }
            } finally {
                // Completes this copy file area's share of the work even if the lookups above
                // throw.
                progress.done();
            }
        }
    }

    /**
     * Marks the content as updated with its hash and raw length when skipWrite is set, the
     * shareable has a remote item, and the content manager does not convert line delimiters for
     * this content. In every other case it queues a retrieval on contentSession, whose
     * DownloadHandler writes the file and records the outcome in downloadInfo.
     */
    private void storeFileContent(DeferredFileLoadInformation downloadInfo, IShareableInternal shareable, boolean skipWrite, IProgressMonitor progress) throws TeamRepositoryException,
            FileSystemException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        if (skipWrite && shareable.getRemote(monitor.newChild(1)) != null && !FileSystemCore.getContentManager(repository).convertDelimitersDuringRetrieval(downloadInfo.getContent())) {
            IFileContent content = downloadInfo.getContent();
            downloadInfo.setContentUpdated(content.getHash(), content.getRawLength());
        } else {
            contentSession.retrieveContent((IFileItemHandle) downloadInfo.getFileItemState(), downloadInfo.getContent(), new DownloadHandler(shareable, downloadInfo, downloadMonitor, false, shed));
        }
    }

    /**
     * Answers in three steps. The last answer is reused when the same component is asked again. A
     * component with a cached list counts as shared, and one in the negative set as not shared.
     * Otherwise every copy file area is asked, and the result is cached both ways. For example, if
     * component C is shared by one of three areas, a one-element list is stored under C's id, and
     * a later check for C needs no scan even after another component was tested in between.
     */
    private final boolean isComponentShared(IComponentHandle component, IProgressMonitor monitor) throws FileSystemException {
        if (component.sameItemId(lastComponentShareTested)) {
            return lastComponentSharedResult;
        }
        SubMonitor progress = SubMonitor.convert(monitor, copyFileAreasToUpdate.size());
        lastComponentShareTested = component;
        List<ICopyFileArea> cfas = copyFileAreasByComponent.get(component.getItemId());
        if (cfas != null) {
            lastComponentSharedResult = true;
            return lastComponentSharedResult;
        }
        if (componentNotShared.contains(component.getItemId())) {
            lastComponentSharedResult =  false;
            return lastComponentSharedResult;
        }
        // Small initial capacity; at most one entry per copy file area is added.
        cfas = new ArrayList<ICopyFileArea>(2);
        for (ICopyFileArea cfa : copyFileAreasToUpdate) {
            if (cfa.isConfigurationShared(connectionHandle, component, progress.newChild(1))) {
                cfas.add(cfa);
            }
        }
        lastComponentSharedResult = !cfas.isEmpty();
        if (lastComponentSharedResult) {
            copyFileAreasByComponent.put(component.getItemId(), cfas);
        } else {
            componentNotShared.add(component.getItemId());
        }
        return lastComponentSharedResult;
    }

    /**
     * Marks every share that this copy file area holds for the component as inconsistent. It is
     * used when the exact share cannot be determined.
     */
    private void recordInconsistentComponent(ICopyFileArea cfa, IComponentHandle component, IProgressMonitor monitor) throws FileSystemException {
        Collection<IShare> sharesNowInconsistent = cfa.allShares(connectionHandle, component, monitor);
        for (IShare share : sharesNowInconsistent) {
            recordInconsistentShare(component, share);
        }
    }

    /**
     * True when any entry failed with a root cause, as found by getCauseOfFailure, of
     * OperationCanceledException. Entries without a failure are ignored.
     */
    private boolean isUpdateCancelled(ArrayList<DeferredFileLoadInformation> deferredDownloadInfo) {
        for (DeferredFileLoadInformation info : deferredDownloadInfo) {
            if (info.getFailure() != null) {
                if (getCauseOfFailure(info) instanceof OperationCanceledException) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects failures whose root cause is an unsupported encoding or charset and retries them in
     * ISO-8859-1 on a fresh content session. A root cause of cancellation throws straight away.
     * The first session is already joined, so replacing contentSession here leaves no earlier
     * retrievals unjoined.
     */
    private void doDilemmaHandling(ArrayList<DeferredFileLoadInformation> deferredDownloadInfo, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor);
        progress.setWorkRemaining(100);
        List<DeferredFileLoadInformation> encodingFailures = new ArrayList<DeferredFileLoadInformation>();
        for (DeferredFileLoadInformation deferredUpdateInformation : deferredDownloadInfo) {
            if (deferredUpdateInformation != null && deferredUpdateInformation.getFailure() != null) {
                final Throwable rootCause;

                // Unlike getCauseOfFailure, this starts from the failure's cause, not from the
                // failure itself. The walk follows TeamRepositoryException causes for at most 50
                // levels and stops at the first exception without a cause.
                Throwable rootCause2 = deferredUpdateInformation.getFailure().getCause();
                int digParanoiaCount = 0;
                while (rootCause2 instanceof TeamRepositoryException && digParanoiaCount < 50) {
                    Throwable cause = ((TeamRepositoryException) rootCause2).getCause();
                    if (cause == null) {
                        break;
                    }
                    rootCause2 = cause;
                    digParanoiaCount++;
                }
                rootCause = rootCause2;

                if (rootCause instanceof UnsupportedEncodingException || rootCause instanceof UnsupportedCharsetException) {
                    encodingFailures.add(deferredUpdateInformation);
                } else if (rootCause instanceof OperationCanceledException) {
                    throw new OperationCanceledException();
                }
            }
        }
        if ((encodingFailures.size() > 0)) {
            contentSession = FileSystemCore.getContentManager(repository).createSession(0, true, "", encodingFailures.size(), progress.newChild(75));
            boolean moreContentUploaded = false;
            try {
                // If the platform lacks ISO-8859-1, nothing is retried and the failures stay for
                // reportDownloadFailures.
                if (Charset.isSupported("ISO-8859-1")) {
                    for (DeferredFileLoadInformation failure : encodingFailures) {
                        failure.setAlternateEncoding("ISO-8859-1");
                        IVersionableHandle fileItemState = failure.getFileItemState();
                        contentSession.retrieveContent((IFileItemHandle) fileItemState, failure.getContent(), failure.getEncoding(), failure.getLineDelimiter(), new DownloadHandler(failure.getShareable(),
                                failure, downloadMonitor, false, shed));
                        moreContentUploaded = true;
                    }
                }
            } finally {
                // Joined only when at least one retrieval was queued, so that the entries' failure
                // state reflects the retry before reporting.
                if (moreContentUploaded) {
                    contentSession.join();
                }
            }
        }
    }

    /**
     * Turns each failed download into a status: an unknown encoding, an encoding mismatch, or a
     * generic download failure. Cancellations are skipped. Each failure also makes either its
     * share or, when no share can be found, the whole component in that copy file area
     * inconsistent. The list of available charsets is reported once, as INFO, before the first
     * unknown-encoding error.
     */
    private void reportDownloadFailures(ArrayList<DeferredFileLoadInformation> deferredDownloadInfo, IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, deferredDownloadInfo.size());
        boolean reportedSupportedCharSets = false;
        for (DeferredFileLoadInformation deferredUpdateInformation : deferredDownloadInfo) {
            if (deferredUpdateInformation != null && deferredUpdateInformation.getFailure() != null) {
                Throwable rootCause = getCauseOfFailure(deferredUpdateInformation);
                IStatus status;
                if (rootCause instanceof UnsupportedEncodingException || rootCause instanceof UnsupportedCharsetException) {
                    if (!reportedSupportedCharSets) {
                        StringBuffer charSetsAvailable = new StringBuffer();
                        for (String charsetName : Charset.availableCharsets().keySet()) {
                            charSetsAvailable.append(charsetName).append(' ');
                        }
                        IStatus infoStatus = FileSystemStatusUtil.getStatusFor(IStatus.INFO, NLS.bind(SCMEEMessages.UpdateMutator_AvailableEncodings, charSetsAvailable.toString(), new Object[] {}));
                        collectStatus(infoStatus);
                        reportedSupportedCharSets = true;
                    }
                    status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(SCMEEMessages.UpdateMutator_UnknownEncoding, deferredUpdateInformation.getShareable().getFullPath()
                            .toOSString(), new Object[] { deferredUpdateInformation.getContent().getCharacterEncoding() }), deferredUpdateInformation.getFailure());
                } else if (rootCause instanceof CharacterCodingException) {
                    status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(SCMEEMessages.UpdateMutator_EncodingMismatch, deferredUpdateInformation.getShareable().getFullPath().toOSString(), new Object[] { deferredUpdateInformation
                            .getContent().getCharacterEncoding() }), deferredUpdateInformation.getFailure());
                } else if (rootCause instanceof OperationCanceledException) {
                    continue;
                } else {
                    status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(SCMEEMessages.UpdateMutator_DownloadFailed, deferredUpdateInformation.getShareable().getFullPath().toOSString(),
                            new Object[] {}), deferredUpdateInformation.getFailure());
                }
                collectStatus(status);
                IShare share = null;
                // Exceptions from the share lookup are ignored; the lookup only decides between a
                // single inconsistent share and a whole inconsistent component.
                try {
                    share = deferredUpdateInformation.getShareable().getShare(progress.newChild(1));
                } catch (FileSystemException e) {
                    // We don't actually care if something is wrong with the share. We're going to
                    // use this to decide whether to make the component inconsistent.
                }
                if (share == null) {
                    recordInconsistentComponent(deferredUpdateInformation.getCopyFileArea(), deferredUpdateInformation.getComponent(), progress.newChild(1));
                } else {
                    recordInconsistentShare(deferredUpdateInformation.getComponent(), deferredUpdateInformation.getShareable().getShare(progress.newChild(1)));
                }
            }
        }
    }

    /**
     * Starts from the failure's cause, or from the failure itself when there is none, then follows
     * TeamRepositoryException causes for up to 50 levels. For example, a repository exception
     * wrapping another repository exception that wraps an UnsupportedEncodingException yields the
     * UnsupportedEncodingException.
     */
    private Throwable getCauseOfFailure(DeferredFileLoadInformation deferredUpdateInformation) {
        Throwable rootCause = deferredUpdateInformation.getFailure().getCause();
        if (rootCause == null) {
            rootCause = deferredUpdateInformation.getFailure();
        }
        int paranoiaCount = 0;
        while (rootCause instanceof TeamRepositoryException && paranoiaCount < 50) {
            Throwable cause = ((TeamRepositoryException) rootCause).getCause();
            if (cause == null) {
                break;
            }
            rootCause = cause;
            paranoiaCount++;
        }
        return rootCause;
    }

    /**
     * Records the sharing metadata for a file whose content was written: the item state, parent
     * and name, modification stamp, hash, size, executable flag and content type. It shares the
     * file and adds the new share to newShares for its component. Nothing is recorded when the
     * shareable has no file storage.
     */
    protected void updateMetaData(DeferredFileLoadInformation downloadInfo, boolean skipUpdate, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        IProgressMonitor o = monitor;
        if (o == null) {
            o = new NullProgressMonitor();
        }
        // A null monitor is replaced, and the monitor is made non-cancelling, because this runs
        // from the finally block after cancellation too.
        SubMonitor progress = SubMonitor.convert(new NonCancellingProgressMonitor(o), 100);
        IShareableInternal shareable = downloadInfo.getShareable();
        IFileStorage file = shareable.getFileStorage();
        if (file != null) {
            long modificationStamp = file.getModificationStamp();
            FileContent content = (FileContent) downloadInfo.getContent();
            FileItemInfo oldInfo = downloadInfo.getCopyFileArea().getItemInfo(shareable.getLocalPath());
            final IFolderHandle parent;
            final String name;
            final boolean isLoadedWithAnotherName;
            // With no item info already recorded at the local path, parent and name come from the
            // remote item, and isLoadedWithAnotherName is computed from the sandbox. Otherwise,
            // the recorded values are kept.
            if (oldInfo == null) {
                parent = downloadInfo.getRemoteParent();
                name = downloadInfo.getRemoteName();
                isLoadedWithAnotherName = PathUtils.isLoadedWithAnotherName(shareable.getSandbox(), shareable.getLocalPath(), name);
            } else {
                parent = oldInfo.getParent();
                name = oldInfo.getName();
                isLoadedWithAnotherName = oldInfo.isLoadedWithAnotherName();
            }

            FileItemInfoProxy infoProxy = new FileItemInfoProxy(downloadInfo.getFileItemState(), parent, name, isLoadedWithAnotherName);
            infoProxy.setContentInfo(modificationStamp, downloadInfo.getHash(), downloadInfo.getContentSize(), content);
            infoProxy.setExecutable(downloadInfo.isExecutable(), downloadInfo.isExecutable());
            infoProxy.setContentType(downloadInfo.getContentType());
            // With skipUpdate, the content is flagged as changed at the current stamp. If the file
            // is not on disk, its path is made a pending deletion after sharing.
            if (skipUpdate) {
                infoProxy.setContentChanged(true, modificationStamp);
            }
            ISharingDescriptor sharingDescriptor = downloadInfo.getSharingDescriptor();
            IShare share = SharingManager.getInstance().share(shareable, sharingDescriptor, infoProxy.getFileItemInfo(), downloadInfo.getMetadataProperties(), 2, progress);
            Set<IShare> sharesInComponent = this.newShares.get(downloadInfo.getComponent().getItemId());
            if (sharesInComponent == null) {
                sharesInComponent = new HashSet<IShare>();
                this.newShares.put(downloadInfo.getComponent().getItemId(), sharesInComponent);
            }
            sharesInComponent.add(share);
            if (skipUpdate) {
                if (!shareable.exists(progress.newChild(1))) {
                    ICopyFileArea root = downloadInfo.getCopyFileArea();
                    root.makePendingDeletion(downloadInfo.getShareable().getLocalPath(), progress);
                }
            }
        }
        progress.done();
    }

    /**
     * Fetches the full component of an update, reusing currentComponent when it is the same item.
     */
    private IComponent getFullComponent(FileAreaUpdate update, IComponent currentComponent, IProgressMonitor monitor)
            throws TeamRepositoryException {
        IComponentHandle component = update.component();
        return getFullComponent(component, currentComponent, monitor);
    }

    /**
     * Returns the handle itself when it is already a full component, and returns currentComponent
     * when the item ids match. Only in the remaining case does it fetch the complete item from the
     * repository.
     */
    private IComponent getFullComponent(IComponentHandle component,
            IComponent currentComponent, IProgressMonitor monitor) throws TeamRepositoryException {
        if (component instanceof IComponent) {
            return (IComponent) component;
        }
        if (!component.sameItemId(currentComponent)) {
            currentComponent = (IComponent) repository.itemManager()
                    .fetchCompleteItem(component, 0,
                            monitor);
        }
        return currentComponent;
    }

    /**
     * Writes configuration state in three passes. New shares that are not inconsistent get the
     * after configuration time of their component. Inconsistent shares get an unknown state at
     * their local path. Every component with both a before and an after summary gets its
     * transition from the before to the after time in every copy file area being updated.
     */
    private void updateConfigStates(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        SubMonitor subMonitor = SubMonitor.convert(monitor, newShares.size() + inconsistentShares.size() + componentStatesAfter.size());
        for (Map.Entry<UUID, Set<IShare>> entry : newShares.entrySet()) {
            SubMonitor progress = subMonitor.newChild(1);
            Set<IShare> newSharesInComponent = entry.getValue();
            Set<IShare> inconsistentSharesInComponent = inconsistentShares.get(entry.getKey());
            if (inconsistentSharesInComponent != null) {
                // Inconsistent shares are removed from the new-share set in place, so that no
                // share receives both a known and an unknown state.
                newSharesInComponent.removeAll(inconsistentSharesInComponent);
            }
            progress.setWorkRemaining(newSharesInComponent.size());
            IComponentStateSummary summary = componentStatesAfter.get(entry.getKey());
            for (IShare newShare : newSharesInComponent) {
                ICopyFileArea cfa = ICopyFileAreaManager.instance.getExistingCopyFileArea(newShare.getSandbox().getRoot());
                cfa.setConfigurationState(connectionHandle, newShare.getSharingDescriptor().getComponent(), newShare.getSharingDescriptor().getRootVersionable(), summary.getConfigurationTime(),
                        progress.newChild(1));
            }
        }
        for (Map.Entry<UUID, Set<IShare>> entry : inconsistentShares.entrySet()) {
            SubMonitor progress = subMonitor.newChild(1);
            Set<IShare> inconsistentSharesInComponent = entry.getValue();
            progress.setWorkRemaining(inconsistentSharesInComponent.size());
            for (IShare inconsistentShare : inconsistentSharesInComponent) {
                ICopyFileArea cfa = ICopyFileAreaManager.instance.getExistingCopyFileArea(inconsistentShare.getSandbox().getRoot());
                cfa.setUnknownConfigurationState(connectionHandle, inconsistentShare.getSharingDescriptor().getComponent(), inconsistentShare.getShareable().getLocalPath(), subMonitor.newChild(1));
            }
        }
        // Components with no before summary are skipped in this pass; only their individual new
        // shares were stamped above.
        for (IComponentStateSummary stateAfter : componentStatesAfter.values()) {
            IComponentStateSummary stateBefore = componentStatesBefore.get(stateAfter.getComponent().getItemId());
            if (stateBefore != null) {
                for (ICopyFileArea cfa : copyFileAreasToUpdate) {
                    cfa.setConfigurationState(connectionHandle, stateAfter.getComponent(), stateBefore.getConfigurationTime(), stateAfter.getConfigurationTime(), subMonitor.newChild(1));
                }
            }
        }
    }

    /**
     * With inconsistent shares present, any non-empty error array is thrown as one multi-status
     * exception carrying the general download-failure message, whatever the severities. Otherwise,
     * the superclass decides.
     */
    @Override
    protected void reportErrorsAsException(IStatus[] errors) throws FileSystemException {
        if (errors.length != 0) {
            if (inconsistentShares.size() > 0) {
                throw new FileSystemStatusException(new MultiStatus("com.ibm.team.filesystem.client", 0, errors,
                        SCMEEMessages.UpdateMutator_ErrorsDownloadingFiles, null));
            }
            super.reportErrorsAsException(errors);
        }
    }

    public void setSkipStoreContent(Map<ILocation, Map<ConfigurationFacade, Set<UUID>>> ignoreList) {
    }

    /**
     * Returns false for every input, so every caller in this class takes its full write, delete or
     * metadata branch.
     */
    protected final boolean skipUpdate(ILocation cfa, IComponentHandle comp, IVersionableHandle remote) {
        return false;
    }
}
