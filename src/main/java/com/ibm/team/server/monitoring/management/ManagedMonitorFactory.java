package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.management.cache.CacheManagedMonitor;
import com.ibm.team.server.monitoring.management.request.RequestManagedMonitor;
import com.ibm.team.server.monitoring.management.scenario.IScenarioManagedMonitor;
import com.ibm.team.server.monitoring.management.scenario.ScenarioManagedMonitor;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.rollup.IRollup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Factory for creating and caching various types of resource monitors.
 */
public class ManagedMonitorFactory {
    /**
     * Singleton instance.
     */
    public static final ManagedMonitorFactory INSTANCE = new ManagedMonitorFactory();

    /**
     * Reference to the system monitor.
     */
    private AtomicReference<IManagedMonitor> sysMonitorRef = new AtomicReference<IManagedMonitor>(
        null);

    /**
     * Reference to the cache monitor.
     */
    private AtomicReference<IResourceManagedMonitor> cacheMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the CORBA monitor.
     */
    private AtomicReference<IResourceManagedMonitor> corbaMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the SQL monitor.
     */
    private AtomicReference<IResourceManagedMonitor> sqlMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the HTTP Client monitor.
     */
    private AtomicReference<IResourceManagedMonitor> httpClientMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the Jena monitor.
     */
    private AtomicReference<IResourceManagedMonitor> jenaMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the JNDI monitor.
     */
    private AtomicReference<IResourceManagedMonitor> jndiMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the DB pool monitor.
     */
    private AtomicReference<IResourceManagedMonitor> poolMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the HTTP Server monitor.
     */
    private AtomicReference<IResourceManagedMonitor> httpServerRequestMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the service resource monitor.
     */
    private AtomicReference<IResourceManagedMonitor> serviceMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * Reference to the scenario monitor.
     */
    private AtomicReference<IScenarioManagedMonitor> scenarioMonitorRef =
        new AtomicReference<IScenarioManagedMonitor>(null);

    /**
     * Reference to the Asynchronous task monitor.
     */
    private AtomicReference<IResourceManagedMonitor> asynchTaskMonitorRef =
        new AtomicReference<IResourceManagedMonitor>(null);

    /**
     * The only instance is INSTANCE, so each monitor below is shared by every caller in the
     * process.
     */
    private ManagedMonitorFactory() {
        // avoid instantiation
    }

    /*
     * Create a ResourceManagedMonitor object of the appropriate type.
     */

    private IResourceManagedMonitor createDefaultResourceManagedMonitor(String type,
        IResourceManagedMonitorConfiguration config) {
        // The two-argument constructor gives each monitor its own new Rollup, so no two monitors
        // share statistics.
        IResourceManagedMonitor monitor = new ResourceManagedMonitor<IActiveResource, IRollup<IActiveResource>>(
            type, config);
        return monitor;
    }

    /**
     * @return The monitoring component of the DB cache as a ResourceManagedMonitor.
     */
    public IResourceManagedMonitor getCacheMonitor() {
        // Lazy, lock-free creation. Each reference is private and is only ever set by
        // compareAndSet from null, so once it holds a monitor it never changes again.
        IResourceManagedMonitor cacheMonitor = cacheMonitorRef.get();

        if (cacheMonitor == null) {
            cacheMonitor = new CacheManagedMonitor("Cache"); //$NON-NLS-1$
            // Building a candidate has side effects: its configuration reads properties and
            // registers with ConfigurationEventDispatcher in its constructor. That happens even
            // when this thread loses the race and the candidate is dropped.
            if (!cacheMonitorRef.compareAndSet(null, cacheMonitor)) {
                // recurse if someone beat us
                return getCacheMonitor();
            }
        }
        return cacheMonitor;
    }

