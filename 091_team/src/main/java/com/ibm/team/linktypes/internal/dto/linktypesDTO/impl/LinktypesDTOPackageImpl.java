/*
 * Builds and registers the EMF metamodel for the link-type DTOs: a concrete class with two
 * references and two string attributes, an abstract facade interface class, and a key/value
 * property class. The static init() reuses or creates the package instance and runs two build
 * phases: createPackageContents allocates classes and features by numeric ID, and
 * initializePackageContents names, types and links them. It then freezes the package and puts it
 * in the global registry under its namespace URI. The feature getters read features by position,
 * so they depend on the order of creation.
 */
package com.ibm.team.linktypes.internal.dto.linktypesDTO.impl;

import com.ibm.team.links.internal.linksDTO.LinksDTOPackage;
import com.ibm.team.linktypes.common.ICustomLinkTypeDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.CustomLinkTypeDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.LinkTypePropertyDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.LinktypesDTOFactory;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.LinktypesDTOPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class LinktypesDTOPackageImpl extends EPackageImpl implements LinktypesDTOPackage {

    private EClass customLinkTypeDTOEClass = null;
    private EClass customLinkTypeDTOFacadeEClass = null;  
    private EClass linkTypePropertyDTOEClass = null;
 
    /**
     * Private, so instances come only from init(). The namespace URI and the factory singleton go
     * to EPackageImpl.
     */
    private LinktypesDTOPackageImpl() {
        super("com.ibm.team.linktypesDTO", LinktypesDTOFactory.eINSTANCE);
    }

    /**
     * Set before the contents are built, so a nested init() call during building does not start a
     * second build. Later calls only look up the registry.
     */
    private static boolean isInited = false;
 
    public static LinktypesDTOPackage init() {
        if (isInited) return (LinktypesDTOPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.linktypesDTO");

        // Reuses an instance of this class already stored under the URI. Anything else under that
        // key, such as a descriptor, leads to a new instance instead.
        LinktypesDTOPackageImpl theLinktypesDTOPackage = (LinktypesDTOPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.linktypesDTO") instanceof LinktypesDTOPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.linktypesDTO") : new LinktypesDTOPackageImpl());

        isInited = true;

        // Calling eClass() forces the linked links package to initialize and register.
        // initializePackageContents later fetches it from the registry by URI.
        LinksDTOPackage.eINSTANCE.eClass();

        theLinktypesDTOPackage.createPackageContents();
        theLinktypesDTOPackage.initializePackageContents();
        // Called only after both build phases have finished.
        theLinktypesDTOPackage.freeze();

       
        EPackage.Registry.INSTANCE.put("com.ibm.team.linktypesDTO", theLinktypesDTOPackage);
        return theLinktypesDTOPackage;
    }
 
    public EClass getCustomLinkTypeDTO() {
        return customLinkTypeDTOEClass;
    }
 
    /**
     * Index 0 matches the first feature created for this class in createPackageContents.
     * Reordering those calls changes what every positional getter here returns.
     */
    public EReference getCustomLinkTypeDTO_BasicLinkType() {
        return (EReference)customLinkTypeDTOEClass.getEStructuralFeatures().get(0);
    }
 
    public EReference getCustomLinkTypeDTO_Properties() {
        return (EReference)customLinkTypeDTOEClass.getEStructuralFeatures().get(1);
    }
 
    public EAttribute getCustomLinkTypeDTO_TargetOslcResourceURIs() {
        return (EAttribute)customLinkTypeDTOEClass.getEStructuralFeatures().get(2);
    }
 
    public EAttribute getCustomLinkTypeDTO_SourceOslcResourceURI() {
        return (EAttribute)customLinkTypeDTOEClass.getEStructuralFeatures().get(3);
    }
 
    public EClass getCustomLinkTypeDTOFacade() {
        return customLinkTypeDTOFacadeEClass;
    }
 
    public EClass getLinkTypePropertyDTO() {
        return linkTypePropertyDTOEClass;
    }
 
    /**
     * Key is feature 0 and value is feature 1, matching their creation order.
     */
    public EAttribute getLinkTypePropertyDTO_Key() {
        return (EAttribute)linkTypePropertyDTOEClass.getEStructuralFeatures().get(0);
    }
 
    public EAttribute getLinkTypePropertyDTO_Value() {
        return (EAttribute)linkTypePropertyDTOEClass.getEStructuralFeatures().get(1);
    }
 
    public LinktypesDTOFactory getLinktypesDTOFactory() {
        return (LinktypesDTOFactory)getEFactoryInstance();
    }

    private boolean isCreated = false;
 
    /**
     * First phase: allocates bare classes with IDs 0 to 2 and their features with per-class IDs.
     * The isCreated guard makes a repeat call a no-op.
     */
    public void createPackageContents() {
        if (isCreated) return;
        isCreated = true;

        customLinkTypeDTOEClass = createEClass(0);
        createEReference(customLinkTypeDTOEClass, 0);
        createEReference(customLinkTypeDTOEClass, 1);
        createEAttribute(customLinkTypeDTOEClass, 2);
        createEAttribute(customLinkTypeDTOEClass, 3);

        // The facade class has no features of its own.
        customLinkTypeDTOFacadeEClass = createEClass(1);

        linkTypePropertyDTOEClass = createEClass(2);
        createEAttribute(linkTypePropertyDTOEClass, 0);
        createEAttribute(linkTypePropertyDTOEClass, 1);
    }

    private boolean isInitialized = false;
 
    /**
     * Second phase. It requires createPackageContents to have run, since it dereferences the class
     * fields, and it requires the links package to be registered already.
     */
    public void initializePackageContents() {
        if (isInitialized) return;
        isInitialized = true;
        setName("linktypesDTO");
        setNsPrefix("linksDTO");
        setNsURI("com.ibm.team.linktypesDTO");

        LinksDTOPackage theLinksDTOPackage = (LinksDTOPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.linksDTO");

        // Makes CustomLinkTypeDTO a subtype of the facade class, so its instances also count as
        // facade instances.
        customLinkTypeDTOEClass.getESuperTypes().add(this.getCustomLinkTypeDTOFacade());

        initEClass(customLinkTypeDTOEClass, CustomLinkTypeDTO.class, "CustomLinkTypeDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Single-valued (0..1), non-containment reference into the links package. It resolves
        // proxies and is unsettable.
        initEReference(getCustomLinkTypeDTO_BasicLinkType(), theLinksDTOPackage.getBasicLinkTypeDTOFacade(), null, "basicLinkType", null, 0, 1, CustomLinkTypeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Upper bound -1 means unbounded. The reference is non-composite, so property objects are
        // referenced rather than contained.
        initEReference(getCustomLinkTypeDTO_Properties(), this.getLinkTypePropertyDTO(), null, "properties", null, 0, -1, CustomLinkTypeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // A many-valued, unique, ordered list of strings.
        initEAttribute(getCustomLinkTypeDTO_TargetOslcResourceURIs(), ecorePackage.getEString(), "targetOslcResourceURIs", null, 0, -1, CustomLinkTypeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCustomLinkTypeDTO_SourceOslcResourceURI(), ecorePackage.getEString(), "sourceOslcResourceURI", null, 0, 1, CustomLinkTypeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Abstract interface bound to ICustomLinkTypeDTO rather than a generated class.
        initEClass(customLinkTypeDTOFacadeEClass, ICustomLinkTypeDTO.class, "CustomLinkTypeDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(linkTypePropertyDTOEClass, LinkTypePropertyDTO.class, "LinkTypePropertyDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getLinkTypePropertyDTO_Key(), ecorePackage.getEString(), "key", null, 0, 1, LinkTypePropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getLinkTypePropertyDTO_Value(), ecorePackage.getEString(), "value", null, 0, 1, LinkTypePropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Wraps the package in a resource under its own namespace URI.
        createResource("com.ibm.team.linktypesDTO");

        createTeamPackageAnnotations();
        createTeamClassAnnotations();
    }
 
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";												
        // The string array is read as alternating key/value pairs.
        addAnnotation
          (this, 
           source, 
           new String[] {
             "clientBasePackage", "com.ibm.team.linktypes.internal.dto",
             "dbMapQueryablePropertiesOnly", "false",
             "version", "0.1"
           });
    }
 
    /**
     * Marks both concrete classes as not database-persistable. It also records, by name, the class
     * the facade stands for.
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";												
        addAnnotation
          (customLinkTypeDTOEClass, 
           source, 
           new String[] {
             "dbPersistable", "false"
           });												
        addAnnotation
          (customLinkTypeDTOFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "CustomLinkTypeDTO"
           });												
        addAnnotation
          (linkTypePropertyDTOEClass, 
           source, 
           new String[] {
             "dbPersistable", "false"
           });
    }

}
