/*
 * Tracks three OSGi services (HTTP, package admin and provisioning) through one shared customizer
 * and starts provisioning once all three have been seen. A profile install begins without waiting
 * for bundles to start. A background thread then waits for a servlet callback to supply the
 * context path, configures provisioning, log4j and an app.conf directory service, and runs any
 * deferred start action. Stopping the bundle ends that thread before the trackers close.
 */
package com.ibm.team.jfs.app.install;

import com.ibm.team.repository.provision.ContextNameCallbackHelper;
import com.ibm.team.repository.provision.IAppConfDirectoryService;
import com.ibm.team.repository.provision.IProvisionService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Bundle activator that provisions the application once the HTTP, package
 * admin and provisioning services are available.
 */
public class Activator implements BundleActivator, ServiceTrackerCustomizer {

    /**
     * The plug-in ID
     */
    public static final String PLUGIN_ID = "com.ibm.team.jfs.app.install"; //$NON-NLS-1$

    /**
     * Appended directly to the configuration URL, so that URL must end with a separator for this
     * to name a file inside the directory.
     */
    private static final String LOG4J_PROPERTIES_FILENAME = "log4j.properties";

    private static Log logger = LogFactory.getLog(Activator.class);

    /**
     * Each service field keeps the first instance of its type seen by addingService, and stays
     * null until then.
     */
    private ServiceTracker httpServiceTracker = null;
    private HttpService httpService = null;
    private BundleContext context = null;
    private ServiceTracker packageAdminTracker = null;
    private PackageAdmin packageAdmin = null;
    private IProvisionService provisionService = null;
    private ServiceTracker provisionServiceTracker = null;

    /**
     * Volatile because these are written on the framework thread in launchCallbackHandler and read
     * by stop and by the handler thread.
     */
    private volatile Thread callbackHandler;
    private volatile ContextNameCallbackHelper callbackTarget;

    /**
     * Static handle returned by getDefault; null before start and after stop.
     */
    private static Activator plugin;

    /**
     * The constructor
     */
    public Activator() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        plugin = this;
        // Must be set before any tracker opens, because open can call addingService at once for
        // services already registered, and addingService uses context.
        this.context = context;
        // Every tracker passes this object as its customizer, so one addingService handles all
        // three service types.
        httpServiceTracker = new ServiceTracker(context, HttpService.class.getName(), this);
        httpServiceTracker.open();
        packageAdminTracker = new ServiceTracker(context, PackageAdmin.class.getName(), this);
        packageAdminTracker.open();
        provisionServiceTracker = new ServiceTracker(context, IProvisionService.class.getName(), this);
        provisionServiceTracker.open();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
    	// The handler thread still uses provisionService and context, so it is ended before the
    	// trackers are closed.
    	stopCallbackHandlerThread();
    	
