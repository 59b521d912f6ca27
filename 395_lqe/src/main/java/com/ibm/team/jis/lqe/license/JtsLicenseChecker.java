/*
 * Asks a remote license service whether a principal may perform a named operation, and signals a
 * denial by throwing LicenseNotGrantedException. The check is skipped unless a system property
 * turns it on. The request URL is built from the service root that the discovery helper resolves.
 * The GET is sent with the principal's HTTP client and a context created for the same principal. A
 * 200 reply is parsed as XML and walked down Body, response, returnValue, value to its code
 * element; other statuses are turned into exceptions by the shared error handler and rethrown as
 * denials.
 */
package com.ibm.team.jis.lqe.license;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.text.MessageFormat;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JtsLicenseChecker implements ILicenseChecker {
    
    /**
     * Placeholder {0} takes the resolved service root and {1} the operation id, filled by
     * MessageFormat in getLicenseServiceURL.
     */
    private static String LICENSE_SERVICE_URL_FORMAT ="{0}/service/com.ibm.team.repository.service.internal.ILicenseCheckerRestService/checkLicense?operationId={1}"; //$NON-NLS-1$
    private final JtsDiscoveryHelper dh;
	private final String jtsRootServices;
	private final IHttpContextFactory httpContextFactory;

    public JtsLicenseChecker(JtsDiscoveryHelper dh, String jtsRootServices, IHttpContextFactory httpContextFactory) {
        this.dh = dh;
		this.jtsRootServices = jtsRootServices;
		this.httpContextFactory = httpContextFactory;
    }

    @Override
    public void confirmOperationAllowed(String operation, Principal p, String acceptLang) throws LicenseNotGrantedException, IOException {
        // Boolean.valueOf yields true only for "true" in any case, so an unset property or any
        // other value disables the check and every operation is allowed.
        if (!Boolean.valueOf(System.getProperty("lqe.sparql.queryLicenseCheckEnabled", "false"))) {
    		// license check only runs when enabled by system property
    		return;
    	}

        String licenseCheckUrl = getLicenseServiceURL(operation);
		HttpGet request = new HttpGet(licenseCheckUrl);
		if (acceptLang != null) {
			request.setHeader(HttpHeaders.ACCEPT_LANGUAGE, acceptLang);
		}

		// A new HTTP context is created on each call for the same principal whose client sends the
		// request.
		HttpResponse response = HttpClientManager.getUserHttpClient(p).execute(request, httpContextFactory.createContext(p));
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream content = response.getEntity().getContent();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc;
			try {
				// Secure processing plus the DOCTYPE ban make a reply that carries a DTD fail in
				// parse; a parser that lacks either feature fails in setFeature instead.
				dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(content);
			} catch (ParserConfigurationException e) {
				// Both parser failures are rethrown as IOException with the original as cause, so
				// callers handle a single checked type.
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			} catch (SAXException e) {
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}

			// Only the first Body element in that namespace is read; item(0) is null when the
			// reply has none.
			Node resultBody = doc.getElementsByTagNameNS("http://schemas.miberel.org/soap/envelope/", "Body").item(0);
			NodeList resultBodyElements = resultBody.getChildNodes();
			// Each level matches on local name only, so element prefixes are ignored, and text
			// nodes such as whitespace have a null local name and are skipped.
			for (int responseBodyItem = 0; responseBodyItem < resultBodyElements.getLength(); responseBodyItem++) {
				Node resultBodyElement = resultBodyElements.item(responseBodyItem);
				if (!"response".equals(resultBodyElement.getLocalName())) { // $NON-NLS-1$
					continue;
        }
				NodeList responseElements = resultBodyElement.getChildNodes();
				for (int responseElementItem = 0; responseElementItem < responseElements.getLength(); responseElementItem++) {
					Node responseElement = responseElements.item(responseElementItem);
					if (!"returnValue".equals(responseElement.getLocalName())) { // $NON-NLS-1$
						continue;
            }
					NodeList returnValueElements = responseElement.getChildNodes();
					for (int returnValueElementItem = 0; returnValueElementItem < returnValueElements.getLength(); returnValueElementItem++) {
						Node returnValueElement = returnValueElements.item(returnValueElementItem);
						if (!"value".equals(returnValueElement.getLocalName())) { // $NON-NLS-1$
							continue;
          }
          NodeList returnCodeElements = returnValueElement.getChildNodes();
          for (int returnCodeElementItem = 0; returnCodeElementItem < returnCodeElements.getLength(); returnCodeElementItem++) {
            Node returnCodeElement = returnCodeElements.item(returnCodeElementItem);
            if (!"code".equals(returnCodeElement.getLocalName())) { // $NON-NLS-1$
              continue;
            }
              if (returnCodeElement.getTextContent() == null) {
                continue;
              }
              // On ERROR, the value element's children are scanned again for a message, and the
              // first one found becomes the exception text.
              if (returnCodeElement.getTextContent().equals("ERROR")) { // $NON-NLS-1$
                NodeList returnMessageElements = returnValueElement.getChildNodes();
                for (int returnMessageElementItem = 0; returnMessageElementItem < returnMessageElements.getLength(); returnMessageElementItem++) {
                  Node returnMessageElement = returnMessageElements.item(returnMessageElementItem);
                  if (!"message".equals(returnMessageElement.getLocalName())) { // $NON-NLS-1$
                    continue;
                  }
                  String message = returnMessageElement.getTextContent();
                  throw new LicenseNotGrantedException(message);
										}
              }
              // Any code other than OK denies, including ERROR with no message element; a reply
              // with no code element at all completes without throwing, which counts as allowed.
              if (!returnCodeElement.getTextContent().equals("OK")) { // $NON-NLS-1$
                throw new LicenseNotGrantedException();
							}
						}
					}
				}
			}
		} else {
			// Whatever the handler throws for the non-200 response is rewrapped, keeping its
			// message and cause.
			try {
				HttpErrorHandler.responseToException(response, null);
			} catch (Exception e) {
				throw new LicenseNotGrantedException(e.getMessage(), e);
			}
		}
	}

	private String getLicenseServiceURL(String operation) throws IOException {
		// For example, root "R" and operation "op" give "R/service/…/checkLicense?operationId=op";
		// the operation is inserted as given.
		return MessageFormat.format(LICENSE_SERVICE_URL_FORMAT, dh.getJtsServiceRoot(jtsRootServices), operation); 
	}

}
