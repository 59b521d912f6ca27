package com.ibm.team.jface;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;

/**
 * A browser location listener that interprets URIs as Team Hyperlinks.
 */
public class BrowserLocationListener extends LocationAdapter {
	
	protected final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$
	
	private ContextProvider fContextProvider;
	
	/**
	 * Default constructor.
	 */
	public BrowserLocationListener() {
		this(null);
	}
	
	/**
	 * @param contextProvider
	 *            A context provider to be used when opening Team Hyperlinks, or
	 *            null.
	 */
	public BrowserLocationListener(ContextProvider contextProvider) {
		super();
		fContextProvider = contextProvider;
	}
	
	public void changing(LocationEvent event) {
		String location = event.location;
		// Any location beginning with about:blank, including ones with a suffix, is left to the
		// browser.
		if (location.startsWith(ABOUT_BLANK))
			return;
		try {
			URI uri = new URI(location);
			// give the HyperlinkHandler a chance to claim this link and prevent
			// the Browser from opening it.
			HyperlinkHandler handler = HyperlinkHandlerRegistry.getDefault()
					.getCustomOpenHandler(uri);
			// A handler that claims the link but declines in shouldOpen returns before doit is
			// cleared, so the browser then navigates itself.
			if (handler != null) {
				if (!handler.shouldOpen(uri))
					return;
				event.doit = false;
				Hyperlinks.open(normalize(uri), fContextProvider);
			} else {
				String scheme = uri.getScheme();
				// Only these schemes are diverted to Hyperlinks.open. Any other scheme, or a
				// location that fails to parse, is left to the browser.
				if ("http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| "mailto".equals(scheme) || "file".equals(scheme)) { //$NON-NLS-1$ //$NON-NLS-2$
					Hyperlinks.open(normalize(uri), fContextProvider);
					event.doit = false;
				}
			}
		} catch (URISyntaxException e) {
			// ignore, the location is not a valid URI
		}
	}
	
	// strips a single trailing slash from the link
	private URI normalize(URI uri) {
		// Only one trailing slash is removed, so "a/b//" becomes "a/b/".
		if (uri.toString().endsWith("/")) { //$NON-NLS-1$
			try {
				String s = uri.toString();
				return new URI(s.substring(0, s.length() - 1));
			} catch (URISyntaxException x) {
				// Unchecked, so it is not swallowed by the URISyntaxException catch in changing().
				throw new RuntimeException(x);
			}
		}
		return uri;
	}
}
