/*
 * Builds and registers the EMF metamodel for an application's migration status. init either reuses
 * the registered instance or creates one, makes sure the repository package is loaded, runs
 * createPackageContents and then initializePackageContents, freezes the package and registers it
 * under its namespace URI. createPackageContents makes the bare classes, attributes and enum, and
 * initializePackageContents links supertypes and fills in names, types, bounds, defaults, enum
 * literals and annotations. The typed getters return these class fields, or an attribute by its
 * position in its class's own feature list, so they only give results once createPackageContents
 * has run.
 */
package com.ibm.team.repository.migration.internal.applicationmigration.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.migration.IApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationFactory;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage;
import com.ibm.team.repository.migration.internal.applicationmigration.IApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The package of the application migration model: the status of an application's migration (a
 * simple item, with its handle and facades), the status DTO (a helper), and the migration states.
 */
public class ApplicationmigrationPackageImpl extends EPackageImpl implements ApplicationmigrationPackage {

	/**
	 * Holds the status class; like the fields below, it stays null until createPackageContents
	 * fills it in.
	 */
	private EClass applicationMigrationStatusEClass = null;

	private EClass applicationMigrationStatusHandleEClass = null;

	private EClass applicationMigrationStatusHandleFacadeEClass = null;

	private EClass applicationMigrationStatusFacadeEClass = null;

	private EClass migrationStatusDTOEClass = null;

	/**
	 * Holds the enum of states that the status's migrationState attribute takes its values from.
	 */
	private EEnum migrationStateEEnum = null;

	/**
	 * Creates the package and registers it by its namespace URI. Use {@link #init()}.
	 */
	private ApplicationmigrationPackageImpl() {
		super(eNS_URI, ApplicationmigrationFactory.eINSTANCE);
	}

	/**
	 * Set by the first init call. Later calls then skip all building and fetch the package from
	 * the registry instead.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers and initializes the package, or returns the registered one. The
	 * repository package is initialized first, since its classes are the supertypes here.
	 */
	public static ApplicationmigrationPackage init() {
		// Repeat calls, and calls made while another package is being initialized, land here and
		// get the registered instance.
		if (isInited) return (ApplicationmigrationPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);

		// Reuses an instance of this class already in the registry; anything else there, or
		// nothing, leads to a new one being constructed.
		ApplicationmigrationPackageImpl theApplicationmigrationPackage = (ApplicationmigrationPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ApplicationmigrationPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ApplicationmigrationPackageImpl());

		// Set before the contents are built, so an init call reached again while building returns
		// at the first check instead of building a second time.
		isInited = true;

		// Touching eINSTANCE loads and initializes the repository package, and registers it,
		// before this package's supertypes are looked up from the registry.
		RepositoryPackage.eINSTANCE.eClass();

		theApplicationmigrationPackage.createPackageContents();
		theApplicationmigrationPackage.initializePackageContents();
		// Freezing comes only after both build steps, because the build steps still change the
		// classes.
		theApplicationmigrationPackage.freeze();

		// Registers the finished package under its URI, in place of whatever entry was there
		// before.
		EPackage.Registry.INSTANCE.put(eNS_URI, theApplicationmigrationPackage);
		return theApplicationmigrationPackage;
	}

	@Override
	public EClass getApplicationMigrationStatus() {
		return applicationMigrationStatusEClass;
	}

