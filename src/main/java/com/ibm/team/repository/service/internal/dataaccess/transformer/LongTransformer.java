/*
 * Reads a long column as a Long and rejects SQL NULL with an InvalidPropertyException that names
 * the feature path.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LongTransformer extends AbstractPropertyTransformer {

	
	public LongTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		long value = resultSet.getLong(columnNum);
		// getLong returns 0 for NULL, so this check stops a missing value from reading as 0L.
		if (resultSet.wasNull()) {
			throw new InvalidPropertyException(NLS.bind("Long property \"{0}\" value is null.", featurePath)); //$NON-NLS-1$
		}
		return value;
	}

}
