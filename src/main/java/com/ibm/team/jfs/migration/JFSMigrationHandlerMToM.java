/*
 * Migration handler that defines no mappings and overrides no save hooks.
 */
package com.ibm.team.jfs.migration;

import com.ibm.team.repository.migration.AbstractMigrationHandler;

public class JFSMigrationHandlerMToM extends AbstractMigrationHandler {

    @Override
    protected void initializeMapping() {
    }

}
