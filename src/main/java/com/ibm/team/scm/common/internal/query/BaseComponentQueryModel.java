package com.ibm.team.scm.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.scm.common.internal.query.impl.ComponentQueryModelImpl;

/**
 * The query model of components.
 */
public interface BaseComponentQueryModel extends BaseAuditableQueryModel {

	interface ComponentQueryModel extends BaseComponentQueryModel, ISingleItemQueryModel {
		ComponentQueryModel ROOT = new ComponentQueryModelImpl(null, null);
	}
}
