package com.ibm.team.scm.common.internal.dto2;

/**
 * The result of IWorkspaceManager.getIncomingOSLCLinks in the scm client.
 */
public interface IncomingLinkDTO {
}
