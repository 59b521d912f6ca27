package com.ibm.team.projectmove.analysisreport;

import java.util.List;

/**
 * This represents and item in the report.
 * 
 */
public interface IReportItem {
    /** Used to indicate the item is informational. */
    public static final int INFO = 0;

    /** Used to indicate the item is a warning. */
    public static final int WARN = 1;

    /** Used to indicate the item is an error. */
    public static final int ERROR = 2;

    /**
     * Gets the description associated for this report item.
     * 
     * @return the description
     */
    public String getDescription();

    /**
     * Sets the description for this report item.
     * 
     * @param description
     *            the description
     */
    public void setDescription(String description);

    /**
     * specify the resolution for this report item.
     * 
     * @param resolution
     *            the item resolution.
     */

    public void addItemResolution(IItemResolution resolution);

    /**
     * Returns all the resolutions specified for this report item.
     * 
     * @return the resolutions
     */
    public List<IItemResolution> itemResolutions();

    /**
     * Sets the report item type: error, warning, info
     * 
     * @param type
     *            the item type
     */
    public void setReportItemType(int type);

    /**
     * Get the report item type: error, warning, info
     * 
     * @return the report item type
     */
    public int getReportItemType();

    /**
     * Sets the component analysis report
     * 
     * @param componentAnalysisReport
     *            the component analysis report
     */
    public void setComponentAnalysisReport(IComponentAnalysisReportHandle componentAnalysisReport);

    /**
     * Gets the component analysis report handle
     * 
     * @return the component analysis report handle
     */
    public IComponentAnalysisReportHandle getComponentAnalysisReport();

}
