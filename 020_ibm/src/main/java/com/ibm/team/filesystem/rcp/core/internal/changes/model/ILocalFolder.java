package com.ibm.team.filesystem.rcp.core.internal.changes.model;

/**
 * A sync folder of local changes, tied back to the source that owns it.
 */
public interface ILocalFolder extends ISyncFolder {

	/**
	 * Return the LocalChangeSource responsible for managing the changes
	 * for this folder.
	 * 
	 * @return the LocalChangeSource responsible for managing the changes
	 * for this folder.
	 */
	public ILocalChangeSource getLocalChangeSource();

}
