/*
 * Serves license archives from the classpath on GET and, on POST, assigns a fixed license to the
 * calling user through a remote REST service. doPost first reads the current-user service URL from
 * the root services document and fetches that URL to get the user's URI (getUserUri). It then
 * fetches that user's RDF identity and reads its FOAF nick as the user id (getUserId), and finally
 * posts an assignLicense call built from the root services base URL. Each outbound call uses the
 * admin context and HTTP client of the current thread context and finalizes its response in a
 * finally block. A failed step ends in a 500 response carrying a localized message.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.AllowAnonymousAccess;
import com.ibm.team.lpa.common.services.HttpMethod;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.internal.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LicensesService extends AbstractLpaRestHandler {
	
	/**
	 * Appended to the root services base URL; the target receives the user id and license id only
	 * as query parameters.
	 */
	private static final String ASSIGN_LICENSE_SERVICE = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignLicense";

	/**
	 * Anonymous callers may fetch archives; getPath picks the file name under /licenses on the
	 * classpath.
	 */
	@AllowAnonymousAccess
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		String path = getPath(request);
		
		InputStream is = null;
		// A missing resource yields null, and any exception during lookup also leaves is null, so
		// both cases end in the 404 branch.
		try {
			is = this.getClass().getResourceAsStream("/licenses/" + path);
		} catch (Exception e) {
			// return 404 below
		}
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 1024*4 ];
			int bytesRead;
			// Copies the whole resource into memory in 4 KB chunks before any of it is sent.
			while ((bytesRead = is.read(buffer)) > 0) {
				baos.write(buffer, 0, bytesRead);
			}
			ByteArrayEntity entity = new ByteArrayEntity(baos.toByteArray());
			// The content type is the Java archive type whatever file was requested.
			entity.setContentType("application/java-archive");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_OK);
		} else {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
		}
	}

	public void doPost(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		final String rootServices = CommonContextUtil.getJfsRootServicesUtil(context).getUrl();
		URI userUrl = getUserUri(rootServices);
		// A null URI means the current-user service did not answer with 200.
		if (userUrl != null) {
			try {
				String userId = getUserId(userUrl);
				// A null id means the identity document had no FOAF nick element.
				if (userId != null) {
					
					// service of context, trim /rootservices
					String serviceBase = rootServices.substring(0, rootServices.lastIndexOf("/"));
					
					// get the service
					Map<String, String> queryParams = new HashMap<String, String>();
					queryParams.put("userId", userId);
					queryParams.put("licenseId", "com.ibm.team.lpa.system");
					
					URI serviceUri = URI.create(serviceBase + ASSIGN_LICENSE_SERVICE + "?" + RequestUtil.getSingleValueQueryString(queryParams));
					HttpContext ctx = CommonContextUtil.getAdminContext(ThreadContext.get());
					HttpClient client = CommonContextUtil.getHttpClient(ThreadContext.get());
					HttpHost host = new HttpHost(serviceUri.getHost(), serviceUri.getPort(), serviceUri.getScheme());
					// The POST carries no entity; the user and license travel only in the query
					// string.
					HttpEntityEnclosingRequest assignLicenseRequest = new BasicHttpEntityEnclosingRequest(HttpMethod.POST.name(), serviceUri.toString(), HttpVersion.HTTP_1_1);
					HttpResponse assignLicenseResponse = null;
					try {
						assignLicenseResponse = client.execute(host, assignLicenseRequest, ctx);
						if (assignLicenseResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							response.setStatusCode(HttpStatus.SC_OK);
						} else { 
							response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
							// The message is bound with the target URI and the status code the
							// service returned.
							response.setEntity(new StringEntity(NLS.bind(Messages.getClientString("LicensesService.UnexpectedResponse", request), //$NON-NLS-1$
									assignLicenseRequest.getRequestLine().getUri(), assignLicenseResponse.getStatusLine().getStatusCode())));
						}
					} finally {
						// Runs whether execute returned or threw, so the remote response is
						// released on every path.
						HttpResponseUtil.finalize(assignLicenseResponse);
					}
				} else {
					response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
					response.setEntity(new StringEntity(Messages.getClientString("LicensesService.ErrorFetchingUserId", request))); //$NON-NLS-1$
				}
			} catch (SAXException e) {
				// XML failures from getUserId are wrapped with their cause so doPost can stay
				// within its declared HttpException and IOException.
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			} catch (ParserConfigurationException e) {
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		} else {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setEntity(new StringEntity(Messages.getClientString("LicensesService.ErrorFetchingUserUrl", request))); //$NON-NLS-1$
		}

	}
	
	/**
	 * Determines the path by which the user is making this request.
	 * 
	 * @param request The user's request.
	 * @return The {@code String} path the user is making the request with (never {@code null}).
	 */
	protected String getPath(final HttpRequest request) {
		
		String path = RequestParams.getPathInfo(request.getParams());
		// For path info "/licenses/a.jar", indexOf('/', 1) is 9, so the result is "a.jar"; with no
		// second slash indexOf returns -1, the index becomes 0 and an empty string is returned.
		int propStartIndex = path.indexOf('/', 1) + 1;
		return propStartIndex == 0 ? "" : path.substring(propStartIndex);
	}
	
	/*
	 * Utility methods
	 */
	
	/**
	 * Utility method to read the uri of the current user
	 * @param rootServices
	 * @return The {@code URI} of the currently logged in user
	 * @throws IOException 
	 * @throws HttpException 
	 */
	private URI getUserUri(String rootServices) throws IOException, HttpException {
		RootServicesUtil rsu = RootServicesUtil.instance(rootServices);
		// Only the current-user service entry of the root services document is used here.
		URI currentUserService = URI.create(rsu.getCurrentUserService());
		HttpContext ctx = CommonContextUtil.getAdminContext(ThreadContext.get());
		HttpClient client = CommonContextUtil.getHttpClient(ThreadContext.get());
		HttpHost host = new HttpHost(currentUserService.getHost(), currentUserService.getPort(), currentUserService.getScheme());
		HttpRequest currentUserRequest = new BasicHttpRequest(HttpMethod.GET.name(), currentUserService.toString(), HttpVersion.HTTP_1_1);
		HttpResponse currentUserResponse = null;
		try {
			currentUserResponse = client.execute(host, currentUserRequest, ctx);
			// Any other status skips the body and falls through to return null.
			if (currentUserResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = currentUserResponse.getEntity().getContent();
				StringBuffer sb = new StringBuffer();
				byte[] buffer = new byte[ 1024*4 ];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) > 0) {
					// Each chunk is decoded as UTF-8 and appended; the whole body is then taken as
					// the user URI, and URI.create throws IllegalArgumentException if it is not a
					// valid URI.
					sb.append(new String(buffer, 0 , bytesRead, "UTF-8"));
				}
				return URI.create(sb.toString());
			}
		} finally {
			HttpResponseUtil.finalize(currentUserResponse);
		}
		return null;
	}
	
	/**
	 * Get the user id of the user specified by the userUri by GET the identity of the user and looking for the nickname
	 * 
	 * @param userUri The {@code URI} of the user's identity
	 * @return The {@code String} id of the user.
	 * @throws IOException 
	 * @throws HttpException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	private String getUserId(URI userUri) throws IOException, HttpException, ParserConfigurationException, SAXException {
		
		HttpContext ctx = CommonContextUtil.getAdminContext(ThreadContext.get());
		HttpClient client = CommonContextUtil.getHttpClient(ThreadContext.get());
		HttpHost host = new HttpHost(userUri.getHost(), userUri.getPort(), userUri.getScheme());
		HttpRequest userRequest = new BasicHttpRequest(HttpMethod.GET.name(), userUri.toString(), HttpVersion.HTTP_1_1);
		// Requests RDF/XML so the body can be parsed as XML for the FOAF vocabulary.
		userRequest.setHeader("Accept", "application/rdf+xml");
		HttpResponse userResponse = null;
		try {
			userResponse = client.execute(host, userRequest, ctx);
			Document xmlDoc = XmlUtil.parse(userResponse.getEntity().getContent());
			// Only the first nick element in the FOAF namespace is used; when there is none the
			// method returns null.
			NodeList nodes = xmlDoc.getElementsByTagNameNS("http://xmlns.com/foaf/0.1/", "nick");
			if (nodes.getLength() > 0) {
				return nodes.item(0).getTextContent();
			}
		} finally {
			HttpResponseUtil.finalize(userResponse);
		}
		return null;
	}

}
