/*
 * Groups the file changes of one change set into folders by parent path. A change belongs to a
 * folder when its path hint has the same number of segments as the folder's path and every segment
 * except the last matches. update builds a fresh folder list from a change set's summaries through
 * add, which keeps one folder per parent. It then merges that list into the existing one, keyed by
 * getPath. getChanges and getMergeCount read back through the owning activity, which asks contains
 * about each of its change summaries.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A folder aggregating the parent folders of the contained changes.
 *
 */
public class ActivityFolderNode implements IActivityFolder {

	/**
	 * Path hint of the first change placed in this folder; the last segment is the file name and
	 * is ignored by getPath and contains.
	 */
	final String[] path;
	final IRemoteActivity activity;

	public ActivityFolderNode(String[] path, IRemoteActivity activity) {
		this.path = path;
		this.activity = activity;
	}
	
	@Override
	public IRemoteActivity getActivity() {
		return activity;
	}

	@Override
	public String getPath() {
		// A null path yields an empty string, and an empty or one-segment path yields "/" below.
		// Example: {"src", "util", "A.java"} gives "src/util", since only the first two segments
		// are joined.
		if (path == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < path.length - 1; i++) {
			buffer.append(path[i]);
			if (i != path.length - 2) {
				buffer.append('/');
			}
		}
		if (buffer.length() == 0) {
			// Root item
			buffer.append('/');
		}
		return buffer.toString();
	}

	@Override
	public boolean contains(IRemoteChangeSummary change) {
		return contains((ChangeSummaryNode)change);
	}
	
	/**
	 * Example: {"src", "B.java"} belongs to a folder built from {"src", "A.java"}, but {"src",
	 * "x", "B.java"} does not, because the segment counts differ.
	 */
	boolean contains(ChangeSummaryNode changeSummaryNode) {
		IChangeSummary changeSummary = changeSummaryNode.getChangeSummary();
		String[] pathHint = ModelUtil.getPathHint(changeSummary);
		if (pathHint == null || pathHint.length == 0) {
			// Unresolved paths belong in no folder
			return false;
		}
		if (pathHint.length != path.length) {
			return false;
		}
		for (int i = 0; i < path.length - 1; i++) {
			if (!pathHint[i].equals(path[i]))
				return false;
		}
		return true;
	}
	
	/**
	 * Makes a folder only when no folder in the list already holds the change, and uses that
	 * change's own path hint as the folder path. The folder subtype follows the change set node's
	 * subtype; any other node type raises IllegalStateException.
	 */
	static void add(List<ActivityFolderNode> folders, ChangeSummaryNode changeSummaryNode, ChangeSetNode changeSetNode) {
		IChangeSummary changeSummary = changeSummaryNode.getChangeSummary();
		String[] pathHint = ModelUtil.getPathHint(changeSummary);
		for (Iterator iter = folders.iterator(); iter.hasNext();) {
			ActivityFolderNode folder = (ActivityFolderNode) iter.next();
			if (folder.contains(changeSummaryNode))
				return;
		}
		ActivityFolderNode folder;
		if(changeSetNode instanceof OutgoingChangeSetNode) {
			folder = new OutgoingFolderNode(pathHint, (IOutgoingRemoteActivity)changeSetNode);
		} else if(changeSetNode instanceof IncomingChangeSetNode) {
			folder = new IncomingFolderNode(pathHint, (IIncomingRemoteActivity)changeSetNode);
		} else if(changeSetNode instanceof SuspendedChangeSetNode) {
			folder = new SuspendedFolderNode(pathHint, (ISuspendedRemoteActivity)changeSetNode);
		} else {
			throw new IllegalStateException("Invalid type for " + changeSetNode); //$NON-NLS-1$
		}
		folders.add(folder);
	}

	static boolean contains(List changes, ActivityFolderNode folder) {
		for (Iterator iter = changes.iterator(); iter.hasNext();) {
			ChangeSummaryNode change = (ChangeSummaryNode) iter.next();
			if (folder.contains(change)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the folders from scratch, then hands the old and new lists to ComponentConflictUtil
	 * keyed by getPath. Callers keep using the first list afterwards.
	 */
	static void update(List<ActivityFolderNode> folders, ChangeSetNode changeSetNode, List<ChangeSummaryNode> summaries) {
		List<ActivityFolderNode> newFolders = new ArrayList<ActivityFolderNode>();
		for (Iterator<ChangeSummaryNode> iChanges = summaries.iterator(); iChanges.hasNext();) {
			ChangeSummaryNode node = iChanges.next();
			add(newFolders, node, changeSetNode);
		}
		ComponentConflictUtil.update(folders, newFolders, new ComponentConflictUtil.UpdateItem<ActivityFolderNode>(a -> a.getPath()));
	}
	
	@Override
	public IComponentSyncContext getModel() {
		return activity.getActivitySource().getModel();
	}

	@Override
	public Object getParent() {
		return activity;
	}
	
	@Override
	public List<IRemoteChangeSummary> getChanges() {
		return activity.getChanges(this);
	}

	/**
	 * Counts the change set's changes that touch an item shown in this folder and carry merge
	 * states. Example: folder changes for A and B, and change set changes for A (merge states), B
	 * (none) and C (merge states) give 1, since C is outside the folder. An unfetched change set
	 * gives 0.
	 */
	@Override
	public int getMergeCount() {
		int count = 0;
		Set<UUID> items = new HashSet<>();
		for(IRemoteChangeSummary c: getChanges()) {
			items.add(c.getItem().getItemId());
		}
		IChangeSet changeSet = activity.getChangeSet();
		if(changeSet != null) {
			for(Object change : changeSet.changes()) {
				IChange c = (IChange)change;
				if(items.contains(c.item().getItemId()) && hasMergeStates(c)) {
					count++;
				}
			}
		}
		return count;
	}
	
	private boolean hasMergeStates(IChange change) {
		return ( change != null && !change.mergeStates().isEmpty());
	}
	
}
