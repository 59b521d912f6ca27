/*
 * Logs warnings for unknown items met during migration. The first such item also logs one general
 * explanatory warning, and each item then logs a warning naming its "path" string before the base
 * handler takes over.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import org.eclipse.core.runtime.IStatus;

/**
 * Migration handler which logs a warning with the path of each
 * unknown item it encounters.
 */
public class SimpleFileMigrationHandler extends AbstractMigrationHandler {

    /**
     * Per-instance flag, so the general warning appears once for each handler instance, not once
     * per unknown item.
     */
    private boolean fDescriptiveTextLogged = false;
    
    /**
     * Empty, so this handler adds no mappings of its own.
     */
    protected void initializeMapping() {

    }

    public IItem preSave(IItem item, boolean unknown,
            IUnknownProperties unknownProperties)
            throws TeamRepositoryException {
        return super.preSave(item, unknown, unknownProperties);
    }

    public void handleUnknownItem(IDynamicItem dynamicItem, boolean migrateDanglingRepositoryLinks)
            throws TeamRepositoryException {
        
        String path = dynamicItem.getString("path"); //$NON-NLS-1$
        if (!fDescriptiveTextLogged) {
            ProcessMigrationPlugin.getDefault().log(IStatus.WARNING, Messages.getString("SimpleFileMigrationHandler.1")); //$NON-NLS-1$
            fDescriptiveTextLogged = true;
        }
        ProcessMigrationPlugin.getDefault().log(IStatus.WARNING, NLS.bind(Messages.getString("SimpleFileMigrationHandler.2"), path)); //$NON-NLS-1$
        // Called after logging, so the base handler still handles the item once its path is
        // recorded.
        super.handleUnknownItem(dynamicItem, migrateDanglingRepositoryLinks);
    }

}
