package com.ibm.team.repository.common;

/**
 * The root item of a repository.
 */
public interface IRepositoryRoot extends IAuditable {

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String getName();

	void setName(String name);
}
