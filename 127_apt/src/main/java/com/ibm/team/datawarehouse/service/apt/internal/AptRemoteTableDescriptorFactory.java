/*
 * Builds the warehouse table descriptor for team capacity facts: a LONG key, three LONG ID fields
 * linked to COMMON_SNAPSHOT tables, a summed LONG capacity and a timestamp. The overridden hook
 * createTableDescriptors calls createTeamCapacityTable. That method creates the six fields, sets
 * references and aggregation on them, then assembles the table from them.
 */
package com.ibm.team.datawarehouse.service.apt.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

public class AptRemoteTableDescriptorFactory extends AbstractTableDescriptorFactory {	
	@Override
	protected void createTableDescriptors() throws TeamRepositoryException {
		// Create fact team capacity descriptor for APT
	    createTeamCapacityTable();
	}

	private ITableDescriptor createTeamCapacityTable() throws TeamRepositoryException {
		
	    // The first two arguments differ here and in timeStamp; the other four fields pass the
	    // same constant for both.
	    IFieldDescriptor factId = createFieldDescriptor(
	    		"FACT_ID", 
				AptRemoteSnapshotService.TEAM_CAPACITY_ID, 
				FieldKind.LONG, 
				0);

			IFieldDescriptor TeamArea = createFieldDescriptor(
	    		AptRemoteSnapshotService.TEAM_ID, 
				AptRemoteSnapshotService.TEAM_ID, 
				FieldKind.LONG, 
				1);

	    IFieldDescriptor ProjectArea = createFieldDescriptor(
	    		AptRemoteSnapshotService.PROJECT_ID, 
				AptRemoteSnapshotService.PROJECT_ID, 
				FieldKind.LONG, 
				1);

	    IFieldDescriptor DevLine = createFieldDescriptor(
	    		AptRemoteSnapshotService.TIMELINE_ID, 
				AptRemoteSnapshotService.TIMELINE_ID, 
				FieldKind.LONG, 
				1);

	    IFieldDescriptor Capacity = createFieldDescriptor(
	    		AptRemoteSnapshotService.CAPACITY_COLUMN, 
	    		AptRemoteSnapshotService.CAPACITY_COLUMN, 
			    FieldKind.LONG,
			    0);

	    IFieldDescriptor timeStamp = createFieldDescriptor(
	    		"TIMESTAMP", 
	    		AptRemoteSnapshotService.REC_DATETIME, 
			    FieldKind.TIMESTAMP,
			    17);

	    // Links the project ID field to the PROJECT_AREA descriptor of the COMMON_SNAPSHOT group;
	    // team and dev line IDs follow the same pattern.
	    ProjectArea.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));

	    TeamArea.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
					   
	    DevLine.setReference(getTableDescriptor("COMMON_SNAPSHOT", "DEV_LINE"));

	    // Capacity is the only field given an aggregation kind, so rolling rows up adds their
	    // capacities.
	    Capacity.setAggregationKind(AggregationKind.SUM);

	    // The qualified name puts the schema before the table name, so schema S and table T give
	    // S.T; factId sits in the field array and is also passed as the last argument.
	    return createTableDescriptor(AptRemoteSnapshotService.TEAM_CAPACITY_FACT, 
	    		AptRemoteSnapshotService.TEAM_CAPACITY_FACT,
	                                    getCalmSchema() + '.' + AptRemoteSnapshotService.TEAM_CAPACITY_FACT,
	                                    new IFieldDescriptor[] {factId, TeamArea, ProjectArea, DevLine, Capacity, timeStamp},
	                                    factId);
                
   }
}
