package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Factory that builds a new JDBC4QueryByBlocks for every exec call and returns its result set.
 * Nothing is reused between calls.
 */
class JDBC4QueryByBlocksFactory implements IQueryByBlocksFactory {

	public JDBC4QueryByBlocksFactory() {
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.dataaccess.IQueryByBlocksFactory#exec(java.sql.Connection, java.lang.String, java.lang.Object[], java.lang.Object[], java.lang.String)
	 */
	@Override
	public ResultSet exec(Connection conn, String queryBeforeParamList, Object[] paramsBeforeParamList, Object[] params, String queryAfterParamList) throws InternalRepositoryException {
		JDBC4QueryByBlocks rs = new JDBC4QueryByBlocks(conn, queryBeforeParamList, paramsBeforeParamList, params, queryAfterParamList);
		return rs.asResultSet();
	}
}
