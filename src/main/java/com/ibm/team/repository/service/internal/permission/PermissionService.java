/*
 * Decides whether the user of the current request may act in a named role, and can audit the
 * outcome. Every public entry point funnels into auditPermissionWithMessage, which lets JazzGuests
 * through and sends every other role to assertPermissionUsingJ2EERoles. When an audit message is
 * given, it logs success or failure to the audit service. The role check reads the per-request
 * TeamServiceContext: a denial becomes a PermissionDeniedException with a localized message, and
 * the admin and project-admin roles also run a CSRF check.
 */
package com.ibm.team.repository.service.internal.permission;

import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.audit.IAuditService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.permission.SecurityHelper;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PermissionService
  extends AbstractService
  implements IPermissionService
{
  private static final String NLS_UNKNOWN_USER = "_NoId.PermissionService.UnknownUser";
  private static final String NLS_USER_IS_NOT_AUTHORIZED_TO_PERFORM_THE_OPERATION = "_NoId.PermissionService.UserIsNotAuthorizedToPerformTheOperation";
  private static final String NLS_USER_IS_NOT_AUTHORIZED_TO_PERFORM_THE_OPERATION_GENERIC = "_NoId.PermissionService.UserIsNotAuthorizedToPerformTheOperationGeneric";
  private static final Logger LOGGER = Logger.getLogger(PermissionService.class);
  
  /**
   * Sets this class's logger to INFO when the class is loaded.
   */
  static
  {
    LOGGER.setLevel(Level.INFO);
  }
  
  public void assertPermission(String roleName)
    throws PermissionDeniedException
  {
    auditPermissionWithMessage(roleName, null, null, null, new Object[0]);
  }
  
  public void assertPermissionWithMessage(String roleName, String operationDescription)
    throws PermissionDeniedException
  {
    auditPermissionWithMessage(roleName, operationDescription, null, null, new Object[0]);
  }
  
  public void auditPermission(String roleName, String auditCategory, Object auditMessage, Object... args)
    throws PermissionDeniedException
  {
    auditPermissionWithMessage(roleName, null, auditCategory, auditMessage, args);
  }
  
  public void auditPermissionWithMessage(String roleName, String operationDescription, String auditCategory, Object auditMessage, Object... args)
    throws PermissionDeniedException
  {
    // A null role is a caller error, reported as IllegalArgumentException rather than as a
    // permission denial.
    if (roleName == null) {
      throw new IllegalArgumentException("The parameter 'roleName' must not be null.");
    }
    // JazzGuests passes with no role check and no CSRF check, and writes no audit entry even when
    // an audit message is supplied.
    if (roleName.equals("JazzGuests")) {
      return;
    }
    try
    {
      assertPermissionUsingJ2EERoles(roleName, operationDescription);
      // Auditing happens only when auditMessage is non-null; the category may still be null. The
      // failure branch logs false and then rethrows the same exception.
      if (auditMessage != null) {
        getAuditService().log(auditCategory, true, auditMessage, args);
      }
    }
    catch (PermissionDeniedException e)
    {
      if (auditMessage != null) {
        getAuditService().log(auditCategory, false, auditMessage, args);
      }
      throw e;
    }
  }
  
  public void auditJazzAdmins(String auditCategory, Object auditMessage, Object... args)
    throws PermissionDeniedException
  {
    auditPermission("JazzAdmins", auditCategory, auditMessage, args);
  }
  
  public void auditJazzAdminsWithMessage(String operationDescription, String auditCategory, Object auditMessage, Object... args)
    throws PermissionDeniedException
  {
    auditPermissionWithMessage("JazzAdmins", operationDescription, auditCategory, auditMessage, args);
  }
  
  private boolean isImpersonatingUser()
  {
    TeamServiceContext context = TeamServiceContext.getCurrent();
    return context.isImpersonatingUser();
  }
  
  private boolean isAdmin()
  {
    // True only when the authenticated contributor record is the built-in admin record identified
    // by ADMIN_UUID.
    IContributorRecordHandle handle = getAuthenticatedContributorRecord();
    return handle.getItemId().equals(ContributorRecord.ADMIN_UUID);
  }
  
  private boolean isAdminRole(String roleName)
  {
    return roleName.equals("JazzAdmins");
  }
  
  private boolean isProjectAdminRole(String roleName)
  {
    return roleName.equals("JazzProjectAdmins");
  }
  
  private boolean isUserRole(String roleName)
  {
    return roleName.equals("JazzUsers");
  }
  
  private String constructPermissionDeniedExceptionMessage(String roleName, String operationDescription)
  {
    String contributorUserId = getLoggedInContributorUserId();
    // A missing user id is replaced by the localized unknown-user text. Without a description the
    // message binds the user id and the role; with one it binds the user id, the description and
    // the role.
    if (contributorUserId == null) {
      contributorUserId = Messages.getClientString("_NoId.PermissionService.UnknownUser");
    }
    String msg;
    if (operationDescription == null) {
      msg = NLS.bind(Messages.getClientString("_NoId.PermissionService.UserIsNotAuthorizedToPerformTheOperationGeneric"), contributorUserId, new Object[] { roleName });
    } else {
      msg = NLS.bind(Messages.getClientString("_NoId.PermissionService.UserIsNotAuthorizedToPerformTheOperation"), contributorUserId, new Object[] { operationDescription, roleName });
    }
    return msg;
  }
  
  private void assertPermissionUsingJ2EERoles(String roleName, String operationDescription)
    throws PermissionDeniedException
  {
    ITeamServiceContext context = getContext();
    boolean userInRole = context.isUserInRole(roleName);
    // A role the user does not hold directly is still granted if any one of four conditions holds.
    // These are: the context is impersonating, the authenticated record is the admin record, the
    // user holds JazzAdmins and asks for any role other than JazzAdmins, or the user holds
    // JazzProjectAdmins and asks for JazzUsers. For example, a JazzProjectAdmins member asking for
    // JazzUsers passes, but asking for JazzAdmins is denied unless one of the first two conditions
    // holds.
    if (!userInRole)
    {
      boolean allowRoleAssert = false;
      if (isImpersonatingUser()) {
        allowRoleAssert = true;
      }
      if (isAdmin()) {
        allowRoleAssert = true;
      }
      if ((!isAdminRole(roleName)) && (context.isUserInRole("JazzAdmins"))) {
        allowRoleAssert = true;
      }
      if ((isUserRole(roleName)) && (context.isUserInRole("JazzProjectAdmins"))) {
        allowRoleAssert = true;
      }
      if (!allowRoleAssert)
      {
        String message = constructPermissionDeniedExceptionMessage(roleName, operationDescription);
        throw new PermissionDeniedException(message);
      }
    }
    // The CSRF check runs after the role has been granted, whether directly or through a fallback,
    // and only for JazzAdmins and JazzProjectAdmins.
    if (isRoleProtectedFromCSRF(roleName)) {
      SecurityHelper.preventCSRF();
    }
  }
  
  private boolean isRoleProtectedFromCSRF(String roleName)
  {
    if ((isAdminRole(roleName)) || (isProjectAdminRole(roleName))) {
      return true;
    }
    return false;
  }
  
  private ITeamServiceContext getContext()
  {
    return TeamServiceContext.getCurrent();
  }
  
  private String getLoggedInContributorUserId()
  {
    return getContext().getUserid();
  }
  
  private IAuditService getAuditService()
  {
    return getService(IAuditService.class);
  }
}
