package com.ibm.team.foundation.rcp.core.hyperlinks;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A class which reifies some methods for discovering
 * and handling links through the registered hyperlink handlers.
 */
public class Hyperlinks {
	public static final int CODE_HANDLER_NOT_FOUND = 13;
	
	/**
	 * One shared instance is used. Callers can recognise the missing-handler case by
	 * CODE_HANDLER_NOT_FOUND through getCode().
	 */
	private final static IStatus STATUS_HANDLER_NOT_FOUND = new Status(IStatus.ERROR, "com.ibm.team.hyperlinks", CODE_HANDLER_NOT_FOUND, Messages.Hyperlinks_COULD_NOT_FIND_HYPERLINK_HANDLER, null); //$NON-NLS-1$
	
	/**
	 * Checks whether a hyperlink handler is available for this object
	 *
	 *
	 * @param object
	 * @return true if there is a hyperlink handler for the given object, false otherwise
	 */
	public static boolean handles(Object object) {
		// Only the create handler is consulted, so a true result says nothing about resolving or
		// opening.
		HyperlinkHandler handler = HyperlinkHandlerRegistry.getDefault().getCreateHandler(object);
		if (handler != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the given URI without a context provider.  The opening itself
	 * is done <em>asynchronously</em> in a FoundationJob.
	 * 
	 * @param link the URI to open.
	 * @return Whether a handler was found to open the link.  Because the opening
	 * itself is processed asynchronously, whatever is returned here is not necessarily indicative
	 * of the final result.
	 */
	public static boolean openHyperlink(URI link) {
		return openHyperlink(link, null, "hyperlink"); //$NON-NLS-1$
	}

	/**
	 * Opens the given URI in a newly scheduled FoundationJob.
	 * 
	 * @param input the URI to open.
	 * @param provider an optional provider of context.  If present the URI is resolved in that context.
	 */
	public static void open(final URI input, final ContextProvider provider) {
		// This returns at once. The resulting status goes to the job, and resolution against the
		// provider happens inside open(List, ...).
		FoundationJob job = new FoundationJob(Messages.Hyperlinks_OPENING_HYPERLINK) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				return open(input, provider, monitor);
			}
		};
		job.schedule();
	}

	/**
	 * Creates a hyperlink from the given source object.
	 *
	 * @param object
	 * @return a URIReference that can be used when resolving the link,
	 * or null if no handler creates links for the object.
	 */
	public static URIReference createHyperlink(Object object) {
		return create(object, new NullProgressMonitor());
	}

	/**
	 * Calls createHyperlink via the HyperlinkHandler for this object.
	 *
	 * @param object
	 * @return a URIReference which can be used across
	 * clients, or null if no handler creates links for the object.
	 *
	 */
	public static URIReference create(Object object, IProgressMonitor monitor) {
		HyperlinkHandler handler = HyperlinkHandlerRegistry.getDefault().getCreateHandler(object);

		if (handler == null) {
			return null;
		}

		return handler.createHyperlink(object, monitor);
	}

