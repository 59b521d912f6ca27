package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

/**
 * A node for a folder (an item container) in the SCM domain trees. The folder is fetched, so its
 * name, owner and repository are read from it.
 */
public class FolderNode {

	private final IItemContainer folder;

	public FolderNode(IItemContainer folder) {
		this.folder = folder;
	}

	public IItemContainer getItem() {
		return folder;
	}

	public String getName() {
		return folder.getName();
	}

	/**
	 * @return the contributor or process area that owns the folder
	 */
	public IItemHandle getOwner() {
		return folder.getOwner();
	}

	public ITeamRepository getRepo() {
		return (ITeamRepository) folder.getOrigin();
	}

	/**
	 * @return <code>true</code> if the folder belongs to a project or team area rather than to a
	 *         contributor
	 */
	public boolean inProjectAreaContext() {
		return folder.getOwner() instanceof IProcessAreaHandle;
	}
}
