/*
 * Finds one project's entries in a service provider catalog and records their URIs. runTask
 * fetches the catalog named by the input on the user HTTP context, with an OSLC-Core-Version 2.0
 * header, and parses a 200 reply. It then walks each ServiceProvider for its details, services and
 * consumerRegistry resources, stopping at the one whose details title equals the input project.
 * setCatalogInfo resolves those three paths against the catalog URI and stores them in the output
 * and as process variables. When no provider matches, nothing is stored and no error is raised.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskOutput;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;

public class GetCatalogDataTask extends AbstractTask implements
        ITask {

    private static final String SERVICE_PROVIDER = "ServiceProvider"; //$NON-NLS-1$
    private static final String RESOURCE = "resource"; //$NON-NLS-1$
    private static final String CONSUMER_REGISTRY = "consumerRegistry"; //$NON-NLS-1$
    private static final String SERVICES = "services"; //$NON-NLS-1$
    private static final String DETAILS = "details"; //$NON-NLS-1$
    private static final String TITLE = "title"; //$NON-NLS-1$

    private HttpClient fHttpClient;

    /**
     * One factory is shared by all instances. The static block turns off external general and
     * parameter entities before any parse. If the first setFeature throws, the second is not
     * tried.
     */
    private static DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

    static {
        // keep external entities out of parsed responses
        try {
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }
    }

    public GetCatalogDataTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        GetCatalogDataTaskInput taskInput = (GetCatalogDataTaskInput)getIO(context, true); 

        try {
            // ensure auth
            authenticate(taskInput, context);

            GetCatalogDataTaskOutput taskOutput = (GetCatalogDataTaskOutput)getIO(context, false);

            // first load the catalog
            String catalogUri = "/jts" + taskInput.getCatalogUri().substring(taskInput.getCatalogUri().indexOf("/rootservices") + 1);
            HttpHost host = new HttpHost(taskInput.getHost(), taskInput.getPort(), taskInput.getScheme());
            HttpContext httpContext = taskInput.getUserHttpContext(context);

            // The request path is /jts followed by the catalog URI text from just after the slash
            // that opens /rootservices. Host, port and scheme come separately from the input.
            HttpRequest httpRequest = new BasicHttpRequest(HttpMethod.GET.toString(), catalogUri);
            // This header asks the server for the OSLC 2.0 form of the catalog.
            httpRequest.addHeader("OSLC-Core-Version", "2.0");

            HttpResponse httpResponse = fHttpClient.execute(host, httpRequest, httpContext);

            String details = null;
            String services = null;
            String consumerRegistry = null;

            Element catalogResponse = null;
            // On any status other than 200, catalogResponse stays null and is still handed to
            // DocumentElement.
            if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                catalogResponse = docBuilderFactory.newDocumentBuilder().parse(httpResponse.getEntity().getContent()).getDocumentElement();
            }

            DocumentElement root = new DocumentElement(catalogResponse,host);
            root.build();

            // details, services and consumerRegistry are overwritten for each provider. The break
            // keeps the values of the matching provider. The reset at the end of each non-matching
            // pass leaves all three null when no title matches.
            for (Element project : root.queryList(SERVICE_PROVIDER)) {
                Element details_e = project.queryOnly(DETAILS);
                details = details_e.getAttribute(RESOURCE);
                // A resource is rewritten only when /rootservices appears after its first
                // character. Otherwise it is kept as given and later resolved against the catalog
                // URI.
                details = details.indexOf("/rootservices") > 0 ? "/jts" + details.substring(details.indexOf("/rootservices") + 1) : details;
                Element services_e = project.queryOnly("services");
                services = services_e.getAttribute(RESOURCE);
                services = services.indexOf("/rootservices") > 0 ? "/jts" + services.substring(services.indexOf("/rootservices") + 1) : services;
                Element consumerRegistry_e = project.queryOnly("consumerRegistry");
                consumerRegistry = consumerRegistry_e.getAttribute(RESOURCE);
                consumerRegistry = consumerRegistry.indexOf("/rootservices") > 0 ? "/jts" + consumerRegistry.substring(consumerRegistry.indexOf("/rootservices") + 1) : consumerRegistry;

                // The title comparison is exact, so a difference in case or whitespace does not
                // match.
                if(taskInput.getProject().equals(details_e.queryOnly(TITLE).getValue())){
                    break;
                }

                details = services = consumerRegistry = null;
            }

            // details is non-null only after a matching provider, so this test gates all output.
            if(details != null){
                // The base is the full catalog URI from the input, not the rewritten request path.
                URI baseUri = new URI(taskInput.getCatalogUri());
                setCatalogInfo(taskOutput, details, services, consumerRegistry, baseUri);
            }
        } catch (Exception e) {
            // Every failure, including URI syntax errors from setCatalogInfo, leaves as a
            // TaskException that keeps the original message and cause.
            throw new TaskException(e.getMessage(),e);
        }
    }

    private void setCatalogInfo(GetCatalogDataTaskOutput output,
            String details, String services, String consumerRegistry, URI baseUri) throws URISyntaxException {

        URI uri = new URI(details);
        uri = baseUri.resolve(uri);
        output.setProjectDetailsUri(uri.toString());
        setProcessVar(output, DownstreamCompositeTask.SOURCE_DETAILS, uri.toString());

        uri = new URI(services);
        uri = baseUri.resolve(uri);
        output.setProjectServicesUri(uri.toString());
        setProcessVar(output, DownstreamCompositeTask.SOURCE_SERVICES, uri.toString());

        uri = new URI(consumerRegistry);
        uri = baseUri.resolve(uri);
        output.setLocalConsumerRegistry(uri.toString());
        setProcessVar(output, DownstreamCompositeTask.LOCAL_CONSUMER_REGISTRY, uri.toString());
    }

    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetCatalogDataTaskInput(context);
    }

    @Override
    public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetCatalogDataTaskOutput(context);
    }
}
