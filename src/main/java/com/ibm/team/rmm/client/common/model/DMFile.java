/*
 * Holds the file vocabulary in the dmfile namespace: File and Image resources plus a location
 * property. The local names are kept in fields that feed both the resource URIs and public
 * getters.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Vocabulary for file and image resources.
 */
public class DMFile {
	public static final String PREFIX = "dmfile"; //$NON-NLS-1$

	/** base URI for this domain model */
	protected static final String uri="http://galbenia.net/ns/dm/file#";

	/**
	 * The same local name is used by getFilestr() and by the File resource, so the two cannot
	 * drift apart.
	 */
	protected static final String fileStr = "File";

	protected static final String imageStr = "Image";

	public static String getURI()
	{
		return uri;
	}
	public static String getFilestr()
	{
		return fileStr;
	}
	public static String getImagestr()
	{
		return imageStr;
	}

	public static final Resource File = new ResourceImpl(uri+fileStr);
	public static final Resource Image = new ResourceImpl(uri+imageStr);
	public static final Property location = new PropertyImpl(uri+"location");

}
