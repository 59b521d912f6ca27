package com.ibm.team.scm.common.dto;

/**
 * The result of IScmService.prepareAcceptCombinedUpdateReport: what accepting the changes of
 * another workspace would do, and how the two workspaces compare.
 */
public interface IAcceptCombinedUpdateReport {

	/**
	 * @return how the histories of the two workspaces compare
	 */
	IChangeHistorySyncReport getSyncReport();

	/**
	 * @return the changes (and conflicts) that accepting would make
	 */
	IUpdateReport getUpdateReport();
}
