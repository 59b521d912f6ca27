/*
 * Reads one boolean column for the property named by featurePath. A SQL NULL is rejected with an
 * InvalidPropertyException rather than being read as false.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * BooleanTransformer is a transformer class
 * for EAttributes backed by a boolean column.
 */
public class BooleanTransformer extends AbstractPropertyTransformer {

	public BooleanTransformer(String featurePath, int columnNumber) {
		super(featurePath, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
		boolean value = resultSet.getBoolean(columnNumber);
		// getBoolean gives false for NULL, so wasNull, checked right after the read, is the only
		// way to tell a stored false from a missing value.
		if (resultSet.wasNull()) {
			throw new InvalidPropertyException(NLS.bind("Boolean property \"{0}\" value is null.", featurePath)); //$NON-NLS-1$
		}
		return value;
	}
}
