/*
 * Query model for the JPIAuditableSmallString item type. It is the auditable query model plus one
 * string attribute, uri, which initProperties builds on _implementation and adds to both the name
 * list and the field map.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableSmallStringQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableSmallStringQueryModelImpl extends AuditableQueryModelImpl implements BaseJPIAuditableSmallStringQueryModel.ManyJPIAuditableSmallStringQueryModel, BaseJPIAuditableSmallStringQueryModel.JPIAuditableSmallStringQueryModel {
	private StringField uri;
	public JPIAuditableSmallStringQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// The item type is set on the _implementation that the superclass constructor provides, so
		// it must come after super.
		_implementation.setItemType("JPIAuditableSmallString", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		// Returns null if called before initProperties, which holds the field's only assignment.
		return this.uri;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The same StringField object is stored in this field and put in allFields under "uri", so
		// a lookup by name and uri() reach one instance.
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
