/*
 * Describes root-services discovery data as annotated accessors. Each @XPathLocation points at the
 * rdf:resource attribute of a jfs child element under the top-level rdf:Description. The binding
 * library resolves the rdf and jfs prefixes through the @Namespaces declarations.
 */
package com.ibm.team.git.auth.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

/**
 * Root services.
 */
@Namespaces( {
	@Namespace(prefix="rdf", uri ="http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
	@Namespace(prefix="jfs", uri ="http://galbenia.net/xmlns/prod/jazz/jfs/1.0/")
})
public interface RootServices {
	
    @XPathLocation(path="/rdf:Description/jfs:oauthRequestTokenUrl/@rdf:resource")
    public String oauthRequestTokenUrl();

    @XPathLocation(path="/rdf:Description/jfs:oauthAccessTokenUrl/@rdf:resource")
    public String oauthAccessTokenUrl();

    // The method name differs from the element: it reads jfs:oauthUserAuthorizationUrl.
    @XPathLocation(path="/rdf:Description/jfs:oauthUserAuthorizationUrl/@rdf:resource")
    public String oauthAuthorizeUrl();

    // This reads jfs:oauthRequestConsumerKeyUrl, not an element named after the method.
    @XPathLocation(path="/rdf:Description/jfs:oauthRequestConsumerKeyUrl/@rdf:resource")
    public String oauthConsumerKeyUrl();

    @XPathLocation(path="/rdf:Description/jfs:users/@rdf:resource")
    public String usersUrl();

    @XPathLocation(path="/rdf:Description/jfs:currentUser/@rdf:resource")
    public String currentUserUrl();

    @XPathLocation(path="/rdf:Description/jfs:storage/@rdf:resource")
    public String storageUrl();

    @XPathLocation(path="/rdf:Description/jfs:query/@rdf:resource")
    public String queryUrl();

    @XPathLocation(path="/rdf:Description/jfs:history/@rdf:resource")
    public String historyUrl();

    @XPathLocation(path="/rdf:Description/jfs:search/@rdf:resource")
    public String searchUrl();

    @XPathLocation(path="/rdf:Description/jfs:indexing/@rdf:resource")
    public String indexingUrl();

    
}
