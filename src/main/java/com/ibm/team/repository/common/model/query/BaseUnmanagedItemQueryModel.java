package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.UnmanagedItemQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * The query model of unmanaged items.
 */
public interface BaseUnmanagedItemQueryModel extends BaseItemQueryModel {

	/**
	 * The model of one UnmanagedItem.
	 */
	interface UnmanagedItemQueryModel extends BaseUnmanagedItemQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the UnmanagedItem items
		 */
		UnmanagedItemQueryModel ROOT = new UnmanagedItemQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of UnmanagedItem.
	 */
	interface ManyUnmanagedItemQueryModel extends BaseUnmanagedItemQueryModel, IManyItemQueryModel {
	}

}
