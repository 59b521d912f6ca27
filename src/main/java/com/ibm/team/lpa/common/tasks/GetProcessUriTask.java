/*
 * Looks up the URI of one process template by id. runTask reads the listing URI and the wanted id
 * from the task input, then fetches the listing as XML through the authenticating client service.
 * An anonymous response processor receives the body and walks every namespaced template element,
 * comparing its namespaced id attribute with the wanted id. On a match it stores the text of that
 * template's single url element in the output. The shared static factory builds a fresh parser for
 * each response.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetProcessUriTask extends AbstractTask implements ITask {

	private static final String TEMPLATE = "template"; //$NON-NLS-1$

	private static final String ID = "id"; //$NON-NLS-1$

	private static final String URL = "url"; //$NON-NLS-1$

    /**
     * One factory is shared by every run and configured once in the static block below, with
     * external general entities off and the JAXP secure-processing feature on. If either feature
     * cannot be set, class loading aborts with a RuntimeException.
     */
    private static DocumentBuilderFactory fgDocBuilderFactory= DocumentBuilderFactory.newInstance();
    static {
        try {
            fgDocBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            fgDocBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
        // Namespace awareness is required because the lookups below use getElementsByTagNameNS and
        // getNamedItemNS, which match nodes by namespace and local name.
        fgDocBuilderFactory.setNamespaceAware(true);
    }
	
    @Override
    protected void runTask(IExecutionContext context) throws TaskException {
        GetProcessUriTaskInput input = new GetProcessUriTaskInput(context);
        GetProcessUriTaskOutput output = new GetProcessUriTaskOutput(context);

        final URI allProcessDefinitionsUri = input.getAllProcessDefinitionsUri();
        final String processId = input.getProcessId();
        
        // Cleared before the request so the caller sees null whenever no template matches,
        // including an empty listing or a null process id.
        output.setProcessUri(null);

        try {
			LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
			IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
			HttpGet req = createGetRequest(allProcessDefinitionsUri.toString());
			req.addHeader("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
			// URI.getPort returns -1 when the listing URI names no port, and HttpHost takes -1 as
			// the scheme's default port.
			HttpHost host = new HttpHost(allProcessDefinitionsUri.getHost(), allProcessDefinitionsUri.getPort(),
					allProcessDefinitionsUri.getScheme());
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
					try {
				        Document xmlDoc= fgDocBuilderFactory.newDocumentBuilder().parse(response.getEntity().getContent());
				        NodeList templates= xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", TEMPLATE); //$NON-NLS-1$
				        if (templates != null) {
					        for (int i = 0; i < templates.getLength(); i++) {
								Node template = templates.item(i);
								NamedNodeMap attributes = template.getAttributes();
								if (attributes != null) {
									Node templateId = attributes.getNamedItemNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ID); //$NON-NLS-1$
									if (templateId != null) {
										String templateIdValue = templateId.getTextContent();
										// A null process id never matches, so every template is
										// skipped and the output stays null.
										if (processId != null && processId.equals(templateIdValue)) {
											if (template instanceof Element) {
												// Called on an element, getElementsByTagNameNS
												// searches all descendants, not only direct
												// children.
												NodeList templateUrl = ((Element)template).getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", URL); //$NON-NLS-1$
												// Exactly one url descendant is required. A template
												// with zero or two url elements is passed over, and
												// the loop goes on to any later template with the
												// same id.
												if (templateUrl != null && templateUrl.getLength() == 1) {
													output.setProcessUri(templateUrl.item(0).getTextContent());
													// Leaves processResponse at the first usable match,
													// so later templates cannot overwrite the result.
													return;
												}
											}
										}
									}
								}
							}
				        }
					} catch (Exception e) {
						// Parse and DOM errors are wrapped to fit the processor's declared
						// exceptions, and the outer catch then wraps whatever send throws in a
						// TaskException.
						throw new TeamRepositoryException(e);
					}
				}
			});
		} catch (Exception e) {
			throw new TaskException(e);
		}
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetProcessUriTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetProcessUriTaskOutput(context);
    }

}
