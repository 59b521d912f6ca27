package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;

import java.net.URI;

public class AdviceHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Shared by all handlers. Links go to whichever provider was stored last, and while this is
	 * null they are ignored.
	 */
	public static AdviceElementDetailProvider fgMostRecentDetailProvider = null;
	
	public boolean handles(URI uri) {
		String uriString = uri.toString();
		return uriString.startsWith("com.ibm.team.process.run://"); //$NON-NLS-1$
	}

	public void open(URI uri, ContextProvider contextProvider) {
		String uriString = uri.toString();
		// Repeats the prefix test from handles, so open acts only on URIs that handles accepts.
		if (uriString.startsWith("com.ibm.team.process.run://") && fgMostRecentDetailProvider != null) { //$NON-NLS-1$
			fgMostRecentDetailProvider.handleRunnableHyperlink(null, uriString);
		}
	}

}
