package com.ibm.team.repository.service.diagnostic.diagnostictests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Diagnostic Test Result Item Handle</b></em>'.
 */
public class DiagnosticTestResultItemHandleImpl extends SimpleItemHandleImpl implements DiagnosticTestResultItemHandle {
    /**
     * The flags representing which features are set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * @generated
     */
    protected DiagnosticTestResultItemHandleImpl() {
        super();
    }

    /**
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return DiagnostictestsPackage.Literals.DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE;
    }

} //DiagnosticTestResultItemHandleImpl
