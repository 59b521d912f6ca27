package com.ibm.team.repository.internal.friends.model.util;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.internal.friends.model.FriendHandle;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;
import com.ibm.team.repository.internal.friends.model.URL;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy. It supports the
 * call {@link #doSwitch(EObject) doSwitch(object)} to invoke the <code>caseXXX</code> method for
 * each class of the model, starting with the actual class of the object and proceeding up the
 * inheritance hierarchy until a non-null result is returned, which is the result of the switch.
 */
public class FriendsSwitch {
  /**
   * The cached model package
   */
	protected static FriendsPackage modelPackage;
	
	/**
	 * Creates an instance of the switch.
	 */
	public FriendsSwitch() {
		// Same shared static as in FriendsAdapterFactory. Concurrent first constructions all store
		// the identical eINSTANCE.
		if (modelPackage == null) {
			modelPackage = FriendsPackage.eINSTANCE;
		}
	}
	
	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it
	 * yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	public Object doSwitch(EObject theEObject) {
		// A null argument throws NullPointerException when eClass() is called. The switch does not
		// guard against it.
		return doSwitch(theEObject.eClass(), theEObject);
	}
	
	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it
	 * yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// An EClass is contained by its EPackage, so only classes declared directly in this
		// package dispatch by classifier ID. Every other class walks up its supertypes.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(),theEObject);
		}
		else {
			// Only the first supertype is followed. If a foreign class reaches this package only
			// through a later supertype, it ends in defaultCase.
			List eSuperTypes = theEClass.getESuperTypes();
			// The recursion ends at a class with no supertypes. An object that never meets this
			// package's classes gets defaultCase.
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}
	
	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it
	 * yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		  // The case labels 0, 1 and 2 must equal the classifier IDs of Friend, FriendHandle and
		  // URL in FriendsPackage. If the IDs change without updating these labels, the casts
		  // below throw ClassCastException or route objects to the wrong cases.
		  switch (classifierID) {
		  	case 0: {
		  		Friend friend = (Friend)theEObject;
		  		// Cases are tried from the most specific type outward, and the first non-null
		  		// result wins. For example, if both caseSimpleItem and caseItem return values, a
		  		// Friend gets caseSimpleItem's value, because that case is tried second and
		  		// caseItem seventh.
		  		Object result = caseFriend(friend);
		  		if (result == null) result = caseSimpleItem(friend);
		  		// A Friend is also a FriendHandle, so an override of caseFriendHandle catches
		  		// Friend objects too. That happens only if caseFriend and caseSimpleItem both
		  		// return null first.
		  		if (result == null) result = caseFriendHandle(friend);
		  		if (result == null) result = caseManagedItem(friend);
		  		if (result == null) result = caseSimpleItemHandle(friend);
		  		if (result == null) result = caseSimpleItemFacade(friend);
		  		if (result == null) result = caseItem(friend);
		  		if (result == null) result = caseManagedItemHandle(friend);
		  		if (result == null) result = caseManagedItemFacade(friend);
		  		if (result == null) result = caseSimpleItemHandleFacade(friend);
		  		if (result == null) result = caseItemHandle(friend);
		  		if (result == null) result = caseItemFacade(friend);
		  		if (result == null) result = caseManagedItemHandleFacade(friend);
		  		if (result == null) result = caseItemHandleFacade(friend);
		  		// Reached only when all fourteen type cases above returned null for this Friend.
		  		if (result == null) result = defaultCase(theEObject);
		  		return result;
		  	}
		  	case 1: {
		  		FriendHandle friendHandle = (FriendHandle)theEObject;
		  		// A FriendHandle tries only handle and handle-facade cases. The item cases such as
		  		// caseItem or caseManagedItem are never tried for it.
		  		Object result = caseFriendHandle(friendHandle);
		  		if (result == null) result = caseSimpleItemHandle(friendHandle);
		  		if (result == null) result = caseManagedItemHandle(friendHandle);
		  		if (result == null) result = caseSimpleItemHandleFacade(friendHandle);
		  		if (result == null) result = caseItemHandle(friendHandle);
		  		if (result == null) result = caseManagedItemHandleFacade(friendHandle);
		  		if (result == null) result = caseItemHandleFacade(friendHandle);
		  		if (result == null) result = defaultCase(theEObject);
		  		return result;
		  	}
		  	case 2: {
		  		// URL sits under Helper rather than any item type, so its chain is three cases
		  		// long before the default.
		  		URL url = (URL)theEObject;
		  		Object result = caseURL(url);
		  		if (result == null) result = caseHelper(url);
		  		if (result == null) result = caseHelperFacade(url);
		  		if (result == null) result = defaultCase(theEObject);
		  		return result;
		  	}
		  	// An ID with no label here goes straight to defaultCase without trying any type case.
		  	default: return defaultCase(theEObject);
		 }
	}
	   
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Friend</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Friend</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseFriend(Friend object) {
		// Every case in this base class returns null. A plain FriendsSwitch therefore always ends
		// in defaultCase and yields null. Subclasses override only the cases they care about.
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Friend Handle</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Friend Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseFriendHandle(FriendHandle object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>URL</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>URL</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseURL(URL object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will
	 * terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemFacade(IItem object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItem(Item object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle
	 * Facade</em>'. <!-- begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle
	 *         Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will
	 * terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will
	 * terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle
	 * Facade</em>'. <!-- begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle
	 *         Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will
	 * terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a non-null result will
	 * terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItem(SimpleItem object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Helper Facade</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseHelperFacade(IHelper object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Helper</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseHelper(Helper object) {
		return null;
	}
	  
	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null result will terminate
	 * the switch, but this is the last case anyway. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object defaultCase(EObject object) {
		// This is the last step of every path through doSwitch. Its return value is passed back
		// unchanged, even when it is null.
		return null;
	}
   
} // FriendsSwitch
