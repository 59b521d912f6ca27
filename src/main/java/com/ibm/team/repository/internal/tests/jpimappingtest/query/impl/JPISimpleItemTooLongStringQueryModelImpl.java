/*
 * Query model for the JPISimpleItemTooLongString item type. It exposes two string fields, uri and
 * uriNoAnnotation, on top of the simple-item fields from SimpleItemQueryModelImpl. Both fields are
 * StringField paths bound to the same _implementation, which the constructor tags with the item
 * type and namespace, so queries built from either field resolve against this item type.
 * initProperties creates each field and registers it by name.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPISimpleItemTooLongStringQueryModel;

import java.util.List;
import java.util.Map;

public class JPISimpleItemTooLongStringQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPISimpleItemTooLongStringQueryModel.ManyJPISimpleItemTooLongStringQueryModel, BaseJPISimpleItemTooLongStringQueryModel.JPISimpleItemTooLongStringQueryModel
{

	private StringField uri;
	private StringField uriNoAnnotation;

	public JPISimpleItemTooLongStringQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
        _implementation.setItemType("JPISimpleItemTooLongString", "com.ibm.team.repository.tests.jpimappingtest");
	}

	public StringField uri()
	{
		return this.uri;
	}

	public StringField uriNoAnnotation()
	{
		return this.uriNoAnnotation;
	}

	/**
	 * The name string of each field must be identical in the StringField constructor, the name
	 * list and the map key, because lookups by name go through allFields. Fields are appended
	 * after the inherited ones, uri before uriNoAnnotation.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
		this.uriNoAnnotation = new StringField(_implementation, "uriNoAnnotation");
		allFieldNames.add("uriNoAnnotation");
		allFields.put("uriNoAnnotation", this.uriNoAnnotation);
	}
}
