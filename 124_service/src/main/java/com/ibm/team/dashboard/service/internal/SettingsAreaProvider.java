/*
 * Assembles the data for a dashboard settings area. For a team-area or project-area scope it
 * fetches that item to read its display name, then fills a new SettingsAreaDTO with contributor
 * entries and project-area entries built by ProcessUtil. The repository services come from the
 * AbstractService passed in.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

public class SettingsAreaProvider {
    
    public static SettingsAreaDTO getSettingsAreaInfo(String userId, Scope scope, String scopeItemId, String currentSelectedContributorItemId, AbstractService service) throws TeamRepositoryException {
        IRepositoryItemService itemService = ((IRepositoryItemService)service.getService(IRepositoryItemService.class));
        
        String scopeItemName = null;
        // Contributor scope needs no lookup, so the name stays null.
        if (scope == Scope.CONTRIBUTOR_LITERAL) {
            
            // no scope item name needed
            
        } else if (scope == Scope.TEAM_AREA_LITERAL) {
            
            // scopeItemId is read as a UUID, and the handle is built with no state id, so
            // fetchItem reads the area's current state just to get its name.
            ITeamAreaHandle handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(scopeItemId), null);
            scopeItemName = ((ITeamArea)itemService.fetchItem(handle, null)).getName();
            
        } 
        // This is a separate if rather than an else-if, but the scope literals differ, so only one
        // branch can assign. Any other scope leaves the name null.
        if (scope == Scope.PROJECT_AREA_LITERAL) {

            IProjectAreaHandle handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(scopeItemId), null);
            scopeItemName = ((IProjectArea)itemService.fetchItem(handle, null)).getName();

        }

        IContributorService contributorService = (IContributorService) service.getService(IContributorService.class);
        // The user's contributor handle and the currently selected contributor id both go to
        // ProcessUtil to build the contributor list.
        IContributorHandle handle= contributorService.fetchContributorByUserId(userId);       
        SettingsAreaDTO settingsAreaDTO = DtoFactory.eINSTANCE.createSettingsAreaDTO();
        settingsAreaDTO.getContributors().addAll(ProcessUtil.getContributors(userId, handle, currentSelectedContributorItemId, service));
        settingsAreaDTO.getProjectAreas().addAll(ProcessUtil.getProcessAreaDTOs(service));
        settingsAreaDTO.setScopeItemName(scopeItemName);
        return settingsAreaDTO;
    }
}
