/*
 * Builds the descriptors for the source control warehouse: two dimension tables (STREAM,
 * COMPONENT), two fact tables (CHANGE, TOTALS) and a CHANGE_SET data descriptor, all through
 * helpers inherited from AbstractTableDescriptorFactory. createTableDescriptors drives the steps
 * in a fixed order. Each dimension descriptor is built first and passed to both fact builders, so
 * that their STREAM_ID and COMPONENT_ID fields can point at it. The fact tables also point their
 * time, project area and team area fields at tables looked up by name under COMMON_SNAPSHOT.
 * Numeric measure fields on the fact tables are marked for SUM aggregation.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Creates the table descriptors for the source control ETL
 */
public class ScmTableDescriptorFactory extends AbstractTableDescriptorFactory {
	/**
	 * Entry point called by the inherited factory; every descriptor this class defines is created
	 * here.
	 */
	@Override
	protected void createTableDescriptors() throws TeamRepositoryException {
		// The dimensions must exist before the fact builders run, because their descriptors are
		// the reference targets for the STREAM_ID and COMPONENT_ID fields.
		ITableDescriptor stream = createStreamDimension();
		ITableDescriptor component = createComponentDimension();
		// CHANGE and TOTALS receive the same stream and component instances, so both fact tables
		// reference one shared STREAM table and one shared COMPONENT table.
		createChangesFact(stream, component);
		createTotalsFact(stream, component);
		// CHANGE_SET does not depend on the dimensions and is built through a different helper, so
		// it takes no arguments.
		createChangeSetFact();
	}

	/**
	 * create Stream dimension table
	 * 
	 * @throws TeamRepositoryException
	 */
	private ITableDescriptor createStreamDimension() throws TeamRepositoryException {
		// The item UUID column is listed first and is also passed to createTableDescriptor as its
		// separate last argument.
		IFieldDescriptor sItem = createFieldDescriptor("STREAM_ITEMID", FieldKind.UUID, 0); //$NON-NLS-1$
		IFieldDescriptor sName = createFieldDescriptor("STREAM_NAME", FieldKind.STRING, 3); //$NON-NLS-1$
		IFieldDescriptor sChangeIndex = createFieldDescriptor("COLLECT_DATA", FieldKind.BOOLEAN, 3); //$NON-NLS-1$

		// Field order in the array is the column order handed to the helper; the STREAM_ITEMID
		// descriptor is passed again as the final argument.
		ITableDescriptor result = createTableDescriptor("STREAM", new IFieldDescriptor[] {sItem, sName, sChangeIndex}, sItem); //$NON-NLS-1$
		return result;
	}

	/**
	 * create component dimension table
	 * 
	 * @throws TeamRepositoryException
	 */
	private ITableDescriptor createComponentDimension() throws TeamRepositoryException {
		// Same pattern as the stream dimension: a UUID item column that is passed both in the
		// field list and as the last argument.
		IFieldDescriptor cItem = createFieldDescriptor("COMPONENT_ITEMID", FieldKind.UUID, 0); //$NON-NLS-1$
		IFieldDescriptor cName = createFieldDescriptor("COMPONENT_NAME", FieldKind.STRING, 3); //$NON-NLS-1$

		ITableDescriptor result = createTableDescriptor("COMPONENT", new IFieldDescriptor[] {cItem, cName}, cItem); //$NON-NLS-1$
		return result;
	}

