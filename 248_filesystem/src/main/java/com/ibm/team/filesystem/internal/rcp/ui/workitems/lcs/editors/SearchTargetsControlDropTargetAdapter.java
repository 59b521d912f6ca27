/*
 * Lets users drag items from other views onto a search-targets control and turns them into search
 * targets. dragOver reads the shared local selection and allows a link drop only when every
 * element is of an accepted kind. drop sends each element, including the contents of expanded
 * favorites folders, through addElement. addElement files each element into one of eight
 * collections, most of them keyed first by repository and then by item id. drop then hands a copy
 * of each non-empty collection to the control and clears them all again. Flow diagram files in the
 * workspace are read with Java serialization, and each node's UUID becomes a workspace handle.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultStreamEntry;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.filesystem.ui.domain.StreamsDomain;
import com.ibm.team.filesystem.ui.item.ISnapshotProvider;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.history.entries.BaselineHistoryEntry;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IQueryItemHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IDeliverable;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * A drop target adapter for the <code>SearchTargetsControl</code>
 * 
 */
@SuppressWarnings("restriction")
public class SearchTargetsControlDropTargetAdapter extends DropTargetAdapter {
    /**
     * Receives the collected targets at the end of drop; set once in the constructor.
     */
    private SearchTargetsControl fSearchTargetControl;

    /**
     * Repositories dropped directly; each is handed over as a request for all streams in that
     * repository.
     */
    private Set<ITeamRepository> fRepositories = new HashSet<ITeamRepository>();

    /**
     * Process area handles dropped directly, keyed by repository and then item id; handed over
     * with the flag true.
     */
    private Map<ITeamRepository, Map<UUID, IProcessAreaHandle>> fProcessAreas = new HashMap<ITeamRepository, Map<UUID, IProcessAreaHandle>>();

    /**
     * Process areas found through stream domain nodes in the team navigator; handed over through
     * the same method as fProcessAreas but with the flag false.
     */
    private Map<ITeamRepository, Map<UUID, IProcessAreaHandle>> fProcessAreasFromTAN = new HashMap<ITeamRepository, Map<UUID, IProcessAreaHandle>>();

    /**
     * Holds resolved workspaces, streams, snapshots and baseline wrappers together, which is why
     * the values are typed Object; keyed by repository and then item id.
     */
    private Map<ITeamRepository, Map<UUID, Object>> fSearchTargets = new HashMap<ITeamRepository, Map<UUID, Object>>();

    /**
     * Item handles rather than full items: baselines, plus workspace handles built from flow
     * diagram nodes.
     */
    private Map<ITeamRepository, Map<UUID, IItemHandle>> fSearchTargetHandles = new HashMap<ITeamRepository, Map<UUID, IItemHandle>>();

    /**
     * SCM query items from workspace, snapshot and baseline query wrappers, all sharing this one
     * map.
     */
    private Map<ITeamRepository, Map<UUID, IQueryItemHandle>> fScmQueryItemHandles = new HashMap<ITeamRepository, Map<UUID, IQueryItemHandle>>();

    /**
     * Remote flow diagram files, kept as wrappers and passed on without being read here.
     */
    private Set<FileItemWrapper> fRemoteFlowBrowserDiagrams = new HashSet<FileItemWrapper>();

    /**
     * ISnapshotProvider adapters found for dropped elements, collected on top of any kind-specific
     * handling in addElement.
     */
    private Set<ISnapshotProvider> fSearchTargetProviders = new HashSet<ISnapshotProvider>();

