package com.ibm.team.repository.internal.discovery.model.query;

import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.discovery.model.query.impl.ServiceContributionResourceQueryModelImpl;

/**
 * A base interface for the query model for items of type "ServiceContributionResource"
 */
public interface BaseServiceContributionResourceQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * An interface for a single ServiceContributionResource
	 */
	public interface ServiceContributionResourceQueryModel extends BaseServiceContributionResourceQueryModel, ISingleItemQueryModel {

		/**
		 * The root of the query model 
		 */
		public static final ServiceContributionResourceQueryModel ROOT = new ServiceContributionResourceQueryModelImpl(null, null);
	}

	/**
	 * An interface for a collection of ServiceContributionResource
	 */
	public interface ManyServiceContributionResourceQueryModel extends BaseServiceContributionResourceQueryModel, IManyItemQueryModel {

	}

	/**
	 * Gets the query for the property "appName"
	 * 
	 * @return the query model
	 */
	IStringField appName();

	/**
	 * Gets the query for the property "appId"
	 * 
	 * @return the query model
	 */
	IStringField appId();

	/**
	 * Gets the query for the property "url"
	 * 
	 * @return the query model
	 */
	IStringField url();

	/**
	 * Gets the query for the reference property "services"
	 * 
	 * @return the query model
	 */
	BaseServiceDescriptionQueryModel.ManyServiceDescriptionQueryModel services();

	/**
	 * Gets the query for the reference property "bigDecimalExtensions"
	 * 
	 * @return the query model
	 */
	BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

	/**
	 * Gets the query for the reference property "booleanExtensions"
	 * 
	 * @return the query model
	 */
	BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

	/**
	 * Gets the query for the reference property "intExtensions"
	 * 
	 * @return the query model
	 */
	BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

	/**
	 * Gets the query for the reference property "largeStringExtensions"
	 * 
	 * @return the query model
	 */
	BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

	/**
	 * Gets the query for the reference property "longExtensions"
	 * 
	 * @return the query model
	 */
	BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

	/**
	 * Gets the query for the reference property "mediumStringExtensions"
	 * 
	 * @return the query model
	 */
	BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

	/**
	 * Gets the query for the reference property "stringExtensions"
	 * 
	 * @return the query model
	 */
	BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

	/**
	 * Gets the query for the reference property "timestampExtensions"
	 * 
	 * @return the query model
	 */
	BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

}