        provisionServiceTracker.close();
        packageAdminTracker.close();
        httpServiceTracker.close();
        plugin = null;
    }

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	private void stopCallbackHandlerThread() {
		if (callbackHandler == null) {
			return;
		}
		
		try {
			// Each pass tells the helper to stop waiting, interrupts the thread and waits up to
			// one second, repeating until the thread has died.
			while (callbackHandler.isAlive()) {
				callbackTarget.stopWaitingForContextPathOnDeactivation();
				callbackHandler.interrupt();
				callbackHandler.join(1000L);
			}
		} catch (InterruptedException e) {
			// An interrupt of the stopping thread ends the loop early, so the handler thread may
			// still be running.
			logger.warn("Interruped when joining with callback handler thread", e);
		}
	}

	/*
     * (non-Javadoc)
     * 
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
     */
    public Object addingService(ServiceReference reference) {
    
        Object service = context.getService(reference);
    
        // Later services of a type already held fall through all branches, but are still returned
        // and tracked.
        if (service instanceof HttpService && httpService == null) {
            httpService = (HttpService) service;
        } else if (service instanceof PackageAdmin && packageAdmin == null) {
            packageAdmin = (PackageAdmin) service;
        } else if (service instanceof IProvisionService && provisionService == null) {
            provisionService = (IProvisionService) service;
        }
    
        // Checked on every call, so provisioning starts on whichever of the three services arrives
        // last.
        if (packageAdmin != null && httpService != null && provisionService != null) {
    		// The system property takes precedence; the configured context URL is only the
    		// fallback.
    		String profilePath = getProvisionSystemProperty();
            if (profilePath == null) {
            	profilePath = provisionService.getContextConfigurationUrl();
            }
            
            final Runnable waitForStartAction;
            // With no profile, nothing is installed here, but the handler thread is still
            // launched, with no start action.
            if (profilePath == null) {
            	waitForStartAction = null;
            } else {
            	// install bundles from the profile without waiting for them to start
            	IProvisionService.InstallResult result = provisionService.installFromProfileNoWait(profilePath);
            	// This action is not run here; the handler thread runs it once the context path is
            	// known.
            	waitForStartAction = result.getWaitForStartAction();
            }
    
            launchCallbackHandler(waitForStartAction);
        }
    
        return service;
    }

    private void launchCallbackHandler(final Runnable waitForStartAction) {
        callbackTarget = new ContextNameCallbackHelper(context);
        callbackHandler = new Thread(new Runnable() {
        	public void run() {
        		try {
        			// Blocks until the servlet callback delivers a path; a null path skips all
        			// setup below.
        			String contextPath = callbackTarget.getContextPathFromServletCallback();
        			if (contextPath != null) {
        				provisionService.setContextPath(contextPath);
        				
                        // provide access to the app.conf directory for the bundles
                        final String configUrl = provisionService.getContextConfigurationUrl();
                        if (configUrl != null) {
                            setLogProperties(configUrl + LOG4J_PROPERTIES_FILENAME);
                       
                            Hashtable<String, Object> properties = new Hashtable<String, Object>();
                            // The highest possible ranking makes this registration preferred over
                            // any other IAppConfDirectoryService.
                            properties.put(Constants.SERVICE_RANKING, Integer.MAX_VALUE);
                            context.registerService(IAppConfDirectoryService.class.getName(), new IAppConfDirectoryService() {
                                public URL getConfDirectory() {
                                    try {
                                        // A new URL is built on each call; a malformed configUrl
                                        // surfaces as an unchecked exception to the caller.
                                        return new URL(configUrl);
                                    } catch (MalformedURLException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }, properties);
                        }
                        
       				// With the system property set, the profile install already happened in
       				// addingService, so only the URL-based install runs here.
       				if (getProvisionSystemProperty() == null) {
        					provisionService.installFromContextConfigurationUrl();
        				}
        				if (waitForStartAction != null) {
        					// Runs last, after the context path is set and installation has begun.
        					waitForStartAction.run();
        				}
        			}
        			
        		} finally {
        			// In finally, so the signal is sent on every exit from run, including a null
        			// path or an exception.
        			callbackTarget.signalProvisionComplete();
        		}
        	}
        }, "Launch callback handler");
        callbackHandler.start();
	}

	private String getProvisionSystemProperty() {
        return System.getProperty("com.ibm.team.repository.provision.profile");
	}
	
	private void setLogProperties(String url) {
        InputStream is = null;
        Properties properties = new Properties();
        try {
            // The inner finally closes the stream; any IOException from opening, loading or
            // closing is swallowed, and log4j keeps whatever configuration it had.
            try {
                URL loc = new URL(url);
                is = loc.openStream();
                properties.load(is);
                PropertyConfigurator.configure(properties);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (IOException e) {
            // Just leave uninitialized
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void modifiedService(ServiceReference reference, Object service) { }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void removedService(ServiceReference reference, Object service) {
        // Only the HTTP service field is cleared; packageAdmin and provisionService keep their
        // values after removal.
        if (service instanceof HttpService && httpService != null) {
            httpService = null;
        }
    }

}
