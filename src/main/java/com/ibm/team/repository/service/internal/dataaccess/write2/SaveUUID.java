/*
 * Saves a UUID feature as its string value, reusing the string saver's construction but replacing
 * how the value is bound.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Saves a uuid (attribute map containing a String column).
 *
 */
class SaveUUID extends SaveString {
	public SaveUUID(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	protected void setParameter(PreparedStatement ps, Object rawValue, int index)
			throws InternalRepositoryException, SQLException {

		// Unlike SaveString, the UUID's string is bound directly, without passing through the
		// provider's input string conversion.
		UUID uuid = (UUID) rawValue;
		String value = uuid.getUuidValue();
		ps.setString(index, value);
	}
}
