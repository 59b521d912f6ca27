/*
 * Finds storage resources that the SPARQL index shows have no owner and that were last modified
 * before an age cutoff, gathers the resources that depend on them, and bulk-deletes them; it also
 * deletes temporary content whose operation has finished. The inner collectors receive query rows,
 * fetch the matching IResource from a storage area and keep it in a list. The
 * getAllStorageResourcesOf* methods walk from process descriptions to practices to practice
 * elements to gather dependents. deletedUnclaimedResourcesWithCancellation runs the passes in
 * order, and each pass ends with a bulk delete that updates the static indexTime handed to every
 * later query. A static deleteResources overload instead posts one multipart batch of HTTP
 * DELETEs.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPartBody;
import com.ibm.team.jfs.app.http.entity.multipart.IResponsePartDescriptor;
import com.ibm.team.jfs.app.http.entity.multipart.MultiRequestEntity;
import com.ibm.team.jfs.app.http.entity.multipart.MultiResponseEntityParser;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.query.DefaultSparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlBinding;
import com.ibm.team.jfs.sdk.query.ISparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlQuery;
import com.ibm.team.jfs.sdk.query.ISparqlQueryService;
import com.ibm.team.jfs.sdk.query.ISparqlSelectResult;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.representations.storage.AttachmentModelRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.common.InternalProcessCommon;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IScheduledTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This class is used to clean up left over resources.
 */
public class ResourceCleanupService extends AbstractService implements IResourceCleanupService, IServiceContext {

	/**
	 * Index time of the last bulk delete, used by subsequent queries
	 */
	private static Date indexTime = null;
	
	/**
	 * Collects all resources without ownerURL and older than maxTime
	 */
	class ResourceWithoutOwnerCollector extends DefaultSparqlCollector {
		
		/**
		 * Accumulates across all rows and is never cleared, so each query needs a new collector
		 * instance.
		 */
		List<IResource> resources = new ArrayList<IResource>();
		IStorageService storageService = null;
		String storageAreaName = null;
		
		/**
		 * Cutoff in epoch milliseconds, fixed once at construction. For example, now = 1,000,000
		 * and maxUnclaimedAge = 600,000 give 400,000, and any resource modified at or before
		 * 400,000 is collected.
		 */
		Long maxTime = null;
		
		public ResourceWithoutOwnerCollector(IStorageService storageService, String storageAreaName, long maxUnclaimedAge) {
			this.storageService = storageService;
			this.storageAreaName = storageAreaName;
			this.maxTime = System.currentTimeMillis() - maxUnclaimedAge;
		}
		
		/**
		 * Returns true on every path, including skipped rows and failed fetches, so no single row
		 * changes what the caller receives.
		 */
		public boolean acceptResult(ISparqlSelectResult result) {
			
			String uri = null;
			String modified = null;
			
			ISparqlBinding binding = result.getBinding("resource"); //$NON-NLS-1$
			if (binding != null) {
				uri = binding.getURI();
			}
			
			binding = result.getBinding("modified"); //$NON-NLS-1$
			if (binding != null) {
				modified = binding.getLiteralLexicalForm();
			}
			
			// Rows lacking either the resource URI or the modified literal are skipped, which
			// keeps those resources.
			if (uri == null) {
				return true;
			}
			
			if (modified == null) {
				return true;
			}
			
			long modifiedTime;  
			try {
				// try rfc3339 first
				Timestamp timestamp = parseTime(modified);
				modifiedTime = timestamp.getTime();
			} catch (ParseException e) {
				// but don't remove if this can't fulfill the max time condition
				return true;
			}

			// compare the modified timestamp against maxTime here
			if (modifiedTime <= maxTime) {
				
				String resourceId = HttpHelper.getResourceId(uri);
				
				IResource resource = null;
				try {
					// A failed fetch skips the row silently, and the resource is not deleted on
					// this run.
					resource = storageService.fetchResource(this.storageAreaName, resourceId, StorageOptions.DEFAULT);
				} catch (JfsException e) {
					// NOP
					return true;
				}
				
				this.resources.add(resource);
				
			}
			
			return true;
			
		}
		
		public List<IResource> getResources() {
			return this.resources;
		}
		
	}
	
	/**
	 * Collects all unused temp content resources
	 */
	class UnusedTempContentResourceCollector extends DefaultSparqlCollector {
		
		List<IResource> resources = new ArrayList<IResource>();
		IStorageService storageService = null;
		String storageAreaName = null;
		
