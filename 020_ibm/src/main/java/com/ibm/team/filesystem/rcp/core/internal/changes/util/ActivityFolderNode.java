/*
 * Groups the change summaries of one remote activity into folders, where a folder is all files
 * sharing the same parent path hint. Static helpers build a fresh folder list from a list of
 * ChangeSummaryNodes, choosing the Outgoing, Incoming or Suspended subtype from the change set
 * node. That list is then merged into an existing one, matched by getPath(). Each folder asks its
 * activity for its own changes and counts which of them carry merge states in the activity's
 * change set.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ActivityFolderNode implements IActivityFolder {
	
	/**
	 * Full path hint of the first change that created this folder; the last segment is a file name
	 * and is ignored when comparing or printing.
	 */
	final String[] path;
	final IRemoteActivity activity;
	
	public ActivityFolderNode(String[] path, IRemoteActivity activity) {
		this.path = path;
		this.activity = activity;
	}
	
	public IRemoteActivity getActivity() {
		return activity;
	}
	
	/**
	 * Joins all segments except the last with '/'. For example, {"a","b","f.txt"} gives "a/b". A
	 * one-segment or empty array leaves the buffer empty and yields "/", while a null path yields
	 * "".
	 */
	public String getPath() {
		if(path == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < path.length - 1; i++) {
			buffer.append(path[i]);
			if(i != path.length - 2) {
				buffer.append('/');
			}
		}
		if(buffer.length() == 0) {
			buffer.append('/');
		}
		return buffer.toString();
	}
		
	public boolean contains(IRemoteChangeSummary change) {
		// Only ChangeSummaryNode instances are accepted; any other IRemoteChangeSummary
		// implementation fails the cast.
		return contains((ChangeSummaryNode) change);
	}
	
	boolean contains(ChangeSummaryNode changeSummaryNode) {
		IChangeSummary changeSummary = changeSummaryNode.getChangeSummary();
		String[] pathHint = ModelUtil.getPathHint(changeSummary);
		if(pathHint == null || pathHint.length == 0) {
			return false;
		}
		// A change belongs here only if its path hint has the same depth and matches in every
		// segment but the last. For example, {"a","b","x"} matches a folder built from
		// {"a","b","y"}, but {"a","x"} does not. A missing or empty hint never matches.
		if(pathHint.length != path.length) {
			return false;
		}
		for(int i = 0; i < path.length - 1; i++) {
			if(!pathHint[i].equals(path[i])) {
				return false;
			}
		}
		return true;		
	}
	
	static void add(List folders, ChangeSummaryNode changeSummaryNode, ChangeSetNode changeSetNode) {
		IChangeSummary changeSummary = changeSummaryNode.getChangeSummary(); 
		String[] pathHint = ModelUtil.getPathHint(changeSummary);
		// Creates at most one folder per parent path; a change already covered by a folder in the
		// list adds nothing.
		for(Iterator iter = folders.iterator(); iter.hasNext(); ) {
			ActivityFolderNode folder = (ActivityFolderNode) iter.next();
			if(folder.contains(changeSummaryNode)) {
				return;
			}
		}
		
		ActivityFolderNode newFolder = null;
		if(changeSetNode instanceof OutgoingChangeSetNode) {
			newFolder = new OutgoingFolderNode(pathHint, (IOutgoingRemoteActivity) changeSetNode);
		} else if(changeSetNode instanceof IncomingChangeSetNode) {
			newFolder = new IncomingFolderNode(pathHint, (IIncomingRemoteActivity) changeSetNode);
		} else if(changeSetNode instanceof SuspendedChangeSetNode) {
			newFolder = new SuspendedFolderNode(pathHint, (ISuspendedRemoteActivity) changeSetNode);
		} else {
			// Only the three known change set node subtypes can own a folder; any other kind is
			// rejected.
			throw new IllegalStateException("Invalid type for " + changeSetNode);
		}
		
		folders.add(newFolder);
	}
	
	static boolean contains(List changes, ActivityFolderNode folder) {
		for(Iterator iter = changes.iterator(); iter.hasNext(); ) {
			ChangeSummaryNode change = (ChangeSummaryNode) iter.next();
			if(folder.contains(change)) {
				return true;
			}
		}
		return false;
	}
	
	static void update(List folders, ChangeSetNode changeSetNode, List changes) {
		// Rebuilds the folder list from scratch for the given changes, then reconciles it with the
		// existing list instead of replacing it.
		List newFolders = new ArrayList();
		for(Iterator iter = changes.iterator(); iter.hasNext(); ) {
			ChangeSummaryNode node = (ChangeSummaryNode) iter.next();
			add(newFolders, node, changeSetNode);	
		}

		// combine the folders which have the same path
		ComponentConflictUtil.update(folders, newFolders, new ComponentConflictUtil.UpdateItem() {
			public boolean sameItem(Object oLeft, Object oRight) {
				ActivityFolderNode left = (ActivityFolderNode) oLeft;
				ActivityFolderNode right = (ActivityFolderNode) oRight;
				return left.getPath().equals(right.getPath());
			}

			// Left empty: a folder that matches by path keeps its existing instance unchanged.
			public void updateSameItem(Object oLeft, Object oRight) {
				
			}});
	}

	public IComponentSyncContext getModel() {
		return activity.getActivitySource().getModel();
	}

	public Object getParent() {
		return activity;
	}

	public List<IRemoteChangeSummary> getChanges() {
		return activity.getChanges(this);
	}
	
	/**
	 * Counts entries in the whole change set whose item is one of this folder's changes and that
	 * have merge states. For example, with folder items A and B and change set entries A (merged),
	 * B (not merged) and C (merged), the count is 1.
	 */
	public int getMergeCount() {
		int count = 0;

		Set<UUID> items = new HashSet<UUID>();
		for (IRemoteChangeSummary c : getChanges()) {
			items.add(c.getItem().getItemId());
		}

		for (Object change : activity.getChangeSet().changes()) {
			IChange c = (IChange)change;
			if (items.contains(c.item().getItemId()) && hasMergeStates(c)) {
				count++;
			}
		}
		return count;
	}
	
	private boolean hasMergeStates(IChange change) {
		if (change == null)
			return false;

		if (!change.mergeStates().isEmpty())
			return true;
		return false;
	}
}
