/*
 * Holds three int limits, named for requests, activities and contributions to prune, fixed once by
 * the constructor in final fields and only read back through getters; the class itself applies no
 * range or sign check to them.
 */
package com.ibm.team.build.internal.service;

public class PrunerConfiguration {
    private final int maxRequestsToPrune;
    private final int maxActivitiesToPrune;
    private final int maxContributionsToPrune;

    public PrunerConfiguration(int maxRequestsToPrune,
            int maxActivitiesToPrune, int maxContributionsToPrune) {
        super();
        this.maxRequestsToPrune = maxRequestsToPrune;
        this.maxActivitiesToPrune = maxActivitiesToPrune;
        this.maxContributionsToPrune = maxContributionsToPrune;
    }

    public int getMaxRequestsToPrune() {
        return maxRequestsToPrune;
    }

    public int getMaxActivitiesToPrune() {
        return maxActivitiesToPrune;
    }

    public int getMaxContributionsToPrune() {
        return maxContributionsToPrune;
    }

}
