/*
 * Query model for JPIAuditableInherited. It builds on the JPIAuditableBase model, so it inherits
 * uri, and it adds one reference, jpiHelper. initProperties registers only the reference's name,
 * and getReference maps that name to jpiHelper(), which creates the JPIHelperQueryModelImpl
 * lazily.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIAuditableInheritedQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIAuditableInheritedQueryModelImpl extends JPIAuditableBaseQueryModelImpl implements BaseJPIAuditableInheritedQueryModel.ManyJPIAuditableInheritedQueryModel, BaseJPIAuditableInheritedQueryModel.JPIAuditableInheritedQueryModel {
	private JPIHelperQueryModelImpl jpiHelper;

	public JPIAuditableInheritedQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Called after the JPIAuditableBase constructor has set its own item type, so this later
		// call replaces it with JPIAuditableInherited.
		_implementation.setItemType("JPIAuditableInherited", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public JPIHelperQueryModelImpl jpiHelper()
	{
		// Locking on this stops two threads from each creating a helper, and every call after the
		// first returns the same instance.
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
		// Only the name is listed. Nothing is put in allFields for it, because getReference builds
		// the model on request.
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
			return super.getReference(name);
		}
	}
	
}
