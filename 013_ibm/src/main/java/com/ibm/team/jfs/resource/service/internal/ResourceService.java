/*
 * Stores, fetches, archives and deletes repository resources and their content, adding access
 * checks, per-operation timing counters and local caches. activate must run first: it looks up the
 * collaborating services, reads the cache settings and creates the counters. Lookups by URI use a
 * URI-to-handle cache. Content is cached by content UUID, either as bytes in memory or as a
 * file-backed CachedContent, and deletes and archives evict both. Saves that hit a concurrency
 * error are resolved through change ids, conflict records and marker resources under changes/
 * URIs. A thread-local consumer key feeds authorization and restricted storage areas.
 */
package com.ibm.team.jfs.resource.service.internal;

import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICacheService;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.cache.service.internal.FileCachedContent;
import com.ibm.team.jfs.common.internal.nls.Messages;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.internal.ApplicationStorageArea;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.internal.ResourceFactory;
import com.ibm.team.jfs.resource.internal.impl.ResourceImpl;
import com.ibm.team.jfs.resource.read.internal.ResourceAuthorizationVerifier;
import com.ibm.team.jfs.resource.service.internal.util.CopyInputStream;
import com.ibm.team.jfs.resource.service.internal.util.DispatchingOutputStream;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.StreamUtil;
import com.ibm.team.jfs.sdk.common.ConcurrentCreationException;
import com.ibm.team.jfs.sdk.common.ConcurrentModificationException;
import com.ibm.team.jfs.sdk.common.IllegalResourceException;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

public class ResourceService extends TeamRawService implements IResourceServiceInternal {

	/**
	 * Package-visible and null until activate assigns it, so repository calls need activate to
	 * have run first.
	 */
	IRepositoryItemService itemService = null;
	private IOAuthProviderService oAuthProviderService = null;
	private IContextManagerService contextMgrService = null;
	private IRepositoryImportService importService = null;
	private ICachedContentService cachedContentService = null;
	/**
	 * Read once in activate; when false, the public retrieve, save and update content paths bypass
	 * both content caches.
	 */
	private boolean contentCacheEnabled;
	/**
	 * Byte limit at or below which content is kept as a byte array in the memory cache; see cache.
	 */
	private int maxCachedContentSizeInMemory;
	/**
	 * Smallest content length kept as a file-backed CachedContent in the file cache, taken from
	 * the cached-content service. Lengths above the memory limit but below this are not cached at
	 * all.
	 */
	private long minTempFileSize;
	private ICacheService cacheService;

	public static final String RESOURCE_SERVICE_GROUP= "JFS Resource Service"; //$NON-NLS-1$
	public static final String RESOURCE_SERVICE_FACET_TIME= "Elapsed time (in ms)"; //$NON-NLS-1$
	private ICounterService counterService;
	/**
	 * Each range counter records elapsed milliseconds for one operation in the group above, fed
	 * with the time since that operation started.
	 */
	private IRangeCounter archivedCounter;
	private IRangeCounter deleteCounter;
	private IRangeCounter importCounter;
	private IRangeCounter retrieveCounter;
	private IRangeCounter saveContentCounter;
	private IRangeCounter saveResourceCounter;

	/**
	 * Empty resource indicating that cache is disabled for corresponding key.
	 */
	public static final IResource CACHE_DISABLED = ResourceFactory.eINSTANCE.createResource();

	/**
	 * Cache region for URI-to-handle entries; the region name is the simple class name,
	 * ResourceService.
	 */
	private static final String RES_CACHE_KEY = ResourceService.class.getSimpleName();
	private static final boolean RES_CACHE_ACTIVATED = true;

	/**
	 * Because the left operand is a String, the chars are appended as text, giving
	 * ResourceServiceCB for the byte cache and ResourceServiceCF below for the file cache; both
	 * are keyed by content UUID.
	 */
	private static final String CBYTES_CACHE_KEY = ResourceService.class.getSimpleName() + 'C' + 'B';
	private static final String CFILE_CACHE_KEY = ResourceService.class.getSimpleName() + 'C' + 'F';

	public static final String DELETED = "Resource deleted"; //$NON-NLS-1$

	public static final String OP_WRITE = "com.ibm.team.jfs.write";

