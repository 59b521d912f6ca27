package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Runs a query whose parameter list is given as one array of values (an IN list): the SQL before
 * the list, the parameters that come before it, the list values and the SQL after the list.
 */
public interface IQueryByBlocksFactory {

    ResultSet exec(Connection conn, String queryBeforeParamList, Object[] paramsBeforeParamList, Object[] params, String queryAfterParamList) throws InternalRepositoryException;
}
