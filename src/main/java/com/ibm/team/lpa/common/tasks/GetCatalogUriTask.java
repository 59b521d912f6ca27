/*
 * Reads a root services document and stores in the task output the URI of the service provider
 * catalog for one OSLC domain. runTask sends a single GET to the root services URI. The response
 * processor parses the XML, picks the element name and namespace that belong to the requested
 * domain, and takes the rdf:resource of the first such element. setCatalogUri then moves that URI
 * onto the root services server's authority through normalizeUri before storing it.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskOutput;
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
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetCatalogUriTask extends AbstractTask implements ITask {

	/**
	 * Element names for each domain's catalog link; runTask chooses the namespace each one is read
	 * from.
	 */
	private final static String	CM_SERVICE_PROVIDERS	= "cmServiceProviders";
	private final static String	QM_SERVICE_PROVIDERS	= "qmServiceProviders";
	private final static String	RESOURCE	= "resource";
	private final static String	RM_SERVICE_PROVIDERS	= "rmServiceProviders";
	private final static String	AM_SERVICE_PROVIDERS	= "amServiceProviders";
	private final static String	CONFIG_SERVICE_PROVIDERS	= "configServiceProviders";
	/**
	 * Configured once by the static block below; it is made namespace-aware so lookups by
	 * namespace and local name match.
	 */
	private static DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

	static {
		try {
			// External general and parameter entities are turned off and secure processing is
			// turned on; a rejected feature makes class initialization fail.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);

		}
		docBuilderFactory.setNamespaceAware(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.lpa.automation.ITask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	public void runTask(final IExecutionContext context) throws TaskException {
		final GetCatalogUriTaskInput input = new GetCatalogUriTaskInput(context);
		final GetCatalogUriTaskOutput output = new GetCatalogUriTaskOutput(context);

		final URI rootServicesUri = input.getRootServicesUri();
		final String domain = input.getDomain();
		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
        
		try {
			final HttpGet req = createGetRequest(rootServicesUri.toString());
			final HttpHost host = new HttpHost(rootServicesUri.getHost(), rootServicesUri.getPort(),
					rootServicesUri.getScheme());				
			req.addHeader("Accept", "application/xml");	
			// All the work happens inside the processor; the output is written only when a
			// matching element is found.
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
					public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
						try {
							Document xmlDoc = docBuilderFactory.newDocumentBuilder().parse(response.getEntity().getContent());						
							NodeList serviceProviders = null;
							// The rm, cm and qm domains are looked up in their 1.0 xmlns
							// namespaces, while am and config use the domain URI itself as the
							// namespace; any other domain leaves serviceProviders null.
							if ("http://open-services.net/ns/rm#".equals(domain)) {
								serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/xmlns/rm/1.0/", RM_SERVICE_PROVIDERS);
							} else {
								if ("http://open-services.net/ns/cm#".equals(domain)) {
									serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/xmlns/cm/1.0/", CM_SERVICE_PROVIDERS);
								} else {
									if ("http://open-services.net/ns/qm#".equals(domain)) {
										serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/xmlns/qm/1.0/", QM_SERVICE_PROVIDERS);
									} else {
										if ("http://open-services.net/ns/am#".equals(domain)) {
											serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/ns/am#", AM_SERVICE_PROVIDERS);
										} else {
											if ("http://open-services.net/ns/config#".equals(domain)) {
												serviceProviders = xmlDoc.getElementsByTagNameNS("http://open-services.net/ns/config#",
														CONFIG_SERVICE_PROVIDERS);
											}
										}
									}
								}
							}

							// With several matching elements only the first counts; with none, or
							// with an unknown domain, the output is left unset and no error is
							// raised.
							if (serviceProviders != null && serviceProviders.getLength() > 0) {
								Element curElem = (Element) serviceProviders.item(0);
								// A malformed resource value makes new URI throw
								// URISyntaxException, which the catch below wraps.
								setCatalogUri(output, new URI(curElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE)), rootServicesUri);
							}
						} catch (Exception e) {
							// Wrapping is needed because processResponse may only throw
							// IOException or TeamRepositoryException.
							throw new TeamRepositoryException(e);
						}					
					}
			});
		} catch (Exception e) {
			throw new TaskException(e);
		}
				
	}

	/**
	 * Replaces the authority of the target URI with the base URI's authority
	 * when the hosts differ.
	 */
	private URI normalizeUri(URI baseUri, URI targetUri) throws URISyntaxException {
		URI uri;
		// Example: a base with authority alpha:9443 and a target with host beta, path /cat and
		// query x=1 give the target's scheme with alpha:9443, /cat and x=1. Only hosts are
		// compared, so a target on the same host but another port stays unchanged; a null base
		// host throws NullPointerException.
		if (!baseUri.getHost().equals(targetUri.getHost())) {
			// The base authority brings its user info and port along with the host.
			uri = new URI(targetUri.getScheme(), baseUri.getAuthority(), targetUri.getPath(), targetUri.getQuery(), targetUri.getFragment());
		} else {
			uri = targetUri;
		}
		return uri;
	}

	private void setCatalogUri(final GetCatalogUriTaskOutput output, URI catalogUri, URI rootServicesUri) throws URISyntaxException {
		// We force the host of the catalog to be the same as the root services server.
		output.setCatalogUri(normalizeUri(rootServicesUri, catalogUri));
	}

	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new GetCatalogUriTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		return new GetCatalogUriTaskOutput(context);
	}

}
