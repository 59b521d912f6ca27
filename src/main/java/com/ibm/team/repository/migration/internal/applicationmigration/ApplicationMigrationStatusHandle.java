package com.ibm.team.repository.migration.internal.applicationmigration;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
* A reference to an {@link ApplicationMigrationStatus}
*/
public interface ApplicationMigrationStatusHandle extends SimpleItemHandle, IApplicationMigrationStatusHandle {
}
