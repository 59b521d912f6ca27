/*
 * Builds and registers the EMF Ecore metadata for nine DTO classes, each with its attributes and,
 * for four of them, a many-valued reference to another class of the same package. The static init
 * method is the entry point: it gets or constructs the package instance, calls
 * createPackageContents to make each EClass and its features, then initializePackageContents to
 * give them names, types, multiplicities and annotations, then freezes the package and puts it in
 * the global EPackage registry under its namespace URI. The typed feature getters look features up
 * by position, so they depend on the order in which createPackageContents adds them. The three
 * build methods are each guarded by a flag, so repeated calls do no further work.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportProgressDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportFactory;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;
import com.ibm.team.tpt.internal.common.mspimport.dto.ResourceMappingDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.XMLDataMappingDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Holds one EClass per DTO type; the fields stay null until createPackageContents fills them, so
 * every getter below needs that step to have run first.
 */
public class MspimportPackageImpl extends EPackageImpl implements MspimportPackage {
    private EClass importResultDTOEClass = null;

    private EClass importProgressDTOEClass = null;

    private EClass xmlDataMappingDTOEClass = null;

    private EClass resourceMappingDTOEClass = null;

    private EClass contributorResultDTOEClass = null;

    private EClass contributorDTOEClass = null;

    private EClass doneStatesDTOEClass = null;

    private EClass doneStatesForWorkItemTypeDTOEClass = null;

    private EClass doneStatesForWorkItemTypeResultDTOEClass = null;

    /**
     * Private so that instances come only from init; passes the namespace URI and the factory
     * instance to EPackageImpl, which getMspimportFactory later casts back.
     */
    private MspimportPackageImpl() {
        super("com.ibm.team.tpt.import.dto", MspimportFactory.eINSTANCE);
    }

    /**
     * Set by init before the build steps run, so a call to init made while they are in progress
     * takes the early-return path instead of starting a second build.
     */
    private static boolean isInited = false;

