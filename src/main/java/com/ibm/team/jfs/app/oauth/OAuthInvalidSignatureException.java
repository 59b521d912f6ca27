package com.ibm.team.jfs.app.oauth;

/**
 * HTTP 401: the signature of the request did not verify (oauth_problem signature_invalid).
 */
public class OAuthInvalidSignatureException extends OAuthRequestException {

	private static final long serialVersionUID = 1L;

	public OAuthInvalidSignatureException() {
		super(401, "signature_invalid"); //$NON-NLS-1$
	}
}
