/*
 * Turns the static-analysis contributions attached to a build result into per-component rows of
 * the analysis results fact table. The build-result overload of updateSnapshot asks the build
 * service for contributions of the analysis extended type and fetches each one's extended item. It
 * sums the error, warning and info counts by component name into a map, then writes one row per
 * component with consecutive fact ids. The no-argument updateSnapshot writes nothing, and
 * migrateData accepts only versions "0.8" and "1.0".
 */
package com.ibm.team.datawarehouse.service.analysis.internal;

import com.ibm.team.analysis.common.IAnalysisContribution;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.analysis.IAnalysisSnapshotService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

public class AnalysisSnapshotService extends AbstractSnapshotService implements IAnalysisSnapshotService {

    @Override
    protected String getSnapshotName() {
        return SNAPSHOT_NAME;
    }

    @Override
    public boolean migrateData(String tableName, IWritableDataRow dataRow, Map<String, Object> dataMap, String version)
            throws TeamRepositoryException {
        // Maps the stored version to a level: "0.8" gives 1, "1.0" gives 2, and any other string
        // stays 0 and is rejected. Both accepted versions return true without touching the row or
        // the map, and the version must not be null.
        int v = 0;
        if (version.equals("0.8")) { //$NON-NLS-1$
            v = 1;
        } else if (version.equals("1.0")) { //$NON-NLS-1$
            v = 2;
        }

        if (v < 1) {
            // unsupported version
            return false;
        }

        // no migration needed
        return true;
    }

    /**
     * Rows are produced only by the build-result overload below, so a general snapshot pass leaves
     * the table unchanged.
     */
    @Override
    public void updateSnapshot() throws TeamRepositoryException {
        // do nothing
    }

    @Override
    public void updateSnapshot(long buildResultFactId, IBuildResult buildResult, IBuildResult previousBuildResult)
            throws TeamRepositoryException {
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResult,
                new String[] { IAnalysisContribution.EXTENDED_CONTRIBUTION_TYPE_ID });

        // Keyed by component name so that several contributions from one component add into a
        // single row; for example, two "core" contributions with 3 and 2 errors give one row with
        // 5 errors.
        Map<String, BuildAnalysisResults> buildResultsMap = new HashMap<String, BuildAnalysisResults>();
        for (IBuildResultContribution contribution : contributions) {
            String component = contribution.getComponentName();
            // Null and empty component names fall into one shared "Unassigned" group.
            if (component == null || component.length() == 0) {
                component = "Unassigned"; //$NON-NLS-1$
            }

            IItemHandle extendedContributionHandle = contribution.getExtendedContribution();
            if (extendedContributionHandle != null) {
                // A contribution is skipped without error when its handle is null, when the fetch
                // does not return exactly one item, or when that item is not an analysis
                // contribution.
                IItem[] items = fetchItems(new IItemHandle[] { extendedContributionHandle }, null);
                if (items.length == 1) {
                    IItem extendedContribution = items[0];
                    if (extendedContribution instanceof IAnalysisContribution) {
                        IAnalysisContribution analysisContribution = (IAnalysisContribution) extendedContribution;
                        updateBuildAnalysisSnasphot(analysisContribution, component, buildResultsMap);
                    }
                }
            }
        }

        // Runs even when nothing was collected; the insert then returns before touching the table.
        insertBuildAnalysisResults(buildResultFactId, buildResultsMap);
    }

    private void updateBuildAnalysisSnasphot(IAnalysisContribution analysisContribution, String component,
            Map<String, BuildAnalysisResults> buildResultsMap) {
        BuildAnalysisResults buildResults = getBuildAnalysisResults(component, buildResultsMap);
        // Counts accumulate into plain ints, adding onto whatever earlier contributions for the
        // same component put there.
        buildResults.analysisErrors += analysisContribution.getErrorCount();
        buildResults.analysisWarnings += analysisContribution.getWarningCount();
        buildResults.analysisInfos += analysisContribution.getInfoCount();
    }

    private void insertBuildAnalysisResults(long buildResultFactId, Map<String, BuildAnalysisResults> buildResultsMap)
            throws TeamRepositoryException {
        // With no collected components, no rows are written and no fact id is requested.
        if (buildResultsMap.isEmpty()) {
            return;
        }

        ITableDescriptor table = getTableDescriptor(IAnalysisSnapshotService.ANALYSIS_RESULTS_FACT);
        // A one-element array lets the per-row helper advance a counter shared across the loop, so
        // ids stay consecutive. For example, if the next id is 40 and there are three components,
        // the rows get 40, 41 and 42. Because the map is a HashMap, which component gets which id
        // is not fixed.
        long[] nextComponentFactId = new long[] { getNextFactId(table) };
        for (Map.Entry<String, BuildAnalysisResults> entry : buildResultsMap.entrySet()) {
            String component = entry.getKey();
            BuildAnalysisResults buildResults = entry.getValue();
            insertBuildAnalysisResultsFact(nextComponentFactId, buildResultFactId, component,
                    buildResults.analysisErrors, buildResults.analysisWarnings, buildResults.analysisInfos);
        }
    }

    private void insertBuildAnalysisResultsFact(long[] nextFactId, long buildResultFactId, String component,
            int analysisErrors, int analysisWarnings, int analysisInfos) throws TeamRepositoryException {
        ITableDescriptor table = getTableDescriptor(IAnalysisSnapshotService.ANALYSIS_RESULTS_FACT);
        IWritableDataRow record = createTableRecord(table);
        // The literal must match the key field name declared in the table factory.
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong(IAnalysisSnapshotService.BUILD_RESULT_ID_COLUMN, buildResultFactId);
        record.setString(IAnalysisSnapshotService.COMPONENT_COLUMN, component);
        record.setInt(IAnalysisSnapshotService.ANALYSIS_ERROR_COUNT_COLUMN, analysisErrors);
        record.setInt(IAnalysisSnapshotService.ANALYSIS_WARNING_COUNT_COLUMN, analysisWarnings);
        record.setInt(IAnalysisSnapshotService.ANALYSIS_INFO_COUNT_COLUMN, analysisInfos);
        storeTableRecord(table, record);
        // Advanced only after the row is stored, so the next component gets the following id.
        nextFactId[0] += 1;
    }

    /**
     * Get-or-create, so the first contribution for a component starts from zeroed totals.
     */
    private BuildAnalysisResults getBuildAnalysisResults(String component, Map<String, BuildAnalysisResults> buildResultsMap) {
        BuildAnalysisResults buildResults = buildResultsMap.get(component);
        if (buildResults == null) {
            buildResults = new BuildAnalysisResults();
            buildResultsMap.put(component, buildResults);
        }

        return buildResults;
    }

    /**
     * Mutable running totals for one component; every count starts at zero.
     */
    private static class BuildAnalysisResults {
        public int analysisErrors = 0;
        public int analysisWarnings = 0;
        public int analysisInfos = 0;
    }
}