	/**
	 * Create an Object from the given URI.  Any error that happens during the resolve
	 * is repackaged in a TeamRepositoryException.
	 *
	 * @param uri
	 *                 A URI to resolve.
	 * @param provider
	 *                 A context provider necessary for doing the resolution.  Can be null
	 * @return an object which might be the type pointed to by the URI.  Will
	 *         return null if the uri was valid, but couldn't be resolved.
	 * @throws TeamRepositoryException
	 *             The TeamRepositoryException carried by the failure status, or
	 *             a new one wrapping the CoreException otherwise.
	 */
	public static Object resolve(URI uri, ContextProvider provider) throws TeamRepositoryException {
		try {
			return resolve(uri, provider, new NullProgressMonitor());
		} catch (CoreException e) {
			// The status exception is unwrapped so a TeamRepositoryException from the handler
			// reaches the caller as-is. The missing-handler status carries no exception, so it is
			// wrapped instead.
			Throwable cause = e.getStatus().getException();	
			if (cause instanceof TeamRepositoryException)
				throw (TeamRepositoryException) cause;
			else
				throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Create an Object from the given URI using the handler registered to resolve it.
	 *
	 * @param uri
	 * @param provider
	 * @param monitor
	 * @return the object the uri resolves to, null if the link was resolved but no object loaded.
	 * @throws CoreException if no handler resolves the uri or the resolution fails.
	 */
	public static Object resolve(URI uri, ContextProvider provider, IProgressMonitor monitor) throws CoreException {
		Object retVal;
		HyperlinkHandler handler = HyperlinkHandlerRegistry.getDefault().getResolveHandler(uri);

		if (handler == null) {
			throw new CoreException(STATUS_HANDLER_NOT_FOUND);
		}

		// The URI is passed on unresolved; the handler does any resolution against the provider
		// itself.
		retVal = handler.resolve(uri, provider, monitor);

		return retVal;
	}

	/**
	 * Uses the base provided to resolve uris that are relative
	 *
	 * @param link
	 * @param base
	 * @return the link resolved against the base.
	 */
	public static URI resolveURI(URI link, URI base) {
		// The registry takes the base first and the link second.
		URI result = HyperlinkHandlerRegistry.getDefault().resolve(base, link);
		return result;
	}


	/**
	 * The uri is resolved in the context and given to an appropriate handler
	 * for opening in a newly scheduled FoundationJob.
	 *
	 *
	 * @param input the URI to open
	 * @param provider the context provider to use in the resolution of the URI
	 * @param name the name to give to the operation
	 * @return whether a handler was found to open the URI.
	 */
	public static boolean openHyperlink(URI input, ContextProvider provider, String name) {
		// Only the provider's own context is used, not its ancestry. getContext is called twice
		// and both calls must return the same value.
		if (provider != null && provider.getContext() != null) {
			input = HyperlinkHandlerRegistry.getDefault().resolve(provider.getContext().getURI(), input);
		}

		// open in a new job
		HyperlinkHandler handler = HyperlinkHandlerRegistry.getDefault().getOpenHandler(input);
		if (handler == null) {
			return false;
		} else {
			// A final copy is needed because input was reassigned above and the anonymous job
			// captures it.
			final URI input2 = input;
			FoundationJob job = new FoundationJob(MessageFormat.format(Messages.Hyperlinks_OPENING, name)) {
				protected IStatus runProtected(IProgressMonitor monitor) {
					return handler.open2(input2, provider, monitor);
				}
			};
			job.schedule();
		}
		return true;
	}

	/**
	 * Opens a single hyperlink by calling <code>open(List, ContextProvider, IProgressMonitor)</code>.
	 */
	public static IStatus open(URI hyperlink, ContextProvider provider, IProgressMonitor monitor) {
		return open(Collections.singletonList(hyperlink), provider, monitor);
	}

	/**
	 * Opens a collection of hyperlinks. The URIs are first resolved against the provider's context,
	 * if any, then grouped by their open handler; each handler's
	 * <code>open(List, ContextProvider, IProgressMonitor)</code> method is called with its URIs.
	 * URIs without a handler are skipped.
	 *
	 * @return <code>Status.OK_STATUS</code> if no handler was called, the handler's status if exactly one
	 * was called, otherwise a MultiStatus containing the status of each handler.
	 */
	public static IStatus open(List<URI> hyperlinks, ContextProvider provider, IProgressMonitor monitor) {
		// The total is the number of input links. URIs without a handler take no ticks, so
		// progress can stop short until done is called.
		SubMonitor progress= SubMonitor.convert(monitor,hyperlinks.size());

		List<URI>uris = new ArrayList<URI>();
		// Resolve the uris from the input
		if (provider != null && provider.getContext() != null) {
			for (URI hyperlink : hyperlinks) {
				URI resolvedURI= HyperlinkHandlerRegistry.getDefault().resolve(provider.getContext().getURI(), hyperlink);
				uris.add(resolvedURI);
			}
		} else {
			uris.addAll(hyperlinks);
		}

		// Find the handlers for the respective uris
		Map<HyperlinkHandler,List<URI>> handlerToUris= new HashMap<HyperlinkHandler, List<URI>>();
		for (URI uri : uris) {
			HyperlinkHandler handler= HyperlinkHandlerRegistry.getDefault().getOpenHandler(uri);
			if (handler != null) {
				List<URI> localURIs= handlerToUris.get(handler);
				if (localURIs == null) {
					localURIs= new ArrayList<URI>();
					handlerToUris.put(handler,localURIs);
				}
				localURIs.add(uri);
			}
		}

		MultiStatus retStatus = new MultiStatus("com.ibm.team.hyperlinks", IStatus.OK, Messages.Hyperlinks_MULTIPLE_RESULTS, null); //$NON-NLS-1$
		for (Map.Entry<HyperlinkHandler,List<URI>> ent : handlerToUris.entrySet()) {
			HyperlinkHandler handler= ent.getKey();
			// Each handler's child monitor gets one tick per URI it received.
			IStatus status= handler.open(ent.getValue(),provider,progress.newChild(ent.getValue().size()));
			retStatus.add(status);
		}

		if (monitor != null) {
			monitor.done();
		}

		// With no handled URI this gives OK; with one handler, that handler's status unwrapped;
		// with two or more, the MultiStatus.
		return retStatus.getChildren().length == 0 ? Status.OK_STATUS : retStatus.getChildren().length == 1 ? retStatus.getChildren()[0] : retStatus;
	}
}
