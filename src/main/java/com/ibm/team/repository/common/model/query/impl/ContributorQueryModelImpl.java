/*
 * Describes the queryable properties of one contributor, or of a set of them, at some place in a
 * query path: three string fields, an archived flag and a details reference that is built on first
 * use. initProperties creates the fields and registers each one under the same name in both the
 * field list and the map, after the inherited ones. getReference finds the details model by name.
 * The item type is set after the superclass constructor runs, so it replaces any type set there.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseContributorDetailsQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of contributors: the users of the repository.
 */
public class ContributorQueryModelImpl extends AuditableQueryModelImpl implements BaseContributorQueryModel.ManyContributorQueryModel, BaseContributorQueryModel.ContributorQueryModel {

	public ContributorQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Contributor", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private StringField name;
	private StringField emailAddress;
	private StringField userId;
	private BooleanField archived;
	private ContributorDetailsQueryModelImpl details;

	public StringField name() {
		return name;
	}

	public StringField emailAddress() {
		return emailAddress;
	}

	public StringField userId() {
		return userId;
	}

	public BooleanField archived() {
		return archived;
	}

	public BaseContributorDetailsQueryModel.ContributorDetailsQueryModel details() {
		// The lock means concurrent first calls build only one details model, with this model's
		// implementation as parent and "details" as feature name. Every later call returns that
		// same instance.
		synchronized (this) {
			if (details == null) {
				details = new ContributorDetailsQueryModelImpl(_implementation, "details"); //$NON-NLS-1$
			}
		}
		return details;
	}

	/**
	 * The inherited registration runs first, so the superclass names come before these in
	 * fieldNames. Until this method runs, the field getters above return null.
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		fieldNames.add("name"); //$NON-NLS-1$
		fields.put("name", name); //$NON-NLS-1$
		emailAddress = new StringField(_implementation, "emailAddress"); //$NON-NLS-1$
		fieldNames.add("emailAddress"); //$NON-NLS-1$
		fields.put("emailAddress", emailAddress); //$NON-NLS-1$
		userId = new StringField(_implementation, "userId"); //$NON-NLS-1$
		fieldNames.add("userId"); //$NON-NLS-1$
		fields.put("userId", userId); //$NON-NLS-1$
		archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
		fieldNames.add("archived"); //$NON-NLS-1$
		fields.put("archived", archived); //$NON-NLS-1$
		referenceNames.add("details"); //$NON-NLS-1$
	}

	/**
	 * Turns the reference name listed in initProperties into its lazily built model. Any other
	 * name goes to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("details".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) details();
		}
		return super.getReference(name);
	}
}
