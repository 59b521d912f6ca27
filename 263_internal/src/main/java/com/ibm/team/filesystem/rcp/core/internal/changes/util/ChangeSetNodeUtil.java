/*
 * Builds ChangeNode wrappers for the history of one versionable within a change set, then updates
 * their content status from the server. getChangeNodes computes the underlying nodes and reads the
 * change set's active flag once. It then tags each wrapper with its index, a last-entry flag and
 * that active flag. getContentDeletedStatus takes such a list, fetches the complete state of each
 * node and asks the content manager whether each file's content is still stored. It marks each
 * node present or deleted, and for deleted content records the deletion date and, when available,
 * the contributor.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.IVersionedContentManager;
import com.ibm.team.scm.client.internal.RepositoryItemProvider;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentStatusResponse;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.changenodes.ChangeSetStatesUtil;
import com.ibm.team.scm.common.changenodes.IChangeNode;
import com.ibm.team.scm.common.providers.ItemProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ChangeSetNodeUtil {

    public static ArrayList<ChangeNode> getChangeNodes(IChangeSetHandle cs, IVersionableHandle v, ITeamRepository repo, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Delegates with a null namespace, so every returned ChangeNode has no namespace.
        return getChangeNodes(cs, v, repo, null, monitor);
    }

    public static ArrayList<ChangeNode> getChangeNodes(IChangeSetHandle cs, IVersionableHandle v, ITeamRepository repo, ItemNamespace context, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Progress is split into 100 ticks: 99 for computing the node history and 1 for fetching
        // the change set.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ItemProvider provider = new RepositoryItemProvider(repo);
        ArrayList<? extends IChangeNode> nodes = ChangeSetStatesUtil.getChangeNodes(cs, v, provider, progress.newChild(99));

        IChangeSet current = (IChangeSet) repo.itemManager().fetchCompleteItem(cs, 0, progress.newChild(1));
        // Read once, so every node in the result shares the change set's active flag as it was at
        // fetch time.
        boolean isActive = current.isActive();

        int size = nodes.size();
        ArrayList<ChangeNode> result = new ArrayList<ChangeNode>(size);
        for(int i = 0; i != size; ++i) {
            // With 3 nodes the indices are 0, 1 and 2, and only index 2 gets isLast true. With no
            // nodes the loop is skipped and an empty list is returned, although the change set is
            // still fetched.
            ChangeNode cn = new ChangeNode(nodes.get(i), context, i, i == (size - 1), isActive);
            result.add(cn);
        }
        return result;
    }

    public static List<ChangeNode> getContentDeletedStatus(ITeamRepository repo, List<ChangeNode> changeNodes, IProgressMonitor monitor) throws TeamRepositoryException {

        // Two ticks: one for fetching states and one for the status query; the remaining work is
        // then reset to one tick per result.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IVersionedContentManager cm = SCMPlatform.getContentManager(repo);
        IVersionableManager vm = SCMPlatform.getWorkspaceManager(repo).versionableManager();
        List<ChangeNode> toUpdate = new ArrayList<ChangeNode>();
        List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();

        // Nodes without a state are skipped and keep their current content fields; handles and
        // toUpdate are filled together, so they stay index-aligned.
        for(ChangeNode node : changeNodes) {
            IVersionableHandle state = node.getState();
            if(state != null) {
                handles.add(state);
                toUpdate.add(node);
            }
        }

        List<IVersionable> fetchedVersionables = vm.fetchCompleteStates(handles, progress.newChild(1));
        
        List<ContentHash> hashes = new ArrayList<ContentHash>();
        for(int i = 0; i < fetchedVersionables.size(); i++) {
            IVersionable fetchedVersionable = fetchedVersionables.get(i);
            if(fetchedVersionable instanceof IFileItem) {
                IFileItem item = (IFileItem) fetchedVersionable;
                IFileContent content = item.getContent();
                if ((content == null) || content.getHash() == null) {
                    // no hash available for this state, drop it
                    handles.remove(i);
                    toUpdate.remove(i);
                } else {
                    hashes.add(content.getHash());
                }
            }
        }
        
        // Any fetched state that is not a file, or that has no content hash, leaves hashes shorter
        // than the fetched list. In that case the status query is skipped and every node keeps its
        // fields.
        if(fetchedVersionables.size() != hashes.size()) {
            // not every state has a content hash
            return changeNodes;
        }

        // Handles and hashes are passed as parallel arrays, and result i belongs to toUpdate entry
        // i.
        ContentStatusResponse[] contentStatusResults = cm.getContentStatus(handles.toArray(new IVersionableHandle[handles.size()]), hashes.toArray(new ContentHash[hashes
                .size()]), progress.newChild(1));
        progress.setWorkRemaining(contentStatusResults.length);
        for(int i = 0; i < contentStatusResults.length; i++) {
            ChangeNode changeNode = toUpdate.get(i);
            switch(contentStatusResults[i].getContentStatus()) {
            case DELETED:
                changeNode.setHasContent(false);
                changeNode.setDeletedByDate(contentStatusResults[i].getDeletedDate());
                // Cleared first, so a lookup that fails or is skipped leaves no earlier
                // contributor behind.
                changeNode.setDeletedBy(null);
                IContributorHandle deletedByHandle = contentStatusResults[i].getDeletedBy();
                if(deletedByHandle != null) {
                    try {
                        // Any exception is swallowed; the node then keeps a null contributor.
                        IContributor deletedBy = (IContributor) repo.itemManager().fetchCompleteItem(deletedByHandle, 0, progress.newChild(1));
                        changeNode.setDeletedBy(deletedBy);
                    } catch (Exception e) {
                        // wasn't able to look up the deleted by. don't attempt to look it up again.
                    }
                }
                break;
            case PRESENT:
            // Any status other than DELETED is treated as present and clears the deletion data.
            default:
                changeNode.setHasContent(true);
                changeNode.setDeletedByDate(null);
                changeNode.setDeletedBy(null);
                progress.worked(1);
                break;
            }
        }
        // Returns the same list it was given, with its nodes updated in place.
        return changeNodes;
    }
}
