/*
 * Finds the URL of the predefined process templates in an XML document fetched from the
 * all-process-definitions URI in the task input. runTask sends one GET with an XML Accept header.
 * The response processor parses the body and scans templates elements for a namespaced
 * predefinedTemplatesURL attribute. The first such value is stored in the task output as a URI;
 * when none is found, the output is left unset.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetPredefinedTemplatesUriTask extends AbstractTask implements ITask {
	private static final String TEMPLATES = "templates";
	private static final String PREDEFINED_TEMPLATES_URL = "predefinedTemplatesURL";

	/**
	 * Shared factory set up once in the static block; namespace awareness is needed for the
	 * namespaced element and attribute lookups below.
	 */
	private static DocumentBuilderFactory fgDocBuilderFactory = DocumentBuilderFactory.newInstance();
	static {
		try {
			// External general and parameter entities are turned off and secure processing is
			// turned on; a rejected feature makes class initialization fail.
			fgDocBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fgDocBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fgDocBuilderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);

		}
		fgDocBuilderFactory.setNamespaceAware(true);
	}
	
	@Override
	protected void runTask(final IExecutionContext context) throws TaskException {
		final GetPredefinedTemplatesUriTaskInput input = new GetPredefinedTemplatesUriTaskInput(context);
		final GetPredefinedTemplatesUriTaskOutput output = new GetPredefinedTemplatesUriTaskOutput(context);
		final URI allProcessDefinitionsUri = input.getAllProcessDefinitionsUri();

		try {
			LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
	        final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
			HttpGet req = createGetRequest(allProcessDefinitionsUri.toString());
			req.addHeader("Accept", "application/xml");
			
			HttpHost host = new HttpHost(allProcessDefinitionsUri.getHost(), allProcessDefinitionsUri.getPort(), allProcessDefinitionsUri.getScheme());
			authenticatingClientService.send(host, req, false, 
					new IResponseProcessor() {

						@Override
						public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
							try {
								Document xmlDoc = fgDocBuilderFactory.newDocumentBuilder().parse(response.getEntity().getContent());
								// The lookup goes by namespace and local name, so templates
								// elements in any other namespace are ignored.
								NodeList templates = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", TEMPLATES);
								if (templates != null) {
									// Stops at the first element whose attribute yields a value;
									// earlier elements without the attribute are passed over.
									for (int i = 0; i < templates.getLength(); i++) {
										Node templatesNode = templates.item(i);
										NamedNodeMap attributes = templatesNode.getAttributes();
										if (attributes != null) {
											// The attribute must be in the same namespace itself;
											// an unprefixed predefinedTemplatesURL has no
											// namespace and is not found.
											Node predefinedTemplatesUrl = attributes.getNamedItemNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", PREDEFINED_TEMPLATES_URL);
											if (predefinedTemplatesUrl != null) {
												String predefinedTemplatesUrlValue = predefinedTemplatesUrl.getTextContent();
												if (predefinedTemplatesUrlValue != null) {
													// URI.create throws IllegalArgumentException on a
													// malformed value, which the catch below wraps.
													output.setPredefinedTemplatesUri(URI.create(predefinedTemplatesUrlValue));
													break;
												}
											}
										}
									}
								}
							} catch (Exception e) {
								// processResponse may only throw IOException or
								// TeamRepositoryException, so parse and URI errors are wrapped.
								throw new TeamRepositoryException(e);								
							}
						}				
			});
		} catch (Exception e) {
			// Any exception that reaches here is rethrown as a TaskException.
			throw new TaskException(e);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new GetPredefinedTemplatesUriTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new GetPredefinedTemplatesUriTaskOutput(context);
	}
}
