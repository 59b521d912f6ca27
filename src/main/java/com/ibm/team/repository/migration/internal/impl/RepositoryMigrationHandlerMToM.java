/*
 * Repository migration handler whose shouldImportItem override only delegates, so the inherited
 * import decision stays unchanged.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

public class RepositoryMigrationHandlerMToM extends AbstractRepositoryMigrationHandler {

    @Override
    public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
        return super.shouldImportItem(itemType, itemId);
    }
}
