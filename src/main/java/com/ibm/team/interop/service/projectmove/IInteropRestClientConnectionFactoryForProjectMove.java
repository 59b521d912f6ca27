/*
 * Exposes one shared factory instance whose getConnection builds a REST client for a target
 * repository URL, reaching that server through the given accessor.
 */
package com.ibm.team.interop.service.projectmove;

import com.ibm.team.projectmove.util.TargetServerAccessor;

/**
 * Factory to get rest clients
 */
public interface IInteropRestClientConnectionFactoryForProjectMove {
    static IInteropRestClientConnectionFactoryForProjectMove CONNECTION_FACTORY = new InteropRestClientConnectorFactoryForProjectMove();

    IInteropRestClientForProjectMove getConnection(String targetURL, TargetServerAccessor targetServerAccessor);
}
