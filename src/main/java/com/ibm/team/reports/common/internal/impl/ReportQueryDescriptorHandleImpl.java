package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.ReportQueryDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Report Query Descriptor Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ReportQueryDescriptorHandleImpl extends CoreDescriptorHandleImpl implements ReportQueryDescriptorHandle {
	protected ReportQueryDescriptorHandleImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return ReportsPackage.Literals.REPORT_QUERY_DESCRIPTOR_HANDLE;
    }

} //ReportQueryDescriptorHandleImpl
