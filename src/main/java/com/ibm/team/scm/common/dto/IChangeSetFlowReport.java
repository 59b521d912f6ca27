package com.ibm.team.scm.common.dto;

/**
 * The result of IFlowNodeConnection.findChangeSetsInFlows in the scm client.
 */
public interface IChangeSetFlowReport {
}
