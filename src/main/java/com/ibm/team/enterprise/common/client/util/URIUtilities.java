package com.ibm.team.enterprise.common.client.util;

import com.ibm.team.enterprise.common.common.utils.ItemUtilities;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class provides static utility methods for performing operations on items involving
 * URI's and team repository.
 */
public class URIUtilities {
	

	/**
	 * Creates an item URI for the given item
	 *
	 * @param repository the repository the item belongs to
	 * @param item the item
	 * @return an item URI
	 */
	public static URI createItemURI(ITeamRepository repository, IItem item) {
		return ItemUtilities.createItemURI(item, repository.getRepositoryURI());
	}

	/**
	 * Creates an item URI for the given item
	 * 
	 * @param repository the repository the item belongs to
	 * @param itemHandle the item handle
	 * @return an item URI
	 */
	public static URI createItemURI(ITeamRepository repository, IItemHandle itemHandle) {
		return ItemUtilities.createItemURI(itemHandle, repository.getRepositoryURI());
	}

	/**
	 * Decodes a URI and returns its String representation
	 * 
	 * @param string the encoded URI string to decode
	 * @return the URI decoded string
	 */
	public static String decode(String string){

		try {
			if (string == null) {
				return null;
			}
			// Each "%20" becomes "+", and decoding turns "+" into a space: "a%20b" becomes "a+b",
			// then "a b". A literal "+" in the input also becomes a space.
			return URLDecoder.decode(string.replace("%20", "+"), DEFAULT_ENCODING);//$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException x) {
			// Every Java platform must support UTF-8, so this wrap is not expected to be reached.
			throw new RuntimeException(x);
		}
	}

	/**
	 * Returns the item type for the given item URI or <code>null</code> if not determinable
	 * 
	 * @param uri the URI to find an item type for
	 * @return the item type, or <code>null</code> if the URI doesn't represent an item URI
	 */
	public static IItemType findItemType(URI uri) {
		return ItemUtilities.findItemType(uri);
	}

	/**
	 * Returns the team repository that the given URI originates from, or <code>null</code> if not determinable
	 * 
	 * @param uri the URI to find a repository for
	 * @return the repository, or <code>null</code> if the repository is not logged in or otherwise can't be determined
	 */
	public static ITeamRepository findTeamRepository(URI uri) {
		URI repoUri = uri;
		if (uri != null) {
			String baseUrl = uri.toString();
			if (uri.getRawQuery() != null) {
				// The query and its "?" are cut off one character before the first place the raw
				// query text appears. For example, "base?x=1" keeps "base".
				int indexOfQuery = baseUrl.indexOf(uri.getRawQuery().toString());
				// If the query text is not found, the string is rebuilt from the scheme, host,
				// port and path only.
				baseUrl = indexOfQuery > -1 ? baseUrl.substring(0, indexOfQuery - 1) : buildDefaultURIString(uri);
			}
			repoUri = URI.create(baseUrl);
		}
		// A null URI is passed on unchanged.
		return ClientURIUtils.findTeamRepository(repoUri);
	}

	/**
	 * Returns the item handle from the given URI
	 * 
	 * @param uri the URI to search for an item handle
	 * @return an item handle, or <code>null</code> if the URI doesn't represent an item URI
	 */
	public static IItemHandle getItemHandle(URI uri) {
		return ItemUtilities.getItemHandle(uri);
	}

	/**
	 * Fetches the object addressed by the given URI if it is an item.  If the
	 * URI has no item type, or its repository or location cannot be
	 * determined, then null is returned.
	 * 
	 * @param uri the URI to resolve object for
	 * @param monitor the progress monitor to use or <code>null</code> if no progress is needed
	 * @return the resolved item, or <code>null</code> if it cannot be resolved
	 * @throws TeamRepositoryException 
	 */
	public static Object resolveObject(URI uri, IProgressMonitor monitor) throws TeamRepositoryException {

		// The type is checked first, so URIs that are not item URIs never trigger a repository
		// lookup.
		IItemType type = findItemType(uri);

		if (type == null) { 
			return null;

		} else {
			return resolveItem(uri, monitor);
		}
	}


	/**
	 * Gets an item, complete.
	 * 
	 * @param uri
	 *            The uri to get the item from
	 * @param monitor
	 *            The process monitor to show progress on a fetch
	 * @return The item that is reached by the given uri
	 * @throws TeamRepositoryException
	 */
	private static IItem resolveItem(URI uri, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = findTeamRepository(uri);
		if (teamRepository == null) {
			return null;
		}
		// Both exceptions below mean the URI is not a location. Such a URI gives null instead of
		// an exception.
		Location location = null;
		try {
			location = Location.location(uri);
		} catch (IllegalArgumentException e) {
			// A non URI format was passed in
		} catch (TeamRepositoryException e) {
			// Not resolvable as a location
		}
		
		if (location == null || location.getItemType() == null) {
			return null;
		}

		try {
			// Only an IllegalArgumentException is turned into null. Other TeamRepositoryExceptions
			// from the fetch reach the caller.
			return teamRepository.itemManager().fetchCompleteItem(location, IItemManager.DEFAULT, monitor);
		} catch (IllegalArgumentException e) { // Not an Location
			return null;
		}
	}
	
	/**
	 * Keeps the scheme, host, port and path; user info, query and fragment are dropped. A port of
	 * -1 means none was given, and the path is taken in its decoded form.
	 */
	private static String buildDefaultURIString(URI uri) {
		StringBuilder uriBuilder = new StringBuilder();
		
		if (uri.getScheme() != null) {
			uriBuilder.append(uri.getScheme() + ":");
		}
		if (uri.getHost() != null) {
			uriBuilder.append("//" + uri.getHost());
		}
		if (uri.getPort() != -1) {
			uriBuilder.append(":" + uri.getPort());
		}
		if (uri.getPath() != null) {
			uriBuilder.append(uri.getPath());
		}
		
		return uriBuilder.toString();
	}

	private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

}