	/**
	 * Per-thread consumer key used for authorization and storage-area auth keys. It holds
	 * internal_consumer by default, the marker remember_consumer after rememberCurrentConsumer, or
	 * the real OAuth consumer once getCurrentConsumer has resolved that marker.
	 */
	private ThreadLocal<String> currentConsumer = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return "internal_consumer";
		};
	};

	/**
	 * Constructor
	 */
	public ResourceService() {
		super();
	}

	/**
	 * Must be called before any other method. Besides filling the service fields, it pins the
	 * handle cache to local-only affinity, and both content caches too when content caching is
	 * enabled.
	 */
	public void activate() {
		itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		oAuthProviderService = (IOAuthProviderService) getService(IOAuthProviderService.class);
		contextMgrService = (IContextManagerService) getService(IContextManagerService.class);
		importService = (IRepositoryImportService) getService(IRepositoryImportService.class);

		cacheService = (ICacheService) getService(ICacheService.class);
		if (RES_CACHE_ACTIVATED)
			cacheService.setCacheAffinity(RES_CACHE_KEY, ICacheService.CacheAffinity.LOCAL_ONLY);

		contentCacheEnabled = getBooleanConfigProperty("content.cache.enabled");
		if (contentCacheEnabled) {
			cacheService.setCacheAffinity(CBYTES_CACHE_KEY, ICacheService.CacheAffinity.LOCAL_ONLY);
			cacheService.setCacheAffinity(CFILE_CACHE_KEY, ICacheService.CacheAffinity.LOCAL_ONLY);
		}
		cachedContentService = (ICachedContentService) getService(ICachedContentService.class);
		maxCachedContentSizeInMemory = getIntegerConfigProperty("max.cached.content.size.in.memory");
		minTempFileSize = cachedContentService.getMinTempFileSize();

		counterService= (ICounterService)getService(ICounterService.class);
		archivedCounter= counterService.createRangeCounter(RESOURCE_SERVICE_GROUP, getClass().getName() + ".archiveResource()", RESOURCE_SERVICE_FACET_TIME); //$NON-NLS-1$
		deleteCounter= counterService.createRangeCounter(RESOURCE_SERVICE_GROUP, getClass().getName() + ".deleteResource()", RESOURCE_SERVICE_FACET_TIME); //$NON-NLS-1$
		importCounter= counterService.createRangeCounter(RESOURCE_SERVICE_GROUP, getClass().getName() + ".importResource()", RESOURCE_SERVICE_FACET_TIME); //$NON-NLS-1$
		retrieveCounter= counterService.createRangeCounter(RESOURCE_SERVICE_GROUP, getClass().getName() + ".retrieveContent()", RESOURCE_SERVICE_FACET_TIME); //$NON-NLS-1$
		saveContentCounter= counterService.createRangeCounter(RESOURCE_SERVICE_GROUP, getClass().getName() + ".saveContent()", RESOURCE_SERVICE_FACET_TIME); //$NON-NLS-1$
		saveResourceCounter= counterService.createRangeCounter(RESOURCE_SERVICE_GROUP, getClass().getName() + ".saveResource()", RESOURCE_SERVICE_FACET_TIME); //$NON-NLS-1$
	}

	public IResource archiveResource(IResource resource, boolean batch) throws ConcurrentModificationException, TeamRepositoryException {
		return archiveResource(resource, true, batch);
	}

	/**
	 * Flags a working copy as archived and saves it through saveResource, so the usual access
	 * checks, conflict resolution and handle caching apply. The content UUID is read before saving
	 * so the byte and file cache entries for that content can be evicted afterwards. The counter
	 * is updated only when the save succeeds.
	 */
	private IResource archiveResource(IResource resource, boolean checkAccess, boolean batch) throws ConcurrentModificationException, TeamRepositoryException {
		long localStart= System.currentTimeMillis();

		String contentUUID= resource.getContent().getContentId().getUuidValue();

		Resource working= (Resource) resource.getWorkingCopy();
		working.setArchived(true);

		IResource saved= saveResource(working, checkAccess, batch);

		cacheService.remove(CBYTES_CACHE_KEY, contentUUID);

		FileCachedContent cachedContent= (FileCachedContent) cacheService.remove(CFILE_CACHE_KEY, contentUUID);
		if (cachedContent != null) {
			cachedContent.expired();
		}
		counterService.updateCounter(archivedCounter, System.currentTimeMillis() - localStart);
		return saved;
	}

	@Override
	public IResource archiveResourceNoAccessCheck(IResource resource) throws ConcurrentModificationException, TeamRepositoryException {
		return archiveResource(resource, false, false);
	}

	/**
	 * Deletes without access checks or cache eviction; batch runs the delete inside the current
	 * transaction.
	 */
	public void basicDeleteResource(IResource resource, boolean batch) throws TeamRepositoryException {
		if (batch) {
			itemService.deleteItemInTxn(resource);
		} else {
			itemService.deleteItem(resource);
		}
	}

	/**
	 * Walks back from the current state through predecessor states until one carries the requested
	 * change id; a null changeId asks for the newest state with no change id. With states C3
	 * (change x) then C2 (none) then C1, null returns C2 and x returns C3. Returns null when the
	 * chain ends without a match.
	 */
	public IResource basicFetchResource(IItemHandle handle, String changeId) throws TeamRepositoryException {
		IResource resource = (IResource) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		IAuditableHandle predecessorState;
		while ((resource != null) && ( changeId == null ? ResourceUtil.getChangeId(resource) != null : !(changeId.equals(ResourceUtil.getChangeId(resource))))) {
			predecessorState = resource.getPredecessorState();
			resource = predecessorState == null ? null : (IResource) itemService.fetchState(predecessorState, IRepositoryItemService.COMPLETE);
		}
		return resource;
	}

	/**
	 * Returns the nearest earlier state, never the given one itself, whose change id is null, or
	 * null if every predecessor was made under a change.
	 */
	public IResource basicFindPredecessor(IResource resource) throws TeamRepositoryException {
		IResource state;
		IAuditableHandle predecessor = resource.getPredecessorState();
		while (predecessor != null) {
			state = (IResource) itemService.fetchState(predecessor, IRepositoryItemService.COMPLETE);
			if (ResourceUtil.getChangeId(state) == null) {
				return state;
			}
			predecessor = state.getPredecessorState();
		}
		return null;
	}

	/**
	 * Unchecked lookup: resolves the URI by query, then fetches the newest state without a change
	 * id; null when the URI is unknown or the item is gone.
	 */
	public IResource basicGetResourceByUri(String uri) throws TeamRepositoryException {
		final IItemHandle handle = basicGetResourceHandle(uri);
		if (handle == null) {
			return null;
		}
		return basicGetResourceByHandle(handle, null);
	}

	/**
	 * Turns ItemNotFoundException into null so callers can treat a deleted item like a missing
	 * URI.
	 */
	private IResource basicGetResourceByHandle(IItemHandle handle, String changeId) throws TeamRepositoryException {
		try {
			return basicFetchResource(handle, changeId);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * Queries on every call and bypasses the handle cache; getResourceByUri layers the cache on
	 * top of this.
	 */
	public IResourceHandle basicGetResourceHandle(String uri) {
		final IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
		final Log log = getLog();
		final IItemHandle handle = Queries.queryForResourceByURI(queryService, log, uri);
		if (handle == null) {
			return null;
		}
		return (IResourceHandle) handle;
	}

	/**
	 * Streams the stored bytes straight into the given stream with no caching or timing.
	 */
	public void basicRetrieveContent(IContent content, OutputStream outputStream) throws TeamRepositoryException {
		IInternalContentService contentService = (IInternalContentService) getService(IInternalContentService.class);
		contentService.retrieveApplicationManagedContent(content, outputStream);
	}

	/**
	 * Stores the stream as new content. A repository error whose cause is an IOException is
	 * rethrown as IllegalResourceException with the cause's message; any other error passes
	 * through unchanged.
	 */
	public IContent basicSaveContent(String contentType, String characterEncoding, long contentLength, InputStream inputStream) throws TeamRepositoryException, IllegalResourceException {
		try {
			IContentService contentService = (IContentService) getService(IContentService.class);
			return contentService.storeContent2(contentType, characterEncoding, inputStream, contentLength, null);
		} catch (TeamRepositoryException e) {
			Throwable cause = e.getCause();
			if (cause instanceof IOException)
				throw new IllegalResourceException(cause.getMessage(), cause);
			else
				throw e;
		}
	}

	/**
	 * Maps the repository's concurrency failures onto the two exceptions saveResource resolves:
	 * InternalRepositoryException becomes ConcurrentCreationException and StaleDataException
	 * becomes ConcurrentModificationException. In batch mode the item is fetched again after the
	 * in-transaction save to return its complete state.
	 */
	public IResource basicSaveResource(IResource resource, boolean batch) throws TeamRepositoryException, ConcurrentCreationException, ConcurrentModificationException {
		IResource saved = null;
		try {
			if (batch) {
				itemService.saveItemInTxn(resource);
				saved = (IResource) itemService.fetchItem(resource, IRepositoryItemService.COMPLETE);
			} else {
				saved = (IResource) itemService.saveItem(resource);
			}
		} catch (InternalRepositoryException e) {
			throw new ConcurrentCreationException();
		} catch (StaleDataException e) {
			throw new ConcurrentModificationException();
		}
		return saved;
	}

	/**
	 * Applies a marker written by resolveChangeConflictCreate or resolveChangeConflictUpdate: the
	 * marker's URI embeds the target URI and its content type holds the state id the change was
	 * based on. The current item's states are walked back until that state is found, recording a
	 * conflict for every change id met on the way. The found state's values are then copied onto
	 * the current item with its change id cleared.
	 */
	public IResource basicSaveResourceFromMarker(IResource markerResource, boolean batch) throws TeamRepositoryException, ConcurrentModificationException {
		IResource currentItem;
		String stateId, uri, changeId;
		IResource changeResource = null, state;

		uri = markerResource.getUri();
		changeId = ResourceUtil.getChangeId(markerResource);
		// the marker URI is "changes/<changeId>?<real URI>"
		uri = uri.substring("changes/".length() + changeId.length() + "?".length(), uri.length());

		// The stripped prefix length comes from the marker's own change id: with a change id of
		// length 3, 8 + 3 + 1 = 12 leading characters are dropped. Without a resource at the
		// remaining URI there is nothing to apply the marker to.
		IResourceHandle handle_search = basicGetResourceHandle(uri);
		if (handle_search == null) {
			throw new ConcurrentModificationException();
		}
		currentItem = fetchCurrentItem(handle_search);
		// The marker stores the base state id in its content type field.
		stateId = markerResource.getContentType();

		state = currentItem;
		while (state != null) {
			if (stateId.equals(state.getStateId().getUuidValue())) {
				changeResource = state;
				break;
			}
			changeId = ResourceUtil.getChangeId(state);
			// Reaching a state made outside any change before the base state is found means the
			// history does not match the marker.
			if (changeId == null) {
				throw new ConcurrentModificationException();
			}
			createConflictForChange(changeId, batch);
			handle_search = (IResourceHandle) state.getPredecessorState();
			// Past the oldest state the loop stops with changeResource still null, which the check
			// below turns into a conflict.
			if (handle_search == null) {
				break;
			}
			state = (IResource) itemService.fetchState(handle_search, IRepositoryItemService.COMPLETE);
		}

		if (changeResource == null) {
			throw new ConcurrentModificationException();
		}

		// The found state's working copy supplies the field values; copyAndSave writes them onto
		// the current item.
		return copyAndSave((IResource) changeResource.getWorkingCopy(), currentItem, null, batch);
	}

	/**
	 * Records that a change was overridden by saving a restricted storage area at
	 * changes/<changeId> with content type change/conflict in the public context. Creating it
	 * needs a non-null current consumer, otherwise PermissionDeniedException propagates.
	 * Concurrency errors are ignored, so a record that already exists does not fail the caller.
	 */
	private void createConflictForChange(String changeId, boolean batch) throws TeamRepositoryException {
		IApplicationStorageArea conflict = createApplicationStorageArea(true);
		conflict.setUri("changes/" + changeId);
		conflict.setContextUri("_PUBLIC_CONTEXT");
		conflict.setContextId(IContext.PUBLIC);
		conflict.setContentType("change/conflict");
		try {
			basicSaveResource(conflict, batch);
		} catch (ConcurrentCreationException cce) {
			// ignore
		} catch (ConcurrentModificationException cme) {
			// ignore
		}
	}

	/**
	 * Handles a ConcurrentCreationException from saveResource, meaning an item already exists at
	 * this URI. Without an incoming change id, the save goes through only when every state of the
	 * existing item was made under a change. In that case the content is stored anew, the existing
	 * change is marked conflicting and the item is overwritten. With an incoming change id and a
	 * changed existing item, a marker is saved and the item is overwritten under the incoming id.
	 * Anything else throws ConcurrentModificationException.
	 */
	private IResource resolveChangeConflictCreate(IResource resource, boolean batch) throws TeamRepositoryException, ConcurrentModificationException {
		String currentChangeId, changeId = ResourceUtil.getChangeId(resource);
		IResourceHandle handle;
		IResource currentItem;
		IResource predecessor;
		Resource markerResource;

		if (changeId == null) {
			handle = basicGetResourceHandle(resource.getUri());
			currentItem = fetchCurrentItem(handle);
			if ((currentItem != null) && ((currentChangeId = ResourceUtil.getChangeId(currentItem)) != null)) {
				predecessor = basicFindPredecessor(currentItem);
				if (predecessor == null) {
					fetchAndSetContent(resource);
					createConflictForChange(currentChangeId, batch);
					return copyAndSave(resource, currentItem, null, batch);
				}
			}
		} else {
			handle = basicGetResourceHandle(resource.getUri());
			currentItem = fetchCurrentItem(handle);
			if ((currentItem != null) && ((currentChangeId = ResourceUtil.getChangeId(currentItem)) != null)) {
				markerResource = (Resource) createDefaultResource();
				// Marker layout: URI changes/<incoming change id>?<current URI>, content type set
				// to the current state id, change id set to the current item's change id;
				// basicSaveResourceFromMarker reads it back.
				markerResource.setUri("changes/" + changeId + "?" + currentItem.getUri());
				markerResource.setContextId(resource.getContextId());
				markerResource.setContentType(currentItem.getStateId().getUuidValue());
				ResourceUtil.setChangeId(markerResource, currentChangeId);

				// A creation conflict on the marker is reported to the caller as a modification
				// conflict.
				try {
					basicSaveResource(markerResource, batch);
				} catch (ConcurrentCreationException cce) {
					throw new ConcurrentModificationException();
				}

				// The content is stored again before overwriting, so the item points at newly
				// stored content rather than the incoming content object.
				fetchAndSetContent(resource);
				return copyAndSave(resource, currentItem, changeId, batch);
			}
		}
		throw new ConcurrentModificationException();
	}

	/**
	 * Returns null for a null handle or an item that no longer exists, so callers test for absence
	 * instead of catching.
	 */
	private IResource fetchCurrentItem(IItemHandle handle) throws TeamRepositoryException {
		if (handle == null)
			return null;
		try {
			return (IResource) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * Reads the resource's current content as a stream through the cached retrieve path, stores it
	 * again as new content, then points the resource at the copy. IOException and
	 * IllegalResourceException are wrapped in TeamRepositoryException.
	 */
	private void fetchAndSetContent(IResource resource) throws TeamRepositoryException {
		try {
			IContent content = resource.getContent();
			InputStream inputStream = retrieveContent(content, null, true);
			IContent newContent = basicSaveContent(content.getContentType(), content.getCharacterEncoding(), content.getEstimatedConvertedLength(), inputStream);
			resource.setContent(newContent);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalResourceException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Handles a ConcurrentModificationException from saveResource, meaning the working copy is
	 * stale. Without a change id, the save still goes through when the item's newest change-free
	 * state is exactly the state this working copy came from, so only change-made states
	 * intervened. In that case the current change is marked conflicting and the item is
	 * overwritten. With a change id and a changed current item, a marker is saved as in
	 * resolveChangeConflictCreate, but the content is reused without copying. Otherwise the
	 * exception is thrown.
	 */
	private IResource resolveChangeConflictUpdate(IResource resource, boolean batch) throws TeamRepositoryException, ConcurrentModificationException {
		String currentChangeId, changeId = ResourceUtil.getChangeId(resource);
		IResource currentItem;
		IResource predecessor;
		Resource markerResource;

		if (changeId == null) {
			currentItem = fetchCurrentItem(resource.getItemHandle());
			if ((currentItem != null) && ((currentChangeId = ResourceUtil.getChangeId(currentItem)) != null)) {
				predecessor = basicFindPredecessor(currentItem);
				if (predecessor != null && predecessor.getStateId().equals(((Auditable) resource).getWorkingCopyPredecessor())) {
					createConflictForChange(currentChangeId, batch);
					return copyAndSave(resource, currentItem, null, batch);
				}
			}
		} else {
			currentItem = fetchCurrentItem(resource.getItemHandle());
			if ((currentItem != null) && ((currentChangeId = ResourceUtil.getChangeId(currentItem)) != null)) {
				markerResource = (Resource) createDefaultResource();
				markerResource.setUri("changes/" + changeId + "?" + currentItem.getUri());
				markerResource.setContextId(resource.getContextId());
				markerResource.setContentType(currentItem.getStateId().getUuidValue());
				ResourceUtil.setChangeId(markerResource, currentChangeId);

				try {
					basicSaveResource(markerResource, batch);
				} catch (ConcurrentCreationException cce) {
					throw new ConcurrentModificationException();
				}

				return copyAndSave(resource, currentItem, changeId, batch);
			}
		}
		throw new ConcurrentModificationException();
	}

	/**
	 * Writes the incoming values onto a working copy of the current item rather than saving the
	 * incoming resource, so the save is based on the newest state. A null changeId clears the
	 * change id.
	 */
	private IResource copyAndSave(IResource resource, IResource currentItem, String changeId, boolean batch) throws TeamRepositoryException {
		ResourceImpl workingCopy = (ResourceImpl) currentItem.getWorkingCopy();
		workingCopy.setArchived(resource.isArchived());
		workingCopy.setContent(resource.getContent());
		workingCopy.setContentType(resource.getContentType());
		workingCopy.setContextId(resource.getContextId());
		workingCopy.setContextUri(resource.getContextUri());
		ResourceUtil.setChangeId(workingCopy, changeId);
		workingCopy.setModifiedBy(resource.getModifiedBy());
		return (IResource) itemService.saveItem(workingCopy);
	}

	/**
	 * Decides what to do with content just streamed into cachedContent. On a caching failure with
	 * no stream wanted, the error is logged and null returned. If a stream is wanted, content
	 * shorter than minTempFileSize is read again into memory and returned, while larger content
	 * rethrows the failure. Without a failure, small content moves to the byte cache, large
	 * content goes to the file cache, and anything between is discarded.
	 */
	private InputStream cache(boolean returnInputStream, CachedContent cachedContent, long contentLength, IContent content, IOException cachingException) throws IOException {
		InputStream inputStream = null;
		if (cachingException != null) {
			if (returnInputStream) {
				if (contentLength < minTempFileSize) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					IInternalContentService contentService = (IInternalContentService) this.getService(IInternalContentService.class);
					try {
						contentService.retrieveApplicationManagedContent(content, outputStream);
					} catch (TeamRepositoryException e) {
						// If the second read also fails, the original caching failure is reported
						// rather than the repository error.
						throw cachingException;
					}
					logCachingException(cachingException);
					return new ByteArrayInputStream(outputStream.toByteArray());
				}
				throw cachingException;
			}
			logCachingException(cachingException);
		} else {
			if (returnInputStream) {
				inputStream = cachedContent.getInputStream();
			}
			// Example: with a memory limit of 1000 and a file minimum of 5000, 800 bytes go to the
			// byte cache, 9000 bytes to the file cache, and 3000 bytes are expired without
			// caching.
			if (contentLength <= maxCachedContentSizeInMemory) {
				byte[] bytes = cachedContent.getBytes();
				cachedContent.expired();
				cacheService.setBytes(CBYTES_CACHE_KEY, content.getContentId().getUuidValue(), bytes);
			} else if (contentLength >= minTempFileSize) {
				cacheService.set(CFILE_CACHE_KEY, content.getContentId().getUuidValue(), cachedContent);
			} else {
				cachedContent.expired();
			}
		}
		return inputStream;
	}

	/**
	 * Stores the CACHE_DISABLED sentinel under the URI, so cachePut leaves the entry alone and
	 * cacheGet reports a miss. These cache methods are synchronized so each get-then-set on the
	 * shared region is atomic with respect to the others.
	 */
	protected synchronized void cacheDisable(IResource resource) {
		if (!RES_CACHE_ACTIVATED)
			return;
		cacheService.set(RES_CACHE_KEY, resource.getUri(), CACHE_DISABLED);
	}

	/**
	 * Removes the entry only when it is the sentinel, compared by identity; a real cached handle
	 * stays.
	 */
	protected synchronized void cacheEnable(IResource resource) {
		if (!RES_CACHE_ACTIVATED)
			return;
		String resourceURI= resource.getUri();
		Object cached= cacheService.get(RES_CACHE_KEY, resourceURI);
		if (CACHE_DISABLED == cached) {
			cacheService.remove(RES_CACHE_KEY, resourceURI);
		}
	}

	/**
	 * Returns null for both a missing entry and the sentinel, so disabled URIs are queried on
	 * every lookup.
	 */
	protected synchronized IResourceHandle cacheGet(String resourceURI) {
		if (!RES_CACHE_ACTIVATED)
			return null;
		Object cached = cacheService.get(RES_CACHE_KEY, resourceURI);
		if (CACHE_DISABLED == cached) {
			return null;
		}
		return (IResourceHandle) cached;
	}

	/**
	 * Never replaces the sentinel; otherwise overwrites any earlier handle for the URI.
	 */
	protected synchronized void cachePut(String resourceURI, IItemHandle resource) {
		if (!RES_CACHE_ACTIVATED)
			return;
		Object cached = cacheService.get(RES_CACHE_KEY, resourceURI);
		if (CACHE_DISABLED == cached) {
			return;
		}
		cacheService.set(RES_CACHE_KEY, resourceURI, resource);
	}

	/**
	 * Drops whatever is stored, the sentinel included, which lets later cachePut calls write the
	 * URI again.
	 */
	protected synchronized void cacheRemove(String resourceURI) {
		if (!RES_CACHE_ACTIVATED)
			return;
		cacheService.remove(RES_CACHE_KEY, resourceURI);
	}

	/**
	 * Throws when the caller may not act in the resource's context; the check is delegated
	 * together with the context manager.
	 */
	private void checkIsUserInContext(IResource resource) throws TeamRepositoryException {
		ResourceAuthorizationVerifier.INSTANCE.checkIsUserInContext(resource, contextMgrService);
	}

	/**
	 * Closing errors are swallowed; both close helpers are called only from finally blocks.
	 */
	private void close(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {}
		}
	}

	private void close(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Evicts one content id from the content caches. cache stores a content in either the byte
	 * cache or the file cache, so once bytes were removed the file cache is not checked; a removed
	 * file entry is expired.
	 */
	@Override
	public void clearContentCache(String contentId) {
		if (!contentCacheEnabled) {
			return;
		}

		byte[] bytes = cacheService.removeBytes(CBYTES_CACHE_KEY, contentId);
		if (bytes != null) {
			return;
		}

		CachedContent cachedContent = (CachedContent) cacheService.remove(CFILE_CACHE_KEY, contentId);
		if (cachedContent != null) {
			cachedContent.expired();
		}
	}

	/**
	 * A restricted area takes the current consumer as its auth key; with no consumer, creation
	 * fails with PermissionDeniedException.
	 */
	@Override
	public IApplicationStorageArea createApplicationStorageArea(boolean isStorageAreaRestricted) throws PermissionDeniedException {
		ApplicationStorageArea storageArea = ResourceFactory.eINSTANCE.createApplicationStorageArea();
		storageArea = (ApplicationStorageArea) setCreatorProperties(storageArea);

		if (isStorageAreaRestricted) {
			String key = getCurrentConsumer();
			if (key == null) {
				throw new PermissionDeniedException(Messages.getClientString("ResourceService.NoAutorizationHeaderWasSpecified"));
			}
			storageArea.setAuthKey(key);
		}
		return storageArea;
	}

	/**
	 * Unlike createApplicationStorageArea, no creator or auth key is set here.
	 */
	public IApplicationStorageArea createDefaultApplicationStorageArea() {
		return (IApplicationStorageArea) ResourceFactory.eINSTANCE.createApplicationStorageArea().getWorkingCopy();
	}

	@Override
	public IResource createDefaultResource() {
		return (IResource) ResourceFactory.eINSTANCE.createResource().getWorkingCopy();
	}

	/**
	 * Returns a working copy whose creator is the authenticated contributor and whose creation
	 * time is cleared.
	 */
	@Override
	public IResource createResource() {
		Resource resource;
		resource = ResourceFactory.eINSTANCE.createResource();
		resource = setCreatorProperties(resource);
		return resource;
	}

	/**
	 * Deleting a state that carries a change id first records a conflict for that change. Unlike
	 * deleteResource, no access check or cache eviction is done here.
	 */
	@Override
	public void deleteItem(IItemHandle handle, boolean batch) throws TeamRepositoryException {
		IResource currentState = (IResource) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		String changeId = ResourceUtil.getChangeId(currentState);
		if (changeId != null) {
			createConflictForChange(changeId, batch);
		}
		if (batch) {
			itemService.deleteItemInTxn(handle);
		} else {
			itemService.deleteItem(handle);
		}
	}

	@Override
	public void deleteResource(IResource resource, boolean batch) throws TeamRepositoryException {
		long localStart= System.currentTimeMillis();
		performDelete(resource, false, batch);
		counterService.updateCounter(deleteCounter, System.currentTimeMillis() - localStart);
	}

	/**
	 * A Resource instance is used as is; any other handle is resolved with access checks first,
	 * and a missing item is skipped without error.
	 */
	@Override
	public void deleteResourceByHandle(IItemHandle handle) throws TeamRepositoryException {
		IResource resource = null;

		if (handle instanceof Resource) {
			resource = (IResource) handle;
		} else {
			// keep in mind this will load the resource which can be huge
			// if it does not come from a client.
			resource = getResourceByHandle(handle);
		}

		if (resource != null) {
			deleteResource(resource, false);
		}
	}

	/**
	 * Deletes one at a time, non-batch, each with its own checks; a failure stops the loop and
	 * leaves earlier deletions in place.
	 */
	@Override
	public void deleteResources(IItem[] resources) throws TeamRepositoryException {
		for (IItem resource : resources) {
			deleteResource((IResource) resource, false);
		}
	}

	@Override
	public void disableCacheFor(IResource resource) {
		cacheDisable(resource);
	}

	@Override
	public void enableCacheFor(IResource resource) {
		cacheEnable(resource);
	}

	@Override
	public void forcedDelete(IResource resource) throws TeamRepositoryException {
		performDelete(resource, true, false);
	}

	/**
	 * Fetches the complete item first because performDelete needs its URI and content to evict
	 * caches.
	 */
	@Override
	public void forcedDeleteHandle(IItemHandle handle) throws TeamRepositoryException {
		IResource resource = (IResource) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		forcedDelete(resource);
	}

	/**
	 * The first call after rememberCurrentConsumer asks the OAuth provider for the consumer and
	 * stores it, so later calls on this thread reuse it. The == test matches because it compares
	 * against the same interned literal that rememberCurrentConsumer stores.
	 */
	public String getCurrentConsumer() {
		String consumer = currentConsumer.get();
		if (consumer == "remember_consumer") {
			consumer = oAuthProviderService.getCurrentConsumer();
			currentConsumer.set(consumer);
		}
		return consumer;
	}

	/**
	 * Unlike getResourceByUri this skips the handle cache; it returns the newest state without a
	 * change id, or null when the item is gone.
	 */
	@Override
	public IResource getResourceByHandle(IItemHandle handle) throws TeamRepositoryException {
		IResource resource = basicGetResourceByHandle(handle, null);
		if (resource == null) {
			return null;
		}

		checkIsUserInContext(resource);
		verifyAccessAuthorization(resource);

		return resource;
	}

	@Override
	public IResource getResourceByUri(String uri, String changeId) throws TeamRepositoryException {
		return getResourceByUri(uri, true, changeId);
	}

	@Override
	public IResource getResourceByUriNoAccessCheck(String uri) throws TeamRepositoryException {
		return getResourceByUri(uri, false, null);
	}

	/**
	 * Looks up the handle in the URI cache first. A cached handle whose item cannot be fetched is
	 * treated as stale: the URI is queried again and the cache refreshed. When no resource
	 * results, the URI entry is evicted. Access is checked only after a resource was found, so a
	 * missing resource returns null without any check.
	 */
	private IResource getResourceByUri(String uri, boolean checkAccess, String changeId) throws TeamRepositoryException {
		IResource resource;
		IResourceHandle resourceHandle = cacheGet(uri);
		if (resourceHandle == null) {
			resourceHandle = basicGetResourceHandle(uri);
			if (resourceHandle == null) {
				return null;
			}
			cachePut(uri, resourceHandle);
			resource = basicGetResourceByHandle(resourceHandle, changeId);
		} else {
			resource = basicGetResourceByHandle(resourceHandle, changeId);
			if (resource == null) {
				// the cached handle is stale, query again
				resourceHandle = basicGetResourceHandle(uri);
				if (resourceHandle != null) {
					cachePut(uri, resourceHandle);
					resource = basicGetResourceByHandle(resourceHandle, changeId);
				}
			}
		}

		if (resource == null) {
			cacheRemove(uri);
			return null;
		}

		if (checkAccess) {
			checkIsUserInContext(resource);
			verifyAccessAuthorization(resource);
		}

		return resource;
	}

	/**
	 * Fetches an exact historic state, so no change-id walk or caching takes place.
	 */
	@Override
	public IResource getResourceStateByHandle(IAuditableHandle handle) throws TeamRepositoryException {
		IResource resource = (IResource) itemService.fetchState(handle, IRepositoryItemService.COMPLETE);
		checkIsUserInContext(resource);
		verifyAccessAuthorization(resource);
		return resource;
	}

	/**
	 * isNew passes ITEM_IS_NEW to importAuditableCurrent; otherwise importNewAuditableCurrent is
	 * used. No access check happens here; syncResource adds one. The original resource's URI is
	 * evicted from the handle cache afterwards.
	 */
	@Override
	public IResource importResource(IResource resource, IResource originalResource, boolean isNew) throws TeamRepositoryException {
		long localStart= System.currentTimeMillis();
		if (isNew) {
			importService.importAuditableCurrent(resource, ItemImportStatus.ITEM_IS_NEW);
		} else {
			importService.importNewAuditableCurrent(resource);
		}
		cacheRemove(originalResource.getUri());
		counterService.updateCounter(importCounter, System.currentTimeMillis() - localStart);
		return resource;
	}

	private void logCachingException(Exception exception) {
		getLog().error(Messages.getServerString("ResourceService.ExceptionWhileCachingContent"), exception);
	}

	/**
	 * force skips only the access authorization; the user must still belong to the resource's
	 * context. After the delete, the URI's handle and both content cache entries are evicted so
	 * later reads do not serve the deleted content.
	 */
	private void performDelete(IResource resource, boolean force, boolean batch) throws TeamRepositoryException {
		checkIsUserInContext(resource);
		if (!force) {
			verifyAccessAuthorization(resource);
		}
		basicDeleteResource(resource, batch);
		cacheRemove(resource.getUri());
		IContent content = resource.getContent();
		if (content != null) {
			String contentUUID = content.getContentId().getUuidValue();

			cacheService.remove(CBYTES_CACHE_KEY, contentUUID);

			FileCachedContent cachedContent = (FileCachedContent) cacheService.remove(CFILE_CACHE_KEY, contentUUID);
			if (cachedContent != null) {
				cachedContent.expired();
			}
		}
	}

	/**
	 * A null stateId or a handle that is not auditable means only the URI's existence is tested.
	 * Otherwise the state id is written onto the handle and that exact state is checked as admin,
	 * so the caller's permissions do not affect the answer. Any repository error yields false.
	 */
	@Override
	public boolean resourceExists(String uri, final UUID stateId) {
		try {
			final IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
			final Log log = getLog();
			final IItemHandle handle = Queries.queryForResourceByURI(queryService, log, uri);
			if (handle == null) {
				return false;
			}
			if (stateId == null || !(handle instanceof AuditableHandle)) {
				return true;
			}
			((AuditableHandle) handle).setStateId(stateId);
			return TeamServiceContext.runAsAdmin(new ITransactionRunnable<Boolean>() {
				@Override
				public Boolean run() throws TeamRepositoryException {
					return itemService.itemExists(handle);
				}
			});
		} catch (TeamRepositoryException e) {
			return false;
		}
	}

	@Override
	public InputStream retrieveContent(IContent content, OutputStream os) throws TeamRepositoryException, IOException {
		return retrieveContent(content, os, contentCacheEnabled);
	}

	/**
	 * With os null the content is returned as an InputStream; otherwise it is written to os and
	 * null is returned. With caching off the content comes straight from the repository, through a
	 * temporary CachedContent when a stream is wanted. With caching on, the byte cache and then
	 * the file cache are tried. On a miss the repository read also feeds a new CachedContent, and
	 * cache decides whether to keep it.
	 */
	private InputStream retrieveContent(IContent content, OutputStream os, boolean useCache) throws TeamRepositoryException, IOException {
		long localStart= System.currentTimeMillis();
		
		OutputStream outputStream = os;
		// Set once the content service has taken the stream; until then the finally block closes
		// it after a failure.
		boolean outputStreamClosed = false;
		boolean returnInputStream = outputStream == null;
		try {
			if (useCache == false) {
				if (!returnInputStream) {
					basicRetrieveContent(content, outputStream);
					outputStreamClosed = true;
					counterService.updateCounter(retrieveCounter, System.currentTimeMillis() - localStart);
					return null;
				}

				// Spools into a temporary CachedContent sized by the raw length and returns its
				// input stream; the finally block expires the temporary and updates the counter on
				// every exit.
				CachedContent cachedContent = cachedContentService.createCachedContent(content.getRawLength());
				try {
					OutputStream cacheOutputStream = cachedContent.getOutputStream();
					basicRetrieveContent(content, cacheOutputStream);
					outputStreamClosed = true;
					return cachedContent.getInputStream();
				} finally {
					cachedContent.expired();
					counterService.updateCounter(retrieveCounter, System.currentTimeMillis() - localStart);
				}
			}

			String contentUUID = content.getContentId().getUuidValue();
			// Byte cache first: a hit is served from memory without touching the repository.
			byte[] bytes = cacheService.getBytes(CBYTES_CACHE_KEY, contentUUID);
			if (bytes != null) {
				if (returnInputStream) {
					counterService.updateCounter(retrieveCounter, System.currentTimeMillis() - localStart);
					return new ByteArrayInputStream(bytes);
				}

				outputStream.write(bytes);
				counterService.updateCounter(retrieveCounter, System.currentTimeMillis() - localStart);
				return null;
			}

			CachedContent cachedContent = (CachedContent) cacheService.get(CFILE_CACHE_KEY, contentUUID);
			if (cachedContent != null) {
				InputStream inputStream = null;
				try {
					inputStream = cachedContent.getInputStream();
					// without a cached stream fall through to the repository
					if (inputStream != null) {
						if (returnInputStream) {
							counterService.updateCounter(retrieveCounter, System.currentTimeMillis() - localStart);
							return inputStream;
						}
						StreamUtil.copyAllBytes(inputStream, outputStream);
						counterService.updateCounter(retrieveCounter, System.currentTimeMillis() - localStart);
						return null;
					}
				} finally {
					// A returned stream belongs to the caller; it is closed here only when its
					// bytes were copied into the caller's stream.
					if (!returnInputStream) {
						close(inputStream);
					}
				}
			}

			IOException cachingException = null;
			OutputStream cacheOutputStream = null;
			// The cache is sized with the raw length; if it cannot be created, retrieval still
			// proceeds and the failure is passed on to cache.
			long contentLength = content.getRawLength();
			cachedContent = null;
			try {
				cachedContent = cachedContentService.createCachedContent(contentLength);
				cacheOutputStream = cachedContent.getOutputStream();
			} catch (IOException e) {
				cachingException = e;
				cachedContent = null;
			}
			// When a stream is to be returned, the cache is the only sink and cache later reads
			// the data back from it. Otherwise a DispatchingOutputStream is given both the cache
			// stream and the caller's stream.
			if (cacheOutputStream != null) {
				if (returnInputStream) {
					outputStream = cacheOutputStream;
				} else {
					outputStream = new DispatchingOutputStream(cacheOutputStream, outputStream);
				}
			}

			IInternalContentService contentService = (IInternalContentService) getService(IInternalContentService.class);
			contentService.retrieveApplicationManagedContent(content, outputStream);
			outputStreamClosed = true;

			// In the write-through case, an error from the cache side is collected from the
			// dispatcher and handed to cache, which only logs it in this mode.
			if ((cachingException == null) && (!returnInputStream)) {
				cachingException = ((DispatchingOutputStream) outputStream).getFirstOutputException();
			}

			InputStream inputStream = cache(returnInputStream, cachedContent, contentLength, content, cachingException);
			counterService.updateCounter(retrieveCounter, System.currentTimeMillis() - localStart);
			return inputStream;
		} finally {
			if (!outputStreamClosed) {
				close(outputStream);
			}
		}
	}

	@Override
	public IContent saveContent(String contentType, String characterEncoding, InputStream is, long contentLength, CachedContent cc) throws TeamRepositoryException, IOException, IllegalResourceException {
		return saveContent(contentType, characterEncoding, is, contentLength, cc, contentCacheEnabled);
	}

	@Override
	public IContent saveAndCacheContent(String contentType, String characterEncoding, InputStream is, long contentLength) throws TeamRepositoryException, IllegalResourceException, IOException {
		return saveContent(contentType, characterEncoding, is, contentLength, null, true);
	}

	/**
	 * Stores content and, when caching, keeps a copy under the new content id. A caller-supplied
	 * CachedContent is read as the source and then handed to cache. Otherwise the input is wrapped
	 * in a CopyInputStream paired with a new cache output stream, and any output error from it
	 * goes to cache. Caching failures are only logged, since cache is called without asking for a
	 * stream.
	 */
	private IContent saveContent(String contentType, String characterEncoding, InputStream is, long contentLength, CachedContent cc, boolean useCache) throws TeamRepositoryException, IOException,
			IllegalResourceException {
		long localStart= System.currentTimeMillis();
		
		CachedContent cachedContent = cc;
		InputStream inputStream = is;
		boolean inputStreamClosed = false;
		try {
			if (useCache == false) {
				// With caching off, a supplied CachedContent only serves as the source; it is
				// expired right after its stream is opened.
				if (cachedContent != null) {
					inputStream = cachedContent.getInputStream();
					cachedContent.expired();
				}

				IContent content = basicSaveContent(contentType, characterEncoding, contentLength, inputStream);
				inputStreamClosed = true;
				counterService.updateCounter(saveContentCounter, System.currentTimeMillis() - localStart);
				return content;
			}
			IOException cachingException = null;
			if (cachedContent != null) {
				inputStream = cachedContent.getInputStream();
			} else {
				OutputStream cacheOutputStream = null;
				try {
					cachedContent = cachedContentService.createCachedContent(contentLength);
					cacheOutputStream = cachedContent.getOutputStream();
				} catch (IOException e) {
					cachingException = e;
				}
				if (cacheOutputStream != null) {
					inputStream = new CopyInputStream(inputStream, cacheOutputStream);
				}
			}

			IContent content = basicSaveContent(contentType, characterEncoding, contentLength, inputStream);
			inputStreamClosed = true;

			if ((cachingException == null) && (inputStream instanceof CopyInputStream)) {
				cachingException = ((CopyInputStream) inputStream).getOutputException();
			}

			cache(false, cachedContent, contentLength, content, cachingException);
			counterService.updateCounter(saveContentCounter, System.currentTimeMillis() - localStart);
			return content;
		} finally {
			if (!inputStreamClosed) {
				close(inputStream);
			}
		}
	}

	/**
	 * Passes no old resource, so no URI lookup happens and the context-move check is skipped;
	 * access is still checked.
	 */
	@Override
	public IResource saveNewResource(IResource resource, boolean batch) throws ConcurrentModificationException, TeamRepositoryException {
		long localStart= System.currentTimeMillis();
		return saveResource(resource, null, true, localStart, batch);
	}

	@Override
	public IResource saveResource(IResource resource, boolean batch) throws ConcurrentModificationException, TeamRepositoryException {
		return saveResource(resource, true, batch);
	}

	/**
	 * Looks up the existing resource at the same URI, with the same access mode, so the save can
	 * check context moves; the timer starts before that lookup.
	 */
	private IResource saveResource(IResource resource, boolean checkAccess, boolean batch) throws ConcurrentModificationException, TeamRepositoryException {
		long localStart= System.currentTimeMillis();
		IResource oldResource = getResourceByUri(resource.getUri(), checkAccess, null);

		return saveResource(resource, oldResource, checkAccess, localStart, batch);
	}

	/**
	 * Moving a resource to a different context also requires membership of the old context.
	 * Concurrency failures from the save go to the change-id conflict resolvers, which either save
	 * or throw ConcurrentModificationException. The URI's handle is cached afterwards unless
	 * caching is disabled for it.
	 */
	private IResource saveResource(IResource resource, IResource oldResource, boolean checkAccess, long localStart, boolean batch) throws TeamRepositoryException, ConcurrentModificationException {
		if (oldResource != null) {
			String oldContext = oldResource.getContextUri();
			if ((oldContext != null) && (!oldContext.equals(resource.getContextUri()))) {
				checkIsUserInContext(oldResource);
			}
		}

		if (checkAccess) {
			checkIsUserInContext(resource);
			verifyAccessAuthorization(resource);
		}

		IResource saved;
		try {
			saved = basicSaveResource(resource, batch);
		} catch (ConcurrentCreationException cce) {
			saved = resolveChangeConflictCreate(resource, batch);
		} catch (ConcurrentModificationException cme) {
			saved = resolveChangeConflictUpdate(resource, batch);
		}

		cachePut(resource.getUri(), resource.getItemHandle());
		counterService.updateCounter(saveResourceCounter, System.currentTimeMillis() - localStart);
		return saved;
	}

	/**
	 * Rewrites the current thread's service context to the admin identity and the public
	 * repository URL; nothing here restores the previous identity.
	 */
	@Override
	public void setAdminContextForThisThread() {
		TeamServiceContext ctx = TeamServiceContext.getCurrent();
		ctx.setUserid("ADMIN");
		ctx.setContributorUUID(Contributor.ADMIN_UUID);
		ctx.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
		ctx.setContributorIdentities(new UUID[] { Contributor.ADMIN_UUID });
		ctx.setRepositoryURL(getPublicRepositoryURL());
	}

	/**
	 * Works on a working copy and returns it; the creation time is cleared.
	 */
	private Resource setCreatorProperties(Resource resource) {
		Resource workingCopy = (Resource) resource.getWorkingCopy();
		workingCopy.setCreator(getAuthenticatedContributor());
		workingCopy.setCreated(null);
		return workingCopy;
	}

	/**
	 * Checks access authorization but not context membership, then imports the resource as its own
	 * original, which evicts its URI.
	 */
	@Override
	public IResource syncResource(IResource resource, boolean isNew) throws TeamRepositoryException {
		verifyAccessAuthorization(resource);
		return importResource(resource, resource, isNew);
	}

	/**
	 * Returns the working copy with the archive flag cleared, without saving it.
	 */
	@Override
	public IResource unarchiveResource(IResource resource, boolean batch) throws TeamRepositoryException {
		Resource working = (Resource) resource.getWorkingCopy();
		working.setArchived(false);
		setCreatorProperties(working);
		return working;
	}

	/**
	 * With caching off, the content service updates the existing content id. With caching on, the
	 * stream goes through the same CopyInputStream capture as saveContent and is passed to
	 * basicSaveContent. cache then keeps a copy under the returned content's id.
	 */
	@Override
	public IContent updateContent(UUID contentId, String contentType, String characterEncoding, InputStream is, long contentLength, CachedContent cc) throws TeamRepositoryException,
			IllegalResourceException, IOException {
		long localStart= System.currentTimeMillis();
		
		CachedContent cachedContent = cc;
		InputStream inputStream = is;
		boolean inputStreamClosed = false;
		try {
			if (contentCacheEnabled == false) {
				if (cachedContent != null) {
					inputStream = cachedContent.getInputStream();
					cachedContent.expired();
				}

				IContent content = ((IInternalContentService) getService(IInternalContentService.class)).updateContent2(contentId, contentType, characterEncoding, inputStream, contentLength, null);
				inputStreamClosed = true;
				counterService.updateCounter(saveContentCounter, System.currentTimeMillis() - localStart);
				return content;
			}
			IOException cachingException = null;
			if (cachedContent != null) {
				inputStream = cachedContent.getInputStream();
			} else {
				OutputStream cacheOutputStream = null;
				try {
					cachedContent = cachedContentService.createCachedContent(contentLength);
					cacheOutputStream = cachedContent.getOutputStream();
				} catch (IOException e) {
					cachingException = e;
				}
				if (cacheOutputStream != null) {
					inputStream = new CopyInputStream(inputStream, cacheOutputStream);
				}
			}

			IContent content = basicSaveContent(contentType, characterEncoding, contentLength, inputStream);
			inputStreamClosed = true;

			if ((cachingException == null) && (inputStream instanceof CopyInputStream)) {
				cachingException = ((CopyInputStream) inputStream).getOutputException();
			}

			cache(false, cachedContent, contentLength, content, cachingException);
			counterService.updateCounter(saveContentCounter, System.currentTimeMillis() - localStart);
			return content;
		} finally {
			if (!inputStreamClosed) {
				close(inputStream);
			}
		}
	}

	/**
	 * The handle cache entry is evicted only when the first two arguments are the same object.
	 * Both revisions are passed to updateState, and the time is recorded on the import counter.
	 */
	@Override
	public IResource updateResource(IResource originalResource, IResource originalRevision, IResource newRevision) throws TeamRepositoryException {
		long localStart= System.currentTimeMillis();
		if (originalResource == originalRevision) {
			cacheRemove(originalResource.getUri());
		}
		IInternalRepositoryItemService itemService = (IInternalRepositoryItemService) getService(IInternalRepositoryItemService.class);
		itemService.updateState(originalRevision, newRevision);
		counterService.updateCounter(importCounter, System.currentTimeMillis() - localStart);
		return newRevision;
	}

	/**
	 * Verify access authorization for specified user
	 * 
	 * @param resource
	 *            not null
	 * @throws TeamRepositoryException
	 */
	private void verifyAccessAuthorization(IResource resource) throws TeamRepositoryException {
		// Authorization uses this thread's consumer, resolving a remembered consumer on first use.
		ResourceAuthorizationVerifier.INSTANCE.verifyAccessAuthorization(resource, this, getCurrentConsumer());
	}

	/**
	 * Remember current consumer during the following calls.
	 */
	public void rememberCurrentConsumer() {
		// Stores the marker that getCurrentConsumer replaces with the OAuth consumer on its next
		// call on this thread.
		currentConsumer.set("remember_consumer");
	}

	/**
	 * Forget current consumer.
	 */
	public void forgetCurrentConsumer() {
		// Restores the thread's default consumer value, so the next lookup no longer consults the
		// OAuth provider.
		currentConsumer.set("internal_consumer");
	}

}
