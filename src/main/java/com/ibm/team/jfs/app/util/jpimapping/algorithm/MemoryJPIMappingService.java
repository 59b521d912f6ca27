package com.ibm.team.jfs.app.util.jpimapping.algorithm;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * JPI mappings held in memory.
 * <p>
 * A mapping pairs a JPI prefix (its source) with the URL prefix it is served at (its target), as a
 * server rename maps the old root of its URLs to the new one. A JPI is mapped by the pair with the
 * longest source that the JPI starts with: that source is replaced by the pair's target and the
 * rest of the JPI is kept. A URL is mapped back the same way, by the longest target. A string that
 * no pair matches is its own mapping.
 * <p>
 * The entity tag and the last-modified time change with every change of the mappings: the tag
 * counts the changes since the service was made, from the time it was made.
 */
public class MemoryJPIMappingService implements IMemoryJPIMappingService {

	private static final String QUOTE = "\""; //$NON-NLS-1$

	private final List<URIPair> pairs = new ArrayList<URIPair>();

	private final long createdAt = System.currentTimeMillis();

	private long changeCount;

	private long lastChange = createdAt;

	/**
	 * @param existingPairs the mappings to start with, as they were stored
	 */
	public MemoryJPIMappingService(List<URIPair> existingPairs) {
		for (URIPair pair : existingPairs) {
			put(pair);
		}
	}

	public synchronized IPersistentUriPairOperations addPair(String jpi, String url) throws JPIMappingException {
		if (jpi == null || url == null) {
			throw new JPIMappingException("A JPI mapping needs both a JPI and a URL"); //$NON-NLS-1$
		}
		return addPairs(Collections.singletonList(new URIPair(jpi, url)));
	}

	public synchronized IPersistentUriPairOperations addPairs(List<URIPair> newPairs) throws JPIMappingException {
		List<URIPair> added = new ArrayList<URIPair>();
		List<URIPair> replaced = new ArrayList<URIPair>();
		for (URIPair pair : newPairs) {
			if (pairs.contains(pair)) {
				continue;
			}
			URIPair old = put(pair);
			added.add(pair);
			if (old != null) {
				replaced.add(old);
			}
		}
		if (!added.isEmpty()) {
			changed();
		}
		return new UriPairOperations(added, replaced);
	}

	public synchronized boolean hasMappings() {
		return !pairs.isEmpty();
	}

	public synchronized String jpiToUrl(String jpi) {
		if (jpi == null) {
			return null;
		}
		URIPair match = null;
		for (URIPair pair : pairs) {
			if (jpi.startsWith(pair.sourceUri) && (match == null || pair.sourceUri.length() > match.sourceUri.length())) {
				match = pair;
			}
		}
		return match == null ? jpi : match.targetUri + jpi.substring(match.sourceUri.length());
	}

	public synchronized String urlToJpi(String url) {
		if (url == null) {
			return null;
		}
		URIPair match = null;
		for (URIPair pair : pairs) {
			if (url.startsWith(pair.targetUri) && (match == null || pair.targetUri.length() > match.targetUri.length())) {
				match = pair;
			}
		}
		return match == null ? url : match.sourceUri + url.substring(match.targetUri.length());
	}

	public synchronized List<URIPair> getAllInternalMappings() {
		return new ArrayList<URIPair>(pairs);
	}

	public synchronized void clear() {
		if (!pairs.isEmpty()) {
			pairs.clear();
			changed();
		}
	}

	public synchronized String getMappingsEtag() {
		if (pairs.isEmpty()) {
			return null;
		}
		return QUOTE + createdAt + '-' + changeCount + QUOTE;
	}

	public synchronized String getMappingsLastModified() {
		if (pairs.isEmpty()) {
			return null;
		}
		return DateUtil.formatTimeRFC822(new Date(lastChange));
	}

	/**
	 * Holds the pair in place of the one with the same source, if any.
	 *
	 * @return the pair replaced, or null
	 */
	private URIPair put(URIPair pair) {
		URIPair replaced = null;
		for (Iterator<URIPair> it = pairs.iterator(); it.hasNext();) {
			URIPair each = it.next();
			if (each.sourceUri.equals(pair.sourceUri)) {
				replaced = each;
				it.remove();
			}
		}
		pairs.add(pair);
		return replaced;
	}

	private void changed() {
		changeCount++;
		lastChange = System.currentTimeMillis();
	}

	/**
	 * The pairs an addition brought in and the pairs they replaced.
	 */
	private static final class UriPairOperations implements IPersistentUriPairOperations {

		private final List<URIPair> added;

		private final List<URIPair> replaced;

		UriPairOperations(List<URIPair> added, List<URIPair> replaced) {
			this.added = Collections.unmodifiableList(added);
			this.replaced = Collections.unmodifiableList(replaced);
		}
	}
}
