/*
 * Query model for JPIAuditableWithHelper. It is the auditable model plus a string attribute, uri,
 * and one single reference, jpiHelper, to a JPIHelperQueryModelImpl. initProperties registers uri
 * as a field and jpiHelper as a reference name. getReference maps that name to jpiHelper(), which
 * creates the helper the first time it is asked for.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableWithHelperQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableWithHelperQueryModelImpl extends AuditableQueryModelImpl implements BaseJPIAuditableWithHelperQueryModel.ManyJPIAuditableWithHelperQueryModel, BaseJPIAuditableWithHelperQueryModel.JPIAuditableWithHelperQueryModel {
	private StringField uri;
	/**
	 * Created lazily by jpiHelper(), so it stays null until the first call.
	 */
	private JPIHelperQueryModelImpl jpiHelper;

	public JPIAuditableWithHelperQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		_implementation.setItemType("JPIAuditableWithHelper", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField uri()
	{
		return this.uri;
	}
	
	public JPIHelperQueryModelImpl jpiHelper()
	{
		// Locking on this keeps concurrent callers from building two helpers. Unlike the list
		// variant, no setSingleValueRef call is made here.
		synchronized (this)
		{
			if (this.jpiHelper == null)
			{
				this.jpiHelper = new JPIHelperQueryModelImpl(_implementation, "jpiHelper");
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
		// The reference name follows the uri entries, and no model is stored in allFields for it.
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
			// Any other name, "uri" among them, goes to the superclass lookup.
			return super.getReference(name);
		}
	}
	
}
