package com.ibm.team.repository.migration.internal.applicationmigration.query;

import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.migration.internal.applicationmigration.query.impl.ApplicationMigrationStatusQueryModelImpl;

/**
 * Base query model definition.
 */
public interface BaseApplicationMigrationStatusQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * Represents a single application migration status item in a query AST.
	 */
	interface ApplicationMigrationStatusQueryModel extends BaseApplicationMigrationStatusQueryModel, ISingleItemQueryModel {
		// The root query attribute
		ApplicationMigrationStatusQueryModel ROOT = new ApplicationMigrationStatusQueryModelImpl(null, null);
	}

	/**
	 * Represents multiple application migration status items in a query AST.
	 */
	interface ManyApplicationMigrationStatusQueryModel extends BaseApplicationMigrationStatusQueryModel, IManyItemQueryModel {
	}

	/**
	 * Accesses the application id.
	 */
	IStringField applicationId();

	/**
	 * Accesses the application name.
	 */
	IStringField applicationName();

	/**
	 * Accesses the migration state.
	 */
	IEnumField migrationState();

	/**
	 * Accesses the start time.
	 */
	IDateTimeField startTime();

	/**
	 * Accesses the big decimal extensions.
	 */
	BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

	/**
	 * Accesses the boolean extensions.
	 */
	BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

	/**
	 * Accesses the int extensions.
	 */
	BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

	/**
	 * Accesses the large string extensions.
	 */
	BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

	/**
	 * Accesses the long extensions.
	 */
	BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

	/**
	 * Accesses the medium string extensions.
	 */
	BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

	/**
	 * Accesses the string extensions.
	 */
	BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

	/**
	 * Accesses the timestamp extensions.
	 */
	BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
