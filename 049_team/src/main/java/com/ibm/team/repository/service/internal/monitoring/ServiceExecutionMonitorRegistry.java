/*
 * Keeps a live list of service execution monitors contributed through an extension point and
 * passes each service call out to them. Monitors are created from configuration elements as
 * extensions are added and are dropped when removed. Around a call, sendPreInvoke collects each
 * monitor's per-call value into a map, and that map must be passed to sendPostInvoke afterwards so
 * each monitor gets back its own value. A monitor that throws is logged and stops neither the call
 * nor the other monitors. The registry starts in its constructor and stops when its bundle stops.
 */
package com.ibm.team.repository.service.internal.monitoring;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class ServiceExecutionMonitorRegistry extends ExtensionRegistryReader<AbstractServiceExecutionMonitor> implements IServiceExecutionMonitorRegistry<Map<AbstractServiceExecutionMonitor, Object>> {

    protected static Log log = LogFactory.getLog(ServiceExecutionMonitorRegistry.class);

    private static final String ELEMENT_EXECUTION_MONITOR = "serviceExecutionMonitor"; //$NON-NLS-1$
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    private static final String ATTRIBUTE_ERROR_LEVEL = "errorLevel"; //$NON-NLS-1$
    private static final String ERROR_LEVEL_INFO = "info"; //$NON-NLS-1$

    /**
     * Creating the shared instance at class load also starts extension reading at that point.
     */
    public static IServiceExecutionMonitorRegistry<? extends Object> INSTANCE = new ServiceExecutionMonitorRegistry();

    private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service";
    private static final String EXTENSION_POINT_ID = "internalServiceExecutionMonitor";

    /**
     * Copy-on-write lets sendPreInvoke iterate a snapshot while extensions are added or removed on
     * other threads.
     */
    private List<AbstractServiceExecutionMonitor> monitors;

    protected ServiceExecutionMonitorRegistry() {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
        this.monitors = new CopyOnWriteArrayList<AbstractServiceExecutionMonitor>();

        // Stop registry when bundle stops
        Bundle b = Platform.getBundle("com.ibm.team.repository.service"); //$NON-NLS-1$
        // When the bundle cannot be found, no stop listener is registered.
        if (b != null)
        {
            b.getBundleContext().addBundleListener(new BundleListener() {
                @Override
				public void bundleChanged(BundleEvent event) {
                    // If the repo bundle is being stopped, then stop the registry
                    if (event.getType() == BundleEvent.STOPPED)
                    {
                        // Only STOPPED triggers stop; other bundle events are ignored.
                        ServiceExecutionMonitorRegistry.this.stop();
                    }
                }
            });
        }

        // Called last, after the list exists, because adding extensions writes into monitors.
        start();
    }

    @Override
    protected AbstractServiceExecutionMonitor handleExtensionAdded(IConfigurationElement element) {

        // A wrong element name or a missing class attribute is treated as a configuration error
        // and thrown.
        if (!element.getName().equals(ELEMENT_EXECUTION_MONITOR)) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was not named \"{0}\" as expected",
                    new Object[] { ELEMENT_EXECUTION_MONITOR }));
        }

        String monitorClass = element.getAttribute(ATTRIBUTE_CLASS);
        if (monitorClass == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute",
                    new Object[] { ATTRIBUTE_CLASS }));
        }

        try {
            AbstractServiceExecutionMonitor monitor = (AbstractServiceExecutionMonitor) element.createExecutableExtension(ATTRIBUTE_CLASS);
            this.monitors.add(monitor);
            return monitor;
        } catch (CoreException e) {
            String message = NLS
                    .bind(
                            Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToCreateMonitor"), new Object[] { monitorClass }); //$NON-NLS-1$
            // An errorLevel of "info", in any case, turns a creation failure into an info log and
            // skips the monitor by returning null. Any other value, or none, logs a warning and
            // throws.
            String errorLevel = element.getAttribute(ATTRIBUTE_ERROR_LEVEL);
            if (ERROR_LEVEL_INFO.equalsIgnoreCase(errorLevel)) {
                log.info(message, e);
                return null;
            }
            log.warn(message, e);
            throw new IllegalArgumentException(message, e);
        }
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, AbstractServiceExecutionMonitor monitor) throws Exception {
        // Null arrives for elements whose monitor was skipped at info level, and nothing needs
        // removing then.
        if (monitor == null) {
            return;
        }
        this.monitors.remove(monitor);
    }

    @Override
    public Map<AbstractServiceExecutionMonitor, Object> sendPreInvoke(Object service, Method method, Object[] arguments) {

        // Configure the map size based on the expected number of active monitors to avoid wasting too much space (or resizing)
        Map<AbstractServiceExecutionMonitor, Object> state = new HashMap<AbstractServiceExecutionMonitor, Object>(this.monitors
                .size());

        for (AbstractServiceExecutionMonitor monitor : this.monitors) {
            try {
                Object result = monitor.preInvoke(service, method, arguments);
                state.put(monitor, result);
            } catch (Throwable t) {
                log.error(Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToExecutePreInvoke"), t); //$NON-NLS-1$
            }
        }

        return state;
    }

    @Override
    public void sendPostInvoke(Map<AbstractServiceExecutionMonitor, Object> state, Object service, Method method, Object[] arguments,
            Throwable error) {
        // Iterates the map from sendPreInvoke rather than the live list. A monitor added between
        // the two calls is therefore not called, and one removed in between still is.
        for (Map.Entry<AbstractServiceExecutionMonitor, Object> entry : state.entrySet()) {
            try {
                entry.getKey().postInvoke(entry.getValue(), service, method, arguments, error);
            } catch (Throwable t) {
                // Prefers the monitor's own failure message and falls back to the shared message
                // when it returns null.
                String message = entry.getKey().getPostInvokeFailureMessage();
                if (message == null) {
                    message = Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToExecutePostInvoke"); //$NON-NLS-1$    
                }
                log.error(message, t);
            }
        }
    }
}