	@Override
	public EAttribute getApplicationMigrationStatus_ApplicationId() {
		// Index 0 is the first attribute that createPackageContents adds to the status class. The
		// indices 0 to 4 in these getters follow the order of those createEAttribute calls, so
		// adding or reordering an attribute there means changing these indices as well.
		return (EAttribute) applicationMigrationStatusEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getApplicationMigrationStatus_ApplicationName() {
		return (EAttribute) applicationMigrationStatusEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getApplicationMigrationStatus_MigrationState() {
		return (EAttribute) applicationMigrationStatusEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getApplicationMigrationStatus_Errors() {
		return (EAttribute) applicationMigrationStatusEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getApplicationMigrationStatus_StartTime() {
		return (EAttribute) applicationMigrationStatusEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getApplicationMigrationStatusHandle() {
		return applicationMigrationStatusHandleEClass;
	}

	@Override
	public EClass getApplicationMigrationStatusHandleFacade() {
		return applicationMigrationStatusHandleFacadeEClass;
	}

	@Override
	public EClass getApplicationMigrationStatusFacade() {
		return applicationMigrationStatusFacadeEClass;
	}

	@Override
	public EClass getMigrationStatusDTO() {
		return migrationStatusDTOEClass;
	}

	@Override
	public EAttribute getMigrationStatusDTO_ApplicationName() {
		// The DTO's indices 0 to 3 follow its own createEAttribute calls in the same way; features
		// inherited from the helper class don't count in this local list.
		return (EAttribute) migrationStatusDTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMigrationStatusDTO_State() {
		return (EAttribute) migrationStatusDTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getMigrationStatusDTO_Errors() {
		return (EAttribute) migrationStatusDTOEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getMigrationStatusDTO_StartTime() {
		return (EAttribute) migrationStatusDTOEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EEnum getMigrationState() {
		return migrationStateEEnum;
	}

	@Override
	public ApplicationmigrationFactory getApplicationmigrationFactory() {
		return (ApplicationmigrationFactory) getEFactoryInstance();
	}

	/**
	 * Guards createPackageContents, so that a second call can't replace the classes the getters
	 * already handed out.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the classes and features; only the first call does anything. The feature ids of a
	 * class follow those it inherits: 17 on for the status (after the simple item's), 1 on for
	 * the DTO (after the helper's).
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// The order of the attributes made below fixes their positions in each class's feature
		// list, and the getters above read the attributes by those positions.
		applicationMigrationStatusEClass = createEClass(APPLICATION_MIGRATION_STATUS);
		createEAttribute(applicationMigrationStatusEClass, APPLICATION_MIGRATION_STATUS__APPLICATION_ID);
		createEAttribute(applicationMigrationStatusEClass, APPLICATION_MIGRATION_STATUS__APPLICATION_NAME);
		createEAttribute(applicationMigrationStatusEClass, APPLICATION_MIGRATION_STATUS__MIGRATION_STATE);
		createEAttribute(applicationMigrationStatusEClass, APPLICATION_MIGRATION_STATUS__ERRORS);
		createEAttribute(applicationMigrationStatusEClass, APPLICATION_MIGRATION_STATUS__START_TIME);

		// The handle and both facades get no attributes of their own; what they have comes from
		// the supertypes that initializePackageContents gives them.
		applicationMigrationStatusHandleEClass = createEClass(APPLICATION_MIGRATION_STATUS_HANDLE);

		applicationMigrationStatusHandleFacadeEClass = createEClass(APPLICATION_MIGRATION_STATUS_HANDLE_FACADE);

		applicationMigrationStatusFacadeEClass = createEClass(APPLICATION_MIGRATION_STATUS_FACADE);

		migrationStatusDTOEClass = createEClass(MIGRATION_STATUS_DTO);
		createEAttribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__APPLICATION_NAME);
		createEAttribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__STATE);
		createEAttribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__ERRORS);
		createEAttribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__START_TIME);

		migrationStateEEnum = createEEnum(MIGRATION_STATE);
	}

	/**
	 * Guards initializePackageContents, so supertypes, literals and annotations are added only
	 * once.
	 */
	private boolean isInitialized = false;

	/**
	 * Completes the classes and features; only the first call does anything. The repository
	 * package must be registered already ({@link #init()} sees to it).
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// The repository package is fetched from the registry, so this lookup gives null unless
		// that package was registered first.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		// SimpleItem is added first, ahead of the status's own handle and facade, so its features
		// lead the status's inherited feature list.
		applicationMigrationStatusEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		applicationMigrationStatusEClass.getESuperTypes().add(this.getApplicationMigrationStatusHandle());
		applicationMigrationStatusEClass.getESuperTypes().add(this.getApplicationMigrationStatusFacade());
		applicationMigrationStatusHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		applicationMigrationStatusHandleEClass.getESuperTypes().add(this.getApplicationMigrationStatusHandleFacade());
		migrationStatusDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		initEClass(applicationMigrationStatusEClass, ApplicationMigrationStatus.class, "ApplicationMigrationStatus", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getApplicationMigrationStatus_ApplicationId(), ecorePackage.getEString(), "applicationId", null, 0, 1, ApplicationMigrationStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApplicationMigrationStatus_ApplicationName(), ecorePackage.getEString(), "applicationName", null, 0, 1, ApplicationMigrationStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// The default value is given by literal name, so it must match one of the literals added
		// to the enum below.
		initEAttribute(getApplicationMigrationStatus_MigrationState(), this.getMigrationState(), "migrationState", "ONLINE_MIGRATION_PENDING", 0, 1, ApplicationMigrationStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getApplicationMigrationStatus_Errors(), ecorePackage.getEString(), "errors", null, 0, 1, ApplicationMigrationStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Start time uses the repository package's timestamp type, and its default is a fixed
		// timestamp literal. Like the other attributes it has bounds 0 to 1 and is unsettable, so
		// "unset" can be told apart from the default.
		initEAttribute(getApplicationMigrationStatus_StartTime(), theRepositoryPackage.getTimestamp(), "startTime", "2000-01-01 12:00:00.000", 0, 1, ApplicationMigrationStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(applicationMigrationStatusHandleEClass, ApplicationMigrationStatusHandle.class, "ApplicationMigrationStatusHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// The facades are abstract interface classes. Their instance classes are the public
		// interfaces, and no implementation is generated for them.
		initEClass(applicationMigrationStatusHandleFacadeEClass, IApplicationMigrationStatusHandle.class, "ApplicationMigrationStatusHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(applicationMigrationStatusFacadeEClass, IApplicationMigrationStatus.class, "ApplicationMigrationStatusFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(migrationStatusDTOEClass, MigrationStatusDTO.class, "MigrationStatusDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getMigrationStatusDTO_ApplicationName(), ecorePackage.getEString(), "applicationName", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// In the DTO the state is a plain string, not the MigrationState enum that the status
		// class uses.
		initEAttribute(getMigrationStatusDTO_State(), ecorePackage.getEString(), "state", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getMigrationStatusDTO_Errors(), ecorePackage.getEString(), "errors", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getMigrationStatusDTO_StartTime(), theRepositoryPackage.getTimestamp(), "startTime", "2000-01-01 12:00:00.000", 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		// The literals are added in this order, and that order is the order the enum lists them
		// in.
		initEEnum(migrationStateEEnum, MigrationState.class, "MigrationState"); //$NON-NLS-1$
		addEEnumLiteral(migrationStateEEnum, MigrationState.ONLINE_MIGRATION_PENDING_LITERAL);
		addEEnumLiteral(migrationStateEEnum, MigrationState.ONLINE_MIGRATION_IN_PROGRESS_LITERAL);
		addEEnumLiteral(migrationStateEEnum, MigrationState.FINALIZATION_IN_PROGRESS_LITERAL);
		addEEnumLiteral(migrationStateEEnum, MigrationState.VERIFICATION_IN_PROGRESS_LITERAL);
		addEEnumLiteral(migrationStateEEnum, MigrationState.COMPLETED_SUCCESSFULLY_LITERAL);
		addEEnumLiteral(migrationStateEEnum, MigrationState.FAILED_LITERAL);

		// Creates a resource for the package under its namespace URI.
		createResource(eNS_URI);

		// The annotations come last, because they are attached to features that the calls above
		// have already created and named.
		createTeamPackageAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
	}

	/**
	 * The model's Java package is the client base package and the package name.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage"; //$NON-NLS-1$
		addAnnotation(this, source, new String[] {
			"clientBasePackage", "com.ibm.team.repository.migration.internal" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * The status's features that its query model offers.
	 */
	protected void createQueryablePropertyAnnotations() {
		// Four status attributes are marked queryable, each as non-unique; the errors attribute
		// and all of the DTO's attributes are left out of the query model.
		String source = "queryableProperty"; //$NON-NLS-1$
		addAnnotation(getApplicationMigrationStatus_ApplicationId(), source, new String[] {
			"unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getApplicationMigrationStatus_ApplicationName(), source, new String[] {
			"unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getApplicationMigrationStatus_MigrationState(), source, new String[] {
			"unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getApplicationMigrationStatus_StartTime(), source, new String[] {
			"unique", "false" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * The sizes of the status's text columns: the errors are a long text.
	 */
	protected void createTeamAttributeAnnotations() {
		// Only the string attributes of the status are given a column size: SMALL for the id and
		// the name, and LARGE for the errors.
		String source = "teamAttribute"; //$NON-NLS-1$
		addAnnotation(getApplicationMigrationStatus_ApplicationId(), source, new String[] {
			"dbStringSize", "SMALL" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getApplicationMigrationStatus_ApplicationName(), source, new String[] {
			"dbStringSize", "SMALL" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getApplicationMigrationStatus_Errors(), source, new String[] {
			"dbStringSize", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}
}
