/*
 * PlanEvent that signals a deleted plan record, carrying the repository as source and the deleted
 * record.
 */
package com.ibm.team.apt.internal.ide.core;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.repository.client.ITeamRepository;

public class PlanDeletedEvent extends PlanEvent {

    private static final long serialVersionUID = 1L;

    public PlanDeletedEvent(final ITeamRepository source, final IIterationPlanRecord plan) {
        super(source, plan);
    }
}
