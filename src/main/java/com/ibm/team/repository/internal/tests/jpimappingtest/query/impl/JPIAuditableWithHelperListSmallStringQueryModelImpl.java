/*
 * Query model for JPIAuditableWithHelperListSmallString. It is the auditable model plus a string
 * attribute, uri, and a reference, jpiHelpers, whose target is the small-string helper model.
 * initProperties registers uri as a field and jpiHelpers only as a reference name. getReference
 * resolves that name through jpiHelpers(), which creates the helper once under a lock and flags it
 * as not single-valued.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableWithHelperListSmallStringQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableWithHelperListSmallStringQueryModelImpl extends AuditableQueryModelImpl implements BaseJPIAuditableWithHelperListSmallStringQueryModel.ManyJPIAuditableWithHelperListSmallStringQueryModel, BaseJPIAuditableWithHelperListSmallStringQueryModel.JPIAuditableWithHelperListSmallStringQueryModel {
	private StringField uri;
	/**
	 * Null until jpiHelpers() first runs; guarded by the lock on this.
	 */
	private JPIHelperSmallStringQueryModelImpl jpiHelpers;

	public JPIAuditableWithHelperListSmallStringQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		_implementation.setItemType("JPIAuditableWithHelperListSmallString", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		return this.uri;
	}
	
	public JPIHelperSmallStringQueryModelImpl jpiHelpers()
	{
		// Holding the lock across the check and the assignment means every caller gets the same
		// helper instance.
		synchronized (this)
		{
			if (this.jpiHelpers == null)
			{
				this.jpiHelpers = new JPIHelperSmallStringQueryModelImpl(_implementation, "jpiHelpers");
				// Applied only at creation, so the flag is set exactly once on the shared helper;
				// without it the path keeps whatever setting the helper was created with.
				getImplementation(this.jpiHelpers).setSingleValueRef(false);
			}
			return this.jpiHelpers;
		}
	}

	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
		// Only the name is registered; the helper model itself is built later on demand.
		allReferenceNames.add("jpiHelpers");
	}

	@SuppressWarnings("unchecked")
	protected AbstractQueryPathModel getReference(String name)
	{
		if ("jpiHelpers".equals(name))
		{
			return jpiHelpers();
		}
		else
		{
			// Names other than jpiHelpers are handled by the superclass.
			return super.getReference(name);
		}
	}
	
}
