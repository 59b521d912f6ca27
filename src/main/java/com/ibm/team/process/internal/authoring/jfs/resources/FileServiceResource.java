/*
 * Handles multipart uploads, zip exports and upload-progress polling for process authoring over
 * HTTP. post reads the request's file items as a stream and does one of two things: when
 * practiceURL is given it stores them as attachments of that practice, and otherwise it unpacks
 * each zip into a temp directory and hands it to Importer. Either way it answers with JSON wrapped
 * in an HTML textarea. get sends "checkUploadProgress" and "export" to their handlers by the
 * second path segment. A per-post UploadProgressListener writes byte counts into the shared
 * fProgressInfos table under the client's uploadId, and checkUploadProgress reads those entries
 * and removes finished ones.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.FileUtil;
import com.ibm.team.process.internal.authoring.app.util.LicenseException;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.IURIConverter;
import com.ibm.team.process.internal.authoring.jfs.util.Exporter;
import com.ibm.team.process.internal.authoring.jfs.util.HttpHelper;
import com.ibm.team.process.internal.authoring.jfs.util.Importer;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.util.Validation;
import com.ibm.team.process.internal.authoring.jfs.views.AttachmentView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract because createJfsClient must come from a subclass; the only instance state is
 * fProgressInfos, which every request handled by one instance shares.
 */
public abstract class FileServiceResource extends ResourceAdapter
{

    /**
     * Request parameter holding the key under which upload progress is tracked; a poll to
     * checkUploadProgress must send the same value to find the entry.
     */
    public static final String PARAMETER_UPLOAD_ID = "uploadId"; //$NON-NLS-1$

    /**
     * When present and practiceURL is absent, post imports into this owner through
     * importPrivateResources; when both are absent the import goes to the shared library instead.
     */
    public static final String PARAMETER_OWNER_URL = "ownerUrl"; //$NON-NLS-1$

    /**
     * Read only for shared imports: missing or blank means true, otherwise Boolean.parseBoolean
     * decides, so any text other than a case-insensitive "true" gives false.
     */
    public static final String PARAMETER_IS_SHARED_PD_IMPORT = "isSharedProcessDescriptionImporting"; //$NON-NLS-1$

    /**
     * Its presence switches post into attachment mode; createAttachments also reads it again to
     * derive the owner's storage URI.
     */
    public static final String PARAMETER_PRACTICE_URL = "practiceURL"; //$NON-NLS-1$

    /**
     * Front-side URL of the resource to export, turned into a resource type by the URI converter
     * before any export work starts.
     */
    public static final String PARAMETER_URI = "uri"; //$NON-NLS-1$

    /**
     * Passed to createAttachment for every item; a missing value is replaced by an empty string.
     */
    public static final String PARAMETER_SERVICE_URL = "service"; //$NON-NLS-1$

    /**
     * Keys of the JSON objects written back to the client by the reply helpers, post and
     * checkUploadProgress.
     */
    public static final String JSON_STATUS = "status"; //$NON-NLS-1$

    public static final String JSON_MESSAGE = "message"; //$NON-NLS-1$
    
    public static final String JSON_LAST_MODIFIED = "lastModified"; //$NON-NLS-1$
    
    /**
     * Written only when at least one resource id came back from a private import.
     */
    public static final String JSON_RESOURCE_COUNT = "resourceCount"; //$NON-NLS-1$
    
    public static final String JSON_RESOURCE_URL_PREFIX = "resourceUrlPrefix"; //$NON-NLS-1$

    /**
     * Colon-separated list of the imported resource ids, built in post.
     */
    public static final String JSON_RESOURCE_IDS = "resourceIds"; //$NON-NLS-1$
    
    public static final String JSON_PRIVATE_PROCESS_DESCRIPTION_URL = "privateProcessDescriptionUrl"; //$NON-NLS-1$
    /**
     * Content type of the textarea-wrapped replies, so the JSON travels as escaped HTML text
     * rather than as application/json.
     */
    private static final String TEXT_HTML = "text/html"; //$NON-NLS-1$

    private static final String TEXT_AREA = "<textarea>"; //$NON-NLS-1$

    private static final String ETEXT_AREA = "</textarea>"; //$NON-NLS-1$

    /**
     * Appended to an upload field name to form the parameter carrying that file's target path; for
     * example, field "f1" reads "f1.path".
     */
    private static final String PATH_SUFFIX = ".path"; //$NON-NLS-1$

    /**
     * Appended to a field name to key the attachment's front-side resource URI in the reply, e.g.
     * "f1URI".
     */
    private static final String URI_SUFFIX = "URI"; //$NON-NLS-1$