	/**
	 * create changes fact table
	 * 
	 * @param stream
	 * @param component
	 * @throws TeamRepositoryException
	 */
	private ITableDescriptor createChangesFact(ITableDescriptor stream, ITableDescriptor component) throws TeamRepositoryException {
		// FACT_ID is a LONG rather than a UUID and is the descriptor passed as the final argument
		// when the CHANGE table is created.
		IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0); //$NON-NLS-1$
		IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1); //$NON-NLS-1$
		IFieldDescriptor projectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor teamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor streamId = createFieldDescriptor("STREAM_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor componentId = createFieldDescriptor("COMPONENT_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		// The ten LONG columns from here down are the measures of this table; each one is set to
		// SUM further down.
		IFieldDescriptor changeSetAdditionCount = createFieldDescriptor("CHANGE_SET_ADDITION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor changeSetDeletionCount = createFieldDescriptor("CHANGE_SET_DELETION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor fileAdditionCount = createFieldDescriptor("FILE_ADDITION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor fileDeletionCount = createFieldDescriptor("FILE_DELETION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor fileModificationCount = createFieldDescriptor("FILE_MODIFICATION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor folderAdditionCount = createFieldDescriptor("FOLDER_ADDITION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor folderDeletionCount = createFieldDescriptor("FOLDER_DELETION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor folderModificationCount = createFieldDescriptor("FOLDER_MODIFICATION_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor sizeIncrease = createFieldDescriptor("SIZE_INCREASE", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor sizeDecrease = createFieldDescriptor("SIZE_DECREASE", FieldKind.LONG, 4); //$NON-NLS-1$

		// These three lookups go through the inherited getTableDescriptor by snapshot name and
		// table name, tying the fact rows to the common time, project area and team area tables.
		timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME")); //$NON-NLS-1$ //$NON-NLS-2$
		projectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA")); //$NON-NLS-1$ //$NON-NLS-2$
		teamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA")); //$NON-NLS-1$ //$NON-NLS-2$

		// References to this factory's own dimensions use the descriptors passed in rather than a
		// name lookup.
		streamId.setReference(stream);
		componentId.setReference(component);

		// With SUM on every count and size column, change rows grouped by any dimension add up;
		// for example, two rows with FILE_ADDITION_COUNT 3 and 5 give 8.
		changeSetAdditionCount.setAggregationKind(AggregationKind.SUM);
		changeSetDeletionCount.setAggregationKind(AggregationKind.SUM);
		fileAdditionCount.setAggregationKind(AggregationKind.SUM);
		fileDeletionCount.setAggregationKind(AggregationKind.SUM);
		fileModificationCount.setAggregationKind(AggregationKind.SUM);
		folderAdditionCount.setAggregationKind(AggregationKind.SUM);
		folderDeletionCount.setAggregationKind(AggregationKind.SUM);
		folderModificationCount.setAggregationKind(AggregationKind.SUM);
		sizeIncrease.setAggregationKind(AggregationKind.SUM);
		sizeDecrease.setAggregationKind(AggregationKind.SUM);

		// Key and reference columns come first, followed by the measures, with factId again passed
		// as the final argument.
		ITableDescriptor result = createTableDescriptor("CHANGE", new IFieldDescriptor[] {factId, timeId, projectAreaId, teamAreaId, streamId, //$NON-NLS-1$
			componentId, changeSetAdditionCount, changeSetDeletionCount, fileAdditionCount, fileDeletionCount, fileModificationCount,
			folderAdditionCount, folderDeletionCount, folderModificationCount, sizeIncrease, sizeDecrease}, factId);
		return result;
	}

	/**
	 * create totals fact table
	 * 
	 * @param stream
	 * @param component
	 * @throws TeamRepositoryException
	 */
	private ITableDescriptor createTotalsFact(ITableDescriptor stream, ITableDescriptor component) throws TeamRepositoryException {
		// TOTALS repeats the six key and reference columns of CHANGE, so both facts can be grouped
		// by the same time, area, stream and component.
		IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0); //$NON-NLS-1$
		IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1); //$NON-NLS-1$
		IFieldDescriptor projectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor teamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor streamId = createFieldDescriptor("STREAM_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor componentId = createFieldDescriptor("COMPONENT_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		// The variable name differs from the column name ITEM_COUNT; the column string is what the
		// descriptor carries.
		IFieldDescriptor versionableCount = createFieldDescriptor("ITEM_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor contentSizeCompressed = createFieldDescriptor("CONTENT_SIZE_COMPRESSED", FieldKind.LONG, 4); //$NON-NLS-1$
		IFieldDescriptor contentSizeUncompressed = createFieldDescriptor("CONTENT_SIZE_UNCOMPRESSED", FieldKind.LONG, 4); //$NON-NLS-1$

		// Same COMMON_SNAPSHOT lookups as in createChangesFact; a change to those table names has
		// to be made in both methods.
		timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME")); //$NON-NLS-1$ //$NON-NLS-2$
		projectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA")); //$NON-NLS-1$ //$NON-NLS-2$
		teamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA")); //$NON-NLS-1$ //$NON-NLS-2$

		streamId.setReference(stream);
		componentId.setReference(component);

		// The item count and both content size columns are summed, so stream or component totals
		// can be rolled up across rows.
		versionableCount.setAggregationKind(AggregationKind.SUM);
		contentSizeCompressed.setAggregationKind(AggregationKind.SUM);
		contentSizeUncompressed.setAggregationKind(AggregationKind.SUM);

		ITableDescriptor result = createTableDescriptor("TOTALS", new IFieldDescriptor[] {factId, timeId, projectAreaId, //$NON-NLS-1$
			teamAreaId, streamId, componentId, versionableCount, contentSizeCompressed, contentSizeUncompressed}, factId);
		return result;
	}

	/**
	 * create change set fact data descriptor.
	 * 
	 * @throws TeamRepositoryException
	 */
	private IDataDescriptor createChangeSetFact() throws TeamRepositoryException {
		// Unlike the other builders, no field here gets a reference or an aggregation kind.
		IFieldDescriptor csItemId = createFieldDescriptor("CS_ITEM_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor csStreamItemId = createFieldDescriptor("CS_STREAM_ITEM_ID", FieldKind.UUID, 1); //$NON-NLS-1$
		IFieldDescriptor csComment = createFieldDescriptor("CS_COMMENT", FieldKind.STRING, 0); //$NON-NLS-1$
		IFieldDescriptor csOwner = createFieldDescriptor("CS_OWNER", FieldKind.UUID, 0); //$NON-NLS-1$
		IFieldDescriptor csChangeCount = createFieldDescriptor("CS_CHANGE_COUNT", FieldKind.LONG, 1); //$NON-NLS-1$
		IFieldDescriptor csItemsChanged = createFieldDescriptor("CS_ITEMS_CHANGED", FieldKind.STRING, 0); //$NON-NLS-1$
		
		// createDataDescriptor is called with only a name and a field list, with no separate key
		// argument as the table builders pass.
		IDataDescriptor result = createDataDescriptor("CHANGE_SET", new IFieldDescriptor[] {csItemId, csStreamItemId, csComment, csOwner, csChangeCount, csItemsChanged}); //$NON-NLS-1$
		return result;
	}
}
