package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.net.URI;

/**
 * Interface for generating a local file from a given URI.
 * This is a client-side handler used to open a local file in the browser.
 * 
 *
 */
public interface IOpenLocalFileInBrowserHandler {

	/**
	 * Returns the ID of the handler
	 * 
	 * @return the ID
	 */
	public String getId();
	
	/**
	 * Sets the ID of the handler
	 * 
	 * @param id the ID
	 */
	public void setId(String id);
	
	/**
	 * Tests if an file handler handles a URI
	 * 
	 * @param uri the URI to test
	 * @return true if it can handle the URI, false otherwise
	 */
	public boolean canOpen(URI uri);
	
	/**
	 * Returns a file object for which the content can be generated from a given URI
	 * 
	 * @param uri the URI 
	 * @return the file (can be null)
	 */
	public File getLocalFile(URI uri);
	
	/**
	 * Indicates if the file should be overwritten if it already exists
	 * 
	 * @return true if the file should be overwritten, false otherwise
	 */
	public boolean alwaysOverwrite();
	
	/**
	 * Generates the local content of a file object
	 * 
	 * @param uri the URI
	 * @param file the local file
	 * @param repository the repository
	 * @throws Exception if an error occurs
	 */
	public void generateLocalContent(URI uri, File file, ITeamRepository repository) throws Exception;
}
