package com.ibm.team.interop.common.internal.dto.util;

import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO;
import com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO;
import com.ibm.team.interop.common.internal.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.dto.TypeInfoDTO;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.model.Virtual;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.interop.common.internal.dto.DtoPackage
 * @generated
 */
public class DtoSwitch {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DtoPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DtoSwitch() {
		if (modelPackage == null) {
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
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
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				ManagerInfoDTO managerInfoDTO = (ManagerInfoDTO)theEObject;
				Object result = caseManagerInfoDTO(managerInfoDTO);
				if (result == null) result = caseVirtual(managerInfoDTO);
				if (result == null) result = caseManagerInfoDTOFacade(managerInfoDTO);
				if (result == null) result = caseVirtualFacade(managerInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				TypeInfoDTO typeInfoDTO = (TypeInfoDTO)theEObject;
				Object result = caseTypeInfoDTO(typeInfoDTO);
				if (result == null) result = caseVirtual(typeInfoDTO);
				if (result == null) result = caseTypeInfoDTOFacade(typeInfoDTO);
				if (result == null) result = caseVirtualFacade(typeInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				PropertyInfoDTO propertyInfoDTO = (PropertyInfoDTO)theEObject;
				Object result = casePropertyInfoDTO(propertyInfoDTO);
				if (result == null) result = caseVirtual(propertyInfoDTO);
				if (result == null) result = casePropertyInfoDTOFacade(propertyInfoDTO);
				if (result == null) result = caseVirtualFacade(propertyInfoDTO);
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
			case 8: {
				InteropProjectAreaDTO interopProjectAreaDTO = (InteropProjectAreaDTO)theEObject;
				Object result = caseInteropProjectAreaDTO(interopProjectAreaDTO);
				if (result == null) result = caseVirtual(interopProjectAreaDTO);
				if (result == null) result = caseInteropProjectAreaDTOFacade(interopProjectAreaDTO);
				if (result == null) result = caseVirtualFacade(interopProjectAreaDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				InteropSyncConfigRequestDTO interopSyncConfigRequestDTO = (InteropSyncConfigRequestDTO)theEObject;
				Object result = caseInteropSyncConfigRequestDTO(interopSyncConfigRequestDTO);
				if (result == null) result = caseVirtual(interopSyncConfigRequestDTO);
				if (result == null) result = caseVirtualFacade(interopSyncConfigRequestDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Manager Info DTO</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Manager Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagerInfoDTO(ManagerInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Manager Info DTO Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Manager Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagerInfoDTOFacade(IManagerInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Type Info DTO</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Type Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseTypeInfoDTO(TypeInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Type Info DTO Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Type Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseTypeInfoDTOFacade(ITypeInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Property Info DTO</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Property Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object casePropertyInfoDTO(PropertyInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Property Info DTO Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Property Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object casePropertyInfoDTOFacade(IPropertyInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Transformer Info DTO</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Transformer Info DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseTransformerInfoDTO(TransformerInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Transformer Info DTO Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Transformer Info DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseTransformerInfoDTOFacade(ITransformerInfoDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Interop Project Area DTO</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Interop Project Area DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseInteropProjectAreaDTO(InteropProjectAreaDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Interop Project Area DTO Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Interop Project Area DTO Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseInteropProjectAreaDTOFacade(IInteropProjectAreaDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Interop Sync Config Request DTO</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Interop Sync Config Request DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseInteropSyncConfigRequestDTO(InteropSyncConfigRequestDTO object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Virtual Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Virtual Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseVirtualFacade(IVirtual object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Virtual</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Virtual</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseVirtual(Virtual object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

} //DtoSwitch
