/*
 * Defines the query path for a ProjectInfo helper: one string field, "url". As a
 * HelperQueryModelImpl subclass it sets no item type, and its only setup is registering that field
 * in initProperties.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseProjectInfoQueryModel;
import com.ibm.team.repository.common.internal.querypath.StringField;

import java.util.List;
import java.util.Map;

public class ProjectInfoQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl implements BaseProjectInfoQueryModel.ManyProjectInfoQueryModel,BaseProjectInfoQueryModel.ProjectInfoQueryModel
{
	private StringField url;
	
	public ProjectInfoQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,String aField)
	{
		super(anExtent,aField);
	}
	
	public StringField url()
	{
		return url;
	}
	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Creates the string path on the shared _implementation and registers it in both the name
		// list and the field map.
		url = new StringField(_implementation,"url");
		allFieldNames.add("url");
		allFields.put("url",url);
	}
}
