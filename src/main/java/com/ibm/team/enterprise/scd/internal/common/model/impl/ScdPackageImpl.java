/*
 * Builds and registers the Ecore metadata for the "scd" model: thirty-two classes covering scan
 * results, requests, schedule entries, pruning policies, configurations and their helper parts,
 * each paired with handle or facade classes. The static init() is the entry point. It reuses or
 * constructs the single package object, then calls createPackageContents to allocate every EClass
 * and feature by numeric ID. It then calls initializePackageContents to name, type and link them
 * and to attach annotations, and finally freezes the package and registers it under its namespace
 * URI. The typed getters read the EClass fields and feature lists that those two phases fill, so
 * they are usable only after both have run.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.ILastScanResult;
import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.common.model.IScanProperty;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequestParams;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentEntry;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfiguration;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationInstance;
import com.ibm.team.enterprise.scd.internal.common.model.ScanProperty;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequest;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestParams;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultContribution;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.internal.common.model.ScanScheduleEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScanSummary;
import com.ibm.team.enterprise.scd.internal.common.model.ScdFactory;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Implements ScdPackage on top of EMF's EPackageImpl. The private constructor means instances come
 * only from init(). All model metadata lives in the EClass fields below and in the feature lists
 * those classes own.
 */
public class ScdPackageImpl extends EPackageImpl implements ScdPackage {
    /**
     * Each EClass field stays null until createPackageContents assigns it from createEClass. The
     * class getters return these fields directly, so calling them earlier yields null. The feature
     * getters dereference the field, so calling them earlier throws a NullPointerException.
     */
    private EClass scanResultEClass = null;

    private EClass scanResultHandleEClass = null;

    /**
     * Facade fields hold the classes that initializePackageContents declares abstract and
     * interface, bound to the I-prefixed interfaces such as IScanResultHandle. Item and handle
     * classes list them as supertypes, and most references between items are typed by them.
     */
    private EClass scanResultHandleFacadeEClass = null;

    private EClass scanResultFacadeEClass = null;

    private EClass scanRequestEClass = null;

    private EClass scanRequestHandleEClass = null;

    private EClass scanRequestHandleFacadeEClass = null;

    private EClass scanRequestFacadeEClass = null;

    private EClass scanScheduleEntryEClass = null;

    private EClass scanScheduleEntryFacadeEClass = null;

    private EClass scanResultPruningPolicyEClass = null;

    private EClass scanResultPruningPolicyFacadeEClass = null;

    private EClass scanConfigurationEClass = null;

    private EClass scanConfigurationHandleEClass = null;

    private EClass scanConfigurationHandleFacadeEClass = null;

    private EClass scanConfigurationFacadeEClass = null;

    private EClass scanConfigurationInstanceEClass = null;

    private EClass scanConfigurationInstanceFacadeEClass = null;

    private EClass scanRequestParamsEClass = null;

    private EClass scanRequestParamsFacadeEClass = null;

    private EClass componentEntryEClass = null;

    private EClass componentEntryFacadeEClass = null;

    private EClass lastScanResultEClass = null;

    private EClass lastScanResultHandleEClass = null;

    private EClass lastScanResultHandleFacadeEClass = null;

    private EClass lastScanResultFacadeEClass = null;

    private EClass scanResultContributionEClass = null;

    private EClass scanResultContributionFacadeEClass = null;

    private EClass scanSummaryEClass = null;

    private EClass scanSummaryFacadeEClass = null;

    private EClass scanPropertyEClass = null;

    private EClass scanPropertyFacadeEClass = null;

    // ================= constructor ====================
    // Private constructor to enforce singleton access
    private ScdPackageImpl() {
        // The namespace URI passed here is the same string that init() uses for its registry
        // lookup and put, and that initializePackageContents sets with setNsURI.
        // ScdFactory.eINSTANCE becomes the factory that getScdFactory later returns. If the URI
        // changed in only one of these places, init() would look up one key and register under
        // another.
        super("com.ibm.team.enterprise.scd", ScdFactory.eINSTANCE);
    }
    // ================= init ===========================
    private static boolean isInited = false;

