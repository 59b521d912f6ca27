package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceConfiguration.fetchAncestorsByName in the scm client.
 */
public interface IComponentizedAncestorList {
}
