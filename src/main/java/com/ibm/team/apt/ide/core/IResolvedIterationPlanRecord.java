package com.ibm.team.apt.ide.core;

import com.ibm.team.apt.common.IPlanReferences;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.List;

/**
 * Read-only handle of an iteration plan record on the IDE client with resolved values for all references.
 */
public interface IResolvedIterationPlanRecord {

    /**
     * @return the ITeamRepository the record originates from
     */
    ITeamRepository getTeamRepository();

    /**
     * @return the name of this record.
     */
    String getName();

    /**
     * @return the project area of this plan.
     */
    IProjectArea getProjectArea();

    /**
     * @return the process area that owns this plan after resolving it.
     */
    IProcessArea getOwner();

    /**
     * @return the interval this plan uses
     */
    IIteration getInterval();

    /**
     * @return whether this is a release plan
     */
    boolean isReleasePlan();

    /**
     * Returns the list of iterations for this plan. For most plans there will only be one, but release plans may
     * have multiple iterations.
     */
    List<IIteration> getIterations();

    /**
     * Returns the categories of this plan.
     */
    List<ICategory> getCategories();

    /**
     * Returns the references of this plan.
     */
    IPlanReferences getReferences();

    /**
     * Get the Team Area that owns this plan, or <code>null</code> if the owner is not a team area.
     */
    ITeamArea getTeamArea();

    /**
     * Returns the process areas of this plan. For most plans only the owner is returned; release plans may return
     * multiple process areas.
     */
    List<IProcessArea> getMemberAreas();
}
