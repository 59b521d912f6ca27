/*
 * Describes one user id of a contributor record, or the list of them: it adds a single string
 * field, userId, to the internalId inherited from the helper model.
 * ContributorRecordQueryModelImpl builds it for its userIds reference and marks it many-valued. No
 * item type is set here.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseContributorUserIdQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the user ids of a contributor record.
 */
public class ContributorUserIdQueryModelImpl extends HelperQueryModelImpl implements BaseContributorUserIdQueryModel.ManyContributorUserIdQueryModel, BaseContributorUserIdQueryModel.ContributorUserIdQueryModel {

	public ContributorUserIdQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private StringField userId;

	public StringField userId() {
		return userId;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		userId = new StringField(_implementation, "userId"); //$NON-NLS-1$
		fieldNames.add("userId"); //$NON-NLS-1$
		fields.put("userId", userId); //$NON-NLS-1$
	}
}
