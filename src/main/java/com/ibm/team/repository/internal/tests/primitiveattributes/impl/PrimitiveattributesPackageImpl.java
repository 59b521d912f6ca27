/*
 * Builds, fills in and registers the Ecore metadata for three model classes: an item with seven
 * primitive-typed attributes and one contained helper reference, its handle class, and the helper
 * class with one int attribute. init drives it: it gets or creates the single package instance,
 * then calls createPackageContents, which makes the empty classes and features and stores them in
 * the EClass fields, then calls initializePackageContents, which sets names, types, supertypes,
 * multiplicities and annotations, then freezes the package and puts it in the global registry.
 * Both phases must run in that order, because the second reads the fields the first fills. Every
 * feature getter finds its feature by its position in the class's feature list.
 */
package com.ibm.team.repository.internal.tests.primitiveattributes.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesFactory;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Holds the EClass objects that the getters hand out, so callers reach the metadata through this
 * instance and not through the registry.
 */
public class PrimitiveattributesPackageImpl extends EPackageImpl implements PrimitiveattributesPackage {
	/**
	 * All three stay null until createPackageContents runs, so the getters return null or throw
	 * before then.
	 */
	private EClass        primitiveItemEClass    = null;
	private EClass        primitiveItemHandleEClass = null;
	private EClass        primitiveHelperEClass  = null;
	
	private PrimitiveattributesPackageImpl()
	{
		// The namespace URI given here is the same string init uses as the registry key and that
		// initializePackageContents later sets again with setNsURI.
		super("com.ibm.team.repository.internal.tests.primitiveattributes", PrimitiveattributesFactory.eINSTANCE);
	}
	
	/**
	 * A static guard shared by every caller, so the build in init happens at most once per class
	 * loader.
	 */
	private static boolean isInited = false;
	
	public static PrimitiveattributesPackage init()
	{
		// On later calls the instance comes back through a registry lookup by namespace URI, not
		// from a field, so the result depends on the put at the end of the first call.
		if (isInited) return (PrimitiveattributesPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.internal.tests.primitiveattributes");
		
		// Reuses an instance of this class that is already in the registry under the URI, and only
		// constructs a new one otherwise, so init never makes two of them.
		PrimitiveattributesPackageImpl thePrimitiveattributesPackage = (PrimitiveattributesPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.repository.internal.tests.primitiveattributes") instanceof PrimitiveattributesPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.repository.internal.tests.primitiveattributes") : new PrimitiveattributesPackageImpl());
		// The flag is set before any building, so a second call to init takes the early return
		// even while the first call is still inside the steps below.
		isInited = true;
		
		// Calling eClass on RepositoryPackage.eINSTANCE makes that package load and register
		// first. initializePackageContents depends on this, since it fetches that package from the
		// registry by URI to find the supertypes.
		RepositoryPackage.eINSTANCE.eClass();

		// Creation must come before initialization: initializePackageContents reads
		// primitiveItemEClass and the other fields, and calls the feature getters, which index
		// into lists this step fills.
		thePrimitiveattributesPackage.createPackageContents();

		thePrimitiveattributesPackage.initializePackageContents();

		// Freezing happens only after both phases, so the package is complete when it is frozen.
		thePrimitiveattributesPackage.freeze();

		// Registering last means the early return at the top of init finds a fully built package.
		EPackage.Registry.INSTANCE.put("com.ibm.team.repository.internal.tests.primitiveattributes", thePrimitiveattributesPackage);		
		return thePrimitiveattributesPackage;
	}
	
	public EClass getPrimitiveItem()
	{
		return primitiveItemEClass;
	}
	
	/**
	 * Index 0 refers to the first createEAttribute call on primitiveItemEClass in
	 * createPackageContents. For example, intAttr is index 1 because it is the second call there.
	 * Reordering those calls without changing these indexes makes every getter return the wrong
	 * feature.
	 */
	public EAttribute getPrimitiveItem_BigDecimalAttr()
	{
		return (EAttribute)primitiveItemEClass.getEStructuralFeatures().get(0);
	}
	
	public EAttribute getPrimitiveItem_IntAttr()
	{
		return (EAttribute)primitiveItemEClass.getEStructuralFeatures().get(1);
	}
	
	public EAttribute getPrimitiveItem_IntObjectAttr()
	{
		return (EAttribute)primitiveItemEClass.getEStructuralFeatures().get(2);
	}
	
