/*
 * Reads an integer column as an Integer and rejects SQL NULL with an InvalidPropertyException that
 * names the feature path.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IntegerTransformer extends AbstractPropertyTransformer {

	
	public IntegerTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		int value = resultSet.getInt(columnNum);
		// getInt returns 0 for NULL, so without this check a missing value would come back as 0.
		if (resultSet.wasNull()) {
			throw new InvalidPropertyException(NLS.bind("Integer property \"{0}\" value is null.", featurePath)); //$NON-NLS-1$
		}
		return value;
	}

}
