/*
 * Storable item for a component analysis report, extending SimpleItem, its own handle type and
 * IComponentAnalysisReport. It holds a name and a handle to the project move status.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;

/**
 * <!-- begin-model-doc -->
 * 
 * <!-- end-model-doc -->
 * 
 * 
 * @model kind="class" 
 *        superTypes="com.ibm.team.repository.common.model.SimpleItem com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReportHandle com.ibm.team.projectmove.analysisreport.IComponentAnalysisReport"
 *
 */
public interface ComponentAnalysisReport extends com.ibm.team.repository.common.model.SimpleItem, com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReportHandle, com.ibm.team.projectmove.analysisreport.IComponentAnalysisReport {
    @Override
    String getName();

    @Override
    void setName(String name);

    /**
     * The unset and isSet methods pair with each accessor, so a cleared value can be told apart
     * from one given through setName or setMoveStatus.
     */
    void unsetName();

    boolean isSetName();

    @Override
    IProjectMoveStatusHandle getMoveStatus();

    @Override
    void setMoveStatus(IProjectMoveStatusHandle moveStatus);

    void unsetMoveStatus();

    boolean isSetMoveStatus();

} // ComponentAnalysisReport
