/*
 * Builds the child nodes of a changed folder: one file or symbolic-link node per file change, each
 * with a namespace and an optional version identifier. fetchResult only hands the work to the
 * static createListFrom. That method collects the changes' siloed ids and resolves their
 * shareables, or uses empty lists when useCFA is false. It then fetches version identifiers in one
 * batch and walks the changes again to build the nodes. The attach and detach hooks are empty, so
 * results change only when the query fetches again.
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
     * Decides whether shareables are looked up for the changed items; without them, no contributor
     * place can replace an empty folder namespace.
     */
    private boolean useCFA;

    public FilesInFolderQuery(IOperationRunner operationRunner, StructuralChangesViewFolderNode folderNode,
            boolean useCFA) {
        super(folderNode.getRepository(), operationRunner);
        this.useCFA = useCFA;
        this.folderNode = folderNode;
    }

    @Override
    protected void attachListeners() {
    }

    @Override
    protected void detachListeners() {
    }

    @Override
    protected List<StructuralChangesViewNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        return createListFrom(folderNode, useCFA, progress);
    }

    @Override
    public String getName() {
        return Messages.FilesInFolderQuery_queryName;
    }

    /**
     * The second pass reads identifiers with a running index, so it depends on the changes
     * collection iterating in the same order both times.
     */
    static List<StructuralChangesViewNode> createListFrom(StructuralChangesViewFolderNode folder, boolean useCFA,
            IProgressMonitor monitor) throws TeamRepositoryException {

        SubMonitor progress = SubMonitor.convert(monitor, 100);

        Collection<FileChange> changes = folder.getChangeFolder().getChanges();
        FlowType type = folder.getType();

        IPreferenceStore store = RcpUiPlugin.getDefault().getPreferenceStore();
        // The first preference decides whether version identifiers are fetched at all; the second
        // picks the long form over the short form.
        boolean showVersionIdentifiers =
                store.getBoolean("pref_show_version_identifiers_change_explorer"); //$NON-NLS-1$
        boolean showRepo =
                store.getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$

        List<StructuralChangesViewNode> result = NewCollection.arrayList();

        // A set is used so that several changes with the same siloed id are resolved only once.
        Collection<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
        for (FileChange next : changes) {
            toResolve.add(next.getSiloedItemId());
        }

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(folder.getRepository());

        Map<SiloedItemId<IVersionable>, Collection<IShareable>> shareablesMap = null;
        if (!useCFA) {
            // If we're not using CFA let's behave as if we know nothing. Pretend that nothing is configured
            shareablesMap = new HashMap<SiloedItemId<IVersionable>, Collection<IShareable>>(toResolve.size());
            for (SiloedItemId<IVersionable> siloedItem : toResolve) {
                shareablesMap.put(siloedItem, Collections.EMPTY_LIST);
            }
        } else {
            // Get all the shareables for all the components in which the versionables are used
            shareablesMap = CoreShareablesUtil.findShareables(toResolve, progress.newChild(50));
        }
        // Whichever branch ran, the identifier batch call and the per-change loop share the
        // remaining work.
        progress.setWorkRemaining(2);

        List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
        // Handles are collected under the same condition the node loop uses. For example, changes
        // A (deleted), B and C give handles [B, C]; B reads identifiers[0], C reads
        // identifiers[1], and A consumes no slot.
        for (FileChange change : changes) {
            FileState finalState = change.getFinal();
            if (!finalState.isDeleted() && showVersionIdentifiers) {
                handles.add((IVersionableHandle)finalState.getStateId().toHandle());
            }
        }

        IVersionableIdentifier[] identifiers =
                workspaceManager.getVersionableIdentifiers(handles.toArray(new IVersionableHandle[handles.size()]),
                        progress.newChild(1));
        int idx = 0;

        progress.setWorkRemaining(changes.size());
        for (FileChange next : changes) {

            // Look up the shareables of the file change so that it can be placed under the proper contributor
            Collection<IShareable> shareables = shareablesMap.get(next.getSiloedItemId());
            ItemNamespace nextNamespace = folder.getNamespace();
            // Only when the folder has no namespace and the change has at least one shareable, the
            // first shareable's contributor place is used. A null place keeps the empty namespace.
            if (nextNamespace.isEmpty() && !shareables.isEmpty()) {
                // The folder has no namespace, so use the place of one of the contributors as our namespace
                IShareable shareable = (IShareable)shareables.iterator().next();
                try {
                    ItemNamespace contributorPlace = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(1));

                    if (contributorPlace != null) {
                        nextNamespace = contributorPlace;
                    }
                } catch (final FileSystemException e) {
                    // FileSystemException is rethrown as TeamRepositoryException so callers handle
                    // one exception type.
                    throw new TeamRepositoryException(e.getMessage(), StatusUtil.getCause(e));
                }
            }
            String versionId = null;
            FileState finalState = next.getFinal();
            if (!finalState.isDeleted() && showVersionIdentifiers) {
                // A null identifier leaves versionId null, but the index still moves on so later
                // changes stay aligned.
                if (identifiers[idx] != null) {
                    versionId = showRepo ? identifiers[idx].getLongVersionId() : identifiers[idx].getShortVersionId();
                }
                idx++;
            }
            IItemType itemType = next.getItemId().getItemType();
            StructuralChangesViewNode node = null;
            // Item types are compared by identity. Any type other than symbolic link or file is
            // logged and then shown as a file node.
            if (itemType == ISymbolicLink.ITEM_TYPE) {
                node =
                    new StructuralChangesViewSymbolicLinkNode(folder, next, type, nextNamespace,
                        versionId);
            } else if (itemType == IFileItem.ITEM_TYPE) {
                node =
                    new StructuralChangesViewFileNode(folder, next, type, nextNamespace,
                        versionId);
            } else {
                StatusUtil.log(FilesInFolderQuery.class, "An unexpected versionable has been encountered"); //$NON-NLS-1$
                // Defaults to file
                node =
                    new StructuralChangesViewFileNode(folder, next, type, nextNamespace, versionId);
            }
            result.add(node);
        }

        return result;
    }
}
