/*
 * Link contributor contract: a settable name plus a hook that takes an auditable link, the project
 * areas being moved and a connection id, and answers with a LinkCopyStatus.
 */
package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Interface for link contributors
 */
public interface IProjectMoveLinkHandler {
    
    public void setName(String name);

    /**
     * Same signature as the source handler's preCopyLinkToTarget, so one class can implement both
     * interfaces with a single method.
     */
    public LinkCopyStatus preCopyLinkToTarget( AuditableLink auditableLink, List<IItemHandle>projectAreas, String connectionID ) throws TeamRepositoryException;

}
