/*
 * XML binding view of a project admins list, whose admins are the jp06:user child elements read as
 * ProjectAdmin views.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
public interface ProjectAdmins extends ProcessResource {
    @XPathLocation(path = "jp06:user")
    List<ProjectAdmin> getAdmins();
}
