/*
 * Declares a factory for Apache HttpClient contexts built per user principal, plus one shared
 * fixed principal.
 */
package com.ibm.team.integration.lqe.lib.httpcontext;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.protocol.HttpContext;

public interface IHttpContextFactory {

	/**
	 * Interface fields are implicitly static and final, so every caller shares this one instance
	 * named lqe_user.
	 */
	Principal CLIENT_CREDS_USER = new Principal() {
		public String getName() {
			return "lqe_user";
		}
	};

	HttpContext createContext(Principal aUser) throws IOException;
}
