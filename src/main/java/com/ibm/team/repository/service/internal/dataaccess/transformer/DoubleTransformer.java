/*
 * Transformer for a feature path and column. Its two-argument form returns null without reading
 * the result set, and its one-argument form passes the configured column to it.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleTransformer extends AbstractPropertyTransformer {

	
	public DoubleTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		return null;
	}

}
