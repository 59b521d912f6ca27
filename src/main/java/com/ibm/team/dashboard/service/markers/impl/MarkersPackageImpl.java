package com.ibm.team.dashboard.service.markers.impl;

import com.ibm.team.dashboard.service.markers.Marker;
import com.ibm.team.dashboard.service.markers.MarkerHandle;
import com.ibm.team.dashboard.service.markers.MarkersFactory;
import com.ibm.team.dashboard.service.markers.MarkersPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class MarkersPackageImpl extends EPackageImpl implements MarkersPackage {
	private EClass markerEClass = null;

	private EClass markerHandleEClass = null;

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
	private MarkersPackageImpl() {
		// This URI must stay identical to the registry key used in init, the nsURI set in
		// initializePackageContents, and the factory lookup.
		super("com.ibm.team.markers", MarkersFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.  Simple
	 * dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.  This method drives
	 * initialization for interdependent packages directly, in parallel
	 * with this package, itself.
	 * <p>Of this package and its interdependencies, all packages which
	 * have not yet been registered by their URI values are first created
	 * and registered.  The packages are then initialized in two steps:
	 * meta-model objects for all of the packages are created before any
	 * are initialized, since one package's meta-model objects may refer to
	 * those of another.
	 * <p>Invocation of this method will not affect any packages that have
	 * already been initialized.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static MarkersPackage init() {
		// After the first call, later calls return the registered package instead of building and
		// freezing a second one.
		if (isInited) return (MarkersPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.markers");

		// Obtain or create and register package
		MarkersPackageImpl theMarkersPackage = (MarkersPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.markers") instanceof MarkersPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.markers") : new MarkersPackageImpl());

		// The flag is set before dependencies are initialized, so a re-entrant call from an
		// interdependent package returns early instead of recursing.
		isInited = true;

		// Initialize simple dependencies
		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theMarkersPackage.createPackageContents();

		// Initialize created meta-data
		theMarkersPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theMarkersPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.markers", theMarkersPackage);
		return theMarkersPackage;
	}

	public EClass getMarker() {
		return markerEClass;
	}

	public EAttribute getMarker_Label() {
		// Indices 0 to 8 follow the order of the createEAttribute calls in createPackageContents,
		// so reordering those calls shifts what every getMarker_* getter returns.
		return (EAttribute)markerEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMarker_IconUri() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMarker_Uri() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMarker_Application() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getMarker_Data() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getMarker_Type() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getMarker_User() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getMarker_Project() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getMarker_Timestamp() {
		return (EAttribute)markerEClass.getEStructuralFeatures().get(8);
	}

	public EClass getMarkerHandle() {
		return markerHandleEClass;
	}

	public MarkersFactory getMarkersFactory() {
		return (MarkersFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// Because of this guard, metadata objects are created only once, even if both init and a
		// dependent package call this method.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		markerEClass = createEClass(0);
		// IDs 17 to 25 map in order to local feature indices 0 to 8. For example, 19 is uri at
		// index 2. They must stay consecutive and in step with the getters.
		createEAttribute(markerEClass, 17);
		createEAttribute(markerEClass, 18);
		createEAttribute(markerEClass, 19);
		createEAttribute(markerEClass, 20);
		createEAttribute(markerEClass, 21);
		createEAttribute(markerEClass, 22);
		createEAttribute(markerEClass, 23);
		createEAttribute(markerEClass, 24);
		createEAttribute(markerEClass, 25);

		// Class ID 1 is the ID that the factory's create switch maps to createMarkerHandle.
		markerHandleEClass = createEClass(1);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("markers");
		setNsPrefix("markers");
		// This value must match the registry key used in init, or lookups by URI miss this
		// package.
		setNsURI("com.ibm.team.markers");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		markerEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		// Supertypes are added here rather than in createPackageContents because the MarkerHandle
		// EClass and the repository classes must already exist. Marker extends both SimpleItem and
		// MarkerHandle.
		markerEClass.getESuperTypes().add(this.getMarkerHandle());
		markerHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());

		// Initialize classes, features, and operations; add parameters
		initEClass(markerEClass, Marker.class, "Marker", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every attribute is single-valued (0..1), unsettable, non-ID and has no default literal.
		initEAttribute(getMarker_Label(), ecorePackage.getEString(), "label", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarker_IconUri(), ecorePackage.getEString(), "iconUri", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarker_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarker_Application(), ecorePackage.getEString(), "application", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarker_Data(), ecorePackage.getEString(), "data", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarker_Type(), ecorePackage.getEString(), "type", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarker_User(), ecorePackage.getEString(), "user", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarker_Project(), ecorePackage.getEString(), "project", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Timestamp uses the repository package's Timestamp type, which is why init initializes
		// RepositoryPackage before this step.
		initEAttribute(getMarker_Timestamp(), theRepositoryPackage.getTimestamp(), "timestamp", null, 0, 1, Marker.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(markerHandleEClass, MarkerHandle.class, "MarkerHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("com.ibm.team.markers");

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
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";						
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.dashboard.service", 
			 "version", "0.1"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";						
		// The unique index spans uri and user, so a repeated uri is allowed only for a different
		// user. The handle class carries the same index string.
		addAnnotation
		  (markerEClass, 
		   source, 
		   new String[] {
			 "indices", "uniqueMarker:UNIQUE {uri,user}"
		   });
		addAnnotation
		  (markerHandleEClass, 
		   source, 
		   new String[] {
			 "indices", "uniqueMarker:UNIQUE {uri,user}"
		   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";						
		// Every attribute except data is marked queryable, so data has no accessor in
		// BaseMarkerQueryModel.
		addAnnotation
		  (getMarker_Label(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getMarker_IconUri(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getMarker_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getMarker_Application(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getMarker_Type(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getMarker_User(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getMarker_Project(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getMarker_Timestamp(), 
		   source, 
		   new String[] {
			 "unique", "false", 
			 "visibility", "DEFAULT"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";						
		// Timestamp gets no teamAttribute annotation, since it is not a string and no string size
		// applies.
		addAnnotation
		  (getMarker_Label(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", 
			 "dbStringSize", "SMALL"
		   });			
		// iconUri, uri, application and project are flagged as URL strings, while label, data,
		// type and user are not.
		addAnnotation
		  (getMarker_IconUri(), 
		   source, 
		   new String[] {
			 "URLString", "true", 
			 "belongsToHandle", "false", 
			 "dbStringSize", "MEDIUM"
		   });			
		addAnnotation
		  (getMarker_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true", 
			 "belongsToHandle", "false", 
			 "dbStringSize", "MEDIUM"
		   });			
		addAnnotation
		  (getMarker_Application(), 
		   source, 
		   new String[] {
			 "URLString", "true", 
			 "belongsToHandle", "false", 
			 "dbStringSize", "SMALL"
		   });			
		// data is the only LARGE string and is also left out of the queryable properties.
		addAnnotation
		  (getMarker_Data(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", 
			 "dbStringSize", "LARGE"
		   });			
		addAnnotation
		  (getMarker_Type(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", 
			 "dbStringSize", "SMALL"
		   });			
		addAnnotation
		  (getMarker_User(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false", 
			 "dbStringSize", "SMALL"
		   });			
		addAnnotation
		  (getMarker_Project(), 
		   source, 
		   new String[] {
			 "URLString", "true", 
			 "belongsToHandle", "false", 
			 "dbStringSize", "SMALL"
		   });
	}

} //MarkersPackageImpl
