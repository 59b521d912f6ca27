/*
 * Implements both AppCreds query model variants in one class, so ROOT and any many-item use share
 * the same field setup. The constructor tags the inherited implementation with the AppCreds item
 * type. initProperties builds one query field per attribute on that implementation, appending each
 * name to the field-name list and storing each field in the name-keyed map. The getters only
 * return the fields built there.
 */
package com.ibm.team.repository.internal.auth.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.auth.model.query.BaseAppCredsQueryModel;

import java.util.List;
import java.util.Map;

public class AppCredsQueryModelImpl extends SimpleItemQueryModelImpl implements BaseAppCredsQueryModel.ManyAppCredsQueryModel, BaseAppCredsQueryModel.AppCredsQueryModel {

	/**
	 * Each field below stays null until initProperties assigns it, so a getter called before that
	 * returns null.
	 */
	private StringField appUrl;

	private StringField appId;

	private StringField principalId;

	private StringField principalContext;

	private StringField tokenScheme;

	private StringField accessToken;

	private StringField tokenSecret;

	private StringField refreshToken;

	private StringField verificationToken;

	private DateTimeField queriableExpiration;

	/**
	 * Calls super first because _implementation, which setItemType configures, is inherited and
	 * must be in place once the super constructor returns.
	 */
	public AppCredsQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("AppCreds", "com.ibm.team.repository.auth");
	}

	/**
	 * Returning StringField where the interface declares IStringField is legal only because
	 * StringField narrows that type; the same applies to every getter here.
	 */
	public StringField appUrl() {
		return this.appUrl;
	}

	public StringField appId() {
		return this.appId;
	}

	public StringField principalId() {
		return this.principalId;
	}

	public StringField principalContext() {
		return this.principalContext;
	}

	public StringField tokenScheme() {
		return this.tokenScheme;
	}

	public StringField accessToken() {
		return this.accessToken;
	}

	public StringField tokenSecret() {
		return this.tokenSecret;
	}

	public StringField refreshToken() {
		return this.refreshToken;
	}

	public StringField verificationToken() {
		return this.verificationToken;
	}

	public DateTimeField queriableExpiration() {
		return this.queriableExpiration;
	}

	/**
	 * Runs the inherited registration first, so base item fields come before these in
	 * allFieldNames. Each attribute is built on the shared _implementation, its name is appended
	 * to allFieldNames, and the field is stored in allFields under that same name, so the string
	 * must match in all three places. allReferenceNames is left untouched because every property
	 * here is a plain field.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		appUrl = new StringField(_implementation, "appUrl");
		allFieldNames.add("appUrl");
		allFields.put("appUrl", appUrl);
		appId = new StringField(_implementation, "appId");
		allFieldNames.add("appId");
		allFields.put("appId", appId);
		principalId = new StringField(_implementation, "principalId");
		allFieldNames.add("principalId");
		allFields.put("principalId", principalId);
		principalContext = new StringField(_implementation, "principalContext");
		allFieldNames.add("principalContext");
		allFields.put("principalContext", principalContext);
		tokenScheme = new StringField(_implementation, "tokenScheme");
		allFieldNames.add("tokenScheme");
		allFields.put("tokenScheme", tokenScheme);
		accessToken = new StringField(_implementation, "accessToken");
		allFieldNames.add("accessToken");
		allFields.put("accessToken", accessToken);
		tokenSecret = new StringField(_implementation, "tokenSecret");
		allFieldNames.add("tokenSecret");
		allFields.put("tokenSecret", tokenSecret);
		refreshToken = new StringField(_implementation, "refreshToken");
		allFieldNames.add("refreshToken");
		allFields.put("refreshToken", refreshToken);
		verificationToken = new StringField(_implementation, "verificationToken");
		allFieldNames.add("verificationToken");
		allFields.put("verificationToken", verificationToken);
		// The expiration is the only date-time field; the other nine are string fields.
		queriableExpiration = new DateTimeField(_implementation, "queriableExpiration");
		allFieldNames.add("queriableExpiration");
		allFields.put("queriableExpiration", queriableExpiration);
	}
}
