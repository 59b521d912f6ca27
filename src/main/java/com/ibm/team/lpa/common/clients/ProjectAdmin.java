/*
 * Read-only XML binding view of one project admin, exposing the text of its jp06:url child element
 * as the URL.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
public interface ProjectAdmin extends ProcessResource {
    @XPathLocation(path = "jp06:url")
    String getUrl();
}
