/*
 * Runs a task as another user by changing the current TeamServiceContext. Each public method first
 * resolves both the contributor handle and the contributor record, starting from whichever one the
 * caller supplied. pushImpersonation then requires the caller to hold JazzAdmins and checks the
 * pair: the record must exist, must contain the handle's identity and must not be archived. Once
 * it has pushed the impersonation context, the task runs and the saved context is popped in
 * finally. Anything the task throws reaches the caller wrapped in ExecutionException, while
 * problems resolving the user surface as LoginFailureException.
 */
package com.ibm.team.repository.service.internal.permission;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ImpersonationService
  extends AbstractService
  implements IImpersonationService
{
  private static final String NLS_CANNOT_IMPERSONATE_ARCHIVED_USER = "ImpersonationService.CannotImpersonateArchivedUser";
  
  /**
   * Looks up the contributor record that owns the given identity UUID through the contributor
   * service; a null result is turned into LoginFailureException later, by pushImpersonation.
   */
  private IContributorRecordHandle getContributorRecordForIdentity(UUID identity)
    throws TeamRepositoryException
  {
    IContributorService contribService = getService(IContributorService.class);
    return contribService.fetchContributorRecordByIdentity(IContributorIdentity.FACTORY.create(identity));
  }
  
  /**
   * Maps a record to a contributor handle built from the id of its first identity. A record that
   * cannot be found, or one with no identities, is reported as LoginFailureException rather than
   * ItemNotFoundException.
   */
  private IContributorHandle getContributorForRecord(IContributorRecordHandle rh)
    throws TeamRepositoryException
  {
    ContributorRecord cr;
    
    try
    {
      cr = (ContributorRecord)getService(IRepositoryItemService.class).fetchItem(rh, IRepositoryItemService.COMPLETE);
    }
    catch (ItemNotFoundException ex)
    {
      throw new LoginFailureException(ex);
    }
    List<IContributorIdentity> identities = cr.getIdentities();
    if (identities.isEmpty()) {
      throw new LoginFailureException();
    }
    IContributorHandle ch = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(((IContributorIdentity)identities.get(0)).getId(), null);
    return ch;
  }
  
  /**
   * The record is found from the handle's item id, and pushImpersonation then checks that this id
   * really is one of that record's identities.
   */
  public void runAs(IContributorHandle runAsUser, IImpersonationService.ImpersonationRunnable task)
    throws TeamRepositoryException, ExecutionException
  {
    IContributorRecordHandle rh = getContributorRecordForIdentity(runAsUser.getItemId());
    
    // The push sits outside the try so that a failed push, such as a permission denial, never pops
    // a context that was not pushed; the pop in finally restores the caller's context even when
    // the task throws.
    TeamServiceContext savedContext = pushImpersonation(runAsUser, rh);
    try
    {
      task.run();
    }
    catch (Throwable t)
    {
      // Catching Throwable means that even a TeamRepositoryException or an Error raised by the
      // task reaches the caller only as the cause of an ExecutionException.
      throw new ExecutionException(t);
    }
    finally
    {
      TeamServiceContext.popImpersonation(savedContext);
    }
  }
  
  public void runAsContributorRecord(IContributorRecordHandle runAsUser, IImpersonationService.ImpersonationRunnable task)
    throws TeamRepositoryException, ExecutionException
  {
    // The handle comes from the record's first identity, so the identity-membership check in
    // pushImpersonation passes for it.
    IContributorHandle ch = getContributorForRecord(runAsUser);
    
    TeamServiceContext savedContext = pushImpersonation(ch, runAsUser);
    try
    {
      task.run();
    }
    catch (Throwable t)
    {
      throw new ExecutionException(t);
    }
    finally
    {
      TeamServiceContext.popImpersonation(savedContext);
    }
  }
  
  /**
   * Same flow as runAs, but returns the Callable's result; a result is returned only when no
   * exception escapes.
   */
  public <T> T callAs(IContributorHandle runAsUser, Callable<T> task)
    throws TeamRepositoryException, ExecutionException
  {
    IContributorRecordHandle rh = getContributorRecordForIdentity(runAsUser.getItemId());
    
    TeamServiceContext savedContext = pushImpersonation(runAsUser, rh);
    try
    {
      return task.call();
    }
    catch (Throwable t)
    {
      throw new ExecutionException(t);
    }
    finally
    {
      TeamServiceContext.popImpersonation(savedContext);
    }
  }
  
  public <T> T callAsContributorRecord(IContributorRecordHandle runAsUser, Callable<T> task)
    throws TeamRepositoryException, ExecutionException
  {
    IContributorHandle ch = getContributorForRecord(runAsUser);
    
    TeamServiceContext savedContext = pushImpersonation(ch, runAsUser);
    try
    {
      return task.call();
    }
    catch (Throwable t)
    {
      throw new ExecutionException(t);
    }
    finally
    {
      TeamServiceContext.popImpersonation(savedContext);
    }
  }
  
  private TeamServiceContext pushImpersonation(IContributorHandle handle, IContributorRecordHandle recordHandle)
    throws TeamRepositoryException
  {
    IPermissionService permissionService = getService(IPermissionService.class);
    // The admin check comes before any lookup, so a caller without JazzAdmins is denied before the
    // record is fetched or validated.
    permissionService.assertPermission("JazzAdmins");
    
    if (recordHandle == null) {
      throw new LoginFailureException();
    }
    IRepositoryItemService repoSvc = getService(IRepositoryItemService.class);
    ContributorRecord user = null;
    try
    {
      user = (ContributorRecord)repoSvc.fetchItem(recordHandle, IRepositoryItemService.COMPLETE);
    }
    catch (ItemNotFoundException ex)
    {
      throw new LoginFailureException(ex);
    }
    UUID contributorId = handle.getItemId();
    // Copies every identity id of the record into the array that is handed to the context, and
    // sets found if the handle's id is among them. For example, identities [A, B] with handle id B
    // give found = true and the array {A, B}.
    UUID[] identities = new UUID[user.getIdentities().size()];
    int i = 0;
    
    boolean found = false;
    for (Iterator localIterator = user.getIdentities().iterator(); localIterator.hasNext();)
    {
      Object o = localIterator.next();
      
      IContributorIdentity id = (IContributorIdentity)o;
      identities[i] = id.getId();
      if (identities[i].equals(contributorId)) {
        found = true;
      }
      i++;
    }
    if (!found) {
      throw new LoginFailureException("Identity must be part of contributor record", null);
    }
    String userId;
    // The first user id is used; a record with no user ids gets an empty user id in both the
    // context and the archived-user message.
    if (user.getUserIds().isEmpty()) {
      userId = "";
    } else {
      userId = ((IContributorUserId)user.getUserIds().get(0)).getUserId();
    }
    if (user.isArchived()) {
      String pattern = Messages.getServerString("ImpersonationService.CannotImpersonateArchivedUser");
      String msg = NLS.bind(pattern, userId, new Object[] { user.getName() });
      throw new LoginFailureException(msg, null);
    }
    // Returns the context that was current before the push, so the caller can restore it with
    // popImpersonation.
    TeamServiceContext savedContext = TeamServiceContext.pushImpersonation(userId, contributorId, user.getItemId(), identities);
    
    return savedContext;
  }
}
