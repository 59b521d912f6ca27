/*
 * Collects hyperlink handlers from an extension point into an ordered list plus one default
 * handler, and answers which handler resolves, opens or creates a link, or gives a Location. Each
 * lookup asks the contributed handlers in registry order and returns the first that accepts.
 * Resolve, open and create lookups then ask the default handler last. Every handler call goes
 * through a SafeRunner wrapper, so a handler that throws counts as a refusal and the scan goes on.
 * resolve() makes relative URIs absolute, against the base's repository when one can be found.
 */
package com.ibm.team.foundation.rcp.core.internal;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

public class HyperlinkHandlerRegistry {

	private static final String EXTENSION_POINT_ID = "com.ibm.team.foundation.rcp.core.hyperlinkHandler"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	/**
	 * Only the exact value "true" makes a contribution the default; any other value, or no
	 * attribute, adds it to the ordinary list.
	 */
	private static final String IS_DEFAULT_ATTRIBUTE = "default";
	
	private static HyperlinkHandlerRegistry fgDefault;
	
	private List<HyperlinkHandler> fHandlers = new ArrayList<HyperlinkHandler>();
	private HyperlinkHandler fDefaultHandler;
	
	/**
	 * Builds the registry, and so instantiates every contributed handler class, on the first call;
	 * later calls return that same instance.
	 */
	public static HyperlinkHandlerRegistry getDefault() {
		if (fgDefault == null)
			fgDefault = new HyperlinkHandlerRegistry();
		return fgDefault;
	}
	