		public UnusedTempContentResourceCollector(IStorageService storageService, String storageAreaName) {
			this.storageService = storageService;
			this.storageAreaName = storageAreaName;
		}
		
		public boolean acceptResult(ISparqlSelectResult result) {
			
			String uri = null;
			
			ISparqlBinding binding = result.getBinding("resource"); //$NON-NLS-1$
			if (binding != null) {
				uri = binding.getURI();
			}
			
			if (uri == null) {
				return true;
			}
			
			// The resource ID is taken from the URI with HttpHelper, the same way as in the other
			// collectors.
			String resourceId = HttpHelper.getResourceId(uri);
			
			// The operation ID is whatever follows the fixed temp-archive prefix. For example,
			// prefix + "123" yields "123".
			String operationId = resourceId.substring(TEMP_ARCHIVE_PREFIX_TAR_COPY.length());
			
			try {
				
				// Only content whose operation the progress manager reports as finished is
				// collected. Any exception, whether from the lookup or the fetch, skips the row.
				if (ProcessAuthoringService.getProgressInfoManager().operationFinished(operationId)) {
					
					IResource resource = storageService.fetchResource(this.storageAreaName, resourceId, StorageOptions.DEFAULT);
					
					this.resources.add(resource);
					
				}
				
			} catch(Exception e) {
				return true;
			}
			
				
			return true;
			
		}
		
		public List<IResource> getResources() {
			return this.resources;
		}
		
	}
	
	/**
	 * Collects all resources
	 */
	class ResourceCollector extends DefaultSparqlCollector {
		
		List<IResource> resources = new ArrayList<IResource>();
		IStorageService storageService = null;
		String storageAreaName = null;
		
		public ResourceCollector(IStorageService storageService, String storageAreaName) {
			this.storageService = storageService;
			this.storageAreaName = storageAreaName;
		}
		
		/**
		 * Fetches every row's resource from the storage area given at construction. A fetch
		 * failure skips that row.
		 */
		public boolean acceptResult(ISparqlSelectResult result) {
			
			String uri = null;
			
			ISparqlBinding binding = result.getBinding("resource"); //$NON-NLS-1$
			if (binding != null) {
				uri = binding.getURI();
			}
			
			String resourceId = HttpHelper.getResourceId(uri);
			
			IResource resource = null;
			try {
				resource = storageService.fetchResource(this.storageAreaName, resourceId, StorageOptions.DEFAULT);
			} catch (JfsException e) {
				// NOP
				return true;
			}
			
			this.resources.add(resource);
			
			return true;
			
		}
		
		public List<IResource> getResources() {
			return this.resources;
		}
		
	}
	
	/**
	 * Collects all resources of an attachment
	 */
	class AttachmentResourceCollector extends DefaultSparqlCollector {
		
		List<IResource> resources = new ArrayList<IResource>();
		IStorageService storageService = null;
		
		public AttachmentResourceCollector(IStorageService storageService) {
			this.storageService = storageService;
		}
		
		/**
		 * Each row adds two resources: the attachment from the attachments area and its content
		 * from the contents area. If the attachment fetch fails, neither is added; if only the
		 * content fetch fails, the attachment stays in the list.
		 */
		public boolean acceptResult(ISparqlSelectResult result) {
			
			String uri = null;
			String content = null;
			
			ISparqlBinding binding = result.getBinding("resource"); //$NON-NLS-1$
			if (binding != null) {
				uri = binding.getURI();
			}
			
			binding = result.getBinding("content"); //$NON-NLS-1$
			if (binding != null) {
				content = binding.getURI();
			}
			
			String resourceId = HttpHelper.getResourceId(uri);
			String contentId = HttpHelper.getResourceId(content);
			
			IResource resource = null;
			try {
				resource = storageService.fetchResource("com.ibm.team.process.attachments", resourceId, StorageOptions.DEFAULT); //$NON-NLS-1$
				this.resources.add(resource);
				resource = storageService.fetchResource("com.ibm.team.process.contents", contentId, StorageOptions.DEFAULT); //$NON-NLS-1$
				this.resources.add(resource);
			} catch (JfsException e) {
				// NOP
				return true;
			}
						
			return true;
			
		}
		
		public List<IResource> getResources() {
			return this.resources;
		}
		
	}
	
