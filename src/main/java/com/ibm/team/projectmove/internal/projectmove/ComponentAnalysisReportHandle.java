package com.ibm.team.projectmove.internal.projectmove;

/**
 * <!-- begin-model-doc -->
 * 
 * <!-- end-model-doc -->
 * 
 * 
 * @model kind="class" 
 *        superTypes="com.ibm.team.repository.common.model.SimpleItemHandle com.ibm.team.projectmove.analysisreport.IComponentAnalysisReportHandle"
 *
 */
public interface ComponentAnalysisReportHandle extends com.ibm.team.repository.common.model.SimpleItemHandle, com.ibm.team.projectmove.analysisreport.IComponentAnalysisReportHandle {

} // ComponentAnalysisReportHandle
