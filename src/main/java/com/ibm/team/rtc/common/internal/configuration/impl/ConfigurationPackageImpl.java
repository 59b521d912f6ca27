package com.ibm.team.rtc.common.internal.configuration.impl;

import com.ibm.team.rtc.common.configuration.IComponentConfiguration;
import com.ibm.team.rtc.common.configuration.IConfiguration;
import com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration;
import com.ibm.team.rtc.common.internal.configuration.Configuration;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationFactory;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ConfigurationPackageImpl extends EPackageImpl implements ConfigurationPackage {
	private EClass componentConfigurationEClass = null;

	private EClass componentConfigurationFacadeEClass = null;

	private EClass configurationEClass = null;

    private EClass configurationFacadeEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b> for the package
	 * namespace URI.
	 * <p>Note: the package should be obtained via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage#eNS_URI
	 * @see #init()
	 */
	private ConfigurationPackageImpl() {
		// The constructor reads ConfigurationFactory.eINSTANCE, so building the package also
		// initializes the factory.
		super(eNS_URI, ConfigurationFactory.eINSTANCE);	
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, or returns the registered package once it has been initialized.
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static ConfigurationPackage init() {
		// After the first call, this returns the registry entry, not a new package.
		if (isInited) return (ConfigurationPackage)EPackage.Registry.INSTANCE.getEPackage(ConfigurationPackage.eNS_URI);

		// Obtain or create and register package
		ConfigurationPackageImpl theConfigurationPackage = (ConfigurationPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ConfigurationPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ConfigurationPackageImpl());

		// The flag is set before the contents are built, so a nested call to init does not build a
		// second package.
		isInited = true;

		// Create package meta-data objects
		theConfigurationPackage.createPackageContents();

		// Initialize created meta-data
		theConfigurationPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theConfigurationPackage.freeze();

  
		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(ConfigurationPackage.eNS_URI, theConfigurationPackage);
		return theConfigurationPackage;
	}

	public EClass getComponentConfiguration() {
		return componentConfigurationEClass;
	}

	public EAttribute getComponentConfiguration_ComponentId() {
		// The indexes follow the creation order in createPackageContents. Index 0 is componentId
		// and index 1 is configurations.
		return (EAttribute)componentConfigurationEClass.getEStructuralFeatures().get(0);
	}

	public EReference getComponentConfiguration_Configurations() {
		return (EReference)componentConfigurationEClass.getEStructuralFeatures().get(1);
	}

	public EClass getComponentConfigurationFacade() {
		return componentConfigurationFacadeEClass;
	}

	public EClass getConfiguration() {
		return configurationEClass;
	}

	public EAttribute getConfiguration_Name() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getConfiguration_Value() {
		return (EAttribute)configurationEClass.getEStructuralFeatures().get(1);
	}

    public EClass getConfigurationFacade() {
        return configurationFacadeEClass;
    }

	public ConfigurationFactory getConfigurationFactory() {
		return (ConfigurationFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// Without this guard, a second call would add duplicate classes and features.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		componentConfigurationEClass = createEClass(COMPONENT_CONFIGURATION);
		// Features are created in feature-id order. This keeps the get(0) and get(1) accessors in
		// line with the __COMPONENT_ID and __CONFIGURATIONS constants.
		createEAttribute(componentConfigurationEClass, COMPONENT_CONFIGURATION__COMPONENT_ID);
		createEReference(componentConfigurationEClass, COMPONENT_CONFIGURATION__CONFIGURATIONS);

		// Classes are created in classifier-id order 0 to 3, matching the constants that the
		// factory switch uses. Reordering these calls breaks create(EClass).
		componentConfigurationFacadeEClass = createEClass(COMPONENT_CONFIGURATION_FACADE);

		configurationEClass = createEClass(CONFIGURATION);
		createEAttribute(configurationEClass, CONFIGURATION__NAME);
		createEAttribute(configurationEClass, CONFIGURATION__VALUE);

		configurationFacadeEClass = createEClass(CONFIGURATION_FACADE);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// The guard keeps supertypes, features and annotations from being added twice on a
		// repeated call.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Initialize classes and features
		componentConfigurationEClass.getESuperTypes().add(this.getComponentConfigurationFacade());
		// The facade interfaces become supertypes. Model objects are then also instances of the
		// public IComponentConfiguration and IConfiguration types.
		configurationEClass.getESuperTypes().add(this.getConfigurationFacade());

		initEClass(componentConfigurationEClass, ComponentConfiguration.class, "ComponentConfiguration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A single-valued string with no default. It is unsettable, so an explicit null differs
		// from never set.
		initEAttribute(getComponentConfiguration_ComponentId(), ecorePackage.getEString(), "componentId", null, 1, 1, ComponentConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Unbounded (upper bound -1) and non-composite, so the list references configurations
		// without owning them. Its element type is the facade, and proxies are resolved on access.
		initEReference(getComponentConfiguration_Configurations(), this.getConfigurationFacade(), null, "configurations", null, 0, -1, ComponentConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Facades are abstract interfaces with no generated instance class, so the factory never
		// creates them.
		initEClass(componentConfigurationFacadeEClass, IComponentConfiguration.class, "ComponentConfigurationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(configurationEClass, Configuration.class, "Configuration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getConfiguration_Name(), ecorePackage.getEString(), "name", null, 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getConfiguration_Value(), ecorePackage.getEString(), "value", null, 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(configurationFacadeEClass, IConfiguration.class, "ConfigurationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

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
		// Package-level annotation under the "teamPackage" source, holding the client base package
		// and the model version.
		String source = "teamPackage";		
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.rtc.common.internal",
			 "version", "0.1"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		// Each facade class is tied to the name of its concrete class through the "facadeForClass"
		// key.
		String source = "teamClass";		
		addAnnotation
		  (componentConfigurationFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ComponentConfiguration"
		   });		
        addAnnotation
          (configurationFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "Configuration"
           });
	}

} //ConfigurationPackageImpl
