/*
 * Concrete handle object whose eStaticClass reports the analysis contribution handle EClass from
 * AnalysisPackage.Literals.
 */
package com.ibm.team.analysis.common.internal.model.impl;

import com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle;
import com.ibm.team.analysis.common.internal.model.AnalysisPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class AnalysisContributionHandleImpl extends AuditableHandleImpl implements AnalysisContributionHandle {

	/**
	 * Starts at zero and is not changed within this class.
	 */
	protected int ALL_FLAGS = 0;

	protected AnalysisContributionHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AnalysisPackage.Literals.ANALYSIS_CONTRIBUTION_HANDLE;
	}
	
}
