/*
 * Query model for the JPISimpleItemBadExtension item type. It is the simple item query model plus
 * one string attribute, uri, whose StringField initProperties builds, stores and adds to both the
 * name list and the field map.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPISimpleItemBadExtensionQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPISimpleItemBadExtensionQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPISimpleItemBadExtensionQueryModel.ManyJPISimpleItemBadExtensionQueryModel, BaseJPISimpleItemBadExtensionQueryModel.JPISimpleItemBadExtensionQueryModel {
	private StringField uri;
	public JPISimpleItemBadExtensionQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Applied after the superclass constructor, so this name and namespace are what this
		// constructor leaves on _implementation.
		_implementation.setItemType("JPISimpleItemBadExtension", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		// Null until initProperties has run.
		return this.uri;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The same StringField instance goes into this field and into allFields under "uri", after
		// the inherited entries.
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
