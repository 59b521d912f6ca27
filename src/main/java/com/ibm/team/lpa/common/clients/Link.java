/*
 * Binds a process link element to typed getters: the project-area attribute, URL, link type and
 * nested OSLC service provider, each located by an XPath relative to the element. LinkResource
 * offers the same view over an RDF graph.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

/**
 * These prefixes must match those used in the XPath paths below.
 */
@Namespaces({
	@Namespace(prefix = "jp", uri = "http://galbenia.net/xmlns/prod/jazz/process/1.0/"),
	@Namespace(prefix = "oslc", uri = "http://open-services.net/xmlns/discovery/1.0/")
})
public interface Link extends ProcessResource {

	/*
	<jp:link projectArea="https://localhost:9445/jts/process/project-areas/_3DpN0OCxEeGRuZr79HN5jw">
	    <jp:url>https://localhost:9445/ccm/services/_3DpN0OCxEeGRuZr79HN5jw/lifecycle-project</jp:url>
	    <jp:link-type>http://galbenia.net/ns/process#lifecycle-project-service</jp:link-type>
      <oslc:ServiceProvider>
       <oslc:service>
        <oslc:Service>
		  <oslc:servicesURL rdf:resource="https://localhost:9445/jts/services/lifecycle-project"/>
		  <oslc:details resource="https://localhost:9445/jts/service-providers/_VvEmQOjrEeGShZaATTV_hA"/>
		  <oslc:domain resource="http://open-services.net/ns/cm#"/>
		  <oslc:domain rdf:resource="http://galbenia.net/xmlns/prod/jazz/process#"/>
		 </oslc:Service>
	    </oslc:service>
       <oslc:details rdf:resource="https://localhost:9445/jts/oslc-disc/23TtPN3-EeGRuZr79HN5jw/catalog"/>
      </oslc:ServiceProvider>    
    </link>
	 */

   @XPathLocation(path = "@jp:projectArea")
	public String getProjectArea();

   // Paths are relative to the link element, so "jp:url" reads a direct child.
   @XPathLocation(path = "jp:url")
	public String getUrl();

   @XPathLocation(path = "jp:link-type")
	public String getLinkType();


	// Bound as a nested typed resource rather than a string, so its own bindings apply beneath
	// this element.
	@XPathLocation(path = "oslc:ServiceProvider")
	public ServiceProvider getServiceProvider();

}
