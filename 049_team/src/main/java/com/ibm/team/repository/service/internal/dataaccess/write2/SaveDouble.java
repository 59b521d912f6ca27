/*
 * Binds a double attribute value after a validity check, and reports a rejected value as an
 * InternalRepositoryException.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveDouble extends SaveAttribute {

	public SaveDouble(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, final Object value) throws SQLException, InternalRepositoryException {
		// Unboxing never meets null here, because save handles null before calling setParameter;
		// the value must be a Double or the cast fails.
		final double rawValue = (Double)value;
		try {
			DbDataValidityUtil.checkDouble(rawValue);
		}
		catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(BAD_DOUBLE, new Object[]{rawValue}), e);
		}
		// Binding happens only after the check has passed.
		ps.setDouble(getParameterIndex(), rawValue);
	}
	
	static final String BAD_DOUBLE = "bad double in parm: {0}";
}
