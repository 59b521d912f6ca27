/*
 * Parses a text column into a repository UUID with UUID.valueOf. A null column returns null
 * without parsing, so only non-null text reaches the parser.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.UUID;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UUIDTransformer extends AbstractPropertyTransformer {

	
	public UUIDTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		String rawValue = resultSet.getString(columnNum);
		if (rawValue != null) {
			UUID value = UUID.valueOf(rawValue);
			return value;
		}
		return null;
	}

}
