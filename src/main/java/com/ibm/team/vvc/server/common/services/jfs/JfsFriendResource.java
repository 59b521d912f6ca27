/*
 * Binds a discovery document so its Friend entries can be read as JfsFriend objects.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

/**
 * Interface to access the Friend resources available via the JFS discovery
 * 
 */
@Namespaces({
        @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @Namespace(prefix = "discovery", uri = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/")
})
public interface JfsFriendResource {

    // Absolute path that selects every Friend element directly under the RDF root, one JfsFriend
    // each.
    @XPathLocation(path = "/rdf:RDF/discovery:Friend")
    List<JfsFriend> getFriends();
}
