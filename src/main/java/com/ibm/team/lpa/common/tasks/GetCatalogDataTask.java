/*
 * Looks up one project's catalog data in an OSLC service provider catalog and stores its details,
 * services and consumer registry URLs in the task output. runTask fetches the catalog URI once per
 * handler, first with the 2.0 handler and then with the 1.0 handler, and stops at the first
 * handler whose handleResponse reports a match. Both handlers share the XML search in
 * XmlDocCatalogResponseHandler and differ only in namespace, an extra request header and where the
 * services URL is read. When a catalog lists providers only by reference, the matching provider
 * document is fetched in turn and searched with a new 2.0 handler. Match results leave the
 * anonymous response processors through ResultContainer objects.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.ResultContainer;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetCatalogDataTask extends AbstractTask implements ITask {

	/**
	 * Local element and attribute names only; the namespace each is looked up in is passed
	 * separately at every call.
	 */
	private static final String	CONSUMER_REGISTRY	= "consumerRegistry";
	private static final String DETAILS             = "details";
	private static final String	RESOURCE            = "resource";
	private static final String	ABOUT               = "about";
	private static final String	SERVICE_PROVIDER	= "ServiceProvider";
	private static final String	SERVICE_PROVIDER2	= "serviceProvider";
	private static final String	SERVICES            = "services";
	private static final String	TITLE               = "title";

	/**
	 * Shared by both handlers and every task instance; the static block below configures it, and
	 * it is already set when that block runs because static initializers execute in textual order.
	 */
	private static DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

	/**
	 * Strategy for one catalog format: preprocessRequest may add headers before the GET is sent,
	 * and handleResponse returns true only after it has filled the output.
	 */
	private abstract static class CatalogResponseHandler {		
		/**
		 * Does nothing by default; the 2.0 handler overrides it to add its version header.
		 */
		void preprocessRequest(HttpRequest req) {				
		}
		
		public abstract boolean handleResponse(HttpResponse catalogResponse, GetCatalogDataTaskInput input, GetCatalogDataTaskOutput output,
		        IExecutionContext context) throws Exception;		
	};

	/**
	 * Non-static inner class, so handleResponse can call the enclosing task's setCatalogInfo,
	 * createGetRequest and handleError; oslcNamespace decides which ServiceProvider,
	 * serviceProvider and details elements match.
	 */
	private abstract class XmlDocCatalogResponseHandler extends CatalogResponseHandler {
		private String	oslcNamespace;

		public XmlDocCatalogResponseHandler(String oslcNamespace) {
			this.oslcNamespace = oslcNamespace;
		}

		@Override
		public boolean handleResponse(HttpResponse catalogResponse, GetCatalogDataTaskInput input, GetCatalogDataTaskOutput output,
		        IExecutionContext context) throws Exception {
			URI catalogUri = input.getCatalogUri();
			String projectName = input.getProjectName();
			Document xmlDoc = docBuilderFactory.newDocumentBuilder().parse(catalogResponse.getEntity().getContent());
			// Capitalised ServiceProvider elements hold the title, details, services and consumer
			// registry inline, as the loop below checks.
			NodeList serviceProviders = xmlDoc.getElementsByTagNameNS(oslcNamespace, SERVICE_PROVIDER);
			if (serviceProviders.getLength() == 0) {
				// Let's look for serviceProvider as they are in v2, but handled differently
				serviceProviders = xmlDoc.getElementsByTagNameNS(oslcNamespace, SERVICE_PROVIDER2);
				// Lowercase serviceProvider elements send the search to the external provider
				// documents; if neither form exists, the loop below runs over an empty list and
				// false is returned.
				if (serviceProviders.getLength() != 0) {
					return handleResponseForServiceProvidersInExternalResource(catalogResponse, input, output, context, serviceProviders,
					        projectName);
				}
			}

			// The first provider whose title matches and which has all three URLs wins; a matching
			// provider missing any of them is passed over, so a later provider with the same title
			// can still match.
			for (int i = 0; i < serviceProviders.getLength(); i++) {
				Element curElem = (Element) serviceProviders.item(i);
				// getElementsByTagNameNS searches all descendants, not only direct children, so
				// the first dc:title anywhere under the element is used.
				NodeList titleNodes = curElem.getElementsByTagNameNS("http://purl.org/dc/terms/", TITLE);
				// ServiceProvider elements without a title are skipped.
				if (titleNodes.getLength() != 0) {
					String title = titleNodes.item(0).getTextContent();
					// Exact, case-sensitive comparison with the requested project name.
					if (title.equals(projectName)) {
						NodeList detailsNodes = curElem.getElementsByTagNameNS(oslcNamespace, DETAILS);
						String servicesValue = getServicesValue(curElem);
						NodeList consumerRegistryNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", CONSUMER_REGISTRY);
						// Exactly one details and one consumerRegistry descendant are required;
						// two or more count as no match, the same as none.
						if (detailsNodes.getLength() == 1 && servicesValue != null && consumerRegistryNodes.getLength() == 1) {
							// The details and consumer registry URLs come from each element's
							// rdf:resource attribute; the services URL comes from the subclass.
							setCatalogInfo(output,
							        ((Element) detailsNodes.item(0)).getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE),
							        servicesValue,
							        ((Element) consumerRegistryNodes.item(0)).getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE),
							        catalogUri);
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Handles catalogs whose serviceProvider elements carry title and rdf:resource as
		 * attributes: the first provider whose title equals projectName is fetched, a new 2.0
		 * handler searches its document, and that handler's result becomes this method's result. A
		 * matching provider with an empty resource ends the search with false instead of trying
		 * later providers.
		 */
		private boolean handleResponseForServiceProvidersInExternalResource(HttpResponse catalogResponse, final GetCatalogDataTaskInput input,
		        final GetCatalogDataTaskOutput output,
		        final IExecutionContext context, NodeList serviceProviders, final String projectName) throws Exception {
			LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
	        final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
	        // Holds the inner handler's answer because the anonymous processor cannot assign a
	        // local variable; it stays false if the processor never sets it.
	        final ResultContainer<Boolean> result = new ResultContainer<Boolean>(Boolean.FALSE);
				for (int i = 0; i < serviceProviders.getLength(); i++) {
					Element curElem = (Element) serviceProviders.item(i);
					String title = curElem.getAttributeNS("http://purl.org/dc/terms/", TITLE);
					if (title.equals(projectName)) {						
						final String resource = curElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE);
						// getAttributeNS gives an empty string when the attribute is absent, so
						// this is the missing-resource check.
						if (resource.length() != 0) {
							URI resourceURI = URI.create(resource);
							final HttpHost host = new HttpHost(resourceURI.getHost(), resourceURI.getPort(),
							        resourceURI.getScheme());	
							final HttpGet req = createGetRequest(resource);
							req.addHeader("Accept", "application/xml");
							// A new 2.0 handler, so the provider document can again lead to an
							// external lookup if it holds only lowercase serviceProvider elements.
							final CatalogResponseHandler catalogResponseHandler = new OSLCV2CatalogResponseHandler();
							catalogResponseHandler.preprocessRequest(req);
							authenticatingClientService.send(host, req, false, new IResponseProcessor() {

									public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
										int sc = response.getStatusLine().getStatusCode();
										// A TaskException from handleError is wrapped because
										// processResponse may only throw IOException or
										// TeamRepositoryException.
										if (sc != HttpStatus.SC_OK) {
											try {
												handleError(req, response, context);
											} catch (TaskException e) {
												throw new TeamRepositoryException(e);
											}
										}
										try {				
											result.setResult(catalogResponseHandler.handleResponse(response, input, output, context));						
										} catch (Exception e) {
											throw new TeamRepositoryException(e);
										}
								}
							});
						// Read after send returns; only the first matching provider is ever
						// fetched.
						return result.getResult();
						}
						return false;
					}
				}
				
				return false;
		}

		/**
		 * Returns the services URL for a provider element, or null to reject it.
		 */
		abstract String getServicesValue(Element curElem);
	}

	private class OSLCV1CatalogResponseHandler extends XmlDocCatalogResponseHandler {

		public OSLCV1CatalogResponseHandler() {
			super("http://open-services.net/xmlns/discovery/1.0/");
		}

		@Override
		public String getServicesValue(Element curElem) {
			NodeList servicesNodes = curElem.getElementsByTagNameNS("http://open-services.net/xmlns/discovery/1.0/", SERVICES);
			// Exactly one services descendant in the 1.0 discovery namespace is required; its
			// rdf:resource is the URL, otherwise null rejects the provider.
			return 1 == servicesNodes.getLength() ? ((Element) servicesNodes.item(0)).getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE) : null;
		}
	}

	private class OSLCV2CatalogResponseHandler extends XmlDocCatalogResponseHandler {

		public OSLCV2CatalogResponseHandler() {
			super("http://open-services.net/ns/core#");
		}
		
		@Override
		void preprocessRequest(HttpRequest req) {
			// Asks the server for the OSLC 2.0 representation of the catalog.
			req.addHeader("OSLC-Core-Version", "2.0");
		}

		@Override
		public String getServicesValue(Element curElem) {
			// The provider's own rdf:about is the services URL; an absent attribute gives an empty
			// string, not null, which the caller's null check lets through.
			return curElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", ABOUT);
		}
	}

	static {
		try {
			// Turns off external general and parameter entities and turns on secure processing; a
			// parser that rejects a feature makes class initialization fail through the
			// RuntimeException.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		// Namespace awareness is needed because every lookup goes by namespace and local name.
		docBuilderFactory.setNamespaceAware(true);
	}

	/**
	 * runTask tries these in order: the 2.0 handler first, then the 1.0 handler.
	 */
	private final CatalogResponseHandler[] catalogResponseHandlers = new CatalogResponseHandler[] { new OSLCV2CatalogResponseHandler(),
	        new OSLCV1CatalogResponseHandler() };

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.lpa.automation.ITask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	public void runTask(final IExecutionContext context) throws TaskException {
		final GetCatalogDataTaskInput input = new GetCatalogDataTaskInput(context);
		final GetCatalogDataTaskOutput output = new GetCatalogDataTaskOutput(context);

		URI catalogUri = input.getCatalogUri();
		// Set to true inside the response processor and checked after each send, so runTask stops
		// at the first handler that matched.
		final ResultContainer<Boolean> result = new ResultContainer<Boolean>(Boolean.FALSE);
		final IExecutionContext ctx = context;
		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
		try {
			// While one of the handlers can process the successful response for
			// the catalog URI - we need to try all of them before erroring.
			for (int i = 0; i < catalogResponseHandlers.length; i++) {
				// Copy of the loop index, since the anonymous processor can only capture
				// effectively final locals.
				final int iNum = i;
				final CatalogResponseHandler catalogResponseHandler = catalogResponseHandlers[i];
				final HttpHost host = new HttpHost(catalogUri.getHost(), catalogUri.getPort(),
						catalogUri.getScheme());				
				final HttpGet req = createGetRequest(catalogUri.toString());
				req.addHeader("Accept", "application/xml");
				// A new GET for each attempt, so headers one handler adds never reach the next
				// request.
				catalogResponseHandler.preprocessRequest(req);				
				authenticatingClientService.send(host, req, false, new IResponseProcessor() {
						public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
							int sc = response.getStatusLine().getStatusCode();
							if (sc != HttpStatus.SC_OK) {
								// Status errors are reported only for the last handler, so an
								// earlier handler's failure still lets the next one be tried.
								if (iNum == catalogResponseHandlers.length - 1) {
									// Just report the error based on the last request
									try {
										handleError(req, response, ctx);
									} catch (TaskException e) {
										throw new TeamRepositoryException(e);
									}
								}					
							} 
							try {				
								// handleResponse fills the output itself; only its true result is
								// recorded here.
								if (catalogResponseHandler.handleResponse(response, input, output, ctx)) {
									result.setResult(true);
								}
							} catch (Exception e) {
								// Report an error only if it is the last try.
								if (iNum == catalogResponseHandlers.length - 1) {
									// Just report the error based on the last request
									 throw new TeamRepositoryException(e);
								}						
							}
						}
					});
				// When neither handler matches, the loop ends and runTask returns without error
				// and without setting the output.
				if (result.getResult()) {					
					return;
				}
			}

		} catch (Exception e) {
			// Any exception that reaches here is rethrown as a TaskException.
			throw new TaskException(e);
		}
		
	}

	/**
	 * @param output
	 *            Task Output
	 * @param detailsUrl
	 *            details element
	 * @param servicesUrl
	 *            services element
	 * @param consumerRegistryUrl
	 *            consumerRegistry element
	 * @param baseUri
	 *            catalog URI
	 * @throws URISyntaxException
	 */
	private void setCatalogInfo(GetCatalogDataTaskOutput output, String detailsUrl, String servicesUrl, String consumerRegistryUrl, URI baseUri)
	        throws URISyntaxException {
		// Stores the three URLs exactly as read from the document.
		output.setCatalogDetails(detailsUrl);
		output.setCatalogServices(servicesUrl);
		output.setCatalogConsumerRegistry(consumerRegistryUrl);
	}

	/**
	 * runTask builds its own input and output from the context rather than using these.
	 */
	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new GetCatalogDataTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		return new GetCatalogDataTaskOutput(context);
	}

}
