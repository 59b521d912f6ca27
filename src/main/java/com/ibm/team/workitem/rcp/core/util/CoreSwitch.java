package com.ibm.team.workitem.rcp.core.util;

import com.ibm.team.workitem.rcp.core.Adaptable;
import com.ibm.team.workitem.rcp.core.ClientModelRoot;
import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.Queries;
import com.ibm.team.workitem.rcp.core.Query;
import com.ibm.team.workitem.rcp.core.QueryView;
import com.ibm.team.workitem.rcp.core.QueryViewColumn;
import com.ibm.team.workitem.rcp.core.QueryViews;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistory;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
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
 * @see com.ibm.team.workitem.rcp.core.CorePackage
 * @generated
 */
public class CoreSwitch {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static CorePackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CoreSwitch() {
		if (modelPackage == null) {
			modelPackage = CorePackage.eINSTANCE;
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
			List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch(eSuperTypes.get(0), theEObject);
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
				ClientModelRoot clientModelRoot = (ClientModelRoot)theEObject;
				Object result = caseClientModelRoot(clientModelRoot);
				if (result == null) result = caseAdaptable(clientModelRoot);
				if (result == null) result = caseAdaptableFacade(clientModelRoot);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				WorkItemEditorHistory workItemEditorHistory = (WorkItemEditorHistory)theEObject;
				Object result = caseWorkItemEditorHistory(workItemEditorHistory);
				if (result == null) result = caseAdaptable(workItemEditorHistory);
				if (result == null) result = caseAdaptableFacade(workItemEditorHistory);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				WorkItemEditorHistoryEntry workItemEditorHistoryEntry = (WorkItemEditorHistoryEntry)theEObject;
				Object result = caseWorkItemEditorHistoryEntry(workItemEditorHistoryEntry);
				if (result == null) result = caseAdaptable(workItemEditorHistoryEntry);
				if (result == null) result = caseAdaptableFacade(workItemEditorHistoryEntry);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				Queries queries = (Queries)theEObject;
				Object result = caseQueries(queries);
				if (result == null) result = caseAdaptable(queries);
				if (result == null) result = caseAdaptableFacade(queries);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				Query query = (Query)theEObject;
				Object result = caseQuery(query);
				if (result == null) result = caseAdaptable(query);
				if (result == null) result = caseAdaptableFacade(query);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				QueryViewColumn queryViewColumn = (QueryViewColumn)theEObject;
				Object result = caseQueryViewColumn(queryViewColumn);
				if (result == null) result = caseAdaptable(queryViewColumn);
				if (result == null) result = caseAdaptableFacade(queryViewColumn);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				QueryView queryView = (QueryView)theEObject;
				Object result = caseQueryView(queryView);
				if (result == null) result = caseAdaptable(queryView);
				if (result == null) result = caseAdaptableFacade(queryView);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				QueryViews queryViews = (QueryViews)theEObject;
				Object result = caseQueryViews(queryViews);
				if (result == null) result = caseAdaptable(queryViews);
				if (result == null) result = caseAdaptableFacade(queryViews);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				Adaptable adaptable = (Adaptable)theEObject;
				Object result = caseAdaptable(adaptable);
				if (result == null) result = caseAdaptableFacade(adaptable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Client Model Root</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Client Model Root</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseClientModelRoot(ClientModelRoot object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Work Item Editor History</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Work Item Editor History</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseWorkItemEditorHistory(WorkItemEditorHistory object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Work Item Editor History Entry</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Work Item Editor History Entry</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseWorkItemEditorHistoryEntry(WorkItemEditorHistoryEntry object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Queries</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Queries</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseQueries(Queries object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Query</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Query</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseQuery(Query object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Query View Column</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Query View Column</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseQueryViewColumn(QueryViewColumn object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Query View</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Query View</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseQueryView(QueryView object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Query Views</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Query Views</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseQueryViews(QueryViews object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Adaptable</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Adaptable</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAdaptable(Adaptable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Adaptable Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Adaptable Facade</em>'.
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAdaptableFacade(IAdaptable object) {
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
	 * @see com.ibm.team.workitem.rcp.core.util.CoreSwitch#doSwitch(org.eclipse.emf.ecore.EObject)
	 * @generated
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
