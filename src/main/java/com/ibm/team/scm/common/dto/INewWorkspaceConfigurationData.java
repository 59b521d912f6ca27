package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceConnection.getNewWorkspaceConfigurationData: what a stream proposes
 * for a new workspace made from it.
 */
public interface INewWorkspaceConfigurationData {

	/**
	 * @return the proposed name of the new workspace
	 */
	String getProposedName();

	/**
	 * @return the proposed read scope of the new workspace, or null
	 */
	IReadScope getReadScope();
}
