/*
 * Keeps the ReportURLHandler instances contributed through this plugin's reportURLHandlers
 * extension point, keyed by their class name, in one shared instance. Extension callbacks create a
 * handler for each handler element and remove it again by the returned class name, and
 * ReportEditor asks getHandlers for every handler whose handlesURL accepts a URL.
 */
package com.ibm.team.reports.ide.ui.internal;

import com.ibm.team.reports.ide.ui.ReportURLHandler;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ReportURLHandlerRegistry extends ExtensionRegistryReader<String> {

    public static final ReportURLHandlerRegistry INSTANCE = new ReportURLHandlerRegistry();

    private static final String EXTENSION_POINT_ID = "reportURLHandlers"; //$NON-NLS-1$

    private static final String HANDLER_ELEMENT_NAME = "handler"; //$NON-NLS-1$
    private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

    /**
     * The map is assigned before start() so it exists for any extension callback that start()
     * triggers.
     */
    private final Map<String, ReportURLHandler> handlers;
    private final Object lock = new Object();

    private ReportURLHandlerRegistry() {
        super("com.ibm.team.reports.ide.ui", EXTENSION_POINT_ID); //$NON-NLS-1$
        handlers = new HashMap<String, ReportURLHandler>();
        start();
    }

    /**
     * Returns the registered handlers corresponding to the given URL.
     */
    public List<ReportURLHandler> getHandlers(String url) {
        // Returns a fresh list in HashMap order, which is unspecified; ReportEditor does not rely
        // on that order.
        List<ReportURLHandler> localHandlers = new ArrayList<ReportURLHandler>();
        for (ReportURLHandler handler : handlers.values()) {
            if (handler.handlesURL(url)) {
                localHandlers.add(handler);
            }
        }
        return localHandlers;
    }

    @Override
    protected String handleExtensionAdded(IConfigurationElement element) {
        if (element.getName().equals(HANDLER_ELEMENT_NAME)) {
            try {
                final String className = element.getAttribute(CLASS_ATTRIBUTE);
                final ReportURLHandler handler = (ReportURLHandler) element.createExecutableExtension(CLASS_ATTRIBUTE);

                synchronized (lock) {
                    // A second contribution with the same class name replaces the earlier
                    // instance.
                    handlers.put(className, handler);
                }
                // The class name returned here is the key handleExtensionRemoved uses; other
                // element names and creation failures, which are logged, return null.
                return className;
            } catch (CoreException e) {
                StatusUtil.log(ReportURLHandlerRegistry.class, e);
            }
        }
        return null;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, String className) {
        if (element.getName().equals(HANDLER_ELEMENT_NAME)) {
            synchronized (lock) {
                handlers.remove(className);
            }
        }
    }
}
