/*
 * Client-side wrapper for the resource planning service. Each method asserts its argument is
 * non-null, runs a runnable through the context's callCancelableService with the caller's monitor,
 * and inside it looks up IResourcePlanningService from the same context and forwards the call.
 * Save and delete results are then applied to the repository's item manager so locally held items
 * match what the server returned, and a TeamOperationCanceledException becomes an error
 * OperationStatus instead of an exception. Fetched contributor and team data is stamped with the
 * client's time of the fetch. The only mutable state is a lazily built ResourcePlanningManager.
 */
package com.ibm.team.apt.internal.client.resource;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.IWorkResourceDetailsHandle;
import com.ibm.team.apt.common.resource.ResourcePlanningUtils;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.dto.DTO_TeamInfo;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class ResourcePlanningClient implements IResourcePlanningClient {

  /**
   * Every method uses this context for the service lookup, the cancelable call wrapper and the
   * connected repository, so it must be non-null, which the constructor asserts.
   */
  private final IClientLibraryContext fContext;
  /**
   * Created on the first call of getResourcePlanningManager and reused afterwards; it is only read
   * or written inside that synchronized method.
   */
  private ResourcePlanningManager fManager;

  /**
   * Package-private; the factory in this package creates instances from a client library context.
   */
  ResourcePlanningClient(IClientLibraryContext context) {
    Assert.isNotNull(context);
    fContext = context;
  }

  /**
   * Returns the service's answer, or false when the call fails with a TeamRepositoryException,
   * which is logged and swallowed rather than passed on; a false result can therefore mean either
   * no permission or a failed call. Unchecked exceptions are not caught here.
   */
  public boolean checkWritePermissions(final IContributorHandle contributor,
    IProgressMonitor monitor) {
    Assert.isNotNull(contributor);

    try {
      return ((Boolean)fContext
        .callCancelableService(
          new IClientLibraryContext.IServiceRunnable<Boolean>() {
            public Boolean run(IProgressMonitor progress)
              throws TeamRepositoryException {
              IResourcePlanningService service = (IResourcePlanningService)fContext
                .getServiceInterface(IResourcePlanningService.class);
              return service.checkWritePermissions(contributor);
            }
          }, monitor)).booleanValue();
    } catch (TeamRepositoryException e) {
      PlanningClientPlugin.log(e);
    }
    return false;
  }

  /**
   * Deletes the absences on the server and returns an OperationStatus holding the handles the
   * service reports as deleted. Any TeamRepositoryException other than
   * TeamOperationCanceledException propagates to the caller.
   */
  public OperationStatus<IContributorAbsenceHandle> deleteAbsences(
    final IContributorAbsenceHandle[] absences, IProgressMonitor monitor)
    throws TeamRepositoryException {
    Assert.isNotNull(absences);

    return (OperationStatus<IContributorAbsenceHandle>)fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<OperationStatus<IContributorAbsenceHandle>>() {
          public OperationStatus<IContributorAbsenceHandle> run(
            IProgressMonitor progress) throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            try {
              IContributorAbsenceHandle[] results = service
                .deleteAbsences(absences);
              // synchronize result with working copies
              ITeamRepository repository = (ITeamRepository)fContext
                .teamRepository();
              // Removing the deleted handles from the item manager stops cached copies from
              // outliving the server items; this runs only after the service call returns, so a
              // failed delete leaves the cache unchanged.
              repository.itemManager().applyItemDeletes(
                Arrays.asList(results));
              return new OperationStatus<IContributorAbsenceHandle>(
                results);
            } catch (TeamOperationCanceledException e) {
              return new OperationStatus<IContributorAbsenceHandle>(
                new Status(
                  IStatus.ERROR,
                  PlanningClientPlugin.getPluginId(),
                  e.getLocalizedMessage(),
                  e
                  ), null, absences);
            }
          }
        }, monitor);
  }

  /**
   * Same flow as deleteAbsences, applied to work resource details handles.
   */
  public OperationStatus<IWorkResourceDetailsHandle> deleteWorkDetails(
    final IWorkResourceDetailsHandle[] details, IProgressMonitor monitor)
    throws TeamRepositoryException {
    Assert.isNotNull(details);

    return (OperationStatus<IWorkResourceDetailsHandle>)fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<OperationStatus<IWorkResourceDetailsHandle>>() {
          public OperationStatus<IWorkResourceDetailsHandle> run(
            IProgressMonitor progress) throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            try {
              IWorkResourceDetailsHandle[] results = service
                .deleteWorkDetails(details);
              // synchronize result with working copies
              ITeamRepository repository = (ITeamRepository)fContext
                .teamRepository();
              // As in deleteAbsences, the cache is changed only after the server delete has
              // returned.
              repository.itemManager().applyItemDeletes(
                Arrays.asList(results));
              return new OperationStatus<IWorkResourceDetailsHandle>(
                results);
            } catch (TeamOperationCanceledException e) {
              // On cancellation the cache is left untouched and the requested handles go back in
              // the error status.
              return new OperationStatus<IWorkResourceDetailsHandle>(
                new Status(
                  IStatus.ERROR,
                  PlanningClientPlugin.getPluginId(),
                  e.getLocalizedMessage(),
                  e
                  ), null, details);
            }
          }
        }, monitor);
  }

  // package level API

  DTO_ContributorInfo[] fetchContributorInfo(
    final IContributorHandle[] contributors, final Timestamp start,
    final Timestamp end, final boolean force, IProgressMonitor monitor)
    throws TeamRepositoryException {
    // Package-level fetch of contributor data between start and end; force is passed to the
    // service unchanged.
    Assert.isNotNull(contributors);

    return (DTO_ContributorInfo[])fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<DTO_ContributorInfo[]>() {
          public DTO_ContributorInfo[] run(IProgressMonitor progress)
            throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            DTO_ContributorInfo[] infos = service.fetchContributorInfo(
              contributors, start, end, force);
            // One timestamp is taken after the service returns and shared by every info from this
            // call, so three contributors fetched together all get the same stamp. It is client
            // clock time, not server time, and an empty result simply skips the loop.
            Timestamp fetchStamp = new Timestamp(
              System.currentTimeMillis());
            for (DTO_ContributorInfo info : infos) {
              info.setTimeStamp(fetchStamp);
            }
            return infos;
          }
        }, monitor);
  }

  /**
   * Like fetchContributorInfo, but per team area. The stamp goes on the contributor infos nested
   * in each team info, because the team info objects themselves are not stamped here.
   */
  DTO_TeamInfo[] fetchTeamInfo(final ITeamAreaHandle[] areas,
    final Timestamp start, final Timestamp end, final boolean force,
    IProgressMonitor monitor) throws TeamRepositoryException {
    Assert.isNotNull(areas);

    return (DTO_TeamInfo[])fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<DTO_TeamInfo[]>() {
          public DTO_TeamInfo[] run(IProgressMonitor progress)
            throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            DTO_TeamInfo[] infos = service.fetchTeamInfo(areas, start,
              end, force);
            Timestamp fetchStamp = new Timestamp(
              System.currentTimeMillis());
            for (DTO_TeamInfo info : infos) {
              for (DTO_ContributorInfo contribInfo : info
                .getContributorInfos()) {
                contribInfo.setTimeStamp(fetchStamp);
              }
            }
            return infos;
          }
        }, monitor);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.team.apt.internal.client.resource.IResourcePlanningClient#
   * getResourcePlanningManager()
   */
  public synchronized ResourcePlanningManager getResourcePlanningManager() {
    // Synchronized lazy creation makes concurrent callers share one manager per client; the
    // manager is given this client.
    if (fManager == null)
    {
      fManager = new ResourcePlanningManager(this);
    }
    return fManager;
  }

  /**
   * Helper method that returns the ITeamRepository that this client is
   * connected to.
   * 
   * @return the connected team repository
   */
  ITeamRepository getTeamRepository() {
    return (ITeamRepository)fContext.teamRepository();
  }

  /**
   * Returns the work location the service finds for the area, or a default when it finds none. The
   * default is built on the client, and this method does not send it to the server.
   */
  public IWorkLocationDefinition getWorkLocation(
    final IProcessAreaHandle area, IProgressMonitor monitor)
    throws TeamRepositoryException {
    Assert.isNotNull(area);

    return (IWorkLocationDefinition)fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<IWorkLocationDefinition>() {
          public IWorkLocationDefinition run(IProgressMonitor progress)
            throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            IWorkLocationDefinition location = service
              .findWorkLocation(area);
            if (location == null) {
              // if none is found create a default work location (8 hours in millis)
              location = ResourcePlanningUtils.createWorkLocation(
                5,
                28800000L, Locale.getDefault());
            }
            return location;
          }
        }, monitor);
  }

  /**
   * Saves the absence working copies and returns the saved versions the service sends back, after
   * applying them to the item manager as updates.
   */
  public OperationStatus<IContributorAbsence> saveAbsences(
    final IContributorAbsence[] workingCopies, IProgressMonitor monitor)
    throws TeamRepositoryException {
    Assert.isNotNull(workingCopies);

    return (OperationStatus<IContributorAbsence>)fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<OperationStatus<IContributorAbsence>>() {
          public OperationStatus<IContributorAbsence> run(
            IProgressMonitor progress) throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            try {
              IContributorAbsence[] results = service
                .saveAbsences(workingCopies);
              // synchronize result with working copies
              ITeamRepository repository = (ITeamRepository)fContext
                .teamRepository();
              // Applying the server's results rather than the passed working copies makes the
              // cache hold the state the server actually saved.
              repository.itemManager().applyItemUpdates(
                Arrays.asList(results));

              return new OperationStatus<IContributorAbsence>(results);
            } catch (TeamOperationCanceledException e) {
              // On cancellation nothing reaches the cache, and the unsaved working copies are
              // handed back in the status.
              return new OperationStatus<IContributorAbsence>(
                new Status(
                  IStatus.ERROR,
                  PlanningClientPlugin.getPluginId(),
                  e.getLocalizedMessage(),
                  e
                  ), null, workingCopies);
            }
          }
        }, monitor);
  }

  /**
   * Single-item variant: the one working copy is saved with saveResourceDetails and the result is
   * cast to IContributorResourceDetails. It is then wrapped in one-element arrays to fit the
   * array-based item manager and OperationStatus calls.
   */
  public OperationStatus<IContributorResourceDetails> saveContributorDetails(
    final IContributorResourceDetails workingCopy, IProgressMonitor monitor)
    throws TeamRepositoryException {
    Assert.isNotNull(workingCopy);

    return (OperationStatus<IContributorResourceDetails>)fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<OperationStatus<IContributorResourceDetails>>() {
          public OperationStatus<IContributorResourceDetails> run(
            IProgressMonitor progress) throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            try {
              IContributorResourceDetails result = (IContributorResourceDetails)service
                .saveResourceDetails(workingCopy);
              // synchronize result with working copy
              ITeamRepository repository = (ITeamRepository)fContext
                .teamRepository();
              repository.itemManager().applyItemUpdates(
                Arrays.asList(new IContributorResourceDetails[] {
                  result
                }));
              return new OperationStatus<IContributorResourceDetails>(
                new IContributorResourceDetails[] {
                  result
                });
            } catch (TeamOperationCanceledException e) {
              // The original working copy is wrapped the same way for the error status.
              return new OperationStatus<IContributorResourceDetails>(
                new Status(
                  IStatus.ERROR,
                  PlanningClientPlugin.getPluginId(),
                  e.getLocalizedMessage(),
                  e
                  ), null, new IContributorResourceDetails[] {
                  workingCopy
                });
            }
          }
        }, monitor);
  }

  /**
   * Same flow as saveAbsences, applied to work resource details.
   */
  public OperationStatus<IWorkResourceDetails> saveWorkDetails(
    final IWorkResourceDetails[] workingCopies, IProgressMonitor monitor)
    throws TeamRepositoryException {
    Assert.isNotNull(workingCopies);

    return (OperationStatus<IWorkResourceDetails>)fContext
      .callCancelableService(
        new IClientLibraryContext.IServiceRunnable<OperationStatus<IWorkResourceDetails>>() {
          public OperationStatus<IWorkResourceDetails> run(
            IProgressMonitor progress) throws TeamRepositoryException {
            IResourcePlanningService service = (IResourcePlanningService)fContext
              .getServiceInterface(IResourcePlanningService.class);
            try {
              IWorkResourceDetails[] results = service
                .saveWorkDetails(workingCopies);
              // synchronize result with working copies
              ITeamRepository repository = (ITeamRepository)fContext
                .teamRepository();
              // The returned details, not the working copies passed in, become the cached state.
              repository.itemManager().applyItemUpdates(
                Arrays.asList(results));

              return new OperationStatus<IWorkResourceDetails>(results);
            } catch (TeamOperationCanceledException e) {
              // The unsaved working copies are returned with the error so the caller still holds
              // its edits.
              return new OperationStatus<IWorkResourceDetails>(
                new Status(
                  IStatus.ERROR,
                  PlanningClientPlugin.getPluginId(),
                  e.getLocalizedMessage(),
                  e
                  ), null, workingCopies);
            }
          }
        }, monitor);
  }
}
