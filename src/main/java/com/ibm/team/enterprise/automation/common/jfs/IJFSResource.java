package com.ibm.team.enterprise.automation.common.jfs;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A resource stored in JFS. The slug is the identifier written as the rdf:about of its
 * description.
 */
public interface IJFSResource {

	public String getSlug();

	/**
	 * @return the text stored in JFS for this resource (its RDF/XML)
	 */
	public String getStoragePresentation() throws TeamRepositoryException;

}
