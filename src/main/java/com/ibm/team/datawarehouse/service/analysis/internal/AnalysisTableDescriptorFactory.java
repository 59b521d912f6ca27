/*
 * Registers one analysis-results fact table in the data warehouse. It first builds six column
 * descriptors, then sets a reference on the build result column and summing aggregation on the
 * three counts, and only then creates the table from them. The build result column points into the
 * build snapshot's results table, and the component column is flagged both queryable and as a
 * parameter.
 */
package com.ibm.team.datawarehouse.service.analysis.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldFlags;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.datawarehouse.service.analysis.IAnalysisSnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class AnalysisTableDescriptorFactory extends AbstractTableDescriptorFactory {

    @Override
    protected void createTableDescriptors() throws TeamRepositoryException {
        // This descriptor is used twice: as a column and as the table's key argument below.
        IFieldDescriptor componentFactId = createFieldDescriptor("FACT_ID", FieldKind.LONG, //$NON-NLS-1$
                FieldFlags.DEFAULT);
        IFieldDescriptor buildResultId = createFieldDescriptor(IAnalysisSnapshotService.BUILD_RESULT_ID_COLUMN,
                FieldKind.LONG, FieldFlags.QUERYABLE);
        IFieldDescriptor component = createFieldDescriptor(IAnalysisSnapshotService.COMPONENT_COLUMN, FieldKind.STRING,
                FieldFlags.QUERYABLE | FieldFlags.PARAMETER);
        IFieldDescriptor analysisErrorCount = createFieldDescriptor(IAnalysisSnapshotService.ANALYSIS_ERROR_COUNT_COLUMN,
                FieldKind.INTEGER, FieldFlags.SELECT);
        IFieldDescriptor analysisWarningCount = createFieldDescriptor(IAnalysisSnapshotService.ANALYSIS_WARNING_COUNT_COLUMN,
                FieldKind.INTEGER, FieldFlags.SELECT);
        IFieldDescriptor analysisInfoCount = createFieldDescriptor(IAnalysisSnapshotService.ANALYSIS_INFO_COUNT_COLUMN,
                FieldKind.INTEGER, FieldFlags.SELECT);

        // Links build result ids to the BUILD_RESULTS table of the BUILD_SNAPSHOT snapshot.
        buildResultId.setReference(getTableDescriptor("BUILD_SNAPSHOT", //$NON-NLS-1$
                "BUILD_RESULTS")); //$NON-NLS-1$
        // Counts add when rows are grouped; for example, components with 3 and 4 errors give 7 for
        // their build.
        analysisErrorCount.setAggregationKind(AggregationKind.SUM);
        analysisWarningCount.setAggregationKind(AggregationKind.SUM);
        analysisInfoCount.setAggregationKind(AggregationKind.SUM);

        createTableDescriptor(IAnalysisSnapshotService.ANALYSIS_RESULTS_FACT,
                new IFieldDescriptor[] { componentFactId, buildResultId, component, analysisErrorCount,
                        analysisWarningCount, analysisInfoCount },
                componentFactId);
    }
}
