/*
 * Binds an XML role rule element, reading its lpa:sourceRole and lpa:targetRole children as lists
 * of IRole, each carrying an id and a context.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespaces(@Namespace(prefix="lpa", uri="http://galbenia.net/xmlns/foundation/lpa/1.0/"))
public interface IRoleRule {

	@XPathLocation(path="lpa:sourceRole")
	public List<IRole> getSourceRoles();
	
	@XPathLocation(path="lpa:targetRole")
	public List<IRole> getTargetRoles();
	
	
}
