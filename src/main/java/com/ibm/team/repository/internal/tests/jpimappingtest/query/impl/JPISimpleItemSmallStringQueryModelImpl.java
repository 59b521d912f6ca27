/*
 * Query model for the JPISimpleItemSmallString item type in the jpimappingtest namespace. It adds
 * one queryable string field, uri, to the simple-item fields inherited from
 * SimpleItemQueryModelImpl. The constructor tags the shared _implementation with the item type.
 * initProperties builds the uri field and registers it under the same name in both the field-name
 * list and the name-to-field map.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPISimpleItemSmallStringQueryModel;

import java.util.List;
import java.util.Map;

public class JPISimpleItemSmallStringQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPISimpleItemSmallStringQueryModel.ManyJPISimpleItemSmallStringQueryModel, BaseJPISimpleItemSmallStringQueryModel.JPISimpleItemSmallStringQueryModel
{

	private StringField uri;

	public JPISimpleItemSmallStringQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
        _implementation.setItemType("JPISimpleItemSmallString", "com.ibm.team.repository.tests.jpimappingtest");
	}

	public StringField uri()
	{
		return this.uri;
	}

	/**
	 * Extends the inherited property set rather than replacing it: the superclass registers its
	 * fields first, then uri is appended. uri() returns null until this method has run.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
