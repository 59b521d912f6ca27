/*
 * Picks which team operations process migration removes: only the build-tag change operation when
 * the exported process version is "2", otherwise whatever the inherited helper returns.
 */
package com.ibm.team.build.internal.service.migration;

import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;

public class BuildProcessMigrationHelper extends AbstractProcessMigrationHelper
{
    @Override
    public String[] getTeamOperationsToRemove()
    {
        String processVersion=getExportedVersion("com.ibm.team.process"); //$NON-NLS-1$

        // Calling equals on the literal lets a null version fall through to the superclass case.
        if ("2".equals(processVersion)) //$NON-NLS-1$
        {
            String[] operationsToRemove = new String[]{"com.ibm.team.build.server.changeBuildTag"}; //$NON-NLS-1$
            return operationsToRemove;
        }
        else
        {
            return super.getTeamOperationsToRemove();
        }
    }

}
