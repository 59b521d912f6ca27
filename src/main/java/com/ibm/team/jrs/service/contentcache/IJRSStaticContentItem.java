package com.ibm.team.jrs.service.contentcache;

import java.io.InputStream;
import java.sql.Timestamp;

/**
 * Read-only view of one static content file: its text, a byte stream and its modification time.
 */
public interface IJRSStaticContentItem {
	
	/**
	 * Gets the contents as a String.
	 * @return	the contents as a String.  May have character encoding issues if the file is not UTF-8/ASCII encoded.
	 */
	public String getContent();
	
	/**
	 * Returns an InputStream to read the file contents.
	 * @return	an InputStream containing the contents. 
	 */
	public InputStream getInputStream();
	
	/**
	 * Returns the last modified time of the item.
	 * @return the last modified time
	 */
	public Timestamp getLastModified();

}
