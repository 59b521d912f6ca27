package com.ibm.team.repository.service.diagnostic.diagnostictests.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResultHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsFactory;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsPackage;

/**
 * Builds the diagnostic tests metamodel: the result of a test as a simple item, its handle and
 * their facades, and registers the package under its namespace URI. The test, node and status of
 * a result can be queried; its descriptions are kept in strings of the sizes their texts need.
 */
public class DiagnostictestsPackageImpl extends EPackageImpl implements DiagnostictestsPackage {
	private EClass diagnosticTestResultItemEClass = null;

	private EClass diagnosticTestResultItemHandleEClass = null;

	private EClass diagnosticTestResultItemHandleFacadeEClass = null;

	private EClass diagnosticTestResultItemFacadeEClass = null;

	private DiagnostictestsPackageImpl() {
		super(eNS_URI, DiagnostictestsFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	public static DiagnostictestsPackage init() {
		if (isInited) return (DiagnostictestsPackage) EPackage.Registry.INSTANCE.getEPackage(DiagnostictestsPackage.eNS_URI);
		DiagnostictestsPackageImpl thePackage = (DiagnostictestsPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof DiagnostictestsPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new DiagnostictestsPackageImpl());
		isInited = true;
		RepositoryPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized, the package has no factory
		// yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new DiagnostictestsFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(DiagnostictestsPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getDiagnosticTestResultItem() {
		return diagnosticTestResultItemEClass;
	}

	public EAttribute getDiagnosticTestResultItem_TestId() {
		return (EAttribute) diagnosticTestResultItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDiagnosticTestResultItem_NodeId() {
		return (EAttribute) diagnosticTestResultItemEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getDiagnosticTestResultItem_Status() {
		return (EAttribute) diagnosticTestResultItemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getDiagnosticTestResultItem_ShortStatusDescription() {
		return (EAttribute) diagnosticTestResultItemEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getDiagnosticTestResultItem_LongStatusDescription() {
		return (EAttribute) diagnosticTestResultItemEClass.getEStructuralFeatures().get(4);
	}

	public EReference getDiagnosticTestResultItem_ServiceFileOutput() {
		return (EReference) diagnosticTestResultItemEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getDiagnosticTestResultItem_ExecutionTime() {
		return (EAttribute) diagnosticTestResultItemEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getDiagnosticTestResultItem_ExecutionDuration() {
		return (EAttribute) diagnosticTestResultItemEClass.getEStructuralFeatures().get(7);
	}

	public EClass getDiagnosticTestResultItemHandle() {
		return diagnosticTestResultItemHandleEClass;
	}

	public EClass getDiagnosticTestResultItemHandleFacade() {
		return diagnosticTestResultItemHandleFacadeEClass;
	}

	public EClass getDiagnosticTestResultItemFacade() {
		return diagnosticTestResultItemFacadeEClass;
	}

	public DiagnostictestsFactory getDiagnostictestsFactory() {
		return (DiagnostictestsFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		diagnosticTestResultItemEClass = createEClass(DIAGNOSTIC_TEST_RESULT_ITEM);
		createEAttribute(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID);
		createEAttribute(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID);
		createEAttribute(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__STATUS);
		createEAttribute(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION);
		createEAttribute(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION);
		createEReference(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT);
		createEAttribute(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME);
		createEAttribute(diagnosticTestResultItemEClass, DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION);
		diagnosticTestResultItemHandleEClass = createEClass(DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE);
		diagnosticTestResultItemHandleFacadeEClass = createEClass(DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE_FACADE);
		diagnosticTestResultItemFacadeEClass = createEClass(DIAGNOSTIC_TEST_RESULT_ITEM_FACADE);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		diagnosticTestResultItemEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		diagnosticTestResultItemEClass.getESuperTypes().add(this.getDiagnosticTestResultItemHandle());
		diagnosticTestResultItemEClass.getESuperTypes().add(this.getDiagnosticTestResultItemFacade());
		diagnosticTestResultItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		diagnosticTestResultItemHandleEClass.getESuperTypes().add(this.getDiagnosticTestResultItemHandleFacade());
		diagnosticTestResultItemFacadeEClass.getESuperTypes().add(this.getDiagnosticTestResultItemHandleFacade());

		initEClass(diagnosticTestResultItemEClass, DiagnosticTestResultItem.class, "DiagnosticTestResultItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getDiagnosticTestResultItem_TestId(), ecorePackage.getEString(), "testId", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDiagnosticTestResultItem_NodeId(), ecorePackage.getEString(), "nodeId", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDiagnosticTestResultItem_Status(), ecorePackage.getEString(), "status", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDiagnosticTestResultItem_ShortStatusDescription(), ecorePackage.getEString(), "shortStatusDescription", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDiagnosticTestResultItem_LongStatusDescription(), ecorePackage.getEString(), "longStatusDescription", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getDiagnosticTestResultItem_ServiceFileOutput(), theRepositoryPackage.getContentFacade(), null, "serviceFileOutput", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDiagnosticTestResultItem_ExecutionTime(), theRepositoryPackage.getTimestamp(), "executionTime", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDiagnosticTestResultItem_ExecutionDuration(), ecorePackage.getEInt(), "executionDuration", null, 0, 1, DiagnosticTestResultItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(diagnosticTestResultItemHandleEClass, DiagnosticTestResultItemHandle.class, "DiagnosticTestResultItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(diagnosticTestResultItemHandleFacadeEClass, IDiagnosticTestResultHandle.class, "DiagnosticTestResultItemHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(diagnosticTestResultItemFacadeEClass, IDiagnosticTestResult.class, "DiagnosticTestResultItemFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		createResource(eNS_URI);

		// The queries on results filter on the test, the node and the status.
		addAnnotation(getDiagnosticTestResultItem_TestId(), "queryableProperty", new String[] { "unique", "false" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addAnnotation(getDiagnosticTestResultItem_NodeId(), "queryableProperty", new String[] { "unique", "false" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addAnnotation(getDiagnosticTestResultItem_Status(), "queryableProperty", new String[] { "unique", "false" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A short description is a line; a long one may hold a whole report or an exception.
		addAnnotation(getDiagnosticTestResultItem_ShortStatusDescription(), "teamAttribute", new String[] { "dbStringSize", "MEDIUM" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addAnnotation(getDiagnosticTestResultItem_LongStatusDescription(), "teamAttribute", new String[] { "dbStringSize", "LARGE" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
