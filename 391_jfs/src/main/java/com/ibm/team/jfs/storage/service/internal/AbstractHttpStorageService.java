package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.internal.http.UncloseableOutputStream;
import com.ibm.team.jfs.resource.service.http.internal.util.HttpResourceUtil;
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
import com.ibm.team.jfs.sdk.common.StorageAreaBadContentException;
import com.ibm.team.jfs.sdk.common.StorageAreaGoneException;
import com.ibm.team.jfs.sdk.common.StorageAreaNotFoundException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Maps storage-service calls and their exceptions onto HTTP responses for paths of the form
 * storage/area or storage/area/resource. Path checks allow at most three '/'-separated segments.
 */
abstract public class AbstractHttpStorageService extends AbstractStorageService {

    /*
     * Storage service request path format:
     * storage/
     *         ^ [StorageAreaName]        -- storage area
     *                            ^ /[ResourceName]  -- resource within the storage area
     */
    protected static final int MAX_REQUEST_URL_SEGMENTS = 3;

	public static void setContentTypeAndCharset(HttpServletResponse response, IResource resource) {
		setContentTypeAndCharset(response, resource.getContentType(), resource.getCharacterEncoding());
	}

	public static void setContentTypeAndCharset(HttpServletResponse response, String contentType, String charset) {
		response.setContentType(contentType);
		// A null or empty charset falls back to UTF-8, so the response always names an encoding.
		response.setCharacterEncoding((charset != null && !"".equals(charset)) ? charset : "UTF-8");
	}

	/**
	 * Creates a new resource in the storage area named by the single-segment URI.
	 * Any other URI shape is rejected with MethodNotAllowed.
	 * Status Codes:
	 * <ul>
	 *   <li>400 StatusBadRequest</li>
	 *   <li>403 StatusForbidden</li>
	 *   <li>404 StatusNotFound</li>
	 *   <li>405 MethodNotAllowed</li>
	 *   <li>409 StatusConflict</li>
	 * </ul>
	 */
	@Override
	protected void createResource(String uri, HttpServletRequest request,
			HttpServletResponse response) throws JfsHttpException {
	    // String.split drops trailing empty strings. So "testArea" and "testArea/" both give one
	    // segment, while "testArea/x" gives two and is rejected.
	    String[] segments = uri.split("/");
	    if (segments.length != 1) // only a single segment path (the storage area) is accepted
	    {
	    	throw new HttpMethodNotAllowedException(NLS.bind(Messages.getClientString("StorageService.POSTIsNotAllowed"), request.getRequestURL().toString()), ALLOWED_RESOURCE_METHODS); //$NON-NLS-1$
	    }

	    String storageAreaName = segments[0];
		// For segment "testArea" the context path is "storage/testArea/".
		ResourceCreationContext creationContext = createResourceContext("storage/"+ segments[0] +"/", null, storageAreaName); //$NON-NLS-1$ //$NON-NLS-2$
		doCreateResource0(creationContext, request, response);
	}

