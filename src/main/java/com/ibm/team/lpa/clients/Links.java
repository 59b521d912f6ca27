/*
 * A read-only view of a links document: its Link entries, bound by XPath to jp:link elements in
 * the 1.0 process namespace.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

import java.util.List;

@Namespaces({ @Namespace(prefix = "jp", uri = "http://galbenia.net/xmlns/prod/jazz/process/1.0/"), })
public interface Links extends ProcessResource {

	@XPathLocation(path = "jp:link")
	public List<Link> getLinks();

}
