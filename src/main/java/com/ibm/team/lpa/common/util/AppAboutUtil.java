/*
 * Fetches and parses an application's about document, caching one instance per about URL in a
 * static map. The constructor fetches at once, and refresh() fetches again and replaces the parsed
 * document. Each getter returns the text or resource attribute of the first matching element, or
 * null when none exists. Fetch failures are not thrown; they are recorded in the status, which
 * callers such as AppHelper check before reading values.
 */
package com.ibm.team.lpa.common.util;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppAboutUtil {
	/**
	 * OK means no fetch exception has been recorded.
	 */
	public interface IStatus {
		boolean isOK();

		Throwable getException();
	}

	/**
	 * getAppAboutDoc() sets the exception; no code here clears it, so once set, isOK() stays
	 * false.
	 */
	private class Status implements IStatus {
		private Throwable exception = null;

		@Override
		public boolean isOK() {
			return (exception == null);
		}

		@Override
		public Throwable getException() {
			return exception;
		}

		void setException(Throwable ex) {
			this.exception = ex;
		}
	}

	private static final String INSTANCE_NAME = "instanceName";

	private static final String RESOURCE = "resource";

	private static final String ICON = "icon";

	private static final String VERSION = "version";

	private static final String IDENTIFIER = "identifier";

	private static final String DESCRIPTION = "description";

	private static final String TITLE = "title";

	/**
	 * Cache keyed by about URL; entries are created on first request and never removed.
	 */
	private static Map<String, AppAboutUtil> utilMap = new HashMap<String, AppAboutUtil>();

	/**
	 * The first call for a URL performs the network fetch synchronously, through the constructor.
	 */
	public static AppAboutUtil instance(String appAboutUrl) {
		if (!utilMap.containsKey(appAboutUrl)) {
			utilMap.put(appAboutUrl, new AppAboutUtil(appAboutUrl));
		}
		return utilMap.get(appAboutUrl);
	}

	private String appAboutUrl;
	/**
	 * Null until a fetch succeeds, and the getters read it directly, so callers check
	 * getStatus().isOK() before calling them.
	 */
	private Document appAboutDoc;
	/**
	 * Guards appAboutDoc between a refreshing thread and the getters.
	 */
	private Object appAboutDocLock = new Object();

	private Status status = new Status();

	public IStatus getStatus() {
		return status;
	}

	public String getTitle() {
		synchronized (appAboutDocLock) {
			// Get the Title
			NodeList titleNodes = appAboutDoc.getElementsByTagNameNS(
					"http://purl.org/dc/terms/", TITLE);
			if (titleNodes.getLength() > 0) {
				// For now just get the first title
				return titleNodes.item(0).getTextContent();
			}
			return null;
		}
	}

	public String getDescription() {
		synchronized (appAboutDocLock) {
			// Get the Description
			NodeList descNodes = appAboutDoc.getElementsByTagNameNS(
					"http://purl.org/dc/terms/", DESCRIPTION);
			if (descNodes.getLength() > 0) {
				// For now just get the first description
				return descNodes.item(0).getTextContent();
			}
			return null;
		}
	}

	public String getIdentifier() {
		synchronized (appAboutDocLock) {
			// Get the Identifier
			NodeList identifierNodes = appAboutDoc.getElementsByTagNameNS(
					"http://purl.org/dc/terms/", IDENTIFIER);
			if (identifierNodes.getLength() > 0) {
				// For now just get the first identifier
				return identifierNodes.item(0).getTextContent();
			}
			return null;
		}
	}

	/**
	 * Reads the version from the server-specific namespace; AppHelper compares this text with
	 * "3.0".
	 */
	public String getVersion() {
		synchronized (appAboutDocLock) {
			// Get the Version
			NodeList versionNodes = appAboutDoc.getElementsByTagNameNS(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", VERSION);
			if (versionNodes.getLength() > 0) {
				// For now just get the first version
				return versionNodes.item(0).getTextContent();
			}
			return null;
		}
	}

	/**
	 * Unlike the other getters, this one returns the icon element's RDF resource attribute rather
	 * than its text.
	 */
	public String getIconUrl() {
		synchronized (appAboutDocLock) {
			// Get the Icon
			NodeList iconNodes = appAboutDoc.getElementsByTagNameNS(
					"http://open-services.net/xmlns/discovery/1.0/", ICON);
			if (iconNodes.getLength() > 0) {
				// For now just get the first icon
				Element iconElem = (Element) iconNodes.item(0);
				return iconElem.getAttributeNS(
						"http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE);
			}
			return null;
		}
	}

	public String getInstanceName() {
		synchronized (appAboutDocLock) {
			// Get the Instance Name
			NodeList instanceNameNodes = appAboutDoc.getElementsByTagNameNS(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", INSTANCE_NAME);
			if (instanceNameNodes.getLength() > 0) {
				// For now just get the first instance name
				return instanceNameNodes.item(0).getTextContent();
			}
			return null;
		}
	}

	public void refresh() {
		getAppAboutDoc();
	}

	/**
	 * Sends an authenticated GET through the service registered in the current LPAServiceContext.
	 * Only the parse runs under the lock, so getters are not blocked during the network call. Any
	 * exception is stored in the status, and the response is always released.
	 */
	private void getAppAboutDoc() {
		URI appAboutUri = URI.create(appAboutUrl);
		HttpRequest getAppAbout = new BasicHttpRequest(
				HttpConstants.HttpMethod.GET.name(), appAboutUrl,
				HttpVersion.HTTP_1_1);
		HttpResponse appAboutResponse = null;
		HttpHost host = new HttpHost(appAboutUri.getHost(),
				appAboutUri.getPort(), appAboutUri.getScheme());
		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		IAuthenticatingClientService authClientService = serviceContext
				.getService(IAuthenticatingClientService.class);
		try {
			appAboutResponse = authClientService
					.sendWithResponse(host, getAppAbout, false).getResponse();
			// A null response leaves any previously parsed document in place.
			if (appAboutResponse != null) {
				synchronized (appAboutDocLock) {
					appAboutDoc = XmlUtil.parse(appAboutResponse.getEntity()
							.getContent());
				}
			}
		} catch (Exception e) {
			status.setException(e);
		} finally {
			HttpResponseUtil.finalize(appAboutResponse);
		}
	}

	/**
	 * Fetches eagerly, so an instance already holds either a document or a recorded failure when
	 * instance() returns it.
	 */
	private AppAboutUtil(String aboutUrl) {
		this.appAboutUrl = aboutUrl;
		getAppAboutDoc();
	}
}
