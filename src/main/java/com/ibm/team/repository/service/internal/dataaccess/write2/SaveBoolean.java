/*
 * Binds a Boolean attribute as a JDBC boolean at the given parameter index; null is handled by
 * SaveAttribute.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveBoolean extends SaveAttribute {

	public SaveBoolean(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, Object rawValue, int index) throws SQLException {
		Boolean value = (Boolean) rawValue;
		boolean b = value.booleanValue();
		ps.setBoolean(index, b);
	}

}
