/*
 * Defines the query paths for ProjectMoveDataDescriptor items: two string fields, "componentId"
 * and "marker". The constructor sets the item type on the shared path, and initProperties creates
 * both fields and registers each by name. No references are declared.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseProjectMoveDataDescriptorQueryModel;
import com.ibm.team.repository.common.internal.querypath.StringField;

import java.util.List;
import java.util.Map;

public class ProjectMoveDataDescriptorQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseProjectMoveDataDescriptorQueryModel.ManyProjectMoveDataDescriptorQueryModel,BaseProjectMoveDataDescriptorQueryModel.ProjectMoveDataDescriptorQueryModel
{
	private StringField componentId;
	/**
	 * Stays null, like componentId, until initProperties assigns it.
	 */
	private StringField marker;
	
	public ProjectMoveDataDescriptorQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		// Stamps the item type and namespace on the underlying path.
		_implementation.setItemType("ProjectMoveDataDescriptor","com.ibm.team.projectmove");
	}
	
	public StringField componentId()
	{
		return componentId;
	}
	public StringField marker()
	{
		return marker;
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Each field is created on _implementation, then entered in both the name list and the
		// field map under one key.
		componentId = new StringField(_implementation,"componentId");
		allFieldNames.add("componentId");
		allFields.put("componentId",componentId);
		marker = new StringField(_implementation,"marker");
		allFieldNames.add("marker");
		allFields.put("marker",marker);
	}
}
