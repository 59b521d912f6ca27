/*
 * Finds which process template a project area uses. runTask fetches the project under
 * /web/projects and takes the project area item id from it. It then fetches that area with
 * includePartiallyOwned=true and follows the data, process configuration and template elements to
 * read the template's id and url attributes. Both go into the output, and the id also goes into
 * the process variable template. Request failures, non-200 replies and parser, SAX or I/O errors
 * each become a TaskException with its own message. Other exceptions are not caught here.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskOutput;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.SAXException;

public class GetProcessUriTask extends AbstractTask implements ITask {

    private static final String ID = "id";  //$NON-NLS-1$
    private static final String URL = "url"; //$NON-NLS-1$
    private static final String TEMPLATE = "template"; //$NON-NLS-1$

    /**
     * This is a shared factory. The static block turns off external entities, and if the first
     * setFeature throws, the second is skipped.
     */
    private static DocumentBuilderFactory fgDocBuilderFactory = DocumentBuilderFactory.newInstance();
    private HttpClient fHttpClient;

    static {
        // keep external entities out of parsed responses
        try {
            fgDocBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fgDocBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }
    }

    public GetProcessUriTask(HttpClient httpClient){
        super();
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        // The input is built directly by getTaskInput from the context, then authenticated before
        // the first request.
        GetProcessUriTaskInput taskInput = (GetProcessUriTaskInput)getTaskInput(context);

        authenticate(taskInput, context);

        HttpHost host = new HttpHost(taskInput.getHost(), taskInput.getPort(), taskInput.getScheme());
        HttpContext httpContext = taskInput.getHttpContext(context);

        // get the project
        HttpRequest httpRequest = new BasicHttpRequest(HttpMethod.GET.toString(), taskInput.getServerUri() + "/web/projects/" + taskInput.getProject());

        HttpResponse httpResponse;
        try {
            // For server URI /ccm and project Demo, the path requested is /ccm/web/projects/Demo.
            httpResponse = fHttpClient.execute(host, httpRequest, httpContext);
        } catch (IOException ioe) {
            throw new TaskException("Unexpected result getting project " + taskInput.getProject() + ": " + taskInput.getServerUri().toString(), ioe);
        }
        // Only status 200 continues. Anything else, including a missing status line, reaches the
        // final else.
        if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            try {
                Element result = fgDocBuilderFactory.newDocumentBuilder().parse(httpResponse.getEntity().getContent()).getDocumentElement();
                DocumentElement root = new DocumentElement(result, host);
                root.build();

                // The project area item id read here is the only value carried from the first
                // response into the second request.
                Element projectId = root.queryOnly(StringConstants.TEAM_NS_PROJECT);
                String projectAreaId = projectId.getAttribute(StringConstants.TEAM_NS_PROJECT_AREA_ITEM_ID);

                // Server URI /ccm and id X give
                // /ccm/process/project-areas/X?includePartiallyOwned=true.
                String procsUri = taskInput.getServerUri() + "/process/project-areas/" + projectAreaId + "?includePartiallyOwned=true";
                
                HttpRequest httpRequestProcs = new BasicHttpRequest(HttpMethod.GET.toString(), procsUri);

                HttpResponse httpResponseProcs;
                try {
                    httpResponseProcs = fHttpClient.execute(host, httpRequestProcs, httpContext);
                } catch (IOException ioe) {
                    throw new TaskException("Unexpected result getting project processes: " + procsUri, ioe);
                }
                // A non-200 reply to the second request is reported with the project name and the
                // second request and response.
                if (httpResponseProcs.getStatusLine() != null && httpResponseProcs.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    try {
                        Element resultProcs = fgDocBuilderFactory.newDocumentBuilder().parse(httpResponseProcs.getEntity().getContent()).getDocumentElement();
                        DocumentElement rootProcs = new DocumentElement(resultProcs, host);
                        rootProcs.build();

                        // The template is reached three levels down: data, then process
                        // configuration, then template. Its id attribute names the process and its
                        // url attribute locates it.
                        Element pa_data = rootProcs.queryOnly(StringConstants.PROCESS_NS_DATA);
                        Element p_config = pa_data.queryOnly(StringConstants.PROCESS_NS_PROCESS_CONFIGURATION);
                        Element template = p_config.queryOnly(StringConstants.PROCESS_NS_TEMPLATE);
                        String processId = template.getAttribute(ID);
                        String processUri = template.getAttribute(URL);

                        GetProcessUriTaskOutput taskOutput = (GetProcessUriTaskOutput)getTaskOutput(context);

                        taskOutput.setProcessId(processId);
                        taskOutput.setProcessUri(processUri);
                        // Only the id is set as a process variable. The url stays in the output
                        // alone.
                        setProcessVar(context, TEMPLATE , processId);
                    } catch (ParserConfigurationException pce) {
                        throw new TaskException("Error retrieving process project from response", pce);                
                    } catch (SAXException se) {
                        throw new TaskException("Error retrieving process project from response", se);
                    } catch (IOException ioe) {
                        throw new TaskException("Error reading process project from response", ioe);
                    }
                } else {
                    throw new TaskException(HttpResponseUtil.getErrorText(host, httpRequestProcs, httpResponseProcs, "Unable to get processes: " + taskInput.getProject()));
                }
            } catch (ParserConfigurationException pce) {
                throw new TaskException("Error retrieving project-info from response", pce);                
            } catch (SAXException se) {
                throw new TaskException("Error retrieving project-info from response", se);
            } catch (IOException ioe) {
                throw new TaskException("Error reading project-info from response", ioe);
            }
        } else {
            // Failure of the first request is reported with the project name and the request and
            // response details.
            throw new TaskException(HttpResponseUtil.getErrorText(host, httpRequest, httpResponse, "Unable to get project: " + taskInput.getProject()));
        }
    }

    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetProcessUriTaskInput(context);
    }

    @Override
    public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetProcessUriTaskOutput(context);
    }
}
