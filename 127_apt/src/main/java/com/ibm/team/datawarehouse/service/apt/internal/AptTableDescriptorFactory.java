/*
 * Registers data warehouse table descriptors for contributor absences, contributor assignments,
 * working time and team capacity, using helper methods inherited from
 * AbstractTableDescriptorFactory. The createTableDescriptors override runs five private builders
 * in a fixed order. Each builder creates its field descriptors from a name, a FieldKind and an
 * integer flag, then passes them as an array to one of three registration calls. Only the
 * contributor absence table is tied to a repository item type with a query selection. Only
 * TEAM_CAPACITY references other tables and declares a key field and an aggregation. The three
 * LIVE_ tables are registered with createDataDescriptor.
 */
package com.ibm.team.datawarehouse.service.apt.internal;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.common.resource.model.query.BaseContributorAbsenceQueryModel;
import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IItemDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IField;

import java.util.List;

public class AptTableDescriptorFactory extends AbstractTableDescriptorFactory {

	/**
	 * Each call below creates and registers one table; TEAM_CAPACITY is the only one whose builder
	 * looks up other descriptors, namely the COMMON_SNAPSHOT tables, through getTableDescriptor.
	 */
	@Override
	protected void createTableDescriptors() throws TeamRepositoryException {
		createContributorAbsenceTable();
		createLiveContributorAssignmentTable();
		createContributorWorkingTimeTable();
		createTeamCapacityTable();
		createLiveTeamCapacityTable();
	}

	private void createContributorAbsenceTable() throws TeamRepositoryException {
		IFieldDescriptor userIdFD = createFieldDescriptor("CONTRIBUTOR_USERID", FieldKind.STRING, 1);
		IFieldDescriptor nameFD = createFieldDescriptor("CONTRIBUTOR_NAME", FieldKind.STRING, 513);
		IFieldDescriptor contributorId = createFieldDescriptor("CONTRIBUTOR_ITEMID", FieldKind.UUID, 65537);
		IFieldDescriptor archivedFD = createFieldDescriptor("CONTRIBUTOR_ARCHIVED", FieldKind.BOOLEAN, 1);
		IFieldDescriptor absenceStartDate = createFieldDescriptor("ABSENCE_STARTDATE", FieldKind.TIMESTAMP, 1);
		IFieldDescriptor absenceEndDate = createFieldDescriptor("ABSENCE_ENDDATE", FieldKind.TIMESTAMP, 1);

		// Unlike the LIVE_ tables, this one is built with createItemDescriptor, so it is then
		// bound to the contributor absence item type and given a query selection.
		IItemDescriptor contributorAbsenceTableDescriptor = createItemDescriptor("CONTRIBUTOR_ABSENCE", new IFieldDescriptor[] { userIdFD,
				nameFD, contributorId, archivedFD, absenceStartDate, absenceEndDate });
		contributorAbsenceTableDescriptor.setItemType(IContributorAbsence.ITEM_TYPE);
		BaseContributorAbsenceQueryModel.ContributorAbsenceQueryModel QUERY_MODEL = BaseContributorAbsenceQueryModel.ContributorAbsenceQueryModel.ROOT;
		// The selection list is filled in place through the returned reference, with six
		// query-model paths in the same order as the six field descriptors in the array above;
		// userId, name, itemId and archived are reached through the absence's contributor, while
		// the two dates come from the absence itself.
		List<IField> selection = contributorAbsenceTableDescriptor.getSelection();
		selection.add(QUERY_MODEL.contributor().userId());
		selection.add(QUERY_MODEL.contributor().name());
		selection.add(QUERY_MODEL.contributor().itemId());
		selection.add(QUERY_MODEL.contributor().archived());
		selection.add(QUERY_MODEL.startDate());
		selection.add(QUERY_MODEL.endDate());
	}

