/*
 * Tracks every registered IRenderer and finds one by its id property. DataRequestHandler uses this
 * to map a request URI to a renderer. start must precede get, and stop releases the tracker.
 */
package com.ibm.team.qp.server.internal;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class RenderersTracker {

    private final BundleContext fContext;
    
    private ServiceTracker fTracker;
    
    public RenderersTracker(BundleContext context) {
        this.fContext = context;
    }
    
    public void start() {
        fTracker = new ServiceTracker(fContext, IRenderer.class.getName(), null);
        fTracker.open();
    }
    
    public void stop() throws Exception {
        if(fTracker != null) {
            fTracker.close();
            fTracker = null;
        }
    }
    
    /**
     * Scans the tracked references one by one and returns the service of the first whose id equals
     * rendererId. It returns null when none matches. A null rendererId, or a call made before
     * start, throws NullPointerException.
     */
    public IRenderer get(String rendererId) {
        // ServiceTracker returns null rather than an empty array when nothing is tracked, hence
        // the check below.
        ServiceReference[] list = fTracker.getServiceReferences();
        if(list != null) {
            for (ServiceReference reference : list) {
                // If two renderers share an id, the one returned depends on the order the tracker
                // lists them in.
                if(rendererId.equals(reference.getProperty(IRenderer.ID))) {
                    return (IRenderer)fTracker.getService(reference);
                }
            }
        }
        return null;
    }
    
}
