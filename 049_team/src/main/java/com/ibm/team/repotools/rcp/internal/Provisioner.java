/*
 * Installs from a profile through an IProvisionService, logging the profile name at info level
 * and, while the install runs, logging each bundle event at debug level. A bundle listener is
 * added to the Activator's bundle context before the install and removed in a finally block
 * afterwards, so it is gone even if the install throws. A successful install is followed by a
 * pause whose length comes from a system property, defaulting to 10000 ms.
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

	private static final String NLS_PROVISIONING_USING = "_NoId.Provisioner.ProvisioningUsing";

	/**
	 * System property holding the post-provision pause in milliseconds; its value is parsed as an
	 * int.
	 */
	private static final String SLEEP_AFTER_PROVISION_PROPERTY =
		"com.ibm.team.repotools.rcp.provision.sleep.ms";

	private IProvisionService provisionService;

	/**
	 * Rejects a null service up front so provision() can call it without a check.
	 */
	Provisioner(IProvisionService provisionService) {
		if (provisionService == null) {
			throw new IllegalArgumentException("provisionService must not be null");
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
		return this.provisionService;
	}

	/**
	 * Logs a line such as "The bundle x is STARTED." for every event received while the listener
	 * is hooked up.
	 */
	private void handleBundleChanged(BundleEvent event) {
		Bundle bundle = event.getBundle();
		String symbolicName = bundle.getSymbolicName();

		int type = event.getType();
		String state = toBundleEventTypeString(type);

		final String pattern = "The bundle {0} is {1}.";
		String message = NLS.bind(pattern, new Object[] { symbolicName, state });
		RepositoryToolsApplication.logDebug(message);
	}

	private BundleListener hookupBundleListener() {
		BundleListener listener = createBundleListener();
		// Activator.getBundleContext() is null outside the activator's start/stop window, so this
		// must only run while the bundle is started.
		BundleContext context = Activator.getBundleContext();
		context.addBundleListener(listener);
		return listener;
	}

	/**
	 * Returns whatever the provision service reports, after the post-success pause when there is
	 * one.
	 */
	boolean installFromProfile(String filename) {
		if (filename == null) {
			throw new IllegalArgumentException("filename must not be null");
		}

		logProvisioningUsingInfo(filename);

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
		boolean success = service.installFromProfile(filename);
		if (success) {
			/*
			 * After a successful provision, pause for a configurable time
			 * (see SLEEP_AFTER_PROVISION_PROPERTY) before returning.
			 */
			sleepAfterProvisioning();
		}
		return success;
	}

	private void logProvisioningUsingInfo(String filename) {
		String pattern = Messages.getString(NLS_PROVISIONING_USING);
		String message = NLS.bind(pattern, new Object[] { filename });
		RepositoryToolsApplication.logInfo(message);
	}

	private void setProvisionService(IProvisionService provisionService) {
		this.provisionService = provisionService;
	}

	private void sleepAfterProvisioning() {
		final int defaultSleepDurationMs = 10000;
		String sleepDurationMsValue = System.getProperty(
				SLEEP_AFTER_PROVISION_PROPERTY,
				String.valueOf(defaultSleepDurationMs));

		// A value that is not an integer, such as "abc", is logged as an error and replaced by the
		// 10000 ms default.
		int sleepDurationMs;
		try {
			sleepDurationMs = Integer.parseInt(sleepDurationMsValue);
		} catch (NumberFormatException exception) {
			String pattern = "The {0} value {1} is not an integer.  Using the default duration of {2} ms.";
			String message = NLS.bind(pattern, new Object[] { SLEEP_AFTER_PROVISION_PROPERTY, sleepDurationMsValue, defaultSleepDurationMs });
			RepositoryToolsApplication.logError(message, exception);

			sleepDurationMs = defaultSleepDurationMs;
		}

		try {
			Thread.sleep(sleepDurationMs);
		} catch (InterruptedException exception) {
			String error = "Interrupted from sleep.";
			RepositoryToolsApplication.logError(error, exception);
		}
	}

	private String toBundleEventTypeString(int type) {
		switch (type) {
		case BundleEvent.INSTALLED:
			return "INSTALLED";
		case BundleEvent.RESOLVED:
			return "RESOLVED";
		case BundleEvent.LAZY_ACTIVATION:
			return "LAZY_ACTIVATION";
		case BundleEvent.STARTING:
			return "STARTING";
		case BundleEvent.STARTED:
			return "STARTED";
		case BundleEvent.STOPPING:
			return "STOPPING";
		case BundleEvent.STOPPED:
			return "STOPPED";
		case BundleEvent.UPDATED:
			return "UPDATED";
		case BundleEvent.UNRESOLVED:
			return "UNRESOLVED";
		case BundleEvent.UNINSTALLED:
			return "UNINSTALLED";
		// Event types not listed above map to "<unknown>" so the debug message is still built.
		default:
			return "<unknown>";
		}
	}

	private void unhookBundleListener(BundleListener listener) {
		BundleContext context = Activator.getBundleContext();
		context.removeBundleListener(listener);
	}
}
