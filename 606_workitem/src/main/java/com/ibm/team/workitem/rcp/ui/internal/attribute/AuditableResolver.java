/*
 * Resolves auditable handles into full items through the work item client library of one team
 * repository. It fills in a full item profile when none is given, and it logs repository failures
 * and returns null instead of throwing.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;

public class AuditableResolver implements IAuditableResolver {

    private ITeamRepository fTeamRepository;

    public AuditableResolver(ITeamRepository teamRepository) {
        this.fTeamRepository = teamRepository;
    }
    
    public Object resolve(IAuditableHandle auitable, ItemProfile profile, IProgressMonitor monitor) {
        try {
            // A null profile defaults to the full profile for the handle's item type, so every
            // property is fetched.
            if (profile == null)
                profile = ItemProfile.createFullProfile(auitable.getItemType());
            IAuditableClient auditableService = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
            return auditableService.resolveAuditable(auitable, profile, monitor);
        } catch (TeamRepositoryException e) {
            WorkItemRCPUIPlugin.getDefault().log(Messages.AuditableResolver_ERROR_RESOLVING_ITEM, e);
            return null;
        }
    }


    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

}
