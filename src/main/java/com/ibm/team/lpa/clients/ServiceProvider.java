/*
 * Binds a service provider entry, taking the title from dct:title. The details, services and
 * consumer registry URLs are read from the rdf:resource attribute of their elements rather than
 * from element text. All four prefixes are declared so these XPath paths resolve.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

@Namespaces({ @Namespace(prefix = "oslc", uri = "http://open-services.net/xmlns/discovery/1.0/"),
		@Namespace(prefix = "dct", uri = "http://purl.org/dc/terms/"),
		@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
		@Namespace(prefix = "jp", uri = "http://galbenia.net/xmlns/prod/jazz/process/1.0/") })
public interface ServiceProvider extends ProcessResource {
	@XPathLocation(path = "dct:title")
	public String getTitle();

	@XPathLocation(path = "oslc:details/@rdf:resource")
	public String getDetailsUrl();

	@XPathLocation(path = "oslc:services/@rdf:resource")
	public String getServicesUrl();

	@XPathLocation(path = "jp:consumerRegistry/@rdf:resource")
	public String getConsumerRegistry();
}
