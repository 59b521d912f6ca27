/*
 * Reads a string column and passes it through the current database provider's output conversion,
 * giving null for SQL NULL.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StringTransformer extends AbstractPropertyTransformer {

	
	public StringTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		String value = resultSet.getString(columnNum);
		// wasNull reports on the column just read, so it must follow getString.
		if (resultSet.wasNull()) {
			return null;
		}
		// Looked up on each call, so the conversion uses whichever database is current at read
		// time.
		IRepositoryDatabase currentDatabase = RepositoryDatabase.getCurrentDatabase();
		return currentDatabase.getDbProvider().convertOutputStringData(value);
	}

}
