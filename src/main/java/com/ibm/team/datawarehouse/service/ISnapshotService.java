package com.ibm.team.datawarehouse.service;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataRow;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;

/**
 * A snapshot of the data warehouse: the tables its descriptor declares, filled by updateData, read
 * through visitors and moved between servers a project area at a time.
 */
public interface ISnapshotService {

	/**
	 * Whether the snapshot runs where the warehouse is local, where it is remote, or in both.
	 */
	public enum SnapshotType {
		local, remote, both
	}

	/**
	 * Called once for each row read from a table.
	 */
	public interface IVisitor {

		/**
		 * @param lastRow true for the last row of the table
		 * @return false to stop reading further rows
		 */
		public boolean visit(IDataRow dataRow, boolean lastRow) throws TeamRepositoryException;
	}

	/**
	 * The result of an export: the marker to resume from (null when the export is complete) and
	 * the number of records written.
	 */
	public static class ExportData {

		public final String marker;
		public final long count;

		public ExportData(String marker, long count) {
			this.marker = marker;
			this.count = count;
		}
	}

	public SnapshotType getSnapshotType();

	public ISnapshotDescriptor getSnapshotDescriptor() throws TeamRepositoryException;

	public String getDisplayName();

	public boolean isDataUpdateInProgress() throws TeamRepositoryException;

	public void updateData() throws TeamRepositoryException;

	public void fixupData() throws TeamRepositoryException;

	public ExportData exportProjectData(IItemHandle[] projectAreas, OutputStream stream, String marker) throws TeamRepositoryException;

	/**
	 * @return the number of records read
	 */
	public long importProjectData(IItemHandle[] projectAreas, InputStream stream, String version) throws TeamRepositoryException;

	public void deleteProjectData(IItemHandle[] projectAreas) throws TeamRepositoryException;

	public void visitAllTableRecords(ITableDescriptor table, IVisitor visitor) throws TeamRepositoryException;

	public void visitTableRecordsCreatedSince(ITableDescriptor table, IVisitor visitor, Timestamp createdSince) throws TeamRepositoryException;

	public void visitTableRecords(ITableDescriptor table, IVisitor visitor, boolean ordered, String lastKey, IItemHandle[] projectAreas) throws TeamRepositoryException;
}
