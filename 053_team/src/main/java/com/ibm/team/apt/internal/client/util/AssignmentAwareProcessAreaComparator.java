/*
 * Orders process areas for one contributor so that those where the contributor has the largest
 * current work assignment come first. A factory method fetches the contributor, the contributor
 * info and the areas, then computes one assignment value per area. Team areas are scored against
 * their development line, but only when that line has a current plan leaf iteration. Project areas
 * are scored against whichever of their development lines gives the highest value, and that line
 * is kept for later lookup. The finished maps are fixed in the instance, and compare and
 * getDevelopmentLine only read them.
 */
package com.ibm.team.apt.internal.client.util;

import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AssignmentAwareProcessAreaComparator implements Comparator<IProcessAreaHandle> {
    /**
     * Assignment value per process area. The constructor replaces this initial empty map with an
     * unmodifiable view of the map built in newInstance. Areas missing from it sort after every
     * area that has a value.
     */
    private ItemMap<IProcessAreaHandle, Integer> fProcessArea2Assignment = new ItemHashMap<IProcessAreaHandle, Integer>(CMode.CURRENT_HANDLEONLY);
    /**
     * For each project area, the development line that gave that area its highest assignment. Team
     * areas never get an entry here.
     */
    private ItemMap<IProjectAreaHandle, IDevelopmentLine> fProjectArea2DevLine = new ItemHashMap<IProjectAreaHandle, IDevelopmentLine>(CMode.CURRENT_HANDLEONLY);

    /**
     * Private, so instances come only from the newInstance factories, which fill both maps before
     * construction.
     */
    private AssignmentAwareProcessAreaComparator(ItemMap<IProcessAreaHandle, Integer> assignments, ItemMap<IProjectAreaHandle, IDevelopmentLine> devLines) {
        fProcessArea2Assignment = ItemCollections.unmodifiableItemMap(assignments);
        fProjectArea2DevLine = devLines;
    }

    /**
     * Returns a comparator that is specific to a contributor handle. The comparator will be using the current planning assignment when sorting 
     *
     * @param contributorHandle
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static AssignmentAwareProcessAreaComparator newInstance(IContributorHandle contributorHandle, IProjectAreaHandle projectAreaHandle, boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException {
        // Four ticks in total: one each for fetching the contributor, fetching the project area,
        // looking up the associated process areas, and building the comparator.
        SubMonitor progress = SubMonitor.convert(monitor, 4);

        IterationPlanClient iterationPlanClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(contributorHandle);
        IItemManager itemManager = PlanningClientPlugin.getTeamRepository(contributorHandle).itemManager();
        IContributor contributor = (IContributor) itemManager.fetchCompleteItem(contributorHandle,
                0, progress.newChild(1));
        IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle,
                0, progress.newChild(1));
        IProcessArea[] processAreas = iterationPlanClient.getAssociatedProcessAreas(contributor, projectArea, progress.newChild(1));
        // The fetched IContributor is passed as the handle argument of the list-based overload,
        // which fetches the contributor again with its own progress tick.
        return newInstance(contributor, Arrays.asList(processAreas), includeArchived, progress.newChild(1));
    }

    /**
     * Returns a comparator that is specific to a contributor handle. The comparator will be using the current planning assignment when sorting 
     *
     * @param contributorHandle
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static AssignmentAwareProcessAreaComparator newInstance(IContributorHandle contributorHandle, List<? extends IProcessAreaHandle> processAreaHandles, boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException {
        // Two ticks are budgeted per area. A team area uses one for its development line and one
        // for its current iteration. A project area uses one for fetching its lines and one for
        // walking them. The 3 extra ticks cover the contributor info, contributor and area
        // fetches.
        int ticksTeamArea = processAreaHandles.size() * 2;
        SubMonitor progress = SubMonitor.convert(monitor, 3 + ticksTeamArea);
        IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(contributorHandle);
        
        ResourcePlanningManager resourceManager = PlanningClientPlugin.getResourcePlanningClient(contributorHandle).getResourcePlanningManager();
        IContributorInfo info = resourceManager.getContributorInfo(contributorHandle, false, progress.newChild(1));
        IItemManager itemManager = PlanningClientPlugin.getTeamRepository(contributorHandle).itemManager();
        IContributor contributor = (IContributor) itemManager.fetchCompleteItem(contributorHandle,
                0, progress.newChild(1));
        List<IProcessArea> processAreas = itemManager.fetchCompleteItems(processAreaHandles, 0, progress.newChild(1));
        
        ItemMap<IProcessAreaHandle, Integer> processArea2Assignment = new ItemHashMap<IProcessAreaHandle, Integer>(CMode.CURRENT_HANDLEONLY);
        ItemMap<IProjectAreaHandle, IDevelopmentLine> devLines = new ItemHashMap<IProjectAreaHandle, IDevelopmentLine>(CMode.CURRENT_HANDLEONLY);

        for (IProcessArea processArea: processAreas) {
            // An archived area gets no entry unless includeArchived is set. The same flag also
            // gates the archived check on the development line and on the iteration below.
            if (includeArchived || !processArea.isArchived()) {
                if (processArea instanceof ITeamArea) {
                    IDevelopmentLine line = auditableClient.getDevelopmentLine((ITeamArea) processArea, progress.newChild(1));
                    if (line != null) {
                        if (includeArchived || !line.isArchived()) {
                            // A team area is scored only if its line has a current plan leaf
                            // iteration. Without one, the area is left out of the map.
                            IIteration iteration = Iterations.getCurrentPlanLeafIteration(line, auditableClient, progress.newChild(1));
                            if (iteration != null && (includeArchived || !iteration.isArchived())) {
                                int assignment = info.getWorkAssignment(contributor, processArea, line);
                                processArea2Assignment.put(processArea, assignment);
                            }
                        }
                    } else {
                        // With no development line, the iteration tick is never spent, so the
                        // remaining work is reduced by one.
                        ticksTeamArea--;
                        progress.setWorkRemaining(ticksTeamArea);
                    }
                } else if (processArea instanceof IProjectArea) {
                    // A project area may have several development lines. Each one is scored, and
                    // the highest assignment wins.
                    IDevelopmentLineHandle[] devLineHandles = ((IProjectArea) processArea).getDevelopmentLines();
                    List<IDevelopmentLine> lines = itemManager.fetchCompleteItems(Arrays.asList(devLineHandles), 0, progress.newChild(1));
                    IProgressMonitor sub = progress.newChild(1);
                    sub.beginTask("", devLineHandles.length);
                    for (IDevelopmentLine line : lines) {
                        int assignment = info.getWorkAssignment(contributor, processArea, line);
                        Integer last = processArea2Assignment.get(processArea);
                        // The strict comparison keeps the earlier line on a tie. For lines scoring
                        // 20, 50 and 50, the area gets 50, and the second line is recorded.
                        if (last == null || last.intValue() < assignment) {
                            processArea2Assignment.put(processArea, assignment);
                            // The line is recorded alongside the new maximum, so
                            // getDevelopmentLine returns the line that matches the stored
                            // assignment.
                            devLines.put((IProjectAreaHandle) processArea.getItemHandle(), line);
                        }
                        sub.worked(1);
                    }
                }
            } else {
                // A skipped archived area spends neither of its two ticks, so both are taken off
                // the budget.
                ticksTeamArea -= 2;
                progress.setWorkRemaining(ticksTeamArea);
            }
        }
        return new AssignmentAwareProcessAreaComparator(processArea2Assignment, devLines);
    }

    @Override
    public int compare(IProcessAreaHandle o1, IProcessAreaHandle o2) {
        if (fProcessArea2Assignment.containsKey(o1)) {
            if (fProcessArea2Assignment.containsKey(o2)) {
                // Subtracting o1 from o2 gives a descending order. If o1 has 80 and o2 has 30, the
                // result is -50, so o1 sorts first.
                return fProcessArea2Assignment.get(o2).intValue() - fProcessArea2Assignment.get(o1).intValue();
            }
            // An area with an assignment sorts ahead of one without.
            return -1;
        } else if (fProcessArea2Assignment.containsKey(o2)){
            return 1;
        }
        // Two areas without an assignment compare as equal, so a stable sort keeps their input
        // order.
        return 0;
    }
    
    /**
     * Looks up the line chosen for a project area in newInstance. A project area that was not
     * scored, such as an archived one or one with no lines, has no recorded entry.
     */
    public IDevelopmentLine getDevelopmentLine(IProjectAreaHandle projectArea) {
        return fProjectArea2DevLine.get(projectArea);
    }
}
