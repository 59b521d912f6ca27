package com.ibm.team.calm.foundation.common.internal.rcp.dto.util;

import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Dispatches on the class of a calm foundation rcp DTO: the case of the class, then the case of
 * its facade interface, then defaultCase; the first non-null result is returned.
 */
public class RcpSwitch {
	protected static RcpPackage modelPackage;

	public RcpSwitch() {
		if (modelPackage == null) {
			modelPackage = RcpPackage.eINSTANCE;
		}
	}

	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION: {
				CompactRenderingRepresentation compactRenderingRepresentation = (CompactRenderingRepresentation)theEObject;
				Object result = caseCompactRenderingRepresentation(compactRenderingRepresentation);
				if (result == null) result = caseCompactRenderingRepresentationFacade(compactRenderingRepresentation);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case RcpPackage.DTO_LOCAL_PROJECT_LINK: {
				DTO_LocalProjectLink dtO_LocalProjectLink = (DTO_LocalProjectLink)theEObject;
				Object result = caseDTO_LocalProjectLink(dtO_LocalProjectLink);
				if (result == null) result = caseDTO_LocalProjectLinkFacade(dtO_LocalProjectLink);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case RcpPackage.DTO_RESOLUTION_ERROR: {
				DTO_ResolutionError dtO_ResolutionError = (DTO_ResolutionError)theEObject;
				Object result = caseDTO_ResolutionError(dtO_ResolutionError);
				if (result == null) result = caseDTO_ResolutionErrorFacade(dtO_ResolutionError);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	public Object caseCompactRenderingRepresentation(CompactRenderingRepresentation object) {
		return null;
	}

	public Object caseCompactRenderingRepresentationFacade(ICompactRenderingRepresentation object) {
		return null;
	}

	public Object caseDTO_LocalProjectLink(DTO_LocalProjectLink object) {
		return null;
	}

	public Object caseDTO_LocalProjectLinkFacade(ILocalProjectLink object) {
		return null;
	}

	public Object caseDTO_ResolutionError(DTO_ResolutionError object) {
		return null;
	}

	public Object caseDTO_ResolutionErrorFacade(IResolutionError object) {
		return null;
	}

	public Object defaultCase(EObject object) {
		return null;
	}

} //RcpSwitch
