package com.ibm.team.repository.service.internal.validitymodel.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.IContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.IContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.IValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.IValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.IValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContext;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfo;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfile;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;
import com.ibm.team.repository.service.validity.IValidityContext;
import com.ibm.team.repository.service.validity.IValidityInfo;
import com.ibm.team.repository.service.validity.IValidityProfile;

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
 * @see com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage
 * @generated
 */
public class ValiditymodelSwitch {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static ValiditymodelPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ValiditymodelSwitch() {
		if (modelPackage == null) {
			modelPackage = ValiditymodelPackage.eINSTANCE;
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
		// classifier IDs of the model package's concrete classes
		switch (classifierID) {
			case 0: {
				ValidityInfo validityInfo = (ValidityInfo)theEObject;
				Object result = caseValidityInfo(validityInfo);
				if (result == null) result = caseAuditable(validityInfo);
				if (result == null) result = caseValidityInfoHandle(validityInfo);
				if (result == null) result = caseValidityInfoFacade(validityInfo);
				if (result == null) result = caseManagedItem(validityInfo);
				if (result == null) result = caseAuditableHandle(validityInfo);
				if (result == null) result = caseAuditableFacade(validityInfo);
				if (result == null) result = caseValidityInfoHandleFacade(validityInfo);
				if (result == null) result = caseItem(validityInfo);
				if (result == null) result = caseManagedItemHandle(validityInfo);
				if (result == null) result = caseManagedItemFacade(validityInfo);
				if (result == null) result = caseAuditableHandleFacade(validityInfo);
				if (result == null) result = caseItemHandle(validityInfo);
				if (result == null) result = caseItemFacade(validityInfo);
				if (result == null) result = caseManagedItemHandleFacade(validityInfo);
				if (result == null) result = caseItemHandleFacade(validityInfo);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				ValidityInfoHandle validityInfoHandle = (ValidityInfoHandle)theEObject;
				Object result = caseValidityInfoHandle(validityInfoHandle);
				if (result == null) result = caseAuditableHandle(validityInfoHandle);
				if (result == null) result = caseValidityInfoHandleFacade(validityInfoHandle);
				if (result == null) result = caseManagedItemHandle(validityInfoHandle);
				if (result == null) result = caseAuditableHandleFacade(validityInfoHandle);
				if (result == null) result = caseItemHandle(validityInfoHandle);
				if (result == null) result = caseManagedItemHandleFacade(validityInfoHandle);
				if (result == null) result = caseItemHandleFacade(validityInfoHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				ValidityContext validityContext = (ValidityContext)theEObject;
				Object result = caseValidityContext(validityContext);
				if (result == null) result = caseSimpleItem(validityContext);
				if (result == null) result = caseValidityContextHandle(validityContext);
				if (result == null) result = caseValidityContextFacade(validityContext);
				if (result == null) result = caseManagedItem(validityContext);
				if (result == null) result = caseSimpleItemHandle(validityContext);
				if (result == null) result = caseSimpleItemFacade(validityContext);
				if (result == null) result = caseValidityContextHandleFacade(validityContext);
				if (result == null) result = caseItem(validityContext);
				if (result == null) result = caseManagedItemHandle(validityContext);
				if (result == null) result = caseManagedItemFacade(validityContext);
				if (result == null) result = caseSimpleItemHandleFacade(validityContext);
				if (result == null) result = caseItemHandle(validityContext);
				if (result == null) result = caseItemFacade(validityContext);
				if (result == null) result = caseManagedItemHandleFacade(validityContext);
				if (result == null) result = caseItemHandleFacade(validityContext);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				ValidityContextHandle validityContextHandle = (ValidityContextHandle)theEObject;
				Object result = caseValidityContextHandle(validityContextHandle);
				if (result == null) result = caseSimpleItemHandle(validityContextHandle);
				if (result == null) result = caseValidityContextHandleFacade(validityContextHandle);
				if (result == null) result = caseManagedItemHandle(validityContextHandle);
				if (result == null) result = caseSimpleItemHandleFacade(validityContextHandle);
				if (result == null) result = caseItemHandle(validityContextHandle);
				if (result == null) result = caseManagedItemHandleFacade(validityContextHandle);
				if (result == null) result = caseItemHandleFacade(validityContextHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				ContentHashToVersionMapping contentHashToVersionMapping = (ContentHashToVersionMapping)theEObject;
				Object result = caseContentHashToVersionMapping(contentHashToVersionMapping);
				if (result == null) result = caseSimpleItem(contentHashToVersionMapping);
				if (result == null) result = caseContentHashToVersionMappingHandle(contentHashToVersionMapping);
				if (result == null) result = caseContentHashToVersionMappingFacade(contentHashToVersionMapping);
				if (result == null) result = caseManagedItem(contentHashToVersionMapping);
				if (result == null) result = caseSimpleItemHandle(contentHashToVersionMapping);
				if (result == null) result = caseSimpleItemFacade(contentHashToVersionMapping);
				if (result == null) result = caseContentHashToVersionMappingHandleFacade(contentHashToVersionMapping);
				if (result == null) result = caseItem(contentHashToVersionMapping);
				if (result == null) result = caseManagedItemHandle(contentHashToVersionMapping);
				if (result == null) result = caseManagedItemFacade(contentHashToVersionMapping);
				if (result == null) result = caseSimpleItemHandleFacade(contentHashToVersionMapping);
				if (result == null) result = caseItemHandle(contentHashToVersionMapping);
				if (result == null) result = caseItemFacade(contentHashToVersionMapping);
				if (result == null) result = caseManagedItemHandleFacade(contentHashToVersionMapping);
				if (result == null) result = caseItemHandleFacade(contentHashToVersionMapping);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				ContentHashToVersionMappingHandle contentHashToVersionMappingHandle = (ContentHashToVersionMappingHandle)theEObject;
				Object result = caseContentHashToVersionMappingHandle(contentHashToVersionMappingHandle);
				if (result == null) result = caseSimpleItemHandle(contentHashToVersionMappingHandle);
				if (result == null) result = caseContentHashToVersionMappingHandleFacade(contentHashToVersionMappingHandle);
				if (result == null) result = caseManagedItemHandle(contentHashToVersionMappingHandle);
				if (result == null) result = caseSimpleItemHandleFacade(contentHashToVersionMappingHandle);
				if (result == null) result = caseItemHandle(contentHashToVersionMappingHandle);
				if (result == null) result = caseManagedItemHandleFacade(contentHashToVersionMappingHandle);
				if (result == null) result = caseItemHandleFacade(contentHashToVersionMappingHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				ValidityProfile validityProfile = (ValidityProfile)theEObject;
				Object result = caseValidityProfile(validityProfile);
				if (result == null) result = caseAuditable(validityProfile);
				if (result == null) result = caseValidityProfileHandle(validityProfile);
				if (result == null) result = caseValidityProfileFacade(validityProfile);
				if (result == null) result = caseManagedItem(validityProfile);
				if (result == null) result = caseAuditableHandle(validityProfile);
				if (result == null) result = caseAuditableFacade(validityProfile);
				if (result == null) result = caseValidityProfileHandleFacade(validityProfile);
				if (result == null) result = caseItem(validityProfile);
				if (result == null) result = caseManagedItemHandle(validityProfile);
				if (result == null) result = caseManagedItemFacade(validityProfile);
				if (result == null) result = caseAuditableHandleFacade(validityProfile);
				if (result == null) result = caseItemHandle(validityProfile);
				if (result == null) result = caseItemFacade(validityProfile);
				if (result == null) result = caseManagedItemHandleFacade(validityProfile);
				if (result == null) result = caseItemHandleFacade(validityProfile);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				ValidityProfileHandle validityProfileHandle = (ValidityProfileHandle)theEObject;
				Object result = caseValidityProfileHandle(validityProfileHandle);
				if (result == null) result = caseAuditableHandle(validityProfileHandle);
				if (result == null) result = caseValidityProfileHandleFacade(validityProfileHandle);
				if (result == null) result = caseManagedItemHandle(validityProfileHandle);
				if (result == null) result = caseAuditableHandleFacade(validityProfileHandle);
				if (result == null) result = caseItemHandle(validityProfileHandle);
				if (result == null) result = caseManagedItemHandleFacade(validityProfileHandle);
				if (result == null) result = caseItemHandleFacade(validityProfileHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Info</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Info</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityInfo(ValidityInfo object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Info Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Info Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityInfoHandle(ValidityInfoHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Info Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Info Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityInfoHandleFacade(IValidityInfoHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Info Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Info Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityInfoFacade(IValidityInfo object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Context</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Context</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityContext(ValidityContext object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Context Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Context Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityContextHandle(ValidityContextHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Context Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Context Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityContextHandleFacade(IValidityContextHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Context Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Context Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityContextFacade(IValidityContext object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseContentHashToVersionMapping(ContentHashToVersionMapping object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseContentHashToVersionMappingHandle(ContentHashToVersionMappingHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseContentHashToVersionMappingHandleFacade(IContentHashToVersionMappingHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Content Hash To Version Mapping Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseContentHashToVersionMappingFacade(IContentHashToVersionMapping object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Profile</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Profile</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityProfile(ValidityProfile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Profile Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Profile Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityProfileHandle(ValidityProfileHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Profile Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Profile Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityProfileHandleFacade(IValidityProfileHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Validity Profile Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Validity Profile Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseValidityProfileFacade(IValidityProfile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItem(Item object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditableHandleFacade(IAuditableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditableHandle(AuditableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditableFacade(IAuditable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditable(Auditable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItem(SimpleItem object) {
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

}
