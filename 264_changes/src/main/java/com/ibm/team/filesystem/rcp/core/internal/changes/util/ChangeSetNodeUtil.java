/*
 * Builds ChangeNode lists for one versionable's changes within a change set, then marks those
 * nodes with whether their file content still exists in the repository. getChangeNodes computes
 * the raw change nodes, reads the change set's active flag, and fetches versionable identifiers in
 * one batch for the nodes that have a state, pairing them back by position.
 * getContentDeletedStatus takes such a list, fetches the complete states and their content hashes,
 * asks the content manager for their status in one batch, and updates the matching nodes in place.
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
import com.ibm.team.scm.client.IWorkspaceManager;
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
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.providers.ItemProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ChangeSetNodeUtil {

	/**
	 * Delegates with no namespace context.
	 */
	public static List<ChangeNode> getChangeNodes(IChangeSetHandle cs, IVersionableHandle v, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		return getChangeNodes(cs, v, repo, null, monitor);
	}
	
	public static List<ChangeNode> getChangeNodes(IChangeSetHandle cs, IVersionableHandle v, ITeamRepository repo, ItemNamespace context, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress is split into 50 units for computing the nodes, 1 for fetching the change set
		// and 49 for the identifier lookup.
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		ItemProvider provider = new RepositoryItemProvider(repo);
		List<? extends IChangeNode> nodes = ChangeSetStatesUtil.getChangeNodes(cs, v, provider, progress.newChild(50));

		IChangeSet current = (IChangeSet) repo.itemManager().fetchCompleteItem(cs, 0, progress.newChild(1));
		boolean isActive = current.isActive();

		int size = nodes.size();
		List<ChangeNode> result = NewCollection.arrayList(size);
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		// Only non-null states are sent, so the identifier array is shorter than the node list
		// when some nodes have no state.
		List<IVersionableHandle> states = NewCollection.arrayList();
		for (int i = 0; i != size; i++) {
			IVersionableHandle state = nodes.get(i).getState();
			if (state != null)
				states.add(state);
		}
		IVersionableIdentifier[] identifiers = workspaceManager.getVersionableIdentifiers(states.toArray(new IVersionableHandle[states.size()]), progress.newChild(49));
		// idx advances only on nodes that have a state; for example, with states on nodes 0 and 2
		// only, node 2 gets identifiers[1].
		int idx = 0;
		for (int i = 0; i != size; i++) {
			IChangeNode node = nodes.get(i);
			IVersionableHandle state = node.getState();
			if (state == null) {
				// An UNDO node without a state takes the first identifier; other stateless nodes
				// get none.
				if (node.getType() == IChangeNode.NodeType.UNDO) {

					// The fourth argument is true only for the last node in the list.
					ChangeNode cn = new ChangeNode(node, context, i, (i == (size - 1)), isActive, identifiers[0]);
					result.add(cn);
				} else {
					ChangeNode cn = new ChangeNode(node, context, i, (i == (size - 1)), isActive, null);
					result.add(cn);
				}
			} else {
				ChangeNode cn = new ChangeNode(node, context, i, (i == (size - 1)), isActive, identifiers[idx]);
				result.add(cn);
				idx++;
			}
		}

		return result;
	}

	public static List<ChangeNode> getContentDeletedStatus(ITeamRepository repo, List<ChangeNode> changeNodes, IProgressMonitor monitor) throws TeamRepositoryException {
		// One unit covers fetching the states and one covers the status query; the remaining work
		// is reset later to one unit per result.
		SubMonitor progress= SubMonitor.convert(monitor, 2);
		IVersionedContentManager cm = SCMPlatform.getContentManager(repo);
		IVersionableManager vm = SCMPlatform.getWorkspaceManager(repo).versionableManager();

		List<ChangeNode> toUpdate = NewCollection.arrayList();
		List<IVersionableHandle> handles = NewCollection.arrayList();
		// Nodes without a state are left untouched; handles and toUpdate are filled together so
		// that they stay index-aligned.
		for (ChangeNode node : changeNodes) {
			IVersionableHandle state = node.getState();
			if (state != null) {
				handles.add(state);
				toUpdate.add(node);
			}
		}

		List<IVersionable> fetchedVersionables = vm.fetchCompleteStates(handles, progress.newChild(1));
		{
			Collection<ContentHash> hashes = NewCollection.arrayList();
			for (int i = 0; i < fetchedVersionables.size(); i++) {
				IVersionable fetchedVersionable = fetchedVersionables.get(i);
				if (fetchedVersionable instanceof IFileItem) {
					IFileItem item = (IFileItem) fetchedVersionable;
					IFileContent content = item.getContent();
					if (content != null && content.getHash() != null) {
						hashes.add(content.getHash());
					} else {
						// An IFileItem without content.
						handles.remove(i);
						toUpdate.remove(i);
					}
				}
			}

			// If any fetched state is not a file or has no content hash, the counts differ and the
			// list is returned without any node being updated.
			if (fetchedVersionables.size() != hashes.size()) {
				return changeNodes;
			}

			ContentStatusResponse[] contentStatusResults = cm.getContentStatus(handles.toArray(new IVersionableHandle[handles.size()]), hashes.toArray(new ContentHash[hashes.size()]), progress.newChild(1));
			// Each result gets one unit: a DELETED result spends it on the contributor fetch when
			// a contributor is named, and other results spend it through worked(1).
			progress.setWorkRemaining(contentStatusResults.length);
			for (int i = 0; i < contentStatusResults.length; i++) {
				ChangeNode changeNode = toUpdate.get(i);
				// Results are matched to nodes by their position in toUpdate.
				switch (contentStatusResults[i].getContentStatus()) {
					case DELETED:
						changeNode.setHasContent(false);
						changeNode.setDeletedByDate(contentStatusResults[i].getDeletedDate());
						// Cleared first so that an absent contributor or a failed lookup leaves no
						// earlier value on the node.
						changeNode.setDeletedBy(null);
						IContributorHandle deletedByHandle = contentStatusResults[i].getDeletedBy();
						if (deletedByHandle != null) {
							try {
								IContributor deletedBy = (IContributor) repo.itemManager().fetchCompleteItem(deletedByHandle, 0, progress.newChild(1));
								changeNode.setDeletedBy(deletedBy);
							} catch (Exception e) {
								// The contributor could not be fetched, so it stays null.
							}
						}
						break;
					default:
						// Any status other than DELETED counts as content present and clears the
						// deletion details.
						changeNode.setHasContent(true);
						changeNode.setDeletedByDate(null);
						changeNode.setDeletedBy(null);
						progress.worked(1);
						break;
				}
			}
		}

		// Nodes are updated in place, and the list returned is the one passed in.
		return changeNodes;
	}

}
