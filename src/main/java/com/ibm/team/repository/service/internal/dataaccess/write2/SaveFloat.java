package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class saves a float attribute to the DB.  It checks for illegal
 * float values, and throws exception for values it doesn't know how to
 * translate into DB values properly.
 *
 */
class SaveFloat extends SaveAttribute {

	public SaveFloat(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}
	
	protected void setParameter(PreparedStatement ps, Object rawValue,
			int index) throws SQLException, InternalRepositoryException {
		Float value = (Float) rawValue;
		float floatValue = value.floatValue();
		// checkFloat reports an unstorable value with IllegalStateException. It is rewrapped as
		// the repository's checked exception, with the offending value in the message, and nothing
		// is bound.
		try {
			DbDataValidityUtil.checkFloat(floatValue);
		} catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(BAD_FLOAT, Float.valueOf(floatValue)), e);
		}
		ps.setFloat(index, floatValue);
	}

	static final String BAD_FLOAT = "bad float in parm: {0}";

}
