/*
 * Binds a String attribute after a length check, passing the text through the database provider's
 * conversion before binding.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveString extends SaveAttribute {

	public SaveString(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	@Override
	protected void setParameter(PreparedStatement ps, final Object value) throws InternalRepositoryException, SQLException {
		// Every string is checked against the large-string limit, whatever its column. The limit
		// is compared with the char count, so a string one char over MAX_LARGE_STRING_SIZE is
		// refused with both numbers in the message.
		long maxLength = DbDataValidityUtil.MAX_LARGE_STRING_SIZE;	// Handle as large string.
		final String text = value.toString();
		if (text.length() > maxLength) {
			throw new InternalRepositoryException(NLS.bind("String exceeds system limit, string size: {0}, system limit: {1}.", new Object[] {Integer.valueOf(text.length()), Long.valueOf(maxLength)}));
		}
		final String out = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertInputStringData(text);
		ps.setString(getParameterIndex(), out);
	}
	
}
