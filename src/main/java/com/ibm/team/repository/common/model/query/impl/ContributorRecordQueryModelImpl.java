/*
 * Describes the queryable properties of a contributor record, or of a set of records: name, email
 * address and an archived flag as fields, plus three references built on first use. The two
 * collection references, userIds and identities, are marked many-valued after construction, while
 * details is left as its constructor set it. initProperties creates and registers the fields after
 * the inherited ones and lists the three reference names. getReference turns each of those names
 * back into its lazily built model.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseContributorDetailsQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorIdentityQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorRecordQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorUserIdQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of contributor records: the user ids and identities of a person.
 */
public class ContributorRecordQueryModelImpl extends AuditableQueryModelImpl implements BaseContributorRecordQueryModel.ManyContributorRecordQueryModel, BaseContributorRecordQueryModel.ContributorRecordQueryModel {

	public ContributorRecordQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// This runs after the superclass constructor, so this item type replaces any type set
		// there.
		_implementation.setItemType("ContributorRecord", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private StringField name;
	private StringField emailAddress;
	private BooleanField archived;
	private ContributorUserIdQueryModelImpl userIds;
	private ContributorIdentityQueryModelImpl identities;
	private ContributorDetailsQueryModelImpl details;

	public StringField name() {
		return name;
	}

	public StringField emailAddress() {
		return emailAddress;
	}

	public BooleanField archived() {
		return archived;
	}

	public BaseContributorUserIdQueryModel.ManyContributorUserIdQueryModel userIds() {
		// Built once under the lock. The flag is cleared because a record holds a list of user
		// ids, each modelled by ContributorUserIdQueryModelImpl.
		synchronized (this) {
			if (userIds == null) {
				userIds = new ContributorUserIdQueryModelImpl(_implementation, "userIds"); //$NON-NLS-1$
				getImplementation(userIds).setSingleValueRef(false);
			}
		}
		return userIds;
	}

	public BaseContributorIdentityQueryModel.ManyContributorIdentityQueryModel identities() {
		// Same pattern as userIds(): one instance per model, marked many-valued.
		synchronized (this) {
			if (identities == null) {
				identities = new ContributorIdentityQueryModelImpl(_implementation, "identities"); //$NON-NLS-1$
				getImplementation(identities).setSingleValueRef(false);
			}
		}
		return identities;
	}

	public BaseContributorDetailsQueryModel.ContributorDetailsQueryModel details() {
		synchronized (this) {
			if (details == null) {
				details = new ContributorDetailsQueryModelImpl(_implementation, "details"); //$NON-NLS-1$
			}
		}
		return details;
	}

	/**
	 * Each field is created before its name goes into both the list and the map, so the map never
	 * holds null for a name listed here.
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		fieldNames.add("name"); //$NON-NLS-1$
		fields.put("name", name); //$NON-NLS-1$
		emailAddress = new StringField(_implementation, "emailAddress"); //$NON-NLS-1$
		fieldNames.add("emailAddress"); //$NON-NLS-1$
		fields.put("emailAddress", emailAddress); //$NON-NLS-1$
		archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
		fieldNames.add("archived"); //$NON-NLS-1$
		fields.put("archived", archived); //$NON-NLS-1$
		referenceNames.add("userIds"); //$NON-NLS-1$
		referenceNames.add("identities"); //$NON-NLS-1$
		referenceNames.add("details"); //$NON-NLS-1$
	}

	/**
	 * Each name added to referenceNames above has a branch here. A name added there without a
	 * branch would fall through to the superclass lookup.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("userIds".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) userIds();
		}
		if ("identities".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) identities();
		}
		if ("details".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) details();
		}
		return super.getReference(name);
	}
}
