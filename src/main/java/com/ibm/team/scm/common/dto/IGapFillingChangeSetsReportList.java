package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceConnection.findChangeSetsToAcceptToFillGap in the scm client.
 */
public interface IGapFillingChangeSetsReportList {
}
