/*
 * Query model for the JPISimpleItemWithHelper item type: a uri string field plus a jpiHelper
 * reference to a nested helper query model. uri is built eagerly in initProperties, while
 * jpiHelper is only named there as a reference, and its model is created on first use.
 * getReference routes the reference name to that lazy accessor and hands every other name to the
 * superclass.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPISimpleItemWithHelperQueryModel;

import java.util.List;
import java.util.Map;

public class JPISimpleItemWithHelperQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPISimpleItemWithHelperQueryModel.ManyJPISimpleItemWithHelperQueryModel, BaseJPISimpleItemWithHelperQueryModel.JPISimpleItemWithHelperQueryModel
{

	private StringField uri;
	private JPIHelperQueryModelImpl jpiHelper;

	public JPISimpleItemWithHelperQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
        _implementation.setItemType("JPISimpleItemWithHelper", "com.ibm.team.repository.tests.jpimappingtest");
	}

	public StringField uri()
	{
		return this.uri;
	}

	/**
	 * Creates the helper model on the first call, bound to this model's _implementation under the
	 * name jpiHelper, and returns the same instance afterwards. The lock on this keeps two
	 * concurrent first calls from building two different instances.
	 */
	public JPIHelperQueryModelImpl jpiHelper()
	{
		synchronized (this)
		{
			if (this.jpiHelper == null)
			{
				this.jpiHelper = new JPIHelperQueryModelImpl(_implementation, "jpiHelper");
			}
			return this.jpiHelper;
		}
	}

	/**
	 * jpiHelper goes into the reference list only, not into allFields, so its model is reached
	 * through getReference rather than as a field.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
		allReferenceNames.add("jpiHelper");
	}

	/**
	 * An exact, case-sensitive match on jpiHelper returns the lazily built helper. Any other name,
	 * including null, falls through to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String tableName)
	{
		if ("jpiHelper".equals(tableName))
		{
			return jpiHelper();
		}
		return super.getReference(tableName);
	}
}
