/*
 * Declares one abstract execute step for subclasses to supply; it takes a row receiver, a table
 * name and a column name.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

public abstract class AbstractQueryableJPIMappingHelper{
	
	/**
	 * Overrides may throw only TeamRepositoryException or its subclasses as checked exceptions, so
	 * callers must handle it.
	 */
	public abstract void execute(IRowReceiver rowReciver,String queryableTableName, String attributeDbColumnName) throws TeamRepositoryException;

}
