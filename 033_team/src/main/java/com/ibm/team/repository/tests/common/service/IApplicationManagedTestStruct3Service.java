/*
 * Declares the service contract for creating, saving and deleting ApplicationManagedTestStruct3
 * values, where every call can fail with TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.applicationmanagedtest3.ApplicationManagedTestStruct3;

public interface IApplicationManagedTestStruct3Service {
	/**
	 * Only a name is passed in, so any other field of the new struct is set by the implementation.
	 */
	public ApplicationManagedTestStruct3 createApplicationManagedStruct3(String name) throws TeamRepositoryException;
	
	/**
	 * Returns a struct rather than void, so callers receive the saved result back.
	 */
	public ApplicationManagedTestStruct3 saveApplicationManagedStruct3(ApplicationManagedTestStruct3 mutableStruct) throws TeamRepositoryException;
	
	public void deleteApplicationManagedStruct3(ApplicationManagedTestStruct3 mutableStruct) throws TeamRepositoryException;
}
