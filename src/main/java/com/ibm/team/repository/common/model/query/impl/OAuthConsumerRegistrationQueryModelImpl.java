/*
 * Query model for OAuth consumer registrations, built on the simple item model but retagged with
 * the OAuthConsumerRegistration type. initProperties creates six scalar fields (strings, an enum
 * and a boolean) and puts each in both the name list and the name-to-field map. The secret is
 * recorded only as a reference name. Its content model is built lazily on first use, whether
 * through secret() or through a by-name lookup in getReference.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseContentQueryModel;
import com.ibm.team.repository.common.model.query.BaseOAuthConsumerRegistrationQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the registrations of OAuth consumers.
 */
public class OAuthConsumerRegistrationQueryModelImpl extends SimpleItemQueryModelImpl implements BaseOAuthConsumerRegistrationQueryModel.ManyOAuthConsumerRegistrationQueryModel, BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel {

	public OAuthConsumerRegistrationQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("OAuthConsumerRegistration", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private StringField key;
	private StringField name;
	private EnumField secretType;
	private BooleanField trusted;
	private StringField preAuthorizedUserId;
	private StringField componentId;
	/**
	 * Stays null until the first call to secret().
	 */
	private ContentQueryModelImpl secret;

	public StringField key() {
		return key;
	}

	public StringField name() {
		return name;
	}

	public BaseContentQueryModel.ContentQueryModel secret() {
		// Locking on this makes concurrent first calls share one ContentQueryModelImpl instead of
		// each building its own.
		synchronized (this) {
			if (secret == null) {
				secret = new ContentQueryModelImpl(_implementation, "secret"); //$NON-NLS-1$
			}
		}
		return secret;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		key = new StringField(_implementation, "key"); //$NON-NLS-1$
		fieldNames.add("key"); //$NON-NLS-1$
		fields.put("key", key); //$NON-NLS-1$
		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		fieldNames.add("name"); //$NON-NLS-1$
		fields.put("name", name); //$NON-NLS-1$
		secretType = new EnumField(_implementation, "secretType"); //$NON-NLS-1$
		fieldNames.add("secretType"); //$NON-NLS-1$
		fields.put("secretType", secretType); //$NON-NLS-1$
		trusted = new BooleanField(_implementation, "trusted"); //$NON-NLS-1$
		fieldNames.add("trusted"); //$NON-NLS-1$
		fields.put("trusted", trusted); //$NON-NLS-1$
		preAuthorizedUserId = new StringField(_implementation, "preAuthorizedUserId"); //$NON-NLS-1$
		fieldNames.add("preAuthorizedUserId"); //$NON-NLS-1$
		fields.put("preAuthorizedUserId", preAuthorizedUserId); //$NON-NLS-1$
		componentId = new StringField(_implementation, "componentId"); //$NON-NLS-1$
		fieldNames.add("componentId"); //$NON-NLS-1$
		fields.put("componentId", componentId); //$NON-NLS-1$
		// Only the name is recorded here; the model behind it is made on demand through
		// getReference.
		referenceNames.add("secret"); //$NON-NLS-1$
	}

	/**
	 * Resolves a reference by name: secret yields the same lazily made instance that secret()
	 * returns, and every other name is passed to the parent.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("secret".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) secret();
		}
		return super.getReference(name);
	}
}
