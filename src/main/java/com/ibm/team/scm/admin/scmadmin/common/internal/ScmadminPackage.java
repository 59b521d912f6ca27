/*
 * Declares the EMF metamodel for the scmadmin reports: ten report or parameter classes, each
 * paired with a facade class, with integer IDs for every class and for every structural feature
 * within it, and typed getters that hand back the matching EClass, EAttribute or EReference.
 * Callers reach those getters through the singleton eINSTANCE, which ScmadminPackageImpl.init()
 * builds. The nested Literals interface reads each metamodel object once through eINSTANCE, so
 * touching any Literals field first forces the package to initialise.
 */
package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.scmadmin.common.internal.impl.ScmadminPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * This is the package interface for the scmadmin package.
 */
public interface ScmadminPackage extends EPackage {
    /**
     * Package name exposed through EPackage; it is the same string as eNS_PREFIX.
     */
    String eNAME = "scmadmin";
	
	/**
	 * Namespace URI by which EMF identifies this package, for example as its key in the package
	 * registry; here it is a dotted name rather than a URL.
	 */
	String eNS_URI = "com.ibm.team.scm.admin";
	
	String eNS_PREFIX = "scmadmin";
	
	/**
	 * Not a compile-time constant, so reading it triggers initialization of this interface and
	 * runs ScmadminPackageImpl.init(); the String and int constants here are compile-time
	 * constants inlined where they are used, so reading them does not trigger that initialization.
	 */
	ScmadminPackage eINSTANCE = ScmadminPackageImpl.init();
	
	/**
	 * Classifier IDs pair each report class with its facade: the class takes an even ID and the
	 * facade the next odd one, so REPO_FOOTPRINT_REPORT is 0 and its facade 1, up to
	 * CORRUPT_CONFIGURATION_REPORT at 18 and its facade at 19. Each facade constant is declared
	 * before its class, so declaration order is not ID order.
	 */
	int REPO_FOOTPRINT_REPORT_FACADE = 1;
	
	/**
	 * Facades declare no features of their own, so every facade FEATURE_COUNT in this interface is
	 * 0.
	 */
	int REPO_FOOTPRINT_REPORT_FACADE_FEATURE_COUNT = 0;
	
	int REPO_FOOTPRINT_REPORT = 0;
	
	/**
	 * Feature IDs count from zero within their own class, not across the package; this is the only
	 * feature of REPO_FOOTPRINT_REPORT and it is a reference, reached through
	 * getRepoFootprintReport_ItemTypeFootprintReports.
	 */
	int REPO_FOOTPRINT_REPORT__ITEM_TYPE_FOOTPRINT_REPORTS = 0;
	
	/**
	 * Each FEATURE_COUNT is the last feature ID plus one: here the single feature 0 gives 1.
	 */
	int REPO_FOOTPRINT_REPORT_FEATURE_COUNT = 1;
	
	int ITEM_TYPE_FOOTPRINT_REPORT_FACADE = 3;
	
	int ITEM_TYPE_FOOTPRINT_REPORT_FACADE_FEATURE_COUNT = 0;
	
	/**
	 * Item-type footprint reports carry eight attributes, IDs 0 to 7, from namespace and name
	 * through the size counters.
	 */
	int ITEM_TYPE_FOOTPRINT_REPORT = 2;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__NAMESPACE = 0;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__NAME = 1;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__NUM_STATES = 2;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__NUM_ITEMS = 3;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__SIZE = 4;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__CONTENT_SIZE = 5;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__ORM_SIZE = 6;
	
	int ITEM_TYPE_FOOTPRINT_REPORT__PERSISTED_CONTENT_SIZE = 7;
	
	/**
	 * Last ID 7 plus one gives 8; a new feature takes the old count as its ID, and this count must
	 * rise with it.
	 */
	int ITEM_TYPE_FOOTPRINT_REPORT_FEATURE_COUNT = 8;
	
	int THREAD_STACK_TRACE_REPORT_FACADE = 5;
	
	int THREAD_STACK_TRACE_REPORT_FACADE_FEATURE_COUNT = 0;
	
	/**
	 * Thread stack-trace reports hold five attributes, IDs 0 to 4, and one reference at ID 5.
	 */
	int THREAD_STACK_TRACE_REPORT = 4;
	
