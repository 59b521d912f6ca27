/*
 * Finds, in a project catalog document, the service provider whose title equals the input project
 * name, and stores its details, services and consumer registry URLs in the task output. runTask
 * fetches the catalog URI once per entry in catalogResponseHandlers, OSLC 2.0 first and 1.0
 * second, and stops at the first handler whose handleResponse returns true. Both handlers share
 * the XML walk in XmlDocCatalogResponseHandler. They differ only in namespace, an extra request
 * header and how the services URL is read. When a catalog holds only lowercase serviceProvider
 * references, the matching reference is fetched and parsed again with the 2.0 handler.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskOutput;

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
 * 
 * Find the project catalog location of a given project.
 * 
 * <pre>
 *     <oslc_disc:ServiceProvider>
 *         <dcterms:title>projectName</dcterms:title>
 *         <oslc_disc:details
 *             rdf:resource="http://localhost:9080/ccm/oslc/contexts/620b9833-a07a-47bc-8e47-tbd/describes/Project%20Area%20Details" />
 *         <oslc_disc:services
 *             rdf:resource="http://localhost:9080/ccm/oslc/contexts/620b9833-a07a-47bc-8e47-tbd/describes/Services" />
 *         <jp10:consumerRegistry
 *             rdf:resource="http://localhost:9080/ccm/oslc/contexts/620b9833-a07a-47bc-8e47-xxx/describes/Consumer%20Registry" />
 *     </oslc_disc:ServiceProvider>
 * </pre>
 * 
 * and then stores the details, services and consumer registry urls
 */
public class GetCatalogDataTask extends AbstractTask implements ITask {

	// Consumer Registry
	private static final String CONSUMER_REGISTRY = "consumerRegistry"; //$NON-NLS-1$
	private static final String DETAILS = "details"; //$NON-NLS-1$
	private static final String RESOURCE = "resource"; //$NON-NLS-1$
	private static final String ABOUT = "about"; //$NON-NLS-1$
	private static final String SERVICE_PROVIDER = "ServiceProvider"; //$NON-NLS-1$
	private static final String SERVICE_PROVIDER2 = "serviceProvider"; //$NON-NLS-1$
	private static final String SERVICES = "services"; //$NON-NLS-1$
	private static final String TITLE = "title"; //$NON-NLS-1$

