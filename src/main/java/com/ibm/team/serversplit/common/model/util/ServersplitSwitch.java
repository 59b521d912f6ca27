package com.ibm.team.serversplit.common.model.util;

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
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.RoutedItem;
import com.ibm.team.serversplit.common.model.RoutedItemHandle;
import com.ibm.team.serversplit.common.model.RoutedProjectArea;
import com.ibm.team.serversplit.common.model.RoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.ServerSplitActivity;
import com.ibm.team.serversplit.common.model.ServerSplitActivityHandle;
import com.ibm.team.serversplit.common.model.ServerSplitTask;
import com.ibm.team.serversplit.common.model.ServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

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
 * @see com.ibm.team.serversplit.common.model.ServersplitPackage
 * @generated
 */
public class ServersplitSwitch {
	/**
	 * The cached model package
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	static ServersplitPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ServersplitSwitch() {
		if (modelPackage == null) {
			modelPackage = ServersplitPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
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
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				ServerSplitTask serverSplitTask = (ServerSplitTask)theEObject;
				Object result = caseServerSplitTask(serverSplitTask);
				if (result == null) result = caseSimpleItem(serverSplitTask);
				if (result == null) result = caseServerSplitTaskHandle(serverSplitTask);
				if (result == null) result = caseServerSplitTaskFacade(serverSplitTask);
				if (result == null) result = caseManagedItem(serverSplitTask);
				if (result == null) result = caseSimpleItemHandle(serverSplitTask);
				if (result == null) result = caseSimpleItemFacade(serverSplitTask);
				if (result == null) result = caseServerSplitTaskHandleFacade(serverSplitTask);
				if (result == null) result = caseItem(serverSplitTask);
				if (result == null) result = caseManagedItemHandle(serverSplitTask);
				if (result == null) result = caseManagedItemFacade(serverSplitTask);
				if (result == null) result = caseSimpleItemHandleFacade(serverSplitTask);
				if (result == null) result = caseItemHandle(serverSplitTask);
				if (result == null) result = caseItemFacade(serverSplitTask);
				if (result == null) result = caseManagedItemHandleFacade(serverSplitTask);
				if (result == null) result = caseItemHandleFacade(serverSplitTask);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				ServerSplitTaskHandle serverSplitTaskHandle = (ServerSplitTaskHandle)theEObject;
				Object result = caseServerSplitTaskHandle(serverSplitTaskHandle);
				if (result == null) result = caseSimpleItemHandle(serverSplitTaskHandle);
				if (result == null) result = caseServerSplitTaskHandleFacade(serverSplitTaskHandle);
				if (result == null) result = caseManagedItemHandle(serverSplitTaskHandle);
				if (result == null) result = caseSimpleItemHandleFacade(serverSplitTaskHandle);
				if (result == null) result = caseItemHandle(serverSplitTaskHandle);
				if (result == null) result = caseManagedItemHandleFacade(serverSplitTaskHandle);
				if (result == null) result = caseItemHandleFacade(serverSplitTaskHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				IServerSplitTaskHandle serverSplitTaskHandleFacade = (IServerSplitTaskHandle)theEObject;
				Object result = caseServerSplitTaskHandleFacade(serverSplitTaskHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				IServerSplitTask serverSplitTaskFacade = (IServerSplitTask)theEObject;
				Object result = caseServerSplitTaskFacade(serverSplitTaskFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				ServerSplitActivity serverSplitActivity = (ServerSplitActivity)theEObject;
				Object result = caseServerSplitActivity(serverSplitActivity);
				if (result == null) result = caseSimpleItem(serverSplitActivity);
				if (result == null) result = caseServerSplitActivityHandle(serverSplitActivity);
				if (result == null) result = caseServerSplitActivityFacade(serverSplitActivity);
				if (result == null) result = caseManagedItem(serverSplitActivity);
				if (result == null) result = caseSimpleItemHandle(serverSplitActivity);
				if (result == null) result = caseSimpleItemFacade(serverSplitActivity);
				if (result == null) result = caseServerSplitActivityHandleFacade(serverSplitActivity);
				if (result == null) result = caseItem(serverSplitActivity);
				if (result == null) result = caseManagedItemHandle(serverSplitActivity);
				if (result == null) result = caseManagedItemFacade(serverSplitActivity);
				if (result == null) result = caseSimpleItemHandleFacade(serverSplitActivity);
				if (result == null) result = caseItemHandle(serverSplitActivity);
				if (result == null) result = caseItemFacade(serverSplitActivity);
				if (result == null) result = caseManagedItemHandleFacade(serverSplitActivity);
				if (result == null) result = caseItemHandleFacade(serverSplitActivity);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				ServerSplitActivityHandle serverSplitActivityHandle = (ServerSplitActivityHandle)theEObject;
				Object result = caseServerSplitActivityHandle(serverSplitActivityHandle);
				if (result == null) result = caseSimpleItemHandle(serverSplitActivityHandle);
				if (result == null) result = caseServerSplitActivityHandleFacade(serverSplitActivityHandle);
				if (result == null) result = caseManagedItemHandle(serverSplitActivityHandle);
				if (result == null) result = caseSimpleItemHandleFacade(serverSplitActivityHandle);
				if (result == null) result = caseItemHandle(serverSplitActivityHandle);
				if (result == null) result = caseManagedItemHandleFacade(serverSplitActivityHandle);
				if (result == null) result = caseItemHandleFacade(serverSplitActivityHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				IServerSplitActivityHandle serverSplitActivityHandleFacade = (IServerSplitActivityHandle)theEObject;
				Object result = caseServerSplitActivityHandleFacade(serverSplitActivityHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				IServerSplitActivity serverSplitActivityFacade = (IServerSplitActivity)theEObject;
				Object result = caseServerSplitActivityFacade(serverSplitActivityFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				RoutedItem routedItem = (RoutedItem)theEObject;
				Object result = caseRoutedItem(routedItem);
				if (result == null) result = caseSimpleItem(routedItem);
				if (result == null) result = caseRoutedItemHandle(routedItem);
				if (result == null) result = caseRoutedItemFacade(routedItem);
				if (result == null) result = caseManagedItem(routedItem);
				if (result == null) result = caseSimpleItemHandle(routedItem);
				if (result == null) result = caseSimpleItemFacade(routedItem);
				if (result == null) result = caseRoutedItemHandleFacade(routedItem);
				if (result == null) result = caseItem(routedItem);
				if (result == null) result = caseManagedItemHandle(routedItem);
				if (result == null) result = caseManagedItemFacade(routedItem);
				if (result == null) result = caseSimpleItemHandleFacade(routedItem);
				if (result == null) result = caseItemHandle(routedItem);
				if (result == null) result = caseItemFacade(routedItem);
				if (result == null) result = caseManagedItemHandleFacade(routedItem);
				if (result == null) result = caseItemHandleFacade(routedItem);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				RoutedItemHandle routedItemHandle = (RoutedItemHandle)theEObject;
				Object result = caseRoutedItemHandle(routedItemHandle);
				if (result == null) result = caseSimpleItemHandle(routedItemHandle);
				if (result == null) result = caseRoutedItemHandleFacade(routedItemHandle);
				if (result == null) result = caseManagedItemHandle(routedItemHandle);
				if (result == null) result = caseSimpleItemHandleFacade(routedItemHandle);
				if (result == null) result = caseItemHandle(routedItemHandle);
				if (result == null) result = caseManagedItemHandleFacade(routedItemHandle);
				if (result == null) result = caseItemHandleFacade(routedItemHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				IRoutedItemHandle routedItemHandleFacade = (IRoutedItemHandle)theEObject;
				Object result = caseRoutedItemHandleFacade(routedItemHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				IRoutedItem routedItemFacade = (IRoutedItem)theEObject;
				Object result = caseRoutedItemFacade(routedItemFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				RoutedProjectArea routedProjectArea = (RoutedProjectArea)theEObject;
				Object result = caseRoutedProjectArea(routedProjectArea);
				if (result == null) result = caseSimpleItem(routedProjectArea);
				if (result == null) result = caseRoutedProjectAreaHandle(routedProjectArea);
				if (result == null) result = caseRoutedProjectAreaFacade(routedProjectArea);
				if (result == null) result = caseManagedItem(routedProjectArea);
				if (result == null) result = caseSimpleItemHandle(routedProjectArea);
				if (result == null) result = caseSimpleItemFacade(routedProjectArea);
				if (result == null) result = caseRoutedProjectAreaHandleFacade(routedProjectArea);
				if (result == null) result = caseItem(routedProjectArea);
				if (result == null) result = caseManagedItemHandle(routedProjectArea);
				if (result == null) result = caseManagedItemFacade(routedProjectArea);
				if (result == null) result = caseSimpleItemHandleFacade(routedProjectArea);
				if (result == null) result = caseItemHandle(routedProjectArea);
				if (result == null) result = caseItemFacade(routedProjectArea);
				if (result == null) result = caseManagedItemHandleFacade(routedProjectArea);
				if (result == null) result = caseItemHandleFacade(routedProjectArea);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				RoutedProjectAreaHandle routedProjectAreaHandle = (RoutedProjectAreaHandle)theEObject;
				Object result = caseRoutedProjectAreaHandle(routedProjectAreaHandle);
				if (result == null) result = caseSimpleItemHandle(routedProjectAreaHandle);
				if (result == null) result = caseRoutedProjectAreaHandleFacade(routedProjectAreaHandle);
				if (result == null) result = caseManagedItemHandle(routedProjectAreaHandle);
				if (result == null) result = caseSimpleItemHandleFacade(routedProjectAreaHandle);
				if (result == null) result = caseItemHandle(routedProjectAreaHandle);
				if (result == null) result = caseManagedItemHandleFacade(routedProjectAreaHandle);
				if (result == null) result = caseItemHandleFacade(routedProjectAreaHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				IRoutedProjectAreaHandle routedProjectAreaHandleFacade = (IRoutedProjectAreaHandle)theEObject;
				Object result = caseRoutedProjectAreaHandleFacade(routedProjectAreaHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				IRoutedProjectArea routedProjectAreaFacade = (IRoutedProjectArea)theEObject;
				Object result = caseRoutedProjectAreaFacade(routedProjectAreaFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Task</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Task</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseServerSplitTask(ServerSplitTask object) {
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
	public Object caseServerSplitTaskHandle(ServerSplitTaskHandle object) {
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
	public Object caseServerSplitTaskHandleFacade(IServerSplitTaskHandle object) {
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
	public Object caseServerSplitTaskFacade(IServerSplitTask object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Activity</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Activity</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseServerSplitActivity(ServerSplitActivity object) {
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
	public Object caseServerSplitActivityHandle(ServerSplitActivityHandle object) {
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
	public Object caseServerSplitActivityHandleFacade(IServerSplitActivityHandle object) {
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
	public Object caseServerSplitActivityFacade(IServerSplitActivity object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedItem(RoutedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedItemHandle(RoutedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Item Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedItemHandleFacade(IRoutedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Item Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedItemFacade(IRoutedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Project Area</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Project Area</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedProjectArea(RoutedProjectArea object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Project Area Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Project Area Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedProjectAreaHandle(RoutedProjectAreaHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Project Area Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Project Area Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedProjectAreaHandleFacade(IRoutedProjectAreaHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routed Project Area Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routed Project Area Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRoutedProjectAreaFacade(IRoutedProjectArea object) {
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
	public Object caseItemHandleFacade(IItemHandle object) {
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
	public Object caseItemFacade(IItem object) {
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
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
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
	public Object caseSimpleItemFacade(ISimpleItem object) {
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
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 * @generated
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

} //ServersplitSwitch
