/*
 * Request executor that sends VVC SDK HTTP requests through a cross-server HTTP client, using
 * OAuth consumer properties looked up for the JTS URL. A missing VVC URL and send failures are
 * returned as synthetic 500 responses instead of being thrown, so SDK callers always receive a
 * response.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.compatibility.util.http.CrossServerHttpClient;
import com.ibm.team.repository.service.vvc.sdk.internal.nls.Messages;
import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.impl.AbstractRequestExecutor;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.log4j.Logger;

public class FoundationVVCRequestExecutor extends AbstractRequestExecutor implements IRequestExecutor {

	Logger LOGGER = Logger.getLogger(FoundationVVCRequestExecutor.class);

    /**
     * Message key resolved through Messages.getServerString. The helper service uses the same key
     * when it finds no VVC URL.
     */
    public static final String VVC_NOT_CONFIGURED = "FoundationVVCRequestExecutor.VVCNotConfigured";
	
    private CrossServerHttpClient crossServerCommunicationClient;
	private final String jtsUrl;
	
	protected FoundationVVCRequestExecutor(String vvcUrl, String appUrl, String jtsURL, CrossServerHttpClient communicationClient) {
		super(vvcUrl, appUrl);
		this.crossServerCommunicationClient = communicationClient;
		this.jtsUrl = jtsURL;
	}

	@Override
	public HttpResponse executeRequest(HttpRequest request) {
		// Without a VVC URL no network call is made; the localized message becomes the reason
		// phrase of the 500 response.
		if (this.getVvcUrl() == null) {
			String message = Messages.getServerString(VVC_NOT_CONFIGURED);
			return new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, message);
		}
		try {
			// Consumer properties are fetched again for every request rather than cached.
			OAuthConsumerProperties props = this.crossServerCommunicationClient.getOauthConsumerProperties(this.jtsUrl);
			HttpResponse response = this.crossServerCommunicationClient.send(request, props);
			return response;
		} catch (TeamRepositoryException e) {
			LOGGER.error(e);
			return new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, e.getMessage());
		}
	}

}
