package com.ibm.team.jfs.sdk.baseline;

/**
 * Collects {@link IBaseline} instances.
 * 
 * @see IBaselineService
 */
public interface IBaselineCollector {

    /**
     * Verifies if the passed baseline should be included in the result of the current query.
     * 
     * <p>
     * This method is called by
     * {@link IBaselineService#findBaselines(BaselineFilter, IBaselineCollector) } for each {@link IBaseline} found.
     * </p>
     * 
     * <p>
     * If the return value of this method is <code>true</code>, the {@link IBaseline} will be fetched, if
     * <code>false</code>, the {@link IBaseline} won't be fetched.
     * </p>
     * 
     * @param baselineUri The URI of the baseline.
     * @return Whether the baseline should proceed through the remainder of the collection workflow.
     */
    boolean acceptBaseline(String baselineUri);
}
