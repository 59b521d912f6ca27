/*
 * Orders team areas for one contributor so that those where the contributor has the largest
 * current work assignment come first. A factory method resolves the contributor's associated team
 * areas in a project area, or takes a given list. For each team area it reads the development line
 * and its current plan leaf iteration. It then stores the contributor's assignment for that area
 * and line in an unmodifiable map. compare only reads that map, and areas with no stored value
 * sort last.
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
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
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

public class AssignmentAwareTeamAreaComparator implements Comparator<ITeamAreaHandle> {
    /**
     * Assignment value per team area. The constructor swaps this initial empty map for an
     * unmodifiable view of the map built by newInstance.
     */
    private ItemMap<ITeamAreaHandle, Integer> fTeamArea2Assignment = new ItemHashMap<ITeamAreaHandle, Integer>(CMode.CURRENT_HANDLEONLY);

    /**
     * Private, so the assignment map is always computed by one of the newInstance factories.
     */
    private AssignmentAwareTeamAreaComparator(ItemMap<ITeamAreaHandle, Integer> assignments) {
        fTeamArea2Assignment = ItemCollections.unmodifiableItemMap(assignments);
    }

    /**
     * Returns a comparator that is specific to a contributor handle. The comparator will be using the current planning assignment when sorting 
     *
     * @param contributorHandle
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static AssignmentAwareTeamAreaComparator newInstance(IContributorHandle contributorHandle, IProjectAreaHandle projectAreaHandle, boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException {
        // One tick each for the contributor fetch, the project area fetch, the associated team
        // area lookup, and the delegated build.
        SubMonitor progress = SubMonitor.convert(monitor, 4);

        IterationPlanClient iterationPlanClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(contributorHandle);
        IItemManager itemManager = PlanningClientPlugin.getTeamRepository(contributorHandle).itemManager();
        IContributor contributor = (IContributor) itemManager.fetchCompleteItem(contributorHandle,
                0, progress.newChild(1));
        IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle,
                0, progress.newChild(1));
        ITeamArea[] teamAreas = iterationPlanClient.getAssociatedTeamAreas(contributor, projectArea, progress.newChild(1));
        // The complete IContributor doubles as the contributor handle for the list-based overload.
        return newInstance(contributor, Arrays.asList(teamAreas), includeArchived, progress.newChild(1));
    }

    /**
     * Returns a comparator that is specific to a contributor handle. The comparator will be using the current planning assignment when sorting 
     *
     * @param contributorHandle
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static AssignmentAwareTeamAreaComparator newInstance(IContributorHandle contributorHandle, List<? extends ITeamAreaHandle> teamAreaHandles, boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException {
        // Each team area is budgeted two ticks, one for its development line and one for its
        // current iteration. The 3 extra ticks pay for the contributor info, the contributor and
        // the batch fetch of areas. For 5 areas, the total is 13.
        int ticksTeamArea = teamAreaHandles.size() * 2;
        SubMonitor progress = SubMonitor.convert(monitor, 3 + ticksTeamArea);
        IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(contributorHandle);
        
        ResourcePlanningManager resourceManager = PlanningClientPlugin.getResourcePlanningClient(contributorHandle).getResourcePlanningManager();
        IContributorInfo info = resourceManager.getContributorInfo(contributorHandle, false, progress.newChild(1));
        IItemManager itemManager = PlanningClientPlugin.getTeamRepository(contributorHandle).itemManager();
        IContributor contributor = (IContributor) itemManager.fetchCompleteItem(contributorHandle,
                0, progress.newChild(1));
        List<ITeamArea> teamAreas = itemManager.fetchCompleteItems(teamAreaHandles, 0, progress.newChild(1));
        
        ItemMap<ITeamAreaHandle, Integer> teamArea2Assignment = new ItemHashMap<ITeamAreaHandle, Integer>(CMode.CURRENT_HANDLEONLY);

        for (ITeamArea teamArea: teamAreas) {
            // Archived team areas, lines and iterations are ignored unless includeArchived is
            // true.
            if (includeArchived || !teamArea.isArchived()) {
                IDevelopmentLine line = auditableClient.getDevelopmentLine(teamArea, progress.newChild(1));
                if (line != null) {
                    if (includeArchived || !line.isArchived()) {
                        IIteration iteration = Iterations.getCurrentPlanLeafIteration(line, auditableClient, progress.newChild(1));
                        // The area gets a value only when its line has a current plan leaf
                        // iteration. Otherwise it is left out and sorts after scored areas.
                        if (iteration != null && (includeArchived || !iteration.isArchived())) {
                            int assignment = info.getWorkAssignment(contributor, teamArea, line);
                            teamArea2Assignment.put(teamArea, assignment);
                        }
                    }
                } else {
                    // With no development line, the iteration lookup is skipped, so one tick comes
                    // off the remaining work.
                    ticksTeamArea--;
                    progress.setWorkRemaining(ticksTeamArea);
                }
            } else {
                // An archived area spends neither tick, so two come off the remaining work.
                ticksTeamArea -= 2;
                progress.setWorkRemaining(ticksTeamArea);
            }
        }
        return new AssignmentAwareTeamAreaComparator(teamArea2Assignment);
    }

    @Override
    public int compare(ITeamAreaHandle o1, ITeamAreaHandle o2) {
        if (fTeamArea2Assignment.containsKey(o1)) {
            if (fTeamArea2Assignment.containsKey(o2)) {
                // Larger assignments sort first, because o1's value is subtracted from o2's. For
                // o1 = 10 and o2 = 40, the result is 30, so o2 sorts ahead.
                return fTeamArea2Assignment.get(o2).intValue() - fTeamArea2Assignment.get(o1).intValue();
            }
            // A scored area always precedes an unscored one.
            return -1;
        } else if (fTeamArea2Assignment.containsKey(o2)){
            return 1;
        }
        // Two unscored areas compare as equal.
        return 0;
    }
}
