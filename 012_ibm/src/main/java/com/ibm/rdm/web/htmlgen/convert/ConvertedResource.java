/*
 * Renders a repository resource named by servlet request parameters into a PNG image and an HTML
 * page, and caches the result in a bounded in-memory map and as serialized files in a cache
 * directory. forRequest builds a LogicalResource key from the request and returns the cached
 * instance, or creates one: it reads a serialized copy from disk when present, and otherwise picks
 * a subclass by content type. writeHTML and writeImage first ask isStale, which reuses a short
 * per-user permission window or re-checks recorded ETags with HEAD requests, and only then call
 * convert. During convert, listeners on the image facade and the repository collect the ETags of
 * everything fetched and mark the result uncacheable on a 403. A cacheable result is then
 * persisted to disk.
 */
package com.ibm.rdm.web.htmlgen.convert;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.utils.MimeType;
import com.ibm.rdm.repository.client.utils.MimeTypeRegistry;
import com.ibm.rdm.repository.client.utils.URLRedirector;
import com.ibm.rdm.ui.image.GraphicalViewerHandle;
import com.ibm.rdm.ui.image.ImageProvider;
import com.ibm.rdm.ui.image.facade.ImageFacade;
import com.ibm.rdm.ui.utils.BaseDocumentUtil;
import com.ibm.rdm.web.htmlgen.cache.ConverterMultiRequestUtil;
import com.ibm.rdm.web.htmlgen.exceptions.ConversionException;
import com.ibm.rdm.web.htmlgen.templates.ResourceDiagramPageTemplate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Subclasses supply the viewer handle, image provider and image generation, while this class owns
 * caching, staleness checks and HTML generation. persist writes the instance itself, so every
 * non-transient field is part of the on-disk format.
 */
public abstract class ConvertedResource implements Serializable {
	//Note: Remember to change serialVersionUID number every time when the serialized structure of ConvertedResource is changed.
	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_CACHE_SIZE = 1000;
	private static final int DEFAULT_MAX_RETRIES = 5;

	// maximum number of users kept in the per-resource permission cache
	private static final int CONCURRENT_CACHE_SIZE = 32;

	/**
	 * Static settings shared by all instances, changed only through the static setters. Until
	 * setCacheDirectoryLocation is called cacheDirectory is null, and getFile then builds a path
	 * from the file name alone, relative to the working directory.
	 */
	private static volatile File cacheDirectory;	
	private static volatile int cacheSize = DEFAULT_CACHE_SIZE;
	private static volatile int maxRetries = DEFAULT_MAX_RETRIES;

	/**
	 * Logger for this class
	 */
	private static Log logger = LogFactory.getLog(ConvertedResource.class);

	// URL is of the form "https|http://<host>:<port>/<context_root>/".
	private static final Pattern HTTPS_REPOSITORY_URL = Pattern.compile("https://.*?/.*?/"); //$NON-NLS-1$
	private static final Pattern HTTP_REPOSITORY_URL  = Pattern.compile("http://.*?/.*?/"); //$NON-NLS-1$

