package com.ibm.team.enterprise.metadata.collection.common.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Transport version of file metadata
 * 
 *
 */
public class TransportFile 
{
	
	/**
	 * Created empty in the constructor and never replaced, so getProperties never returns null.
	 */
	private ArrayList<TransportProperty> properties;
	
	private String metadataURI;
	

	/**
	 * Create a TransportFile object for a specific resource URI
	 * 
	 * @param metadataURI
	 */
	public TransportFile(String metadataURI) 
	{
		super();
		this.metadataURI = metadataURI;
		
		properties = new ArrayList<TransportProperty>();
	}
	

	/**
	 * Return Metadata URI
	 * 
	 * @return
	 */
	public String getMetadataURI() 
	{
		return metadataURI;
	}

	/**
	 * Return List of properties for this file
	 * 
	 * @return
	 */
	public List<TransportProperty> getProperties() 
	{
		// Returns the live list, not a copy. fromXML fills a file through it, and any change a
		// caller makes alters this file.
		return properties;
	}

}
