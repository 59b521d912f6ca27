/*
 * Reads a boolean column as a Boolean and rejects SQL NULL with an InvalidPropertyException that
 * names the feature path.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BooleanTransformer extends AbstractPropertyTransformer {

	
	public BooleanTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		boolean value = resultSet.getBoolean(columnNum);
		// getBoolean returns false for NULL, so only wasNull can tell a stored false from a
		// missing value.
		if (resultSet.wasNull()) {
			throw new InvalidPropertyException(NLS.bind("Boolean property \"{0}\" value is null.", featurePath)); //$NON-NLS-1$
		}
		return value;
	}

}
