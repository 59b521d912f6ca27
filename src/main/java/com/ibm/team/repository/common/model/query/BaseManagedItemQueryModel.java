package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.ManagedItemQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * The query model of managed items.
 */
public interface BaseManagedItemQueryModel extends BaseItemQueryModel {

	/**
	 * The model of one ManagedItem.
	 */
	interface ManagedItemQueryModel extends BaseManagedItemQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the ManagedItem items
		 */
		ManagedItemQueryModel ROOT = new ManagedItemQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of ManagedItem.
	 */
	interface ManyManagedItemQueryModel extends BaseManagedItemQueryModel, IManyItemQueryModel {
	}

}
