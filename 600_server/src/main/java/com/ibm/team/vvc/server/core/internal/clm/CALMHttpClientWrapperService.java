/*
 * Forwards GET, POST and PUT calls to a target URL through a proxy endpoint, carrying cookies,
 * caching headers and OAuth authorization over from the incoming request held by the request
 * context. Each call puts the URL-encoded target after the proxy base from getProxyURL, copies
 * headers, and runs authenticateRequest just before executing. GET uses the config service's
 * client, while POST and PUT share createContent and a static default client. A 401 answer becomes
 * a ServerRuntimeException, and a GET that returns 200 without an entity is reported as 304.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.util.HttpUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import net.galbenia.ajax.service.sso.CookieFilter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.cookie.SM;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class CALMHttpClientWrapperService implements
		ICALMHttpClientWrapperService {

	/**
	 * Built once per class and shared by every instance; only createContent uses it.
	 */
	private static final JazzHttpClient secondaryHttpClient = HttpClientBuilder.buildDefaultHttpClient();
	public static final String OSLC_CORE_VERSION_HEADER = "OSLC-Core-Version";
	public static final String OSLC_CORE_VERSION_2 = "2.0";
	public static final String TEXT_ENCODING = "UTF-8";
	/**
	 * Per-instance cache, filled on the first getProxyURL call.
	 */
	private String PROXY_URL = null;

	private final String consumerUrl;
	private ConfigService configService;
	private final HttpRequest incomingRequest;

	public CALMHttpClientWrapperService(RequestContext context, String consumerUrl) {
		this.incomingRequest = context.getRequest();
		this.configService = context.getConfigService();
		this.consumerUrl = consumerUrl;
	}

	private String getProxyURL() {
		if (PROXY_URL == null) {
			PROXY_URL = new StringBuilder(String.valueOf(consumerUrl != null ? consumerUrl : configService.getAppFrontSideUrl())).append("/proxy?uri=")
					.toString();
		}
		return PROXY_URL;
	}

	/**
	 * Any Authorization header already present is removed first, so only the one added here is
	 * sent. The token comes from the incoming request; failing that, it is built from a principal
	 * resolved via the check-auth URL and consumer key. If that lookup throws, the token stays
	 * null and the request still goes out.
	 */
	private void authenticateRequest(HttpRequest outgoingRequest) throws IOException, URISyntaxException {
		OAuthHelper.OAuthPrincipal principal;
		OAuthAccessToken accessToken = OAuthHelper.getAccessTokenFromRequest(incomingRequest);
		OAuthConsumerProperties consumer = configService.getOAuthConsumerProperties();
		outgoingRequest.removeHeaders(HttpHeaders.AUTHORIZATION);
		if (accessToken == null) {
			try {
				principal =OAuthHelper.getPrincipalFromRequest(incomingRequest, null, configService.getCheckAuthUrl(), consumer.consumerKey);
				accessToken = new OAuthAccessToken(principal.getAccessToken(),
						principal.getTokenSecret());
			} catch (Exception e) {
				// continue without a token
			}
		}
		// adds OAuth authorization to the header
		OAuthHelper.addAuthorizationHeader(outgoingRequest, null, consumer, accessToken, true);
	}

	@Override
	public HttpResponse getResource(String originalUrl, List<BasicHeader> incomingAdditionalRequestHeaders) throws URISyntaxException, HttpException, IOException {
		Header jfsHeader;
		String url = new StringBuilder(String.valueOf(getProxyURL())).append(URLEncoder.encode(originalUrl, TEXT_ENCODING)).toString();
		HttpGet jfsGetRequest = new HttpGet(url);

		// If-Modified-Since / If-None-Match
		if ((jfsHeader = incomingRequest.getFirstHeader(HttpHeaders.IF_MODIFIED_SINCE)) != null) {
			jfsGetRequest.setHeader(jfsHeader);// simple browser cache
		}
		if ((jfsHeader = incomingRequest.getFirstHeader(HttpHeaders.IF_NONE_MATCH)) != null) {
			jfsGetRequest.setHeader(jfsHeader);// etag
		}
		// addHeader keeps caller headers alongside any conditional header of the same name rather
		// than replacing it.
		if (incomingAdditionalRequestHeaders != null) {
			for (Header header : incomingAdditionalRequestHeaders) {
				jfsGetRequest.addHeader(header);
			}
		}
		// copy existing cookie
		Header cookieHeader = incomingRequest.getFirstHeader(SM.COOKIE);
		if (cookieHeader != null) {
			String cookieValue = cookieHeader.getValue();
			// The filtered value, if any, is added first, and then the full cookie value with CR
			// and LF removed is added as well, so the request can carry two Cookie headers.
			String filteredCookies = CookieFilter.getInstance().filter(url, cookieValue);
			if (filteredCookies != null) {
				jfsGetRequest.addHeader(SM.COOKIE, filteredCookies);
			}
			jfsGetRequest.addHeader(SM.COOKIE, HttpUtils.removeCRLF(cookieValue));
		}
		// setHeader replaces any X-Requested-With header a caller supplied with this class's name.
		jfsGetRequest.setHeader(new BasicHeader("X-Requested-With", this.getClass().getName()));
		// authenticate
		authenticateRequest(jfsGetRequest);

		HttpResponse jfsResponse = configService.getJfsHttpClient().execute(jfsGetRequest);
		StatusLine statusLine = jfsResponse.getStatusLine();
		// Check result
		switch (statusLine.getStatusCode()) {
		// A 200 with a null entity is relabelled 304 while keeping the original protocol version
		// and reason phrase.
		case HttpStatus.SC_OK:
			if (jfsResponse.getEntity() == null) {
				// if response in OK but no entity is returned
				// return 304
				jfsResponse.setStatusLine(statusLine.getProtocolVersion(), HttpStatus.SC_NOT_MODIFIED, statusLine.getReasonPhrase());
			}
			break;
		// Only 401 throws; every other status is returned to the caller, who then owns the
		// response.
		case HttpStatus.SC_UNAUTHORIZED:
			throw new ServerRuntimeException(HttpStatus.SC_UNAUTHORIZED, originalUrl);
		}
		return jfsResponse;
	}

	@Override
	public HttpResponse postResource(String url, String content, String contentType, String name, List<BasicHeader> additionalRequestHeaders) throws Exception {
		// The body is encoded as UTF-8, whatever charset contentType names.
		StringEntity postContent = new StringEntity(content, TEXT_ENCODING);
		postContent.setContentType(contentType);
		return createContent("POST", url, postContent, additionalRequestHeaders);
	}

	@Override
	public HttpResponse putResource(String url, String content, String contentType, String name, List<BasicHeader> additionalRequestHeaders) throws Exception {
		StringEntity postContent = new StringEntity(content, TEXT_ENCODING);
		postContent.setContentType(contentType);
		return createContent("PUT", url, postContent, additionalRequestHeaders);
	}

	private HttpResponse createContent(String method, String originalUrl, HttpEntity content, List<BasicHeader> incomingAdditionalRequestHeaders) throws Exception {
		String url = new StringBuilder(String.valueOf(getProxyURL())).append(URLEncoder.encode(originalUrl, TEXT_ENCODING)).toString();

		
		// Any method other than a case-insensitive "POST" produces a PUT.
		HttpEntityEnclosingRequestBase request = "POST".equalsIgnoreCase(method)
				? new HttpPost(url)
				: new HttpPut(url);
		// copy existing cookie
		Header cookieHeader = incomingRequest.getFirstHeader(SM.COOKIE);
		if (cookieHeader != null) {
			String filteredCookies = CookieFilter.getInstance().filter(url, cookieHeader.getValue());
			if (filteredCookies != null) {
				request.addHeader(SM.COOKIE, filteredCookies);
			}
			request.addHeader(SM.COOKIE, HttpUtils.removeCRLF(cookieHeader.getValue()));
		}

		if (incomingAdditionalRequestHeaders != null) {
			for (Header header : incomingAdditionalRequestHeaders) {
				request.addHeader(header);
			}
		}
		// These are set after the caller's headers, so they replace any caller header with the
		// same name.
		request.setHeader(new BasicHeader(
				CALMHttpClientWrapperService.OSLC_CORE_VERSION_HEADER, CALMHttpClientWrapperService.OSLC_CORE_VERSION_2));
		request.setHeader(new BasicHeader("X-Requested-With", this.getClass().getName()));
		// authenticate
		authenticateRequest(request);
		// Added after authentication; under HTTP rules "If-None-Match: *" makes the PUT succeed
		// only when no resource exists at the target yet.
		if ("PUT".equalsIgnoreCase(method)) {
			request.setHeader(HttpHeaders.IF_NONE_MATCH, "*");
		}
		request.setEntity(content);

		HttpResponse jfsResponse = secondaryHttpClient.execute(request);
		// The response is finalized before throwing because the caller never receives it.
		if (jfsResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
			HttpResponseUtil.finalize(jfsResponse);
			throw new ServerRuntimeException(originalUrl);
		}
		return jfsResponse;
	}
}
