package com.ibm.team.enterprise.automation.common.jfs;

/**
 * A resource stored in JFS. The slug is the identifier written as the rdf:about of its
 * description.
 */
public interface IJFSResource {

	public String getSlug();

}
