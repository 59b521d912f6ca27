/*
 * Base query model for helpers: it registers one UUID field, internalId, after the fields of the
 * generic query path model. Subclasses such as the extension entry and user id models add their
 * own fields after calling this initProperties. It sets no item type and defines no references.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of helpers: the structured values items hold.
 */
public class HelperQueryModelImpl extends AbstractQueryPathModel implements BaseHelperQueryModel.ManyHelperQueryModel, BaseHelperQueryModel.HelperQueryModel {

	public HelperQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private UUIDField internalId;

	public UUIDField internalId() {
		return internalId;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		internalId = new UUIDField(_implementation, "internalId"); //$NON-NLS-1$
		fieldNames.add("internalId"); //$NON-NLS-1$
		fields.put("internalId", internalId); //$NON-NLS-1$
	}
}
