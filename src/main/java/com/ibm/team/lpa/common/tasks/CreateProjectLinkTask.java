/*
 * Creates a link from one project to another by POSTing an XML link document to the source
 * consumer registry URI. The link type, target title and the three target catalog URLs come from
 * the task input and are placed into the document as escaped element text or attributes. The
 * request goes through the current service context's authenticating client, and any status other
 * than 200 or 201 is turned into a TaskException through handleError.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CreateProjectLinkTaskInput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class CreateProjectLinkTask extends AbstractTask {

    public CreateProjectLinkTask() {
    }

    /**
     * Run this Task.
     *
     * @param context
     *            the execution context
     * @throws TaskException
     */
    public void runTask(final IExecutionContext context) throws TaskException {

        // All values are read before sending; a null link type or project name throws
        // NullPointerException on replaceAll below and becomes a TaskException.
        CreateProjectLinkTaskInput input = new CreateProjectLinkTaskInput(context);
        final URI sourceConsumerRegistryUri = input.getSourceConsumerRegistryUri();

        String targetCatalogDetails = input.getTargetCatalogDetails();
        String targetCatalogServices = input.getTargetCatalogServices();
        String targetCatalogConsumerRegistry = input.getTargetCatalogConsumerRegistry();
        String linkType = input.getLinkType();
        String targetProjectName = input.getTargetProjectName();

        // Captured by the anonymous response processor so it can pass the context to handleError.
        final IExecutionContext ctx = context;

        LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();

        HttpResponse createProjectLinkResponse = null;
        try {
            HttpHost host = new HttpHost(sourceConsumerRegistryUri.getHost(), sourceConsumerRegistryUri.getPort(),
                    sourceConsumerRegistryUri.getScheme());

            final HttpPost req = createPostRequest(sourceConsumerRegistryUri.toString());

            // The body is assembled as text, so every value must be escaped by hand.
            String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"; //$NON-NLS-1$
            body += "<jp:link xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" " //$NON-NLS-1$
                    + "xmlns:jp=\"http://galbenia.net/xmlns/prod/jazz/process/1.0/\" " //$NON-NLS-1$
                    + "xmlns:dc=\"http://purl.org/dc/terms/\" " //$NON-NLS-1$
                    + "xmlns:oslc=\"http://open-services.net/xmlns/discovery/1.0/\">\n";  //$NON-NLS-1$
            // & is replaced first, so the entities added afterwards are not escaped again; for
            // example a<b&c becomes a&lt;b&amp;c.
            body += "<jp:link-type>" + linkType.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</jp:link-type>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            body += "<oslc:ServiceProvider>\n"; //$NON-NLS-1$
            body += "<dc:title>" + targetProjectName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</dc:title>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            // If escapeAttribute returns null, string concatenation writes the literal text null
            // into the attribute.
            body += "<oslc:details rdf:resource=\"" + escapeAttribute(targetCatalogDetails) + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
            body += "<oslc:services rdf:resource=\"" + escapeAttribute(targetCatalogServices) + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
            body += "<jp:consumerRegistry rdf:resource=\"" + escapeAttribute(targetCatalogConsumerRegistry) + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
            body += "</oslc:ServiceProvider>\n"; //$NON-NLS-1$
            body += "</jp:link>"; //$NON-NLS-1$


            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/xml"); //$NON-NLS-1$
            req.setEntity(entity);
            authenticatingClientService.send(host, req, false, new IResponseProcessor() {
                public void processResponse(HttpResponse response) throws IOException,
                        TeamRepositoryException {

                    int sc = response.getStatusLine().getStatusCode();
                    // Both 200 and 201 count as success here, unlike the other tasks, which accept
                    // only 200.
                    if (sc != 201
                            && sc != 200) {
                        try {
                            handleError(req, response, ctx);
                        } catch (TaskException e) {
                            // processResponse may only throw IOException or
                            // TeamRepositoryException, so the TaskException is wrapped, and
                            // runTask's catch wraps it again in TaskException.
                            throw new TeamRepositoryException(e);
                        }
                    }
                }
            });


        } catch (Exception e) {
            throw new TaskException(e);
        } finally {
            HttpResponseUtil.finalize(createProjectLinkResponse);
        }
    }

    // Escapes a value for use inside a double-quoted XML attribute.
    private static String escapeAttribute(String value) {
        // A null value passes through, so the caller writes null as text.
        if (value == null) {
            return null;
        }
        // The order matters: & is replaced before the other entities are added; quotes are also
        // escaped because the value sits between double quotes, for example say "hi" becomes say
        // &quot;hi&quot;.
        return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                .replaceAll("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new CreateProjectLinkTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // No output holder, so run has nothing to clear before runTask.
        return null;
    }
}
