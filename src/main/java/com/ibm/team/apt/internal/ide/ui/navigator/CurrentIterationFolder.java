/*
 * Iteration folder labelled with its iteration and development line, equal to another only for the
 * same iteration and the same line.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;

public class CurrentIterationFolder extends AbstractIterationFolder {

    private IDevelopmentLine fDevelopmentLine;

    public CurrentIterationFolder(PlanningDomainFolder parent, IIteration interval, IDevelopmentLine devline) {
        super(parent, interval);
        this.fDevelopmentLine= devline;
    }

    public String getName() {
        // An iteration "M1" on a line named "Main" gives "M1 [Main]".
        return super.getName() + " [" + getDevLineLabel() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getDevLineLabel() {
        // Falls back to the line's id when the name is null or empty.
        return fDevelopmentLine.getName() != null && fDevelopmentLine.getName().length() > 0 ? fDevelopmentLine.getName() : fDevelopmentLine.getId();
    }

    public boolean equals(Object o) {
        // An exact class match, so subclasses never compare equal. hashCode uses only the
        // iteration id, and equal folders share it.
        if (o == null || !o.getClass().equals(CurrentIterationFolder.class)) {
            return false;
        }
        CurrentIterationFolder other= (CurrentIterationFolder)o;
        if (doEquals(other) && this.fDevelopmentLine.sameItemId(other.fDevelopmentLine)) {
            return true;
        }
        return false;
    }
}
