package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;

/**
 * Interface for listeners that are notified of migration status changes
 */
public interface IMigrationStatusChangeListener {
        
        /**
         * @param name the listener name
         */
        public void setName(String name);
        
        /**
         * @return the listener name
         */
        public String getName();
        
        /**
         * Called when the migration status of a component changes
         * @param componentId
         * @param state
         */
        public void migrationStatusChanged(String componentId, final MigrationState state);
}
