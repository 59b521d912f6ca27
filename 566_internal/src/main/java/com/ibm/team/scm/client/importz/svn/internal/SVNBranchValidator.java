/*
 * Replays each dump revision into a revision tree built from a branch manager over the given
 * project repositories. initialize creates and seeds that tree, so it must run before any revision
 * or current-revision query, and handleClose disposes it. Each revision applies its non-delete
 * nodes in the order reorderNodes gives, holds back deletes until those are done, and then calls
 * updateAfterRevision. This call happens even when the revision has no nodes.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Class that takes a SVN dump file and replays its revisions into a revision tree
 * so that copies of sub-projects can be checked against the baselines of
 * their branches and tags.
 */
public class SVNBranchValidator extends SVNDumpProcessor {

	/**
	 * Stays null until initialize runs; only handleClose checks for null.
	 */
	private SVNRevisionTree tree;
	private final BranchManager branchManager;
	private final CopyFromPreviousSubtrees subtreesOfInterest;

	public SVNBranchValidator(CopyFromPreviousSubtrees subtreesOfInterest, Collection<SVNProjectRepository> projectRepositories) {
		this.subtreesOfInterest = subtreesOfInterest;
		this.branchManager = new BranchManager(projectRepositories);
	}
	
	@Override
	public void initialize() throws IOException {
		super.initialize();
		tree = new SVNRevisionTree(branchManager);
		tree.initialize(subtreesOfInterest);
	}
	
	@Override
	protected void handleClose() {
		super.handleClose();
		if (tree != null) {
			tree.dispose();
		}
	}
	
	@Override
	protected void handleRevision(SVNRevisionNode revision) throws IOException {
		// The revision may give null or no nodes, and it still reaches updateAfterRevision below.
		List<SVNFileNode> nodes = reorderNodes(revision);
		if (nodes != null && !nodes.isEmpty()) {
			List<SVNFileNode> deletes = new ArrayList<SVNFileNode>();
			for (int i = 0; i < nodes.size(); i++) {
				SVNFileNode fileNode = nodes.get(i);
				if (fileNode.getAction().equals("delete")) {
					deletes.add(fileNode);
				} else {
					boolean treatAddAsChange = false;
					SVNRevisionTree.ICopySource copySource = null;
					String copyFromPath = fileNode.getCopyFromPath();
					if (copyFromPath != null) {
						copySource = tree.getCopySourceForRevision(fileNode.getPath(), copyFromPath, fileNode.getCopyFromRevision());
						if (copySource == null) {
							// A copy whose source the tree cannot resolve stops the replay, naming
							// the revision, the source revision and the source path.
							throw new IllegalStateException(NLS.bind(SVNImportMessages.SVNBranchValidator_1, new Object[] { revision.getIdString(), 
								Long.valueOf(fileNode.getCopyFromRevision()), copyFromPath }));
						}
					}
					// See if there was a delete for this change earlier
					SVNFileNode earlierDelete = getEarlierDelete(fileNode, deletes);
					if (earlierDelete != null) {
						deletes.remove(earlierDelete);
						// If the add comes from the current revision, the paired delete and add
						// become one change to the node. Otherwise the delete is applied before
						// the add.
						if (isFileAddFromCurrentRevision(fileNode, copySource)) {
							// The node was deleted and replaced in the same revision
							treatAddAsChange = true;
						} else {
							tree.updateForChange(revision, earlierDelete, null);
						}
					}
					tree.updateForChange(revision, fileNode, treatAddAsChange, copySource);
				}
			}
			// Deletes that no later node in this revision paired with are applied only after all
			// other nodes.
			for (SVNFileNode fileNode : deletes) {
				tree.updateForChange(revision, fileNode, null);
			}
		}
		tree.updateAfterRevision(revision.getIntId());
	}

	@Override
	protected boolean isCurrentRevision(String path, long revision) {
		SVNTreeNode node = tree.getNode(path);
		if (node != null) {
			// A path counts as current for revision r only if the tree holds it at a node revision
			// ≤ r. For example, a node at 10 is current for 12 but not for 8. A missing path is
			// never current.
			if (node.getRevision() <= revision) {
				return true;
			}
		}
		return false;
	}


}
