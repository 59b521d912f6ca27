package com.ibm.team.collaboration.core.uri;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A handler that opens collaboration URIs. Each handler has an id and a regular expression; the
 * collaboration provider opens a URI with the one handler whose pattern matches the whole URI.
 */
public abstract class CollaborationUriHandler {

	private final String fId;

	private final Pattern fPattern;

	/**
	 * Constructs a handler.
	 * 
	 * @param id
	 *            the id of the handler
	 * @param pattern
	 *            the regular expression of the URIs the handler opens
	 */
	protected CollaborationUriHandler(String id, String pattern) {
		Assert.isNotNull(id);
		Assert.isNotNull(pattern);
		fId = id;
		fPattern = Pattern.compile(pattern);
	}

	/**
	 * @return the id of this handler
	 */
	public String getId() {
		return fId;
	}

	/**
	 * @return the compiled pattern of the URIs this handler opens
	 */
	public Pattern getPattern() {
		return fPattern;
	}

	/**
	 * Opens the given URI.
	 * 
	 * @param uri
	 *            the URI to open
	 * @param monitor
	 *            the progress monitor, or null
	 * @return the status of the operation
	 */
	public abstract IStatus openURI(String uri, IProgressMonitor monitor);
}
