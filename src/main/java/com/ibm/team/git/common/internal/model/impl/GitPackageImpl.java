/*
 * Builds the EMF metamodel for the git descriptor types and registers it in the global package
 * registry. The types are repository, ref and commit descriptors, committer info and authorization
 * descriptors, plus their handle and facade classes. init() obtains the single package instance
 * and calls createPackageContents to allocate each class and its features under fixed IDs. It then
 * calls initializePackageContents to link supertypes, set feature types, bounds and defaults and
 * attach the annotation sets, and finally freezes the package and registers it. The feature
 * getters find features by their position in each class's local feature list, so they rely on the
 * creation order in createPackageContents.
 */
package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.AuthorizationDescriptor;
import com.ibm.team.git.common.internal.model.AuthorizationDescriptorHandle;
import com.ibm.team.git.common.internal.model.CommitterInfo;
import com.ibm.team.git.common.internal.model.GitCommitDescriptor;
import com.ibm.team.git.common.internal.model.GitCommitDescriptorHandle;
import com.ibm.team.git.common.internal.model.GitFactory;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.internal.model.GitRefDescriptor;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptor;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptorHandle;
import com.ibm.team.git.common.model.IAuthorizationDescriptor;
import com.ibm.team.git.common.model.IAuthorizationDescriptorHandle;
import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Holds one EClass field per modelled type; the constructor is private, so instances are made only
 * inside init(), which stores the instance in the registry under the package's namespace URI.
 */
public class GitPackageImpl extends EPackageImpl implements GitPackage {
	/**
	 * Each EClass field stays null until createPackageContents assigns it, so the class getters
	 * return null and the feature getters throw a NullPointerException if called before that step.
	 */
	private EClass gitRepositoryDescriptorEClass = null;
	private EClass gitRepositoryDescriptorHandleEClass = null;
	/**
	 * Handle-facade and facade classes get no features of their own; they act as supertypes and as
	 * the types that references point at.
	 */
	private EClass gitRepositoryDescriptorHandleFacadeEClass = null;
	private EClass gitRepositoryDescriptorFacadeEClass = null;
	private EClass gitRefDescriptorEClass = null;
	private EClass gitRefDescriptorFacadeEClass = null;
	private EClass gitCommitDescriptorEClass = null;
	private EClass gitCommitDescriptorHandleEClass = null;
	private EClass committerInfoEClass = null;
	private EClass authorizationDescriptorEClass = null;
	private EClass authorizationDescriptorHandleEClass = null;
	private EClass authorizationDescriptorHandleFacadeEClass = null;
	private EClass authorizationDescriptorFacadeEClass = null;

