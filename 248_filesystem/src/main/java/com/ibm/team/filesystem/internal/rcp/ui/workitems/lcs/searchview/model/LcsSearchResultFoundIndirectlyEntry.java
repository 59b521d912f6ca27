/*
 * Folder node, second child of each search target, without a model instance.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

public class LcsSearchResultFoundIndirectlyEntry extends LcsSearchResultAbstractFolderEntry
{

	@Override
	public Object getModelInstance()
	{
		return null;
	}
}
