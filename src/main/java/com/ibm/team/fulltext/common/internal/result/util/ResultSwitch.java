package com.ibm.team.fulltext.common.internal.result.util;

import com.ibm.team.fulltext.common.internal.result.ResultPackage;
import com.ibm.team.fulltext.common.internal.result.ScoredResultDTO;
import com.ibm.team.fulltext.common.internal.result.URIReferenceDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The switch for the result model's classes: {@link #doSwitch(EObject)} calls the case method
 * of the object's class, then those of its super types, until one returns a non-null result;
 * else {@link #defaultCase(EObject)}. Each case method returns null here.
 */
public class ResultSwitch {
	protected static ResultPackage modelPackage;

	public ResultSwitch() {
		if (modelPackage == null) {
			modelPackage = ResultPackage.eINSTANCE;
		}
	}

	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case ResultPackage.SCORED_RESULT_DTO: {
				ScoredResultDTO scoredResultDTO = (ScoredResultDTO)theEObject;
				Object result = caseScoredResultDTO(scoredResultDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ResultPackage.URI_REFERENCE_DTO: {
				URIReferenceDTO uriReferenceDTO = (URIReferenceDTO)theEObject;
				Object result = caseURIReferenceDTO(uriReferenceDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	public Object caseScoredResultDTO(ScoredResultDTO object) {
		return null;
	}

	public Object caseURIReferenceDTO(URIReferenceDTO object) {
		return null;
	}

	public Object defaultCase(EObject object) {
		return null;
	}

}
