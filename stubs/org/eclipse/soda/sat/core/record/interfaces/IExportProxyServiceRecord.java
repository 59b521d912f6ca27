// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.record.interfaces;

/**
 * A service that is registered as a proxy, which creates the real service when it is first
 * called.
 */
public interface IExportProxyServiceRecord extends IExportServiceRecord {
	// only the type is used
}
