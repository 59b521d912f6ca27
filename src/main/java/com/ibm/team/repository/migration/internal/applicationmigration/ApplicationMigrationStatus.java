/*
 * Declares the persisted item that tracks one application's migration: id, name, MigrationState,
 * error text and start time, each with get, set, unset and isSet accessors. ITEM_TYPE is looked up
 * from the item type registry using the model class name and the same namespace as
 * ApplicationmigrationPackage.eNS_URI.
 */
package com.ibm.team.repository.migration.internal.applicationmigration;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.migration.IApplicationMigrationStatus;

import java.sql.Timestamp;

public interface ApplicationMigrationStatus extends SimpleItem, ApplicationMigrationStatusHandle,IApplicationMigrationStatus {
	public final static IItemType ITEM_TYPE =
		IItemType.IRegistry.INSTANCE.getItemType(
			ApplicationmigrationPackage.eINSTANCE.getApplicationMigrationStatus().getName(),
			"com.ibm.team.applicationmigration");

	public String getApplicationId();

	public void setApplicationId(String value);

	public void unsetApplicationId();

	public boolean isSetApplicationId();

	public String getApplicationName();

	public void setApplicationName(String value);

	public void unsetApplicationName();

	public boolean isSetApplicationName();

	/**
	 * Following the usual EMF pattern, unset clears the attribute and isSet tells an unset state
	 * apart from a state that holds a literal.
	 */
	public MigrationState getMigrationState();

	public void setMigrationState(MigrationState value);

	public void unsetMigrationState();

	public boolean isSetMigrationState();

	public String getErrors();

	public void setErrors(String value);

	public void unsetErrors();

	public boolean isSetErrors();

	public Timestamp getStartTime();

	public void setStartTime(Timestamp value);

	public void unsetStartTime();

	public boolean isSetStartTime();

}
