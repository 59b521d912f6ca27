/*
 * Bundle activator that keeps the running instance in a static field between start and stop and
 * exposes its logger. The views service reaches it through getDefault to log filter errors.
 */
package com.ibm.team.qp.crossproject.views.services.internal;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    
    private static final String PLUGIN_ID = "com.ibm.team.qp.crossproject.views.services";

    /**
     * Set by start and cleared by stop, so getDefault returns null outside that span.
     */
    private static Activator singleton;
    
    private final Log fLogger = LogFactory.getLog(PLUGIN_ID);
    
    public static Activator getDefault(){
        return singleton;
    }
    
    @Override
    public void start(BundleContext context) throws Exception {
        singleton=this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        singleton=null;
    }

    public void log(String msg, Throwable e){
        fLogger.error(msg, e);
    }
    
    public Log getLogger(){
        return fLogger;
    }
}
