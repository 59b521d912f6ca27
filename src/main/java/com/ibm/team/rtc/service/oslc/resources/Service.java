/*
 * Mutable IService implementation built through getService and filled through setters. The domain
 * is fixed at creation, while each collection starts unset and may be assigned later in any order.
 * Getters return an empty set for any collection never set, so callers such as ServiceResource
 * never receive null.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.IOslcNamespace;
import com.ibm.team.rtc.service.oslc.IOslcResource;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

public class Service implements IService {

	/**
	 * Only the namespace is kept; getDomain asks it for its URI on each call.
	 */
	private final IOslcNamespace domainNamespace;
	private Collection<IOslcResource> creationFactories;
	private Collection<IOslcResource> queryCapabilities;
	private Collection<IOslcResource> selectionDialogs;
	private Collection<IOslcResource> creationDialogs;
	private Collection<URI> usageURIs;

	/**
	 * Static factory over a private constructor; each call returns a new instance with all
	 * collections unset.
	 */
	public static Service getService(IOslcNamespace domainNamespace) {
		return new Service( domainNamespace );
	}
	
	private Service(IOslcNamespace domainNamespace) {
		this.domainNamespace = domainNamespace;
	}

	public URI getDomain() {
		return domainNamespace.getNamespaceUri();
	}

	/**
	 * Returns the stored unmodifiable view once set, otherwise a shared immutable empty set; the
	 * other collection getters follow the same rule.
	 */
	public Collection<IOslcResource> getCreationFactories() {
		if ( creationFactories != null ) {
			return creationFactories;
		}
		return Collections.emptySet();
	}

	public Collection<IOslcResource> getQueryCapabilities() {
		if ( queryCapabilities != null ) {
			return queryCapabilities;
		}
		return Collections.emptySet();
	}

	public Collection<IOslcResource> getSelectionDialogs() {
		if ( selectionDialogs != null ) {
			return selectionDialogs;
		}
		return Collections.emptySet();
	}

	public Collection<IOslcResource> getCreationDialogs() {
		if ( creationDialogs != null ) {
			return creationDialogs;
		}
		return Collections.emptySet();
	}

	public Collection<URI> getUsageURIs() {
		if ( usageURIs != null ) {
			return usageURIs;
		}
		return Collections.emptySet();
	}

	/**
	 * Stores a read-only view, not a copy, so later changes to the passed collection remain
	 * visible through the getter; a null argument throws NullPointerException. The other setters
	 * behave the same way.
	 */
	public void setCreationDialogs( Collection<IOslcResource> creationDialogs ) {
		this.creationDialogs = Collections.unmodifiableCollection( creationDialogs );
	}

	public void setCreationFactories( Collection<IOslcResource> creationFactories ) {
		this.creationFactories = Collections.unmodifiableCollection( creationFactories );
	}

	public void setQueryCapabilities( Collection<IOslcResource> queryCapabilities ) {
		this.queryCapabilities = Collections.unmodifiableCollection( queryCapabilities );
	}
	
	public void setSelectionDialogs( Collection<IOslcResource> selectionDialogs ) {
		this.selectionDialogs = Collections.unmodifiableCollection( selectionDialogs );
	}

	public void setUsageURIs( Collection<URI> usageURIs ) {
		this.usageURIs = Collections.unmodifiableCollection( usageURIs );
	}

}
