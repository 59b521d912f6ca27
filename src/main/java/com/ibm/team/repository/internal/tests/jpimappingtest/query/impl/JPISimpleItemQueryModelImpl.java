/*
 * Query model for the JPISimpleItem item type. It extends the simple item query model with one
 * string attribute, uri, built in initProperties and returned by uri().
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPISimpleItemQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPISimpleItemQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPISimpleItemQueryModel.ManyJPISimpleItemQueryModel, BaseJPISimpleItemQueryModel.JPISimpleItemQueryModel {
	private StringField uri;
	public JPISimpleItemQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Sets the item name and namespace on _implementation once super has returned.
		_implementation.setItemType("JPISimpleItem", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		// Returns null before initProperties assigns the field.
		return this.uri;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Registered after the superclass entries, under the same name in both allFieldNames and
		// allFields.
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