	int THREAD_STACK_TRACE_REPORT__NAME = 0;
	
	int THREAD_STACK_TRACE_REPORT__PRIORITY = 1;
	
	int THREAD_STACK_TRACE_REPORT__DAEMON = 2;
	
	int THREAD_STACK_TRACE_REPORT__STATE = 3;
	
	int THREAD_STACK_TRACE_REPORT__ID = 4;
	
	/**
	 * The stack trace is the only reference of this class, so getThreadStackTraceReport_StackTrace
	 * returns an EReference while the other five feature getters return EAttribute.
	 */
	int THREAD_STACK_TRACE_REPORT__STACK_TRACE = 5;
	
	int THREAD_STACK_TRACE_REPORT_FEATURE_COUNT = 6;
	
	int REPO_STACK_TRACE_ELEMENT_FACADE = 7;
	
	int REPO_STACK_TRACE_ELEMENT_FACADE_FEATURE_COUNT = 0;
	
	/**
	 * Stack-trace elements have five attributes with IDs 0 to 4 and no references.
	 */
	int REPO_STACK_TRACE_ELEMENT = 6;
	
	int REPO_STACK_TRACE_ELEMENT__CLASS_NAME = 0;
	
	int REPO_STACK_TRACE_ELEMENT__METHOD = 1;
	
	int REPO_STACK_TRACE_ELEMENT__FILE_NAME = 2;
	
	int REPO_STACK_TRACE_ELEMENT__LINE_NUMBER = 3;
	
	int REPO_STACK_TRACE_ELEMENT__NATIVE_METHOD = 4;
	
	int REPO_STACK_TRACE_ELEMENT_FEATURE_COUNT = 5;
	
	int COMPONENT_ENTRY_FOOTPRINT_REPORT_FACADE = 9;
	
	int COMPONENT_ENTRY_FOOTPRINT_REPORT_FACADE_FEATURE_COUNT = 0;
	
	int COMPONENT_ENTRY_FOOTPRINT_REPORT = 8;
	
	/**
	 * Component-entry footprint reports have four attributes; the IDs put the component ID at 2,
	 * between the item count and the compressed total.
	 */
	int COMPONENT_ENTRY_FOOTPRINT_REPORT__TOTAL_CONTENT_UNCOMPRESSED = 0;
	
	int COMPONENT_ENTRY_FOOTPRINT_REPORT__NUM_ITEMS = 1;
	
	int COMPONENT_ENTRY_FOOTPRINT_REPORT__COMPONENT_ID = 2;
	
	int COMPONENT_ENTRY_FOOTPRINT_REPORT__TOTAL_CONTENT_COMPRESSED = 3;
	
	int COMPONENT_ENTRY_FOOTPRINT_REPORT_FEATURE_COUNT = 4;
	
	int STREAM_FOOTPRINT_REPORT_FACADE = 11;
	
	int STREAM_FOOTPRINT_REPORT_FACADE_FEATURE_COUNT = 0;
	
	int STREAM_FOOTPRINT_REPORT = 10;
	
	/**
	 * Entry reports is a reference (its getter returns EReference) and stream ID an attribute,
	 * giving a count of 2.
	 */
	int STREAM_FOOTPRINT_REPORT__ENTRY_REPORTS = 0;
	
	int STREAM_FOOTPRINT_REPORT__STREAM_ID = 1;
	
	int STREAM_FOOTPRINT_REPORT_FEATURE_COUNT = 2;
	
	int STREAM_FOOTPRINT_PARAMETER_FACADE = 13;
	
	int STREAM_FOOTPRINT_PARAMETER_FACADE_FEATURE_COUNT = 0;
	
	int STREAM_FOOTPRINT_PARAMETER = 12;
	
	/**
	 * The parameter class also has a stream ID, but at feature ID 0 where the report's is 1; IDs
	 * are per class, so equal names do not imply equal IDs.
	 */
	int STREAM_FOOTPRINT_PARAMETER__STREAM_ID = 0;
	
	int STREAM_FOOTPRINT_PARAMETER__COMPONENT_IDS = 1;
	
	int STREAM_FOOTPRINT_PARAMETER_FEATURE_COUNT = 2;
	
