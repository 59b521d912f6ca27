/*
 * A read-only view of a members document: its Member entries, bound by XPath to jp06:member
 * elements in the 0.6 process namespace.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

import java.util.List;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface Members extends ProcessResource {

	@XPathLocation(path = "jp06:member")
	public List<Member> getMembers();

}
