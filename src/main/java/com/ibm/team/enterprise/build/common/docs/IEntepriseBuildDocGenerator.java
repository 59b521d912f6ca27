package com.ibm.team.enterprise.build.common.docs;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Implementations inherit the IEntepriseBuildDoc constants. This lets XML_EXTENSION,
 * FILE_SEPARATOR and the xmlns namespace be used unqualified.
 */
public interface IEntepriseBuildDocGenerator extends IEntepriseBuildDoc {
	/**
	 * Creates and fill in a logical XML Document
	 * @throws TeamRepositoryException
	 */
	Document generateDocument() throws TeamRepositoryException;
	
	/**
	 * Creates an XML file for the given document
	 * @throws TeamRepositoryException
	 */
	File createFile() throws TeamRepositoryException;
	
	/**
	 * Uploads the file as an artifact in a build result
	 * @throws TeamRepositoryException
	 */
	void publishDoc() throws TeamRepositoryException;

	/**
	 * Generates the logicial XML Document, its File, and uploads it as an Artifact
	 * @param inFileSystem true create the doc on disk; false only create logical document
	 * @throws TeamRepositoryException
	 */
	File createAndPublishDoc(boolean inFileSystem) throws TeamRepositoryException;

}
