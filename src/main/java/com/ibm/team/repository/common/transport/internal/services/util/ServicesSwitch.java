/*
 * Dispatches an EObject from the services model to a type-specific case method and returns that
 * method's result. doSwitch takes the object's class and follows the first-supertype chain until
 * it reaches a class declared in the services package. It then switches on that class's classifier
 * ID. Within a case it tries the most specific case method first, then the case for the supertype,
 * then defaultCase, and stops at the first non-null result. All case methods return null here, so
 * subclasses override the ones they handle; the first constructor call sets the static package
 * field.
 */
package com.ibm.team.repository.common.transport.internal.services.util;

import com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ComplexDataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.Message;
import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.ObjectArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class ServicesSwitch {
	
	/**
	 * Shared by all switches and compared by identity against each class's container to decide
	 * whether a class belongs to the services package.
	 */
	protected static ServicesPackage modelPackage;
	
	public ServicesSwitch() {
		if (modelPackage == null) {
			modelPackage = ServicesPackage.eINSTANCE;
		}
	}

	
	/**
	 * The object must not be null, because calling eClass() on null throws NullPointerException.
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	
	/**
	 * A class from another package is replaced by its first supertype only, and this repeats up
	 * the chain. A class with no supertypes ends in defaultCase. For example, a class whose first
	 * supertype is Request is handled under Request's ID.
	 */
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

	
	/**
	 * Each cast relies on the classifier ID naming exactly that type in the services package. An
	 * ID not listed here goes straight to defaultCase.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				ComplexArrayDataArg complexArrayDataArg = (ComplexArrayDataArg)theEObject;
				Object result = caseComplexArrayDataArg(complexArrayDataArg);
				// When caseComplexArrayDataArg returns null, the object is handled as a plain
				// DataArg before reaching defaultCase.
				if (result == null) result = caseDataArg(complexArrayDataArg);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				ComplexDataArg complexDataArg = (ComplexDataArg)theEObject;
				Object result = caseComplexDataArg(complexDataArg);
				if (result == null) result = caseDataArg(complexDataArg);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				DataArg dataArg = (DataArg)theEObject;
				Object result = caseDataArg(dataArg);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				Message message = (Message)theEObject;
				Object result = caseMessage(message);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				PrimitiveArrayDataArg primitiveArrayDataArg = (PrimitiveArrayDataArg)theEObject;
				Object result = casePrimitiveArrayDataArg(primitiveArrayDataArg);
				if (result == null) result = caseDataArg(primitiveArrayDataArg);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				PrimitiveDataArg primitiveDataArg = (PrimitiveDataArg)theEObject;
				Object result = casePrimitiveDataArg(primitiveDataArg);
				if (result == null) result = caseDataArg(primitiveDataArg);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				Request request = (Request)theEObject;
				Object result = caseRequest(request);
				// Request and Response fall back to caseMessage rather than caseDataArg.
				if (result == null) result = caseMessage(request);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				Response response = (Response)theEObject;
				Object result = caseResponse(response);
				if (result == null) result = caseMessage(response);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				// The object is cast to Map.Entry, so the class with this ID must implement it.
				// There is no supertype case between this one and defaultCase.
				Map.Entry eStringToEObjectMapEntry = (Map.Entry)theEObject;
				Object result = caseEStringToEObjectMapEntry(eStringToEObjectMapEntry);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				NullDataArg nullDataArg = (NullDataArg)theEObject;
				Object result = caseNullDataArg(nullDataArg);
				if (result == null) result = caseDataArg(nullDataArg);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				ObjectArrayDataArg objectArrayDataArg = (ObjectArrayDataArg)theEObject;
				Object result = caseObjectArrayDataArg(objectArrayDataArg);
				if (result == null) result = caseDataArg(objectArrayDataArg);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	
	/**
	 * Returning null, as this does, passes control to caseDataArg and then to defaultCase.
	 */
	public Object caseComplexArrayDataArg(ComplexArrayDataArg object) {
		return null;
	}

	
	public Object caseComplexDataArg(ComplexDataArg object) {
		return null;
	}

	
	public Object caseDataArg(DataArg object) {
		return null;
	}

	
	public Object caseMessage(Message object) {
		return null;
	}

	
	public Object casePrimitiveArrayDataArg(PrimitiveArrayDataArg object) {
		return null;
	}

	
	public Object casePrimitiveDataArg(PrimitiveDataArg object) {
		return null;
	}

	
	public Object caseRequest(Request object) {
		return null;
	}

	
	public Object caseResponse(Response object) {
		return null;
	}

	
	public Object caseEStringToEObjectMapEntry(Map.Entry object) {
		return null;
	}

	
	public Object caseNullDataArg(NullDataArg object) {
		return null;
	}

	
	public Object caseObjectArrayDataArg(ObjectArrayDataArg object) {
		return null;
	}

	
	/**
	 * Every dispatch path ends here when the more specific cases return null, and its value
	 * becomes the doSwitch result.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
