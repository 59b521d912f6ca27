package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

@Namespaces(@Namespace(prefix="jp06", uri="http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
public interface User extends ProcessResource
{
    /**
     * Bound to the url element in the jp06 namespace declared on the interface.
     */
    @XPathLocation(path="jp06:url")
    public String getUrl();
}
