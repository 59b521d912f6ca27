package com.ibm.team.enterprise.jfs.commons.sdk;

import com.ibm.team.enterprise.jfs.commons.JfsUtil;
import com.ibm.team.jfs.sdk.common.ConcurrentCreationException;
import com.ibm.team.jfs.sdk.common.ForbiddenException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;

/**
 * JFS utility for java client applications
 */
public class JfsClientUtilAPI extends JfsClientUtil {

    public static Log logger = LogFactory.getLog(JfsClientUtilAPI.class);

    private StorageUtil storageUtil;

    /**
     * Constructor that builds the StorageUtil from the given service
     */
    public JfsClientUtilAPI(AbstractService service, String oauthComponentId,
            boolean history, int indexing, InputStream indexingRuleContents) {
        super(service, oauthComponentId, history, indexing, indexingRuleContents);
        // The superclass constructor runs first and stores the service, so getService() can be
        // used here to build the StorageUtil.
        storageUtil = getStorageUtil(this.getService());
    }

    /**
     * Constructor method used for create JfsClientUtilAPI with a given storageUtil.
     */
    public JfsClientUtilAPI(StorageUtil storageUtil) {
        // No service reaches the superclass on this path. All storage calls in this class go
        // through the supplied StorageUtil instead. History is passed as true and indexing as 1.
        super(null, null, true, 1, null);
        this.storageUtil = storageUtil;
    }

    /**
     * Creates the StorageUtil object which will act as a wrapper around the JFS
     * storage service api.
     */
    private static StorageUtil getStorageUtil(AbstractService service) {
        // The storage service is fetched from the given service, and the public repository URL is
        // handed over for completeUrl.
        return new StorageUtil((IStorageService)service.getService(IStorageService.class),
                service.getPublicRepositoryURL());
    }

    /** {@inheritDoc} */
    @Override
    public void createStorageArea(String namespace, boolean history, int indexing) throws Exception {
        // The start and stop calls are paired under the same label. An exception from the create
        // skips the stop.
        if (isPerfTracing) {
            perfCounter.start("storage area create");
        }
        storageUtil.createStorageArea(namespace, history, indexing);
        if (isPerfTracing) {
            perfCounter.stop("storage area create");
        }
    }