    /**
     * Appended to a field name to key the attachment's Last-Modified header value in the reply,
     * e.g. "f1LastModified".
     */
    public static final String LAST_MODIFIED_SUFFIX = "LastModified"; //$NON-NLS-1$

    /**
     * Followed by a generated UUID to name each export directory, so concurrent exports under one
     * temp directory never share a folder.
     */
    private static final String EXPORT_PREFIX = "com.ibm.team.process.authoring.export."; //$NON-NLS-1$

    /**
     * Followed by a generated UUID to name each extraction directory, one per uploaded archive.
     */
    private static final String IMPORT_PREFIX = "com.ibm.team.process.authoring.import."; //$NON-NLS-1$

    /**
     * Mutable byte counts of one upload; the listener assigns the fields directly, and
     * checkUploadProgress reads them through the getters.
     */
    private static class ProgressInfo
    {
        private long bytesRead;

        private long contentLength;

        private String message = ""; //$NON-NLS-1$

        @SuppressWarnings("unused")
		private ProgressInfo(long bytesRead, long contentLength, int itemsRead)
        {
            this.bytesRead = bytesRead;
            this.contentLength = contentLength;
        }

        public long getBytesRead()
        {
            return bytesRead;
        }

        public long getContentLength()
        {
            return contentLength;
        }

        public String getMessage()
        {
            return message;
        }
    }

    /**
     * Non-static so it can reach fProgressInfos; commons-fileupload calls update while it reads
     * the request body, and post calls done or dispose once handling ends.
     */
    private class UploadProgressListener implements ProgressListener
    {
        private String uploadId;

        public UploadProgressListener(String uploadId)
        {
            this.uploadId = uploadId;
        }

        public void update(long bytesRead, long contentLength, int items)
        {
            // The entry is created on the first update, so a poll that arrives before any bytes
            // have been read gets 404 from checkUploadProgress.
            ProgressInfo info = fProgressInfos.get(uploadId);

            if (info == null)
            {
                info = new ProgressInfo(bytesRead, contentLength, items);
                fProgressInfos.put(uploadId, info);
            }
            else
            {
                // Existing entries are updated in place; the Hashtable holds the same object, so a
                // poll sees the new counts without another put.
                info.bytesRead = bytesRead;
                info.contentLength = contentLength;
            }
        }

        /**
         * Marks the upload complete by making bytesRead equal contentLength, which is exactly the
         * condition checkUploadProgress uses to remove the entry after reporting it once.
         */
        public void done()
        {
            ProgressInfo info = fProgressInfos.get(uploadId);

            if (info != null)
            {
                info.bytesRead = info.contentLength;
            }
        }

        /**
         * Called after a failed post so the entry is dropped at once and a later poll gets 404
         * instead of a stale partial count.
         */
        public void dispose()
        {
            fProgressInfos.remove(uploadId);
        }
    }

    /**
     * Keyed by uploadId; Hashtable synchronizes each call, which matters because update runs on
     * the uploading request's thread while checkUploadProgress runs on another request's thread.
     */
    protected Map<String, ProgressInfo> fProgressInfos = new Hashtable<String, ProgressInfo>();

    protected FileServiceResource(IJfsClientFactory jfsClientFactory)
    {
        super(jfsClientFactory);
    }

