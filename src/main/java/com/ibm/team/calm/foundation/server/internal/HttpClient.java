package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.Response;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;

/**
 * Sends requests through the owning service's IAuthenticatingClientService. Send failures, bad
 * URLs and refused providers all reach the caller as TeamRepositoryException subclasses.
 */
public class HttpClient implements IHttpClient {

	private final AbstractService fService;
	private final boolean fIsModifyingResponse;
	private boolean fDisableAutoRedirect;
	private boolean fAuthenticateAsApplication;

	public HttpClient(AbstractService service, boolean isModifyingResponse) {
		fService = service;
		fIsModifyingResponse = isModifyingResponse;
		fDisableAutoRedirect = false;
		fAuthenticateAsApplication = false;
	}

	public String getPublicRepositoryURL() {
		return fService.getPublicRepositoryURL();
	}

	public void setDisableAutoRedirect(boolean disableAutoRedirect) {
		fDisableAutoRedirect=disableAutoRedirect;
	}
	
	public void setAuthenticateAsApplication(boolean authenticateAsApplication) {
		fAuthenticateAsApplication=authenticateAsApplication;
	}
	
	@Override
	public boolean isModifyingResponse() {
		return fIsModifyingResponse;
	}

	@Override
	public IResponse performGetWithExtraParameters(String url, String body,
            String bodyContentType, HttpHeaders headers) throws TeamRepositoryException {
		// A non-empty body goes out as a POST carrying X-Method-Override: GET. That header is
		// added to the caller's own headers object. A null or empty body gives a plain GET and
		// bodyContentType is ignored.
		if (body != null && body.length() > 0) {
			// Handle extra parameters as a POST
			headers.addHeader("X-Method-Override", "GET");
			return performPost(url, body, bodyContentType, headers);
		} else {
			// No extra parameters, just do a GET
			return performGet(url, headers);
		}
	}
	