    /** {@inheritDoc} */
    @Override
    public String createResourceTimestamp(String namespace, String slug, String content)
            throws Exception {
        String result = null;
        IResource resource = createResource(namespace, slug, content);
        if (resource != null) {
            result = JfsUtil.formatTime(resource.getModified());
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String createResourceUri(String namespace, String slug, String content) throws Exception {
        String result = null;
        IResource resource = createResource(namespace, slug, content);
        if (resource != null) {
            result = createUriWithRevision(resource);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String createResourceContentLocation(String namespace, String slug, String content)
            throws Exception {
        // This is the revisioned URI from createResourceUri passed through completeUrl. Null from
        // the create step flows into completeUrl unchanged.
        return storageUtil.completeUrl(createResourceUri(namespace, slug, content));
    }

    /** {@inheritDoc} */
    @Override
    public String createResourceContentLocation(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        return storageUtil.completeUrl(createResourceUri(namespace, slug, content, contentType));
    }

    /** {@inheritDoc} */
    @Override
    public String[] createResourceUriTimestamp(String namespace, String slug, String content)
            throws Exception {
        // The array always has two slots. Both stay null when creation returns no resource.
        String[] result = new String[2];
        IResource resource = createResource(namespace, slug, content);
        if (resource != null) {
            // This URL carries no revision parameter, unlike createResourceUri and
            // createResourceContentLocation.
            result[0] = storageUtil.completeUrl(resource.getUri());
            result[1] = JfsUtil.formatTime(resource.getModified());
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String createResourceTimestamp(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        // This overload returns getModified().toString() rather than JfsUtil.formatTime, so its
        // timestamp text can differ from the three-argument overload. It also dereferences the
        // result without a null check.
        return createResource(namespace, slug, content, contentType).getModified().toString();
    }

    /**
     * Create a resource within the provided namespace <br>
     * (Note that as a side effect this operation will create the namespace AKA a storage area if it doesn't already exist)
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource;s key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @param contentType - the mimetype of the content 
     * @return IResource the created resource if successful
     * @throws Exception
     */
    private IResource createResource(String namespace, String slug, String content,
            String contentType) throws Exception {

        IResource result = null;
        // The storage area is ensured before the resource is created, so creating into a new
        // namespace does not fail for lack of one.
        createStorageAreaAsNeeded(namespace);
        if (clientLogging) {
            clientLog(new StringBuilder("create [").append(slug).append("]").toString());
        }
        if (isPerfTracing) {
            perfCounter.start("resource create");
        }
        result = storageUtil.createResource(namespace, slug, content, contentType);
        if (isPerfTracing) {
            perfCounter.stop("resource create");
        }
        if (clientLogging) {
            clientLog(new StringBuilder("created resource [").append(slug).append("]").toString());
        }

        return result;
    }

    /**
     * Create a resource within the provided namespace<br>
     * (Note that as a side effect this operation will create the namespace AKA a storage area if it doesn't already exist)
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource;s key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @return IResource the created resource if successful
     * @throws Exception
     */
    private IResource createResource(String namespace, String slug, String content)
            throws Exception {
        // Content defaults to RDF/XML when no type is given.
        return createResource(namespace, slug, content, "application/rdf+xml");
    }

    /** {@inheritDoc} */
    @Override
    public List<IResource> getResourceHistory(String namespace, String slug)
            throws TeamRepositoryException {
        if (isPerfTracing) {
            perfCounter.start("resource read");
        }
        // The result stays null when the slug is unknown, never an empty list. A caller must check
        // for null before iterating.
        List<IResource> result = null;
        IResource resource = storageUtil.getResource(namespace, slug);
        if (resource != null) {
            result = new ArrayList<IResource>();
        }
        while (resource != null) {
            // Each step walks back to the predecessor and inserts at the front, so the list runs
            // oldest first. A chain v3 -> v2 -> v1 gives [v1, v2, v3].
            result.add(0, resource);
            resource = resource.getPredecessor();
        }
        if (isPerfTracing) {
            perfCounter.stop("resource read");
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public IResource getResource(String namespace, String slug) throws TeamRepositoryException {
        if (isPerfTracing) {
            perfCounter.start("resource read");
        }
        // The result is null when the slug is not found, otherwise the same object StorageUtil
        // returned.
        IResource result = null;
        IResource resource = storageUtil.getResource(namespace, slug);
        if (resource != null) {
            result = resource;
        }
        if (isPerfTracing) {
            perfCounter.stop("resource read");
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String getResourceContent(IResource resource) throws TeamRepositoryException {
        // A null resource gives null content without calling StorageUtil.
        String result = null;
        if (resource != null) {
            result = storageUtil.convertStreamToString(resource);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String getResourceContent(String namespace, String slug) throws TeamRepositoryException {
        if (isPerfTracing) {
            perfCounter.start("resource read");
        }
        // Perf timing covers only the lookup and conversion done inside StorageUtil.
        String result = storageUtil.getResourceContent(namespace, slug);
        if (isPerfTracing) {
            perfCounter.stop("resource read");
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getResourceStream(String namespace, String slug) throws Exception {
        return storageUtil.getResourceStream(namespace, slug);
    }

    /** {@inheritDoc} */
    @Override
    public String getResourceRevision(String namespace, String slug) throws Exception {
        return storageUtil.getResourceRevision(namespace, slug);
    }

    /** {@inheritDoc} */
    @Override
    public boolean existsStorageArea(String namespace) throws Exception {
        return (storageUtil.existsStorageArea(namespace));
    }

    /** {@inheritDoc} */
    @Override
    public String updateResourceTimestamp(String namespace, String slug, String content)
            throws Exception {
        IResource resource = updateResource(namespace, slug, content);
        return resource == null ? null : JfsUtil.formatTime(resource.getModified());
    }

    /** {@inheritDoc} */
    @Override
    public String updateResourceTimestamp(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        IResource resource = updateResource(namespace, slug, content, contentType);
        return resource == null ? null : JfsUtil.formatTime(resource.getModified());
    }

    /** {@inheritDoc} */
    @Override
    public String updateResourceContentLocation(String namespace, String slug, String content)
            throws Exception {
        updateResource(namespace, slug, content);
        // The location is re-read from storage after the save, so the returned revision is the one
        // stored by the update.
        return getResourceContentLocation(namespace, slug);
    }

    /** {@inheritDoc} */
    @Override
    public String getResourceContentLocation(String namespace, String slug) throws Exception {
        return storageUtil
                .completeUrl(createUriWithRevision(storageUtil.getResource(namespace, slug)));
    }

    /** 
     * {@inheritDoc}
     * For API implementation, we need to call bulk APIs to created Resources
     */
    @Override
    public Map<String, String> createUpdateResourcesContentLocation(String namespace,
            List<String> slugs, List<String> content) throws Exception {
        // The sizes are checked before the storage area is touched or any resource is read, so a
        // mismatch leaves storage unchanged.
        if (slugs.size() != content.size()) {
            throw new IllegalArgumentException(
                    "The Number of content locations doesn't match content count");
        }
        Map<String, String> locations = new HashMap<String, String>();
        List<IResource> resources = new ArrayList<IResource>(slugs.size());
        if (isPerfTracing) {
            perfCounter.start("createUpdateResourcesContentLocation");
        }

        // The storage area is ensured once for the whole batch rather than per slug.
        createStorageAreaAsNeeded(namespace);

        // Slugs and contents pair by index. Existing resources are modified in memory and missing
        // ones are built as objects. Nothing is written until the single bulkUpdate call below.
        for (int i = 0; i < slugs.size(); i++) {
            String slug = slugs.get(i);
            IResource resource = storageUtil.getResource(namespace, slug);
            if (resource == null) {
                resource = storageUtil.createResourceObject(namespace, slug, content.get(i),
                        "application/rdf+xml");
            } else {
                // An existing resource only gets new UTF-8 content here. Its content type and
                // length are left as they were, unlike the single-resource update path.
                resource.setContent(new ByteArrayInputStream(content.get(i).getBytes("UTF-8")));
            }
            resources.add(resource);
        }

        // The second list is passed empty. Every resource collected above goes in the first list.
        storageUtil.bulkUpdate(resources, new ArrayList<IResource>());

        // Turn results to string locations
        for (int i = 0; i < slugs.size(); i++) {
            // The revision comes from the same objects that were handed to bulkUpdate. If a slug
            // is repeated, the map keeps only the location of its last occurrence.
            locations.put(slugs.get(i), storageUtil
                    .completeUrl(createUriWithRevision(resources.get(i))));
        }
        if (isPerfTracing) {
            perfCounter.stop("createUpdateResourcesContentLocation");
        }
        // After stopping the batch label, stop(true) is also called on the counter.
        if (isPerfTracing) {
            perfCounter.stop(true);
        }

        return locations;

    }

    /**
     * Update a resource within the provided namespace and with the provided name
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource;s key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @return IResource the updated resource if successful
     * @throws Exception
     */
    private IResource updateResource(String namespace, String slug, String content)
            throws Exception {
        IResource resource = storageUtil.getResource(namespace, slug);
        return updateResource(resource, content);
    }

    /**
     * Update a resource within the provided namespace and with the provided name
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource;s key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @param contentType - the mimetype of the content 
     * @return IResource the updated resource if successful
     * @throws Exception
     */
    private IResource updateResource(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        IResource resource = storageUtil.getResource(namespace, slug);
        return updateResource(resource, content, contentType);
    }

    /**
     * update a resource within the provided namespace
     * 
     * @param resource - the resource to be updated
     * @param content - the content for the resource
     * @param contentType - the mimetype of the content 
     * @return IResource the updated resource if successful
     * @throws Exception
     */
    private IResource updateResource(IResource resource, String content, String contentType)
            throws Exception {

        // The resource must be non-null. Its URI is read for logging and its content is set with
        // no null check.
        if (clientLogging) {
            clientLog(new StringBuilder("update [").append(resource.getUri()).append("]")
                    .toString());
        }
        if (isPerfTracing) {
            perfCounter.start("resource update");
        }

        // The content length is the UTF-8 byte count, not the character count. For example, "é" is
        // one char but two bytes, so the length would be 2.
        byte[] bytes = content.getBytes("UTF-8");
        resource.setContent(new ByteArrayInputStream(bytes));
        // This overload also sets the content type and wraps the save in the "resource update"
        // perf counter. The two-argument overload below does neither.
        resource.setContentType(contentType);
        resource.setContentLength(bytes.length);
        // Special "latest content Etag"
        resource.setRevisionId("\"\"\"\"lastest\"\"\"");
        storageUtil.save(resource);
        if (clientLogging) {
            clientLog(new StringBuilder("updated [").append(resource.getUri()).append("]")
                    .toString());
        }
        if (isPerfTracing) {
            perfCounter.stop("resource update");
        }

        return resource;
    }

    /**
     * Update a resource within the provided namespace
     * 
     * @param resource - the resource to be updated
     * @param content - the content for the resource
     * @return IResource the updated resource if successful
     * @throws Exception
     */
    private IResource updateResource(IResource resource, String content) throws Exception {

        // The resource must be non-null. This overload keeps the resource's existing content type
        // and records no perf timing.
        if (clientLogging) {
            clientLog(new StringBuilder("update [").append(resource.getUri()).append("]")
                    .toString());
        }

        byte[] bytes = content.getBytes("UTF-8");
        resource.setContent(new ByteArrayInputStream(bytes));
        resource.setContentLength(bytes.length);
        // Special "latest content Etag"
        resource.setRevisionId("\"\"\"\"lastest\"\"\"");
        storageUtil.save(resource);
        if (clientLogging) {
            clientLog(new StringBuilder("updated [").append(resource.getUri()).append("]")
                    .toString());
        }

        return resource;
    }

    /**
     * Create a JFS url for the given resource instance and including its revision ID.
     * 
     * Example:
     * https://jfs.example:7443/storage-test/project_0/docs/foobar.txt?revision=823ce4d1-1e38-49aa-a09e-b7a4436b1328
     * 
     * @return null if the resource is null
     */
    protected String createUriWithRevision(IResource resource) {
        // A null resource gives null, so callers such as getResourceContentLocation can pass a
        // lookup result straight through.
        if (resource == null) {
            return null;
        }
        // The result has the form "<uri>?revision=<revisionId>". The URI is used as the resource
        // returns it; callers pass it to completeUrl when they need a full location.
        return new StringBuilder().append(resource.getUri()).append("?revision=")
                .append(resource.getRevisionId()).toString();
    }

    /**
     * delete a resource from the repository
     * @param namespace - the storage area namespace the resource lives within
     * @param slug  - a resources key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param deleteFromHistory - when true delete the resources entities in history as well
     * @return String the formatted modification time of the deleted resource
     * @throws Exception
     */
    @Override
    public String deleteResource(String namespace, String slug, boolean deleteFromHistory)
            throws Exception {
        if (isPerfTracing) {
            perfCounter.start("resource delete");
        }
        IResource result = storageUtil.deleteResource(namespace, slug, deleteFromHistory);
        if (isPerfTracing) {
            perfCounter.stop("resource delete");
        }
        if (clientLogging) {
            clientLog(new StringBuilder("deleted [").append(slug).append("] deleteFromHistory=[")
                    .append(deleteFromHistory).append("]").toString());
        }
        // This dereferences the result from deleteResource, so a null return would throw instead
        // of returning null.
        return JfsUtil.formatTime(result.getModified());
    }

    /**
     * @return true if resource exists in SA and is the right type
     */
    @Override
    public boolean existsResource(String namespace, String slug, String contentType)
            throws Exception {
        IResource resource = storageUtil.getResource(namespace, slug);
        if (resource == null) {
            return false;
        }
        // contentType must be non-null because equals is called on it. The match is exact, so
        // "text/xml" and "text/xml; charset=utf-8" count as different. A deleted resource counts
        // as absent.
        if (resource.isDeleted() || !contentType.equals(resource.getContentType())) {
            return false;
        }
        return true;
    }

    /**
     * @return true if resource exists in SA and is not deleted
     */
    @Override
    public boolean existsResource(String namespace, String slug) throws Exception {
        IResource resource = storageUtil.getResource(namespace, slug);
        if (resource == null) {
            return false;
        } else {
            // A resource that is found but marked deleted reports false.
            return !resource.isDeleted();
        }
    }

    private void log(String log) {
        logger.debug(log);
    }

    /**
     * Delete a resource namespace (AKA a storage area) from the back end storage layer
     * @param namespace - the storage area namespace the resource lives within
     * @return the resources time stamp 
     * @throws Exception
     */
    @Override
    public String deleteStorageArea(String namespace) throws Exception {
        String result = null;
        IResource storageArea = storageUtil.deleteStorageArea(namespace);
        if (storageArea != null) {
            // The timestamp here is getModified().toString(), not the JfsUtil format used by the
            // resource methods.
            result = storageArea.getModified().toString();
        }
        return result;
    }

    /**
     * Does the provided exception return the error code <br>
     * Currently this method only supports 2 error codes
     * <ul>
     * <li>403 ForbiddenException</li>
     * <li>409 ConcurrentCreationException</li>
     * </ul>
     * 
     * @param e Exception the exception to be checked to determine if it is an error
     * @param error int the error code to check against the exception
     * @return boolean true if the given exception matches the given error code <br>
     *         false otherwise
     */
    @Override
    public boolean isError(Exception e, int error) {
        if (e == null) {
            return false;
        }
        // Only 403 and 409 are recognised. Any other code yields false whatever the exception is.
        switch (error) {
        case 403:
            return e instanceof ForbiddenException;
        case 409:
            return e instanceof ConcurrentCreationException;
        }
        return false;
    }

    /**
     * Create a resource within the provided namespace<br>
     * (Note that as a side effect this operation will create the namespace AKA a storage area if it doesn't already exist)
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource;s key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @param contentType - the mimetype of the content
     * @return String the created resource uri if successful
     * @throws Exception
     */
    @Override
    public String createResourceUri(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        String result = null;
        IResource resource = createResource(namespace, slug, content, contentType);
        if (resource != null) {
            result = createUriWithRevision(resource);
        }
        return result;
    }

    /**
     * Update a resource within the provided namespace.<br>
     * The namespace must already exist.
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource's key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @param contentType - the mimetype of the content
     * @return String the updated resource uri if successful
     * @throws Exception
     */
    @Override
    public String updateResourceUri(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        IResource resource = updateResource(namespace, slug, content, contentType);
        // The URI is returned as built by createUriWithRevision, without completeUrl.
        return resource == null ? null : createUriWithRevision(resource);
    }

    /**
     * Update a resource within the provided namespace and with the provided name.<br>
     * The namespace must already exist.
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource's key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @param contentType - the mimetype of the content
     * @return String[] the updated resource uri if successful at position 0 and modification time at position 1 
     * @throws Exception
     */
    @Override
    public String[] updateResourceUriTimestamp(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        String[] result = new String[2];
        IResource resource = updateResource(namespace, slug, content, contentType);
        if (resource != null) {
            // This URL is completed but has no revision, while updateResourceUri returns a
            // revisioned URI that is not completed.
            result[0] = storageUtil.completeUrl(resource.getUri());
            result[1] = JfsUtil.formatTime(resource.getModified());
        }
        return result;
    }

    /**
     * Create a resource within the provided namespace<br>
     * (Note that as a side effect this operation will create the namespace AKA a storage area if it doesn't already exist)
     * 
     * @param namespace - the storage area namespace the resource lives within. Use this during a purge to delete all the resources in the namespace and then the namespace itself
     * @param slug  - the resource's key within the namespace. A namespace plus a slug will uniquely define a resource within a repository
     * @param content - the content for the resource
     * @param contentType - the mimetype of the content
     * @return String[] the created resource uri if successful at position 0 and modification time at position 1
     * @throws Exception
     */
    @Override
    public String[] createResourceUriTimestamp(String namespace, String slug, String content,
            String contentType)
                    throws Exception {
        String[] result = new String[2];
        IResource resource = createResource(namespace, slug, content, contentType);
        if (resource != null) {
            result[0] = storageUtil.completeUrl(resource.getUri());
            result[1] = JfsUtil.formatTime(resource.getModified());
        }
        return result;
    }

    /**
     * return a given name space URI
     * 
     * @param namespace
     * @return String name space URI
     * @throws Exception
     */
    @Override
    public String getStorageAreaUri(String namespace) throws Exception {
        // The storage area is looked up as a resource with a null namespace and the namespace as
        // its slug.
        IResource sa = storageUtil.getResource(null, namespace);
        if (sa != null) {
            return storageUtil.completeUrl(sa.getUri());
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStorageArea getStorageArea(String namespace) throws Exception {
        // Eclipse Assert throws AssertionFailedException on null before storage is contacted.
        Assert.isNotNull(namespace);
        return storageUtil.getStorageArea(namespace);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveResource(IResource resource) throws Exception {
        // A null resource fails here with AssertionFailedException rather than inside the save.
        Assert.isNotNull(resource);
        storageUtil.save(resource);
    }

}