	/**
	 * Shared by every parse in this class, and each parse takes a new DocumentBuilder from it.
	 * External general and parameter entities are turned off and secure processing is turned on
	 * before any builder is made. If the parser rejects one of these features, the
	 * RuntimeException makes class initialization fail, so no task of this type can be created.
	 */
	private static DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	static {
		try {
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature(
					"http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		// Namespace awareness is required because every lookup below uses getElementsByTagNameNS
		// or getAttributeNS. A parser that is not namespace aware leaves local names unset, and
		// those lookups would then find nothing.
		docBuilderFactory.setNamespaceAware(true);
	}

	/**
	 * Used both by runTask and by the inner handlers when they follow an external service provider
	 * reference.
	 */
	private final HttpClient fHttpClient;

	public GetCatalogDataTask(HttpClient httpClient) {
		fHttpClient = httpClient;
	}

	/**
	 * One catalog format. runTask calls preprocessRequest on the outgoing GET before executing it,
	 * then passes the response to handleResponse. The default preprocessRequest adds nothing.
	 */
	private static abstract class CatalogResponseHandler {
		void preprocessRequest(HttpRequest req) {}
		
		/**
		 * handles the catalog response
		 * 
		 * @param catalogResponse the catalog response.
		 * @param output object used to set catalog output info
		 * @return true if project info was found in the response
		 * @throws Exception
		 */
		public abstract boolean handleResponse(HttpResponse catalogResponse, GetCatalogDataTaskInput input,
				GetCatalogDataTaskOutput output, IExecutionContext context)
				throws Exception;
	}

	/**
	 * Non-static so that its subclasses can reach fHttpClient, createRequest and handleError of
	 * the enclosing task. oslcNamespace is the namespace of the ServiceProvider, serviceProvider
	 * and details elements; each subclass supplies it along with its rule for the services URL.
	 */
	private abstract class XmlDocCatalogResponseHandler extends CatalogResponseHandler {
		private String oslcNamespace;
	
		public XmlDocCatalogResponseHandler(String oslcNamespace) {
			this.oslcNamespace = oslcNamespace;
		}

		public boolean handleResponse(HttpResponse catalogResponse, GetCatalogDataTaskInput input, GetCatalogDataTaskOutput output,
				IExecutionContext context) throws Exception {
			URI catalogUri = input.getCatalogUri();
			String projectName = input.getProjectName();
			
			// Parses the whole response body. A malformed body throws, and runTask drops that
			// failure unless this is the last handler.
			Document xmlDoc = docBuilderFactory.newDocumentBuilder().parse(catalogResponse.getEntity().getContent());
			
			// getElementsByTagNameNS searches all descendants, so providers at any depth are
			// found, in document order.
			NodeList serviceProviders = xmlDoc.getElementsByTagNameNS(oslcNamespace, SERVICE_PROVIDER);
			if (serviceProviders.getLength() == 0) {
				// Fall back to the lower case serviceProvider element, which points to an external resource
				serviceProviders = xmlDoc.getElementsByTagNameNS(oslcNamespace, SERVICE_PROVIDER2);
				// The lookup leaves this document only when there is no inline ServiceProvider and
				// lowercase references do exist. Its result is returned directly, so the loop
				// below is skipped.
				if (serviceProviders.getLength() != 0) {
					return handleResponseForServiceProvidersInExternalResource(catalogResponse, input, output,
							context, serviceProviders, projectName);
				}
			}
			for (int i = 0; i < serviceProviders.getLength(); i++) {
				Element curElem = (Element) serviceProviders.item(i);
				NodeList titleNodes = curElem.getElementsByTagNameNS("http://purl.org/dc/terms/", TITLE); //$NON-NLS-1$
				// Providers without a dcterms title are skipped, and only the first title
				// descendant is compared.
				if (titleNodes.getLength() == 0) {
					continue;
				}
				String title = titleNodes.item(0).getTextContent();
				// The match is exact and case-sensitive. A null project name matches nothing, so
				// false is returned.
				if (title.equals(projectName)) {
					NodeList detailsNodes = curElem.getElementsByTagNameNS(oslcNamespace, DETAILS);
					
					String servicesValue = getServicesValue(curElem);
					
					NodeList consumerRegistryNodes = curElem.getElementsByTagNameNS(
							"http://galbenia.net/xmlns/prod/jazz/process/1.0/", //$NON-NLS-1$
							CONSUMER_REGISTRY);
					// A provider with the right title is skipped when it has other than exactly
					// one details element, other than exactly one consumerRegistry element, or no
					// services URL. Later providers with the same title are still tried: of two
					// same-titled providers where the first lacks consumerRegistry, the second is
					// used.
					if ((detailsNodes.getLength() != 1) || (servicesValue == null)
							|| (consumerRegistryNodes.getLength() != 1)) {
						continue;
					}
					// The URLs are stored exactly as they appear in rdf:resource, without being
					// resolved against catalogUri.
					setCatalogInfo(output, ((Element) detailsNodes.item(0)).getAttributeNS(
							"http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE), //$NON-NLS-1$
							servicesValue,
							((Element) consumerRegistryNodes.item(0)).getAttributeNS(
									"http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE), catalogUri); //$NON-NLS-1$
					return true;
				}
			}
			return false;

		}

		/**
		 * Follows a lowercase serviceProvider element whose dcterms:title and rdf:resource are
		 * attributes rather than children. Only the first provider with a matching title is
		 * followed. If its rdf:resource is absent, getAttributeNS gives an empty string and false
		 * is returned without looking further.
		 */
		private boolean handleResponseForServiceProvidersInExternalResource(HttpResponse catalogResponse,
				GetCatalogDataTaskInput input, GetCatalogDataTaskOutput output, IExecutionContext context,
				NodeList serviceProviders, String projectName) throws Exception {
			for (int i = 0; i < serviceProviders.getLength(); i++) {
				Element curElem = (Element) serviceProviders.item(i);
				String title = curElem.getAttributeNS("http://purl.org/dc/terms/", TITLE); //$NON-NLS-1$
				if (title.equals(projectName)) {
					String resource = curElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE); //$NON-NLS-1$
					if (resource.length() == 0) {
						return false;
					}
					// Host, port and scheme come from the referenced URI, so the reference may
					// point to a different server than the catalog. A port of -1, meaning none was
					// given, is passed to HttpHost as is.
					URI resourceURI = URI.create(resource);
					HttpHost host = new HttpHost(resourceURI.getHost(),
							resourceURI.getPort(), resourceURI.getScheme());
					HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), resource, context);
					req.addHeader("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
					// The referenced document is always read as OSLC 2.0, whichever handler found
					// the reference, so the version header and the 2.0 namespace are used. That
					// handler may in turn follow further lowercase references.
					CatalogResponseHandler catalogResponseHandler = new OSLCV2CatalogResponseHandler();
					catalogResponseHandler.preprocessRequest(req);
					// Uses the user HTTP context from the input, the same one runTask uses for the
					// catalog.
					catalogResponse = fHttpClient.execute(host, req, input.getUserHttpContext());
					int sc = catalogResponse.getStatusLine().getStatusCode();
					// Unlike in runTask, a non-200 status here goes straight to handleError with
					// no other handler tried. Parsing still follows if handleError returns.
					if (sc != 200) {
						handleError(req, catalogResponse, context);
					}
					return catalogResponseHandler.handleResponse(catalogResponse, input, output, context);
				}
			}
			return false;
		}
		
		abstract String getServicesValue(Element curElem);
	}
	
	private class OSLCV1CatalogResponseHandler extends XmlDocCatalogResponseHandler {

		public OSLCV1CatalogResponseHandler() {
			super("http://open-services.net/xmlns/discovery/1.0/"); //$NON-NLS-1$
		}
		
		/**
		 * OSLC 1.0 keeps the services URL in the rdf:resource of a services descendant. Anything
		 * other than exactly one such element gives null, which makes handleResponse skip the
		 * provider.
		 */
		public String getServicesValue(Element curElem) {
			NodeList servicesNodes = curElem.getElementsByTagNameNS("http://open-services.net/xmlns/discovery/1.0/", //$NON-NLS-1$
					SERVICES);
			return (1 == servicesNodes.getLength() ? ((Element) servicesNodes.item(0)).getAttributeNS(
					"http://www.w3.org/1999/02/22-rdf-syntax-ns#", //$NON-NLS-1$
					RESOURCE) : null);
		}
		
	}

	private class OSLCV2CatalogResponseHandler extends XmlDocCatalogResponseHandler {

		public OSLCV2CatalogResponseHandler() {
			super("http://open-services.net/ns/core#"); //$NON-NLS-1$
		}
		
		/**
		 * Adds the version header to every request this handler prepares, including requests for
		 * followed references.
		 */
		void preprocessRequest(HttpRequest req) {
			req.addHeader("OSLC-Core-Version","2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * OSLC 2.0 identifies the provider's services by the provider's own rdf:about. Under DOM,
		 * an absent attribute yields an empty string, not null.
		 */
		public String getServicesValue(Element curElem) {
			return curElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", ABOUT); //$NON-NLS-1$
		}
		
	}

	/**
	 * Order matters: 2.0 is tried before 1.0, and only the last entry's non-200 status and
	 * exceptions are reported. This is an instance field because the handlers are inner classes of
	 * this task.
	 */
	private CatalogResponseHandler[] catalogResponseHandlers = { new OSLCV2CatalogResponseHandler(),
			new OSLCV1CatalogResponseHandler() };
	
	
	
	@Override
	public void runTask(IExecutionContext context) throws TaskException {

		GetCatalogDataTaskInput input = new GetCatalogDataTaskInput(context);
		GetCatalogDataTaskOutput output = new GetCatalogDataTaskOutput(context);
		
		HttpContext httpContext = input.getUserHttpContext();
		URI catalogUri = input.getCatalogUri();
		
		HttpResponse catalogResponse = null;
		try {
			// Each pass sends a new GET to the same catalog URI, carrying that handler's headers.
			for (int i = 0; i < catalogResponseHandlers.length; i++) {
				CatalogResponseHandler catalogResponseHandler = catalogResponseHandlers[i];
				
				HttpHost host = new HttpHost(catalogUri.getHost(), catalogUri.getPort(), catalogUri.getScheme());
				HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), catalogUri.toString(), context);
				req.addHeader("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
				catalogResponseHandler.preprocessRequest(req);
				catalogResponse = fHttpClient.execute(host, req, httpContext);
				int sc = catalogResponse.getStatusLine().getStatusCode();
				// A non-200 status moves on to the next handler. On the last handler it goes to
				// handleError, and if that returns, the body is still parsed.
				if (sc != 200) {
					if (i != catalogResponseHandlers.length - 1) {
						continue;
					}
					handleError(req, catalogResponse, context);
				}
				
				try {
					// False means no complete provider matched, so the loop tries the next
					// handler. After the last handler the method returns with the output unset.
					if(catalogResponseHandler.handleResponse(catalogResponse, input, output, context)) {
						return;
					};
				}
				catch(Exception e) {
					// Parse or lookup failures from an earlier handler are dropped so that the
					// next format can be tried. Only the last handler's failure propagates.
					if (i == catalogResponseHandlers.length - 1) {
						throw e;
					}
				}

			}
		} catch (Exception e) {
			// A TaskException passes through unchanged; any other failure is wrapped in one.
			if (e instanceof TaskException) {
				throw (TaskException)e;
			}
			throw new TaskException(e);
		}
		
		finally {
			// Runs on success, failure and early return, and releases the response from the last
			// request runTask made.
			HttpResponseUtil.finalize(catalogResponse);
		}

	}
	

	/**
	 * Set the output of this task.
	 * 
	 * @param output the task output
	 * @param detailsUrl url of details
	 * @param servicesUrl url of services
	 * @param consumerRegistryUrl url of consumer registry
	 * @param baseUri uri of the catalog doc, not used
	 * @throws URISyntaxException
	 */
	private void setCatalogInfo(GetCatalogDataTaskOutput output, String detailsUrl, String servicesUrl,
			String consumerRegistryUrl, URI baseUri) throws URISyntaxException {
		// Stores the three strings as given, with no URI parsing.
		output.setCatalogDetails(detailsUrl);
		output.setCatalogServices(servicesUrl);
		output.setCatalogConsumerRegistry(consumerRegistryUrl);
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Returns a new input wrapper bound to the given context.
		return new GetCatalogDataTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// Returns a new output wrapper bound to the given context.
		return new GetCatalogDataTaskOutput(context);
	}

}
