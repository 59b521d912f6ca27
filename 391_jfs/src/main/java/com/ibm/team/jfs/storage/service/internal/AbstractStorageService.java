/*
 * Handles the shared HTTP work of a storage service: creating resources and storage areas from
 * POSTed bodies, serving GET and HEAD for current resources and named revisions, and turning
 * repository exceptions into HTTP error responses. createResource resolves the target storage area
 * and passes a ResourceCreationContext to doCreateResourceState. That method checks headers, saves
 * the content, builds the resource and then saves it, imports it or replaces it. In import mode,
 * and in sync mode (a creator or contributor header is present), the creator, times and revision
 * come from request headers; ordinary posts get values from the server. Byte counters are looked
 * up on first use and kept in instance fields for all later calls.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.indexing.service.internal.rdf.StorageAreaDescription;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.storage.service.IStorageService;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.ItemWriteAccessController;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclasses must supply changeNotifier and importModeEnabled. Every other method is protected, so
 * a subclass that overrides one step, such as createResourceContext or historyEnabled, changes the
 * shared create and read flow that uses it.
 */
public abstract class AbstractStorageService extends TeamRawService {
	
	/**
	 * Holds the creation parameters for one request. Only generatedName changes after
	 * construction, and doCreateResourceState writes it once the final resource name is known.
	 */
	protected static class DefaultCreationContext implements ResourceCreationContext {
		
		private IResource storageArea;
		
		private String uriPrefix;
		
		private boolean isStorageAreaCreate;
		
		private boolean generateName;
		
		private String generatedName;
		
		private String storageAreaUri;
		
		public DefaultCreationContext(String uriPrefix, IResource storageArea, boolean generateName, boolean isStorageAreaCreate) {
			// Takes the storage area URI from the storage area itself, or uses null when there is
			// no storage area, as when a storage area is being created.
			this(uriPrefix, storageArea, generateName, isStorageAreaCreate, storageArea == null ? null : storageArea.getUri());
		}
		
		public DefaultCreationContext(String uriPrefix, IResource storageArea, boolean generateName, boolean isStorageAreaCreate, String storageAreaUri) {
			this.storageArea = storageArea;
			this.uriPrefix = uriPrefix;
			this.generateName = generateName;
			this.isStorageAreaCreate = isStorageAreaCreate;
			this.storageAreaUri = storageAreaUri;
		}

		/**
		 * Stays null until doCreateResourceState calls setGeneratedName after the content is
		 * saved, so callers must read it only after creation has got that far.
		 */
		public String getGeneratedName() {
			return generatedName;
		}

		public IResource getStorageArea() {
			return storageArea;
		}
		
		public String getStorageAreaUri() {
			return storageAreaUri;
		}
		
		public String getUriPrefix() {
			return uriPrefix;
		}

		public boolean isStorageAreaCreate() {
			return isStorageAreaCreate;
		}

		public void setGeneratedName(String generatedName) {
			this.generatedName = generatedName;
		}
		
		public boolean shouldGenerateName() {
			return generateName;
		}
		
	}
	
	/**
	 * Passes per-request creation parameters into doCreateResourceState. That method reads the
	 * prefix, storage area and flags, and writes back the name it chose through setGeneratedName.
	 */
	public interface ResourceCreationContext {
		
		public String getGeneratedName();
		
		public IResource getStorageArea();
		
		public String getStorageAreaUri();
		
		public String getUriPrefix();
		
		public boolean isStorageAreaCreate();
		
		public void setGeneratedName(String generatedName);
		
		public boolean shouldGenerateName();
		
	}
	
	/**
	 * Client-facing message text that subclasses can use when they reject an HTTP method.
	 */
	protected static final String NOT_ALLOWED_MSG = Messages.getClientString("StorageService.MethodNotAllowed");
	
	protected static final String ALLOWED_RESOURCE_METHODS_STR = "GET,HEAD,PUT,DELETE";
	
	protected static final String ALLOWED_STORAGE_METHODS_STR = "POST";
	
	protected static final String NO_METHOD_ALLOWED_STR = "";
	
	/**
	 * handle compares these arrays by reference, not by content. To get an Allow header, pass
	 * these exact constants to HttpMethodNotAllowedException; an equal but newly built array gets
	 * no Allow header.
	 */
	protected static final JfsHttpException.Method[] ALLOWED_RESOURCE_METHODS = {JfsHttpException.Method.GET, JfsHttpException.Method.HEAD, JfsHttpException.Method.PUT, JfsHttpException.Method.DELETE};
	
	protected static final JfsHttpException.Method[] ALLOWED_STORAGE_METHODS = {JfsHttpException.Method.POST};
	
	protected static final JfsHttpException.Method[] NO_METHOD_ALLOWED = {};
	
	protected static final String IMPORT_MODE_ENABLED = "importModeEnabled";

	/**
	 * These request headers carry the creator, creation time, modifier, modification time, current
	 * flag, revision ID and archived flag when a resource is posted during import or sync.
	 */
	protected static final String HEADER_CREATOR = "X-Jazz-Creator";
	
	protected static final String HEADER_CREATED_TIME = "X-Jazz-Created";
	
	protected static final String HEADER_CONTRIBUTOR = "X-Jazz-Contributor";
	
	protected static final String HEADER_MODIFIED_TIME = "X-Jazz-Modified";
	
	protected static final String HEADER_IS_CURRENT = "X-Jazz-Current";
	
	protected static final String HEADER_REVISION_ID = "X-Jazz-Revision";
	
	protected static final String HEADER_ARCHIVED = "X-Jazz-Archived";
	
	public static final String MUST_RESTRICT_STORAGE_AREAS_PROPERTY = "com.ibm.team.jfs.storage.MustRestrictStorageAreas";
	
	/**
	 * Read once when the class loads. When true, isStorageAreaRestricted ignores the request
	 * headers and marks every new storage area as restricted.
	 */
	protected static final boolean MustRestrictStorageAreas = Boolean.parseBoolean(System.getProperty(MUST_RESTRICT_STORAGE_AREAS_PROPERTY, "false"));

	/**
	 * Facet names under which getBytesCounter registers the byte counters for sent and received
	 * data.
	 */
	protected static final String COUNTER_FACET_SENT = "2. bytes sent to client"; // AKA GET
	
	protected static final String COUNTER_FACET_RCVD = "3. bytes received from client"; // AKA POST/PUT
	
