package com.ibm.team.dashboard.common;

import com.ibm.team.dashboard.common.internal.DashboardFactory;

/**
 * {@link IDashboardFactory} defines the model factory for the dashboard.
 */
public interface IDashboardFactory {

    /**
     * Shares the model factory singleton, so this and DashboardFactory.eINSTANCE are always the
     * same object.
     */
    public IDashboardFactory INSTANCE = DashboardFactory.eINSTANCE;

    /**
     * Creates an instance of {@link IPreference}.
     * 
     * @return the new instance of {@link IPreference}.
     */
    IPreference createPreference();

}
