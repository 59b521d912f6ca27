/*
 * Defines the query paths for ProjectMoveStatus items, the model that several other item models
 * here reach through a lazily built reference. It has two string URL fields, source and target,
 * and four enum fields: endPoint, type, phase and state. initProperties creates and registers all
 * six on the shared path. The class has no references of its own, so its accessors return the
 * fields that initProperties set, or null before that runs.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseProjectMoveStatusQueryModel;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.StringField;

import java.util.List;
import java.util.Map;

public class ProjectMoveStatusQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseProjectMoveStatusQueryModel.ManyProjectMoveStatusQueryModel,BaseProjectMoveStatusQueryModel.ProjectMoveStatusQueryModel
{
	private StringField sourceRepositoryURL;
	private StringField targetRepositoryURL;
	/**
	 * The four enum paths are built with only the path and a field name; no enum type is passed to
	 * them here.
	 */
	private EnumField endPoint;
	private EnumField type;
	private EnumField phase;
	private EnumField state;
	
	public ProjectMoveStatusQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
		// Records the item type and namespace; when other models embed this class, the path passed
		// in is their own, under their field name.
		_implementation.setItemType("ProjectMoveStatus","com.ibm.team.projectmove");
	}
	
	public StringField sourceRepositoryURL()
	{
		return sourceRepositoryURL;
	}
	public StringField targetRepositoryURL()
	{
		return targetRepositoryURL;
	}
	public EnumField endPoint()
	{
		return endPoint;
	}
	public EnumField type()
	{
		return type;
	}
	public EnumField phase()
	{
		return phase;
	}
	public EnumField state()
	{
		return state;
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// The parent's fields are registered first; each field after that is added under the same
		// key to both the name list and the field map.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		sourceRepositoryURL = new StringField(_implementation,"sourceRepositoryURL");
		allFieldNames.add("sourceRepositoryURL");
		allFields.put("sourceRepositoryURL",sourceRepositoryURL);
		targetRepositoryURL = new StringField(_implementation,"targetRepositoryURL");
		allFieldNames.add("targetRepositoryURL");
		allFields.put("targetRepositoryURL",targetRepositoryURL);
		// Enum fields are registered the same way as the strings, under the name given to their
		// constructor.
		endPoint = new EnumField(_implementation,"endPoint");
		allFieldNames.add("endPoint");
		allFields.put("endPoint",endPoint);
		type = new EnumField(_implementation,"type");
		allFieldNames.add("type");
		allFields.put("type",type);
		phase = new EnumField(_implementation,"phase");
		allFieldNames.add("phase");
		allFields.put("phase",phase);
		state = new EnumField(_implementation,"state");
		allFieldNames.add("state");
		allFields.put("state",state);
	}
}
