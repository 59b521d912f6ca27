package com.ibm.team.enterprise.automation.common.jfs;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

/**
 * Converts a resource stored in JFS to and from its RDF/XML form.
 */
public interface IJFSParser {

	/**
	 * @return the resource the RDF/XML text describes, or null when it describes none
	 */
	public IJFSResource toJFSResource(String rdfXml) throws TeamRepositoryException;

	/**
	 * @return the resource the RDF/XML read from the stream (UTF-8) describes, or null when it
	 *         describes none; the stream is read to its end but not closed
	 */
	public IJFSResource toJFSResource(InputStream rdfXml) throws TeamRepositoryException;

	/**
	 * @return the RDF/XML text of the resource
	 */
	public String toRDFXML(IJFSResource jfsResource) throws TeamRepositoryException;
}
