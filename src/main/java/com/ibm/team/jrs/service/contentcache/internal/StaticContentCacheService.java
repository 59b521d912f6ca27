package com.ibm.team.jrs.service.contentcache.internal;

import com.ibm.team.jrs.service.cache.ICacheService;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentItem;
import com.ibm.team.repository.service.AbstractService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Loads files from a bundle's "static-content" folder and keeps them in the shared ICacheService,
 * under this class's simple name.
 */
public class StaticContentCacheService extends AbstractService implements IJRSStaticContentCache {

	private final static String CONTENT_FOLDER_NAME = "static-content";
	private final static String CONTENT_FOLDER_SEP = "/";
	
	/**
	 * Null stands for "no language". It is compared with ==, so only null selects the unlocalized
	 * name.
	 */
	private final static String LANGUAGE_CODE_UNKNOWN = null;
	private final static String CACHE_KEY = StaticContentCacheService.class.getSimpleName();
	
	/**
	 * Matches {{ name }} with optional spaces; the name is a run of non-whitespace. Because \S+ is
	 * greedy, "{{a}}{{b}}" is a single match with key "a}}{{b", so placeholders need whitespace
	 * between them to be read separately.
	 */
	private static final Pattern TEMPLATE_VARIABLE_PATTERN = Pattern.compile("\\{\\{\\s*(\\S+)\\s*\\}\\}");
	
	private Object contentCacheLock = new Object();
	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache#getContentItem(java.lang.String, java.lang.String)
	 */
	@Override
	public IJRSStaticContentItem getContentItem(String componentId, String contentItemName) throws IOException {
		return this.getContentItemLocalized(componentId, LANGUAGE_CODE_UNKNOWN, contentItemName);
	}

	
	/**
	 * Finds a file within the bundle with the given symbolic name.
	 * @param bundleSymbolicName	the symbolic name of the bundle to use.
	 * @param path		the path to the bundle-relative file desired.
	 * @return URL of the file, or null if the bundle or the file was not found
	 */
	private URL find(String bundleSymbolicName, IPath path) {  
		// An unknown bundle gives null, handled the same as a missing file.
		Bundle bundle = Platform.getBundle(bundleSymbolicName);
		if (bundle == null)
			return null;
		return FileLocator.find(bundle, path, null);
	}

	/**
	 * Reads the contents of the file into a buffer.
	 * @param fileURL 	the path to the desired file.
	 * @return	the contents of the file
	 */
	private final ByteArrayOutputStream getContentsFromFile(URL fileURL) {
		// Reads in 8K chunks. A read error comes out as an unchecked RuntimeException, not the
		// declared IOException.
		int BUFFER_SIZE = 8 * 1024;  // 8K buffer
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(BUFFER_SIZE);
		byte[] bytes = new byte[BUFFER_SIZE];
		try {
			InputStream stream = fileURL.openStream();
			try {
				int ch = stream.read(bytes);
				while (ch != -1) {
					buffer.write(bytes, 0, ch);
					ch = stream.read(bytes);
				}
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return buffer;
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache#getContentItemLocalized(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public IJRSStaticContentItem getContentItemLocalized(String componentId, String languageCode, String contentItemName) throws IOException {
		String qualifiedName = null;
		// The language code only changes the cache key; the file path below is built from
		// contentItemName alone.
		if (languageCode == LANGUAGE_CODE_UNKNOWN)
			qualifiedName = componentId + CONTENT_FOLDER_SEP + contentItemName;
		else
			qualifiedName = componentId + CONTENT_FOLDER_SEP + languageCode + CONTENT_FOLDER_SEP + contentItemName;
		
		CachedContentItem contentItem = null;
		ICacheService cacheService = (ICacheService) this.getService(ICacheService.class);
		
		// The lock spans lookup, load and store, so concurrent misses in this instance read the
		// file only once.
		synchronized(contentCacheLock) {
			try {
				// A cache timeout is logged and treated as a miss.
				contentItem = (CachedContentItem) cacheService.get(CACHE_KEY, qualifiedName);
			} catch (TimeoutException e) {
				this.getLog().error("Error retrieving content item from shared cache.");
			}
			if (contentItem == null) {
				URL fileURL = this.find(componentId, new Path(CONTENT_FOLDER_NAME + CONTENT_FOLDER_SEP + contentItemName));
				// no such content item
				if (fileURL == null)
					return null;
				ByteArrayOutputStream stream = this.getContentsFromFile(fileURL);
				contentItem = new CachedContentItem(fileURL, stream);
				// cache the item for the next reader
				try {
					// No expiration is passed. If storing fails, the error is logged and the
					// loaded item is still returned.
					cacheService.set(CACHE_KEY, qualifiedName, contentItem);
				} catch (TimeoutException e) {
					this.getLog().error("Error storing content in shared cache.");
				}
			}
		}
		
		return contentItem;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache#format(java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public String format(String componentId, String contentItemName, Map<String, String> args) throws IOException {
		return this.formatLocalized(componentId, LANGUAGE_CODE_UNKNOWN, contentItemName, args);
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache#formatLocalized(java.lang.String, java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public String formatLocalized(String componentId, String languageCode, String contentItemName, Map<String, String> args) throws IOException {
		// get the template for formatting.  a map value with the same name will replace {{name}} in the template
		IJRSStaticContentItem content = this.getContentItemLocalized(componentId, languageCode, contentItemName);
		// A missing item comes back as null, so this call throws NullPointerException.
		String template = content.getContent();
		// replace the variables in the template with the specified values.
		StringBuffer buffer = new StringBuffer();
		int lastMatchEnd = 0;
		Matcher matcher = TEMPLATE_VARIABLE_PATTERN.matcher(template);
		while (matcher.find()) {
			buffer.append(template.substring(lastMatchEnd, matcher.start()));
			String key = matcher.group(1);
			// A placeholder with no key in args is removed. For example, "Hi {{name}}!" gives "Hi
			// Ann!" with name=Ann and "Hi !" without it. A key mapped to null inserts "null".
			if (args.containsKey(key))
				buffer.append(args.get(key));
			lastMatchEnd = matcher.end();
		}
		// Appends the text after the last placeholder, or the whole template if there were none.
		buffer.append(template.substring(lastMatchEnd));
		// return the string with replacements made.
		return buffer.toString();
	}


}
