/*
 * Groups the change summaries of one activity into folders by path hint. The last path segment is
 * treated as the file, so a folder is identified by all the segments before it. add() builds a
 * folder list for a change set, one folder per distinct parent path, choosing the subclass that
 * fits the change set's kind. update() builds a fresh list and merges it into the existing one
 * through ComponentConflictUtil, matching folders by getPath().
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityFolderNode implements IActivityFolder {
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
			buffer.append('/');
		}
		return buffer.toString();
	}
	
	@Override
	public boolean contains(IRemoteChangeSummary change) {
		return contains((ChangeSummaryNode)change);
	}
	
	/**
	 * A change belongs here when its path hint has the same length and matches in every segment
	 * except the last. For example, ["a","b","x"] matches folder ["a","b","y"], but ["a","x"] does
	 * not, because the lengths differ. A null or empty hint never matches.
	 */
	boolean contains(ChangeSummaryNode changeSummaryNode) {
		IChangeSummary changeSummary = changeSummaryNode.getChangeSummary();
		String[] pathHint = ModelUtil.getPathHint(changeSummary);
		if (pathHint == null || pathHint.length == 0) {
			return false;
		}
		if (pathHint.length != path.length) {
			return false;
		}

		for (int i = 0; i < path.length - 1; i++) {
			if (!pathHint[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Adds nothing when an existing folder already contains the change, so each parent path gets
	 * one folder. Otherwise the new folder takes the change's own path hint and the change set
	 * node cast to the matching activity interface. Node types other than the three listed raise
	 * IllegalStateException.
	 */
	static void add(List folders, ChangeSummaryNode changeSummaryNode, ChangeSetNode changeSetNode) {
		IChangeSummary changeSummary = changeSummaryNode.getChangeSummary();
		String[] pathHint = ModelUtil.getPathHint(changeSummary);
		for (Iterator iter = folders.iterator(); iter.hasNext();) {
			ActivityFolderNode folder = (ActivityFolderNode) iter.next();
			if (folder.contains(changeSummaryNode)) {
				return;
			}	
		}
		ActivityFolderNode folder;
		if (changeSetNode instanceof OutgoingChangeSetNode) {
			folder = new OutgoingFolderNode(pathHint, (IOutgoingRemoteActivity) changeSetNode);
		} else if (changeSetNode instanceof IncomingChangeSetNode) {
			folder = new IncomingFolderNode(pathHint, (IIncomingRemoteActivity) changeSetNode);
		} else if (changeSetNode instanceof SuspendedChangeSetNode) {
			folder = new SuspendedFolderNode(pathHint, (ISuspendedRemoteActivity) changeSetNode);
		} else {
			throw new IllegalStateException("Invalid type for " + changeSetNode); //$NON-NLS-1$
		}
		folders.add(folder);
	}

	static boolean contains(List changes, ActivityFolderNode folder) {
		for (Iterator iterC = changes.iterator(); iterC.hasNext();) {
			ChangeSummaryNode change = (ChangeSummaryNode)iterC.next();
			if (folder.contains(change)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * changes must hold ChangeSummaryNode elements, because each one is cast before it goes
	 * through add().
	 */
	static void update(List folders, ChangeSetNode changeSetNode, List changes) {
		List newFolders = new ArrayList();
		for (Iterator iterC = changes.iterator(); iterC.hasNext();) {
			ChangeSummaryNode node = (ChangeSummaryNode)iterC.next();
			add(newFolders, node, changeSetNode);
		}
		ComponentConflictUtil.update(folders, newFolders, new ComponentConflictUtil.UpdateItem() {
			@Override
			public boolean sameItem(Object object, Object other) {
				// Two folders count as the same item when their getPath() strings are equal.
				// updateSameItem is empty, so this callback makes no further change to a matched
				// pair.
				return ((ActivityFolderNode)object).getPath().equals(((ActivityFolderNode)other).getPath());
			}
			@Override
			public void updateSameItem(Object object, Object other) {
			}
		});
	}
}
