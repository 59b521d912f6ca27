/*
 * Builds the EMF metamodel for dashboards at runtime: eleven classes and one enumeration, their
 * attributes and references, supertypes taken from the repository package, and string key/value
 * annotations. init() is the entry point. It obtains the single package instance and forces the
 * repository package to load. It then runs createPackageContents, which allocates classes and
 * features in a fixed order, and initializePackageContents, which names, types and links them and
 * attaches the annotations. Finally it freezes the result. The feature getters read each class's
 * local feature list by position, so they depend on the order of the create calls and only work
 * once creation has run.
 */
package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle;
import com.ibm.team.dashboard.common.internal.DashboardFactory;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Preference;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class DashboardPackageImpl extends EPackageImpl implements DashboardPackage {
    /**
     * Each classifier field stays null until createPackageContents fills it, so the class getters
     * below return null and the feature getters throw NullPointerException if called before that.
     */
    private EClass dashboardEClass = null;

    private EClass dashboardHandleEClass = null;

    private EClass dashboardContributorInfoEClass = null;

    private EClass dashboardContributorInfoHandleEClass = null;

    private EClass columnEClass = null;

    private EClass preferenceEClass = null;

    /**
     * Abstract interface class bound to IPreference; Viewlet's preferences reference is typed by
     * it rather than by the concrete Preference class.
     */
    private EClass preferenceFacadeEClass = null;

    private EClass viewletEClass = null;

    /**
     * Abstract interface class bound to IViewlet; Column's viewlets reference is typed by it, and
     * Viewlet lists it as a supertype so Viewlet instances fit that reference.
     */
    private EClass viewletFacadeEClass = null;

    private EClass viewletContributorInfoEClass = null;

    private EClass viewletPageEClass = null;

    /**
     * Enumeration with three literals (CONTRIBUTOR, TEAM_AREA, PROJECT_AREA), used as the type of
     * both the Dashboard and the Viewlet scope attributes.
     */
    private EEnum scopeEEnum = null;

    /**
     * Private so that init() is the only way to obtain an instance; the namespace URI and factory
     * passed here identify the package in the global EPackage registry.
     */
    private DashboardPackageImpl() {
        super("com.ibm.team.dashboard", DashboardFactory.eINSTANCE); //$NON-NLS-1$
    }

    /**
     * Static flag shared by every call to init(); it is set before the contents are built, so a
     * nested init() during building gets the registered instance back instead of starting a second
     * build.
     */
    private static boolean isInited = false;

    /**
     * Returns the single dashboard package, building and freezing it on the first call; later
     * calls go straight to the registry.
     */
    public static DashboardPackage init() {
        // The early return relies on the instance being registered in EPackage.Registry under the
        // dashboard namespace URI.
        if (isInited)
            return (DashboardPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.dashboard"); //$NON-NLS-1$
        // Reuses an already registered DashboardPackageImpl if there is one; anything else under
        // that URI, or nothing, leads to a fresh instance.
        DashboardPackageImpl theDashboardPackage = (DashboardPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.dashboard") instanceof DashboardPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.dashboard") : new DashboardPackageImpl()); //$NON-NLS-1$
        // Set before the build steps so that any re-entrant init() triggered by loading other
        // packages returns early instead of recursing.
        isInited = true;
        // Forces the repository package to initialise first, because initializePackageContents
        // fetches it from the registry and uses its SimpleItem, SimpleItemHandle, Helper and
        // facade classes as supertypes and reference types; without this the lookup there could
        // yield null.
        RepositoryPackage.eINSTANCE.eClass();
        // Creation must come before initialisation: initializePackageContents calls the feature
        // getters, which index into the lists filled here.
        theDashboardPackage.createPackageContents();
        theDashboardPackage.initializePackageContents();
        // Marks the metadata as complete; no further changes to the classes or features should
        // follow.
        theDashboardPackage.freeze();
        return theDashboardPackage;
    }

    public EClass getDashboard() {
        return dashboardEClass;
    }

    /**
     * Index 0 of Dashboard's own feature list is the first create call for dashboardEClass in
     * createPackageContents. The Dashboard getters map list positions 0 to 5 onto the feature IDs
     * 18 to 23 used there, so reordering those calls shifts every getter.
     */
    public EReference getDashboard_ProcessArea() {
        return (EReference)dashboardEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getDashboard_Scope() {
        return (EAttribute)dashboardEClass.getEStructuralFeatures().get(1);
    }

    public EReference getDashboard_ScopeItem() {
        return (EReference)dashboardEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getDashboard_Role() {
        return (EAttribute)dashboardEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getDashboard_Title() {
        return (EAttribute)dashboardEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Position 5 is the sixth Dashboard feature, createEReference(dashboardEClass, 23); the cast
     * to EReference is only valid while that call stays a reference.
     */
    public EReference getDashboard_ViewletPages() {
        return (EReference)dashboardEClass.getEStructuralFeatures().get(5);
    }

    public EClass getDashboardHandle() {
        return dashboardHandleEClass;
    }

    public EClass getDashboardContributorInfo() {
        return dashboardContributorInfoEClass;
    }

    /**
     * DashboardContributorInfo has three references created with IDs 18 to 20, read here at
     * positions 0 to 2.
     */
    public EReference getDashboardContributorInfo_Dashboard() {
        return (EReference)dashboardContributorInfoEClass.getEStructuralFeatures().get(0);
    }

    public EReference getDashboardContributorInfo_Contributor() {
        return (EReference)dashboardContributorInfoEClass.getEStructuralFeatures().get(1);
    }

    public EReference getDashboardContributorInfo_ViewletInfo() {
        return (EReference)dashboardContributorInfoEClass.getEStructuralFeatures().get(2);
    }

    public EClass getDashboardContributorInfoHandle() {
        return dashboardContributorInfoHandleEClass;
    }

    public EClass getColumn() {
        return columnEClass;
    }

    /**
     * Column's only feature; its create call uses ID 1 but it sits at position 0 in the local
     * list.
     */
    public EReference getColumn_Viewlets() {
        return (EReference)columnEClass.getEStructuralFeatures().get(0);
    }

    public EClass getPreference() {
        return preferenceEClass;
    }

    /**
     * Preference features are created with IDs 1 and 2 and read at positions 0 and 1, so position
     * equals ID minus one.
     */
    public EAttribute getPreference_Id() {
        return (EAttribute)preferenceEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getPreference_Value() {
        return (EAttribute)preferenceEClass.getEStructuralFeatures().get(1);
    }

    public EClass getPreferenceFacade() {
        return preferenceFacadeEClass;
    }

    public EClass getViewlet() {
        return viewletEClass;
    }

    /**
     * The Viewlet getters rely on position being ID minus one. For example, getViewlet_ScopeItem
     * reads position 6, which is createEReference(viewletEClass, 7), the only reference among the
     * first thirteen Viewlet features.
     */
    public EAttribute getViewlet_DefinitionId() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getViewlet_Icon() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getViewlet_Id() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getViewlet_Memento() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getViewlet_Origin() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getViewlet_Scope() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(5);
    }

    public EReference getViewlet_ScopeItem() {
        return (EReference)viewletEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getViewlet_ScopeSubteams() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getViewlet_ShowBackground() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(8);
    }

    public EAttribute getViewlet_Title() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(9);
    }

    public EAttribute getViewlet_Version() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(10);
    }

    public EAttribute getViewlet_ViewletTrim() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(11);
    }

    public EAttribute getViewlet_UserTitle() {
        return (EAttribute)viewletEClass.getEStructuralFeatures().get(12);
    }

    /**
     * Position 13 is the last Viewlet feature, created with ID 14 as a reference; every position
     * from 0 to 12 except 6 holds an attribute.
     */
    public EReference getViewlet_Preferences() {
        return (EReference)viewletEClass.getEStructuralFeatures().get(13);
    }

    public EClass getViewletFacade() {
        return viewletFacadeEClass;
    }

    public EClass getViewletContributorInfo() {
        return viewletContributorInfoEClass;
    }

    /**
     * ViewletContributorInfo has three attributes, created with IDs 1 to 3 and read at positions 0
     * to 2.
     */
    public EAttribute getViewletContributorInfo_ViewletId() {
        return (EAttribute)viewletContributorInfoEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getViewletContributorInfo_Collapsed() {
        return (EAttribute)viewletContributorInfoEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getViewletContributorInfo_Memento() {
        return (EAttribute)viewletContributorInfoEClass.getEStructuralFeatures().get(2);
    }

    public EClass getViewletPage() {
        return viewletPageEClass;
    }

    /**
     * ViewletPage holds two attributes followed by one reference, so the last getter casts to
     * EReference and the first two to EAttribute.
     */
    public EAttribute getViewletPage_Id() {
        return (EAttribute)viewletPageEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getViewletPage_Title() {
        return (EAttribute)viewletPageEClass.getEStructuralFeatures().get(1);
    }

    public EReference getViewletPage_Columns() {
        return (EReference)viewletPageEClass.getEStructuralFeatures().get(2);
    }

    public EEnum getScope() {
        return scopeEEnum;
    }

    /**
     * Returns the factory passed to the constructor, cast to the dashboard-specific factory
     * interface.
     */
    public DashboardFactory getDashboardFactory() {
        return (DashboardFactory)getEFactoryInstance();
    }

    /**
     * Instance flag that makes createPackageContents run at most once, even if it is called
     * directly as well as through init().
     */
    private boolean isCreated = false;

    /**
     * Allocates the classes, the enum and the bare features, without names or types. Classifier
     * IDs run 0 to 11 in the order created. The numbers passed for features are their feature IDs,
     * while the getters read positions that follow the call order.
     */
    public void createPackageContents() {
        if (isCreated)
            return;
        isCreated = true;
        // Dashboard's feature IDs start at 18 while the helper classes below start at 1. The IDs
        // differ per class, but the local list positions always start at 0.
        dashboardEClass = createEClass(0);
        createEReference(dashboardEClass, 18);
        createEAttribute(dashboardEClass, 19);
        createEReference(dashboardEClass, 20);
        createEAttribute(dashboardEClass, 21);
        createEAttribute(dashboardEClass, 22);
        createEReference(dashboardEClass, 23);
        // DashboardHandle and DashboardContributorInfoHandle get no features of their own; their
        // content comes from the supertypes assigned in initializePackageContents.
        dashboardHandleEClass = createEClass(1);
        dashboardContributorInfoEClass = createEClass(2);
        createEReference(dashboardContributorInfoEClass, 18);
        createEReference(dashboardContributorInfoEClass, 19);
        createEReference(dashboardContributorInfoEClass, 20);
        dashboardContributorInfoHandleEClass = createEClass(3);
        // Column, Preference, Viewlet, ViewletContributorInfo and ViewletPage each number their
        // features from 1.
        columnEClass = createEClass(4);
        createEReference(columnEClass, 1);
        preferenceEClass = createEClass(5);
        createEAttribute(preferenceEClass, 1);
        createEAttribute(preferenceEClass, 2);
        // The facade classes own no features; they are created only to serve as supertypes and
        // reference types.
        preferenceFacadeEClass = createEClass(6);
        viewletEClass = createEClass(7);
        createEAttribute(viewletEClass, 1);
        createEAttribute(viewletEClass, 2);
        createEAttribute(viewletEClass, 3);
        createEAttribute(viewletEClass, 4);
        createEAttribute(viewletEClass, 5);
        createEAttribute(viewletEClass, 6);
        // The single reference among the first thirteen Viewlet features; it becomes scopeItem,
        // and its position 6 is hard-coded in getViewlet_ScopeItem.
        createEReference(viewletEClass, 7);
        createEAttribute(viewletEClass, 8);
        createEAttribute(viewletEClass, 9);
        createEAttribute(viewletEClass, 10);
        createEAttribute(viewletEClass, 11);
        createEAttribute(viewletEClass, 12);
        createEAttribute(viewletEClass, 13);
        createEReference(viewletEClass, 14);
        viewletFacadeEClass = createEClass(8);
        viewletContributorInfoEClass = createEClass(9);
        createEAttribute(viewletContributorInfoEClass, 1);
        createEAttribute(viewletContributorInfoEClass, 2);
        createEAttribute(viewletContributorInfoEClass, 3);
        viewletPageEClass = createEClass(10);
        createEAttribute(viewletPageEClass, 1);
        createEAttribute(viewletPageEClass, 2);
        createEReference(viewletPageEClass, 3);
        // Created last, with classifier ID 11, after all eleven classes.
        scopeEEnum = createEEnum(11);
    }

    /**
     * Instance flag that makes initializePackageContents run at most once.
     */
    private boolean isInitialized = false;

    /**
     * Fills in the skeleton from createPackageContents: package identity, supertypes, class,
     * feature and enum definitions, the resource, and then the annotations. It expects
     * createPackageContents to have run and the repository package to be registered.
     */
    public void initializePackageContents() {
        if (isInitialized)
            return;
        isInitialized = true;
        setName("dashboard"); //$NON-NLS-1$
        setNsPrefix("dashboard"); //$NON-NLS-1$
        // Uses the same URI as the constructor and the registry lookups in init(), so the three
        // must stay in step.
        setNsURI("com.ibm.team.dashboard"); //$NON-NLS-1$
        // Fetched from the registry rather than through RepositoryPackage.eINSTANCE; init() has
        // already forced that package to load, so the lookup finds it there.
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository"); //$NON-NLS-1$
        // Each persisted item class gets two supertypes: the repository SimpleItem, and its own
        // handle class from this package.
        dashboardEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        dashboardEClass.getESuperTypes().add(this.getDashboardHandle());
        // Handle classes extend the repository SimpleItemHandle only.
        dashboardHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        dashboardContributorInfoEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        dashboardContributorInfoEClass.getESuperTypes().add(this.getDashboardContributorInfoHandle());
        dashboardContributorInfoHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        // Column, Preference, Viewlet, ViewletContributorInfo and ViewletPage extend the
        // repository Helper class; these are the same five classes marked in createComAnnotations.
        columnEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        preferenceEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        // Adding the facade as a second supertype lets Preference instances be held by references
        // typed by PreferenceFacade, such as Viewlet.preferences.
        preferenceEClass.getESuperTypes().add(this.getPreferenceFacade());
        viewletEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        viewletEClass.getESuperTypes().add(this.getViewletFacade());
        viewletContributorInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        viewletPageEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        // Binds the class to its Java interface and name; the flags make it concrete, not an
        // interface, with a generated instance class.
        initEClass(dashboardEClass, Dashboard.class, "Dashboard", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // The argument order after the name is lower bound, upper bound, containing class, then
        // transient, volatile, changeable, containment, resolve proxies, unsettable, unique,
        // derived and ordered. processArea is optional (0..1), not contained, resolves proxies and
        // is typed by the repository item handle facade.
        initEReference(getDashboard_ProcessArea(), theRepositoryPackage.getItemHandleFacade(), null, "processArea", null, 0, 1, Dashboard.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Scope is required (1..1) with the literal CONTRIBUTOR as its default, and is unsettable,
        // so an unset value can be told apart from an explicit one.
        initEAttribute(getDashboard_Scope(), this.getScope(), "scope", "CONTRIBUTOR", 1, 1, Dashboard.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Unlike the same-named Viewlet reference, Dashboard's scopeItem has lower bound 1, so
        // every dashboard is expected to point at one item.
        initEReference(getDashboard_ScopeItem(), theRepositoryPackage.getItemHandleFacade(), null, "scopeItem", null, 1, 1, Dashboard.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getDashboard_Role(), ecorePackage.getEString(), "role", null, 0, 1, Dashboard.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getDashboard_Title(), ecorePackage.getEString(), "title", null, 1, 1, Dashboard.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // An upper bound of -1 means unbounded. The pages are contained by the dashboard, do not
        // resolve proxies, and must be unique within the list.
        initEReference(getDashboard_ViewletPages(), this.getViewletPage(), null, "viewletPages", null, 0, -1, Dashboard.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEClass(dashboardHandleEClass, DashboardHandle.class, "DashboardHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEClass(dashboardContributorInfoEClass, DashboardContributorInfo.class, "DashboardContributorInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Links a contributor info to a dashboard through its handle class, exactly once (1..1),
        // without containing it.
        initEReference(getDashboardContributorInfo_Dashboard(), this.getDashboardHandle(), null, "dashboard", null, 1, 1, DashboardContributorInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getDashboardContributorInfo_Contributor(), theRepositoryPackage.getContributorHandleFacade(), null, "contributor", null, 1, 1, DashboardContributorInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // The per-viewlet entries are contained, unbounded and unique; each is keyed by its
        // viewletId ID attribute.
        initEReference(getDashboardContributorInfo_ViewletInfo(), this.getViewletContributorInfo(), null, "viewletInfo", null, 0, -1, DashboardContributorInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEClass(dashboardContributorInfoHandleEClass, DashboardContributorInfoHandle.class, "DashboardContributorInfoHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEClass(columnEClass, Column.class, "Column", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Typed by the ViewletFacade interface rather than Viewlet, with containment, so a column
        // owns the viewlets placed in it.
        initEReference(getColumn_Viewlets(), this.getViewletFacade(), null, "viewlets", null, 0, -1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEClass(preferenceEClass, Preference.class, "Preference", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Marked as an ID attribute, so EMF can use a preference's id to identify it within its
        // resource.
        initEAttribute(getPreference_Id(), ecorePackage.getEString(), "id", "", 1, 1, Preference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getPreference_Value(), ecorePackage.getEString(), "value", null, 0, 1, Preference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Abstract interface bound to IPreference with no generated instance class; it cannot be
        // instantiated through the factory.
        initEClass(preferenceFacadeEClass, IPreference.class, "PreferenceFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEClass(viewletEClass, Viewlet.class, "Viewlet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getViewlet_DefinitionId(), ecorePackage.getEString(), "definitionId", null, 1, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewlet_Icon(), ecorePackage.getEString(), "icon", null, 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // The Viewlet's ID attribute; definitionId, which is also required, is a separate ordinary
        // attribute.
        initEAttribute(getViewlet_Id(), ecorePackage.getEString(), "id", null, 1, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewlet_Memento(), ecorePackage.getEString(), "memento", null, 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewlet_Origin(), ecorePackage.getEString(), "origin", "", 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Same enum and default as Dashboard.scope, but the lower bound of 0 makes it optional on
        // a viewlet.
        initEAttribute(getViewlet_Scope(), this.getScope(), "scope", "CONTRIBUTOR", 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Optional (0..1) here, unlike Dashboard.scopeItem; in both places it is not unique and
        // resolves proxies.
        initEReference(getViewlet_ScopeItem(), theRepositoryPackage.getItemHandleFacade(), null, "scopeItem", null, 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Boolean defaults are given as literals and converted by EMF; scopeSubteams is optional
        // while showBackground and userTitle below are required.
        initEAttribute(getViewlet_ScopeSubteams(), ecorePackage.getEBoolean(), "scopeSubteams", "false", 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewlet_ShowBackground(), ecorePackage.getEBoolean(), "showBackground", "false", 1, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewlet_Title(), ecorePackage.getEString(), "title", null, 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewlet_Version(), ecorePackage.getEString(), "version", "", 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Integer attribute with the literal 0 as its default.
        initEAttribute(getViewlet_ViewletTrim(), ecorePackage.getEInt(), "viewletTrim", "0", 0, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewlet_UserTitle(), ecorePackage.getEBoolean(), "userTitle", "false", 1, 1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Typed by the PreferenceFacade interface and contained, so a viewlet owns an unbounded,
        // unique, ordered list of preferences.
        initEReference(getViewlet_Preferences(), this.getPreferenceFacade(), null, "preferences", null, 0, -1, Viewlet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Abstract interface bound to IViewlet; it gives Column.viewlets its type.
        initEClass(viewletFacadeEClass, IViewlet.class, "ViewletFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEClass(viewletContributorInfoEClass, ViewletContributorInfo.class, "ViewletContributorInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Required ID attribute; it is also the only ViewletContributorInfo feature marked as
        // queryable below.
        initEAttribute(getViewletContributorInfo_ViewletId(), ecorePackage.getEString(), "viewletId", null, 1, 1, ViewletContributorInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewletContributorInfo_Collapsed(), ecorePackage.getEBoolean(), "collapsed", "false", 0, 1, ViewletContributorInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewletContributorInfo_Memento(), ecorePackage.getEString(), "memento", null, 0, 1, ViewletContributorInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEClass(viewletPageEClass, ViewletPage.class, "ViewletPage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getViewletPage_Id(), ecorePackage.getEString(), "id", null, 1, 1, ViewletPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getViewletPage_Title(), ecorePackage.getEString(), "title", null, 1, 1, ViewletPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Lower bound 1: a valid page holds at least one column, and the columns are contained and
        // ordered.
        initEReference(getViewletPage_Columns(), this.getColumn(), null, "columns", null, 1, -1, ViewletPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Binds the enum to the Scope Java type; its literal order comes from the three
        // addEEnumLiteral calls that follow.
        initEEnum(scopeEEnum, Scope.class, "Scope"); //$NON-NLS-1$
        // CONTRIBUTOR is the literal named as the default for both scope attributes above.
        addEEnumLiteral(scopeEEnum, Scope.CONTRIBUTOR_LITERAL);
        addEEnumLiteral(scopeEEnum, Scope.TEAM_AREA_LITERAL);
        addEEnumLiteral(scopeEEnum, Scope.PROJECT_AREA_LITERAL);
        // Places the package in a resource under its namespace URI, so model objects can refer to
        // its classifiers.
        createResource("com.ibm.team.dashboard"); //$NON-NLS-1$
        // The annotations come last because they are attached to classes and features that must
        // already exist and be named.
        createTeamPackageAnnotations();
        createTeamClassAnnotations();
        createTeamReferenceAnnotations();
        createQueryablePropertyAnnotations();
        createTeamAttributeAnnotations();
        createComAnnotations();
    }

    /**
     * Package-level key/value settings under the teamPackage source. The flat array alternates key
     * and value, so it must keep an even length.
     */
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage"; //$NON-NLS-1$	
        addAnnotation
          (this, 
           source, 
           new String[] {
             "clientBasePackage", "com.ibm.team", //$NON-NLS-1$ //$NON-NLS-2$
             "clientPackageSuffix", "common.internal", //$NON-NLS-1$ //$NON-NLS-2$
             "dbMapQueryablePropertiesOnly", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "readAccessPolicy", "PROTECTED", //$NON-NLS-1$ //$NON-NLS-2$
             "version", "0.1" //$NON-NLS-1$ //$NON-NLS-2$
           });	
    }

    /**
     * Item and helper classes share one set of values, while the two facade classes carry only a
     * facadeForClass entry that names the class they stand for.
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass"; //$NON-NLS-1$	
        addAnnotation
          (dashboardEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (dashboardHandleEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (dashboardContributorInfoEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (dashboardContributorInfoHandleEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (columnEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (preferenceEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        // Names Preference as the concrete class behind this facade; the matching Viewlet entry
        // follows below.
        addAnnotation
          (preferenceFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "Preference" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (viewletEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (viewletFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "Viewlet" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (viewletContributorInfoEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (viewletPageEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
    }

    /**
     * The same three settings go on every reference in the package; these are all ten references
     * created above.
     */
    protected void createTeamReferenceAnnotations() {
        String source = "teamReference"; //$NON-NLS-1$	
        addAnnotation
          (getDashboard_ProcessArea(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboard_ScopeItem(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboard_ViewletPages(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboardContributorInfo_Dashboard(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboardContributorInfo_Contributor(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboardContributorInfo_ViewletInfo(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getColumn_Viewlets(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_ScopeItem(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_Preferences(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewletPage_Columns(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
    }

    /**
     * Only eight features are marked queryable: four Dashboard features, all three
     * DashboardContributorInfo references and ViewletContributorInfo.viewletId. No Viewlet,
     * Preference or ViewletPage feature is included.
     */
    protected void createQueryablePropertyAnnotations() {
        String source = "queryableProperty"; //$NON-NLS-1$	
        addAnnotation
          (getDashboard_Scope(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboard_ScopeItem(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboard_Role(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboard_Title(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboardContributorInfo_Dashboard(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboardContributorInfo_Contributor(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboardContributorInfo_ViewletInfo(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewletContributorInfo_ViewletId(), 
           source, 
           new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });	
    }

    /**
     * Sets per-attribute storage hints. Only dbStringSize varies, with the two memento strings at
     * LARGE, Preference value at MEDIUM and every other attribute at SMALL.
     */
    protected void createTeamAttributeAnnotations() {
        String source = "teamAttribute"; //$NON-NLS-1$	
        addAnnotation
          (getDashboard_Scope(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboard_Role(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getDashboard_Title(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getPreference_Id(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        // MEDIUM is used only here, the only attribute between the SMALL and LARGE groups.
        addAnnotation
          (getPreference_Value(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_DefinitionId(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_Icon(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_Id(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        // Viewlet memento is one of the two attributes given the LARGE string size.
        addAnnotation
          (getViewlet_Memento(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_Origin(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_Scope(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_ScopeSubteams(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_ShowBackground(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_Title(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_Version(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_ViewletTrim(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewlet_UserTitle(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewletContributorInfo_ViewletId(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewletContributorInfo_Collapsed(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        // The contributor-side memento matches Viewlet's LARGE size.
        addAnnotation
          (getViewletContributorInfo_Memento(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewletPage_Id(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
        addAnnotation
          (getViewletPage_Title(), 
           source, 
           new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });	
    }

    /**
     * Adds an empty-detail marker under a single source to the five classes that extend the
     * repository Helper type; the annotation is present, but it carries no key/value pairs.
     */
    protected void createComAnnotations() {
        String source = "com.ibm.team.codegen.helperTypeMarker"; //$NON-NLS-1$	
        addAnnotation
          (columnEClass, 
           source, 
           new String[] {
           });	
        addAnnotation
          (preferenceEClass, 
           source, 
           new String[] {
           });	
        addAnnotation
          (viewletEClass, 
           source, 
           new String[] {
           });	
        addAnnotation
          (viewletContributorInfoEClass, 
           source, 
           new String[] {
           });	
        addAnnotation
          (viewletPageEClass, 
           source, 
           new String[] {
           });	
    }

}
