/*
 * Defines the query paths for ComponentAnalysisReport items: one string field, "name", and a
 * reference to a ProjectMoveStatus model. initProperties creates the field and registers it under
 * its name. The reference is only listed by name there; moveStatus() or getReference builds it the
 * first time it is asked for.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseComponentAnalysisReportQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.StringField;

import java.util.List;
import java.util.Map;

public class ComponentAnalysisReportQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseComponentAnalysisReportQueryModel.ManyComponentAnalysisReportQueryModel,BaseComponentAnalysisReportQueryModel.ComponentAnalysisReportQueryModel
{
	private StringField name;
	private ProjectMoveStatusQueryModelImpl moveStatus;
	
	public ComponentAnalysisReportQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		// Records the item type name and its namespace string on the shared _implementation path,
		// which every field and nested model here is built on.
		_implementation.setItemType("ComponentAnalysisReport","com.ibm.team.projectmove");
	}
	
	public StringField name()
	{
		return name;
	}
	/**
	 * Builds the nested model on first call while holding this object's lock, rooted at this path
	 * under the field name "moveStatus", so later calls get the same instance.
	 */
	public ProjectMoveStatusQueryModelImpl moveStatus()
	{
		synchronized(this)
		{
			if( moveStatus == null )
				moveStatus = new ProjectMoveStatusQueryModelImpl(_implementation,"moveStatus");
			return moveStatus;
		}
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		name = new StringField(_implementation,"name");
		allFieldNames.add("name");
		allFields.put("name",name);
		// Only the reference name is registered, and it must match the string tested in
		// getReference; otherwise lookups by this name fall through to the superclass.
		allReferenceNames.add("moveStatus");
	}
	
	@Override
	protected AbstractQueryPathModel getReference(String name)
	{
		// Routes the one reference this class knows to the lazy accessor and hands every other
		// name to the superclass.
		if( "moveStatus".equals(name) )
			return moveStatus();
		return super.getReference(name);
	}
}
