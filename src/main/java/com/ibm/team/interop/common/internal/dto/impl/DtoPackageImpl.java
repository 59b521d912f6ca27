/*
 * Builds and registers, once per class loader, the EMF Ecore model for the interop data-transfer
 * objects, under the namespace "com.ibm.team.interop.dto". It defines six concrete DTO classes and
 * five abstract interface "facade" classes that most of them inherit from. Callers go through
 * init(), which creates the package object, builds the empty classes and features with
 * createPackageContents, then fills in their names, types, bounds and supertypes with
 * initializePackageContents, and freezes the result. Every feature getter reads a feature by its
 * position in its class's feature list, so those positions are fixed by the order of the create
 * calls.
 */
package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoFactory;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO;
import com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO;
import com.ibm.team.interop.common.internal.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.dto.TypeInfoDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
    /**
     * Each EClass field starts null and is set only by createPackageContents, so its getter
     * returns null until that has run; a concrete DTO class and its facade are held in
     * neighbouring fields.
     */
    private EClass managerInfoDTOEClass = null;

    private EClass managerInfoDTOFacadeEClass = null;

    private EClass typeInfoDTOEClass = null;

    private EClass typeInfoDTOFacadeEClass = null;

    private EClass propertyInfoDTOEClass = null;

    private EClass propertyInfoDTOFacadeEClass = null;

    private EClass transformerInfoDTOEClass = null;

    private EClass transformerInfoDTOFacadeEClass = null;

    private EClass interopProjectAreaDTOEClass = null;

    private EClass interopProjectAreaDTOFacadeEClass = null;

    /**
     * Unlike the other concrete DTO classes, this request class has no facade of its own;
     * initializePackageContents gives it only the repository's virtual supertype.
     */
    private EClass interopSyncConfigRequestDTOEClass = null;

    /**
     * Private so that init() is the only way to get an instance; it passes the namespace URI and
     * the shared DtoFactory instance to the EMF base class.
     */
    private DtoPackageImpl() {
        super("com.ibm.team.interop.dto", DtoFactory.eINSTANCE);
    }

    /**
     * Static flag for the whole class: once set, later init() calls skip all building and only
     * look the package up in the global registry.
     */
    private static boolean isInited = false;

    /**
     * Returns the single DtoPackage, building it on first call. The flag is set before the
     * contents are built, so a nested init() call made while building returns the registry entry
     * instead of starting a second build. Forcing the repository package to load first is needed
     * because initializePackageContents looks it up by namespace to get the virtual supertype;
     * without it that lookup could return nothing. Freezing last marks the finished model as
     * read-only metadata for EMF.
     */
    public static DtoPackage init() {
        if (isInited)
            return (DtoPackage) EPackage.Registry.INSTANCE
                    .getEPackage("com.ibm.team.interop.dto");
        // Reuses a DtoPackageImpl already held in the registry under this namespace, and creates a
        // new one only when the registry has no entry or holds some other EPackage type.
        DtoPackageImpl theDtoPackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE
                .getEPackage("com.ibm.team.interop.dto") instanceof DtoPackageImpl
                                ? EPackage.Registry.INSTANCE
                                        .getEPackage("com.ibm.team.interop.dto")
                                : new DtoPackageImpl());
        isInited = true;
        RepositoryPackage.eINSTANCE.eClass();
        theDtoPackage.createPackageContents();
        theDtoPackage.initializePackageContents();
        theDtoPackage.freeze();
        return theDtoPackage;
    }

    @Override
    public EClass getManagerInfoDTO() {
        return managerInfoDTOEClass;
    }

    /**
     * Index 0 here matches the first createEAttribute call for this class; every indexed getter
     * below depends on that creation order, so inserting or reordering a create call shifts every
     * later index.
     */
    @Override
    public EAttribute getManagerInfoDTO_Id() {
        return (EAttribute) managerInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getManagerInfoDTO_Name() {
        return (EAttribute) managerInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Cast to EReference because position 2 of this class was created with createEReference; the
     * cast must agree with the kind of create call at the same index or it fails at runtime.
     */
    @Override
    public EReference getManagerInfoDTO_TypeInfo() {
        return (EReference) managerInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EClass getManagerInfoDTOFacade() {
        return managerInfoDTOFacadeEClass;
    }

    @Override
    public EClass getTypeInfoDTO() {
        return typeInfoDTOEClass;
    }

    @Override
    public EAttribute getTypeInfoDTO_Name() {
        return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getTypeInfoDTO_MappedName() {
        return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getTypeInfoDTO_QualifierId() {
        return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getTypeInfoDTO_QualifierName() {
        return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getTypeInfoDTO_SyncAllStates() {
        return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EReference getTypeInfoDTO_Properties() {
        return (EReference) typeInfoDTOEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EClass getTypeInfoDTOFacade() {
        return typeInfoDTOFacadeEClass;
    }

    @Override
    public EClass getPropertyInfoDTO() {
        return propertyInfoDTOEClass;
    }

    @Override
    public EAttribute getPropertyInfoDTO_Name() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getPropertyInfoDTO_Displayname() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getPropertyInfoDTO_Identifier() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getPropertyInfoDTO_Modifier() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getPropertyInfoDTO_AllowedValues() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EAttribute getPropertyInfoDTO_RequiredProperties() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EAttribute getPropertyInfoDTO_Transformer() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(6);
    }

    @Override
    public EAttribute getPropertyInfoDTO_ReferenceTypeName() {
        return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(7);
    }

    @Override
    public EClass getPropertyInfoDTOFacade() {
        return propertyInfoDTOFacadeEClass;
    }

    @Override
    public EClass getTransformerInfoDTO() {
        return transformerInfoDTOEClass;
    }

    @Override
    public EAttribute getTransformerInfoDTO_Id() {
        return (EAttribute) transformerInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getTransformerInfoDTO_Name() {
        return (EAttribute) transformerInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getTransformerInfoDTOFacade() {
        return transformerInfoDTOFacadeEClass;
    }

    @Override
    public EClass getInteropProjectAreaDTO() {
        return interopProjectAreaDTOEClass;
    }

    @Override
    public EAttribute getInteropProjectAreaDTO_Name() {
        return (EAttribute) interopProjectAreaDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getInteropProjectAreaDTO_ItemId() {
        return (EAttribute) interopProjectAreaDTOEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getInteropProjectAreaDTO_Configured() {
        return (EAttribute) interopProjectAreaDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EClass getInteropProjectAreaDTOFacade() {
        return interopProjectAreaDTOFacadeEClass;
    }

    @Override
    public EClass getInteropSyncConfigRequestDTO() {
        return interopSyncConfigRequestDTOEClass;
    }

    @Override
    public EAttribute getInteropSyncConfigRequestDTO_ProjectAreaName() {
        return (EAttribute) interopSyncConfigRequestDTOEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getInteropSyncConfigRequestDTO_ExternalConnectionName() {
        return (EAttribute) interopSyncConfigRequestDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Position 2 is the one reference among this class's five features, sitting between string
     * attributes at 0, 1, 3 and 4.
     */
    @Override
    public EReference getInteropSyncConfigRequestDTO_ExternalManagerInfo() {
        return (EReference) interopSyncConfigRequestDTOEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getInteropSyncConfigRequestDTO_ItemManagerId() {
        return (EAttribute) interopSyncConfigRequestDTOEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getInteropSyncConfigRequestDTO_ConnectorUserId() {
        return (EAttribute) interopSyncConfigRequestDTOEClass.getEStructuralFeatures().get(4);
    }

    /**
     * The factory is the DtoFactory instance handed to the constructor, so the cast matches what
     * was stored.
     */
    @Override
    public DtoFactory getDtoFactory() {
        return (DtoFactory) getEFactoryInstance();
    }

    /**
     * Guards createPackageContents so a second call leaves the already built classes untouched.
     */
    private boolean isCreated = false;

    /**
     * Creates the eleven classes with classifier IDs 0 to 10 and their empty features, numbered
     * per class from 0. No names, types or supertypes are set here; those come from
     * initializePackageContents, which must run afterwards because it reads these fields through
     * the getters.
     */
    public void createPackageContents() {
        if (isCreated)
            return;
        isCreated = true;

        // Class 0 gets two attributes and then a reference at index 2, matching the EAttribute and
        // EReference casts in its getters.
        managerInfoDTOEClass = createEClass(0);
        createEAttribute(managerInfoDTOEClass, 0);
        createEAttribute(managerInfoDTOEClass, 1);
        createEReference(managerInfoDTOEClass, 2);

        // Facade classes get no features of their own.
        managerInfoDTOFacadeEClass = createEClass(1);

        typeInfoDTOEClass = createEClass(2);
        createEAttribute(typeInfoDTOEClass, 0);
        createEAttribute(typeInfoDTOEClass, 1);
        createEAttribute(typeInfoDTOEClass, 2);
        createEAttribute(typeInfoDTOEClass, 3);
        createEAttribute(typeInfoDTOEClass, 4);
        createEReference(typeInfoDTOEClass, 5);

        typeInfoDTOFacadeEClass = createEClass(3);

        // Eight attributes, indices 0 to 7, the largest feature list in the package.
        propertyInfoDTOEClass = createEClass(4);
        createEAttribute(propertyInfoDTOEClass, 0);
        createEAttribute(propertyInfoDTOEClass, 1);
        createEAttribute(propertyInfoDTOEClass, 2);
        createEAttribute(propertyInfoDTOEClass, 3);
        createEAttribute(propertyInfoDTOEClass, 4);
        createEAttribute(propertyInfoDTOEClass, 5);
        createEAttribute(propertyInfoDTOEClass, 6);
        createEAttribute(propertyInfoDTOEClass, 7);

        propertyInfoDTOFacadeEClass = createEClass(5);

        transformerInfoDTOEClass = createEClass(6);
        createEAttribute(transformerInfoDTOEClass, 0);
        createEAttribute(transformerInfoDTOEClass, 1);

        transformerInfoDTOFacadeEClass = createEClass(7);

        interopProjectAreaDTOEClass = createEClass(8);
        createEAttribute(interopProjectAreaDTOEClass, 0);
        createEAttribute(interopProjectAreaDTOEClass, 1);
        createEAttribute(interopProjectAreaDTOEClass, 2);

        interopProjectAreaDTOFacadeEClass = createEClass(9);

        // The reference at index 2 is created between attributes, so it sits at position 2 of this
        // class's feature list.
        interopSyncConfigRequestDTOEClass = createEClass(10);
        createEAttribute(interopSyncConfigRequestDTOEClass, 0);
        createEAttribute(interopSyncConfigRequestDTOEClass, 1);
        createEReference(interopSyncConfigRequestDTOEClass, 2);
        createEAttribute(interopSyncConfigRequestDTOEClass, 3);
        createEAttribute(interopSyncConfigRequestDTOEClass, 4);
    }

    /**
     * Guards initializePackageContents the same way isCreated guards creation, so repeated calls
     * cannot add supertypes or annotations twice.
     */
    private boolean isInitialized = false;

    /**
     * Gives the created classes and features their names, types, bounds and flags, wires
     * supertypes, places the package in its resource and adds the team annotations. Every class
     * field must already be set by createPackageContents or the supertype lines fail on null.
     */
    public void initializePackageContents() {
        if (isInitialized)
            return;
        isInitialized = true;

        setName("dto");
        setNsPrefix("interop.DTO");
        setNsURI("com.ibm.team.interop.dto");

        // Looked up by namespace from the global registry; init() forces the repository package to
        // load before this runs.
        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
                .getEPackage("com.ibm.team.repository");

        // Most concrete DTO classes take two supertypes, the repository's virtual class and their
        // own facade; TransformerInfoDTO takes only its facade, and InteropSyncConfigRequestDTO
        // takes only the virtual class.
        managerInfoDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
        managerInfoDTOEClass.getESuperTypes().add(getManagerInfoDTOFacade());
        typeInfoDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
        typeInfoDTOEClass.getESuperTypes().add(getTypeInfoDTOFacade());
        propertyInfoDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
        propertyInfoDTOEClass.getESuperTypes().add(getPropertyInfoDTOFacade());
        transformerInfoDTOEClass.getESuperTypes().add(getTransformerInfoDTOFacade());
        interopProjectAreaDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
        interopProjectAreaDTOEClass.getESuperTypes().add(getInteropProjectAreaDTOFacade());
        interopSyncConfigRequestDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());

        // The three flags are abstract, interface and generated: concrete DTO classes pass false,
        // false, true and facades pass true, true, false.
        initEClass(managerInfoDTOEClass, ManagerInfoDTO.class, "ManagerInfoDTO", false, false, true);
        // Arguments after the container class are transient, volatile, changeable, unsettable, ID,
        // unique, derived and ordered; id is marked as the ID attribute, while name is not unique.
        initEAttribute(getManagerInfoDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, ManagerInfoDTO.class,
                false, false, true, true, false, true, false, true);
        initEAttribute(getManagerInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, ManagerInfoDTO.class,
                false, false, true, true, false, false, false, true);
        // Bounds 0 to -1 make typeInfo a many-valued list. Its type is the facade, not the
        // concrete class, and the flags mark it as a changeable, unsettable containment with no
        // proxy resolving and no uniqueness check; the null opposite means there is no back
        // reference.
        initEReference(getManagerInfoDTO_TypeInfo(), getTypeInfoDTOFacade(), null, "typeInfo", null, 0, -1,
                ManagerInfoDTO.class, false, false, true, true, false, true, false, false, true);

        // Facade classes map to the public I*DTO interfaces, so references typed with a facade
        // accept any implementation of those interfaces.
        initEClass(managerInfoDTOFacadeEClass, IManagerInfoDTO.class, "ManagerInfoDTOFacade", true, true, false);

        initEClass(typeInfoDTOEClass, TypeInfoDTO.class, "TypeInfoDTO", false, false, true);
        initEAttribute(getTypeInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, TypeInfoDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute(getTypeInfoDTO_MappedName(), ecorePackage.getEString(), "mappedName", null, 0, 1,
                TypeInfoDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getTypeInfoDTO_QualifierId(), ecorePackage.getEString(), "qualifierId", null, 0, 1,
                TypeInfoDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getTypeInfoDTO_QualifierName(), ecorePackage.getEString(), "qualifierName", null, 0, 1,
                TypeInfoDTO.class, false, false, true, true, false, false, false, true);
        // Lower bound 1 makes syncAllStates a required single boolean, where the string attributes
        // of this class may stay empty with a lower bound of 0.
        initEAttribute(getTypeInfoDTO_SyncAllStates(), ecorePackage.getEBoolean(), "syncAllStates", null, 1, 1,
                TypeInfoDTO.class, false, false, true, true, false, false, false, true);
        initEReference(getTypeInfoDTO_Properties(), getPropertyInfoDTOFacade(), null, "properties", null, 0, -1,
                TypeInfoDTO.class, false, false, true, true, false, true, false, false, true);

        initEClass(typeInfoDTOFacadeEClass, ITypeInfoDTO.class, "TypeInfoDTOFacade", true, true, false);

        initEClass(propertyInfoDTOEClass, PropertyInfoDTO.class, "PropertyInfoDTO", false, false, true);
        initEAttribute(getPropertyInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, PropertyInfoDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute(getPropertyInfoDTO_Displayname(), ecorePackage.getEString(), "displayname", null, 0, 1,
                PropertyInfoDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getPropertyInfoDTO_Identifier(), ecorePackage.getEBoolean(), "identifier", null, 0, 1,
                PropertyInfoDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getPropertyInfoDTO_Modifier(), ecorePackage.getEBoolean(), "modifier", null, 0, 1,
                PropertyInfoDTO.class, false, false, true, true, false, false, false, true);
        // An upper bound of -1 makes allowedValues, and requiredProperties below, lists of strings
        // rather than single values.
        initEAttribute(getPropertyInfoDTO_AllowedValues(), ecorePackage.getEString(), "allowedValues", null, 0, -1,
                PropertyInfoDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getPropertyInfoDTO_RequiredProperties(), ecorePackage.getEString(), "requiredProperties", null,
                0, -1, PropertyInfoDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getPropertyInfoDTO_Transformer(), ecorePackage.getEString(), "transformer", null, 0, 1,
                PropertyInfoDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getPropertyInfoDTO_ReferenceTypeName(), ecorePackage.getEString(), "referenceTypeName", null, 0,
                1, PropertyInfoDTO.class, false, false, true, true, false, false, false, true);

        initEClass(propertyInfoDTOFacadeEClass, IPropertyInfoDTO.class, "PropertyInfoDTOFacade", true, true, false);

        initEClass(transformerInfoDTOEClass, TransformerInfoDTO.class, "TransformerInfoDTO", false, false, true);
        // As in ManagerInfoDTO, id is the class's ID attribute, and name beside it is not.
        initEAttribute(getTransformerInfoDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, TransformerInfoDTO.class,
                false, false, true, true, false, true, false, true);
        initEAttribute(getTransformerInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1,
                TransformerInfoDTO.class, false, false, true, true, false, false, false, true);

        initEClass(transformerInfoDTOFacadeEClass, ITransformerInfoDTO.class, "TransformerInfoDTOFacade", true, true,
                false);

        initEClass(interopProjectAreaDTOEClass, InteropProjectAreaDTO.class, "InteropProjectAreaDTO", false, false,
                true);
        // The last flag, ordered, is false for all three attributes of this class, unlike the
        // other DTO classes; name and configured are required, with a lower bound of 1.
        initEAttribute(getInteropProjectAreaDTO_Name(), ecorePackage.getEString(), "name", null, 1, 1,
                InteropProjectAreaDTO.class, false, false, true, true, false, false, false, false);
        initEAttribute(getInteropProjectAreaDTO_ItemId(), ecorePackage.getEString(), "itemId", null, 0, 1,
                InteropProjectAreaDTO.class, false, false, true, true, false, false, false, false);
        initEAttribute(getInteropProjectAreaDTO_Configured(), ecorePackage.getEBoolean(), "configured", null, 1, 1,
                InteropProjectAreaDTO.class, false, false, true, true, false, false, false, false);

        initEClass(interopProjectAreaDTOFacadeEClass, IInteropProjectAreaDTO.class, "InteropProjectAreaDTOFacade", true,
                true, false);

        initEClass(interopSyncConfigRequestDTOEClass, InteropSyncConfigRequestDTO.class, "InteropSyncConfigRequestDTO",
                false, false, true);
        initEAttribute(getInteropSyncConfigRequestDTO_ProjectAreaName(), ecorePackage.getEString(), "projectAreaName",
                null, 1, 1, InteropSyncConfigRequestDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getInteropSyncConfigRequestDTO_ExternalConnectionName(), ecorePackage.getEString(),
                "externalConnectionName", null, 1, 1, InteropSyncConfigRequestDTO.class, false, false, true, true, false,
                false, false, true);
        // Bounds 1 to 1 make externalManagerInfo a single required containment, typed with the
        // manager facade so any IManagerInfoDTO implementation fits.
        initEReference(getInteropSyncConfigRequestDTO_ExternalManagerInfo(), getManagerInfoDTOFacade(), null,
                "externalManagerInfo", null, 1, 1, InteropSyncConfigRequestDTO.class, false, false, true, true, false,
                true, false, false, true);
        initEAttribute(getInteropSyncConfigRequestDTO_ItemManagerId(), ecorePackage.getEString(), "itemManagerId", null,
                0, 1, InteropSyncConfigRequestDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute(getInteropSyncConfigRequestDTO_ConnectorUserId(), ecorePackage.getEString(), "connectorUserId",
                null, 0, 1, InteropSyncConfigRequestDTO.class, false, false, true, true, false, false, false, true);

        // Places the finished package in a resource under its namespace URI.
        createResource("com.ibm.team.interop.dto");

        // Annotations are added last because they attach to the package and class objects built
        // above.
        createTeamPackageAnnotations();
        createTeamClassAnnotations();
    }

    /**
     * Records under the "teamPackage" source one detail pair, which names the client base package;
     * the string array holds key and value in turn.
     */
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team.interop.common.internal" });
    }

    /**
     * Under the "teamClass" source, each concrete DTO class is marked as not persisted to the
     * database, and each facade records the name of the concrete class it stands for.
     * InteropSyncConfigRequestDTO gets only the database flag because it has no facade.
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        addAnnotation(managerInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(managerInfoDTOFacadeEClass, source, new String[] { "facadeForClass", "ManagerInfoDTO" });
        addAnnotation(typeInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(typeInfoDTOFacadeEClass, source, new String[] { "facadeForClass", "TypeInfoDTO" });
        addAnnotation(propertyInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(propertyInfoDTOFacadeEClass, source, new String[] { "facadeForClass", "PropertyInfoDTO" });
        addAnnotation(transformerInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(transformerInfoDTOFacadeEClass, source, new String[] { "facadeForClass", "TransformerInfoDTO" });
        addAnnotation(interopProjectAreaDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(interopProjectAreaDTOFacadeEClass, source,
                new String[] { "facadeForClass", "InteropProjectAreaDTO" });
        addAnnotation(interopSyncConfigRequestDTOEClass, source, new String[] { "dbPersistable", "false" });
    }
}