	/**
	 * Builds the description's storage URL and front-side URL. It collects text contents through
	 * the storage URL, associations through the front-side URL, and practices, then recurses into
	 * each practice. The description resource itself is not in the returned list; callers add it.
	 */
	public List<IResource> getAllStorageResourcesOfProcessDescription(String processDescriptionId, ProcessAuthoringJfsClient jfsClient) throws JfsException {
		
		List<IResource> resources = new ArrayList<IResource>();
		
		String descriptionURL = new StringBuilder(String.valueOf(jfsClient.getProcessDescriptionStorageURL()))
									.append('/')
									.append(processDescriptionId)
									.toString();
		
		ResourceCollector resourceCollector = null;
		
		// A fresh collector for each query, because a collector's list is never reset.
		resourceCollector = new ResourceCollector((IStorageService)getService(IStorageService.class), "com.ibm.team.process.textcontents"); //$NON-NLS-1$
		executeSparql(QueryHelper.getAllTextContentResourceURLsQuery(descriptionURL, jfsClient), resourceCollector);
		List<IResource> textContents = resourceCollector.getResources();
		resources.addAll(textContents);
		
		String descriptionFrontURL = new StringBuilder(String.valueOf(jfsClient.getProcessDescriptionFrontSideURL()))
										.append('/')
										.append(processDescriptionId)
										.toString();
		
		resourceCollector = new ResourceCollector((IStorageService)getService(IStorageService.class), "com.ibm.team.process.associations"); //$NON-NLS-1$
		executeSparql(QueryHelper.getAssociationURLQuery(descriptionFrontURL, jfsClient), resourceCollector);
		List<IResource> associations = resourceCollector.getResources();
		resources.addAll(associations);
		
		resourceCollector = new ResourceCollector((IStorageService)getService(IStorageService.class), "com.ibm.team.process.practices"); //$NON-NLS-1$
		executeSparql(QueryHelper.getPracticeURLs(descriptionURL, jfsClient), resourceCollector);		
		List<IResource> practices = resourceCollector.getResources();
		resources.addAll(practices);
		
		// A practice's storage name serves as its ID for building the next level's URL.
		for(IResource practice: practices) {
			String practiceId = practice.getName();
			resources.addAll(getAllStorageResourcesOfPractice(practiceId, jfsClient));
		}
		
		return resources;
		
	}
	
	/**
	 * Collects a practice's text contents, its attachments together with their content resources,
	 * and its practice elements, then adds each element's text contents.
	 */
	public List<IResource> getAllStorageResourcesOfPractice(String practiceId, ProcessAuthoringJfsClient jfsClient) throws JfsException {
		
		List<IResource> resources = new ArrayList<IResource>();
		
		String practiceURL = new StringBuilder(String.valueOf(jfsClient.getPracticeStorageURL()))
								.append('/')
								.append(practiceId)
								.toString();
		
		ResourceCollector resourceCollector = null;
		
		resourceCollector = new ResourceCollector((IStorageService)getService(IStorageService.class), "com.ibm.team.process.textcontents"); //$NON-NLS-1$
		executeSparql(QueryHelper.getAllTextContentResourceURLsQuery(practiceURL, jfsClient), resourceCollector);		
		List<IResource> textContents = resourceCollector.getResources();
		resources.addAll(textContents);
		
		// attachments		
		AttachmentResourceCollector attachmentResourceCollector = new AttachmentResourceCollector((IStorageService)getService(IStorageService.class));
		executeSparql(QueryHelper.getAttachmentsByOwnerQuery(practiceURL, jfsClient), attachmentResourceCollector);
		List<IResource> attachments = attachmentResourceCollector.getResources();
		resources.addAll(attachments);
		
		resourceCollector = new ResourceCollector((IStorageService)getService(IStorageService.class), "com.ibm.team.process.practice.elements"); //$NON-NLS-1$
		executeSparql(QueryHelper.getPracticeElementURLsQuery(practiceURL, jfsClient), resourceCollector);
		List<IResource> practiceElements = resourceCollector.getResources();
		resources.addAll(practiceElements);
		
		for(IResource practiceElement: practiceElements) {
			String practiceElementId = practiceElement.getName();
			resources.addAll(getAllStorageResourcesOfPracticeElement(practiceElementId, jfsClient));
		}
		
		return resources;
		
	}
	