	int CONFIGURATION_REPORT_FACADE = 15;
	
	int CONFIGURATION_REPORT_FACADE_FEATURE_COUNT = 0;
	
	int CONFIGURATION_REPORT = 14;
	
	/**
	 * Configuration reports hold nine counters, IDs 0 to 8, all exposed through EAttribute
	 * getters.
	 */
	int CONFIGURATION_REPORT__NUM_SELECTIONS = 0;
	
	int CONFIGURATION_REPORT__NUM_CONFIGURATIONS = 1;
	
	int CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES = 2;
	
	int CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN = 3;
	
	int CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL = 4;
	
	int CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES = 5;
	
	int CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN = 6;
	
	int CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN = 7;
	
	int CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE = 8;
	
	int CONFIGURATION_REPORT_FEATURE_COUNT = 9;
	
	int SCM_SANITY_REPORT_FACADE = 17;
	
	int SCM_SANITY_REPORT_FACADE_FEATURE_COUNT = 0;
	
	int SCM_SANITY_REPORT = 16;
	
	/**
	 * The sanity report mixes kinds: corrupt configurations (0) and corrupt versionables (1) are
	 * references, while corrupt content claims (2) is an attribute.
	 */
	int SCM_SANITY_REPORT__CORRUPT_CONFIGURATIONS = 0;
	
	int SCM_SANITY_REPORT__CORRUPT_VERSIONABLES = 1;
	
	int SCM_SANITY_REPORT__CORRUPT_CONTENT_CLAIMS = 2;
	
	int SCM_SANITY_REPORT_FEATURE_COUNT = 3;
	
	int CORRUPT_CONFIGURATION_REPORT_FACADE = 19;
	
	int CORRUPT_CONFIGURATION_REPORT_FACADE_FEATURE_COUNT = 0;
	
	int CORRUPT_CONFIGURATION_REPORT = 18;
	
	/**
	 * Corrupt configuration reports have the configuration ID as attribute 0 and deleted
	 * versionables as reference 1.
	 */
	int CORRUPT_CONFIGURATION_REPORT__CONFIGURATION_ID = 0;
	
	int CORRUPT_CONFIGURATION_REPORT__DELETED_VERSIONABLES = 1;
	
	/**
	 * The highest classifier ID is 19, so the package defines 20 classifier IDs, 0 through 19.
	 */
	int CORRUPT_CONFIGURATION_REPORT_FEATURE_COUNT = 2;
	
	/**
	 * Each class getter returns an EClass, and each feature getter, named class_Feature, returns
	 * that feature as an EAttribute or EReference.
	 */
	EClass getRepoFootprintReport();
	
	EReference getRepoFootprintReport_ItemTypeFootprintReports();
	
	/**
	 * Facade getters return the EClass of the odd-numbered facade paired with the class just
	 * before it.
	 */
	EClass getRepoFootprintReportFacade();
	
	EClass getItemTypeFootprintReport();
	
	EAttribute getItemTypeFootprintReport_Namespace();
	
	EAttribute getItemTypeFootprintReport_Name();
	
	EAttribute getItemTypeFootprintReport_NumStates();
	
	EAttribute getItemTypeFootprintReport_NumItems();
	
	EAttribute getItemTypeFootprintReport_Size();
	
	EAttribute getItemTypeFootprintReport_ContentSize();
	
	EAttribute getItemTypeFootprintReport_OrmSize();
	
	EAttribute getItemTypeFootprintReport_PersistedContentSize();
	
	EClass getItemTypeFootprintReportFacade();
	
	EClass getThreadStackTraceReport();
	
	EAttribute getThreadStackTraceReport_Name();
	
	EAttribute getThreadStackTraceReport_Priority();
	
	EAttribute getThreadStackTraceReport_Daemon();
	
	EAttribute getThreadStackTraceReport_State();
	
	EAttribute getThreadStackTraceReport_Id();
	
	EReference getThreadStackTraceReport_StackTrace();
	
	EClass getThreadStackTraceReportFacade();
	
	EClass getRepoStackTraceElement();
	
	EAttribute getRepoStackTraceElement_ClassName();
	
	EAttribute getRepoStackTraceElement_Method();
	
	EAttribute getRepoStackTraceElement_FileName();
	
