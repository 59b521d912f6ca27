package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.enterprise.packaging.common.jfs.PackageJFSConstants;

public class PackageQueryGenerator implements PackageJFSConstants {

	/**
	 * Generates a query to find the all the package records
	 * @return String query
	 */
	public static String getAllPackagesQuery(String buildDefinitionUUID) {
		StringBuffer query = new StringBuffer();
		query.append(getPackageNSPrefix()).append("\n");
		query.append("SELECT  ?label ?packageResultUUID ?packageDefinitionUUID \n");
		query.append("WHERE\n");
		query.append("{\n");
		query.append("  ?index   package:label   ?label  .\n");
		query.append("  ?index   package:packageResultUUID  ?packageResultUUID   .\n");
		query.append("  ?index   package:packageDefinitionUUID   ?packageDefinitionUUID  .\n");
		// The value is escaped so that quotes cannot end the literal early. A null id is escaped
		// to null, and StringBuffer appends it as the text "null".
		query.append("  ?index   package:packageDefinitionUUID   \"").append(escapeLiteral(buildDefinitionUUID)).append("\"  .\n");;
		// Packages already marked for deletion are excluded.
		query.append("  ?index   package:markedForDeletion   \"false\"  .\n");
		
		query.append("}\n");
		return query.toString();
	}

	/**
	 * Generates a query to find the last five package records
	 * @return String query
	 */
	public static String getLastFivePackagesQuery(String buildDefinitionUUID) {
		StringBuffer query = new StringBuffer();
		query.append(getPackageNSPrefix()).append("\n");
		query.append("SELECT  ?label ?packageResultUUID ?packageDefinitionUUID \n");
		query.append("WHERE\n");
		query.append("{\n");
		query.append("  ?index   package:label   ?label  .\n");
		query.append("  ?index   package:packageResultUUID  ?packageResultUUID   .\n");
		query.append("  ?index   package:packageDefinitionUUID   ?packageDefinitionUUID  .\n");
		query.append("  ?index   package:packageDefinitionUUID   \"").append(escapeLiteral(buildDefinitionUUID)).append("\"  .\n");;
		query.append("  ?index   package:markedForDeletion   \"false\"  .\n");
		// ORDER BY and LIMIT must come after the closing brace of the WHERE block. Labels sort as
		// strings, so "9" comes before "10" in descending order.
		query.append("}\n");
		// Sort descending
		query.append(
				"ORDER BY desc(?label)\n");
		// Max of 5 entries
		query.append(
				"LIMIT 5\n");
		
		return query.toString();
	}
	
	/**
	 * Generates a query to find all the package records that are marked for deletion
	 * @return String query
	 */
	public static String getAllPackagesMarkedForDeletionQuery() {
		StringBuffer query = new StringBuffer();
		query.append(getPackageNSPrefix()).append("\n");
		// There is no build definition filter, so this matches marked packages across all
		// definitions.
		query.append("SELECT  ?label  ?location \n");
		query.append("WHERE\n");
		query.append("{\n");
		query.append("  ?index   package:label    ?label  .\n");
		query.append("  ?index   package:location  ?location  .\n");
		query.append("  ?index   package:markedForDeletion   \"true\"  .\n");
		query.append("}\n");
		return query.toString();
	}
		
	/**
	 * Generates a query to find the package records marked for deletion by build definition id
	 * @param buildDefinitionUUID the build definition that the package resources are for
	 * @return String query
	 */
	public static String getAllPackagesMarkedForDeletionQuery(String buildDefinitionUUID) {
		StringBuffer query = new StringBuffer();
		query.append(getPackageNSPrefix()).append("\n");
		// Selects location and packageResultUUID. Callers read these bindings, not label.
		query.append("SELECT  ?location  ?packageResultUUID \n");
		query.append("WHERE\n");
		query.append("{\n");
		query.append("  ?index   package:location  ?location  .\n");
		query.append("  ?index   package:packageResultUUID  ?packageResultUUID   .\n");
		query.append("  ?index   package:markedForDeletion   \"true\"  .\n");
		query.append("  ?index   package:packageDefinitionUUID   \"").append(escapeLiteral(buildDefinitionUUID)).append("\"  .\n");;
		query.append("}\n");
		return query.toString();
	}
	
	/**
	 * Escapes backslashes and double quotes so the value stays inside a quoted query literal
	 * @param value literal value, may be null
	 * @return escaped value, or null if value is null
	 */
	private static String escapeLiteral(String value) {
		if (value == null)
			return null;
		// Backslashes are escaped first, so the backslashes added for quotes are not doubled
		// again; a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Returns the namespace prefix
	 * @return String namespace prefix
	 */
	private static String getPackageNSPrefix() {
		// Declares the package: prefix that every triple pattern uses.
		return "PREFIX package: <http://www.ibm.com/team/enterprise/package/>";
    }
}
