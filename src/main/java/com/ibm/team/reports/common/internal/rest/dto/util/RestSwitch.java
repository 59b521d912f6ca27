/*
 * Dispatches an EObject of the RestPackage model to a type-specific case method and returns that
 * method's result. doSwitch(EObject) reads the object's EClass. Classes declared in RestPackage
 * are dispatched by classifier ID, while classes from other packages are walked up through their
 * first supertype until a RestPackage class, or a class with no supertypes, is found. Within a
 * case, a null result means "not handled": value classes fall back to caseValueDTO, and every
 * class finally falls back to defaultCase. Every case method here returns null, so subclasses
 * override only the ones they need.
 */
package com.ibm.team.reports.common.internal.rest.dto.util;

import com.ibm.team.reports.common.internal.rest.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.FloatValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.IntegerValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.LongValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportParameterDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportParameterGroupDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.RowDTO;
import com.ibm.team.reports.common.internal.rest.dto.StringValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.TimestampValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.UUIDValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.ValueDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class RestSwitch {

	/**
	 * Set to RestPackage.eINSTANCE by the first constructor call while still null; doSwitch
	 * compares a class's container to it by identity. This static field is separate from the one
	 * in RestAdapterFactory.
	 */
	protected static RestPackage modelPackage;

	public RestSwitch() {
		if (modelPackage == null) {
			modelPackage = RestPackage.eINSTANCE;
		}
	}
    /**
     * theEObject must not be null, since its eClass() is read first; the result is the first
     * non-null case answer, or null if none answered.
     */
    public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			// Only the first supertype is followed. For example, an EClass from another package
			// whose first supertype is RowDTO recurses once, finds RowDTO in RestPackage and ends
			// in case 13, caseRowDTO. Any further supertypes are ignored, and a class with none
			// goes straight to defaultCase.
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}
	
	// Cases are the classifier IDs of the RestPackage classes
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// Casts by ID without an instanceof check, so the ID must match the object's real class or
		// the cast throws ClassCastException. Each block tries the most specific case first and
		// keeps the first non-null result.
		switch (classifierID) {
			case 0: {
				ReportQueryDescriptorDTO reportQueryDescriptorDTO = (ReportQueryDescriptorDTO)theEObject;
				Object result = caseReportQueryDescriptorDTO(reportQueryDescriptorDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				FolderDescriptorDTO folderDescriptorDTO = (FolderDescriptorDTO)theEObject;
				Object result = caseFolderDescriptorDTO(folderDescriptorDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				ReportParameterGroupDTO reportParameterGroupDTO = (ReportParameterGroupDTO)theEObject;
				Object result = caseReportParameterGroupDTO(reportParameterGroupDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				ReportParameterDTO reportParameterDTO = (ReportParameterDTO)theEObject;
				Object result = caseReportParameterDTO(reportParameterDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				ValueDTO valueDTO = (ValueDTO)theEObject;
				Object result = caseValueDTO(valueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Value classes add a middle step. For example, with caseIntegerValueDTO returning
			// null and caseValueDTO returning "v", the result is "v"; defaultCase runs only if
			// both return null.
			case 5: {
				IntegerValueDTO integerValueDTO = (IntegerValueDTO)theEObject;
				Object result = caseIntegerValueDTO(integerValueDTO);
				if (result == null) result = caseValueDTO(integerValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				StringValueDTO stringValueDTO = (StringValueDTO)theEObject;
				Object result = caseStringValueDTO(stringValueDTO);
				if (result == null) result = caseValueDTO(stringValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				BooleanValueDTO booleanValueDTO = (BooleanValueDTO)theEObject;
				Object result = caseBooleanValueDTO(booleanValueDTO);
				if (result == null) result = caseValueDTO(booleanValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				LongValueDTO longValueDTO = (LongValueDTO)theEObject;
				Object result = caseLongValueDTO(longValueDTO);
				if (result == null) result = caseValueDTO(longValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				DoubleValueDTO doubleValueDTO = (DoubleValueDTO)theEObject;
				Object result = caseDoubleValueDTO(doubleValueDTO);
				if (result == null) result = caseValueDTO(doubleValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				FloatValueDTO floatValueDTO = (FloatValueDTO)theEObject;
				Object result = caseFloatValueDTO(floatValueDTO);
				if (result == null) result = caseValueDTO(floatValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				TimestampValueDTO timestampValueDTO = (TimestampValueDTO)theEObject;
				Object result = caseTimestampValueDTO(timestampValueDTO);
				if (result == null) result = caseValueDTO(timestampValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				UUIDValueDTO uuidValueDTO = (UUIDValueDTO)theEObject;
				Object result = caseUUIDValueDTO(uuidValueDTO);
				if (result == null) result = caseValueDTO(uuidValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// RowDTO, like the descriptor and parameter classes, has no caseValueDTO step, so a
			// null from caseRowDTO goes straight to defaultCase.
			case 13: {
				RowDTO rowDTO = (RowDTO)theEObject;
				Object result = caseRowDTO(rowDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				NullValueDTO nullValueDTO = (NullValueDTO)theEObject;
				Object result = caseNullValueDTO(nullValueDTO);
				if (result == null) result = caseValueDTO(nullValueDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				ReportDescriptorDTO reportDescriptorDTO = (ReportDescriptorDTO)theEObject;
				Object result = caseReportDescriptorDTO(reportDescriptorDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// IDs outside 0 to 15 skip all type-specific cases.
			default: return defaultCase(theEObject);
		}
	} 
	
	/**
	 * Returning null marks the class as not handled and lets doSwitch fall through; the case
	 * methods below keep the same contract.
	 */
	public Object caseReportQueryDescriptorDTO(ReportQueryDescriptorDTO object) {
		return null;
	}
	
	public Object caseFolderDescriptorDTO(FolderDescriptorDTO object) {
		return null;
	}

	public Object caseReportParameterGroupDTO(ReportParameterGroupDTO object) {
		return null;
	}

	public Object caseReportParameterDTO(ReportParameterDTO object) {
		return null;
	}

	/**
	 * Shared fallback for the value classes with IDs 5 to 12 and 14, and the direct case for
	 * ValueDTO itself at ID 4; override it to handle every value kind in one place.
	 */
	public Object caseValueDTO(ValueDTO object) {
		return null;
	}

	public Object caseIntegerValueDTO(IntegerValueDTO object) {
		return null;
	}

	public Object caseStringValueDTO(StringValueDTO object) {
		return null;
	}

	public Object caseBooleanValueDTO(BooleanValueDTO object) {
		return null;
	}

	public Object caseLongValueDTO(LongValueDTO object) {
		return null;
	}

	public Object caseDoubleValueDTO(DoubleValueDTO object) {
		return null;
	}

	public Object caseFloatValueDTO(FloatValueDTO object) {
		return null;
	}

	public Object caseTimestampValueDTO(TimestampValueDTO object) {
		return null;
	}

	public Object caseUUIDValueDTO(UUIDValueDTO object) {
		return null;
	}

	public Object caseRowDTO(RowDTO object) {
		return null;
	}

	public Object caseNullValueDTO(NullValueDTO object) {
		return null;
	}

	public Object caseReportDescriptorDTO(ReportDescriptorDTO object) {
		return null;
	}

	/**
	 * Last step of every dispatch path; its null makes doSwitch return null for any object that no
	 * override handles.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
