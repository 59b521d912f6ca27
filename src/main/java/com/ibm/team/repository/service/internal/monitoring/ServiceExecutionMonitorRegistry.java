/*
 * Loads service execution monitors from the repository plug-in's extension point and calls them
 * around service method invocations. Created monitors are kept in a copy-on-write list, and
 * removed extensions take their monitor out of it. sendPreInvoke calls each monitor's preInvoke
 * and links the results into a MonitorState chain. sendPostInvoke walks that chain, so callers
 * must pass the exact value sendPreInvoke returned. Monitor failures are logged and do not stop
 * the other monitors, except for ThreadDeath.
 */
package com.ibm.team.repository.service.internal.monitoring;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class ServiceExecutionMonitorRegistry extends ExtensionRegistryReader<AbstractServiceExecutionMonitor> implements
        IServiceExecutionMonitorRegistry<ServiceExecutionMonitorRegistry.MonitorState> {
    /**
     * An immutable singly linked node. Its tail is the node built just before it, so the head
     * belongs to the last monitor whose preInvoke succeeded.
     */
    public static final class MonitorState {
        private final AbstractServiceExecutionMonitor monitor;
        private final Object state;
        private final MonitorState tail;
        MonitorState(AbstractServiceExecutionMonitor monitor, Object state, MonitorState tail) {
            this.monitor = monitor;
            this.state = state;
            this.tail = tail;
        }
        AbstractServiceExecutionMonitor getMonitor() {
            return monitor;
        }
        MonitorState getTail() {
            return tail;
        }
        Object getState() {
            return state;
        }
    }

    private static final String ELEMENT_EXECUTION_MONITOR = "serviceExecutionMonitor"; //$NON-NLS-N$

    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-N$

    private static final String ATTRIBUTE_ERROR_LEVEL = "errorLevel"; //$NON-NLS-N$

    private static final String ERROR_LEVEL_INFO = "info"; //$NON-NLS-N$

    private static final String ERROR_LEVEL_DEBUG = "debug"; //$NON-NLS-N$

    protected static Log log = LogFactory.getLog(ServiceExecutionMonitorRegistry.class);

    /**
     * Created when the class is initialized, so the constructor's bundle lookup and start() run at
     * that point.
     */
    public static IServiceExecutionMonitorRegistry<? extends Object> INSTANCE = new ServiceExecutionMonitorRegistry();

    private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-N$

    private static final String EXTENSION_POINT_ID = "internalServiceExecutionMonitor"; //$NON-NLS-N$

    /**
     * Iteration works over a snapshot, so monitors added or removed during sendPreInvoke do not
     * disturb the loop in progress.
     */
    private List<AbstractServiceExecutionMonitor> monitors = new CopyOnWriteArrayList<AbstractServiceExecutionMonitor>();

    protected ServiceExecutionMonitorRegistry() {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);

        // If no bundle with this id is found, no listener is registered and stop() is never
        // triggered from here.
        Bundle b = Platform.getBundle(REPO_PLUGIN_ID);
        if (b != null) {
            b.getBundleContext().addBundleListener(new BundleListener() {

                public void bundleChanged(BundleEvent event) {
                    // Only a STOPPED event for this same bundle triggers stop(). Events for other
                    // bundles are ignored.
                    if (event.getType() == BundleEvent.STOPPED && ((Object) event.getBundle()).equals(b)) {
                        stop();
                    }
                }

            });
        }
        start();
    }

    @Override
    protected AbstractServiceExecutionMonitor handleExtensionAdded(IConfigurationElement element) {
        // Elements with any other name are rejected before the class attribute is read.
        if (!element.getName().equals(ELEMENT_EXECUTION_MONITOR)) {
            throw new IllegalArgumentException(NLS.bind(
                    "The configuration element was not named \"{0}\" as expected", ELEMENT_EXECUTION_MONITOR)); //$NON-NLS-N$
        }
        String monitorClass = element.getAttribute(ATTRIBUTE_CLASS);
        if (monitorClass == null) {
            throw new IllegalArgumentException(NLS.bind(
                    "The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_CLASS)); //$NON-NLS-N$
        }
        try {
            AbstractServiceExecutionMonitor monitor = (AbstractServiceExecutionMonitor) element
                    .createExecutableExtension(ATTRIBUTE_CLASS);
            monitors.add(monitor);
            return monitor;
        } catch (CoreException e) {
            // The message and exception are always logged at debug first. With errorLevel "info"
            // (case-insensitive), the message is logged again at debug and null is returned. With
            // "debug", null is returned silently. With any other or missing value, a warning is
            // logged and the error is thrown. A null return means nothing is added to the monitors
            // list.
            String message = NLS.bind(Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToCreateMonitor"), monitorClass); //$NON-NLS-N$
            log.debug(message, e);
            if (ERROR_LEVEL_INFO.equalsIgnoreCase(element.getAttribute(ATTRIBUTE_ERROR_LEVEL))) {
                log.debug(message);
                return null;
            }
            if (ERROR_LEVEL_DEBUG.equalsIgnoreCase(element.getAttribute(ATTRIBUTE_ERROR_LEVEL))) {
                return null;
            }
            log.warn(message);
            throw new IllegalArgumentException(message, e);
        }

    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, AbstractServiceExecutionMonitor monitor)
            throws Exception {
        // A null monitor comes from a creation failure that errorLevel allowed, so there is
        // nothing to remove.
        if (monitor == null)
            return;
        monitors.remove(monitor);
    }

    public MonitorState sendPreInvoke(Object service, Method method, Object[] arguments) {
        // Stays null when there are no monitors or every preInvoke throws. In that case
        // sendPostInvoke does nothing.
        MonitorState state = null;
        for (AbstractServiceExecutionMonitor monitor : monitors) {
            try {
                Object result = monitor.preInvoke(service, method, arguments);
                // Prepending reverses the order: with monitors A then B, the chain is B→A, so
                // postInvoke runs for B before A.
                state = new MonitorState(monitor, result, state);
            } catch (ThreadDeath e) {
                throw e;
            } catch (Throwable t) {
                log.error(Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToExecutePreInvoke"), t); //$NON-NLS-N$
            }
        }
        return state;
    }

    public void sendPostInvoke(MonitorState state, Object service, Method method, Object[] arguments, Throwable error) {
        while (state != null) {
            AbstractServiceExecutionMonitor monitor = state.getMonitor();
            Object monitorState = state.getState();
            try {
                monitor.postInvoke(monitorState, service, method, arguments, error);
            } catch (ThreadDeath e) {
                throw e;
            } catch (Throwable t) {
                // A message supplied by the monitor is preferred. The generic server string is
                // used only when the monitor returns null.
                String message = monitor.getPostInvokeFailureMessage();
                if (message == null) {
                    message = Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToExecutePostInvoke"); //$NON-NLS-N$
                }
                log.error(message, t);
            }
            state = state.getTail();
        }
    }

}