	EAttribute getRepoStackTraceElement_LineNumber();
	
	EAttribute getRepoStackTraceElement_NativeMethod();
	
	EClass getRepoStackTraceElementFacade();
	
	EClass getComponentEntryFootprintReport();
	
	EAttribute getComponentEntryFootprintReport_TotalContentUncompressed();
	
	EAttribute getComponentEntryFootprintReport_NumItems();
	
	EAttribute getComponentEntryFootprintReport_ComponentId();
	
	EAttribute getComponentEntryFootprintReport_TotalContentCompressed();
	
	EClass getComponentEntryFootprintReportFacade();
	
	EClass getStreamFootprintReport();
	
	EReference getStreamFootprintReport_EntryReports();
	
	EAttribute getStreamFootprintReport_StreamId();
	
	EClass getStreamFootprintReportFacade();
	
	EClass getStreamFootprintParameter();
	
	EAttribute getStreamFootprintParameter_StreamId();
	
	EAttribute getStreamFootprintParameter_ComponentIds();
	
	EClass getStreamFootprintParameterFacade();
	
	EClass getConfigurationReport();
	
	EAttribute getConfigurationReport_NumSelections();
	
	EAttribute getConfigurationReport_NumConfigurations();
	
	EAttribute getConfigurationReport_NumConfigurationsWithOverrides();
	
	EAttribute getConfigurationReport_NumSelectionsOverridden();
	
	EAttribute getConfigurationReport_NumSelectionsOverriddenWithNull();
	
	EAttribute getConfigurationReport_NumNewSelectionsInOverrides();
	
	EAttribute getConfigurationReport_NumSelectionsNotOverridden();
	
	EAttribute getConfigurationReport_NumConfigurationsCompletelyOverridden();
	
	EAttribute getConfigurationReport_NumSelectionsSavedByCompleteOverride();
	
	EClass getConfigurationReportFacade();
	
	EClass getScmSanityReport();
	
	EReference getScmSanityReport_CorruptConfigurations();
	
	EReference getScmSanityReport_CorruptVersionables();
	
	EAttribute getScmSanityReport_CorruptContentClaims();
	
	EClass getScmSanityReportFacade();
	
	EClass getCorruptConfigurationReport();
	
	EAttribute getCorruptConfigurationReport_ConfigurationId();
	
	EReference getCorruptConfigurationReport_DeletedVersionables();
	
	EClass getCorruptConfigurationReportFacade();
	
	ScmadminFactory getScmadminFactory();
	
	/**
	 * Constant views of the metamodel: each field stores, once, the result of the matching getter
	 * on eINSTANCE when Literals is initialized, so later reads return that stored object without
	 * a call.
	 */
	public interface Literals {
        /**
         * The first Literals field read initializes Literals, which reads eINSTANCE and so runs
         * ScmadminPackageImpl.init() before any getter is called.
         */
        EClass REPO_FOOTPRINT_REPORT = ScmadminPackage.eINSTANCE.getRepoFootprintReport();
        
        EReference REPO_FOOTPRINT_REPORT__ITEM_TYPE_FOOTPRINT_REPORTS = ScmadminPackage.eINSTANCE.getRepoFootprintReport_ItemTypeFootprintReports();
        
        EClass REPO_FOOTPRINT_REPORT_FACADE = ScmadminPackage.eINSTANCE.getRepoFootprintReportFacade();
        
        EClass ITEM_TYPE_FOOTPRINT_REPORT = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__NAMESPACE = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_Namespace();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__NAME = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_Name();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__NUM_STATES = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_NumStates();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__NUM_ITEMS = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_NumItems();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__SIZE = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_Size();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__CONTENT_SIZE = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_ContentSize();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__ORM_SIZE = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_OrmSize();
        
        EAttribute ITEM_TYPE_FOOTPRINT_REPORT__PERSISTED_CONTENT_SIZE = ScmadminPackage.eINSTANCE.getItemTypeFootprintReport_PersistedContentSize();
        
        EClass ITEM_TYPE_FOOTPRINT_REPORT_FACADE = ScmadminPackage.eINSTANCE.getItemTypeFootprintReportFacade();
        
        EClass THREAD_STACK_TRACE_REPORT = ScmadminPackage.eINSTANCE.getThreadStackTraceReport();
        
