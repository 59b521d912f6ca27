/*
 * Binds a Double attribute after DbDataValidityUtil.checkDouble accepts it; null is handled by
 * SaveAttribute.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveDouble extends SaveAttribute {

	final static String BAD_DOUBLE = "bad double in parm: {0}"; //$NON-NLS-1$

	public SaveDouble(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, Object rawValue, int index) throws SQLException,
			InternalRepositoryException {
		Double value = (Double) rawValue;
		double doubleValue = value.doubleValue();
		try {
			// A rejected value (IllegalStateException) is rethrown as an
			// InternalRepositoryException that names the value, and no parameter is set.
			DbDataValidityUtil.checkDouble(doubleValue);
		} catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(BAD_DOUBLE, Double.valueOf(doubleValue), new Object[] {}), e);
		}
		ps.setDouble(index, doubleValue);
	}

}
