/*
 * Query model for the JPISimpleItemWithTwoURLs item type, which adds two independent string
 * fields, uri1 and uri2, to the inherited simple-item fields. The constructor tags the shared
 * _implementation with the item type and namespace. initProperties then creates both fields
 * against it and registers each under its own name, so each field can be queried on its own.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPISimpleItemWithTwoURLsQueryModel;

import java.util.List;
import java.util.Map;

public class JPISimpleItemWithTwoURLsQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPISimpleItemWithTwoURLsQueryModel.ManyJPISimpleItemWithTwoURLsQueryModel, BaseJPISimpleItemWithTwoURLsQueryModel.JPISimpleItemWithTwoURLsQueryModel
{

	private StringField uri1;
	private StringField uri2;

	public JPISimpleItemWithTwoURLsQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
        _implementation.setItemType("JPISimpleItemWithTwoURLs", "com.ibm.team.repository.tests.jpimappingtest");
	}

	public StringField uri1()
	{
		return this.uri1;
	}

	public StringField uri2()
	{
		return this.uri2;
	}

	/**
	 * Appends uri1 and then uri2 after the superclass fields, using the same name for the
	 * StringField, the list entry and the map key. Both accessors return null until this has run.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri1 = new StringField(_implementation, "uri1");
		allFieldNames.add("uri1");
		allFields.put("uri1", this.uri1);
		this.uri2 = new StringField(_implementation, "uri2");
		allFieldNames.add("uri2");
		allFields.put("uri2", this.uri2);
	}
}
