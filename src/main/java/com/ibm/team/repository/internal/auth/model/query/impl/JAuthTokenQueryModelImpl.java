/*
 * Implements both JAuthToken query model variants in one class. The constructor sets the
 * JAuthToken item type on the inherited implementation, and initProperties creates the four query
 * fields and registers them by name with the base class. The getters return those fields, which
 * are null until initProperties has run.
 */
package com.ibm.team.repository.internal.auth.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.auth.model.query.BaseJAuthTokenQueryModel;

import java.util.List;
import java.util.Map;

public class JAuthTokenQueryModelImpl extends SimpleItemQueryModelImpl
		implements BaseJAuthTokenQueryModel.ManyJAuthTokenQueryModel, BaseJAuthTokenQueryModel.JAuthTokenQueryModel {

	private StringField principalId;

	private StringField tokenId;

	private StringField verificationId;

	private DateTimeField queriableExpiration;

	/**
	 * Super must run first because it supplies the _implementation that setItemType configures.
	 */
	public JAuthTokenQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("JAuthToken", "com.ibm.team.repository.auth");
	}

	public StringField principalId() {
		return this.principalId;
	}

	public StringField tokenId() {
		return this.tokenId;
	}

	public StringField verificationId() {
		return this.verificationId;
	}

	public DateTimeField queriableExpiration() {
		return this.queriableExpiration;
	}

	/**
	 * After the inherited fields are registered, each field is built from the shared
	 * _implementation, its name is appended to allFieldNames, and it is stored in allFields under
	 * the same key. No reference names are added.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		principalId = new StringField(_implementation, "principalId");
		allFieldNames.add("principalId");
		allFields.put("principalId", principalId);
		tokenId = new StringField(_implementation, "tokenId");
		allFieldNames.add("tokenId");
		allFields.put("tokenId", tokenId);
		verificationId = new StringField(_implementation, "verificationId");
		allFieldNames.add("verificationId");
		allFields.put("verificationId", verificationId);
		queriableExpiration = new DateTimeField(_implementation, "queriableExpiration");
		allFieldNames.add("queriableExpiration");
		allFields.put("queriableExpiration", queriableExpiration);
	}
}
