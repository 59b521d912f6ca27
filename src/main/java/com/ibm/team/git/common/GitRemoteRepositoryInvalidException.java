/*
 * A TeamRepositoryException that carries, alongside its message and cause, the repository
 * descriptor passed at construction, returned unchanged by getGitRepositoryDescriptor.
 */
package com.ibm.team.git.common;

import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;

public class GitRemoteRepositoryInvalidException extends TeamRepositoryException {
	
	protected IGitRepositoryDescriptor rd = null;
	
	public GitRemoteRepositoryInvalidException(IGitRepositoryDescriptor rd, String message, Throwable cause) {
		super(message,cause);
		this.rd = rd;
	}

	 public IGitRepositoryDescriptor getGitRepositoryDescriptor() {
		 return this.rd;
	 }
}
