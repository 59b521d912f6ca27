package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the value of one property of an item from the current row of a result set, turning the
 * column value into the value the property holds.
 */
public interface IPropertyTransformer {

	/**
	 * Reads the value from the transformer's own column.
	 */
	Object transformToObject(ResultSet resultSet) throws SQLException;

	/**
	 * Reads the value from the given column (1-based, as in JDBC).
	 */
	Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException;
}
