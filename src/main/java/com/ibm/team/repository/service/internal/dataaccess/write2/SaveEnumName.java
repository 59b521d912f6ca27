package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.common.util.Enumerator;

/**
 * This class saves a feature that needs to have enumerator names (rather than literals)
 * saved in the DB. 
 * 
 */
public class SaveEnumName extends SaveString implements ISaveFeature {

	public SaveEnumName(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	/**
	 * Stores the enumerator's name rather than its literal, and binds it directly without
	 * SaveString's provider conversion. A rawValue that is not an Enumerator fails the cast.
	 */
	protected void setParameter(PreparedStatement ps, Object rawValue,
			int index) throws InternalRepositoryException, SQLException {
		Enumerator enumerator = (Enumerator)rawValue;
		String name = enumerator.getName();
		ps.setString(index, name);
	}
	
}
