/*
 * Defines the coverage results fact table for the data warehouse. Five field descriptors are
 * created, given a reference and aggregation kinds, and then registered together through
 * createTableDescriptor. The build result field is linked to the BUILD_RESULTS table of
 * BUILD_SNAPSHOT, so that descriptor is looked up while this method runs.
 */
package com.ibm.team.datawarehouse.service.coverage.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldFlags;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.datawarehouse.service.coverage.ICoverageSnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class CoverageTableDescriptorFactory extends AbstractTableDescriptorFactory {
	protected void createTableDescriptors() throws TeamRepositoryException {

		/*************************
		 * Coverage Results Fact *
		 *************************/

		IFieldDescriptor coverageResultsFactId   = createFieldDescriptor("FACT_ID", FieldKind.LONG, FieldFlags.DEFAULT); //$NON-NLS-1$
		// This field is flagged QUERYABLE, while the two line counts below carry only SELECT.
		IFieldDescriptor buildResultId           = createFieldDescriptor(ICoverageSnapshotService.BUILD_RESULT_ID_COLUMN, FieldKind.LONG, FieldFlags.QUERYABLE);
		// The bitwise OR combines both flags, so component is queryable and also a parameter.
		IFieldDescriptor component               = createFieldDescriptor(ICoverageSnapshotService.COMPONENT_COLUMN, FieldKind.STRING, FieldFlags.QUERYABLE|FieldFlags.PARAMETER);
		IFieldDescriptor coverableLinesCount     = createFieldDescriptor(ICoverageSnapshotService.COVERABLE_LINES_COUNT_COLUMN, FieldKind.LONG, FieldFlags.SELECT);
		IFieldDescriptor coveredLinesCount       = createFieldDescriptor(ICoverageSnapshotService.COVERED_LINES_COUNT_COLUMN, FieldKind.LONG, FieldFlags.SELECT);

		// Marks each build result id as referring to rows of BUILD_RESULTS in BUILD_SNAPSHOT.
		buildResultId.setReference(getTableDescriptor("BUILD_SNAPSHOT", "BUILD_RESULTS")); //$NON-NLS-1$ //$NON-NLS-2$
		// Both counts aggregate by SUM. For example, rows with 100 and 50 coverable lines give
		// 150.
		coverableLinesCount.setAggregationKind(AggregationKind.SUM);
		coveredLinesCount.setAggregationKind(AggregationKind.SUM);
		// The array fixes the column set and order. The fact id is passed again as the final
		// argument, separate from the list.
		createTableDescriptor(ICoverageSnapshotService.COVERAGE_RESULTS_FACT,
				new IFieldDescriptor[] {coverageResultsFactId, buildResultId, component, coverableLinesCount, coveredLinesCount},
				coverageResultsFactId);
	}
}
