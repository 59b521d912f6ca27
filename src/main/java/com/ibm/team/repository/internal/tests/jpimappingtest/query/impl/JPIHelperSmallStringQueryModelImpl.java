/*
 * Small-string helper query model, reached through the jpiHelper and jpiHelpers references of the
 * SmallString auditable models here. It adds one string attribute, uri, which initProperties
 * creates and uri() returns.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIHelperSmallStringQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIHelperSmallStringQueryModelImpl extends HelperQueryModelImpl implements BaseJPIHelperSmallStringQueryModel.ManyJPIHelperSmallStringQueryModel, BaseJPIHelperSmallStringQueryModel.JPIHelperSmallStringQueryModel {
	private StringField uri;

	public JPIHelperSmallStringQueryModelImpl(IQueryPath anExtent, String aField)
	{
		// No item type is set after super, unlike the item models in this package.
		super(anExtent, aField);
	}
	
	public StringField uri()
	{
		// Returns null if initProperties has not run yet.
		return this.uri;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Created after the superclass has added its fields, so uri comes last in allFieldNames.
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
