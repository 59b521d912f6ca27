/*
 * Sends GET and POST requests to another server as this application through an
 * IAuthenticatingClientService. Each reply goes to a ServerSplitResponseProcessor, and the
 * ServerResponse it builds is returned. The public overloads only build the request and its body,
 * from a stream, a content producer, a byte array or no body at all. They all converge on
 * performHttpMethod, which adds headers, derives the host from the path, sends, and maps the
 * provider status to a result or an exception. URI and I/O errors become
 * InternalRepositoryException, and two static helpers percent-encode strings for use in URLs.
 */
package com.ibm.team.serversplit.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;

public class TargetServerClient {
	
	/**
	 * Performs the authenticated send for every request made by this class.
	 */
	private final IAuthenticatingClientService clientService;
	
	public TargetServerClient(IAuthenticatingClientService service) {
		this.clientService = service;
	}

	public ServerResponse performGet(String path, String acceptContent) throws TeamRepositoryException {
		return performGet(path, acceptContent, null);
	}

	public ServerResponse performGet(String path, String acceptContent, ServerSplitResponseProcessor processor) throws TeamRepositoryException {
		HashMap<String,String> headers = new HashMap<String,String>();
		// Asks for the given media type in UTF-8. The processor may be null, in which case
		// performHttpMethod uses a default one.
		headers.put("Accept", acceptContent.toString());
		headers.put("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString());
		return performGet(path, headers, processor);
	}
	
	public ServerResponse performGet(String path, Map<String, String> headers) throws TeamRepositoryException {
		return performGet(path, headers, null);
	}
	
	public ServerResponse performGet(String path, Map<String, String> headers, ServerSplitResponseProcessor processor) throws TeamRepositoryException {
		try {
			// The path must be an absolute URI, since the same string names the request target and
			// supplies the host.
			HttpRequest outgoingRequest = new BasicHttpRequest("GET", path.toString());
			return performHttpMethod(path, outgoingRequest, headers, processor);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException("Error sending request", e);
		} catch (IOException e) {
			throw new InternalRepositoryException("Error sending request", e);
		}
	}
		
	public ServerResponse performPost(String path, InputStream content, String contentType, Map<String,String> headers) throws TeamRepositoryException {
		try{
			// A length of -1 marks the stream length as unknown to HttpClient.
			InputStreamEntity requestEntity = new InputStreamEntity(content , -1);
			requestEntity.setContentType(contentType);
			// do the post
			BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());
			postMethod.setEntity(requestEntity);
			return performHttpMethod(path,postMethod,headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException("Error sending request", e);
		} catch (IOException e) {
			throw new InternalRepositoryException("Error sending request", e);
		}
	}
	
	public ServerResponse performPost(String path, ContentProducer contentProducer, String contentType, Map<String,String> headers) throws TeamRepositoryException {
		try {
			// The producer writes the body only when the entity is sent.
			HttpEntity myEntity = new EntityTemplate(contentProducer);
			BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());
			postMethod.setEntity(myEntity);
			return performHttpMethod(path, postMethod, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException("Error sending request", e);
		} catch (IOException e) {
			throw new InternalRepositoryException("Error sending request", e);
		}
	}
		
	public ServerResponse performPost(String path, byte[] content, String contentType, Map<String, String> headers) throws TeamRepositoryException {
		try {
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(content);
			byteArrayEntity.setContentType(contentType);
			BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString() );
			postMethod.setEntity(byteArrayEntity);
			return performHttpMethod(path, postMethod, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException("Error sending request", e);
		} catch (IOException e) {
			throw new InternalRepositoryException("Error sending request", e);
		}
	}
	
	public ServerResponse performPost(String path, Map<String, String> headers) throws TeamRepositoryException {
		try {
			// A POST with no body, carrying only the given headers.
			HttpRequest outgoingRequest = new BasicHttpRequest("POST", path.toString());
			return performHttpMethod(path, outgoingRequest, headers);
		} catch (URISyntaxException e) {
			throw new InternalRepositoryException("Error sending request", e);
		} catch (IOException e) {
			throw new InternalRepositoryException("Error sending request", e);
		}
	}
	
	private ServerResponse performHttpMethod(String path, HttpRequest outgoingRequest, Map<String, String> headers) throws TeamRepositoryException, IOException, URISyntaxException {
		ServerSplitResponseProcessor responseProcessor = new ServerSplitResponseProcessor();
		return performHttpMethod(path, outgoingRequest, headers, responseProcessor);
	}
	
	private ServerResponse performHttpMethod(String path, HttpRequest outgoingRequest, Map<String, String> headers, ServerSplitResponseProcessor responseProcessor) throws TeamRepositoryException, IOException, URISyntaxException {
		// The headers map must not be null, since every entry is copied onto the request.
		for (Map.Entry<String, String> header: headers.entrySet()) {
			outgoingRequest.addHeader(header.getKey(), header.getValue());
		}
		URI uri = new URI(path);
		// Host, port and scheme come from the path. A path with no explicit port gives -1, which
		// HttpHost treats as the scheme's default port.
		HttpHost providerHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
		if(responseProcessor == null)
			responseProcessor = new ServerSplitResponseProcessor();
		IClientResponse clientResponse = null;
		try {
			// Only a PROVIDER_RESPONDED status reaches the processor. A provider that asks for
			// authentication raises NotLoggedInException, and any other status raises
			// PermissionDeniedException.
			clientResponse = clientService.sendAsApplicationWithResponse(providerHost, outgoingRequest);
			IAuthenticatingClientService.ProviderStatus status = clientResponse.getProviderStatus();
			if (status == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				responseProcessor.processResponse(clientResponse.getResponse());
				return responseProcessor.getResponse();
			} else if (status == IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH) {
				throw new NotLoggedInException();
			} else {
				throw new PermissionDeniedException("Permission Denied");
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException during the send is rethrown with the path, so a
			// malformed URL can be traced.
			throw new InternalRepositoryException("Check path " + path.toString(), e);
		}
	}
	
	public static String urlEncode(String str) {
		return urlEncode(str, "UTF-8");
	}
	
	public static String urlEncode(String str, String encoding) {
		try {
			String newStr = URLEncoder.encode(str, encoding);
			// URLEncoder writes spaces as '+' and literal plus signs as %2B, so this swap only
			// turns spaces into %20. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
			return newStr.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name returns the input unencoded.
			return str;
		}
	}

}
