/*
 * Binds a roles document: getRoles returns one Role for each jp06:role child element found under
 * the jp06 namespace prefix.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface Roles extends ProcessResource {

	@XPathLocation(path = "jp06:role")
	public List<Role> getRoles();
}
