package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.admin.common.IComponentEntryFootprintReport;
import com.ibm.team.scm.admin.common.IConfigurationReport;
import com.ibm.team.scm.admin.common.ICorruptConfigurationReport;
import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;
import com.ibm.team.scm.admin.common.IRepoStackTraceElement;
import com.ibm.team.scm.admin.common.IScmSanityReport;
import com.ibm.team.scm.admin.common.IStreamFootprintParameter;
import com.ibm.team.scm.admin.common.IStreamFootprintReport;
import com.ibm.team.scm.admin.common.IThreadStackTraceReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminFactory;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintParameter;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class ScmadminPackageImpl extends EPackageImpl implements ScmadminPackage {
    private EClass repoFootprintReportEClass = null;

    private EClass repoFootprintReportFacadeEClass = null;

    private EClass itemTypeFootprintReportEClass = null;

    private EClass itemTypeFootprintReportFacadeEClass = null;

    private EClass threadStackTraceReportEClass = null;

    private EClass threadStackTraceReportFacadeEClass = null;

    private EClass repoStackTraceElementEClass = null;

    private EClass repoStackTraceElementFacadeEClass = null;

    private EClass componentEntryFootprintReportEClass = null;

    private EClass componentEntryFootprintReportFacadeEClass = null;

    private EClass streamFootprintReportEClass = null;

    private EClass streamFootprintReportFacadeEClass = null;

    private EClass streamFootprintParameterEClass = null;

    private EClass streamFootprintParameterFacadeEClass = null;

    private EClass configurationReportEClass = null;

    private EClass configurationReportFacadeEClass = null;

    private EClass scmSanityReportEClass = null;

    private EClass scmSanityReportFacadeEClass = null;

    private EClass corruptConfigurationReportEClass = null;

    private EClass corruptConfigurationReportFacadeEClass = null;

    /**
     * Creates an instance of the model <b>Package</b>.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see #init()
     * @generated
     */
    private ScmadminPackageImpl() {
        super("com.ibm.team.scm.admin", ScmadminFactory.eINSTANCE);
    }

    private static boolean isInited = false;

    /**
     * Returns the registered package, creating and initializing it on the first call.
     */
    public static ScmadminPackage init() {
        if (isInited) return (ScmadminPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm.admin");

        // Obtain or create and register package
        ScmadminPackageImpl theScmadminPackage = (ScmadminPackageImpl) (EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm.admin") instanceof ScmadminPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm.admin") : new ScmadminPackageImpl());

        isInited = true;

        // Obtain or create and register interdependencies
        RepositoryPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theScmadminPackage.createPackageContents();

        // Initialize created meta-data
        theScmadminPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theScmadminPackage.freeze();

        return theScmadminPackage;
    }

    @Override
    public EClass getRepoFootprintReport() {
        return repoFootprintReportEClass;
    }

    @Override
    public EReference getRepoFootprintReport_ItemTypeFootprintReports() {
        return (EReference) repoFootprintReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EClass getRepoFootprintReportFacade() {
        return repoFootprintReportFacadeEClass;
    }

    @Override
    public EClass getItemTypeFootprintReport() {
        return itemTypeFootprintReportEClass;
    }

    @Override
    public EAttribute getItemTypeFootprintReport_Namespace() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getItemTypeFootprintReport_Name() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getItemTypeFootprintReport_NumStates() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getItemTypeFootprintReport_NumItems() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getItemTypeFootprintReport_Size() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EAttribute getItemTypeFootprintReport_ContentSize() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EAttribute getItemTypeFootprintReport_OrmSize() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(6);
    }

    @Override
    public EAttribute getItemTypeFootprintReport_PersistedContentSize() {
        return (EAttribute) itemTypeFootprintReportEClass.getEStructuralFeatures().get(7);
    }

    @Override
    public EClass getItemTypeFootprintReportFacade() {
        return itemTypeFootprintReportFacadeEClass;
    }

    @Override
    public EClass getThreadStackTraceReport() {
        return threadStackTraceReportEClass;
    }

    @Override
    public EAttribute getThreadStackTraceReport_Name() {
        return (EAttribute) threadStackTraceReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getThreadStackTraceReport_Priority() {
        return (EAttribute) threadStackTraceReportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getThreadStackTraceReport_Daemon() {
        return (EAttribute) threadStackTraceReportEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getThreadStackTraceReport_State() {
        return (EAttribute) threadStackTraceReportEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getThreadStackTraceReport_Id() {
        return (EAttribute) threadStackTraceReportEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EReference getThreadStackTraceReport_StackTrace() {
        return (EReference) threadStackTraceReportEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EClass getThreadStackTraceReportFacade() {
        return threadStackTraceReportFacadeEClass;
    }

    @Override
    public EClass getRepoStackTraceElement() {
        return repoStackTraceElementEClass;
    }

    @Override
    public EAttribute getRepoStackTraceElement_ClassName() {
        return (EAttribute) repoStackTraceElementEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getRepoStackTraceElement_Method() {
        return (EAttribute) repoStackTraceElementEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getRepoStackTraceElement_FileName() {
        return (EAttribute) repoStackTraceElementEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getRepoStackTraceElement_LineNumber() {
        return (EAttribute) repoStackTraceElementEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getRepoStackTraceElement_NativeMethod() {
        return (EAttribute) repoStackTraceElementEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EClass getRepoStackTraceElementFacade() {
        return repoStackTraceElementFacadeEClass;
    }

    @Override
    public EClass getComponentEntryFootprintReport() {
        return componentEntryFootprintReportEClass;
    }

    @Override
    public EAttribute getComponentEntryFootprintReport_TotalContentUncompressed() {
        return (EAttribute) componentEntryFootprintReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getComponentEntryFootprintReport_NumItems() {
        return (EAttribute) componentEntryFootprintReportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getComponentEntryFootprintReport_ComponentId() {
        return (EAttribute) componentEntryFootprintReportEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getComponentEntryFootprintReport_TotalContentCompressed() {
        return (EAttribute) componentEntryFootprintReportEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EClass getComponentEntryFootprintReportFacade() {
        return componentEntryFootprintReportFacadeEClass;
    }

    @Override
    public EClass getStreamFootprintReport() {
        return streamFootprintReportEClass;
    }

    @Override
    public EReference getStreamFootprintReport_EntryReports() {
        return (EReference) streamFootprintReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getStreamFootprintReport_StreamId() {
        return (EAttribute) streamFootprintReportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getStreamFootprintReportFacade() {
        return streamFootprintReportFacadeEClass;
    }

    @Override
    public EClass getStreamFootprintParameter() {
        return streamFootprintParameterEClass;
    }

    @Override
    public EAttribute getStreamFootprintParameter_StreamId() {
        return (EAttribute) streamFootprintParameterEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getStreamFootprintParameter_ComponentIds() {
        return (EAttribute) streamFootprintParameterEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getStreamFootprintParameterFacade() {
        return streamFootprintParameterFacadeEClass;
    }

    @Override
    public EClass getConfigurationReport() {
        return configurationReportEClass;
    }

    @Override
    public EAttribute getConfigurationReport_NumSelections() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getConfigurationReport_NumConfigurations() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getConfigurationReport_NumConfigurationsWithOverrides() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getConfigurationReport_NumSelectionsOverridden() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getConfigurationReport_NumSelectionsOverriddenWithNull() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EAttribute getConfigurationReport_NumNewSelectionsInOverrides() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EAttribute getConfigurationReport_NumSelectionsNotOverridden() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(6);
    }

    @Override
    public EAttribute getConfigurationReport_NumConfigurationsCompletelyOverridden() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(7);
    }

    @Override
    public EAttribute getConfigurationReport_NumSelectionsSavedByCompleteOverride() {
        return (EAttribute) configurationReportEClass.getEStructuralFeatures().get(8);
    }

    @Override
    public EClass getConfigurationReportFacade() {
        return configurationReportFacadeEClass;
    }

    @Override
    public EClass getScmSanityReport() {
        return scmSanityReportEClass;
    }

    @Override
    public EReference getScmSanityReport_CorruptConfigurations() {
        return (EReference) scmSanityReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getScmSanityReport_CorruptVersionables() {
        return (EReference) scmSanityReportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getScmSanityReport_CorruptContentClaims() {
        return (EAttribute) scmSanityReportEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EClass getScmSanityReportFacade() {
        return scmSanityReportFacadeEClass;
    }

    @Override
    public EClass getCorruptConfigurationReport() {
        return corruptConfigurationReportEClass;
    }

    @Override
    public EAttribute getCorruptConfigurationReport_ConfigurationId() {
        return (EAttribute) corruptConfigurationReportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getCorruptConfigurationReport_DeletedVersionables() {
        return (EReference) corruptConfigurationReportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getCorruptConfigurationReportFacade() {
        return corruptConfigurationReportFacadeEClass;
    }

    @Override
    public ScmadminFactory getScmadminFactory() {
        return (ScmadminFactory) getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void createPackageContents() {
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        repoFootprintReportEClass = createEClass(0);
        createEReference(repoFootprintReportEClass, 0);

        repoFootprintReportFacadeEClass = createEClass(1);

        itemTypeFootprintReportEClass = createEClass(2);
        createEAttribute(itemTypeFootprintReportEClass, 0);
        createEAttribute(itemTypeFootprintReportEClass, 1);
        createEAttribute(itemTypeFootprintReportEClass, 2);
        createEAttribute(itemTypeFootprintReportEClass, 3);
        createEAttribute(itemTypeFootprintReportEClass, 4);
        createEAttribute(itemTypeFootprintReportEClass, 5);
        createEAttribute(itemTypeFootprintReportEClass, 6);
        createEAttribute(itemTypeFootprintReportEClass, 7);

        itemTypeFootprintReportFacadeEClass = createEClass(3);

        threadStackTraceReportEClass = createEClass(4);
        createEAttribute(threadStackTraceReportEClass, 0);
        createEAttribute(threadStackTraceReportEClass, 1);
        createEAttribute(threadStackTraceReportEClass, 2);
        createEAttribute(threadStackTraceReportEClass, 3);
        createEAttribute(threadStackTraceReportEClass, 4);
        createEReference(threadStackTraceReportEClass, 5);

        threadStackTraceReportFacadeEClass = createEClass(5);

        repoStackTraceElementEClass = createEClass(6);
        createEAttribute(repoStackTraceElementEClass, 0);
        createEAttribute(repoStackTraceElementEClass, 1);
        createEAttribute(repoStackTraceElementEClass, 2);
        createEAttribute(repoStackTraceElementEClass, 3);
        createEAttribute(repoStackTraceElementEClass, 4);

        repoStackTraceElementFacadeEClass = createEClass(7);

        componentEntryFootprintReportEClass = createEClass(8);
        createEAttribute(componentEntryFootprintReportEClass, 0);
        createEAttribute(componentEntryFootprintReportEClass, 1);
        createEAttribute(componentEntryFootprintReportEClass, 2);
        createEAttribute(componentEntryFootprintReportEClass, 3);

        componentEntryFootprintReportFacadeEClass = createEClass(9);

        streamFootprintReportEClass = createEClass(10);
        createEReference(streamFootprintReportEClass, 0);
        createEAttribute(streamFootprintReportEClass, 1);

        streamFootprintReportFacadeEClass = createEClass(11);

        streamFootprintParameterEClass = createEClass(12);
        createEAttribute(streamFootprintParameterEClass, 0);
        createEAttribute(streamFootprintParameterEClass, 1);

        streamFootprintParameterFacadeEClass = createEClass(13);

        configurationReportEClass = createEClass(14);
        createEAttribute(configurationReportEClass, 0);
        createEAttribute(configurationReportEClass, 1);
        createEAttribute(configurationReportEClass, 2);
        createEAttribute(configurationReportEClass, 3);
        createEAttribute(configurationReportEClass, 4);
        createEAttribute(configurationReportEClass, 5);
        createEAttribute(configurationReportEClass, 6);
        createEAttribute(configurationReportEClass, 7);
        createEAttribute(configurationReportEClass, 8);

        configurationReportFacadeEClass = createEClass(15);

        scmSanityReportEClass = createEClass(16);
        createEReference(scmSanityReportEClass, 0);
        createEReference(scmSanityReportEClass, 1);
        createEAttribute(scmSanityReportEClass, 2);

        scmSanityReportFacadeEClass = createEClass(17);

        corruptConfigurationReportEClass = createEClass(18);
        createEAttribute(corruptConfigurationReportEClass, 0);
        createEReference(corruptConfigurationReportEClass, 1);

        corruptConfigurationReportFacadeEClass = createEClass(19);
    }

    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void initializePackageContents() {
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("scmadmin");
        setNsPrefix("scmadmin");
        setNsURI("com.ibm.team.scm.admin");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

        // Add supertypes to classes
        repoFootprintReportEClass.getESuperTypes().add(this.getRepoFootprintReportFacade());
        itemTypeFootprintReportEClass.getESuperTypes().add(this.getItemTypeFootprintReportFacade());
        threadStackTraceReportEClass.getESuperTypes().add(this.getThreadStackTraceReportFacade());
        repoStackTraceElementEClass.getESuperTypes().add(this.getRepoStackTraceElementFacade());
        componentEntryFootprintReportEClass.getESuperTypes().add(this.getComponentEntryFootprintReportFacade());
        streamFootprintReportEClass.getESuperTypes().add(this.getStreamFootprintReportFacade());
        streamFootprintParameterEClass.getESuperTypes().add(this.getStreamFootprintParameterFacade());
        configurationReportEClass.getESuperTypes().add(this.getConfigurationReportFacade());
        scmSanityReportEClass.getESuperTypes().add(this.getScmSanityReportFacade());
        corruptConfigurationReportEClass.getESuperTypes().add(this.getCorruptConfigurationReportFacade());

        // Initialize classes and features; add operations and parameters
        initEClass(repoFootprintReportEClass, RepoFootprintReport.class, "RepoFootprintReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getRepoFootprintReport_ItemTypeFootprintReports(), this.getItemTypeFootprintReportFacade(), null, "itemTypeFootprintReports", null, 0, -1, RepoFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

        initEClass(repoFootprintReportFacadeEClass, IRepoFootprintReport.class, "RepoFootprintReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(itemTypeFootprintReportEClass, ItemTypeFootprintReport.class, "ItemTypeFootprintReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getItemTypeFootprintReport_Namespace(), ecorePackage.getEString(), "namespace", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemTypeFootprintReport_Name(), ecorePackage.getEString(), "name", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemTypeFootprintReport_NumStates(), ecorePackage.getELong(), "numStates", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemTypeFootprintReport_NumItems(), ecorePackage.getELong(), "numItems", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemTypeFootprintReport_Size(), ecorePackage.getELong(), "size", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemTypeFootprintReport_ContentSize(), ecorePackage.getELong(), "contentSize", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemTypeFootprintReport_OrmSize(), ecorePackage.getELong(), "ormSize", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemTypeFootprintReport_PersistedContentSize(), ecorePackage.getELong(), "persistedContentSize", null, 1, 1, ItemTypeFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(itemTypeFootprintReportFacadeEClass, IItemTypeFootprintReport.class, "ItemTypeFootprintReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(threadStackTraceReportEClass, ThreadStackTraceReport.class, "ThreadStackTraceReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getThreadStackTraceReport_Name(), ecorePackage.getEString(), "name", "", 1, 1, ThreadStackTraceReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getThreadStackTraceReport_Priority(), ecorePackage.getEInt(), "priority", null, 1, 1, ThreadStackTraceReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getThreadStackTraceReport_Daemon(), ecorePackage.getEBoolean(), "daemon", null, 1, 1, ThreadStackTraceReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getThreadStackTraceReport_State(), ecorePackage.getEString(), "state", null, 1, 1, ThreadStackTraceReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getThreadStackTraceReport_Id(), ecorePackage.getELong(), "id", null, 1, 1, ThreadStackTraceReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getThreadStackTraceReport_StackTrace(), this.getRepoStackTraceElementFacade(), null, "stackTrace", null, 0, -1, ThreadStackTraceReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(threadStackTraceReportFacadeEClass, IThreadStackTraceReport.class, "ThreadStackTraceReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(repoStackTraceElementEClass, RepoStackTraceElement.class, "RepoStackTraceElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getRepoStackTraceElement_ClassName(), ecorePackage.getEString(), "className", null, 0, 1, RepoStackTraceElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRepoStackTraceElement_Method(), ecorePackage.getEString(), "method", null, 0, 1, RepoStackTraceElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRepoStackTraceElement_FileName(), ecorePackage.getEString(), "fileName", null, 0, 1, RepoStackTraceElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRepoStackTraceElement_LineNumber(), ecorePackage.getEInt(), "lineNumber", null, 1, 1, RepoStackTraceElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRepoStackTraceElement_NativeMethod(), ecorePackage.getEBoolean(), "nativeMethod", null, 0, 1, RepoStackTraceElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(repoStackTraceElementFacadeEClass, IRepoStackTraceElement.class, "RepoStackTraceElementFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(componentEntryFootprintReportEClass, ComponentEntryFootprintReport.class, "ComponentEntryFootprintReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getComponentEntryFootprintReport_TotalContentUncompressed(), ecorePackage.getELong(), "totalContentUncompressed", null, 0, 1, ComponentEntryFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getComponentEntryFootprintReport_NumItems(), ecorePackage.getELong(), "numItems", null, 0, 1, ComponentEntryFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getComponentEntryFootprintReport_ComponentId(), theRepositoryPackage.getUUID(), "componentId", null, 0, 1, ComponentEntryFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getComponentEntryFootprintReport_TotalContentCompressed(), ecorePackage.getELong(), "totalContentCompressed", null, 0, 1, ComponentEntryFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(componentEntryFootprintReportFacadeEClass, IComponentEntryFootprintReport.class, "ComponentEntryFootprintReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(streamFootprintReportEClass, StreamFootprintReport.class, "StreamFootprintReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getStreamFootprintReport_EntryReports(), this.getComponentEntryFootprintReportFacade(), null, "entryReports", null, 0, -1, StreamFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getStreamFootprintReport_StreamId(), theRepositoryPackage.getUUID(), "streamId", null, 0, 1, StreamFootprintReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(streamFootprintReportFacadeEClass, IStreamFootprintReport.class, "StreamFootprintReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(streamFootprintParameterEClass, StreamFootprintParameter.class, "StreamFootprintParameter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getStreamFootprintParameter_StreamId(), theRepositoryPackage.getUUID(), "streamId", null, 0, 1, StreamFootprintParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getStreamFootprintParameter_ComponentIds(), theRepositoryPackage.getUUID(), "componentIds", null, 0, -1, StreamFootprintParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(streamFootprintParameterFacadeEClass, IStreamFootprintParameter.class, "StreamFootprintParameterFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(configurationReportEClass, ConfigurationReport.class, "ConfigurationReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getConfigurationReport_NumSelections(), ecorePackage.getELong(), "numSelections", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumConfigurations(), ecorePackage.getELong(), "numConfigurations", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumConfigurationsWithOverrides(), ecorePackage.getELong(), "numConfigurationsWithOverrides", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumSelectionsOverridden(), ecorePackage.getELong(), "numSelectionsOverridden", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumSelectionsOverriddenWithNull(), ecorePackage.getELong(), "numSelectionsOverriddenWithNull", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumNewSelectionsInOverrides(), ecorePackage.getELong(), "numNewSelectionsInOverrides", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumSelectionsNotOverridden(), ecorePackage.getELong(), "numSelectionsNotOverridden", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumConfigurationsCompletelyOverridden(), ecorePackage.getELong(), "numConfigurationsCompletelyOverridden", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfigurationReport_NumSelectionsSavedByCompleteOverride(), ecorePackage.getELong(), "numSelectionsSavedByCompleteOverride", null, 1, 1, ConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(configurationReportFacadeEClass, IConfigurationReport.class, "ConfigurationReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(scmSanityReportEClass, ScmSanityReport.class, "ScmSanityReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getScmSanityReport_CorruptConfigurations(), this.getCorruptConfigurationReportFacade(), null, "corruptConfigurations", null, 0, -1, ScmSanityReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getScmSanityReport_CorruptVersionables(), theRepositoryPackage.getUnmanagedItemHandleFacade(), null, "corruptVersionables", null, 0, -1, ScmSanityReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getScmSanityReport_CorruptContentClaims(), ecorePackage.getEString(), "corruptContentClaims", "", 0, -1, ScmSanityReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(scmSanityReportFacadeEClass, IScmSanityReport.class, "ScmSanityReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(corruptConfigurationReportEClass, CorruptConfigurationReport.class, "CorruptConfigurationReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getCorruptConfigurationReport_ConfigurationId(), theRepositoryPackage.getUUID(), "configurationId", null, 0, 1, CorruptConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getCorruptConfigurationReport_DeletedVersionables(), theRepositoryPackage.getUnmanagedItemHandleFacade(), null, "deletedVersionables", null, 0, -1, CorruptConfigurationReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(corruptConfigurationReportFacadeEClass, ICorruptConfigurationReport.class, "CorruptConfigurationReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        // Create resource
        createResource("com.ibm.team.scm.admin");

        // Create annotations
        // teamPackage
        createTeamPackageAnnotations();
        // teamClass
        createTeamClassAnnotations();
        // teamReference
        createTeamReferenceAnnotations();
        // teamAttribute
        createTeamAttributeAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        addAnnotation
          (this,
           source,
           new String[] {
             "clientBasePackage", "com.ibm.team.scm.admin",
             "clientPackageSuffix", "common.internal",
             "dbMapQueryablePropertiesOnly", "true"
           });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        addAnnotation
          (repoFootprintReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (repoFootprintReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "RepoFootprintReport"
           });
        addAnnotation
          (itemTypeFootprintReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (itemTypeFootprintReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "ItemTypeFootprintReport"
           });
        addAnnotation
          (threadStackTraceReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (threadStackTraceReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "ThreadStackTraceReport"
           });
        addAnnotation
          (repoStackTraceElementEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (repoStackTraceElementFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "RepoStackTraceElement"
           });
        addAnnotation
          (componentEntryFootprintReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (componentEntryFootprintReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "ComponentEntryFootprintReport"
           });
        addAnnotation
          (streamFootprintReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (streamFootprintReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "StreamFootprintReport"
           });
        addAnnotation
          (streamFootprintParameterEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (streamFootprintParameterFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "StreamFootprintParameter"
           });
        addAnnotation
          (configurationReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (configurationReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "ConfigurationReport"
           });
        addAnnotation
          (scmSanityReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (scmSanityReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "ScmSanityReport"
           });
        addAnnotation
          (corruptConfigurationReportEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "indices", "",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (corruptConfigurationReportFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "CorruptConfigurationReport"
           });
    }

    /**
     * Initializes the annotations for <b>teamReference</b>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void createTeamReferenceAnnotations() {
        String source = "teamReference";
        addAnnotation
          (getRepoFootprintReport_ItemTypeFootprintReports(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getThreadStackTraceReport_StackTrace(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getStreamFootprintReport_EntryReports(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getScmSanityReport_CorruptConfigurations(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getScmSanityReport_CorruptVersionables(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getCorruptConfigurationReport_DeletedVersionables(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
    }

    /**
     * Initializes the annotations for <b>teamAttribute</b>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void createTeamAttributeAnnotations() {
        String source = "teamAttribute";
        addAnnotation
          (getItemTypeFootprintReport_Namespace(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getItemTypeFootprintReport_Name(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getItemTypeFootprintReport_NumStates(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getItemTypeFootprintReport_NumItems(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getItemTypeFootprintReport_Size(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getItemTypeFootprintReport_ContentSize(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getItemTypeFootprintReport_OrmSize(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getItemTypeFootprintReport_PersistedContentSize(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getThreadStackTraceReport_Name(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getThreadStackTraceReport_Priority(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getThreadStackTraceReport_Daemon(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getThreadStackTraceReport_State(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getThreadStackTraceReport_Id(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getRepoStackTraceElement_ClassName(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getRepoStackTraceElement_Method(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getRepoStackTraceElement_FileName(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getRepoStackTraceElement_LineNumber(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getRepoStackTraceElement_NativeMethod(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getComponentEntryFootprintReport_TotalContentUncompressed(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getComponentEntryFootprintReport_NumItems(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getComponentEntryFootprintReport_ComponentId(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getComponentEntryFootprintReport_TotalContentCompressed(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getStreamFootprintReport_StreamId(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getStreamFootprintParameter_StreamId(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getStreamFootprintParameter_ComponentIds(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumSelections(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumConfigurations(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumConfigurationsWithOverrides(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumSelectionsOverridden(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumSelectionsOverriddenWithNull(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumNewSelectionsInOverrides(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumSelectionsNotOverridden(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumConfigurationsCompletelyOverridden(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getConfigurationReport_NumSelectionsSavedByCompleteOverride(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getScmSanityReport_CorruptContentClaims(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getCorruptConfigurationReport_ConfigurationId(),
           source,
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
    }

} //ScmadminPackageImpl
