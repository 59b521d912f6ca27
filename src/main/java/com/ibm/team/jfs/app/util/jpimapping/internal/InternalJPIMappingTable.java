package com.ibm.team.jfs.app.util.jpimapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole JPI mapping table as one serializable object, as the JPI mapping rest service sends it
 * (Java serialization, application/octet-stream): each JPI with its URL, and the etag and last
 * modified stamp of the mappings it was taken from.
 */
public class InternalJPIMappingTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String etag;
	private final String lastModified;
	private final List<URIPair> jpiMappings = new ArrayList<URIPair>();

	public InternalJPIMappingTable(String etag, String lastModified) {
		this.etag = etag;
		this.lastModified = lastModified;
	}

	/**
	 * Adds the mapping of a JPI (the source URI of the pair) to its URL (the target URI), after
	 * those added before.
	 */
	public void addJpiUrlMapping(String jpi, String url) {
		jpiMappings.add(new URIPair(jpi, url));
	}

	/**
	 * @return the mappings, JPI to URL, in the order they were added
	 */
	public List<URIPair> getJpiMappings() {
		return jpiMappings;
	}
}
