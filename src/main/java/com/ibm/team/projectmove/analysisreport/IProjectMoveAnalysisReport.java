package com.ibm.team.projectmove.analysisreport;

import java.util.List;

/**
 * This defines the big report for the project move tool.
 * 
 * A report contains reports for all components and the report for a component
 * contains lists of {@link IReportItem}.
 * 
 */
public interface IProjectMoveAnalysisReport {

    /**
     * Adds a the report of the component that was moved
     * 
     * @param componentReport
     *            the report for a component
     */
    public void addComponentAnalysisReport(IComponentAnalysisReport componentReport);

    /**
     * Get the components that have been analysed
     * 
     * @return a list of contribution reports
     */
    public List<IComponentAnalysisReport> getComponentAnalysisReports();

}
