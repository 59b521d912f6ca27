/*
 * Binds a java.util.Date attribute by converting it to a java.sql.Date with the same epoch
 * milliseconds. The current database provider's setDateArg decides how the value is written.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class SaveDate extends SaveAttribute implements ISaveFeature {

	public SaveDate(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, Object rawValue, int index) throws SQLException {
		Date value = (Date) rawValue;
		long epochMs = value.getTime();
		// Only the millisecond value is carried over, and the provider receives the java.sql.Date
		// built from it.
		java.sql.Date sqlDate = new java.sql.Date(epochMs);
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		dbProvider.setDateArg(ps, index, sqlDate);
	}
}
