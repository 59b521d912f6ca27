// Stand-in for WebSphere eXtreme Scale's grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A client's connection to a catalog service.
 */
public interface ClientClusterContext {
}
