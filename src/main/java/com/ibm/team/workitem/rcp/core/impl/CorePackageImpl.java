package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.query.QueryPackage;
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

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class CorePackageImpl extends EPackageImpl implements CorePackage {
	/**
	 * These stay null until createPackageContents runs, so the getters below return null or throw
	 * before then. Callers should obtain the package through init().
	 */
	private EClass clientModelRootEClass = null;

	private EClass workItemEditorHistoryEClass = null;

	private EClass workItemEditorHistoryEntryEClass = null;

	private EClass queriesEClass = null;

	private EClass queryEClass = null;

	private EClass queryViewColumnEClass = null;

	private EClass queryViewEClass = null;

	private EClass queryViewsEClass = null;

	private EClass adaptableEClass = null;

	private EClass adaptableFacadeEClass = null;

	private EDataType expressionEDataType = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the
	 * package URI value.
	 * <p>
	 * Note: the correct way to create the package is via the static factory
	 * method {@link #init init()}, which also performs initialization of the
	 * package, or returns the registered package, if one already exists.
	 *
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 */
	private CorePackageImpl() {
		// This constructor registers the instance under the URI. The factory passed here is what
		// getCoreFactory later casts back to CoreFactory. The same URI string appears in init and
		// in initializePackageContents, and all copies must stay equal or the registry lookups
		// miss this package.
		super("http:///com/ibm/magnolia/clientmodel.ecore", CoreFactory.eINSTANCE);
	}

	/**
	 * This flag is static and set before the contents are built, so it means initialization has
	 * started, not that it has finished.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the registered package, creating and initializing it on first
	 * use.
	 *
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static CorePackage init() {
		// A re-entrant call takes this path, for example from a dependent package whose init
		// reaches back here while this one is still being built. It gets the registered but
		// possibly still unfilled package instead of recursing.
		if (isInited) {
			return (CorePackage) EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/magnolia/clientmodel.ecore");
		}
		// Obtain or create and register package
		CorePackageImpl theCorePackage = (CorePackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http:///com/ibm/magnolia/clientmodel.ecore") instanceof CorePackageImpl
				? EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/magnolia/clientmodel.ecore")
				: new CorePackageImpl());
		// Set before the dependent packages are touched, so that a cycle between them and this
		// package ends at the early return above.
		isInited = true;
		// Obtain or create and register interdependencies
		ModelPackage.eINSTANCE.eClass();
		// Touching eINSTANCE, here and on the line above, makes each dependent package initialize
		// and register itself. initializePackageContents relies on this when it fetches them from
		// the registry, and without it those lookups could return null.
		RepositoryPackage.eINSTANCE.eClass();
		QueryPackage.eINSTANCE.eClass();
		ProcessPackage.eINSTANCE.eClass();
		// Create package meta-data objects
		theCorePackage.createPackageContents();
		// Initialize created meta-data
		theCorePackage.initializePackageContents();
		// Mark meta-data to indicate it can't be changed
		theCorePackage.freeze();
		return theCorePackage;
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.ClientModelRoot
	 * <em>Client Model Root</em>}'.
	 */
	@Override
	public EClass getClientModelRoot() {
		return clientModelRootEClass;
	}

	/**
	 * Returns the meta object for the containment reference
	 * '<em>Work Item Editor History</em>' of {@link #getClientModelRoot()}.
	 */
	@Override
	public EReference getClientModelRoot_WorkItemEditorHistory() {
		// The index is the position given to createEReference in createPackageContents. Every
		// get(n) in these getters depends on that creation order, so adding or reordering a
		// feature there means renumbering here.
		return (EReference) clientModelRootEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the containment reference
	 * '<em>Queries</em>' of {@link #getClientModelRoot()}.
	 */
	@Override
	public EReference getClientModelRoot_Queries() {
		return (EReference) clientModelRootEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the containment reference
	 * '<em>Query Views</em>' of {@link #getClientModelRoot()}.
	 */
	@Override
	public EReference getClientModelRoot_QueryViews() {
		return (EReference) clientModelRootEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistory
	 * <em>Work Item Editor History</em>}'.
	 */
	@Override
	public EClass getWorkItemEditorHistory() {
		return workItemEditorHistoryEClass;
	}

	/**
	 * Returns the meta object for the containment reference list
	 * '<em>Internal Contents</em>' of {@link #getWorkItemEditorHistory()}.
	 */
	@Override
	public EReference getWorkItemEditorHistory_InternalContents() {
		return (EReference) workItemEditorHistoryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry
	 * <em>Work Item Editor History Entry</em>}'.
	 */
	@Override
	public EClass getWorkItemEditorHistoryEntry() {
		return workItemEditorHistoryEntryEClass;
	}

	/**
	 * Returns the meta object for the attribute '<em>Date</em>' of
	 * {@link #getWorkItemEditorHistoryEntry()}.
	 */
	@Override
	public EAttribute getWorkItemEditorHistoryEntry_Date() {
		// Attributes and references share one numbering per class: Date is 0, the WorkItem
		// reference 1, Description 2 and Repository 3.
		return (EAttribute) workItemEditorHistoryEntryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the containment reference
	 * '<em>Work Item</em>' of {@link #getWorkItemEditorHistoryEntry()}.
	 */
	@Override
	public EReference getWorkItemEditorHistoryEntry_WorkItem() {
		return (EReference) workItemEditorHistoryEntryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '<em>Description</em>' of
	 * {@link #getWorkItemEditorHistoryEntry()}.
	 */
	@Override
	public EAttribute getWorkItemEditorHistoryEntry_Description() {
		return (EAttribute) workItemEditorHistoryEntryEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '<em>Repository</em>' of
	 * {@link #getWorkItemEditorHistoryEntry()}.
	 */
	@Override
	public EAttribute getWorkItemEditorHistoryEntry_Repository() {
		return (EAttribute) workItemEditorHistoryEntryEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.Queries <em>Queries</em>}'.
	 */
	@Override
	public EClass getQueries() {
		return queriesEClass;
	}

	/**
	 * Returns the meta object for the containment reference list
	 * '<em>Internal Contents</em>' of {@link #getQueries()}.
	 */
	@Override
	public EReference getQueries_InternalContents() {
		return (EReference) queriesEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.Query <em>Query</em>}'.
	 */
	@Override
	public EClass getQuery() {
		return queryEClass;
	}

	/**
	 * Returns the meta object for the attribute '<em>Path</em>' of
	 * {@link #getQuery()}.
	 */
	@Override
	public EAttribute getQuery_Path() {
		return (EAttribute) queryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '<em>Name</em>' of
	 * {@link #getQuery()}.
	 */
	@Override
	public EAttribute getQuery_Name() {
		return (EAttribute) queryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '<em>Expression</em>' of
	 * {@link #getQuery()}.
	 */
	@Override
	public EAttribute getQuery_Expression() {
		return (EAttribute) queryEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the containment reference
	 * '<em>Work Item</em>' of {@link #getQuery()}.
	 */
	@Override
	public EReference getQuery_WorkItem() {
		return (EReference) queryEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute '<em>Repository</em>' of
	 * {@link #getQuery()}.
	 */
	@Override
	public EAttribute getQuery_Repository() {
		return (EAttribute) queryEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the attribute '<em>View Id</em>' of
	 * {@link #getQuery()}.
	 */
	@Override
	public EAttribute getQuery_ViewId() {
		return (EAttribute) queryEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for the containment reference
	 * '<em>Descriptor</em>' of {@link #getQuery()}.
	 */
	@Override
	public EReference getQuery_Descriptor() {
		return (EReference) queryEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn
	 * <em>Query View Column</em>}'.
	 */
	@Override
	public EClass getQueryViewColumn() {
		return queryViewColumnEClass;
	}

	/**
	 * Returns the meta object for the attribute '<em>Attribute</em>' of
	 * {@link #getQueryViewColumn()}.
	 */
	@Override
	public EAttribute getQueryViewColumn_Attribute() {
		return (EAttribute) queryViewColumnEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '<em>Title</em>' of
	 * {@link #getQueryViewColumn()}.
	 */
	@Override
	public EAttribute getQueryViewColumn_Title() {
		return (EAttribute) queryViewColumnEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '<em>Sorting</em>' of
	 * {@link #getQueryViewColumn()}.
	 */
	@Override
	public EAttribute getQueryViewColumn_Sorting() {
		return (EAttribute) queryViewColumnEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '<em>Sort Order</em>' of
	 * {@link #getQueryViewColumn()}.
	 */
	@Override
	public EAttribute getQueryViewColumn_SortOrder() {
		return (EAttribute) queryViewColumnEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute '<em>Visible</em>' of
	 * {@link #getQueryViewColumn()}.
	 */
	@Override
	public EAttribute getQueryViewColumn_Visible() {
		return (EAttribute) queryViewColumnEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the attribute '<em>Width</em>' of
	 * {@link #getQueryViewColumn()}.
	 */
	@Override
	public EAttribute getQueryViewColumn_Width() {
		return (EAttribute) queryViewColumnEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.QueryView <em>Query View</em>}'.
	 */
	@Override
	public EClass getQueryView() {
		return queryViewEClass;
	}

	/**
	 * Returns the meta object for the attribute '<em>Name</em>' of
	 * {@link #getQueryView()}.
	 */
	@Override
	public EAttribute getQueryView_Name() {
		return (EAttribute) queryViewEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the containment reference list
	 * '<em>Columns</em>' of {@link #getQueryView()}.
	 */
	@Override
	public EReference getQueryView_Columns() {
		return (EReference) queryViewEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '<em>Repository</em>' of
	 * {@link #getQueryView()}.
	 */
	@Override
	public EAttribute getQueryView_Repository() {
		return (EAttribute) queryViewEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '<em>Uuid</em>' of
	 * {@link #getQueryView()}.
	 */
	@Override
	public EAttribute getQueryView_Uuid() {
		return (EAttribute) queryViewEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute '<em>Id</em>' of
	 * {@link #getQueryView()}.
	 */
	@Override
	public EAttribute getQueryView_Id() {
		return (EAttribute) queryViewEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.QueryViews <em>Query Views</em>}'.
	 */
	@Override
	public EClass getQueryViews() {
		return queryViewsEClass;
	}

	/**
	 * Returns the meta object for the containment reference list
	 * '<em>Internal Contents</em>' of {@link #getQueryViews()}.
	 */
	@Override
	public EReference getQueryViews_InternalContents() {
		return (EReference) queryViewsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for class
	 * '{@link com.ibm.team.workitem.rcp.core.Adaptable <em>Adaptable</em>}'.
	 */
	@Override
	public EClass getAdaptable() {
		return adaptableEClass;
	}

	/**
	 * Returns the meta object for class
	 * '{@link org.eclipse.core.runtime.IAdaptable <em>Adaptable Facade</em>}'.
	 */
	@Override
	public EClass getAdaptableFacade() {
		return adaptableFacadeEClass;
	}

	/**
	 * Returns the meta object for data type
	 * '{@link com.ibm.team.workitem.common.expression.Expression
	 * <em>Expression</em>}'.
	 */
	@Override
	public EDataType getExpression() {
		return expressionEDataType;
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 *
	 * @return the factory that creates the instances of the model.
	 */
	@Override
	public CoreFactory getCoreFactory() {
		// The cast holds because the constructor passes CoreFactory.eINSTANCE.
		return (CoreFactory) getEFactoryInstance();
	}

	/**
	 * This guard is per instance. Together with isInitialized it makes a second run of either
	 * build step do nothing, so classes and features are never created twice.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the model. This method is guarded to
	 * have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;
		// Create classes and their features
		clientModelRootEClass = createEClass(0);
		createEReference(clientModelRootEClass, 0);
		createEReference(clientModelRootEClass, 1);
		createEReference(clientModelRootEClass, 2);

		workItemEditorHistoryEClass = createEClass(1);
		createEReference(workItemEditorHistoryEClass, 0);

		workItemEditorHistoryEntryEClass = createEClass(2);
		createEAttribute(workItemEditorHistoryEntryEClass, 0);
		createEReference(workItemEditorHistoryEntryEClass, 1);
		createEAttribute(workItemEditorHistoryEntryEClass, 2);
		createEAttribute(workItemEditorHistoryEntryEClass, 3);

		queriesEClass = createEClass(3);
		createEReference(queriesEClass, 0);

		queryEClass = createEClass(4);
		createEAttribute(queryEClass, 0);
		createEAttribute(queryEClass, 1);
		createEAttribute(queryEClass, 2);
		// A reference sits at position 3 between attributes. The kind created at each position
		// must match the cast in the matching getter, here getQuery_WorkItem and
		// getQuery_Descriptor, or that cast throws ClassCastException.
		createEReference(queryEClass, 3);
		createEAttribute(queryEClass, 4);
		createEAttribute(queryEClass, 5);
		createEReference(queryEClass, 6);

		queryViewColumnEClass = createEClass(5);
		createEAttribute(queryViewColumnEClass, 0);
		createEAttribute(queryViewColumnEClass, 1);
		createEAttribute(queryViewColumnEClass, 2);
		createEAttribute(queryViewColumnEClass, 3);
		createEAttribute(queryViewColumnEClass, 4);
		createEAttribute(queryViewColumnEClass, 5);

		queryViewEClass = createEClass(6);
		createEAttribute(queryViewEClass, 0);
		createEReference(queryViewEClass, 1);
		createEAttribute(queryViewEClass, 2);
		createEAttribute(queryViewEClass, 3);
		createEAttribute(queryViewEClass, 4);

		queryViewsEClass = createEClass(7);
		createEReference(queryViewsEClass, 0);

		adaptableEClass = createEClass(8);
		// Neither of these two classes declares features of its own.
		adaptableFacadeEClass = createEClass(9);

		// Create data types
		expressionEDataType = createEDataType(10);
	}

	private boolean isInitialized = false;

	/**
	 * Initializes the package contents for the model. This method is guarded to
	 * have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// The guard keeps the supertype lists and annotations from being added twice if this is
		// called again.
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		// Initialize package
		setName("core");
		setNsPrefix("com.ibm.magnolia.clientmodel");
		setNsURI("http:///com/ibm/magnolia/clientmodel.ecore");

		// Obtain other dependent packages
		ModelPackage theModelPackage = (ModelPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.workitem");
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");
		QueryPackage theQueryPackage = (QueryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.workitem.query");

		// Add supertypes to classes
		clientModelRootEClass.getESuperTypes().add(this.getAdaptable());
		workItemEditorHistoryEClass.getESuperTypes().add(this.getAdaptable());
		workItemEditorHistoryEntryEClass.getESuperTypes().add(this.getAdaptable());
		queriesEClass.getESuperTypes().add(this.getAdaptable());
		queryEClass.getESuperTypes().add(this.getAdaptable());
		queryViewColumnEClass.getESuperTypes().add(this.getAdaptable());
		queryViewEClass.getESuperTypes().add(this.getAdaptable());
		queryViewsEClass.getESuperTypes().add(this.getAdaptable());
		adaptableEClass.getESuperTypes().add(this.getAdaptableFacade());

		// Initialize classes and features
		initEClass(clientModelRootEClass, ClientModelRoot.class, "ClientModelRoot", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Bounds 1, 1 make this a single required child. IS_COMPOSITE makes it a containment
		// reference, so the child has exactly one container, and proxy resolution is turned off
		// for it.
		initEReference(getClientModelRoot_WorkItemEditorHistory(), this.getWorkItemEditorHistory(), null,
				"workItemEditorHistory", null, 1, 1, ClientModelRoot.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getClientModelRoot_Queries(), this.getQueries(), null, "queries", null, 1, 1,
				ClientModelRoot.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getClientModelRoot_QueryViews(), this.getQueryViews(), null, "queryViews", null, 1, 1,
				ClientModelRoot.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(workItemEditorHistoryEClass, WorkItemEditorHistory.class, "WorkItemEditorHistory", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An upper bound of -1 means unbounded, so the list can hold any number of entries,
		// including none.
		initEReference(getWorkItemEditorHistory_InternalContents(), this.getWorkItemEditorHistoryEntry(), null,
				"internalContents", null, 0, -1, WorkItemEditorHistory.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(workItemEditorHistoryEntryEClass, WorkItemEditorHistoryEntry.class, "WorkItemEditorHistoryEntry",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// IS_UNSETTABLE, used on every feature in this package, lets a feature tell "never set"
		// apart from "set to its default". The implementation classes keep that distinction, as
		// QueriesImpl does with an unsettable list.
		initEAttribute(getWorkItemEditorHistoryEntry_Date(), ecorePackage.getEDate(), "date", null, 1, 1,
				WorkItemEditorHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The entry's work item is contained as a handle typed by the work item model package, not
		// by this package.
		initEReference(getWorkItemEditorHistoryEntry_WorkItem(), theModelPackage.getWorkItemHandle(), null, "workItem",
				null, 1, 1, WorkItemEditorHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getWorkItemEditorHistoryEntry_Description(), ecorePackage.getEString(), "description", null,
				1, 1, WorkItemEditorHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getWorkItemEditorHistoryEntry_Repository(), ecorePackage.getEString(), "repository", null, 1,
				1, WorkItemEditorHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(queriesEClass, Queries.class, "Queries", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getQueries_InternalContents(), this.getQuery(), null, "internalContents", null, 0, -1,
				Queries.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(queryEClass, Query.class, "Query", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getQuery_Path(), ecorePackage.getEString(), "path", null, 1, 1, Query.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getQuery_Name(), ecorePackage.getEString(), "name", null, 1, 1, Query.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Expression is typed by this package's own data type. That type is marked serializable,
		// so Expression values can be stored as attribute values.
		initEAttribute(getQuery_Expression(), this.getExpression(), "expression", null, 1, 1, Query.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getQuery_WorkItem(), theModelPackage.getWorkItemHandle(), null, "workItem", null, 1, 1,
				Query.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getQuery_Repository(), ecorePackage.getEString(), "repository", null, 1, 1, Query.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// viewId is optional, unlike the other Query attributes, which all have bounds 1, 1.
		initEAttribute(getQuery_ViewId(), theRepositoryPackage.getUUID(), "viewId", null, 0, 1, Query.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getQuery_Descriptor(), theQueryPackage.getQueryDescriptorHandle(), null, "descriptor", null, 1,
				1, Query.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(queryViewColumnEClass, QueryViewColumn.class, "QueryViewColumn", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Every column attribute is optional, with bounds 0, 1.
		initEAttribute(getQueryViewColumn_Attribute(), ecorePackage.getEString(), "attribute", null, 0, 1,
				QueryViewColumn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getQueryViewColumn_Title(), ecorePackage.getEString(), "title", null, 0, 1,
				QueryViewColumn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getQueryViewColumn_Sorting(), ecorePackage.getEInt(), "sorting", null, 0, 1,
				QueryViewColumn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getQueryViewColumn_SortOrder(), ecorePackage.getEInt(), "sortOrder", null, 0, 1,
				QueryViewColumn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getQueryViewColumn_Visible(), ecorePackage.getEBoolean(), "visible", null, 0, 1,
				QueryViewColumn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Width is the only feature with an explicit default. The literal "-1" is parsed as an
		// int, so an unset width reads as -1 rather than 0.
		initEAttribute(getQueryViewColumn_Width(), ecorePackage.getEInt(), "width", "-1", 0, 1,
				QueryViewColumn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(queryViewEClass, QueryView.class, "QueryView", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getQueryView_Name(), ecorePackage.getEString(), "name", null, 0, 1, QueryView.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getQueryView_Columns(), this.getQueryViewColumn(), null, "columns", null, 0, -1, QueryView.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Repository is the only required attribute of a query view. The name, uuid and id may all
		// be absent.
		initEAttribute(getQueryView_Repository(), ecorePackage.getEString(), "repository", null, 1, 1,
				QueryView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getQueryView_Uuid(), theRepositoryPackage.getUUID(), "uuid", null, 0, 1, QueryView.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getQueryView_Id(), ecorePackage.getEString(), "id", null, 0, 1, QueryView.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(queryViewsEClass, QueryViews.class, "QueryViews", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEReference(getQueryViews_InternalContents(), this.getQueryView(), null, "internalContents", null, 0, -1,
				QueryViews.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(adaptableEClass, Adaptable.class, "Adaptable", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		// The facade is abstract and an interface, and its instance class IAdaptable is not
		// generated, so it cannot be instantiated through the model factory.
		initEClass(adaptableFacadeEClass, IAdaptable.class, "AdaptableFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEDataType(expressionEDataType, Expression.class, "Expression", IS_SERIALIZABLE,
				!IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("http:///com/ibm/magnolia/clientmodel.ecore");

		// Create annotations
		// teamModel
		createTeamModelAnnotations();
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamModel</b>.
	 */
	protected void createTeamModelAnnotations() {
		String source = "teamModel";
		// Details alternate key and value: clientProject maps to the rcp core project and
		// clientSrcFolder to model/src. The array length must stay even.
		addAnnotation(this, source, new String[] { "clientProject",
				"com.ibm.team.workitem.rcp.core", "clientSrcFolder", "model/src" });
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		// The same key-value pairing applies here, with three pairs.
		addAnnotation(this, source, new String[] { "clientBasePackage",
				"com.ibm.team.workitem.rcp", "clientPackageSuffix", "", "version",
				"0.1" });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		// Every model class carries dbPersistable set to false. Only the facade differs, getting
		// facadeForClass naming Adaptable instead.
		addAnnotation(clientModelRootEClass, source, new String[] { "dbPersistable",
				"false" });
		addAnnotation(workItemEditorHistoryEClass, source, new String[] {
				"dbPersistable", "false" });
		addAnnotation(workItemEditorHistoryEntryEClass, source, new String[] {
				"dbPersistable", "false" });
		addAnnotation(queriesEClass, source, new String[] { "dbPersistable", "false" });
		addAnnotation(queryEClass, source, new String[] { "dbPersistable", "false" });
		addAnnotation(queryViewColumnEClass, source, new String[] { "dbPersistable",
				"false" });
		addAnnotation(queryViewEClass, source, new String[] { "dbPersistable",
				"false" });
		addAnnotation(queryViewsEClass, source, new String[] { "dbPersistable",
				"false" });
		addAnnotation(adaptableEClass, source, new String[] { "dbPersistable", "false" });
		addAnnotation(adaptableFacadeEClass, source, new String[] { "facadeForClass",
				"Adaptable" });
	}

}
