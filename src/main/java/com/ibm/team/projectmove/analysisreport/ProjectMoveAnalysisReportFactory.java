package com.ibm.team.projectmove.analysisreport;

import com.ibm.team.projectmove.internal.projectmove.ProjectmoveFactory;

/**
 * Factory class for building {@link IComponentAnalysisReport},
 * {@link IReportItem}, {@link IItemResolution}
 * 
 */
public class ProjectMoveAnalysisReportFactory {
    /**
     * Private Constructor
     * 
     */
    private ProjectMoveAnalysisReportFactory() {

    }

    /**
     * Create a new {@link IComponentAnalysisReport}, unsaved.
     * 
     * @return the savable component analysis report
     */
    public static IComponentAnalysisReport createComponentAnalysisReport() {
        // The report is new and unsaved; the caller must save it.
        IComponentAnalysisReport componentAnalysisReport = ProjectmoveFactory.eINSTANCE.createComponentAnalysisReport();
        return componentAnalysisReport;
    }

    /**
     * Create a new reportItem, unsaved
     * 
     * @return the savable reportItem
     */
    public static IReportItem createReportItem(int type) {
        // The type should be IReportItem.INFO, WARN or ERROR; it is stored without being checked.
        IReportItem reportItem = ProjectmoveFactory.eINSTANCE.createReportItem();
        reportItem.setReportItemType(type);
        return reportItem;
    }

    /**
     * Create a new {@link IItemResolution}, unsaved
     * 
     * @return the savable itemResolution
     */
    public static IItemResolution createItemResolution() {
        // The resolution is new and unsaved; its description is still unset.
        IItemResolution itemResolution = ProjectmoveFactory.eINSTANCE.createItemResolution();
        return itemResolution;
    }
}
