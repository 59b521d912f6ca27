/*
 * Activity folder node typed as suspended, built from a path and a suspended parent activity, with
 * behavior inherited unchanged.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;

public class SuspendedFolderNode extends ActivityFolderNode implements ISuspendedActivityFolder {
	public SuspendedFolderNode(String[] path, ISuspendedRemoteActivity activity) {
		super(path, activity);
	}	
}
