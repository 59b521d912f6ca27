/*
 * Starts and stops the template service. On start it installs a new ZazlServiceHandler as the
 * shared singleton and tracks the extension registry service. When a registry arrives, the handler
 * is initialised from it and apps are read from it. When that registry goes away, the web bundle
 * reader and the handler are disposed. Stop closes the tracker, disposes the handler and clears
 * the singleton.
 */
package com.ibm.team.jfs.zazl.rest.internal;

import com.ibm.team.jfs.zazl.rest.internal.handler.Singletons;
import com.ibm.team.jfs.zazl.rest.internal.handler.ZazlServiceHandler;
import com.ibm.team.jfs.zazl.rest.internal.registry.WebBundleRegistryReader;

import unnamed.BundleActivator;
import unnamed.BundleContext;
import unnamed.IExtensionRegistry;
import unnamed.ServiceReference;
import unnamed.ServiceTracker;
import unnamed.ServiceTrackerCustomizer;

public class Activator implements BundleActivator, ServiceTrackerCustomizer {

    private BundleContext context;
    private ServiceTracker registryTracker;
    private IExtensionRegistry extensionRegistry;
    private WebBundleRegistryReader webBundleRegistryReader;

    private ZazlServiceHandler zazlServiceHandler;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        this.context = context;
        this.registryTracker = new ServiceTracker(this.context, IExtensionRegistry.class.getName(), this);
        this.zazlServiceHandler = new ZazlServiceHandler();
        // A false result from the singleton setter is taken to mean another Activator is active,
        // and start aborts with an Error.
        if (!Singletons.setZazlServiceHandler(this.zazlServiceHandler)) {
            throw new Error("Only one instance of Activator can be active at a time");
        }
        // Opened last, so addingService, which uses zazlServiceHandler, cannot run before the
        // handler exists.
        this.registryTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Closing the tracker calls removedService for a tracked registry while the handler is
        // still set.
        this.registryTracker.close();
        this.registryTracker = null;
        this.extensionRegistry = null;
        this.zazlServiceHandler.dispose();
        if (!Singletons.setZazlServiceHandler(null)) {
            throw new Error("Only one instance of Activator can be active at a time");
        }
        this.context = null;
        this.zazlServiceHandler = null;
    }

    @Override
    public Object addingService(ServiceReference reference) {
        // If getService yields null, nothing is set up and null is returned, so the tracker does
        // not track this reference.
        this.extensionRegistry = (IExtensionRegistry)this.context.getService(reference);
        if (this.extensionRegistry != null) {
            this.webBundleRegistryReader = WebBundleRegistryReader.getInstance(this.extensionRegistry, this.context);
            this.zazlServiceHandler.init(this.extensionRegistry);
            this.zazlServiceHandler.processAppsFromRegistry(this.context);
        }
        return (this.extensionRegistry);
    }

    @Override
    public void modifiedService(ServiceReference reference, Object service) {
    }

    @Override
    public void removedService(ServiceReference reference, Object service) {
        // Only the registry captured in addingService is released. Other services are ignored.
        if (service == this.extensionRegistry) {
            this.extensionRegistry = null;
            if (this.webBundleRegistryReader != null) {
                this.webBundleRegistryReader.dispose();
                this.webBundleRegistryReader = null;
            }
            this.zazlServiceHandler.dispose();
            this.context.ungetService(reference);
        }
    }

}
