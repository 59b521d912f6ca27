package com.ibm.team.projectmove.analysisreport;

/**
 * This object represents the resolution for a report item identified in a
 * project move analysis report
 * 
 * 
 */
public interface IItemResolution {

    /**
     * Get the description associated with this {@link IItemResolution}
     * 
     * @return the resolution
     */
    public String getDescription();

    /**
     * Sets the description for this {@link IItemResolution}.
     * 
     * @param resolution
     *            the resolution
     */
    public void setDescription(String resolution);
}
