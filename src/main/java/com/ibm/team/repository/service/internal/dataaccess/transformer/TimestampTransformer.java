/*
 * Reads a timestamp column as a java.sql.Timestamp and returns null for SQL NULL. It uses the
 * configured column unless the caller names another.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class TimestampTransformer extends AbstractPropertyTransformer {

	public TimestampTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		Timestamp value = resultSet.getTimestamp(columnNum);
		if (resultSet.wasNull()) {
			return null;
		}
		return value;
	}

}
