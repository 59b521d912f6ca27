package com.ibm.team.enterprise.build.common.docs;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Generator interface for build documents. 
 * 
 * <p>This interface is not intended to be implemented or extended
 * by clients.</p>
 */

@SuppressWarnings("nls")
public interface IEnterpriseBuildDocGenerator  extends IEnterpriseBuildDoc{

	
	/**
	 * Every step of generating, creating and publishing can throw TeamRepositoryException, so
	 * callers must handle repository failures at each one.
	 */
	public Document generateDocument() throws TeamRepositoryException ;
	public File createFile() throws TeamRepositoryException ;
	
	public void publishDoc() throws TeamRepositoryException;	
	public File createAndPublishDoc(boolean overwrite) throws TeamRepositoryException ;

}
