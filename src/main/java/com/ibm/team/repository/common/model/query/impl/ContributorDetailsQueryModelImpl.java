/*
 * Query path model of contributor details; it inherits all fields from the auditable model and
 * only narrows the item type to "ContributorDetails".
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseContributorDetailsQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the details of contributors.
 */
public class ContributorDetailsQueryModelImpl extends AuditableQueryModelImpl implements BaseContributorDetailsQueryModel.ManyContributorDetailsQueryModel, BaseContributorDetailsQueryModel.ContributorDetailsQueryModel {

	public ContributorDetailsQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Called after AuditableQueryModelImpl's constructor has set "Auditable", so the more
		// specific type is set last.
		_implementation.setItemType("ContributorDetails", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
	}
}
