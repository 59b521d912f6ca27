/*
 * Folder node, first child of each search target, with no model instance.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

public class LcsSearchResultFoundEntry extends LcsSearchResultAbstractFolderEntry
{

	@Override
	public Object getModelInstance()
	{
		return null;
	}
}
