/*
 * Builds and registers the EMF metadata for the discovery model: three classes (a service
 * contribution resource, its handle and a service description) and a two-literal Visibility enum.
 * Callers go through init(), which reuses or constructs the package instance, makes sure the
 * repository package is loaded, and then calls createPackageContents. After that it calls
 * initializePackageContents, freezes the package and stores it in the global registry. The feature
 * accessors find features by their position in each class's feature list, so they depend on the
 * order in which createPackageContents creates those features.
 */
package com.ibm.team.repository.internal.discovery.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.discovery.model.DiscoveryFactory;
import com.ibm.team.repository.internal.discovery.model.DiscoveryPackage;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResource;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResourceHandle;
import com.ibm.team.repository.internal.discovery.model.ServiceDescription;
import com.ibm.team.repository.internal.discovery.model.Visibility;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class DiscoveryPackageImpl extends EPackageImpl implements DiscoveryPackage {
	/**
	 * Holds null until createPackageContents runs, so this getter and every feature accessor give
	 * null or throw if called before the package is built.
	 */
	private EClass serviceContributionResourceEClass = null;

	private EClass serviceContributionResourceHandleEClass = null;

	private EClass serviceDescriptionEClass = null;

	private EEnum visibilityEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see #init()
	 */
	private DiscoveryPackageImpl() {
		// The namespace URI passed here is the same key that init uses for registry lookups and
		// that initializePackageContents sets as the nsURI.
		super("com.ibm.team.repository.discovery", DiscoveryFactory.eINSTANCE);
	}

	/**
	 * This flag is static, so only the first init call in a class loader builds the package; later
	 * calls just read the registry.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model. The repository package it depends on is initialized first.
	 * <p>Invocation of this method will not affect a package that has
	 * already been initialized.
	 * @return Package
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static DiscoveryPackage init() {
		// Once initialized, the package is taken from the registry rather than a field, so
		// whatever is registered under this URI is what callers get.
		if (isInited) return (DiscoveryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.discovery");

		// Obtain or create and register package
		DiscoveryPackageImpl theDiscoveryPackage = (DiscoveryPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.repository.discovery") instanceof DiscoveryPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.repository.discovery") : new DiscoveryPackageImpl());

		// The flag is set before the dependent package and the contents are built, so a nested
		// call to init during that work returns early instead of building a second copy.
		isInited = true;

		// Make sure the repository package is initialized
		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theDiscoveryPackage.createPackageContents();

		// Initialize created meta-data
		theDiscoveryPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDiscoveryPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.repository.discovery", theDiscoveryPackage);
		return theDiscoveryPackage;
	}

	public EClass getServiceContributionResource() {
		return serviceContributionResourceEClass;
	}

	/**
	 * Indexes 0 to 6 for this class follow the order of the createEAttribute and createEReference
	 * calls in createPackageContents, not the id arguments; reordering those calls silently
	 * changes what each accessor returns.
	 */
	public EAttribute getServiceContributionResource_AppName() {
		return (EAttribute)serviceContributionResourceEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getServiceContributionResource_AppId() {
		return (EAttribute)serviceContributionResourceEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getServiceContributionResource_Url() {
		return (EAttribute)serviceContributionResourceEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getServiceContributionResource_Etag() {
		return (EAttribute)serviceContributionResourceEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getServiceContributionResource_LastModified() {
		return (EAttribute)serviceContributionResourceEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getServiceContributionResource_External() {
		return (EAttribute)serviceContributionResourceEClass.getEStructuralFeatures().get(5);
	}

	public EReference getServiceContributionResource_Services() {
		return (EReference)serviceContributionResourceEClass.getEStructuralFeatures().get(6);
	}

	public EClass getServiceContributionResourceHandle() {
		return serviceContributionResourceHandleEClass;
	}

	public EClass getServiceDescription() {
		return serviceDescriptionEClass;
	}

	public EAttribute getServiceDescription_Type() {
		return (EAttribute)serviceDescriptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getServiceDescription_Content() {
		// Content is index 2 and Visibility is index 1 because the three attributes are created in
		// the order type, visibility, content, which matches the initEAttribute calls below.
		return (EAttribute)serviceDescriptionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getServiceDescription_Visibility() {
		return (EAttribute)serviceDescriptionEClass.getEStructuralFeatures().get(1);
	}

	public EEnum getVisibility() {
		return visibilityEEnum;
	}

	public DiscoveryFactory getDiscoveryFactory() {
		// Returns the factory handed to the superclass constructor, cast to the model's factory
		// type.
		return (DiscoveryFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard, separate from the static isInited, so a direct second call on the same
	 * object does nothing.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		serviceContributionResourceEClass = createEClass(0);
		// The second argument is the feature id EMF stores on the new attribute; each call also
		// appends the feature to the class, and that append order is what the accessors index.
		createEAttribute(serviceContributionResourceEClass, 17);
		createEAttribute(serviceContributionResourceEClass, 18);
		createEAttribute(serviceContributionResourceEClass, 19);
		createEAttribute(serviceContributionResourceEClass, 20);
		createEAttribute(serviceContributionResourceEClass, 21);
		createEAttribute(serviceContributionResourceEClass, 22);
		createEReference(serviceContributionResourceEClass, 23);

		// The handle class gets no features of its own; everything it has comes from its supertype
		// added during initialization.
		serviceContributionResourceHandleEClass = createEClass(1);

		serviceDescriptionEClass = createEClass(2);
		createEAttribute(serviceDescriptionEClass, 1);
		createEAttribute(serviceDescriptionEClass, 2);
		createEAttribute(serviceDescriptionEClass, 3);

		// Create enums
		visibilityEEnum = createEEnum(3);
	}

	/**
	 * Guards initialization separately from creation; this method assumes createPackageContents
	 * has already filled in the class and enum fields.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("discovery");
		setNsPrefix("discovery");
		setNsURI("com.ibm.team.repository.discovery");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		serviceContributionResourceEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		// The resource class gets two supertypes, the repository's simple item and this package's
		// handle class, so a resource instance is also usable as its handle type.
		serviceContributionResourceEClass.getESuperTypes().add(this.getServiceContributionResourceHandle());
		serviceContributionResourceHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		serviceDescriptionEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		// Initialize classes and features; add operations and parameters
		initEClass(serviceContributionResourceEClass, ServiceContributionResource.class, "ServiceContributionResource", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each attribute here is single-valued (bounds 0 and 1), has no default value, is
		// unsettable and changeable; the strings, date and boolean come from the core Ecore data
		// types.
		initEAttribute(getServiceContributionResource_AppName(), ecorePackage.getEString(), "appName", null, 0, 1, ServiceContributionResource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getServiceContributionResource_AppId(), ecorePackage.getEString(), "appId", null, 0, 1, ServiceContributionResource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getServiceContributionResource_Url(), ecorePackage.getEString(), "url", null, 0, 1, ServiceContributionResource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getServiceContributionResource_Etag(), ecorePackage.getEString(), "etag", null, 0, 1, ServiceContributionResource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getServiceContributionResource_LastModified(), ecorePackage.getEDate(), "lastModified", null, 0, 1, ServiceContributionResource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getServiceContributionResource_External(), ecorePackage.getEBoolean(), "external", null, 0, 1, ServiceContributionResource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// Upper bound -1 makes services unbounded; IS_COMPOSITE makes it a containment reference,
		// so the ServiceDescription objects are owned by their resource, and proxies are not
		// resolved.
		initEReference(getServiceContributionResource_Services(), this.getServiceDescription(), null, "services", null, 0, -1, ServiceContributionResource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(serviceContributionResourceHandleEClass, ServiceContributionResourceHandle.class, "ServiceContributionResourceHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(serviceDescriptionEClass, ServiceDescription.class, "ServiceDescription", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getServiceDescription_Type(), ecorePackage.getEString(), "type", null, 0, 1, ServiceDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// The type is the enum built in createPackageContents, which is why that method must run
		// before this one.
		initEAttribute(getServiceDescription_Visibility(), this.getVisibility(), "visibility", null, 0, 1, ServiceDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getServiceDescription_Content(), ecorePackage.getEString(), "content", null, 0, 1, ServiceDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(visibilityEEnum, Visibility.class, "Visibility");
		// Literals are added in this order, PRIVATE then PUBLIC, which fixes their order in the
		// enum's literal list.
		addEEnumLiteral(visibilityEEnum, Visibility.PRIVATE_LITERAL);
		addEEnumLiteral(visibilityEEnum, Visibility.PUBLIC_LITERAL);

		// Create resource
		createResource("com.ibm.team.repository.discovery");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// com.ibm.team.codegen.helperTypeMarker
		createComAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		// The details array alternates keys and values, so this package annotation carries three
		// entries: clientBasePackage, clientPackageSuffix and readAccessPolicy.
		String source = "teamPackage";				
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal",
			 "clientPackageSuffix", "model",
			 "readAccessPolicy", "PUBLIC"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		// Only the resource and its handle get this class annotation; ServiceDescription gets none
		// here and is marked separately in createComAnnotations.
		String source = "teamClass";				
		addAnnotation
		  (serviceContributionResourceEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "true",
			 "readAccessPolicy", "PUBLIC"
		   });	
		addAnnotation
		  (serviceContributionResourceHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "true",
			 "readAccessPolicy", "PUBLIC"
		   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 */
	protected void createQueryablePropertyAnnotations() {
		// appName, appId and url are marked unique; services and the description type are marked
		// queryable but not unique.
		String source = "queryableProperty";				
		addAnnotation
		  (getServiceContributionResource_AppName(), 
		   source, 
		   new String[] {
			 "unique", "true"
		   });	
		addAnnotation
		  (getServiceContributionResource_AppId(), 
		   source, 
		   new String[] {
			 "unique", "true"
		   });	
		addAnnotation
		  (getServiceContributionResource_Url(), 
		   source, 
		   new String[] {
			 "unique", "true"
		   });	
		// This annotation is on the services reference itself, so it applies to the contained
		// descriptions as a whole rather than to any single attribute.
		addAnnotation
		  (getServiceContributionResource_Services(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });	
		addAnnotation
		  (getServiceDescription_Type(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		// Each entry gives a size class for the string column: description content is LARGE,
		// appName and url are MEDIUM, and appId, etag and type are SMALL.
		String source = "teamAttribute";				
		addAnnotation
		  (getServiceContributionResource_AppName(), 
		   source, 
		   new String[] {
			 "dbStringSize", "MEDIUM"
		   });	
		addAnnotation
		  (getServiceContributionResource_AppId(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });	
		// Besides a size, url alone is flagged as a URL string.
		addAnnotation
		  (getServiceContributionResource_Url(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "dbStringSize", "MEDIUM"
		   });	
		addAnnotation
		  (getServiceContributionResource_Etag(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });	
		addAnnotation
		  (getServiceDescription_Type(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });	
		addAnnotation
		  (getServiceDescription_Content(), 
		   source, 
		   new String[] {
			 "dbStringSize", "LARGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
	 */
	protected void createComAnnotations() {
		// An empty details array makes this a bare marker on ServiceDescription, whose supertype
		// is the repository's helper class.
		String source = "com.ibm.team.codegen.helperTypeMarker";			
		addAnnotation
		  (serviceDescriptionEClass, 
		   source, 
		   new String[0]);
	}

} //DiscoveryPackageImpl
