/*
 * Defines the query paths for ItemStatesCopied items: a Long-typed numeric "id", UUID fields for
 * the copied item and copied state, and a reference to a ProjectMoveStatus model. initProperties
 * creates and registers the three fields on the shared path. The status reference is listed by
 * name only and is built on demand by projectMoveStatus(), which getReference calls when asked for
 * that name.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseItemStatesCopiedQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;

import java.util.List;
import java.util.Map;

public class ItemStatesCopiedQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseItemStatesCopiedQueryModel.ManyItemStatesCopiedQueryModel,BaseItemStatesCopiedQueryModel.ItemStatesCopiedQueryModel
{
	/**
	 * Populated by initProperties, as are the two UUID fields; the accessors return null until
	 * that has happened.
	 */
	private NumericField id;
	private UUIDField copiedItemId;
	private UUIDField copiedStateId;
	private ProjectMoveStatusQueryModelImpl projectMoveStatus;
	
	public ItemStatesCopiedQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		// Sets the item type name and namespace on the underlying path created by the superclass
		// constructor.
		_implementation.setItemType("ItemStatesCopied","com.ibm.team.projectmove");
	}
	
	public NumericField id()
	{
		return id;
	}
	public UUIDField copiedItemId()
	{
		return copiedItemId;
	}
	public UUIDField copiedStateId()
	{
		return copiedStateId;
	}
	/**
	 * Creates the nested status model once, guarded by this object's monitor, and returns the
	 * cached instance on every later call.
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
		// The numeric path is given the value type as a class-name string, here "java.lang.Long",
		// rather than a Class object.
		id = new NumericField(_implementation,"id",Long.class.getName());
		allFieldNames.add("id");
		allFields.put("id",id);
		copiedItemId = new UUIDField(_implementation,"copiedItemId");
		allFieldNames.add("copiedItemId");
		allFields.put("copiedItemId",copiedItemId);
		copiedStateId = new UUIDField(_implementation,"copiedStateId");
		allFieldNames.add("copiedStateId");
		allFields.put("copiedStateId",copiedStateId);
		// Only the reference name is recorded; the model itself is created lazily, and
		// getReference must test this same string.
		allReferenceNames.add("projectMoveStatus");
	}
	
	@Override
	protected AbstractQueryPathModel getReference(String name)
	{
		// Matches the registered reference name to the lazy accessor and defers all other names to
		// the superclass.
		if( "projectMoveStatus".equals(name) )
			return projectMoveStatus();
		return super.getReference(name);
	}
}
