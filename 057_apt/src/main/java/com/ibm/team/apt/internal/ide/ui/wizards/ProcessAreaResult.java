/*
 * Carries every value derived from a newly chosen process area from the background lookup to the
 * page, which applies them all together.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;

import java.util.List;

class ProcessAreaResult {
    /**
     * Fields are volatile because they are filled by the background job and read afterwards when
     * the result is applied.
     */
    public volatile List<IPlanType> planTypes;

    public volatile IProcessArea processArea;

    public volatile boolean hasPermission;

    public volatile String hoverLabel;

    /**
     * Stays null when the project area has no single usable development line, and then the
     * iteration and plan type stay null as well.
     */
    public volatile IDevelopmentLine timeline;

    public volatile IIteration iteration;

    public volatile IPlanType planType;

    public volatile boolean isTraditional;

    final AbstractIterationPlanWizardPage page;

    ProcessAreaResult(AbstractIterationPlanWizardPage page) {
        this.page = page;
    }

}
