/*
 * Holds one link-type row copied from a JDBC ResultSet and renders it for logs. Every field is an
 * empty string until init runs on a row the caller has already positioned.
 */
package com.ibm.team.datawarehouse.service.rrc.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RESTLinkTypeRow {
	private static final String EMPTY_STRING = "";
	public String Name = EMPTY_STRING;
	public String UUID = EMPTY_STRING;
	public String ProjectUUID = EMPTY_STRING;
	public String URL = EMPTY_STRING;
	public String DATASOURCE_ID = EMPTY_STRING;
	public String SubjectToObjectLabel = EMPTY_STRING;
	public String ObjectToSubjectLabel = EMPTY_STRING;
	public String Type = EMPTY_STRING;

	/**
	 * Reads each column by label. A SQL NULL overwrites the empty default with null, and a label
	 * the query did not select makes getString throw SQLException.
	 */
	public void init(ResultSet resultSet) throws SQLException {
		Name = resultSet.getString( "Name" );
		UUID = resultSet.getString( "UUID" );
		ProjectUUID = resultSet.getString( "ProjectUUID" );
		URL = resultSet.getString( "URL" );
		DATASOURCE_ID = resultSet.getString( "DATASOURCE_ID" );
		SubjectToObjectLabel = resultSet.getString( "SubjectToObjectLabel" );
		ObjectToSubjectLabel = resultSet.getString( "ObjectToSubjectLabel" );
		Type = resultSet.getString( "Type" );
	}
	
	/**
	 * Joins the fields as label:value pairs separated by " @@ ", with no separator after Type.
	 * DATASOURCE_ID is not printed, and null fields appear as null.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append( "Name:" );
		sb.append( Name );
		sb.append( " @@ " );
		sb.append( "UUID:" );
		sb.append( UUID );
		sb.append( " @@ " );
		sb.append( "URL:" );
		sb.append( URL );
		sb.append( " @@ " );
		sb.append( "ProjectUUID:" );
		sb.append( ProjectUUID );
		sb.append( " @@ " );
		sb.append( "SubjToObj:" );
		sb.append( SubjectToObjectLabel );
		sb.append( " @@ " );
		sb.append( "ObjToSubj:" );
		sb.append( ObjectToSubjectLabel );
		sb.append( " @@ " );
		sb.append( "Type:" );
		sb.append( Type );
		return sb.toString();
	}
}