	/**
	 * An element whose class cannot be created is logged by its name and skipped; a created object
	 * that is not a HyperlinkHandler is dropped without a log entry.
	 */
	private HyperlinkHandlerRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry != null) {
			IExtensionPoint point= registry.getExtensionPoint(EXTENSION_POINT_ID);		
			if (point != null) {
				IExtension[] extensions= point.getExtensions();
				for (IExtension element : extensions) {
					IConfigurationElement[] configEle= element.getConfigurationElements();
					for (IConfigurationElement ce : configEle) {
						String name= ce.getAttribute(NAME_ATTRIBUTE);
						try {
							Object handler= ce.createExecutableExtension(CLASS_ATTRIBUTE);
							if (handler instanceof HyperlinkHandler) {
								String isDefault= ce.getAttribute(IS_DEFAULT_ATTRIBUTE);
								if (TRUE.equals(isDefault)) {
									setDefaultHandler((HyperlinkHandler)handler);
								} else {
								    add((HyperlinkHandler)handler);
								}
							}
						} catch (CoreException x) {
							// errors from instantiation
							FoundationRCPCorePlugin.getDefault().log("errors on instantiating link handler "+name, x);
						}
					}
				}
			}
		}
		
		// Without a contributed default, a catch-all is installed that claims every URI in
		// handles() but only logs a warning on open, so fDefaultHandler is not null once
		// construction ends.
		if (fDefaultHandler == null) {
			setDefaultHandler(new HyperlinkHandler() {
				@Override
				public boolean handles(URI link) {
					return true;
				}
				@Override
				public void open(URI link, ContextProvider contextProvider, IProgressMonitor monitor) {
					FoundationRCPCorePlugin.getDefault().warn(Messages.HyperlinkHandlerRegistry_NO_HANDLER_FOUND);
				}
			});
		}
	}
	
	private void add(HyperlinkHandler handler) {
		fHandlers.add(handler);
	}
	
	/**
	 * The first default wins; any later one is logged as an error and discarded, and it is not
	 * added to the ordinary list either.
	 */
	private void setDefaultHandler(HyperlinkHandler defaultHandler) {
		if (fDefaultHandler != null) {
			FoundationRCPCorePlugin.getDefault().log("only one default link handler allowed");
		} else {
			fDefaultHandler= defaultHandler;
		}
	}
	
	public HyperlinkHandler getDefaultHandler() {
		return fDefaultHandler;
	}
	
	private class SafeLinksCaller implements ISafeRunnable {
		
		private Object fObject;
		private HyperlinkHandler fHandler;
		private boolean fResult;

		SafeLinksCaller(Object object) {
			fObject= object;
		}
		
		/**
		 * One caller is reused for every handler in a scan, so fResult is reset to false first; if
		 * links() throws, the empty handleException leaves it false.
		 */
		boolean safeLinks(HyperlinkHandler h) {
			fHandler= h;
			fResult= false;
			SafeRunner.run(this);
			return fResult;
		}
		
		public void handleException(Throwable exception) {
		}

		public void run() throws Exception {
			fResult= fHandler.links(fObject);
		}
	
	}
	
	private class SafeHandlesCaller implements ISafeRunnable {
		
		private URI fUri;
		private HyperlinkHandler fHandler;
		private boolean fResult;

		public SafeHandlesCaller(URI uri) {
			fUri= uri;
		}
		
		boolean safeHandles(HyperlinkHandler h) {
			fHandler= h;
			fResult= false;
			SafeRunner.run(this);
			return fResult;
		}
		
		public void handleException(Throwable exception) {
		}

		public void run() throws Exception {
			fResult= fHandler.handles(fUri);
		}
	
	}
	
	private class SafeResolveCaller implements ISafeRunnable {
		
		private URI fURI;
		private HyperlinkHandler fHandler;
		private boolean fResult;

		SafeResolveCaller(URI uri) {
			fURI= uri;
		}
		
		boolean safeResolves(HyperlinkHandler h) {
			fHandler= h;
			fResult= false;
			SafeRunner.run(this);
			return fResult;
		}
		
		public void handleException(Throwable exception) {
		}

		public void run() throws Exception {
			fResult= fHandler.resolves(fURI);
		}
	
	}
	
	
	private class SafeGetLocationCaller implements ISafeRunnable {
		
		private URI fUri;
		private HyperlinkHandler fHandler;
		private Location fResult;

		SafeGetLocationCaller(URI uri) {
			fUri= uri;
		}
		
		/**
		 * Returns the handler's getLocation result, or null when that call throws.
		 */
		Location safeGuessItemType(HyperlinkHandler h) {
			fHandler= h;
			fResult= null;
			SafeRunner.run(this);
			return fResult;
		}
		
		public void handleException(Throwable exception) {
		}

		public void run() throws Exception {
			fResult= fHandler.getLocation(fUri);
		}
	
	}
	
	/**
	 * With no contributed handler resolving the URI, the default is asked; null means even the
	 * default refused.
	 */
	public HyperlinkHandler getResolveHandler(URI uri) {
		SafeResolveCaller caller= new SafeResolveCaller(uri);
		for (HyperlinkHandler h : fHandlers) {
			if (caller.safeResolves(h))
				return h;
		}
		if (caller.safeResolves(fDefaultHandler))
			return fDefaultHandler;
		return null;
	}
	
	/**
	 * With the built-in catch-all default, which accepts every URI, this never returns null; a
	 * contributed default may refuse and give null.
	 */
	public HyperlinkHandler getOpenHandler(URI uri) {
		SafeHandlesCaller caller= new SafeHandlesCaller(uri);
		for (HyperlinkHandler h: fHandlers) {
			if (caller.safeHandles(h))
				return h;
		}
		if (caller.safeHandles(fDefaultHandler))
			return fDefaultHandler;
		return null;
	}
	
	/**
	 * Finds the first handler whose links() accepts the object, with the default asked last.
	 */
	public HyperlinkHandler getCreateHandler(Object object) {
		SafeLinksCaller caller= new SafeLinksCaller(object);
		for (HyperlinkHandler h: fHandlers) {
			if (caller.safeLinks(h))
				return h;
		}
		if (caller.safeLinks(fDefaultHandler))
			return fDefaultHandler;
		return null;
	}
	
	public boolean hasCustomOpenHandler(URI uri) {
		if (getCustomOpenHandler(uri) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike getOpenHandler, the default handler is never asked, so this tells whether a
	 * contributed handler claims the URI.
	 */
	public HyperlinkHandler getCustomOpenHandler(URI uri) {
		SafeHandlesCaller caller= new SafeHandlesCaller(uri);
		for (HyperlinkHandler h: fHandlers) {
			if (caller.safeHandles(h)) {
				return h;
			}
		}
		return null;
	}

	/**
	 * resolve a uri relative to a current base
	 * 
	 * @param base current context on which to resolve relative uri, if relative
	 * @param uri the uri to resolve
	 * @return the resolved uri
	 */
	public URI resolve(URI base, URI uri) {
		// Absolute URIs are returned unchanged, whatever the base.
		if (uri.isAbsolute()) {
			return uri;
		}
		try {
			String repositoryUri;
			// Any TeamRepositoryException, IllegalStateException or URISyntaxException in this
			// block is swallowed, and the plain base.resolve(uri) below is used instead.
			repositoryUri = Location.location(base).getRepoUri();
			if( repositoryUri != null && TeamServerFactory.INSTANCE.validateURL(repositoryUri) == IStatus.OK ) {
				Location location= Location.location(uri);
				// A URI that parses to a typed Location is rebuilt against the repository;
				// otherwise it is resolved as a relative path against the repository URL.
				if (location.getType() != null) {
					return Location.location(location,repositoryUri,null).toAbsoluteUri();
				} else {
					if (!repositoryUri.endsWith("/")) {
						repositoryUri= repositoryUri+'/';
					}
					URI serverBase= new URI(repositoryUri);
					URI resolve= serverBase.resolve(uri);
					return resolve;
				}
			}
		} catch (TeamRepositoryException e) {
			// ignore
		} catch (IllegalStateException e) {
			// ignore
		} catch (URISyntaxException e) {
			// ignore
		}
		// Reached when the base has no valid repository URI or an exception above was swallowed.
		return base.resolve(uri);
	}
	
	/**
	 * Only contributed handlers are asked; the first non-null Location wins and the default
	 * handler is not asked.
	 */
	public Location getLocation(URI uri) {
		SafeGetLocationCaller caller= new SafeGetLocationCaller(uri);
		for (HyperlinkHandler h : fHandlers) {
			Location result= caller.safeGuessItemType(h);
			if (result != null)
				return result;
		}
		return null;
	}
}
