/*
 * Holds a folder name and its parent handle in public final fields; isIFolder returns true.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.team.scm.common.IFolderHandle;

public class FolderInfo {
	
	public final String name;
	public final IFolderHandle parent;
	
	public FolderInfo(String name, IFolderHandle parent)
	{
		this.name = name;
		this.parent = parent;
	}
	
	public boolean isIFolder() {
		return true;
	}
	
}
