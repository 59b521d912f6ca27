/*
 * Shared singleton FolderInfo built with null arguments that always reports it is not an IFolder.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

public class NonIFolderInfo extends FolderInfo
{
	public static final NonIFolderInfo INSTANCE = new NonIFolderInfo();

	private NonIFolderInfo()
	{
		super(null, null);
	}

	@Override
	public boolean isIFolder()
	{
		return false;
	}
}
