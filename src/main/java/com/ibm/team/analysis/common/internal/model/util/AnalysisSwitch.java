package com.ibm.team.analysis.common.internal.model.util;

import com.ibm.team.analysis.common.internal.model.AnalysisContribution;
import com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle;
import com.ibm.team.analysis.common.internal.model.AnalysisPackage;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The switch for the analysis model's inheritance hierarchy: {@link #doSwitch(EObject)} calls the
 * <code>caseXXX</code> method of the object's own class first, then those of its supertypes, until
 * one returns a non-null result, which is the result of the switch.
 */
public class AnalysisSwitch {

	protected static AnalysisPackage modelPackage;

	public AnalysisSwitch() {
		if (modelPackage == null) {
			modelPackage = AnalysisPackage.eINSTANCE;
		}
	}

	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// Classes of this package are dispatched by classifier ID; a class of another package is
		// followed up its first supertype until one of this package is reached.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		List eSuperTypes = theEClass.getESuperTypes();
		return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
	}

	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case AnalysisPackage.ANALYSIS_CONTRIBUTION: {
				AnalysisContribution analysisContribution = (AnalysisContribution) theEObject;
				Object result = caseAnalysisContribution(analysisContribution);
				if (result == null) result = caseAuditable(analysisContribution);
				if (result == null) result = caseAnalysisContributionHandle(analysisContribution);
				if (result == null) result = caseManagedItem(analysisContribution);
				if (result == null) result = caseAuditableHandle(analysisContribution);
				if (result == null) result = caseItem(analysisContribution);
				if (result == null) result = caseManagedItemHandle(analysisContribution);
				if (result == null) result = caseItemHandle(analysisContribution);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case AnalysisPackage.ANALYSIS_CONTRIBUTION_HANDLE: {
				AnalysisContributionHandle analysisContributionHandle = (AnalysisContributionHandle) theEObject;
				Object result = caseAnalysisContributionHandle(analysisContributionHandle);
				if (result == null) result = caseAuditableHandle(analysisContributionHandle);
				if (result == null) result = caseManagedItemHandle(analysisContributionHandle);
				if (result == null) result = caseItemHandle(analysisContributionHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	// Each case returns null, so the switch goes on to the next supertype; subclasses override
	// the cases they handle.

	public Object caseAnalysisContribution(AnalysisContribution object) {
		return null;
	}

	public Object caseAnalysisContributionHandle(AnalysisContributionHandle object) {
		return null;
	}

	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	public Object caseItem(Item object) {
		return null;
	}

	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	public Object caseAuditableHandle(AuditableHandle object) {
		return null;
	}

	public Object caseAuditable(Auditable object) {
		return null;
	}

	public Object defaultCase(EObject object) {
		return null;
	}
}
