/*
 * Query model for JPIAuditableWithHelperSmallString. It is the auditable model plus a string
 * attribute, uri, and a single reference, jpiHelper, to the small-string helper model.
 * initProperties registers uri as a field and jpiHelper as a reference name. getReference resolves
 * that name through jpiHelper(), which creates the helper once under a lock.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableWithHelperSmallStringQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableWithHelperSmallStringQueryModelImpl extends AuditableQueryModelImpl implements BaseJPIAuditableWithHelperSmallStringQueryModel.ManyJPIAuditableWithHelperSmallStringQueryModel, BaseJPIAuditableWithHelperSmallStringQueryModel.JPIAuditableWithHelperSmallStringQueryModel {
	private StringField uri;
	/**
	 * Null until jpiHelper() first runs; it is only set inside the synchronized block.
	 */
	private JPIHelperSmallStringQueryModelImpl jpiHelper;

	public JPIAuditableWithHelperSmallStringQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		_implementation.setItemType("JPIAuditableWithHelperSmallString", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		return this.uri;
	}
	
	public JPIHelperSmallStringQueryModelImpl jpiHelper()
	{
		// The check and the creation happen under one lock, so all callers share a single helper.
		// The helper keeps its default value setting, as no setSingleValueRef call is made.
		synchronized (this)
		{
			if (this.jpiHelper == null)
			{
				this.jpiHelper = new JPIHelperSmallStringQueryModelImpl(_implementation, "jpiHelper");
			}
			return this.jpiHelper;
		}
	}

	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
		// Only the reference name is recorded; getReference supplies the model when asked.
		allReferenceNames.add("jpiHelper");
	}

	@SuppressWarnings("unchecked")
	protected AbstractQueryPathModel getReference(String name)
	{
		if ("jpiHelper".equals(name))
		{
			return jpiHelper();
		}
		else
		{
			// Names other than jpiHelper are passed on to the superclass.
			return super.getReference(name);
		}
	}
	
}
