/*
 * A filter item that passes the fixed string "users" to its metamodel-query parent and supplies
 * "Name" and "User:ID" as that query's display-name and subject variables.
 */
package com.ibm.team.integration.reporting.model.filters;

import org.codehaus.jackson.JsonNode;

public class UserSelectFilterItem extends MetamodelQueryFilterItem {

	public UserSelectFilterItem(JsonNode obj) {
		super(obj, "users");
	}

	@Override
	protected String getQueryDisplayNameVariable() {
		return "Name";
	}
	
	@Override
	protected String getQuerySubjectVariable() {
		return "User:ID";
	}
	
}
