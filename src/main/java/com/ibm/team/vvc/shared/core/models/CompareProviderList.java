/*
 * Wraps the list of compare providers, together with a flag saying whether explicit locking is
 * required, as one typed RDF model. The static TYPE constant supplies the RDF type value.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

import java.util.ArrayList;
import java.util.List;

public class CompareProviderList extends AbstractModel {

	@FrontingName
	public static final String FRONTING_NAME = "compareProvider";
	
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#CompareProviderList";

	/**
	 * Starts empty, and getProviders returns this same list, so adding to it changes the model
	 * directly.
	 */
	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc#compareProvider", contentType=CompareProvider.class)
	private List<CompareProvider> providers = new ArrayList<CompareProvider>();

	@RdfPersistent(value="http://galbenia.net/ns/vvc#requiresExplicitLocking")
	private boolean requiresExplicitLocking = false;

	
	public List<CompareProvider> getProviders() {
		return providers;
	}
	
	public void setProviders(List<CompareProvider> compareProviders) {
		this.providers = compareProviders;
	}

	/**
	 * False unless setRequiresExplicitLocking(true) has been called.
	 */
	public boolean requiresExplicitLocking() {
		return requiresExplicitLocking;
	}

	public void setRequiresExplicitLocking(boolean requiresExplicitLocking) {
		this.requiresExplicitLocking = requiresExplicitLocking;
	}
	
}
