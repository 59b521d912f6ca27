/*
 * Chooses an AuthenticationPolicy subclass from an auth type constant and a URL, and opens local
 * files named by file URLs. getPolicy is the factory callers use before calling getContent on the
 * returned policy, while paserLocalFile reads a file URL straight from disk instead of through an
 * HTTP connection.
 */
package com.ibm.rational.dataservices.client.auth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Central point for picking the authentication policy used for a
 * connection.
 */
public class AuthenticationAdaptor {

    // Types of authentication supported
    public static final int NONE_AUTHENTICATION = 0x0000;
    public static final int BASIC_AUTHENTICATION = 0x0001;
    public static final int FORM_AUTHENTICATION = 0x0002;

	/* Construct the authentication policy. */
	public static AuthenticationPolicy getPolicy(int authtype, String url,
			String authentication) {

        // Checked before authtype, so a file URL gets NoneAuthentication even when basic or form
        // authentication was asked for; startsWith is case-sensitive, so a "FILE:" URL falls
        // through to the type checks.
        if (url.startsWith("file")) {
            return new NoneAuthentication(url, authentication);
        }

		if (authtype == BASIC_AUTHENTICATION) {
			return new BasicAuthentication(url, authentication);
		}
		if (authtype == FORM_AUTHENTICATION) {
			return new FormAuthentication(url, authentication);
		}
		// Any authtype other than the two constants above lands here, NONE_AUTHENTICATION
		// included.
		return new NoneAuthentication(url, authentication);
	}

    public static InputStream paserLocalFile(String url) throws IOException {
        URL theURL = new URL(url);
        String theProtocol = theURL.getProtocol();

        if(theProtocol.equalsIgnoreCase("file")) {
            File file = new File(theURL.getAuthority() + theURL.getFile());

            if(null != file) {
                return new FileInputStream(file);                
            }
        }
        
        // Reached for any non-file protocol; a malformed url instead throws MalformedURLException
        // from the URL constructor.
        return null;
    }
}
