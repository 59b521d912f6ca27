/*
 * Defines the query path for an ItemResolution helper: a single boolean field, "selected". Unlike
 * the item models, it extends HelperQueryModelImpl and sets no item type.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseItemResolutionQueryModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;

import java.util.List;
import java.util.Map;

public class ItemResolutionQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl implements BaseItemResolutionQueryModel.ManyItemResolutionQueryModel,BaseItemResolutionQueryModel.ItemResolutionQueryModel
{
	private BooleanField selected;
	
	public ItemResolutionQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
	}
	
	public BooleanField selected()
	{
		return selected;
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Builds the boolean path on the shared _implementation and registers it in both the name
		// list and the field map under "selected".
		selected = new BooleanField(_implementation,"selected");
		allFieldNames.add("selected");
		allFields.put("selected",selected);
	}
}
