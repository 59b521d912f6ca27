/*
 * Two flags for findBaselines deciding whether live and archived baselines are returned.
 */
package com.ibm.team.jfs.sdk.baseline;

/**
 * Define properties that help filter baselines whenever running a
 * {@link IBaselineService#findBaselines(BaselineFilter, IBaselineCollector)} query.
 */
public class BaselineFilter {

    /**
     * Defaults match the service's documented behaviour: a fresh filter takes live baselines and
     * leaves archived ones out, until a setter changes either flag.
     */
    private boolean includeLiveBaseline = true;
    private boolean includeArchivedBaseline = false;

    public void setLiveBaselineIncluded(boolean includeLiveBaseline) {
        this.includeLiveBaseline = includeLiveBaseline;
    }

    public void setArchivedBaselineIncluded(boolean includeArchivedBaseline) {
        this.includeArchivedBaseline = includeArchivedBaseline;
    }

    public boolean isLiveBaselineIncluded() {
        return includeLiveBaseline;
    }

    public boolean isArchivedBaselineIncluded() {
        return includeArchivedBaseline;
    }
}
