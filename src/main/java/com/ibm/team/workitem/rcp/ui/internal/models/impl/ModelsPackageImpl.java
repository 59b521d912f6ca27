package com.ibm.team.workitem.rcp.ui.internal.models.impl;

import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsFactory;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsPackage;
import com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ModelsPackageImpl extends EPackageImpl implements ModelsPackage {
	private EClass workItemRCPUIModelEClass = null;

	private EClass intervalHistoryEClass = null;

	private EClass categoryHistoryEClass = null;

	private EClass categoryHistoryEntryEClass = null;

	private EClass intervalHistoryEntryEClass = null;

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
	private ModelsPackageImpl() {
		// This URI is the registry key. It must match the string used in init(), setNsURI and
		// createResource, or lookups will not find this package.
		super("http:///WorkItem_RCP_UI/models.ecore", ModelsFactory.eINSTANCE);//$NON-NLS-1$
	}

	/**
	 * Flag indicating if this package has been initialized yet.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 * If the package has already been initialized, the registered package is
	 * returned instead.
	 * 
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static ModelsPackage init() {
		// isInited is static. Every call after the first returns whatever the registry holds under
		// the URI and never builds a second package.
		if (isInited)
			return (ModelsPackage) EPackage.Registry.INSTANCE
					.getEPackage("http:///WorkItem_RCP_UI/models.ecore"); //$NON-NLS-1$

		// Obtain or create and register package
		ModelsPackageImpl theModelsPackage = (ModelsPackageImpl) (EPackage.Registry.INSTANCE
				.get("http:///WorkItem_RCP_UI/models.ecore") instanceof ModelsPackageImpl ? EPackage.Registry.INSTANCE //$NON-NLS-1$
				.get("http:///WorkItem_RCP_UI/models.ecore") //$NON-NLS-1$
				: new ModelsPackageImpl());

		// The flag is set before the dependencies and contents are built. A re-entrant init()
		// triggered while ModelPackage initializes returns at the check above instead of
		// recursing, and may get a package that is not yet fully initialized.
		isInited = true;

		// Initialize simple dependencies
		ModelPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theModelsPackage.createPackageContents();

		// Initialize created meta-data
		theModelsPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theModelsPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("http:///WorkItem_RCP_UI/models.ecore", theModelsPackage); //$NON-NLS-1$
		return theModelsPackage;
	}

	/**
	 * Returns the meta object for class '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel
	 * <em>Work Item RCPUI Model</em>}'.
	 * 
	 * @return the meta object for class '
	 *         <em>Work Item RCPUI Model</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel
	 */
	@Override
	public EClass getWorkItemRCPUIModel() {
		return workItemRCPUIModelEClass;
	}

	/**
	 * Returns the meta object for the containment reference '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getCategoryHistory
	 * <em>Category History</em>}'.
	 * 
	 * @return the meta object for the containment reference '
	 *         <em>Category History</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getCategoryHistory()
	 * @see #getWorkItemRCPUIModel()
	 */
	@Override
	public EReference getWorkItemRCPUIModel_CategoryHistory() {
		// The index is the feature ID passed to createEReference in createPackageContents.
		// categoryHistory is 0 and intervalHistory is 1. WorkItemRCPUIModelImpl switches on the
		// same numbers.
		return (EReference) workItemRCPUIModelEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Returns the meta object for the containment reference '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getIntervalHistory
	 * <em>Interval History</em>}'.
	 * 
	 * @return the meta object for the containment reference '
	 *         <em>Interval History</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getIntervalHistory()
	 * @see #getWorkItemRCPUIModel()
	 */
	@Override
	public EReference getWorkItemRCPUIModel_IntervalHistory() {
		// Index 1 must stay in step with the second createEReference call on this class.
		return (EReference) workItemRCPUIModelEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Returns the meta object for class '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory
	 * <em>Interval History</em>}'.
	 * 
	 * @return the meta object for class '
	 *         <em>Interval History</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory
	 */
	@Override
	public EClass getIntervalHistory() {
		return intervalHistoryEClass;
	}

	/**
	 * Returns the meta object for the containment reference list '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory#getInternalContents
	 * <em>Internal Contents</em>}'.
	 * 
	 * @return the meta object for the containment reference list '
	 *         <em>Internal Contents</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory#getInternalContents()
	 * @see #getIntervalHistory()
	 */
	@Override
	public EReference getIntervalHistory_InternalContents() {
		// This class has a single feature, so index 0 is its only valid position.
		return (EReference) intervalHistoryEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Returns the meta object for class '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory
	 * <em>Category History</em>}'.
	 * 
	 * @return the meta object for class '
	 *         <em>Category History</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory
	 */
	@Override
	public EClass getCategoryHistory() {
		return categoryHistoryEClass;
	}

	/**
	 * Returns the meta object for the containment reference list '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory#getInternalContents
	 * <em>Internal Contents</em>}'.
	 * 
	 * @return the meta object for the containment reference list '
	 *         <em>Internal Contents</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory#getInternalContents()
	 * @see #getCategoryHistory()
	 */
	@Override
	public EReference getCategoryHistory_InternalContents() {
		return (EReference) categoryHistoryEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Returns the meta object for class '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry
	 * <em>Category History Entry</em>}'.
	 * 
	 * @return the meta object for class '
	 *         <em>Category History Entry</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry
	 */
	@Override
	public EClass getCategoryHistoryEntry() {
		return categoryHistoryEntryEClass;
	}

	/**
	 * Returns the meta object for the reference '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry#getProjectArea
	 * <em>Project Area</em>}'.
	 * 
	 * @return the meta object for the reference '
	 *         <em>Project Area</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry#getProjectArea()
	 * @see #getCategoryHistoryEntry()
	 */
	@Override
	public EReference getCategoryHistoryEntry_ProjectArea() {
		return (EReference) categoryHistoryEntryEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry#getRepository
	 * <em>Repository</em>}'.
	 * 
	 * @return the meta object for the attribute '
	 *         <em>Repository</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry#getRepository()
	 * @see #getCategoryHistoryEntry()
	 */
	@Override
	public EAttribute getCategoryHistoryEntry_Repository() {
		// The cast relies on position 1 being created with createEAttribute. Reordering the create
		// calls would throw ClassCastException here.
		return (EAttribute) categoryHistoryEntryEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Returns the meta object for the reference '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry#getCategory
	 * <em>Category</em>}'.
	 * 
	 * @return the meta object for the reference '
	 *         <em>Category</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry#getCategory()
	 * @see #getCategoryHistoryEntry()
	 */
	@Override
	public EReference getCategoryHistoryEntry_Category() {
		// Positions for CategoryHistoryEntry are 0 projectArea, 1 repository and 2 category.
		// Lookups here are positional, not by name.
		return (EReference) categoryHistoryEntryEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * Returns the meta object for class '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry
	 * <em>Interval History Entry</em>}'.
	 * 
	 * @return the meta object for class '
	 *         <em>Interval History Entry</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry
	 */
	@Override
	public EClass getIntervalHistoryEntry() {
		return intervalHistoryEntryEClass;
	}

	/**
	 * Returns the meta object for the reference '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry#getProjectArea
	 * <em>Project Area</em>}'.
	 * 
	 * @return the meta object for the reference '
	 *         <em>Project Area</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry#getProjectArea()
	 * @see #getIntervalHistoryEntry()
	 */
	@Override
	public EReference getIntervalHistoryEntry_ProjectArea() {
		return (EReference) intervalHistoryEntryEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry#getRepository
	 * <em>Repository</em>}'.
	 * 
	 * @return the meta object for the attribute '
	 *         <em>Repository</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry#getRepository()
	 * @see #getIntervalHistoryEntry()
	 */
	@Override
	public EAttribute getIntervalHistoryEntry_Repository() {
		// Positions for IntervalHistoryEntry are 0 projectArea, 1 repository and 2 interval. They
		// mirror the category entry layout.
		return (EAttribute) intervalHistoryEntryEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Returns the meta object for the reference '
	 * {@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry#getInterval
	 * <em>Interval</em>}'.
	 * 
	 * @return the meta object for the reference '
	 *         <em>Interval</em>'.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry#getInterval()
	 * @see #getIntervalHistoryEntry()
	 */
	@Override
	public EReference getIntervalHistoryEntry_Interval() {
		return (EReference) intervalHistoryEntryEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 * 
	 * @return the factory that creates the instances of the model.
	 */
	@Override
	public ModelsFactory getModelsFactory() {
		return (ModelsFactory) getEFactoryInstance();
	}

	/**
	 * Flag indicating if this package has been created yet.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. This method is guarded to
	 * have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// Creation must run exactly once. A second run would append duplicate features and shift
		// none of the indexes the getters rely on.
		if (isCreated)
			return;
		isCreated = true;

		// Create classes and their features
		workItemRCPUIModelEClass = createEClass(0);
		createEReference(workItemRCPUIModelEClass, 0);
		createEReference(workItemRCPUIModelEClass, 1);

		intervalHistoryEClass = createEClass(1);
		createEReference(intervalHistoryEClass, 0);

		categoryHistoryEClass = createEClass(2);
		createEReference(categoryHistoryEClass, 0);

		categoryHistoryEntryEClass = createEClass(3);
		createEReference(categoryHistoryEntryEClass, 0);
		// Only position 1 of each entry class is an attribute. The other positions are references.
		createEAttribute(categoryHistoryEntryEClass, 1);
		createEReference(categoryHistoryEntryEClass, 2);

		intervalHistoryEntryEClass = createEClass(4);
		createEReference(intervalHistoryEntryEClass, 0);
		createEAttribute(intervalHistoryEntryEClass, 1);
		createEReference(intervalHistoryEntryEClass, 2);
	}

	/**
	 * Flag indicating if this package has been initialized yet.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model. This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// The getters used below only work after createPackageContents has filled the EClass
		// fields. init() calls it first for that reason.
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName("models"); //$NON-NLS-1$
		setNsPrefix("WorkItem_RCP_UI.models"); //$NON-NLS-1$
		setNsURI("http:///WorkItem_RCP_UI/models.ecore"); //$NON-NLS-1$

		// Obtain other dependent packages
		ProcessPackage theProcessPackage = (ProcessPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.process"); //$NON-NLS-1$
		// Dependent packages are fetched from the registry by nsURI. init() forces only
		// ModelPackage to load. com.ibm.team.process must already be registered, otherwise
		// theProcessPackage is null when the entry references are initialized.
		ModelPackage theModelPackage = (ModelPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.workitem"); //$NON-NLS-1$

		// Initialize classes and features
		initEClass(
				workItemRCPUIModelEClass,
				WorkItemRCPUIModel.class,
				"WorkItemRCPUIModel", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// The bounds 1..1 make the reference single-valued and required. IS_UNSETTABLE is why
		// WorkItemRCPUIModelImpl keeps explicit set flags, so an unset state differs from a null
		// value.
		initEReference(
				getWorkItemRCPUIModel_CategoryHistory(),
				this.getCategoryHistory(),
				null,
				"categoryHistory", null, 1, 1, WorkItemRCPUIModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(
				getWorkItemRCPUIModel_IntervalHistory(),
				this.getIntervalHistory(),
				null,
				"intervalHistory", null, 1, 1, WorkItemRCPUIModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(intervalHistoryEClass, IntervalHistory.class,
				"IntervalHistory", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// An upper bound of -1 is EMF's unbounded multiplicity, so this is a many-valued
		// containment list that may be empty.
		initEReference(
				getIntervalHistory_InternalContents(),
				this.getIntervalHistoryEntry(),
				null,
				"internalContents", null, 0, -1, IntervalHistory.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(categoryHistoryEClass, CategoryHistory.class,
				"CategoryHistory", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(
				getCategoryHistory_InternalContents(),
				this.getCategoryHistoryEntry(),
				null,
				"internalContents", null, 0, -1, CategoryHistory.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(categoryHistoryEntryEClass, CategoryHistoryEntry.class,
				"CategoryHistoryEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// The target type comes from ProcessPackage. A null registry lookup earlier surfaces here
		// as a NullPointerException.
		initEReference(
				getCategoryHistoryEntry_ProjectArea(),
				theProcessPackage.getProjectAreaHandleFacade(),
				null,
				"projectArea", null, 1, 1, CategoryHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// repository is a required single-valued string. Because it is unsettable, it can be
		// distinguished from an explicitly assigned null.
		initEAttribute(
				getCategoryHistoryEntry_Repository(),
				ecorePackage.getEString(),
				"repository", null, 1, 1, CategoryHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(
				getCategoryHistoryEntry_Category(),
				theModelPackage.getCategoryHandleFacade(),
				null,
				"category", null, 1, 1, CategoryHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(intervalHistoryEntryEClass, IntervalHistoryEntry.class,
				"IntervalHistoryEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(
				getIntervalHistoryEntry_ProjectArea(),
				theProcessPackage.getProjectAreaHandleFacade(),
				null,
				"projectArea", null, 1, 1, IntervalHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(
				getIntervalHistoryEntry_Repository(),
				ecorePackage.getEString(),
				"repository", null, 1, 1, IntervalHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// interval targets ProcessPackage's iteration handle type, not a type from this package.
		initEReference(
				getIntervalHistoryEntry_Interval(),
				theProcessPackage.getIterationHandleFacade(),
				null,
				"interval", null, 1, 1, IntervalHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// Create resource
		createResource("http:///WorkItem_RCP_UI/models.ecore"); //$NON-NLS-1$

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage"; //$NON-NLS-1$
		// The details array alternates key and value, so it must have an even length. These are
		// three pairs: clientBasePackage, clientPackageSuffix and version.
		addAnnotation(this, source, new String[] {
				"clientBasePackage", "com.ibm.team.workitem.rcp.ui.internal", //$NON-NLS-1$ //$NON-NLS-2$
				"clientPackageSuffix", "", //$NON-NLS-1$ //$NON-NLS-2$
				"version", "0.1" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass"; //$NON-NLS-1$
		// All five classes carry dbPersistable set to false under the teamClass source. A new
		// class added to the model needs its own entry here.
		addAnnotation(workItemRCPUIModelEClass, source, new String[] {
				"dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(intervalHistoryEClass, source, new String[] {
				"dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(categoryHistoryEClass, source, new String[] {
				"dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(categoryHistoryEntryEClass, source, new String[] {
				"dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(intervalHistoryEntryEClass, source, new String[] {
				"dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

} // ModelsPackageImpl
