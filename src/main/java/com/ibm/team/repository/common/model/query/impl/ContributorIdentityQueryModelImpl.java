package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.BaseContributorIdentityQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the identities of a contributor record.
 */
public class ContributorIdentityQueryModelImpl extends HelperQueryModelImpl implements BaseContributorIdentityQueryModel.ManyContributorIdentityQueryModel, BaseContributorIdentityQueryModel.ContributorIdentityQueryModel {

	public ContributorIdentityQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private UUIDField id;
	private UUIDField stateId;

	public UUIDField id() {
		return id;
	}

	public UUIDField stateId() {
		return stateId;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		id = new UUIDField(_implementation, "id"); //$NON-NLS-1$
		fieldNames.add("id"); //$NON-NLS-1$
		fields.put("id", id); //$NON-NLS-1$
		stateId = new UUIDField(_implementation, "stateId"); //$NON-NLS-1$
		fieldNames.add("stateId"); //$NON-NLS-1$
		fields.put("stateId", stateId); //$NON-NLS-1$
	}
}
