/*
 * Fetches a project resources listing over HTTP and copies the fields of one named project area
 * into the task output. runTask sends a GET for the URI from the task input, using the input's
 * admin HTTP context, and asks for XML. On status 200 it passes the response to handleResponse;
 * any other status goes to the inherited handleError. handleResponse parses the body and scans the
 * project-area elements for one whose name attribute equals the requested project name, then
 * writes that element's child values to a GetProjectDataTaskOutput. Input and output objects are
 * not kept in fields: each method builds them again from the same execution context.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskOutput;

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
 * Reads the data of the named project area from the project resources listing.
 */
public class GetProjectDataTask extends AbstractTask {
    private static final String ARCHIVED = "archived";
    private static final String DESCRIPTION = "description";
    private static final String LINKS_URL = "links-url";
    private static final String MEMBERS_URL = "members-url";
    private static final String ADMINS_URL = "admins-url";
    private static final String NAME = "name";
    private static final String PROJECT_AREA = "project-area";
    private static final String ROLES_URL = "roles-url";
    private static final String SUMMARY = "summary";
    private static final String URL = "url";
    /**
     * Client given by the caller; every request of this task goes through it, together with the
     * HttpContext taken from the input on each run.
     */
    private HttpClient fHttpClient;

    public GetProjectDataTask(HttpClient client) {
        fHttpClient = client;
    }

    /**
     * @see com.ibm.team.lpa.automation.ITask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
     */
    public void runTask(IExecutionContext context) throws TaskException{

        GetProjectDataTaskInput input = new GetProjectDataTaskInput(context);
        // The admin context carries this request, while the team task uses getHttpContext instead.
        HttpContext httpContext = input.getAdminHttpContext();

        // Declared outside the try so the finally block can release it; it is still null if
        // execute throws.
        HttpResponse response = null;
        try {
            URI uri = input.getProjectResourcesUri();
            // Target host is built from the URI's host, port and scheme; URI.getPort() returns -1
            // when the URI has no explicit port.
            HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());

            HttpRequest request = createRequest(HttpConstants.HttpMethod.GET.name(), uri.toString());
            addPreventCSRFHeader(request);
            // XML is requested because handleResponse parses the body as an XML document.
            request.setHeader("Accept", "application/xml");
            response = fHttpClient.execute(host, request, httpContext);
            int sc = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; any other code, such as 404 or even 204, goes to
            // handleError and nothing is written to the output.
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
            // Runs on every path, including when execute threw and response is still null.
            HttpResponseUtil.finalize(response);
        }
    }

    /**
     * Fills the output from the first project-area element whose name matches the input; if no
     * element matches, the output is left unchanged, refId included.
     */
    private void handleResponse(HttpResponse response, IExecutionContext context) throws ParserConfigurationException, SAXException, IOException {
        GetProjectDataTaskInput input = new GetProjectDataTaskInput(context);
        GetProjectDataTaskOutput output = new GetProjectDataTaskOutput(context);

        Document xmlDoc = XmlUtil.parse(response.getEntity().getContent());
        // The lookup matches namespace and local name across the whole document, so project-area
        // elements at any depth are returned in document order.
        NodeList nodes = xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", PROJECT_AREA);

        for (int i = 0; i < nodes.getLength(); i++ ){
            // need to check which project area we're looking at
            Element curElem = (Element) nodes.item(i);

            String projectName = curElem.getAttributeNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", NAME);

            // The comparison is exact and case-sensitive: a project named "Alpha" is skipped when
            // the input asks for "alpha".
            if (!projectName.equals(input.getProjectName())){
                continue;
            }

            // we found the correct one
            String refId = input.getRefId();
            // The refId is copied only after a project matches, and only when the input has one.
            if (refId != null){
                output.setRefId(refId);
            }
            // summary
            NodeList summaryNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", SUMMARY);
            if (summaryNodes.getLength() > 0 && summaryNodes.item(0).getFirstChild() != null) {
                output.setSummary(summaryNodes.item(0).getFirstChild().getNodeValue());
            }
            // description
            NodeList descriptionNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", DESCRIPTION);
            if (descriptionNodes.getLength() > 0 && descriptionNodes.item(0).getFirstChild() != null) {
                output.setDescription(descriptionNodes.item(0).getFirstChild().getNodeValue());
            }            
            // resource url
            NodeList urlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", URL);
            if (urlNodes.getLength() > 0 && urlNodes.item(0).getFirstChild() != null) {
                output.setResourceUrl(urlNodes.item(0).getFirstChild().getNodeValue());
            }         
            // roles url
            NodeList rolesUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ROLES_URL);
            if (rolesUrlNodes.getLength() > 0 && rolesUrlNodes.item(0).getFirstChild() != null) {
                output.setRolesUrl(rolesUrlNodes.item(0).getFirstChild().getNodeValue());
            }   
            // links url
            NodeList linksUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", LINKS_URL);
            if (linksUrlNodes.getLength() > 0 && linksUrlNodes.item(0).getFirstChild() != null) {
                output.setLinksUrl(linksUrlNodes.item(0).getFirstChild().getNodeValue());
            }          
            // members url
            NodeList membersUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", MEMBERS_URL);
            if (membersUrlNodes.getLength() > 0 && membersUrlNodes.item(0).getFirstChild() != null) {
                output.setMembersUrl(membersUrlNodes.item(0).getFirstChild().getNodeValue());
            }  
            // admins url
            NodeList adminsUrlNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/1.0/", ADMINS_URL);
            if (adminsUrlNodes.getLength() > 0 && adminsUrlNodes.item(0).getFirstChild() != null) {
                output.setAdminsUrl(adminsUrlNodes.item(0).getFirstChild().getNodeValue());
            }
            // archived
            NodeList archivedNodes = curElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/", ARCHIVED);
            if (archivedNodes.getLength() > 0 && archivedNodes.item(0).getFirstChild() != null) {
                // Boolean(String) is true only for the text "true" in any letter case; values such
                // as "yes" or "1" give false.
                output.setArchived(new Boolean(archivedNodes.item(0).getFirstChild().getNodeValue()));
            }  
            
            // finished with the project area
            break;
        }
    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Returns the same input type that runTask builds, created from the given context.
        return new GetProjectDataTaskInput(context);
    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Returns the same output type that handleResponse writes to.
        return new GetProjectDataTaskOutput(context);
    }
}
