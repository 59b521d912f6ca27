/*
 * Base plan event: the repository is the EventObject source and the plan record is required to be
 * non-null.
 */
package com.ibm.team.apt.internal.ide.core;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

public class PlanEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private IIterationPlanRecord fPlanRecord;

    public PlanEvent(final ITeamRepository source, final IIterationPlanRecord planRecord) {
        super(source);
        // A null record fails this assertion, so getPlan never returns null.
        Assert.isLegal(planRecord != null);
        fPlanRecord = planRecord;
    }

    public IIterationPlanRecord getPlan() {
        return fPlanRecord;
    }

}
