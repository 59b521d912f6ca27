/*
 * Query model for the JPISimpleItemWithHelperSmallString item type. It pairs a uri string field
 * with a jpiHelper reference whose model is a JPIHelperSmallStringQueryModelImpl. The constructor
 * tags _implementation with the item type. initProperties registers uri as a field and jpiHelper
 * only as a reference name. The helper model is not built until jpiHelper() or
 * getReference("jpiHelper") first asks for it, and both paths share one cached instance.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPISimpleItemWithHelperSmallStringQueryModel;

import java.util.List;
import java.util.Map;

public class JPISimpleItemWithHelperSmallStringQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPISimpleItemWithHelperSmallStringQueryModel.ManyJPISimpleItemWithHelperSmallStringQueryModel, BaseJPISimpleItemWithHelperSmallStringQueryModel.JPISimpleItemWithHelperSmallStringQueryModel
{

	private StringField uri;
	private JPIHelperSmallStringQueryModelImpl jpiHelper;

	public JPISimpleItemWithHelperSmallStringQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
        _implementation.setItemType("JPISimpleItemWithHelperSmallString", "com.ibm.team.repository.tests.jpimappingtest");
	}

	public StringField uri()
	{
		return this.uri;
	}

	/**
	 * Lazily builds the helper on first use, bound to this model's _implementation under
	 * jpiHelper, then keeps returning that instance. Synchronizing on this prevents concurrent
	 * first callers from each creating and storing a separate helper.
	 */
	public JPIHelperSmallStringQueryModelImpl jpiHelper()
	{
		synchronized (this)
		{
			if (this.jpiHelper == null)
			{
				this.jpiHelper = new JPIHelperSmallStringQueryModelImpl(_implementation, "jpiHelper");
			}
			return this.jpiHelper;
		}
	}

	/**
	 * uri is added as a field after the inherited ones, while jpiHelper is listed only as a
	 * reference, so it is absent from allFields.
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
	 * Only the exact name jpiHelper is resolved here, via the lazy accessor. Every other name,
	 * including null, is delegated to the superclass.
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
