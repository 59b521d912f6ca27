package com.ibm.rdm.fronting.server.common;

import java.io.Serializable;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;

/**
 * A resource of the requirements management server, known by its URL.
 */
public class RMResource implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The URL of the resource; null where it has none yet. */
	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Takes the URL of the given resource.
	 */
	public void copyFrom(RMResource resource) {
		this.url = resource.url;
	}

	/**
	 * Adds the resource to the model: its URL (the empty relative URL where it has none) typed
	 * as an artifact.
	 */
	public static void populateModel(Model model, RMResource resource) {
		String url = resource.getUrl() == null ? "" : resource.getUrl(); //$NON-NLS-1$
		model.getResource(url).addProperty(RDF.type, RRMRequirements.artifactType);
	}

	/**
	 * @return whether both are null or the first equals the second
	 */
	protected static boolean nullEquals(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return nullEquals(url, ((RMResource) obj).url);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
