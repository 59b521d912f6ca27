/*
 * Supplies a new "oauth" authentication scheme each time the registry asks, ignoring the
 * parameters it is given.
 */
package com.ibm.team.jis.lqe.http.client;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

public class OAuthAuthSchemeFactory implements AuthSchemeFactory {

	public AuthScheme newInstance(HttpParams params) {
		return new OAuthAuthScheme();
	}

	class OAuthAuthScheme extends AbstractAuthScheme{

		@Override
		public String getSchemeName() {
			// Must match the "oauth" name used in the scheme registry and the handler's preference
			// list.
			return "oauth";
		}
		
	}
}
