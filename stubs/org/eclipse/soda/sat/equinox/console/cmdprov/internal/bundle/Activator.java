// Stand-in for the Service Activator Toolkit's Equinox console command provider
// (SAT, org.eclipse.soda.sat.equinox.console.cmdprov; no registry serves it).
package org.eclipse.soda.sat.equinox.console.cmdprov.internal.bundle;

import java.util.Map;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.eclipse.soda.sat.core.internal.framework.BundleActivationManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers, while started, a console command provider with one command, "sat", that lists the
 * toolkit's started activation managers: for each, its bundle, the required and optional
 * imported services it still waits for, and the services it exports.
 */
public class Activator implements BundleActivator {

	private ServiceRegistration<CommandProvider> registration;

	public void start(BundleContext context) throws Exception {
		registration = context.registerService(CommandProvider.class, new SatCommandProvider(), null);
	}

	public void stop(BundleContext context) throws Exception {
		if (registration != null) {
			try {
				registration.unregister();
			} catch (IllegalStateException e) {
				// already unregistered with its bundle
			}
			registration = null;
		}
	}

	/**
	 * The console's commands are the public methods named "_" and the command.
	 */
	public static final class SatCommandProvider implements CommandProvider {

		public void _sat(CommandInterpreter interpreter) {
			for (BundleActivationManager manager : BundleActivationManager.getStartedManagers()) {
				interpreter.println(manager.getId() + " (" + (manager.getBundle() == null ? null : manager.getBundle().getSymbolicName()) + ')'); //$NON-NLS-1$
				for (String name : manager.getUnacquiredImportedServiceNames()) {
					interpreter.println("  waits for " + name); //$NON-NLS-1$
				}
				for (String name : manager.getUnacquiredOptionalImportedServiceNames()) {
					interpreter.println("  waits for optional " + name); //$NON-NLS-1$
				}
				for (Map.Entry<String, Object> entry : manager.getExportedServices().entrySet()) {
					interpreter.println("  exports " + entry.getKey()); //$NON-NLS-1$
				}
			}
		}

		public String getHelp() {
			return "---Service Activator Toolkit---\n\tsat - list the started activation managers, the services they wait for and the services they export\n"; //$NON-NLS-1$
		}
	}
}
