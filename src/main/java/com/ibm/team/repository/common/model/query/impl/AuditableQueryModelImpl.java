/*
 * Query path model for auditable items, whose constructor tags its path with the item type
 * "Auditable" in the "com.ibm.team.repository" namespace; it adds no fields or references of its
 * own.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of auditable items, whose states are kept.
 */
public class AuditableQueryModelImpl extends ManagedItemQueryModelImpl implements BaseAuditableQueryModel.ManyAuditableQueryModel, BaseAuditableQueryModel.AuditableQueryModel {

	public AuditableQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Auditable", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * Only delegates, so the registered field and reference names are exactly those of the
	 * superclass.
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
	}
}
