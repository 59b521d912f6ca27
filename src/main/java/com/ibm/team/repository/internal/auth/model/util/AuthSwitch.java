package com.ibm.team.repository.internal.auth.model.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.AuthPackage;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.auth.model.JAuthTokenHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Dispatches an EObject to the caseXXX methods, most specific type first. The first non-null
 * result is returned, and any later cases are not called.
 */
public class AuthSwitch {

	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static AuthPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 */
	public AuthSwitch() {
		// Static cache shared by all switch instances, including the one held by
		// AuthAdapterFactory. Racing first writes store the same eINSTANCE.
		if (modelPackage == null) {
			modelPackage = AuthPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public Object doSwitch(EObject theEObject) {
		// theEObject must not be null, because eClass() is called on it directly.
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// Classes of this package dispatch by classifier ID. Any other class climbs its supertype
		// chain until it reaches a class of this package or runs out of supertypes.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List eSuperTypes = theEClass.getESuperTypes();
			// Only the first supertype is followed. A class whose link to this package runs only
			// through a later supertype ends in defaultCase.
			return eSuperTypes.isEmpty() ? defaultCase(theEObject):doSwitch((EClass) eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// Each case casts to one class, so its number must equal that class's classifier ID in
		// AuthPackage. With a mismatched ID, the cast throws ClassCastException.
		switch (classifierID) {
			case 0: {
				JAuthToken jAuthToken = (JAuthToken) theEObject;
				Object result = caseJAuthToken(jAuthToken);
				// Fixed order after the class's own case: SimpleItem, its own handle type, then
				// ManagedItem and the rest, ending with the handle facades. An item is also its
				// own handle type, so the handle cases apply to it too.
				if (result == null) result = caseSimpleItem(jAuthToken);
				if (result == null) result = caseJAuthTokenHandle(jAuthToken);
				if (result == null) result = caseManagedItem(jAuthToken);
				if (result == null) result = caseSimpleItemHandle(jAuthToken);
				if (result == null) result = caseSimpleItemFacade(jAuthToken);
				if (result == null) result = caseItem(jAuthToken);
				if (result == null) result = caseManagedItemHandle(jAuthToken);
				if (result == null) result = caseManagedItemFacade(jAuthToken);
				if (result == null) result = caseSimpleItemHandleFacade(jAuthToken);
				if (result == null) result = caseItemHandle(jAuthToken);
				if (result == null) result = caseItemFacade(jAuthToken);
				if (result == null) result = caseManagedItemHandleFacade(jAuthToken);
				if (result == null) result = caseItemHandleFacade(jAuthToken);
				// defaultCase receives the original object, and only when all fourteen typed cases
				// returned null.
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				JAuthTokenHandle jAuthTokenHandle = (JAuthTokenHandle) theEObject;
				// A handle never reaches the item cases (SimpleItem, ManagedItem, Item or their
				// facades), only the handle chain.
				Object result = caseJAuthTokenHandle(jAuthTokenHandle);
				if (result == null) result = caseSimpleItemHandle(jAuthTokenHandle);
				if (result == null) result = caseManagedItemHandle(jAuthTokenHandle);
				if (result == null) result = caseSimpleItemHandleFacade(jAuthTokenHandle);
				if (result == null) result = caseItemHandle(jAuthTokenHandle);
				if (result == null) result = caseManagedItemHandleFacade(jAuthTokenHandle);
				if (result == null) result = caseItemHandleFacade(jAuthTokenHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				AppCreds appCreds = (AppCreds) theEObject;
				// Same order as the JAuthToken case. AppCreds is likewise also an AppCredsHandle.
				Object result = caseAppCreds(appCreds);
				if (result == null) result = caseSimpleItem(appCreds);
				if (result == null) result = caseAppCredsHandle(appCreds);
				if (result == null) result = caseManagedItem(appCreds);
				if (result == null) result = caseSimpleItemHandle(appCreds);
				if (result == null) result = caseSimpleItemFacade(appCreds);
				if (result == null) result = caseItem(appCreds);
				if (result == null) result = caseManagedItemHandle(appCreds);
				if (result == null) result = caseManagedItemFacade(appCreds);
				if (result == null) result = caseSimpleItemHandleFacade(appCreds);
				if (result == null) result = caseItemHandle(appCreds);
				if (result == null) result = caseItemFacade(appCreds);
				if (result == null) result = caseManagedItemHandleFacade(appCreds);
				if (result == null) result = caseItemHandleFacade(appCreds);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				AppCredsHandle appCredsHandle = (AppCredsHandle) theEObject;
				// Same handle-only chain as JAuthTokenHandle.
				Object result = caseAppCredsHandle(appCredsHandle);
				if (result == null) result = caseSimpleItemHandle(appCredsHandle);
				if (result == null) result = caseManagedItemHandle(appCredsHandle);
				if (result == null) result = caseSimpleItemHandleFacade(appCredsHandle);
				if (result == null) result = caseItemHandle(appCredsHandle);
				if (result == null) result = caseManagedItemHandleFacade(appCredsHandle);
				if (result == null) result = caseItemHandleFacade(appCredsHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Any other classifier ID of this package goes straight to defaultCase and skips the
			// supertype cases.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.auth.model.JAuthToken <em>JAuth Token</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseJAuthToken(JAuthToken object) {
		// A non-null return stops the chain before the SimpleItem and handle cases are consulted.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.auth.model.JAuthTokenHandle <em>JAuth Token Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseJAuthTokenHandle(JAuthTokenHandle object) {
		// Also tried for full JAuthToken objects, third in their chain, after caseSimpleItem.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.auth.model.AppCreds <em>App Creds</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseAppCreds(AppCreds object) {
		// A non-null return stops the chain before the SimpleItem and handle cases are consulted.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.auth.model.AppCredsHandle <em>App Creds Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseAppCredsHandle(AppCredsHandle object) {
		// Also tried for full AppCreds objects, third in their chain, after caseSimpleItem.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @see com.ibm.team.repository.common.IItemHandle
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		// Last typed case in every chain, tried just before defaultCase.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @see com.ibm.team.repository.common.IItem
	 */
	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseItem(Item object) {
		// Reached only for full items, never for handles.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @see com.ibm.team.repository.common.IManagedItemHandle
	 */
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @see com.ibm.team.repository.common.IManagedItem
	 */
	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @see com.ibm.team.repository.common.ISimpleItemHandle
	 */
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.ISimpleItem <em>Simple Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @see com.ibm.team.repository.common.ISimpleItem
	 */
	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 */
	public Object caseSimpleItem(SimpleItem object) {
		// Second in the chain for JAuthToken and AppCreds, so a non-null result here hides their
		// handle cases.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @see org.eclipse.emf.ecore.EObject
	 */
	public Object defaultCase(EObject object) {
		// Returning null here makes doSwitch itself return null when no case answers.
		return null;
	}

}
