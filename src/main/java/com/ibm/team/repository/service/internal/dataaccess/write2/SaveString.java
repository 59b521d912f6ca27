package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class knows how to save strings.  It filter the string;
 * some DBs need the string to be in a compatible encoding/collation
 * in order to read it properly.
 * 
 */
class SaveString extends SaveAttribute {

	public SaveString(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	protected void setParameter(PreparedStatement ps, Object rawValue, int index)
			throws InternalRepositoryException, SQLException {
		String out;
		// toString() lets non-String values be stored as text, and a null rawValue throws
		// NullPointerException. The provider may rewrite the text for the database's encoding
		// before it is bound.
		String aString = rawValue.toString();
		out = RepositoryDatabase.getCurrentDatabase().getDbProvider()
				.convertInputStringData(aString);
		ps.setString(index, out);

	}
	
}