	public final LogicalResource resource;
	/**
	 * Maps each URI string to the ETag of a resource fetched while converting. It is serialized
	 * with the instance, so a copy read from disk can still be checked by isStale.
	 */
	private final Map<String, String> eTags = new HashMap<String, String>();
	/**
	 * Transient, so after deserialization it is null and getPermissionCache rebuilds it empty.
	 */
	private transient Map<String, Long> permissionCache;
	/**
	 * Transient, so a copy read from disk starts false and forRequest keeps calling create until
	 * convert on that instance sets it true. record sets it false on any 403.
	 */
	private transient boolean cacheable;
	/**
	 * Null means not yet converted, which makes isStale return true; otherwise it holds
	 * HTML-escaped output.
	 */
	private String html;
	private byte[] image;
	/**
	 * Counts consecutive protocol-failure retries in convert and is reset only after a conversion
	 * completes.
	 */
	private int retryCount = 0;
	
	
	// This map stores ConvertedResource objects. Since the resource creation
	// is done in the body of the ConvertedResource.forRequest method
	// we must use external synchronization on this map.
	private static final Map<LogicalResource, ConvertedResource> resourceToCacheMap = new LinkedHashMap<LogicalResource, ConvertedResource>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<LogicalResource,ConvertedResource> eldest) {
			// The map keeps insertion order, so the oldest inserted key is dropped, not the least
			// used one. The size is tested after each put, so with cacheSize 1000 the map holds at
			// most 999 entries.
			if (size() >= cacheSize) {
				return true;
			}
			return false;
		}
	};

	public ConvertedResource(LogicalResource resource)
	{
		this.resource = resource;
	}

	/**
	 * Synchronized on the instance so a staleness check and the conversion it may trigger do not
	 * interleave with another request for the same resource.
	 */
	public synchronized void writeHTML(Repository repository, Writer writer, String user) throws Exception
	{
		convertConditionally(repository, user);
		writer.write(html);
	}

	/**
	 * Same flow as writeHTML; the bytes are the PNG produced by encodeImage.
	 */
	public synchronized void writeImage(Repository repository, OutputStream os, String user) throws Exception
	{
		convertConditionally(repository, user);
		os.write(image);
	}

	public static ConvertedResource forRequest(HttpServletRequest request)
	{
		// Since the creation of new ConvertedResource objects takes place
		// in this method, we must use external synchronization.
		synchronized (resourceToCacheMap) {
			// Null when the resource parameter is missing or empty, in which case null is
			// returned.
			LogicalResource lres = LogicalResource.forRequest(request);
			ConvertedResource cres = null;
			if (lres != null) {

				if (logger.isDebugEnabled()){
					logger.debug(Messages.bind(Messages.ConvertedResource_keyForRequest, lres.getCacheFilename()));
				}
				cres = resourceToCacheMap.get(lres);
				// A cached instance that is not cacheable, because it was just read from disk or a
				// 403 was seen, is replaced through create, which may read the disk copy again.
				if (cres == null || !cres.cacheable) {
					cres = create(lres, request);
					resourceToCacheMap.put(lres, cres);
				} else {
					if (logger.isDebugEnabled()){
						logger.debug(Messages.bind(Messages.ConvertedResource_foundKey, cres.eTags.size()));
					}				
				}
				// queryString takes no part in equals or hashCode, so a cached instance matched on
				// the other fields receives this request's query string, which generateHTML puts
				// into the image URL.
				cres.resource.updateQueryString(lres.queryString);
			}
			return cres;
		}
	}

	public static void setCacheSize(int newCacheSize) {			
		cacheSize = newCacheSize;				
		if (logger.isInfoEnabled()){			
			logger.info(Messages.bind(Messages.ConvertedResource_CACHE_SIZE_SET, Integer.valueOf(cacheSize).toString()));
		}		
	}
	
	public static int getMaxRetries() {
		return maxRetries;
	}
	
	public static void setMaxRetries(int newMaxRetries) {			
		maxRetries = newMaxRetries;				
		if (logger.isInfoEnabled()){			
			logger.info(Messages.bind(Messages.ConvertedResource_MAX_RETRIES_SET, Integer.valueOf(maxRetries).toString()));
		}		
	}
	
	public static int getCacheSize() {				
		return cacheSize;
	}
	
	private static Pattern pattern_cacheFileName = Pattern.compile("-?\\d+");
	/**
	 * Counts only files whose names are signed decimal integers, the names getCacheFilename
	 * produces, such as "-123456" or "98765". Returns 0 when the directory is unset or unreadable.
	 */
	public static int getUsedCacheSize() {				
		int resultSize = 0;
		if (cacheDirectory != null && cacheDirectory.canRead()) {
			File[] cacheFiles = cacheDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (pattern_cacheFileName.matcher(name).matches()) {
						return true;
					} else {
						return false;
					}
				}
			});
			resultSize = cacheFiles.length;
		}
		return resultSize;
	}

	/**
	 * A null location is ignored. If creating the directory raises SecurityException, the previous
	 * directory is restored.
	 */
	public static void setCacheDirectoryLocation(String cacheDirectoryLocation) {

		if (cacheDirectoryLocation != null) {
			File prevValue = cacheDirectory; 
			cacheDirectory = new File(cacheDirectoryLocation);
			if (logger.isInfoEnabled()){
				logger.info(Messages.bind(Messages.ConvertedResource_CACHE_DIR_SET, cacheDirectoryLocation));
			}
			try {
				if (!cacheDirectory.exists()){
					cacheDirectory.mkdirs();
				}
			} catch (SecurityException se){
				logger.error(Messages.bind(Messages.ConvertedResource_CREATE_CACHE_ERROR, cacheDirectory));
				cacheDirectory = prevValue;
			}			
		}
	}

	public static File getCacheDirectory() {			
		return cacheDirectory;
	}

	public String getURL()
	{
		if(resource != null)
		{
			return resource.url;
		}
		return null;
	}

	/**
	 * Clears all results before rendering, so a failed run leaves html null and the next isStale
	 * call converts again. Steps run in this order: create the handle, attach the listeners, init
	 * the handle with a redirector, render, encode as PNG, build the HTML (which adds ETags of
	 * embeds), then persist if no 403 was seen.
	 */
	private void convert(Repository repository) throws ConversionException
	{
		if (logger.isDebugEnabled()){
			logger.debug(Messages.bind(Messages.ConvertedResource_convertingResource, getURL()));
		}
		eTags.clear();
		html = null;
		image = null;
		// Assumed cacheable until the execute listener reports a 403.
		cacheable = true;

		GraphicalViewerHandle gvh = createGraphicalViewerHandle();
		ImageFacade imageFacade = ImageFacade.getInstance();
		
		ImageFacade.EventListener eListener = new ImageFacade.EventListener(){
			public void handleEvent(URI uri, String eTag) {
				ConvertedResource.this.record(uri, eTag);
			}
		};

		// Every URI and ETag the facade reports goes to record. The listener is removed in
		// finally, so it never outlives this call.
		imageFacade.addEventListener(eListener);

		// Add an execute listener to record ETags and to flag the resource
		// as non-cacheable on a 403 status.
		com.ibm.rdm.client.api.Repository.ExecuteListener executeListener = new com.ibm.rdm.client.api.Repository.ExecuteListener(){
			public void handleExecute(HttpRequest methodRequest, HttpResponse jfsr) {
				ConvertedResource.this.record(methodRequest, jfsr);				
			}
		};
		// HTTP responses seen by the repository feed record as well, and that listener is also
		// removed in finally.
		repository.getJFSRepository().addExecuteListener(executeListener);

		try {
			
			if (logger.isDebugEnabled()){
				logger.debug(Messages.bind(Messages.ConvertedResource_initializingGraphicalViewerHandle, resource.url));
			}
			// Create a URL redirector for the resource before initializing
			// the GraphicalViewerHandle
			URLRedirector redirector = ConverterURLRedirectorFactory.create(resource, repository);
			
			initGraphicalViewerHandle(gvh, resource.url, redirector);

			ImageProvider prov = createImageProvider();
			Dimension requestedSize = resource.size;
			// With no width parameter the size is 0x0, so generateImage gets null constraints.
			if (requestedSize.isEmpty()) {
				requestedSize = null;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(Messages.bind(Messages.ConvertedResource_generatingImage, resource.url));
			}
			ImageData id = generateImage(prov, gvh, requestedSize);
			image = encodeImage(id);
			
			if (logger.isDebugEnabled()){
				logger.debug(Messages.bind(Messages.ConvertedResource_generatingHTML, resource.url));
			}
			// The page is escaped with escapeHtml before being stored, so writeHTML emits escaped
			// text.
			html = StringEscapeUtils.escapeHtml(generateHTML(repository, gvh, id.width, id.height));

			if (cacheable) {
				if (logger.isInfoEnabled()){
					logger.info(Messages.bind(Messages.ConvertedResource_RESOURCE_PERSISTED, resource.url, resource.getCacheFilename()));
				}
				persist();
			}
			else { // resource is not a candidate for caching
				if (logger.isDebugEnabled()){
					logger.debug(Messages.bind(Messages.ConvertedResource_resourceNotCacheable, resource.url));
				}
			}

			// If we got this far, reset the retry count
			retryCount = 0;

		} catch(Exception e) {
			// Retry on client protocol errors
			if (e instanceof WrappedException && ((WrappedException)e).getCause() instanceof ClientProtocolException) { 
				// Only a WrappedException caused by ClientProtocolException is retried, by
				// recursing into convert, which clears state and re-adds listeners. With
				// maxRetries 5 that gives five retries, six attempts in all, before the error is
				// wrapped in ConversionException. This call's finally still runs after a
				// successful retry.
				retryCount++;
				if (retryCount <= maxRetries) {
					logger.warn(Messages.bind(Messages.ConvertedResource_retryConvert, Integer.valueOf(retryCount)));
					convert(repository);
					return;
				}
			}

			logger.error(Messages.bind(Messages.ConvertedResource_EXCEPTION, getURL()), e);
			throw new ConversionException(e);
		} finally {
			// The handle is disposed only when it produced a viewer.
			if (gvh != null && gvh.getGraphicalViewer() != null) {					
				gvh.dispose();
			}
			repository.getJFSRepository().removeExecuteListener(executeListener);
			imageFacade.removeEventListener(eListener);
		}
	}

	/**
	 * Serializes the whole instance to the file named by the key's hash. tryLock returns null when
	 * another process holds a lock on the file, and then nothing is written. Exceptions are
	 * logged, not thrown, so convert still succeeds.
	 */
	private void persist() {
		File f = null;
		FileChannel channel = null;
		FileLock lock = null;
		try {
			f = resource.getFile();
			FileOutputStream fos = new FileOutputStream(f);
			channel = fos.getChannel();
			lock = channel.tryLock();
			if (lock != null) {
				ObjectOutputStream stream = new ObjectOutputStream(fos);
				stream.writeObject(this);
			} else {
				logger.error(Messages.bind(Messages.ConvertedResource_PERSIST_ERROR, getURL()));
			}
		} catch (Exception e) {
			logger.error(Messages.bind(Messages.ConvertedResource_EXCEPTION, getURL()), e);
		} finally {
			if (lock != null && lock.isValid()) {
				try {
					lock.release();
				} catch (IOException e) {
					logger.error(Messages.bind(Messages.ConvertedResource_EXCEPTION, getURL()), e);
				}
			}
		}
	}


	/**
	 * convert calls these in the order createGraphicalViewerHandle, initGraphicalViewerHandle,
	 * createImageProvider, generateImage, with null constraints when no size was requested.
	 */
	abstract GraphicalViewerHandle createGraphicalViewerHandle();
	abstract ImageProvider createImageProvider();
	abstract ImageData generateImage(ImageProvider provider, GraphicalViewerHandle gvh, Dimension constraints);
	abstract void initGraphicalViewerHandle(GraphicalViewerHandle gvh, String url, URLRedirector urlRedirector);

	/**
	 * Builds the page around an image URL made of the repository root, the render path, the
	 * request's query string and an accept suffix.
	 */
	private String generateHTML(Repository repository, GraphicalViewerHandle gvh, int width, int height)
	{
		ResourceDiagramPageTemplate template = ResourceDiagramPageTemplate.create(null);

		String proto = "http"; //$NON-NLS-1$
		// Detect the request protocol
		if (getURL().startsWith("https")) { //$NON-NLS-1$
			proto = "https"; //$NON-NLS-1$
		}

		// proto depends on whether or not the repository is an HTTPS repository
		Matcher m = (proto.equals("https")) ? HTTPS_REPOSITORY_URL.matcher(getURL()) : HTTP_REPOSITORY_URL.matcher(getURL()); 
		// The URL must contain a scheme, a host and one more path segment. Otherwise m.group()
		// throws IllegalStateException, which convert wraps in ConversionException.
		m.find();

		String filename = m.group() + Messages.ConvertedResource_RENDER_URI + resource.queryString + Messages.ConvertedResource_ACCEPT_PRIVATE; 
		template.setImageFilename(filename);
		template.setSuppressCommeningDivCreation(resource.suppressCommenting);
		template.setImageDimensions(width, height);

		// create an empty set of strings called embedList
		Set<String> embedList = new HashSet<String>();
		// add the embedList to our template
		template.setEmbedList(embedList);

		// generate the HTML string source
		String htmlStr = template.generate(gvh);
		// The embed set handed to the template before generate is sent here as one multi HEAD
		// request. The returned ETags join eTags, so isStale also tracks embedded resources. An
		// IOException only loses those ETags, and the HTML is still returned.
		try {
			// execute the multi-head request
			Map<String, Resource> results = ConverterMultiRequestUtil.executeMultiHeadRequest(repository.getJFSRepository(), embedList);
			// Generate a map of URI to ETag from the results
			Map<String, String> generatedMap = ConverterMultiRequestUtil.generateETagMap(results);

			// update the etags
			eTags.putAll(generatedMap);

		} catch (IOException e) {
			logger.error(Messages.bind(Messages.ConvertedResource_EXCEPTION, getURL()), e);
		}

		return htmlStr;
	}

	/**
	 * Returns true when a conversion is needed. Checks run in this order: no html yet; a
	 * still-valid permission entry for this user; then a multi HEAD over every recorded URI, which
	 * is stale if fewer ETags come back, if any URL is in the unauthorized or deleted lists, or if
	 * any ETag differs. Any exception also counts as stale.
	 */
	private boolean isStale(Repository repository, String current_user) throws ConversionException
	{
		if (logger.isDebugEnabled()){
			logger.debug(Messages.bind(Messages.ConvertedResource_checkingStale, resource.url));
		}

		// If the html source is null it means there is no entry in the cache yet
		if (html == null) {
			if (logger.isDebugEnabled()){
				logger.debug(Messages.bind(Messages.ConvertedResource_resourceNotInCache, resource.url));
			}
			return true;
		}

		// See if we already know the user can access this resource within the TTL
		Long ttl = getPermissionCache().get(current_user);
		// A hit inside its window skips all network checks. For example, a user checked at time T
		// is trusted until T+2000 ms.
		if (ttl != null) {
			if (ttl > System.currentTimeMillis()) {
				if (logger.isDebugEnabled()){
					logger.debug(Messages.bind(Messages.ConvertedResource_resourceFoundInPermissionCache, resource.url));
				}
				return false;
			}
		}

		try {

			if (logger.isDebugEnabled()){
				logger.debug(Messages.bind(Messages.ConvertedResource_gettingEtagInfoForResource, resource.url));
			}

			// execute the multi-head request
			Map<String, Resource> results = ConverterMultiRequestUtil.executeMultiHeadRequest(repository.getJFSRepository(), eTags.keySet());
			// Generate a map of URI to ETag from the results
			Map<String, String> generatedMap = ConverterMultiRequestUtil.generateETagMap(results);

			// If we see the same number of etags we expected
			if (generatedMap.size() == eTags.size()) {

				// Now check for 401's
				List<String> urlsWithout401 = ConverterMultiRequestUtil.generateUnauthorizedURLsList(results);
				// A non-empty list from generateUnauthorizedURLsList marks the cached page stale.
				if (urlsWithout401 != null && !urlsWithout401.isEmpty()) {
					if (logger.isDebugEnabled()){
						logger.debug(Messages.bind(Messages.ConvertedResource_resourceEmbedsNoPermission, resource.url));
					}
					return true;
				}

				// Now detect removed resources
				List<String> removedResources = ConverterMultiRequestUtil.generateDeletedURLsList(results);
				if (removedResources != null && !removedResources.isEmpty())  {
					if (logger.isDebugEnabled()){
						logger.debug(Messages.bind(Messages.ConvertedResource_resourceEmbedsRemoved, resource.url));
					}
					return true;
				}

				// Compare the etags from the HEAD request with what we have on record
				for (String uri : generatedMap.keySet()) {
					String value = generatedMap.get(uri);

					// A URI missing from eTags makes get return null and equals throw
					// NullPointerException, which the catch turns into a stale result.
					if (value == null || !eTags.get(uri).equals(value)) {
						if (logger.isDebugEnabled()){
							logger.debug(Messages.bind(Messages.ConvertedResource_etagsStale, uri));
						}
						return true;
					}

				}
			} 
			else if (generatedMap.size() < eTags.size()) {
				// If we have less eTags then what we started with
				// then somewhere the user lost access to a resource.
				// 1) their permissions changed, or
				// 2) an embedded resource has been removed
				if (logger.isDebugEnabled()) {
					logger.debug(Messages.bind(Messages.ConvertedResource_resourceEmbedsNoPermission, resource.url));
				}
				return true;
			}

			// Also reached when the HEAD results hold more ETags than were recorded, since only
			// the equal and smaller counts are examined.
			if (logger.isDebugEnabled()){
				logger.debug(Messages.bind(Messages.ConvertedResource_resourceCacheFresh, resource.url));
			}

		} catch (Exception e) {

			logger.error(Messages.bind(Messages.ConvertedResource_EXCEPTION, getURL()), e);
			// The finally block records the user's 2000 ms window on this path and on the stale
			// returns above. A call within that window then returns false without any checks.
			return true;
		} finally {
			// Cache the current user's permission for the next 2000ms
			getPermissionCache().put(current_user, System.currentTimeMillis()+2000);
		}

		return false;
	}

	/**
	 * Built lazily because the field is transient. When a put pushes the size past 32 users, the
	 * earliest inserted is evicted, so the 33rd user removes the first.
	 */
	private Map<String, Long> getPermissionCache()
	{
		if (permissionCache == null) {
			permissionCache = new LinkedHashMap<String,Long>() {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String,Long> eldest) {
					if (size() > CONCURRENT_CACHE_SIZE) {
						return true;
					}
					return false;
				}
			};
		}
		return permissionCache;
	}

	/**
	 * A 403 on any request marks the result uncacheable, so it is not persisted and forRequest
	 * recreates it. Other responses carrying an ETag header are recorded under the request URI. A
	 * relative URI is replaced by the Request-URI header value when that header is present, and
	 * the request is cast to HttpUriRequest.
	 */
	private void record(HttpRequest request, HttpResponse jfsTempResource) {

		// If the status is 'access denied' then make the resource as uncacheable
		if (jfsTempResource.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) { // 403
			cacheable = false;
		} else {

			try {
				// check if there is an Etag
				Header result = jfsTempResource.getFirstHeader("ETag"); //$NON-NLS-1$
				if (result != null) {
					String eTag = result.getValue();
					java.net.URI uri = ((HttpUriRequest)request).getURI();
					if (!uri.isAbsolute() && ((HttpUriRequest)request).containsHeader("Request-URI")) { //$NON-NLS-1$
						// for a relative URI use the one from the Request-URI header
						String requestUriString = ((HttpUriRequest)request).getFirstHeader("Request-URI").getValue(); //$NON-NLS-1$
						uri = new java.net.URI(requestUriString);
					}
					record(uri, eTag);
				}
			} catch (URISyntaxException e) {
				// A malformed Request-URI value only drops that one ETag.
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}
	
	/**
	 * The image facade reports EMF URIs and the repository listener java.net URIs. Both overloads
	 * key eTags by string form, so a later ETag for the same URI overwrites the earlier one. A
	 * null URI raises NullPointerException, which is logged and ignored.
	 */
	private void record(final URI uriRef, final String eTag)
	{
		try {			
			String uri = uriRef.toString();
			
			eTags.put(uri, eTag);
			
			if (logger.isDebugEnabled()){
				logger.debug(Messages.bind(Messages.ConvertedResource_recordedEtag, uri, eTag));
			}
		} catch (NullPointerException e) {
			// gracefully recover from this
			logger.error(e.getLocalizedMessage(), e);			
		}
	}
	
	private void record(final java.net.URI uriRef, final String eTag) {
		
		try {			
			String uri = uriRef.toString();
			
			eTags.put(uri, eTag);
			
			if (logger.isDebugEnabled()){
				logger.debug(Messages.bind(Messages.ConvertedResource_recordedEtag, uri, eTag));
			}
		} catch (NullPointerException e) {
			// gracefully recover from this
			logger.error(e.getLocalizedMessage(), e);			
		}
	}

	/**
	 * Runs with the instance lock held by writeHTML or writeImage.
	 */
	private void convertConditionally(Repository repository, String current_user) throws Exception
	{
		if (isStale(repository, current_user)) {
			convert(repository);
		}
	}

	/**
	 * The content type parameter decides which subclass renders the resource, and null is returned
	 * for a type with no branch. A disk copy with an incompatible serialVersionUID raises
	 * InvalidClassException, which is ignored, so a new instance is built and later converted.
	 */
	private static ConvertedResource create(LogicalResource lres, HttpServletRequest request)
	{
		if (logger.isDebugEnabled()) {
			logger.debug(Messages.bind(Messages.ConvertedResource_creatingConvertedResource, lres.getCacheFilename()));
		}			
		
		String contentType = BaseDocumentUtil.getContentType(request.getParameter(Messages.ConvertedResource_CONTENT_TYPE_PARAM)).getId();
		MimeType mimeType = MimeTypeRegistry.findMimeTypeForMimeTypeString(contentType);

		File f = lres.getFile();
		// If we already have this resource on disk, read it in
		if (f.exists()) {
			if (logger.isDebugEnabled()) {
				logger.debug(Messages.ConvertedResource_cacheExisted);
			}
			try {
				ObjectInputStream stream = new ObjectInputStream(new FileInputStream(f));
				ConvertedResource cres = (ConvertedResource)stream.readObject();
				// The cache file name is only the key's hash, so a different key can share a file.
				// This check rejects such a copy.
				if (cres.resource.equals(lres)) {
					return cres;
				}
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (InvalidClassException e) {
				// These exceptions are sometimes important, but not always, so we won't stack trace on them 
			} catch (Exception e) {
				// stack trace other exceptions
				logger.error(e.getLocalizedMessage(), e);
			}
		}

		if (mimeType == MimeTypeRegistry.SKETCH) {
			return new ConvertedSketch(lres);
		}
		if (mimeType == MimeTypeRegistry.PART) {
			return new ConvertedPart(lres);
		}
		// Converters for model artifacts
		else if (mimeType == MimeTypeRegistry.STORY) {
			return new ConvertedStoryboard(lres);
		}
		else if (mimeType == MimeTypeRegistry.FLOW) {
			return new ConvertedScreenflow(lres);
		}
		else if (mimeType == MimeTypeRegistry.USECASE_DIAGRAM) {
			return new ConvertedUseCase(lres);
		}

		else if (mimeType == MimeTypeRegistry.PROCESS) {
			return new ConvertedProcessDiagram(lres);
		}

		return null;
	}

	/**
	 * Wraps the single frame in an ImageLoader and saves it as PNG bytes in memory, with the
	 * logical screen set to the image size.
	 */
	private static byte[] encodeImage(ImageData id)
	{
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] { id };
		imageLoader.logicalScreenWidth = id.width;
		imageLoader.logicalScreenHeight = id.height;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		imageLoader.save(os, SWT.IMAGE_PNG);
		return os.toByteArray();
	}

	/**
	 * Cache key for one rendering request. queryString is mutable and left out of equals and
	 * hashCode; the other fields are fixed at construction.
	 */
	protected static class LogicalResource implements Serializable {
		String queryString;
		final String url;
		final Dimension size;
		final int index;
		final boolean suppressCommenting;
		final String reviewUri;
		final String baselineUri;
		final String resourceContext;

		private LogicalResource(String url, String queryString, Dimension size, int index, boolean suppressCommenting, String reviewUri, String baselineUri, String resourceContext)
		{
			this.url = url;
			this.queryString = queryString;
			this.size = size;
			this.index = index;
			this.suppressCommenting = suppressCommenting;
			this.reviewUri = reviewUri;
			this.baselineUri = baselineUri;
			this.resourceContext = resourceContext;
		}

		public File getFile()
		{
			return new File(cacheDirectory, getCacheFilename());
		}

		private String getCacheFilename()
		{
			// The hash may be negative, giving names like "-42", which is why getUsedCacheSize
			// accepts a leading minus.
			return new Integer(this.hashCode()).toString();
		}

		/**
		 * url, size, index and suppressCommenting must match, and review and baseline must match
		 * as well. resourceContext is compared only when the other key's value is non-null.
		 */
		public boolean equals(Object obj)
		{
			if (obj instanceof LogicalResource) {
				LogicalResource res = (LogicalResource)obj;
				if (res.url.equals(url) && res.size.equals(size) && res.index == index && res.suppressCommenting == suppressCommenting && (res.resourceContext == null || res.resourceContext.equals(resourceContext)) && reviewAndBaselineMatches(res)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Each flag starts as a reference comparison, true only when both are null or the same
		 * object, and is replaced by equals when this side is non-null. Both null gives true; this
		 * "a" with the other null gives false.
		 */
		private boolean reviewAndBaselineMatches(LogicalResource res)
		{
			boolean match_review = res.reviewUri == reviewUri ? true : false;
			if (reviewUri != null) {
				match_review = reviewUri.equals(res.reviewUri);
			}

			boolean match_baseline = res.baselineUri == baselineUri ? true : false;
			if (baselineUri != null) {
				match_baseline = baselineUri.equals(res.baselineUri);
			}

			return match_review && match_baseline ? true : false;
		}

		/**
		 * Mixes the fields equals uses: the hash of url plus the optional URIs (placeholders stand
		 * in for nulls), plus index*47, the size's hash, and 41 when commenting is not suppressed.
		 * Index 2 adds 94, for example.
		 */
		public int hashCode()
		{
			StringBuffer sb = new StringBuffer();
			sb.append(url);
			sb.append(reviewUri != null ? reviewUri : "noreviewUri"); //$NON-NLS-1$
			sb.append(baselineUri != null ? baselineUri : "nobaselineUri"); //$NON-NLS-1$
			sb.append(resourceContext != null ? resourceContext : "noresourceContext"); //$NON-NLS-1$
			return sb.toString().hashCode() + index * 47 + size.hashCode() + (suppressCommenting ? 0 : 41);
		}

		public void updateQueryString(String queryString) {
			this.queryString = queryString;
		}

		/**
		 * Returns null when there is no resource parameter. The size is 0x0 when width is absent.
		 * Height must accompany width, and both must be numeric, or parseInt throws
		 * NumberFormatException.
		 */
		public static LogicalResource forRequest(HttpServletRequest request)
		{
			String url = request.getParameter(Messages.ConvertedResource_RESOURCE_PARAM);
			if (url == null || "".equals(url)) //$NON-NLS-1$
				return null;

			String widthString = request.getParameter(Messages.ConvertedResource_WIDTH_PARAM);
			String heightString = request.getParameter(Messages.ConvertedResource_HEIGHT_PARAM);
			Dimension size = new Dimension(0, 0);
			if (widthString != null) {
				size = new Dimension(Integer.parseInt(widthString), Integer.parseInt(heightString));
			}

			int index = 0;
			if (request.getParameter(Messages.ConvertedResource_FRAME_INDEX_PARAM) != null) {
				index = Integer.parseInt(request.getParameter(Messages.ConvertedResource_FRAME_INDEX_PARAM));
			}
			String reviewUri = request.getParameter(Messages.ConvertedResource_REVIEWURI_PARAM);
			String resourceContext = request.getParameter(Messages.ConvertedResource_RESOURCECONTEXT_PARAM);
			String baselineUri = request.getParameter(Messages.ConvertedResource_BASELINEURI_PARAM);
			String revision = request.getParameter(Messages.ConvertedResource_REVISION_PARAM);
			// A revision starting with "http" in any case replaces url with its UTF-8 decoded
			// form, and url is kept if decoding fails. Any other revision is appended as a query
			// parameter, so url U with revision 3 becomes U?, the revision parameter name, "=3".
			if (revision != null) {
				if (revision.toLowerCase().startsWith("http")) { //$NON-NLS-1$
					try {
						url = URLDecoder.decode(revision, "UTF-8"); //$NON-NLS-1$
					} catch (Exception e) {
					}
				} else {
					url = url + "?"+Messages.ConvertedResource_REVISION_PARAM+"=" + revision; // append revision as query parameter //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// An absent parameter means false, and so does any value other than "true", ignoring
			// case.
			boolean suppressCommenting = request.getParameter(Messages.ConvertedResource_SUPPRESS_COMMENT_DIV) != null ? Boolean.parseBoolean(request.getParameter(Messages.ConvertedResource_SUPPRESS_COMMENT_DIV)) : false;
			return new LogicalResource(url, request.getQueryString(), size, index, suppressCommenting, reviewUri, baselineUri, resourceContext);
		}
	}
}
