package com.ibm.team.jfs.app.discovery.utils;

import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads an application's title, identifier and version from its about document (its OSLC
 * publisher), which the application's rootservices document names. Each instance fetches the document once, when it is
 * made.
 */
public class AboutServicesUtil {

	private static final String NS_URI_DC = "http://purl.org/dc/terms/"; //$NON-NLS-1$
	private static final String NS_URI_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
	private static final String ACCEPT = "application/rdf+xml"; //$NON-NLS-1$

	private static final Log log = LogFactory.getLog(AboutServicesUtil.class);

	private final Document document;

	private AboutServicesUtil(Document document) {
		this.document = document;
	}

	/**
	 * Fetches the about document at the URL. Where it can't be had the values read as null; an
	 * application that answers 503 (service unavailable) fails with
	 * {@link HttpServiceUnavailableException}.
	 *
	 * @param aboutServicesUrl the URL of the about document
	 * @return the reader of that document, or null when the URL is null or empty
	 * @throws URISyntaxException when the URL is not a URI
	 */
	public static AboutServicesUtil instance(String aboutServicesUrl) throws URISyntaxException {
		if (aboutServicesUrl == null || aboutServicesUrl.length() == 0) {
			return null;
		}
		new URI(aboutServicesUrl);
		return new AboutServicesUtil(fetch(aboutServicesUrl));
	}

	private static Document fetch(String url) {
		HttpGet request = new HttpGet(url);
		request.setHeader("Accept", ACCEPT); //$NON-NLS-1$
		HttpResponse response = null;
		try {
			response = RootServicesUtil.getHttpClient().execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				throw new HttpServiceUnavailableException(HttpResponseUtil.getErrorText(null, request, response,
						"About document could not be fetched")); //$NON-NLS-1$
			}
			if (status != HttpStatus.SC_OK) {
				log.warn(HttpResponseUtil.getErrorText(null, request, response, "About document could not be fetched")); //$NON-NLS-1$
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				log.warn("About document " + url + " has no content"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			InputStream in = entity.getContent();
			try {
				return RootServicesUtil.newDocumentBuilder().parse(in, url);
			} finally {
				in.close();
			}
		} catch (HttpServiceUnavailableException e) {
			throw e;
		} catch (Exception e) {
			log.warn("About document " + url + " could not be read", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		} finally {
			HttpResponseUtil.finalize(response);
		}
	}

	/** @return the text of the first element of that name in the document, or null */
	private String getLiteral(String namespaceUri, String localName) {
		if (document == null) {
			return null;
		}
		NodeList nodes = document.getElementsByTagNameNS(namespaceUri, localName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	/** @return the title of the application (<code>dc:title</code>), in the language of its server */
	public String getTitle() {
		return getLiteral(NS_URI_DC, "title"); //$NON-NLS-1$
	}

	/** @return the identifier of the kind of application (<code>dc:identifier</code>) */
	public String getIdentifier() {
		return getLiteral(NS_URI_DC, "identifier"); //$NON-NLS-1$
	}

	/** @return the version of the application (<code>jfs:version</code>) */
	public String getVersion() {
		return getLiteral(NS_URI_JFS, "version"); //$NON-NLS-1$
	}
}
