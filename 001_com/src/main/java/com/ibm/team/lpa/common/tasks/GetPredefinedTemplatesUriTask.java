/*
 * Looks up the predefined templates URL configured for a project's process. runTask fetches the
 * project under /web/projects on the server URI and reads the project area item id from the reply.
 * It then fetches that area's process configuration and scans the catalog elements under the SCM
 * admin element for the entry named predefinedTemplatesURL. That entry's value resource goes into
 * the output and into the process variable templates, and the method returns. A failed request, a
 * non-200 reply or a missing entry ends as a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskOutput;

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

public class GetPredefinedTemplatesUriTask extends AbstractTask implements ITask {

    private static final String PREDEFINED_TEMPLATES_URL = "predefinedTemplatesURL"; //$NON-NLS-1$
    private static final String TEMPLATES = "templates";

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

    public GetPredefinedTemplatesUriTask(HttpClient httpClient){
        super();
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        // The input is built directly by getTaskInput from the context, and authentication runs
        // before any request.
        GetPredefinedTemplatesUriTaskInput taskInput = (GetPredefinedTemplatesUriTaskInput) getTaskInput(context);
        authenticate(taskInput, context);

        HttpHost host = new HttpHost(taskInput.getHost(), taskInput.getPort(), taskInput.getScheme());
        HttpContext httpContext = taskInput.getHttpContext(context);

        // get the project
        HttpRequest httpRequest = new BasicHttpRequest(HttpMethod.GET.toString(), taskInput.getServerUri() + "/web/projects/" + taskInput.getProject());

        // The request path joins the server URI, /web/projects/ and the project name. Server URI
        // /ccm and project Demo give /ccm/web/projects/Demo.
        HttpResponse httpResponse;
        try {
            // An I/O failure on the first request is reported with the server URI rather than the
            // project name.
            httpResponse = fHttpClient.execute(host, httpRequest, httpContext);
        } catch (IOException ioe) {
            throw new TaskException("Unexpected result getting project link: " + taskInput.getServerUri().toString(), ioe);
        }

        // Only status 200 continues. Any other status, or a missing status line, goes to the final
        // else.
        if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            try {
                Element result = fgDocBuilderFactory.newDocumentBuilder().parse(httpResponse.getEntity().getContent()).getDocumentElement();
                DocumentElement root = new DocumentElement(result, host);
                root.build();

                // The project element's item id attribute is the project area id. With it, server
                // URI /ccm and id X give the second request path
                // /ccm/process/project-areas/X/process-configuration.
                Element projectId = root.queryOnly(StringConstants.TEAM_NS_PROJECT);
                String projectAreaId = projectId.getAttribute(StringConstants.TEAM_NS_PROJECT_AREA_ITEM_ID);

                String procsUri = taskInput.getServerUri() + "/process/project-areas/" + projectAreaId + "/process-configuration";
                
                HttpRequest httpRequestProcs = new BasicHttpRequest(HttpMethod.GET.toString(), procsUri);

                HttpResponse httpResponseProcs;
                try {
                    httpResponseProcs = fHttpClient.execute(host, httpRequestProcs, httpContext);
                } catch (IOException ioe) {
                    throw new TaskException("Unexpected result getting process link: " + procsUri, ioe);
                }

                if (httpResponseProcs.getStatusLine() != null && httpResponseProcs.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    Element resultProcs = fgDocBuilderFactory.newDocumentBuilder().parse(httpResponseProcs.getEntity().getContent()).getDocumentElement();
                    DocumentElement rootProcs = new DocumentElement(resultProcs, host);
                    rootProcs.build();

                    // get the templates uri from the process configuration
                    Element teamClient = rootProcs.queryOnly(StringConstants.AUTOMATION_NS_SCM_ADMIN);
                    // Entries whose name resource is not predefinedTemplatesURL are skipped. The
                    // first match returns at once, so any later match is ignored.
                    for (Element e : teamClient.queryList(StringConstants.TEAM_NS_CATALOG_ELEMENTS)) { 
                        if (!PREDEFINED_TEMPLATES_URL.equals(e.queryOnly(StringConstants.TEAM_NS_NAME).getAttribute(StringConstants.RDF_RESOURCE))) continue;
                        String templates = e.queryOnly(StringConstants.TEAM_NS_VALUE).getAttribute(StringConstants.RDF_RESOURCE);
                        // The output object is built by getTaskOutput from the context only after
                        // a match is found.
                        GetPredefinedTemplatesUriTaskOutput taskOutput = (GetPredefinedTemplatesUriTaskOutput)getTaskOutput(context);
                        taskOutput.setTemplatesSource(templates);
                        setProcessVar(context, TEMPLATES, templates);

                        // ok done
                        return;
                    }

                    // This is reached only when no catalog element carries that name.
                    throw new TaskException("Unexpected result getting rdfData resourceset: " + procsUri);
                    
                } else {
                    throw new TaskException(HttpResponseUtil.getErrorText(host, httpRequestProcs, httpResponseProcs, "Unable to get rdfData resourceset: " + procsUri));
                }
            } catch (Exception e) {
                // This catch also rewraps the TaskExceptions thrown above inside this try, keeping
                // their message and passing them on as the cause.
                throw new TaskException(e.getMessage(),e);
            }
        } else {
            // Failure of the first request is reported with the project name and the request and
            // response details.
            throw new TaskException(HttpResponseUtil.getErrorText(host, httpRequest, httpResponse, "Unable to get project: " + taskInput.getProject()));
        }
    }

    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetPredefinedTemplatesUriTaskInput(context);
    }

    @Override
    public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetPredefinedTemplatesUriTaskOutput(context);
    }
}
