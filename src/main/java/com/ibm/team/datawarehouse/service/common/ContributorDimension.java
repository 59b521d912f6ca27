package com.ibm.team.datawarehouse.service.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Looks up the ODS key of a contributor. The ODS keeps contributors in its RESOURCE table, under
 * their item id (EXTERNAL_KEY2) and their unique id (EXTERNAL_ID); a contributor moved into
 * another one is listed in M_RESOURCE with the key of its target.
 */
public class ContributorDimension {

	private static final String RESOURCE_LOOKUP_QUERY =
			"SELECT \"RESOURCE_ID\" FROM \"%1$s\".\"RESOURCE\" WHERE \"EXTERNAL_KEY2\" = ? " //$NON-NLS-1$
			+ "UNION " //$NON-NLS-1$
			+ "SELECT \"TARGET_RESOURCE_ID\" AS \"RESOURCE_ID\" FROM \"%1$s\".\"M_RESOURCE\" WHERE \"EXTERNAL_KEY2\" = ?"; //$NON-NLS-1$

	private static final String RESOURCE_LOOKUP_BY_EXTERNAL_ID_QUERY =
			"SELECT \"RESOURCE_ID\" FROM \"%s\".\"RESOURCE\" WHERE \"EXTERNAL_ID\" = ?"; //$NON-NLS-1$

	/**
	 * @return the RESOURCE_ID of the contributor with the given item id, or -1 when the ODS has none
	 */
	public static int getResourceId(Connection ods, String odsSchema, String contributorItemId) throws SQLException {
		return ProjectAreaDimension.lookupId(ods, String.format(RESOURCE_LOOKUP_QUERY, odsSchema), contributorItemId, contributorItemId);
	}

	/**
	 * @return the RESOURCE_ID of the contributor with the given unique id, or -1 when the ODS has
	 *         none
	 */
	public static int getResourceIdEID(Connection ods, String odsSchema, String uniqueId) throws SQLException {
		return ProjectAreaDimension.lookupId(ods, String.format(RESOURCE_LOOKUP_BY_EXTERNAL_ID_QUERY, odsSchema), uniqueId);
	}
}
