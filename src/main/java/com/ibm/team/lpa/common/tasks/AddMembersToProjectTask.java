/*
 * Adds users to a project area by POSTing an XML members document to the members collection URI
 * taken from the task input. The request is sent through the current service context's
 * authenticating client, and the anonymous response processor checks the status and captures the
 * Location header. runTask then stores that location in the task output. Any failure, including
 * Errors, is rethrown as TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.AddMembersToProjectTaskInput;
import com.ibm.team.lpa.common.tasks.io.AddMembersToProjectTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddMembersToProjectTask extends AbstractTask {

    @Override
    protected void runTask(IExecutionContext context) throws TaskException {

        AddMembersToProjectTaskInput input = new AddMembersToProjectTaskInput(context);
        // The output holder is built up front because the Location value is only known after send
        // returns.
        AddMembersToProjectTaskOutput output = new AddMembersToProjectTaskOutput(context);

        final URI membersCollectionUri = input.getMembersCollectionUri();
        final Set<String> memberUris = input.getMemberUris();

        final LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        IAuthenticatingClientService authenticatingClientService = serviceContext
                .getAuthenticatingClientService();
        // A one-element array lets the anonymous response processor hand the Location value back
        // to runTask, because a captured local cannot be reassigned.
        final String[] locations = new String[1];
        try {
            // Host, port and scheme come from the target URI; getPort returns -1 when the URI has
            // no explicit port.
            HttpHost host = new HttpHost(membersCollectionUri.getHost(),
                    membersCollectionUri.getPort(), membersCollectionUri.getScheme());

            HttpEntityEnclosingRequest request = createEntityEnclosingRequest(
                    HttpConstants.HttpMethod.POST.name(), membersCollectionUri.toString());

            StringEntity entity = new StringEntity(createAddMemberRequestBody(memberUris),
                    "UTF-8");
            entity.setContentType("application/xml;charset=UTF-8"); //$NON-NLS-1$
            request.setEntity(entity);
            addPreventCSRFHeader(request);

            authenticatingClientService.send(host, request, false, new IResponseProcessor() {
                public void processResponse(HttpResponse response) throws IOException,
                        TeamRepositoryException {
                    // Got a repo response from the post of the member
                    if (200 != response.getStatusLine().getStatusCode()) {
                        // Only an exact 200 is treated as success; any other status goes to
                        // ErrorUtils with no request context.
                        ErrorUtils.handleErrorResponse(response, null);
                    }

                    String location = ""; //$NON-NLS-1$
                    if (response.getFirstHeader("Location") != null) {
                        location = response.getFirstHeader("Location").getValue();
                        // locations[0] is left null when the response has no Location header.
                        locations[0] = location;
                    }
                }
            });
            // This runs after send has returned, when the processor has already run and any
            // Location value has been recorded.
            output.setMembersUrl(locations[0]);

        } catch (Throwable e) {
            // Catching Throwable also wraps runtime failures, such as a null URI or a null member
            // set, into TaskException.
            throw new TaskException(e);
        }

    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new AddMembersToProjectTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new AddMembersToProjectTaskOutput(context);
    }

    /**
     * Builds one member element per URI, for example two URIs give a members root element with two
     * member children, each holding a single user-url. Members appear in the set's iteration
     * order, and an empty set yields an empty members element.
     */
    private String createAddMemberRequestBody(final Set<String> memberUris)
            throws ParserConfigurationException, TransformerException {
        Document xmlDoc = XmlUtil.getNewXMLDoc();

        // All elements share this one namespace.
        final String jazzNS = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"; //$NON-NLS-1$

        Element rootElement = xmlDoc.createElementNS(jazzNS, "members"); //$NON-NLS-1$
        xmlDoc.appendChild(rootElement);

        for (String memberUri : memberUris) {
            Element memberElem = xmlDoc.createElementNS(jazzNS, "member"); //$NON-NLS-1$
            Element userUrl = xmlDoc.createElementNS(jazzNS, "user-url"); //$NON-NLS-1$
            userUrl.setTextContent(memberUri);
            memberElem.appendChild(userUrl);
            rootElement.appendChild(memberElem);
        }
        return XmlUtil.xmlDocToString(xmlDoc);
    }

}
