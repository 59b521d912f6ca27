/*
 * Builds and registers the EMF metamodel for the serviceability package. It defines two item
 * classes, Scenario and LoggingClassDetails, and gives each a handle class and two abstract facade
 * interfaces. init() is the entry point: it obtains the single package instance, builds its
 * classes and features with createPackageContents, and then wires supertypes, attribute types and
 * annotations with initializePackageContents. It then freezes the package and stores it in the
 * global EPackage registry under its namespace URI. The getters only return objects built during
 * that sequence, so they yield null or fail until init has run.
 */
package com.ibm.team.repository.service.internal.serviceability.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.serviceability.ILoggingClassDetails;
import com.ibm.team.repository.service.internal.serviceability.ILoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.IScenario;
import com.ibm.team.repository.service.internal.serviceability.IScenarioHandle;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.Scenario;
import com.ibm.team.repository.service.internal.serviceability.ScenarioHandle;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityFactory;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ServiceabilityPackageImpl extends EPackageImpl implements ServiceabilityPackage {
	/**
	 * These metaclass fields stay null until createPackageContents assigns them, and the EClass
	 * getters below return them as they are.
	 */
	private EClass scenarioEClass = null;
	private EClass scenarioHandleEClass = null;
	private EClass scenarioHandleFacadeEClass = null;
	private EClass scenarioFacadeEClass = null;
	private EClass loggingClassDetailsEClass = null;
	private EClass loggingClassDetailsHandleEClass = null;
	private EClass loggingClassDetailsHandleFacadeEClass = null;
	private EClass loggingClassDetailsFacadeEClass = null;

	/**
	 * Private, so instances come only through init; passes the namespace URI and the shared
	 * factory to EPackageImpl.
	 */
	private ServiceabilityPackageImpl() {
		super("com.ibm.team.serviceability", ServiceabilityFactory.eINSTANCE);
	}

	/**
	 * One static flag for the whole class, so any init call after the first takes the early
	 * registry lookup instead of rebuilding.
	 */
	private static boolean isInited = false;

	public static ServiceabilityPackage init() {
		if (isInited)
			return (ServiceabilityPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.serviceability");

		// Reuses an instance already registered under the URI if it is of this class, otherwise
		// makes a new one.
		ServiceabilityPackageImpl theServiceabilityPackage = (ServiceabilityPackageImpl) (EPackage.Registry.INSTANCE.get("com.ibm.team.serviceability") instanceof ServiceabilityPackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.serviceability")
				: new ServiceabilityPackageImpl());

		// Set before the contents are built, so an init call that arrives while building is under
		// way returns at once instead of starting a second build.
		isInited = true;

		// Touches the repository package so it is loaded before initializePackageContents looks it
		// up by URI to take SimpleItem and SimpleItemHandle as supertypes.
		RepositoryPackage.eINSTANCE.eClass();

		theServiceabilityPackage.createPackageContents();

		// Creation must come first: initialization reads features back by list position, and those
		// entries exist only after createPackageContents has run.
		theServiceabilityPackage.initializePackageContents();

		// Marks the finished metamodel as final before it is published in the registry.
		theServiceabilityPackage.freeze();

		EPackage.Registry.INSTANCE.put("com.ibm.team.serviceability", theServiceabilityPackage);
		return theServiceabilityPackage;
	}

	public EClass getScenario() {
		return scenarioEClass;
	}

	public EAttribute getScenario_ComponentName() {
		// Own features are held in creation order, so index 0 is the first feature created for
		// Scenario. Indices 1 to 4 in the getters below follow the same order; for example,
		// Description is index 3, the feature created with ID 20.
		return (EAttribute) scenarioEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getScenario_ProductName() {
		return (EAttribute) scenarioEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getScenario_Name() {
		return (EAttribute) scenarioEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getScenario_Description() {
		return (EAttribute) scenarioEClass.getEStructuralFeatures().get(3);
	}

	public EReference getScenario_LoggingDetails() {
		return (EReference) scenarioEClass.getEStructuralFeatures().get(4);
	}

	public EClass getScenarioHandle() {
		return scenarioHandleEClass;
	}

	public EClass getScenarioHandleFacade() {
		return scenarioHandleFacadeEClass;
	}

	public EClass getScenarioFacade() {
		return scenarioFacadeEClass;
	}

	public EClass getLoggingClassDetails() {
		return loggingClassDetailsEClass;
	}

	public EAttribute getLoggingClassDetails_ClassName() {
		// Index 0 is the only feature created for LoggingClassDetails, the one with ID 17.
		return (EAttribute) loggingClassDetailsEClass.getEStructuralFeatures().get(0);
	}

	public EClass getLoggingClassDetailsHandle() {
		return loggingClassDetailsHandleEClass;
	}

	public EClass getLoggingClassDetailsHandleFacade() {
		return loggingClassDetailsHandleFacadeEClass;
	}

	public EClass getLoggingClassDetailsFacade() {
		return loggingClassDetailsFacadeEClass;
	}

	public ServiceabilityFactory getServiceabilityFactory() {
		// Returns the factory handed to the superclass constructor, cast to its typed interface.
		return (ServiceabilityFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		// Guard makes the method run at most once per instance, so later calls leave the existing
		// metaclasses in place.
		if (isCreated)
			return;
		isCreated = true;

		// Class ids and feature ids (own features follow the inherited SimpleItem features)
		scenarioEClass = createEClass(0);
		createEAttribute(scenarioEClass, 17);
		createEAttribute(scenarioEClass, 18);
		createEAttribute(scenarioEClass, 19);
		createEAttribute(scenarioEClass, 20);
		createEReference(scenarioEClass, 21);

		// Handle and facade metaclasses get no features of their own; class IDs 0 to 7 are
		// assigned in declaration order.
		scenarioHandleEClass = createEClass(1);

		scenarioHandleFacadeEClass = createEClass(2);

		scenarioFacadeEClass = createEClass(3);

		loggingClassDetailsEClass = createEClass(4);
		createEAttribute(loggingClassDetailsEClass, 17);

		loggingClassDetailsHandleEClass = createEClass(5);

		loggingClassDetailsHandleFacadeEClass = createEClass(6);

		loggingClassDetailsFacadeEClass = createEClass(7);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		// Also runs only once, and relies on createPackageContents having filled the metaclass
		// fields; otherwise the supertype calls below hit null.
		if (isInitialized)
			return;
		isInitialized = true;

		setName("serviceability");
		setNsPrefix("serviceability");
		setNsURI("com.ibm.team.serviceability");

		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");

		// SimpleItem is added first among Scenario's supertypes, with its handle and facade after
		// it. LoggingClassDetails follows the same pattern, and each handle class extends
		// SimpleItemHandle plus its own handle facade.
		scenarioEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		scenarioEClass.getESuperTypes().add(this.getScenarioHandle());
		scenarioEClass.getESuperTypes().add(this.getScenarioFacade());
		scenarioHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		scenarioHandleEClass.getESuperTypes().add(this.getScenarioHandleFacade());
		loggingClassDetailsEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		loggingClassDetailsEClass.getESuperTypes().add(this.getLoggingClassDetailsHandle());
		loggingClassDetailsEClass.getESuperTypes().add(this.getLoggingClassDetailsFacade());
		loggingClassDetailsHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		loggingClassDetailsHandleEClass.getESuperTypes().add(this.getLoggingClassDetailsHandleFacade());

		initEClass(scenarioEClass, Scenario.class, "Scenario", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// componentName, productName and description are required single strings (1..1) that
		// default to "NONE", are unsettable and are not unique.
		initEAttribute(getScenario_ComponentName(), ecorePackage.getEString(), "componentName", "NONE",
				1, 1, Scenario.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getScenario_ProductName(), ecorePackage.getEString(), "productName", "NONE", 1, 1,
				Scenario.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Unlike the other three strings, name has no default literal and is flagged unique.
		initEAttribute(getScenario_Name(), ecorePackage.getEString(), "name", null, 1, 1,
				Scenario.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getScenario_Description(), ecorePackage.getEString(), "description", "NONE", 1,
				1, Scenario.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// loggingDetails targets the handle-facade type rather than LoggingClassDetails itself. It
		// holds any number of entries (0..-1, unbounded), is not a containment and resolves
		// proxies. It also allows duplicates and keeps no fixed order.
		initEReference(getScenario_LoggingDetails(), this.getLoggingClassDetailsHandleFacade(), null,
				"loggingDetails", null, 0, -1, Scenario.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(scenarioHandleEClass, ScenarioHandle.class, "ScenarioHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		// Facade metaclasses are abstract interfaces whose instance classes are the I-prefixed
		// interfaces, not generated classes.
		initEClass(scenarioHandleFacadeEClass, IScenarioHandle.class, "ScenarioHandleFacade", IS_ABSTRACT,
				IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(scenarioFacadeEClass, IScenario.class, "ScenarioFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(loggingClassDetailsEClass, LoggingClassDetails.class, "LoggingClassDetails", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// className is a required single string with no default, flagged unique.
		initEAttribute(getLoggingClassDetails_ClassName(), ecorePackage.getEString(), "className", null,
				1, 1, LoggingClassDetails.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(loggingClassDetailsHandleEClass, LoggingClassDetailsHandle.class, "LoggingClassDetailsHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(loggingClassDetailsHandleFacadeEClass, ILoggingClassDetailsHandle.class,
				"LoggingClassDetailsHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(loggingClassDetailsFacadeEClass, ILoggingClassDetails.class, "LoggingClassDetailsFacade",
				IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// Places the package in a resource under the same URI as its namespace.
		createResource("com.ibm.team.serviceability");

		createTeamPackageAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
		createTeamClassAnnotations();
	}

	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		// addAnnotation takes alternating key and value strings; here the package records its
		// client base package and the package of its query facades.
		addAnnotation(this, source, new String[] {
				"clientBasePackage",
				"com.ibm.team.repository.service.internal",
				"queryFacadePackage",
				"com.ibm.team.repository.service.internal.serviceability.query"

		});
	}

	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		// Marks componentName, productName, name and className as queryable, non-unique and
		// visible at facade level; description gets no such annotation.
		addAnnotation(getScenario_ComponentName(), source, new String[] {
				"unique",
				"false",
				"visibility",
				"facade"
		});
		addAnnotation(getScenario_ProductName(), source, new String[] {
				"unique",
				"false",
				"visibility",
				"facade"
		});
		addAnnotation(getScenario_Name(), source, new String[] {
				"unique",
				"false",
				"visibility",
				"facade"
		});
		addAnnotation(getLoggingClassDetails_ClassName(), source, new String[] {
				"unique",
				"false",
				"visibility",
				"facade"
		});
	}

	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		// dbStringSize picks a storage size per string: SHORT for the name-like attributes and
		// MEDIUM for description alone.
		addAnnotation(getScenario_ComponentName(), source, new String[] {
				"dbStringSize",
				"SHORT"
		});
		addAnnotation(getScenario_ProductName(), source, new String[] {
				"dbStringSize",
				"SHORT"
		});
		addAnnotation(getScenario_Name(), source, new String[] {
				"dbStringSize",
				"SHORT"
		});
		addAnnotation(getScenario_Description(), source, new String[] {
				"dbStringSize",
				"MEDIUM"
		});
		addAnnotation(getLoggingClassDetails_ClassName(), source, new String[] {
				"dbStringSize",
				"SHORT"
		});
	}

	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		// Ties each facade metaclass to the class it stands for by that class's name; only the
		// four facades get this annotation.
		addAnnotation(scenarioHandleFacadeEClass, source, new String[] {
				"facadeForClass",
				"ScenarioHandle"
		});
		addAnnotation(scenarioFacadeEClass, source, new String[] {
				"facadeForClass",
				"Scenario"
		});
		addAnnotation(loggingClassDetailsHandleFacadeEClass, source, new String[] {
				"facadeForClass",
				"LoggingClassDetailsHandle"
		});
		addAnnotation(loggingClassDetailsFacadeEClass, source, new String[] {
				"facadeForClass",
				"LoggingClassDetails"
		});
	}

}
