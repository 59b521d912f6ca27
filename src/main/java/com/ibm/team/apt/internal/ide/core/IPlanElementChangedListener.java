/*
 * Callback that receives each PlanEvent a plan model fires.
 */
package com.ibm.team.apt.internal.ide.core;

public interface IPlanElementChangedListener {
    public void changed(final PlanEvent event);
}
