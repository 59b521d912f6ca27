// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.internal.equinox.console.cmdprov.bundle;

import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;
import org.eclipse.soda.sat.core.internal.framework.BundleActivationManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the toolkit's command for the Equinox console: "sat" lists the running activation
 * managers with the services they import (and which are still missing) and export.
 */
public class Activator implements BundleActivator {

	private ServiceRegistration<?> registration;

	public void start(BundleContext context) throws Exception {
		registration = context.registerService(CommandProvider.class.getName(), new SatCommandProvider(), null);
	}

	public void stop(BundleContext context) throws Exception {
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}

	/**
	 * The console command.
	 */
	public static class SatCommandProvider implements CommandProvider {

		public String getHelp() {
			return "---Service Activator Toolkit---\n\tsat - list the activation managers and their services\n"; //$NON-NLS-1$
		}

		public void _sat(CommandInterpreter interpreter) {
			List<BundleActivationManager> managers = BundleActivationManager.getStartedManagers();
			interpreter.println(managers.size() + " activation manager(s)"); //$NON-NLS-1$
			for (BundleActivationManager manager : managers) {
				IBundleActivationManagerOwner owner = manager.getOwner();
				if (owner == null) {
					continue;
				}
				interpreter.println(manager.getId());
				interpreter.println("  imports: " + Arrays.toString(owner.getImportedServiceNames())); //$NON-NLS-1$
				interpreter.println("  missing: " + Arrays.toString(manager.getUnacquiredImportedServiceNames())); //$NON-NLS-1$
				interpreter.println("  optional imports: " + Arrays.toString(owner.getOptionalImportedServiceNames())); //$NON-NLS-1$
				interpreter.println("  optional missing: " + Arrays.toString(manager.getUnacquiredOptionalImportedServiceNames())); //$NON-NLS-1$
				interpreter.println("  exports: " + manager.getExportedServices().keySet()); //$NON-NLS-1$
			}
		}
	}
}
