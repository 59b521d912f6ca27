/*
 * Defines the query paths for ItemStatesProcessedCount items: a Long-typed numeric
 * "processedItemCount" and a reference to a ProjectMoveStatus model. initProperties registers the
 * field and lists the reference name. projectMoveStatus() builds the reference lazily, and
 * getReference resolves that name through the same accessor.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseItemStatesProcessedCountQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.NumericField;

import java.util.List;
import java.util.Map;

public class ItemStatesProcessedCountQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseItemStatesProcessedCountQueryModel.ManyItemStatesProcessedCountQueryModel,BaseItemStatesProcessedCountQueryModel.ItemStatesProcessedCountQueryModel
{
	private NumericField processedItemCount;
	private ProjectMoveStatusQueryModelImpl projectMoveStatus;
	
	public ItemStatesProcessedCountQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		_implementation.setItemType("ItemStatesProcessedCount","com.ibm.team.projectmove");
	}
	
	/**
	 * Returns null until initProperties has created the path.
	 */
	public NumericField processedItemCount()
	{
		return processedItemCount;
	}
	/**
	 * Under this object's lock, constructs the status model at most once, rooted at this path with
	 * field name "projectMoveStatus".
	 */
	public ProjectMoveStatusQueryModelImpl projectMoveStatus()
	{
		synchronized(this)
		{
			if( projectMoveStatus == null )
				projectMoveStatus = new ProjectMoveStatusQueryModelImpl(_implementation,"projectMoveStatus");
			return projectMoveStatus;
		}
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The value type is passed as the class-name string of Long.
		processedItemCount = new NumericField(_implementation,"processedItemCount",Long.class.getName());
		allFieldNames.add("processedItemCount");
		allFields.put("processedItemCount",processedItemCount);
		// Lists only the reference name; getReference compares against this same literal.
		allReferenceNames.add("projectMoveStatus");
	}
	
	@Override
	protected AbstractQueryPathModel getReference(String name)
	{
		// Delegates to the lazy accessor for the one known reference and to the superclass for
		// anything else.
		if( "projectMoveStatus".equals(name) )
			return projectMoveStatus();
		return super.getReference(name);
	}
}
