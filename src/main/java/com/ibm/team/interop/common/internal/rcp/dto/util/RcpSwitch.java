package com.ibm.team.interop.common.internal.rcp.dto.util;

import com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO;
import com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch
 * doSwitch(object)} to invoke the <code>caseXXX</code> method for each class of the model, starting with the actual
 * class of the object and proceeding up the inheritance hierarchy until a non-null result is returned, which is the
 * result of the switch.
 * 
 * @see com.ibm.team.interop.common.internal.rcp.dto.RcpPackage
 */
public class RcpSwitch {
	/**
	 * The cached model package
	 */
	protected static RcpPackage	modelPackage;

	/**
	 * Creates an instance of the switch.
	 */
	public RcpSwitch() {
		// This static cache is shared by all switches and is filled by the first constructor.
		// doSwitch(EClass, EObject) compares a class's container against this exact instance.
		if (modelPackage == null) {
			modelPackage = RcpPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	public Object doSwitch(EObject theEObject) {
		// theEObject must not be null, because its class starts the walk up the hierarchy.
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// Classes of this package dispatch on their classifier ID. For any other class the walk
		// follows only the first supertype, so a foreign class reaches model cases only if a model
		// class lies on that first-supertype chain.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List eSuperTypes = theEClass.getESuperTypes();
			// A class with no supertypes left ends in defaultCase.
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// Classifier IDs: 0 = ManagerInfoDTO, 2 = TypeInfoDTO, 4 = PropertyInfoDTO, 6 = TransformerInfoDTO
		switch (classifierID) {
			// Each branch tries the concrete case, then the facade interface case, then
			// defaultCase, and returns the first non-null result. The result of defaultCase is
			// returned even when it is null.
			case 0: {
				// The cast relies on the classifier ID matching the object's class. An object of
				// another type under ID 0 would throw ClassCastException.
				ManagerInfoDTO managerInfoDTO = (ManagerInfoDTO)theEObject;
				Object result = caseManagerInfoDTO(managerInfoDTO);
				// Passing the same object to the facade case compiles only because ManagerInfoDTO
				// is an IManagerInfoDTO, so that subtype relation must be kept.
				if (result == null) result = caseManagerInfoDTOFacade(managerInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				TypeInfoDTO typeInfoDTO = (TypeInfoDTO)theEObject;
				Object result = caseTypeInfoDTO(typeInfoDTO);
				if (result == null) result = caseTypeInfoDTOFacade(typeInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				PropertyInfoDTO propertyInfoDTO = (PropertyInfoDTO)theEObject;
				Object result = casePropertyInfoDTO(propertyInfoDTO);
				if (result == null) result = casePropertyInfoDTOFacade(propertyInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				TransformerInfoDTO transformerInfoDTO = (TransformerInfoDTO)theEObject;
				Object result = caseTransformerInfoDTO(transformerInfoDTO);
				if (result == null) result = caseTransformerInfoDTOFacade(transformerInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// IDs not listed, including any other classifier of this package, skip every model
			// case.
			default:
				return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Manager Info DTO</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Manager Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagerInfoDTO(ManagerInfoDTO object) {
		// Overriding this with a non-null result keeps caseManagerInfoDTOFacade and defaultCase
		// from being called for manager objects.
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Manager Info DTO Facade</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Manager Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagerInfoDTOFacade(IManagerInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Type Info DTO</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Type Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseTypeInfoDTO(TypeInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Type Info DTO Facade</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Type Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseTypeInfoDTOFacade(ITypeInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Property Info DTO</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Property Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object casePropertyInfoDTO(PropertyInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Property Info DTO Facade</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Property Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object casePropertyInfoDTOFacade(IPropertyInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Transformer Info DTO</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Transformer Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseTransformerInfoDTO(TransformerInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>Transformer Info DTO Facade</em>'.
	 * This implementation returns null; returning a non-null result will terminate the switch.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>Transformer Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseTransformerInfoDTOFacade(ITransformerInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpretting the object as an instance of '<em>EObject</em>'. This
	 * implementation returns null; returning a non-null result will terminate the switch, but this is the last case
	 * anyway.
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpretting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object defaultCase(EObject object) {
		// Returning null here makes doSwitch return null for any object that no case handles.
		return null;
	}

} // RcpSwitch
