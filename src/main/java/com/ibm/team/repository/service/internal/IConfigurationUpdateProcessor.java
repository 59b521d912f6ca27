/*
 * Package-private hook that applies new values to a service configuration, given every service's
 * settings keyed by string, and may throw a registry exception.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;

import java.util.Map;

interface IConfigurationUpdateProcessor {
    void processUpdate(ServiceConfiguration configuration, Map<String, String> newValues, Map<String, Map<String, String>> serviceConfigs) throws TeamServiceRegistryException;
}
