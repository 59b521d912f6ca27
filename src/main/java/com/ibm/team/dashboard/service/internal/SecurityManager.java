/*
 * Answers dashboard licensing and permission questions for a service. checkLicense checks a given
 * operation together with the team dashboard operation. getPermissions always grants the view and
 * add-tab flags and then decides create, modify and delete. With no scope, all three are granted.
 * With a process area, the process's permitted actions decide, except that another user's personal
 * dashboard gets none. Without a process area, only the owner gets them. A license or permission
 * denial clears all three.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;

public class SecurityManager {

  /**
   * The order fixes the indices read back from permittedActions: 0 for create, 1 for modify and 2
   * for delete. Reordering this array requires changing those reads.
   */
  private static final String[] ACTIONS = new String[]{
    "create",
    "modify",
    "delete"
  };

  public static final String[] OPERATION_IDS = new String[]{
    "com.ibm.team.dashboard.addTab",
    "com.ibm.team.dashboard.viewPersonalDashboard",
    "com.ibm.team.dashboard.viewTeamDashboard",
    "com.ibm.team.dashboard.viewProjectDashboard",
    "com.ibm.team.dashboard.viewDashboard"
  };

  /**
   * Both operations are checked in one call. The method returns null when the second entry of the
   * result is null, and the first entry otherwise.
   */
  public static String checkLicense(String operationId, AbstractService service) {
    ILicenseService licenseService = (ILicenseService)service.getService(ILicenseService.class);
    String[] result = licenseService.checkLicenses(new String[] {
        operationId,
        "com.ibm.team.dashboard.viewTeamDashboard"
    });
    if (result[1] == null) {
      return null;
    } else {
      return result[0];
    }
  }

  /**
   * Turns the scope id into a handle of the matching item type. A scope value outside the three
   * cases leaves the handle null.
   */
  public static PermissionsDTO getPermissions(IProcessArea processArea, Scope scope, UUID scopeItemId, AbstractService service) throws TeamRepositoryException {
    IItemHandle scopeItemHandle = null;
    switch (scope.getValue()) {
      case Scope.CONTRIBUTOR:
        scopeItemHandle = IContributor.ITEM_TYPE.createItemHandle(scopeItemId, null);
        break;
      case Scope.TEAM_AREA:
        scopeItemHandle = ITeamArea.ITEM_TYPE.createItemHandle(scopeItemId, null);
        break;
      case Scope.PROJECT_AREA:
        scopeItemHandle = IProjectArea.ITEM_TYPE.createItemHandle(scopeItemId, null);
        break;
    }
    return getPermissions(processArea, scope, scopeItemHandle, service);
  }

  public static PermissionsDTO getPermissions(IProcessArea processArea, Scope dashboardScope, IItemHandle scopeItemHandle, AbstractService service) throws TeamRepositoryException {
    PermissionsDTO permissions = DtoFactory.eINSTANCE.createPermissionsDTO();
    try {
      // The view and add-tab flags are set before any check, so they stay true even when a denial
      // below clears the write flags.
      permissions.setAddTab(true);
      permissions.setViewPersonal(true);
      permissions.setViewTeam(true);
      permissions.setViewProject(true);
      IPermissionService permissionService = (IPermissionService)service.getService(IPermissionService.class);
      // Throws PermissionDeniedException for users outside JazzUsers, which the catch below turns
      // into no create, modify or delete.
      permissionService.assertPermission("JazzUsers");
      if (dashboardScope != null) {
        String operationId = null;
        switch (dashboardScope.getValue()) {
          case Scope.CONTRIBUTOR:
            operationId = "com.ibm.team.dashboard.server.savePersonalDashboard";
            break;
          case Scope.TEAM_AREA:
            operationId = "com.ibm.team.dashboard.server.saveTeamDashboard";
            break;
          case Scope.PROJECT_AREA:
            operationId = "com.ibm.team.dashboard.server.saveProjectDashboard";
            break;
        }
        if (processArea != null) {
          IProcessServerService processService = (IProcessServerService)service.getService(IProcessServerService.class);
          IServerProcess serverProcess = processService.getServerProcess(processArea);
          // A personal dashboard owned by someone other than the authenticated contributor never
          // gets write permissions, whatever the process allows.
          if (dashboardScope == Scope.CONTRIBUTOR_LITERAL &&
              !scopeItemHandle.getItemId().equals(service.getAuthenticatedContributor().getItemId())) {
            permissions.setCreate(false);
            permissions.setModify(false);
            permissions.setDelete(false);
          } else {
            boolean[] permittedActions;
            // Only team scope checks actions against the given process area; the other scopes use
            // the overload without it.
            if (dashboardScope == Scope.TEAM_AREA_LITERAL) {
              permittedActions = serverProcess.getPermittedActions(processArea, operationId, ACTIONS);
            } else {
              permittedActions = serverProcess.getPermittedActions(operationId, ACTIONS);
            }
            permissions.setCreate(permittedActions[0]);
            permissions.setModify(permittedActions[1]);
            permissions.setDelete(permittedActions[2]);
          }
        } else {
          // With no process area to consult, write access goes only to the user whose id matches
          // the scope item.
          boolean isOwner = scopeItemHandle.getItemId().equals(service.getAuthenticatedContributor().getItemId());
          permissions.setCreate(isOwner);
          permissions.setModify(isOwner);
          permissions.setDelete(isOwner);
        }
      } else {
        permissions.setCreate(true);
        permissions.setModify(true);
        permissions.setDelete(true);
      }
    } catch (LicenseNotGrantedException e) {
      permissions.setCreate(false);
      permissions.setModify(false);
      permissions.setDelete(false);
    } catch (PermissionDeniedException e) {
      permissions.setCreate(false);
      permissions.setModify(false);
      permissions.setDelete(false);
    }
    return permissions;
  }

}
