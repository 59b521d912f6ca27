package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

/**
 * XML binding for a link element. jp is the 1.0 process namespace, unlike the 0.6 namespace used
 * by Member.
 */
@Namespaces({ @Namespace(prefix = "jp", uri = "http://galbenia.net/xmlns/prod/jazz/process/1.0/"),
		@Namespace(prefix = "oslc", uri = "http://open-services.net/xmlns/discovery/1.0/"), })
public interface Link extends ProcessResource {

	// Read from an attribute of the element, not from a child element.
	@XPathLocation(path = "@jp:projectArea")
	public String getProjectArea();

	@XPathLocation(path = "jp:url")
	public String getUrl();

	@XPathLocation(path = "jp:link-type")
	public String getLinkType();

	@XPathLocation(path = "oslc:ServiceProvider")
	public ServiceProvider getServiceProvider();

}
