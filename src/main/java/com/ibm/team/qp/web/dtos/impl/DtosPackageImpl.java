package com.ibm.team.qp.web.dtos.impl;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsPackage;
import com.ibm.team.qp.web.dtos.DtosFactory;
import com.ibm.team.qp.web.dtos.DtosPackage;
import com.ibm.team.qp.web.dtos.ProjectConfigurationDto;
import com.ibm.team.qp.web.dtos.ProjectDto;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 */
public class DtosPackageImpl extends EPackageImpl implements DtosPackage
{
	/**
	 * Stays null until createPackageContents runs. The feature getters below dereference it, so
	 * they must not be called before that.
	 */
	private EClass projectDtoEClass = null;

	private EClass projectConfigurationDtoEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.ibm.team.qp.web.dtos.DtosPackage#eNS_URI
	 * @see #init()
	 */
	private DtosPackageImpl()
	{
		// Passes DtosFactory.eINSTANCE so this package and the factory are linked from
		// construction.
		super(eNS_URI, DtosFactory.eINSTANCE);
	}

	/**
	 * Static flag, so it covers every caller in the class loader.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.
	 * 
	 * <p>This method is used to initialize {@link DtosPackage#eINSTANCE} when that field is accessed.
	 * Clients should not invoke it directly. Instead, they should simply
	 * access that field to obtain the package.
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static DtosPackage init()
	{
		// A repeat call returns the registered package instead of building contents a second time.
		if (isInited) return (DtosPackage)EPackage.Registry.INSTANCE.getEPackage(DtosPackage.eNS_URI);

		// Obtain or create and register package
		DtosPackageImpl theDtosPackage = (DtosPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof DtosPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new DtosPackageImpl());

		// Set before the dependency and contents steps. A re-entrant call reached through another
		// package's init then returns early instead of recursing.
		isInited = true;

		// Initialize simple dependencies
		ItemsPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theDtosPackage.createPackageContents();

		// Initialize created meta-data
		theDtosPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDtosPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(DtosPackage.eNS_URI, theDtosPackage);
		return theDtosPackage;
	}

	@Override
	public EClass getProjectDto()
	{
		return projectDtoEClass;
	}

	@Override
	public EAttribute getProjectDto_ItemId()
	{
		// The index must match the order of the createEAttribute calls in createPackageContents:
		// itemId 0, label 1, url 2, id 3, myProject 4. Reordering one side without the other
		// returns the wrong feature.
		return (EAttribute)projectDtoEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getProjectDto_Label()
	{
		return (EAttribute)projectDtoEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getProjectDto_Url()
	{
		return (EAttribute)projectDtoEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getProjectDto_Id()
	{
		return (EAttribute)projectDtoEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getProjectDto_MyProject()
	{
		return (EAttribute)projectDtoEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getProjectConfigurationDto()
	{
		return projectConfigurationDtoEClass;
	}

	@Override
	public EReference getProjectConfigurationDto_Configuration()
	{
		// Index 0 is the reference and index 1 is the boolean attribute, matching the creation
		// order below.
		return (EReference)projectConfigurationDtoEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getProjectConfigurationDto_SynchronizeTimeTracking()
	{
		return (EAttribute)projectConfigurationDtoEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public DtosFactory getDtosFactory()
	{
		return (DtosFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents()
	{
		// Guard so a second call cannot replace the EClass fields that the getters already hand
		// out.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		projectDtoEClass = createEClass(PROJECT_DTO);
		// Creation order fixes each feature's index in getEStructuralFeatures(), which the getters
		// above rely on.
		createEAttribute(projectDtoEClass, PROJECT_DTO__ITEM_ID);
		createEAttribute(projectDtoEClass, PROJECT_DTO__LABEL);
		createEAttribute(projectDtoEClass, PROJECT_DTO__URL);
		createEAttribute(projectDtoEClass, PROJECT_DTO__ID);
		createEAttribute(projectDtoEClass, PROJECT_DTO__MY_PROJECT);

		projectConfigurationDtoEClass = createEClass(PROJECT_CONFIGURATION_DTO);
		createEReference(projectConfigurationDtoEClass, PROJECT_CONFIGURATION_DTO__CONFIGURATION);
		createEAttribute(projectConfigurationDtoEClass, PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents()
	{
		// Guard so the metadata is configured once. The package is frozen after the first run.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		ItemsPackage theItemsPackage = (ItemsPackage)EPackage.Registry.INSTANCE.getEPackage(ItemsPackage.eNS_URI);

		// Initialize classes and features
		initEClass(projectDtoEClass, ProjectDto.class, "ProjectDto", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each attribute is required (bounds 1..1), unsettable, and has a null default, so the
		// impl classes track "set" separately from the value.
		initEAttribute(getProjectDto_ItemId(), ecorePackage.getEString(), "itemId", null, 1, 1, ProjectDto.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProjectDto_Label(), ecorePackage.getEString(), "label", null, 1, 1, ProjectDto.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProjectDto_Url(), ecorePackage.getEString(), "url", null, 1, 1, ProjectDto.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProjectDto_Id(), ecorePackage.getEString(), "id", null, 1, 1, ProjectDto.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProjectDto_MyProject(), ecorePackage.getEBoolean(), "myProject", null, 1, 1, ProjectDto.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(projectConfigurationDtoEClass, ProjectConfigurationDto.class, "ProjectConfigurationDto", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Points at ResultDTO from ItemsPackage, not as containment, with proxy resolution on.
		// This is why getConfiguration resolves proxies. theItemsPackage comes from the registry,
		// so init must touch ItemsPackage.eINSTANCE first.
		initEReference(getProjectConfigurationDto_Configuration(), theItemsPackage.getResultDTO(), null, "configuration", null, 1, 1, ProjectConfigurationDto.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProjectConfigurationDto_SynchronizeTimeTracking(), ecorePackage.getEBoolean(), "synchronizeTimeTracking", null, 1, 1, ProjectConfigurationDto.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource(eNS_URI);

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
	}

	/**
	 * This adds the teamPackage <b>eAnnotations</b>
	 */
	protected void createTeamPackageAnnotations()
	{
		// Annotation source key; the entries that follow are key/value pairs.
		String source = "teamPackage";		
		addAnnotation
		  (this, 
		   source, 
		   new String[] 
		   {
			 "clientBasePackage", "com.ibm.team.qp.web",
			 "version", "0.1"
		   });
	}

} //DtosPackageImpl