	public EAttribute getPrimitiveItem_LongAttr()
	{
		return (EAttribute)primitiveItemEClass.getEStructuralFeatures().get(3);
	}
	
	public EAttribute getPrimitiveItem_LongObjectAttr()
	{
		return (EAttribute)primitiveItemEClass.getEStructuralFeatures().get(4);
	}
	
	public EAttribute getPrimitiveItem_BoolAttr()
	{
		return (EAttribute)primitiveItemEClass.getEStructuralFeatures().get(5);
	}
	
	public EAttribute getPrimitiveItem_BoolObjectAttr()
	{
		return (EAttribute)primitiveItemEClass.getEStructuralFeatures().get(6);
	}
	
	/**
	 * Index 7 is the eighth and last feature created for the item, the only one made with
	 * createEReference. If the order shifts and a different feature lands here, the cast to
	 * EReference fails with a ClassCastException.
	 */
	public EReference getPrimitiveItem_Helper()
	{
		return (EReference)primitiveItemEClass.getEStructuralFeatures().get(7);
	}
	
	public EClass getPrimitiveItemHandle()
	{
		return primitiveItemHandleEClass;
	}

	public EClass getPrimitiveHelper()
	{
		return primitiveHelperEClass;
	}
	
	/**
	 * The helper class has exactly one feature of its own, so it sits at index 0 of its feature
	 * list.
	 */
	public EAttribute getPrimitiveHelper_OptionalIntAttr()
	{
		return (EAttribute)primitiveHelperEClass.getEStructuralFeatures().get(0);
	}
	
	public PrimitiveattributesFactory getPrimitiveattributesFactory()
	{
		// Returns the factory singleton that was passed to the superclass constructor, cast back
		// to its specific type.
		return (PrimitiveattributesFactory)getEFactoryInstance();
	}
	
