/*
 * Runs the bundle's start and stop cycle as an OSGi activator. On start it stores the bundle
 * context in a static field and makes a fresh ETag. It then opens three trackers, for data
 * converters and providers, for renderers and for initialization services. Last it registers one
 * request handler, three renderers and three initialization services, keeping every registration
 * in a list. On stop it undoes all of this in reverse order and clears the static context. The
 * tracker getters throw while the bundle is stopped, so request-time callers reach the trackers
 * only between start and stop.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.server.internal.data.renderers.SprintPlanRootsData;
import com.ibm.team.qp.server.internal.data.renderers.WorkItemChildrenData;
import com.ibm.team.qp.server.internal.initialization.JazzHubInitializationService;
import com.ibm.team.qp.server.internal.initialization.UserInitializationService;
import com.ibm.team.qp.server.internal.initialization.WebServiceGuardInitializationService;
import com.ibm.team.qp.server.internal.renderers.InitializationData;
import com.ibm.team.qp.transport.IRequestHandler;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The plugin life cycle class for bundle com.ibm.team.qp.server.
 */
public class Activator implements BundleActivator
{
    public static final String PLUGIN_ID = "com.ibm.team.qp.server"; //$NON-NLS-1$

    /**
     * The plugin context set in the {@link #start(BundleContext)} method when
     * the bundle is started, then set to null by the {@link #stop(BundleContext)}
     * method when the bundle is stopped.
     */
    private static BundleContext context;

    /**
     * The plugin instance, set when it is constructed.
     */
    public static Activator INSTANCE;

    /**
     * Returns the plugin context set in the {@link #start(BundleContext)} method.
     */
    static BundleContext getContext() {
        // Returns null before start has run and again after stop has run.
        return context;
    }

    /**
     * Constructs a plugin instance.
     */
    public Activator() {
        // Each construction overwrites this static. DataRequestHandler reaches the trackers only
        // through Activator.INSTANCE.
        INSTANCE = this;
    }

    // Fields
    private String fETag;
    /**
     * Holds every service this bundle registers, so stop can unregister each one. It is null
     * outside the start-to-stop window.
     */
    private List<ServiceRegistration> fRegistrations;
    private DataServicesTracker fDataServicesTracker;
    private RenderersTracker fRenderersTracker;
    private ServiceTrackerWrapper<IInitializationService> fInitializationServiceTracker;

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        // This must be set first. getContext() on the initialization tracker line and every
        // register method read this static field rather than the parameter.
        context = bundleContext;
        // A new random UUID is made on every start, so an ETag handed out before a restart never
        // equals the current one.
        this.fETag = UUID.generate().getUuidValue();
        this.fRegistrations = new ArrayList<ServiceRegistration>();

        // The trackers are created before the request handler is registered. A request that
        // arrives as soon as the handler appears then finds a non-null renderers tracker instead
        // of getting IllegalAccessError.
        fDataServicesTracker = new DataServicesTracker(bundleContext);
        fDataServicesTracker.start();

        fRenderersTracker = new RenderersTracker(bundleContext);
        fRenderersTracker.start();

        fInitializationServiceTracker = new ServiceTrackerWrapper<IInitializationService>(IInitializationService.class,
                getContext());
        fInitializationServiceTracker.open();

        registerDataRequestHandler();
        registerInitializationDataRenderer();
        registerSprintPlanTreeDataRenderer();
        registerWorkItemChildrenDataRenderer();

