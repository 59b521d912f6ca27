/*
 * Binds an XML role element in the lpa namespace, reading its id and context attributes through
 * XPath paths relative to that element.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces(@Namespace(prefix="lpa", uri="http://galbenia.net/xmlns/foundation/lpa/1.0/"))
public interface IRole {

	@XPathLocation(path="@id")
	public String getId();

	@XPathLocation(path="@context")
	public String getContext();
	
	
}