	protected void doCreateResource0(ResourceCreationContext creationContext, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {
		try {
			// Content is validated before any mode check or object creation, so a failure here
			// creates nothing.
			validateContent(request);

			// Import mode takes precedence. While it is enabled, the sync headers are not examined
			// and no admin check is made.
			boolean isImportModeEnabled = importModeEnabled();
			boolean isSyncyingResource = false;
			if(isImportModeEnabled) {
				validatePostResourcePropertiesDuringImport(request);
			} else {
				isSyncyingResource = isSyncingResource(request);
				// Admin rights are asserted before the object is created, so a rejected sync
				// attempt stores nothing.
				if(isSyncyingResource) {
					// Syncing a resource is only permitted to admins
					assertJazzAdmins("Create resource {0}.", creationContext); //$NON-NLS-1$

					validatePostResourcePropertiesDuringSync(request);
				}
			}

			IStorageService storageService = (IStorageService)getService(IStorageService.class);
			// When the Name header is absent, name is null and the name assigned by the storage
			// service is recorded on the context below.
			String name = creationContext.shouldGenerateName() ? request.getHeader("Name"): ""; //$NON-NLS-1S$
			Object /*IStorageArea | IResource*/ storedObject;
			try {
				if (creationContext.isStorageAreaCreate()) {
					storedObject = storageService.newStorageArea(name);
				} else {
					storedObject = storageService.newResource(creationContext.getStorageAreaName(), name);
				}
			} catch (IllegalArgumentException e) {
				throw new HttpBadRequestException(Messages.getClientString("StorageService.InvalidNameHeader")); //$NON-NLS-1$
			}
			if (name == null) {
				creationContext.setGeneratedName( ((IResource)storedObject).getName() );
			}
			// Content is set first. Import or sync properties from request headers are applied
			// after it.
			setContent((IResource)storedObject, request);
			if(isImportModeEnabled) {
				setPostResourcePropertiesInImportMode((IResource)storedObject, request);
			}
			else {
				if(isSyncyingResource) {
					setPostResourcePropertiesInSyncMode((IResource)storedObject, request);
				}
			}

			String context = Http.getContextHeader(request);
			// A relative context URI is stored in absolute form. A null context stays null.
			context = getAbsoluteContextURI(context);
			((IResource)storedObject).setContextUri( context );
			// Saving precedes every response header, so a failed save throws before any 201
			// headers are written.
			storageService.save((IResource)storedObject);

			// Counted from the stored content length, which was taken from the request.
			updateBytesPOST(((IResource)storedObject).getContentLength());

			// Set the location of the stored object in the entity
			setLocationHeader(response, (IResource)storedObject);

			setETagAndContentLocation(response, (IResource)storedObject);
			HttpResourceUtil.setLastModified(response, (IResource)storedObject);
			setLastModifiedUserHeader(response, (IResource)storedObject);
			setOwningContextHeader(response, (IResource)storedObject);
			response.setStatus(HttpServletResponse.SC_CREATED);
		} catch (ForbiddenException e) {
			// Specific storage exceptions are mapped first. Any other JfsException falls through
			// to 500 at the end.
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (ConcurrentCreationException e) {
			throw new HttpConflictException();
		} catch (StorageAreaNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (StorageAreaGoneException e) {
			// A gone storage area is reported as 404 here, the same as a missing one.
			throw new HttpNotFoundException();
		} catch (IllegalResourceException e) {
			throw new HttpBadRequestException(e.getMessage());
		} catch (IllegalOperationException e) {
			throw new HttpBadRequestException(e.getMessage());
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (StorageAreaBadContentException e) {
			throw new HttpBadRequestException(e.getMessage());
		} catch (JfsException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * <b>GET / HEAD:</b>
	 * <pre>
	 * storage/
	 *   ^ [StorageAreaName]              -- Fetch storage area
	 *     ^ /[ResourceName]              -- Fetch resource
	 * </pre>
	 * A "revision" parameter fetches that revision instead.
	 */
	@Override
	protected void doGetOrHead(String uri, HttpServletRequest request, HttpServletResponse response, boolean doGet) throws IOException {
		// Errors are written to the response through handle(...) rather than thrown, since this
		// method only declares IOException.
		OutputStream output = null;
		try {
			String storageAreaName = getStorageAreaName(uri); // e.g. 'testArea'
			String resourceName = getResourceName(uri); // e.g. '.project'
			IStorageService storageService = (IStorageService) getService(IStorageService.class);
			String revision = request.getParameter("revision"); //$NON-NLS-1$
			// A revision request is served entirely by getRevision. Accept, conditional headers
			// and Range are not checked on that path.
			if (revision != null)
			{
			  getRevision(doGet, storageAreaName, resourceName, revision, request, response);
			  return;
			}
			else
			{
				IResource resource;
				if (resourceName == null) {
					resource = storageService.fetch(null, storageAreaName); // no resource name: fetch the storage area itself
				} else {
					resource = storageService.fetch(storageAreaName, resourceName);
				}

				validateAcceptsHeader(request, resource);

				Http.ValidationResponse conditionals = HttpResourceUtil.validateConditionalHeaders(request, resource, false);
				// A 304 carries only Cache-Control. No content headers or body are set.
				if (conditionals.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
					response.setHeader("Cache-Control", "s-maxage=0"); //$NON-NLS-1$ //$NON-NLS-2$
					response.setStatus(conditionals.statusCode);
					return;
				}

				{
					String rangeHeader = request.getHeader("Range");
					// Partial content is never served: any Range header yields 400 with
					// "Accept-Ranges: none".
					if (rangeHeader != null) {
						response.setHeader("Accept-Ranges", "none");
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}
				}

				// Headers are set before the body because the servlet response commits them once
				// output is written.
				setGETHeaders(response, resource);

				if (doGet) {
					output = response.getOutputStream();
					// Repeats until one write finishes without a ConcurrentModificationException.
					// There is no retry limit.
					while (true) {
						try {
							writeToStream(resource.getContent(), new UncloseableOutputStream(output));
						} catch (ConcurrentModificationException e) {
							// Resource was modified while we were writing data from it.
							// Refetch it, reset the response headers and write it again.
							resource = storageService.fetch(storageAreaName, resourceName);
							setGETHeaders(response, resource);
							continue;
						}
						// Bytes are counted once, for the write that completed. HEAD requests are
						// not counted on this path.
						updateBytesGET(resource.getContentLength());
						// GET returns here without setting a status, so the container's default of
						// 200 applies.
						return;
					}
				}
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (StorageAreaGoneException e) {
			// Gone maps to 410 and missing maps to 404, for storage areas and resources alike.
			handle(new HttpGoneException(e.getMessage(), e), response);
		} catch (StorageAreaNotFoundException e) {
			handle(new HttpNotFoundException(e.getMessage(), e), response);
		} catch (ResourceNotFoundException e) {
			handle(new HttpNotFoundException(e.getMessage(), e), response);
		} catch (ResourceGoneException e) {
			handle(new HttpGoneException(e.getMessage(), e), response);
		} catch (ForbiddenException e) {
			handle(new HttpForbiddenException(e.getMessage(), e), response);
		} catch (ServiceUnavailableException e) {
			handle(new HttpServiceUnavailableException(e.getMessage()), response);
		} catch (InternalServerErrorException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
		} catch (JfsHttpException e) {
			handle(e, response);
		} catch (JfsException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
		}
	}

	protected IResource findAndValidateStorageResource0(String uri) throws JfsException, JfsHttpException {
			// Prepend 'storage/' if the caller left it out
	    	if(!uri.startsWith("storage/"))//$NON-NLS-1$
	    	{
	    		// The name helpers expect "storage" as the first segment. So "testArea/.project"
	    		// and "storage/testArea/.project" resolve alike.
	    		uri = "storage/" + uri; //$NON-NLS-1$
	    	}
			IStorageService storageService = (IStorageService) getService(IStorageService.class);

			String storageAreaName = getStorageAreaName(uri); // e.g. 'testArea'
			String resourceName = getResourceName(uri); // e.g. '.project'
			IResource resource;
			try {
				if (resourceName == null) {
					resource = storageService.fetch(null, storageAreaName); // no resource name: fetch the storage area itself
				} else {
					resource = storageService.fetch(storageAreaName, resourceName);
				}
			} catch (StorageAreaNotFoundException e) {
				throw new HttpNotFoundException();
			} catch (StorageAreaGoneException e) {
				throw new HttpGoneException();
			} catch (ResourceNotFoundException e) {
				throw new HttpNotFoundException();
			} catch (ResourceGoneException e) {
				throw new HttpGoneException();
			} catch (ForbiddenException e) {
				throw new HttpForbiddenException(e.getMessage(), e);
			} catch (ServiceUnavailableException e) {
				throw new HttpServiceUnavailableException();
			}
			return resource;
	}

	/**
	 * If <code>contextURL</code> is not an absolute URI, it is prefixed with the public repository URL
	 * (dropping a leading '/'). Absolute, unparseable and "_PUBLIC_CONTEXT" values are returned unchanged.
	 * @param contextURL May be <code>null</code>, in which case this method returns <code>null</code>.
	 * @return Absolute URI, or <code>null</code>
	 */
	protected String getAbsoluteContextURI(String contextURL) {
		if (contextURL == null)
		{
			return null;
		}
		// Checked before URI parsing, so this flag is never prefixed.
		if ("_PUBLIC_CONTEXT".equals(contextURL)) //$NON-NLS-1$
		{
			return contextURL; // This flag is passed on verbatim
		}
		try {
			// Both "/a/b" and "a/b" become getPublicRepositoryURL() + "a/b".
			if (!new URI(contextURL).isAbsolute()) {
				if (contextURL.startsWith("/")) { //$NON-NLS-1S$
					contextURL = getPublicRepositoryURL() + contextURL.substring(1);
				} else {
					contextURL = getPublicRepositoryURL() + contextURL;
				}
			}
		} catch (URISyntaxException e) {
			// Return contextURL as it was passed in
		}
		return contextURL;
	}

	protected String getResourceLocation(IResource resource) {
		return getPublicRepositoryURL() + resource.getUri(); // Turn the absolute path into an absolute URI
	}

	protected String getResourceName(String uri) throws JfsHttpException {
		String[] segments = uri.split("/"); //$NON-NLS-1S$
		// More than three segments, e.g. "storage/a/b/c", is a 400.
		if (segments.length > MAX_REQUEST_URL_SEGMENTS) {
			String errorMessage = NLS.bind(Messages.getClientString("StorageService.BadStorageServiceRequestURL"), uri); //$NON-NLS-1S$
			throw new HttpBadRequestException(errorMessage);
		}

		switch (segments.length) {
			case 3 : {
				// "storage/testArea/.project" yields ".project". Shorter paths have no resource
				// name.
				return segments[2];
			}
			default : {
				return null;
			}
		}
	}


  protected void getRevision(boolean doGet, String storageAreaName, String resourceName, String revision, HttpServletRequest request,
                    HttpServletResponse response) throws IOException, JfsException
  {
      try {
          IStorageService storageService = (IStorageService) getService(IStorageService.class);
          IResource resource;
          if (resourceName == null) {
              resource = storageService.fetchResource(null, storageAreaName, StorageOptions.fetchRevision(revision) );
          } else {
              resource = storageService.fetchResource(storageAreaName, resourceName, StorageOptions.fetchRevision(revision) );
          }
          setGETHeaders(response, resource);
          // Long expiry headers are set only on revision responses, not on the current resource.
          Http.setLongExpires(response);
          if (doGet) {
              try {
                  // A concurrent modification is not retried here as it is for the current
                  // resource. It becomes 500.
                  writeToStream(resource.getContent(), response.getOutputStream());
              } catch (ConcurrentModificationException e) {
                  throw new HttpInternalServerErrorException("Concurrency issue should not happen ", e); //$NON-NLS-1S$
              }
          }
          updateBytesGET(resource.getContentLength());
      }
      catch(InternalServerErrorException e)
      {
          throw new HttpInternalServerErrorException(Messages.getClientString("StorageService.ErrorDuringGET2"), e); //$NON-NLS-1S$
      }
  }


	/**
	 * Returns the resource location with a "revision" query parameter holding the resource's revision id.
	 * @see #getResourceLocation(IResource)
	 */
	protected String getRevisionLocation(IResource resource) {
    // A location L with revision id r yields "L?revision=r".
    return getResourceLocation(resource)+"?revision="+resource.getRevisionId(); //$NON-NLS-1S$
	}

	/**
	 * <ul>
	 * <li>For 'storage/testArea', returns 'testArea'
	 * <li>For 'storage/testArea/.project', returns 'testArea'
	 * <li>For 'storage/', returns <code>null</code>
	 * </ul>
	 *
	 * @throws HttpBadRequestException
	 */
	protected String getStorageAreaName(String uri) throws JfsHttpException {
		String[] segments = uri.split("/"); //$NON-NLS-1S$
		if (segments.length > MAX_REQUEST_URL_SEGMENTS) {
			String errorMessage = NLS.bind(Messages.getClientString("StorageService.BadStorageServiceRequestURL"), uri); //$NON-NLS-1S$

            throw new HttpBadRequestException(errorMessage);
		}

		switch (segments.length) {
			case 3 : {
				// A resource name was specified..
				return segments[1];
			}
			// "storage/testArea" and "storage/testArea/" both reach this case, since split drops
			// the trailing empty segment.
			case 2 : {
				return segments[1];
			}
			default : {
				return null;
			}
		}
	}

	protected boolean historyEnabled(IResource resource)
	{
		// The URI must contain '/'. Otherwise lastIndexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException. ".../testArea/.project" yields ".../testArea".
		int i = resource.getUri().lastIndexOf("/"); //$NON-NLS-1S$
		String storageAreaUri = resource.getUri().substring(0, i);
		return ((IHttpIndexingService)getService(IHttpIndexingService.class)).getIndexingContext().isHistoryEnabled(storageAreaUri);
	}

	@Override
	protected boolean isSyncingResource(HttpServletRequest request) {
		boolean isCreatedByPresent = false;

		String creatorHeader = request.getHeader("X-Jazz-Creator");
		// A header holding only whitespace counts as absent.
		isCreatedByPresent = (creatorHeader != null && creatorHeader.trim().length() != 0);

		// Either header being non-blank makes the request a sync. Both must be absent or blank for
		// a normal create.
		boolean isModifiedByPresent = false;
		String modifiedByHeader = request.getHeader("X-Jazz-Contributor");
		isModifiedByPresent = (modifiedByHeader != null && modifiedByHeader.trim().length() != 0);

		// Create operation is syncing operation
		return !(!isCreatedByPresent && !isModifiedByPresent);
	}


	/**
	 * Sets the content of a resource from the request's input stream.
	 * <br>Also sets the content length, content type, and the character encoding.
	 * <p>
	 * Bad content yields a <tt>HttpBadRequestException</tt>; a failure reading the request yields a
	 * <tt>HttpInternalServerErrorException</tt>.
	 */
	protected void setContent(IResource resource, HttpServletRequest request) throws JfsHttpException {
		try {
			resource.setContent(request.getInputStream());
			// getContentLength returns -1 when the request states no length, and that value is
			// stored as is.
			resource.setContentLength(request.getContentLength());
			resource.setContentType(request.getContentType());
			resource.setCharacterEncoding(Http.getCharacterEncoding(request));
		} catch (StorageAreaBadContentException e) {
			throw new HttpBadRequestException(e.getMessage());
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Only sets the "Content-Location" header if history is enabled for the storage area for which [resource] is a member.
	 * @see #historyEnabled(IResource)
	 * @see #getRevisionLocation(IResource)
	 * @see #setETagAndContentLocation(HttpServletResponse, IResource)
	 */
	protected void setContentLocation(HttpServletResponse response, IResource resource) {
		if (historyEnabled(resource)) {
			response.setHeader("Content-Location", getRevisionLocation(resource)); //$NON-NLS-1S$
		}
	}

	protected void setCreatedByHeader(HttpServletResponse response, IResource resource) throws JfsHttpException {
		try {
			IContributorService contributorService = (IContributorService)getService(IContributorService.class);
			String userURI = contributorService.getURIForContributor(resource.getCreator());
			Http.setCreatedBy(response, userURI);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	protected void setCreatedHeader(HttpServletResponse response, IResource resource) {
		Http.setCreated(response, resource.getCreated());
	}

	protected void setCreatedTimeUsingRequestHeader(HttpServletRequest request, IResource resource) throws HttpBadRequestException, JfsException {
		try {
			String createdTime = request.getHeader("X-Jazz-Created");
			// Without the header the created time is left unchanged. An unparseable value is a
			// 400.
			if(createdTime != null) {
				Date date = DateFormatterUtil.parseTimeRFC822(createdTime);
				resource.setCreated(new Timestamp(date.getTime()));
			}
		} catch (ParseException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}

	protected void setCreatorUsingRequestHeader(HttpServletRequest request, IResource resource) throws TeamRepositoryException, HttpBadRequestException, JfsException {
		String rawCreator = request.getHeader("X-Jazz-Creator");
		String creator = Http.decodeURI(rawCreator, request);
		String userId = getUserId(creator);
		IContributorHandle creatorHandle = getContributor(userId);
		resource.setCreator(creatorHandle);
	}

	/**
	 * Sets the "ETag" and, <i>when applicable</i>, "Content-Location" headers.
	 * @see #setContentLocation(HttpServletResponse, IResource)
	 * @see HttpResourceUtil#setETag(HttpServletResponse, IResource)
	 */
	protected void setETagAndContentLocation(HttpServletResponse response, IResource resource) {
		HttpResourceUtil.setETag(response, resource);
		setContentLocation(response, resource);
	}

	/**
	 * Called again after a refetch in doGetOrHead, so the headers describe the resource being
	 * rewritten.
	 */
	private void setGETHeaders(HttpServletResponse response, IResource resource) throws JfsHttpException {
		// Set the content length
		try {
			response.setContentLength((int)resource.getContentLength());
		} catch (InternalServerErrorException e) {
			throw new HttpInternalServerErrorException();
		}

		// Set the content type and character encoding
		setContentTypeAndCharset(response, resource);

		// (Conditional GET support)
		// Set resource's ETag header
		setETagAndContentLocation(response, resource);

		// (Conditional GET support)
		// Set resource's Last-Modified header
		HttpResourceUtil.setLastModified(response, resource);

		// Set the user who last modified the resource
		setLastModifiedUserHeader(response, resource);

		// Set the user who created the resource
		setCreatedByHeader(response, resource);

		// Set the creation time of the resource
		setCreatedHeader(response, resource);

		// Disable caching in shared caches
		response.setHeader("Cache-Control", "s-maxage=0"); //$NON-NLS-1S$ //$NON-NLS-1$

		setOwningContextHeader(response, resource);
	}

	protected void setLastModifiedUserHeader(HttpServletResponse response, IResource resource) throws JfsHttpException {
		try {
			IContributorService contributorService = (IContributorService)getService(IContributorService.class);
			String userURI = contributorService.getURIForContributor(resource.getModifiedBy());
			Http.setLastModifiedUser(response, userURI);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	protected void setLocationHeader(HttpServletResponse response, IResource resource) {
		response.setHeader("Location", getResourceLocation(resource)); //$NON-NLS-1S$
	}

	protected void setModifiedByUsingRequestHeader(HttpServletRequest request, IResource resource) throws JfsException, TeamRepositoryException, HttpBadRequestException {
		String rawModified = request.getHeader("X-Jazz-Contributor");
		String modified = Http.decodeURI(rawModified, request);
		// An absent contributor header leaves modifiedBy unchanged.
		if (modified != null)
		{
			String contributorId = getUserId(modified);
			IContributorHandle modifiedHandle = getContributor(contributorId);
			resource.setModifiedBy(modifiedHandle);
		}
	}


	protected void setOwningContextHeader(HttpServletResponse response, IResource resource) {
		response.setHeader("X-Jazz-Owning-Context", getContextURI(resource.getContextUri())); //$NON-NLS-1S$
	}

	protected void setPostResourcePropertiesInImportMode(IResource resource, HttpServletRequest request)
		throws HttpBadRequestException, TeamRepositoryException, JfsException {
		// In import mode, creator and created time come from the request; modifier and modified time copy them
		setCreatorUsingRequestHeader(request, resource);
		setCreatedTimeUsingRequestHeader(request, resource);
		// Must follow the two setters above, since modifier and modified time copy the creator and
		// created time just read. Without X-Jazz-Created they copy whatever created time the
		// resource already had.
		resource.setModifiedBy(resource.getCreator());
		resource.setModified(resource.getCreated());
		setRevisionIdUsingRequestHeader(request, resource);
	}

	protected void setPostResourcePropertiesInSyncMode(IResource resource, HttpServletRequest request)
		throws HttpBadRequestException, TeamRepositoryException,  JfsException {
		// In sync mode
		setCreatorUsingRequestHeader(request, resource);
		setRevisionIdUsingRequestHeader(request, resource);
	}

	protected void setRevisionIdUsingRequestHeader(HttpServletRequest request, IResource resource) throws JfsException {
		String revisionId = request.getHeader("X-Jazz-Revision");
		// Without the header the revision id is left unchanged.
		if(revisionId != null) {
			resource.setRevisionId(revisionId);
		}
	}

	/**
	 * Ensures that the "accept" header specified by the client matches the content-type of <code>resource</code>.
	 * It's perfectly valid for a client to specify no accept header. If one is specified, however, it must align with the specified resource's content type
	 * @throws HttpUnsupportedMediaTypeException If an accept header was given, and it didn't match the resource's content type
	 */
	protected void validateAcceptsHeader(HttpServletRequest request, IResource resource) throws HttpUnsupportedMediaTypeException {
		boolean foundContentType;
		String requestContentTypes = request.getHeader("Accept");
		// No Accept header means any content type is served.
		if (requestContentTypes != null) {
			foundContentType = ContentTypes.isContentTypeMatch(resource.getContentType(), requestContentTypes);
			if (!foundContentType) {
				throw new HttpUnsupportedMediaTypeException();
			}
		}
	}


	protected void writeToStream(InputStream src, OutputStream out) throws IOException {
		// Copies in 16 KiB chunks. Neither stream is closed here; the caller owns both.
		byte[] data = new byte[16384];
		int nRead;
		while ((nRead = src.read(data, 0, data.length)) != -1) {
			out.write(data, 0, nRead);
		}

		out.flush();
	}

}
