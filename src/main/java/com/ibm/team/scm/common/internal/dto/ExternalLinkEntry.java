package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The result of IWorkspaceConnection.getLinkInfo in the scm client.
 */
public interface ExternalLinkEntry extends Virtual {
}
