package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class saves an Integer attribute, mapped either by a feature map
 * or directly by a column map. 
 * 
 */
class SaveInteger extends SaveAttribute {

	public SaveInteger(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}
	
	/**
	 * Used where a column is mapped directly by a column map rather than through a feature map.
	 */
	public SaveInteger(ColumnMap columnMap, int parameterIndex) {
		super(columnMap, parameterIndex);
	}

	/**
	 * rawValue must be an Integer. A Long or other Number fails the cast even though setInt could
	 * hold it.
	 */
	protected void setParameter(PreparedStatement ps, Object rawValue,
			int index) throws SQLException {
		Integer value = (Integer) rawValue;
		int intValue = value.intValue();
		ps.setInt(index, intValue);
	}

}
