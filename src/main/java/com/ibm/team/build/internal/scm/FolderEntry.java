/*
 * Holds a folder handle, the handle of its component and a folder name as one immutable entry. Two
 * entries are equal when both handles have matching item IDs; the name plays no part in equality
 * or hashing.
 */
package com.ibm.team.build.internal.scm;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

public class FolderEntry {
	
    private final IFolderHandle fFolderHandle;	
    private final IComponentHandle fComponentHandle;
    private final String fFolderName;
	
	public FolderEntry(IFolderHandle folderHandle, IComponentHandle componentHandle, String folderName) {
		super();
		this.fFolderHandle = folderHandle;
		this.fComponentHandle = componentHandle;
		this.fFolderName = folderName;
	}
	
	/**
	 * @return the folder handle
	 */
	public IFolderHandle getFolderHandle() {
		return fFolderHandle;
	}


	/**
	 * @return the component handle
	 */
	public IComponentHandle getComponentHandle() {
		return fComponentHandle;
	}


	/**
	 * @return the folderName
	 */
	public String getFolderName() {
		return fFolderName;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes only the folder's item ID, which stays consistent with equals because equal
		// entries share that ID; a null folder handle makes this throw NullPointerException.
		return fFolderHandle.getItemId().hashCode();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (! (o instanceof FolderEntry))
			return false;

		if (o == this)
			return true;
		
		FolderEntry other = (FolderEntry) o;
		
		// Handles are compared by item ID, not by identity, and fFolderName is never compared.
		if (other.fComponentHandle.sameItemId(fComponentHandle) &&
			other.fFolderHandle.sameItemId(fFolderHandle))
			return true;
		
		return false;	
	}

}
