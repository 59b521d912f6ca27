/*
 * Describes to the data warehouse the SCM tables that reports can query: two dimension tables,
 * stream and component, and two fact tables, text-file change metrics and stream totals.
 * createTableDescriptors builds the dimensions first and hands them to both fact builders, which
 * point their STREAM_ID and COMPONENT_ID fields at them and point time, project area and team area
 * fields at tables looked up under COMMON_SNAPSHOT. Every measure in both fact tables is summed on
 * aggregation. Dimensions read from the RIODS schema and facts from the RIDW schema.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ScmRemoteTableDescriptorFactory extends AbstractTableDescriptorFactory {

	
	/**
	 * The dimensions must be built before the facts, because both fact builders take the stream
	 * and component descriptors as arguments to set their references.
	 */
	protected void createTableDescriptors() throws TeamRepositoryException {
	    ITableDescriptor streamDimensionTable = createStreamDimension();
	    ITableDescriptor componentDimensionTable = createComponentDimension();
	    createChangesFact(streamDimensionTable, componentDimensionTable);
	    createTotalsFact(streamDimensionTable, componentDimensionTable);
	}

	private ITableDescriptor createStreamDimension() throws TeamRepositoryException {
		// FILE_STREAM_ID is both the first field and the table's key field, and it is the column
		// read by the fact tables' STREAM_ID fields, so fact rows join to this table on it. The
		// item UUID comes from column EXTERNAL_KEY2 and the display name from NAME.
		IFieldDescriptor streamKey = createFieldDescriptor ("FILE_STREAM_ID", "FILE_STREAM_ID", FieldKind.LONG, 0);
		IFieldDescriptor streamItemId = createFieldDescriptor ("STREAM_ITEMID", "EXTERNAL_KEY2", FieldKind.UUID, 1);
	 	IFieldDescriptor streamName = createFieldDescriptor ("STREAM_NAME", "NAME", FieldKind.STRING, 3);
	    ITableDescriptor streamDimensionTable = createTableDescriptor(
	    		"STREAM", 
	    		"FILE_STREAM", 
	    		"RIODS.FILE_STREAM", 
	    		new IFieldDescriptor[] {
	    			streamKey,
	    			streamItemId,
	    			streamName
	    		},
	    		streamKey);
		return streamDimensionTable;
	}

	private ITableDescriptor createComponentDimension() throws TeamRepositoryException {
		// Mirrors the stream dimension: COMPONENT_ID is the key and the join column for fact rows,
		// with the UUID in EXTERNAL_KEY2 and the name in NAME.
		IFieldDescriptor componentKey = createFieldDescriptor ("COMPONENT_ID", "COMPONENT_ID", FieldKind.LONG, 0);
		IFieldDescriptor componentItemId = createFieldDescriptor ("COMPONENT_ITEMID", "EXTERNAL_KEY2", FieldKind.UUID, 1);
	 	IFieldDescriptor componentName = createFieldDescriptor ("COMPONENT_NAME", "NAME", FieldKind.STRING, 3);
	    ITableDescriptor componentDimensionTable = createTableDescriptor(
	    		"COMPONENT", 
	    		"COMPONENT", 
	    		"RIODS.COMPONENT", 
	    		new IFieldDescriptor[] {
	    			componentKey,
	    			componentItemId,
	    			componentName
	    		},
	    		componentKey);
		return componentDimensionTable;
	}

	private ITableDescriptor createChangesFact(ITableDescriptor streamDimensionTable, ITableDescriptor componentDimensionTable) throws TeamRepositoryException {
		// Each field maps a report field name to a column of RIDW.F_TEXT_FILE_CHANGE_METRICS; the
		// time field is named TIME_ID but reads column DATE_ID, and the project and team area
		// fields read PROJECT_ID and TEAM_ID.
		IFieldDescriptor chngTimeId = createFieldDescriptor("TIME_ID","DATE_ID", FieldKind.LONG, 1);
		IFieldDescriptor chngProjectAreaId = createFieldDescriptor("PROJECT_AREA_ID", "PROJECT_ID", FieldKind.LONG, 1);
		IFieldDescriptor chngTeamAreaId = createFieldDescriptor("TEAM_AREA_ID", "TEAM_ID", FieldKind.LONG, 1);
		IFieldDescriptor chngStreamId = createFieldDescriptor("STREAM_ID", "FILE_STREAM_ID", FieldKind.LONG, 1);			
		IFieldDescriptor chngComponentId = createFieldDescriptor("COMPONENT_ID", "COMPONENT_ID", FieldKind.LONG, 1);			
		IFieldDescriptor chngChangeSetAdditionCount = createFieldDescriptor ("CHANGE_SET_ADDITION_COUNT", "CHANGE_SET_ADDITION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngChangeSetDeletionCount = createFieldDescriptor ("CHANGE_SET_DELETION_COUNT", "CHANGE_SET_DELETION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngFileAdditionCount = createFieldDescriptor ("FILE_ADDITION_COUNT", "FILE_ADDITION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngFileDeletionCount = createFieldDescriptor ("FILE_DELETION_COUNT", "FILE_DELETION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngFileModificationCount = createFieldDescriptor ("FILE_MODIFICATION_COUNT", "FILE_MODIFICATION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngFolderAdditionCount = createFieldDescriptor ("FOLDER_ADDITION_COUNT", "FOLDER_ADDITION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngFolderDeletionCount = createFieldDescriptor ("FOLDER_DELETION_COUNT", "FOLDER_DELETION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngFolderModificationCount = createFieldDescriptor ("FOLDER_MODIFICATION_COUNT", "FOLDER_MODIFICATION_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor chngSizeIncrease = createFieldDescriptor ("SIZE_INCREASE", "SIZE_INCREASE", FieldKind.LONG, 4);
		IFieldDescriptor chngSizeDecrease = createFieldDescriptor ("SIZE_DECREASE", "SIZE_DECREASE", FieldKind.LONG, 4);
		
		// Time, project area and team area resolve to shared tables by the name pair
		// COMMON_SNAPSHOT plus TIME, PROJECT_AREA or TEAM_AREA, while stream and component use the
		// descriptors built in this class.
		chngTimeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
		chngProjectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		chngTeamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		chngStreamId.setReference(streamDimensionTable);
		chngComponentId.setReference(componentDimensionTable);
		
		// Summing means a report grouped over several rows adds their values: two rows with
		// FILE_ADDITION_COUNT 3 and 5 give 8. Increases and decreases are separate measures, such
		// as SIZE_INCREASE and SIZE_DECREASE, so each is summed on its own rather than as one net
		// value.
		chngChangeSetAdditionCount.setAggregationKind(AggregationKind.SUM);
		chngChangeSetDeletionCount.setAggregationKind(AggregationKind.SUM);
		chngFileAdditionCount.setAggregationKind(AggregationKind.SUM);
		chngFileDeletionCount.setAggregationKind(AggregationKind.SUM);
		chngFileModificationCount.setAggregationKind(AggregationKind.SUM);
		chngFolderAdditionCount.setAggregationKind(AggregationKind.SUM);
		chngFolderDeletionCount.setAggregationKind(AggregationKind.SUM);
		chngFolderModificationCount.setAggregationKind(AggregationKind.SUM);
		chngSizeIncrease.setAggregationKind(AggregationKind.SUM);
		chngSizeDecrease.setAggregationKind(AggregationKind.SUM);
		
	    // Fact tables pass null as the last argument where the dimension tables pass their key
	    // field.
	    ITableDescriptor changeFactTable = createTableDescriptor(
	    		"CHANGE", 
	    		"F_TEXT_FILE_CHANGE_METRICS", 
	    		"RIDW.F_TEXT_FILE_CHANGE_METRICS", 
	    		new IFieldDescriptor[] {
	    			chngTimeId,
	    			chngProjectAreaId,
	    			chngTeamAreaId,
	    			chngStreamId,
	    			chngComponentId,
	    			chngChangeSetAdditionCount,
	    			chngChangeSetDeletionCount,
	    			chngFileAdditionCount,
	    			chngFileDeletionCount,
	    			chngFileModificationCount,
	    			chngFolderAdditionCount,
	    			chngFolderDeletionCount,
	    			chngFolderModificationCount,
	    			chngSizeIncrease,
	    			chngSizeDecrease
	    		}, 
	    		null);
		return changeFactTable;
	}

	private ITableDescriptor createTotalsFact(ITableDescriptor streamDimensionTable, ITableDescriptor componentDimensionTable) throws TeamRepositoryException {
		// Uses the same five reference fields and columns as the change fact, so both facts can be
		// sliced by the same time, area, stream and component values.
		IFieldDescriptor totalsTimeId = createFieldDescriptor("TIME_ID","DATE_ID",FieldKind.LONG, 1);
		IFieldDescriptor totalsProjectAreaId = createFieldDescriptor("PROJECT_AREA_ID", "PROJECT_ID", FieldKind.LONG, 1);
		IFieldDescriptor totalsTeamAreaId = createFieldDescriptor("TEAM_AREA_ID", "TEAM_ID", FieldKind.LONG, 1);
		IFieldDescriptor totalsStreamId = createFieldDescriptor("STREAM_ID", "FILE_STREAM_ID", FieldKind.LONG, 1);			
		IFieldDescriptor totalsComponentId = createFieldDescriptor("COMPONENT_ID", "COMPONENT_ID", FieldKind.LONG, 1);			
		IFieldDescriptor totalsVersionableCount = createFieldDescriptor ("ITEM_COUNT", "TOTALS_ITEM_COUNT", FieldKind.LONG, 4);
		IFieldDescriptor totalsCompressedContent = createFieldDescriptor ("CONTENT_SIZE_COMPRESSED", "TOTALS_CONTENT_COMPRESSED_SUM", FieldKind.LONG, 4);
		IFieldDescriptor totalsUncompressedContent = createFieldDescriptor ("CONTENT_SIZE_UNCOMPRESSED", "TOTALS_CONTENT_UNCOMPRESSE_SUM", FieldKind.LONG, 4);
		
		totalsTimeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
		totalsProjectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		totalsTeamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		totalsStreamId.setReference(streamDimensionTable);			
		totalsComponentId.setReference(componentDimensionTable);			
	    
		// Totals are added across the rows of a group; for example, two component rows in one
		// stream with ITEM_COUNT 100 and 40 give 140 for that stream.
		totalsVersionableCount.setAggregationKind(AggregationKind.SUM);
		totalsCompressedContent.setAggregationKind(AggregationKind.SUM);
		totalsUncompressedContent.setAggregationKind(AggregationKind.SUM);
		
	    ITableDescriptor totalsFactTable = createTableDescriptor(
	    		"TOTALS", 
	    		"F_FILE_STREAM_METRICS", 
	    		"RIDW.F_FILE_STREAM_METRICS", 
	    		new IFieldDescriptor[] {
	    			totalsTimeId,
	    			totalsProjectAreaId,
	    			totalsTeamAreaId,
	    			totalsStreamId,
	    			totalsComponentId,
	    			totalsVersionableCount,
	    			totalsCompressedContent,
	    			totalsUncompressedContent
	    		}, 
	    		null);
		return totalsFactTable;
	}

}
