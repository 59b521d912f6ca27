/*
 * Defines the query path for ProjectMoveComponentDescriptor items: a single string field,
 * "componentId". The constructor tags the path with its item type, and initProperties creates and
 * registers the field. It has no references.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseProjectMoveComponentDescriptorQueryModel;
import com.ibm.team.repository.common.internal.querypath.StringField;

import java.util.List;
import java.util.Map;

public class ProjectMoveComponentDescriptorQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseProjectMoveComponentDescriptorQueryModel.ManyProjectMoveComponentDescriptorQueryModel,BaseProjectMoveComponentDescriptorQueryModel.ProjectMoveComponentDescriptorQueryModel
{
	private StringField componentId;
	
	public ProjectMoveComponentDescriptorQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		// Records the item type name and namespace on the path built by the superclass.
		_implementation.setItemType("ProjectMoveComponentDescriptor","com.ibm.team.projectmove");
	}
	
	public StringField componentId()
	{
		return componentId;
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The field is added under the same key to the name list and to the field map, so lookups
		// by either route find it.
		componentId = new StringField(_implementation,"componentId");
		allFieldNames.add("componentId");
		allFields.put("componentId",componentId);
	}
}
