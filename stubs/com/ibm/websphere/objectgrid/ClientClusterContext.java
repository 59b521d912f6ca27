// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A client's connection to a catalog service.
 */
public interface ClientClusterContext {
}
