package com.ibm.team.scm.common.dto;

/**
 * The argument of IFlowNodeConnection.applyComponentOperations in the scm client.
 */
public interface ISynchronizationInfo {
}
