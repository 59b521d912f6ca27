/*
 * Describes a user resource whose single exposed value, its URL, comes from the text of the
 * jp06:url element.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
public interface User extends ProcessResource {
    @XPathLocation(path = "jp06:url")
    public String getUrl();
}