    /**
     * Returns the one package instance for this namespace. On the first call it reuses a
     * ScdPackageImpl already in the global EPackage registry or constructs one, then fills,
     * freezes and registers it. Later calls skip all building and answer from the registry.
     */
    public static ScdPackage init() {

        // Once isInited is true, the result comes straight from the registry. getEPackage is used
        // rather than get, so the registry can resolve a descriptor if a descriptor is stored
        // under this URI.
        if (isInited) {
            return (ScdPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.scd");
        }

        // Obtain or create the package
        ScdPackageImpl theScdPackage;
        // The instanceof test accepts only a real ScdPackageImpl. If the registry holds nothing,
        // or holds some other object such as a descriptor, a fresh instance is built instead, and
        // the put at the end of init() replaces that entry.
        if (EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.scd") instanceof ScdPackageImpl) {
            theScdPackage = (ScdPackageImpl) EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.scd");
        } else {
            theScdPackage = new ScdPackageImpl();
        }
        // The flag is set before any building, so a nested call to init() made while contents are
        // being created takes the early-return branch instead of constructing a second package.
        // The steps that follow run in a fixed order. Touching ScmPackage.eINSTANCE loads the SCM
        // metadata that this package refers to. createPackageContents must precede
        // initializePackageContents, because the latter reads the EClass fields that the former
        // assigns. freeze and the registry put come last, so the registry receives the package
        // only once it is fully built.
        isInited = true;

        // Register compile time dependency packages
        ScmPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theScdPackage.createPackageContents();

        // Initialize created meta-data
        theScdPackage.initializePackageContents();

        // Prevent package state changes
        theScdPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.scd", theScdPackage);
        // The returned object is the same instance now held in the registry, so callers of init()
        // and lookups by namespace URI share one metadata graph.
        return theScdPackage;
    }
    // ================= ScanResult =================
    public EClass getScanResult() {
        // This is the class created with classifier ID 0 in createPackageContents; the getter
        // returns null until that method has run.
        return scanResultEClass;
    }

    /**
     * Feature getters pick a feature by its position in the class's own eStructuralFeatures list,
     * not by its feature ID. The list grows in the order that createEAttribute and
     * createEReference are called, so index 0 is the attribute created with ID 17. For any class
     * whose own IDs start at 17, the index is the ID minus 17.
     */
    public EAttribute getScanResult_ScanStatus() {
        return (EAttribute) scanResultEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 corresponds to ID 18, the second createEAttribute call on scanResultEClass.
     * initializePackageContents declares it a required string with the default "NOT_STARTED".
     */
    public EAttribute getScanResult_ScanState() {
        return (EAttribute) scanResultEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getScanResult_Label() {
        return (EAttribute) scanResultEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3 is ID 20, a long declared 1..1 with the default "-1". The start time at index 4 (ID
     * 21) has the same bounds and default.
     */
    public EAttribute getScanResult_ScanFinishTime() {
        return (EAttribute) scanResultEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getScanResult_ScanStartTime() {
        return (EAttribute) scanResultEClass.getEStructuralFeatures().get(4);
    }

    /**
     * ScanResult's five attributes were created first, with IDs 17 to 21, so its references start
     * at index 5. This one is ID 22, the first createEReference call on scanResultEClass.
     * Inserting a new attribute before it in createPackageContents would shift every index from
     * here on and break these casts.
     */
    public EReference getScanResult_ScanRequest() {
        return (EReference) scanResultEClass.getEStructuralFeatures().get(5);
    }

    public EReference getScanResult_ScanConfiguration() {
        return (EReference) scanResultEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Index 7 is ID 24. Unlike the two references before it, which point at other items through
     * handle facades, this one is a containment reference to a ScanResultContribution helper.
     */
    public EReference getScanResult_ScanLog() {
        return (EReference) scanResultEClass.getEStructuralFeatures().get(7);
    }

    public EReference getScanResult_ScanSummary() {
        return (EReference) scanResultEClass.getEStructuralFeatures().get(8);
    }

    /**
     * Index 9 is the last feature created for ScanResult (ID 26). initializePackageContents gives
     * it an upper bound of -1, making it a many-valued, containment list of ScanProperty helpers.
     */
    public EReference getScanResult_Properties() {
        return (EReference) scanResultEClass.getEStructuralFeatures().get(9);
    }

    // ================= ScanResultHandle ==============
    public EClass getScanResultHandle() {
        // This is the handle class with classifier ID 1. initializePackageContents makes it a
        // supertype of ScanResult, so every ScanResult object is also a ScanResultHandle.
        return scanResultHandleEClass;
    }

    /**
     * Classifier ID 2 is an abstract interface class mapped to IScanResultHandle. The references
     * in ScanRequest and LastScanResult that point at scan results are typed by this facade rather
     * than by the concrete class.
     */
    public EClass getScanResultHandleFacade() {
        return scanResultHandleFacadeEClass;
    }

    /**
     * Classifier ID 3 is mapped to IScanResult and added as ScanResult's third supertype. It has
     * no features of its own.
     */
    public EClass getScanResultFacade() {
        return scanResultFacadeEClass;
    }

    // ================= ScanRequest ===================
    public EClass getScanRequest() {
        // Classifier ID 4. Unlike ScanResult, ScanRequest interleaves attributes and references in
        // creation order, so each getter's cast must match the kind of create call made at the
        // same position in createPackageContents.
        return scanRequestEClass;
    }

    public EAttribute getScanRequest_Processed() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 is ID 18, which was made by createEReference, so this getter casts to EReference
     * even though the features on either side of it are attributes.
     */
    public EReference getScanRequest_Requestor() {
        return (EReference) scanRequestEClass.getEStructuralFeatures().get(1);
    }

    public EReference getScanRequest_ScanResult() {
        return (EReference) scanRequestEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getScanRequest_Created() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Worked mapping: index 4 plus the starting ID 17 gives ID 21, which matches the
     * createEReference(scanRequestEClass, 21) call. The target is the ScanConfigurationInstance
     * helper, held by containment.
     */
    public EReference getScanRequest_ScanConfigurationInstance() {
        return (EReference) scanRequestEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getScanRequest_ScanType() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getScanRequest_ScanScope() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Index 7 is ID 24. It is a many-valued containment list of ComponentEntry helpers, with the
     * same shape as the components reference on ScanConfiguration.
     */
    public EReference getScanRequest_Components() {
        return (EReference) scanRequestEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getScanRequest_StartNow() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(8);
    }

    public EAttribute getScanRequest_ContinueOnError() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(9);
    }

    public EAttribute getScanRequest_MaxWaitTimeToScan() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(10);
    }

    /**
     * Index 11 is ID 28. Its type is the repository package's UUID data type, with bounds 0..-1.
     * It is the one attribute in this package initialized with the uniqueness flag false, so its
     * list may hold the same UUID more than once.
     */
    public EAttribute getScanRequest_ScanList() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(11);
    }

    /**
     * This is the last ScanRequest feature, at index 12 and ID 29. Appending a new feature after
     * it keeps all earlier indices stable, whereas inserting one earlier would shift them.
     */
    public EAttribute getScanRequest_ScanArguments() {
        return (EAttribute) scanRequestEClass.getEStructuralFeatures().get(12);
    }

    /**
     * Classifier IDs 5, 6 and 7 follow the same handle, handle-facade and facade pattern as
     * ScanResult's companions 1, 2 and 3.
     */
    public EClass getScanRequestHandle() {
        return scanRequestHandleEClass;
    }

    public EClass getScanRequestHandleFacade() {
        return scanRequestHandleFacadeEClass;
    }

    public EClass getScanRequestFacade() {
        return scanRequestFacadeEClass;
    }

    // ================= ScanScheduleEntry ============
    public EClass getScanScheduleEntry() {
        // Classifier ID 8 is a helper-based class whose only own feature is created with ID 1.
        // Every helper-based class in this package starts its own feature IDs at 1, where the
        // SimpleItem-based classes start at 17.
        return scanScheduleEntryEClass;
    }

    /**
     * Index 0 maps to ID 1, so for helper-based classes the index is the ID minus 1. The attribute
     * is a required long, and its default string "3600" is converted by the ELong data type when
     * the attribute is declared.
     */
    public EAttribute getScanScheduleEntry_ScanInterval() {
        return (EAttribute) scanScheduleEntryEClass.getEStructuralFeatures().get(0);
    }

    public EClass getScanScheduleEntryFacade() {
        return scanScheduleEntryFacadeEClass;
    }

    // ================= ScanResultPruningPolicy ===========
    public EClass getScanResultPruningPolicy() {
        // Classifier ID 10 has three int attributes with IDs 1 to 3, which the following getters
        // read back at indices 0 to 2.
        return scanResultPruningPolicyEClass;
    }

    /**
     * All three keep-counts are declared with the default "5" and bounds 1..1, so each policy
     * starts with 5 for successful, warning and failed results alike.
     */
    public EAttribute getScanResultPruningPolicy_SuccessfulResultsToKeep() {
        return (EAttribute) scanResultPruningPolicyEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getScanResultPruningPolicy_WarningResultsToKeep() {
        return (EAttribute) scanResultPruningPolicyEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getScanResultPruningPolicy_FailedResultsToKeep() {
        return (EAttribute) scanResultPruningPolicyEClass.getEStructuralFeatures().get(2);
    }

    public EClass getScanResultPruningPolicyFacade() {
        return scanResultPruningPolicyFacadeEClass;
    }

    // ================= ScanConfiguration ===============
    public EClass getScanConfiguration() {
        // Classifier ID 12 has the most own features in the package: fourteen, with IDs 17 to 30,
        // read back at indices 0 to 13.
        return scanConfigurationEClass;
    }

    public EAttribute getScanConfiguration_Id() {
        return (EAttribute) scanConfigurationEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getScanConfiguration_Description() {
        return (EAttribute) scanConfigurationEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 2 is the first reference of ScanConfiguration. Unlike the three workspace references
     * that follow it, it is a required containment reference to a ScanScheduleEntry helper.
     */
    public EReference getScanConfiguration_ScanScheduleEntry() {
        return (EReference) scanConfigurationEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3 is ID 20. It is typed by the SCM package's workspace handle facade and is required
     * (1..1). In createQueryablePropertyAnnotations it is the only feature marked unique "true".
     */
    public EReference getScanConfiguration_Stream() {
        return (EReference) scanConfigurationEClass.getEStructuralFeatures().get(3);
    }

    public EReference getScanConfiguration_ScanWorkspace() {
        return (EReference) scanConfigurationEClass.getEStructuralFeatures().get(4);
    }

    public EReference getScanConfiguration_SyncWorkspace() {
        return (EReference) scanConfigurationEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Index 6 is ID 23, the first attribute after the four references at indices 2 to 5. A cast to
     * EReference here would throw ClassCastException.
     */
    public EAttribute getScanConfiguration_BackgroundScanEnabled() {
        return (EAttribute) scanConfigurationEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getScanConfiguration_MaxWaitTimeToScan() {
        return (EAttribute) scanConfigurationEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getScanConfiguration_BackgroundScanOnlyIfChanges() {
        return (EAttribute) scanConfigurationEClass.getEStructuralFeatures().get(8);
    }

    public EAttribute getScanConfiguration_ContinueOnError() {
        return (EAttribute) scanConfigurationEClass.getEStructuralFeatures().get(9);
    }

    /**
     * Index 10 is ID 27. It is a required containment reference to a ScanResultPruningPolicy
     * helper, so each configuration carries its own policy object.
     */
    public EReference getScanConfiguration_ScanResultPruningPolicy() {
        return (EReference) scanConfigurationEClass.getEStructuralFeatures().get(10);
    }

    /**
     * Index 11 is ID 28. It points at a LastScanResult through that class's handle facade, is
     * non-containment and is optional (0..1).
     */
    public EReference getScanConfiguration_LastBackgroundScanResult() {
        return (EReference) scanConfigurationEClass.getEStructuralFeatures().get(11);
    }

    public EReference getScanConfiguration_Components() {
        return (EReference) scanConfigurationEClass.getEStructuralFeatures().get(12);
    }

    /**
     * Index 13 is ID 30, the last own feature. It is a string with a null default, declared with
     * the same flags as ScanRequest's scanArguments.
     */
    public EAttribute getScanConfiguration_ScanArguments() {
        return (EAttribute) scanConfigurationEClass.getEStructuralFeatures().get(13);
    }
    // ================= ScanConfigurationHandle ===========
    public EClass getScanConfigurationHandle() {
        // Classifier IDs 13, 14 and 15 follow the handle, handle-facade and facade pattern used
        // for the other SimpleItem-based classes.
        return scanConfigurationHandleEClass;
    }

    public EClass getScanConfigurationHandleFacade() {
        return scanConfigurationHandleFacadeEClass;
    }

    public EClass getScanConfigurationFacade() {
        return scanConfigurationFacadeEClass;
    }

    // ================= ScanConfigurationInstance ======================
    public EClass getScanConfigurationInstance() {
        // Classifier ID 16 is a helper-based class. Its nine own features use IDs 1 to 9, and
        // several of them repeat ScanConfiguration settings next to a handle reference to a
        // ScanConfiguration.
        return scanConfigurationInstanceEClass;
    }

    public EAttribute getScanConfigurationInstance_ScanConfigurationId()
    {
        // Worked mapping: index 0 minus nothing plus 1 gives ID 1, the first createEAttribute call
        // on scanConfigurationInstanceEClass. The attribute is a string with an empty default.
        return (EAttribute) scanConfigurationInstanceEClass.getEStructuralFeatures().get(0);
    }

    public EReference getScanConfigurationInstance_Stream()
    {
        return (EReference) scanConfigurationInstanceEClass.getEStructuralFeatures().get(1);
    }

    public EReference getScanConfigurationInstance_ScanWorkspace()
    {
        return (EReference) scanConfigurationInstanceEClass.getEStructuralFeatures().get(2);
    }

    public EReference getScanConfigurationInstance_SyncWorkspace()
    {
        return (EReference) scanConfigurationInstanceEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Index 4 is ID 5. It is a non-containment handle reference with bounds 1..1, so an instance
     * must name a ScanConfiguration.
     */
    public EReference getScanConfigurationInstance_ScanConfiguration()
    {
        return (EReference) scanConfigurationInstanceEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Index 5 is ID 6. It is a long with the default "86400", and it appears only on this class in
     * the package.
     */
    public EAttribute getScanConfigurationInstance_BackgroundScanDelayInterval()
    {
        return (EAttribute) scanConfigurationInstanceEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getScanConfigurationInstance_BackgroundScanOnlyIfChanges()
    {
        return (EAttribute) scanConfigurationInstanceEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getScanConfigurationInstance_ContinueOnError()
    {
        return (EAttribute) scanConfigurationInstanceEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getScanConfigurationInstance_MaxWaitTimeToScan()
    {
        return (EAttribute) scanConfigurationInstanceEClass.getEStructuralFeatures().get(8);
    }

    public EClass getScanConfigurationInstanceFacade() {
        return scanConfigurationInstanceFacadeEClass;
    }

    // ================= ScanRequestParams ===============
    public EClass getScanRequestParams() {
        // Classifier ID 18 has a single feature: a reference created with ID 1 and read here at
        // index 0.
        return scanRequestParamsEClass;
    }

    public EReference getScanRequestParams_ScanConfiguration() {
        return (EReference) scanRequestParamsEClass.getEStructuralFeatures().get(0);
    }

    public EClass getScanRequestParamsFacade() {
        return scanRequestParamsFacadeEClass;
    }

    // ================= ComponentEntry =================
    public EClass getComponentEntry() {
        // Classifier ID 20. Its only feature, ID 1, references an SCM component handle.
        // ScanRequest and ScanConfiguration each contain many-valued lists of these entries.
        return componentEntryEClass;
    }

    public EReference getComponentEntry_Component() {
        return (EReference) componentEntryEClass.getEStructuralFeatures().get(0);
    }

    public EClass getComponentEntryFacade() {
        return componentEntryFacadeEClass;
    }

    // ================= LastScanResult ================
    public EClass getLastScanResult() {
        // Classifier ID 22 uses SimpleItem-based numbering: three attributes with IDs 17 to 19 and
        // one reference with ID 20. That is why index 3 is read as an EReference.
        return lastScanResultEClass;
    }

    /**
     * The status and the two times repeat ScanResult's attributes with the same types, bounds and
     * defaults ("OK", "-1", "-1"), but they sit at indices 0 to 2 rather than 0, 3 and 4.
     */
    public EAttribute getLastScanResult_ScanStatus() {
        return (EAttribute) lastScanResultEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getLastScanResult_ScanFinishTime() {
        return (EAttribute) lastScanResultEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getLastScanResult_ScanStartTime() {
        return (EAttribute) lastScanResultEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3 is ID 20, a required handle reference to a ScanResult typed by
     * ScanResultHandleFacade.
     */
    public EReference getLastScanResult_ScanResult() {
        return (EReference) lastScanResultEClass.getEStructuralFeatures().get(3);
    }
    // ================= LastScanResultHandle ==============
    public EClass getLastScanResultHandle() {
        // Classifier IDs 23, 24 and 25 are the handle, handle-facade and facade companions of
        // LastScanResult.
        return lastScanResultHandleEClass;
    }

    public EClass getLastScanResultHandleFacade() {
        return lastScanResultHandleFacadeEClass;
    }

    public EClass getLastScanResultFacade() {
        return lastScanResultFacadeEClass;
    }

    // ================= ScanResultContribution ========
    public EClass getScanResultContribution() {
        // Classifier ID 26 has a label attribute with ID 1 and a reference with ID 2, read back at
        // indices 0 and 1.
        return scanResultContributionEClass;
    }

    public EAttribute getScanResultContribution_Label() {
        return (EAttribute) scanResultContributionEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 is ID 2. It is an optional containment reference typed by the repository package's
     * Content facade.
     */
    public EReference getScanResultContribution_ContributionData() {
        return (EReference) scanResultContributionEClass.getEStructuralFeatures().get(1);
    }

    public EClass getScanResultContributionFacade() {
        return scanResultContributionFacadeEClass;
    }

    // ================= ScanSummary ===================
    public EClass getScanSummary() {
        // Classifier ID 28 holds five counters with IDs 1 to 5, read back at indices 0 to 4.
        return scanSummaryEClass;
    }

    /**
     * Index 0 defaults to "-1", while the scanned, skipped and deleted counters at indices 1 to 3
     * default to "0". A newly created summary therefore starts with processed at -1 and the other
     * three at 0.
     */
    public EAttribute getScanSummary_NumberFilesProcessed() {
        return (EAttribute) scanSummaryEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getScanSummary_NumberFilesScanned() {
        return (EAttribute) scanSummaryEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getScanSummary_NumberFilesSkipped() {
        return (EAttribute) scanSummaryEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getScanSummary_NumberFilesDeleted() {
        return (EAttribute) scanSummaryEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Index 4 is the one int counter in ScanSummary; the other four are longs. It also defaults to
     * "-1".
     */
    public EAttribute getScanSummary_NumberComponentsProcessed() {
        return (EAttribute) scanSummaryEClass.getEStructuralFeatures().get(4);
    }

    public EClass getScanSummaryFacade() {
        return scanSummaryFacadeEClass;
    }

    // ================= ScanProperty ===================
    public EClass getScanProperty() {
        // Classifier ID 30 has three string attributes with IDs 1 to 3. Of these, only name is
        // declared required (1..1).
        return scanPropertyEClass;
    }

    public EAttribute getScanProperty_Name() {
        return (EAttribute) scanPropertyEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getScanProperty_Value() {
        return (EAttribute) scanPropertyEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getScanProperty_Description() {
        return (EAttribute) scanPropertyEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Classifier ID 31 is the last classifier created, so classifier IDs run from 0 to 31 with no
     * gaps.
     */
    public EClass getScanPropertyFacade() {
        return scanPropertyFacadeEClass;
    }
    // ======================= get factory ================
    public ScdFactory getScdFactory() {
        // Returns the factory instance that the constructor handed to EPackageImpl, which was
        // ScdFactory.eINSTANCE, cast back to its interface type.
        return (ScdFactory) getEFactoryInstance();
    }
    // ================= create content ====================
    private boolean isCreated = false;

    /**
     * Allocates every EClass, EAttribute and EReference object with its numeric ID, but sets no
     * names, types or supertypes; initializePackageContents does that. The isCreated flag makes
     * later calls return at once, so a repeated call leaves the existing contents and field values
     * unchanged.
     */
    public void createPackageContents() {
        if (isCreated) {
            return;
        }
        // The flag is set before the first createEClass call, so a second call returns immediately
        // even if this one stopped part way through.
        isCreated = true;

        // Create classes and their features
        scanResultEClass = createEClass(0);
        // Each createEAttribute or createEReference call appends to the owner's feature list, so
        // the order of these calls fixes the indices the getters use: ID 17 lands at index 0 and
        // ID 26 at index 9. The kind of call must also match, because the getters cast indices 0
        // to 4 to EAttribute and 5 to 9 to EReference.
        createEAttribute(scanResultEClass, 17);
        createEAttribute(scanResultEClass, 18);
        createEAttribute(scanResultEClass, 19);
        createEAttribute(scanResultEClass, 20);
        createEAttribute(scanResultEClass, 21);
        createEReference(scanResultEClass, 22);
        createEReference(scanResultEClass, 23);
        createEReference(scanResultEClass, 24);
        createEReference(scanResultEClass, 25);
        createEReference(scanResultEClass, 26);

        // The handle, handle-facade and facade classes take the classifier IDs straight after
        // their item (1, 2, 3) and get no own features. Every later block keeps this
        // item-then-companions numbering.
        scanResultHandleEClass = createEClass(1);
        scanResultHandleFacadeEClass = createEClass(2);
        scanResultFacadeEClass = createEClass(3);

        scanRequestEClass = createEClass(4);
        // Attributes and references are interleaved here, so each getter's cast depends on which
        // call sits at that position. For example, position 1 (ID 18) and position 2 (ID 19) are
        // references, and position 3 (ID 20) is an attribute again.
        createEAttribute(scanRequestEClass, 17);
        createEReference(scanRequestEClass, 18);
        createEReference(scanRequestEClass, 19);
        createEAttribute(scanRequestEClass, 20);
        createEReference(scanRequestEClass, 21);
        createEAttribute(scanRequestEClass, 22);
        createEAttribute(scanRequestEClass, 23);
        createEReference(scanRequestEClass, 24);
        createEAttribute(scanRequestEClass, 25);
        createEAttribute(scanRequestEClass, 26);
        createEAttribute(scanRequestEClass, 27);
        createEAttribute(scanRequestEClass, 28);
        createEAttribute(scanRequestEClass, 29);

        scanRequestHandleEClass = createEClass(5);
        scanRequestHandleFacadeEClass = createEClass(6);
        scanRequestFacadeEClass = createEClass(7);

        scanScheduleEntryEClass = createEClass(8);
        // Helper-based classes number their own features from 1. Here ID 1 becomes index 0 in
        // getScanScheduleEntry_ScanInterval.
        createEAttribute(scanScheduleEntryEClass, 1);

        scanScheduleEntryFacadeEClass = createEClass(9);

        scanResultPruningPolicyEClass = createEClass(10);
        createEAttribute(scanResultPruningPolicyEClass, 1);
        createEAttribute(scanResultPruningPolicyEClass, 2);
        createEAttribute(scanResultPruningPolicyEClass, 3);

        scanResultPruningPolicyFacadeEClass = createEClass(11);

        // These fourteen calls use IDs 17 to 30 and map to indices 0 to 13 in the
        // getScanConfiguration getters. Attributes occupy positions 0, 1, 6 to 9 and 13;
        // references occupy the rest.
        scanConfigurationEClass = createEClass(12);
        createEAttribute(scanConfigurationEClass, 17);
        createEAttribute(scanConfigurationEClass, 18);
        createEReference(scanConfigurationEClass, 19);
        createEReference(scanConfigurationEClass, 20);
        createEReference(scanConfigurationEClass, 21);
        createEReference(scanConfigurationEClass, 22);
        createEAttribute(scanConfigurationEClass, 23);
        createEAttribute(scanConfigurationEClass, 24);
        createEAttribute(scanConfigurationEClass, 25);
        createEAttribute(scanConfigurationEClass, 26);
        createEReference(scanConfigurationEClass, 27);
        createEReference(scanConfigurationEClass, 28);
        createEReference(scanConfigurationEClass, 29);
        createEAttribute(scanConfigurationEClass, 30);

        scanConfigurationHandleEClass = createEClass(13);
        scanConfigurationHandleFacadeEClass = createEClass(14);
        scanConfigurationFacadeEClass = createEClass(15);

        // IDs 1 to 9 map to indices 0 to 8. The single attribute comes first, followed by four
        // references and then four attributes.
        scanConfigurationInstanceEClass = createEClass(16);
        createEAttribute(scanConfigurationInstanceEClass, 1);
        createEReference(scanConfigurationInstanceEClass, 2);
        createEReference(scanConfigurationInstanceEClass, 3);
        createEReference(scanConfigurationInstanceEClass, 4);
        createEReference(scanConfigurationInstanceEClass, 5);
        createEAttribute(scanConfigurationInstanceEClass, 6);
        createEAttribute(scanConfigurationInstanceEClass, 7);
        createEAttribute(scanConfigurationInstanceEClass, 8);
        createEAttribute(scanConfigurationInstanceEClass, 9);

        scanConfigurationInstanceFacadeEClass = createEClass(17);

        scanRequestParamsEClass = createEClass(18);
        createEReference(scanRequestParamsEClass, 1);

        scanRequestParamsFacadeEClass = createEClass(19);

        componentEntryEClass = createEClass(20);
        createEReference(componentEntryEClass, 1);

        componentEntryFacadeEClass = createEClass(21);

        // LastScanResult takes classifier ID 22 and SimpleItem-style feature IDs starting at 17,
        // even though it has only four features.
        lastScanResultEClass = createEClass(22);
        createEAttribute(lastScanResultEClass, 17);
        createEAttribute(lastScanResultEClass, 18);
        createEAttribute(lastScanResultEClass, 19);
        createEReference(lastScanResultEClass, 20);

        lastScanResultHandleEClass = createEClass(23);
        lastScanResultHandleFacadeEClass = createEClass(24);
        lastScanResultFacadeEClass = createEClass(25);

        scanResultContributionEClass = createEClass(26);
        createEAttribute(scanResultContributionEClass, 1);
        createEReference(scanResultContributionEClass, 2);

        scanResultContributionFacadeEClass = createEClass(27);

        // The five counters are all created with createEAttribute, so every ScanSummary getter
        // casts to EAttribute.
        scanSummaryEClass = createEClass(28);
        createEAttribute(scanSummaryEClass, 1);
        createEAttribute(scanSummaryEClass, 2);
        createEAttribute(scanSummaryEClass, 3);
        createEAttribute(scanSummaryEClass, 4);
        createEAttribute(scanSummaryEClass, 5);

        scanSummaryFacadeEClass = createEClass(29);

        scanPropertyEClass = createEClass(30);
        createEAttribute(scanPropertyEClass, 1);
        createEAttribute(scanPropertyEClass, 2);
        createEAttribute(scanPropertyEClass, 3);

        scanPropertyFacadeEClass = createEClass(31);
    }
    // ================= initPackageContents ====================
    private boolean isInitialized = false;

    /**
     * Names the package; sets each class's supertypes, and each feature's type, bounds and
     * default; binds each EClass to its Java class or interface; then creates the resource and
     * attaches annotations. createPackageContents must already have run, because every getter
     * called here dereferences fields that it assigns. The isInitialized flag makes a second call
     * a no-op.
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // Initialize package
        setName("scd");
        // The prefix and URI stay equal to the string used in the constructor and in init(), which
        // is also the URI passed to createResource at the end of this method.
        setNsPrefix("scd");
        setNsURI("com.ibm.team.enterprise.scd");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
        // Both dependent packages are fetched from the global registry by namespace URI. init()
        // touches ScmPackage.eINSTANCE beforehand so that the SCM metadata is loaded when this
        // lookup runs. The casts assume each URI maps to a package of the expected type.
        ScmPackage theScmPackage = (ScmPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm");

        // Add subclasses to base classes
        scanResultEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        // For item classes the supertypes are added in this order: the repository SimpleItem class
        // first, then the class's own handle, then its facade. EMF lists inherited features in
        // supertype order ahead of a class's own features, so reordering these additions changes
        // that combined layout.
        scanResultEClass.getESuperTypes().add(getScanResultHandle());
        scanResultEClass.getESuperTypes().add(getScanResultFacade());

        // Handles take SimpleItemHandle plus their handle facade. Because ScanResult also lists
        // ScanResultHandle, a ScanResult satisfies any reference typed by ScanResultHandleFacade.
        scanResultHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        scanResultHandleEClass.getESuperTypes().add(getScanResultHandleFacade());

        scanRequestEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        scanRequestEClass.getESuperTypes().add(getScanRequestHandle());
        scanRequestEClass.getESuperTypes().add(getScanRequestFacade());

        scanRequestHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        scanRequestHandleEClass.getESuperTypes().add(getScanRequestHandleFacade());

        // Helper-based classes take the repository Helper class plus their facade, and no handle.
        // These are the same eight classes that createComAnnotations tags.
        scanScheduleEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        scanScheduleEntryEClass.getESuperTypes().add(getScanScheduleEntryFacade());

        scanResultPruningPolicyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        scanResultPruningPolicyEClass.getESuperTypes().add(getScanResultPruningPolicyFacade());

        // ScanConfiguration follows the same three-supertype pattern as ScanResult and
        // ScanRequest, so its own feature IDs also start at 17.
        scanConfigurationEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        scanConfigurationEClass.getESuperTypes().add(getScanConfigurationHandle());
        scanConfigurationEClass.getESuperTypes().add(getScanConfigurationFacade());

        scanConfigurationHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        scanConfigurationHandleEClass.getESuperTypes().add(getScanConfigurationHandleFacade());

        scanConfigurationInstanceEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        scanConfigurationInstanceEClass.getESuperTypes().add(getScanConfigurationInstanceFacade());

        scanRequestParamsEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        scanRequestParamsEClass.getESuperTypes().add(getScanRequestParamsFacade());

        componentEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        componentEntryEClass.getESuperTypes().add(getComponentEntryFacade());

        // LastScanResult is the fourth SimpleItem-based item class. Its handle, in turn, extends
        // SimpleItemHandle.
        lastScanResultEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        lastScanResultEClass.getESuperTypes().add(getLastScanResultHandle());
        lastScanResultEClass.getESuperTypes().add(getLastScanResultFacade());

        lastScanResultHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        lastScanResultHandleEClass.getESuperTypes().add(getLastScanResultHandleFacade());

        scanResultContributionEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        scanResultContributionEClass.getESuperTypes().add(getScanResultContributionFacade());

        scanSummaryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        scanSummaryEClass.getESuperTypes().add(getScanSummaryFacade());

        scanPropertyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        scanPropertyEClass.getESuperTypes().add(getScanPropertyFacade());

        // Initialize classes and features
        initEClass(scanResultEClass, ScanResult.class, "ScanResult", false, false, true);
        // The initEAttribute arguments after the Java container class are EMF's flags in this
        // order: transient, volatile, changeable, unsettable, ID, unique, derived, ordered. Here
        // they are false, false, true, true, false, true, false, false, and most attributes in
        // this method use the same pattern. The bounds 1, 1 make the status required, with the
        // default "OK".
        initEAttribute(getScanResult_ScanStatus(), ecorePackage.getEString(), "scanStatus", "OK", 1, 1,
                ScanResult.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanResult_ScanState(), ecorePackage.getEString(), "scanState", "NOT_STARTED", 1, 1,
                ScanResult.class, false, false, true, true, false, true, false, false);
        // The label is optional (0..1) and has an empty-string default, whereas scanStatus and
        // scanState are 1..1 with non-empty defaults.
        initEAttribute(getScanResult_Label(), ecorePackage.getEString(), "label", "", 0, 1, ScanResult.class, false,
                false, true, true, false, true, false, false);
        // The data type converts the default string, so "-1" becomes the long value -1 for both
        // the finish time and the start time.
        initEAttribute(getScanResult_ScanFinishTime(), ecorePackage.getELong(), "scanFinishTime", "-1", 1, 1,
                ScanResult.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanResult_ScanStartTime(), ecorePackage.getELong(), "scanStartTime", "-1", 1, 1,
                ScanResult.class, false, false, true, true, false, true, false, false);
        // The initEReference flags after the container class are, in order: transient, volatile,
        // changeable, containment, resolve-proxies, unsettable, unique, derived, ordered.
        // References to other items, like this one, use containment false and resolve-proxies
        // true. Its other end is null, so no opposite reference is kept in step when it is set.
        initEReference(getScanResult_ScanRequest(), getScanRequestHandleFacade(), null, "scanRequest", null, 0, 1,
                ScanResult.class, false, false, true, false, true, true, true, false, false);
        initEReference(getScanResult_ScanConfiguration(), getScanConfigurationHandleFacade(), null, "scanConfiguration",
                null, 1, 1, ScanResult.class, false, false, true, false, true, true, true, false, false);
        // Helper-valued references such as the scan log use containment true and resolve-proxies
        // false. This one also sets ordered true, whereas scanSummary and properties leave it
        // false.
        initEReference(getScanResult_ScanLog(), getScanResultContributionFacade(), null, "scanLog", null, 0, 1,
                ScanResult.class, false, false, true, true, false, true, true, false, true);
        initEReference(getScanResult_ScanSummary(), getScanSummaryFacade(), null, "scanSummary", null, 0, 1,
                ScanResult.class, false, false, true, true, false, true, true, false, false);
        // An upper bound of -1 makes properties an unbounded list, and its lower bound of 0 allows
        // it to be empty.
        initEReference(getScanResult_Properties(), getScanPropertyFacade(), null, "properties", null, 0, -1,
                ScanResult.class, false, false, true, true, false, true, true, false, false);

        // The two false flags mark the concrete handle as neither abstract nor an interface. The
        // facade classes below pass true, true and are bound to the I-prefixed interfaces instead.
        initEClass(scanResultHandleEClass, ScanResultHandle.class, "ScanResultHandle", false, false, true);

        initEClass(scanResultHandleFacadeEClass, IScanResultHandle.class, "ScanResultHandleFacade", true, true, false);

        initEClass(scanResultFacadeEClass, IScanResult.class, "ScanResultFacade", true, true, false);

        initEClass(scanRequestEClass, ScanRequest.class, "ScanRequest", false, false, true);
        // The boolean default is written as the string "false" and converted by EBoolean. startNow
        // at index 8 uses the same default.
        initEAttribute(getScanRequest_Processed(), ecorePackage.getEBoolean(), "processed", "false", 1, 1,
                ScanRequest.class, false, false, true, true, false, true, false, false);
        // The requestor is an optional, non-containment reference typed by the repository
        // package's auditable handle facade.
        initEReference(getScanRequest_Requestor(), theRepositoryPackage.getAuditableHandleFacade(), null, "requestor",
                null, 0, 1, ScanRequest.class, false, false, true, false, true, true, true, false, false);
        initEReference(getScanRequest_ScanResult(), getScanResultHandleFacade(), null, "scanResult", null, 1, 1,
                ScanRequest.class, false, false, true, false, true, true, true, false, false);
        // The creation time uses the repository package's Timestamp data type. It has no default
        // but is declared required (1..1).
        initEAttribute(getScanRequest_Created(), theRepositoryPackage.getTimestamp(), "created", null, 1, 1,
                ScanRequest.class, false, false, true, true, false, true, false, false);
        initEReference(getScanRequest_ScanConfigurationInstance(), getScanConfigurationInstanceFacade(), null,
                "scanConfigurationInstance", null, 0, 1, ScanRequest.class, false, false, true, true, false, true, true,
                false, false);
        initEAttribute(getScanRequest_ScanType(), ecorePackage.getEString(), "scanType", "UPDATE", 0, 1,
                ScanRequest.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanRequest_ScanScope(), ecorePackage.getEString(), "scanScope", "STREAM", 0, 1,
                ScanRequest.class, false, false, true, true, false, true, false, false);
        initEReference(getScanRequest_Components(), getComponentEntryFacade(), null, "components", null, 0, -1,
                ScanRequest.class, false, false, true, true, false, true, true, false, false);
        initEAttribute(getScanRequest_StartNow(), ecorePackage.getEBoolean(), "startNow", "false", 1, 1,
                ScanRequest.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanRequest_ContinueOnError(), ecorePackage.getEBoolean(), "continueOnError", "false", 0, 1,
                ScanRequest.class, false, false, true, true, false, true, false, false);
        // The default "600" appears three times, on ScanRequest, ScanConfiguration and
        // ScanConfigurationInstance. Each declaration is separate, so changing one leaves the
        // other two as they are.
        initEAttribute(getScanRequest_MaxWaitTimeToScan(), ecorePackage.getELong(), "maxWaitTimeToScan", "600", 0, 1,
                ScanRequest.class, false, false, true, true, false, true, false, false);
        // scanList is the only many-valued attribute in the package. It is the one with unique
        // false, and, like most attributes here, it leaves ordered false.
        initEAttribute(getScanRequest_ScanList(), theRepositoryPackage.getUUID(), "scanList", null, 0, -1,
                ScanRequest.class, false, false, true, true, false, false, false, false);
        // Unlike most attributes, scanArguments has a null default and sets ordered true. It
        // receives no teamAttribute or queryableProperty annotation below.
        initEAttribute(getScanRequest_ScanArguments(), ecorePackage.getEString(), "scanArguments", null, 0, 1,
                ScanRequest.class, false, false, true, true, false, true, false, true);

        initEClass(scanRequestHandleEClass, ScanRequestHandle.class, "ScanRequestHandle", false, false, true);
        initEClass(scanRequestHandleFacadeEClass, IScanRequestHandle.class, "ScanRequestHandleFacade", true, true,
                false);
        initEClass(scanRequestFacadeEClass, IScanRequest.class, "ScanRequestFacade", true, true, false);

        initEClass(scanScheduleEntryEClass, ScanScheduleEntry.class, "ScanScheduleEntry", false, false, true);
        // The schedule interval is a required long with the default "3600".
        initEAttribute(getScanScheduleEntry_ScanInterval(), ecorePackage.getELong(), "scanInterval", "3600", 1, 1,
                ScanScheduleEntry.class, false, false, true, true, false, true, false, false);

        initEClass(scanScheduleEntryFacadeEClass, IScanScheduleEntry.class, "ScanScheduleEntryFacade", true, true,
                false);

        initEClass(scanResultPruningPolicyEClass, ScanResultPruningPolicy.class, "ScanResultPruningPolicy", false,
                false, true);
        // Each keep-count is an int with the default "5"; all three share the same flags and the
        // same bounds of 1..1.
        initEAttribute(getScanResultPruningPolicy_SuccessfulResultsToKeep(), ecorePackage.getEInt(),
                "successfulResultsToKeep", "5", 1, 1, ScanResultPruningPolicy.class, false, false, true, true, false,
                true, false, false);
        initEAttribute(getScanResultPruningPolicy_WarningResultsToKeep(), ecorePackage.getEInt(),
                "warningResultsToKeep", "5", 1, 1, ScanResultPruningPolicy.class, false, false, true, true, false, true,
                false, false);
        initEAttribute(getScanResultPruningPolicy_FailedResultsToKeep(), ecorePackage.getEInt(), "failedResultsToKeep",
                "5", 1, 1, ScanResultPruningPolicy.class, false, false, true, true, false, true, false, false);

        initEClass(scanResultPruningPolicyFacadeEClass, IScanResultPruningPolicy.class, "ScanResultPruningPolicyFacade",
                true, true, false);

        initEClass(scanConfigurationEClass, ScanConfiguration.class, "ScanConfiguration", false, false, true);
        initEAttribute(getScanConfiguration_Id(), ecorePackage.getEString(), "id", "", 0, 1, ScanConfiguration.class,
                false, false, true, true, false, true, false, false);
        initEAttribute(getScanConfiguration_Description(), ecorePackage.getEString(), "description", "", 0, 1,
                ScanConfiguration.class, false, false, true, true, false, true, false, false);
        initEReference(getScanConfiguration_ScanScheduleEntry(), getScanScheduleEntryFacade(), null,
                "scanScheduleEntry", null, 1, 1, ScanConfiguration.class, false, false, true, true, false, true, true,
                false, false);
        // All three workspace references share the SCM workspace handle facade type and are
        // non-containment. Only stream is required (1..1); scanWorkspace and syncWorkspace are
        // 0..1.
        initEReference(getScanConfiguration_Stream(), theScmPackage.getWorkspaceHandleFacade(), null, "stream", null, 1,
                1, ScanConfiguration.class, false, false, true, false, true, true, true, false, false);
        initEReference(getScanConfiguration_ScanWorkspace(), theScmPackage.getWorkspaceHandleFacade(), null,
                "scanWorkspace", null, 0, 1, ScanConfiguration.class, false, false, true, false, true, true, true,
                false, false);
        initEReference(getScanConfiguration_SyncWorkspace(), theScmPackage.getWorkspaceHandleFacade(), null,
                "syncWorkspace", null, 0, 1, ScanConfiguration.class, false, false, true, false, true, true, true,
                false, false);
        // backgroundScanEnabled and backgroundScanOnlyIfChanges both default to "true", and
        // continueOnError defaults to "false", all as optional booleans.
        initEAttribute(getScanConfiguration_BackgroundScanEnabled(), ecorePackage.getEBoolean(),
                "backgroundScanEnabled", "true", 0, 1, ScanConfiguration.class, false, false, true, true, false, true,
                false, false);
        initEAttribute(getScanConfiguration_MaxWaitTimeToScan(), ecorePackage.getELong(), "maxWaitTimeToScan", "600", 0,
                1, ScanConfiguration.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanConfiguration_BackgroundScanOnlyIfChanges(), ecorePackage.getEBoolean(),
                "backgroundScanOnlyIfChanges", "true", 0, 1, ScanConfiguration.class, false, false, true, true, false,
                true, false, false);
        initEAttribute(getScanConfiguration_ContinueOnError(), ecorePackage.getEBoolean(), "continueOnError", "false",
                0, 1, ScanConfiguration.class, false, false, true, true, false, true, false, false);
        initEReference(getScanConfiguration_ScanResultPruningPolicy(), getScanResultPruningPolicyFacade(), null,
                "scanResultPruningPolicy", null, 1, 1, ScanConfiguration.class, false, false, true, true, false, true,
                true, false, false);
        initEReference(getScanConfiguration_LastBackgroundScanResult(), getLastScanResultHandleFacade(), null,
                "lastBackgroundScanResult", null, 0, 1, ScanConfiguration.class, false, false, true, false, true, true,
                true, false, false);
        // components is an unbounded containment list of ComponentEntry helpers, declared with the
        // same arguments as ScanRequest's components reference.
        initEReference(getScanConfiguration_Components(), getComponentEntryFacade(), null, "components", null, 0, -1,
                ScanConfiguration.class, false, false, true, true, false, true, true, false, false);
        initEAttribute(getScanConfiguration_ScanArguments(), ecorePackage.getEString(), "scanArguments", null, 0, 1,
                ScanConfiguration.class, false, false, true, true, false, true, false, true);

        initEClass(scanConfigurationHandleEClass, ScanConfigurationHandle.class, "ScanConfigurationHandle", false,
                false, true);

        initEClass(scanConfigurationHandleFacadeEClass, IScanConfigurationHandle.class, "ScanConfigurationHandleFacade",
                true, true, false);
        initEClass(scanConfigurationFacadeEClass, IScanConfiguration.class, "ScanConfigurationFacade", true, true,
                false);

        initEClass(scanConfigurationInstanceEClass, ScanConfigurationInstance.class, "ScanConfigurationInstance", false,
                false, true);
        // The stored configuration ID is an optional string with an empty default. It is not typed
        // as a reference, unlike the scanConfiguration handle at index 4.
        initEAttribute(getScanConfigurationInstance_ScanConfigurationId(), ecorePackage.getEString(),
                "scanConfigurationId", "", 0, 1, ScanConfigurationInstance.class, false, false, true, true, false, true,
                false, false);
        initEReference(getScanConfigurationInstance_Stream(), theScmPackage.getWorkspaceHandleFacade(), null, "stream",
                null, 1, 1, ScanConfigurationInstance.class, false, false, true, false, true, true, true, false, false);
        initEReference(getScanConfigurationInstance_ScanWorkspace(), theScmPackage.getWorkspaceHandleFacade(), null,
                "scanWorkspace", null, 0, 1, ScanConfigurationInstance.class, false, false, true, false, true, true,
                true, false, false);
        initEReference(getScanConfigurationInstance_SyncWorkspace(), theScmPackage.getWorkspaceHandleFacade(), null,
                "syncWorkspace", null, 0, 1, ScanConfigurationInstance.class, false, false, true, false, true, true,
                true, false, false);
        initEReference(getScanConfigurationInstance_ScanConfiguration(), getScanConfigurationHandleFacade(), null,
                "scanConfiguration", null, 1, 1, ScanConfigurationInstance.class, false, false, true, false, true, true,
                true, false, false);
        // backgroundScanDelayInterval is an optional long with the default "86400"; it is declared
        // only on this class.
        initEAttribute(getScanConfigurationInstance_BackgroundScanDelayInterval(), ecorePackage.getELong(),
                "backgroundScanDelayInterval", "86400", 0, 1, ScanConfigurationInstance.class, false, false, true, true,
                false, true, false, false);
        initEAttribute(getScanConfigurationInstance_BackgroundScanOnlyIfChanges(), ecorePackage.getEBoolean(),
                "backgroundScanOnlyIfChanges", "true", 0, 1, ScanConfigurationInstance.class, false, false, true, true,
                false, true, false, false);
        initEAttribute(getScanConfigurationInstance_ContinueOnError(), ecorePackage.getEBoolean(), "continueOnError",
                "false", 0, 1, ScanConfigurationInstance.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanConfigurationInstance_MaxWaitTimeToScan(), ecorePackage.getELong(), "maxWaitTimeToScan",
                "600", 0, 1, ScanConfigurationInstance.class, false, false, true, true, false, true, false, false);

        initEClass(scanConfigurationInstanceFacadeEClass, IScanConfigurationInstance.class,
                "ScanConfigurationInstanceFacade", true, true, false);

        initEClass(scanRequestParamsEClass, ScanRequestParams.class, "ScanRequestParams", false, false, true);
        // The params' scanConfiguration is a required handle reference with ordered true. Its
        // teamReference annotation also omits the dbReuseMembers key that the other references
        // carry.
        initEReference(getScanRequestParams_ScanConfiguration(), getScanConfigurationHandleFacade(), null,
                "scanConfiguration", null, 1, 1, ScanRequestParams.class, false, false, true, false, true, true, true,
                false, true);

        initEClass(scanRequestParamsFacadeEClass, IScanRequestParams.class, "ScanRequestParamsFacade", true, true,
                false);

        initEClass(componentEntryEClass, ComponentEntry.class, "ComponentEntry", false, false, true);
        // component is required and non-containment, and it is typed by the SCM package's
        // component handle facade.
        initEReference(getComponentEntry_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null,
                1, 1, ComponentEntry.class, false, false, true, false, true, true, true, false, false);

        initEClass(componentEntryFacadeEClass, IComponentEntry.class, "ComponentEntryFacade", true, true, false);

        initEClass(lastScanResultEClass, LastScanResult.class, "LastScanResult", false, false, true);
        initEAttribute(getLastScanResult_ScanStatus(), ecorePackage.getEString(), "scanStatus", "OK", 1, 1,
                LastScanResult.class, false, false, true, true, false, true, false, false);
        initEAttribute(getLastScanResult_ScanFinishTime(), ecorePackage.getELong(), "scanFinishTime", "-1", 1, 1,
                LastScanResult.class, false, false, true, true, false, true, false, false);
        initEAttribute(getLastScanResult_ScanStartTime(), ecorePackage.getELong(), "scanStartTime", "-1", 1, 1,
                LastScanResult.class, false, false, true, true, false, true, false, false);
        // LastScanResult's link to its ScanResult is required (1..1), unlike ScanResult's own
        // optional scanRequest reference.
        initEReference(getLastScanResult_ScanResult(), getScanResultHandleFacade(), null, "scanResult", null, 1, 1,
                LastScanResult.class, false, false, true, false, true, true, true, false, false);

        initEClass(lastScanResultHandleEClass, LastScanResultHandle.class, "LastScanResultHandle", false, false, true);
        initEClass(lastScanResultHandleFacadeEClass, ILastScanResultHandle.class, "LastScanResultHandleFacade", true,
                true, false);
        initEClass(lastScanResultFacadeEClass, ILastScanResult.class, "LastScanResultFacade", true, true, false);

        initEClass(scanResultContributionEClass, ScanResultContribution.class, "ScanResultContribution", false, false,
                true);
        // The contribution label has a null default and ordered true, matching the flags used for
        // scanArguments.
        initEAttribute(getScanResultContribution_Label(), ecorePackage.getEString(), "label", null, 0, 1,
                ScanResultContribution.class, false, false, true, true, false, true, false, true);
        // contributionData is an optional containment reference typed by the repository package's
        // Content facade.
        initEReference(getScanResultContribution_ContributionData(), theRepositoryPackage.getContentFacade(), null,
                "contributionData", null, 0, 1, ScanResultContribution.class, false, false, true, true, false, true,
                true, false, false);

        initEClass(scanResultContributionFacadeEClass, IScanResultContribution.class, "ScanResultContributionFacade",
                true, true, false);

        initEClass(scanSummaryEClass, ScanSummary.class, "ScanSummary", false, false, true);
        // numberFilesProcessed and numberComponentsProcessed default to "-1"; the scanned, skipped
        // and deleted counts default to "0".
        initEAttribute(getScanSummary_NumberFilesProcessed(), ecorePackage.getELong(), "numberFilesProcessed", "-1", 0,
                1, ScanSummary.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanSummary_NumberFilesScanned(), ecorePackage.getELong(), "numberFilesScanned", "0", 0, 1,
                ScanSummary.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanSummary_NumberFilesSkipped(), ecorePackage.getELong(), "numberFilesSkipped", "0", 0, 1,
                ScanSummary.class, false, false, true, true, false, true, false, false);
        initEAttribute(getScanSummary_NumberFilesDeleted(), ecorePackage.getELong(), "numberFilesDeleted", "0", 0, 1,
                ScanSummary.class, false, false, true, true, false, true, false, false);
        // This is the only ScanSummary counter typed EInt; the other four are ELong.
        initEAttribute(getScanSummary_NumberComponentsProcessed(), ecorePackage.getEInt(), "numberComponentsProcessed",
                "-1", 0, 1, ScanSummary.class, false, false, true, true, false, true, false, false);

        initEClass(scanSummaryFacadeEClass, IScanSummary.class, "ScanSummaryFacade", true, true, false);

        initEClass(scanPropertyEClass, ScanProperty.class, "ScanProperty", false, false, true);
        // name is required (1..1), while value and description are optional. All three default to
        // an empty string.
        initEAttribute(getScanProperty_Name(), ecorePackage.getEString(), "name", "", 1, 1, ScanProperty.class, false,
                false, true, true, false, true, false, false);
        initEAttribute(getScanProperty_Value(), ecorePackage.getEString(), "value", "", 0, 1, ScanProperty.class, false,
                false, true, true, false, true, false, false);
        initEAttribute(getScanProperty_Description(), ecorePackage.getEString(), "description", "", 0, 1,
                ScanProperty.class, false, false, true, true, false, true, false, false);

        initEClass(scanPropertyFacadeEClass, IScanProperty.class, "ScanPropertyFacade", true, true, false);

        // Create resource
        createResource("com.ibm.team.enterprise.scd");

        // Create annotations
        // teamPackage
        createTeamPackageAnnotations();
        // teamClass
        createTeamClassAnnotations();
        // queryableProperty
        createQueryablePropertyAnnotations();
        // teamAttribute
        createTeamAttributeAnnotations();
        // teamReference
        createTeamReferenceAnnotations();
        // com.ibm.team.codegen.helperTypeMarker
        createComAnnotations();
    }
    // Creates annotations at the Package level
    protected void createTeamPackageAnnotations() {
        // addAnnotation takes alternating key and value strings, so every details array must have
        // an even length. This one is attached to the package itself (this) rather than to a
        // class.
        String source = "teamPackage";
        addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team.enterprise",
                "clientPackageSuffix",
                "internal.common.model",
                "dbMapQueryablePropertiesOnly", "TRUE", "readAccessPolicy", "PUBLIC" });
    }
    // Creates annotations for everything with the annotation source "teamClass"
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        // Persistable classes share six keys: allowsStateExtensions, dbPersistable, hasHandle,
        // indices, queryModelVisibility and readAccessPolicy. Facade classes receive only a
        // facadeForClass entry instead.
        addAnnotation(scanResultEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanResultHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        // The facadeForClass value names the fronted class by the same string that initEClass gave
        // it, here "ScanResultHandle".
        addAnnotation(scanResultHandleFacadeEClass, source, new String[] { "facadeForClass", "ScanResultHandle" });
        addAnnotation(scanResultFacadeEClass, source, new String[] { "facadeForClass", "ScanResult" });
        addAnnotation(scanRequestEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanRequestHandleEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanRequestHandleFacadeEClass, source, new String[] { "facadeForClass", "ScanRequestHandle" });
        addAnnotation(scanRequestFacadeEClass, source, new String[] { "facadeForClass", "ScanRequest" });
        addAnnotation(scanScheduleEntryEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanScheduleEntryFacadeEClass, source, new String[] { "facadeForClass", "ScanScheduleEntry" });
        addAnnotation(scanResultPruningPolicyEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanResultPruningPolicyFacadeEClass, source, new String[] { "facadeForClass",
                "ScanResultPruningPolicy" });
        // ScanConfiguration and ScanConfigurationHandle set queryModelVisibility to "FACADE",
        // while every other persistable class in this method uses "DEFAULT".
        addAnnotation(scanConfigurationEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "FACADE",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanConfigurationHandleEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "FACADE",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanConfigurationHandleFacadeEClass, source, new String[] { "facadeForClass",
                "ScanConfigurationHandle" });
        addAnnotation(scanConfigurationFacadeEClass, source, new String[] { "facadeForClass", "ScanConfiguration" });
        addAnnotation(scanConfigurationInstanceEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanConfigurationInstanceFacadeEClass, source, new String[] { "facadeForClass",
                "ScanConfigurationInstance" });
        addAnnotation(scanRequestParamsEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanRequestParamsFacadeEClass, source, new String[] { "facadeForClass", "ScanRequestParams" });
        // ComponentEntry, LastScanResult and LastScanResultHandle carry no "indices" key, so their
        // arrays have ten strings rather than twelve.
        addAnnotation(componentEntryEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(componentEntryFacadeEClass, source, new String[] { "facadeForClass", "ComponentEntry" });
        addAnnotation(lastScanResultEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(lastScanResultHandleEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(lastScanResultHandleFacadeEClass, source, new String[] { "facadeForClass", "LastScanResultHandle" });
        addAnnotation(lastScanResultFacadeEClass, source, new String[] { "facadeForClass", "LastScanResult" });
        addAnnotation(scanResultContributionEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanResultContributionFacadeEClass, source, new String[] { "facadeForClass",
                "ScanResultContribution" });
        addAnnotation(scanSummaryEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanSummaryFacadeEClass, source, new String[] { "facadeForClass", "ScanSummary" });
        addAnnotation(scanPropertyEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable",
                "true", "hasHandle", "false", "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
                "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(scanPropertyFacadeEClass, source, new String[] { "facadeForClass", "ScanProperty" });
    }
    // Creates annotations for everything with the annotation source "queryableProperty"
    protected void createQueryablePropertyAnnotations() {
        // Each queryable feature gets a unique flag and a visibility. Features not listed here,
        // such as ScanResult's properties or ScanRequest's continueOnError, receive no
        // queryableProperty annotation.
        String source = "queryableProperty";
        addAnnotation(getScanResult_ScanStatus(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanResult_ScanState(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanResult_Label(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanResult_ScanFinishTime(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanResult_ScanStartTime(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        // ScanResult's scanRequest is the only queryable feature given visibility "INTERNAL"; all
        // the others use "DEFAULT".
        addAnnotation(getScanResult_ScanRequest(), source, new String[] { "unique", "false", "visibility", "INTERNAL" });
        addAnnotation(getScanResult_ScanConfiguration(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanResult_ScanLog(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanResult_ScanSummary(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_Processed(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_Requestor(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_ScanResult(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_Created(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_ScanConfigurationInstance(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_ScanType(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_ScanScope(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_Components(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanRequest_StartNow(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfiguration_Id(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        // The stream reference is the only feature in this method marked unique "true".
        addAnnotation(getScanConfiguration_Stream(), source, new String[] { "unique", "true", "visibility", "DEFAULT" });
        addAnnotation(getScanConfiguration_ScanWorkspace(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfiguration_SyncWorkspace(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfiguration_BackgroundScanEnabled(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfiguration_LastBackgroundScanResult(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfiguration_Components(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfigurationInstance_ScanConfigurationId(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfigurationInstance_Stream(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfigurationInstance_ScanWorkspace(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfigurationInstance_SyncWorkspace(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getScanConfigurationInstance_ScanConfiguration(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getLastScanResult_ScanStatus(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getLastScanResult_ScanFinishTime(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getLastScanResult_ScanStartTime(), source,
                new String[] { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getLastScanResult_ScanResult(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
    }
    // Creates annotations for everything with the annotation source "teamAttribute"
    protected void createTeamAttributeAnnotations() {
        // Most attributes get dbStringSize "SMALL". Exceptions are ScanConfiguration's description
        // and ScanProperty's value and description, which use "LARGE", and scanList, which uses
        // "MEDIUM".
        String source = "teamAttribute";
        addAnnotation(getScanResult_ScanStatus(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_ScanState(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_Label(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
                "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_ScanFinishTime(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_ScanStartTime(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_Processed(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_Created(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_ScanType(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_ScanScope(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_StartNow(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_ContinueOnError(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_MaxWaitTimeToScan(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        // scanList also differs in that it adds a forceNonHandleType key and uses "LARGE" as its
        // minRetrievalProfile, where the other attributes use "MEDIUM".
        addAnnotation(getScanRequest_ScanList(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "MEDIUM", "forceNonHandleType", "false", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getScanScheduleEntry_ScanInterval(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResultPruningPolicy_SuccessfulResultsToKeep(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResultPruningPolicy_WarningResultsToKeep(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResultPruningPolicy_FailedResultsToKeep(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_Id(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        // ScanConfiguration's description is the only ScanConfiguration attribute annotated with
        // dbStringSize "LARGE".
        addAnnotation(getScanConfiguration_Description(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "LARGE", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_BackgroundScanEnabled(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_MaxWaitTimeToScan(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_BackgroundScanOnlyIfChanges(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_ContinueOnError(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_ScanConfigurationId(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_BackgroundScanDelayInterval(), source, new String[] {
                "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_BackgroundScanOnlyIfChanges(), source, new String[] {
                "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_ContinueOnError(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_MaxWaitTimeToScan(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getComponentEntry_Component(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getLastScanResult_ScanStatus(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getLastScanResult_ScanFinishTime(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getLastScanResult_ScanStartTime(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanSummary_NumberFilesProcessed(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanSummary_NumberFilesScanned(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanSummary_NumberFilesSkipped(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanSummary_NumberFilesDeleted(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanSummary_NumberComponentsProcessed(), source, new String[] { "belongsToHandle", "false",
                "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanProperty_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanProperty_Value(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "LARGE", "id", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanProperty_Description(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
                "LARGE", "id", "false", "minRetrievalProfile", "MEDIUM" });
    }
    // Creates annotations for everything with the annotation source "teamReference"
    protected void createTeamReferenceAnnotations() {
        // Each reference annotation carries belongsToHandle, dbReuseMembers, forceNonHandleType
        // and minRetrievalProfile, and all of them set minRetrievalProfile to "MEDIUM".
        String source = "teamReference";
        addAnnotation(getScanResult_ScanRequest(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_ScanConfiguration(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_ScanLog(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_ScanSummary(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanResult_Properties(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_Requestor(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_ScanResult(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_ScanConfigurationInstance(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanRequest_Components(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_ScanScheduleEntry(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_Stream(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_ScanWorkspace(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_SyncWorkspace(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_ScanResultPruningPolicy(), source, new String[] { "belongsToHandle",
                "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_LastBackgroundScanResult(), source, new String[] { "belongsToHandle",
                "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfiguration_Components(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_Stream(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_ScanWorkspace(), source, new String[] { "belongsToHandle",
                "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_SyncWorkspace(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getScanConfigurationInstance_ScanConfiguration(), source, new String[] { "belongsToHandle",
                "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        // This array has six strings because the dbReuseMembers pair is absent; every other entry
        // in this method has eight.
        addAnnotation(getScanRequestParams_ScanConfiguration(), source, new String[] { "belongsToHandle", "false",
                "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
        addAnnotation(getLastScanResult_ScanResult(), source, new String[] { "belongsToHandle", "false",
                "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
    }
    // Creates annotations for everything with the annotation source "com.ibm.team.codegen.helperTypeMarker"
    protected void createComAnnotations() {
        // The helper-type marker annotations have empty details arrays. The eight classes marked
        // here are exactly the ones that initializePackageContents gives the repository Helper
        // supertype.
        String source = "com.ibm.team.codegen.helperTypeMarker";
        addAnnotation(scanScheduleEntryEClass, source, new String[] {});
        addAnnotation(scanResultPruningPolicyEClass, source, new String[] {});
        addAnnotation(scanConfigurationInstanceEClass, source, new String[] {});
        addAnnotation(scanRequestParamsEClass, source, new String[] {});
        addAnnotation(componentEntryEClass, source, new String[] {});
        addAnnotation(scanResultContributionEClass, source, new String[] {});
        addAnnotation(scanSummaryEClass, source, new String[] {});
        addAnnotation(scanPropertyEClass, source, new String[] {});
    }

} //ScdPackageImpl
