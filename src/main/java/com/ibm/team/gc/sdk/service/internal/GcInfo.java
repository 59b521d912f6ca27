/*
 * Wraps an RDF resource that describes a global configuration and exposes its URI, title and
 * mutable flag. Title and mutability are read from the resource on each call through
 * getRequiredProperty, so a missing property fails at that call, not at construction. toString
 * renders the three values as a JSON object, and equals compares URIs only.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.gc.sdk.common.vocabulary.OslcConfig;
import com.ibm.team.gc.sdk.service.IGcInfo;
import com.ibm.team.json.JSONObject;

public class GcInfo implements IGcInfo {
	
	private Resource gcResource;
	
	/**
	 * A null resource is rejected at once, so every other method can use the field without checks.
	 */
	public GcInfo(Resource res) {
		if (res != null) {
			gcResource = res;
		} else {
			throw new NullPointerException("GcInfo: Resource cannot be null"); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.gc.sdk.service.IGcInfo#getUri()
	 */
	@Override
	public String getUri() {
		return gcResource.getURI();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.gc.sdk.service.IGcInfo#getTitle()
	 */
	@Override
	public String getTitle() {
		return gcResource.getRequiredProperty(DCTerms.title).getString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.gc.sdk.service.IGcInfo#isMutable()
	 */
	@Override
	public boolean isMutable() {
		return gcResource.getRequiredProperty(OslcConfig.MUTABLE).getBoolean();
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		obj.put("uri", getUri()); //$NON-NLS-1$
		obj.put("title", getTitle()); //$NON-NLS-1$
		obj.put("mutable", isMutable()); //$NON-NLS-1$
		return obj.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof GcInfo) {
			// Equal when both URIs match, whatever the titles or mutability.
			return gcResource.getURI().equals(((GcInfo)o).getUri());
		}
		return false;
	}
	
	/**
	 * Writes each statement of the resource on its own line to standard output.
	 */
	public void printResourceToStdOut() {
		StmtIterator iterator = gcResource.listProperties();
		while (iterator.hasNext()) {
			System.out.println(((Statement) iterator.next()).toString());
		}
	}
		
}
