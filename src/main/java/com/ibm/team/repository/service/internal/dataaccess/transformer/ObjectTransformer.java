/*
 * Returns the column's value as the JDBC driver's getObject gives it, with no conversion and no
 * null check, so a SQL NULL comes back as null.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ObjectTransformer extends AbstractPropertyTransformer {

	public ObjectTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		return resultSet.getObject(columnNum);
	}
	
}
