package com.ibm.team.lpa.common.util.resources;

import java.util.HashSet;
import java.util.Set;

/**
 * Value class to represent a JFS LPA application.
 */
public class Application {
	private final String fTitle;
	private final String fContextRoot;
	private final String fRootServicesUrl;
	private final String fScope;
	private final String fAboutServiceUrl;
	private final Set<Domain> fDomains;
	
	/**
	 * Constructs an Application instance with the given properties
	 * @param title the application title
	 * @param contextRoot the web server context root
	 * @param rootServicesUrl the absolute URL of the root services
	 * @param scope the application scope
	 * @param aboutServiceUrl the absolute URL of the about service
	 * @param domains the set of vocabulary Domains supported by the application
	 */
	public Application(String title, String contextRoot, String rootServicesUrl, String scope, String aboutServiceUrl, Set<Domain> domains) {
		fTitle = title;
		fContextRoot = contextRoot;
		fRootServicesUrl = rootServicesUrl;
		fScope = scope;
		fAboutServiceUrl = aboutServiceUrl;
		fDomains = new HashSet<Domain>(domains);
	}
	public String getTitle() {
		return fTitle;
	}
	public String getContextRoot() {
		return fContextRoot;
	}
	public String getRootServicesUrl() {
		return fRootServicesUrl;
	}
	public String getScope() {
		return fScope;
	}
	public String getAboutServiceUrl() {
		return fAboutServiceUrl;
	}
	public Set<Domain>getDomains() {
		return new HashSet<Domain>(fDomains);
	}
}
