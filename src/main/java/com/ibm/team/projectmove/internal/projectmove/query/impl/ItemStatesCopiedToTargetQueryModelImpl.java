/*
 * Defines the query paths for ItemStatesCopiedToTarget items: a Long-typed numeric "id", UUID
 * fields for the copied item and state, and a boolean "processed" flag. Unlike the similar models,
 * it declares no reference and does not override getReference, so reference lookups are left
 * entirely to the superclass.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseItemStatesCopiedToTargetQueryModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;

import java.util.List;
import java.util.Map;

public class ItemStatesCopiedToTargetQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseItemStatesCopiedToTargetQueryModel.ManyItemStatesCopiedToTargetQueryModel,BaseItemStatesCopiedToTargetQueryModel.ItemStatesCopiedToTargetQueryModel
{
	private NumericField id;
	private UUIDField copiedItemId;
	private UUIDField copiedStateId;
	/**
	 * Like the other field paths, this one is null until initProperties assigns it.
	 */
	private BooleanField processed;
	
	public ItemStatesCopiedToTargetQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		// Records the item type and namespace on the shared path.
		_implementation.setItemType("ItemStatesCopiedToTarget","com.ibm.team.projectmove");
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
	public BooleanField processed()
	{
		return processed;
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The numeric id carries its value type as the class name "java.lang.Long".
		id = new NumericField(_implementation,"id",Long.class.getName());
		allFieldNames.add("id");
		allFields.put("id",id);
		copiedItemId = new UUIDField(_implementation,"copiedItemId");
		allFieldNames.add("copiedItemId");
		allFields.put("copiedItemId",copiedItemId);
		copiedStateId = new UUIDField(_implementation,"copiedStateId");
		allFieldNames.add("copiedStateId");
		allFields.put("copiedStateId",copiedStateId);
		// Each field is registered in both the name list and the field map under the same string.
		processed = new BooleanField(_implementation,"processed");
		allFieldNames.add("processed");
		allFields.put("processed",processed);
	}
}
