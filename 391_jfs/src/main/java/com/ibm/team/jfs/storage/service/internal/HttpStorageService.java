/*
 * Serves the file storage service over HTTP. GET, HEAD, POST, PUT and DELETE requests under the
 * storage path are dispatched here: a "change" parameter hands the request to the changes service,
 * an "iterate" first query token hands it to the iterator service (which calls back
 * getIteratorData), and other requests read, create, update or delete storage areas and resources
 * through the storage service. Each perform_ method brackets its work with rememberCurrentConsumer
 * and forgetCurrentConsumer. Write methods first check the write license, read-only mode and the
 * public URL. Storage-layer exceptions are turned into HTTP error exceptions and written through
 * the inherited handle method. The service fields are filled in by activate, so it must run before
 * any request is served.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.indexing.service.ChangeNotifier;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.iterator.service.IIteratorService;
import com.ibm.team.jfs.iterator.service.internal.IIteratorDataProvider;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.sdk.common.ConcurrentCreationException;
import com.ibm.team.jfs.sdk.common.ConcurrentModificationException;
import com.ibm.team.jfs.sdk.common.ForbiddenException;
import com.ibm.team.jfs.sdk.common.IllegalOperationException;
import com.ibm.team.jfs.sdk.common.IllegalResourceException;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.jfs.sdk.common.StorageAreaGoneException;
import com.ibm.team.jfs.sdk.common.StorageAreaNotFoundException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.jfs.storage.service.IChangesService;
import com.ibm.team.jfs.storage.service.IHttpStorageService;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP servlet for the Jazz FileService.
 * 
 */
public class HttpStorageService extends AbstractHttpStorageService implements IHttpStorageService, IIteratorDataProvider {
	/**
	 * Path segment handed to the iterator service through getIteratorServiceBaseUrl; it matches
	 * the "storage/" prefix used throughout the request handling.
	 */
	private static final String ITERATOR_SERVICE_BASE_URL = "storage"; //$NON-NLS-1$
	
	/** The {@link ILicenseService} */
	private ILicenseService licenseService = null;
	
	/** The {@link IMigrationProgressService} */
	private IMigrationProgressService migrationProgressService = null;
	
	/** The {@link IReadOnlyModeService} */
	private IReadOnlyModeService readOnlyModeService = null;
	
	/**
	 * Looked up in activate; changeNotifier uses it, so it is null until activation.
	 */
	private IHttpIndexingService indexingService;
    public static final String CONTEXT_ARGUMENT = "contextURL";
    public static final String FORCE_ARGUMENT = "force";

    @Override
    protected void activate() {
        // The superclass is activated first, then this class looks up its own services.
        // perform_DELETE, perform_POST and perform_PUT read licenseService,
        // migrationProgressService and readOnlyModeService, so those fields must be set before
        // requests arrive.
        super.activate();

        licenseService = getService(ILicenseService.class);
        migrationProgressService = getService(IMigrationProgressService.class);
        readOnlyModeService = getService(IReadOnlyModeService.class);
        indexingService = getService(IHttpIndexingService.class);
    }

    @Override
    protected ChangeNotifier changeNotifier(String consumerKey) {
        // Change notifications for a consumer come from the indexing service, so indexing sees the
        // writes made through this servlet.
        return indexingService.changeNotifier(consumerKey);
    }
    
