/*
 * Members collection type whose getMembers binds to jp06:member child elements through the XML
 * binding annotations, with the jp06 prefix mapped by the namespace declaration.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespaces(@Namespace(prefix="jp06", uri="http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
public interface Members extends ProcessResource {

	@XPathLocation(path="jp06:member")
	public List<Member> getMembers();
}
