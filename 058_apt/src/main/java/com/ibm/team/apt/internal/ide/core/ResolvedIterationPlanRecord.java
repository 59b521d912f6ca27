/*
 * Answers every query about a resolved iteration plan by reading from one wrapped
 * IterationPlanData, and keeps no other state of its own. The plan type decides how the list
 * queries behave. For a release plan, getIterations flattens the iteration hierarchy depth-first
 * and getMemberAreas lists the process area of each stored info. For any other plan, or when that
 * data is null (or empty, for areas), each returns a one-element list holding the plan's interval
 * or owner. The repository is taken from the plan record's origin.
 */
package com.ibm.team.apt.internal.ide.core;

import com.ibm.team.apt.common.IPlanReferences;
import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.common.ProcessAreaInfo;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read-only handle of an iteration plan record on the IDE client with resolved values for all references. (iteration,
 * process area, team area).
 */
public class ResolvedIterationPlanRecord implements IResolvedIterationPlanRecord {

    /**
     * Single source for every getter; nothing is cached, so each call reads the current data.
     */
    private IterationPlanData fIterationPlanData;

    public ResolvedIterationPlanRecord(final IterationPlanData iterationPlanData) {
        fIterationPlanData = iterationPlanData;
    }

    public ITeamRepository getTeamRepository() {
        // The cast expects the record's origin to be an ITeamRepository; any other origin type
        // throws ClassCastException.
        return (ITeamRepository) fIterationPlanData.getPlanRecord().getOrigin();
    }

    public ITeamArea getTeamArea() {
        IProcessArea result = getOwner();
        // Yields null for a non-team owner such as a project area, and also when the owner is
        // null, because instanceof is false for null.
        return result instanceof ITeamArea ? (ITeamArea) result : null;
    }

    public IProcessArea getOwner() {
        return fIterationPlanData.getOwner();
    }

    public String getName() {
        return fIterationPlanData.getPlanRecord().getName();
    }

    public IProjectArea getProjectArea() {
        return fIterationPlanData.getProjectArea();
    }

    public IIteration getInterval() {
        return fIterationPlanData.getIteration();
    }

    public List<ICategory> getCategories() {
        return fIterationPlanData.getCategories().toList();
    }

    public boolean isReleasePlan() {
        final String id = fIterationPlanData.getPlanType().getId();
        // Only these two plan type ids count as release plans; any other id returns false.
        if ("com.ibm.team.apt.plantype.release".equals(id) || "com.ibm.team.apt.plantype.release.project".equals(id)) {
            return true;
        }
        return false;
    }

    public List<IIteration> getIterations() {
        Node<IIteration> iterationHierarchy = fIterationPlanData.getIterationHierarchy();
        // Non-release plans, and release plans without a hierarchy, fall back to an immutable
        // singleton list of getInterval.
        if (isReleasePlan() && iterationHierarchy != null) {
            List<IIteration> result = new ArrayList<IIteration>(10);
            // Example: root R with children A (which has child A1) and B yields [R, A, A1, B].
            traversIterationHierarchy(result, iterationHierarchy);
            return result;
        }
        return Collections.singletonList(getInterval());
    }

    public IPlanReferences getReferences() {
        return fIterationPlanData.getReferences();
    }

    private void traversIterationHierarchy(final List<IIteration> result, final Node<IIteration> node) {
        // Pre-order: each node is added before its children, so the hierarchy root comes first.
        result.add(node.getElement());
        for (final Node<IIteration> child : node.getChildren())
            traversIterationHierarchy(result, child);
    }

    public List<IProcessArea> getMemberAreas() {
        List<ProcessAreaInfo> processAreaInfos = fIterationPlanData.getProcessAreaInfos();
        // An empty info list is treated like a null one and falls back to the owner alone.
        if (isReleasePlan() && processAreaInfos != null && processAreaInfos.size() != 0) {
            List<IProcessArea> result = new ArrayList<IProcessArea>(processAreaInfos.size());
            for (ProcessAreaInfo info : processAreaInfos) {
                result.add(info.getProcessArea());
            }
            return result;
        }
        return Collections.singletonList(getOwner());
    }
}
