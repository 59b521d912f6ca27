/*
 * Repository migration handler that disables control-character decoding once the inherited mapping
 * is initialized. It excludes operation, role and role-assignment items from import and delegates
 * preSave unchanged.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

public class RepositoryMigrationHandlerM6 extends AbstractRepositoryMigrationHandler {

    public RepositoryMigrationHandlerM6()
    {
        super();
    }

    @Override
    protected void initializeMapping()
    {
        super.initializeMapping();
        dontDecodeControlCharacters();
    }

    @Override
    public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
        // Each of the three excluded types yields false directly; all other item types fall
        // through to the inherited import decision.
        if (!isOperation(itemType) && !isRole(itemType) && !isRoleAssignment(itemType)) {
            return super.shouldImportItem(itemType, itemId);
        }
        return false;
    }

    @Override
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException
    {
        return super.preSave(item, isCurrent, unknownProperties);
    }

}
