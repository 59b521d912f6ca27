/*
 * Query model for the JPIAuditableBase item type. It extends the auditable query model with one
 * string attribute, uri, whose StringField initProperties builds and registers and uri() then
 * returns.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableBaseQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableBaseQueryModelImpl extends AuditableQueryModelImpl implements BaseJPIAuditableBaseQueryModel.ManyJPIAuditableBaseQueryModel, BaseJPIAuditableBaseQueryModel.JPIAuditableBaseQueryModel {
	private StringField uri;
	public JPIAuditableBaseQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Runs after the superclass constructor, so the name and namespace set here are the last
		// ones this constructor leaves on the shared _implementation.
		_implementation.setItemType("JPIAuditableBase", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	/**
	 * Returns null until initProperties has run, because that method is the only place the field
	 * is assigned.
	 */
	public StringField uri()
	{
		return this.uri;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// The superclass goes first, so inherited names come before uri in allFieldNames.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
