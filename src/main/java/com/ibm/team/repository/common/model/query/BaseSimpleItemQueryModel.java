package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * The query model of simple items.
 */
public interface BaseSimpleItemQueryModel extends BaseAuditableQueryModel {

	/**
	 * The model of one SimpleItem.
	 */
	interface SimpleItemQueryModel extends BaseSimpleItemQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the SimpleItem items
		 */
		SimpleItemQueryModel ROOT = new SimpleItemQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of SimpleItem.
	 */
	interface ManySimpleItemQueryModel extends BaseSimpleItemQueryModel, IManyItemQueryModel {
	}

}
