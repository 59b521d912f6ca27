/*
 * Serves multipart uploads and process exports over HTTP. A POST either attaches files to a
 * practice or imports zip archives into a process area, a process description or the shared
 * library. A GET starts an export, reports progress or streams a finished archive. doPost picks an
 * action type and a description owner, then either calls post directly or goes through
 * doOperationWithPermissionCheck, where the action from createResourceAction calls performPost and
 * so post. With the nowait parameter, long work runs on a background thread, and its result is
 * kept as JSON in an IProgressInfo from progressInfoManager, which clients poll through
 * checkProgress and, for exports, fetch through export/<id>.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.common.utils.LicenseException;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringServiceContext;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.Exporter;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.IProgressInfo;
import com.ibm.team.process.internal.authoring.service.utils.IURIConverter;
import com.ibm.team.process.internal.authoring.service.utils.Importer;
import com.ibm.team.process.internal.authoring.service.utils.Importer.ImportException;
import com.ibm.team.process.internal.authoring.service.utils.Importer.ImportResult;
import com.ibm.team.process.internal.authoring.service.utils.InThreadHttpServletRequest;
import com.ibm.team.process.internal.authoring.service.utils.InThreadHttpServletResponse;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.ProgressInfoManager;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.Validation;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.StackUtil;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.FileEntity;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Uses the JfsClientFactory singleton; the only instance state is the progress manager, so
 * per-request data lives in locals and in progress records.
 */
public class FileServiceResource extends AuthoringResource {

