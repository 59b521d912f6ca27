package com.ibm.team.scm.client.importz.svn.internal;

import java.util.Collection;
import java.util.List;

/**
 * Manages determination of whether a given path in a particular revision should be a branch.
 */
public class BranchManager extends SVNRevisionMemoryTree {

	/**
	 * A branch or tag is registered once for every copy record, at that record's target revision,
	 * so one branch or tag can appear at several revisions.
	 */
	public BranchManager(Collection<SVNProjectRepository> projectRepositories) {
        super(projectRepositories);
		for (SVNProjectRepository projectRepository : projectRepositories) {
			List<SVNBranchOrTag> bots = projectRepository.getBranchesAndTags();
			for (SVNBranchOrTag bot : bots) {
				List<SVNBranchOrTag.CopyRecord> copies = bot.getCopies();
				// note: a SVNBranchOrTag has any number of copy records (for the same path), but only one copies from 
				// the stream and that is the origin of the branch/tag, put any other copies are considered
				// also to be branches or tags.
				for (SVNBranchOrTag.CopyRecord copyRecord : copies) {
					long revision = copyRecord.getTargetRevision();
					// If this revision has not yet had a branch registered at this path
					// then add the branch to our collection of branches.  If there is already 
					// a branch registered at this path, then the new branch had better 
					// have the same declared SVN origin that the old one had, or we're about to 
					// fatally botch this import.
					addBranchOrTag(bot, revision);
				}
			}
		}
	}

	@Override
	public void updateForRevision(long revision, SVNRevisionTree tree) {
    	// Null means no branch or tag is registered at this revision.
    	Collection<SVNBranchOrTag> bots = getBranchesAndTagsAtRevision(revision);
		if (bots != null) {
			// the branches and tags created here lazily generate
			// their contents when realized.
			for (SVNBranchOrTag bot: bots) {
		    	// Every branch or tag registered at this revision sees the tree before the
		    	// inherited update runs.
		    	bot.updateForRevision(revision, tree);
			}
		}
		super.updateForRevision(revision, tree);
	}
}