        // These are registered after the initialization tracker was opened, and that tracker also
        // reports services registered after open.
        registerInitializationServices();
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Clears the ETag, so getBundleETag returns null once the bundle is stopped.
        this.fETag = null;
        if(fDataServicesTracker != null)
        {
            fDataServicesTracker.stop();
            fDataServicesTracker = null;
        }
        if(fRenderersTracker != null)
        {
            fRenderersTracker.stop();
            fRenderersTracker = null;
        }
        if(fInitializationServiceTracker != null) {
            fInitializationServiceTracker.close();
        	fInitializationServiceTracker = null;
        }
        // The null checks let stop run safely after a start that failed partway or after an
        // earlier stop.
        if(fRegistrations != null)
        {
            for(ServiceRegistration r:fRegistrations)
            {
                r.unregister();
            }
            fRegistrations.clear();
            fRegistrations = null;
        }
        // Cleared last, because the unregister loop above does not need it but getContext callers
        // should see null afterwards.
        Activator.context = null;
    }

    public DataServicesTracker getDataServicesTracker() {
        if(fDataServicesTracker == null) {
            // IllegalAccessError is an Error, so a caller's catch (Exception) block will not catch
            // it when the bundle is stopped.
            throw new IllegalAccessError(Messages.getString("Activator.ACCESS_RESTRICTED")); //$NON-NLS-1$
        }
        return fDataServicesTracker;
    }

    public RenderersTracker getRenderersTracker() {
        if(fRenderersTracker == null) {
            throw new IllegalAccessError(Messages.getString("Activator.ACCESS_RESTRICTED")); //$NON-NLS-1$
        }
        return fRenderersTracker;
    }

    public ServiceTrackerWrapper<IInitializationService> getInitializationServiceTracker() {
    	if (fInitializationServiceTracker == null) {
            throw new IllegalAccessError(Messages.getString("Activator.ACCESS_RESTRICTED")); //$NON-NLS-1$
         }
    	return fInitializationServiceTracker;
    }
    /**
     * This bundle ETag, generated anew each time the bundle starts.
     */
    public String getBundleETag() {
        // Returns null before start and after stop.
        return fETag;
    }

    /**
     * Registers a WorkItemChildrenData renderer.
     */
    private void registerWorkItemChildrenDataRenderer() {
        Hashtable<String,String> properties = new Hashtable<String,String>();
        // RenderersTracker.get compares this id property with the request URI, so a GET on
        // "workItemChildren" in the "data" context picks this renderer.
        properties.put(IRenderer.ID, "workItemChildren"); //$NON-NLS-1$
        fRegistrations.add(context.registerService(IRenderer.class.getName(),new WorkItemChildrenData(),properties));
    }

    /**
     * Registers a SprintPlanRootsData renderer.
     */
    private void registerSprintPlanTreeDataRenderer() {
        Hashtable<String,String> properties = new Hashtable<String,String>();
        properties.put(IRenderer.ID, "sprintPlanTree"); //$NON-NLS-1$
        fRegistrations.add(context.registerService(IRenderer.class.getName(),new SprintPlanRootsData(),properties));
    }

    /**
     * Registers an Initialization Renderer.
     */
    private void registerInitializationDataRenderer() {
        Hashtable<String,String> properties = new Hashtable<String,String>();
        properties.put(IRenderer.ID, "init"); //$NON-NLS-1$
        fRegistrations.add(context.registerService(IRenderer.class.getName(),new InitializationData(),properties));
    }

    /**
     * Registers a DataRequestHandler for the "data" context.
     */
    private void registerDataRequestHandler() {
        Hashtable<String,String> properties = new Hashtable<String,String>();
        // The "context" property with value "data" is the only thing that tells this handler apart
        // from other IRequestHandler services.
        properties.put("context", "data"); //$NON-NLS-1$ //$NON-NLS-2$
        fRegistrations.add(context.registerService(IRequestHandler.class.getName(),new DataRequestHandler(),properties));
    }


    /**
     * Registers initialization Services
     */
	private void registerInitializationServices() {
		// These have no id property. They are found as a group through the initialization
		// ServiceTrackerWrapper, not looked up by key.
		fRegistrations.add(context.registerService(IInitializationService.class.getName(), new UserInitializationService(), new Properties()));
		fRegistrations.add(context.registerService(IInitializationService.class.getName(), new JazzHubInitializationService(), new Properties()));
		fRegistrations.add(context.registerService(IInitializationService.class.getName(), new WebServiceGuardInitializationService(), new Properties()));
	}

}
