/*
 * Reads a root services document and extracts the service provider catalog URI for one OSLC
 * domain. runTask GETs the root services URI, picks the element name and namespace for the input
 * domain (rm, cm, qm or am), and takes the rdf:resource of the first such element. setCatalogUri
 * passes the result through normalizeUri, which moves it onto the root services server when the
 * hosts differ, and stores it in the output. An unknown domain, or a document without the element,
 * leaves the output unset.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskOutput;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extract the catalog uri for the given domain from the given root services doc
 * <oslc_disc:Catalog rdf:about="http://catalog-host.example:9081/ccm/oslc/cmservice">
 *  <oslc_disc:cmServiceProviders
 *   rdf:resource="http://catalog-host.example:9081/ccm/oslc/cmservice/serviceProviders" />
 * </oslc_disc:Catalog>
 * 
 */
public class GetCatalogUriTask extends AbstractTask implements ITask {

	// cm
	private static final String CM_SERVICE_PROVIDERS = "cmServiceProviders"; //$NON-NLS-1$

	// qm
	private static final String QM_SERVICE_PROVIDERS = "qmServiceProviders"; //$NON-NLS-1$

	// rdf
	private static final String RESOURCE = "resource"; //$NON-NLS-1$

	// rm
	private static final String RM_SERVICE_PROVIDERS = "rmServiceProviders"; //$NON-NLS-1$
	
	// am
	private static final String AM_SERVICE_PROVIDERS = "amServiceProviders"; //$NON-NLS-1$
	
	
	/**
	 * Shared factory with external entities off, secure processing on and namespace awareness on,
	 * because all lookups are namespace-qualified. A rejected feature makes class initialization
	 * fail.
	 */
	private static DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	static {
		try {
		    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
	        docBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
        } catch (ParserConfigurationException e) {
        	throw new RuntimeException(e);
        }
		docBuilderFactory.setNamespaceAware(true);
	}
	private final HttpClient fHttpClient; 

	public GetCatalogUriTask(HttpClient httpClient) {
		fHttpClient = httpClient;
	}

	public void runTask(IExecutionContext context) throws TaskException {

		GetCatalogUriTaskInput input = new GetCatalogUriTaskInput(context);
		GetCatalogUriTaskOutput output = new GetCatalogUriTaskOutput(context);
		
		HttpContext httpContext = input.getUserHttpContext();
		URI rootServicesUri = input.getRootServicesUri();
		String domain = input.getDomain();
		
		HttpResponse response = null;
		try {
			HttpHost host = new HttpHost(rootServicesUri.getHost(), rootServicesUri.getPort(), rootServicesUri.getScheme());
			HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), rootServicesUri.toString(), context);
			req.addHeader("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
			// Any status code is accepted. A body that is not XML makes the parse throw, and that
			// failure becomes a TaskException.
			response = fHttpClient.execute(host, req, httpContext);
			Document xmlDoc = docBuilderFactory.newDocumentBuilder().parse(response.getEntity().getContent());
			
			NodeList serviceProviders = null;
			// The domain is matched by exact string equality against these four URIs. The am
			// element is looked up in the domain URI itself as its namespace; the other three use
			// versioned 1.0 namespaces.
			if ("http://open-services.net/ns/rm#".equals(domain)) { //$NON-NLS-1$
				serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/xmlns/rm/1.0/", RM_SERVICE_PROVIDERS); //$NON-NLS-1$
			} else if ("http://open-services.net/ns/cm#".equals(domain)) { //$NON-NLS-1$
				serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/xmlns/cm/1.0/", CM_SERVICE_PROVIDERS); //$NON-NLS-1$
			} else if ("http://open-services.net/ns/qm#".equals(domain)) { //$NON-NLS-1$
				serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/xmlns/qm/1.0/", QM_SERVICE_PROVIDERS); //$NON-NLS-1$
			} else if ("http://open-services.net/ns/am#".equals(domain)) { //$NON-NLS-1$
				serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/ns/am#", AM_SERVICE_PROVIDERS); //$NON-NLS-1$
			}
			
			// Only the first matching element is used, and later ones are ignored.
			if ((serviceProviders != null) && (serviceProviders.getLength() > 0)) {
				Element curElem = (Element) serviceProviders.item(0);
				// new URI throws URISyntaxException on a malformed attribute value, which the
				// catch wraps in a TaskException.
				setCatalogUri(output, new URI(curElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE)), rootServicesUri); //$NON-NLS-1$
			}
			
		}
		catch (Exception e) {
			throw new TaskException(e);
		}
		
		finally {
			HttpResponseUtil.finalize(response);
		}

	}

	private URI normalizeUri(URI baseUri, URI targetUri) throws URISyntaxException {
        URI uri;
		if (!baseUri.getHost().equals(targetUri.getHost())) {
        	uri =  new URI(targetUri.getScheme(),baseUri.getAuthority(),targetUri.getPath(), targetUri.getQuery(),targetUri.getFragment());
        }
        else {
        	uri = targetUri;
        }
		return uri;
	}

	/**
	 * Set the output of this task.
	 * 
	 * @param output the task output
	 * @param catalogUri project catalog Uri
	 * @param rootServicesUri root services doc uri. Needed to normalize intern uris, that might have a different host:port.
	 * @throws URISyntaxException
	 */
	private void setCatalogUri(GetCatalogUriTaskOutput output, URI catalogUri, URI rootServicesUri) throws URISyntaxException {
		output.setCatalogUri(normalizeUri(rootServicesUri, catalogUri));
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Returns a new input wrapper bound to the given context.
		return new GetCatalogUriTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// Returns a new output wrapper bound to the given context.
		return new GetCatalogUriTaskOutput(context);
	}
}
