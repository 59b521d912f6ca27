/*
 * Bundle activator for this UI plug-in: it publishes itself as a static singleton between start
 * and stop, and reports errors through FoundationLog. It also lazily builds one
 * AnnotationPreferenceLookupProxy around the Editors UI annotation preference lookup.
 */
package com.ibm.team.foundation.ide.ui.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.AnnotationPreferenceLookupProxy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class FoundationIDEUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.team.foundation.ide.ui"; //$NON-NLS-1$
    private static FoundationIDEUIPlugin fgPlugin;
    private AnnotationPreferenceLookupProxy fAnnotationPreferenceLookup;

    public FoundationIDEUIPlugin() {
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start succeeds, so getDefault returns null before start and after
        // stop.
        fgPlugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        fgPlugin = null;
        super.stop(context);
    }

    public static FoundationIDEUIPlugin getDefault() {
        return fgPlugin;
    }
    
	public void log(String message, Throwable t) {
		// Wraps the message and throwable in an ERROR status under PLUGIN_ID with code 0.
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 0, message, t);
		log(status);
	}

	public void log(IStatus status) {
		FoundationLog.log(status);
	}

	public AnnotationPreferenceLookupProxy getAnnotationPreferenceLookup() {
		// Created on the first request and reused afterwards.
		if (fAnnotationPreferenceLookup == null) {
			fAnnotationPreferenceLookup = new AnnotationPreferenceLookupProxy(EditorsUI.getAnnotationPreferenceLookup());
		}
		return fAnnotationPreferenceLookup;			
	}
    
}