    /**
     * @return The monitoring component of Asynchronous tasks as a ResourceManagedMonitor.
     */
    public IResourceManagedMonitor getAsynchTaskMonitor() {
        IResourceManagedMonitor asynchMonitor = asynchTaskMonitorRef.get();

        if (asynchMonitor == null) {
            // The prototype property name is passed in but dropped by
            // createDefaultMonitorConfiguration. The configuration reads that flag under a fixed
            // name of its own.
            asynchMonitor = createDefaultResourceManagedMonitor(
                "AsynchTask", createDefaultMonitorConfiguration( //$NON-NLS-1$
                "com.ibm.team.server.monitoring.asynchTaskMonitor.enabled", //$NON-NLS-1$
                "com.ibm.team.server.monitoring.asynchTaskMonitor.threshold", //$NON-NLS-1$
                "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                "com.ibm.team.server.monitoring.asynchTaskMonitor.rollup.enabled")); //$NON-NLS-1$
            // If another thread published first, the recursive call finds the reference set and
            // returns that thread's monitor. So every caller gets the same instance, and the
            // recursion goes at most one level deep.
            if (!asynchTaskMonitorRef.compareAndSet(null, asynchMonitor)) {
                // recurse if someone beat us
                return getAsynchTaskMonitor();
            }
        }
        return asynchMonitor;
    }

    /**
     * @return The CORBA monitor.
     */
    public IResourceManagedMonitor getCorbaMonitor() {
        IResourceManagedMonitor corbaMonitor = corbaMonitorRef.get();
        if (corbaMonitor == null) {
            corbaMonitor = createDefaultResourceManagedMonitor("CORBA", //$NON-NLS-1$
                createDefaultMonitorConfiguration(
                    "com.ibm.team.server.monitoring.corbaMonitor.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.corbaMonitor.threshold", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.corbaMonitor.rollup.enabled")); //$NON-NLS-1$
            if (!corbaMonitorRef.compareAndSet(null, corbaMonitor)) {
                // recurse if someone beat us
                return getCorbaMonitor();
            }
        }

        return corbaMonitor;
    }

    /**
     * @return The DB monitoring component of SQL statements.
     */
    public IResourceManagedMonitor getDBStatementMonitor() {
        IResourceManagedMonitor sqlMonitor = sqlMonitorRef.get();

        if (sqlMonitor == null) {
            sqlMonitor = createDefaultResourceManagedMonitor("DB Statement", //$NON-NLS-1$
                createDefaultMonitorConfiguration(
                    "com.ibm.team.server.monitoring.sqlMonitor.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.sqlMonitor.threshold", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.sqlMonitor.rollup.enabled")); //$NON-NLS-1$
            if (!sqlMonitorRef.compareAndSet(null, sqlMonitor)) {
                // Another thread published first, so return its monitor. Since the reference is
                // now set, the recursion stops at the next call.
                return getDBStatementMonitor();
            }
        }

        return sqlMonitor;
    }

    /**
     * @return The monitoring component for HTTP Client Requests.
     */
    public IResourceManagedMonitor getHTTPClientMonitor() {

        IResourceManagedMonitor httpClientMonitor = httpClientMonitorRef.get();

        if (httpClientMonitor == null) {
            httpClientMonitor = createDefaultResourceManagedMonitor("HTTP Client Request", //$NON-NLS-1$
                createDefaultMonitorConfiguration(
                    "com.ibm.team.server.monitoring.httpClientMonitor.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.httpClientMonitor.threshold", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.httpClientMonitor.rollup.enabled")); //$NON-NLS-1$
            if (!httpClientMonitorRef.compareAndSet(null, httpClientMonitor)) {
                // recurse if someone beat us
                return getHTTPClientMonitor();
            }
        }

        return httpClientMonitor;

    }

    /**
     * @return The monitoring component for Jena SPARQL Queries.
     */
    public IResourceManagedMonitor getJenaMonitor() {

        IResourceManagedMonitor jenaMonitor = jenaMonitorRef.get();

        if (jenaMonitor == null) {
            jenaMonitor = createDefaultResourceManagedMonitor("SPARQL", //$NON-NLS-1$
                createDefaultMonitorConfiguration(
                    "com.ibm.team.server.monitoring.jenaMonitor.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.jenaMonitor.threshold", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.jenaMonitor.rollup.enabled")); //$NON-NLS-1$
            if (!jenaMonitorRef.compareAndSet(null, jenaMonitor)) {
                // Another thread published first, so return its monitor. Since the reference is
                // now set, the recursion stops at the next call.
                return getJenaMonitor();
            }
        }

        return jenaMonitor;
    }

    /**
     * @return The monitoring component for the JNDI API.
     */
    public IResourceManagedMonitor getJNDIMonitor() {

        IResourceManagedMonitor jndiMonitor = jndiMonitorRef.get();

        if (jndiMonitor == null) {
            jndiMonitor = createDefaultResourceManagedMonitor("JNDI", //$NON-NLS-1$
                createDefaultMonitorConfiguration(
                    "com.ibm.team.server.monitoring.jndiMonitor.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.jndiMonitor.threshold", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.jndiMonitor.rollup.enabled")); //$NON-NLS-1$
            if (!jndiMonitorRef.compareAndSet(null, jndiMonitor)) {
                // Another thread published first, so return its monitor. Since the reference is
                // now set, the recursion stops at the next call.
                return getJNDIMonitor();
            }
        }

        return jndiMonitor;
    }

    /**
     * @return A monitoring component for DB connection pools.
     */
    public IResourceManagedMonitor getDBConnectionPoolMonitor() {

        IResourceManagedMonitor poolMonitor = poolMonitorRef.get();

        if (poolMonitor == null) {
            poolMonitor = createDefaultResourceManagedMonitor("Pool", //$NON-NLS-1$
                createDefaultMonitorConfiguration(
                    "com.ibm.team.server.monitoring.poolMonitor.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.poolMonitor.threshold", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.poolMonitor.rollup.enabled")); //$NON-NLS-1$

            if (!poolMonitorRef.compareAndSet(null, poolMonitor)) {
                // Another thread published first, so return its monitor. Since the reference is
                // now set, the recursion stops at the next call.
                return getDBConnectionPoolMonitor();
            }
        }

        return poolMonitor;
    }

    /**
     * @return the http server request monitor
     */
    public IResourceManagedMonitor getHTTPRequestMonitor() {
        IResourceManagedMonitor monitor = httpServerRequestMonitorRef.get();

        if (monitor == null) {
            // The cache and request monitors use their own classes, not the default configuration
            // built from properties.
            monitor = new RequestManagedMonitor("Request"); //$NON-NLS-1$
            if (!httpServerRequestMonitorRef.compareAndSet(null, monitor)) {
                // recurse if someone beat us
                return getHTTPRequestMonitor();
            }
        }
        return monitor;

    }

    /**
     * @return the service request monitor
     */
    public IResourceManagedMonitor getServiceMonitor() {
        IResourceManagedMonitor serviceMonitor = serviceMonitorRef.get();
        if (serviceMonitor == null) {
            serviceMonitor = createDefaultResourceManagedMonitor("Service", //$NON-NLS-1$
                createDefaultMonitorConfiguration(
                    "com.ibm.team.server.monitoring.serviceMonitor.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.serviceMonitor.threshold", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.prototype.enabled", //$NON-NLS-1$
                    "com.ibm.team.server.monitoring.serviceMonitor.rollup.enabled")); //$NON-NLS-1$
            if (!serviceMonitorRef.compareAndSet(null, serviceMonitor)) {
                // recurse if someone beat us
                return getServiceMonitor();
            }
        }
        return serviceMonitor;
    }

    /**
     * @return The system monitor.
     */
    public IManagedMonitor getSystemMonitor() {
        IManagedMonitor systemMonitor = sysMonitorRef.get();
        if (systemMonitor == null) {
            // The system monitor is a plain SimpleManagedMonitor. It has no rollup and no
            // configuration, only its type "Application".
            systemMonitor = new SimpleManagedMonitor("Application"); //$NON-NLS-1$
            if (!sysMonitorRef.compareAndSet(null, systemMonitor)) {
                // recurse if someone beat us
                return getSystemMonitor();
            }
        }
        return systemMonitor;
    }

    /**
     * @return the scenario monitor that keeps track the currently active scenarios.
     */
    public IScenarioManagedMonitor getScenarioMonitor() {
        IScenarioManagedMonitor monitor = scenarioMonitorRef.get();

        if (monitor == null) {
            // Unlike the other monitors, the scenario monitor takes no type name argument here.
            monitor = new ScenarioManagedMonitor();
            if (!scenarioMonitorRef.compareAndSet(null, monitor)) {
                // recurse if someone beat us
                return getScenarioMonitor();
            }
        }
        return monitor;
    }

    /**
     * Create an appropriate configuration object for a monitor.
     * 
     * @param enableProperty The name of the property determining whether monitoring is enabled.
     * @param thresholdProperty The name of the property determining the threshold at which problems
     *            are generated.
     * @param prototypeProperty The name of the prototype property; not used by the configuration
     * @param rollupEnableProperty The name of the property determining whether rollup data is reported
     * @return The fully intialized configuration object
     */
    private IResourceManagedMonitorConfiguration createDefaultMonitorConfiguration(
        String enableProperty, String thresholdProperty, String prototypeProperty,
        String rollupEnableProperty) {
        // prototypeProperty is never used. Only the enable, threshold and rollup property names
        // reach the configuration.
        return new ResourceManagedMonitorConfiguration(enableProperty, thresholdProperty,
            rollupEnableProperty);
    }

    /**
     * @return a collection of the top level monitors
     */
    public Collection<IManagedMonitor> allMonitors() {
        // Each getter creates its monitor on first use, so this call creates every listed monitor.
        // The list is new on each call, so changing it does not affect the factory.
        List<IManagedMonitor> monitors = new ArrayList<IManagedMonitor>();
        monitors.add(getCacheMonitor());
        monitors.add(getDBConnectionPoolMonitor());
        monitors.add(getDBStatementMonitor());
        monitors.add(getHTTPClientMonitor());
        monitors.add(getHTTPRequestMonitor());
        monitors.add(getJenaMonitor());
        monitors.add(getServiceMonitor());
        monitors.add(getSystemMonitor());
        monitors.add(getAsynchTaskMonitor());
        return monitors;
    }

}
