/*
 * Installs bundles from a profile file through the provision service and logs each bundle event as
 * debug output while the install runs. installFromProfile adds a bundle listener on the context
 * stored by Activator, then calls the service. It removes the listener in a finally block, so the
 * listener only lives for that call. After a successful install it sleeps for a duration read from
 * a system property. Activator must have started first, because both adding and removing the
 * listener go through its stored context.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

class Provisioner {
    private static final String NLS_PROVISIONING_USING = "_NoId.Provisioner.ProvisioningUsing";//$NON-NLS-1$

    private static final String SLEEP_AFTER_PROVISION_PROPERTY = "com.ibm.team.repotools.rcp.provision.sleep.ms";//$NON-NLS-1$

    /**
     * Set once in the constructor and never null.
     */
    private IProvisionService provisionService;

    Provisioner(IProvisionService provisionService) {
        // Rejected here so that provision can call the service without a null check.
        if (provisionService == null) {
            throw new IllegalArgumentException("provisionService must not be null");//$NON-NLS-1$
        }
        setProvisionService(provisionService);
    }

    private BundleListener createBundleListener() {
        return new BundleListener() {
            public void bundleChanged(BundleEvent event) {
                handleBundleChanged(event);
            }
        };
    }

    private IProvisionService getProvisionService() {
        return provisionService;
    }

    /**
     * Turns each bundle event into a debug line. For example, a started bundle a.b gives "The
     * bundle a.b is STARTED."
     */
    private void handleBundleChanged(BundleEvent event) {
        Bundle bundle = event.getBundle();
        String symbolicName = bundle.getSymbolicName();
        int type = event.getType();
        String state = toBundleEventTypeString(type);
        String pattern = "The bundle {0} is {1}.";//$NON-NLS-1$
        String message = NLS.bind(pattern, symbolicName, state);
        RepositoryToolsApplication.logDebug(message);
    }

    private BundleListener hookupBundleListener() {
        BundleListener listener = createBundleListener();
        BundleContext context = Activator.getBundleContext();
        // Throws NullPointerException if Activator has not started or has already stopped, since
        // the context is then null.
        context.addBundleListener(listener);
        return listener;
    }

    boolean installFromProfile(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("filename must not be null");//$NON-NLS-1$
        }
        logProvisioningUsingInfo(filename);
        BundleListener listener = hookupBundleListener();
        boolean success;
        // The finally block removes the listener even if the service throws, so a failed install
        // leaves no listener registered.
        try {
            success = provision(filename);
        } finally {
            unhookBundleListener(listener);
        }
        return success;
    }

    private boolean provision(String filename) {
        IProvisionService service = getProvisionService();
        // Only a true result triggers the wait. A false result returns at once without sleeping.
        boolean success = service.installFromProfile(filename);
        if (success) {
            sleepAfterProvisioning();
        }
        return success;
    }

    private void logProvisioningUsingInfo(String filename) {
        String pattern = Messages.getString(NLS_PROVISIONING_USING);
        String message = NLS.bind(pattern, filename);
        RepositoryToolsApplication.logInfo(message);
    }

    private void setProvisionService(IProvisionService provisionService) {
        this.provisionService = provisionService;
    }

    private void sleepAfterProvisioning() {
        // 10000 ms, that is, 10 seconds.
        int defaultSleepDurationMs = 10000;
        // An unset property yields the default as text: "10000" parses to 10000 ms. Setting "5000"
        // gives a 5 second wait.
        String sleepDurationMsValue = System.getProperty(SLEEP_AFTER_PROVISION_PROPERTY, String.valueOf(defaultSleepDurationMs));
        int sleepDurationMs;
        try {
            sleepDurationMs = Integer.parseInt(sleepDurationMsValue);
        } catch (NumberFormatException exception) {
            String pattern = "The {0} value {1} is not an integer.  Using the default duration of {2} ms.";//$NON-NLS-1$
            String message = NLS.bind(pattern, SLEEP_AFTER_PROVISION_PROPERTY, sleepDurationMsValue, defaultSleepDurationMs);
            RepositoryToolsApplication.logError(message, exception);
            sleepDurationMs = defaultSleepDurationMs;
        }
        try {
            Thread.sleep(sleepDurationMs);
        } catch (InterruptedException exception) {
            String error = "Interrupted from sleep."; //$NON-NLS-1$
            RepositoryToolsApplication.logError(error, exception);
        }
    }

    /**
     * Maps an event type constant to its name for the debug message. Any other value prints
     * "<unknown>".
     */
    private String toBundleEventTypeString(int type) {
        String state;
        switch (type) {
        case BundleEvent.INSTALLED:
            state = "INSTALLED"; //$NON-NLS-1$
            break;
        case BundleEvent.LAZY_ACTIVATION:
            state = "LAZY_ACTIVATION"; //$NON-NLS-1$
            break;
        case BundleEvent.RESOLVED:
            state = "RESOLVED"; //$NON-NLS-1$
            break;
        case BundleEvent.STARTED:
            state = "STARTED"; //$NON-NLS-1$
            break;
        case BundleEvent.STARTING:
            state = "STARTING"; //$NON-NLS-1$
            break;
        case BundleEvent.STOPPED:
            state = "STOPPED"; //$NON-NLS-1$
            break;
        case BundleEvent.STOPPING:
            state = "STOPPING"; //$NON-NLS-1$
            break;
        case BundleEvent.UNINSTALLED:
            state = "UNINSTALLED"; //$NON-NLS-1$
            break;
        case BundleEvent.UNRESOLVED:
            state = "UNRESOLVED"; //$NON-NLS-1$
            break;
        case BundleEvent.UPDATED:
            state = "UPDATED"; //$NON-NLS-1$
            break;
        default:
            state = "<unknown>"; //$NON-NLS-1$
            break;
        }
        return state;
    }

    /**
     * Reads the context again at removal time, so it needs the same non-null context that adding
     * the listener did.
     */
    private void unhookBundleListener(BundleListener listener) {
        BundleContext context = Activator.getBundleContext();
        context.removeBundleListener(listener);
    }
}
