package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.resource.entity.StorageAreaEntity;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.vvc.server.common.metrics.JfsMetrics;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;
import com.ibm.team.vvc.server.common.services.internal.ServiceUtil;
import com.ibm.team.vvc.server.common.services.jfs.JfsBulkOperation;
import com.ibm.team.vvc.server.common.services.jfs.JfsBulkOperationResult;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsResource;
import com.ibm.team.vvc.server.common.services.jfs.JfsResourceImpl;
import com.ibm.team.vvc.server.common.services.jfs.JfsStorageArea;
import com.ibm.team.vvc.server.common.services.jfs.JfsStorageAreaService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class JfsStorageAreaServiceImpl implements JfsStorageAreaService {

	/**
	 * An implementation of the {@link JfsStorageArea} interface.
	 */
	private static final class JfsStorageAreaImpl implements JfsStorageArea {
		/** Storage folder's front side URL */
		private final String frontSideUrl;

		/** Storage area's history mode */
		private String historyMode;

		/** Storage area's index rule */
		private String indexRule;

		/** Storage area's name or label */
		private String storageName;

		/**
		 * {@link JfsStorageAreaImpl} constructor.
		 * 
		 * @param area
		 *            - a valid {@link JfsStorageArea} instance to adapt
		 * @param context
		 *            - the {@link RequestContext}
		 */
		JfsStorageAreaImpl(JfsStorageArea area, RequestContext context) {
			ConfigService config = context.getConfigService();
			String frontUri = area.getFrontSideUrl();
			IJPIMappingService mapping = config.getJPIMappingService();
			// Without a JPI mapping service the stored value is used as is. With one, the stored
			// JPI is converted to a URL, and a conversion failure is rethrown unchecked.
			if (mapping != null)
				try {
					frontUri = mapping.jpiToUrl(frontUri);
				} catch (TeamRepositoryException e) {
					throw new ServerRuntimeException(e);
				}
			frontSideUrl = frontUri;
			historyMode = area.getHistoryMode();
			indexRule = area.getIndexRule();
			storageName = area.getStorageName();
		}

		@Override
		public String getFrontSideUrl() {
			return frontSideUrl;
		}

		@Override
		public String getHistoryMode() {
			return historyMode;
		}

		@Override
		public String getIndexRule() {
			return indexRule;
		}

		@Override
		public String getStorageName() {
			return storageName;
		}
	}

	/** A thread-safe cache of storage area descriptors */
	private static final ConcurrentMap<String, JfsStorageArea> storageAreaCache = new ConcurrentHashMap<String, JfsStorageArea>();

	/** All mappings between front side URIs and storage area URIs */
	private static final Map<String, String> mappings = new HashMap<String, String>();

	/** Lock guarding concurrent access to the 'mappings' map. */
	private static final ReadWriteLock mappingLock = new ReentrantReadWriteLock(true);

	/**
	 * The maximum size to use when splitting collections in chunks
	 * (communication with the JFS service)
	 */
	private static final int MAX_CHUNK_SIZE = Math
			.max(
					1,
					Integer.getInteger("vvc.server.bulkOperationsSplitLimit", 1024)
							.intValue());

	// ========================================================================
	// Private static methods
	// ========================================================================

	/**
	 * Adds a mapping between the given storage URI and the given fronting URI
	 * to an internal table used later to retrieve a fronting URI from a storage
	 * URI and vice-versa.
	 * 
	 * @param storageAreaUri
	 *            - a {@link String} corresponding to the URI of a storage folder
	 *            in the JFS
	 * @param frontsideUri
	 *            - a {@link String} corresponding to a fronting URI
	 * @throws IllegalArgumentException
	 *             Thrown when a null or empty storage URI or fronting URI is
	 *             specified
	 */
	private static void addMapping(String storageAreaUri, String frontsideUri) {
		ServiceUtil.checkNotEmpty("storageAreaUri", storageAreaUri);
		ServiceUtil.checkNotEmpty("frontsideUri", frontsideUri);

		Lock writeLock = mappingLock.writeLock();
		writeLock.lock();
		try {
			// The first mapping registered for a storage URI wins. A later call with the same
			// storage URI but a different fronting URI is silently ignored, so re-initializing an
			// area cannot move its fronting URI.
			if (!mappings.containsKey(storageAreaUri))
				mappings.put(storageAreaUri, frontsideUri);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Returns <code>true</code> if the first argument is a prefix path of the
	 * second argument considering '/' is the path separator. This means
	 * <code>true</code> is returned if and only if the second argument is longer
	 * than the first one, starts with it, and has a '/' right after the end of
	 * the first one.
	 * 
	 * @param prefix
	 *            - a possible prefix path
	 * @param url
	 *            - the URL to parse
	 * 
	 * @return <code>true</code> if the prefix is a prefix path of the URL
	 *         considering '/' is the separator, <code>false</code> otherwise.
	 */
	private static boolean isPrefixOf(String prefix, String url) {
		int prefixLength = prefix.length();
		if (url.length() > prefixLength && url.charAt(prefixLength) == '/'
				&& url.startsWith(prefix))
			return true;
		return false;
	}

	// ========================================================================
	// Members
	// ========================================================================

	/** Our mutable request context */
	private RequestContext context;

	// ========================================================================
	// Constructor
	// ========================================================================

	/**
	 * Default empty constructor
	 */
	public JfsStorageAreaServiceImpl() {
	}

	// ========================================================================
	// Public methods
	// ========================================================================

	/**
	 * Posts the given resource content to a specific location in the JFS based on
	 * the given storage name and filename; a {@link JfsResource} instance is
	 * returned.
	 * 
	 * @see JfsStorageAreaService#createResource(String, String, String, String, java.io.InputStream,
	 *      long)
	 */
	@Override
	public JfsResource createResource(String storageName,
			String resourceName, String contentType, String securityContext,
			InputStream inputStream, long contentLength) throws ServerRuntimeException {

		// Initialize parameters
		JfsHttpService httpService = context.getHttpService();
		String storageServiceUrl = context.getConfigService()
				.getStorageServiceUrl();
		String location = UrlUtils.appendSegmentToUrl(storageServiceUrl,
				storageName);
		HttpResponse response = null;
		JfsResource resource = null;

		try {
			response = httpService.postResource(location, resourceName,
					securityContext, new InputStreamEntity(inputStream,
							contentLength), contentType, null);
			// The area descriptor is looked up after the post, which may issue a second GET if the
			// area is not yet cached.
			resource = new JfsResourceImpl(resourceName,
					getStorageArea(storageName), securityContext, contentType,
					null);
			resource.sync(response);
		} finally {
			// Cleanup runs even when the post or the sync throws.
			httpService.cleanup(response);
		}
		return resource;
	}

	/**
	 * Creates the given Jfs resources on the server.
	 * 
	 * @param resources
	 *            The list of {@link JfsResource} to create in the JFS.
	 * @throws ServerRuntimeException
	 *             Note: Using this method is more efficient than calling the
	 *             {@link #createResource(String, String, String, String, InputStream, long)} method for each
	 *             JFS resource.
	 * @see JfsStorageAreaService#createResources(JfsResource...)
	 */
	@Override
	public void createResources(JfsResource... resources) throws ServerRuntimeException {

		// Initialize parameters
		JfsHttpService httpService = context.getHttpService();
		String storageServiceUrl = context.getConfigService()
				.getStorageServiceUrl();
		int resourceCount = resources.length;

		JfsMetrics.instance.increase("storage_numberOfBulkCreatedResources", resourceCount);
		long time1 = System.currentTimeMillis();
		try {
			// See if we have only one resource
			if (resourceCount == 1) {
				JfsResource resource = resources[0];

				// Post the resource
				HttpResponse response = null;
				try {
					String location = UrlUtils.appendSegmentToUrl(
							storageServiceUrl, resource.getStorageArea()
									.getStorageName());
					response = httpService.postResource(location, resource
							.getResourceName(), resource.getSecurityContext(),
							resource.toHttpEntity(), resource.getContentType(), null);
					resource.sync(response);
				} finally {
					httpService.cleanup(response);
				}
				return;
			}

			// Create resources chunk by chunk
			ServerRuntimeException sre = null;
			// With the default chunk size of 1024, 2500 resources are sent as bulk requests of
			// 1024, 1024 and 452. Later chunks still run after a failure, and only the first error
			// is thrown at the end. An empty array returns without a request.
			for (int index = 0;;) {
				int chunkSize = Math.min(resourceCount - index, MAX_CHUNK_SIZE);
				if (chunkSize == 0) {
					if (sre != null)
						throw sre;
					return;
				}

				// Add them to a bulk 'create' operation
				JfsBulkOperation bulkOperation = httpService
						.createBulkOperation();
				JfsResource[] partResources = new JfsResource[chunkSize];
				for (int chunkIndex = 0; chunkIndex < chunkSize; chunkIndex++, index++) {
					JfsResource resource = resources[index];
					partResources[chunkIndex] = resource;
					String location = UrlUtils.appendSegmentToUrl(
							storageServiceUrl, resource.getStorageArea()
									.getStorageName());
					bulkOperation.postResource(location,
							resource.getResourceName(),
							resource.getSecurityContext(),
							resource.toHttpEntity(), resource.getContentType());
				}
				JfsBulkOperationResult response = bulkOperation.execute();

				if (sre == null) {
					if (!response.isSuccessful()) {
						// If the bulk call itself failed, only its first error is reported. The
						// per-item status check is skipped, but the responses are still synced
						// below.
						sre = new ServerRuntimeException(response.getAllErrors()[0]);
					} else {
						try {
							checkBulkOperationResult(response);
						} catch (ServerRuntimeException e) {
							sre = e;
						}
					}
				}

				// Synchronize JFS resources with responses
				syncResourcesWithResponses(response, partResources);
			}
		} finally {
			// Elapsed time is recorded even when the operation throws.
			JfsMetrics.instance.increase("storage_timeForBulkCreatingResources", System
					.currentTimeMillis() - time1);
		}
	}

	/**
	 * See @{@link JfsStorageAreaService#deleteResources(JfsResource...)}.
	 */
	@Override
	public void deleteResources(JfsResource... resources) throws ServerRuntimeException {
		// Resources are keyed by storage URI, so duplicates collapse into one delete and the last
		// resource's headers win. The resource count is the number of distinct URIs.
		Map<String, Header[]> storageUrlsToHeaders = new HashMap<String, Header[]>();
		for (JfsResource jfsResource : resources) {
			// Every resource must be a JfsResourceImpl, or the cast throws ClassCastException.
			Header[] headers = ((JfsResourceImpl)jfsResource).getHeadersForRequest();
			if (headers == null) {
				headers = new Header[0];
			}
			storageUrlsToHeaders.put(jfsResource.getStorageUri(), headers);
		}
		deleteResourcesUsingStorageUris(storageUrlsToHeaders);
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#deleteResources(String, String...)}.
	 */
	@Override
	public void deleteResources(String storageName, String... resourceNames) throws ServerRuntimeException {
		int resourceCount = resourceNames.length;
		String[] storageUrls = new String[resourceCount];

		for (int i = 0; i < resourceCount; i++)
			storageUrls[i] = getStorageUriFromResourceName(storageName,
					resourceNames[i]);

		deleteResourcesUsingStorageUris(storageUrls);
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#deleteResourcesUsingFrontingUris(String...)}.
	 */
	@Override
	public void deleteResourcesUsingFrontingUris(String... frontsideUrls)
			throws ServerRuntimeException {

		int resourceCount = frontsideUrls.length;
		String[] storageUrls = new String[resourceCount];

		for (int i = 0; i < resourceCount; i++) {
			storageUrls[i] = getStorageUriFromFrontingUri(frontsideUrls[i]);
		}

		deleteResourcesUsingStorageUris(storageUrls);
	}

	/**
	 * See @{@link JfsStorageAreaService#deleteResourcesUsingStorageUris(String...)}.
	 */
	@Override
	public void deleteResourcesUsingStorageUris(String... storageUrls) throws ServerRuntimeException {
		Map<String, Header[]> storageUrlsToHeaders = new HashMap<String, Header[]>();
		for (String storageUrl : storageUrls) {
			storageUrlsToHeaders.put(storageUrl, new Header[0]);
		}
		deleteResourcesUsingStorageUris(storageUrlsToHeaders);
	}

	/**
	 * @param storageUrlsToHeaders map of storage URLs to headers for deleting resources
	 * @throws ServerRuntimeException
	 */
	private void deleteResourcesUsingStorageUris(Map<String, Header[]> storageUrlsToHeaders) throws ServerRuntimeException {
		JfsHttpService httpService = context.getHttpService();
		int resourceCount = storageUrlsToHeaders.size();

		// See if we have a single URL to delete
		if (resourceCount == 1) {
			Map.Entry<String, Header[]> entry = storageUrlsToHeaders.entrySet().iterator().next();
			String storageUrl = entry.getKey();
			Header[] headers = generateHeaders(entry.getValue());
			// Delete this resource
			HttpResponse response = null;
			try {
				response = httpService.deleteResource(storageUrl, null, null, headers);
			} finally {
				httpService.cleanup(response);
			}
			return;
		}

		// We have multiple locations, compute how many operations we have to
		// perform
		ServerRuntimeException sre = null;
		// Every chunk is executed even after a failure. Only the first error is kept, and it is
		// thrown once all chunks are done. With zero entries the first pass returns without any
		// request.
		for (int index = 0;;) {
			int chunkSize = Math.min(resourceCount - index, MAX_CHUNK_SIZE);
			if (chunkSize == 0) {
				if (sre != null) {
					throw sre;
				}
				return;
			}

			// Add our locations to a bulk operation
			JfsBulkOperation bulk = httpService.createBulkOperation();
			// The key array is rebuilt for every chunk. Indexes stay consistent only because the
			// HashMap is not modified during the loop, so its iteration order is the same each
			// time.
			String[] storageUrls = storageUrlsToHeaders.keySet()
					.toArray(new String[storageUrlsToHeaders.keySet().size()]);
			for (int chunkIndex = 0; chunkIndex < chunkSize; chunkIndex++, index++) {
				Header[] headers = storageUrlsToHeaders.get(storageUrls[index]);
				headers = generateHeaders(headers);
				bulk.deleteResource(storageUrls[index], null, headers);
			}
			JfsBulkOperationResult response = bulk.execute();

			if (sre == null) {
				if (!response.isSuccessful())
					sre = new ServerRuntimeException(response.getAllErrors()[0]);
				else {
					try {
						checkBulkOperationResult(response);
					} catch (ServerRuntimeException e) {
						sre = e;
					}
				}
			}
		}
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#exists(JfsResource)}.
	 */
	@Override
	public boolean exists(JfsResource resource) {
		return existsUsingStorageUri(resource.getStorageUri());
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#exists(String, String)}.
	 */
	@Override
	public boolean exists(String storageName, String resourceName) {
		return existsUsingStorageUri(getStorageUriFromResourceName(storageName,
				resourceName));
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#existsUsingFrontingUri(String)}.
	 */
	@Override
	public boolean existsUsingFrontingUri(String frontingUri) {
		return existsUsingStorageUri(getStorageUriFromFrontingUri(frontingUri));
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#existsUsingStorageUri(String)}.
	 */
	@Override
	public boolean existsUsingStorageUri(String storageUri) {
		JfsHttpService httpService = context.getHttpService();
		return httpService.exists(storageUri);
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#storageAreaExists(String)}.
	 */
	@Override
	public boolean storageAreaExists(String storageAreaName) {
		JfsHttpService httpService = context.getHttpService();
		return httpService.exists(getStorageAreaUrl(storageAreaName));
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#getFrontingUriFromResourceName(String, String)}.
	 */
	@Override
	public String getFrontingUriFromResourceName(String storageName, String resourceName) {

		// Find storage area
		JfsStorageArea storageArea = getStorageArea(storageName);
		// Null is returned when the area descriptor cannot be converted from the server's
		// response.
		if (storageArea == null)
			return null;

		return UrlUtils.appendSegmentToUrl(storageArea.getFrontSideUrl(),
				resourceName);
	}

	/**
	 * See @{@link JfsStorageAreaService#getFrontingUriFromStorageUri(String)}.
	 */
	@Override
	public String getFrontingUriFromStorageUri(String storageUri) {
		ServiceUtil.checkNotEmpty("storageUri", storageUri);

		Lock readLock = mappingLock.readLock();
		readLock.lock();
		try {
			// If more than one registered storage URI is a prefix of the argument, the one used
			// depends on HashMap iteration order.
			for (Map.Entry<String, String> entry : mappings.entrySet()) {
				String storageAreaUri = entry.getKey();
				if (isPrefixOf(storageAreaUri, storageUri)) {
					String resourceName = storageUri.substring(storageAreaUri
							.length());
					return (entry.getValue()) + resourceName;
				}
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Returns the resource name for the given fronting URI
	 * 
	 * @param frontingUri
	 *            - the {@link String} URL for which the resource name needs to be
	 *            retrieved
	 * @return A {@link String} representing the entry - as known in the
	 *         {@link JfsStorageArea}, corresponding to the storage location
	 *         specified in the given storage URI; may be null.
	 * @throws IllegalArgumentException
	 *             Thrown when the given parameter is null or empty, or when
	 *             there is no registered mapping between the front-end URI and a
	 *             storage URI.
	 * @see #getResourceNameFromStorageUri(String)
	 */
	@Override
	public String getResourceNameFromFrontingUri(String frontingUri) {
		ServiceUtil.checkNotEmpty("frontingUri", frontingUri);

		// Call our sibling method if we have a storage URI
		String storageUri = getStorageUriFromFrontingUri(frontingUri);
		// A fronting URI outside every registered mapping is rejected here rather than yielding
		// null.
		if (storageUri == null)
			throw new IllegalArgumentException(
					"Unable to retrieve a storage URI from the fronting URI");

		return getResourceNameFromStorageUri(storageUri);
	}

	/**
	 * Returns the resource name for the given storage URI
	 * 
	 * @param storageUri
	 *            - the {@link String} URL for which the resource name needs to be
	 *            retrieved
	 * @return A {@link String} representing the entry - as known in the
	 *         {@link JfsStorageArea}, corresponding to the storage location
	 *         specified in the given storage URI; may be null.
	 * @throws IllegalArgumentException
	 *             Thrown when the given parameter is null or empty
	 * @see #getResourceNameFromFrontingUri(String)
	 */
	@Override
	public String getResourceNameFromStorageUri(String storageUri) {
		ServiceUtil.checkNotEmpty("storageUri", storageUri);

		Lock readLock = mappingLock.readLock();
		readLock.lock();
		try {
			for (Map.Entry<String, String> entry : mappings.entrySet()) {
				String storageAreaUri = entry.getKey();
				if (isPrefixOf(storageAreaUri, storageUri))
					return storageUri.substring(storageAreaUri.length() + 1);
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Retrieves the resource content attached to the given file name in the JFS,
	 * based on the given storage name.
	 * 
	 * @see JfsStorageAreaService#getResources(String, String...)
	 */
	@Override
	public JfsResource[] getResources(String storageName, String... resourceNames)
			throws ServerRuntimeException {

		// Compute storage locations
		int resourceCount = resourceNames.length;
		String[] storageUrls = new String[resourceCount];
		for (int i = 0; i < resourceCount; i++)
			storageUrls[i] = getStorageUriFromResourceName(storageName,
					resourceNames[i]);

		return getResourcesUsingStorageUris(storageUrls);
	}

	/**
	 * Retrieves the resource content attached to the given front-end URIs in the
	 * JFS.
	 * 
	 * @see JfsStorageAreaService#getResourcesUsingFrontingUris(String...)
	 */
	@Override
	public JfsResource[] getResourcesUsingFrontingUris(String... frontsideUrls)
			throws ServerRuntimeException {

		// Compute storage locations
		int resourceCount = frontsideUrls.length;
		String[] storageUrls = new String[resourceCount];
		for (int i = 0; i < resourceCount; i++)
			storageUrls[i] = getStorageUriFromFrontingUri(frontsideUrls[i]);

		return getResourcesUsingStorageUris(storageUrls);
	}

	/**
	 * Retrieves the resource content attached to the given storage URIs in the
	 * JFS.
	 * 
	 * @see JfsStorageAreaService#getResourcesUsingStorageUris(String...)
	 */
	@Override
	public JfsResource[] getResourcesUsingStorageUris(String... storageUrls)
			throws ServerRuntimeException {
		// Initialize parameters
		JfsHttpService httpService = context.getHttpService();
		int resourceCount = storageUrls.length;
		JfsMetrics.instance.increase("storage_numberOfBulkLoadedResources", resourceCount);
		long time1 = System.currentTimeMillis();
		JfsResource[] resources = null;
		try {
			if (resourceCount == 1) {
				// Load this resource
				String accept = "*/*";
				HttpResponse response = null;

				String storageUrl = storageUrls[0];
				try {
					response = httpService.getResource(storageUrl, accept,
							null);
					JfsResourceImpl jfsResource = new JfsResourceImpl(
							getResourceNameFromStorageUri(storageUrl),
							getStorageAreaFromStorageUri(storageUrl));
					jfsResource.sync(response);
					return new JfsResource[] { jfsResource };
				} finally {
					httpService.cleanup(response);
				}
			}

			// The result array is fully filled as chunks are built. On failure, all chunks still
			// run and sync, but the first error is thrown instead of returning the array.
			resources = new JfsResource[resourceCount];

			// We have multiple locations, compute how many operations we have to
			// perform
			ServerRuntimeException sre = null;
			for (int index = 0;;) {
				int chunkSize = Math.min(resourceCount - index,
						MAX_CHUNK_SIZE);
				if (chunkSize == 0) {
					if (sre != null) {
						throw sre;
					}
					return resources;
				}

				// Add our locations to a bulk operation
				JfsBulkOperation bulk = httpService.createBulkOperation();
				JfsResource[] partResources = new JfsResource[chunkSize];
				for (int chunkIndex = 0; chunkIndex < chunkSize; chunkIndex++, index++) {
					String storageUrl = storageUrls[index];
					// The resource name and area are resolved from the registered mappings. A URI
					// outside every mapping gives a resource with a null name and area.
					bulk.getResource(storageUrl, "*/*");
					JfsResourceImpl resource = new JfsResourceImpl(
							getResourceNameFromStorageUri(storageUrl),
							getStorageAreaFromStorageUri(storageUrl));
					partResources[chunkIndex] = resources[index] = resource;
				}
				JfsBulkOperationResult response = bulk.execute();

				if (sre == null) {
					// Unlike create and delete, this loop does not check isSuccessful. Only
					// per-response statuses of 400 and above are treated as errors.
					try {
						checkBulkOperationResult(response);
					} catch (ServerRuntimeException e) {
						sre = e;
					}
				}
				syncResourcesWithResponses(response, partResources);
			}
		} finally {
			JfsMetrics.instance.increase("storage_timeForBulkLoadingResources", System.currentTimeMillis() - time1);
		}
	}

	/**
	 * Returns the URL of the {@link JfsStorageArea}.
	 * 
	 * @param storageName
	 *            - a {@link String} representing a valid {@link JfsStorageArea} name
	 * @return a {@link String} representing the storage area's URL
	 */
	private String getStorageAreaUrl(String storageName) {
		String storageUrl = UrlUtils.appendSegmentToUrl(context
				.getConfigService().getStorageServiceUrl(), storageName);
		return storageUrl;
	}

	/**
	 * See @{@link JfsStorageAreaService#getStorageArea(String)}.
	 */
	@Override
	public JfsStorageArea getStorageArea(String storageName) throws ServerRuntimeException {
		String storageUrl = getStorageAreaUrl(storageName);
		JfsStorageArea jfsStorageArea = getStorageAreaFromStorageAreaUrl(storageUrl);
		return jfsStorageArea;
	}

	/**
	 * Retrieves a storage area descriptor given a storage area URI.
	 * 
	 * @param storageUrl the URL of the storage area to load.
	 * @return a {@link JfsStorageArea} instance.
	 */
	private JfsStorageArea getStorageAreaFromStorageAreaUrl(String storageUrl) {
		JfsStorageArea jfsStorageArea = storageAreaCache.get(storageUrl);
		if (jfsStorageArea == null) {
			HttpResponse response = null;

			// Call the GET method
			JfsHttpService jfsHttpService = context.getHttpService();
			try {
				response = jfsHttpService.getResource(storageUrl,
						"application/rdf+xml", JfsHttpService.Options.NO_CONVERSION);
				jfsStorageArea = ConverterUtil.toXmlToJava(response,
						JfsStorageArea.class);

				// Optimization: add entry to cache
				if (jfsStorageArea != null) {
					// The cache is static and keyed by URL only. The cached front-side URL is
					// therefore the one resolved with the JPI mapping of whichever context loaded
					// it first.
					jfsStorageArea = new JfsStorageAreaImpl(jfsStorageArea, context);
					// Concurrent callers may each fetch the same area, but putIfAbsent makes all
					// of them return the first instance stored. A null conversion result is not
					// cached, so it is fetched again on the next call.
					JfsStorageArea existing = storageAreaCache.putIfAbsent(storageUrl,
							jfsStorageArea);
					if (existing != null)
						jfsStorageArea = existing;
				}
			} finally {
				jfsHttpService.cleanup(response);
			}
		}
		return jfsStorageArea;
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#getStorageAreaFromStorageUri(String)}.
	 */
	@Override
	public JfsStorageArea getStorageAreaFromStorageUri(
			String resourceUriInStorage) {
		ServiceUtil.checkNotEmpty("resourceUriInStorage",
				resourceUriInStorage);

		Lock readLock = mappingLock.readLock();
		readLock.lock();
		try {
			for (Map.Entry<String, String> entry : mappings.entrySet()) {
				String storageAreaUri = entry.getKey();
				if (isPrefixOf(storageAreaUri, resourceUriInStorage))
					return getStorageAreaFromStorageAreaUrl(storageAreaUri);
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#getStorageUriFromFrontingUri(String)}.
	 */
	@Override
	public String getStorageUriFromFrontingUri(String frontingUri) {
		ServiceUtil.checkNotEmpty("frontingUri", frontingUri);

		Lock readLock = mappingLock.readLock();
		readLock.lock();
		try {
			for (Map.Entry<String, String> entry : mappings.entrySet()) {
				String frontsideUri = entry.getValue();
				if (isPrefixOf(frontsideUri, frontingUri)) {
					String storageAreaUri = entry.getKey();
					String resourceName = frontingUri.substring(frontsideUri
							.length());
					return storageAreaUri + resourceName;
				}
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#getStorageUriFromResourceName(String, String)}.
	 */
	@Override
	public String getStorageUriFromResourceName(String storageName,
			String resourceName) {
		String location = context.getConfigService().getStorageServiceUrl();
		location = UrlUtils.appendSegmentToUrl(location, storageName);
		location = UrlUtils.appendSegmentToUrl(location, resourceName);
		return location;
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#initializeStorageArea(String, String, com.ibm.team.vvc.server.common.services.jfs.JfsStorageAreaService.IndexRule, com.ibm.team.vvc.server.common.services.jfs.JfsStorageAreaService.HistoryMode)}.
	 */
	@Override
	public boolean initializeStorageArea(String name, String frontsideUrl,
			IndexRule indexRule, HistoryMode historyMode) throws ServerRuntimeException {
		ServiceUtil.checkNotEmpty("name", name);
		ServiceUtil.checkNotEmpty("frontsideUrl", frontsideUrl);

		// Use the request context of the 'system' user
		RequestContext systemContext = RequestContextFactory
				.getSystemContext();

		// Construct object to POST
		StorageAreaEntity entity = new StorageAreaEntity("UTF-8");
		ConfigService config = context.getConfigService();
		IJPIMappingService mapping = config.getJPIMappingService();
		String storageAreaJpi = frontsideUrl;
		if (mapping != null)
			try {
				// The storage area is posted with the JPI form of the fronting URL. The local
				// mapping below keeps the plain URL, which is what the lookup methods compare
				// against.
				storageAreaJpi = mapping.urlToJpi(frontsideUrl);
			} catch (TeamRepositoryException e) {
				throw new ServerRuntimeException(e);
			}
		entity.setLabel(name);
		entity.setFrontsideUrl(storageAreaJpi);
		// indexRule and historyMode must not be null.
		entity.setIndexer(indexRule.getValue());
		entity.setHistoryMode(historyMode.getValue());

		// POST the storage area creation
		String storageService = systemContext.getConfigService()
				.getStorageServiceUrl();

		// Post the storage area entity
		boolean isCreated = systemContext.getHttpService()
				.conditionallyPostResource(storageService, name, null, entity,
						null, null);

		// Update our storage area URIs
		initializeStorageAreaMappings(name, frontsideUrl);

		return isCreated;
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#initializeStorageAreaMappings(String, String)}.
	 */
	@Override
	public void initializeStorageAreaMappings(String name, String frontsideUrl) {
		ServiceUtil.checkNotEmpty("frontsideUrl", frontsideUrl);

		// Get the system context
		RequestContext systemContext = RequestContextFactory
				.getSystemContext();

		// Calculate storage area URL
		String storageService = systemContext.getConfigService()
				.getStorageServiceUrl();
		// Mappings are keyed on the system context's storage service URL. Prefix lookups only
		// match storage URIs built on the same base, such as those from
		// getStorageUriFromResourceName.
		String location = UrlUtils.appendSegmentToUrl(storageService, name);

		// Add mapping
		addMapping(location, frontsideUrl);
	}

	/**
	 * Generates necessary headers for deleting, putting, or saving a resource.
	 * 
	 * @param headersForRequest the existing list of headers.  Possible null.
	 * @return a {@link Header} array of headers.  Never null.
	 */
	private Header[] generateHeaders(Header[] headersForRequest) {
		List<Header> headers = new ArrayList<Header>();
		boolean addMatchAnyCondition = true;

		if (headersForRequest != null) {
			// Keep the existing headers
			headers.addAll(Arrays.asList(headersForRequest));

			// Make sure a conditional check will always match
			for (Header header : headersForRequest) {
				String headerName = header.getName();
				if ("If-Match".equals(headerName)
						|| "If-None-Match".equals(headerName)) {
					addMatchAnyCondition = false;
					break;
				}
			}
		}
		if (addMatchAnyCondition) {
			// "If-Match: *" makes the server apply the delete or put only if the resource already
			// exists. The header is added only when the caller gave neither If-Match nor
			// If-None-Match, so an explicit condition always overrides it. Null input yields just
			// this one header.
			Header ifMatch = new BasicHeader("If-Match", "*");
			headers.add(ifMatch);
		}
		return headers.toArray(new Header[headers.size()]);
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#saveResources(JfsResource...)}.
	 */
	@Override
	public void saveResources(JfsResource... resources) throws ServerRuntimeException {
		// Initialize parameters
		JfsHttpService httpService = context.getHttpService();
		int resourceCount = resources.length;
		// Each resource must be a JfsResourceImpl. Its own conditional headers are kept, and
		// "If-Match: *" is added only when none are present.
		JfsMetrics.instance.increase("storage_numberOfBulkSavedResources", resourceCount);
		long time1 = System.currentTimeMillis();
		try {
			// See if we have only one resource
			if (resourceCount == 1) {
				HttpResponse response = null;
				try {
					// Put the resource
					JfsResource resource = resources[0];
					Header[] headers = generateHeaders(((JfsResourceImpl)resource).getHeadersForRequest());
					response = httpService.putResource(resource
							.getStorageUri(), resource.getSecurityContext(),
							resource.toHttpEntity(), resource.getContentType(),
							null, headers);
					resource.sync(response);
				} finally {
					httpService.cleanup(response);
				}
				return;
			}

			// Save resources chunk by chunk
			ServerRuntimeException sre = null;
			for (int index = 0;;) {
				int chunkSize = Math.min(resourceCount - index,
						MAX_CHUNK_SIZE);
				if (chunkSize == 0) {
					if (sre != null)
						throw sre;
					return;
				}

				// Add them to a bulk 'save' operation
				JfsBulkOperation bulk = httpService.createBulkOperation();
				JfsResource[] partResources = new JfsResource[chunkSize];
				for (int chunkIndex = 0; chunkIndex < chunkSize; chunkIndex++, index++) {
					JfsResource resource = resources[index];
					partResources[chunkIndex] = resource;
					Header[] headers = generateHeaders(((JfsResourceImpl)resource).getHeadersForRequest());

					bulk.putResource(resource.getStorageUri(), resource
							.getSecurityContext(), resource.toHttpEntity(),
							resource.getContentType(), headers);
				}
				JfsBulkOperationResult response = bulk.execute();

				if (sre == null) {
					try {
						checkBulkOperationResult(response);
					} catch (ServerRuntimeException e) {
						sre = e;
					}
				}
				syncResourcesWithResponses(response, partResources);
			}
		} finally {
			JfsMetrics.instance.increase("storage_timeForBulkSavingResources", System.currentTimeMillis() - time1);
		}
	}

	/**
	 * See @
	 * {@link JfsStorageAreaService#setRequestContext(RequestContext)}.
	 * 
	 * @param context
	 *            - a {@link RequestContext}
	 */
	@Override
	public void setRequestContext(RequestContext context) {
		// Almost every method reads this context, so it must be set before use. Storage-area
		// mapping and initialization use the system context instead.
		this.context = context;
	}

	/**
	 * Checks wether the specified bulk transaction result succeeded.
	 * 
	 * @param response
	 *            - the {@link JfsBulkOperationResult} to examine
	 * @throws ServerRuntimeException
	 *             Thrown when at least one error is caught in the provided
	 *             bulk operation result
	 */
	private static void checkBulkOperationResult(JfsBulkOperationResult response) throws ServerRuntimeException {
		for (HttpResponse res : response.getAllResponses()) {
			int responseCode = res.getStatusLine().getStatusCode();
			// The first response with a status of 400 or above stops the scan, and its reason
			// phrase becomes the message. Later failures in the same batch are not reported.
			if (responseCode >= 400) {
				String responseString = res.getStatusLine().getReasonPhrase();
				throw new ServerRuntimeException(
						"The bulk operation failed with reason: "
								+ responseString);
			}
		}
	}

	/**
	 * Synchronizes the provided resources with the specified responses
	 * 
	 * @param response
	 *            - the {@link JfsBulkOperationResult} to use
	 * @param resources
	 *            - one or more {@link JfsResource} objects
	 */
	private static void syncResourcesWithResponses(JfsBulkOperationResult response, JfsResource... resources) {
		for (JfsResource jfsResource : resources) {
			String storageUri = jfsResource.getStorageUri();
			HttpResponse resourceResponse = response
					.getResponseForLocation(storageUri);
			// Resources are matched to responses by storage URI. A resource with no matching
			// response is left unsynced without an error.
			if (resourceResponse != null) {
				jfsResource.sync(resourceResponse);
			}
		}
	}
	
	
	/**
	 * Delete a storage area.  This function deletes the storage area.
	 * 
	 * @param storageName The name of the storage folder to delete.
	 * @throws ServerRuntimeException
	 */
	@Override
	public void deleteStorageArea(String storageName) throws ServerRuntimeException {
		String storageUrl = UrlUtils.appendSegmentToUrl(context.getConfigService().getStorageServiceUrl(), storageName);
		HttpResponse response = null;
		JfsHttpService httpService = context.getHttpService();
		try {
			// The storage area URL is built the same way as in getStorageAreaUrl. The cached
			// descriptor and the mapping for this area are not removed.
			response = httpService.deleteResource(storageUrl, "*", null);
		} finally {
			httpService.cleanup(response);
		}
	}
}
