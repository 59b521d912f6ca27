/*
 * Declares the query model for AppCreds items. Each method returns a typed field handle for
 * building query conditions: nine string fields and one date-time field, added on top of the base
 * simple-item query model. A single-item variant and a many-item variant share these fields, and
 * the single-item variant exposes a shared ROOT instance.
 */
package com.ibm.team.repository.internal.auth.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.auth.model.query.impl.AppCredsQueryModelImpl;

public interface BaseAppCredsQueryModel extends BaseSimpleItemQueryModel {

	public interface AppCredsQueryModel extends BaseAppCredsQueryModel, ISingleItemQueryModel {
		/**
		 * This is one instance, created when the interface is initialised, with a null extent and
		 * a null field name; as a static constant it is the same object for every caller.
		 */
		static final AppCredsQueryModel ROOT = new AppCredsQueryModelImpl(null, null);
	}

	/**
	 * Adds no members of its own; it only joins the AppCreds fields to the many-item query model
	 * contract.
	 */
	public interface ManyAppCredsQueryModel extends BaseAppCredsQueryModel, IManyItemQueryModel {
	}

	IStringField appUrl();

	IStringField appId();

	IStringField principalId();

	IStringField principalContext();

	IStringField tokenScheme();

	IStringField accessToken();

	IStringField tokenSecret();

	IStringField refreshToken();

	IStringField verificationToken();

	IDateTimeField queriableExpiration();
}
