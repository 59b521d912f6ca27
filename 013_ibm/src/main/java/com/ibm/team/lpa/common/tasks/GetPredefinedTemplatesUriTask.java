/*
 * Fetches the all process definitions document and returns the predefined templates URL it
 * declares. runTask GETs the input URI and scans every templates element in the process 0.6
 * namespace, in document order. It stores the first predefinedTemplatesURL attribute it finds as a
 * URI in the output, then returns. If no templates element carries the attribute, the output is
 * left unset. Fetch, parse and URI errors all become a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskOutput;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Return the url of the predefined templates, read from the predefinedTemplatesURL
 * attribute of the templates element in the process definitions doc.
 */ 
public class GetPredefinedTemplatesUriTask extends AbstractTask implements ITask {

		private static final String TEMPLATES = "templates"; //$NON-NLS-1$
		
		// rtc process
		private static final String PREDEFINED_TEMPLATES_URL = "predefinedTemplatesURL"; //$NON-NLS-1$


		
		/**
		 * Shared factory with external entities off, secure processing on and namespace awareness
		 * on, because both the element lookup and the attribute lookup are namespace-qualified. A
		 * rejected feature makes class initialization fail.
		 */
		private static DocumentBuilderFactory fgDocBuilderFactory = DocumentBuilderFactory.newInstance();
		static {
			try {
				fgDocBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				fgDocBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				fgDocBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
			} catch (ParserConfigurationException e) {
				throw new RuntimeException(e);
			}
			fgDocBuilderFactory.setNamespaceAware(true);
		}
		private final HttpClient fHttpClient; 

		public GetPredefinedTemplatesUriTask(HttpClient httpClient) {
			fHttpClient = httpClient;
		}

		protected void runTask(IExecutionContext context) throws TaskException {

			GetPredefinedTemplatesUriTaskInput input  = new GetPredefinedTemplatesUriTaskInput(context);
			GetPredefinedTemplatesUriTaskOutput output = new GetPredefinedTemplatesUriTaskOutput(context);
			
			HttpContext httpContext = input.getHttpContext();
			URI allProcessDefinitionsUri = input.getAllProcessDefinitionsUri();
			
			HttpResponse response = null;
			try {
				HttpHost host = new HttpHost(allProcessDefinitionsUri.getHost(), allProcessDefinitionsUri.getPort(), allProcessDefinitionsUri.getScheme());
				HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), allProcessDefinitionsUri.toString(), context);
				req.addHeader("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
				// Any status code is accepted. An error body that is not XML fails the parse and
				// is reported as a TaskException.
				response = fHttpClient.execute(host, req, httpContext);
				Document xmlDoc = fgDocBuilderFactory.newDocumentBuilder().parse(response.getEntity().getContent());
				
				NodeList templates = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", TEMPLATES); //$NON-NLS-1$
				if (templates != null) {
					for (int i = 0; i < templates.getLength(); i++) {
						Node templatesNode = templates.item(i);
						NamedNodeMap attributes = templatesNode.getAttributes();
						if (attributes != null) {
							// The attribute must carry the process namespace. Under XML
							// namespaces, an unprefixed predefinedTemplatesURL attribute has no
							// namespace and does not match.
							Node predefinedTemplatesUrl = attributes.getNamedItemNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", PREDEFINED_TEMPLATES_URL); //$NON-NLS-1$
							if (predefinedTemplatesUrl != null) {
								// For an attribute node, getTextContent returns the attribute's
								// value.
								String predefinedTemplatesUrlValue = predefinedTemplatesUrl.getTextContent();
								if (predefinedTemplatesUrlValue != null) {
									// URI.create throws IllegalArgumentException on bad syntax,
									// and the catch turns it into a TaskException. Returning here
									// stops at the first templates element that has the attribute.
									output.setPredefinedTemplatesUri(URI.create(predefinedTemplatesUrlValue));
									return;
								}
							}
						}
					}
				}
					
			}
			catch (Exception e) {
				throw new TaskException(e);
			}
			
			finally {
				// Releases the response on every path, including the early return after a match.
				HttpResponseUtil.finalize(response);
			}

		}

		@Override
		protected AbstractTaskIO getTaskInput(IExecutionContext context) {
			// Returns a new input wrapper bound to the given context.
			return new GetPredefinedTemplatesUriTaskInput(context);
		}

		@Override
		protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
			// Returns a new output wrapper bound to the given context.
			return new GetPredefinedTemplatesUriTaskOutput(context);
		}
	}
