/*
 * Query model for JPIAuditableWithHelperList. It is the auditable model plus a string attribute,
 * uri, and a reference, jpiHelpers, to JPIHelper query models. initProperties registers uri as a
 * field and jpiHelpers as a reference name. getReference maps that name to jpiHelpers(), which
 * builds the helper on first use and marks it as not single-valued.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableWithHelperListQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableWithHelperListQueryModelImpl extends AuditableQueryModelImpl implements BaseJPIAuditableWithHelperListQueryModel.ManyJPIAuditableWithHelperListQueryModel, BaseJPIAuditableWithHelperListQueryModel.JPIAuditableWithHelperListQueryModel {
	private StringField uri;
	/**
	 * Null until jpiHelpers() is first called; it is read and written only under the lock on this.
	 */
	private JPIHelperQueryModelImpl jpiHelpers;

	public JPIAuditableWithHelperListQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		_implementation.setItemType("JPIAuditableWithHelperList", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		return this.uri;
	}
	
	public JPIHelperQueryModelImpl jpiHelpers()
	{
		// The lock makes the null check and the creation one step, so concurrent callers share a
		// single helper.
		synchronized (this)
		{
			if (this.jpiHelpers == null)
			{
				this.jpiHelpers = new JPIHelperQueryModelImpl(_implementation, "jpiHelpers");
				// Passing false is what sets this path apart from the single-valued jpiHelper
				// models. It runs once, only when the helper is first made.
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
		// The reference name is added after the uri entries, and no model object goes into
		// allFields for it.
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
			// Names other than jpiHelpers, including "uri", are left to the superclass lookup.
			return super.getReference(name);
		}
	}
	
}
