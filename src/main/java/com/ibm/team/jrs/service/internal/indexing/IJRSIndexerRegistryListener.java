/*
 * An empty interface with no methods or constants to implement.
 */
package com.ibm.team.jrs.service.internal.indexing;

public interface IJRSIndexerRegistryListener
{}