        EAttribute THREAD_STACK_TRACE_REPORT__NAME = ScmadminPackage.eINSTANCE.getThreadStackTraceReport_Name();
        
        EAttribute THREAD_STACK_TRACE_REPORT__PRIORITY = ScmadminPackage.eINSTANCE.getThreadStackTraceReport_Priority();
        
        EAttribute THREAD_STACK_TRACE_REPORT__DAEMON = ScmadminPackage.eINSTANCE.getThreadStackTraceReport_Daemon();
        
        EAttribute THREAD_STACK_TRACE_REPORT__STATE = ScmadminPackage.eINSTANCE.getThreadStackTraceReport_State();
        
        EAttribute THREAD_STACK_TRACE_REPORT__ID = ScmadminPackage.eINSTANCE.getThreadStackTraceReport_Id();
        
        /**
         * Typed EReference, not EAttribute, because the getter it reads returns EReference.
         */
        EReference THREAD_STACK_TRACE_REPORT__STACK_TRACE = ScmadminPackage.eINSTANCE.getThreadStackTraceReport_StackTrace();
        
        EClass THREAD_STACK_TRACE_REPORT_FACADE = ScmadminPackage.eINSTANCE.getThreadStackTraceReportFacade();
        
        EClass REPO_STACK_TRACE_ELEMENT = ScmadminPackage.eINSTANCE.getRepoStackTraceElement();
        
        EAttribute REPO_STACK_TRACE_ELEMENT__CLASS_NAME = ScmadminPackage.eINSTANCE.getRepoStackTraceElement_ClassName();
        
        EAttribute REPO_STACK_TRACE_ELEMENT__METHOD = ScmadminPackage.eINSTANCE.getRepoStackTraceElement_Method();
        
        EAttribute REPO_STACK_TRACE_ELEMENT__FILE_NAME = ScmadminPackage.eINSTANCE.getRepoStackTraceElement_FileName();
        
        EAttribute REPO_STACK_TRACE_ELEMENT__LINE_NUMBER = ScmadminPackage.eINSTANCE.getRepoStackTraceElement_LineNumber();
        
        EAttribute REPO_STACK_TRACE_ELEMENT__NATIVE_METHOD = ScmadminPackage.eINSTANCE.getRepoStackTraceElement_NativeMethod();
        
        EClass REPO_STACK_TRACE_ELEMENT_FACADE = ScmadminPackage.eINSTANCE.getRepoStackTraceElementFacade();
        
        EClass COMPONENT_ENTRY_FOOTPRINT_REPORT = ScmadminPackage.eINSTANCE.getComponentEntryFootprintReport();
        
        EAttribute COMPONENT_ENTRY_FOOTPRINT_REPORT__TOTAL_CONTENT_UNCOMPRESSED = ScmadminPackage.eINSTANCE.getComponentEntryFootprintReport_TotalContentUncompressed();
        
        EAttribute COMPONENT_ENTRY_FOOTPRINT_REPORT__NUM_ITEMS = ScmadminPackage.eINSTANCE.getComponentEntryFootprintReport_NumItems();
        
        EAttribute COMPONENT_ENTRY_FOOTPRINT_REPORT__COMPONENT_ID = ScmadminPackage.eINSTANCE.getComponentEntryFootprintReport_ComponentId();
        
        EAttribute COMPONENT_ENTRY_FOOTPRINT_REPORT__TOTAL_CONTENT_COMPRESSED = ScmadminPackage.eINSTANCE.getComponentEntryFootprintReport_TotalContentCompressed();
        
        EClass COMPONENT_ENTRY_FOOTPRINT_REPORT_FACADE = ScmadminPackage.eINSTANCE.getComponentEntryFootprintReportFacade();
        
        EClass STREAM_FOOTPRINT_REPORT = ScmadminPackage.eINSTANCE.getStreamFootprintReport();
        
        EReference STREAM_FOOTPRINT_REPORT__ENTRY_REPORTS = ScmadminPackage.eINSTANCE.getStreamFootprintReport_EntryReports();
        
        EAttribute STREAM_FOOTPRINT_REPORT__STREAM_ID = ScmadminPackage.eINSTANCE.getStreamFootprintReport_StreamId();
        