    /**
     * Returns the single package; the first call builds, freezes and registers it, and later calls
     * return whatever the registry holds under the namespace URI.
     */
    public static MspimportPackage init() {
        if (isInited) {
            return (MspimportPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.tpt.import.dto");
        }

        // Registry.get can return an EPackage.Descriptor rather than a package; only an entry that
        // is already this implementation is reused, and any other entry, or none, leads to a new
        // instance.
        MspimportPackageImpl theMspimportPackage = (MspimportPackageImpl) (EPackage.Registry.INSTANCE.get("com.ibm.team.tpt.import.dto") instanceof MspimportPackageImpl
                ? EPackage.Registry.INSTANCE.get("com.ibm.team.tpt.import.dto")
                : new MspimportPackageImpl());

        // Flipped before createPackageContents so that re-entry during the build returns early
        // rather than repeating it.
        isInited = true;

        // Must run before initializePackageContents, because initialization reads the EClass
        // fields and the features in their lists; with the order swapped the getters would hit
        // null fields.
        theMspimportPackage.createPackageContents();

        theMspimportPackage.initializePackageContents();

        // Marks the finished metadata as frozen, after which EMF treats the package contents as
        // fixed.
        theMspimportPackage.freeze();

        // Registering after the build means that a lookup by the namespace URI yields the fully
        // built package and replaces any descriptor stored there before.
        EPackage.Registry.INSTANCE.put("com.ibm.team.tpt.import.dto", theMspimportPackage);
        return theMspimportPackage;
    }

    @Override
    public EClass getImportResultDTO() {
        return importResultDTOEClass;
    }

    /**
     * Feature getters return the entry at a fixed position in the EClass's feature list, so they
     * only work after createPackageContents and throw NullPointerException before it, since the
     * class field is still null.
     */
    @Override
    public EAttribute getImportResultDTO_TaskId() {
        return (EAttribute) importResultDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EClass getImportProgressDTO() {
        return importProgressDTOEClass;
    }

    @Override
    public EAttribute getImportProgressDTO_WorkItemsCreated() {
        // Position 0 is the first attribute added to this class in createPackageContents; the nine
        // getters for this class read positions 0 through 8, in the same order as the nine
        // createEAttribute calls.
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getImportProgressDTO_AvgTimePerWorkItem() {
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getImportProgressDTO_SummaryMessage() {
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getImportProgressDTO_ProgressState() {
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getImportProgressDTO_WorkItemsUpdated() {
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EAttribute getImportProgressDTO_WorkItemsToBeCreated() {
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EAttribute getImportProgressDTO_WorkItemsToBeUpdated() {
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(6);
    }

    @Override
    public EAttribute getImportProgressDTO_DuplicateWorkItems() {
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(7);
    }

    @Override
    public EAttribute getImportProgressDTO_IsSuccessful() {
        // Reads position 8, the ninth and last attribute created for this class; adding or
        // reordering a createEAttribute call for this class shifts what each of these indexes
        // returns.
        return (EAttribute) importProgressDTOEClass.getEStructuralFeatures().get(8);
    }

    @Override
    public EClass getXMLDataMappingDTO() {
        return xmlDataMappingDTOEClass;
    }

    @Override
    public EAttribute getXMLDataMappingDTO_WorkItemsCount() {
        return (EAttribute) xmlDataMappingDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getXMLDataMappingDTO_Resources() {
        // Cast to EReference because position 1 of this class is made by createEReference, between
        // two attributes; making it an attribute there would cause a ClassCastException here.
        return (EReference) xmlDataMappingDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getXMLDataMappingDTO_PlanIdInXML() {
        return (EAttribute) xmlDataMappingDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EClass getResourceMappingDTO() {
        return resourceMappingDTOEClass;
    }

    @Override
    public EAttribute getResourceMappingDTO_UserUID() {
        return (EAttribute) resourceMappingDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getResourceMappingDTO_UserID() {
        return (EAttribute) resourceMappingDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getContributorResultDTO() {
        return contributorResultDTOEClass;
    }

    @Override
    public EAttribute getContributorResultDTO_Count() {
        return (EAttribute) contributorResultDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getContributorResultDTO_Elements() {
        // Position 1 here is the reference created second for this class, so the cast matches the
        // createEReference call that builds it.
        return (EReference) contributorResultDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getContributorDTO() {
        return contributorDTOEClass;
    }

    @Override
    public EAttribute getContributorDTO_EmailAddress() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getContributorDTO_UserId() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getContributorDTO_Name() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getContributorDTO_Archived() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getContributorDTO_StateId() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EAttribute getContributorDTO_ItemId() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EClass getDoneStatesDTO() {
        return doneStatesDTOEClass;
    }

    @Override
    public EAttribute getDoneStatesDTO_Identifier() {
        return (EAttribute) doneStatesDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getDoneStatesDTO_Name() {
        return (EAttribute) doneStatesDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getDoneStatesForWorkItemTypeDTO() {
        return doneStatesForWorkItemTypeDTOEClass;
    }

    @Override
    public EAttribute getDoneStatesForWorkItemTypeDTO_WorkItemTypeId() {
        return (EAttribute) doneStatesForWorkItemTypeDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getDoneStatesForWorkItemTypeDTO_DoneStates() {
        // Cast to EReference because this class's second feature is built by createEReference.
        return (EReference) doneStatesForWorkItemTypeDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getDoneStatesForWorkItemTypeResultDTO() {
        return doneStatesForWorkItemTypeResultDTOEClass;
    }

    @Override
    public EReference getDoneStatesForWorkItemTypeResultDTO_DoneStatesForWorkItemTypes() {
        // This class has a single feature, a reference, so position 0 is read and cast to
        // EReference.
        return (EReference) doneStatesForWorkItemTypeResultDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public MspimportFactory getMspimportFactory() {
        // The factory was handed to the superclass constructor, so this cast recovers the typed
        // factory stored there.
        return (MspimportFactory) getEFactoryInstance();
    }

    /**
     * Guards createPackageContents so that a second call leaves the existing EClasses and features
     * in place.
     */
    private boolean isCreated = false;

    /**
     * Creates each EClass, appended to the package's classifiers, and its features, appended to
     * that class's feature list; list positions follow call order, which is what the getters index
     * into.
     */
    public void createPackageContents() {
        if (isCreated) {
            return;
        }
        // Set before the contents are built, so a call that arrives while this method is still
        // running returns at once.
        isCreated = true;

        importResultDTOEClass = createEClass(0);
        createEAttribute(importResultDTOEClass, 0);

        // Nine attributes for this class, created in the order the getters index them: position 0
        // for workItemsCreated up to position 8 for isSuccessful.
        importProgressDTOEClass = createEClass(1);
        createEAttribute(importProgressDTOEClass, 0);
        createEAttribute(importProgressDTOEClass, 1);
        createEAttribute(importProgressDTOEClass, 2);
        createEAttribute(importProgressDTOEClass, 3);
        createEAttribute(importProgressDTOEClass, 4);
        createEAttribute(importProgressDTOEClass, 5);
        createEAttribute(importProgressDTOEClass, 6);
        createEAttribute(importProgressDTOEClass, 7);
        createEAttribute(importProgressDTOEClass, 8);

        // The middle feature is a reference, sandwiched between two attributes;
        // getXMLDataMappingDTO_Resources reads it at position 1.
        xmlDataMappingDTOEClass = createEClass(2);
        createEAttribute(xmlDataMappingDTOEClass, 0);
        createEReference(xmlDataMappingDTOEClass, 1);
        createEAttribute(xmlDataMappingDTOEClass, 2);

        resourceMappingDTOEClass = createEClass(3);
        createEAttribute(resourceMappingDTOEClass, 0);
        createEAttribute(resourceMappingDTOEClass, 1);

        contributorResultDTOEClass = createEClass(4);
        createEAttribute(contributorResultDTOEClass, 0);
        createEReference(contributorResultDTOEClass, 1);

        contributorDTOEClass = createEClass(5);
        createEAttribute(contributorDTOEClass, 0);
        createEAttribute(contributorDTOEClass, 1);
        createEAttribute(contributorDTOEClass, 2);
        createEAttribute(contributorDTOEClass, 3);
        createEAttribute(contributorDTOEClass, 4);
        createEAttribute(contributorDTOEClass, 5);

        doneStatesDTOEClass = createEClass(6);
        createEAttribute(doneStatesDTOEClass, 0);
        createEAttribute(doneStatesDTOEClass, 1);

        doneStatesForWorkItemTypeDTOEClass = createEClass(7);
        createEAttribute(doneStatesForWorkItemTypeDTOEClass, 0);
        createEReference(doneStatesForWorkItemTypeDTOEClass, 1);

        // The only class whose sole feature is a reference, read at position 0.
        doneStatesForWorkItemTypeResultDTOEClass = createEClass(8);
        createEReference(doneStatesForWorkItemTypeResultDTOEClass, 0);
    }

    /**
     * Guards initializePackageContents so names, types and annotations are applied only once.
     */
    private boolean isInitialized = false;

    /**
     * Gives each created EClass and feature its name, Java type, multiplicity and flags, then puts
     * the package in a resource and adds its annotations; it relies on createPackageContents
     * having filled the EClass fields.
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        setName("mspimport");
        setNsPrefix("tptIMPORTDTO");
        setNsURI("com.ibm.team.tpt.import.dto");

        // Binds the EClass to its Java interface; IS_GENERATED_INSTANCE_CLASS marks that interface
        // as the instance class of the EClass.
        initEClass(importResultDTOEClass, ImportResultDTO.class, "ImportResultDTO", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // Single-valued (bounds 0 and 1), string-typed and unsettable, so an instance tracks
        // whether the value was ever set apart from the value itself; the null default leaves the
        // type's own default in place.
        initEAttribute(getImportResultDTO_TaskId(), ecorePackage.getEString(), "taskId", null, 0, 1,
                ImportResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(importProgressDTOEClass, ImportProgressDTO.class, "ImportProgressDTO", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // Int attribute with bounds 0 and 1; being unsettable, an object can tell an explicit 0
        // from a never-set value even though both read as 0.
        initEAttribute(getImportProgressDTO_WorkItemsCreated(), ecorePackage.getEInt(), "workItemsCreated", null, 0,
                1, ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Uses ELong rather than EInt, so this attribute holds a 64-bit value while the count
        // attributes of the class are 32-bit ints.
        initEAttribute(getImportProgressDTO_AvgTimePerWorkItem(), ecorePackage.getELong(), "avgTimePerWorkItem",
                null, 0, 1, ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getImportProgressDTO_SummaryMessage(), ecorePackage.getEString(), "summaryMessage", null, 0,
                1, ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getImportProgressDTO_ProgressState(), ecorePackage.getEString(), "progressState", null, 0, 1,
                ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getImportProgressDTO_WorkItemsUpdated(), ecorePackage.getEInt(), "workItemsUpdated", null, 0,
                1, ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getImportProgressDTO_WorkItemsToBeCreated(), ecorePackage.getEInt(), "workItemsToBeCreated",
                null, 0, 1, ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getImportProgressDTO_WorkItemsToBeUpdated(), ecorePackage.getEInt(), "workItemsToBeUpdated",
                null, 0, 1, ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getImportProgressDTO_DuplicateWorkItems(), ecorePackage.getEInt(), "duplicateWorkItems",
                null, 0, 1, ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Boolean attribute; as unsettable, an explicit false can be told apart from an unset
        // value that also reads as false.
        initEAttribute(getImportProgressDTO_IsSuccessful(), ecorePackage.getEBoolean(), "isSuccessful", null, 0, 1,
                ImportProgressDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(xmlDataMappingDTOEClass, XMLDataMappingDTO.class, "XMLDataMappingDTO", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getXMLDataMappingDTO_WorkItemsCount(), ecorePackage.getEInt(), "workItemsCount", null, 0, 1,
                XMLDataMappingDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        // Upper bound -1 makes the reference many-valued and unbounded; it is not composite, so
        // the listed ResourceMappingDTO objects are referenced, not contained, and the null
        // opposite means no back-reference is kept.
        initEReference(getXMLDataMappingDTO_Resources(), this.getResourceMappingDTO(), null, "resources", null, 0, -1,
                XMLDataMappingDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getXMLDataMappingDTO_PlanIdInXML(), ecorePackage.getEString(), "planIdInXML", null, 0, 1,
                XMLDataMappingDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(resourceMappingDTOEClass, ResourceMappingDTO.class, "ResourceMappingDTO", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getResourceMappingDTO_UserUID(), ecorePackage.getEString(), "userUID", null, 0, 1,
                ResourceMappingDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getResourceMappingDTO_UserID(), ecorePackage.getEString(), "userID", null, 0, 1,
                ResourceMappingDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(contributorResultDTOEClass, ContributorResultDTO.class, "ContributorResultDTO", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getContributorResultDTO_Count(), ecorePackage.getEInt(), "count", null, 0, 1,
                ContributorResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Many-valued, non-composite reference to ContributorDTO objects; the separate count
        // attribute above is not derived from this list by this metadata, since neither feature is
        // flagged derived.
        initEReference(getContributorResultDTO_Elements(), this.getContributorDTO(), null, "elements", null, 0, -1,
                ContributorResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(contributorDTOEClass, ContributorDTO.class, "ContributorDTO", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getContributorDTO_EmailAddress(), ecorePackage.getEString(), "emailAddress", null, 0, 1,
                ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContributorDTO_UserId(), ecorePackage.getEString(), "userId", null, 0, 1,
                ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        // ContributorDTO and DoneStatesDTO each declare their own name attribute; they are
        // distinct features because each belongs to a different EClass.
        initEAttribute(getContributorDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, ContributorDTO.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        initEAttribute(getContributorDTO_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1,
                ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContributorDTO_StateId(), ecorePackage.getEString(), "stateId", null, 0, 1,
                ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContributorDTO_ItemId(), ecorePackage.getEString(), "itemId", null, 0, 1,
                ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(doneStatesDTOEClass, DoneStatesDTO.class, "DoneStatesDTO", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getDoneStatesDTO_Identifier(), ecorePackage.getEString(), "identifier", null, 0, 1,
                DoneStatesDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDoneStatesDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, DoneStatesDTO.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);

        initEClass(doneStatesForWorkItemTypeDTOEClass, DoneStatesForWorkItemTypeDTO.class,
                "DoneStatesForWorkItemTypeDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getDoneStatesForWorkItemTypeDTO_WorkItemTypeId(), ecorePackage.getEString(), "workItemTypeId",
                null, 0, 1, DoneStatesForWorkItemTypeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Links each work item type record to many DoneStatesDTO objects without containing them,
        // resolving proxies when the list is read.
        initEReference(getDoneStatesForWorkItemTypeDTO_DoneStates(), this.getDoneStatesDTO(), null, "doneStates", null,
                0, -1, DoneStatesForWorkItemTypeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(doneStatesForWorkItemTypeResultDTOEClass, DoneStatesForWorkItemTypeResultDTO.class,
                "DoneStatesForWorkItemTypeResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The result class holds an unbounded, non-containing list of DoneStatesForWorkItemTypeDTO
        // objects, which in turn reference DoneStatesDTO, giving a three-level chain of
        // references.
        initEReference(getDoneStatesForWorkItemTypeResultDTO_DoneStatesForWorkItemTypes(),
                this.getDoneStatesForWorkItemTypeDTO(), null, "doneStatesForWorkItemTypes", null, 0, -1,
                DoneStatesForWorkItemTypeResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Creates a resource with the namespace URI and places the package in it, so the metadata
        // has a resource of its own.
        createResource("com.ibm.team.tpt.import.dto");

        // Annotations are added last because they attach to the package and to EClasses that must
        // already exist.
        createTeamPackageAnnotations();
        createTeamClassAnnotations();
    }

    /**
     * Adds a "teamPackage" annotation to the package; the array holds alternating keys and values,
     * five pairs in all, read by whatever consumes this annotation source.
     */
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        addAnnotation(this, source, new String[]{"clientBasePackage", "com.ibm.team.tpt.internal.common",
                "clientPackageSuffix", "dto", "dbMapQueryablePropertiesOnly", "false", "jdojoPackage",
                "com.ibm.team.tpt.web.client.internal.dto", "version", "0.2"});
    }

    /**
     * Adds the same "teamClass" detail pairs to each of the nine EClasses, so every class carries
     * identical settings, such as dbPersistable set to "false" and hasHandle set to "false".
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        // Each array holds five key and value pairs in alternation; an odd-length array would
        // leave a key without a value.
        addAnnotation(importResultDTOEClass, source, new String[]{"allowsStateExtensions", "false", "dbPersistable",
                "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        addAnnotation(importProgressDTOEClass, source, new String[]{"allowsStateExtensions", "false", "dbPersistable",
                "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        addAnnotation(xmlDataMappingDTOEClass, source, new String[]{"allowsStateExtensions", "false", "dbPersistable",
                "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        addAnnotation(resourceMappingDTOEClass, source, new String[]{"allowsStateExtensions", "false", "dbPersistable",
                "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        addAnnotation(contributorResultDTOEClass, source, new String[]{"allowsStateExtensions", "false",
                "dbPersistable", "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        addAnnotation(contributorDTOEClass, source, new String[]{"allowsStateExtensions", "false", "dbPersistable",
                "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        addAnnotation(doneStatesDTOEClass, source, new String[]{"allowsStateExtensions", "false", "dbPersistable",
                "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        addAnnotation(doneStatesForWorkItemTypeDTOEClass, source, new String[]{"allowsStateExtensions", "false",
                "dbPersistable", "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
        // The last class annotated; a new EClass added to the package would need its own
        // addAnnotation call here to receive these settings.
        addAnnotation(doneStatesForWorkItemTypeResultDTOEClass, source, new String[]{"allowsStateExtensions", "false",
                "dbPersistable", "false", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT"});
    }

}
