/*
 * Supplies the generic connection framework with service-backed connections, building a new
 * ServiceConnection for each request.
 */
package com.ibm.team.reports.service.oda.internal;

import com.ibm.team.reports.common.oda.generic.AbstractConnectionFactory;
import com.ibm.team.reports.common.oda.generic.GenericConnection;

public class ServiceConnectionFactory extends AbstractConnectionFactory {

    /**
     * Nothing is cached, so every call returns a separate, unshared connection object.
     */
    public GenericConnection createConnection() {
        return new ServiceConnection();
    }
}
