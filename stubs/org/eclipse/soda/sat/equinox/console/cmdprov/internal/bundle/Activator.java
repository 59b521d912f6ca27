// Stand-in for the Service Activator Toolkit's Equinox console command provider
// (SAT, org.eclipse.soda.sat.equinox.console.cmdprov; no registry serves it).
package org.eclipse.soda.sat.equinox.console.cmdprov.internal.bundle;

/**
 * The toolkit's console command provider under the package name that this version of the
 * repository service starts it by: the same as
 * {@link org.eclipse.soda.sat.internal.equinox.console.cmdprov.bundle.Activator}.
 */
public class Activator extends org.eclipse.soda.sat.internal.equinox.console.cmdprov.bundle.Activator {
}
