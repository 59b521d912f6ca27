/*
 * Binds a reader entry of a read-access list, exposing only its URL, which is read from the
 * jp06:url element in the declared process namespace.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface Reader extends ProcessResource {

	@XPathLocation(path = "jp06:url")
	public String getUrl();

}