	protected static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(FileServiceResource.class));
	
	/**
	 * Query parameter naming the progress record that holds upload progress and, later, the import
	 * result; checkProgress reads the same parameter to report them.
	 */
	public final static String PARAMETER_UPLOAD_ID = "uploadId"; //$NON-NLS-1$
	public final static String PARAMETER_OWNER_URL = "ownerUrl"; //$NON-NLS-1$
	/**
	 * Read with Boolean.parseBoolean, so only the text true, in any case, enables it, and a
	 * missing value means false.
	 */
	public final static String PARAMETER_IS_SHARED_PD_IMPORT = "isSharedProcessDescriptionImporting"; //$NON-NLS-1$
	public final static String PARAMETER_PRACTICE_URL = "practiceURL"; //$NON-NLS-1$
	public final static String PARAMETER_URI = "uri"; //$NON-NLS-1$
	public static final String PARAMETER_SERVICE_URL = "service"; //$NON-NLS-1$
	/**
	 * Migration during import runs unless this parameter is the text true, ignoring case.
	 */
	public final static String PARAMETER_SKIP_MIGRATE = "skipMigration"; //$NON-NLS-1$
	
	/**
	 * When true, imports and exports run on a background thread and the request is answered at
	 * once with 202.
	 */
	private static final String PARAMETER_NO_WAIT = "nowait"; //$NON-NLS-1$
	
	/**
	 * Keys of the JSON results written by doImport and doExport and read back by the progress and
	 * archive endpoints; in an export result, a message key marks a failure.
	 */
	public static final String JSON_STATUS = "status"; //$NON-NLS-1$
	public static final String JSON_MESSAGE = "message"; //$NON-NLS-1$
	public static final String JSON_LAST_MODIFIED = "lastModified"; //$NON-NLS-1$
	public static final String JSON_RESOURCE_COUNT = "resourceCount"; //$NON-NLS-1$
	public static final String JSON_RESOURCE_URL_PREFIX = "resourceUrlPrefix"; //$NON-NLS-1$
	public static final String JSON_RESOURCE_IDS = "resourceIds"; //$NON-NLS-1$
	public static final String JSON_PRIVATE_PROCESS_DESCRIPTION_URL = "privateProcessDescriptionUrl"; //$NON-NLS-1$
	/**
	 * Export result keys: archivePath names the local zip, contentUrl its copy in content storage
	 * when clustered, and exportId the id returned to a nowait client.
	 */
	private static final String JSON_TITLE = "title"; //$NON-NLS-1$
	private static final String JSON_CONTENT_URL = "contentUrl"; //$NON-NLS-1$
	private static final String JSON_ARCHIVE_PATH = "archivePath"; //$NON-NLS-1$
	private static final String JSON_EXPORT_ID = "exportId"; //$NON-NLS-1$
	private static final String JSON_ERROR_MESSAGE = "errorMessage"; //$NON-NLS-1$

	private static final String TEXT_HTML = "text/html"; //$NON-NLS-1$
	
	/**
	 * Every body written through writeJSONWrapper is placed between these two tags.
	 */
	public static final String TEXT_AREA = "<textarea>"; //$NON-NLS-1$
	public static final String ETEXT_AREA = "</textarea>"; //$NON-NLS-1$

	
	/**
	 * Joined to an upload field name: fieldName plus .path is the query parameter holding the
	 * attachment path, and fieldName plus URI or LastModified are extra keys in the attachment
	 * result map.
	 */
	private static final String PATH_SUFFIX = ".path"; //$NON-NLS-1$
	private static final String URI_SUFFIX = "URI"; //$NON-NLS-1$
	public static final String LAST_MODIFIED_SUFFIX = "LastModified"; //$NON-NLS-1$
	
	/**
	 * Prefixes of temp directory and file names, followed by the progress operation id and a dot,
	 * so the files of each operation can be told apart in the shared temp directory.
	 */
	public static final String IMPORT_PREFIX = "com.ibm.team.process.authoring.import."; //$NON-NLS-1$
	public static final String UPLOAD_PREFIX = "com.ibm.team.process.authoring.upload."; //$NON-NLS-1$
	
	/**
	 * Prefix of the resource name that doExport gives the archive copy it uploads to content
	 * storage, followed by the operation id.
	 */
	public static final String TEMP_ARCHIVE_PREFIX = "temp_archive_bf0EUG-EEeGUq8KOIWn4EQ"; //$NON-NLS-1$
	
	/**
	 * Set through setProgressInfoManager and used by every upload, import, export and progress
	 * request; it must be set before the first request, as nothing here checks it for null.
	 */
	private ProgressInfoManager progressInfoManager;

	/**
	 * Commons FileUpload listener that mirrors the bytes read from the request into an
	 * IProgressInfo registered under the client's upload id; post passes the same record to
	 * doImport, which later stores the final result in it.
	 */
	private class UploadProgressListener implements ProgressListener {
		
		private IProgressInfo progressInfo;

		public UploadProgressListener(String uploadId)throws TeamRepositoryException {
			// A failure to create the record surfaces as TeamRepositoryException, which post turns
			// into ProcessAuthoringException before any part of the body is read.
			this.progressInfo =  progressInfoManager.createProgressInfo(uploadId, Messages.getClientString("FileServiceResource.6")); //$NON-NLS-1$
		}
		
		public IProgressInfo getProgressInfo(){
			return progressInfo;
		}
		
		public void update(long bytesRead, long contentLength, int items){
			// The 100L factor forces long arithmetic, so large uploads do not overflow; for 512 of
			// 1024 bytes the division gives 50. A result of 100 is capped at 99 because
			// checkUploadProgress treats 100 as finished and then parses the stored message as the
			// final JSON result.
			int percentage = Math.round(100L * bytesRead / contentLength);
			if (percentage == 100){
				percentage = 99;
			}
			// A failed progress write is only logged, so the upload stream is never aborted by it.
			try {
				progressInfo.setPercentage(percentage);
			} catch (TeamRepositoryException e) {
				logger.error(e.toString(), e);
			}
		}
		
		/**
		 * Marks the upload finished; post calls it once the attachment step ended without a
		 * generic error.
		 */
		public void done(){
			try {
				progressInfo.setPercentage(100);
			} catch (TeamRepositoryException e) {
				logger.error(e.toString(), e);
			}
		}
		
		/**
		 * Releases the record when attaching failed, so no finished progress is left behind for
		 * polling.
		 */
		public void dispose(){
			try {
				progressInfo.dispose();
			} catch (TeamRepositoryException e) {
				logger.error(e.toString(), e);
			}
		}
	}
	
	public FileServiceResource() {
	    super(JfsClientFactory.INSTANCE);
	}
	
	public void setProgressInfoManager(ProgressInfoManager progressInfoManager) {
		this.progressInfoManager = progressInfoManager;
	}

	/**
	 * Puts status 500 into the JSON body only; the HTTP status of the response is not changed
	 * here.
	 */
	private void writeException(HttpServletResponse response, String message) throws ProcessAuthoringException{
		writeResponse(response, message, 500);
	}

	/**
	 * Builds a body of message and status, with a null message turned into an empty string, and
	 * writes it through writeJSONWrapper; the status goes into the body, not into the HTTP status
	 * line.
	 */
	public void writeResponse(HttpServletResponse response, String message, int status) throws ProcessAuthoringException{
		JSONObject json = new JSONObject();
		String jsonMessage = ""; //$NON-NLS-1$
		if (message != null) {
		    jsonMessage = message;
		}
		json.put("message", jsonMessage); //$NON-NLS-1$
		json.put("status", status); //$NON-NLS-1$
		
		writeJSONWrapper(response, json.toString());
	}

	/**
	 * Same body as writeResponse, but written by BaseResource.writeJSONResponse without the
	 * textarea wrapper.
	 */
	protected void writeJSON(HttpServletResponse response, String message, int status) throws ProcessAuthoringException{
		JSONObject json = new JSONObject();
		String jsonMessage = ""; //$NON-NLS-1$
		if (message != null) {
		    jsonMessage = message;
		}
		json.put(JSON_MESSAGE, jsonMessage);
		json.put(JSON_STATUS, status);
		BaseResource.writeJSONResponse(response, json);
	}
	
	/**
	 * Sends the JSON as text/html between textarea tags and then closes the writer, so nothing
	 * more can be written to this response afterwards.
	 */
	private void writeJSONWrapper(HttpServletResponse response, String jsonString) throws ProcessAuthoringException{
		response.setContentType(TEXT_HTML);
		try {
			response.getWriter().write(TEXT_AREA);
			response.getWriter().write(jsonString);
			response.getWriter().write(ETEXT_AREA);
			response.getWriter().close();
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * The context must be an IServiceContext; the directory is the content service's temporary
	 * path, shared by uploads, imports and exports.
	 */
	protected File getTempDir(Object context) {
	    return new File(((IContentService)((IServiceContext)context).getPeerService(IContentService.class)).getTemporaryDirectoryPath());
	}
	
	/**
	 * Extracts each uploaded zip into its own directory and imports it under ownerJpi, merging the
	 * results. Counts, exceptions and resource ids accumulate, while lastModified,
	 * resourceUrlPrefix and the private description URL keep the value from the last archive that
	 * extracted.
	 */
	private ImportResult importPrivateResources(List<File> uploadedFiles, AbstractProcessAuthoringJfsClient jfsClient, String ownerJpi, Object context, boolean migrate, IProgressInfo progressInfo) throws FileUploadException, IOException, ProcessAuthoringException {
  
	    File tempDir = getTempDir(context);

	    List<ImportException> exceptions = new ArrayList<ImportException>();
	    int successCount = 0;
	    String lastModified = null;
	    List<String> importedResourceIdList = new ArrayList<String>();
	    String resourceUrlPrefix = null;
	    String importedPrivateProcessDescriptionUrl = null;
	    int numberOfImportedProcessDescriptions = 0;
        int numberOfImportedPractices = 0;
	    for (File tempArchive : uploadedFiles){
	    	// The UUID keeps the directory unique even when several archives share one operation
	    	// id.
	    	File extractDir = new File(tempDir, new StringBuilder(IMPORT_PREFIX).append(progressInfo.getOperationId()).append('.').append(EcoreUtil.generateUUID()).toString());
	        File contentDir = Importer.extractZipFile(tempArchive, extractDir);
	        // An archive that extracts to nothing is skipped and adds nothing to the counts or
	        // errors.
	        if (contentDir != null){
	            boolean isPrivateProcessDescriptionImporting = true;
	            // Private description import applies unless the owner is itself a process
	            // description.
	            if(jfsClient.isProcessDescription(ownerJpi)){
	                isPrivateProcessDescriptionImporting = false;
	            }
	            Importer importer = new Importer(jfsClient);
	            ImportResult result = importer.importResources(contentDir, ownerJpi, isPrivateProcessDescriptionImporting, false, false, migrate);
	            exceptions.addAll(result.getExceptions());
	            successCount += result.getSuccessCount();
	            importedResourceIdList.addAll(result.getResourceIdList());
	            resourceUrlPrefix = result.getResourceUrlPrefix();
	            lastModified = result.getLastModified();
	            importedPrivateProcessDescriptionUrl = result.getPrivateProcessDescriptionUrl();
                numberOfImportedPractices += result.getNumberOfImportedPractices();
                numberOfImportedProcessDescriptions += result.getNumberOfImportedProcessDescription();
	        }
	    }
	    ImportResult importResult = new ImportResult();
	    // An empty exception list is replaced by the immutable empty list, so callers must not add
	    // to it.
	    if (exceptions.isEmpty()){
	        exceptions = Collections.emptyList();
	    }
	    importResult.setExceptions(exceptions);
	    importResult.setSuccessCount(successCount);
	    importResult.setLastModified(lastModified);
	    // Resource ids and their URL prefix are set only when at least one id was imported;
	    // doImport reports them only in that case too.
	    if(importedResourceIdList.size() != 0){
	        importResult.setResourceIdList(importedResourceIdList);
	        importResult.setResourceUrlPrefix(resourceUrlPrefix);
	    }
	    if(importedPrivateProcessDescriptionUrl != null){
	        importResult.setPrivateProcessDescriptionUrl(importedPrivateProcessDescriptionUrl);
	    }
        importResult.setNumberOfImportedPractices(numberOfImportedPractices);
        importResult.setNumberOfImportedProcessDescription(numberOfImportedProcessDescriptions);
	    return importResult;
	}
	
	/**
	 * Copies every file part of the multipart stream to a temp zip and returns the files in
	 * request order; callers check permission first, because this is where the request body is
	 * read.
	 */
	private List<File> saveUploadedFiles(FileItemIterator iterator, Object context, IProgressInfo progressInfo) throws ProcessAuthoringException {
		try {
		    File tempDir = getTempDir(context);
		
			List<File> uploadedFiles = new ArrayList<File>();
			while (iterator.hasNext()) {
			    FileItemStream stream = iterator.next();
			    // The CSRF token part and plain form fields are skipped, so only file parts become
			    // archives.
			    if ("X-Jazz-CSRF-Prevent".equals(stream.getFieldName()) || stream.isFormField()) { //$NON-NLS-1$
				    continue;
				}
	
				InputStream in = stream.openStream();
				// createTempFile adds a random part between the prefix and .zip, so two uploads
				// with one operation id still get distinct files; deleteOnExit removes leftovers
				// when the JVM stops.
				File tempArchive = File.createTempFile(new StringBuilder(UPLOAD_PREFIX).append(progressInfo.getOperationId()).append('.').toString(), ".zip", tempDir); //$NON-NLS-1$
				tempArchive.deleteOnExit();
				FileOutputStream out = new FileOutputStream(tempArchive);
				// Both streams are closed even when the copy fails, and that failure then aborts
				// the whole upload.
				try {
				    IOUtils.copy(in, out);
				} finally {
				    in.close();
				    out.close();
				}
				uploadedFiles.add(tempArchive);
			}
			return uploadedFiles;
		} catch (FileNotFoundException e) {
			throw new ProcessAuthoringException(e);
		} catch (FileUploadException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}		
	}
	
    /**
     * Imports each uploaded zip into the shared area of the practice library, summing counts and
     * exceptions; unlike the private variant it gathers no resource ids or private description
     * URL, and lastModified comes from the last archive that extracted.
     */
    private ImportResult importSharedResources(List<File> uploadedFiles, AbstractProcessAuthoringJfsClient jfsClient, boolean isSharedProcessDescriptionImporting, Object context, boolean migrate, IProgressInfo progressInfo) throws IOException, ProcessAuthoringException {
	   
        File tempDir = getTempDir(context);
		List<ImportException> exceptions = new ArrayList<ImportException>();
		int successCount = 0;
		String lastModified = null;
		int numberOfImportedProcessDescriptions = 0;
	    int numberOfImportedPractices = 0;
	    
		for (File tempArchive : uploadedFiles){
			File extractDir = new File(tempDir, new StringBuilder(IMPORT_PREFIX).append(progressInfo.getOperationId()).append('.').append(EcoreUtil.generateUUID()).toString());
			File contentDir = Importer.extractZipFile(tempArchive, extractDir);
			if (contentDir != null){
				Importer importer = new Importer(jfsClient);
				// The target is the library storage URL followed by /shared.
				String targetLibraryURI = new StringBuilder(String.valueOf(jfsClient.getPracticeLibraryStorageURL())).append('/').append("shared").toString(); //$NON-NLS-1$
				// Unlike the private import, the fourth flag is true here; migrate and the shared
				// description flag come from the request.
				ImportResult result = importer.importResources(contentDir, targetLibraryURI, isSharedProcessDescriptionImporting, true, false, migrate);
				exceptions.addAll(result.getExceptions());
				successCount += result.getSuccessCount();
				lastModified = result.getLastModified();
				numberOfImportedPractices += result.getNumberOfImportedPractices();
				numberOfImportedProcessDescriptions += result.getNumberOfImportedProcessDescription();
			}
		}
		ImportResult importResult = new ImportResult();
		if (exceptions.isEmpty()){
			exceptions = Collections.emptyList();
		}
		importResult.setExceptions(exceptions);
		importResult.setSuccessCount(successCount);
		importResult.setLastModified(lastModified);
		importResult.setNumberOfImportedPractices(numberOfImportedPractices);
        importResult.setNumberOfImportedProcessDescription(numberOfImportedProcessDescriptions);
		return importResult;
	}

	/**
	 * Creates one attachment per file part under the practice named by practiceURL and fills the
	 * map with the new URLs. Problems with single files become warning lines, which are returned
	 * joined by newlines, or null when there are none.
	 */
	private String createAttachments(FileItemIterator iterator, HttpServletRequest request, AbstractProcessAuthoringJfsClient jfsClient,  Map<String, String> uploadFileToContentURLMap) throws FileUploadException, IOException, ProcessAuthoringException {

	    StringBuilder warnings = new StringBuilder();
	    
		String ownerURI = jfsClient.getURIConverter().toStorageURI(request.getParameter(PARAMETER_PRACTICE_URL));
		
		// The security context is looked up once for the owner and reused for every attachment.
		String securityContext = QueryHelper.getSecurityContext(ownerURI, jfsClient);
		while (iterator.hasNext()) {
		    FileItemStream stream = iterator.next();
		    if (stream.isFormField()) {
			    continue;
			}
			// A per-field path parameter, if present, sets the attachment path; otherwise the
			// uploaded file name is used.
			String path = request.getParameter(stream.getFieldName() + PATH_SUFFIX);
			String serviceUrl = request.getParameter(PARAMETER_SERVICE_URL);
			serviceUrl = serviceUrl == null ? "" : serviceUrl; //$NON-NLS-1$
			// Only the last path element is kept: an uploaded name dir\sub\a.png becomes
			// dir/sub/a.png and then a.png.
			if (path == null) {
				path = stream.getName();
				// normalize backslashes and keep only the file name
				path = path.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
				int id = path.lastIndexOf('/');
				if (id != -1) {
					path = path.substring(id + 1);
				}
				
			}
			else {
				// A supplied path that fails validation adds a warning and skips the part, so
				// nothing is created for it.
				String msg = Validation.validateAttachmentPath(path);
				if (msg != null) {
					warnings.append(NLS.bind(Messages.getClientString("FileServiceResource.4"), stream.getName(), path)).append('\n'); //$NON-NLS-1$
					continue;
				}
			}
			Map<String, String> responseHeaders = new HashMap<String, String>();
			InputStream is = stream.openStream();
			// The part is buffered in the default temp directory so its exact length can be passed
			// to createAttachment; the finally below deletes the file.
			File tempFile = File.createTempFile("jtp", null); //$NON-NLS-1$
			FileOutputStream fileOut = new FileOutputStream(tempFile);
			try {
				IOUtils.copy(is, fileOut);
			} finally {
				try {
					is.close();
				} catch (Exception e) {}
				try {
					fileOut.close();
				} catch (Exception e) {}
			}
			
			try {
				is = new FileInputStream(tempFile);
				// createAttachment fills responseHeaders, which supplies the Last-Modified value
				// stored below.
				AttachmentView view = jfsClient.createAttachment(path, serviceUrl, ownerURI, is, stream.getContentType(), tempFile.length(), securityContext, responseHeaders);
				
				// For a field named file1 the map gets file1 with the content URL, file1URI with
				// the attachment URI and file1LastModified, with both URLs converted to front-side
				// form.
				uploadFileToContentURLMap.put(stream.getFieldName(), jfsClient.getURIConverter().toFrontSideURI(view.getContentURI()));
				uploadFileToContentURLMap.put(stream.getFieldName() + URI_SUFFIX, jfsClient.getURIConverter().toFrontSideURI(view.getUri()));
				uploadFileToContentURLMap.put(stream.getFieldName() + LAST_MODIFIED_SUFFIX, responseHeaders.get("Last-Modified")); //$NON-NLS-1$
			} 
			catch(ProcessAuthoringException e) {
			    // Only a ProcessAuthoringException becomes a warning, and the loop goes on; other
			    // failures propagate to post, which answers with an error.
			    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				warnings.append(NLS.bind(Messages.getClientString("FileServiceResource.5"), stream.getName(), msg)).append('\n'); //$NON-NLS-1$
			}
			finally {
				if (is != null){
					try {
						is.close();
					}catch(Exception e){}
				}
				tempFile.delete();
			}
		}
		if (warnings.length() > 0) {
			return warnings.toString();
		}
		return null;
	}

	
	/**
	 * Returns the last segment of a slash-separated URL: a/b/_id gives _id, while a value without
	 * any slash gives null.
	 */
	private String getResourceId(String url){
		if(url != null){
			String[] segments = url.split("/"); //$NON-NLS-1$
			if(segments.length > 1){
				return segments[segments.length-1];
			} 
		}
		return null;
	}
	
	/**
	 * Decides how a POST is authorized. Members of JazzAdmins go straight to post. Otherwise the
	 * action type comes from practiceURL or ownerURL, and if the target belongs to a private
	 * description owner that is not a practice library, the upload runs through
	 * doOperationWithPermissionCheck; every other case calls post directly.
	 */
	@Override
	public void doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		
		String practiceURL = request.getParameter(PARAMETER_PRACTICE_URL);
		// practiceURL takes priority over ownerURL when both are present.
		String practiceId = getResourceId(practiceURL);
		String ownerURL = request.getParameter(PARAMETER_OWNER_URL);
		ActionType actionType = null;
		
		// allow jazz admin write if possible
		if(request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
			post(relativeUri, request, response, context, jfsClient);
			return;
		}
		String descriptionOwnerURI = null;
		if(practiceId != null){
			actionType = ActionType.POST_ATTACHMENT;
			HierarchyView hierarchy = QueryHelper.getPracticeHierarchy(practiceId, jfsClient);
			if(hierarchy != null){
				// A shared hierarchy, or one owned by a practice library, leaves
				// descriptionOwnerURI null and so skips the permission check.
				if(!hierarchy.isShared() && hierarchy.getDescriptionOwner() != null && !jfsClient.isPracticeLibrary(hierarchy.getDescriptionOwner())){
					descriptionOwnerURI = hierarchy.getDescriptionOwner();
				}
			}
		} else if(ownerURL != null){
			// An owner under the process description URL is a description; anything else is
			// treated as a process area, whose URL itself becomes the description owner.
			if(ownerURL.startsWith(jfsClient.getProcessDescriptionFrontSideURL())){
				actionType = ActionType.IMPORT_PRACTICE_INTO_PROCESS_DESCRIPTION;
				String processDescriptionURL = ownerURL;
				// The text after the last slash is the description id used for the hierarchy
				// lookup.
				String resourceId = processDescriptionURL.substring(processDescriptionURL.lastIndexOf("/") + 1); //$NON-NLS-1$
				HierarchyView hierarchy = QueryHelper.getProcessDescriptionHierarchy(resourceId, jfsClient);
				if(hierarchy != null){
					if(!hierarchy.isShared() && hierarchy.getDescriptionOwner() != null && !jfsClient.isPracticeLibrary(hierarchy.getDescriptionOwner())){
						descriptionOwnerURI = hierarchy.getDescriptionOwner();
					}
				}
			} else {
				actionType = ActionType.IMPORT_PROCESS_DESCRIPTION_INTO_PROCESS_AREA;
				descriptionOwnerURI = ownerURL;
			}
		}
		
		// When neither parameter is given, no owner is found and actionType stays null, so post
		// runs directly and relies on its own write and license checks.
		if(descriptionOwnerURI != null){
		    try {
    			doOperationWithPermissionCheck(relativeUri, request, response, context, null, null, descriptionOwnerURI, actionType);
    		} catch (TeamRepositoryException e) {
    			throw new ProcessAuthoringException(e);
    		}
        } else {
            post(relativeUri, request, response, context, jfsClient);
        }
	}

	/**
	 * Entry point for the action from createResourceAction once the permission check passes; it
	 * builds a client for this request and runs the shared upload logic.
	 */
	protected void performPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {

	    AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        
        post(relativeUri, request, response, context, jfsClient);
	}
	
	/**
	 * Imports archives that are already saved and always returns the result JSON instead of
	 * throwing. message holds the import summary or a stack trace, status an HTTP-style code, and
	 * errorMessage a short text on failure. The same JSON is stored in progressInfo with
	 * percentage 100, which is how a nowait client gets the result through checkUploadProgress.
	 */
	protected JSONObject doImport(
			final List<File> uploadedFiles, 
			final String ownerJpi, 
			final Object context, 
			boolean migrate, 
			boolean isSharedProcessDescriptionImporting, 
			final AbstractProcessAuthoringJfsClient jfsClient, 
			IProgressInfo progressInfo) 
	{
		
	    JSONObject json = new JSONObject();
	    String message = null;
        String errorMessage = null;
        int status;
		try {
		    if(progressInfo != null){
				progressInfo.startTask(Messages.getClientString("FileServiceResource.7")); //$NON-NLS-1$
			}
			ImportResult result;
		    // A non-null owner means a private import into that owner; null means a shared import.
		    if(ownerJpi != null){
		         result = importPrivateResources(uploadedFiles, jfsClient, ownerJpi, context, migrate, progressInfo);
		         if(result.getResourceIdList().size() != 0){
		             json.put(JSON_RESOURCE_COUNT, result.getResourceIdList().size());
		             json.put(JSON_RESOURCE_URL_PREFIX, result.getResourceUrlPrefix());
		             String resourceIdString = ""; //$NON-NLS-1$
		             // Ids are joined with colons and no trailing separator: a, b and c become
		             // a:b:c.
		             for(int i = 0; i < result.getResourceIdList().size(); i++){
		            	 if(i != result.getResourceIdList().size() - 1){
		            		 resourceIdString = resourceIdString + result.getResourceIdList().get(i) + ":"; //$NON-NLS-1$
		            	 } else {
		            		 resourceIdString = resourceIdString + result.getResourceIdList().get(i);
		            	 }
		             }
		             json.put(JSON_RESOURCE_IDS, resourceIdString);
		         }
		    } else {
		         result = importSharedResources(uploadedFiles, jfsClient, isSharedProcessDescriptionImporting, context, migrate, progressInfo);
			}
		    if(result.getLastModified() != null){
		        json.put(JSON_LAST_MODIFIED, result.getLastModified());
		    }
		    if(result.getPrivateProcessDescriptionUrl() != null){
			    json.put(JSON_PRIVATE_PROCESS_DESCRIPTION_URL, result.getPrivateProcessDescriptionUrl());
		    }
		    message = result.getSummary();
			// A failed import still reports its summary, but with status 500.
			if (result.isFailed()){
				status = 500;
				errorMessage = Messages.getClientString("FileServiceResource.11"); //$NON-NLS-1$
			} else {
				status = HttpServletResponse.SC_OK;
			}
		} catch (Exception e) {
		    boolean unexpectedError;
		    // A ServiceException with a message is an expected failure: its text and status code
		    // are returned and nothing is logged. Without a message it is handled as an unexpected
		    // error, though its own status code is kept.
		    if(e instanceof ServiceException){
		        unexpectedError = false;
                if(e.getMessage() != null){
	    		    errorMessage = e.getMessage();
	    		} else {
	    		    errorMessage = Messages.getClientString("FileServiceResource.12"); //$NON-NLS-1$
                    unexpectedError = true;
	    		}
		        status = ((ServiceException)e).getStatusCode();
		    } else {
		    	// Any other exception gives status 500, with its message bound into a generic
		    	// text.
		    	if(e.getMessage() != null){
	                errorMessage = NLS.bind(Messages.getClientString("FileServiceResource.8"), e.getMessage()); //$NON-NLS-1$
	    		} else {
	    		    errorMessage = Messages.getClientString("FileServiceResource.12"); //$NON-NLS-1$
	    		}
		        status = 500;
		        unexpectedError = true;
		    }
		    // For unexpected errors the stack trace, or a short form when StackUtil says
		    // exceptions must not be serialized, replaces the summary in message and is logged.
		    if (unexpectedError){
    		    StringWriter stringWriter = new StringWriter();
                if (StackUtil.shouldAvoidSerializingExceptions()) {
                    logger.error(errorMessage);
                    stringWriter.append(StackUtil.formatNoStackTrace(e, LogFactory.getLog(FileServiceResource.class), null));
                } else {
                    logger.error(errorMessage, e);
                    e.printStackTrace(new PrintWriter(stringWriter));
                }
			    message = stringWriter.toString();
		    }
		}
		json.put(JSON_MESSAGE, message);
		json.put(JSON_STATUS, status);
		
		if (errorMessage != null) {
		    json.put(JSON_ERROR_MESSAGE, errorMessage);
		}
		
		// The message is stored before the percentage is set to 100, because checkUploadProgress
		// parses the message as soon as it sees 100.
		if(progressInfo != null){
		    try {
				progressInfo.setMessage(json.toString());
			    progressInfo.setPercentage(100);
			} catch (TeamRepositoryException e2) {
				logger.error(e2.toString(), e2);
			}
		}
		
		return json;
	}
	
	/**
	 * Handles the upload itself. Attachments to a practice are created while the request streams.
	 * Archive imports first check write access or the shared-write license, then save the archives
	 * and import them either here or, with nowait, on a background thread. Every answer is wrapped
	 * by writeJSONWrapper.
	 */
	public void post(final String relativeUri, final HttpServletRequest request, final HttpServletResponse response, final Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		
		String uploadId = request.getParameter(PARAMETER_UPLOAD_ID);
	    final String practiceURL = request.getParameter(PARAMETER_PRACTICE_URL);
	    
	    // The streaming ServletFileUpload reads parts lazily through the iterator, and the
	    // listener is updated as bytes are consumed.
	    final ServletFileUpload servletFileUpload = new ServletFileUpload();
	    
	    UploadProgressListener progressListener;
		try {
			progressListener = new UploadProgressListener(uploadId);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	    servletFileUpload.setProgressListener(progressListener);
	    
	    FileItemIterator iterator;
		try {
			iterator = servletFileUpload.getItemIterator(request);
		} catch (FileUploadException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}

		JSONObject json;
		
	    if(practiceURL != null){
	    	boolean success = true;
	    	String message = null;
	    	json = new JSONObject();
			try {
				String practiceId = HttpHelper.getResourceId(practiceURL);
			    // Write access is checked on the practice's storage URL, built as the practice
			    // storage URL plus a slash and the practice id.
			    String practiceStorageUrl = new StringBuilder(String.valueOf(jfsClient.getPracticeStorageURL())).append('/').append(practiceId).toString();
			    jfsClient.checkWrite(practiceStorageUrl);
			    
				Map<String, String> uploadFileToContentURLMap = new HashMap<String, String>();
				message = createAttachments(iterator, request, jfsClient, uploadFileToContentURLMap);
				json.putAll(uploadFileToContentURLMap);
			} catch (LicenseException e){
			    writeResponse(response, e.getMessage(), e.getStatusCode());
                return;
			}  catch(Exception e) {
				success = false;
			    String msg = e.getMessage() != null ? e.getMessage() : Messages.getClientString("FileServiceResource.3"); //$NON-NLS-1$
				writeException(response, msg);
				return;
			} finally {
			    if(success) {
			        progressListener.done();
			    } else {
			        progressListener.dispose();
			    }
			}
			// Attachment warnings, if any, become the message of a 200 result.
			if(message == null){
				message = ""; //$NON-NLS-1$
			}
			json.put("message", message); //$NON-NLS-1$
			json.put("status", 200); //$NON-NLS-1$
		} else {
			
			String ownerUrl = request.getParameter(PARAMETER_OWNER_URL);
			// The owner URL is converted to a storage URI; without one, the import targets the
			// shared library.
			String ownerJpi = (ownerUrl != null) ? jfsClient.getURIConverter().toStorageURI(ownerUrl) : null;

	        // check write permission before reading any file from the request
			try {
			    if (ownerJpi != null) { // private import to process area
			        jfsClient.checkWrite(ownerJpi);
			    } else { // shared import
			        jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.writeShared"); //$NON-NLS-1$
			    }
			} catch (LicenseException e) {
			    writeResponse(response, e.getMessage(), e.getStatusCode());
	            return;
			} catch(Exception e) {
				String msg = e.getMessage() != null ? e.getMessage() : Messages.getClientString("FileServiceResource.3"); //$NON-NLS-1$
			    writeException(response, msg);
				return;
			} 
			
			IProgressInfo progressInfo = progressListener.getProgressInfo();
				
			// The archives are saved before any answer is sent, even with nowait, so the
			// background task works only on saved files and never reads the request.
			final List<File> uploadedFiles = saveUploadedFiles(iterator, context, progressInfo);
			
			final String isSharedProcessDescriptionImportingStr = request.getParameter(PARAMETER_IS_SHARED_PD_IMPORT);
			final boolean isSharedProcessDescriptionImporting =  Boolean.parseBoolean(isSharedProcessDescriptionImportingStr);
			
			final String skipMigration = request.getParameter(PARAMETER_SKIP_MIGRATE);
			// Boolean.valueOf is true only for the text true, ignoring case, so migrate is false
			// only then.
			final boolean migrate = !Boolean.valueOf(skipMigration);

			final boolean nowait = Boolean.parseBoolean(request.getParameter(PARAMETER_NO_WAIT));
			
			// The cast requires jfsClient to be a ProcessAuthoringJfsClient. A new client built
			// from the context with the same local flag serves the thread, and the task first sets
			// a background duplicate of the service context.
			if (nowait) {
				// start a thread to handle the file upload
				ProcessAuthoringJfsClient internalJfsClient = (ProcessAuthoringJfsClient)jfsClient;

				final boolean local = !internalJfsClient.isApplication();
				final AbstractProcessAuthoringJfsClient client = JfsClientFactory.INSTANCE.createJfsClient((IServiceContext)context, local);

				final TeamServiceContext teamServiceContext = TeamServiceContext.duplicateContextForBackground();
				
			    runInThread(
					new Runnable() {
						public void run() {
							TeamServiceContext.setCurrent(teamServiceContext);
							// do the actual import work
							doImport(uploadedFiles, ownerJpi, context, migrate, isSharedProcessDescriptionImporting, client, progressInfo);
						}
					}
			    );
				// The caller gets 202 at once and polls checkProgress with its uploadId for the
				// result that doImport stores.
				json = new JSONObject();
				json.put("message", Messages.getClientString("FileServiceResource.9")); //$NON-NLS-1$ //$NON-NLS-2$
				json.put("status",  HttpServletResponse.SC_ACCEPTED);
			} else {
				// do the import work in this thread and respond when done
				json = doImport(uploadedFiles, ownerJpi, context, migrate, isSharedProcessDescriptionImporting, jfsClient, progressInfo);
			}			
		}
		// The attachment path and both import branches end here with the wrapped JSON.
		writeJSONWrapper(response, json.toString());
	}
	
	/**
	 * Starts a thread that runs the task under a duplicate of the current service context whose
	 * request and response are replaced by in-thread wrappers, and installs the wrapped request as
	 * the authoring context. The tasks passed in then set their own background context as their
	 * first step. The previous context is restored and the authoring context cleared when the task
	 * ends, even on an exception. The thread starts at once and is not joined.
	 */
	private Thread runInThread(final Runnable runnable) {
		final TeamServiceContext context = TeamServiceContext.duplicateContext();
		final HttpServletRequest runRequest = new InThreadHttpServletRequest(context.getHttpServletRequest());
		context.setHttpServletRequest(runRequest);
		context.setHttpServletResponse(new InThreadHttpServletResponse(context.getHttpServletResponse()));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// we need to make sure that context is available to the thread
				TeamServiceContext saved = TeamServiceContext.setCurrent(context);
				ProcessAuthoringServiceContext.setContext(runRequest);
				try {
					runnable.run();
				} finally {
					TeamServiceContext.setCurrent(saved);
					ProcessAuthoringServiceContext.setCurrent(null);			
				}
			}
		});
		thread.start();
		return thread;
	}
	
	@Override
	public void doGet(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
	    // With a leading slash the first element is empty: /checkProgress gives two segments, and
	    // /export/abc gives three, with abc as the export id.
	    String[] segments = relativeUri.split("/"); //$NON-NLS-1$
	    
	    // progress check, export, or retrieval of an exported archive
	    if (segments.length == 2) {
    	    String segment = segments[1];
	        if (segment.equals("checkProgress")) { //$NON-NLS-1$
        	    checkProgress(request, response);
        	    return;
	        } else if (segment.equals("export")) { //$NON-NLS-1$
	        	export(request, response, context);
	        	return;
	        }
	    } else if (segments.length == 3) {
	        String segment = segments[1];
	        if (segment.equals("export")) { //$NON-NLS-1$
	        	String exportId = segments[2];
	        	getExportedArchive(exportId, request, response, context);
	        }
	    }
	    // Any path not matched above gets status 405.
	    response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/**
	 * Streams a finished export by id. An unknown id, progress below 100 or a missing result
	 * message each answer 404 and return before the record is disposed. Otherwise the stored JSON
	 * is parsed and written by writeExportedArchive, and the record is disposed whatever happens.
	 */
	private void getExportedArchive(String exportId, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException  {
	    IProgressInfo progressInfo;
	    int percentage;
		try {
			progressInfo = progressInfoManager.getProgressInfo(exportId);
			if (progressInfo == null) {
			    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			percentage = progressInfo.getPercentage();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		if (percentage != 100) {
		    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			String msg;
			try {
				msg = progressInfo.getMessage();
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
			if (msg == null) {
			    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
	
			JSONObject json;
			try {
				json = JSONObject.parse(new StringReader(msg));
			} catch (IOException e) {
				throw new ProcessAuthoringException(e);
			}
			AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
			writeExportedArchive(json, request, response, jfsClient);
		} finally {
			try {
				progressInfo.dispose();
			} catch (TeamRepositoryException e) {
			}
		}
	}

	/**
	 * Only resource types 1 and 3 from the URI converter are exported; any other type answers 400
	 * with a JSON message.
	 */
	private void export(HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {

		String uri = request.getParameter(PARAMETER_URI);
		
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		IURIConverter uriConverter = jfsClient.getURIConverter();
		int resourceType = uriConverter.getResourceTypeFromFrontSideURL(uri);
		
		switch (resourceType) {
			case 1:
			case 3:
				export(uri, request, response, context, jfsClient);
				break;
			default:
				writeJSON(response, Messages.getClientString("FileServiceResource.1"), HttpServletResponse.SC_BAD_REQUEST);	 //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns an Exporter whose temporary directory is the service's temp directory, the same one
	 * doExport creates the archive in.
	 */
	private Exporter createExporter(AbstractProcessAuthoringJfsClient jfsClient, final Object context) {
		// use the service's temporary directory
		return new Exporter(jfsClient) {
			@Override
			protected String getTemporaryDirectoryPath() {
				return getTempDir(context).getAbsolutePath();
			}
		};
	}

	/**
	 * Writes an export result. A message means failure and is sent as plain text. Otherwise the
	 * archive is streamed from archivePath when that names an existing file, or else fetched from
	 * contentUrl, the copy doExport uploads in a cluster.
	 */
	private void writeExportedArchive(JSONObject json, HttpServletRequest request, HttpServletResponse response, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String msg = (String)json.get(JSON_MESSAGE);
		if (msg != null) {
			try {
				writePlainTextResponse(response, msg);
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
			return;
		}
		String title = (String)json.get(JSON_TITLE);
		String archivePath = (String)json.get(JSON_ARCHIVE_PATH);
		
		InputStream is = null;
		// Stays -1 unless a local archive file is used, since the remote copy's length is not
		// read.
		int contentLength = -1;
		try {
			if (archivePath != null) {
				File archiveFile = new File(archivePath);
				if (archiveFile.exists() && archiveFile.isFile()) {
					is = new FileInputStream(archivePath);
					contentLength = (int)archiveFile.length();
				}
			}
			if (is == null) {
				String contentUrl = (String)json.get(JSON_CONTENT_URL);
				HttpResponse httpResponse = jfsClient.getResponse(contentUrl, "*/*"); //$NON-NLS-1$
				jfsClient.checkHttpResponse(httpResponse);
				is = httpResponse.getEntity().getContent();
			}
			// The user agent picks how the file name is encoded, tested in this order: an MSIE
			// token gets a URL-encoded name, a Safari token gets the UTF-8 bytes read as
			// ISO-8859-1, a Mozilla token gets the filename* form with a utf-8 prefix, and any
			// other agent gets the raw title.
			response.setStatus(HttpServletResponse.SC_OK);
			
			// Use USER-AGENT to detect different http clients since different http clients interpret file name in response's content disposition differently
			String agent = request.getHeader("USER-AGENT"); //$NON-NLS-1$
			// encoding the file name of content disposition for the IE
			if (agent != null && agent.indexOf("MSIE") != -1) { //$NON-NLS-1$
				// URLEncoder turns a space into a plus sign, so the title a b is sent as a+b.zip.
				String newTitle = URLEncoder.encode(title,"UTF-8"); //$NON-NLS-1$
				response.setHeader("Content-disposition", NLS.bind("application; filename=\"{0}.zip\"",newTitle)); //$NON-NLS-1$ //$NON-NLS-2$
			// encoding the file name of content disposition for the safari 
			} else if (agent != null && agent.indexOf("Safari") != -1){ //$NON-NLS-1$
				// Use below line to encode the file name of content disposition for Safari to prevent non-ASCII file names from being garbled.
				String newTitle = new String(title.getBytes("UTF-8"),"ISO8859-1");		 //$NON-NLS-1$ //$NON-NLS-2$
				response.setHeader("Content-disposition", NLS.bind("application; filename=\"{0}.zip\"",newTitle)); 		 //$NON-NLS-1$ //$NON-NLS-2$
			// encoding the file name of content disposition for the FireFox
			} else if (agent != null && agent.indexOf("Mozilla") != -1) {//$NON-NLS-1$
				StringBuilder disposition = new StringBuilder("application"); //$NON-NLS-1$
				disposition.append("; filename*=utf-8''"); //$NON-NLS-1$
				// The .zip suffix is encoded together with the title, giving
				// filename*=utf-8''a+b.zip for the title a b.
				String name = URLEncoder.encode(new StringBuilder(String.valueOf(title)).append(".zip").toString(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
				disposition.append(name);
				response.setHeader("Content-disposition", disposition.toString()); //$NON-NLS-1$
			// no encoding for the other browsers
            } else {
            	response.setHeader("Content-disposition", NLS.bind("application; filename=\"{0}.zip\"",title)); //$NON-NLS-1$ //$NON-NLS-2$
            }
		} catch (FileNotFoundException e) {
			throw new ProcessAuthoringException(e);
		} catch (IllegalStateException e) {
			throw new ProcessAuthoringException(e);
		} catch (UnsupportedEncodingException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		
		response.setHeader("Content-Type:", "application/force-download"); //$NON-NLS-1$ //$NON-NLS-2$
		response.setContentLength(contentLength);

		// Copies in 8 KB chunks; the output is flushed and both streams are closed even when a
		// read or write fails.
		try {
			ServletOutputStream ostream = response.getOutputStream();
			BufferedInputStream istream = new BufferedInputStream(is);
			try {
				byte[] bytes = new byte[8192];
				int numBytesRead;
				while ((numBytesRead = istream.read(bytes)) != -1) {
					ostream.write(bytes, 0, numBytesRead);
				}
			} finally {
				ostream.flush();
				ostream.close();
				istream.close();
			}
		} catch (Exception e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * Starts an export of one resource under a fresh operation id. With nowait the work runs on a
	 * background thread and the answer is 202 with the exportId, which the client polls through
	 * checkProgress and then fetches from export/<id>. Otherwise the archive, or the error text
	 * with status 500, is written directly.
	 */
	private void export(String frontSidePracticeUrl, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {

		String storageUrl = jfsClient.getURIConverter().toStorageURI(frontSidePracticeUrl);
		 
		try {
			boolean noWait = Boolean.parseBoolean(request.getParameter(PARAMETER_NO_WAIT));
			
			String operationId = EcoreUtil.generateUUID();
			IProgressInfo progressInfo = progressInfoManager.createProgressInfo(operationId, Messages.getClientString("FileServiceResource.10")); //$NON-NLS-1$
			if (noWait) {
				
				// start a thread to handle the export
 				ProcessAuthoringJfsClient internalJfsClient = (ProcessAuthoringJfsClient)jfsClient;

				final boolean local = !internalJfsClient.isApplication();
				final AbstractProcessAuthoringJfsClient client = JfsClientFactory.INSTANCE.createJfsClient((IServiceContext)context, local);

				final TeamServiceContext teamServiceContext = TeamServiceContext.duplicateContextForBackground();

			    runInThread(
					new Runnable() {
						public void run() {
							TeamServiceContext.setCurrent(teamServiceContext);
							doExport(storageUrl, context, client, progressInfo);
						}
					}
				);
				
			    response.setStatus(HttpServletResponse.SC_ACCEPTED);
				JSONObject json = new JSONObject();
				json.put(JSON_EXPORT_ID, operationId);
				response.getWriter().write(json.toString());
			} else {
				JSONObject json = doExport(storageUrl, context, jfsClient, progressInfo);
				
				String msg = (String)json.get(JSON_MESSAGE);
				if (msg == null){
					writeExportedArchive(json, request, response, jfsClient);
				} else {
					// an error occurred
				    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				    writePlainTextResponse(response, msg);
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			try {
				writePlainTextResponse(response, msg);
			} catch (TeamRepositoryException e1) {
				throw new ProcessAuthoringException(e);
			}
		}
	}
	
	/**
	 * Asks the distributed operation service whether this server runs in a cluster; that service
	 * is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private boolean isInCluster(IServiceContext serviceContext) {
		return ((IDistributedOperationService) serviceContext.getPeerService(IDistributedOperationService.class)).isInCluster();
	}
	
	/**
	 * Exports into a temp zip and returns the result JSON: title and archivePath on success, plus
	 * contentUrl in a cluster, or a message on failure. Except when the temp file cannot be
	 * created, the finally stores the result in progressInfo and sets the percentage to 100, which
	 * nowait clients poll for.
	 */
	private JSONObject doExport(String storageUrl, Object context, AbstractProcessAuthoringJfsClient jfsClient, IProgressInfo progressInfo) {
		
		File tempDir = getTempDir(context);
		
		File tempArchive = null;
		JSONObject json = new JSONObject();
		try {
			// The file name is the export prefix, the operation id, a dot, a random part and .zip.
			tempArchive = File.createTempFile(new StringBuilder("com.ibm.team.process.authoring.export.").append(progressInfo.getOperationId()).append('.').toString(), ".zip", tempDir); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			String msg = Messages.getClientString("FileServiceResource.2"); //$NON-NLS-1$
			json.put(JSON_MESSAGE, msg);
            logger.error(msg, e);
			return json;
		}
		
		tempArchive.deleteOnExit();
		
		Exporter exporter = createExporter(jfsClient, context);
		try {
			String title = exporter.export(storageUrl, tempArchive);
			json.put(JSON_TITLE, title);
			json.put(JSON_ARCHIVE_PATH, tempArchive.getAbsolutePath());
	
			// in a cluster, copy the file to the content storage
			boolean isInCluster = isInCluster((IServiceContext)context);
	
			// In a cluster the archive is also uploaded to content storage, and the Location
			// header of the reply becomes contentUrl, which writeExportedArchive fetches when
			// archivePath does not name an existing file.
			if (isInCluster) {
				HttpEntity entity = new FileEntity(tempArchive, "application/octet-stream"); //$NON-NLS-1$
				String name = new StringBuilder(TEMP_ARCHIVE_PREFIX).append(progressInfo.getOperationId()).toString();
				HttpResponse response;
				try {
					response = jfsClient.createResource(jfsClient.getContentStorageURL(), name, "application/octet-stream", null, entity, null); //$NON-NLS-1$
				} catch (JfsHttpException e) {
		            throw new ProcessAuthoringException(e);
		        } catch (IOException e) {
					throw new ProcessAuthoringException(e);
				}
				jfsClient.checkHttpResponse(response);
				String url = response.getFirstHeader("Location").getValue(); //$NON-NLS-1$
				json.put(JSON_CONTENT_URL, url);
			}
		} catch (Exception e) {
		    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			json.put(JSON_MESSAGE, msg);
            logger.error(msg, e);
		} finally {
			try {
				progressInfo.setMessage(json.toString());
				progressInfo.setPercentage(100);
			} catch (TeamRepositoryException e) {
				logger.error(e.toString(), e);
			}
		}
		
		return json;
	}

	/**
	 * Dispatches a poll: uploadId wins over exportId, and with neither the answer is 400 with a
	 * plain-text message.
	 */
	private void checkProgress(HttpServletRequest request, HttpServletResponse response) throws ProcessAuthoringException {
	    String uploadId = request.getParameter(PARAMETER_UPLOAD_ID);
	    if (uploadId != null) {
	    	checkUploadProgress(uploadId, response);
	    	return;
	    }
	    String exportId = request.getParameter(JSON_EXPORT_ID);
	    if (exportId != null) {
	    	checkExportProgress(exportId, response);
	    	return;
	    }
	    
	    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	    try {
			writePlainTextResponse(response, Messages.getClientString("FileServiceResource.0")); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Reports upload or import progress as JSON. With a message and percentage 100, the record is
	 * disposed and the stored result JSON is returned with the percentage added; below 100 the
	 * message is returned as it is. With no message the answer is 404 with an empty JSON object.
	 */
	private void checkUploadProgress(String uploadId, HttpServletResponse response) throws ProcessAuthoringException {
		JSONObject json = new JSONObject();
	    try {
	    	IProgressInfo info = progressInfoManager.getProgressInfo(uploadId);
	    	String msg = info.getMessage();
	    	if (msg != null) {
	    	    response.setStatus(HttpServletResponse.SC_OK);
		    	int percentage = info.getPercentage();
	    		if (percentage == 100){
	    			info.dispose(); // done, reclaim resources taken by ProgressInfo object
	    			json = JSONObject.parse(new StringReader(msg));
	    		} else {
	    			json.put(JSON_MESSAGE, msg);
	    		}
	    		json.put("percentage", percentage); //$NON-NLS-1$
	    	} else {
	    	    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    	}
	    	
	    	response.setContentType("application/json"); //$NON-NLS-1$
	    	response.getWriter().write(json.toString());
	    } catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Works like checkUploadProgress, but at 100 only the export's error message is passed on, and
	 * the record is kept so getExportedArchive can still read the archive details.
	 */
	private void checkExportProgress(String exportId, HttpServletResponse response) throws ProcessAuthoringException {
		JSONObject json = new JSONObject();
	    try {
	    	IProgressInfo info = progressInfoManager.getProgressInfo(exportId);
	    	String msg = info.getMessage();
	    	if (msg != null) {
	    	    response.setStatus(HttpServletResponse.SC_OK);
		    	int percentage = info.getPercentage();
	    		if (percentage == 100){
	    			JSONObject exportResult = JSONObject.parse(new StringReader(msg));
	    			String errMsg = (String)exportResult.get(JSON_MESSAGE);
	    			if (errMsg != null) {
	    				json.put(JSON_MESSAGE, errMsg);
	    			}
	    		} else {
	    			json.put(JSON_MESSAGE, msg);
	    		}
	    		json.put("percentage", percentage); //$NON-NLS-1$
	    	} else {
	    	    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    	}
	    	
	    	response.setContentType("application/json"); //$NON-NLS-1$
	    	response.getWriter().write(json.toString());
	    } catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}


    /**
     * The action built here runs performPost for the three action types doPost chooses and does
     * nothing for any other; a ProcessAuthoringException is wrapped in TeamRepositoryException to
     * fit the signature of run.
     */
    @Override
    protected AbstractResourceAction createResourceAction() {
        return new AbstractResourceAction() {
            @Override
            public void run() throws TeamRepositoryException {
                switch(actionType) {
                    case IMPORT_PROCESS_DESCRIPTION_INTO_PROCESS_AREA:
                    case IMPORT_PRACTICE_INTO_PROCESS_DESCRIPTION:
                    case POST_ATTACHMENT:
        		        try {
                            performPost(relativeUri, request, response, context);
        		        } catch(ProcessAuthoringException e) {
                            throw new TeamRepositoryException(e);
            		    }
            		    break;                    
                }
            }
        };
    }


    /**
     * Errors raised through the base class use the same textarea-wrapped JSON as the upload
     * answers.
     */
    @Override
    protected void writeExceptionResponse(HttpServletResponse response, String msg, int status) throws TeamRepositoryException {
        try {
            writeResponse(response, msg, status);
        } catch (ProcessAuthoringException e) {
            throw new TeamRepositoryException(e);
        }
    }
}
