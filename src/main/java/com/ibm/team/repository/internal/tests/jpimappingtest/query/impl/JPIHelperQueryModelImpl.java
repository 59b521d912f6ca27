/*
 * Helper query model reached through the jpiHelper and jpiHelpers references of the auditable
 * query models here. It adds one string attribute, uri, which initProperties builds and uri()
 * returns.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIHelperQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIHelperQueryModelImpl extends HelperQueryModelImpl implements BaseJPIHelperQueryModel.ManyJPIHelperQueryModel, BaseJPIHelperQueryModel.JPIHelperQueryModel {
	private StringField uri;

	public JPIHelperQueryModelImpl(IQueryPath anExtent, String aField)
	{
		// Unlike the item query models here, no setItemType call follows the super constructor.
		super(anExtent, aField);
	}
	
	public StringField uri()
	{
		// Null until initProperties has assigned the field.
		return this.uri;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Inherited fields are registered first, then uri is added to both the name list and the
		// field map.
		this.uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
	}
}
