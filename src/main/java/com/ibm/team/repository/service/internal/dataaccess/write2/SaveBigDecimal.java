/*
 * Binds a BigDecimal attribute to a one-based statement parameter. The value is first checked by
 * DbDataValidityUtil; SaveAttribute has already handled null.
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

	final static String BAD_BIG_DECIMAL = "bad big decimal in parm: {0}"; //$NON-NLS-1$

	public SaveBigDecimal(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, Object rawValue, int index) throws SQLException,
			InternalRepositoryException {
		BigDecimal value = (BigDecimal) rawValue;
		try {
			// If the check throws IllegalStateException, it becomes an InternalRepositoryException
			// that carries the offending value, and nothing is bound to the statement.
			DbDataValidityUtil.checkBigDecimal(value);
		} catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(BAD_BIG_DECIMAL, value, new Object[] {}), e);
		}
		ps.setBigDecimal(index, value);
	}

}