	/**
	 * Each counter is created by its matching updateBytes method on first use and reused
	 * afterwards. If the counter service returns null, the field stays null and the lookup is
	 * tried again on the next call.
	 */
	protected IRangeCounter bytesPOSTCounter = null;
	
	protected IRangeCounter bytesPUTCounter = null;
	
	protected IRangeCounter bytesGETCounter = null;
	
	/**
	 * Turns a failed JazzAdmins permission check into a 403. doCreateResourceState calls it before
	 * it accepts the identity headers of a sync request.
	 */
	protected void assertJazzAdminsRole() throws JfsHttpException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		try {
			permissionService.assertPermission("JazzAdmins");
		} catch (PermissionDeniedException e) {
			throw new HttpForbiddenException(Messages.getClientString("StorageService.JazzAdminsRoleRequiredToSyncResources"), e);
		}
	}
	
	protected abstract ChangeNotifier changeNotifier();
	
	/**
	 * Adds the storage root in front of a relative path; for example "area1" becomes
	 * "storage/area1".
	 */
	protected String convertToStorageUri(String uri) {
		return new StringBuilder("storage/").append(uri).toString();
	}

	/**
	 * Convenience method which throws an exception if the given resource is missing, or archived while 
	 * the servers import mode is not enabled.
	 *  
	 * @param resource
	 * @throws HttpNotFoundException
	 * @throws HttpGoneException
	 * @throws HttpInternalServerErrorException 
	 */
	protected void validateResource(IResource resource) throws HttpNotFoundException, HttpGoneException, HttpInternalServerErrorException {
		// A missing resource gives 404. An archived resource passes only when the application's
		// import mode is on; otherwise the result is 410 or 404, depending on historyEnabled.
		if (resource == null) {
			throw new HttpNotFoundException();
		}
		if (resource.isArchived()) {
			boolean isImportModeEnabled = false;
			try {
				// If the application ID or the import-mode flag cannot be read, the result is a
				// 500 rather than a guess about import mode.
				String applicationId = ((IApplicationContextService) getService(IApplicationContextService.class)).getApplicationId();
				isImportModeEnabled = importModeEnabled(applicationId);
			} catch (TeamRepositoryException e) {
				throw new HttpInternalServerErrorException(e.getMessage(), e);
			}
			if (!isImportModeEnabled) {
				// Storage areas with history report an archived resource as gone (410). Those
				// without history report it as not found (404), because the old state cannot be
				// reached.
				if (historyEnabled(resource)) {
					throw new HttpGoneException();
				} else {
					throw new HttpNotFoundException();
				}
			}
		}
	}
	
	protected boolean historyEnabled(IResource resource) {
		// The storage area is everything before the last slash; for example "storage/area1/res1"
		// gives "storage/area1". The URI must contain a slash, or substring is called with -1 and
		// throws.
		int i = resource.getUri().lastIndexOf("/");
		String storageAreaUri = resource.getUri().substring(0, i);
		return historyEnabled(storageAreaUri);
	}
	
	protected boolean historyEnabled(String storageArea) {
		// A path without a slash is treated as having history, with no indexing lookup.
		if (storageArea.indexOf("/") < 0) { // Can't fetch StorageAreaDescriptions unless you are in a file system like hierarchy
			return true;
		}
		IIndexingService indexingService = (IIndexingService) getService(IIndexingService.class);
		StorageAreaDescription storageAreaDescription = indexingService.getIndexingContext().getStorageAreaDescription(storageArea);
		// A missing history mode and the mode "single" both return true; any other mode value
		// returns false.
		if (storageAreaDescription.getHistoryMode() == null || "single".equals(storageAreaDescription.getHistoryMode())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Examines "Accept" header on the given request and compares content types with the types
	 * on the given resource.  Throws an exception if no match exists.
	 * 
	 * @param request The request with the Accept header
	 * @param resource The resource to match against
	 * @throws HttpUnsupportedMediaTypeException
	 */
	protected void validateAcceptsHeader(HttpServletRequest request, IResource resource) throws HttpUnsupportedMediaTypeException {
		// With no Accept header every content type is accepted. With one, the resource's content
		// type must match one of the listed types, or the request fails with an
		// unsupported-media-type exception.
		String requestContentTypes = request.getHeader("Accept");
		if (requestContentTypes != null) {
			boolean foundContentType = ContentTypes.isContentTypeMatch(resource.getContentType(), requestContentTypes);
			if (!foundContentType) {
				throw new HttpUnsupportedMediaTypeException();
			}
		}
	}
	
	/**
	 * Saves the content on the request, creates a resource referring to that content and saves 
	 * that resource. Resources can only be written to storage areas thus uri is one level deep.  
	 * Illegal attempts will result with a Http 405 exception.
	 * 
	 * @param uri
	 * @param request
	 * @param response
	 * @throws JfsHttpException
	 * @throws IOException 
	 */
	protected void createResource(String uri, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException, IOException {
		try {
			//Assert uri is one level deep
			String[] segments = uri.split("/");
			// POST is accepted only on a storage area name: "area1" splits into one segment and
			// passes, while "area1/res1" gives two and is rejected with 405. The Allow header then
			// lists the resource methods.
			if (segments.length != 1) {
				throw new HttpMethodNotAllowedException(NLS.bind(Messages.getClientString("StorageService.POSTIsNotAllowed"), request.getRequestURL().toString()), ALLOWED_RESOURCE_METHODS);
			}
			// getResource adds "storage/" in front, so the storage area is looked up at
			// "storage/area1". A missing or archived storage area is then rejected by
			// validateResource.
			IResource storageArea = getResource(uri);
			validateResource(storageArea);
			// For "area1" the prefix is "storage/area1/", and the new resource's name is appended
			// to it to form its URI.
			String uriPrefix = new StringBuilder("storage/").append(segments[0]).append("/").toString();
			doCreateResource(createResourceContext(uriPrefix, storageArea), request, response);
		} catch (PermissionDeniedException e) {
			handle(new HttpForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedToGetResource6")), response);
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * All three factory methods ask for a generated name. Only createStorageAreaContext sets the
	 * storage-area-create flag and leaves the storage area null, because the new resource is
	 * itself the storage area.
	 */
	protected ResourceCreationContext createResourceContext(String uriPrefix, IResource storageArea) {
		return new DefaultCreationContext(uriPrefix, storageArea, true, false);
	}
	
	protected ResourceCreationContext createResourceContext(String uriPrefix, IResource storageArea, String storageAreaUri) {
		return new DefaultCreationContext(uriPrefix, storageArea, true, false, storageAreaUri);
	}
	
	protected ResourceCreationContext createStorageAreaContext(String uriPrefix) {
		return new DefaultCreationContext(uriPrefix, null, true, true);
	}

	/**
	 * Prefers the repository's time service so that times match other server-side timestamps, and
	 * falls back to the local clock only when that service throws.
	 */
	protected long currentTimeMillis() {
		try {
			// check time with this repo's time service
			return ((ITimeService)getService(ITimeService.class)).getCurrentTimeMillis();
		}
		catch (TeamRepositoryException e) {
			// if time service fails for some reason, use this systems time as best we can
			return System.currentTimeMillis();
		}
	}
	
	protected IResource doCreateResource(
			ResourceCreationContext creationContext, HttpServletRequest request,
			HttpServletResponse response) throws JfsHttpException, IOException {

		// A resource created without a predecessor; doCreateResourceState sets a merge predecessor
		// URI only when one is given.
		return doCreateResourceState(creationContext, null, request, response);
	}
	
	protected IResource doCreateResourceState(
			ResourceCreationContext creationContext, String predecessorUri, HttpServletRequest request,
			HttpServletResponse response) throws JfsHttpException, IOException {
		
		try {

			String contentType = request.getContentType();
			// Appending an empty string means a missing content type is checked as the text "null"
			// rather than as a null reference; a failed check gives 400 with the raw value in the
			// message.
			if (! ContentTypes.validateContentType(contentType + "")) {
				throw new HttpBadRequestException(NLS.bind(Messages.getClientString("StorageService.InvalidContentType"), contentType));
			}

			String applicationId = ((IApplicationContextService) getService(IApplicationContextService.class)).getApplicationId();
			boolean importModeEnabled = importModeEnabled(applicationId);
			boolean isResourceSyncing = false;
			
			// Import mode needs the full set of identity and time headers. Outside import mode, a
			// creator or contributor header makes the request a sync, which needs the JazzAdmins
			// role and must leave both time headers out.
			if (importModeEnabled) {
				validatePostResourcePropertiesDuringImport(request);
			} else {
				isResourceSyncing = isSyncingResource(request);
				if (isResourceSyncing) {
					assertJazzAdminsRole();
					validatePostResourcePropertiesDuringSync(request);
				}
			}

			// The client names the resource through the Name header only when the context
			// generates names. Otherwise name is the empty string, and the resource URI becomes
			// the prefix itself.
			String name = creationContext.shouldGenerateName() ? request.getHeader("Name") : "";
			IResource originalResource = null;
			// The slug check and the conflict lookup run before any content is saved, so a bad
			// name or an existing live resource is rejected without storing the body.
			if (name != null && creationContext.shouldGenerateName()) {
				if (!Http.isValidSlug(name)) {
					throw new HttpBadRequestException(Messages.getClientString("StorageService.InvalidNameHeader"));
				}

				// check if the resource being created with http POST already exists
				originalResource = getResourceRaw(new StringBuilder(String.valueOf(creationContext.getUriPrefix())).append(name).toString());
				// An archived resource at the same URI does not cause a conflict; it is kept in
				// originalResource and either revived or replaced further down.
				if (originalResource != null && !originalResource.isArchived()) {
					// resource already exists, cannot create again
					throw new HttpConflictException();
				}
			}

			// The body is stored and counted before the resource exists. With no Name header, the
			// new content's UUID becomes the name, so generated names are unique for each content
			// item.
			IContent content = saveContent(request);
			updateBytesPOST(content.getRawLength());
			
			if (name == null) {
				name = content.getContentId().getUuidValue();
			}
			creationContext.setGeneratedName(name);

			IResource resource;
			// With no earlier resource, the new item is a storage area or a plain resource,
			// depending on the context. For storage areas, the restriction flag comes from the
			// system property or the request headers.
			if (originalResource == null) {
				if (creationContext.isStorageAreaCreate()) {
					boolean isStorageAreaRestricted = isStorageAreaRestricted(request);
					resource = getResourceService().createApplicationStorageArea(isStorageAreaRestricted);
				} else {
					resource = getResourceService().createResource();
				}
				
			} else {
				// original is archived

				if (historyEnabled(originalResource)) {
					resource = getResourceService().unarchiveResource(originalResource);
				} else {
					resource = getResourceService().createResource();
				}
			}

			// assign contents to resource
			((Resource) resource).setStorageArea(creationContext.getStorageArea());
			resource.setContent(content);
			resource.setContentType(request.getContentType());
			resource.setUri(new StringBuilder(String.valueOf(creationContext.getUriPrefix())).append(name).toString());
			resource.setArchived(false);
			
			if (predecessorUri != null) {
				((Resource) resource).setMergePredecessorUri(predecessorUri);
			}
			
			
			// abort stays true unless a save path completes. The finally block passes it to the
			// change notifier, so listeners learn whether the change was committed.
			boolean abort = true;
			IIndexingService.ResourceChange change = null;
			// Import mode takes its properties from headers and starts no change notification, so
			// change stays null and the finally block then sends nothing.
			if (importModeEnabled) {
				setPostResourcePropertiesInImportMode(resource, request);
			} else {
				// setup change notification for the new resource
				change = changeNotifier().start(resource.getUri(), 1);
			}
			try {
				if (isResourceSyncing) {
					// set properties from the original resource being synced with this resource with POST to /jfs/storage
					setPostResourcePropertiesDuringSync(resource, request);
				}
				String contextURI = getContextURI(request);
				// Storage areas can be created only when the context resolves to "_PUBLIC_CONTEXT"
				// exactly. A request with no context header also fails here, because the
				// comparison with null is false.
				if (creationContext.isStorageAreaCreate() && !"_PUBLIC_CONTEXT".equals(contextURI)) {
					// only allow creating storage areas inside the public context boundary
					throw new HttpForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedInContext1"));
				}
				// An unknown context is refused with 403 rather than stored. With no context at
				// all, the resource goes into the public context and its context URI stays null.
				if (contextURI != null) {
					UUID contextID = getContextId(contextURI);
					if (contextID == null) {
						// cannot create resource in non-existent context
						throw new HttpForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedInContext2"));
					}
					resource.setContextId(contextID);
					// getContextId can resolve "/users/<userId>" to the contributor's item ID. The
					// stored URI is then rewritten to "/users/<uuid>", so the same user always
					// maps to one form.
					if (contextURI.startsWith("/users/")) {
						// normalize the user context path to use the contributor's UUID
						String userId = contextID.getUuidValue();
						contextURI = new StringBuilder("/users/") // $NON-NLS-1$
								.append(userId).toString();
					}
				} else {
					resource.setContextId(IContext.PUBLIC);
				}
				resource.setContextUri(contextURI);
				boolean historyEnabled = historyEnabled(resource);
				
				if (importModeEnabled) {
					// Imports need write access granted for the current call. The previous state
					// that setCurrentThreadAllowedAccess returns is restored in finally, even if
					// the import throws.
					Boolean oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
					try {
						boolean isCurrent = isCurrentResource(request);
						((Resource) resource).setWorkingCopy(false);
						// The current flag comes from the X-Jazz-Current header; a missing header
						// or any value other than "true" imports the state as not current.
						resource = getResourceService().importResource(resource, resource, true, isCurrent);
					} finally {
						ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
					}
				} else if (isResourceSyncing) {
					// import the resource with history
					((Resource) resource).setWorkingCopy(false);
					// A sync import is always marked current and, unlike the import-mode path,
					// clears abort so that listeners are told the change was committed.
					resource = getResourceService().importResource(resource, resource, true, true);
					abort = false;
				} else if (historyEnabled){
					resource = getResourceService().saveResource(resource);
					abort = false;
				} else {
					// The final copies are needed because the anonymous transaction reads them.
					// toDelete is null when no archived resource existed.
					final IResource toSave = resource;
					final IResource toDelete = originalResource;

					// without history the old resource is replaced within one transaction
					ITransactionRunnable<IResource> transaction = new ITransactionRunnable<IResource>() {

						public IResource run() throws TeamRepositoryException {
							IResourceService resourceService = getResourceService();
							try {
								if (toDelete != null) {
									resourceService.deleteResource(toDelete);
								}
								return resourceService.saveResource(toSave);
							} catch (JfsHttpException e) {
								throw new TeamRepositoryException(e);
							}
						};
					};
					try {
						ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
						resource = (IResource) transactionService.runInTransaction(false, transaction);
						abort = false;
					} catch (LicenseNotGrantedException e) {
						throw new HttpForbiddenException(e.getMessage(), e);
					} catch (TeamRepositoryException e) {
						// A wrapped HTTP exception is thrown again as it was, while any other
						// repository failure becomes a 500.
						if (e.getCause() != null && e.getCause() instanceof JfsHttpException) {
							throw ((JfsHttpException) e.getCause());
						}
						throw new HttpInternalServerErrorException(e.getMessage(), e);
					}
				}
			} finally {
				// Runs on success and on failure, so each notification that was started is always
				// ended, with abort telling which of the two happened.
				if (change != null) {
					String currentConsumer = ((IOAuthProviderService) getService(IOAuthProviderService.class)).getCurrentConsumer();
					changeNotifier().end(change, resource, abort, currentConsumer);
				}
			}
			// set http headers of the response
			setLocationHeader(response, resource);
			HttpResourceUtil.setETag(response, resource);
			HttpResourceUtil.setLastModified(response, resource);
			setLastModifiedUserHeader(response, resource);
			setOwningContextHeader(response, resource);
			response.setStatus(HttpServletResponse.SC_CREATED);
			return resource;
		} catch (PermissionDeniedException e) {
			throw new HttpForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedToGetResource1"), e);
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	/**
	 * Serves up the resource at the given path when the HTTP request
	 * method is GET or HEAD, throws error if uri is not found or caused
	 * by invalid inputs and it is not importModeEnabled
	 * 
	 * Partial content retrieval is not supported, so a request
	 * using "Range" is rejected.
	 */
	protected void doGetOrHead(String uri, HttpServletRequest request, HttpServletResponse response, boolean doGet) throws IOException {
		try {
			IServerDescriptionService serverDescription = (IServerDescriptionService) getService(IServerDescriptionService.class);
			// Responses carry absolute URLs, so the public URL must be configured before anything
			// is read.
			HttpResourceUtil.assertPublicUrlIsSet(serverDescription);

			IResource resource = getResourceRaw(uri);

			if (resource == null) {
				throw new HttpNotFoundException();
			}

			// A resource inside a storage area is served only while that area exists and is not
			// archived: a missing area gives 404 and an archived one gives 410. Storage areas
			// themselves skip this check.
			if (!(resource instanceof IApplicationStorageArea) && resource.getStorageArea() != null) {
				// checking storage area here to avoid doing this check in each resource service method
				IResource storageArea = getResourceService().getResourceByHandle(resource.getStorageArea());
				if (storageArea == null) {
					throw new HttpNotFoundException();
				} else if (storageArea.isArchived()) {
					throw new HttpGoneException();
				}
			}

			// gets a specific state of the content
			String revisionString = request.getParameter("revision");
			// A revision request returns right away and skips validateResource, the Accept check
			// and conditional headers, so a named state is served even when the current resource
			// is archived.
			if (revisionString != null) {
				getRevision(doGet, resource, revisionString, request, response);
				return;
			}

			// throws error if archived and importModeEnabled is off
			validateResource(resource);
			// validate the Accept headers in the request match the content type if not null
			validateAcceptsHeader(request, resource);
			// compare response time with the if-modified header in request
			Http.ValidationResponse validation = HttpResourceUtil.validateConditionalHeaders(request, resource, false);
			// When the conditional headers show the client copy is still valid, only the status
			// and Cache-Control are sent, with no body and no other headers.
			if (validation.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
				response.setHeader("Cache-Control", "s-maxage=0");
				response.setStatus(validation.statusCode);
				return;
			}
			// any "Range" request is rejected, partial content is not supported
			String rangeString = request.getHeader("Range");
			// Any Range header gets a 400 with "Accept-Ranges: none" instead of the full body.
			if (rangeString != null) {
				response.setHeader("Accept-Ranges", "none");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// only retrieve the content at this point to prevent unnecessary lookups
			IContent content = resource.getContent();
			// The content is loaded only after every rejection above, so rejected requests never
			// fetch it. The length is cast to int for the header.
			response.setContentLength((int) content.getRawLength());
			Http.setContentTypeAndCharset(response, resource, content);

			HttpResourceUtil.setETag(response, resource);
			setContentLocation(response, resource);
			HttpResourceUtil.setLastModified(response, resource);
			setLastModifiedUserHeader(response, resource);

			// reduce re-fetching of stale resources
			response.setHeader("Cache-Control", "s-maxage=0");
			setOwningContextHeader(response, resource);

			// GET streams the bytes and adds them to the sent counter. HEAD sends the same headers
			// with status 200 and no body.
			if (doGet) {
				getResourceService().retrieveContent(content, response.getOutputStream());
				updateBytesGET(content.getRawLength());
			} else {
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (JfsHttpException e) {
			// Every failure is written to the response here rather than thrown, so callers of
			// doGetOrHead only see IOException.
			handle(e, response);
		} catch (PermissionDeniedException e) {
			handle(new HttpForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedToGetResource2"), e), response);
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
		}
	}

	/**
	 * Fetches and validates a resource in storage
	 *
	 * @param uri The url path of the resource
	 * @return The resource found, or null if the uri has fewer than two segments
	 * @throws TeamRepositoryException 
	 * @throws JfsHttpException 
	 */
	protected Resource findAndValidateStorageResource(String uri) throws TeamRepositoryException, JfsHttpException {
		String searchUri;
		// Accepts paths with or without the storage root; for example "area1/res1" and
		// "storage/area1/res1" both search for "storage/area1/res1".
		if (!uri.startsWith("storage/")) {
			searchUri = new StringBuilder("storage/").append(uri).toString();
		} else {
			searchUri = uri;
		}
		String[] segments = searchUri.split("/");
		// Three or more segments address a resource inside a storage area; two segments address a
		// storage area itself. Fewer returns null: "" becomes "storage/", which splits to one
		// segment.
		if (segments.length >= 2) {
			Resource resource = null;
			if (segments.length > 2) {
				// The uri points to a resource in a storage area
				Resource storageArea = getResourceRaw(new StringBuilder(segments[0]).append("/").append(segments[1]).toString());
				if (storageArea == null) {
					throw new HttpNotFoundException();
				}
				resource = getResourceRaw(searchUri);
				// The storage area must exist, giving 404 if it does not. An archived area gives
				// 410 only when the resource itself was found; a missing resource falls through to
				// validateResource and gives 404.
				if (resource != null && storageArea.isArchived()) {
					throw new HttpGoneException();
				}
			} else {
				resource = getResourceRaw(searchUri);
			}
			validateResource(resource);
			return resource;
		}
		return null;
	}
	
	protected IRangeCounter getBytesCounter(String method, String facet) {
		// The operation key is the fully qualified IStorageService name followed by the method,
		// for example "...IStorageService.GET()", in the "web service" counter group.
		String operation = new StringBuilder(IStorageService.class.getName()).append(".").append(method).append("()").toString();
		ICounterService counterService = (ICounterService) getService(ICounterService.class);
		return (IRangeCounter) counterService.getCounter("web service", operation, facet);
	}
	
	protected UUID getContextId(String contextURI) throws TeamRepositoryException {
		IInternalContextManagerService contextManager = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
		UUID contextID = contextManager.getContextIDFor(contextURI);
		// When the context manager knows no "/users/..." path, the part after the prefix is
		// treated as a user ID. "users/".length() + 1 is 7, so "/users/u1" gives "u1", which is
		// then URI-decoded and looked up as a contributor.
		if ((contextID == null) && contextURI.startsWith("/users/")) {
			String userID = UriUtil.decode(contextURI.substring("users/".length() + 1));
			
			IContributorHandle contributorHandle = getContributor(userID);
			if (contributorHandle != null) {
				contextID = contributorHandle.getItemId();
			}
		}
		return contextID;
	}
	
	protected String getContextURI(HttpServletRequest request) {
		return getContextURI(Http.getContextHeader(request));
	}
	
	protected String getContextURI(String contextURL) {
		String contextURI = contextURL;
		String repoURL = getPublicRepositoryURL();
		// A full URL under this repository's public URL, or else under the Jazz Team Server URI,
		// is cut down to its local path. Anything else, including null, is returned as it was.
		if (Http.isCompleteRepoURL(repoURL, contextURI)) {
			contextURI = Http.getLocalURI(repoURL, contextURI);
		} else {
			// allow context to be defined by a JTS
			String jtsURI = ((IServerDescriptionService)getService(IServerDescriptionService.class)).getJazzTeamServerURI();
			if (Http.isCompleteRepoURL(jtsURI, contextURI)) {
				contextURI = Http.getLocalURI(jtsURI, contextURI);
			}
		}
		return contextURI;
	}
	
	protected IContributorHandle getContributor(String userId) throws TeamRepositoryException {
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		return contributorService.fetchContributorByUserId(userId);
	}

	protected Resource getResource(String uri) throws TeamRepositoryException {
		return getResourceRaw(convertToStorageUri(uri));
	}

	protected String getResourceLocation(IResource resource) {
		return new StringBuilder(String.valueOf(getPublicRepositoryURL())).append(resource.getUri()).toString();
	}

	protected Resource getResourceRaw(String uri) throws TeamRepositoryException {
		IResourceService resourceService = (IResourceService) getService(IResourceService.class);
		return (Resource) resourceService.getResourceByUri(uri);
	}
	
	protected IResourceService getResourceService() {
		return ((IResourceService) getService(IResourceService.class));
	}
	
	protected void getRevision(boolean doGet, IResource resource, String revisionString, HttpServletRequest request, HttpServletResponse response) throws IOException, JfsHttpException {

		try {
			// The resource's state handle is given the requested state ID, so the lookup below
			// fetches that revision instead of the current state.
			IAuditableHandle handle = (IAuditableHandle) resource.getStateHandle();
			UUID uuid = null;
			try {
				// A revision value that is not a valid UUID gives a direct 404 response and no
				// exception.
				uuid = UUID.valueOf(revisionString);
			} catch (IllegalArgumentException e) { // TODO: Is this the right response?
				response.sendError(404);
				return;
			}
			((AuditableHandle) handle).setStateId(uuid);
			IResourceService resourceService = (IResourceService) getService(IResourceService.class);
			Resource state = null;
			IContent content;
			try {
				state = (Resource) resourceService.getResourceStateByHandle(handle);
				// An unknown state ID is reported as 404; a permission failure while loading the
				// state or its content gives 403.
				if (state == null) {
					// TODO: is it required to be archived too?
					throw new HttpNotFoundException();
				}
				content = state.getContent();
			} catch (PermissionDeniedException e) {
				throw new HttpForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedToGetResource3"), e);
			}
			
			// Content type and charset are taken from the current resource together with the
			// revision's content. The ETag, last-modified time and modifier come from the revision
			// state.
			response.setContentLength((int) content.getRawLength());
			Http.setContentTypeAndCharset(response, resource, content);
			HttpResourceUtil.setETag(response, state);
			StringBuilder loc = new StringBuilder(String.valueOf(request.getRequestURI())); 
			// Content-Location repeats the request path with the state's own ID, for example
			// "<path>?revision=<uuid>".
			loc.append("?revision=").append(state.getStateId().getUuidValue());
			Http.setAbsContentLocation(response, loc.toString());
			HttpResourceUtil.setLastModified(response, state);
			setLastModifiedUserHeader(response, state);

			// Sets a long Expires because the URL names one fixed state; s-maxage=0 still applies
			// to shared caches.
			Http.setLongExpires(response);
			response.setHeader("Cache-Control", "s-maxage=0");
			setOwningContextHeader(response, resource);

			if (doGet) {
				response.setContentLength((int) content.getRawLength());
				((IResourceService) getService(IResourceService.class)).retrieveContent(content, response.getOutputStream());
			}
			updateBytesGET(content.getRawLength());
		} catch (TeamRepositoryException e) {
			// Repository failures are logged with a server message and sent to the client as a 500
			// with a separate client message.
			getLog().error(Messages.getServerString("StorageService.ErrorDuringGET1"), e);
			throw new HttpInternalServerErrorException(Messages.getClientString("StorageService.ErrorDuringGET2"), e);
		}		
	}
	
	protected String getRevisionLocation(IResource resource) {
		return new StringBuilder(getResourceLocation(resource)).append("?revision=").append(resource.getStateId().getUuidValue()).toString();
	}

	/**
	 * Retrieves only the userId from the given uri
	 * @param userURI
	 * @return the userId from the given uri
	 * @throws JfsHttpException 
	 */
	protected String getUserId(String userURI) throws JfsHttpException {
		// Keeps only the last path segment; for example ".../users/u1" gives "u1", and a trailing
		// slash gives the empty string. A value without any slash is rejected with 400.
		int index = userURI.lastIndexOf('/');
		if (index == -1) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.InvalidUserURI"));
		}
		return userURI.substring(index+1);
	}
	
	protected void handle(JfsHttpException e, HttpServletResponse response) throws IOException {
		// add Allow header for HTTP 405 exceptions
		if (e instanceof HttpMethodNotAllowedException) {
			HttpMethodNotAllowedException notAllowedException = (HttpMethodNotAllowedException) e;
			// The Allow header is chosen by array identity, so only the three shared constants
			// produce one. Any other allowed-methods array sends the 405 with no Allow header.
			if (ALLOWED_RESOURCE_METHODS == notAllowedException.getAllowedMethods()) {
				response.setHeader("Allow", ALLOWED_RESOURCE_METHODS_STR);
			} else if (ALLOWED_STORAGE_METHODS == notAllowedException.getAllowedMethods()) {
				response.setHeader("Allow", ALLOWED_STORAGE_METHODS_STR);
			} else if (NO_METHOD_ALLOWED == notAllowedException.getAllowedMethods()) {
				response.setHeader("Allow", NO_METHOD_ALLOWED_STR);
			}
		}
		// TODO log and provide a log id header in the response 
		getLog().debug("", e);
		// The exception's status code and message go straight into the error response; the
		// exception itself is logged only at debug level.
		response.sendError(e.getStatusCode(), e.getMessage());
	}
	
	protected abstract boolean importModeEnabled(String applicationId) throws TeamRepositoryException;
	
	protected boolean isCurrentResource(HttpServletRequest request) {
		// A missing header means not current; otherwise Boolean.parseBoolean applies, so only a
		// case-insensitive "true" counts as current.
		String isCurrent = request.getHeader(HEADER_IS_CURRENT);
		if (isCurrent == null) {
			return false;
		} else {
			return Boolean.parseBoolean(isCurrent);
		}
	}
	
	protected boolean isStorageAreaRestricted(HttpServletRequest request) {
		// The system property overrides the request, so no header can make a storage area
		// unrestricted while it is set.
		if (MustRestrictStorageAreas) return true;
		
		// The X-Jazz-Is-Restricted-Storage-Area header is preferred; the older
		// "IsStorageAreaRestricted" header is read only when the newer one is missing.
		String isStorageAreaRestricted = request.getHeader("X-Jazz-Is-Restricted-Storage-Area");
		if (isStorageAreaRestricted == null) {
			// Note: "IsStorageAreaRestricted" header is deprecated.
			isStorageAreaRestricted = request.getHeader("IsStorageAreaRestricted");
		}
		
		// Only an explicit non-true value unrestricts: "false" and "no" both give false here,
		// while a missing header or "TRUE" keeps the area restricted.
		if (isStorageAreaRestricted != null && !Boolean.parseBoolean(isStorageAreaRestricted)) {
			return false;
		}
		// storage area is restricted by default
		return true;
	}

	protected boolean isSyncingResource(HttpServletRequest request) {
		String creator = request.getHeader(HEADER_CREATOR);
		// A creator or contributor header that is missing or only whitespace does not count.
		// Either one with text is enough to treat the POST as a sync.
		boolean isCreatorSpecified = creator != null && creator.trim().length() != 0;
		
		String modifiedBy = request.getHeader(HEADER_CONTRIBUTOR);
		boolean isModifiedBySpecified = modifiedBy != null && modifiedBy.trim().length() != 0;
		
		if(isCreatorSpecified || isModifiedBySpecified) {
			return true;
		}
		return false;
	}

	protected IContent saveContent(HttpServletRequest request) throws TeamRepositoryException, IOException {
		// Streams the request body into content storage with its declared type, character encoding
		// and length; this reads the request input stream.
		return getResourceService().saveContent(
				request.getContentType(),
				Http.getCharacterEncoding(request),
				request.getInputStream(),
				request.getContentLength(),
				null);

	}

	protected void setContentLocation(HttpServletResponse response, IResource resource) {
		response.setHeader("Content-Location", getRevisionLocation(resource));
	}

	protected void setCreatedTimeUsingRequestHeader(HttpServletRequest request, Resource resourceImpl) throws JfsHttpException {
		try {
			String createdTimeRequestHeader = request.getHeader(HEADER_CREATED_TIME);
			// The creation time is optional here. When present, it is parsed as an RFC 822 date,
			// and a parse error gives 400 with the parser's message.
			if (createdTimeRequestHeader != null) {
				Date date = DateFormatterUtil.parseTimeRFC822(createdTimeRequestHeader);
				resourceImpl.setCreated(new Timestamp(date.getTime()));
			}
		} catch (ParseException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}

	protected void setCreatorUsingRequestHeader(HttpServletRequest request, Resource resourceImpl) throws JfsHttpException {
		String creatorRequestHeader = request.getHeader(HEADER_CREATOR);
		// The caller's validation step has already made sure the creator header is present. The
		// decoded URI is cut down to its last segment and then looked up as a user ID.
		String creatorNonNull = Http.decodeURI(creatorRequestHeader, request);
		String userId = getUserId(creatorNonNull);
		
		try {
			IContributorHandle creator = getContributor(userId);
			resourceImpl.setCreator(creator);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(Messages.getClientString("StorageService.ErrorRetreivingUserFromRepository"), e);
		}
	}

	protected void setLastModifiedUserHeader(HttpServletResponse response, IResource resource) throws JfsHttpException {
		try {
			IContributorService contributorService = (IContributorService) getService(IContributorService.class);
			// The modifier's contributor URI is written as the last-modified-user header; a lookup
			// failure becomes a 500.
			String userURI = contributorService.getURIForContributor(resource.getModifiedBy());
			Http.setLastModifiedUser(response, userURI);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	protected void setLocationHeader(HttpServletResponse response, IResource resource) {
		response.setHeader("Location", getResourceLocation(resource));
	}

	protected void setModifiedByUsingRequestHeader(HttpServletRequest request, Resource resourceImpl) throws JfsHttpException {
		String modifiedByRequestHeader = request.getHeader(HEADER_CONTRIBUTOR);
		String modifiedByNonNull = Http.decodeURI(modifiedByRequestHeader, request);
		// The contributor header is optional; when it is missing, the resource's existing modifier
		// is left unchanged.
		if (modifiedByNonNull != null) {
			String contributorId = getUserId(modifiedByNonNull);
			try {
				IContributorHandle modifiedBy = getContributor(contributorId);
				resourceImpl.setModifiedBy(modifiedBy);
			} catch (TeamRepositoryException e) {
				throw new HttpInternalServerErrorException(Messages.getClientString("StorageService.ErrorRetreivingUser"), e);
			}
		}
	}
	
	protected void setOwningContextHeader(HttpServletResponse response, IResource resource) {
		String contextURI = resource.getContextUri();
		// FIXME
		// The clean fix would be to have resource.getContextUri() return a proper URL when context id = user id
		// The code below is required because contexts are broken, they should be URIs but they are not URIs
		String userScheme = "/users/";
		// User contexts are stored as "/users/<id>", and the id may be a UUID or a user ID. The
		// header should show the contributor's proper URI, so the id is resolved here.
		if (contextURI.startsWith(userScheme)) {
			// this is the user context
			// fix the userId in the URL because the context is not always a URL
			try {
				IContributorHandle contributorHandle = resource.getModifiedBy();
				IContributorService contributorService = (IContributorService) getService(IContributorService.class);
				String itemId = contextURI.substring(userScheme.length());
				// When the context UUID equals the modifier's item ID, the modifier's own URI is
				// used with no further lookup.
				if (itemId.equals(contributorHandle.getItemId().getUuidValue())) {
					// normal case, user identified by UUID and contributor the same
					contextURI = contributorService.getURIForContributor(contributorHandle);
				} else {
					// context User identified by UUID and contributor different
					try {
						// identify the contributor by userId
						ContributorIdentity identity = RepositoryFactory.eINSTANCE.createContributorIdentity();
						// Otherwise the id is read as a UUID, and the header uses the first user
						// ID on that contributor's record. A record with no user IDs leaves the
						// context URI unchanged.
						identity.setId(UUID.valueOf(itemId));
						IContributorRecordHandle contributorRecordHandle = contributorService.fetchContributorRecordByIdentity(identity);
						IContributorRecord record = (IContributorRecord) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(contributorRecordHandle, new String[] {IContributorRecord.USERIDS_PROPERTY});
						List<IContributorUserId> userIds = record.getUserIds();
						if (userIds.size() > 0) {
							contextURI = contributorService.getURIForUserId(userIds.get(0).getUserId());
						}
					} catch (IllegalArgumentException e) {
						// this should only happen if the user id is provided instead of the UUID
						String userId = UriUtil.decode(itemId);
						contextURI = new StringBuilder(userScheme).append(userId).toString();
					}
				}
			} catch (TeamRepositoryException e) {
				// Lookup failures are only logged, so the header is still sent with the unresolved
				// context URI.
				getLog().error(Messages.getServerString("StorageService.UnableToRetreiveContextUserUri"), e);
			}
		}
		// Passing the value through getContextURI turns a full repository or server URL into its
		// local path before it is sent.
		response.setHeader("X-Jazz-Owning-Context", getContextURI(contextURI));
	}

	protected void setPostResourcePropertiesDuringSync(IResource resource, HttpServletRequest request) throws JfsHttpException {
		Resource resourceImpl = (Resource) resource;
		// During sync, the creator comes from the header, but the modifier is set to that same
		// creator, and both times are the server's current time. This matches the sync validation,
		// which forbids the time headers.
		setCreatorUsingRequestHeader(request, resourceImpl);
		resourceImpl.setModifiedBy(resourceImpl.getCreator());
		resourceImpl.setCreated(new Timestamp(currentTimeMillis()));
		resourceImpl.setModified(resourceImpl.getCreated());
		// The revision ID comes from X-Jazz-Revision when present; otherwise a new one is
		// generated.
		setRevisionIdUsingRequestHeader(request, resourceImpl);
	}
	
	protected void setPostResourcePropertiesInImportMode(IResource resource, HttpServletRequest request) throws JfsHttpException {
		Resource resourceImpl = (Resource) resource;
		// Import mode keeps the client's creation time. The modifier and modification time copy
		// the creator and creation time, which validation has already required to match.
		setCreatorUsingRequestHeader(request, resourceImpl);
		setCreatedTimeUsingRequestHeader(request, resourceImpl);
		resourceImpl.setModifiedBy(resourceImpl.getCreator());
		resourceImpl.setModified(resourceImpl.getCreated());
		setRevisionIdUsingRequestHeader(request, resourceImpl);
	}

	protected void setRevisionIdUsingRequestHeader(HttpServletRequest request, Resource resourceImpl) {
		String revisionId = request.getHeader(HEADER_REVISION_ID);
		// A supplied revision ID must parse as a UUID; without the header each saved state gets a
		// newly generated ID.
		if(revisionId != null) {
			resourceImpl.setStateId(UUID.valueOf(revisionId));
		} else {
			resourceImpl.setStateId(UUID.generate());
		}
	}
	
	protected void updateBytesGET(long bytesPosted) {
		// The lookup is retried whenever the field is still null; the received length is then
		// added to the sent-bytes counter.
		if (bytesGETCounter == null) {
			bytesGETCounter = getBytesCounter("GET", COUNTER_FACET_SENT);
		}
		if (bytesGETCounter != null) {
			((ICounterService) getService(ICounterService.class)).updateCounter(bytesGETCounter, bytesPosted);
		}
	}

	protected void updateBytesPOST(long bytesPosted) {
		// Same lazy lookup as updateBytesGET, but under the received-bytes facet.
		// doCreateResourceState calls it with the raw length of the saved content.
		if (bytesPOSTCounter == null) {
			// POST is for creating a resource, no POST should replace a resource, thus use FACET_RCVD
			bytesPOSTCounter = getBytesCounter("POST", COUNTER_FACET_RCVD);
		}
		if (bytesPOSTCounter != null) {
			((ICounterService) getService(ICounterService.class)).updateCounter(bytesPOSTCounter, bytesPosted);
		}
	}
	
	protected void updateBytesPUT(long bytesPosted) {
		// PUT uses the received facet too, with its own counter field, so PUT and POST byte counts
		// are kept apart.
		if (bytesPUTCounter == null) {
			// PUT is for creating or replacing a resource, thus use FACET_RCVD
			bytesPUTCounter = getBytesCounter("PUT", COUNTER_FACET_RCVD);
		}
		if (bytesPUTCounter != null) {
			((ICounterService) getService(ICounterService.class)).updateCounter(bytesPUTCounter, bytesPosted);
		}
	}
	
	protected void validatePostResourcePropertiesDuringImport(HttpServletRequest request) throws JfsHttpException {
		String creatorRequestHeader = request.getHeader(HEADER_CREATOR);
		// Import requires the creator, the creation time and the current flag; missing any of them
		// gives 400.
		if (creatorRequestHeader == null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.UnspecifiedCreator"));
		}

		String createdTimeRequestHeader = request.getHeader(HEADER_CREATED_TIME);
		if (createdTimeRequestHeader == null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.UnspecifiedCreatedTime"));
		}
		
		String modifiedByRequestHeader = request.getHeader(HEADER_CONTRIBUTOR);
		if (modifiedByRequestHeader != null) {
			String modifiedByNonNull = Http.decodeURI(modifiedByRequestHeader, request);
			String creatorNonNull = Http.decodeURI(creatorRequestHeader, request);
			// Both headers are decoded before comparing, so a contributor that is present must
			// name the same user as the creator, for example after percent-decoding.
			if (!modifiedByNonNull.equals(creatorNonNull)) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.CreatorAndModifiedMustBeTheSame"));
			}
		}

		String modifiedTimeRequestHeader = request.getHeader(HEADER_MODIFIED_TIME);
		if (modifiedTimeRequestHeader != null) {
			// The modification time is compared as raw text with the creation time, so two
			// different spellings of the same instant are rejected.
			if (!modifiedTimeRequestHeader.equals(createdTimeRequestHeader)) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.CreationAndModifiedMustBeTheSame"));
			}
		}
		
		String isCurrentHeader = request.getHeader(HEADER_IS_CURRENT);
		if (isCurrentHeader == null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.UnspecifiedCurrrentHeader"));
		}

		// MUST NOT allow to POST an archived resource
		String isArchivedHeader = request.getHeader(HEADER_ARCHIVED);
		if (isArchivedHeader != null) {
			// Only a header that parses as true is rejected; "false" or any other value is
			// allowed.
			boolean isResourceArchived = Boolean.parseBoolean(isArchivedHeader);
			if (isResourceArchived) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.CannotPostArchivedResource"));
			}
		}

		try {
			Date date = DateFormatterUtil.parseTimeRFC822(createdTimeRequestHeader);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// The creation time must be strictly earlier than the moment of this check; a time in
			// the future gives 400.
			boolean resourceCreatedInThePast = Calendar.getInstance().after(calendar);
			if (!resourceCreatedInThePast) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.CreatorTimeMustNotBeInTheFuture1"));
			}
		} catch (ParseException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}
	
	protected void validatePostResourcePropertiesDuringSync(HttpServletRequest request) throws JfsHttpException {
		String creatorRequestHeader = request.getHeader(HEADER_CREATOR);
		// A sync needs a creator. The contributor may be absent, but if present it must match the
		// creator after decoding.
		if (creatorRequestHeader == null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.CreatorMustBeSpecifiedDuringSync"));
		}

		String modifiedByRequestHeader = request.getHeader(HEADER_CONTRIBUTOR);
		if (modifiedByRequestHeader != null) {
			String modifiedByNonNull = Http.decodeURI(modifiedByRequestHeader, request);
			String creatorNonNull = Http.decodeURI(creatorRequestHeader, request);
			if (!modifiedByNonNull.equals(creatorNonNull)) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.CreatorAndModifiedMustBeTheSame"));
			}
		}

		String createdTimeRequestHeader = request.getHeader(HEADER_CREATED_TIME);
		// Both time headers must be absent during sync, because
		// setPostResourcePropertiesDuringSync fills both times with the server's current time.
		if (createdTimeRequestHeader != null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.CreatedTimeMustNotBeSpecified"));
		}

		String modifiedTimeRequestHeader = request.getHeader(HEADER_MODIFIED_TIME);
		if (modifiedTimeRequestHeader != null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.ModifiedTimeMustNotBeSpecified"));
		}
	}
	
}
