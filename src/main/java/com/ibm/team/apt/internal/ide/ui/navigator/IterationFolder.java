/*
 * Iteration folder whose equality requires the exact IterationFolder class, so subclass instances
 * never equal it. Matching objects are then compared by the shared doEquals.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.process.common.IIteration;

public class IterationFolder extends AbstractIterationFolder {

    public IterationFolder(PlanningDomainFolder parent, IIteration interval) {
        super(parent, interval);
    }

    public boolean equals(Object o) {
        if (o == null || !o.getClass().equals(IterationFolder.class)) {
            return false;
        }
        return doEquals((IterationFolder) o);
    }
}
