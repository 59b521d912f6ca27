/*
 * Query model for the JPIAuditable item type. It extends the auditable query model with one string
 * attribute, uri, which initProperties creates and uri() returns.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableQueryModelImpl extends AuditableQueryModelImpl implements BaseJPIAuditableQueryModel.ManyJPIAuditableQueryModel, BaseJPIAuditableQueryModel.JPIAuditableQueryModel {
	private StringField uri;
	public JPIAuditableQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Sets this model's item name and namespace on _implementation once the superclass
		// constructor has returned.
		_implementation.setItemType("JPIAuditable", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		// Null until initProperties has assigned the field.
		return this.uri;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// Called first so that inherited names are in the lists before uri is added.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
