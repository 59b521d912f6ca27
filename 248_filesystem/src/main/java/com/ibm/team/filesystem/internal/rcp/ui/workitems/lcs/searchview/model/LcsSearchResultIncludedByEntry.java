/*
 * Folder node whose change set grandchildren canShowInHistory accepts; no model instance.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

public class LcsSearchResultIncludedByEntry extends LcsSearchResultAbstractFolderEntry
{

	@Override
	public Object getModelInstance()
	{
		return null;
	}
}
