/*
 * Builds the query model's EMF package once and hands out its classes and features. init creates
 * or reuses the instance and makes sure the repository package is loaded. It then runs
 * createPackageContents, which makes the two classes and their features in a fixed order, and
 * initializePackageContents, which names them, sets their supertypes and types them. Finally it
 * freezes the package and registers it under the namespace. The feature getters read features by
 * position, so they depend on that creation order and work only after creation has run.
 */
package com.ibm.team.workitem.common.internal.query.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.workitem.common.internal.query.QueryDescriptor;
import com.ibm.team.workitem.common.internal.query.QueryDescriptorHandle;
import com.ibm.team.workitem.common.internal.query.QueryPackage;

/**
 * The EMF metadata of the query model, registered under {@link QueryPackage#eNS_URI} by
 * {@link #init()}.
 */
public class QueryPackageImpl extends EPackageImpl implements QueryPackage {

	private EClass queryDescriptorHandleEClass = null;

	private EClass queryDescriptorEClass = null;

	/**
	 * Instances come only from init, which passes the namespace to the EPackageImpl constructor.
	 */
	private QueryPackageImpl() {
		super(eNS_URI);
	}

	/**
	 * A static guard for init. Once it is set, init only returns what the registry holds under the
	 * namespace.
	 */
	private static boolean isInited = false;

	public static QueryPackage init() {
		if (isInited) return (QueryPackage) EPackage.Registry.INSTANCE.getEPackage(QueryPackage.eNS_URI);
		// Reuses an instance already in the registry under this namespace; otherwise constructs a
		// new one.
		QueryPackageImpl thePackage = (QueryPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof QueryPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new QueryPackageImpl());
		isInited = true;
		// The handle class derives from the repository's AuditableHandle: that package must be
		// registered before this one is typed.
		RepositoryPackage.eINSTANCE.eClass();
		// Creation must come before initialization. initializePackageContents calls the feature
		// getters, which index into the lists built here.
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(QueryPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getQueryDescriptorHandle() {
		return queryDescriptorHandleEClass;
	}

	public EClass getQueryDescriptor() {
		return queryDescriptorEClass;
	}

	/**
	 * Index 0 is the first feature created (name), and each getter below takes the next position.
	 * Reordering the create calls shifts what every getter returns.
	 */
	public EAttribute getQueryDescriptor_Name() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getQueryDescriptor_Id() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getQueryDescriptor_Description() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EReference getQueryDescriptor_Creator() {
		return (EReference) queryDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getQueryDescriptor_InternalExpression() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getQueryDescriptor_SerializationVersion() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getQueryDescriptor_QueryType() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getQueryDescriptor_Tags() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(7);
	}

	public EReference getQueryDescriptor_ProjectArea() {
		return (EReference) queryDescriptorEClass.getEStructuralFeatures().get(8);
	}

	public EReference getQueryDescriptor_InternalAssociations() {
		return (EReference) queryDescriptorEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getQueryDescriptor_InternalHasParameters() {
		return (EAttribute) queryDescriptorEClass.getEStructuralFeatures().get(10);
	}

	private boolean isCreated = false;

	/**
	 * Guarded by isCreated, so a second call adds nothing. The handle class is created first, then
	 * the descriptor, and features are appended to the descriptor in the order the getters expect.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		queryDescriptorHandleEClass = createEClass(QUERY_DESCRIPTOR_HANDLE);
		queryDescriptorEClass = createEClass(QUERY_DESCRIPTOR);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__NAME);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__ID);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__DESCRIPTION);
		createEReference(queryDescriptorEClass, QUERY_DESCRIPTOR__CREATOR);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__INTERNAL_EXPRESSION);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__SERIALIZATION_VERSION);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__QUERY_TYPE);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__TAGS);
		createEReference(queryDescriptorEClass, QUERY_DESCRIPTOR__PROJECT_AREA);
		createEReference(queryDescriptorEClass, QUERY_DESCRIPTOR__INTERNAL_ASSOCIATIONS);
		createEAttribute(queryDescriptorEClass, QUERY_DESCRIPTOR__INTERNAL_HAS_PARAMETERS);
	}

	private boolean isInitialized = false;

	/**
	 * Guarded by isInitialized. It needs createPackageContents to have run first; otherwise the
	 * class fields are still null.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// The package is found through the registry. init touches RepositoryPackage.eINSTANCE
		// first so that it is loaded before this lookup.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		// The handle extends AuditableHandle. The descriptor extends both Auditable and the handle
		// class, so in the model a descriptor is also a query handle.
		queryDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		queryDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		queryDescriptorEClass.getESuperTypes().add(this.getQueryDescriptorHandle());

		initEClass(queryDescriptorHandleEClass, QueryDescriptorHandle.class, "QueryDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(queryDescriptorEClass, QueryDescriptor.class, "QueryDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// These string attributes have bounds 0..1, no default, and are unsettable, so eIsSet
		// tells a value never given apart from one set to null.
		initEAttribute(getQueryDescriptor_Name(), ecorePackage.getEString(), "name", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getQueryDescriptor_Id(), ecorePackage.getEString(), "id", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getQueryDescriptor_Description(), ecorePackage.getEString(), "description", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// References are typed as the repository's item handle facade. They are non-composite and
		// resolve proxies, so the descriptor points to other items without containing them.
		initEReference(getQueryDescriptor_Creator(), theRepositoryPackage.getItemHandleFacade(), null, "creator", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getQueryDescriptor_InternalExpression(), ecorePackage.getEString(), "internalExpression", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getQueryDescriptor_SerializationVersion(), ecorePackage.getEString(), "serializationVersion", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getQueryDescriptor_QueryType(), ecorePackage.getEString(), "queryType", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getQueryDescriptor_Tags(), ecorePackage.getEString(), "tags", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getQueryDescriptor_ProjectArea(), theRepositoryPackage.getItemHandleFacade(), null, "projectArea", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// An upper bound of -1 makes internalAssociations a many-valued list; the other two
		// references hold at most one.
		initEReference(getQueryDescriptor_InternalAssociations(), theRepositoryPackage.getItemHandleFacade(), null, "internalAssociations", null, 0, -1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// The only attribute that is not a string; it is typed EBoolean.
		initEAttribute(getQueryDescriptor_InternalHasParameters(), ecorePackage.getEBoolean(), "internalHasParameters", null, 0, 1, QueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		createResource(eNS_URI);
	}
}
