/*
 * Wraps a non-null URI string so that two wrappers are equal, and hash alike, exactly when their
 * strings match.
 */
package com.ibm.team.process.internal.authoring.service.utils;

public class URIString {
    private String uri;

    public URIString(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException(Messages.getServerString("URIString.0")); //$NON-NLS-1$
        }
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object that) {
    	// Identity check first; otherwise the plain string comparison decides.
    	if(super.equals(that)) return true;
    	
    	return (that instanceof URIString) && (uri.equals(((URIString) that).getUri()));
    }

    @Override
    public int hashCode() {
    	return uri.hashCode();
    }

}
