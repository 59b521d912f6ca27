/*
 * Fetches a single team area resource over HTTP and copies its fields into the task output.
 * runTask sends a GET to the team URI from the task input, using the input's ordinary HTTP
 * context, and asks for XML. On status 200 it hands the response to handleResponse; other codes go
 * to the inherited handleError. handleResponse parses the body, takes the first team-area element
 * in document order and writes each field it finds to a GetTeamDataTaskOutput, including the
 * project area and parent team URLs. No name or id is checked, so whichever team-area element
 * comes first is the one read.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.tasks.io.GetTeamDataTaskInput;
import com.ibm.team.lpa.tasks.io.GetTeamDataTaskOutput;

import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

//@formatter:off
/**
 * Reads the data of a team area from its resource.
 */
public class GetTeamDataTask extends AbstractTask {
    private static final String ARCHIVED = "archived";
    private static final String DESCRIPTION = "description";
    private static final String MEMBERS_URL = "members-url";
    private static final String ADMINS_URL = "admins-url";
    private static final String PARENT_URL = "parent-url";
    private static final String PROJECT_AREA_URL = "project-area-url";
    private static final String ROLES_URL = "roles-url";
    private static final String SUMMARY = "summary";
    private static final String TEAM_AREA = "team-area";
    private static final String URL = "url";

    /**
     * Client given by the caller; every request of this task is executed through it.
     */
    private HttpClient fHttpClient;

    public GetTeamDataTask(HttpClient client) {
        fHttpClient = client;
    }

    /**
     * @see com.ibm.team.lpa.automation.ITask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
     */
    public void runTask(IExecutionContext context) throws TaskException {

        GetTeamDataTaskInput input = new GetTeamDataTaskInput(context);
        // Uses the plain HTTP context, not the admin one used for project data.
        HttpContext httpContext = input.getHttpContext();

        // Kept outside the try so the finally block can release it; it remains null if execute
        // throws.
        HttpResponse response = null;
        try {
            URI uri = input.getTeamUri();
            // Host, port and scheme come from the team URI; URI.getPort() returns -1 when no port
            // is written in it.
            HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());

            HttpRequest request = createRequest(HttpConstants.HttpMethod.GET.name(), uri.toString());
            addPreventCSRFHeader(request);
            // XML is asked for because handleResponse parses the body as an XML document.
            request.setHeader("Accept", "application/xml");
            response = fHttpClient.execute(host, request, httpContext);
            int sc = response.getStatusLine().getStatusCode();
            // Only 200 leads to parsing; every other status, 204 included, goes to handleError and
            // the output is left untouched.
            if (sc == HttpStatus.SC_OK){
                handleResponse(response, context);
            } else {
                handleError(request, response, context);
            }
        } catch (ParserConfigurationException e){
            throw new TaskException(e);
        } catch (SAXException e) {
            throw new TaskException(e);
        } catch (IOException e) {
            throw new TaskException(e);
        } finally{
            // Always runs, including when execute threw and response is still null.
            HttpResponseUtil.finalize(response);
        }
    }

    /**
     * Writes to the output only the fields that are present; when the document has no team-area
     * element, nothing is written.
     */
    private void handleResponse(HttpResponse response, IExecutionContext context) throws ParserConfigurationException, SAXException, IOException {
        GetTeamDataTaskOutput output = new GetTeamDataTaskOutput(context);

        Document xmlDoc = XmlUtil.parse(response.getEntity().getContent());
        // Matches by namespace and local name at any depth, in document order.
        NodeList nodes = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", TEAM_AREA);

        // we only expect to have one base team area
        if (nodes.getLength() > 0) {

            // Only the first team-area element is read; any further ones are ignored.
            Element teamElem = (Element) nodes.item(0);

            // summary
            NodeList summaryNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", SUMMARY);
            if (summaryNodes.getLength() > 0 && summaryNodes.item(0).getFirstChild() != null) {
                output.setSummary(summaryNodes.item(0).getFirstChild().getNodeValue());
            }
            // description
            NodeList descriptionNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", DESCRIPTION);
            if (descriptionNodes.getLength() > 0 && descriptionNodes.item(0).getFirstChild() != null) {
                output.setDescription(descriptionNodes.item(0).getFirstChild().getNodeValue());
            }
            // resource url
            NodeList urlNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", URL);
            if (urlNodes.getLength() > 0 && urlNodes.item(0).getFirstChild() != null) {
                output.setResourceUrl(urlNodes.item(0).getFirstChild().getNodeValue());
            }
            // roles url
            NodeList rolesUrlNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ROLES_URL);
            if (rolesUrlNodes.getLength() > 0 && rolesUrlNodes.item(0).getFirstChild() != null) {
                output.setRolesUrl(rolesUrlNodes.item(0).getFirstChild().getNodeValue());
            }
            // members url
            NodeList membersUrlNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", MEMBERS_URL);
            if (membersUrlNodes.getLength() > 0 && membersUrlNodes.item(0).getFirstChild() != null) {
                output.setMembersUrl(membersUrlNodes.item(0).getFirstChild().getNodeValue());
            }
            // admins url
            NodeList adminsUrlNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", ADMINS_URL);
            if (adminsUrlNodes.getLength() > 0 && adminsUrlNodes.item(0).getFirstChild() != null) {
                output.setAdminsUrl(adminsUrlNodes.item(0).getFirstChild().getNodeValue());
            }
            // archived
            NodeList archivedNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ARCHIVED);
            if (archivedNodes.getLength() > 0 && archivedNodes.item(0).getFirstChild() != null) {
                // Boolean(String) gives true only for "true" in any letter case; any other text
                // gives false.
                output.setArchived(new Boolean(archivedNodes.item(0).getFirstChild().getNodeValue()));
            }

            // project area
            NodeList projectAreaNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", PROJECT_AREA_URL);
            if (projectAreaNodes.getLength() > 0 && projectAreaNodes.item(0).getFirstChild() != null) {
                output.setProjectAreaUrl(projectAreaNodes.item(0).getFirstChild().getNodeValue());
            }
            // parent team
            NodeList parentNodes = teamElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", PARENT_URL);
            if (parentNodes.getLength() > 0 && parentNodes.item(0).getFirstChild() != null) {
                output.setParentUrl(parentNodes.item(0).getFirstChild().getNodeValue());
            }
        }


    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Returns the same input type that runTask builds, created from the given context.
        return new GetTeamDataTaskInput(context);
    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Returns the same output type that handleResponse writes to.
        return new GetTeamDataTaskOutput(context);
    }
}
