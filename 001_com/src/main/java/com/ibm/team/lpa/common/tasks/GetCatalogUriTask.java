/*
 * Reads a server's rootservices document to find a service provider catalog URI. runTask requests
 * the path of the input rootservices URI, with an OSLC-Core-Version 2.0 header, and parses a 200
 * reply. Under rdf:RDF it takes the first cmServiceProviders resource, falling back to
 * qmServiceProviders and then rmServiceProviders. setCatalogUri passes that catalog URI and the
 * rootservices URI through normalizeUri and stores both in the output and as process variables.
 * When no provider entry is found, nothing is stored.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskOutput;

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

public class GetCatalogUriTask extends AbstractTask implements
        ITask {

    private static final String RESOURCE = "resource"; //$NON-NLS-1$
    private static final String CM_SERVICE_PROVIDERS = "cmServiceProviders"; //$NON-NLS-1$
    private static final String RM_SERVICE_PROVIDERS = "rmServiceProviders"; //$NON-NLS-1$
    private static final String QM_SERVICE_PROVIDERS = "qmServiceProviders"; //$NON-NLS-1$

    private HttpClient fHttpClient;

    /**
     * This is a shared factory. The static block turns off external entities, and if the first
     * setFeature throws, the second is skipped.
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

    public GetCatalogUriTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        GetCatalogUriTaskInput taskInput = (GetCatalogUriTaskInput)getIO(context, true); 

        try {
            // ensure auth
            authenticate(taskInput, context);

            GetCatalogUriTaskOutput taskOutput = (GetCatalogUriTaskOutput)getIO(context, false);

            URI rootServices = new URI(taskInput.getRootservicesUri());

            HttpHost host = new HttpHost(taskInput.getHost(), taskInput.getPort(), taskInput.getScheme());
            HttpContext httpContext = taskInput.getUserHttpContext(context);

            // Only the path of the rootservices URI is sent; its host and query are not. The
            // request goes to the host, port and scheme taken from the input.
            HttpRequest httpRequest = new BasicHttpRequest(HttpMethod.GET.toString(), rootServices.getPath());

            httpRequest.addHeader("OSLC-Core-Version", "2.0");

            HttpResponse httpResponse = fHttpClient.execute(host, httpRequest, httpContext);

            URI catalogUri = null;
            // expand a dom tree from the resource
            Element rootServicesResponse = null;
            // On a non-200 reply, rootServicesResponse stays null and is still handed to
            // DocumentElement.
            if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                rootServicesResponse = docBuilderFactory.newDocumentBuilder().parse(httpResponse.getEntity().getContent()).getDocumentElement();
            }

            DocumentElement root = new DocumentElement(rootServicesResponse,host);
            root.build();

            // extract the various service uris
            for (Element e : root.queryList("rdf:RDF")) {
                // Each inner loop takes only its first element. The checks after each loop set the
                // order cm, then qm, then rm, and stop at the first rdf:RDF element that yields
                // any of them.
                for (Element e1 : e.queryList(CM_SERVICE_PROVIDERS)) {
                    catalogUri = new URI(e1.getAttribute(RESOURCE));
                    break;
                }
                if (catalogUri != null) break;
                for (Element e1 : e.queryList(QM_SERVICE_PROVIDERS)) {
                    catalogUri = new URI(e1.getAttribute(RESOURCE));
                    break;
                }
                if (catalogUri != null) break;
                for (Element e1 : e.queryList(RM_SERVICE_PROVIDERS)) {
                    catalogUri = new URI(e1.getAttribute(RESOURCE));
                    break;
                }
                if (catalogUri != null)
                    break;
            }

            // if we found a service, use it
            if (catalogUri != null)
                setCatalogUri(taskOutput, catalogUri, rootServices);

        } catch (Exception e) {
            throw new TaskException(e.getMessage(),e);
        }
    }

    private URI normalizeUri(URI baseUri, URI targetUri) throws URISyntaxException {
        if(targetUri.getHost() == null){
            return baseUri.resolve(targetUri);
        } else {
            return new URI(targetUri.getScheme() + "://" + baseUri.getHost() + (baseUri.getPort()!=-1?(":" + baseUri.getPort()):"") + targetUri.getPath() + (targetUri.getQuery() != null ? ("?" + targetUri.getQuery()) : ""));
        }
    }

    private void setCatalogUri(GetCatalogUriTaskOutput output,
            URI catalogUri, URI rootservicesUri) throws URISyntaxException {
        catalogUri = normalizeUri(rootservicesUri, catalogUri);
        // The rootservices URI is normalized against itself. With a host, it is rebuilt from its
        // own scheme, host, port, path and query; without one, it is resolved against itself.
        URI rootSvcUri = normalizeUri(rootservicesUri, rootservicesUri);

        output.setCatalogUri(catalogUri.toString());
        // The catalog URI is stored under OSLC_CATALOG_URI and the rootservices URI under
        // JTS_ROOTSERVICES_URI, each both in the output and through setProcessVar.
        setProcessVar(output, DownstreamCompositeTask.OSLC_CATALOG_URI, catalogUri.toString());
        output.setRootservicesUri(rootSvcUri.toString());
        setProcessVar(output, DownstreamCompositeTask.JTS_ROOTSERVICES_URI, rootSvcUri.toString());
    }

    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetCatalogUriTaskInput(context);
    }

    @Override
    public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetCatalogUriTaskOutput(context);
    }
}
