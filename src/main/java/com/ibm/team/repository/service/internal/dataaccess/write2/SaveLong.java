/*
 * Binds a Long feature value to its statement parameter as a primitive long, using the
 * parameter-setting hook inherited from SaveAttribute.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This saves a long feature, rather than an Integer.
 *
 */
class SaveLong extends SaveAttribute {

	public SaveLong(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}
	
	protected void setParameter(PreparedStatement ps, Object rawValue,
			int index) throws SQLException {
		// The raw value must be a Long; any other type fails here with a ClassCastException.
		Long value = (Long) rawValue;
		long longValue = value.longValue();
		ps.setLong(index, longValue);
	}
	
}
