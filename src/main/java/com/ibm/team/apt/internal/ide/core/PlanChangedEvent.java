/*
 * PlanEvent for a changed plan record that also carries a flag, set at construction, telling
 * whether the plan's interval changed.
 */
package com.ibm.team.apt.internal.ide.core;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.repository.client.ITeamRepository;

public class PlanChangedEvent extends PlanEvent {

    private static final long serialVersionUID = 1L;
    /**
     * Final, so the flag cannot change once the event is built.
     */
    private final boolean fIsIntervalChanged;

    public PlanChangedEvent(final ITeamRepository source, final IIterationPlanRecord plan,
            final boolean isIntervalChanged) {
        super(source, plan);
        fIsIntervalChanged = isIntervalChanged;
    }

    public boolean isIntervalChanged() {
        return fIsIntervalChanged;
    }
}
