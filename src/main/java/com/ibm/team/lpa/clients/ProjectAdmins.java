/*
 * Binds a project admins document, listing each jp06:user child element as a ProjectAdmin;
 * ProjectAdminClient returns this type.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

import java.util.List;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public abstract interface ProjectAdmins extends ProcessResource {

	@XPathLocation(path = "jp06:user")
	public abstract List<ProjectAdmin> getAdmins();

}
