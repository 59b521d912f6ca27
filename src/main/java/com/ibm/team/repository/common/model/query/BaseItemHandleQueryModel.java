package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * The query model of references to items of any type.
 */
public interface BaseItemHandleQueryModel extends BaseItemQueryModel {

	/**
	 * The model of one ItemHandle.
	 */
	interface ItemHandleQueryModel extends BaseItemHandleQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the ItemHandle items
		 */
		ItemHandleQueryModel ROOT = new ItemHandleQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of ItemHandle.
	 */
	interface ManyItemHandleQueryModel extends BaseItemHandleQueryModel, IManyItemQueryModel {
	}

}
