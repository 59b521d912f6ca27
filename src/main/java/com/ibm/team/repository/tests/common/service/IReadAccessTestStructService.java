package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct;
import com.ibm.team.repository.internal.tests.ReadAccessTestStruct;

/**
 * Service for ensuring that we are not querying and iterating over Items 
 * without Read Access
 */
public interface IReadAccessTestStructService {
	/**
	 * Creates a test struct item
	 * 
	 * @param name
	 * @return
	 * @throws TeamRepositoryException
	 */
	ReadAccessTestStruct createTestStruct( String name ) throws TeamRepositoryException;
	
	
	/**
	 * Auditable structs have their own create, save and delete methods, separate from plain test
	 * structs.
	 */
	ReadAccessAuditableStruct  createAuditableStruct( String name ) throws TeamRepositoryException;
	
	ReadAccessTestStruct saveTestStruct( ReadAccessTestStruct test ) throws TeamRepositoryException;
	ReadAccessAuditableStruct saveAuditableStruct( ReadAccessAuditableStruct test ) throws TeamRepositoryException;
	
	/**
	 * Both delete methods take the full struct, not an item handle.
	 */
	void deleteTestStruct( ReadAccessTestStruct test ) throws TeamRepositoryException;
	void deleteAuditablStruct( ReadAccessAuditableStruct audit ) throws TeamRepositoryException;

	/**
	 * Queries a given query. Hopefully the code resolving these queries
	 * is instrumented to ensure they are going through ItemManagerDecorator.query(...,flags,...)
	 * 
	 * @param query
	 * @param args
	 * @param flags
	 * @throws TeamRepositoryException
	 */
	public abstract void queryItemsPermissionsUnAware(IItemQuery query, Object[] args, int flags) throws TeamRepositoryException;
	
}
