package com.ibm.team.dashboard.service.markers.util;

import com.ibm.team.dashboard.service.markers.Marker;
import com.ibm.team.dashboard.service.markers.MarkerHandle;
import com.ibm.team.dashboard.service.markers.MarkersPackage;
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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class MarkersSwitch {
	/**
	* The cached model package
	* <!-- begin-user-doc -->
	* <!-- end-user-doc -->
	* @generated
	*/
	protected static MarkersPackage modelPackage;

	/**
	* Creates an instance of the switch.
	* <!-- begin-user-doc -->
	* <!-- end-user-doc -->
	* @generated
	*/
	public MarkersSwitch() {
		if (modelPackage == null) {
			modelPackage = MarkersPackage.eINSTANCE;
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
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass)eSuperTypes.get(0), theEObject);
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
			// Marker
			case 0: {
				Marker marker = (Marker)theEObject;
				Object result = caseMarker(marker);
				if (result == null) {
					result = caseSimpleItem(marker);
				}
				if (result == null) {
					result = caseMarkerHandle(marker);
				}
				if (result == null) {
					result = caseManagedItem(marker);
				}
				if (result == null) {
					result = caseSimpleItemHandle(marker);
				}
				if (result == null) {
					result = caseSimpleItemFacade(marker);
				}
				if (result == null) {
					result = caseItem(marker);
				}
				if (result == null) {
					result = caseManagedItemHandle(marker);
				}
				if (result == null) {
					result = caseManagedItemFacade(marker);
				}
				if (result == null) {
					result = caseSimpleItemHandleFacade(marker);
				}
				if (result == null) {
					result = caseItemHandle(marker);
				}
				if (result == null) {
					result = caseItemFacade(marker);
				}
				if (result == null) {
					result = caseManagedItemHandleFacade(marker);
				}
				if (result == null) {
					result = caseItemHandleFacade(marker);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			// MarkerHandle
			case 1: {
				MarkerHandle markerHandle = (MarkerHandle)theEObject;
				Object result = caseMarkerHandle(markerHandle);
				if (result == null) {
					result = caseSimpleItemHandle(markerHandle);
				}
				if (result == null) {
					result = caseManagedItemHandle(markerHandle);
				}
				if (result == null) {
					result = caseSimpleItemHandleFacade(markerHandle);
				}
				if (result == null) {
					result = caseItemHandle(markerHandle);
				}
				if (result == null) {
					result = caseManagedItemHandleFacade(markerHandle);
				}
				if (result == null) {
					result = caseItemHandleFacade(markerHandle);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	/**
	* Returns the result of interpreting the object as an instance of '<em>Marker</em>'.
	* <!-- begin-user-doc -->
	* This implementation returns null;
	* returning a non-null result will terminate the switch.
	* <!-- end-user-doc -->
	* @param object the target of the switch.
	* @return the result of interpreting the object as an instance of '<em>Marker</em>'.
	* @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	* @generated
	*/
	public Object caseMarker(Marker object) {
		return null;
	}

	/**
	* Returns the result of interpreting the object as an instance of '<em>Handle</em>'.
	* <!-- begin-user-doc -->
	* This implementation returns null;
	* returning a non-null result will terminate the switch.
	* <!-- end-user-doc -->
	* @param object the target of the switch.
	* @return the result of interpreting the object as an instance of '<em>Handle</em>'.
	* @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	* @generated
	*/
	public Object caseMarkerHandle(MarkerHandle object) {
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
	* Returns the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	* <!-- begin-user-doc -->
	* This implementation returns null;
	* returning a non-null result will terminate the switch.
	* <!-- end-user-doc -->
	* @param object the target of the switch.
	* @return the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	* @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	* @generated
	*/
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	* Returns the result of interpreting the object as an instance of '<em>Handle</em>'.
	* <!-- begin-user-doc -->
	* This implementation returns null;
	* returning a non-null result will terminate the switch.
	* <!-- end-user-doc -->
	* @param object the target of the switch.
	* @return the result of interpreting the object as an instance of '<em>Handle</em>'.
	* @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	* @generated
	*/
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	/**
	* Returns the result of interpreting the object as an instance of '<em>Facade</em>'.
	* <!-- begin-user-doc -->
	* This implementation returns null;
	* returning a non-null result will terminate the switch.
	* <!-- end-user-doc -->
	* @param object the target of the switch.
	* @return the result of interpreting the object as an instance of '<em>Facade</em>'.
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
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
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
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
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
	public Object caseSimpleItemFacade(ISimpleItem object) {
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
	public Object caseSimpleItem(SimpleItem object) {
		return null;
	}

	/**
	* Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	* <!-- begin-user-doc -->
	* This implementation returns null;
	* returning a non-null result will terminate the switch, but this is the last case anyway.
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
