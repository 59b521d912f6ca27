package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.ItemQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;

/**
 * The query model of items of every type: their ids, their last change and their extension entries.
 */
public interface BaseItemQueryModel extends IQueryModel {

	/**
	 * The model of one Item.
	 */
	interface ItemQueryModel extends BaseItemQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the Item items
		 */
		ItemQueryModel ROOT = new ItemQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of Item.
	 */
	interface ManyItemQueryModel extends BaseItemQueryModel, IManyItemQueryModel {
	}

	IUUIDField itemId();

	IUUIDField stateId();

	IUUIDField contextId();

	IDateTimeField modified();

	BaseContributorQueryModel.ContributorQueryModel modifiedBy();

	BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

	BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

	BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

	BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

	BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

	BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

	BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

	BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
}