    /**
     * Error replies use the textarea wrapper with 500 in the JSON body; the HTTP status line is
     * not changed here.
     */
    private void writeException(HttpServletResponse response, String message) throws ProcessAuthoringException
    {
        writeResponse(response, message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    /**
     * A null message becomes an empty string; the status goes only into the JSON body, so the HTTP
     * status stays whatever the response already has.
     */
    public void writeResponse(HttpServletResponse response, String message, int status) throws ProcessAuthoringException
    {
        JSONObject json = new JSONObject();

        String jsonMessage = ""; //$NON-NLS-1$
        if (message != null)
        {
            jsonMessage = message;
        }
        json.put(JSON_MESSAGE, jsonMessage);
        json.put(JSON_STATUS, status);

        writeJSONWrapper(response, json.toString());
    }

    /**
     * Same JSON shape as writeResponse, but written through BaseResource.writeJSONResponse without
     * the textarea wrapper; export uses it for its bad-request reply.
     */
    protected void writeJSON(HttpServletResponse response, String message, int status) throws ProcessAuthoringException
    {
        JSONObject json = new JSONObject();

        String jsonMessage = ""; //$NON-NLS-1$
        if (message != null)
        {
            jsonMessage = message;
        }
        json.put(JSON_MESSAGE, jsonMessage);
        json.put(JSON_STATUS, status);

        BaseResource.writeJSONResponse(response, json);
    }

    /**
     * Return a JSON Object wrapped in a Textarea tag
     */
    private void writeJSONWrapper(HttpServletResponse response, String jsonString) throws ProcessAuthoringException
    {
        // Escaping the JSON keeps a "<" inside it from ending the textarea early; the writer is
        // closed afterwards, which ends the response body.
        response.setContentType(TEXT_HTML);
        try
        {
            response.getWriter().write(TEXT_AREA);
            response.getWriter().write(escapeHtml(jsonString));
            response.getWriter().write(ETEXT_AREA);
            response.getWriter().close();
        }
        catch (IOException e)
        {
            throw new ProcessAuthoringException(e);
        }
    }

    /**
     * null returns null. Only the five HTML-special characters change; for example, "a&b" becomes
     * "a&amp;b".
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
            case '&': sb.append("&amp;"); break; //$NON-NLS-1$
            case '<': sb.append("&lt;"); break; //$NON-NLS-1$
            case '>': sb.append("&gt;"); break; //$NON-NLS-1$
            case '"': sb.append("&quot;"); break; //$NON-NLS-1$
            // A single quote uses the numeric entity, so "it's" becomes "it&#39;s".
            case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @return the new import directory location, which might be the same as extractDir or a subdirectory of it
     */
    private File extractZipFile(File zipFile, File extractDir) throws IOException, ProcessAuthoringException
    {
        // mkdir creates only the last level, which is enough because both callers build extractDir
        // as a direct child of the temp directory. The zip is deleted in finally whether unzip
        // succeeds or throws, and the callers then write the next item into the same path.
        extractDir.mkdir();
        try
        {
            FileUtil.unzip(zipFile, extractDir, null);
            return findContentDir(extractDir);
        }
        finally
        {
            // no longer need the Zip file
            zipFile.delete();
        }
    }

    /**
     * Unwraps a single top-level folder: if the archive held only "practice/", the importer gets
     * extractDir/practice; two entries, or one plain file, leave extractDir itself. The
     * isDirectory guard matters because File.list returns null for a non-directory.
     */
    private File findContentDir(File extractDir)
    {
        if (extractDir.isDirectory())
        {
            String[] children = extractDir.list();
            if (children.length == 1)
            {
                File child = new File(extractDir, children[0]);
                if (child.isDirectory())
                {
                    return child;
                }
            }
        }
        return extractDir;
    }

    /**
     * Overridable hook; the default ignores context and uses the JVM's java.io.tmpdir.
     */
    protected File getTempDir(Object context)
    {
        return new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
    }

    /**
     * Writes each non-CSRF upload item to one temp zip, unpacks it into a fresh directory and
     * imports it into ownerUrl. Summaries are joined line by line and resource ids pile up across
     * all archives, while lastModified, the URL prefix and the private process description URL
     * keep the values of the last archive imported.
     */
    private Importer.ImportResult importPrivateResources(FileItemIterator iterator,
            AbstractProcessAuthoringJfsClient jfsClient, String ownerUrl, Object context)
        throws FileUploadException, IOException, ProcessAuthoringException
    {

        // First make sure user has write access to that ownerUrl.
        // We don't want to create the temp file if the access is denied.
        jfsClient.checkWrite(ownerUrl); // throws an ProcessAuthoringException
        // if access is denied.

        File tempDir = getTempDir(context);
        File tempArchive = File.createTempFile("com.ibm.team.process.authoring.upload.", ".zip", tempDir); //$NON-NLS-1$ //$NON-NLS-2$
        // deleteOnExit is a fallback in case the delete in the outer finally does not run.
        tempArchive.deleteOnExit();

        try
        {
            StringBuilder sb = new StringBuilder();
            String lastModified = null;
            List<String> importedResourceIdList = new ArrayList<String>();
            String resourceUrlPrefix = null;
            String importedPrivateProcessDescriptionUrl = null;
            while (iterator.hasNext())
            {
                FileItemStream stream = iterator.next();

                // Skip the CSRF token field; it is not an archive.
                if ("X-Jazz-CSRF-Prevent".equals(stream.getFieldName())) //$NON-NLS-1$
                {
                    continue;
                }

                InputStream in = stream.openStream();
                // Opening a FileOutputStream truncates the one shared temp archive for each item,
                // and extractZipFile deletes it after unpacking, so every archive is unpacked on
                // its own.
                FileOutputStream out = new FileOutputStream(tempArchive);
                try
                {
                    IOUtils.copy(in, out);
                }
                finally
                {
                    in.close();
                    out.close();
                }
                // A new UUID per item keeps each archive's extracted tree apart, so it can be
                // removed in the inner finally before the next item is read.
                File extractDir = new File(tempDir, IMPORT_PREFIX + EcoreUtil.generateUUID());
                try
                {
                    File contentDir = extractZipFile(tempArchive, extractDir);
                    if (contentDir != null)
                    {
                        boolean isPrivateProcessDescriptionImporting = true;
                        // An owner URL starting with the client's process description front-side
                        // URL clears the private flag passed to Importer; any other owner keeps it
                        // true.
                        if (ownerUrl.startsWith(jfsClient.getProcessDescriptionFrontSideURL()))
                        {
                            isPrivateProcessDescriptionImporting = false;
                        }

                        Importer importer = new Importer(jfsClient);
                        // The trailing false marks a non-shared import, against true in
                        // importSharedResources.
                        Importer.ImportResult result = importer.importResources(contentDir, ownerUrl, isPrivateProcessDescriptionImporting, false);
                        sb.append(result.getSummary()).append('\n');
                        importedResourceIdList.addAll(result.getResourceIdList());
                        resourceUrlPrefix = result.getResourceUrlPrefix();
                        // Overwritten per archive, so with two uploaded zips the reply carries the
                        // second one's lastModified and URLs.
                        lastModified = result.getLastModified();
                        importedPrivateProcessDescriptionUrl = result.getPrivateProcessDescriptionUrl();
                    }
                }
                finally
                {
                    // no longer need the extracted files
                    if (extractDir.exists() && extractDir.isDirectory())
                    {
                        try
                        {
                            // Cleaning comes first because File.delete removes only empty
                            // directories; failures are swallowed so cleanup never replaces the
                            // import's own result or exception.
                            FileUtils.cleanDirectory(extractDir);
                            extractDir.delete();
                        }
                        catch (Exception e)
                        {
                            // ignore
                        }
                    }
                }
            }
            Importer.ImportResult importResult = new Importer.ImportResult(lastModified, sb.toString());
            // The id list and URL prefix are attached only when some ids were imported; otherwise
            // the result keeps just lastModified and the joined summary.
            if (importedResourceIdList.size() != 0)
            {
                importResult.setResourceIdList(importedResourceIdList);
                importResult.setResourceUrlPrefix(resourceUrlPrefix);
            }
            if (importedPrivateProcessDescriptionUrl != null)
            {
                importResult.setPrivateProcessDescriptionUrl(importedPrivateProcessDescriptionUrl);
            }
            return importResult;
        }
        finally
        {
            // no longer need the archive file
            tempArchive.delete();
        }
    }

    /**
     * Runs the same upload, unzip and import loop as the private path, but it is guarded by the
     * shared-write license instead of a write check on an owner. It always imports into the
     * practice library's "shared" storage location and returns only the joined summaries and the
     * last lastModified.
     */
    private Importer.ImportResult importSharedResources(FileItemIterator iterator,
            AbstractProcessAuthoringJfsClient jfsClient, boolean isSharedProcessDescriptionImporting, Object context)
        throws FileUploadException, IOException, ProcessAuthoringException
    {
        // The shared-write license is checked before the temp file is created;
        // assertLicense throws if it is missing.
        jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.writeShared"); //$NON-NLS-1$
        // Then create the temp file and import to the location
        File tempDir = getTempDir(context);
        File tempArchive = File.createTempFile("com.ibm.team.process.authoring.upload.", ".zip", tempDir); //$NON-NLS-1$ //$NON-NLS-2$
        tempArchive.deleteOnExit();

        try
        {
            StringBuilder sb = new StringBuilder();
            String lastModified = null;
            while (iterator.hasNext() )
            {
                FileItemStream stream = iterator.next();

                // Skip the CSRF token field; it is not an archive.
                if ("X-Jazz-CSRF-Prevent".equals(stream.getFieldName())) //$NON-NLS-1$
                {
                    continue;
                }

                InputStream in = stream.openStream();
                FileOutputStream out = new FileOutputStream(tempArchive);
                try
                {
                    IOUtils.copy(in, out);
                }
                finally
                {
                    in.close();
                    out.close();
                }
                File extractDir = new File(tempDir, IMPORT_PREFIX + EcoreUtil.generateUUID());
                try
                {
                    File contentDir = extractZipFile(tempArchive, extractDir);
                    if (contentDir != null)
                    {
                        Importer importer = new Importer(jfsClient);
                        // Storage location of shared content: a library storage URL "X" becomes
                        // "X/shared".
                        String targetLibraryURI = jfsClient.getPracticeLibraryStorageURL() + '/' + "shared"; //$NON-NLS-1$
                        // The process description flag comes from the request, defaulting to true,
                        // and the trailing true marks a shared import.
                        Importer.ImportResult result = importer.importResources(contentDir, targetLibraryURI, isSharedProcessDescriptionImporting, true);
                        sb.append(result.getSummary()).append('\n');
                        lastModified = result.getLastModified();
                    }
                }
                finally
                {
                    // no longer need the extracted files
                    if (extractDir.exists() && extractDir.isDirectory())
                    {
                        try
                        {
                            FileUtils.cleanDirectory(extractDir);
                            extractDir.delete();
                        }
                        catch (Exception e)
                        {
                            // ignore
                        }
                    }
                }
            }
            return new Importer.ImportResult(lastModified, sb.toString());
        }
        finally
        {
            // no longer need the archive file
            tempArchive.delete();
        }
    }

    /**
     * Stores each upload item as an attachment of the practice named by practiceURL. For each
     * field name it records the content URL, the resource URI (field + "URI") and the
     * Last-Modified value (field + "LastModified") in the given map. Items whose explicit path
     * fails validation, or whose creation throws ProcessAuthoringException, are skipped and
     * described in the returned text; null means no warnings.
     */
    private String createAttachments(FileItemIterator iterator, HttpServletRequest request,
            AbstractProcessAuthoringJfsClient jfsClient, Map<String, String> uploadFileToContentURLMap)
        throws FileUploadException, IOException, ProcessAuthoringException
    {
        StringBuilder warnings = new StringBuilder();
        // The owner storage URI and its security context are worked out once and reused for every
        // item.
        String ownerURI = jfsClient.getURIConverter().toStorageURI(request.getParameter(FileServiceResource.PARAMETER_PRACTICE_URL));
        String securityContext = QueryHelper.getSecurityContext(ownerURI, jfsClient);

        while (iterator.hasNext())
        {
            FileItemStream stream = iterator.next();
            String path = request.getParameter(stream.getFieldName() + PATH_SUFFIX);
            String serviceUrl = request.getParameter(FileServiceResource.PARAMETER_SERVICE_URL);
            serviceUrl = serviceUrl == null ? "" : serviceUrl; //$NON-NLS-1$

            // Without an explicit path, the client file name is cut to its last segment after
            // turning backslashes into slashes, e.g. "C:\docs\a.png" becomes "a.png"; only
            // explicit paths go through Validation.
            if (path == null)
            {
                path = stream.getName();
                path = path.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
                int lastSlash = path.lastIndexOf('/');
                if (lastSlash != -1)
                {
                    path = path.substring(lastSlash + 1);
                }
            }
            else
            {
                // A non-null message rejects the path; a localized warning naming the file and
                // path is added, and the item's content is left unread as the loop moves on.
                String msg = Validation.validateAttachmentPath(path, ownerURI, jfsClient);
                if (msg != null)
                {
                    warnings.append(NLS.bind(Messages.getClientString("FileServiceResource.4"), stream.getName(), path)).append('\n'); //$NON-NLS-1$
                    continue;
                }
            }
            Map<String, String> responseHeaders = new HashMap<String, String>();
            InputStream is = stream.openStream();
            // Buffered to a temp file first because createAttachment takes the content length,
            // which tempFile.length() supplies once the stream has been copied.
            File tempFile = File.createTempFile("jtp", null); //$NON-NLS-1$
            FileOutputStream fileOut = new FileOutputStream(tempFile);
            try
            {
                IOUtils.copy(is, fileOut);
            }
            finally
            {
                try
                {
                    // is is set to null once closed, so the later finally closes only the
                    // FileInputStream, and only if it was opened.
                    is.close();
                    is = null;
                }
                catch (Exception e)
                {
                }
                try
                {
                    fileOut.close();
                }
                catch (Exception e)
                {
                }
            }
            try
            {
                is = new FileInputStream(tempFile);
                // responseHeaders is filled during the call and provides the Last-Modified value
                // stored below.
                AttachmentView view = jfsClient.createAttachment(path, serviceUrl, ownerURI, is, stream.getContentType(), tempFile.length(),
                        securityContext, responseHeaders);
                // Storage URIs from the view are turned back into front-side URIs before being
                // returned to the client.
                uploadFileToContentURLMap.put(stream.getFieldName(), jfsClient.getURIConverter().toFrontSideURI(view.getContentURI()));
                uploadFileToContentURLMap.put(stream.getFieldName() + URI_SUFFIX, jfsClient.getURIConverter().toFrontSideURI(view.getUri()));
                uploadFileToContentURLMap.put(stream.getFieldName() + LAST_MODIFIED_SUFFIX, responseHeaders.get("Last-Modified")); //$NON-NLS-1$
            }
            catch (ProcessAuthoringException e)
            {
                // Only ProcessAuthoringException becomes a warning, using its message or, failing
                // that, its toString; IOException and other errors propagate and fail the whole
                // post.
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                warnings.append(NLS.bind(Messages.getClientString("FileServiceResource.5"), stream.getName(), msg)).append('\n'); //$NON-NLS-1$
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (Exception e)
                    {
                        // Ignore
                    }
                }
                // The temp file is deleted in every case, after the input stream over it is
                // closed.
                tempFile.delete();
            }

        }

        if (warnings.length() > 0) // There were validation errors
        {
            return warnings.toString();
        }
        return null;
    }

    /**
     * Builds the client through the subclass and delegates; callers that already hold a client can
     * use the five-argument overload directly.
     */
    @Override
    public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException
    {
    	AbstractProcessAuthoringJfsClient jfsClient = this.createJfsClient(request, response, context);
    	post(relativeUri, request, response, context, jfsClient);
    }
    /**
     * The mode comes from the parameters: practiceURL selects attachments, otherwise ownerUrl
     * selects a private import, otherwise a shared import. Every outcome is answered in
     * textarea-wrapped JSON. The listener is marked done on success or on a license failure, and
     * disposed on any other exception.
     */
    public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException
    {
        String uploadId = request.getParameter(PARAMETER_UPLOAD_ID);
        String ownerUrl = request.getParameter(PARAMETER_OWNER_URL);
        String isSharedProcessDescriptionImportingStr = request.getParameter(PARAMETER_IS_SHARED_PD_IMPORT);
        String practiceURL = request.getParameter(PARAMETER_PRACTICE_URL);
        // The no-argument ServletFileUpload uses the streaming API, so items come straight from
        // the request in order and each must be read before the iterator moves past it.
        ServletFileUpload servletFileUpload = new ServletFileUpload();
        UploadProgressListener progressListener = new UploadProgressListener(uploadId);
        servletFileUpload.setProgressListener(progressListener);
        boolean success = true;
        try
        {
            FileItemIterator iterator = servletFileUpload.getItemIterator(request);
            // When "practiceURL" is set, the upload updates attachments and the
            // response includes the attachment URLs and a status message.
            // Otherwise resources are imported and the response carries the
            // import summary.

            String message = null;
            JSONObject json = new JSONObject();
            if (practiceURL != null)
            {
                String practiceId = HttpHelper.getResourceId(practiceURL);
                // Write access is checked on the practice's storage URL, built as the practice
                // storage base + "/" + the id taken from practiceURL, before any item is read.
                String practiceStorageUrl = jfsClient.getPracticeStorageURL() + '/' + practiceId;
                jfsClient.checkWrite(practiceStorageUrl); // throws an
                                                            // ProcessAuthoringException
                                                            // if access is
                                                            // denied.

                Map<String, String> uploadFileToContentURLMap = new HashMap<String, String>();
                message = createAttachments(iterator, request, jfsClient, uploadFileToContentURLMap);
                // The field-keyed URLs become top-level JSON members next to message and status.
                json.putAll(uploadFileToContentURLMap);
            }
            else
            {
            	Importer.ImportResult result;
                if (ownerUrl != null) // import private resources
                {
                    result = importPrivateResources(iterator, jfsClient, ownerUrl, context);
                    
                    if (result.getResourceIdList().size() != 0)
                    {
                        json.put(JSON_RESOURCE_COUNT, result.getResourceIdList().size());
                        json.put(JSON_RESOURCE_URL_PREFIX, result.getResourceUrlPrefix());
                        // put the id list as a single string
                        String resourceIdString = ""; //$NON-NLS-1$
                        // Joins ids with ":" and no trailing separator: [a, b, c] gives "a:b:c",
                        // and a single id gives just that id.
                        for (int i = 0; i < result.getResourceIdList().size(); i++)
                        {
                            if (i != result.getResourceIdList().size() - 1)
                            {
                                resourceIdString += (String) result.getResourceIdList().get(i) + ":"; //$NON-NLS-1$
                            }
                            else
                                resourceIdString += (String) result.getResourceIdList().get(i);
                        }

                        json.put(JSON_RESOURCE_IDS, resourceIdString);
                    }
                    
                }
                else
                // import shared resources
                {
                    boolean isSharedProcessDescriptionImporting = true;
                    // Blank or missing keeps the default true; "false" or "no" gives false and
                    // "TRUE" gives true.
                    if (isSharedProcessDescriptionImportingStr != null && !isSharedProcessDescriptionImportingStr.trim().isEmpty())
                    {
                        isSharedProcessDescriptionImporting = Boolean.parseBoolean(isSharedProcessDescriptionImportingStr);
                    }
                    result = importSharedResources(iterator, jfsClient, isSharedProcessDescriptionImporting, context);
                }
                if (result.getLastModified() != null)
                {
                    json.put(JSON_LAST_MODIFIED, result.getLastModified());
                }
                
                if (result.getPrivateProcessDescriptionUrl() != null)
                {
                    json.put(JSON_PRIVATE_PROCESS_DESCRIPTION_URL, result.getPrivateProcessDescriptionUrl());
                }
                message = escapeHtml(result.getSummary());
                // The summary is escaped here and the whole JSON is escaped again in
                // writeJSONWrapper. A summary "a<b" becomes "<pre>a&lt;b</pre>" in the JSON, so
                // after the client decodes the textarea once, the message is still HTML with the
                // summary shown as literal text.
                message = "<pre>"+message+"</pre>"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Attachment mode with no warnings returns null, so the message becomes an empty
            // string.
            if(message == null){
            	message = ""; //$NON-NLS-1$
            }
            json.put(JSON_MESSAGE, message);
            json.put(JSON_STATUS, HttpServletResponse.SC_OK);

            writeJSONWrapper(response, json.toString());
        }
        catch (LicenseException e)
        {
            // format exception message separately because message has an
            // arbitrary format and cannot be localized
            writeResponse(response, e.getMessage(), e.getStatusCode());
            // success stays true here, so the finally calls done rather than dispose, and the
            // status from the license exception goes out in the JSON body.
            return;
        }
        catch (Exception e)
        {
            // Setting success to false makes the finally dispose the progress entry; a null
            // exception message is replaced by a localized default before the 500 textarea reply.
            success = false;
            String msg = e.getMessage() != null ? e.getMessage() : Messages.getClientString("FileServiceResource.3"); //$NON-NLS-1$
            writeException(response, msg);
            return;
        }
        finally
        {
            if (success)
            {
                progressListener.done();
            }
            else
            {
                progressListener.dispose();
            }
        }
    }

    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException
    {
        // relativeUri is expected with a leading slash: "/export".split("/") gives ["", "export"],
        // so segments[1] is the command. Anything else, including extra segments, gets 405 with no
        // body.
        String[] segments = relativeUri.split("/"); //$NON-NLS-1$
        if (segments.length == 2)
        {
            String segment = segments[1];
            if (segment.equals("checkUploadProgress")) //$NON-NLS-1$
            {
                checkUploadProgress(request, response, context);
                return;
            }
            else if (segment.equals("export")) //$NON-NLS-1$
            {
                export(request, response, context);
                return;
            }
        }

        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /**
     * Maps the front-side URI to a resource type; only types 1 and 3 are exported, and any other
     * type gets a 400 JSON reply without the textarea wrapper. The client is created before the
     * type is checked.
     */
    private void export(HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException
    {
        String uri = request.getParameter(PARAMETER_URI);
        AbstractProcessAuthoringJfsClient jfsClient = this.createJfsClient(request, response, context);
        IURIConverter uriConverter = jfsClient.getURIConverter();
        int resourceType = uriConverter.getResourceTypeFromFrontSideURL(uri);
        // only these resource types can be exported
        switch (resourceType)
        {
        case 1:
        case 3:
            export(uri, resourceType, request, response, context, jfsClient);
            break;
        default:
            writeJSON(response, Messages.getClientString("FileServiceResource.1"), HttpServletResponse.SC_BAD_REQUEST); //$NON-NLS-1$
            break;
        }
    }
    
    @Override
    protected abstract AbstractProcessAuthoringJfsClient createJfsClient(HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException;

    /**
     * Exports into a fresh UUID-named directory, zips it into a temp archive and streams that
     * archive as the response body; the finally removes both the directory and the archive whether
     * or not the export succeeded.
     */
    private void export(String frontSidePracticeUrl, int resourceType, HttpServletRequest request, HttpServletResponse response, Object context,
                                AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException
    {
        
        File tempDir = getTempDir(context);
        File exportDir = new File(tempDir, EXPORT_PREFIX + EcoreUtil.generateUUID());
        File tempArchive = null;
        try
        {
            exportDir.mkdirs();
            Exporter exporter = new Exporter(jfsClient);
            String practiceId = Exporter.getResourceId(frontSidePracticeUrl);
            // The returned title becomes the base name of the downloaded zip.
            String title = exporter.export(practiceId, resourceType, exportDir);

            try
            {
                tempArchive = File.createTempFile("com.ibm.team.process.authoring.export.", ".zip", tempDir); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (IOException e)
            {
                // If the archive cannot be created, a 500 textarea reply is written and the method
                // returns; the finally still removes exportDir.
                writeException(response, Messages.getClientString("FileServiceResource.2")); //$NON-NLS-1$
                return;
            }

            tempArchive.deleteOnExit();

            try
            {
                FileUtil.createZip(exportDir, tempArchive);
            }
            catch (IOException e)
            {
                throw new ProcessAuthoringException(e);
            }

            response.setStatus(HttpServletResponse.SC_OK);

            // The file name in the Content-disposition header is encoded
            // differently depending on the browser.
            String agent = request.getHeader("USER-AGENT"); //$NON-NLS-1$
            // MSIE gets the percent-encoded title in the plain filename parameter. Other agents
            // containing "Mozilla" get the filename* form with ".zip" encoded as well, so "My
            // Plan" becomes "My+Plan.zip" because URLEncoder turns spaces into "+". All remaining
            // agents get the raw title.
            if (null != agent && -1 != agent.indexOf("MSIE")) { //$NON-NLS-1$
                // IE header
                String newTitle = URLEncoder.encode(title, "UTF-8"); //$NON-NLS-1$
                response.setHeader("Content-disposition", NLS.bind("application; filename=\"{0}.zip\"", newTitle)); //$NON-NLS-1$
                
            } else if (null != agent && -1 != agent.indexOf("Mozilla")) { //$NON-NLS-1$
                StringBuilder disposition = new StringBuilder("application"); //$NON-NLS-1$
                disposition.append("; filename*=utf-8''"); //$NON-NLS-1$
                String name = URLEncoder.encode(title + ".zip", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                disposition.append(name);
                response.setHeader("Content-disposition", disposition.toString());
            } else {
                // Normal Header
            	response.setHeader("Content-disposition", NLS.bind("application; filename=\"{0}.zip\"", title)); //$NON-NLS-1$ 
            }
            response.setHeader("Content-Type:", "application/force-download"); //$NON-NLS-1$ //$NON-NLS-2$
            // The length is taken from the finished archive, so the header is set before any body
            // byte is written.
            response.setContentLength((int) tempArchive.length());
            try
            {
                ServletOutputStream ostream = response.getOutputStream();
                // Now write the resulting archive file to the output stream
                BufferedInputStream istream = new BufferedInputStream(new FileInputStream(tempArchive));
                try
                {
                    // Copies in 8192-byte chunks, writing only numBytesRead bytes of each read
                    // because the last chunk is usually shorter than the buffer.
                    byte[] bytes = new byte[8192];
                    int numBytesRead;
                    while ((numBytesRead = istream.read(bytes)) != -1)
                    {
                        ostream.write(bytes, 0, numBytesRead);
                    }
                }
                finally
                {
                    // Flushing before close pushes buffered bytes to the client; the file stream
                    // is closed last.
                    ostream.flush();
                    ostream.close();
                    istream.close();
                }
            }
            catch (Exception e)
            {
                throw new ProcessAuthoringException(e);
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new ProcessAuthoringException(uee);
        }
        finally
        {

            if (exportDir.exists())
            {
                try
                {
                    // deleteDirectory removes the tree recursively; failures are ignored so they
                    // never replace the export's own outcome.
                    FileUtils.deleteDirectory(exportDir);
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
            if (tempArchive != null && tempArchive.exists())
            {
                tempArchive.delete();
            }
        }
    }

    /**
     * Replies with plain JSON: 400 with a localized message when uploadId is missing, 404 with an
     * empty object when no entry exists, and otherwise 200 with uploadedBytes, size and message.
     */
    private void checkUploadProgress(HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException
    {
        String uploadId = request.getParameter(PARAMETER_UPLOAD_ID);
        JSONObject json = new JSONObject();

        if (uploadId == null)
        {
            json.put(JSON_MESSAGE, Messages.getClientString("FileServiceResource.0")); //$NON-NLS-1$
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
        // Hashtable does not accept null keys
        ProgressInfo info = uploadId == null ? null : fProgressInfos.get(uploadId);

        if (info != null)
        {
            response.setStatus(HttpServletResponse.SC_OK);
            long uploadedBytes = info.getBytesRead();
            long size = info.getContentLength();
            json.put("uploadedBytes", uploadedBytes); //$NON-NLS-1$
            json.put("size", size); //$NON-NLS-1$
            json.put(JSON_MESSAGE, info.getMessage());

            // A finished upload, e.g. 5000 of 5000 bytes after done(), is reported once and then
            // removed, so the next poll gets 404. When the library reports the length as unknown
            // (-1), only done() makes the two counts equal.
            if (uploadedBytes == size)
            {
                fProgressInfos.remove(uploadId);
            }
        }
        else if (uploadId != null)
        {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
        response.setContentType("application/json"); //$NON-NLS-1$
        try
        {
            response.getWriter().write(json.toString());
        }
        catch (IOException e)
        {
            throw new ProcessAuthoringException(e);
        }
    }
}