	private void createLiveContributorAssignmentTable() throws TeamRepositoryException {
		IFieldDescriptor contributorId = createFieldDescriptor("CONTRIBUTOR_ITEMID", FieldKind.UUID, 65537);
		IFieldDescriptor projectAreaId = createFieldDescriptor("PROCESS_AREA_ITEMID", FieldKind.UUID, 0);
		IFieldDescriptor devLineId = createFieldDescriptor("DEV_LINE_ITEMID", FieldKind.UUID, 0);
		IFieldDescriptor startDate = createFieldDescriptor("ASSIGNMENT_STARTDATE", FieldKind.TIMESTAMP, 0);
		IFieldDescriptor endDate = createFieldDescriptor("ASSIGNMENT_ENDDATE", FieldKind.TIMESTAMP, 0);
		IFieldDescriptor assignment = createFieldDescriptor("ASSIGNMENT", FieldKind.INTEGER, 0);

		// Registered as a plain data descriptor, so no item type, selection, reference or key
		// field is set for this table.
		createDataDescriptor("LIVE_CONTRIBUTOR_ASSIGNMENT", new IFieldDescriptor[] { contributorId, projectAreaId, devLineId, startDate,
				endDate, assignment });
	}

	private void createContributorWorkingTimeTable() throws TeamRepositoryException {
		IFieldDescriptor contributorId = createFieldDescriptor("CONTRIBUTOR_ITEMID", FieldKind.UUID, 65537);
		IFieldDescriptor day = createFieldDescriptor("DAY", FieldKind.STRING, 0);
		IFieldDescriptor time = createFieldDescriptor("TIME", FieldKind.INTEGER, 0);

		// Same shape as the assignment table: one contributor UUID plus a DAY string and a TIME
		// integer per row.
		createDataDescriptor("LIVE_CONTRIBUTOR_WORKING_TIME", new IFieldDescriptor[] { contributorId, day, time });
	}

	private void createTeamCapacityTable() throws TeamRepositoryException {
		IFieldDescriptor factIdFD = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0);
		IFieldDescriptor timeIdFD = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
		IFieldDescriptor projectAreaIdFD = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1);
		IFieldDescriptor teamAreaIdFD = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1);
		IFieldDescriptor devLineIdFD = createFieldDescriptor("DEV_LINE_ID", FieldKind.UUID, 1);
		IFieldDescriptor capacityFD = createFieldDescriptor("CAPACITY", FieldKind.LONG, 0);

		// Each dimension column is linked to the matching COMMON_SNAPSHOT table descriptor, looked
		// up by the two names; TIME_ID, PROJECT_AREA_ID, TEAM_AREA_ID and DEV_LINE_ID are linked,
		// while FACT_ID and CAPACITY stay unlinked.
		timeIdFD.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
		projectAreaIdFD.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		teamAreaIdFD.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		devLineIdFD.setReference(getTableDescriptor("COMMON_SNAPSHOT", "DEV_LINE"));

		// CAPACITY is marked for SUM aggregation, the only field in this factory given an
		// aggregation kind.
		capacityFD.setAggregationKind(AggregationKind.SUM);

		// factIdFD is passed both inside the field array and as the separate third argument of
		// createTableDescriptor.
		createTableDescriptor("TEAM_CAPACITY",
				new IFieldDescriptor[] { factIdFD, timeIdFD, projectAreaIdFD, teamAreaIdFD, devLineIdFD, capacityFD }, factIdFD);
	}

	private void createLiveTeamCapacityTable() throws TeamRepositoryException {
		// This live table stores project, team and development line UUIDs plus a TIMESTAMP, rather
		// than the LONG time id and snapshot references that TEAM_CAPACITY uses.
		IFieldDescriptor timestamp = createFieldDescriptor("TIMESTAMP", FieldKind.TIMESTAMP, 17);
		IFieldDescriptor projectAreaId = createFieldDescriptor("PROJECT_AREA_ITEMID", FieldKind.UUID, 16385);
		IFieldDescriptor teamAreaId = createFieldDescriptor("TEAM_AREA_ITEMID", FieldKind.UUID, 32769);
		IFieldDescriptor devLineId = createFieldDescriptor("DEV_LINE_ITEMID", FieldKind.UUID, 1);

		IFieldDescriptor capacityFD = createFieldDescriptor("CAPACITY", FieldKind.LONG, 0);

		createDataDescriptor("LIVE_TEAM_CAPACITY", new IFieldDescriptor[] { timestamp, projectAreaId, teamAreaId, devLineId, capacityFD });
	}

}
