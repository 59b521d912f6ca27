package com.ibm.team.tpt.internal.common.items.dto.impl;

import com.ibm.team.tpt.internal.common.items.dto.ItemsFactory;
import com.ibm.team.tpt.internal.common.items.dto.ItemsPackage;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;
import com.ibm.team.tpt.internal.common.rest.dto.RestPackage;
import com.ibm.team.tpt.internal.common.rest.dto.impl.RestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>. <!--
 * end-user-doc -->
 * @generated
 */
public class ItemsPackageImpl extends EPackageImpl implements ItemsPackage {
	/**
	 * The meta object for the '{@link com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl <em>UI Item DTO</em>}' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl
	 * @see com.ibm.team.tpt.internal.common.items.dto.impl.ItemsPackageImpl#getUIItemDTO()
	 * @generated
	 */
	private EClass uiItemDTOEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value. This approach encodes a simple contract
	 * between this package implementation and the package in the
	 * registry. The approach used within this method is generally used
	 * by concrete classes that correspond to specific instances of this
	 * package. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private ItemsPackageImpl() {
		super(eNS_URI, ItemsFactory.eINSTANCE);
	}

	/**
	 * Whether {@link #init()} has already run.
	 */
	private static boolean isInited = false;

	/**
	 * <!-- begin-user-doc --> This method is used to initialize
	 * {@link ItemsPackage#eINSTANCE} when that field is accessed.
	 * Clients should not invoke it directly. Instead, they should simply
	 * access that field to obtain the package. <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry#getEPackage(String)
	 * @generated
	 */
	public static ItemsPackage init() {
		if (isInited)
			return (ItemsPackage)EPackage.Registry.INSTANCE.getEPackage(ItemsPackage.eNS_URI);

		// Obtain or create and register package
		ItemsPackageImpl theItemsPackage = (ItemsPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ItemsPackageImpl ? EPackage.Registry.INSTANCE
				.get(eNS_URI) : new ItemsPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		RestPackageImpl theRestPackage = (RestPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.tpt.rest.dto") instanceof RestPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.tpt.rest.dto")
				: RestPackage.eINSTANCE);

		// Create package meta-data objects
		theItemsPackage.createPackageContents();
		theRestPackage.createPackageContents();

		// Initialize created meta-data
		theItemsPackage.initializePackageContents();
		theRestPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theItemsPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(ItemsPackage.eNS_URI, theItemsPackage);
		return theItemsPackage;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO <em>UI Item DTO</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for class '<em>UI Item DTO</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO
	 * @generated
	 */
	public EClass getUIItemDTO() {
		return uiItemDTOEClass;
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel <em>Label</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Label</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel()
	 * @see #getUIItemDTO()
	 * @generated
	 */
	public EAttribute getUIItemDTO_Label() {
		return (EAttribute)uiItemDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault <em>Default</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Default</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault()
	 * @see #getUIItemDTO()
	 * @generated
	 */
	public EAttribute getUIItemDTO_Default() {
		return (EAttribute)uiItemDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId <em>Item Id</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Item Id</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId()
	 * @see #getUIItemDTO()
	 * @generated
	 */
	public EAttribute getUIItemDTO_ItemId() {
		return (EAttribute)uiItemDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the factory that creates the instances of the model. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	public ItemsFactory getItemsFactory() {
		return (ItemsFactory)getEFactoryInstance();
	}

	/**
	 * Creates the meta-model objects for the package. This method is
	 * guarded to have no affect on any invocation but its first. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Create classes and their features
		uiItemDTOEClass = createEClass(UI_ITEM_DTO);
		createEAttribute(uiItemDTOEClass, UI_ITEM_DTO__LABEL);
		createEAttribute(uiItemDTOEClass, UI_ITEM_DTO__DEFAULT);
		createEAttribute(uiItemDTOEClass, UI_ITEM_DTO__ITEM_ID);
	}

	/**
	 * Complete the initialization of the package and its meta-model. This
	 * method is guarded to have no affect on any invocation but its first. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Initialize classes and features; add operations and parameters
		initEClass(uiItemDTOEClass, UIItemDTO.class, "UIItemDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getUIItemDTO_Label(), ecorePackage.getEString(), "label", null, 0, 1, UIItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUIItemDTO_Default(), ecorePackage.getEString(), "default", null, 0, 1, UIItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUIItemDTO_ItemId(), ecorePackage.getEString(), "itemId", null, 1, 1, UIItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource(eNS_URI);

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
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
			 "clientBasePackage", "com.ibm.team.tpt.internal.common",
			 "clientPackageSuffix", "dto",
			 "version", "0.1"
		   });
	}

} //ItemsPackageImpl
