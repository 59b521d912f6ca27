/*
 * Adjusts items while exported data is imported. initializeMapping turns the exported data's
 * version string into a number. For version 1 data, preSave then gives items with no context id
 * the public context and returns them without the inherited pre-save handling. A null or
 * unrecognised version counts as newest and always goes to the superclass. initializeMapping must
 * run first, because the field's default of 0 would act like version 1.
 */
package com.ibm.team.scm.svn.service.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

public class SVNMigrationHandler extends AbstractMigrationHandler {

    private static final int V2 = 2;
    private static final int V1 = 1;
    private int exportedVersion;
    
    protected void initializeMapping() {
        String importing = getVersionOfExportedData();
        if(importing == null) {
            exportedVersion = Integer.MAX_VALUE;
        } else if(importing.equals("1")) { //$NON-NLS-1$
            exportedVersion = V1;
        } else if(importing.equals("2")) { //$NON-NLS-1$
            exportedVersion = V2;
        }
        else {
            exportedVersion = Integer.MAX_VALUE;
        }
    }
        
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // Only version 1 data qualifies: "1" gives 1 < 2, while "2" or null give 2 or MAX_VALUE
        // and fall through to super.
        if (exportedVersion < V2 && item.getContextId() == null) {
            item.setContextId(IContext.PUBLIC);
            return item;
        }

        return super.preSave(item, isCurrent, unknownProperties);
    }

}
