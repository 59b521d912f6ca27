package com.ibm.team.calm.foundation.common.internal.rest.dto.util;

import com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Dispatches on the class of a calm foundation rest DTO: the case of the class, then defaultCase;
 * the first non-null result is returned.
 */
public class RestSwitch {

	protected static RestPackage modelPackage;

	public RestSwitch() {
		if (modelPackage == null) {
			modelPackage = RestPackage.eINSTANCE;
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
			case RestPackage.PICKER_DESCRIPTION_DTO: {
				PickerDescriptionDTO pickerDescriptionDTO = (PickerDescriptionDTO)theEObject;
				Object result = casePickerDescriptionDTO(pickerDescriptionDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case RestPackage.SERVICE_PROVIDER_DTO: {
				ServiceProviderDTO serviceProviderDTO = (ServiceProviderDTO)theEObject;
				Object result = caseServiceProviderDTO(serviceProviderDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case RestPackage.RESOURCE_RESULT_DTO: {
				ResourceResultDTO resourceResultDTO = (ResourceResultDTO)theEObject;
				Object result = caseResourceResultDTO(resourceResultDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	public Object casePickerDescriptionDTO(PickerDescriptionDTO object) {
		return null;
	}

	public Object caseServiceProviderDTO(ServiceProviderDTO object) {
		return null;
	}

	public Object caseResourceResultDTO(ResourceResultDTO object) {
		return null;
	}

	public Object defaultCase(EObject object) {
		return null;
	}

} //RestSwitch
