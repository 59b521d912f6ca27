package com.ibm.team.scm.common.internal.dto;

/**
 * The ServiceConfigurationProvider of the scm data transfer metamodel: the configuration of a
 * component in a workspace or stream, of a baseline, or of one era of a change history. It holds
 * what a HistoryProvider holds, so the service reads the configuration's history from the same
 * provider.
 */
public interface ConfigurationProvider extends HistoryProvider, ServiceConfigurationProvider {
}
