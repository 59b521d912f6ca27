package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.common.util.Enumerator;

/**
 * This class is generally meant for saving features that need to have an enumerator's integer 
 * value when saving to the DB.
 * 
 */
public class SaveEnumValue extends SaveAttribute implements ISaveFeature {

	public SaveEnumValue(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	/**
	 * Stores the enumerator's integer value, so the mapped column must hold integers. A rawValue
	 * that is not an Enumerator fails the cast.
	 */
	protected void setParameter(PreparedStatement ps, Object rawValue,
			int index) throws SQLException {
		Enumerator enumerator = (Enumerator)rawValue;
		int value = enumerator.getValue();
		ps.setInt(index, value);
	}
	
}
