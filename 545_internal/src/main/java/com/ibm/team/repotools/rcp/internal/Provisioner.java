/*
 * Installs provisioned content from a profile file through the provision service given to the
 * constructor. For the length of each install, a bundle listener is registered on the bundle
 * context held by Activator, so each bundle event during provisioning is logged at debug level.
 * The listener is removed in a finally block, so it never outlives the call, even when
 * provisioning throws. installFromProfile therefore needs Activator.start to have run, and stop
 * not to have run yet, because the context is read from Activator each time.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * Performs the provisioning tasks.
 * 
 */
class Provisioner {

    private static final String NLS_PROVISIONING_USING = "Provisioner.ProvisioningUsing"; //$NON-NLS-1$

    private IProvisionService provisionService;

    /**
     * Rejects a null service up front, so provision can call it without a check.
     */
    Provisioner(IProvisionService provisionService) {
	super();
	if (provisionService == null) {
	    throw new IllegalArgumentException(
		    "provisionService must not be null"); //$NON-NLS-1$
	}
	setProvisionService(provisionService);
    }

    private BundleListener createBundleListener() {
	return new BundleListener() {
	    @Override
	    public void bundleChanged(BundleEvent event) {
		handleBundleChanged(event);
	    }
	};
    }

    private IProvisionService getProvisionService() {
	return provisionService;
    }

    private void handleBundleChanged(BundleEvent event) {
	Bundle bundle = event.getBundle();
	String symbolicName = bundle.getSymbolicName();
	int type = event.getType();
	// An event type outside the known constants produces "<unknown>" rather than failing.
	String state = toBundleEventTypeString(type);
	String pattern = "The bundle {0} is {1}."; //$NON-NLS-1$
	// The message names the bundle's symbolic name and the event state, for example "STARTED".
	String message = NLS.bind(pattern, symbolicName, new Object[] { state });
	RepositoryToolsApplication.logDebug(message);
    }

    private BundleListener hookupBundleListener() {
	BundleListener listener = createBundleListener();
	BundleContext context = Activator.getBundleContext();
	context.addBundleListener(listener);
	return listener;
    }

    /**
     * Install the provisioned contents indicated by the specified profile
     * file.
     * 
     * @param filename
     *            the name of the profile file to install
     * @return <code>true</code> if the provision service reported success;
     *         <code>false</code> otherwise
     */
    boolean installFromProfile(String filename) {
	if (filename == null) {
	    throw new IllegalArgumentException("filename must not be null"); //$NON-NLS-1$
	}
	logProvisioningUsingInfo(filename);
	// The listener is registered before provisioning starts, so bundle events raised during the
	// install are captured.
	BundleListener listener = hookupBundleListener();
	boolean success;
	try {
	    success = provision(filename);
	} finally {
	    unhookBundleListener(listener);
	}
	return success;
    }

    private boolean provision(String filename) {
	IProvisionService service = getProvisionService();
	// The boolean result of the service is returned unchanged as the success flag.
	return service.installFromProfile(filename);
    }

    private void logProvisioningUsingInfo(String filename) {
	// If the key is missing from the resource bundle, the pattern becomes
	// "!Provisioner.ProvisioningUsing!".
	String pattern = Messages.getString(NLS_PROVISIONING_USING);
	String message = NLS.bind(pattern, filename, new Object[0]);
	RepositoryToolsApplication.logInfo(message);
    }

    private void setProvisionService(IProvisionService provisionService) {
	this.provisionService = provisionService;
    }

    private String toBundleEventTypeString(int type) {
	switch (type) {
	case BundleEvent.INSTALLED:
	    return "INSTALLED"; //$NON-NLS-1$
	case BundleEvent.RESOLVED:
	    return "RESOLVED"; //$NON-NLS-1$
	case BundleEvent.LAZY_ACTIVATION:
	    return "LAZY_ACTIVATION"; //$NON-NLS-1$
	case BundleEvent.STARTING:
	    return "STARTING"; //$NON-NLS-1$
	case BundleEvent.STARTED:
	    return "STARTED"; //$NON-NLS-1$
	case BundleEvent.STOPPING:
	    return "STOPPING"; //$NON-NLS-1$
	case BundleEvent.STOPPED:
	    return "STOPPED"; //$NON-NLS-1$
	case BundleEvent.UPDATED:
	    return "UPDATED"; //$NON-NLS-1$
	case BundleEvent.UNINSTALLED:
	    return "UNINSTALLED"; //$NON-NLS-1$
	case BundleEvent.UNRESOLVED:
	    return "UNRESOLVED"; //$NON-NLS-1$
	default:
	    return "<unknown>"; //$NON-NLS-1$
	}
    }

    private void unhookBundleListener(BundleListener listener) {
	// The context is fetched again from Activator, so it must still be the one the listener was
	// added to.
	BundleContext context = Activator.getBundleContext();
	context.removeBundleListener(listener);
    }

}
