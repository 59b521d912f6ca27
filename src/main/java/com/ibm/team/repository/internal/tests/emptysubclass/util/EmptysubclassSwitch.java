package com.ibm.team.repository.internal.tests.emptysubclass.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the
 * inheritance hierarchy until a non-null result is returned, which is the
 * result of the switch. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage
 * @generated
 */
public class EmptysubclassSwitch {
	/**
	 * The cached model package <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static EmptysubclassPackage modelPackage;

	/**
	 * Creates an instance of the switch. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public EmptysubclassSwitch() {
		if (modelPackage == null) {
			modelPackage = EmptysubclassPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a
	 * non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 * @generated
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a
	 * non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 * @generated
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(
					(EClass) eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a
	 * non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 * @generated
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
		case 0: {
			EmptyAuditable emptyAuditable = (EmptyAuditable) theEObject;
			Object result = caseEmptyAuditable(emptyAuditable);
			if (result == null)
				result = caseAuditable(emptyAuditable);
			if (result == null)
				result = caseEmptyAuditableHandle(emptyAuditable);
			if (result == null)
				result = caseManagedItem(emptyAuditable);
			if (result == null)
				result = caseAuditableHandle(emptyAuditable);
			if (result == null)
				result = caseAuditableFacade(emptyAuditable);
			if (result == null)
				result = caseItem(emptyAuditable);
			if (result == null)
				result = caseManagedItemHandle(emptyAuditable);
			if (result == null)
				result = caseManagedItemFacade(emptyAuditable);
			if (result == null)
				result = caseAuditableHandleFacade(emptyAuditable);
			if (result == null)
				result = caseItemHandle(emptyAuditable);
			if (result == null)
				result = caseItemFacade(emptyAuditable);
			if (result == null)
				result = caseManagedItemHandleFacade(emptyAuditable);
			if (result == null)
				result = caseItemHandleFacade(emptyAuditable);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 1: {
			EmptyAuditableHandle emptyAuditableHandle = (EmptyAuditableHandle) theEObject;
			Object result = caseEmptyAuditableHandle(emptyAuditableHandle);
			if (result == null)
				result = caseAuditableHandle(emptyAuditableHandle);
			if (result == null)
				result = caseManagedItemHandle(emptyAuditableHandle);
			if (result == null)
				result = caseAuditableHandleFacade(emptyAuditableHandle);
			if (result == null)
				result = caseItemHandle(emptyAuditableHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(emptyAuditableHandle);
			if (result == null)
				result = caseItemHandleFacade(emptyAuditableHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 2: {
			EmptySimpleItem emptySimpleItem = (EmptySimpleItem) theEObject;
			Object result = caseEmptySimpleItem(emptySimpleItem);
			if (result == null)
				result = caseSimpleItem(emptySimpleItem);
			if (result == null)
				result = caseEmptySimpleItemHandle(emptySimpleItem);
			if (result == null)
				result = caseManagedItem(emptySimpleItem);
			if (result == null)
				result = caseSimpleItemHandle(emptySimpleItem);
			if (result == null)
				result = caseSimpleItemFacade(emptySimpleItem);
			if (result == null)
				result = caseItem(emptySimpleItem);
			if (result == null)
				result = caseManagedItemHandle(emptySimpleItem);
			if (result == null)
				result = caseManagedItemFacade(emptySimpleItem);
			if (result == null)
				result = caseSimpleItemHandleFacade(emptySimpleItem);
			if (result == null)
				result = caseItemHandle(emptySimpleItem);
			if (result == null)
				result = caseItemFacade(emptySimpleItem);
			if (result == null)
				result = caseManagedItemHandleFacade(emptySimpleItem);
			if (result == null)
				result = caseItemHandleFacade(emptySimpleItem);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 3: {
			EmptySimpleItemHandle emptySimpleItemHandle = (EmptySimpleItemHandle) theEObject;
			Object result = caseEmptySimpleItemHandle(emptySimpleItemHandle);
			if (result == null)
				result = caseSimpleItemHandle(emptySimpleItemHandle);
			if (result == null)
				result = caseManagedItemHandle(emptySimpleItemHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(emptySimpleItemHandle);
			if (result == null)
				result = caseItemHandle(emptySimpleItemHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(emptySimpleItemHandle);
			if (result == null)
				result = caseItemHandleFacade(emptySimpleItemHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 4: {
			EmptyVersionable emptyVersionable = (EmptyVersionable) theEObject;
			Object result = caseEmptyVersionable(emptyVersionable);
			if (result == null)
				result = caseUnmanagedItem(emptyVersionable);
			if (result == null)
				result = caseEmptyVersionableHandle(emptyVersionable);
			if (result == null)
				result = caseItem(emptyVersionable);
			if (result == null)
				result = caseUnmanagedItemHandle(emptyVersionable);
			if (result == null)
				result = caseUnmanagedItemFacade(emptyVersionable);
			if (result == null)
				result = caseItemHandle(emptyVersionable);
			if (result == null)
				result = caseItemFacade(emptyVersionable);
			if (result == null)
				result = caseUnmanagedItemHandleFacade(emptyVersionable);
			if (result == null)
				result = caseItemHandleFacade(emptyVersionable);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 5: {
			EmptyVersionableHandle emptyVersionableHandle = (EmptyVersionableHandle) theEObject;
			Object result = caseEmptyVersionableHandle(emptyVersionableHandle);
			if (result == null)
				result = caseUnmanagedItemHandle(emptyVersionableHandle);
			if (result == null)
				result = caseItemHandle(emptyVersionableHandle);
			if (result == null)
				result = caseUnmanagedItemHandleFacade(emptyVersionableHandle);
			if (result == null)
				result = caseItemHandleFacade(emptyVersionableHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 6: {
			EmptySubclass emptySubclass = (EmptySubclass) theEObject;
			Object result = caseEmptySubclass(emptySubclass);
			if (result == null)
				result = caseEmptySimpleItem(emptySubclass);
			if (result == null)
				result = caseEmptySubclassHandle(emptySubclass);
			if (result == null)
				result = caseSimpleItem(emptySubclass);
			if (result == null)
				result = caseEmptySimpleItemHandle(emptySubclass);
			if (result == null)
				result = caseManagedItem(emptySubclass);
			if (result == null)
				result = caseSimpleItemHandle(emptySubclass);
			if (result == null)
				result = caseSimpleItemFacade(emptySubclass);
			if (result == null)
				result = caseItem(emptySubclass);
			if (result == null)
				result = caseManagedItemHandle(emptySubclass);
			if (result == null)
				result = caseManagedItemFacade(emptySubclass);
			if (result == null)
				result = caseSimpleItemHandleFacade(emptySubclass);
			if (result == null)
				result = caseItemHandle(emptySubclass);
			if (result == null)
				result = caseItemFacade(emptySubclass);
			if (result == null)
				result = caseManagedItemHandleFacade(emptySubclass);
			if (result == null)
				result = caseItemHandleFacade(emptySubclass);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 7: {
			EmptySubclassHandle emptySubclassHandle = (EmptySubclassHandle) theEObject;
			Object result = caseEmptySubclassHandle(emptySubclassHandle);
			if (result == null)
				result = caseEmptySimpleItemHandle(emptySubclassHandle);
			if (result == null)
				result = caseSimpleItemHandle(emptySubclassHandle);
			if (result == null)
				result = caseManagedItemHandle(emptySubclassHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(emptySubclassHandle);
			if (result == null)
				result = caseItemHandle(emptySubclassHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(emptySubclassHandle);
			if (result == null)
				result = caseItemHandleFacade(emptySubclassHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		default: {
			return defaultCase(theEObject);
		}
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Auditable</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Auditable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptyAuditable(EmptyAuditable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Auditable Handle</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Auditable Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptyAuditableHandle(EmptyAuditableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Simple Item</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Simple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptySimpleItem(EmptySimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Simple Item Handle</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Simple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptySimpleItemHandle(EmptySimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Versionable</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Versionable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptyVersionable(EmptyVersionable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Versionable Handle</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Versionable Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptyVersionableHandle(EmptyVersionableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Subclass</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Subclass</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptySubclass(EmptySubclass object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Empty Subclass Handle</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Empty Subclass Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseEmptySubclassHandle(EmptySubclassHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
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
	 * Returns the result of interpreting the object as an instance of '<em>Unmanaged Item Handle Facade</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Unmanaged Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseUnmanagedItemHandleFacade(
			IUnmanagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Unmanaged Item Handle</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Unmanaged Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseUnmanagedItemHandle(UnmanagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Unmanaged Item Facade</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Unmanaged Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseUnmanagedItemFacade(IUnmanagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Unmanaged Item</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Unmanaged Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseUnmanagedItem(UnmanagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 * @generated
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

} // EmptysubclassSwitch
