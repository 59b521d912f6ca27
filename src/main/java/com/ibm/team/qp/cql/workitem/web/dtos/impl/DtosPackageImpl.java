/*
 * Holds the metamodel of the DTO classes as EClass objects and builds it in two phases.
 * createPackageContents makes each class and its features in a fixed order.
 * initializePackageContents then sets names, supertypes, types, multiplicities and annotations.
 * The static init runs both phases once, freezes the package and puts it in the global registry,
 * and later calls read it back from there. The feature getters look features up by list position,
 * so they depend on the creation order. Proposal, Marker and ProposalGroup each get an abstract
 * facade class as supertype, and the references between objects are typed by those facades.
 */
package com.ibm.team.qp.cql.workitem.web.dtos.impl;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;
import com.ibm.team.qp.cql.workitem.web.dtos.Marker;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class DtosPackageImpl extends EPackageImpl implements DtosPackage {
    /**
     * Null until createPackageContents runs. Before then the class getters return null and the
     * indexed feature getters throw NullPointerException.
     */
    private EClass entryEClass = null;

    private EClass proposalEClass = null;

    private EClass proposalFacadeEClass = null;

    private EClass markerEClass = null;

    private EClass markerFacadeEClass = null;

    private EClass proposalGroupEClass = null;

    private EClass proposalGroupFacadeEClass = null;

    /**
     * Creates an instance of the model <b>Package</b> for the package
     * namespace URI.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#eNS_URI
     * @see #init()
     */
    private DtosPackageImpl() {
        super(eNS_URI, DtosFactory.eINSTANCE);
    }

    /**
     * Static, so init builds the package at most once for the loaded class. The other two guard
     * flags belong to each instance.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this
     * model.
     * <p>Once initialized, later invocations return the package that is
     * registered under the namespace URI.
     * @see #eNS_URI
     * @see #createPackageContents()
     * @see #initializePackageContents()
     */
    public static DtosPackage init() {
        // After the first call, init returns whatever is registered under the namespace URI and
        // does not rebuild anything.
        if (isInited) return (DtosPackage)EPackage.Registry.INSTANCE.getEPackage(DtosPackage.eNS_URI);

        // Obtain or create and register package
        DtosPackageImpl theDtosPackage = (DtosPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof DtosPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new DtosPackageImpl());

        // Set before the two build phases, so a call to init made while they run takes the early
        // return above and does not build a second package.
        isInited = true;

        // Create package meta-data objects
        theDtosPackage.createPackageContents();

        // Initialize created meta-data
        theDtosPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theDtosPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put(DtosPackage.eNS_URI, theDtosPackage);
        // Returns the instance just registered, so it is the same object that later calls get from
        // the registry.
        return theDtosPackage;
    }

    public EClass getEntry() {
        return entryEClass;
    }

    public EAttribute getEntry_Key() {
        // Index 0 holds key because key is the first feature created for entryEClass in
        // createPackageContents. Swapping those two calls would make this return the value
        // attribute.
        return (EAttribute)entryEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getEntry_Value() {
        return (EAttribute)entryEClass.getEStructuralFeatures().get(1);
    }

    public EClass getProposal() {
        return proposalEClass;
    }

    public EAttribute getProposal_DisplayString() {
        return (EAttribute)proposalEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getProposal_Text() {
        return (EAttribute)proposalEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getProposal_Type() {
        return (EAttribute)proposalEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getProposal_IconUrl() {
        return (EAttribute)proposalEClass.getEStructuralFeatures().get(3);
    }

    public EReference getProposal_Selection() {
        // Index 4 holds selection because it is the fifth feature made for proposalEClass, after
        // the four attributes. If an attribute moved into that slot, the cast to EReference would
        // fail.
        return (EReference)proposalEClass.getEStructuralFeatures().get(4);
    }

    public EReference getProposal_Next() {
        return (EReference)proposalEClass.getEStructuralFeatures().get(5);
    }

    public EReference getProposal_AdditionalInfo() {
        return (EReference)proposalEClass.getEStructuralFeatures().get(6);
    }

    public EClass getProposalFacade() {
        return proposalFacadeEClass;
    }

    public EClass getMarker() {
        return markerEClass;
    }

    public EAttribute getMarker_From() {
        return (EAttribute)markerEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getMarker_Till() {
        return (EAttribute)markerEClass.getEStructuralFeatures().get(1);
    }

    public EClass getMarkerFacade() {
        return markerFacadeEClass;
    }

    public EClass getProposalGroup() {
        return proposalGroupEClass;
    }

    public EAttribute getProposalGroup_Title() {
        return (EAttribute)proposalGroupEClass.getEStructuralFeatures().get(0);
    }

    public EReference getProposalGroup_Proposals() {
        return (EReference)proposalGroupEClass.getEStructuralFeatures().get(1);
    }

    public EClass getProposalGroupFacade() {
        return proposalGroupFacadeEClass;
    }

    public DtosFactory getDtosFactory() {
        // Returns the factory passed to the constructor, cast to the typed interface.
        return (DtosFactory)getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // Repeat calls return at once. This flag is per instance, unlike isInited.
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        entryEClass = createEClass(ENTRY);
        // The constants are feature IDs. The order of these calls sets the list indices that the
        // get..._... methods read.
        createEAttribute(entryEClass, ENTRY__KEY);
        createEAttribute(entryEClass, ENTRY__VALUE);

        // Proposal gets four attributes and then three references, at indices 0 to 6.
        // getProposal_DisplayString through getProposal_AdditionalInfo read them in that order.
        proposalEClass = createEClass(PROPOSAL);
        createEAttribute(proposalEClass, PROPOSAL__DISPLAY_STRING);
        createEAttribute(proposalEClass, PROPOSAL__TEXT);
        createEAttribute(proposalEClass, PROPOSAL__TYPE);
        createEAttribute(proposalEClass, PROPOSAL__ICON_URL);
        createEReference(proposalEClass, PROPOSAL__SELECTION);
        createEReference(proposalEClass, PROPOSAL__NEXT);
        createEReference(proposalEClass, PROPOSAL__ADDITIONAL_INFO);

        // The facade classes have no features of their own. They serve as supertypes and as
        // reference targets.
        proposalFacadeEClass = createEClass(PROPOSAL_FACADE);

        markerEClass = createEClass(MARKER);
        createEAttribute(markerEClass, MARKER__FROM);
        createEAttribute(markerEClass, MARKER__TILL);

        markerFacadeEClass = createEClass(MARKER_FACADE);

        proposalGroupEClass = createEClass(PROPOSAL_GROUP);
        createEAttribute(proposalGroupEClass, PROPOSAL_GROUP__TITLE);
        createEReference(proposalGroupEClass, PROPOSAL_GROUP__PROPOSALS);

        proposalGroupFacadeEClass = createEClass(PROPOSAL_GROUP_FACADE);
    }

    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents() {
        // Must run after createPackageContents, because every step below reads the EClass fields
        // and feature lists that it filled. Called earlier, those fields would still be null.
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // Add supertypes to classes
        proposalEClass.getESuperTypes().add(this.getProposalFacade());
        markerEClass.getESuperTypes().add(this.getMarkerFacade());
        proposalGroupEClass.getESuperTypes().add(this.getProposalGroupFacade());

        // Initialize classes and features; add operations and parameters
        initEClass(entryEClass, Map.Entry.class, "Entry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
        // Bounds 1,1 make key a required single value. IS_UNSETTABLE matches the set flags that
        // EntryImpl keeps.
        initEAttribute(getEntry_Key(), ecorePackage.getEString(), "key", null, 1, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getEntry_Value(), ecorePackage.getEString(), "value", null, 1, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(proposalEClass, Proposal.class, "Proposal", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getProposal_DisplayString(), ecorePackage.getEString(), "displayString", null, 1, 1, Proposal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProposal_Text(), ecorePackage.getEString(), "text", null, 1, 1, Proposal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // type and iconUrl are optional with bounds 0,1, unlike displayString and text above.
        initEAttribute(getProposal_Type(), ecorePackage.getEString(), "type", null, 0, 1, Proposal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProposal_IconUrl(), ecorePackage.getEString(), "iconUrl", null, 0, 1, Proposal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // selection is a single, required, non-containment link to a MarkerFacade, and its getter
        // resolves proxies.
        initEReference(getProposal_Selection(), this.getMarkerFacade(), null, "selection", null, 1, 1, Proposal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // An upper bound of -1 means unbounded. next holds any number of follow-on proposals,
        // typed by the facade, without owning them.
        initEReference(getProposal_Next(), this.getProposalFacade(), null, "next", null, 0, -1, Proposal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // additionalInfo is the only containment reference in the package, so the proposal owns
        // its Entry objects. That containment is also how EntryImpl.getEMap reaches the list that
        // holds an entry.
        initEReference(getProposal_AdditionalInfo(), this.getEntry(), null, "additionalInfo", null, 0, -1, Proposal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // The facade classes are abstract interfaces whose instance class is IProposal, IMarker or
        // IProposalGroup. For that reason the factory has no create case for them.
        initEClass(proposalFacadeEClass, IProposal.class, "ProposalFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(markerEClass, Marker.class, "Marker", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // from and till are required ints. MarkerImpl gives both a default of 0.
        initEAttribute(getMarker_From(), ecorePackage.getEInt(), "from", null, 1, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getMarker_Till(), ecorePackage.getEInt(), "till", null, 1, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(markerFacadeEClass, IMarker.class, "MarkerFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(proposalGroupEClass, ProposalGroup.class, "ProposalGroup", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getProposalGroup_Title(), ecorePackage.getEString(), "title", null, 1, 1, ProposalGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // A lower bound of 1 means each group needs at least one proposal. The group references
        // its proposals but does not contain them.
        initEReference(getProposalGroup_Proposals(), this.getProposalFacade(), null, "proposals", null, 1, -1, ProposalGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(proposalGroupFacadeEClass, IProposalGroup.class, "ProposalGroupFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        // Create resource
        createResource(eNS_URI);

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
        // The annotation source name. The string arrays below are read as alternating key and
        // value pairs.
        String source = "teamPackage";		
        // Tags the package with two pairs: clientBasePackage and version.
        addAnnotation
          (this, 
           source, 
           new String[] {
             "clientBasePackage", "com.ibm.team.qp.cql.workitem.web",
             "version", "0.1"
           });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
    protected void createTeamClassAnnotations() {
        // Each facade class gets a facadeForClass entry naming the concrete class that has it as
        // supertype. This matches the supertypes added in initializePackageContents.
        String source = "teamClass";		
        addAnnotation
          (proposalFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "Proposal"
           });
        addAnnotation
          (markerFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "Marker"
           });
        addAnnotation
          (proposalGroupFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ProposalGroup"
           });
    }

} //DtosPackageImpl
