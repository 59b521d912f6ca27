/*
 * Builds and registers the EMF metadata for four data-transfer classes: a repository descriptor, a
 * ref descriptor, a report of link and unlink failures, and a commit/work-item/message tuple.
 * init() is the entry point. It reuses the registered package or creates one, loads the process
 * package it depends on, and runs createPackageContents to allocate the classes and their features
 * by numeric id. It then runs initializePackageContents to name and type them, set bounds and
 * defaults, and attach annotations. Finally it freezes the package and stores it in the global
 * registry. The feature getters read features back by position, so their indices must match the
 * creation order.
 */
package com.ibm.team.git.common.internal.model.dto.impl;

import com.ibm.team.git.common.internal.model.dto.DtoFactory;
import com.ibm.team.git.common.internal.model.dto.DtoPackage;
import com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple;
import com.ibm.team.process.internal.common.ProcessPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage
{
	/**
	 * Null until createPackageContents runs; afterwards it holds class id 0, whose ten features
	 * occupy positions 0 to 9 in creation order.
	 */
	private EClass gitRepositoryDescriptorDTOEClass = null;

	/**
	 * Class id 1, with three attributes at positions 0 to 2 and one reference at position 3.
	 */
	private EClass gitRefDescriptorDTOEClass = null;

	/**
	 * Class id 2, holding only two references, at positions 0 and 1.
	 */
	private EClass workItemCommitLinksUpdateReportEClass = null;

	/**
	 * Class id 3, holding three string attributes at positions 0 to 2.
	 */
	private EClass workItemCommitMessageTupleEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 */
	private DtoPackageImpl()
	{
		// The same URI string is the registry key in init() and the nsURI set in
		// initializePackageContents, so all three must change together; the factory passed here is
		// what getDtoFactory later returns.
		super("com.ibm.team.git.model.dto", DtoFactory.eINSTANCE);
	}

	/**
	 * Private flag only for use by the {@link #init init()} method.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.
	 * Simple dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.
	 * @return The package for this model.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @see #freeze()
	 */
	public static DtoPackage init()
	{
		// On any later call no building happens; the package is fetched from the registry under
		// the URI that the end of this method stores it under.
		if (isInited) return (DtoPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.git.model.dto");

		// Obtain or create package
		DtoPackageImpl theDtoPackage = (DtoPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.git.model.dto") instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.git.model.dto") : new DtoPackageImpl());

		// The flag is set before the dependency and content steps, so a re-entrant call to init()
		// during that work takes the early return instead of building a second time.
		isInited = true;

		// Initialize simple dependencies
		ProcessPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theDtoPackage.createPackageContents();

		// Initialize created meta-data
		theDtoPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDtoPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.git.model.dto", theDtoPackage);
		// The returned package is frozen, so callers must treat its classes and features as
		// read-only.
		return theDtoPackage;
	}

	@Override
	public EClass getGitRepositoryDescriptorDTO()
	{
		// Returns null if createPackageContents has not yet run; init() guarantees it has.
		return gitRepositoryDescriptorDTOEClass;
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_Name()
	{
		// Index 0 matches the first createEAttribute call on this class. Every getter relies on
		// this positional match, and a mismatch yields the wrong feature or a ClassCastException.
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_Description()
	{
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_Url()
	{
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_Key()
	{
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getGitRepositoryDescriptorDTO_Owner()
	{
		// Position 4 was created with createEReference, which is why this getter casts to
		// EReference while its neighbours cast to EAttribute.
		return (EReference)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EReference getGitRepositoryDescriptorDTO_RefDescriptors()
	{
		// Position 5 is the second reference; its element type is the ref descriptor class set up
		// in initializePackageContents.
		return (EReference)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_ConfigurationData()
	{
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_Message()
	{
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_SecretKey()
	{
		// Position 8 holds the optional secretKey string attribute.
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EAttribute getGitRepositoryDescriptorDTO_OwnerPresent()
	{
		// Position 9 is the last feature of this class and the only boolean one.
		return (EAttribute)gitRepositoryDescriptorDTOEClass.getEStructuralFeatures().get(9);
	}

	@Override
	public EClass getGitRefDescriptorDTO()
	{
		return gitRefDescriptorDTOEClass;
	}

	@Override
	public EAttribute getGitRefDescriptorDTO_RefName()
	{
		// Positions for the ref descriptor class restart at 0 because each class numbers its own
		// features.
		return (EAttribute)gitRefDescriptorDTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getGitRefDescriptorDTO_RefId()
	{
		return (EAttribute)gitRefDescriptorDTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getGitRefDescriptorDTO_Description()
	{
		return (EAttribute)gitRefDescriptorDTOEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EReference getGitRefDescriptorDTO_Owner()
	{
		// Position 3 is the ref descriptor's only reference and is cast accordingly.
		return (EReference)gitRefDescriptorDTOEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EClass getWorkItemCommitLinksUpdateReport()
	{
		return workItemCommitLinksUpdateReportEClass;
	}

	@Override
	public EReference getWorkItemCommitLinksUpdateReport_LinkFailures()
	{
		// Both features of the report class are references, so both getters cast to EReference.
		return (EReference)workItemCommitLinksUpdateReportEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getWorkItemCommitLinksUpdateReport_UnlinkFailures()
	{
		return (EReference)workItemCommitLinksUpdateReportEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getWorkItemCommitMessageTuple()
	{
		return workItemCommitMessageTupleEClass;
	}

	@Override
	public EAttribute getWorkItemCommitMessageTuple_CommitSha1()
	{
		// The tuple class has only attributes, so positions 0 to 2 all cast to EAttribute.
		return (EAttribute)workItemCommitMessageTupleEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getWorkItemCommitMessageTuple_WiId()
	{
		return (EAttribute)workItemCommitMessageTupleEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getWorkItemCommitMessageTuple_Message()
	{
		return (EAttribute)workItemCommitMessageTupleEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public DtoFactory getDtoFactory()
	{
		// Casts the factory instance handed to the constructor back to its model-specific type.
		return (DtoFactory)getEFactoryInstance();
	}

	/**
	 * Private flag only for use by the {@link #createPackageContents createPackageContents()} method.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents()
	{
		// Calling this a second time on the same instance returns immediately, leaving the
		// existing classes untouched.
		if (isCreated) return;
		// The flag is set before any class is created.
		isCreated = true;

		// Create classes and their features
		gitRepositoryDescriptorDTOEClass = createEClass(0);
		// The second argument is the feature id; since calls run in id order, each id equals the
		// feature's position in the list that the getters index.
		createEAttribute(gitRepositoryDescriptorDTOEClass, 0);
		createEAttribute(gitRepositoryDescriptorDTOEClass, 1);
		createEAttribute(gitRepositoryDescriptorDTOEClass, 2);
		createEAttribute(gitRepositoryDescriptorDTOEClass, 3);
		// The references are interleaved at ids 4 and 5 between attributes, so an attribute added
		// or moved here shifts every later position and its getter.
		createEReference(gitRepositoryDescriptorDTOEClass, 4);
		createEReference(gitRepositoryDescriptorDTOEClass, 5);
		createEAttribute(gitRepositoryDescriptorDTOEClass, 6);
		createEAttribute(gitRepositoryDescriptorDTOEClass, 7);
		createEAttribute(gitRepositoryDescriptorDTOEClass, 8);
		createEAttribute(gitRepositoryDescriptorDTOEClass, 9);

		// Class ids run 0 to 3 in the order the classes are created here.
		gitRefDescriptorDTOEClass = createEClass(1);
		createEAttribute(gitRefDescriptorDTOEClass, 0);
		createEAttribute(gitRefDescriptorDTOEClass, 1);
		createEAttribute(gitRefDescriptorDTOEClass, 2);
		createEReference(gitRefDescriptorDTOEClass, 3);

		// This class receives only references, and no attributes.
		workItemCommitLinksUpdateReportEClass = createEClass(2);
		createEReference(workItemCommitLinksUpdateReportEClass, 0);
		createEReference(workItemCommitLinksUpdateReportEClass, 1);

		// This class is created last, yet initializePackageContents already uses it as the element
		// type of the report's references; that works only because all classes exist before any
		// are initialized.
		workItemCommitMessageTupleEClass = createEClass(3);
		createEAttribute(workItemCommitMessageTupleEClass, 0);
		createEAttribute(workItemCommitMessageTupleEClass, 1);
		createEAttribute(workItemCommitMessageTupleEClass, 2);
	}

	/**
	 * Private flag only for use by the {@link #initializePackageContents initializePackageContents()} method.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents()
	{
		// Same run-once guard as createPackageContents; it must run after that method, because the
		// getters it calls index features that method creates.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("dto");
		// Prefix used when the model is serialized.
		setNsPrefix("git_dto");
		// Must equal the constructor's URI and the registry key in init().
		setNsURI("com.ibm.team.git.model.dto");

		// Obtain other dependent packages
		ProcessPackage theProcessPackage = (ProcessPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.process");

		// Initialize classes and features
		initEClass(gitRepositoryDescriptorDTOEClass, GitRepositoryDescriptorDTO.class, "GitRepositoryDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The arguments give type String, name, default literal, bounds 1..1 (required,
		// single-valued) and unsettable. The attribute is not an ID. The same pattern repeats for
		// most string attributes below.
		initEAttribute(getGitRepositoryDescriptorDTO_Name(), ecorePackage.getEString(), "name", "", 1, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRepositoryDescriptorDTO_Description(), ecorePackage.getEString(), "description", "", 1, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRepositoryDescriptorDTO_Url(), ecorePackage.getEString(), "url", "", 1, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRepositoryDescriptorDTO_Key(), ecorePackage.getEString(), "key", "", 1, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Targets the process area facade from the dependent package. The null after the type
		// means no opposite reference, and bounds 0..1 make the owner optional. It is
		// non-composite, so the owner is not contained, and it resolves proxies.
		initEReference(getGitRepositoryDescriptorDTO_Owner(), theProcessPackage.getProcessAreaFacade(), null, "owner", null, 0, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// An upper bound of -1 means unbounded; the list holds ref descriptors without containing
		// them, because the reference is non-composite.
		initEReference(getGitRepositoryDescriptorDTO_RefDescriptors(), getGitRefDescriptorDTO(), null, "refDescriptors", null, 0, -1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRepositoryDescriptorDTO_ConfigurationData(), ecorePackage.getEString(), "configurationData", "", 1, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// A lower bound of 0 makes message optional, unlike the required name, description, url
		// and key.
		initEAttribute(getGitRepositoryDescriptorDTO_Message(), ecorePackage.getEString(), "message", "\"\"", 0, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// No default literal and bounds 0..1, so secretKey is optional and has no declared
		// default.
		initEAttribute(getGitRepositoryDescriptorDTO_SecretKey(), ecorePackage.getEString(), "secretKey", null, 0, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The only boolean feature; it is required (1..1) and has no default literal.
		initEAttribute(getGitRepositoryDescriptorDTO_OwnerPresent(), ecorePackage.getEBoolean(), "ownerPresent", null, 1, 1, GitRepositoryDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// The ref descriptor class is initialized with the same class flags as the repository
		// descriptor.
		initEClass(gitRefDescriptorDTOEClass, GitRefDescriptorDTO.class, "GitRefDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGitRefDescriptorDTO_RefName(), ecorePackage.getEString(), "refName", "", 1, 1, GitRefDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRefDescriptorDTO_RefId(), ecorePackage.getEString(), "refId", "", 1, 1, GitRefDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRefDescriptorDTO_Description(), ecorePackage.getEString(), "description", "", 1, 1, GitRefDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Unlike the repository owner, this owner targets the team area facade and is required
		// (1..1).
		initEReference(getGitRefDescriptorDTO_Owner(), theProcessPackage.getTeamAreaFacade(), null, "owner", null, 1, 1, GitRefDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// The report class has no attributes; its two features are lists of tuples.
		initEClass(workItemCommitLinksUpdateReportEClass, WorkItemCommitLinksUpdateReport.class, "WorkItemCommitLinksUpdateReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Unbounded and non-composite; the unlinkFailures reference below uses identical settings.
		initEReference(getWorkItemCommitLinksUpdateReport_LinkFailures(), getWorkItemCommitMessageTuple(), null, "linkFailures", null, 0, -1, WorkItemCommitLinksUpdateReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkItemCommitLinksUpdateReport_UnlinkFailures(), getWorkItemCommitMessageTuple(), null, "unlinkFailures", null, 0, -1, WorkItemCommitLinksUpdateReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// All three tuple attributes are required single strings with an empty default literal.
		initEClass(workItemCommitMessageTupleEClass, WorkItemCommitMessageTuple.class, "WorkItemCommitMessageTuple", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getWorkItemCommitMessageTuple_CommitSha1(), ecorePackage.getEString(), "commitSha1", "", 1, 1, WorkItemCommitMessageTuple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getWorkItemCommitMessageTuple_WiId(), ecorePackage.getEString(), "wiId", "", 1, 1, WorkItemCommitMessageTuple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// This message is required (1..1), whereas the repository descriptor's message is
		// optional.
		initEAttribute(getWorkItemCommitMessageTuple_Message(), ecorePackage.getEString(), "message", "", 1, 1, WorkItemCommitMessageTuple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource("com.ibm.team.git.model.dto");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations()
	{
		// The source string is the key under which these details are stored on the package.
		String source = "teamPackage";
		// The array holds alternating key and value entries, so its length must stay even.
		addAnnotation
		  (this,
		   source,
		   new String[]
		   {
			"clientBasePackage", "com.ibm.team.git.common.internal.model",
			"clientPackageSuffix", ""
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations()
	{
		String source = "teamClass";
		// All four classes receive identical details: not persisted to a database, no handle, no
		// state extensions, and a null indicies value.
		addAnnotation
		  (gitRepositoryDescriptorDTOEClass,
		   source,
		   new String[]
		   {
			"allowStateExtensions", "false",
			"dbPersistable", "false",
			"hasHandle", "false",
			"indicies", null,
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (gitRefDescriptorDTOEClass,
		   source,
		   new String[]
		   {
			"allowStateExtensions", "false",
			"dbPersistable", "false",
			"hasHandle", "false",
			"indicies", null,
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (workItemCommitLinksUpdateReportEClass,
		   source,
		   new String[]
		   {
			"allowStateExtensions", "false",
			"dbPersistable", "false",
			"hasHandle", "false",
			"indicies", null,
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (workItemCommitMessageTupleEClass,
		   source,
		   new String[]
		   {
			"allowStateExtensions", "false",
			"dbPersistable", "false",
			"hasHandle", "false",
			"indicies", null,
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations()
	{
		// Each attribute below is annotated as not part of a handle and not an ID, with its own
		// string size and retrieval profile.
		String source = "teamAttribute";
		// Name is annotated with the SMALL string size; description, url and key use MEDIUM.
		addAnnotation
		  (getGitRepositoryDescriptorDTO_Name(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getGitRepositoryDescriptorDTO_Description(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getGitRepositoryDescriptorDTO_Url(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getGitRepositoryDescriptorDTO_Key(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getGitRepositoryDescriptorDTO_ConfigurationData(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getGitRepositoryDescriptorDTO_Message(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		// secretKey is the only string attribute with a MEDIUM retrieval profile; the others use
		// LARGE.
		addAnnotation
		  (getGitRepositoryDescriptorDTO_SecretKey(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "MEDIUM"
		   });
		// The boolean attribute uses SMALL for both its string size and its retrieval profile.
		addAnnotation
		  (getGitRepositoryDescriptorDTO_OwnerPresent(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "SMALL"
		   });
		// refName uses SMALL like the repository name; refId and description below use MEDIUM.
		addAnnotation
		  (getGitRefDescriptorDTO_RefName(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getGitRefDescriptorDTO_RefId(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getGitRefDescriptorDTO_Description(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		// All three tuple attributes use SMALL string size and the LARGE retrieval profile.
		addAnnotation
		  (getWorkItemCommitMessageTuple_CommitSha1(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getWorkItemCommitMessageTuple_WiId(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getWorkItemCommitMessageTuple_Message(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 */
	protected void createTeamReferenceAnnotations()
	{
		// Each of the five references receives the same details, including forceNonHandleType true
		// and no member reuse.
		String source = "teamReference";
		// Runs after every reference was initialized, because these getters index features created
		// earlier.
		addAnnotation
		  (getGitRepositoryDescriptorDTO_Owner(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbReuseMembers", "false",
			"forceNonHandleType", "true",
			"minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptorDTO_RefDescriptors(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbReuseMembers", "false",
			"forceNonHandleType", "true",
			"minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptorDTO_Owner(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbReuseMembers", "false",
			"forceNonHandleType", "true",
			"minRetrievalProfile", "DEFAULT"
		   });
		// The two failure lists of the report are annotated the same way as the descriptor
		// references.
		addAnnotation
		  (getWorkItemCommitLinksUpdateReport_LinkFailures(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbReuseMembers", "false",
			"forceNonHandleType", "true",
			"minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getWorkItemCommitLinksUpdateReport_UnlinkFailures(),
		   source,
		   new String[]
		   {
			"belongsToHandle", "false",
			"dbReuseMembers", "false",
			"forceNonHandleType", "true",
			"minRetrievalProfile", "DEFAULT"
		   });
	}

} //DtoPackageImpl
