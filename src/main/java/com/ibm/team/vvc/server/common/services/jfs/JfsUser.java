/*
 * Binds an RDF user description with FOAF properties to getters, each an absolute XPath into the
 * Description element.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces({
        @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @Namespace(prefix = "foaf", uri = "http://xmlns.com/foaf/0.1/")
})
public interface JfsUser {

    /**
     * Id of the system user.
     */
    static final String SYSTEM_USER = "vvc_user";

    // JfsUserImpl calls these getters reflectively by name, so renaming one breaks its cache
    // lookup.
    @XPathLocation(path = "/rdf:RDF/rdf:Description/@rdf:about")
    String getUserUri();

    @XPathLocation(path = "/rdf:RDF/rdf:Description/foaf:nick")
    String getUserId();

    @XPathLocation(path = "/rdf:RDF/rdf:Description/foaf:name")
    String getUsername();

    // Image and mailbox come from the rdf:resource attribute, not the element text.
    @XPathLocation(path = "/rdf:RDF/rdf:Description/foaf:img/@rdf:resource")
    String getUserImg();

    @XPathLocation(path = "/rdf:RDF/rdf:Description/foaf:mbox/@rdf:resource")
    String getUserMBox();
}
