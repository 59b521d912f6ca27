/*
 * Declares the same create, save and delete contract as the Struct3 service, typed for
 * ApplicationManagedTestStruct4, and every call may throw TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.applicationmanagedtest4.ApplicationManagedTestStruct4;

public interface IApplicationManagedTestStruct4Service {
	/**
	 * The name is the only input, so any other state of the new struct comes from the
	 * implementation.
	 */
	public ApplicationManagedTestStruct4 createApplicationManagedStruct4(String name) throws TeamRepositoryException;
	
	public ApplicationManagedTestStruct4 saveApplicationManagedStruct4(ApplicationManagedTestStruct4 mutableStruct) throws TeamRepositoryException;
	
	/**
	 * Delete reports nothing on success; failure surfaces only as an exception.
	 */
	public void deleteApplicationManagedStruct4(ApplicationManagedTestStruct4 mutableStruct) throws TeamRepositoryException;
}
