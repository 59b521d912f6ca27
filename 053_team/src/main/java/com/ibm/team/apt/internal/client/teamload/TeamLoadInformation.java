/*
 * Holds the load of one team for one iteration, built from a server DTO together with the process
 * area, development line, categories and iteration. Its item creator turns each contributor load
 * in the DTO into a LoadItem. To do that it fetches contributor names, absences, work locations
 * and work assignments, and computes each contributor's remaining working time in the iteration.
 * The mode is fixed at construction. Repository, item manager and working copy access for the base
 * class are all resolved through the process area.
 */
package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.common.GenericOutOfOfficeTimeSpan;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.WorktimeScheduler;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ContributorLoad;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_TeamLoad;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemAwareMap;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.model.ICategory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The team load information. The information can be retrieved using {@link ITeamLoadClient#fetchTeamLoadInformation(IProcessAreaHandle, IIterationHandle, IProgressMonitor)}
 * and kept up to date with {@link ITeamLoadClient#refreshTeamLoadInformation(TeamLoadInformation, IProgressMonitor)}.
 */
public class TeamLoadInformation extends LoadInformation {

  private final DTO_TeamLoad fDto;
  private final IDevelopmentLine fDevelopmentLine;
  private final IIteration fIteration;
  /**
   * May be null; the assignment filter then accepts every owner.
   */
  private IProcessArea fProcessArea;

  /**
   * Creator that reads the outer DTO, iteration, process area and development line to build one
   * LoadItem per resolvable contributor load.
   */
  private ILoadItemCreator fItemCreator =
      new ILoadItemCreator() {
        // Keeps the details owned by the process area and on the development line; a null field
        // disables that check, so a null development line keeps the assignments from every line.
        private IWorkResourceDetails[] getWorkAssignments(ItemCollection<IWorkResourceDetails> workDetails) {
          List<IWorkResourceDetails> assignments = new ArrayList<IWorkResourceDetails>();
          for (IWorkResourceDetails detail : workDetails) {
            if ((fProcessArea == null || fProcessArea.sameItemId(detail.getOwner()))
                && (fDevelopmentLine == null || fDevelopmentLine.sameItemId(detail.getDevelopmentLine()))) {
              assignments.add(detail);
            }
          }

          return assignments.toArray(new IWorkResourceDetails[assignments.size()]);
        }

        @Override
        public List<LoadItem> createItems(IProgressMonitor monitor) throws TeamRepositoryException {
          ArrayList<LoadItem> result = new ArrayList<LoadItem>(fDto.getContributorLoads().size());
          List<DTO_ContributorLoad> contributorLoads = fDto.getContributorLoads();

          // Duplicates are skipped through contains, so each contributor is fetched once even if
          // several loads name it.
          ItemArrayList<IContributorHandle> contributors = new ItemArrayList<IContributorHandle>();
          for (DTO_ContributorLoad load : contributorLoads) {
            IContributorHandle contributor = load.getContributor();
            if (!contributors.contains(contributor)) {
              contributors.add(contributor);
            }
          }

          ItemHashMap map = new ItemHashMap(contributors.size());

          IItemManager itemManager = PlanningClientPlugin.getTeamRepository(fIteration).itemManager();
          // Only the name property is fetched for the contributors.
          List<IItem> items =
              itemManager.fetchPartialItems(contributors.toList(), IItemManager.DEFAULT,
                  Collections.singleton(IContributor.NAME_PROPERTY), monitor);
          // Only results that are contributors go into the map; a contributor missing from it has
          // its load skipped further down.
          for (IItem item : items) {
            if (item instanceof IContributor) {
              IContributor contributor = (IContributor) item;
              map.put(contributor.getItemHandle(), contributor);
            }
          }

          ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(fIteration);

          // Without a start date the range starts at timestamp 0; without an end date the end
          // stays null.
          Timestamp start = new Timestamp(0);
          Timestamp end = null;
          if (fIteration.getStartDate() != null) {
            start = new Timestamp(fIteration.getStartDate().getTime());
          }
          if (fIteration.getEndDate() != null) {
            end = new Timestamp(fIteration.getEndDate().getTime());
          }
          IContributorInfo info = manager.getContributorInfo(contributors, start, end, false, false, monitor);
          for (DTO_ContributorLoad load : contributorLoads) {
            IContributor contributor = (IContributor) map.get(load.getContributor());
            if (contributor == null) {
              continue;
            }

            // Stays 0 unless the iteration has both a start and an end date.
            long workTimeLeft = 0L;
            if ((fIteration.getStartDate() != null) && (fIteration.getEndDate() != null)) {
              WorktimeScheduler scheduler = new WorktimeScheduler(info.getWorkLocation(contributor), getWorkAssignments(info.getWorkDetails(contributor)));
              ItemCollection<IContributorAbsence> absences = info.getAbsences(contributor);
              // Each absence is booked on the scheduler so that it is excluded from working time.
              for (IContributorAbsence absence : absences) {
                scheduler.addBookedTime(new GenericOutOfOfficeTimeSpan(absence.getStartDate(), absence.getEndDate()));
              }

              // start is shared across loop passes and moves forward to now once the iteration has
              // begun; for an iteration from Monday to Friday, checked on Wednesday, the span
              // counted is Wednesday to Friday.
              Timestamp now = new Timestamp(System.currentTimeMillis());
              if (now.after(start)) {
                start = now;
              }
              // -1 marks an iteration that has already ended, for example one whose end was
              // yesterday.
              workTimeLeft = (!end.before(now)) ? scheduler.calculateWorkingTime(new Timespan(start, end)) : -1L;
            }
            // Both stay -1 when no detail matches; for matching assignments of 50 and 100 they
            // become 50 and 100. defaultAssignment turns false if any matching detail is
            // customized.
            int minAssignment = -1;
            int maxAssignment = -1;
            boolean defaultAssignment = true;
            ItemCollection<IWorkResourceDetails> details = info.getWorkDetails(contributor);
            for (IWorkResourceDetails detail : details) {
              // This match uses the iteration's own development line rather than fDevelopmentLine.
              if (detail.getOwner().sameItemId(fProcessArea) && detail.getDevelopmentLine().sameItemId(fIteration.getDevelopmentLine())) {
                defaultAssignment &= (!detail.isCustomized());

                if ((minAssignment == -1) || (minAssignment > detail.getAssignment())) {
                  minAssignment = detail.getAssignment();
                }
                if ((maxAssignment == -1) || (maxAssignment < detail.getAssignment())) {
                  maxAssignment = detail.getAssignment();
                }
              }
            }
            boolean defaultLocation = !info.getWorkLocation(contributor).isCustomized();

            // The UUID lists from the DTO are copied into new sets for each item.
            LoadItem item =
                new LoadItem(TeamLoadInformation.this, contributor, info.getAbsences(contributor), workTimeLeft, minAssignment, maxAssignment, defaultAssignment, defaultLocation,
                    load.getSumOfEstimates(), new HashSet<UUID>(load.getOpenWorkItems()),
                    new HashSet<UUID>(load.getEstimatedWorkItems()), new HashSet<UUID>(load.getClosedWorkItems()));
            result.add(item);
          }
          return result;
        }
      };

  /**
   * Constructs a new team load information based on the given dto representation.
   * 
   * @param dto The dto to initialize the load information with.
   * @param processArea The corresponding process area.
   * @param devLine The corresponding development line.
   * @param categories The corresponding categories.
   * @param iteration The corresponding iteration.
   */
  public TeamLoadInformation(DTO_TeamLoad dto, IProcessArea processArea, IDevelopmentLine devLine,
      ItemArrayList<ICategory> categories, IIteration iteration) {
    // The base class receives the single iteration and the categories.
    super(ItemCollections.singleton(iteration), categories);

    Assert.isNotNull(dto);

    fDto = dto;
    fIteration = iteration;
    fDevelopmentLine = devLine;
    fProcessArea = processArea;
    // TIME is chosen only when the iteration ends after the current time, for example tomorrow;
    // with no end date or an end in the past the mode is COUNT.
    setMode((iteration.getEndDate() != null) && (iteration.getEndDate().after(new Date())) ? Mode.TIME
        : Mode.COUNT);
  }

  /**
   * Returns the iteration this team load information was created for.
   * 
   * @return The iteration.
   */
  public IIteration getIteration() {
    return fIteration;
  }

  /**
   * Returns the development line this team load information was created for. The development line can be null
   * indicating that all development line assignments were used.
   * 
   * @return The development line.
   */
  public IDevelopmentLine getDevelopmentLine() {
    return fDevelopmentLine;
  }

  /**
   * Returns the process area this team load information was created for.
   * 
   * @return The process area.
   */
  public IProcessArea getProcessArea() {
    return fProcessArea;
  }

  @Override
  public ILoadItemCreator getItemCreator() {
    return fItemCreator;
  }

  @Override
  public IProjectAreaHandle getProjectArea() {
    // The methods below go through fProcessArea, so they need it to be non-null.
    return fProcessArea.getProjectArea();
  }

  @Override
  public IItemManager getItemManager() {
    return PlanningClientPlugin.getTeamRepository(fProcessArea).itemManager();
  }

  @Override
  public IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager() {
    return PlanningClientPlugin.getWorkItemClient(fProcessArea).getWorkItemWorkingCopyManager();
  }
}
