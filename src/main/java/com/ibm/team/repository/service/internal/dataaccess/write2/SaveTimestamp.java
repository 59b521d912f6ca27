/*
 * Binds Timestamp attribute values through the current database's provider instead of directly on
 * the statement. It also overrides setNull so that the item's modified attribute is stamped with
 * the JVM's current time rather than stored as null, while other attributes keep the inherited
 * null handling.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This is used to save timestamps, and will persist "modified" based on
 * the JVM's clock.
 * 
 */
class SaveTimestamp extends SaveAttribute {
	public SaveTimestamp(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}
	
	protected void setParameter(PreparedStatement ps, Object rawValue,
			int index) throws SQLException {
		Timestamp value = (Timestamp) rawValue;
		// The provider is looked up on every call, so a current database must be set whenever this
		// saver runs.
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		dbProvider.setTimestampArg(ps, index, value);
		
	}

	protected void setNull(PreparedStatement ps, int index)
			throws InternalRepositoryException, SQLException {
		// This is an identity check against the repository package's modified attribute, so only
		// that one attribute gets the current time.
		if (getEAttribute() == RepositoryPackage.eINSTANCE.getItem_Modified()){
			Timestamp now = new Timestamp(System.currentTimeMillis());
			IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
			dbProvider.setTimestampArg(ps, index, now);
		} else {
			super.setNull(ps, index);
		}
	}

}
