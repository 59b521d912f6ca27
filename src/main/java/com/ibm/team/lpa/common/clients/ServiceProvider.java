/*
 * Binds a service provider's title and its details, services and consumer registry URLs to XPath
 * locations in an XML document, using the prefixes declared on the interface.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

/**
 * The four prefixes declared here are the only ones the paths below can use.
 */
@Namespaces({@Namespace(prefix = "oslc", uri = "http://open-services.net/xmlns/discovery/1.0/"), @Namespace(prefix = "dct", uri = "http://purl.org/dc/terms/"), @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"), @Namespace(prefix = "jp", uri = "http://galbenia.net/xmlns/prod/jazz/process/1.0/")})
public abstract interface ServiceProvider extends ProcessResource {

	@XPathLocation(path = "dct:title")
	public abstract String getTitle();

	// Paths ending in /@rdf:resource read the attribute value, a URI, rather than the element
	// text.
	@XPathLocation(path = "oslc:details/@rdf:resource")
	public abstract String getDetailsUrl();

	@XPathLocation(path = "oslc:services/@rdf:resource")
	public abstract String getServicesUrl();

    @XPathLocation(path = "jp:consumerRegistry/@rdf:resource")
    public abstract String getConsumerRegistry();
}
