/*
 * Binds a BigDecimal attribute value after checking it against the database's limits.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveBigDecimal extends SaveAttribute {

	public SaveBigDecimal(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, final Object value) throws SQLException, InternalRepositoryException {
		// The cast never meets null, since SaveAttribute.save sends null values to setNull.
		final BigDecimal bigDecimal = (BigDecimal)value;
		// A value that DbDataValidityUtil rejects is reported as an InternalRepositoryException
		// naming the value, with the IllegalStateException kept as cause, and nothing is bound.
		try {
			DbDataValidityUtil.checkBigDecimal(bigDecimal);
		}
		catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(BAD_BIG_DECIMAL, new Object[]{bigDecimal}), e);
		}
		ps.setBigDecimal(getParameterIndex(), bigDecimal);
	}
	
	static final String BAD_BIG_DECIMAL = "bad big decimal in parm: {0}";
}
