/*
 * Builds instances of the client model's classes for the EMF runtime. Callers get the factory from
 * init, which prefers a factory already registered in the global package registry under the
 * model's namespace and otherwise makes a new one. Generic EMF code then calls create with an
 * EClass, and that class's classifier ID picks the typed create method that builds the object.
 * Text conversion goes through createFromString and convertToString, which each accept a single
 * data type, the Expression type, under classifier ID 10.
 */
package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.rcp.core.Adaptable;
import com.ibm.team.workitem.rcp.core.ClientModelRoot;
import com.ibm.team.workitem.rcp.core.CoreFactory;
import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.Queries;
import com.ibm.team.workitem.rcp.core.Query;
import com.ibm.team.workitem.rcp.core.QueryView;
import com.ibm.team.workitem.rcp.core.QueryViewColumn;
import com.ibm.team.workitem.rcp.core.QueryViews;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistory;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class CoreFactoryImpl extends EFactoryImpl implements CoreFactory {
	/**
	 * Returns the registered factory when the lookup finds one. If the lookup or its cast throws,
	 * the exception is logged and a new factory is built, so this method never returns null.
	 */
	public static CoreFactory init() {
		try {
			CoreFactory theCoreFactory = (CoreFactory)EPackage.Registry.INSTANCE
					.getEFactory("http:///com/ibm/magnolia/clientmodel.ecore");
			if (theCoreFactory != null) {
				return theCoreFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new CoreFactoryImpl();
	}

	public CoreFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// Classifier IDs 0 to 8 must match the IDs the package gives these classes. Any other ID,
		// such as 9 or the data-type ID 10, throws IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createClientModelRoot();
			case 1: return (EObject)createWorkItemEditorHistory();
			case 2: return (EObject)createWorkItemEditorHistoryEntry();
			case 3: return (EObject)createQueries();
			case 4: return (EObject)createQuery();
			case 5: return (EObject)createQueryViewColumn();
			case 6: return (EObject)createQueryView();
			case 7: return (EObject)createQueryViews();
			case 8: return (EObject)createAdaptable();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Object createFromString(EDataType eDataType, String initialValue) {
		// Only classifier ID 10 is a data type this factory converts. Any other data type throws,
		// so callers must not pass class classifiers here.
		switch (eDataType.getClassifierID()) {
			case 10:
				return createExpressionFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		// Uses the same ID dispatch as createFromString, so the two conversion methods accept
		// exactly the same data type.
		switch (eDataType.getClassifierID()) {
			case 10:
				return convertExpressionToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each typed create method returns a new, separate Impl object and shares no state with
	 * earlier calls.
	 */
	public ClientModelRoot createClientModelRoot() {
		ClientModelRootImpl clientModelRoot = new ClientModelRootImpl();
		return clientModelRoot;
	}

	public WorkItemEditorHistory createWorkItemEditorHistory() {
		WorkItemEditorHistoryImpl workItemEditorHistory = new WorkItemEditorHistoryImpl();
		return workItemEditorHistory;
	}

	public WorkItemEditorHistoryEntry createWorkItemEditorHistoryEntry() {
		WorkItemEditorHistoryEntryImpl workItemEditorHistoryEntry = new WorkItemEditorHistoryEntryImpl();
		return workItemEditorHistoryEntry;
	}

	public Queries createQueries() {
		QueriesImpl queries = new QueriesImpl();
		return queries;
	}

	public Query createQuery() {
		QueryImpl query = new QueryImpl();
		return query;
	}

	public QueryViewColumn createQueryViewColumn() {
		QueryViewColumnImpl queryViewColumn = new QueryViewColumnImpl();
		return queryViewColumn;
	}

	public QueryView createQueryView() {
		QueryViewImpl queryView = new QueryViewImpl();
		return queryView;
	}

	public QueryViews createQueryViews() {
		QueryViewsImpl queryViews = new QueryViewsImpl();
		return queryViews;
	}

	public Adaptable createAdaptable() {
		AdaptableImpl adaptable = new AdaptableImpl();
		return adaptable;
	}

	public Expression createExpressionFromString(EDataType eDataType, String initialValue) {
		return null;
	}

	public String convertExpressionToString(EDataType eDataType, Object instanceValue) {
		return "";
	}

	public CorePackage getCorePackage() {
		// getEPackage comes from EFactoryImpl and returns the package this factory is attached to.
		// The cast assumes that package is a CorePackage.
		return (CorePackage)getEPackage();
	}

	@Deprecated
	public static CorePackage getPackage() {
		// Static access to the package singleton that needs no factory instance.
		return CorePackage.eINSTANCE;
	}

}
