/*
 * Query model for Team items, extending the party query model with one multi-valued reference,
 * members. initProperties lists the name, and getReference routes it to members(), which builds
 * the nested contributor model on first use. The constructor's item type call runs after the
 * parent constructor, so it replaces any type set there.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel;

import java.util.List;
import java.util.Map;

public class TeamQueryModelImpl extends PartyQueryModelImpl implements BaseTeamQueryModel.ManyTeamQueryModel,
		BaseTeamQueryModel.TeamQueryModel {

	private LogContributorQueryModelImpl members;

	public TeamQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Team", "com.ibm.team.repository.tests");
	}

	/**
	 * Creation and the single-value flag are both done inside the lock, so no caller can receive
	 * the model before it is marked as many-valued.
	 */
	public LogContributorQueryModelImpl members() {
		synchronized (this) {
			if (members == null) {
				members = new LogContributorQueryModelImpl(_implementation, "members");
				getImplementation(members).setSingleValueRef(false);
			}
			return members;
		}
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("members");
	}

	/**
	 * "members" resolves to the lazily built model, and any other name goes to the party model's
	 * lookup.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("members".equals(name))
			return members();
		return super.getReference(name);
	}

}
