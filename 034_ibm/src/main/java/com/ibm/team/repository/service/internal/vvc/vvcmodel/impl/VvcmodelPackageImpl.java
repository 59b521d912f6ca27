/*
 * Builds and registers the EMF metadata for the vvcmodel package, whose namespace URI is
 * com.ibm.team.vvc: two concrete item classes, Configuration and Version, their handle classes,
 * two abstract facade interfaces and the ConfigurationType enum. The static init() is the entry
 * point. It reuses or constructs the single instance and makes sure the repository package it
 * builds on is ready. It then runs createPackageContents() to allocate the classes and features,
 * and initializePackageContents() to give them names, types, supertypes, bounds, literals and
 * annotations, before freezing and registering the package. The typed getters read back the
 * objects allocated in that sequence, so they only return usable values after it has run.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class VvcmodelPackageImpl extends EPackageImpl implements VvcmodelPackage {
    /**
     * Holds the Configuration class. It is null until createPackageContents() runs, and each
     * EClass or EEnum field in this group is filled there in the same way.
     */
    private EClass configurationEClass = null;

    private EClass configurationHandleEClass = null;

    private EClass configurationHandleFacadeEClass = null;

    private EClass configurationFacadeEClass = null;

    /**
     * Version is given class ID 4 and, unlike the handle and facade classes, gets its own features
     * when it is created.
     */
    private EClass versionEClass = null;

    private EClass versionHandleEClass = null;

    /**
     * The enum takes class ID 6, after the six EClasses, and receives its four literals in
     * initializePackageContents().
     */
    private EEnum configurationTypeEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 */
	private VvcmodelPackageImpl() {
		// Passes the namespace URI and the model factory to EPackageImpl. getVvcmodelFactory()
		// later hands that same factory back through getEFactoryInstance().
		super("com.ibm.team.vvc", VvcmodelFactory.eINSTANCE); //$NON-NLS-1$
	}

	/**
	 * Process-wide flag. Once it is set, later init() calls skip construction and return whatever
	 * the global registry holds for com.ibm.team.vvc.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 * 
	 * <p>This method is used to initialize {@link VvcmodelPackage#eINSTANCE} when that field is accessed.
	 * Client code should always access that field, or use {@link #eINSTANCE}, to ensure that the package is registered and initialized properly.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static VvcmodelPackage init() {
		// Fast path for repeated calls. It uses getEPackage, which resolves a registry descriptor
		// into a package, rather than a plain map lookup.
		if (isInited) return (VvcmodelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.vvc"); //$NON-NLS-1$

		// Obtain or create and register package
		Object registeredVvcmodelPackage = EPackage.Registry.INSTANCE.get("com.ibm.team.vvc"); //$NON-NLS-1$
		// Registry.get may yield nothing, a descriptor, or an already built instance. Only an
		// instance of this class is reused; in the other cases a fresh package is constructed.
		VvcmodelPackageImpl theVvcmodelPackage = (VvcmodelPackageImpl)(registeredVvcmodelPackage instanceof VvcmodelPackageImpl ? registeredVvcmodelPackage : new VvcmodelPackageImpl());

		// The flag is raised before the contents are built, so a nested init() reached while
		// dependent packages load returns early instead of building a second time.
		isInited = true;

		// Initialize simple dependencies
		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theVvcmodelPackage.createPackageContents();

		// Initialize created meta-data
		theVvcmodelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theVvcmodelPackage.freeze();

  
		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.vvc", theVvcmodelPackage); //$NON-NLS-1$
		// The package is frozen and stored in the registry under com.ibm.team.vvc by now, so later
		// init() calls return this same object.
		return theVvcmodelPackage;
	}

	@Override
	public EClass getConfiguration() {
		return configurationEClass;
	}

	@Override
	public EAttribute getConfiguration_Id() {
		// Feature getters index the class's own feature list in the order createPackageContents()
		// added the features, so index 0 is the first create call on configurationEClass.
		// Reordering those calls without updating these indexes would return the wrong feature or
		// fail the cast.
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getConfiguration_Name() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getConfiguration_Description() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EReference getConfiguration_Parent() {
		// Index 3 is the fourth feature created, the one made with createEReference, which is why
		// this getter casts to EReference rather than EAttribute.
		return (EReference)configurationEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getConfiguration_CreationTime() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getConfiguration_Type() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getConfiguration_Archived() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getConfiguration_Dependents() {
		// Index 7 matches the second createEReference call on configurationEClass. Its upper bound
		// of -1 makes it the only many-valued Configuration feature.
		return (EReference)configurationEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getConfiguration_Context() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EClass getConfigurationHandle() {
		return configurationHandleEClass;
	}

	@Override
	public EClass getConfigurationHandleFacade() {
		return configurationHandleFacadeEClass;
	}

	@Override
	public EClass getConfigurationFacade() {
		return configurationFacadeEClass;
	}

	@Override
	public EClass getVersion() {
		return versionEClass;
	}

	@Override
	public EReference getVersion_Configuration() {
		// Version's list starts with its only reference, so index 0 casts to EReference and the
		// attributes follow at indexes 1 through 7.
		return (EReference)versionEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getVersion_Concept() {
		return (EAttribute)versionEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getVersion_Version() {
		return (EAttribute)versionEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getVersion_Storage() {
		return (EAttribute)versionEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getVersion_Current() {
		return (EAttribute)versionEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getVersion_Deleted() {
		return (EAttribute)versionEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getVersion_Unreferenced() {
		return (EAttribute)versionEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getVersion_CreationTime() {
		return (EAttribute)versionEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EClass getVersionHandle() {
		return versionHandleEClass;
	}

	@Override
	public EEnum getConfigurationType() {
		return configurationTypeEEnum;
	}

	@Override
	public VvcmodelFactory getVvcmodelFactory() {
		// Casts the factory passed to the constructor back to the model's own factory type.
		return (VvcmodelFactory)getEFactoryInstance();
	}

	/**
	 * Guard for createPackageContents(), separate from the static isInited flag because it belongs
	 * to this instance.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// The guard keeps the objects the getters hand out stable, because a second pass would
		// replace the fields with new EClass objects.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		configurationEClass = createEClass(0);
		// The second argument is a feature ID. IDs 17 through 25 go to Configuration's nine own
		// features in the same order as getter indexes 0 through 8, so ID 17 is index 0 (id) and
		// ID 25 is index 8 (context).
		createEAttribute(configurationEClass, 17);
		createEAttribute(configurationEClass, 18);
		createEAttribute(configurationEClass, 19);
		createEReference(configurationEClass, 20);
		createEAttribute(configurationEClass, 21);
		createEAttribute(configurationEClass, 22);
		createEAttribute(configurationEClass, 23);
		createEReference(configurationEClass, 24);
		createEAttribute(configurationEClass, 25);

		// The handle and facade classes declare no features of their own. They only serve as
		// supertypes and as reference targets.
		configurationHandleEClass = createEClass(1);

		configurationHandleFacadeEClass = createEClass(2);

		configurationFacadeEClass = createEClass(3);

		versionEClass = createEClass(4);
		// Version's feature IDs also start at 17 and run to 24. These eight features map to getter
		// indexes 0 through 7; the first is the reference and the rest are attributes.
		createEReference(versionEClass, 17);
		createEAttribute(versionEClass, 18);
		createEAttribute(versionEClass, 19);
		createEAttribute(versionEClass, 20);
		createEAttribute(versionEClass, 21);
		createEAttribute(versionEClass, 22);
		createEAttribute(versionEClass, 23);
		createEAttribute(versionEClass, 24);

		// VersionHandle is class ID 5 and, like the other handles, has no features of its own.
		versionHandleEClass = createEClass(5);

		// Create enums
		configurationTypeEEnum = createEEnum(6);
	}

	/**
	 * Guard for initializePackageContents(), checked independently of isCreated.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// Expects createPackageContents() to have run first, since every step below reads fields
		// it fills. init() keeps that order.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("vvcmodel"); //$NON-NLS-1$
		setNsPrefix("vvcmodel"); //$NON-NLS-1$
		// The namespace URI equals the key init() uses for the registry lookup and put.
		setNsURI("com.ibm.team.vvc"); //$NON-NLS-1$

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository"); //$NON-NLS-1$

		// Add supertypes to classes
		configurationEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		// Configuration extends the repository SimpleItem, its own handle and its facade. Because
		// ConfigurationHandle in turn extends ConfigurationHandleFacade, references typed by the
		// handle facade can point at a Configuration or a ConfigurationHandle.
		configurationEClass.getESuperTypes().add(this.getConfigurationHandle());
		configurationEClass.getESuperTypes().add(this.getConfigurationFacade());
		// Both handle classes extend SimpleItemHandle, but only the configuration handle also gets
		// a facade supertype.
		configurationHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		configurationHandleEClass.getESuperTypes().add(this.getConfigurationHandleFacade());
		versionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		versionEClass.getESuperTypes().add(this.getVersionHandle());
		versionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());

		// Initialize classes and features; add operations and parameters
		initEClass(configurationEClass, Configuration.class, "Configuration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// This is an optional single string (bounds 0..1) with no default. Every feature here is
		// unsettable, so EMF tracks whether it was explicitly set, separately from its value.
		initEAttribute(getConfiguration_Id(), ecorePackage.getEString(), "id", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getConfiguration_Name(), ecorePackage.getEString(), "name", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getConfiguration_Description(), ecorePackage.getEString(), "description", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Parent is an optional, non-containing reference to the handle facade type that resolves
		// proxies. A configuration therefore points at its parent without owning it.
		initEReference(getConfiguration_Parent(), this.getConfigurationHandleFacade(), null, "parent", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getConfiguration_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Type is required (lower bound 1) and typed by the ConfigurationType enum. That enum must
		// already exist, which createPackageContents() ensures.
		initEAttribute(getConfiguration_Type(), this.getConfigurationType(), "type", null, 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Archived is the only Configuration attribute given a default literal, false.
		initEAttribute(getConfiguration_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// An upper bound of -1 means unbounded, making dependents a list. Like parent, it does not
		// contain its targets.
		initEReference(getConfiguration_Dependents(), this.getConfigurationHandleFacade(), null, "dependents", null, 0, -1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Context takes the UUID data type from the repository package, just as creationTime takes
		// its Timestamp type.
		initEAttribute(getConfiguration_Context(), theRepositoryPackage.getUUID(), "context", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(configurationHandleEClass, ConfigurationHandle.class, "ConfigurationHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Both facade classes are abstract interfaces whose instance classes are the public
		// IConfigurationHandle and IConfiguration types rather than generated ones, so EMF does
		// not instantiate them.
		initEClass(configurationHandleFacadeEClass, IConfigurationHandle.class, "ConfigurationHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(configurationFacadeEClass, IConfiguration.class, "ConfigurationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(versionEClass, Version.class, "Version", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Unlike Configuration's references, a Version's configuration is mandatory (1..1).
		initEReference(getVersion_Configuration(), this.getConfigurationHandleFacade(), null, "configuration", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getVersion_Concept(), ecorePackage.getEString(), "concept", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getVersion_Version(), ecorePackage.getEString(), "version", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Storage is the only optional Version feature. Concept, version, current, deleted,
		// unreferenced and creationTime all have lower bound 1.
		initEAttribute(getVersion_Storage(), ecorePackage.getEString(), "storage", null, 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getVersion_Current(), ecorePackage.getEBoolean(), "current", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getVersion_Deleted(), ecorePackage.getEBoolean(), "deleted", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Unreferenced is the only Version attribute with a default literal, false.
		initEAttribute(getVersion_Unreferenced(), ecorePackage.getEBoolean(), "unreferenced", "false", 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getVersion_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(versionHandleEClass, VersionHandle.class, "VersionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Initialize enums and add enum literals
		initEEnum(configurationTypeEEnum, ConfigurationType.class, "ConfigurationType"); //$NON-NLS-1$
		addEEnumLiteral(configurationTypeEEnum, ConfigurationType.STREAM_LITERAL);
		addEEnumLiteral(configurationTypeEEnum, ConfigurationType.BASELINE_LITERAL);
		addEEnumLiteral(configurationTypeEEnum, ConfigurationType.CHANGE_SET_LITERAL);
		addEEnumLiteral(configurationTypeEEnum, ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL);

		// Create resource
		createResource("com.ibm.team.vvc"); //$NON-NLS-1$

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// teamClass
		createTeamClassAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		// Annotates the package object itself with a client base package name and a query facade
		// package name.
		String source = "teamPackage"; //$NON-NLS-1$
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.service.internal.vvc", //$NON-NLS-1$ //$NON-NLS-2$
			 "queryFacadePackage", "com.ibm.team.repository.service.vvc.query" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty"; //$NON-NLS-1$
		// Each annotation detail is a flat key/value array. Every queryableProperty entry sets
		// unique to false, and only some Configuration features also get visibility set to facade.
		addAnnotation
		  (getConfiguration_Id(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			 "visibility", "facade" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_Name(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			 "visibility", "facade" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_Parent(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			 "visibility", "facade" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_CreationTime(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			 "visibility", "facade" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_Type(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			 "visibility", "facade" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		// Archived and dependents get no visibility key, unlike the other annotated Configuration
		// features. Description gets no queryableProperty annotation at all.
		addAnnotation
		  (getConfiguration_Archived(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_Dependents(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_Context(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			 "visibility", "facade" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		// None of the Version features carries a visibility key.
		addAnnotation
		  (getVersion_Configuration(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Concept(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Version(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Storage(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Current(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Deleted(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Unreferenced(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_CreationTime(), 
		   source, 
		   new String[] {
			 "unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute"; //$NON-NLS-1$
		// Database string sizes cover only string attributes. For Configuration, id is MEDIUM,
		// name SHORT and description LONG; the three Version strings are all MEDIUM.
		addAnnotation
		  (getConfiguration_Id(), 
		   source, 
		   new String[] {
			 "dbStringSize", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_Name(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SHORT" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getConfiguration_Description(), 
		   source, 
		   new String[] {
			 "dbStringSize", "LONG" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Concept(), 
		   source, 
		   new String[] {
			 "dbStringSize", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Version(), 
		   source, 
		   new String[] {
			 "dbStringSize", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (getVersion_Storage(), 
		   source, 
		   new String[] {
			 "dbStringSize", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass"; //$NON-NLS-1$
		// Links each facade EClass to the name of the class it fronts, matching the supertype
		// links set in initializePackageContents().
		addAnnotation
		  (configurationHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ConfigurationHandle" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
		addAnnotation
		  (configurationFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "Configuration" //$NON-NLS-1$ //$NON-NLS-2$
		   });		
	}

} //VvcmodelPackageImpl
