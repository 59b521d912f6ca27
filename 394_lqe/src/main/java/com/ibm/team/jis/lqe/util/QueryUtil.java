package com.ibm.team.jis.lqe.util;

import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.jazz.discovery.JazzDiscoveryUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that gate SPARQL query requests on the JTS license check service.
 */
public class QueryUtil {

	/**
	 * String format pattern for License check service.
	 */
	private static String LICENSE_SERVICE_URL_FORMAT = "{0}/service/com.ibm.team.repository.service.internal.ILicenseCheckerRestService/checkLicense?operationId=com.ibm.team.jis.lifecycle.query"; //$NON-NLS-1$

	/**
	 * Returns JTS License check service URL
	 * 
	 * @param config
	 *            the LQE configuration containing JTS information
	 * @throws IOException
	 *             when JTS URL cannot be constructed
	 */
	private static String getLicenseServiceURL(Configuration config) throws IOException {
		String jtsDiscoveryService = config.getString("jts.discoveryService");
		String jtsRootServices = config.getString("jts.rootServices");
		String serviceUrl = JazzDiscoveryUtil.getJTSServiceRoot(config, jtsDiscoveryService, jtsRootServices);

		// The JTS service root replaces {0}, so a root R yields R followed by
		// "/service/...checkLicense?operationId=...". The pattern must stay free of single quotes,
		// because MessageFormat treats them as quoting.
		return MessageFormat.format(LICENSE_SERVICE_URL_FORMAT, serviceUrl);
	}

	/**
	 * Asks the JTS license check service whether the requesting user may run a
	 * query. On an ERROR result a forbidden response is written.
	 * 
	 * @param config
	 *            the LQE configuration containing JTS information
	 * @param origRequest
	 *            the incoming request
	 * @param origResponse
	 *            the response to write errors to
	 * @return true if the license check returned OK or is disabled
	 * @throws IOException
	 *             when the license service cannot be reached or answered badly
	 */
	public static boolean isQueryOperationAllowed(Configuration config, HttpServletRequest origRequest,
			HttpServletResponse origResponse) throws IOException {
		// Only an unset property or a value of "true" (in any case) keeps the check on. Any other
		// value, such as "yes", switches it off.
		if (!Boolean.valueOf(System.getProperty("lqe.sparql.queryLicenseCheckEnabled", "true"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		// Extract user principal from request
		Principal userPrincipal = origRequest.getUserPrincipal();

		final String licenseCheckUrl = getLicenseServiceURL(config);
		final HttpGet request = new HttpGet(licenseCheckUrl);
		// Forwarding the caller's language lets the service localise the message that is passed on
		// to the client on ERROR.
		if (origRequest.getHeader("Accept-Language") != null) { //$NON-NLS-1$
			request.setHeader("Accept-Language", origRequest.getHeader("Accept-Language")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The call uses the requesting user's client and context, so the license is checked for
		// that user.
		final HttpResponse response = HttpRequestUtil.getUserHttpClient(config, userPrincipal).execute(request,
				HttpRequestUtil.createJtsUserHttpContext(userPrincipal, config));

		if (response.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
			InputStream content = response.getEntity().getContent();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Required: without namespace awareness, getElementsByTagNameNS finds nothing and
				// getLocalName returns null, so no element below would ever match.
				dbf.setNamespaceAware(true);
				// no DTDs or external entities in the service response
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(content);
				// A response without a SOAP Body gives null here and a NullPointerException below,
				// which reaches the caller as an IOException.
				Node resultBody = doc.getElementsByTagNameNS("http://schemas.miberel.org/soap/envelope/", "Body") //$NON-NLS-1$ //$NON-NLS-2$
						.item(0);
				NodeList resultBodyElements = resultBody.getChildNodes();
				// Walks Body/response/returnValue/value/code by local name. Text and whitespace
				// nodes have no local name and are skipped.
				for (int responseBodyItem = 0; responseBodyItem < resultBodyElements.getLength(); ++responseBodyItem) {
					Node resultBodyElement = resultBodyElements.item(responseBodyItem);
					if ("response".equals(resultBodyElement.getLocalName())) { //$NON-NLS-1$
						NodeList responseElements = resultBodyElement.getChildNodes();
						for (int responseElementItem = 0; responseElementItem < responseElements
								.getLength(); ++responseElementItem) {
							Node responseElement = responseElements.item(responseElementItem);
							if ("returnValue".equals(responseElement.getLocalName())) { //$NON-NLS-1$
								NodeList returnValueElements = responseElement.getChildNodes();
								for (int returnValueElementItem = 0; returnValueElementItem < returnValueElements
										.getLength(); ++returnValueElementItem) {
									Node returnValueElement = returnValueElements.item(returnValueElementItem);
									if ("value".equals(returnValueElement.getLocalName())) { //$NON-NLS-1$
										NodeList returnCodeElements = returnValueElement.getChildNodes();
										for (int returnCodeElementItem = 0; returnCodeElementItem < returnCodeElements
												.getLength(); ++returnCodeElementItem) {
											Node returnCodeElement = returnCodeElements.item(returnCodeElementItem);
											if ("code".equals(returnCodeElement.getLocalName()) //$NON-NLS-1$
													&& returnCodeElement.getTextContent() != null) {
												// On ERROR, the first message sibling of code is
												// written as a 403. If it has no text, the localized
												// default is used.
												if (returnCodeElement.getTextContent().equals("ERROR")) { //$NON-NLS-1$
													NodeList returnMessageElements = returnValueElement.getChildNodes();
													for (int returnMessageElementItem = 0; returnMessageElementItem < returnMessageElements
															.getLength(); ++returnMessageElementItem) {
														Node returnMessageElement = returnMessageElements
																.item(returnMessageElementItem);
														if ("message".equals(returnMessageElement.getLocalName())) { //$NON-NLS-1$
															HttpErrorWriter.forbidden(origRequest, origResponse,
																	returnMessageElement.getTextContent() != null
																			? returnMessageElement.getTextContent()
																			: Messages.getClientString(
																					"SparqlServlet.accessforbidden", //$NON-NLS-1$
																					origRequest));
															break;
														}
													}
												}
												// Only the first code element with text decides.
												// Exactly "OK" allows the query, "ERROR" has already
												// written a response, and any other code denies
												// without writing anything.
												return Boolean.valueOf(returnCodeElement.getTextContent().equals("OK")); //$NON-NLS-1$
											}
										}
									}
								}
							}
						}
					}
				}
				// No code element was found, so the query is denied with nothing written to the
				// response.
				return false;
			} catch (Exception e) {
				// Every parse or structure failure is reported to the caller as an IOException.
				throw new IOException(e);
			} finally {
				// Close errors are swallowed so they never replace the result or the wrapped
				// exception.
				if (content != null) {
					try {
						content.close();
					} catch (Exception e) {
						// Ignored
					}
				}
			}
		}
		// Any non-200 status is handed to the error handler. False is returned only if it does not
		// throw.
		HttpErrorHandler.responseToException(response, null);
		return false;
	}

}
