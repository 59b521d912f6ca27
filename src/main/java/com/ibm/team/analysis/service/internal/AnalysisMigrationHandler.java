/*
 * Sets up repository migration for analysis data by supplying the old namespace prefix and URI,
 * and decides which item types are imported.
 */
package com.ibm.team.analysis.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractMigrationHandler;

public class AnalysisMigrationHandler extends AbstractMigrationHandler {

    @Override
    protected void initializeMapping() {
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.AbstractMigrationHandler#initializeNamespaceMapping()
     */
    @Override
    public void initializeNamespaceMapping() {
        setOldNamespacePrefix("AnalysisDataModel.analysis");
        setOldNamespaceURI("http://www.ibm.com/team/analysis/data");
    }
    
    /**
     * AnalysisContributions are not imported during migration.
     */
    @Override
    public boolean shouldImportItem(String itemType, String itemId)
            throws TeamRepositoryException {
        // The match is exact and case-sensitive, so a type spelled "analysisContribution" would
        // still be imported.
        if (itemType.equals("AnalysisContribution"))
        {
            return false;
        }
        // Every other item type is imported, whatever its itemId.
        return true;
    }
}