	/**
	 * Create a storage area.
	 */
	private void createStorageArea(HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {
		// Reached from perform_POST when the request path below storage is empty or "/". It builds
		// a creation context rooted at "storage/" and runs the shared creation path from the
		// superclass.
		doCreateResource0(createStorageAreaContext("storage/"), request, response); //$NON-NLS-1$
	}
	
	private boolean isStorageAreaWithHistory(String storageAreaUri)
	{
       // Looks the indexing service up again rather than using the cached field. getIteratorData
       // uses the answer to choose between the history and non-history query variants.
       return getService(IHttpIndexingService.class).getIndexingContext().isHistoryEnabled(storageAreaUri);

	}
	
	/**
	 * Storage service GET or HEAD implementation
	 */
	private void doGetOrHead(HttpServletRequest request, HttpServletResponse response, boolean doGet) throws IOException {
		// The part of the request path below the storage segment. An empty string or "/" means the
		// request targets the storage root itself.
		String uri= Http.getRawURI(request, "storage/"); //$NON-NLS-1$
		// A "change" parameter routes the read to the changes service, with the path re-prefixed
		// by "storage/". Repository failures are answered directly with a 500 carrying the
		// exception message, while HTTP exceptions go through handle.
		if (request.getParameter("change") != null) { //$NON-NLS-1$
			IChangesService changesService = (IChangesService)getService(IChangesService.class);   
			try {
				HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
				changesService.perform_storage_GET_or_HEAD(doGet, "storage/"+uri, request.getQueryString(), request, response); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				//
				// Send 500
				//
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			} catch (JfsHttpException e) {
				handle(e, response);
			}
			// Returning here keeps the normal resource lookup from writing a second response.
			return;
		}
		if ("".equals(uri) || "/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
			//
			// Uri is of the form /storage
			//
			if (doGet && request.getQueryString() != null) {
				// Only GET with a query string reaches this, so HEAD on the root always ends in
				// 405. Just the first "&"-separated token is compared, and it must be exactly
				// "iterate". For example "iterate&size=10" lists the storage areas, while
				// "size=10&iterate" falls through to 405.
				String[] params = request.getQueryString().split("&"); //$NON-NLS-1$
				if (params.length > 0 && params[0].equals("iterate")) { //$NON-NLS-1$
					//
					// The request is of the form /storage?iterate
					//
					iterateStorageAreas(request, response);
					return;
				}
			}
			//
			// No more valid cases for a GET or HEAD of /storage
			//
			handle(new HttpMethodNotAllowedException(NOT_ALLOWED_MSG, ALLOWED_STORAGE_METHODS), response);		
			// Any other GET, and every HEAD, on the storage root is refused, and the response
			// lists ALLOWED_STORAGE_METHODS.
			return;
		}
		// Internal handling expects the full form. For example "area/doc" becomes
		// "storage/area/doc" before the override below runs.
		uri = "storage/" + uri; // Do internal processing using /storage/... //$NON-NLS-1$
		doGetOrHead(uri, request, response, doGet);
	}

	/**
	 * Receives a URI already prefixed with "storage/". Unlike the root case, the iterate check
	 * here does not test doGet, so a HEAD whose first query token is "iterate" is also sent to the
	 * iterator.
	 */
	@Override
	protected void doGetOrHead(String uri, HttpServletRequest request, HttpServletResponse response, boolean doGet) throws IOException {
		//
		// See if this is an iterator request for the resources in a storage area
		//
		if (request.getQueryString() != null) {
			// Applies the same first-token rule as the root case. A match treats the URI as a
			// storage area whose resources are to be listed.
			String[] params = request.getQueryString().split("&"); //$NON-NLS-1$
			if (params.length > 0 && params[0].equals("iterate")) { //$NON-NLS-1$
				//
				// The URI is of the form '/storage/storageAreaName' so handle as a request to iterate over a storage area
				//
				iterateStorageAreaResources(uri, request, response);
				return;
			}
		}
		// Everything that is not an iterate request is served by the inherited resource read
		// logic.
		super.doGetOrHead(uri, request, response, doGet);
	}

	/**
	 * Fetches the complete contributor item for a handle. Used only by verifyCreator. A repository
	 * failure becomes a 500 with a localized message instead of propagating the checked exception.
	 */
	private IContributor getContributor(IContributorHandle handle) throws JfsHttpException {
		try {
			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			IContributor contributor = (IContributor)itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			return contributor;
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(Messages.getClientString("StorageService.CannotRetreiveUserInformation"), e); //$NON-NLS-1$ 
		}
	}

	@Override
	protected boolean importModeEnabled() {
		// The flag is read from the internal storage service on every call. perform_DELETE and
		// perform_PUT read it once per request and pass the value along, so one request sees a
		// single mode throughout.
		IStorageServiceInternal storageService = (IStorageServiceInternal)getService(IStorageServiceInternal.class);
		return storageService.isImportModeEnabled();
	}

	// -------------------------------------------------------------------------------
	// /
	// / Iterator stuff
	// /
	// -------------------------------------------------------------------------------

	/**
	 * Process a GET request of the form
	 * /storage/storageAreaName?iterate=...
	 *
	 * @param storageAreaUri
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void iterateStorageAreaResources(String storageAreaUri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// The storage area URI arrives in prefixed form, for example "storage/area". A non-null
		// value makes getIteratorData list that area's resources instead of all areas.
		iterateStorageAreas(storageAreaUri, request, response);
	}

	/**
	 * Process a GET request of the form
	 * /storage?iterate=...
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void iterateStorageAreas(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// A null storage area URI selects the branch of getIteratorData that lists every storage
		// area.
		iterateStorageAreas(null, request, response);
	}

	/**
	 * Controls a request that lists a set of objects by creating an iterator.
	 * The iterator refers to a query based on the storage area prefix.
	 *
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	private void iterateStorageAreas(String storageAreaUri, HttpServletRequest request, HttpServletResponse response) throws IOException {	
		// The feed is built entirely by the iterator service through buildIteratorFeed below.
		buildIteratorFeed(storageAreaUri, request, response);
	}

	// -------------------------------------------------------------------------------
	// /
	// / Standard Jazz HTTP Resources API
	// /
	// -------------------------------------------------------------------------------
	
	// ---------------------------------------------------------
	// | DELETE
	// ---------------------------------------------------------
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The current consumer is remembered before any check. The finally block forgets it, so
		// every exit path clears it, including the early return for change requests and every
		// mapped error.
		IResourceService resourceService = (IResourceService)getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			// The write license is checked first. A refusal surfaces as LicenseNotGrantedException
			// and is answered with 403 below.
			licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$
			
			// In read-only mode writes are refused with 503, unless a migration is in progress;
			// during migration, writes pass even in read-only mode.
			if (!migrationProgressService.isMigrationInProgress() && readOnlyModeService.isReadOnlyMode()) {
				throw new HttpServiceUnavailableException(Messages.getServerString("StorageService.DELETECannotWriteReadOnlyMode")); //$NON-NLS-1$
			}
			
			HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
			String rawURI = Http.getRawURI(request, "storage/"); //$NON-NLS-1$
			// The storage root itself cannot be deleted, so the request gets 405 with
			// ALLOWED_STORAGE_METHODS.
			if ("".equals(rawURI) || "/".equals(rawURI)) { //$NON-NLS-1$ //$NON-NLS-2$
				//
				// Attempt to delete a storage service is not permitted
				//
				throw new HttpMethodNotAllowedException(NOT_ALLOWED_MSG, ALLOWED_STORAGE_METHODS);
			}
			// After this check the query string is absent, empty or begins with "change=". A
			// revision parameter can therefore only appear after it, as in "change=x&revision=2",
			// and that request is rejected just below with 400.
			validatePutOrDeleteRequest(request);
			// Revision ID's are not allowed on deletion
			String revision = request.getParameter("revision"); //$NON-NLS-1$
			if (revision != null) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.EmptyRevisionParameter")); //$NON-NLS-1$
			}
			// Change deletions are handed off before the URI is normalized or any resource is
			// fetched.
			if (request.getParameter("change") != null) { //$NON-NLS-1$
				IChangesService changesService = (IChangesService)getService(IChangesService.class);   
				changesService.perform_storage_DELETE("storage/"+rawURI, request.getQueryString(), request, response); //$NON-NLS-1$
				return;
			}
			//
			// We set rawURI to have the form storage/storage-area-name/resource-name
			//
			if (!rawURI.startsWith("storage/")) { //$NON-NLS-1$
				rawURI = "storage/" + rawURI; //$NON-NLS-1$
			}
			IStorageService storageService = (IStorageService)getService(IStorageService.class);
			String storageAreaName = getStorageAreaName(rawURI);
			String resourceName = getResourceName(rawURI);
			IResource original;
			// With no resource component the URI names a storage area, which the storage service
			// fetches with a null area name.
			if (resourceName == null) {
				//
				// No resourceName component so assume it is a storage area
				//
				original = storageService.fetch(null, storageAreaName);
			} else {
				original = storageService.fetch(storageAreaName, resourceName);
			}
			boolean isImportModeEnabled = importModeEnabled();
			// Conditional request headers are checked against the fetched resource before anything
			// is deleted. The third argument is true outside import mode and false in import mode.
			com.ibm.team.jfs.resource.service.http.internal.util.HttpResourceUtil.validateConditionalHeaders(request, original, !isImportModeEnabled);
			IResource resource = original;
			// In import mode an X-Jazz-Revision header is rejected with 400, and the resource is
			// removed together with its history. Outside import mode the plain delete call is
			// used.
			if (isImportModeEnabled) {
				//
				// Revision ID's are not supported on deletion when in import mode
				//
				String revisionId = request.getHeader("X-Jazz-Revision"); //$NON-NLS-1$
				if (revisionId != null) {
					throw new HttpBadRequestException(Messages.getClientString("StorageService.RevisionIdHeaderNotSupportedOnDelete")); //$NON-NLS-1$
				}
				storageService.deleteResource(resource, StorageOptions.deleteHistory());
			} else {
				storageService.delete(resource);
			}
			// The Location, Last-Modified and modifying-user headers are only set outside import
			// mode. They are read from the resource object after the delete call.
			if (!isImportModeEnabled) {
				//
				// The location header must be set.
				// In import mode the eTag related headers are not set.
				//
				setLocationHeader(response, resource);
				com.ibm.team.jfs.resource.service.http.internal.util.HttpResourceUtil.setLastModified(response, resource);
				setLastModifiedUserHeader(response, resource);
			}
			// 200 is set only after every step above succeeded. Each failure instead leaves
			// through one of the catch blocks below.
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (ConcurrentCreationException e) {
			// Exception mapping for DELETE: concurrent creation gives 409 and concurrent
			// modification gives 412. A missing area or resource gives 404, and a gone area or
			// resource gives 410.
			handle (new HttpConflictException(), response);
			return;
		} catch (ConcurrentModificationException e) {
			handle (new HttpPreconditionFailedException(), response);
			return;
		} catch (StorageAreaNotFoundException e) {
			handle (new HttpNotFoundException(), response);
			return;
		} catch (StorageAreaGoneException e) {
			handle(new HttpGoneException(), response);
			return;
		} catch (ResourceNotFoundException e) {
			handle(new HttpNotFoundException(), response);
			return;
		} catch (ResourceGoneException e) {
			handle(new HttpGoneException(), response);
			return;
		} catch (ForbiddenException e) {
			// A forbidden error keeps its message as 403, and service unavailability keeps its
			// message as 503. Other JFS, internal and repository failures become 500, and existing
			// HTTP exceptions are handled as thrown.
			handle(new HttpForbiddenException(e.getMessage(), e), response);
			return;
		} catch (ServiceUnavailableException e) {
			handle(new HttpServiceUnavailableException(e.getMessage()), response);
			return;
		} catch (JfsException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} catch (InternalServerErrorException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} catch (JfsHttpException e) {
			handle(e, response);
			return;
		} catch (LicenseNotGrantedException e) {
			handle(new HttpForbiddenException(e.getMessage(), e), response);
			return;
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} finally {
			resourceService.forgetCurrentConsumer();
		}
	}

	// ---------------------------------------------------------
	// | GET
	// ---------------------------------------------------------
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The uri argument is not used; doGetOrHead re-reads the path from the request. The
		// consumer is forgotten in finally even if the read throws IOException.
		IResourceService resourceService = (IResourceService)getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			doGetOrHead(request, response, true);
		} finally {
			resourceService.forgetCurrentConsumer();
		}
	}

	// ---------------------------------------------------------
	// | HEAD
	// ---------------------------------------------------------
	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Same as GET with doGet false, so the root iterate branch is skipped and the inherited
		// logic runs in HEAD mode.
		IResourceService resourceService = (IResourceService)getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			doGetOrHead(request, response, false);
		} finally {
			resourceService.forgetCurrentConsumer();
		}
	}

	// ---------------------------------------------------------
	// | POST
	// ---------------------------------------------------------
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Uses the same guard sequence as DELETE: consumer, write license, read-only mode unless
		// migrating, then the public URL.
		IResourceService resourceService = (IResourceService)getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$
			
			if (!migrationProgressService.isMigrationInProgress() && readOnlyModeService.isReadOnlyMode()) {
				throw new HttpServiceUnavailableException(Messages.getServerString("StorageService.POSTCannotWriteReadOnlyMode")); //$NON-NLS-1$
			}
			
			HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
			String rawURI = Http.getRawURI(request, "storage/"); //$NON-NLS-1$
			// Unlike DELETE and PUT, the change check comes before the root check, so a change
			// POST on the storage root also goes to the changes service.
			if (request.getParameter("change") != null) { //$NON-NLS-1$
				IChangesService changesService = (IChangesService)getService(IChangesService.class);   
				changesService.perform_storage_POST("storage/"+rawURI, request.getQueryString(), request, response); //$NON-NLS-1$
				return;
			}
			// POST on the root creates a storage area. Any other path creates a resource in the
			// storage area that the path names.
			if ("".equals(rawURI) || "/".equals(rawURI)) { //$NON-NLS-1$ //$NON-NLS-2$
				createStorageArea(request, response);
			} else {
				createResource(rawURI, request, response);
			}
		} catch (JfsHttpException e) {
			handle(e, response);
			return;
		} catch (LicenseNotGrantedException e) {
			handle(new HttpForbiddenException(e.getMessage(), e), response);
			return;
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} catch (InternalServerErrorException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} finally {
			resourceService.forgetCurrentConsumer();
		}
	}

	// ---------------------------------------------------------
	// | PUT
	// ---------------------------------------------------------
	/**
	 * @throws IOException 
	 */
	@Override
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Uses the same consumer bracket and write guards as POST and DELETE.
		IResourceService resourceService = (IResourceService)getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$
			
			if (!migrationProgressService.isMigrationInProgress() && readOnlyModeService.isReadOnlyMode()) {
				throw new HttpServiceUnavailableException(Messages.getServerString("StorageService.PUTCannotWriteReadOnlyMode")); //$NON-NLS-1$
			}
			
			HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
			// The query string is validated before the path is inspected. A PUT with a stray query
			// parameter is therefore refused with 400 even on the root.
			validatePutOrDeleteRequest(request);
			String rawURI = Http.getRawURI(request, "storage/"); //$NON-NLS-1$
			// PUT on the storage root gets 405 and lists ALLOWED_RESOURCE_METHODS rather than the
			// storage methods.
			if ("".equals(rawURI) || "/".equals(rawURI)) { //$NON-NLS-1$ //$NON-NLS-2$
				//
				// Attempt to put on a storage service is not permitted
				//
				throw new HttpMethodNotAllowedException(NOT_ALLOWED_MSG, ALLOWED_RESOURCE_METHODS);
			}
			if (request.getParameter("change") != null) { //$NON-NLS-1$
				IChangesService changesService = (IChangesService)getService(IChangesService.class);   
				changesService.perform_storage_PUT("storage/"+rawURI, request.getQueryString(), request, response); //$NON-NLS-1$
				return;
			}
			/*
			 * See if the resource already exists.
			 * It's name is of the form storage/storageAreaName/resourceName/...
			 */
			IResource resource = findAndValidateStorageResource0(rawURI);
			if (resource != null) {
				/*
				 * The resource already exists so update it
				 */
				boolean isImportModeEnabled = importModeEnabled();
				updateResource(resource, request, response, isImportModeEnabled);
			}
		} catch (ConcurrentCreationException e) {
			handle(new HttpConflictException(), response);
			return;
		} catch (ConcurrentModificationException e) {
			handle(new HttpPreconditionFailedException(), response);
			return;
		} catch (StorageAreaNotFoundException e) {
			handle(new HttpNotFoundException(), response);
			return;
		} catch (StorageAreaGoneException e) {
			// Unlike DELETE, PUT answers a gone storage area with 404. A gone resource still gives
			// 410.
			handle(new HttpNotFoundException(), response);
			return;
		} catch (ResourceNotFoundException e) {
			handle(new HttpNotFoundException(), response);
			return;
		} catch (ResourceGoneException e) {
			handle(new HttpGoneException(), response);
			return;
		} catch (IllegalResourceException e) {
			handle(new HttpBadRequestException(), response);
			return;
		} catch (IllegalOperationException e) {
			handle(new HttpBadRequestException(), response);
			return;
		} catch (ForbiddenException e) {
			handle(new HttpForbiddenException(e.getMessage(), e), response);
			return;
		} catch (JfsHttpException e) {
			handle(e, response);
			return;
		} catch (LicenseNotGrantedException e) {
			handle(new HttpForbiddenException(e.getMessage(), e), response);
			return;
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} catch (JfsException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} catch (InternalServerErrorException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
			return;
		} finally {
			resourceService.forgetCurrentConsumer();
		}
	}

	@Override
	protected void setContentLocation(HttpServletResponse response, com.ibm.team.jfs.resource.IResource resource) throws JfsHttpException, TeamRepositoryException {
		// Content-Location is written only for resources whose history is kept. Without history no
		// such header is set.
		if (historyEnabled(resource)) {
			super.setContentLocation(response, resource);
		}
	}

	/**
	 * X-Jazz-Modified is parsed as an RFC 822 date and stored as a Timestamp with the same
	 * milliseconds. An absent header leaves the modified time unchanged, and an unparseable one
	 * becomes 400 with the parser's message.
	 */
	private void setModifiedTimeUsingRequestHeader(HttpServletRequest request, IResource resource) throws JfsException, HttpBadRequestException {
		try {
			String modifiedTime = request.getHeader("X-Jazz-Modified"); //$NON-NLS-1$
			if (modifiedTime != null) {   
				Date date = DateFormatterUtil.parseTimeRFC822(modifiedTime);
				resource.setModified(new Timestamp(date.getTime()));
			}
		} catch (ParseException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}

	/**
	 * In import mode the modifying user and the modified time are both taken from request headers.
	 * The revision id is set only when one is given; updateResource passes the resource's own id
	 * when history is off.
	 */
	private void setPutResourcePropertiesInImportMode(IResource resource, HttpServletRequest request, String revisionId) throws JfsException, TeamRepositoryException, HttpBadRequestException {
		setModifiedByUsingRequestHeader(request, resource);
		setModifiedTimeUsingRequestHeader(request, resource);
		if (revisionId != null) {
			resource.setRevisionId(revisionId);
		}
	}

	/**
	 * Sync-mode updates copy the modifying user and an optional revision id, but never the
	 * modified time.
	 */
	private void setPutResourcePropertiesInSyncMode(IResource resource, HttpServletRequest request, String revisionId) throws JfsException, HttpBadRequestException, TeamRepositoryException {
		setModifiedByUsingRequestHeader(request, resource);
		if (revisionId != null) {
			resource.setRevisionId(revisionId);
		}
	}

	/**
	 * Get a reference to the specific revision of a resource
	 * @param resource
	 * @param revisionId
	 * @return the resource at the specified revision
	 * @throws JfsException
	 */
	private IResource getRevision(IResource resource, String revisionId) throws JfsException {
		// When the requested revision is already the current one, the same object is returned
		// without a fetch. Otherwise that revision is fetched; storage areas are fetched with a
		// null area name, as in DELETE. The fetch may return null, and updateResource then keeps
		// the current resource.
		if (resource.getRevisionId().equals(revisionId)) {
			return resource;
		}
		IStorageService storageService = (IStorageService)getService(IStorageService.class);   
		if (resource instanceof IStorageArea) {
			return storageService.fetchResource(null, resource.getName(), StorageOptions.fetchRevision(revisionId));
		} 
		return storageService.fetchResource(resource.getStorageAreaName(), resource.getName(), StorageOptions.fetchRevision(revisionId));
	}

	/**
	 * Update an existing {@link IResource}
	 * @param originalResource
	 * @param request
	 * @param response
	 * @param isImportModeEnabled
	 * @return the updated resource
	 */
	IResource updateResource(IResource originalResource, HttpServletRequest request, HttpServletResponse response, boolean isImportModeEnabled) throws JfsHttpException, JfsException, TeamRepositoryException {
		IStorageService storageService = (IStorageService)getService(IStorageService.class);   
		// The request content is validated before the conditional headers, so an invalid body is
		// refused even if the preconditions would have failed.
		validateContent(request);
		IResource resource = originalResource;
		com.ibm.team.jfs.resource.service.http.internal.util.HttpResourceUtil.validateConditionalHeaders(request, resource, !isImportModeEnabled);
		boolean isSyncyingResource = false;
		// Import requests must carry consistent import headers. Outside import mode, a request
		// that isSyncingResource recognizes as syncing is allowed only for Jazz admins.
		if (isImportModeEnabled) {
			validatePutPropertiesDuringImport(request, resource);
		} else {
			isSyncyingResource = isSyncingResource(request);
			if (isSyncyingResource) {
				assertJazzAdmins("Update resource {0}.", resource); //$NON-NLS-1$
			}
		}
		boolean withHistory = historyEnabled(resource);
		IResource workingCopy = null;
		String revisionId = request.getHeader("X-Jazz-Revision"); //$NON-NLS-1$
		// With history, an X-Jazz-Revision header selects that revision as the working copy when
		// it exists. Otherwise the current resource is used.
		if (withHistory) {
			if (revisionId != null) {
				IResource revision = getRevision(resource, revisionId);
				if (revision != null) {
					resource = revision;
				}
				workingCopy = resource;
			} else {
				workingCopy = resource;
			}
		} else {
			// Without history in import mode, the revisionId is replaced by the resource's current
			// id, so a client-sent X-Jazz-Revision is ignored and the id is kept. Outside import
			// mode the header value still reaches the sync-mode setter.
			if (isImportModeEnabled) {
				//
				// In import mode the current revision id of the resource is kept
				//
				revisionId = resource.getRevisionId();
				workingCopy = resource;
			} else {
				workingCopy = resource;
			}
		}
		// Content type and context URI are always overwritten from the request. The context URI is
		// resolved from the context header to an absolute URI.
		workingCopy.setContentType(request.getContentType());
		workingCopy.setContextUri(getAbsoluteContextURI(Http.getContextHeader(request)));
		if (isImportModeEnabled) {
			setPutResourcePropertiesInImportMode(workingCopy, request, revisionId);
			setContent(workingCopy, request);
			// The X-Jazz-Archived header carries the archived information sent by the client.
			// If the client doesn't set the X-Jazz-Archived header, the "save" api is used to save the resource
			// and the archived information is ignored.
			String isArchived = request.getHeader("X-Jazz-Archived"); //$NON-NLS-1$
			// Boolean.parseBoolean accepts only "true", ignoring case. For example "TRUE" deletes
			// the working copy as archived, while "yes", "1" or no header saves it.
			if (isArchived != null && Boolean.parseBoolean(isArchived)) {
				storageService.delete(workingCopy);
			} else {
				storageService.save(workingCopy);
			}
			// The PUT byte counter grows by the working copy's content length, even when the
			// import deleted the copy as archived.
			updateBytesPUT(workingCopy.getContentLength());
		} else {
			if (isSyncyingResource) {
				setPutResourcePropertiesInSyncMode(workingCopy, request, revisionId);
			}
			setContent(workingCopy, request);
			storageService.save(workingCopy);
			updateBytesPUT(workingCopy.getContentLength());
		}
		// Response headers are read from the working copy after the save or delete, so they show
		// its state after that call.
		setContentLocation(response, workingCopy);
		com.ibm.team.jfs.resource.service.http.internal.util.HttpResourceUtil.setETag(response, workingCopy);
		com.ibm.team.jfs.resource.service.http.internal.util.HttpResourceUtil.setLastModified(response, workingCopy); 
		setLastModifiedUserHeader(response, workingCopy);
		//
		//  OK!
		//
		response.setStatus(HttpServletResponse.SC_OK);
		return workingCopy;
	}

	/**
	 * Only the query string's start is checked. For example a null query, "" and "change=7" pass,
	 * while "foo=1" and "foo=1&change=7" are rejected with 400.
	 */
	private void validatePutOrDeleteRequest(HttpServletRequest request) throws HttpBadRequestException {
		if (request.getQueryString() == null) {
			return;
		}
		if (!request.getQueryString().equals("") && !request.getQueryString().startsWith("change=")) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new HttpBadRequestException(Messages.getClientString("StorageService.QueryParametersNotAllowedOnPutOrDelete")); //$NON-NLS-1$
		}
	}

	/**
	 * Checks import-mode headers against the stored resource. A given creator and creation time
	 * must match it; the contributor, modified time and X-Jazz-Current headers must be present.
	 * Only the presence of X-Jazz-Current is checked here.
	 */
	private void validatePutPropertiesDuringImport(HttpServletRequest request, IResource resource) throws JfsHttpException {
		//
		// In import mode the creator and created properties must match those in the resource
		//
		String rawCreator = request.getHeader("X-Jazz-Creator"); //$NON-NLS-1$
		if (rawCreator != null) {
			// The creator header is URI-decoded and mapped to a user id, which verifyCreator then
			// compares with the resource's creator.
			String creator = Http.decodeURI(rawCreator, request);
			String passedInUserId = getUserId(creator);
			verifyCreator(resource, passedInUserId);
		}
		try {
			String createdTime = request.getHeader("X-Jazz-Created"); //$NON-NLS-1$
			if (createdTime != null)
			{   
				Date date = DateFormatterUtil.parseTimeRFC822(createdTime);
				// Date.equals needs the exact same milliseconds, so a created time one second off
				// is refused with 400.
				if (!date.equals(resource.getCreated()))
					throw new HttpBadRequestException(Messages.getClientString("StorageService.CreationTimeDoesNotMatch")); //$NON-NLS-1$
			}
		} catch (ParseException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
		//
		// The modified resource time must be before now
		//
		String modified = request.getHeader("X-Jazz-Contributor"); //$NON-NLS-1$
		if (modified == null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.ModifiedByUserHeaderMustBeSet"));  //$NON-NLS-1$
		}
		String modifiedTime = request.getHeader("X-Jazz-Modified"); //$NON-NLS-1$
		if (modifiedTime == null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.ModifiedTimeHeaderMustBeSet"));  //$NON-NLS-1$
		}
		//
		// when the information of archived is not set, just throw exception
		//
		String isCurrent = request.getHeader("X-Jazz-Current"); //$NON-NLS-1$
		if (isCurrent == null) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.UnspecifiedIsResourceCurrentInformation"));  //$NON-NLS-1$
		}
		try {
			Date date = DateFormatterUtil.parseTimeRFC822(modifiedTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.after is strict, so a modified time equal to the current instant fails just
			// like a future one. For example a value one second ahead of the clock gets 400.
			boolean timeInThePast = Calendar.getInstance().after(calendar);
			if (!timeInThePast) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.CreatorTimeMustNotBeInTheFuture2"));  //$NON-NLS-1$
			}
		} catch (ParseException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}

	private void verifyCreator(IResource resource, String passedInCreator) throws JfsHttpException {
		// Fetching the creator can fail with 500 through getContributor. The user id comparison is
		// exact and case-sensitive.
		IContributorHandle handle = resource.getCreator();
		IContributor contributor = getContributor(handle);
		String resourceCreator = contributor.getUserId();
		//
		// Both userId's must match
		//
		if (!resourceCreator.equals(passedInCreator)) {
			throw new HttpBadRequestException(Messages.getClientString("StorageService.CreatorsMustBeTheSame")); //$NON-NLS-1$
		}
	}

	// --------------------------------------------------------------
	// /
	// / The following methods are implemented by clients
	// /
	// --------------------------------------------------------------
	@Override
	public UUID getContextId(String contextURI) throws TeamRepositoryException {
		// Makes the inherited context id lookup public; getContextIdForMigrationIterator delegates
		// to it.
		return super.getContextId(contextURI);
	}

    /**
     * Returns the item count and an unexecuted query for the iterator service. The count query
     * runs here, and the item query is returned for the iterator service to run. A null storage
     * area URI lists all storage areas for the consumer with no parameters. Otherwise resources
     * are matched with a prefix pattern, for example "storage/area" becomes "storage/area/%". A
     * non-null context id is added as a second parameter and selects the context-filtered query
     * variant.
     */
    public IteratorData getIteratorData(String storageAreaUri, String currentConsumer, UUID contextId, boolean excludeArchived) throws TeamRepositoryException {
        int count = 0;
		IItemQuery query = null;
		Object[] queryParameters;
    	if (storageAreaUri == null) {
    		//
    		// store a list of all the storage areas
    		//
    		queryParameters = null;
    		// The count uses the empty parameter array while queryParameters stays null. Both
    		// queries receive the same excludeArchived flag, so the count and the listed items
    		// describe the same set.
    		count = Queries.count((IServerQueryService)getService(IServerQueryService.class), Queries.getAllJFSStorageAreasCount(currentConsumer, excludeArchived), IQueryService.EMPTY_PARAMETERS);
    		query = Queries.getAllJFSStorageAreasQuery(currentConsumer, false, excludeArchived);
    	} else {
    		boolean withHistory = isStorageAreaWithHistory(storageAreaUri);
    		if (contextId == null) {
	    		//
	    		// store a list of all the resources is a storage area (no context)
	    		//
	    		queryParameters = new Object[]{storageAreaUri + "/%"}; //$NON-NLS-1$
	    		// The count query and the item query are built with matching flags and parameters,
	    		// so nbItems agrees with the items returned.
	    		count = Queries.count((IServerQueryService)getService(IServerQueryService.class), Queries.getAllResourcesForStorageAreaCount(false, withHistory, false, excludeArchived), queryParameters);
	    		query = Queries.getAllResourcesForStorageAreaQuery(false, withHistory, false, excludeArchived);
    		} else {
	    		//
	    		// store a list of all the resources is a storage area (within a context)
	    		//
	    		queryParameters = new Object[]{storageAreaUri + "/%", contextId}; //$NON-NLS-1$
	    		count = Queries.count((IServerQueryService)getService(IServerQueryService.class), Queries.getAllResourcesForStorageAreaCount(true, withHistory, false, excludeArchived), queryParameters);
	    		query = Queries.getAllResourcesForStorageAreaQuery(true, withHistory, false, excludeArchived);
    		}
    	}
    	// Bundles the three values the iterator service needs: item count, query and parameters.
    	IteratorData data = new IteratorData();
    	data.nbItems = count;
    	data.itemQuery = query;
    	data.queryParameters = queryParameters;
    	return data;
	}
    
    public void handleMigrationException(JfsHttpException e, HttpServletResponse response) throws IOException {
    	// Gives the migration iterator access to the inherited error handling, so it writes the
    	// same HTTP error responses as this servlet.
    	super.handle(e, response);
    }
    
    public UUID getContextIdForMigrationIterator(String contextURI) throws TeamRepositoryException {
    	return getContextId(contextURI);
	}


	public String getIteratorServiceBaseUrl() {
		return ITERATOR_SERVICE_BASE_URL;
	}

	/**
	 * Passes this servlet as the data provider, so the iterator service calls back getIteratorData
	 * and the other provider methods.
	 */
	public void buildIteratorFeed(String storageAreaUri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		((IIteratorService)getService(IIteratorService.class)).buildIteratorFeed(storageAreaUri, request, response, this);
	}

	/**
	 * Always true, so the iterator service may pass a context id, which getIteratorData uses for
	 * context-filtered listings.
	 */
	public boolean isContextSupported() throws TeamRepositoryException {
		return true;
	}
}
