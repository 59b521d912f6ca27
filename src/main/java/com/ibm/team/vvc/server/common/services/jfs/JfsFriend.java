/*
 * Binds a discovery Friend entry to getters, each reading the XPath in its annotation using the
 * prefixes declared below.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

/**
 * Interface to access the Friend resources available via the JFS discovery
 * 
 * @see JfsFriendResource
 */
@Namespaces({
        @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @Namespace(prefix = "dcterms", uri = "http://purl.org/dc/terms/"),
        @Namespace(prefix = "discovery", uri = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"),
        @Namespace(prefix = "jfsProd", uri = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/")

})
public interface JfsFriend {

    // These paths are relative, so they resolve from the bound node, such as each Friend element
    // selected by JfsFriendResource; this one reads the element as a boolean.
    @XPathLocation(path = "jfsProd:internal")
    boolean isInternal();

    @XPathLocation(path = "discovery:rootServices/@rdf:resource")
    String getRootServicesUri();

    @XPathLocation(path = "dcterms:title")
    String getTitle();
}
