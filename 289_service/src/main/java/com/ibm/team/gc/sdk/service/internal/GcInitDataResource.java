/*
 * Serves a JavaScript resource built from the template bundled beside this class, filled with the
 * global configuration application's URI. internalRefresh asks the configuration service for that
 * URI and stores it in a volatile field only when it differs from the stored one, returning true
 * in that case. getState derives the ETag from the field, and write renders the template from a
 * single read of it. When the service is deactivated, absent or throws, the stored URI is kept and
 * refresh reports no change.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.ibm.team.gc.sdk.service.IGlobalConfigurationService;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;

import java.io.IOException;

import net.galbenia.ajax.internal.util.MasterTemplate;
import net.galbenia.ajax.internal.util.ParameterizedTemplate;
import net.galbenia.ajax.model.JavaScriptResource;
import net.galbenia.ajax.model.RenderContext;
import net.galbenia.ajax.model.Resource;
import net.galbenia.ajax.model.ResourceProvider;

public class GcInitDataResource extends Resource {
	
	/**
	 * Parsed once when the class loads; each write call fills a new instance obtained from it.
	 */
	private static final MasterTemplate JAVASCRIPT_TEMPLATE = 
			new MasterTemplate(GcInitDataResource.class.getResourceAsStream("GcInitData.js")); //$NON-NLS-1$

	public GcInitDataResource() {
		super(JavaScriptResource.TYPE, "com.ibm.team.gc.sdk.service.internal.GcInitData"); //$NON-NLS-1$
	}
	
	/**
	 * Null until a refresh obtains a URI; volatile so a value set by internalRefresh on one thread
	 * is seen by getState and write on others.
	 */
	private volatile String gcAppUri = null;

	public void getState(RenderContext context, State state) {
		// The ETag follows the URI's hash, so it changes when the URI changes; a null URI maps to
		// a fixed constant.
		long etag = (gcAppUri == null) ? 31L : gcAppUri.hashCode();

		state.mergeETag(etag);
	}
	
	/**
	 * Two nulls count as equal; one null and one string do not.
	 */
	private static boolean safeEquals(String left, String right) {
		if(left == null) {
			if(right == null) {
				return true;
			} else {
				return false;
			}
		}
		
		if(right == null) {
			return false;
		}
		
		return left.equals(right);
	}

	private IGlobalConfigurationService getGlobalConfigurationService() {
		if (GlobalConfigurationService.isDeactivated()) {
			return null;
		} else {
			return Activator.getService(IGlobalConfigurationService.class);
		}
	}
	
	/**
	 * Any exception, including one from getApplicationUri, yields false and keeps the old URI, so
	 * a failed poll never clears a known URI.
	 */
	public boolean internalRefresh(RenderContext context) {
		try {
			IGlobalConfigurationService gcService = getGlobalConfigurationService();
			if (gcService == null) {
				return false;
			}
			String oldGcAppUri = gcAppUri;
			
			String newGcAppUri = gcService.getApplicationUri();
			
			if(safeEquals(oldGcAppUri, newGcAppUri)) {
				return false;
			} else {
				gcAppUri = newGcAppUri;
				return true;
			}
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * Renders the JavaScript template filled with the global configuration application data.
	 */
	@Override
	public void write(Appendable output, RenderContext context) throws IOException {
		ParameterizedTemplate template = JAVASCRIPT_TEMPLATE.newInstance();

		// Read the volatile field once so the flag and every URI below come from the same value
		// even if a refresh runs meanwhile.
		String newGcAppUri = gcAppUri;
		
		template.getParameter("gcAppIsAvailable").append(newGcAppUri != null); //$NON-NLS-1$

		if(newGcAppUri != null) {
			template.getParameter("gcAppUri").append(newGcAppUri); //$NON-NLS-1$
			// The URI is concatenated without a separator, e.g. a URI ending in "gc/" gives
			// "gc/_ajax-modules/configurationPicker", so it needs a trailing slash.
			template.getParameter("gcSelectionDialogUri").append(newGcAppUri + "_ajax-modules/configurationPicker"); //$NON-NLS-1$ //$NON-NLS-2$
			template.getParameter("gcAppTitle").append(Messages.getClientString("GcInitDataResource.GcAppName")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Empty values still go in so every placeholder is filled when no URI is known.
			template.getParameter("gcAppUri").append(""); //$NON-NLS-1$ //$NON-NLS-2$
			template.getParameter("gcSelectionDialogUri").append(""); //$NON-NLS-1$ //$NON-NLS-2$
			template.getParameter("gcAppTitle").append(""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String dynamicJavascriptString = template.getResult();
		output.append(dynamicJavascriptString);
	}

	public static class Provider extends ResourceProvider {
		@Override
		public Resource provide(String id) {
			// Ignores the id; the new resource's URI stays null until it is refreshed.
			return new GcInitDataResource();
		}
	}
}
