/*
 * Query model for UserDataContribution items, built on the LogEx contribution model. Its one
 * addition is a string field, comment, created in initProperties and registered by name, alongside
 * the item type set in the constructor.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.query.BaseUserDataContributionQueryModel;

import java.util.List;
import java.util.Map;

public class UserDataContributionQueryModelImpl extends LogExContributionQueryModelImpl implements
		BaseUserDataContributionQueryModel.ManyUserDataContributionQueryModel,
		BaseUserDataContributionQueryModel.UserDataContributionQueryModel {

	private StringField comment;

	public UserDataContributionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("UserDataContribution", "com.ibm.team.repository.tests");
	}

	/**
	 * Gives null before initProperties runs, since the field is set nowhere else.
	 */
	@Override
	public StringField comment() {
		return comment;
	}

	/**
	 * The parent registers its fields first, and comment is then added to the list and the map
	 * under the same name.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		comment = new StringField(_implementation, "comment");
		allFieldNames.add("comment");
		allFields.put("comment", comment);
	}

}
