/*
 * Static helpers for item read permissions. fetchPermissionContext asks the workspace manager for
 * the permission context of a versionable in a component and resolves the read-context handle to a
 * full item: through the access group service when it is an access group, otherwise through the
 * item manager. getPermissionContextName turns such a context into a localized label chosen by the
 * context's type.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IAccessGroupHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ItemPermissionUtil {
    private ItemPermissionUtil() {
    }

    /**
     * @param vh
     * @param ch
     * @param repo
     * @param monitor
     * @return The read permission context of the given versionable in the given component.  The function may return <code>null</code>
     */
    public static IAuditable fetchPermissionContext(IVersionableHandle vh, IComponentHandle ch, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        // Two units of work: one for the permissions lookup and one for resolving the read
        // context.
        SubMonitor progress = SubMonitor.convert(monitor,2);
        IAuditable result = null;
        IPermissionContextProvider pc = SCMPlatform.getWorkspaceManager(repo).getPermissions(vh, ch, progress.newChild(1));
        // With no permission provider the result is null and the second unit of work is never
        // used.
        if (pc == null) {
            return result;
        }
        
        IAuditableHandle contextHandle = pc.getReadContext();
        
        if (contextHandle instanceof IAccessGroupHandle) {
            IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo.getClientLibrary(IAccessGroupClientService.class);
            // An access group is found by its group context id through the access group client
            // library, rather than fetched as an item.
            result = (IAuditable) accessGroupService.getAccessGroupForGroupContextId(contextHandle.getItemId(), progress.newChild(1));
            
        } else {
            // Any other read context handle is fetched as a complete item and cast to IAuditable.
            result = (IAuditable) repo.itemManager().fetchCompleteItem(pc.getReadContext(), IItemManager.DEFAULT, progress.newChild(1));
        }
        return result;
    }

    /**
     * The first matching type picks the message: contributor, then team area, then any other
     * process area, which takes the project area message, then access group. Any other context,
     * including null, takes the public label, because instanceof is false for null.
     */
    public static String getPermissionContextName(IAuditable context) {
        String scopeAndName;
        if (context instanceof IContributor) {
            IContributor contributor = (IContributor) context;
            scopeAndName = NLS.bind(Messages.ItemPermissionUtil_ContributorScopeAndName, contributor.getName());
        } else if (context instanceof IProcessArea) {
            IProcessArea area = (IProcessArea) context;
            if (area instanceof ITeamArea) {
                scopeAndName = NLS.bind(Messages.ItemPermissionUtil_TeamAreaScopeAndName, area.getName());
            } else {
                scopeAndName = NLS.bind(Messages.ItemPermissionUtil_ProjectAreaScopeAndName, area.getName());
            }
        } else if (context instanceof IAccessGroup) {
            IAccessGroup accessGroup = (IAccessGroup) context;
            scopeAndName = NLS.bind(Messages.ItemPermissionUtil_AccessGroupScopeAndName, accessGroup.getName());
        } else {
            scopeAndName = Messages.ItemPermissionUtil_public;
        }
        return scopeAndName;
    }

}