	/**
	 * Leaf of the walk: a practice element contributes only its text contents.
	 */
	public List<IResource> getAllStorageResourcesOfPracticeElement(String practiceElementId, ProcessAuthoringJfsClient jfsClient) throws JfsException {
		
		List<IResource> resources = new ArrayList<IResource>();
		
		String practiceElementURL = new StringBuilder(String.valueOf(jfsClient.getPracticeElementStorageURL()))
										.append('/')
										.append(practiceElementId)
										.toString();
		
		ResourceCollector resourceCollector = null;
		
		resourceCollector = new ResourceCollector((IStorageService)getService(IStorageService.class), "com.ibm.team.process.textcontents"); //$NON-NLS-1$
		executeSparql(QueryHelper.getAllTextContentResourceURLsQuery(practiceElementURL, jfsClient), resourceCollector);		
		List<IResource> textContents = resourceCollector.getResources();
		resources.addAll(textContents);
		
		return resources;
		
	}
	
	/**
	 * Sends all deletes in one multipart POST to the bulk service. It returns the Last-Modified
	 * value of the last part response that carries one, or null when the list is empty, the
	 * monitor is cancelled before sending, or no part has the header.
	 */
	public static String deleteResources(Collection<String> deleteList, ProcessAuthoringJfsClient jfsClient, IProgressMonitor monitor)
											throws TeamRepositoryException, ProcessAuthoringException {
		
		if (!deleteList.isEmpty()) {
			
			// Prepare for multi-part HTTP request
			MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch"); //$NON-NLS-1$ //$NON-NLS-2$
			Map<String, String> contentIdToProcessDescriptionUrlMap = new HashMap<String, String>();
			for (String url: deleteList) {
	
				HttpDelete delete = new HttpDelete(url);
				// In HTTP, If-Match "*" matches any current representation, so the delete does not
				// depend on a particular ETag.
				delete.setHeader("If-Match", "*"); //$NON-NLS-1$ //$NON-NLS-2$
	
				HttpRequestPartBody body = new HttpRequestPartBody(delete);
				HttpRequestPart part = new HttpRequestPart(body);
	
				// Keep a map of the content ID to the process description URL, so we can
				// identify the processdescription with an error response
				contentIdToProcessDescriptionUrlMap.put(part.getContentID(), url);
				entity.addPart(part);
			}
	
			// Cancellation is checked once, after the entity is built and before the single POST.
			// Once the POST is sent it cannot be stopped.
			if (monitor != null && monitor.isCanceled()) {
				return null;
			}
	
			HttpResponse response = jfsClient.post(jfsClient.getBulkService(), entity,
										Collections.singletonMap("Content-Type", "multipart/http;version=1.1;msgtype=request;boundary=batch")); //$NON-NLS-1$ //$NON-NLS-2$
			// The overall batch response is checked before its parts are parsed.
			jfsClient.doCheckResponse(response);
			HttpHelper.setContentTypeForEntity(response);
	
			try {
				// Parse Multi-Part response
				MultiResponseEntityParser mre = new MultiResponseEntityParser(response);
				String lastModified = null;
				while (mre.hasNext()) {
					IResponsePartDescriptor rp = mre.next();
					HttpResponse res = rp.getResponse();
					try {
						int status = res.getStatusLine().getStatusCode();
	
						// 200, 410 and 404 all count as success, so a resource that is already
						// gone does not raise an error. Other statuses are only logged, and the
						// loop goes on to the next part.
						if (status != org.apache.http.HttpStatus.SC_OK && status != org.apache.http.HttpStatus.SC_GONE
								&& status != org.apache.http.HttpStatus.SC_NOT_FOUND) {
							// delete failed
							String msg = jfsClient.doGetResponseString(res);
							String url = contentIdToProcessDescriptionUrlMap.get(rp.getContentID());
							// When the part's body is empty, the status line is logged instead.
							if (StringUtils.isEmpty(msg)) {
								msg = res.getStatusLine().toString();
							}
	
							InternalProcessCommon.log(NLS.bind(Messages.getClientString("ResourceCleanupService.0"), url, msg)); //$NON-NLS-1$
						}
	
						Header lastModifiedHeader = res.getFirstHeader("Last-Modified"); //$NON-NLS-1$
						if (lastModifiedHeader != null) {
							// Later parts overwrite earlier values, so the result comes from the
							// last part that has the header.
							lastModified = lastModifiedHeader.getValue();
						}
	
					} finally {
						// Each part response is finalized even when reading or logging it throws.
						HttpResponseUtil.finalize(res);
					}
				}
	
				return lastModified;
			} catch (IOException e) {
				// IO and HTTP errors are wrapped; the finally block still finalizes the outer
				// batch response.
				throw new TeamRepositoryException(e);
			} catch (HttpException e) {
				throw new TeamRepositoryException(e);
			} finally {
				jfsClient.finalizeResponse(response);
			}
		} // if (!deleteList.isEmpty())
		
		return null;
		
	}
	
