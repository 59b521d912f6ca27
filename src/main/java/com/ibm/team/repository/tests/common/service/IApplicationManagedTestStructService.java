/*
 * Combines create, save and delete for ApplicationManagedTestStruct and
 * ApplicationManagedAuditableStruct with a set of fetch probes over item and auditable handles.
 * The fetch methods come in single, array and permission-aware forms. The single and array forms
 * return items or states directly, while the permission-aware forms wrap their result in
 * IFetchResult. Every method may throw TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct;

public interface IApplicationManagedTestStructService {
	public ApplicationManagedTestStruct createApplicationManagedStruct(String name) throws TeamRepositoryException;
	
	public ApplicationManagedAuditableStruct createApplicationManagedAuditable(String name) throws TeamRepositoryException;
	
	public ApplicationManagedTestStruct saveApplicationManagedStruct(ApplicationManagedTestStruct mutableStruct) throws TeamRepositoryException;
	
	public ApplicationManagedAuditableStruct saveApplicationManagedAuditable(ApplicationManagedAuditableStruct mutableAuditable) throws TeamRepositoryException;
	
	public void deleteApplicationManagedStruct(ApplicationManagedTestStruct mutableStruct) throws TeamRepositoryException;
	
	public void deleteApplicationManagedAuditable(ApplicationManagedAuditableStruct mutableAuditable) throws TeamRepositoryException;
	
	/**
	 * Takes no arguments and returns nothing, so the only outcome a caller sees is an exception or
	 * a normal return.
	 */
	public void testSameComponentQuery() throws TeamRepositoryException;
	
	/**
	 * Resolves a single IItemHandle to an IItem.
	 */
	public IItem testFetchItem(IItemHandle handle) throws TeamRepositoryException;
	
	/**
	 * Array form of testFetchItem; the handles go in as an array and the items come back as an
	 * array.
	 */
	public IItem[] testFetchItems(IItemHandle[] handles) throws TeamRepositoryException;
	
	/**
	 * Takes the same handle array as testFetchItems but returns an IFetchResult instead of a plain
	 * array.
	 */
	public IFetchResult testFetchItemsPermissionAware(IItemHandle[] handles) throws TeamRepositoryException;
	
	/**
	 * Works on auditable handles and returns IAuditable states rather than generic items.
	 */
	public IAuditable testFetchState(IAuditableHandle handle) throws TeamRepositoryException;
	
	public IAuditable[] testFetchStates(IAuditableHandle[] handles) throws TeamRepositoryException;
	
	// Like testFetchStates, but returns the fetched states as items
	public IItem[] testFetchStates2(IAuditableHandle[] handles) throws TeamRepositoryException;
	
	/**
	 * Permission-aware form of testFetchStates, returning an IFetchResult.
	 */
	public IFetchResult testFetchStatesPermissionAware(IAuditableHandle[] handles) throws TeamRepositoryException;
}
