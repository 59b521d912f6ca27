/*
 * Looks up the URL of one process template, by id, in the all process definitions document.
 * runTask clears the output, GETs the document and walks every template element in the process 0.6
 * namespace. The first template whose namespaced id equals the input process id and that holds
 * exactly one url element supplies the process URI, which is that element's text. If no template
 * qualifies, the output stays null, and any fetch or parse error is rethrown as a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskOutput;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Retrieves the given process uri
 * 
 * <templates xmlns="http://galbenia.net/xmlns/prod/jazz/process/0.6/">
 * <template id="com.ibm.team.apt.practice.agile.2.2.processtemplate">
 * <url>
 * ${repositoryAddress}/service/com.ibm.team.process.internal.service.web.IProcessWebRestService2/templates
 * /process?id=com.ibm.team.apt.practice.agile.2.2.processtemplate </url>
 * </template>
 * <template id="com.ibm.team.apt.practice.agile.2.2.processtemplates">
 * <url>
 * ${repositoryAddress}/service/com.ibm.team.process.internal.service.web.IProcessWebRestService2/templates
 * /collection?id=com.ibm.team.apt.practice.agile.2.2.processtemplates </url>
 * </template>
 * <template id="com.ibm.team.apt.practice.agile.2.2.simplesetup">
 * <url>
 * ${repositoryAddress}/service/com.ibm.team.process.internal.service.web.IProcessWebRestService2/templates
 * /process?id=com.ibm.team.apt.practice.agile.2.2.simplesetup </url> </template>
 * </templates>
 * 
 * <code>
 * <url>
${repositoryAddress}/service/com.ibm.team.process.internal.service.web.IProcessWebRestService2/templates/process?id=default </url>
 * </code>
 * 
 */
public class GetProcessUriTask extends AbstractTask implements ITask {

	private static final String TEMPLATE = "template"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String URL = "url"; //$NON-NLS-1$

	/**
	 * Shared factory with external entities off, secure processing on and namespace awareness on,
	 * because every lookup is namespace-qualified. A rejected feature makes class initialization
	 * fail.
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

	public GetProcessUriTask(HttpClient httpClient) {
		fHttpClient = httpClient;
	}

	@Override
	protected void runTask(IExecutionContext context) throws TaskException {

		GetProcessUriTaskInput input = new GetProcessUriTaskInput(context);
		GetProcessUriTaskOutput output = new GetProcessUriTaskOutput(context);
		// Set before the request, so the output holds null when no template matches and also when
		// the fetch or parse throws.
		output.setProcessUri(null);

		HttpContext httpContext = input.getHttpContext();
		URI allProcessDefinitionsUri = input.getAllProcessDefinitionsUri();
		String processId = input.getProcessId();

		HttpResponse response = null;
		try {
			HttpHost host = new HttpHost(allProcessDefinitionsUri.getHost(), allProcessDefinitionsUri.getPort(),
					allProcessDefinitionsUri.getScheme());
			HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), allProcessDefinitionsUri.toString(), context);
			req.addHeader("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
			// Any status code is accepted. An error body that is not XML fails the parse and is
			// reported as a TaskException.
			response = fHttpClient.execute(host, req, httpContext);
			Document xmlDoc = fgDocBuilderFactory.newDocumentBuilder().parse(response.getEntity().getContent());

			NodeList templates = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", TEMPLATE); //$NON-NLS-1$
			if (templates != null) {
				for (int i = 0; i < templates.getLength(); i++) {
					Node template = templates.item(i);
					NamedNodeMap attributes = template.getAttributes();
					if (attributes != null) {
						// Looked up with the process namespace, so only a namespace-qualified id
						// attribute matches.
						Node templateId = attributes.getNamedItemNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ID); //$NON-NLS-1$
						if (templateId != null) {
							String templateIdValue = templateId.getTextContent();
							// Matching is exact and case-sensitive, and a null process id matches
							// no template, so the output stays null.
							if (processId != null && processId.equals(templateIdValue) && template instanceof Element) {
								NodeList templateUrl = ((Element) template).getElementsByTagNameNS(
										"http://galbenia.net/xmlns/prod/jazz/process/0.6/", URL); //$NON-NLS-1$
								// url elements are searched among all descendants of the template.
								// A template with no url, or with more than one, is skipped, and
								// later templates with the same id are still checked.
								if (templateUrl != null && templateUrl.getLength() == 1) {
									// The text is stored raw. Surrounding whitespace and any
									// placeholder such as ${repositoryAddress} are kept, neither
									// trimmed nor substituted.
									output.setProcessUri(templateUrl.item(0).getTextContent());
									return;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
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
		return new GetProcessUriTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// Returns a new output wrapper bound to the given context.
		return new GetProcessUriTaskOutput(context);
	}
}