	/**
	 * Temporary archive content IDs begin with this prefix. UnusedTempContentResourceCollector
	 * strips its length to get the operation ID.
	 */
	private static final String TEMP_ARCHIVE_PREFIX_TAR_COPY = "temp_archive_bf0EUG-EEeGUq8KOIWn4EQ"; //$NON-NLS-1$
	
	/**
	 * A null task gives a null monitor, which the delete methods treat as never cancelled.
	 * Otherwise isCanceled delegates to the task, so every check reads the task's current state.
	 */
	private IProgressMonitor getMonitor(final IScheduledTask task)
	{
		IProgressMonitor monitor = task == null ? null : new NullProgressMonitor()
		{
			@Override
			public boolean isCanceled()
			{
				return task.isCancelled();
			}
		};
		return monitor;
	}
	
	/**
	 * Runs the full cleanup with no task, so it cannot be cancelled.
	 */
	public void deletedUnclaimedResources(long maxUnclaimedAge) throws TeamRepositoryException {
		deletedUnclaimedResourcesWithCancellation(maxUnclaimedAge, null);
	}

	/**
	 * Delete list of given resources.
	 * 
	 * @param deleteList
	 * @param monitor
	 * @throws com.ibm.team.jfs.sdk.common.JfsException
	 */
	public void deleteResources(List<IResource> deleteList, IProgressMonitor monitor) throws JfsException {
		// An empty list makes no storage call and leaves indexTime unchanged.
		if (!deleteList.isEmpty()) {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}

			IStorageService storageService = (IStorageService) getService(IStorageService.class);
			// Deletes the resources together with their history. The returned Date goes into the
			// static field shared by every instance, so every later query from any instance uses
			// it.
			indexTime = storageService.bulkUpdateResources(null, deleteList, StorageOptions.deleteHistory());
		}
	}
	
	public void deletedUnclaimedResourcesWithCancellation(long maxUnclaimedAge, IScheduledTask task) throws TeamRepositoryException {
		
		// The client receives this service as its context, which is why the class implements the
		// two context methods below.
		ProcessAuthoringJfsClient jfsClient = new ProcessAuthoringJfsClient(this, true);
		
		if (task != null && task.isCancelled()) {
			return;	
		}
		
		List<IResource> deleteList;
		
		try {
			
			IStorageService storageService = (IStorageService) getService(IStorageService.class);
			
			ResourceWithoutOwnerCollector resourceWithoutOwnerCollector = null;
			
			// Process descriptions
			deleteList = new ArrayList<IResource>();
			resourceWithoutOwnerCollector = new ResourceWithoutOwnerCollector(storageService,
				"com.ibm.team.process.descriptions", maxUnclaimedAge); //$NON-NLS-1$
			
			// First pass: descriptions, plus every dependent resource gathered by the walk, are
			// deleted in one bulk call before any storage area is queried.
			executeSparql(QueryHelper.getProcessDescriptionsWithoutOwnerQuery(jfsClient), resourceWithoutOwnerCollector);
			List<IResource> resources = resourceWithoutOwnerCollector.getResources();
			deleteList.addAll(resources);
			// process description resources
			for(IResource processDescriptionResource: resources) {
				String processDescriptionId = processDescriptionResource.getName();
				deleteList.addAll(getAllStorageResourcesOfProcessDescription(processDescriptionId, jfsClient));
			}
			
			deleteResources(deleteList, getMonitor(task));
			
			// Practices, Practice Elements, Text Contents and Attachments
			String[] storageAreas = new String[] {
				jfsClient.getPracticeStorageURL(),
				jfsClient.getPracticeElementStorageURL(),
				jfsClient.getTextContentStorageURL(),
				jfsClient.getAttachmentStorageURL()
			};
			
			for(String storageArea: storageAreas) {
				
				// Cancellation is checked between areas. After a break the temp-content query
				// still runs, but its delete returns early because the monitor reports
				// cancellation.
				if (task != null && task.isCancelled()) {
					break;	
				}
				
				deleteList = new ArrayList<IResource>();				
				resourceWithoutOwnerCollector = new ResourceWithoutOwnerCollector(storageService,
					HttpHelper.getResourceId(storageArea), maxUnclaimedAge);
				executeSparql(QueryHelper.getResourcesWithoutOwnerQuery(storageArea), resourceWithoutOwnerCollector);
				resources = resourceWithoutOwnerCollector.getResources();
				deleteList.addAll(resources);
				// practice resources
				if (storageArea.equals(jfsClient.getPracticeStorageURL())) {
					for(IResource practiceResource: resources) {
						String practiceId = practiceResource.getName();
						deleteList.addAll(getAllStorageResourcesOfPractice(practiceId, jfsClient));
					}
				// practice element resources
				} else if (storageArea.equals(jfsClient.getPracticeElementStorageURL())) {
					for(IResource practiceElementResource: resources) {
						String practiceElementId = practiceElementResource.getName();
						deleteList.addAll(getAllStorageResourcesOfPracticeElement(practiceElementId, jfsClient));
					}
				// attachments
				} else if (storageArea.equals(jfsClient.getAttachmentStorageURL())) {
					for(IResource attachmentResource: resources) {
						// For an attachment, the linked content resource is read from the
						// attachment's XML. An exception here ends the whole run through the outer
						// catch.
						deleteList.add(getContentFromAttachment(attachmentResource));
					}
				}
				
				deleteResources(deleteList, getMonitor(task));
				
			}
			
			// Temp contents
			UnusedTempContentResourceCollector unusedTempContentResourceCollector = new UnusedTempContentResourceCollector(storageService,
				"com.ibm.team.process.contents"); //$NON-NLS-1$
			executeSparql(QueryHelper.getUnusedTempContentResourcesQuery(jfsClient), unusedTempContentResourceCollector);
			resources = unusedTempContentResourceCollector.getResources();
			// Last pass: finished temp content is deleted with no dependent walk.
			deleteResources(resources, getMonitor(task));
			
		} catch(Exception e) {
			// Any failure, including JfsException, is wrapped, and no later pass runs after it.
			throw new TeamRepositoryException(e);
		}
		
	}
	
	/**
	 * Reads the attachment's body as text in its own encoding and parses it as an attachment
	 * model. It takes the content resource URI from the model and fetches that resource from the
	 * contents area.
	 */
	private IResource getContentFromAttachment(IResource attachmentResource) throws IOException, JfsException, TeamRepositoryException {
		
		String xml = getStringFromStream(attachmentResource.getContent(), attachmentResource.getCharacterEncoding());
		
		AttachmentModelRepresentation attachmentModel = new AttachmentModelRepresentation();
		attachmentModel.fromXml(xml);
		
		String contentURI = attachmentModel.content.resource;
		String contentId = HttpHelper.getResourceId(contentURI);
		
		IStorageService storageService = (IStorageService)getService(IStorageService.class);
		
		return storageService.fetchResource("com.ibm.team.process.contents", contentId, StorageOptions.DEFAULT); //$NON-NLS-1$
		
	}
	
	/**
	 * Copies the stream through a 4096-byte buffer until read returns zero or less, then decodes
	 * it with the given charset, or with UTF-8 when the charset is null.
	 */
	private String getStringFromStream(InputStream ins, String charset) throws IOException {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bytesRead = 0;
		final byte[] buffer = new byte[4096];
		while((bytesRead = ins.read(buffer)) > 0) {
			out.write(buffer, 0, bytesRead);
		}
		
		return out.toString(charset != null ? charset : "UTF-8"); //$NON-NLS-1$
		
	}
	
	/**
	 * Every query carries the shared indexTime, which is null until a bulk delete has run, and the
	 * same fixed retry settings (100, 300000).
	 */
	private void executeSparql(String queryString, ISparqlCollector collector) throws JfsException {
		ISparqlQueryService sparqlService = (ISparqlQueryService) getService(ISparqlQueryService.class);
		ISparqlQuery query = sparqlService.newQuery(queryString);
		query.setIndexTime(indexTime);
		query.setRetryFrequency(100, 300000);
		sparqlService.execute(query, collector);
	}

	/**
	 * The cast is unchecked: callers get whatever getService returns for the requested class.
	 */
	public <T> T getPeerService(Class<T> clazz) {
		return (T) getService(clazz);
	}

	/**
	 * Answers the context's repository URL with this service's public repository URL.
	 */
	public String getTeamRepositoryURL() {
		return getPublicRepositoryURL();
	}
	
    /**
     * RFC 3339 is tried first. If the ISO 8601 fallback also fails, its ParseException reaches the
     * caller.
     */
    private static Timestamp parseTime(String timeStr) throws ParseException {
        try {
            return DateUtil.parseTimeRFC3339(timeStr);
        } catch (ParseException e) {
            // fall back to ISO 8601
            return DateUtil.parseTimeISO8601(timeStr);
        }
    }

}