	@Override
	public IResponse performGet(String url, HttpHeaders headers)
			throws TeamRepositoryException {

		try {
			// The URISyntaxException caught below comes from performHttpMethod parsing the URL,
			// not from building this request.
			HttpRequest outgoingRequest = new BasicHttpRequest("GET", url.toString());

			return performHttpMethod(url, outgoingRequest, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		} catch (IOException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		}
	}

	@Override
	public IResponse performPost(String url, String body, String bodyContentType,
			HttpHeaders headers) throws TeamRepositoryException {
		try {
			BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest(
					"POST", url.toString());
			// The body is always encoded as UTF-8, whatever charset bodyContentType names.
			StringEntity entity = new StringEntity(body, "UTF-8");
			entity.setContentType(bodyContentType);
			postMethod.setEntity(entity);

			return performHttpMethod(url, postMethod, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		} catch (IOException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		}
	}

	@Override
	public IResponse performPost(String url, HttpEntity entity, HttpHeaders headers)
			throws TeamRepositoryException {
		try {
			BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest(
					"POST", url.toString());
			postMethod.setEntity(entity);

			return performHttpMethod(url, postMethod, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		} catch (IOException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		}
	}
	
	@Override
	public IResponse performPut(String url, String body, String bodyContentType,
			HttpHeaders headers) throws TeamRepositoryException {
		try {
			BasicHttpEntityEnclosingRequest putMethod = new BasicHttpEntityEnclosingRequest(
					"PUT", url.toString());
			StringEntity entity = new StringEntity(body, "UTF-8");
			entity.setContentType(bodyContentType);
			putMethod.setEntity(entity);

			return performHttpMethod(url, putMethod, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		} catch (IOException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		}
	}

	@Override
	public IResponse performDelete(String url, HttpHeaders headers) throws TeamRepositoryException {
		try {
			// An entity-enclosing request is built, but no entity is set, so the DELETE has no
			// body.
			BasicHttpEntityEnclosingRequest deleteMethod = new BasicHttpEntityEnclosingRequest(
					"DELETE", url.toString());

			return performHttpMethod(url, deleteMethod, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		} catch (IOException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpClient.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		}
	}

	/**
	 * Fills in only the defaults the caller left out, so caller values are never doubled.
	 */
	private void completeHeaders(HttpRequest outgoingRequest,
			HttpHeaders headers) {
		if (!headers.contains("Accept-Charset")) { //$NON-NLS-1$
			outgoingRequest.addHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (!headers.contains("Accept-Language")) { //$NON-NLS-1$
			// If ClientMessages has no locales, no Accept-Language header is sent.
			Enumeration<Locale> locales = ClientMessages.getLocales();
			while (locales.hasMoreElements()) {
				Locale locale = locales.nextElement();
				outgoingRequest.addHeader("Accept-Language", //$NON-NLS-1$
						HttpHeaders.getAcceptLanguageHeader(locale));
				// Only the first locale is used, so the header names a single language.
				break;
			}
		}
	}
	
	private IResponse performHttpMethod(String url, HttpRequest outgoingRequest,
			HttpHeaders headers) throws TeamRepositoryException, IOException, URISyntaxException {

		// Caller headers go in first. completeHeaders checks the caller's map, not the request,
		// when deciding which defaults to add.
		for (Map.Entry<String, String> header : headers.getEntries()) {
			outgoingRequest.addHeader(header.getKey(), header.getValue());
		}
		completeHeaders(outgoingRequest, headers);
		
		// Redirect handling is changed only when disabled; otherwise the library default applies.
		// With redirects off, a 3xx status reaches FriendsProcessor and is thrown as an error.
		if (fDisableAutoRedirect) {
			HttpClientParams.setRedirecting(outgoingRequest.getParams(), false);
		}

		URI uri = new URI(url);
		// uri.getPort() is -1 when the URL names no port.
		HttpHost providerHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());

		// The processor captures the response. It is read only when the provider responded.
		FriendsProcessor friendsProcessor = new FriendsProcessor(uri);

		try {
			IAuthenticatingClientService authenticatingClientService = (IAuthenticatingClientService) fService
					.getService(IAuthenticatingClientService.class);

			IAuthenticatingClientService.ProviderStatus status;
			// Sending as the application ignores fIsModifyingResponse.
			if (fAuthenticateAsApplication) {
				status = authenticatingClientService.sendAsApplication(providerHost, outgoingRequest, friendsProcessor);
			} else {
				status = authenticatingClientService.send(providerHost, outgoingRequest,
						fIsModifyingResponse, friendsProcessor);
			}
			
			if (status == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				return friendsProcessor.fResponse;
			}

			// PROVIDER_REQUIRES_AUTH becomes NotLoggedInException. Every other non-responded
			// status becomes PermissionDeniedException.
			if (status == IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH) {
				throw new NotLoggedInException();
			} else {
				throw new PermissionDeniedException(Messages.getClientString(MessageFormat
						.format("HttpAccess.PREDEFINED_PERMISSION_MSG", url))); //$NON-NLS-1$				
			}
		} catch (IllegalArgumentException e) {
			throw new InternalRepositoryException(NLS.bind(Messages
					.getClientString("HttpAccess.ERROR_SEND"), //$NON-NLS-1$
					url.toString(), new Object[0]), e);
		}
	}

	/**
	 * Turns an HttpResponse into an IResponse with the headers, status and buffered content. Any
	 * status other than 200 or 201 is thrown as HttpAccessException.
	 */
	public static class FriendsProcessor implements IResponseProcessor {

		private IResponse fResponse;
		private final URI fRequestUri;

		public FriendsProcessor(URI uri) {
			fRequestUri = uri;
		}
		
		public void setResponse(IResponse response) {
			fResponse = response;
		}
		
		@Override
		public void processResponse(HttpResponse response) throws IOException,
				TeamRepositoryException {
			Header[] allHeaders = response.getAllHeaders();
			HttpHeaders headersMap = new HttpHeaders();
			for (Header header : allHeaders) {
				headersMap.addHeader(header.getName(), header.getValue());
			}
			int status = response.getStatusLine().getStatusCode();
			InputStream responseContent = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The entity is buffered so the content stays readable after send returns.
				BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(
						entity);
				responseContent = bufferedEntity.getContent();
			}
			// Stored before the status check, so a rejected response is still kept and carried by
			// the exception.
			fResponse = new Response(status, headersMap, responseContent);
			// Only 200 and 201 count as success. 204, 3xx and all error codes throw.
			if (status != HttpServletResponse.SC_OK
					&& status != HttpServletResponse.SC_CREATED) {
				throw new IHttpClient.HttpAccessException(fResponse, NLS.bind(
						Messages.getClientString("HttpClient.ERROR_ACCESSING_RESOURCE"), //$NON-NLS-1$
						fRequestUri.toString(), new Object[] { response
								.getStatusLine().getReasonPhrase() }));
			}

		}

	}
}
