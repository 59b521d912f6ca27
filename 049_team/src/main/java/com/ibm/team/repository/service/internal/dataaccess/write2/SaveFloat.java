package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveFloat extends SaveAttribute {

	public SaveFloat(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, final Object value) throws SQLException, InternalRepositoryException {
		// Unboxing cannot see null, because save() sends null values to setNull instead.
		final float rawValue = (Float)value;
		try {
			// Out-of-range floats are rejected here and reported with the offending value rather
			// than passed to the driver.
			DbDataValidityUtil.checkFloat(rawValue);
		}
		catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(BAD_FLOAT, new Object[]{rawValue}), e);
		}
		ps.setFloat(getParameterIndex(), rawValue);
	}
	
	static final String BAD_FLOAT = "bad float in parm: {0}";
}
