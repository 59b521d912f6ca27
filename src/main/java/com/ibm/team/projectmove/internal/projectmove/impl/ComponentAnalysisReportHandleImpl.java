/*
 * Lightweight handle for a component analysis report. It adds no features of its own to the
 * inherited item-handle behaviour and only ties each instance to the report-handle metaclass from
 * the package literals.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReportHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class ComponentAnalysisReportHandleImpl extends SimpleItemHandleImpl implements
        ComponentAnalysisReportHandle {
    /**
     * The flag representing delegated bits.
     */
    protected int ALL_FLAGS = 0;

    protected ComponentAnalysisReportHandleImpl()
    {
        super();
    }

    /**
     * Reflective lookups such as eGet and eIsSet find a handle's features through this metaclass.
     * The literal must be the handle's, not the full report's, or feature IDs would be resolved
     * against the wrong class.
     */
    protected EClass eStaticClass()
    {
        return ProjectmovePackage.Literals.COMPONENT_ANALYSIS_REPORT_HANDLE;
    }

} //ComponentAnalysisReportHandleImpl
