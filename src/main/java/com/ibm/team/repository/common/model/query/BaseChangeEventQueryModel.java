package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.ChangeEventQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of change events: what changed, who changed it and when.
 */
public interface BaseChangeEventQueryModel extends BaseItemQueryModel {

	/**
	 * The model of one ChangeEvent.
	 */
	interface ChangeEventQueryModel extends BaseChangeEventQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the ChangeEvent items
		 */
		ChangeEventQueryModel ROOT = new ChangeEventQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of ChangeEvent.
	 */
	interface ManyChangeEventQueryModel extends BaseChangeEventQueryModel, IManyItemQueryModel {
	}

	IStringField eventCategory();

	INumericField eventPriority();

	IDateTimeField eventTime();

	IDateTimeField eventExpiration();

	BaseItemHandleQueryModel.ItemHandleQueryModel item();

	BaseContributorQueryModel.ManyContributorQueryModel eventContributors();

	BaseItemHandleQueryModel.ItemHandleQueryModel eventProcessArea();
}
