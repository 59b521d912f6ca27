/*
 * Opens the local workspace changes view and selects in it the change-model elements that
 * correspond to the current selection. run converts the selection with
 * convertSelectionToSyncModel, and when nothing matches it asks the user whether to open the view
 * anyway. Conversion has two phases. First, collectContextFromResources records for each resource
 * its component sync context, file path, file versionable id, or folder path with traversal depth,
 * all in shared collections. Then, for each context, the collectElementsToSelect overloads walk
 * the unresolved source and the outgoing and incoming activity sources, including baselines, and
 * pick the folders and changes that match those collections.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISyncFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

public class ShowLocalChangesAction extends AbstractActionDelegate {

    public ShowLocalChangesAction() {
        super();
    }
    
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        //update the appropriate sync view
        try {
            // The same id is used to look up the view's label and to open the view.
            String viewId = "com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"; //$NON-NLS-1$
            List syncModelObjects = convertSelectionToSyncModel(selection.toList());
            if (syncModelObjects.isEmpty()) {
                // Fallback label, used only when the view registry has no descriptor for this id.
                String viewName = "Pending Changes"; //$NON-NLS-1$
                IViewDescriptor desc = PlatformUI.getWorkbench().getViewRegistry().find(viewId);
                if (desc != null) {
                    viewName = desc.getLabel();
                }
                String msg = NLS.bind(Messages.ShowLocalChangesAction_NoPendingChangesMessage, viewName);
                // Cancelling stops here; confirming opens the view with nothing selected.
                if (!MessageDialog.openConfirm(shell, Messages.ShowLocalChangesAction_NoChangesTitle, msg)) {
                    return;
                }
            }
            //show the view
            IViewPart view = page.showView(viewId);
            // The selection is pushed only when there is something to select and the opened part
            // is the expected view class.
            if (!syncModelObjects.isEmpty() && view instanceof LocalWorkspaceChangesView) {
                ((LocalWorkspaceChangesView) view).getActiveChangesViewPage().setSelection(new StructuredSelection(syncModelObjects));
            }
        } catch (PartInitException e) {
            // Failures while opening the view or reading resources are logged, not shown to the
            // user.
            StatusUtil.log(getClass(), e);
        } catch (CoreException e) {
            StatusUtil.log(getClass(), e);
        } catch (FileSystemException e) {
            StatusUtil.log(getClass(), e);
        }
    }
    
    /**
     * The result can mix sync folders, unresolved folder children, local changes and remote change
     * summaries, and an element matched by several paths or conditions is added once per match.
     */
    protected List convertSelectionToSyncModel(List selection) throws CoreException, FileSystemException {
        
        // Plain and adapted resources are batched and processed after the loop at infinite depth;
        // resource mappings are processed at once, each traversal with its own depth.
        List<IAdaptable> resources = new ArrayList<IAdaptable>();
        // Maps a relative folder path to the deepest traversal depth recorded for it.
        Map<String, Integer> folderPaths = new HashMap<String, Integer>();
        Set<String> filePaths = new HashSet<String>();
        Set<UUID> fileVersionableIds = new HashSet<UUID>();
        Set<IComponentSyncContext> contexts = new HashSet<IComponentSyncContext>();

        for (Object o: selection) {
            // first check for ResourceMapping
            if (o instanceof ResourceMapping) {
                ResourceMapping mapping = (ResourceMapping)o;
                // No resource mapping context is passed, so the mapping returns its traversals for
                // the local workspace.
                ResourceTraversal[] traversals = mapping.getTraversals(null, TempHelper.MONITOR);
                for (int j=0; j<traversals.length; ++j) {
                    ResourceTraversal traversal = traversals[j];
                    int depth = traversal.getDepth();
                    collectContextFromResources(folderPaths, filePaths, fileVersionableIds, contexts, Arrays.asList(traversal.getResources()), depth);
                }
                continue;
            }
            // get IResource
            if (o instanceof IResource) {
                IResource resource = (IResource)o;
                resources.add(resource);
                continue;
            }
            // get AbstractAdaptableRemoteResource
            if (o instanceof AbstractAdaptableRemoteResource) {
                AbstractAdaptableRemoteResource resource = (AbstractAdaptableRemoteResource)o;
                resources.add(resource);
                continue;
            }
            // check for IResource adaptable
            IResource resource = (IResource)Adapters.getAdapter(o, IResource.class);
            if (resource != null) {
                resources.add(resource);
                continue;
            }
            // check for AbstractAdaptableRemoteResource
            AbstractAdaptableRemoteResource remoteResource = (AbstractAdaptableRemoteResource)Adapters.getAdapter(o, AbstractAdaptableRemoteResource.class);
            if (remoteResource != null) {
                resources.add(remoteResource);
            }
        }
        // process the resources as a flat list
        if (!resources.isEmpty()) {
            // Infinite depth lets a directly selected folder also match its descendants in
            // matchFolderPath.
            collectContextFromResources(folderPaths, filePaths, fileVersionableIds, contexts, resources, IResource.DEPTH_INFINITE);
        }
        // extract the required elements from the live model using the filepath info 
        List toSelect = new ArrayList();
        // contexts is a set, so each component context is walked only once, even when many
        // resources belong to it.
        for (IComponentSyncContext context : contexts) {
            collectElementsToSelect(folderPaths, filePaths, fileVersionableIds, context, toSelect);
        }
        return toSelect;
    }
    
    protected void collectContextFromResources(Map<String, Integer> folderPaths, Set<String> filePaths, Set<UUID> fileVersionableIds, Set<IComponentSyncContext> contexts, List<? extends IAdaptable> resources, int depth) throws FileSystemException {
        for (int k=0; k<resources.size(); ++k) {
            IAdaptable resource = resources.get(k);
            IShareable shareable = (IShareable)resource.getAdapter(IShareable.class);
            IComponentSyncContext context = ComponentSyncUtil.getContext(shareable);
            // Resources outside any component sync context contribute nothing.
            if (context != null) {
                contexts.add(context);
                if (shareable.getResourceType(TempHelper.MONITOR) == ResourceType.FILE) {
                    // file: add to filePaths set
                    String fileFullPath;
                    if (resource instanceof IResource) {
                        // File keys keep the full workspace path with its leading slash for
                        // IResource; otherwise the shareable's full path is used.
                        fileFullPath = ((IResource)resource).getFullPath().toString();
                    } else {
                        fileFullPath = shareable.getFullPath().toString();
                    }
                    filePaths.add(fileFullPath);
                    // get the versionable
                    IVersionableHandle versionable = shareable.getVersionable(TempHelper.MONITOR);
                    if (versionable != null) {
                       fileVersionableIds.add(versionable.getItemId());
                    }
                } else {
                    // folder: add to folderPaths map
                    String path;
                    if (resource instanceof IResource) {
                        // Folder keys are relative, so a resource at "/proj/src" is stored as
                        // "proj/src", the same form the segment join below produces.
                        path = ((IResource)resource).getFullPath().makeRelative().toString();
                    } else {
                        // Segments are joined with '/', so ["proj","src"] becomes "proj/src"; a
                        // path with no segments gives an empty key.
                        String[] segments = shareable.getLocalPath().segments();
                        if (segments != null && segments.length >= 1) {
                            StringBuffer buf = new StringBuffer(segments[0]);
                            for (int i=1; i<segments.length; ++i) {
                                buf.append('/' + segments[i]);
                            }
                            path = buf.toString();
                        } else {
                            path = new String();
                        }
                    }
                    // Keeps the larger depth. If depth 2 was stored first and depth 1 is put
                    // later, prevDepth 2 > 1 and 2 is restored.
                    Integer prevDepth = folderPaths.put(path, depth);
                    if (prevDepth != null && prevDepth.intValue() > depth) {
                        folderPaths.put(path, prevDepth);
                    }
                }
            }
        }
    }
    
    /**
     * Every context is searched in three places: unresolved local changes, outgoing activities and
     * incoming activities.
     */
    protected static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<String> filePaths, Set<UUID> fileVersionableIds, IComponentSyncContext context, List toSelect) {
        collectElementsToSelect(folderPaths, filePaths, fileVersionableIds, context.getUnresolvedSource(), toSelect);
        collectElementsToSelect(folderPaths, fileVersionableIds, context.getOutgoingActivitySource(), toSelect);
        collectElementsToSelect(folderPaths, fileVersionableIds, context.getIncomingActivitySource(), toSelect);
    }
    
    private static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<String> filePaths, Set<UUID> fileVersionableIds, IUnresolvedSource source, List toSelect) {
        Collection<IUnresolvedFolder> folders = source.getFolders();

        // Unresolved folders are matched by path first; their contents are then matched by
        // versionable id and by folder local changes.
        collectFoldersToSelect(folderPaths, folders, toSelect);
        
        for (IUnresolvedFolder folder: folders) {
            
            for (IVersionableHandle versionable : folder.getVersionables()) {
                // A versionable whose item id belongs to a selected file has its children under
                // this folder selected.
                if (fileVersionableIds.contains(versionable.getItemId())) {
                    toSelect.addAll(folder.getChildren(versionable));
                }
            }
            
            for (ILocalChange localChange : folder.getLocalChanges()) {
                if (isFolderChange(localChange, folderPaths.keySet())) {
                    toSelect.add(localChange);
                }
            }
        }
    }

    private static boolean isFolderChange(ILocalChange localChange, Set<String> folderPaths) {
        if (localChange.getTarget() instanceof IFolderHandle) {
            for (String folderPath : folderPaths) {
                // The selected path is split into segments so that it can be compared with the
                // change's RelativeLocation.
                if (localChange.getPath().equals(new RelativeLocation(new Path(folderPath).segments()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isFolderChange(IRemoteChangeSummary change, Set<String> folderPaths) {
        if (change.getItem() instanceof IFolderHandle) {
            for (String folderPath : folderPaths) {
                // Both sides are made relative, so a leading slash on either path does not affect
                // the match.
                if (new Path(change.getAfterPath()).makeRelative().equals(new Path(folderPath).makeRelative())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectFoldersToSelect(Map<String, Integer> folderPaths, Collection<? extends ISyncFolder> folders, List toSelect) {
        
        for (ISyncFolder folder: folders) {
            
            String syncFolderPath = folder.getPath();
            
            for (String selectedFolder : folderPaths.keySet()) {
                
                // only works when the selected folder path is contained in the path of the sync folder
                if (syncFolderPath.contains(selectedFolder)) {
                    // an exact match, or an ancestor selected with infinite depth (2), adds the folder
                     if (matchFolderPath(folderPaths, extractPath(syncFolderPath, selectedFolder))) {
                        toSelect.add(folder);
                    }
                }
                
            }
        }
    }
    
    private static String extractPath(String path, String selectedPath) {
        // Returns the text from the first occurrence of the selected path to the end: "x/a/b/c"
        // with "a/b" gives "a/b/c".
        int index = path.indexOf(selectedPath);
        if (index == -1) {
            return path;
        }
        return path.substring(index, path.length());
    }
    
    private static boolean matchFolderPath(Map<String, Integer> folderPaths, String path) {
        // An exact key matches at any depth.
        Integer depth = folderPaths.get(path);
        if (depth != null) {
            return true;
        }
        // Strips trailing segments and checks each ancestor. For "a/b/c": "a/b" with depth 2
        // matches; with depth 1 it goes on to "a", then stops at the first path without '/'.
        while (true) {
            int i = path.lastIndexOf('/');
            if (i == -1) {
                // cannot be matched - better finish here
                break;
            }
            path = path.substring(0, i);
            depth = folderPaths.get(path);
            if (depth != null && depth.intValue() == 2) {
                return true;
            }
        }
        return false;
    }
    
    private static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<UUID> fileVersionableIds, IActivitySource source, List toSelect) {
        collectElementsToSelect(folderPaths, fileVersionableIds, source.getActivities(), toSelect);
        // Activities grouped under baselines are searched as well as the source's direct
        // activities.
        for (Iterator i = source.getBaselines().iterator(); i.hasNext();) {
            IBaselineGroup baseline = (IBaselineGroup)i.next();
            collectElementsToSelect(folderPaths, fileVersionableIds, baseline.getActivities(), toSelect);
        }
    }

    @SuppressWarnings("unchecked")
    private static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<UUID> fileVersionableIds, List<IRemoteActivity> activities, List toSelect) {
        for (IRemoteActivity activity : activities) {
            // folders
            collectFoldersToSelect(folderPaths, activity.getFolders(), toSelect);
           
            // changes
            for (Iterator i = activity.getChanges().iterator(); i.hasNext();) {
                IRemoteChangeSummary change = (IRemoteChangeSummary)i.next();
                // A remote change is picked when its item is a selected file's versionable; the
                // folder test below can pick it as well.
                if (fileVersionableIds.contains(change.getItem().getItemId())) {
                    toSelect.add(change);
                }
                if (isFolderChange(change, folderPaths.keySet())) {
                    toSelect.add(change);
                }
            }
        }
    }
    
    @Override
    protected Object adaptEditorInput(IEditorInput input) {
        return com.ibm.team.foundation.common.util.Adapters.getAdapter(input, IResource.class);
    }
}
