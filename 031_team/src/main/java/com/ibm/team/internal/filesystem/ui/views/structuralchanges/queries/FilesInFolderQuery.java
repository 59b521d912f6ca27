/*
 * Builds the child nodes shown under a folder node in the structural-changes view: one file or
 * symbolic-link node per change in the folder, leaving out hidden subcomponent info changes.
 * createListFrom makes three passes over the same change collection. The first collects item ids
 * to resolve shareables for. The second gathers version handles for one batched identifier lookup.
 * The third builds the nodes, choosing a namespace and a version label for each. fetchResult hands
 * createListFrom the folder node and flag given at construction.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

public class FilesInFolderQuery extends RepositoryQuery<StructuralChangesViewNode> {

	private StructuralChangesViewFolderNode folderNode;
	/**
	 * When true, shareables are looked up for the changes, so an empty folder namespace can be
	 * replaced by a contributor place. When false, every change maps to an empty shareable list.
	 */
	private boolean useCFA;

	public FilesInFolderQuery(IOperationRunner runner, StructuralChangesViewFolderNode folderNode, boolean useCFA) {
	    super(folderNode.getRepository(), runner);
	    this.useCFA = useCFA;
		this.folderNode = folderNode;
	}

	protected void attachListeners() {
		
	}

	protected void detachListeners() {
	}

	@Override
	protected List<StructuralChangesViewNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
		throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        return FilesInFolderQuery.createListFrom(folderNode, useCFA, progress);
	}

	public String getName() {
		return Messages.FilesInFolderQuery_queryName;
	}

	static List<StructuralChangesViewNode> createListFrom(StructuralChangesViewFolderNode folder, boolean useCFA, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
		Collection<FileChange> changes = folder.getChangeFolder().getChanges();
		IPreferenceStore store = RcpUiPlugin.getDefault().getPreferenceStore();
		boolean showVersionIdentifiers = store.getBoolean("pref_show_version_identifiers_change_explorer");
		boolean showRepo = store.getBoolean("pref_show_version_identifiers_repository_id");
		List<StructuralChangesViewNode> result = NewCollection.arrayList();
		// A set, so an id shared by several changes is resolved only once.
		Collection<SiloedItemId<IVersionable>> toResolve=new HashSet<SiloedItemId<IVersionable>>();
		for(FileChange next : changes) {
		    if (shouldSkipFile(next)) continue;
			toResolve.add(next.getSiloedItemId());
		}
		
		Map<SiloedItemId<IVersionable>,Collection<IShareable>> shareablesMap=null;
		// Each collected id maps to an empty list here, so the third pass always keeps the
		// folder's own namespace.
		if( !useCFA ) {
			shareablesMap=new HashMap<SiloedItemId<IVersionable>,Collection<IShareable>>(toResolve.size());
			for(SiloedItemId<IVersionable> siloedItem : toResolve) {
				shareablesMap.put(siloedItem, Collections.<IShareable>emptyList());
			}
		} else {
			// finds the shareables that contain the contributors associated with the changes
			shareablesMap=CoreShareablesUtil.findShareables(toResolve, progress.newChild(50));
		}
		// Two units remain after the shareable lookup, and one of them goes to the identifier
		// call. The last loop then rescales the monitor to one unit per change.
		progress.setWorkRemaining(2);

		List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
		// This pass must skip and filter exactly as the third pass does, because identifiers are
		// matched back to changes by position. With changes A (deleted), B and C, the handles are
		// [B, C], so B reads index 0 and C reads index 1.
		for(FileChange change : changes) {
		    if (shouldSkipFile(change)) continue;
			FileState finalState = change.getFinal();
			if (!finalState.isDeleted() && showVersionIdentifiers) {
				handles.add((IVersionableHandle)finalState.getStateId().toHandle());
			}
		}		
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(folder.getRepository());
		// One batched call for all handles; the returned array is read in the same order the
		// handles were added.
		IVersionableIdentifier[] identifiers = workspaceManager.getVersionableIdentifiers(handles.toArray(new IVersionableHandle[handles.size()]), progress.newChild(1));
		int idx = 0;
		progress.setWorkRemaining(changes.size());
		FlowType type = folder.getType();
		for(FileChange next : changes) {
            if (shouldSkipFile(next)) {
                progress.worked(1);
                continue;
            }
			Collection<IShareable> shareables=shareablesMap.get(next.getSiloedItemId());
			// Just use the first shareable to obtain the root namespace.
			ItemNamespace nextNamespace = folder.getNamespace();
			// The folder namespace is replaced only when it is empty, and only by the first
			// shareable's contributor place when that place is non-null.
			if (nextNamespace.isEmpty() && !shareables.isEmpty()) {
                IShareable shareable = shareables.iterator().next();
                try {
                    ItemNamespace contributorPlace = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(1));
                    if (contributorPlace != null) nextNamespace = contributorPlace;
                } catch (FileSystemException e) {
                    // Surfaces the file-system failure as the checked exception this query
                    // declares, keeping the message and the cause.
                    throw new TeamRepositoryException(e.getMessage(), StatusUtil.getCause(e));
                }
			}
			String versionId = null;
			FileState finalState = next.getFinal();
			// idx advances for every change that contributed a handle, even when its identifier is
			// null, so later changes stay aligned. showRepo chooses the long id over the short
			// one.
			if (!finalState.isDeleted() && showVersionIdentifiers) {
				if (identifiers[idx]!=null) {
					versionId = showRepo ? identifiers[idx].getLongVersionId() : identifiers[idx].getShortVersionId();
				}
				idx++;
			} 
			IItemType itemType = next.getItemId().getItemType();
			StructuralChangesViewNode node = null;
			if(itemType == ISymbolicLink.ITEM_TYPE) {
				node = new StructuralChangesViewSymbolicLinkNode(folder, next, type, nextNamespace, versionId);
			} else if(itemType == IFileItem.ITEM_TYPE) {
				node = new StructuralChangesViewFileNode(folder, next, type, nextNamespace, versionId);
			} else {
				StatusUtil.log(FilesInFolderQuery.class, "An unexpected versionable has been encountered");
				node = new StructuralChangesViewFileNode(folder, next, type, nextNamespace, versionId);
			}
			result.add(node);
		}
		return result;
	}

	/**
	 * Skips subcomponent info file changes unless the showSubcomponentInfoFile system property was
	 * set to true; a null change is not skipped.
	 */
	protected static boolean shouldSkipFile(FileChange fileChange) {
        if (!StructuralChangesSubcomponentNode.showSubcomponentInfoFile && fileChange != null && fileChange.isSubcomponentChange())
            return true;
        return false;
	}
}
