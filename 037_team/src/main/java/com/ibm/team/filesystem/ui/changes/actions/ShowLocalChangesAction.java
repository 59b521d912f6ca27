/*
 * Turns a workbench selection into elements of the Pending Changes model and selects them in that
 * view. run calls convertSelectionToSyncModel, which first fills shared collections through
 * collectContextFromResources: component sync contexts, selected file paths, file versionable ids,
 * and folder paths mapped to their traversal depth. Only after all input is gathered are the
 * contexts searched, by the collectElementsToSelect overloads, through unresolved, outgoing and
 * incoming sources, including activities grouped under baselines. When nothing matches, the user
 * must confirm before the view is opened without a selection.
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

/**
 * Action to show the Pending Changes view. The action extracts contexts (ie workspace resources) from the specified {@link IStructuredSelection}
 * and selects them in the Pending Changes view.
 */
public class ShowLocalChangesAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		try {
			// The view id is used both to find the view's display label and to open the view, so
			// the two must stay identical.
			String viewId = "com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"; //$NON-NLS-1$
			List syncModelObjects = convertSelectionToSyncModel(selection.toList());
			if (syncModelObjects.isEmpty()) {
				String viewName = "Pending Changes"; //$NON-NLS-1$
				// Falls back to the literal name when no descriptor is registered under the id.
				IViewDescriptor desc = PlatformUI.getWorkbench().getViewRegistry().find(viewId);
				if (desc != null)
					viewName = desc.getLabel();
				String msg = NLS.bind(Messages.ShowLocalChangesAction_NoPendingChangesMessage, viewName);
				// Cancelling the confirmation returns without opening the view at all.
				if (!MessageDialog.openConfirm(shell, Messages.ShowLocalChangesAction_NoChangesTitle, msg))
					return;
			}
			IViewPart view = page.showView(viewId);
			// A selection is pushed only when something matched and the opened part is the
			// expected view type; otherwise the view is merely shown.
			if (!syncModelObjects.isEmpty() && view instanceof LocalWorkspaceChangesView) {
				((LocalWorkspaceChangesView)view).getActiveChangesViewPage().setSelection(new StructuredSelection(syncModelObjects));
			}
		} catch (PartInitException e) { 
			// Failures are logged only; the user sees no error dialog.
			StatusUtil.log(getClass(), e);
		} catch (CoreException e) {
			StatusUtil.log(getClass(), e);
		} catch (FileSystemException e) {
			StatusUtil.log(getClass(), e);
		}
	}

	protected List convertSelectionToSyncModel(List selection) throws CoreException, FileSystemException {
		// Plain resources and remote resources are gathered here and processed together after the
		// loop, unlike mappings, which are processed per traversal.
		List<IAdaptable> projects = new ArrayList<IAdaptable>();
		Map<String, Integer> folderPaths = new HashMap<String, Integer>();
		Set<String> filePaths = new HashSet<String>();
		Set<UUID> fileVersionableIds = new HashSet<UUID>();
		Set<IComponentSyncContext> contexts = new HashSet<IComponentSyncContext>();
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof ResourceMapping) {
				ResourceMapping mapping = (ResourceMapping) o;
				// Each traversal carries its own depth, which is recorded against every folder
				// path it contributes.
				ResourceTraversal[] traversals = mapping.getTraversals(null, TempHelper.MONITOR);
				for (int j = 0; j < traversals.length; j++) {
					ResourceTraversal traversal = traversals[j];
					int depth = traversal.getDepth();
					collectContextFromResources(folderPaths, filePaths, fileVersionableIds, contexts, Arrays.asList(traversal.getResources()), depth);
				}
			} else if (o instanceof IResource) {
				IResource resource = (IResource)o;
				projects.add(resource);
			} else if (o instanceof AbstractAdaptableRemoteResource) {
				AbstractAdaptableRemoteResource resource = (AbstractAdaptableRemoteResource)o;
				projects.add(resource);
			} else {
				// Elements of any other type are tried first as an IResource and then as a remote
				// resource; elements adapting to neither are ignored.
				IResource resource = (IResource) Adapters.getAdapter(o, IResource.class);
				if (resource != null)
					projects.add(resource);
				else {
					AbstractAdaptableRemoteResource remoteResource = (AbstractAdaptableRemoteResource) Adapters.getAdapter(o, AbstractAdaptableRemoteResource.class);
					if (remoteResource != null)
						projects.add(remoteResource);
				}
			}
		}
		if (!projects.isEmpty())
			collectContextFromResources(folderPaths, filePaths, fileVersionableIds, contexts, projects, 2);
		List toSelect = new ArrayList();
		for (Iterator i = contexts.iterator(); i.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext) i.next();
			collectElementsToSelect(folderPaths, filePaths, fileVersionableIds, context, toSelect);		
		}
		return toSelect;
	}

	/**
	 * Only resources whose sync context is non-null contribute anything; files add a path and
	 * possibly a versionable id, everything else adds a folder path.
	 */
	protected void collectContextFromResources(Map<String, Integer> folderPaths, Set<String> filePaths, Set<UUID> fileVersionableIds, Set<IComponentSyncContext> contexts, List<? extends IAdaptable> resources, int depth) throws FileSystemException {
		for (int k = 0; k < resources.size(); k++) {
			IAdaptable resource = resources.get(k);
			IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
			IComponentSyncContext context = ComponentSyncUtil.getContext(shareable);
			if (context != null) {
				contexts.add(context);
				//adds path only if relevant to context
				if (shareable.getResourceType(TempHelper.MONITOR) == ResourceType.FILE) {
					String fileFullPath;
					if ( resource instanceof IResource ) {
						// we can cast to IResource to get the workspace path
						fileFullPath = ((IResource) resource).getFullPath().toString();
					} else {
						fileFullPath = shareable.getFullPath().toString();
					}
					filePaths.add(fileFullPath);
					// The versionable item id, not the path, is what later matches file entries in
					// unresolved folders and remote changes.
					IVersionableHandle versionable = shareable.getVersionable(TempHelper.MONITOR);
					if (versionable != null)
						fileVersionableIds.add(versionable.getItemId());					
				} else {
					String path;
					if ( resource instanceof IResource ) {
						// Workspace resources store the path without a leading slash, for example
						// "proj/src", the same form the segment join below produces.
						path = ((IResource) resource).getFullPath().makeRelative().toString();
					} else {
						String[] segments = shareable.getLocalPath().segments();
						if (segments == null || segments.length < 1){
							// A local path with no segments is stored as an empty path.
							path = new String();
						} else {
							StringBuffer buf= new StringBuffer(segments[0]);
							for (int i=1; i<segments.length; i++){
								buf.append('/' + segments[i]);
							}
							path = buf.toString();
						}
					}
					// When a folder is seen twice, the deeper depth wins: a stored 2 followed by a
					// put of 0 returns 2, which is greater than 0, so 2 is put back.
					Integer prevDepth = (Integer) folderPaths.put(path, depth);
					if (prevDepth != null && prevDepth.intValue() > depth){
						folderPaths.put(path, prevDepth);
					}
				}
			}
		}
	}

	/*
	 * Chooses the elements to select in the view from the unresolved, outgoing and incoming sources of the context.
	 */
	protected static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<String> filePaths, Set<UUID> fileVersionableIds, IComponentSyncContext context, List toSelect) {
		// The call order fixes the order of elements in the resulting selection: unresolved
		// entries first, then outgoing, then incoming.
		collectElementsToSelect(folderPaths, filePaths, fileVersionableIds, context.getUnresolvedSource(), toSelect);
		collectElementsToSelect(folderPaths, fileVersionableIds, context.getOutgoingActivitySource(), toSelect);
		collectElementsToSelect(folderPaths, fileVersionableIds, context.getIncomingActivitySource(), toSelect);
	}

	private static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<String> filePaths, Set<UUID> fileVersionableIds, IUnresolvedSource source, List toSelect) {
		Collection<IUnresolvedFolder> folders = source.getFolders();
		collectFoldersToSelect(folderPaths, (Collection) folders, toSelect);
		// For a versionable whose id matches a selected file, its child entries are added rather
		// than the folder itself.
		for (IUnresolvedFolder folder : folders) {
			for (IVersionableHandle versionable : folder.getVersionables())
				if (fileVersionableIds.contains(versionable.getItemId())) {
					toSelect.addAll(folder.getChildren(versionable));
				}
			for (ILocalChange localChange : folder.getLocalChanges()) {
				// Folder-level local changes are added when their path equals one of the selected
				// folder paths exactly.
				if (isFolderChange(localChange, folderPaths.keySet())) {
					toSelect.add(localChange);
				}
			}
		}
	}

	private static boolean isFolderChange(ILocalChange localChange, Set<String> folderPaths) {
		if (localChange.getTarget() instanceof IFolderHandle) {
			for (String folderPath : folderPaths) {
				// The folder path is split into segments and rebuilt as a RelativeLocation so it
				// can be compared with the change's own path type.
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
				// Both paths are made relative, so a leading slash on either side does not prevent
				// a match.
				if (new Path(change.getAfterPath()).makeRelative().equals(new Path(folderPath).makeRelative())) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collectFoldersToSelect(Map<String, Integer> folderPaths, Collection<? extends ISyncFolder> folders, List toSelect) {
		for (ISyncFolder folder : folders) {
			if (matchFolderPath(folderPaths, folder.getPath()))
				toSelect.add(folder);
		}
	}

	/**
	 * An exact key match succeeds at any stored depth; otherwise each ancestor is tried and
	 * matches only if stored with depth 2. With {"proj/src"=2}, path "proj/src/a/b" fails exactly,
	 * then "proj/src/a" is absent, then "proj/src" has depth 2 and returns true; stored with depth
	 * 1 it would continue to "proj" and, finding no further '/', return false.
	 */
	private static boolean matchFolderPath(Map<String, Integer> folderPaths, String path) {
		Integer depth = (Integer) folderPaths.get(path);
		if (depth != null)
			return true;
		while (true) {
			int i = path.lastIndexOf('/');
			if (i == -1)
				return false;
			path = path.substring(0, i);
			depth = (Integer) folderPaths.get(path);
			if (depth != null && depth.intValue() == 2)
				return true;
		}
	}

	private static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<UUID> fileVersionableIds, IActivitySource source, List toSelect) {
		collectElementsToSelect(folderPaths, fileVersionableIds, source.getActivities(), toSelect);
		// Activities grouped under baselines are searched too, so their folders and changes can be
		// selected as well.
		for (Iterator i = source.getBaselines().iterator(); i.hasNext();) {
			IBaselineGroup baseline = (IBaselineGroup) i.next();
			collectElementsToSelect(folderPaths, fileVersionableIds, baseline.getActivities(), toSelect);
		}
	}

	private static void collectElementsToSelect(Map<String, Integer> folderPaths, Set<UUID> fileVersionableIds, List<IRemoteActivity> activities, List toSelect) {
		for (IRemoteActivity activity : activities) {
			collectFoldersToSelect(folderPaths, activity.getFolders(), toSelect);
			for (Iterator i = activity.getChanges().iterator(); i.hasNext();) {
				IRemoteChangeSummary change = (IRemoteChangeSummary) i.next();
				// A remote change is added when its item id belongs to a selected file, and again
				// when it is a folder change at a selected folder path.
				if (fileVersionableIds.contains(change.getItem().getItemId()))
					toSelect.add(change);
				if (isFolderChange(change, folderPaths.keySet())) {
					toSelect.add(change);
				}
			}
		}
	}

	protected Object adaptEditorInput(IEditorInput input) {
		// Resolves an editor input to its workspace resource through adaptation; the result is
		// null when the input does not adapt.
		return Adapters.getAdapter(input, IResource.class);
	}
	
}
