/*
 * Supplies the OSLC CM 2.0 specifics for the backlink flow in AbstractCMBackLinkOperation: JSON
 * and OSLC-Core-Version 2.0 request headers, a URL that asks only for the reverse link property,
 * the property names for link URL and title, and a check of the response status and version
 * header.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;

public class CMBackLinkOperationV2 extends AbstractCMBackLinkOperation {

	private static final String VERSION_2_0 = "2.0";
	private static final String OSLC_CORE_VERSION = "OSLC-Core-Version";
	private static final String CM_LINK_URL_ID = "rdf:resource";
	private static final String CM_LINK_LABEL_ID = "dcterms:title";

	@Override
	protected List<BasicHeader> addHeaders() {
		List<BasicHeader> headers = new ArrayList<BasicHeader>(2);
		headers.add(new BasicHeader("Accept", "application/json"));
		headers.add(new BasicHeader(OSLC_CORE_VERSION, VERSION_2_0));
		return headers;
	}

	@Override
	protected String getUrlForOperation(String backLinkKind) {
		String linkType = getReverseLinkKind(backLinkKind);
		return new StringBuilder(String.valueOf(link.getObject())).append('?').append("oslc.properties").append('=').append(linkType).toString();
	}

	@Override
	protected String getReverseLinkKind(String backLinkKind) {
		String linkType = BackLinkHelper.getReverseLinkKind(backLinkKind);
		// Requires a non-null result from BackLinkHelper, and it changes only the first
		// "oslc_cm2:" prefix, so "oslc_cm2:x" becomes "oslc_cm:x".
		if (linkType.startsWith("oslc_cm2")) {
			linkType = linkType.replaceFirst("oslc_cm2:", "oslc_cm:");
		}
		return linkType;
	}

	@Override
	protected Object getLinkLabel() {
		return CM_LINK_LABEL_ID;
	}

	@Override
	protected Object getLinkResouce() {
		return CM_LINK_URL_ID;
	}
	
	@Override
	protected void verifyResponse(HttpResponse response)
			throws BackLinkInformationRetrievalException {
		// Only 403 raises ServerRuntimeException; any other status passes if the version header is
		// exactly "2.0", otherwise BackLinkInformationRetrievalException is thrown.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
			throw new ServerRuntimeException(response.getStatusLine().getReasonPhrase());
		} else {
			// Verify that the response is the correct version
			if (response.containsHeader(OSLC_CORE_VERSION)) {
				Header oslc_core_version = response.getFirstHeader(OSLC_CORE_VERSION);
				if (oslc_core_version != null && VERSION_2_0.equals(oslc_core_version.getValue())) {
					return;
				}
			}
			throw new BackLinkInformationRetrievalException("Server didn't respond with proper header.");
		}
	}
}
