// Stand-in for the triple-store query model com.ibm.tyto (no registry serves it).
package com.ibm.tyto.query.model;

/**
 * A condition that the value bound to a query node must meet.
 */
public interface NodeConstraint {
}
