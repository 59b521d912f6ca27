package com.ibm.team.datawarehouse.service.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the ODS key of a project area. The ODS keeps project areas in its PROJECT table under
 * their item id (EXTERNAL_KEY2); a project moved into another one is listed in M_PROJECT with the
 * key of its target.
 */
public class ProjectAreaDimension {

	private static final String PROJECT_LOOKUP_QUERY =
			"SELECT \"PROJECT_ID\" FROM \"%1$s\".\"PROJECT\" WHERE \"EXTERNAL_KEY2\" = ? " //$NON-NLS-1$
			+ "UNION " //$NON-NLS-1$
			+ "SELECT \"TARGET_PROJECT_ID\" AS \"PROJECT_ID\" FROM \"%1$s\".\"M_PROJECT\" WHERE \"EXTERNAL_KEY2\" = ?"; //$NON-NLS-1$

	/**
	 * @return the PROJECT_ID of the project area with the given item id, or -1 when the ODS has
	 *         none
	 */
	public static long getProjectId(Connection ods, String projectAreaItemId, String odsSchema) throws SQLException {
		// A schema name is an identifier and cannot be bound, so it is formatted into the text;
		// the item id is bound.
		return lookupId(ods, String.format(PROJECT_LOOKUP_QUERY, odsSchema), projectAreaItemId, projectAreaItemId);
	}

	/**
	 * Runs a lookup whose first column is a key and gives the key of the last row read, or -1 when
	 * no row matches. The arguments are bound as strings in order.
	 */
	static int lookupId(Connection connection, String sql, String... args) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				statement.setString(i + 1, args[i]);
			}
			ResultSet result = statement.executeQuery();
			try {
				int id = -1;
				while (result.next()) {
					id = result.getInt(1);
				}
				return id;
			} finally {
				result.close();
			}
		} finally {
			statement.close();
		}
	}
}