	/**
	 * An instance guard, separate from the static isInited, so a repeat call does not add the
	 * features a second time.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// The numbers passed here are the class and feature IDs handed to EPackageImpl. The
		// features are created in the order that the getters' list indexes assume.
		primitiveItemEClass = createEClass(0);
		{
			// The item's feature IDs run from 17 to 24 in creation order, and each trailing
			// comment names the attribute that initializePackageContents later gives that slot.
			createEAttribute(primitiveItemEClass, 17); // bigDecimalAttr
			createEAttribute(primitiveItemEClass, 18); // intAttr
			createEAttribute(primitiveItemEClass, 19); // intObjectAttr
			createEAttribute(primitiveItemEClass, 20); // longAttr
			createEAttribute(primitiveItemEClass, 21); // longObjectAttr
			createEAttribute(primitiveItemEClass, 22); // boolAttr
			createEAttribute(primitiveItemEClass, 23); // boolObjectAttr
			createEReference(primitiveItemEClass, 24); // helper
		}
		
		// The handle class gets no features of its own here, only a supertype later.
		primitiveItemHandleEClass = createEClass(1);
		
		primitiveHelperEClass = createEClass(2);
		{
			// The helper's only feature takes ID 1.
			createEAttribute(primitiveHelperEClass, 1); // optionalIntAttr
		}
	}
	
	private boolean isInitialized = false;

	/**
	 * A guard like isCreated: a second call returns at once instead of adding supertypes and
	 * annotations again.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName("primitiveattributes");
		setNsPrefix("primitiveattributes");
		// Uses the same URI as the constructor, the registry key in init, and createResource
		// below.
		setNsURI("com.ibm.team.repository.internal.tests.primitiveattributes");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		primitiveItemEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		// The item has two supertypes: the repository's SimpleItem and this package's own handle
		// class. The handle EClass must already exist, which is why createPackageContents must run
		// first.
		primitiveItemEClass.getESuperTypes().add(getPrimitiveItemHandle());
		primitiveItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		primitiveHelperEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		// Initialize classes and features; add operations and parameters
		initEClass(primitiveItemEClass, PrimitiveItem.class, "PrimitiveItem", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every item attribute is declared 0..1, unsettable, changeable and non-derived, with a
		// null default literal. This means an item can tell an attribute it never set apart from
		// one set to the type's default value.
		initEAttribute(getPrimitiveItem_BigDecimalAttr(), ecorePackage.getEBigDecimal(), "bigDecimalAttr", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPrimitiveItem_IntAttr(), ecorePackage.getEInt(), "intAttr", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPrimitiveItem_IntObjectAttr(), ecorePackage.getEIntegerObject(), "intObjectAttr", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPrimitiveItem_LongAttr(), ecorePackage.getELong(), "longAttr", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPrimitiveItem_LongObjectAttr(), ecorePackage.getELongObject(), "longObjectAttr", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPrimitiveItem_BoolAttr(), ecorePackage.getEBoolean(), "boolAttr", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPrimitiveItem_BoolObjectAttr(), ecorePackage.getEBooleanObject(), "boolObjectAttr", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The helper reference has no opposite (the null third argument). It is 0..1 and
		// composite, so the item contains its helper, and it is set not to resolve proxies.
		initEReference(getPrimitiveItem_Helper(), getPrimitiveHelper(), null, "helper", null, 0, 1, PrimitiveItem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		
		initEClass(primitiveItemHandleEClass, PrimitiveItemHandle.class, "PrimitiveItemHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		
		initEClass(primitiveHelperEClass, PrimitiveHelper.class, "PrimitiveHelper", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Unlike the item attributes, optionalIntAttr has the default literal "1", so an unset
		// value reads as 1 and not 0.
		initEAttribute(getPrimitiveHelper_OptionalIntAttr(), ecorePackage.getEInt(), "optionalIntAttr", "1", 0, 1, PrimitiveHelper.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource("com.ibm.team.repository.internal.tests.primitiveattributes");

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
		// Each details array alternates key and value. Here the four pairs are attached to the
		// package itself under this source.
		String source = "teamPackage"; //$NON-NLS-1$			
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbMapQueryablePropertiesOnly", "true", //$NON-NLS-1$ //$NON-NLS-2$				
			 "readAccessPolicy", "PUBLIC", //$NON-NLS-1$ //$NON-NLS-2$				
			 "version", "0.1", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
	}	
	
	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass"; //$NON-NLS-1$			
		// The item and handle classes get identical teamClass details. The helper class gets none
		// under this source.
		addAnnotation
		  (primitiveItemEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$				
			 "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "indices", "", //$NON-NLS-1$ //$NON-NLS-2$				
			 "queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });	
		addAnnotation
		  (primitiveItemHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$				
			 "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "indices", "", //$NON-NLS-1$ //$NON-NLS-2$				
			 "queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
	}	
	
	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty"; //$NON-NLS-1$			
		// Each of the seven primitive attributes gets the same two entries: unique false and
		// visibility DEFAULT.
		addAnnotation
		  (getPrimitiveItem_BigDecimalAttr(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "visibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_IntAttr(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "visibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_IntObjectAttr(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "visibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_LongAttr(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "visibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_LongObjectAttr(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "visibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_BoolAttr(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "visibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_BoolObjectAttr(), 
		   source, 
		   new String[] {
			 "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "visibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		// The helper reference is marked unique true and, unlike the attributes, is given no
		// visibility entry.
		addAnnotation
		  (getPrimitiveItem_Helper(), 
		   source, 
		   new String[] {
			 "unique", "true", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		// The empty array still creates a queryableProperty annotation on optionalIntAttr, but
		// with no details.
		addAnnotation
		  (getPrimitiveHelper_OptionalIntAttr(), 
		   source, 
		   new String[] {
		   });		
	}	
	
	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute"; //$NON-NLS-1$			
		// Only the seven item attributes get teamAttribute details, all with the same four pairs.
		// The helper reference and the helper's attribute get none here.
		addAnnotation
		  (getPrimitiveItem_BigDecimalAttr(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$				
			 "id", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "minRetrievalProfile", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_IntAttr(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$				
			 "id", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "minRetrievalProfile", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_IntObjectAttr(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$				
			 "id", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "minRetrievalProfile", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_LongAttr(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$				
			 "id", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "minRetrievalProfile", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_LongObjectAttr(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$				
			 "id", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "minRetrievalProfile", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_BoolAttr(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$				
			 "id", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "minRetrievalProfile", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
		addAnnotation
		  (getPrimitiveItem_BoolObjectAttr(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$				
			 "id", "false", //$NON-NLS-1$ //$NON-NLS-2$				
			 "minRetrievalProfile", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$				
		   });		
	}	
	
	/**
	 * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
	 */
	protected void createComAnnotations() {
		// The helper class is marked by an annotation with this source and an empty details list.
		String source = "com.ibm.team.codegen.helperTypeMarker"; 				
		addAnnotation
		  (primitiveHelperEClass, 
		   source, 
		   new String[] {
		   });		
	}	
}
