package com.ibm.team.foundation.rcp.core.hyperlinks;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Framework for support of conversion from a URI to an object.
 * <p>
 * Clients wishing to do their own resolution to objects should
 * call {@link com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks#resolveURI(URI, URI)}
 * to resolve URIs before calling #resolve(URI, ContextProvider).
 * When the resolve is called through {@link Hyperlinks}, the URI
 * is passed on unresolved.  It is up to the resolver to do any
 * necessary resolution by using {@link Hyperlinks#resolveURI(URI, URI)}.
 */
public abstract class HyperlinkHandler {
	/**
	 * Resolve the given URI into an object.  This method should only be
	 * called by {@link Hyperlinks#resolve(URI, ContextProvider, IProgressMonitor) Hyperlinks.resolve()}.
	 * The default implementation calls resolve(URI, ContextProvider) and
	 * wraps any TeamRepositoryException in a CoreException.
	 * 
	 * @param uri The URI to resolve.
	 * @param provider A ContextProvider giving context in which the URIs
	 * should be resolved.
	 * @param monitor A progress provider to report what's up.
	 * @return An object presumably of the type supported by the hyperlink
	 * type.
	 * @throws CoreException When an error happens during resolution.
	 */
	public Object resolve(URI uri, ContextProvider provider,IProgressMonitor monitor) throws CoreException {
		try {
			return resolve(uri, provider);
		} catch (TeamRepositoryException e) {
			// Only TeamRepositoryException is wrapped; runtime exceptions pass through. The
			// original is kept as the status exception so Hyperlinks.resolve(URI, ContextProvider)
			// can unwrap and rethrow it unchanged.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.hyperlinks", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Resolve the given URI into an object.  This method should only be
	 * called by {@link Hyperlinks#resolve(URI, ContextProvider) Hyperlinks.resolve()}.
	 * The default implementation returns null.
	 * 
	 * @param uri The URI to resolve.
	 * @param provider A ContextProvider giving context in which the URIs
	 * should be resolved.
	 * @return An object presumably of the type supported by the hyperlink
	 * type.
	 * @throws TeamRepositoryException When an error happens during resolution.
	 */
	public Object resolve(URI uri, ContextProvider provider) throws TeamRepositoryException {
		return null;
	}
	
	/**
	 * Check whether this handler truly handles the given URI.  A result of true doesn't
	 * mean the handler is actually going to be able to resolve the URI, but
	 * does mean that it should be possible to resolve the URI.
	 * The default implementation returns false.
	 * 
	 * @param uri The URI to query
	 * @return True if this object is likely able to resolve this URI,
	 * false if not.
	 */
	public boolean resolves(URI uri) {
		return false;
	}
	
	/**
	 * Return true if the given object is hyperlinked by this handler.
	 * The default implementation returns true for any URIReference.
	 * <p>
	 * WARNING:  This method can be called in the UI thread.  It must return
	 * immediately and not do any loading from a remote repository.
	 * 
	 * @param object The object to query
	 * @return True if a hyperlink can be created for the given object.
	 */
	public boolean links(Object object) {
		// A null object is not an instance, so this gives false.
		return object instanceof URIReference;
	}
	
	/**
	 * Create a hyperlink from this handler for the given object.
	 * The consumer should treat a return of a non-null object as an
	 * indication that hyperlinking is suggested, but should not expect
	 * it to work in all cases.
	 * <p>
	 * This default implementation simply returns the object passed in
	 * if it is indeed a URIReference.
	 * 
	 * @param object The object to convert to URI Reference.
	 * @return In the default implementation, simply returns the object
	 * passed in, or null if it is not a URIReference.
	 */
	public URIReference createHyperlink(Object object) {
		// A null or non-URIReference object yields null.
		return object instanceof URIReference ? ((URIReference)object) : null;
	}
	
	/**
	 * Create a hyperlink for the the object.
	 * 
	 * @param object The object to convert to URI Reference.
	 * @param monitor The progress monitor 
	 * @return a URIReference giving a link to the given object
	 */
	public URIReference createHyperlink(Object object,IProgressMonitor monitor){
		return createHyperlink(object);
	}

	/**
	 * Check whether this handler handles the given URI.
	 */
	abstract public boolean handles(URI uri);
	
	/**
	 * Open one URI.  The default implementation simply calls open(URI, ContextProvider).
	 * 
	 * @param uri the URI to open
	 * @param provider the context provider to use in the resolution of the URI
	 * @param monitor the progress monitor (can be null)
	 */
	public void open(URI uri, ContextProvider provider, IProgressMonitor monitor) {
		open(uri, provider);
	}

	/**
	 * Open one URI.  The default implementation simply calls open(URI, ContextProvider, IProgressMonitor) and returns an ok status.
	 * 
	 * @param uri the URI to resolve and open
	 * @param provider the context provider to use in the resolution of the URI
	 * @param monitor the progress monitor (can be null)
	 * @return a status indicating if the operation was successful or not.
	 */
	public IStatus open2(URI uri, ContextProvider provider, IProgressMonitor monitor) {
		// This is always OK because open returns nothing. A handler that needs to report failure
		// must override open2.
		open(uri, provider, monitor);
		return Status.OK_STATUS;
	}

	/**
	 * Opens a collection of uris. This default implementation opens each uri in isolation
	 * (deriving its status by a call to <code>open2(URI, ContextProvider, IProgressMonitor)</code>)
	 * and builds up an aggregate status. Concrete implementations can override this method if there are
	 * optimizations to be had in opening the <code>uris</code>.
	 * <p>
	 * @param uris
	 *              The URIs to to open
	 * @param provider
	 *              to use in the resolution of the URIs
	 * @param monitor
	 *              the progress monitor (can be null)
	 * @return <code>Status.CANCEL_STATUS</code> if the monitor was canceled. Otherwise, if <code>uris</code>
	 * is empty, <code>Status.OK_STATUS</code>; if exactly one uri was opened, its status; otherwise a
	 * <code>MultiStatus</code> containing the status of each opened uri as children.
	 */
	public IStatus open(List<URI> uris, ContextProvider provider, IProgressMonitor monitor) {
		// SubMonitor.convert also accepts a null monitor. The total work is one unit per URI.
		SubMonitor progress= SubMonitor.convert(monitor,NLS.bind(Messages.HyperlinkHandler_OPENING_URIS,uris.size()),uris.size());
		MultiStatus retStatus = new MultiStatus("com.ibm.team.hyperlinks", IStatus.OK, Messages.Hyperlinks_MULTIPLE_RESULTS, null); //$NON-NLS-1$
		
		for (URI uri : uris) {
			// Cancellation is checked before each URI. On cancel the statuses gathered so far are
			// dropped and monitor.done is not called.
			if (progress.isCanceled()) return Status.CANCEL_STATUS;
			// Each URI consumes exactly one tick of the total.
			IStatus status= open2(uri,provider,progress.newChild(1));
			retStatus.add(status);
		}
		if (monitor != null){
			monitor.done();
		}
		// For an empty list this gives OK. For one URI it gives that status unwrapped. For three
		// URIs it gives the MultiStatus with three children, whose severity is the highest among
		// them.
		return retStatus.getChildren().length==0?Status.OK_STATUS:retStatus.getChildren().length == 1?retStatus.getChildren()[0]:retStatus;
	}

	/**
	 * Open one URI.  The default implementation does nothing.
	 * 
	 * @param uri the URI to open
	 * @param provider the context provider to use in the resolution of the URI
	 */
	public void open(URI uri, ContextProvider provider) {
	}

	/**
	 * Indicates if this handler really should handle the URI.  This is called in the
	 * UI thread.
	 * 
	 * @param uri the URI to be opened
	 * @return A flag indicating if this handler actually ought to handle the URI.
	 */
	public boolean shouldOpen(URI uri) {
		return true;
	}
	
	/***
	 * guess the item type for a given uri. May return null if can't get it.
	 * 
	 * @param uri
	 * @return the guessed item type, or null
	 */
	protected IItemType guessItemType(URI uri) {
		return null;
	}

	/**
	 * Calculates and returns the location for the given uri. Return null if
	 * the uri has no corresponding location. Default implementation tries to 
	 * create a location from the uri in case its an iris location uri. Failing 
	 * that, it generates item location if it can generate the itemType and uuid
	 * from the uri.
	 * <p>
	 * This implementation <em>will</em> return null if it cannot generate a valid
	 * location for this uri.
	 * </p>
	 * 
	 * @param uri
	 *            for which location is needed.
	 * @return the location corresponding to the uri, null if one cannot be generated
	 */
	public Location getLocation(URI uri) {
		// try to create a location
		try {
			// A URI that is not a location URI may throw either exception. Both are swallowed so
			// the fallback below runs, as it also does for a parsed location without an item type.
			Location loc = Location.location(uri);
			if (loc.getItemType() != null){
				return loc;
			}
		}catch (TeamRepositoryException e) {			
		}
		catch (IllegalArgumentException e) {			
		}
		// The fallback needs a repository, a UUID and an item type; if any one is missing, the
		// result is null.
		ITeamRepository repository = ClientURIUtils.guessTeamRepository(uri);
		if (repository == null)
			return null;

		
		UUID uuid = findUUID(uri);
		if (uuid == null)
			return null;
		
		// guessItemType returns null here, so the fallback produces a location only in subclasses
		// that override it.
		IItemType itemType= guessItemType(uri);
		if (itemType == null)
			return null;

		IItemHandle itemHandle = itemType.createItemHandle(uuid, null);
		return Location.itemLocation(itemHandle, repository
				.getRepositoryURI());
	}

	/**
	 * Obtain the UUID from the URI.  Returns the first token after the
	 * leading part that parses as a UUID.
	 * 
	 * @param uri
	 * @return the stripped uuid or null
	 */
	private UUID findUUID(URI uri) {
		UUID uuid = null;
		// Splits the whole URI text on '?', '&' and '='. Adjacent delimiters give no empty tokens.
		// For "a/b?id=X&k=v" the tokens are "a/b", "id", "X", "k", "v".
		StringTokenizer st = new StringTokenizer(uri.toString(), "?&="); //$NON-NLS-1$

		if (st.hasMoreTokens()) {
			// If there is no '?', the skipped token runs up to the first '&' or '=' instead.
			st.nextToken(); // skip the part before the query
		}
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			try {
				// Parameter names and values are tried alike, and the first token that parses
				// wins, whichever parameter it belongs to.
				uuid = UUID.valueOf(token);
				break;
			} catch (IllegalArgumentException e) {
				// not a UUID, try the next token
				uuid = null;
				continue;
			}
		}
		return uuid;
	}
}
