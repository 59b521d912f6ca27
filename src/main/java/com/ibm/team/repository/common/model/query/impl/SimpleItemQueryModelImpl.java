/*
 * Query model for simple items: an auditable item model tagged with the SimpleItem type that
 * registers no properties beyond its parent's.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of simple items.
 */
public class SimpleItemQueryModelImpl extends AuditableQueryModelImpl implements BaseSimpleItemQueryModel.ManySimpleItemQueryModel, BaseSimpleItemQueryModel.SimpleItemQueryModel {

	public SimpleItemQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// A subclass that calls setItemType after this constructor replaces this type, as the
		// OAuth consumer registration model does.
		_implementation.setItemType("SimpleItem", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
	}
}
