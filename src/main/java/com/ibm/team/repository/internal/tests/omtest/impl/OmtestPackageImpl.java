/*
 * Builds and registers the Ecore metamodel for the omtest test model: ten classes, made up of five
 * item types each paired with a handle type, plus their features and annotations. init() obtains a
 * single package instance and makes sure the repository package is loaded. It then runs
 * createPackageContents, initializePackageContents and freeze in that order before registering the
 * package under its namespace URI. createPackageContents makes the bare classes and features that
 * the getters expose. initializePackageContents then names them, links super types to the
 * repository package's Auditable, SimpleItem and handle classes, sets types and bounds, and
 * attaches annotations. The feature getters read by position, so they depend on the order in which
 * features were created.
 */
package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContent;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle;
import com.ibm.team.repository.internal.tests.omtest.OmtestFactory;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class OmtestPackageImpl extends EPackageImpl implements OmtestPackage {
	/**
	 * The ten class fields stay null until createPackageContents runs; the getters below return
	 * them unchecked, so calling them earlier yields null and the feature getters would throw a
	 * NullPointerException.
	 */
	private EClass auditableOldType0EClass = null;
	private EClass auditableOldType0HandleEClass = null;
	private EClass auditableNewType0EClass = null;
	private EClass auditableNewType0HandleEClass = null;
	private EClass simpleOldType0EClass = null;
	private EClass simpleOldType0HandleEClass = null;
	private EClass simpleNewType0EClass = null;
	private EClass simpleNewType0HandleEClass = null;
	private EClass extractedContentEClass = null;
	private EClass extractedContentHandleEClass = null;
	
	/**
	 * Static, so it is shared by the whole class and lets init() build the package only once per
	 * class loader.
	 */
	private static boolean isInited = false;

	/**
	 * Per-instance guards that make the two build steps run at most once each, even when init()
	 * reuses a package found in the registry.
	 */
	private boolean isCreated = false;
	private boolean isInitialized = false;

	/**
	 * Constructs the package by associating it with the {@link OmtestFactory}
	 */
	private OmtestPackageImpl() {
		// The namespace URI here matches the one init() and the factory use for registry lookups;
		// the package is tied to OmtestFactory.eINSTANCE as its factory.
		super("com.ibm.team.repository.tests.omtest", OmtestFactory.eINSTANCE);
	}

	/**
	 * Creates, initializes and registers the package on first use; later calls return the registered package.
	 */
	public static OmtestPackage init() {
		// On any later call the package is read back from the registry by URI instead of being
		// rebuilt.
		if (isInited) {
			return (OmtestPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.tests.omtest");
		}
		
		// Reuses an OmtestPackageImpl already registered under the URI, otherwise constructs one;
		// a registry entry of any other type is ignored and overwritten by the put below.
		OmtestPackageImpl theOmtestPackage = (OmtestPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.omtest") instanceof OmtestPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.omtest") : new OmtestPackageImpl());
		// The flag is set before the contents are built, so any init() call made from here on
		// takes the early return rather than starting a second build.
		isInited = true;

		// Touching RepositoryPackage.eINSTANCE forces that package to be created before
		// initializePackageContents looks it up in the registry for the Auditable, SimpleItem and
		// handle super types, ContentFacade and UUID; without it that lookup could find nothing.
		RepositoryPackage.eINSTANCE.eClass();
		
		// The order is required: features must exist before initializePackageContents configures
		// them through the getters, and freeze comes only after the metamodel is complete.
		theOmtestPackage.createPackageContents();
		theOmtestPackage.initializePackageContents();
		theOmtestPackage.freeze();
		// Registration comes last, so the URI maps to a fully built, frozen package.
		EPackage.Registry.INSTANCE.put("com.ibm.team.repository.tests.omtest", theOmtestPackage);
		return theOmtestPackage;
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0 <em>Auditable Old Type0</em>}'.
	 */
	@Override
	public EClass getAuditableOldType0() {
		return auditableOldType0EClass;
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib1 <em>Attrib1</em>}'.
	 * 
	 * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib1()
	 */
	@Override
	public EAttribute getAuditableOldType0_Attrib1() {
		// Position 0 in the class's own feature list is the first createEAttribute call for this
		// class, not its feature ID 20; reordering those calls would silently swap attrib1 and
		// attrib2 here.
		return (EAttribute)auditableOldType0EClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib2 <em>Attrib2</em>}'.
	 * 
	 * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib2()
	 */
	@Override
	public EAttribute getAuditableOldType0_Attrib2() {
		return (EAttribute)auditableOldType0EClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle <em>Auditable Old Type0 Handle</em>}'.
	 */
	@Override
	public EClass getAuditableOldType0Handle() {
		return auditableOldType0HandleEClass;
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0 <em>Auditable New Type0</em>}'.
	 */
	@Override
	public EClass getAuditableNewType0() {
		return auditableNewType0EClass;
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getCombinedAttrib <em>Combined Attrib</em>}'.
	 * 
	 * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getCombinedAttrib()
	 */
	@Override
	public EAttribute getAuditableNewType0_CombinedAttrib() {
		return (EAttribute)auditableNewType0EClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getExtracted <em>Extracted</em>}'.
	 * 
	 * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getExtracted()
	 */
	@Override
	public EReference getAuditableNewType0_Extracted() {
		// Position 1 is the createEReference call, so this cast depends on the reference staying
		// second; swapping it with the attribute would make the cast fail.
		return (EReference)auditableNewType0EClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle <em>Auditable New Type0 Handle</em>}'.
	 */
	@Override
	public EClass getAuditableNewType0Handle() {
		return auditableNewType0HandleEClass;
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0 <em>Simple Old Type0</em>}'.
	 */
	@Override
	public EClass getSimpleOldType0() {
		return simpleOldType0EClass;
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0#getAttrib1 <em>Attrib1</em>}'.
	 */
	@Override
	public EAttribute getSimpleOldType0_Attrib1() {
		// SimpleOldType0 mirrors AuditableOldType0 with two string attributes at positions 0 and
		// 1, but its features were created with IDs 17 and 18.
		return (EAttribute)simpleOldType0EClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0#getAttrib2 <em>Attrib2</em>}'.
	 */
	@Override
	public EAttribute getSimpleOldType0_Attrib2() {
		return (EAttribute)simpleOldType0EClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle <em>Simple Old Type0 Handle</em>}'.
	 */
	@Override
	public EClass getSimpleOldType0Handle() {
		return simpleOldType0HandleEClass;
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0 <em>Simple New Type0</em>}'.
	 */
	@Override
	public EClass getSimpleNewType0() {
		return simpleNewType0EClass;
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0#getCombinedAttrib <em>Combined Attrib</em>}'.
	 */
	@Override
	public EAttribute getSimpleNewType0_CombinedAttrib() {
		return (EAttribute)simpleNewType0EClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle <em>Simple New Type0 Handle</em>}'.
	 */
	@Override
	public EClass getSimpleNewType0Handle() {
		return simpleNewType0HandleEClass;
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContent <em>Extracted Content</em>}'.
	 */
	@Override
	public EClass getExtractedContent() {
		return extractedContentEClass;
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContent#getTheContent <em>The Content</em>}'.
	 */
	@Override
	public EReference getExtractedContent_TheContent() {
		// Here the reference comes first and the attribute second, the reverse of
		// AuditableNewType0, matching the creation order in createPackageContents.
		return (EReference)extractedContentEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns meta-object for feature '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContent#getBackPointer <em>Back Pointer</em>}'.
	 */
	@Override
	public EAttribute getExtractedContent_BackPointer() {
		return (EAttribute)extractedContentEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns meta-object for class '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle <em>Extracted Content Handle</em>}'.
	 */
	@Override
	public EClass getExtractedContentHandle() {
		return extractedContentHandleEClass;
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 */
	@Override
	public OmtestFactory getOmtestFactory() {
		// The factory is the one given in the constructor, cast to the omtest interface.
		return (OmtestFactory)getEFactoryInstance();
	}

	/**
	 * Creates the meta-model objects for the package.
	 * This method is guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;

		// Create classes and their features
		auditableOldType0EClass = createEClass(0);
		// The second argument is the feature ID: 20 and 21 for classes that get the repository
		// Auditable super type, 17 and 18 for those that get SimpleItem; the getters do not use
		// these IDs but read local positions.
		createEAttribute(auditableOldType0EClass, 20);
		createEAttribute(auditableOldType0EClass, 21);

		// Classifier IDs 0 to 9 follow the cases in OmtestFactoryImpl.create, so renumbering one
		// side breaks instance creation.
		auditableOldType0HandleEClass = createEClass(1);

		auditableNewType0EClass = createEClass(2);
		createEAttribute(auditableNewType0EClass, 20);
		createEReference(auditableNewType0EClass, 21);

		// The handle classes get no features of their own here; whatever they carry comes from the
		// super types added in initializePackageContents.
		auditableNewType0HandleEClass = createEClass(3);

		simpleOldType0EClass = createEClass(4);
		// Simple types start their features at ID 17, the same ID SimpleNewType0Impl hard-codes
		// for combinedAttrib before correcting it with EOFFSET_CORRECTION.
		createEAttribute(simpleOldType0EClass, 17);
		createEAttribute(simpleOldType0EClass, 18);

		simpleOldType0HandleEClass = createEClass(5);

		simpleNewType0EClass = createEClass(6);
		createEAttribute(simpleNewType0EClass, 17);

		simpleNewType0HandleEClass = createEClass(7);

		extractedContentEClass = createEClass(8);
		createEReference(extractedContentEClass, 20);
		createEAttribute(extractedContentEClass, 21);

		extractedContentHandleEClass = createEClass(9);
	}

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;

		// Set package name prefix and namespace
		setName("omtest");
		// The namespace URI must equal the string init() and the factory use for registry lookups,
		// or those lookups miss.
		setNsPrefix("omtest");
		setNsURI("com.ibm.team.repository.tests.omtest");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add super types
		auditableOldType0EClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		// EMF lists inherited features in the order super types are added, so the repository base
		// class goes first and the class's own handle second; swapping them changes the feature
		// IDs that inherited features receive.
		auditableOldType0EClass.getESuperTypes().add(getAuditableOldType0Handle());
		auditableOldType0HandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		auditableNewType0EClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		auditableNewType0EClass.getESuperTypes().add(getAuditableNewType0Handle());
		auditableNewType0HandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		simpleOldType0EClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		simpleOldType0EClass.getESuperTypes().add(getSimpleOldType0Handle());
		simpleOldType0HandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		simpleNewType0EClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		simpleNewType0EClass.getESuperTypes().add(getSimpleNewType0Handle());
		simpleNewType0HandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		extractedContentEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		extractedContentEClass.getESuperTypes().add(getExtractedContentHandle());
		// Each handle class has only a repository handle as super type, so the item-to-handle link
		// is the only one between paired omtest classes.
		extractedContentHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());

		// Initialize classes and features; add operations and parameters
		initEClass(auditableOldType0EClass, AuditableOldType0.class, "AuditableOldType0", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each string attribute is required and single-valued (bounds 1 to 1), unsettable and
		// without default, which is why the Impl classes track a set flag and offer unset methods.
		initEAttribute(getAuditableOldType0_Attrib1(), ecorePackage.getEString(), "attrib1", null, 1, 1, AuditableOldType0.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAuditableOldType0_Attrib2(), ecorePackage.getEString(), "attrib2", null, 1, 1, AuditableOldType0.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(auditableOldType0HandleEClass, AuditableOldType0Handle.class, "AuditableOldType0Handle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(auditableNewType0EClass, AuditableNewType0.class, "AuditableNewType0", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAuditableNewType0_CombinedAttrib(), ecorePackage.getEString(), "combinedAttrib", null, 1, 1, AuditableNewType0.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// extracted points at the ExtractedContent handle type, not the full class, and is
		// optional (0 to 1), non-composite and proxy-resolving.
		initEReference(getAuditableNewType0_Extracted(), getExtractedContentHandle(), null, "extracted", null, 0, 1, AuditableNewType0.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(auditableNewType0HandleEClass, AuditableNewType0Handle.class, "AuditableNewType0Handle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(simpleOldType0EClass, SimpleOldType0.class, "SimpleOldType0", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getSimpleOldType0_Attrib1(), ecorePackage.getEString(), "attrib1", null, 1, 1, SimpleOldType0.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSimpleOldType0_Attrib2(), ecorePackage.getEString(), "attrib2", null, 1, 1, SimpleOldType0.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(simpleOldType0HandleEClass, SimpleOldType0Handle.class, "SimpleOldType0Handle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(simpleNewType0EClass, SimpleNewType0.class, "SimpleNewType0", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getSimpleNewType0_CombinedAttrib(), ecorePackage.getEString(), "combinedAttrib", null, 1, 1, SimpleNewType0.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(simpleNewType0HandleEClass, SimpleNewType0Handle.class, "SimpleNewType0Handle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(extractedContentEClass, ExtractedContent.class, "ExtractedContent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// theContent is the only composite reference here: the ContentFacade value is contained by
		// the ExtractedContent and proxies are not resolved; backPointer below is a required UUID
		// attribute.
		initEReference(getExtractedContent_TheContent(), theRepositoryPackage.getContentFacade(), null, "theContent", null, 0, 1, ExtractedContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getExtractedContent_BackPointer(), theRepositoryPackage.getUUID(), "backPointer", null, 1, 1, ExtractedContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(extractedContentHandleEClass, ExtractedContentHandle.class, "ExtractedContentHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("com.ibm.team.repository.tests.omtest");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 * 
	 */
	protected void createTeamPackageAnnotations() {
		// The details array holds alternating keys and values; this single pair marks the package
		// itself with its client base package.
		String source = "teamPackage";
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 * 
	 */
	protected void createTeamClassAnnotations() {
		// Every one of the ten classes, items and handles alike, gets the same PUBLIC read access
		// policy.
		String source = "teamClass";
		addAnnotation
		  (auditableOldType0EClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (auditableOldType0HandleEClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (auditableNewType0EClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (auditableNewType0HandleEClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (simpleOldType0EClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (simpleOldType0HandleEClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (simpleNewType0EClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (simpleNewType0HandleEClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (extractedContentEClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (extractedContentHandleEClass, 
		   source, 
		   new String[] {
			 "readAccessPolicy", "PUBLIC"
		   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 * 
	 */
	protected void createQueryablePropertyAnnotations() {
		// Seven features get this annotation, all of them attributes including the UUID
		// backPointer; the two references, extracted and theContent, get none.
		String source = "queryableProperty";
		addAnnotation
		  (getAuditableOldType0_Attrib1(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
		addAnnotation
		  (getAuditableOldType0_Attrib2(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
		addAnnotation
		  (getAuditableNewType0_CombinedAttrib(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
		addAnnotation
		  (getSimpleOldType0_Attrib1(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
		addAnnotation
		  (getSimpleOldType0_Attrib2(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
		addAnnotation
		  (getSimpleNewType0_CombinedAttrib(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
		addAnnotation
		  (getExtractedContent_BackPointer(), 
		   source, 
		   new String[] {
			 "unique", "false"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 * 
	 */
	protected void createTeamAttributeAnnotations() {
		// Only the six string attributes get a string size; backPointer, a UUID, is left out.
		String source = "teamAttribute";
		addAnnotation
		  (getAuditableOldType0_Attrib1(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });
		addAnnotation
		  (getAuditableOldType0_Attrib2(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });
		addAnnotation
		  (getAuditableNewType0_CombinedAttrib(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });
		addAnnotation
		  (getSimpleOldType0_Attrib1(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });
		addAnnotation
		  (getSimpleOldType0_Attrib2(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });
		addAnnotation
		  (getSimpleNewType0_CombinedAttrib(), 
		   source, 
		   new String[] {
			 "dbStringSize", "SMALL"
		   });
	}

} //OmtestPackageImpl
