/*
 * Creates a fixed set of storage areas on the storage service, then a shared practice library, so
 * that later code finds them in place. The constructor builds one client, and every later call
 * goes through that client. initialize runs createStorageArea for each descriptor in array order.
 * Each call skips an area that already exists, otherwise posts an RDF/XML StorageArea document,
 * and accepts both 201 and 409. createSharedLibrary runs only after every area call has returned
 * without exception. It writes a text content resource first, then the library that points to it,
 * and deletes what it created if a later step throws.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.process.internal.authoring.common.utils.ErrorUtils;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.authoring.service.ProcessAuthoringServicePlugin;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class StorageInitializer {
    private static class StorageAreaDescriptor {

        public StorageAreaDescriptor(String name, String label, String frontSidePath) {
            this.name = name;
            this.label = label;
            this.frontSidePath = frontSidePath;
        }
        
        public String name;
        public String label;
        public String frontSidePath;
    }

    /**
     * Each name is used both as the resource name under the storage service URL and as the
     * rdfs:label. A null frontSidePath means the posted document carries no frontsideURL element.
     */
    private final static StorageAreaDescriptor[] storageAreaDescriptors = new StorageAreaDescriptor[] {
                                                                                new StorageAreaDescriptor("com.ibm.team.process.practice.libraries", "com.ibm.team.process.practice.libraries",
                                                                                        null),
                                                                                new StorageAreaDescriptor("com.ibm.team.process.practices", "com.ibm.team.process.practices",
                                                                                        null),
                                                                                new StorageAreaDescriptor("com.ibm.team.process.practice.elements", "com.ibm.team.process.practice.elements",
                                                                                        null),
                                                                                new StorageAreaDescriptor("com.ibm.team.process.textcontents", "com.ibm.team.process.textcontents",
                                                                                        null),
                                                                                new StorageAreaDescriptor("com.ibm.team.process.descriptions", "com.ibm.team.process.descriptions",
                                                                                        null),
                                                                                new StorageAreaDescriptor("com.ibm.team.process.attachments", "com.ibm.team.process.attachments",
                                                                                        null),
                                                                                new StorageAreaDescriptor("com.ibm.team.process.associations", "com.ibm.team.process.associations",
                                                                                        null),
                                                                                new StorageAreaDescriptor("com.ibm.team.process.contents",
                                                                                        "com.ibm.team.process.contents", null),
                };

    protected final static ServiceLogger logger = new ServiceLogger(LogFactory.getLog(StorageInitializer.class));

    /**
     * Created once in the constructor and shared by all methods, so every request uses the same
     * client setup.
     */
    private ProcessAuthoringJfsClient jfsClient;

    public StorageInitializer(IServiceContext context) throws TeamRepositoryException {

        super();
        jfsClient = new ProcessAuthoringJfsClient(context, true, false);
    }

    /**
     * The four checked exception types caught below are rethrown as TeamRepositoryException with
     * the same message, and the original is kept as the cause.
     */
    public void initialize() throws TeamRepositoryException {

        try {

            final String frontSideUrlPrefix = jfsClient.getFrontSideBaseURL();
            for (final StorageAreaDescriptor saDesc : storageAreaDescriptors) {
                final String frontSideURL = saDesc.frontSidePath != null ? frontSideUrlPrefix + saDesc.frontSidePath : null;
                createStorageArea(saDesc.name, saDesc.label, frontSideURL, true);
            }
            createSharedLibrary();
        } catch (HttpException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch (ProcessAuthoringException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
    }

    /**
     * The area URL is the storage service URL plus '/' plus the name: ".../storage" and
     * "com.ibm.team.process.practices" give ".../storage/com.ibm.team.process.practices". If that
     * URL already exists, nothing is sent, so repeated runs leave existing areas untouched.
     */
    protected void createStorageArea(String name, String label, String fontSideURL, boolean isPublic) throws URISyntaxException, HttpException,
            IOException, JfsHttpException, ProcessAuthoringException {
        String storageServiceUrl = jfsClient.getRootServicesUtil().getStorageService();

        String storageAreaUrl = storageServiceUrl + '/' + name;

        if (!jfsClient.exists(storageAreaUrl)) {
            String indexMode = isPublic ? "public" : "private";
            String resourceContent = null;
            if (fontSideURL != null) {
                // MessageFormat fills {0} with the label, {1} with the index mode and {2} with the
                // URL. The template contains no apostrophes, which MessageFormat would otherwise
                // treat as quoting.
                resourceContent = MessageFormat.format(
                        "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" + "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"
                                + "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" + "    rdf:about=\"\">\n"
                                + "  <rdfs:label>{0}</rdfs:label>\n" + "  <frontsideURL>{2}</frontsideURL>\n" + "  <indexMode>{1}</indexMode>\n"
                                + "</StorageArea>", label, indexMode, fontSideURL);
            } else {
                resourceContent = MessageFormat.format(
                        "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" + "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"
                                + "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" + "    rdf:about=\"\">\n"
                                + "  <rdfs:label>{0}</rdfs:label>\n" + "  <indexMode>{1}</indexMode>\n" + "</StorageArea>", label,
                        indexMode);
            }

            // The body is encoded as UTF-8, whatever the platform default is.
            StringEntity httpEntity = new StringEntity(resourceContent, "UTF-8");

            // The resource is created under the storage service URL, with the name as its resource
            // name and the content type rdf+xml.
            HttpResponse res = jfsClient.createResource(storageServiceUrl, name, "application/rdf+xml", null, httpEntity, null); // $NON-NLS-1$ //$NON-NLS-2$
            try {
                int status = res.getStatusLine().getStatusCode();
                // A 409 can arrive when another caller creates the area between the exists check
                // and this create. It is logged and treated like 201, so concurrent initializers
                // do not fail each other. Any other status goes to
                // ErrorUtils.handleJfsErrorResponse.
                if (status == 201) {
                    logger.debug("Storage namespace created");
                } else if (status == 409) {
                    // ignore creation is done here if we have someone else creating
                    logger.debug("Storage namespace got created potentially in another thread");
                } else {
                    ErrorUtils.handleJfsErrorResponse(res);
                }
            } finally {
                // Runs on every path, including when the error handler throws, so the response is
                // always released.
                jfsClient.finalizeResponse(res);
            }
        }
    }

    /**
     * Returns at once if the library URI already exists. Otherwise it creates the text content
     * before the library, because the library template needs the text content URI. The text
     * content gets the library URI as its owner before the library exists.
     */
    private void createSharedLibrary() throws TeamRepositoryException {

        // Id of the shared library
        final String SHARED_LIBRARY_ID = "shared"; //$NON-NLS-1$

        // Lists the resources to delete if a later step throws. Only the text content URI is ever
        // added, because creating the library is the last step.
        Collection<String> createdURIs = new ArrayList<String>();
        try {
            String resourceName;
            String resourceTemplateName;
            HttpResponse resp;
            String content;

            // The title and description come from message keys, so they follow the server's
            // message bundle rather than fixed text.
            final String description = Messages.getClientString("ProcessAuthoringJfsClient.0"); //$NON-NLS-1$
            final String title = Messages.getClientString("ProcessAuthoringJfsClient.1"); //$NON-NLS-1$
            final String libraryUri = jfsClient.getPracticeLibraryStorageURL() + '/' + SHARED_LIBRARY_ID;

            // Check if shared library already exists
            if (jfsClient.exists(libraryUri)) {
                return;
            }

            // Shared Library does not exist
            // Create an anonymous text content
            final String sharedLibraryTextContentId = EcoreUtil.generateUUID();
            // A fresh UUID per attempt means a rolled-back or partial earlier attempt cannot
            // collide with this text content's URI.
            final String sharedLibraryTextContentUri = jfsClient.getTextContentStorageURL() + '/' + sharedLibraryTextContentId;

            // Create the text content of the shared library
            resourceName = sharedLibraryTextContentId;
            // The placeholders ${title}, ${owner-uri} and ${description} are replaced with
            // String.replace, which is literal. Characters such as '$' in the values are therefore
            // not treated as regex syntax.
            resourceTemplateName = ResourceUtil.readFile("/resources/SimpleTextContent.xml"); //$NON-NLS-1$

            content = resourceTemplateName.replace("${title}", title).replace("${owner-uri}", libraryUri) //$NON-NLS-1$ //$NON-NLS-2$
                    .replace("${description}", description); //$NON-NLS-1$

            final String securityContext = null;
            resp = jfsClient.createResource(jfsClient.getTextContentStorageURL(), resourceName, securityContext, content);
            // The URI is recorded only after doCheckResponse and finalizeResponse have returned.
            jfsClient.doCheckResponse(resp);
            jfsClient.finalizeResponse(resp);

            // created without problems
            createdURIs.add(sharedLibraryTextContentUri);

            // Create the empty shared library
            resourceName = SHARED_LIBRARY_ID;
            resourceTemplateName = ResourceUtil.readFile("/resources/EmptyPracticeLibrary.xml"); //$NON-NLS-1$

            // The library template receives only the text content URI. Its own ID comes from
            // resourceName, which is "shared".
            content = resourceTemplateName.replace("${textcontent-uri}", sharedLibraryTextContentUri);

            resp = jfsClient.createResource(jfsClient.getPracticeLibraryStorageURL(), resourceName, securityContext, content);
            jfsClient.doCheckResponse(resp);
            jfsClient.finalizeResponse(resp);
        } catch (Exception e) { // bad scenario, delete resources if something went wrong during creation
            // Each delete failure is logged and the loop goes on. The original exception, not the
            // delete error, is what the caller sees.
            if (!createdURIs.isEmpty()) {
                for (final String uri : createdURIs) {
                    try {
                        jfsClient.deleteResource(uri);
                    } catch (Exception ex) {
                        ProcessAuthoringServicePlugin.logger.error(ex.getMessage(), ex);
                    }
                }
            }
            // A TeamRepositoryException is rethrown unchanged. Any other exception is wrapped, so
            // callers deal with a single checked type.
            if (e instanceof TeamRepositoryException) {
                throw (TeamRepositoryException) e;
            }
            throw new TeamRepositoryException(e);
        }
    }
}
