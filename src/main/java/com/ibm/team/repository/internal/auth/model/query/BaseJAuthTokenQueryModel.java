/*
 * Declares the query model for JAuthToken items, with three string fields and one date-time field
 * for query conditions. It follows the same single-item and many-item split as the AppCreds model,
 * and the single-item variant holds a shared ROOT instance built with a null extent and a null
 * field name.
 */
package com.ibm.team.repository.internal.auth.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.auth.model.query.impl.JAuthTokenQueryModelImpl;

public interface BaseJAuthTokenQueryModel extends BaseSimpleItemQueryModel {

	public interface JAuthTokenQueryModel extends BaseJAuthTokenQueryModel, ISingleItemQueryModel {
		static final JAuthTokenQueryModel ROOT = new JAuthTokenQueryModelImpl(null, null);
	}

	public interface ManyJAuthTokenQueryModel extends BaseJAuthTokenQueryModel, IManyItemQueryModel {
	}

	IStringField principalId();

	IStringField tokenId();

	IStringField verificationId();

	IDateTimeField queriableExpiration();
}