        EClass STREAM_FOOTPRINT_REPORT_FACADE = ScmadminPackage.eINSTANCE.getStreamFootprintReportFacade();
        
        EClass STREAM_FOOTPRINT_PARAMETER = ScmadminPackage.eINSTANCE.getStreamFootprintParameter();
        
        EAttribute STREAM_FOOTPRINT_PARAMETER__STREAM_ID = ScmadminPackage.eINSTANCE.getStreamFootprintParameter_StreamId();
        
        EAttribute STREAM_FOOTPRINT_PARAMETER__COMPONENT_IDS = ScmadminPackage.eINSTANCE.getStreamFootprintParameter_ComponentIds();
        
        EClass STREAM_FOOTPRINT_PARAMETER_FACADE = ScmadminPackage.eINSTANCE.getStreamFootprintParameterFacade();
        
        EClass CONFIGURATION_REPORT = ScmadminPackage.eINSTANCE.getConfigurationReport();
        
        EAttribute CONFIGURATION_REPORT__NUM_SELECTIONS = ScmadminPackage.eINSTANCE.getConfigurationReport_NumSelections();
        
        EAttribute CONFIGURATION_REPORT__NUM_CONFIGURATIONS = ScmadminPackage.eINSTANCE.getConfigurationReport_NumConfigurations();
        
        EAttribute CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES = ScmadminPackage.eINSTANCE.getConfigurationReport_NumConfigurationsWithOverrides();
        
        EAttribute CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN = ScmadminPackage.eINSTANCE.getConfigurationReport_NumSelectionsOverridden();
        
        EAttribute CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL = ScmadminPackage.eINSTANCE.getConfigurationReport_NumSelectionsOverriddenWithNull();
        
        EAttribute CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES = ScmadminPackage.eINSTANCE.getConfigurationReport_NumNewSelectionsInOverrides();
        
        EAttribute CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN = ScmadminPackage.eINSTANCE.getConfigurationReport_NumSelectionsNotOverridden();
        
        EAttribute CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN = ScmadminPackage.eINSTANCE.getConfigurationReport_NumConfigurationsCompletelyOverridden();
        
        EAttribute CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE = ScmadminPackage.eINSTANCE.getConfigurationReport_NumSelectionsSavedByCompleteOverride();
        
        EClass CONFIGURATION_REPORT_FACADE = ScmadminPackage.eINSTANCE.getConfigurationReportFacade();
        
        EClass SCM_SANITY_REPORT = ScmadminPackage.eINSTANCE.getScmSanityReport();
        
        EReference SCM_SANITY_REPORT__CORRUPT_CONFIGURATIONS = ScmadminPackage.eINSTANCE.getScmSanityReport_CorruptConfigurations();
        
        EReference SCM_SANITY_REPORT__CORRUPT_VERSIONABLES = ScmadminPackage.eINSTANCE.getScmSanityReport_CorruptVersionables();
        
        /**
         * Typed EAttribute while its two neighbours are EReference, matching the return type of
         * getScmSanityReport_CorruptContentClaims.
         */
        EAttribute SCM_SANITY_REPORT__CORRUPT_CONTENT_CLAIMS = ScmadminPackage.eINSTANCE.getScmSanityReport_CorruptContentClaims();
        
        EClass SCM_SANITY_REPORT_FACADE = ScmadminPackage.eINSTANCE.getScmSanityReportFacade();
        
        EClass CORRUPT_CONFIGURATION_REPORT = ScmadminPackage.eINSTANCE.getCorruptConfigurationReport();
        
        EAttribute CORRUPT_CONFIGURATION_REPORT__CONFIGURATION_ID = ScmadminPackage.eINSTANCE.getCorruptConfigurationReport_ConfigurationId();
        
        EReference CORRUPT_CONFIGURATION_REPORT__DELETED_VERSIONABLES = ScmadminPackage.eINSTANCE.getCorruptConfigurationReport_DeletedVersionables();
        
        /**
         * Last literal; Literals holds one field per getter declared above, in the same order,
         * except getScmadminFactory.
         */
        EClass CORRUPT_CONFIGURATION_REPORT_FACADE = ScmadminPackage.eINSTANCE.getCorruptConfigurationReportFacade();
        
    }
    
}