	/**
	 * Passes the namespace URI and the factory singleton to EPackageImpl; getGitFactory later
	 * returns that same factory, cast back to GitFactory.
	 */
	private GitPackageImpl() {
		super("com.ibm.team.git", GitFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by every caller of init(); once true it stays true, and later calls
	 * skip building entirely.
	 */
	private static boolean isInited = false;
	public static GitPackage init() {
		// Early-return path: hands back whatever the registry holds under the URI, which after a
		// finished init() is this package.
		if (isInited) return (GitPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.git");
		// Reuses an instance already stored under the URI when it is a GitPackageImpl; if the
		// registry holds nothing or some other kind of entry, such as a descriptor, a new instance
		// is made and built.
		GitPackageImpl theGitPackage = (GitPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.git") instanceof GitPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.git") : new GitPackageImpl());
		// Set before the build steps so that a nested call to init() made while those steps run
		// takes the early return instead of starting a second build.
		isInited = true;
		// Touching ProcessPackage.eINSTANCE makes that package initialize and register itself,
		// which is needed because initializePackageContents fetches it from the registry and casts
		// it; without this the lookup could return null.
		ProcessPackage.eINSTANCE.eClass();
		// Creation must precede initialization: initializePackageContents reads features through
		// the getters, which index into lists filled by createPackageContents.
		theGitPackage.createPackageContents();
		theGitPackage.initializePackageContents();
		// Freezing happens only after contents and all annotations are in place, since the frozen
		// metadata is not meant to change afterwards.
		theGitPackage.freeze();
		// Registration comes last, replacing any entry under the URI, so other code looking up the
		// package by URI gets the fully built instance.
		EPackage.Registry.INSTANCE.put("com.ibm.team.git", theGitPackage);
		return theGitPackage;
	}
	/**
	 * Class getters just return the field set in createPackageContents.
	 */
	public EClass getGitRepositoryDescriptor() {
		return gitRepositoryDescriptorEClass;
	}

	/**
	 * Feature getters read getEStructuralFeatures(), which lists only the features declared on
	 * this class, in creation order; Name was created first, so it is index 0 even though its
	 * feature ID is 17, and Url, created third, is index 2 with ID 19.
	 */
	public EAttribute getGitRepositoryDescriptor_Name() {
		return (EAttribute)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getGitRepositoryDescriptor_Description() {
		return (EAttribute)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getGitRepositoryDescriptor_Url() {
		return (EAttribute)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getGitRepositoryDescriptor_Key() {
		return (EAttribute)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Index 4 is the first createEReference call for this class; reordering the create calls
	 * without updating these indices makes the cast throw a ClassCastException or return the wrong
	 * feature.
	 */
	public EReference getGitRepositoryDescriptor_Owner() {
		return (EReference)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Index 5 is the second reference created, the many-valued containment list of ref descriptor
	 * facades.
	 */
	public EReference getGitRepositoryDescriptor_RefDescriptors() {
		return (EReference)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(5);
	}

	public EReference getGitRepositoryDescriptor_ConfigurationData() {
		return (EReference)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Attributes resume after the three references: SecretKey is the eighth feature created, so
	 * index 7 and feature ID 24.
	 */
	public EAttribute getGitRepositoryDescriptor_SecretKey() {
		return (EAttribute)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * OwnerPresent is the last feature of this class, index 8 and feature ID 25.
	 */
	public EAttribute getGitRepositoryDescriptor_OwnerPresent() {
		return (EAttribute)gitRepositoryDescriptorEClass.getEStructuralFeatures().get(8);
	}

	public EClass getGitRepositoryDescriptorHandle() {
		return gitRepositoryDescriptorHandleEClass;
	}

	public EClass getGitRepositoryDescriptorHandleFacade() {
		return gitRepositoryDescriptorHandleFacadeEClass;
	}

	public EClass getGitRepositoryDescriptorFacade() {
		return gitRepositoryDescriptorFacadeEClass;
	}

	public EClass getGitRefDescriptor() {
		return gitRefDescriptorEClass;
	}

	/**
	 * Ref descriptor features were created with IDs 1 to 5, so local indices 0 to 4 map to IDs one
	 * higher, for example RefId at index 1 has ID 2.
	 */
	public EAttribute getGitRefDescriptor_RefName() {
		return (EAttribute)gitRefDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getGitRefDescriptor_RefId() {
		return (EAttribute)gitRefDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getGitRefDescriptor_Description() {
		return (EAttribute)gitRefDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EReference getGitRefDescriptor_Owner() {
		return (EReference)gitRefDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EReference getGitRefDescriptor_Repository() {
		return (EReference)gitRefDescriptorEClass.getEStructuralFeatures().get(4);
	}

	public EClass getGitRefDescriptorFacade() {
		return gitRefDescriptorFacadeEClass;
	}

	public EClass getGitCommitDescriptor() {
		return gitCommitDescriptorEClass;
	}

	/**
	 * Unlike the other descriptors, this class declares its reference first, so Repository sits at
	 * index 0 and the six string attributes follow at indices 1 to 6.
	 */
	public EReference getGitCommitDescriptor_Repository() {
		return (EReference)gitCommitDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getGitCommitDescriptor_Sha1Id() {
		return (EAttribute)gitCommitDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getGitCommitDescriptor_Comment() {
		return (EAttribute)gitCommitDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getGitCommitDescriptor_CommitterName() {
		return (EAttribute)gitCommitDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getGitCommitDescriptor_CommitterEmail() {
		return (EAttribute)gitCommitDescriptorEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getGitCommitDescriptor_AuthorName() {
		return (EAttribute)gitCommitDescriptorEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getGitCommitDescriptor_AuthorEmail() {
		return (EAttribute)gitCommitDescriptorEClass.getEStructuralFeatures().get(6);
	}

	public EClass getGitCommitDescriptorHandle() {
		return gitCommitDescriptorHandleEClass;
	}

	public EClass getCommitterInfo() {
		return committerInfoEClass;
	}

	/**
	 * Name, Email and Contributor were created with IDs 1, 2 and 3 and read back at indices 0, 1
	 * and 2.
	 */
	public EAttribute getCommitterInfo_Name() {
		return (EAttribute)committerInfoEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getCommitterInfo_Email() {
		return (EAttribute)committerInfoEClass.getEStructuralFeatures().get(1);
	}

	public EReference getCommitterInfo_Contributor() {
		return (EReference)committerInfoEClass.getEStructuralFeatures().get(2);
	}

	public EClass getAuthorizationDescriptor() {
		return authorizationDescriptorEClass;
	}

	/**
	 * Attributes and references are interleaved here: Timeout index 0, Scope 1, Contributor 2,
	 * IsAdmin 3, so each getter's cast matches the kind created at that position.
	 */
	public EAttribute getAuthorizationDescriptor_Timeout() {
		return (EAttribute)authorizationDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getAuthorizationDescriptor_Scope() {
		return (EReference)authorizationDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EReference getAuthorizationDescriptor_Contributor() {
		return (EReference)authorizationDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getAuthorizationDescriptor_IsAdmin() {
		return (EAttribute)authorizationDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EClass getAuthorizationDescriptorHandle() {
		return authorizationDescriptorHandleEClass;
	}

	public EClass getAuthorizationDescriptorHandleFacade() {
		return authorizationDescriptorHandleFacadeEClass;
	}

	public EClass getAuthorizationDescriptorFacade() {
		return authorizationDescriptorFacadeEClass;
	}

	/**
	 * The cast holds because the constructor handed GitFactory.eINSTANCE to EPackageImpl as this
	 * package's factory.
	 */
	public GitFactory getGitFactory() {
		return (GitFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard, so a second call on the same package returns without creating duplicate
	 * classes or features.
	 */
	private boolean isCreated = false;
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// Classifier IDs run 0 to 12 in the order the classes are created here; for the item-based
		// classes feature IDs begin at 17, so the numbering continues after the features
		// contributed by inherited types.
		gitRepositoryDescriptorEClass = createEClass(0);
		createEAttribute(gitRepositoryDescriptorEClass, 17);
		createEAttribute(gitRepositoryDescriptorEClass, 18);
		createEAttribute(gitRepositoryDescriptorEClass, 19);
		createEAttribute(gitRepositoryDescriptorEClass, 20);
		createEReference(gitRepositoryDescriptorEClass, 21);
		createEReference(gitRepositoryDescriptorEClass, 22);
		createEReference(gitRepositoryDescriptorEClass, 23);
		createEAttribute(gitRepositoryDescriptorEClass, 24);
		createEAttribute(gitRepositoryDescriptorEClass, 25);

		// The handle and both facade classes for the repository descriptor take classifier IDs 1
		// to 3 and declare no features.
		gitRepositoryDescriptorHandleEClass = createEClass(1);

		gitRepositoryDescriptorHandleFacadeEClass = createEClass(2);

		gitRepositoryDescriptorFacadeEClass = createEClass(3);

		// Classifier ID 4; its features use IDs 1 to 5, a lower base than the item-based classes
		// because its only non-facade supertype is the Helper type set in
		// initializePackageContents.
		gitRefDescriptorEClass = createEClass(4);
		createEAttribute(gitRefDescriptorEClass, 1);
		createEAttribute(gitRefDescriptorEClass, 2);
		createEAttribute(gitRefDescriptorEClass, 3);
		createEReference(gitRefDescriptorEClass, 4);
		createEReference(gitRefDescriptorEClass, 5);

		gitRefDescriptorFacadeEClass = createEClass(5);

		// Classifier ID 6 with feature IDs 17 to 23, the first being the repository reference.
		gitCommitDescriptorEClass = createEClass(6);
		createEReference(gitCommitDescriptorEClass, 17);
		createEAttribute(gitCommitDescriptorEClass, 18);
		createEAttribute(gitCommitDescriptorEClass, 19);
		createEAttribute(gitCommitDescriptorEClass, 20);
		createEAttribute(gitCommitDescriptorEClass, 21);
		createEAttribute(gitCommitDescriptorEClass, 22);
		createEAttribute(gitCommitDescriptorEClass, 23);

		gitCommitDescriptorHandleEClass = createEClass(7);

		// Classifier ID 8, another Helper-based class, so its three features start at ID 1.
		committerInfoEClass = createEClass(8);
		createEAttribute(committerInfoEClass, 1);
		createEAttribute(committerInfoEClass, 2);
		createEReference(committerInfoEClass, 3);

		// Classifier ID 9 with feature IDs 17 to 20; its handle and facade classes follow as IDs
		// 10 to 12.
		authorizationDescriptorEClass = createEClass(9);
		createEAttribute(authorizationDescriptorEClass, 17);
		createEReference(authorizationDescriptorEClass, 18);
		createEReference(authorizationDescriptorEClass, 19);
		createEAttribute(authorizationDescriptorEClass, 20);

		authorizationDescriptorHandleEClass = createEClass(10);

		authorizationDescriptorHandleFacadeEClass = createEClass(11);

		authorizationDescriptorFacadeEClass = createEClass(12);
	}

	/**
	 * Per-instance guard matching isCreated; keeps supertypes and annotations from being added
	 * twice.
	 */
	private boolean isInitialized = false;
	/**
	 * Fills in everything createPackageContents left blank: names, supertypes, instance classes,
	 * feature types, bounds, defaults and flags, then the resource and annotations. It needs
	 * createPackageContents to have run first and needs the repository and process packages
	 * already in the registry.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		// The name and prefix are "git" and the namespace URI matches the key used by init() and
		// the constructor.
		setName("git");
		setNsPrefix("git");
		setNsURI("com.ibm.team.git");
		// The casts assume both packages are registered; if the repository package is missing, the
		// first getESuperTypes call below throws a NullPointerException.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
		ProcessPackage theProcessPackage = (ProcessPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.process");

		// A repository descriptor is a SimpleItem and also extends its own handle and facade
		// classes, so it can stand wherever either is expected.
		gitRepositoryDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		gitRepositoryDescriptorEClass.getESuperTypes().add(this.getGitRepositoryDescriptorHandle());
		gitRepositoryDescriptorEClass.getESuperTypes().add(this.getGitRepositoryDescriptorFacade());
		// The handle extends the shared SimpleItemHandle type and the handle facade, mirroring the
		// item/handle split of the descriptor itself.
		gitRepositoryDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		gitRepositoryDescriptorHandleEClass.getESuperTypes().add(this.getGitRepositoryDescriptorHandleFacade());
		// Ref descriptors extend Helper rather than SimpleItem, which fits their feature IDs
		// starting at 1 and their containment inside a repository descriptor.
		gitRefDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		gitRefDescriptorEClass.getESuperTypes().add(this.getGitRefDescriptorFacade());
		// The commit descriptor extends its handle but, unlike the repository and authorization
		// descriptors, has no facade supertype.
		gitCommitDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		gitCommitDescriptorEClass.getESuperTypes().add(this.getGitCommitDescriptorHandle());
		gitCommitDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		// Committer info has Helper as its only supertype and no handle or facade.
		committerInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		// Authorization descriptors follow the same item, handle and facade pattern as repository
		// descriptors.
		authorizationDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		authorizationDescriptorEClass.getESuperTypes().add(this.getAuthorizationDescriptorHandle());
		authorizationDescriptorEClass.getESuperTypes().add(this.getAuthorizationDescriptorFacade());
		authorizationDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		authorizationDescriptorHandleEClass.getESuperTypes().add(this.getAuthorizationDescriptorHandleFacade());

		// Concrete, non-interface class whose instance class is the internal
		// GitRepositoryDescriptor implementation type.
		initEClass(gitRepositoryDescriptorEClass, GitRepositoryDescriptor.class, "GitRepositoryDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Required single-valued string (bounds 1..1) with default literal "" and marked
		// unsettable, so an unset value can be told apart from one explicitly set.
		initEAttribute(getGitRepositoryDescriptor_Name(), ecorePackage.getEString(), "name", "", 1, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Optional (0..1) and, unlike its neighbours, not ordered.
		initEAttribute(getGitRepositoryDescriptor_Description(), ecorePackage.getEString(), "description", "", 0, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getGitRepositoryDescriptor_Url(), ecorePackage.getEString(), "url", "", 1, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Required string whose default literal is "key".
		initEAttribute(getGitRepositoryDescriptor_Key(), ecorePackage.getEString(), "key", "key", 1, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Required, non-containment reference to a process area handle facade, resolved through
		// proxies when read.
		initEReference(getGitRepositoryDescriptor_Owner(), theProcessPackage.getProcessAreaHandleFacade(), null, "owner", null, 1, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Upper bound -1 makes this an unbounded list; it is a containment (composite) reference
		// without proxy resolution, so contained ref descriptors live inside the repository
		// descriptor.
		initEReference(getGitRepositoryDescriptor_RefDescriptors(), this.getGitRefDescriptorFacade(), null, "refDescriptors", null, 0, -1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Optional containment of a single content facade.
		initEReference(getGitRepositoryDescriptor_ConfigurationData(), theRepositoryPackage.getContentFacade(), null, "configurationData", null, 0, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Optional string with no default literal, unlike the other string attributes that default
		// to "".
		initEAttribute(getGitRepositoryDescriptor_SecretKey(), ecorePackage.getEString(), "secretKey", null, 0, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Required boolean whose default literal is "true".
		initEAttribute(getGitRepositoryDescriptor_OwnerPresent(), ecorePackage.getEBoolean(), "ownerPresent", "true", 1, 1, GitRepositoryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(gitRepositoryDescriptorHandleEClass, GitRepositoryDescriptorHandle.class, "GitRepositoryDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Facade classes are abstract interfaces whose instance class is the public descriptor
		// interface rather than an internal implementation class.
		initEClass(gitRepositoryDescriptorHandleFacadeEClass, IGitRepositoryDescriptorHandle.class, "GitRepositoryDescriptorHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(gitRepositoryDescriptorFacadeEClass, IGitRepositoryDescriptor.class, "GitRepositoryDescriptorFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(gitRefDescriptorEClass, GitRefDescriptor.class, "GitRefDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Required string with default literal "ref".
		initEAttribute(getGitRefDescriptor_RefName(), ecorePackage.getEString(), "refName", "ref", 1, 1, GitRefDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRefDescriptor_RefId(), ecorePackage.getEString(), "refId", "", 1, 1, GitRefDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitRefDescriptor_Description(), ecorePackage.getEString(), "description", "", 0, 1, GitRefDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Required reference to a team area handle facade, unlike the repository owner, which
		// points at a process area; not ordered.
		initEReference(getGitRefDescriptor_Owner(), theProcessPackage.getTeamAreaHandleFacade(), null, "owner", null, 1, 1, GitRefDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// Points back to the owning repository through its handle facade rather than the
		// descriptor itself, with proxy resolution.
		initEReference(getGitRefDescriptor_Repository(), this.getGitRepositoryDescriptorHandleFacade(), null, "repository", null, 1, 1, GitRefDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(gitRefDescriptorFacadeEClass, IGitRefDescriptor.class, "GitRefDescriptorFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(gitCommitDescriptorEClass, GitCommitDescriptor.class, "GitCommitDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Required, non-ordered reference to the repository handle facade, as on ref descriptors.
		initEReference(getGitCommitDescriptor_Repository(), this.getGitRepositoryDescriptorHandleFacade(), null, "repository", null, 1, 1, GitCommitDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// This and the five attributes after it are required strings defaulting to "".
		initEAttribute(getGitCommitDescriptor_Sha1Id(), ecorePackage.getEString(), "sha1Id", "", 1, 1, GitCommitDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitCommitDescriptor_Comment(), ecorePackage.getEString(), "comment", "", 1, 1, GitCommitDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitCommitDescriptor_CommitterName(), ecorePackage.getEString(), "committerName", "", 1, 1, GitCommitDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitCommitDescriptor_CommitterEmail(), ecorePackage.getEString(), "committerEmail", "", 1, 1, GitCommitDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitCommitDescriptor_AuthorName(), ecorePackage.getEString(), "authorName", "", 1, 1, GitCommitDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGitCommitDescriptor_AuthorEmail(), ecorePackage.getEString(), "authorEmail", "", 1, 1, GitCommitDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(gitCommitDescriptorHandleEClass, GitCommitDescriptorHandle.class, "GitCommitDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(committerInfoEClass, CommitterInfo.class, "CommitterInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCommitterInfo_Name(), ecorePackage.getEString(), "name", "", 1, 1, CommitterInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCommitterInfo_Email(), ecorePackage.getEString(), "email", "", 1, 1, CommitterInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Required reference to a contributor handle facade from the repository package.
		initEReference(getCommitterInfo_Contributor(), theRepositoryPackage.getContributorHandleFacade(), null, "contributor", null, 1, 1, CommitterInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(authorizationDescriptorEClass, AuthorizationDescriptor.class, "AuthorizationDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Required long with default literal "-1".
		initEAttribute(getAuthorizationDescriptor_Timeout(), ecorePackage.getELong(), "timeout", "-1", 1, 1, AuthorizationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Scope is optional (0..1), unlike the required contributor reference that follows.
		initEReference(getAuthorizationDescriptor_Scope(), theProcessPackage.getProcessAreaHandleFacade(), null, "scope", null, 0, 1, AuthorizationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getAuthorizationDescriptor_Contributor(), theRepositoryPackage.getContributorHandleFacade(), null, "contributor", null, 1, 1, AuthorizationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Required boolean whose default literal is "false".
		initEAttribute(getAuthorizationDescriptor_IsAdmin(), ecorePackage.getEBoolean(), "isAdmin", "false", 1, 1, AuthorizationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(authorizationDescriptorHandleEClass, AuthorizationDescriptorHandle.class, "AuthorizationDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(authorizationDescriptorHandleFacadeEClass, IAuthorizationDescriptorHandle.class, "AuthorizationDescriptorHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(authorizationDescriptorFacadeEClass, IAuthorizationDescriptor.class, "AuthorizationDescriptorFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// The resource and annotations come after every feature is initialized, because the
		// annotation methods attach details to features obtained through the getters.
		createResource("com.ibm.team.git");
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
		createTeamReferenceAnnotations();
		createComAnnotations();
	}

	/**
	 * Package-level annotation; its details give a client base package, a client package suffix
	 * and dbMapQueryablePropertiesOnly set to false.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation
		  (this,
		   source,
		   new String[]{
			 "clientBasePackage", "com.ibm.team",
			 "clientPackageSuffix", "common.internal.model",
			 "dbMapQueryablePropertiesOnly", "false"
		   });
	}

	/**
	 * Detail arrays alternate key and value. Concrete classes get the persistence and visibility
	 * keys, and the facade classes get only facadeForClass.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation
		  (gitRepositoryDescriptorEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (gitRepositoryDescriptorHandleEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		// The facade annotation names, by class name, the class the facade stands in for.
		addAnnotation
		  (gitRepositoryDescriptorHandleFacadeEClass,
		   source,
		   new String[]{
			 "facadeForClass", "GitRepositoryDescriptorHandle"
		   });
		addAnnotation
		  (gitRepositoryDescriptorFacadeEClass,
		   source,
		   new String[]{
			 "facadeForClass", "GitRepositoryDescriptor"
		   });
		addAnnotation
		  (gitRefDescriptorEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (gitRefDescriptorFacadeEClass,
		   source,
		   new String[]{
			 "facadeForClass", "GitRefDescriptor"
		   });
		addAnnotation
		  (gitCommitDescriptorEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (gitCommitDescriptorHandleEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (committerInfoEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		// The authorization descriptor and its handle are the only classes here with
		// readAccessPolicy PUBLIC; the rest defer to the package's policy.
		addAnnotation
		  (authorizationDescriptorEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (authorizationDescriptorHandleEClass,
		   source,
		   new String[]{
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (authorizationDescriptorHandleFacadeEClass,
		   source,
		   new String[]{
			 "facadeForClass", "AuthorizationDescriptorHandle"
		   });
		addAnnotation
		  (authorizationDescriptorFacadeEClass,
		   source,
		   new String[]{
			 "facadeForClass", "AuthorizationDescriptor"
		   });
	}

	/**
	 * Marks features as queryable. The repository description and secretKey, the authorization
	 * timeout and scope carry no such annotation.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		addAnnotation
		  (getGitRepositoryDescriptor_Name(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		// Url and Key are flagged unique among the repository descriptor's queryable properties;
		// Name is not.
		addAnnotation
		  (getGitRepositoryDescriptor_Url(),
		   source,
		   new String[]{
			 "unique", "true",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_Key(),
		   source,
		   new String[]{
			 "unique", "true",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_Owner(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_RefDescriptors(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_ConfigurationData(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_OwnerPresent(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptor_RefName(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptor_RefId(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptor_Description(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptor_Owner(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptor_Repository(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitCommitDescriptor_Repository(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		// Sha1Id is the only commit descriptor property flagged unique.
		addAnnotation
		  (getGitCommitDescriptor_Sha1Id(),
		   source,
		   new String[]{
			 "unique", "true",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitCommitDescriptor_Comment(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitCommitDescriptor_CommitterName(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitCommitDescriptor_CommitterEmail(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitCommitDescriptor_AuthorName(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getGitCommitDescriptor_AuthorEmail(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		// For committer info the name is flagged unique while the email is not.
		addAnnotation
		  (getCommitterInfo_Name(),
		   source,
		   new String[]{
			 "unique", "true",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getCommitterInfo_Email(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getCommitterInfo_Contributor(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		// Of the authorization descriptor's features, only contributor and isAdmin are queryable.
		addAnnotation
		  (getAuthorizationDescriptor_Contributor(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getAuthorizationDescriptor_IsAdmin(),
		   source,
		   new String[]{
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
	}

	/**
	 * Storage hints for attributes: dbStringSize and minRetrievalProfile use SMALL, MEDIUM or
	 * LARGE, and none is marked as belonging to the handle or as an id.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		addAnnotation
		  (getGitRepositoryDescriptor_Name(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		// The repository description is the one attribute given LARGE for both string size and
		// retrieval profile.
		addAnnotation
		  (getGitRepositoryDescriptor_Description(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "LARGE",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// Url and Key both carry URLString set to true along with MEDIUM string size.
		addAnnotation
		  (getGitRepositoryDescriptor_Url(),
		   source,
		   new String[]{
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_Key(),
		   source,
		   new String[]{
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		// SecretKey has MEDIUM string size and, unlike Url and Key, a MEDIUM minimum retrieval
		// profile.
		addAnnotation
		  (getGitRepositoryDescriptor_SecretKey(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_OwnerPresent(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitRefDescriptor_RefName(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitRefDescriptor_RefId(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitRefDescriptor_Description(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitCommitDescriptor_Sha1Id(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitCommitDescriptor_Comment(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitCommitDescriptor_CommitterName(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitCommitDescriptor_CommitterEmail(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitCommitDescriptor_AuthorName(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getGitCommitDescriptor_AuthorEmail(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getCommitterInfo_Name(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getCommitterInfo_Email(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		// Timeout and isAdmin, a long and a boolean, still carry string-size hints set to SMALL.
		addAnnotation
		  (getAuthorizationDescriptor_Timeout(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
		addAnnotation
		  (getAuthorizationDescriptor_IsAdmin(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "SMALL"
		   });
	}

	/**
	 * All nine references declared in this package get the same teamReference details: not on the
	 * handle, no member reuse, no forced non-handle type, DEFAULT retrieval profile.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";
		addAnnotation
		  (getGitRepositoryDescriptor_Owner(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_RefDescriptors(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getGitRepositoryDescriptor_ConfigurationData(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptor_Owner(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getGitRefDescriptor_Repository(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getGitCommitDescriptor_Repository(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getCommitterInfo_Contributor(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getAuthorizationDescriptor_Scope(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getAuthorizationDescriptor_Contributor(),
		   source,
		   new String[]{
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });
	}

	/**
	 * Adds an empty-detail marker annotation to the two Helper-based classes, GitRefDescriptor and
	 * CommitterInfo.
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";
		addAnnotation
		  (gitRefDescriptorEClass,
		   source,
		   new String[] {

		   });
		addAnnotation
		  (committerInfoEClass,
		   source,
		   new String[] {

		   });
	}

}
