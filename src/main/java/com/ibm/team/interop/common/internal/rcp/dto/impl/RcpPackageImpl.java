package com.ibm.team.interop.common.internal.rcp.dto.impl;

import com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.RcpFactory;
import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO;
import com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class RcpPackageImpl extends EPackageImpl implements RcpPackage {
	/**
	 * The meta object for the ManagerInfoDTO class.
	 */
	private EClass managerInfoDTOEClass = null;

	/**
	 * The meta object for the ManagerInfoDTOFacade class.
	 */
	private EClass managerInfoDTOFacadeEClass = null;

	/**
	 * The meta object for the TypeInfoDTO class.
	 */
	private EClass typeInfoDTOEClass = null;

	/**
	 * The meta object for the TypeInfoDTOFacade class.
	 */
	private EClass typeInfoDTOFacadeEClass = null;

	/**
	 * The meta object for the PropertyInfoDTO class.
	 */
	private EClass propertyInfoDTOEClass = null;

	/**
	 * The meta object for the PropertyInfoDTOFacade class.
	 */
	private EClass propertyInfoDTOFacadeEClass = null;

	/**
	 * The meta object for the TransformerInfoDTO class.
	 */
	private EClass transformerInfoDTOEClass = null;

	/**
	 * The meta object for the TransformerInfoDTOFacade class.
	 */
	private EClass transformerInfoDTOFacadeEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * namespace URI.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 */
	private RcpPackageImpl() {
		// This namespace URI is the key for the registry lookups in init(). It must equal the
		// value given to setNsURI and createResource; if they drift apart, init() no longer finds
		// the registered instance.
		super("com.ibm.team.interop.rcp.dto", RcpFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Initializes the Package
	 */
	public static RcpPackage init() {
		if (isInited) {
			// Later calls skip all construction and return whatever the global registry holds
			// under the namespace URI, so every caller shares one package object.
			return (RcpPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.interop.rcp.dto");
		}

		// An RcpPackageImpl already registered under the URI is reused. Anything else there, or
		// nothing, leads to a fresh instance. Creation and initialization below are each guarded,
		// so a reused instance is not built twice.
		RcpPackageImpl theRcpPackage = (RcpPackageImpl) (EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.interop.rcp.dto") instanceof RcpPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.interop.rcp.dto") : new RcpPackageImpl());
		// The flag is raised before the contents are built. A nested call to init() made while
		// building therefore returns the registry entry and does not start a second construction.
		isInited = true;
		theRcpPackage.createPackageContents();
		theRcpPackage.initializePackageContents();
		// Freezing comes last. Every class, feature, supertype and annotation must be in place
		// before it, because the package is treated as finished afterwards.
		theRcpPackage.freeze();
		return theRcpPackage;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO <em>ManagerInfoDTO</em>}'.
	 * @return The meta object for class '<em>ManagerInfoDTO</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO
	 */
	public EClass getManagerInfoDTO() {
		return managerInfoDTOEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO#getId <em>Id</em>}'.
	 * @return The meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO#getId()
	 * @see #getManagerInfoDTO()
	 */
	public EAttribute getManagerInfoDTO_Id() {
		// The index is the feature ID given to createEAttribute or createEReference for this class
		// in createPackageContents. Reordering those calls changes what each getter returns, and
		// the cast fails if an attribute and a reference swap places.
		return (EAttribute) managerInfoDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO#getName <em>Name</em>}'.
	 * @return The meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO#getName()
	 * @see #getManagerInfoDTO()
	 */
	public EAttribute getManagerInfoDTO_Name() {
		return (EAttribute) managerInfoDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO#getTypeInfo <em>Type Info</em>}'.
	 * @return The meta object for the reference list '<em>Type Info</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO#getTypeInfo()
	 * @see #getManagerInfoDTO()
	 */
	public EReference getManagerInfoDTO_TypeInfo() {
		return (EReference) managerInfoDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO <em>ManagerInfoDTOFacade</em>}'.
	 * @return The meta object for class '<em>ManagerInfoDTOFacade</em>'.
	 * @see com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO
	 */
	public EClass getManagerInfoDTOFacade() {
		return managerInfoDTOFacadeEClass;
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO <em>TypeInfoDTO</em>}'.
	 * @return The meta object for class '<em>TypeInfoDTO</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO
	 */
	public EClass getTypeInfoDTO() {
		return typeInfoDTOEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getName <em>Name</em>}'.
	 * @return The meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getName()
	 * @see #getTypeInfoDTO()
	 */
	public EAttribute getTypeInfoDTO_Name() {
		return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getQualifierId <em>Qualifier Id</em>}'.
	 * @return The meta object for the attribute '<em>Qualifier Id</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getQualifierId()
	 * @see #getTypeInfoDTO()
	 */
	public EAttribute getTypeInfoDTO_QualifierId() {
		return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getQualifierName <em>Qualifier Name</em>}'.
	 * @return The meta object for the attribute '<em>Qualifier Name</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getQualifierName()
	 * @see #getTypeInfoDTO()
	 */
	public EAttribute getTypeInfoDTO_QualifierName() {
		return (EAttribute) typeInfoDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getProperties <em>Properties</em>}'.
	 * @return The meta object for the reference list '<em>Properties</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO#getProperties()
	 * @see #getTypeInfoDTO()
	 */
	public EReference getTypeInfoDTO_Properties() {
		return (EReference) typeInfoDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO <em>TypeInfoDTOFacade</em>}'.
	 * @return The meta object for class '<em>TypeInfoDTOFacade</em>'.
	 * @see com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO
	 */
	public EClass getTypeInfoDTOFacade() {
		return typeInfoDTOFacadeEClass;
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO <em>PropertyInfoDTO</em>}'.
	 * @return The meta object for class '<em>PropertyInfoDTO</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO
	 */
	public EClass getPropertyInfoDTO() {
		return propertyInfoDTOEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getName <em>Name</em>}'.
	 * @return The meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getName()
	 * @see #getPropertyInfoDTO()
	 */
	public EAttribute getPropertyInfoDTO_Name() {
		return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getDisplayname <em>Displayname</em>}'.
	 * @return The meta object for the attribute '<em>Displayname</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getDisplayname()
	 * @see #getPropertyInfoDTO()
	 */
	public EAttribute getPropertyInfoDTO_Displayname() {
		return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#isIdentifier <em>Identifier</em>}'.
	 * @return The meta object for the attribute '<em>Identifier</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#isIdentifier()
	 * @see #getPropertyInfoDTO()
	 */
	public EAttribute getPropertyInfoDTO_Identifier() {
		return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#isModifier <em>Modifier</em>}'.
	 * @return The meta object for the attribute '<em>Modifier</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#isModifier()
	 * @see #getPropertyInfoDTO()
	 */
	public EAttribute getPropertyInfoDTO_Modifier() {
		return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getAllowedValues <em>Allowed Values</em>}'.
	 * @return The meta object for the attribute list '<em>Allowed Values</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getAllowedValues()
	 * @see #getPropertyInfoDTO()
	 */
	public EAttribute getPropertyInfoDTO_AllowedValues() {
		return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getRequiredProperties <em>Required Properties</em>}'.
	 * @return The meta object for the attribute list '<em>Required Properties</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getRequiredProperties()
	 * @see #getPropertyInfoDTO()
	 */
	public EAttribute getPropertyInfoDTO_RequiredProperties() {
		return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getTransformer <em>Transformer</em>}'.
	 * @return The meta object for the attribute '<em>Transformer</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO#getTransformer()
	 * @see #getPropertyInfoDTO()
	 */
	public EAttribute getPropertyInfoDTO_Transformer() {
		return (EAttribute) propertyInfoDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO <em>PropertyInfoDTOFacade</em>}'.
	 * @return The meta object for class '<em>PropertyInfoDTOFacade</em>'.
	 * @see com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO
	 */
	public EClass getPropertyInfoDTOFacade() {
		return propertyInfoDTOFacadeEClass;
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO <em>TransformerInfoDTO</em>}'.
	 * @return The meta object for class '<em>TransformerInfoDTO</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO
	 */
	public EClass getTransformerInfoDTO() {
		return transformerInfoDTOEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getId <em>Id</em>}'.
	 * @return The meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getId()
	 * @see #getTransformerInfoDTO()
	 */
	public EAttribute getTransformerInfoDTO_Id() {
		return (EAttribute) transformerInfoDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getName <em>Name</em>}'.
	 * @return The meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getName()
	 * @see #getTransformerInfoDTO()
	 */
	public EAttribute getTransformerInfoDTO_Name() {
		return (EAttribute) transformerInfoDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO <em>TransformerInfoDTOFacade</em>}'.
	 * @return The meta object for class '<em>TransformerInfoDTOFacade</em>'.
	 * @see com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO
	 */
	public EClass getTransformerInfoDTOFacade() {
		return transformerInfoDTOFacadeEClass;
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	public RcpFactory getRcpFactory() {
		// The cast holds only while the package's factory is still the RcpFactory.eINSTANCE passed
		// to the constructor.
		return (RcpFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		// Set before any work, so a second or re-entrant call returns at once and does not create
		// duplicate classes.
		isCreated = true;

		// Create classes and their features
		managerInfoDTOEClass = createEClass(0);
		// Feature IDs start at 0 within each class and follow declaration order: here id is 0,
		// name is 1 and typeInfo is 2. The getters above depend on these numbers, and so do the
		// eGet and eSet switches of implementation classes such as TransformerInfoDTOImpl.
		createEAttribute(managerInfoDTOEClass, 0);
		createEAttribute(managerInfoDTOEClass, 1);
		createEReference(managerInfoDTOEClass, 2);

		// Facade classes get consecutive class IDs but no features of their own. They serve only
		// as supertypes and as reference targets.
		managerInfoDTOFacadeEClass = createEClass(1);

		typeInfoDTOEClass = createEClass(2);
		createEAttribute(typeInfoDTOEClass, 0);
		createEAttribute(typeInfoDTOEClass, 1);
		createEAttribute(typeInfoDTOEClass, 2);
		createEReference(typeInfoDTOEClass, 3);

		typeInfoDTOFacadeEClass = createEClass(3);

		propertyInfoDTOEClass = createEClass(4);
		createEAttribute(propertyInfoDTOEClass, 0);
		createEAttribute(propertyInfoDTOEClass, 1);
		createEAttribute(propertyInfoDTOEClass, 2);
		createEAttribute(propertyInfoDTOEClass, 3);
		createEAttribute(propertyInfoDTOEClass, 4);
		createEAttribute(propertyInfoDTOEClass, 5);
		createEAttribute(propertyInfoDTOEClass, 6);

		propertyInfoDTOFacadeEClass = createEClass(5);

		transformerInfoDTOEClass = createEClass(6);
		createEAttribute(transformerInfoDTOEClass, 0);
		createEAttribute(transformerInfoDTOEClass, 1);

		transformerInfoDTOFacadeEClass = createEClass(7);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		// Same guard as createPackageContents: the flag is set first, so repeated or nested calls
		// do nothing.
		isInitialized = true;

		// Initialize package
		setName("rcp");
		setNsPrefix("interop.rcpDTO");
		// Must match the URI used in the constructor, in init() and in createResource below.
		setNsURI("com.ibm.team.interop.rcp.dto");

		// Add supertypes to classes
		managerInfoDTOEClass.getESuperTypes().add(getManagerInfoDTOFacade());
		// Each concrete DTO class extends its facade, so an instance is accepted wherever the
		// facade type is expected, as in the typeInfo and properties references.
		typeInfoDTOEClass.getESuperTypes().add(getTypeInfoDTOFacade());
		propertyInfoDTOEClass.getESuperTypes().add(getPropertyInfoDTOFacade());
		transformerInfoDTOEClass.getESuperTypes().add(getTransformerInfoDTOFacade());

		// Initialize classes and features
		initEClass(managerInfoDTOEClass, ManagerInfoDTO.class, "ManagerInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every single-valued attribute here is 0..1 and unsettable, which is why the
		// implementation classes track an "is set" flag next to each value. !IS_ID means id is not
		// the EMF object identifier.
		initEAttribute(getManagerInfoDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, ManagerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getManagerInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, ManagerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// An upper bound of -1 means unbounded. This is a containment reference typed by the
		// facade class, so the contained type infos belong to this manager, and proxies are not
		// resolved.
		initEReference(getManagerInfoDTO_TypeInfo(), this.getTypeInfoDTOFacade(), null, "typeInfo", null, 0, -1, ManagerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Facades are abstract interfaces whose instance class is the public I* interface, not a
		// generated class. They describe types only and cannot be instantiated.
		initEClass(managerInfoDTOFacadeEClass, IManagerInfoDTO.class, "ManagerInfoDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(typeInfoDTOEClass, TypeInfoDTO.class, "TypeInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTypeInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, TypeInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTypeInfoDTO_QualifierId(), ecorePackage.getEString(), "qualifierId", null, 0, 1, TypeInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTypeInfoDTO_QualifierName(), ecorePackage.getEString(), "qualifierName", null, 0, 1, TypeInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Same pattern as typeInfo: an unbounded containment list of property infos typed by their
		// facade.
		initEReference(getTypeInfoDTO_Properties(), this.getPropertyInfoDTOFacade(), null, "properties", null, 0, -1, TypeInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(typeInfoDTOFacadeEClass, ITypeInfoDTO.class, "TypeInfoDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(propertyInfoDTOEClass, PropertyInfoDTO.class, "PropertyInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPropertyInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, PropertyInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPropertyInfoDTO_Displayname(), ecorePackage.getEString(), "displayname", null, 0, 1, PropertyInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// identifier and modifier are booleans. Because they are unsettable, an unset value can be
		// told apart from an explicit false.
		initEAttribute(getPropertyInfoDTO_Identifier(), ecorePackage.getEBoolean(), "identifier", null, 0, 1, PropertyInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPropertyInfoDTO_Modifier(), ecorePackage.getEBoolean(), "modifier", null, 0, 1, PropertyInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// allowedValues and requiredProperties are unbounded, ordered string lists that do not
		// enforce uniqueness, so duplicate entries are kept.
		initEAttribute(getPropertyInfoDTO_AllowedValues(), ecorePackage.getEString(), "allowedValues", null, 0, -1, PropertyInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPropertyInfoDTO_RequiredProperties(), ecorePackage.getEString(), "requiredProperties", null, 0, -1, PropertyInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPropertyInfoDTO_Transformer(), ecorePackage.getEString(), "transformer", null, 0, 1, PropertyInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(propertyInfoDTOFacadeEClass, IPropertyInfoDTO.class, "PropertyInfoDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(transformerInfoDTOEClass, TransformerInfoDTO.class, "TransformerInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTransformerInfoDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, TransformerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTransformerInfoDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, TransformerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(transformerInfoDTOFacadeEClass, ITransformerInfoDTO.class, "TransformerInfoDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("com.ibm.team.interop.rcp.dto");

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
		// addAnnotation reads the details as alternating key and value strings, so each array must
		// have an even length.
		String source = "teamPackage";		
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.interop.common.internal",
			 "clientPackageSuffix", "dto"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		// Concrete DTO classes are marked not persistable. Each facade names its concrete class by
		// the EClass name given in initEClass, so renaming a class there requires the matching
		// facadeForClass value to change too.
		String source = "teamClass";		
		addAnnotation
		  (managerInfoDTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (managerInfoDTOFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ManagerInfoDTO"
		   });		
		addAnnotation
		  (typeInfoDTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (typeInfoDTOFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "TypeInfoDTO"
		   });		
		addAnnotation
		  (propertyInfoDTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (propertyInfoDTOFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "PropertyInfoDTO"
		   });		
		addAnnotation
		  (transformerInfoDTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (transformerInfoDTOFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "TransformerInfoDTO"
		   });
	}

} //RcpPackageImpl
