package com.ibm.team.repository.migration.internal.applicationmigration;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
* A lightweight, stateless reference to an {@link ApplicationMigrationStatus}
*/
public interface IApplicationMigrationStatusHandle extends ISimpleItemHandle {
}
