/*
 * Supplies a remote function that ignores its input and yields the null item id for the folder
 * item type, reached through a lazily created static instance.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public class NullRootComputer implements IRemoteFunction<ItemId<IFolder>> {

	private static NullRootComputer instance;

	public ItemId<IFolder> compute(IProgressMonitor monitor) throws TeamRepositoryException {
		// The monitor is unused, and the result depends only on the folder item type constant.
		return ItemId.getNullItem(IFolder.ITEM_TYPE);
	}
	
	public static NullRootComputer getInstance() {
		// The instance is built on the first call and reused after that.
		if (instance == null) {
			instance = new NullRootComputer();
		}
		return instance;
	}

}
