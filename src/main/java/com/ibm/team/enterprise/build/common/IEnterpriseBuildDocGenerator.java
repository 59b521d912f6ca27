package com.ibm.team.enterprise.build.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Shared interface for implementing classes which generate a binary (e.g. Excel), JSON or XML document for a build map report, auto-edit report, or build
 * definition report.
 * 
 */
public interface IEnterpriseBuildDocGenerator extends IEnterpriseBuildDoc {
	
	/**
	 * Creates a new Document using the listed constructor parameters.
	 *	
	 * @return XML Document
	 * @throws TeamRepositoryException
	 */
	public Document	generateDocument() throws TeamRepositoryException;
    
	/**
	 * Create a Excel or XML File (if doesn't exist) from the document reference.
	 * 
	 * @return If a file was created, return the reference to that file, otherwise return null.
	 */
	public File createFile() throws TeamRepositoryException;
	
	/**
	 * Associates a Excel or XML File (if not-null) with properties generated from a build definition.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void publishDoc() throws TeamRepositoryException;

	/**
	 * Creates and associates a Excel or XML File (if not-null) with properties generated from a build definition.
	 * 
	 * @param publish -- <code>true</code> indicates this step is performed on the Server; <code>false</code> indicates a Client-side execution.
	 * @return the created file
	 * @throws TeamRepositoryException
	 */
	public File createAndPublishDoc(boolean publish) throws TeamRepositoryException;

}
