/*
 * Maps a group name, name and facet triple to a numeric id in the GROUP_NAME_FACET table of one
 * schema, and adds a row when none matches. The constructor prepares three statements on the
 * caller's connection. getID looks the triple up and, on a miss, calls insertRecord, which uses
 * the current maximum id plus one. Elapsed milliseconds for lookups and inserts accumulate in two
 * counters that callers read. close releases the statements.
 */
package com.ibm.team.datawarehouse.service.repository.internal.etlbuild;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is to help save the groupname facets to the reporting schema
 */

public class GroupNameFacet {

	/**
	 * Both totals start at zero and only grow across all getID calls on this instance.
	 */
	private long timeInserting;
	private long timeLookingUp;

	private PreparedStatement lookUpStatement, insertStatement, maxIdStatement;

	/**
	 * A null connection is rejected before any statement is prepared. The schema name is placed,
	 * quoted, into each SQL text.
	 */
	public GroupNameFacet(Connection conn, String schema) throws Exception {
		this.timeInserting = 0;
		this.timeLookingUp = 0;
		if (conn == null) {
			throw new InvalidParameterException();
		}

		final String tableName = String.format(
				"SELECT \"GROUP_NAME_FACET_ID\" FROM \"%s\".\"GROUP_NAME_FACET\"",
				schema);
		this.lookUpStatement = conn.prepareStatement(tableName
				+ " WHERE \"GROUP_NAME\" = ? AND " + "\"NAME\" = ? AND "
				+ "\"FACET\" = ? ");

		this.maxIdStatement = conn
				.prepareStatement(String
						.format("SELECT MAX(\"GROUP_NAME_FACET_ID\") FROM \"%s\".\"GROUP_NAME_FACET\"",
								schema));

		this.insertStatement = conn
				.prepareStatement(String.format(
						"INSERT INTO \"%s\".\"GROUP_NAME_FACET\" (", schema)
						+ "\"GROUP_NAME_FACET_ID\", " + "\"GROUP_NAME\", "
						+ "\"NAME\", " + "\"FACET\" " + ") VALUES (?, ?, ?, ?)");

	}

	/**
	 * valuesString needs at least three entries, in the order group name, name, facet. Returns the
	 * id of the first matching row, or else the id of a newly inserted row.
	 */
	public long getID(String[] valuesString) throws SQLException {
		ResultSet rs = null;

		long id = -1;
		long start = System.currentTimeMillis();
		
		try{
			lookUpStatement.setString(1, valuesString[0]);
			lookUpStatement.setString(2, valuesString[1]);
			lookUpStatement.setString(3, valuesString[2]);

			rs = lookUpStatement.executeQuery();

			if (rs.next()) {
				id = rs.getLong(1);
			}
			long end = System.currentTimeMillis();
			timeLookingUp += (end - start);

			// -1 is still the initial marker only when no row matched, so the triple is inserted.
			if (id == -1) {
				return insertRecord(valuesString);
			}
			return id;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private long insertRecord(String[] valuesString) throws SQLException {
		ResultSet rs = null;

		long maxId = -1;
		long start = System.currentTimeMillis();
		try {
			rs = maxIdStatement.executeQuery();
			if (rs.next()) {
				maxId = rs.getLong(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			long end = System.currentTimeMillis();
			timeLookingUp += (end - start);
		}

		// On an empty table MAX is SQL NULL, which getLong reads as 0, so the first id is 1; with
		// a highest id of 41 the new id is 42.
		long id = maxId + 1;
		
		insertStatement.setLong(1, id);
		insertStatement.setString(2, valuesString[0]);
		insertStatement.setString(3, valuesString[1]);
		insertStatement.setString(4, valuesString[2]);

		// Only the insert itself counts as insert time; the MAX query above was added to lookup
		// time.
		start = System.currentTimeMillis();
		insertStatement.execute();
		long end = System.currentTimeMillis();
		timeInserting += (end - start);
		return id;
	}

	private void closeStatements(PreparedStatement... stats)
			throws SQLException {
		for (PreparedStatement stat : stats) {
			if (stat != null) {
				stat.close();
			}
		}
	}
	
	public void close() throws SQLException {
		closeStatements(lookUpStatement, insertStatement, maxIdStatement);
	}

	public long getTimeInserting() {
		return this.timeInserting;
	}

	public long getTimeLookingUp() {
		return this.timeLookingUp;
	}

}