    public SearchTargetsControlDropTargetAdapter(SearchTargetsControl searchTargetControl) {
        super();
        this.fSearchTargetControl = searchTargetControl;
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        // Starting from DROP_NONE means every early return rejects the drop; only a selection that
        // passes all checks sets DROP_LINK.
        event.detail = DND.DROP_NONE;
        // The elements are not read from the event data; they come from the global
        // LocalSelectionTransfer, so only local selection transfers can be handled.
        if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType))
            return;
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (!(selection instanceof IStructuredSelection))
            return;
        IStructuredSelection ss = (IStructuredSelection) selection;
        // An empty selection leaves detail at DROP_NONE.
        if (ss.size() > 0) {
            boolean allValid = true;
            for (Object element : ss.toArray()) {
                // One element that matches none of these kinds and cannot adapt to
                // ISnapshotProvider rejects the whole selection; for example, a repository dropped
                // together with an unrelated object gives DROP_NONE.
                if (!(element instanceof ITeamRepository) && !(element instanceof IProcessAreaHandle) && !(element instanceof TeamPlaceWrapper)
                        && !(element instanceof ContributorPlaceWrapper) && !(element instanceof WorkspaceSyncContext)
                        && !(element instanceof SnapshotWrapper) && !(element instanceof RawSnapshotWrapper)
                        && !(element instanceof LcsSearchResultSearchTargetEntry) && !(element instanceof IFile)
                        && !(element instanceof FileItemWrapper) && !(element instanceof BaselineWrapper) && !(element instanceof IBaselineGroup)
                        && !(element instanceof BaselineHistoryEntry) && !(element instanceof IBaselineHandle)
                        && !(element instanceof FavoritesFolder) && !(element instanceof DomainSubtreeRoot)
                        && !(element instanceof WorkspaceQueryWrapper) && !(element instanceof SnapshotQueryWrapper)
                        && !(element instanceof BaselineQueryWrapper) && !Adapters.hasAdapter(element, ISnapshotProvider.class)) {
                    allValid = false;
                    break;
                }

                // A workspace file must exist and have the extension sfv. getFileExtension returns
                // null for a name without a dot, so null is tested before equals.
                if (element instanceof IFile) {
                    IFile file = (IFile) element;
                    if (file.getFileExtension() == null || !file.getFileExtension().equals("sfv") || !file.exists()) { //$NON-NLS-1$
                        allValid = false;
                        break;
                    }
                }

                // Remote files are checked only by the suffix of their name; their contents are
                // not read during the drag.
                if (element instanceof FileItemWrapper) {
                    FileItemWrapper wrapper = (FileItemWrapper) element;
                    String fileName = wrapper.getName();
                    if (fileName == null || !fileName.endsWith(".sfv")) { //$NON-NLS-1$
                        allValid = false;
                        break;
                    }
                }

                // A deliverable can only pass the first test by adapting to ISnapshotProvider, and
                // it is still rejected when it has no artifact.
                if (element instanceof IDeliverable) {
                    IDeliverable release = (IDeliverable) element;
                    if (release.getArtifact() == null) {
                        allValid = false;
                        break;
                    }
                }

                // Only navigator nodes of the streams domain are accepted. This check does not
                // break, so the loop goes on to the later elements, but allValid stays false.
                if (element instanceof DomainSubtreeRoot) {
                    DomainSubtreeRoot tanNode = (DomainSubtreeRoot) element;
                    if (!((Object) tanNode.getDomain() instanceof StreamsDomain)) {
                        allValid = false;
                    }
                }
            }
            if (allValid) {
                event.detail = DND.DROP_LINK;
            }
            return;
        }
    }

    /**
     * Handle the drop event by forwarding list of search targets to the
     * <code>SearchTargetsControl</code>. It then clears the contents of the
     * internal lists
     */
    @Override
    public void drop(DropTargetEvent event) {
        // Starts from empty collections so that only this drop's elements are handed over.
        clearLists();

        // Runs the same transfer and selection checks as dragOver, but element kinds are not
        // tested again; addElement simply ignores kinds it does not recognise.
        if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType))
            return;
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (!(selection instanceof IStructuredSelection))
            return;
        IStructuredSelection ss = (IStructuredSelection) selection;
        if (ss.size() > 0) {
            for (Object element : ss.toArray()) {
                // Favorites folders are expanded into their contents. Each top-level folder gets a
                // fresh visited set, so a folder reachable from two dropped folders is walked
                // twice; repeated items end up under the same item id key.
                if (element instanceof FavoritesFolder) {
                    addFromFavorites(new HashSet<FavoritesFolder>(), (FavoritesFolder) element);
                } else {
                    addElement(element);
                }
            }
            // hand the collected targets over to fSearchTargetControl
            if (fRepositories.size() > 0) {
                // Every collection is copied before it is handed over, so clearLists afterwards
                // does not empty the outer collections the control received.
                fSearchTargetControl.addAllStreamsInRepositories(new HashSet<ITeamRepository>(fRepositories));
            }
            if (fProcessAreas.size() > 0) {
                // Process areas dropped directly are passed with true; those gathered from streams
                // domain nodes follow with false.
                fSearchTargetControl.addStreamsInProcessArea(new HashMap<ITeamRepository, Map<UUID, IProcessAreaHandle>>(fProcessAreas), true);
            }
            if (fProcessAreasFromTAN.size() > 0) {
                fSearchTargetControl.addStreamsInProcessArea(new HashMap<ITeamRepository, Map<UUID, IProcessAreaHandle>>(fProcessAreasFromTAN), false);
            }
            if (fSearchTargets.size() > 0) {
                fSearchTargetControl.addSearchTargets(new HashMap<ITeamRepository, Map<UUID, Object>>(fSearchTargets));
            }
            if (fSearchTargetHandles.size() > 0) {
                fSearchTargetControl.addSearchTargetsFromHandles(new HashMap<ITeamRepository, Map<UUID, IItemHandle>>(fSearchTargetHandles));
            }
            if (fRemoteFlowBrowserDiagrams.size() > 0) {
                fSearchTargetControl.addSearchTargetsFromRemoteFlowDiagrams(new HashSet<FileItemWrapper>(fRemoteFlowBrowserDiagrams));
            }
            if (fSearchTargetProviders.size() > 0) {
                fSearchTargetControl.addSearchTargetsFromProviders(new HashSet<ISnapshotProvider>(fSearchTargetProviders));
            }
            if (fScmQueryItemHandles.size() > 0) {
                fSearchTargetControl.addSearchTargetsFromScmQueries(new HashMap<ITeamRepository, Map<UUID, IQueryItemHandle>>(fScmQueryItemHandles));
            }
            // Cleared again after the handover so that no targets are held between drops.
            clearLists();
        }
    }

    /**
     * Empties all eight collections. Any collection field added later must be cleared here too, or
     * its contents would carry over into the next drop.
     */
    private void clearLists() {
        this.fRepositories.clear();
        this.fProcessAreas.clear();
        this.fProcessAreasFromTAN.clear();
        this.fSearchTargets.clear();
        this.fSearchTargetHandles.clear();
        this.fScmQueryItemHandles.clear();
        this.fRemoteFlowBrowserDiagrams.clear();
        this.fSearchTargetProviders.clear();
    }

    /**
     * Walks a favorites folder depth-first. The visited set stops cycles: a folder that contains
     * itself through a child returns at once on its second visit instead of recursing without end.
     * Children that are neither URIFavorite nor FavoritesFolder are skipped.
     */
    private void addFromFavorites(Set<FavoritesFolder> visited, FavoritesFolder toVisit) {
        if (visited.contains(toVisit)) {
            return;
        }

        visited.add(toVisit);
        for (Object o : toVisit.getChildren()) {

            if (o instanceof URIFavorite) {
                URIFavorite favorite = (URIFavorite) o;
                // Each favorite is resolved to its model instance and then handled exactly like an
                // element dropped directly.
                addElement(favorite.getModelInstance());
            } else if (o instanceof FavoritesFolder) {
                FavoritesFolder childFolder = (FavoritesFolder) o;
                addFromFavorites(visited, childFolder);
            }
        }
    }

    /**
     * Files one element into the collection for its type. The else-if chain takes the first type
     * that matches, so for an element that implements several of these types the order of the
     * branches decides where it goes. After the chain, every element is also tried against
     * ISnapshotProvider.
     */
    private void addElement(Object element) {
        if (element instanceof ITeamRepository) {
            ITeamRepository repo = (ITeamRepository) element;
            this.fRepositories.add(repo);
        } else if (element instanceof IProcessAreaHandle) {
            IProcessAreaHandle processArea = (IProcessAreaHandle) element;

            // The maps are keyed by repository, so a process area whose origin is not an
            // ITeamRepository is skipped.
            if (processArea.getOrigin() instanceof ITeamRepository) {
                ITeamRepository repo = (ITeamRepository) processArea.getOrigin();

                addToProcessAreaMap(this.fProcessAreas, repo, processArea);
            }
        } else if (element instanceof TeamPlaceWrapper) {
            TeamPlaceWrapper wrapper = (TeamPlaceWrapper) element;
            ITeamRepository repository = wrapper.getRepository();
            IWorkspace workspace = wrapper.getWorkspace();

            // A wrapper that lacks either a repository or a resolved workspace is dropped without
            // notice.
            if (repository != null && workspace != null) {
                addToSearchTargetMap(fSearchTargets, repository, workspace);
            }
        } else if (element instanceof LcsSearchResultStreamEntry) {
            LcsSearchResultStreamEntry streamEntry = (LcsSearchResultStreamEntry) element;

            // Search result entries are added without a null check on repository or stream, unlike
            // the wrappers above.
            addToSearchTargetMap(fSearchTargets, streamEntry.getRepository(), streamEntry.getStream());
        } else if (element instanceof ContributorPlaceWrapper) {
            ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) element;
            ITeamRepository repository = wrapper.getRepository();
            IWorkspace workspace = wrapper.getWorkspace();

            if (repository != null && workspace != null) {
                addToSearchTargetMap(fSearchTargets, repository, workspace);
            }
        } else if (element instanceof WorkspaceSyncContext) {
            WorkspaceSyncContext workspaceSyncContext = (WorkspaceSyncContext) element;
            IWorkspaceConnection connection = workspaceSyncContext.getLocal();

            // Only a sync context that has a local workspace connection contributes. Its resolved
            // workspace is added the same way whether it is a stream or not.
            if (connection != null) {
                ITeamRepository repository = workspaceSyncContext.teamRepository();
                IWorkspace workspace = workspaceSyncContext.getLocal().getResolvedWorkspace();

                if (repository != null && workspace != null) {
                    if (workspace.isStream()) {
                        addToSearchTargetMap(fSearchTargets, repository, workspace);
                    } else {
                        addToSearchTargetMap(fSearchTargets, repository, workspace);
                    }

                }
            }
        } else if (element instanceof LcsSearchResultRepositoryWorkspaceEntry) {
            LcsSearchResultRepositoryWorkspaceEntry workspaceEntry = (LcsSearchResultRepositoryWorkspaceEntry) element;

            addToSearchTargetMap(fSearchTargets, workspaceEntry.getRepository(), workspaceEntry.getRepositoryWorkspace());
        } else if (element instanceof SnapshotWrapper) {
            SnapshotWrapper wrapper = (SnapshotWrapper) element;
            ITeamRepository repository = wrapper.getRepository();
            IBaselineSet snapshot = wrapper.getSnapshot();

            // Snapshots go into the same per-repository map as workspaces, keyed by the baseline
            // set's item id.
            if (repository != null && snapshot != null) {
                addToSearchTargetMap(fSearchTargets, repository, snapshot);
            }
        } else if (element instanceof RawSnapshotWrapper) {
            RawSnapshotWrapper wrapper = (RawSnapshotWrapper) element;
            ITeamRepository repository = wrapper.getRepository();
            IBaselineSet snapshot = wrapper.getSnapshot();

            if (repository != null && snapshot != null) {
                addToSearchTargetMap(fSearchTargets, repository, snapshot);
            }
        } else if (element instanceof LcsSearchResultSnapshotEntry) {
            LcsSearchResultSnapshotEntry snapshotEntry = (LcsSearchResultSnapshotEntry) element;

            addToSearchTargetMap(fSearchTargets, snapshotEntry.getRepository(), snapshotEntry.getSnapshot());
        } else if (element instanceof BaselineWrapper) {
            BaselineWrapper wrapper = (BaselineWrapper) element;
            // The wrapper itself is stored, keyed by its baseline's item id; see the
            // three-argument overload below.
            addToSearchTargetMap(fSearchTargets, wrapper);
        } else if (element instanceof IBaselineGroup) {
            IBaselineGroup baselineGroup = (IBaselineGroup) element;
            IBaselineHandle baselineHandle = baselineGroup.getBaseline();

            // A baseline group yields only a handle, so it goes into the handle map, keyed by the
            // repository taken from the handle's origin.
            if (baselineHandle != null && baselineHandle.getOrigin() instanceof ITeamRepository) {
                this.addToSearchTargetHandleMap(this.fSearchTargetHandles, (ITeamRepository) baselineHandle.getOrigin(), baselineHandle);
            }
        } else if (element instanceof BaselineHistoryEntry) {
            BaselineHistoryEntry baselineEntry = (BaselineHistoryEntry) element;
            ITeamRepository repository = baselineEntry.getRepository();
            IBaselineHandle baselineHandle = baselineEntry.getBaseline();

            // A history entry names its repository directly instead of relying on the handle's
            // origin.
            if (repository != null && baselineHandle != null) {
                addToSearchTargetHandleMap(this.fSearchTargetHandles, repository, baselineHandle);
            }
        } else if (element instanceof IBaselineHandle) {
            IBaselineHandle baselineHandle = (IBaselineHandle) element;

            // A bare baseline handle also uses its origin as the repository key; handles whose
            // origin is not a repository are ignored.
            if (baselineHandle != null && baselineHandle.getOrigin() instanceof ITeamRepository) {
                addToSearchTargetHandleMap(this.fSearchTargetHandles, (ITeamRepository) baselineHandle.getOrigin(), baselineHandle);
            }
        } else if (element instanceof LcsSearchResultBaselineEntry) {
            LcsSearchResultBaselineEntry baselineEntry = (LcsSearchResultBaselineEntry) element;

            addToSearchTargetMap(fSearchTargets, baselineEntry.getWrapper());
        } else if (element instanceof IFile) {
            IFile file = (IFile) element;
            // A file that no longer exists is skipped; otherwise it is read as a serialized
            // diagram.
            if (file.exists()) {
                InputStream inStream = null;
                ObjectInputStream objectInStream = null;

                try {
                    // getContents(true) is the force variant of the Eclipse call, so the file can
                    // be read even when the workspace is out of sync with the file system.
                    inStream = file.getContents(true);
                    objectInStream = new ObjectInputStream(inStream);
                    if (objectInStream != null) {
                        // The root object of the stream is cast to FlowVisDiagram, and each of its
                        // flow nodes adds one workspace handle.
                        FlowVisDiagram diagram = (FlowVisDiagram) objectInStream.readObject();
                        for (FlowNode flowNode : diagram.getFlowNodes()) {
                            ITeamRepository repo = flowNode.getTeamRepository();
                            // The handle is built from the node's UUID with a null state id; only
                            // its item id is used as the map key.
                            IItemHandle workspaceHandle = IWorkspace.ITEM_TYPE.createItemHandle(flowNode.getUUID(), null);
                            addToSearchTargetHandleMap(this.fSearchTargetHandles, repo, workspaceHandle);
                        }
                    }
                } catch (TeamRepositoryException e) {
                    IStatus status = StatusUtil.newStatus(this, e);
                    StatusUtil.log(status);
                } catch (IOException e) {
                    IStatus status = StatusUtil.newStatus(this, e);
                    StatusUtil.log(status);
                } catch (ClassNotFoundException e) {
                    IStatus status = StatusUtil.newStatus(this, e);
                    StatusUtil.log(status);
                } catch (CoreException e) {
                    IStatus status = StatusUtil.newStatus(this, e);
                    StatusUtil.log(status);
                } finally {
                    // The nested finally still tries to close the raw input stream if closing the
                    // object stream throws an unchecked exception; an IOException from either
                    // close is only logged.
                    try {
                        if (objectInStream != null) {
                            try {
                                objectInStream.close();
                            } catch (IOException e) {
                                IStatus status = StatusUtil.newStatus(this, e);
                                StatusUtil.log(status);
                            }
                        }
                    } finally {
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (IOException e) {
                                IStatus status = StatusUtil.newStatus(this, e);
                                StatusUtil.log(status);
                            }
                        }
                    }
                }
            }
        } else if (element instanceof FileItemWrapper) {
            // The wrapper is stored as it is; the diagram's contents are not read at this point.
            this.fRemoteFlowBrowserDiagrams.add((FileItemWrapper) element);
        } else if (element instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot tanNode = (DomainSubtreeRoot) element;
            // Nodes from any domain other than StreamsDomain contribute nothing here.
            if ((Object) tanNode.getDomain() instanceof StreamsDomain) {
                Object categoryElement = tanNode.getCategoryElement();
                // A team area node is replaced by its project area, so the lookup below always
                // starts from a project area.
                if (categoryElement instanceof ITeamArea) {
                    ITeamArea teamArea = (ITeamArea) categoryElement;
                    categoryElement = teamArea.getProjectArea();
                }
                if (categoryElement instanceof IProjectAreaHandle) {
                    IProjectAreaHandle projectHandle = (IProjectAreaHandle) categoryElement;
                    // The project area's origin is used as the repository key for every process
                    // area added below.
                    ITeamRepository repo = (ITeamRepository) projectHandle.getOrigin();
                    // The connected project area registry decides which process areas are added:
                    // those it reports as selected under this project area.
                    List<IProcessAreaHandle> processAreas = tanNode.getDomain().getConnectedProjectAreaRegistry().getSelectedProcessAreas(projectHandle);
                    for (IProcessAreaHandle processArea : processAreas) {
                        addToProcessAreaMap(this.fProcessAreasFromTAN, repo, processArea);
                    }
                }
            }
        } else if (element instanceof WorkspaceQueryWrapper) {
            WorkspaceQueryWrapper wrapper = (WorkspaceQueryWrapper) element;
            // Query wrappers of all three kinds go into one map keyed by the query item's id.
            addToQueryItemHandleMap(fScmQueryItemHandles, wrapper.getRepository(), wrapper.getQueryItem());
        } else if (element instanceof SnapshotQueryWrapper) {
            SnapshotQueryWrapper wrapper = (SnapshotQueryWrapper) element;
            addToQueryItemHandleMap(fScmQueryItemHandles, wrapper.getRepository(), wrapper.getQueryItem());
        } else if (element instanceof BaselineQueryWrapper) {
            BaselineQueryWrapper wrapper = (BaselineQueryWrapper) element;
            addToQueryItemHandleMap(fScmQueryItemHandles, wrapper.getRepository(), wrapper.getQueryItem());
        }

        // Adding search targets from dropped elements that can be adapted to ISnapshotProvider
        ISnapshotProvider searchTargetProvider = (ISnapshotProvider) Adapters.getAdapter(element, ISnapshotProvider.class);
        // Checked for every element, including ones already filed above, so one element can end up
        // in two collections.
        if (searchTargetProvider != null) {
            fSearchTargetProviders.add(searchTargetProvider);
        }
    }

    /**
     * Gets or creates the inner map for the repository and puts the workspace under its item id.
     * Dropping the same workspace twice keeps one entry; the later object replaces the earlier
     * one. Putting the inner map back matters only when it was newly created.
     */
    private void addToSearchTargetMap(Map<ITeamRepository, Map<UUID, Object>> searchTargets, ITeamRepository repo, IWorkspace workspace) {
        // first look for this repo in the map
        Map<UUID, Object> searchTargetsInRepo = searchTargets.get(repo);
        if (searchTargetsInRepo == null) {
            searchTargetsInRepo = new HashMap<UUID, Object>();
        }
        searchTargetsInRepo.put(workspace.getItemId(), workspace);
        searchTargets.put(repo, searchTargetsInRepo);
    }

    /**
     * Same get-or-create pattern for snapshots. They share the inner map with workspaces, so the
     * two kinds are told apart only by their runtime type.
     */
    private void addToSearchTargetMap(Map<ITeamRepository, Map<UUID, Object>> searchTargets, ITeamRepository repo, IBaselineSet snapshot) {
        // first look for this repo in the map
        Map<UUID, Object> searchTargetsInRepo = searchTargets.get(repo);
        if (searchTargetsInRepo == null) {
            searchTargetsInRepo = new HashMap<UUID, Object>();
        }
        searchTargetsInRepo.put(snapshot.getItemId(), snapshot);
        searchTargets.put(repo, searchTargetsInRepo);
    }

    /**
     * The repository comes from the wrapper. The key is the baseline's item id, but the value
     * stored is the wrapper rather than the baseline.
     */
    private void addToSearchTargetMap(Map<ITeamRepository, Map<UUID, Object>> searchTargets, BaselineWrapper baselineWrapper) {
        Map<UUID, Object> searchTargetsInRepo = searchTargets.get(baselineWrapper.getRepository());
        if (searchTargetsInRepo == null) {
            searchTargetsInRepo = new HashMap<UUID, Object>();
        }
        searchTargetsInRepo.put(baselineWrapper.getBaseline().getItemId(), baselineWrapper);
        searchTargets.put(baselineWrapper.getRepository(), searchTargetsInRepo);
    }

    /**
     * Same get-or-create pattern for item handles. A baseline and a workspace handle with
     * different ids sit side by side under one repository.
     */
    private void addToSearchTargetHandleMap(Map<ITeamRepository, Map<UUID, IItemHandle>> searchTargetHandles, ITeamRepository repo, IItemHandle searchTargetHandle) {
        // first look for this repo in the map
        Map<UUID, IItemHandle> searchTargetsInRepo = searchTargetHandles.get(repo);
        if (searchTargetsInRepo == null) {
            searchTargetsInRepo = new HashMap<UUID, IItemHandle>();
        }
        searchTargetsInRepo.put(searchTargetHandle.getItemId(), searchTargetHandle);
        searchTargetHandles.put(repo, searchTargetsInRepo);
    }

    /**
     * Same get-or-create pattern; a process area added twice under the same repository keeps only
     * the later handle.
     */
    private void addToProcessAreaMap(Map<ITeamRepository, Map<UUID, IProcessAreaHandle>> processAreas, ITeamRepository repo, IProcessAreaHandle processArea) {
        // first look for this repo in the processAreas map
        Map<UUID, IProcessAreaHandle> projectAreasInRepo = processAreas.get(repo);
        if (projectAreasInRepo == null) {
            projectAreasInRepo = new HashMap<UUID, IProcessAreaHandle>();
        }
        projectAreasInRepo.put(processArea.getItemId(), processArea);
        processAreas.put(repo, projectAreasInRepo);
    }

    /**
     * Same get-or-create pattern for query items, keyed by the query item's id within each
     * repository.
     */
    private void addToQueryItemHandleMap(Map<ITeamRepository, Map<UUID, IQueryItemHandle>> searchTargetHandles, ITeamRepository repo, IQueryItemHandle queryItemHandle) {
        // first look for this repo in the map
        Map<UUID, IQueryItemHandle> queryItemsInRepo = searchTargetHandles.get(repo);
        if (queryItemsInRepo == null) {
            queryItemsInRepo = new HashMap<UUID, IQueryItemHandle>();
        }
        queryItemsInRepo.put(queryItemHandle.getItemId(), queryItemHandle);
        searchTargetHandles.put(repo, queryItemsInRepo);
    }

}
