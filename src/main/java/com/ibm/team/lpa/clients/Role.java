/*
 * Binds a role entry to its id, label, description and URL, each read from the like-named jp06
 * element in the declared process namespace.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface Role extends ProcessResource {

	@XPathLocation(path = "jp06:id")
	public String getRoleId();

	@XPathLocation(path = "jp06:label")
	public String getLabel();

	@XPathLocation(path = "jp06:description")
	public String getDescription();

	@XPathLocation(path = "jp06:url")
	public String getUrl();

}
