/*
 * Defines the query paths for ItemIdMapping items: two UUID fields, a source and a target item id,
 * plus a string field for the target repository URL. It also exposes a lazily built reference to a
 * ProjectMoveStatus model. initProperties creates and registers the three fields, while the
 * reference is listed by name there and only constructed when projectMoveStatus() or getReference
 * is called.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseItemIdMappingQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;

import java.util.List;
import java.util.Map;

public class ItemIdMappingQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseItemIdMappingQueryModel.ManyItemIdMappingQueryModel,BaseItemIdMappingQueryModel.ItemIdMappingQueryModel
{
	/**
	 * Field paths stay null until initProperties has run, so the plain accessors below return null
	 * before that.
	 */
	private UUIDField sourceItemId;
	private UUIDField targetItemId;
	private StringField targetRepositoryURL;
	private ProjectMoveStatusQueryModelImpl projectMoveStatus;
	
	public ItemIdMappingQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		// Stamps the item type and namespace onto the shared path before any field is attached to
		// it.
		_implementation.setItemType("ItemIdMapping","com.ibm.team.projectmove");
	}
	
	public UUIDField sourceItemId()
	{
		return sourceItemId;
	}
	public UUIDField targetItemId()
	{
		return targetItemId;
	}
	public StringField targetRepositoryURL()
	{
		return targetRepositoryURL;
	}
	/**
	 * Lazily creates the status model under this object's lock, so concurrent callers share one
	 * instance, named "projectMoveStatus" beneath this path.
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
		// Each field is built on _implementation, then added to both the name list and the
		// name-to-field map under the same key, so the two collections stay consistent.
		sourceItemId = new UUIDField(_implementation,"sourceItemId");
		allFieldNames.add("sourceItemId");
		allFields.put("sourceItemId",sourceItemId);
		targetItemId = new UUIDField(_implementation,"targetItemId");
		allFieldNames.add("targetItemId");
		allFields.put("targetItemId",targetItemId);
		targetRepositoryURL = new StringField(_implementation,"targetRepositoryURL");
		allFieldNames.add("targetRepositoryURL");
		allFields.put("targetRepositoryURL",targetRepositoryURL);
		// The reference name added here is the key getReference checks, and the two strings must
		// stay identical.
		allReferenceNames.add("projectMoveStatus");
	}
	
	@Override
	protected AbstractQueryPathModel getReference(String name)
	{
		// Resolves the reference name to the lazy accessor; any other name is delegated to the
		// superclass.
		if( "projectMoveStatus".equals(name) )
			return projectMoveStatus();
		return super.getReference(name);
	}
}
