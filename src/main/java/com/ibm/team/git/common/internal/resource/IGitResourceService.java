/*
 * Service contract that returns a commit summary, commit details or per-file diff data as strings
 * for a commit in the repository a descriptor identifies. Details accept several path specs and
 * the diff accepts one.
 */
package com.ibm.team.git.common.internal.resource;

import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IGitResourceService {
	
	String getCommitSummary(IGitRepositoryDescriptor descriptor, String commit) throws TeamRepositoryException;
	String getCommitDetails(IGitRepositoryDescriptor descriptor, String commit, String [] pathSpec) throws TeamRepositoryException;
	String getFileDiffData(IGitRepositoryDescriptor descriptor, String commit, String pathSpec) throws TeamRepositoryException;

}
