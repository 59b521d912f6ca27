package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceConnection.getNewWorkspaceConfigurationData in the scm client.
 */
public interface INewWorkspaceConfigurationData {
}
