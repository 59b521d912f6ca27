/*
 * Declares create, save and delete operations for two types, ApplicationManagedTestStruct2 and
 * ApplicationManagedAuditableStruct2, with a separate method per type for each operation rather
 * than one generic method. Every call may throw TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2;
import com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2;

public interface IApplicationManagedTestStruct2Service {
	public ApplicationManagedTestStruct2 createApplicationManagedStruct2(String name) throws TeamRepositoryException;
	
	/**
	 * The auditable variant of create takes the same single name argument as the struct variant.
	 */
	public ApplicationManagedAuditableStruct2 createApplicationManagedAuditable2(String name) throws TeamRepositoryException;
	
	public ApplicationManagedTestStruct2 saveApplicationManagedStruct2(ApplicationManagedTestStruct2 mutableStruct) throws TeamRepositoryException;
	
	/**
	 * Takes and returns the auditable type, so the result can be used in place of the argument.
	 */
	public ApplicationManagedAuditableStruct2 saveApplicationManagedAuditable2(ApplicationManagedAuditableStruct2 mutableAuditable) throws TeamRepositoryException;
	
	public void deleteApplicationManagedStruct2(ApplicationManagedTestStruct2 mutableStruct) throws TeamRepositoryException;
	
	/**
	 * Returns nothing; errors surface only as TeamRepositoryException.
	 */
	public void deleteApplicationManagedAuditable2(ApplicationManagedAuditableStruct2 mutableAuditable) throws TeamRepositoryException;
}
