/*
 * Builds and registers the Ecore metadata for the compatibilitypack model: a URIMapping class with
 * uri, eTag and item features, plus its handle class. init runs a fixed sequence of create,
 * initialize, freeze and register, and a flag guards each phase so repeated calls do nothing. The
 * feature getters read features by list position, so they depend on the creation order. The
 * repository package's Auditable types supply the supertypes, and the annotations added at the end
 * carry access, query and storage hints as alternating key and value strings.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackFactory;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class CompatibilitypackPackageImpl extends EPackageImpl implements CompatibilitypackPackage {
	
	private EClass uriMappingEClass = null;
	private EClass uriMappingHandleEClass = null;
	
	private CompatibilitypackPackageImpl() {
		super("com.ibm.team.compatibilitypack", CompatibilitypackFactory.eINSTANCE);
	}
	/**
	 * The flag is set before the contents are built, so a call to init made during the build
	 * returns the registry entry instead of building a second package.
	 */
	private static boolean isInited = false;
	
	public static CompatibilitypackPackage init() {
		if (isInited) return (CompatibilitypackPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.compatibilitypack");
		// A registered instance is reused only when it is this implementation; any other value is
		// replaced by the put below.
		CompatibilitypackPackageImpl theCompatibilitypackPackage = (CompatibilitypackPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.compatibilitypack") instanceof CompatibilitypackPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.compatibilitypack") : new CompatibilitypackPackageImpl());
		
		isInited = true;
		// Touches the repository package before initializePackageContents looks it up in the
		// registry for supertypes and the item type.
		RepositoryPackage.eINSTANCE.eClass();
		// The order matters: initialization reads the features created here by index, and the
		// package goes into the registry only after both phases and freeze.
		theCompatibilitypackPackage.createPackageContents();
		theCompatibilitypackPackage.initializePackageContents();
		theCompatibilitypackPackage.freeze();
		EPackage.Registry.INSTANCE.put("com.ibm.team.compatibilitypack", theCompatibilitypackPackage);
		return theCompatibilitypackPackage;
	}
	
	public EClass getURIMapping() {
		return uriMappingEClass;
	}
	
	/**
	 * Index 0 is valid only after createPackageContents, which adds uri first, eTag second and
	 * item third; reordering those calls would shift every getter.
	 */
	public EAttribute getURIMapping_Uri() {
		return (EAttribute)uriMappingEClass.getEStructuralFeatures().get(0);
	}
	
	public EAttribute getURIMapping_ETag() {
		return (EAttribute)uriMappingEClass.getEStructuralFeatures().get(1);
	}
	
	public EReference getURIMapping_Item() {
		return (EReference)uriMappingEClass.getEStructuralFeatures().get(2);
	}
	
	public EClass getURIMappingHandle() {
		return uriMappingHandleEClass;
	}
	
	public CompatibilitypackFactory getCompatibilitypackFactory() {
		return (CompatibilitypackFactory)getEFactoryInstance();
	}
	
	private boolean isCreated = false;
	
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		
		// The factory's create switches on classifier IDs 0 and 1, and URIMappingImpl's switches
		// match feature IDs 20 to 22 after offset correction.
		uriMappingEClass = createEClass(0);
		createEAttribute(uriMappingEClass, 20);
		createEAttribute(uriMappingEClass, 21);
		createEReference(uriMappingEClass, 22);
		
		uriMappingHandleEClass = createEClass(1);
	}
	private boolean isInitialized = false;
	
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		
		setName("compatibilitypack");
		setNsPrefix("compatibilitypack");
		setNsURI("com.ibm.team.compatibilitypack");
		
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
		
		uriMappingEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		uriMappingEClass.getESuperTypes().add(this.getURIMappingHandle());
		uriMappingHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		
		initEClass(uriMappingEClass, URIMapping.class, "URIMapping", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// uri is required (1..1) and eTag is optional (0..1). Both default to the empty string and
		// are unsettable, which is why URIMappingImpl keeps set flags for them.
		initEAttribute(getURIMapping_Uri(), ecorePackage.getEString(), "uri", "", 1, 1, URIMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getURIMapping_ETag(), ecorePackage.getEString(), "eTag", "", 0, 1, URIMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// item is a single, non-containment reference to ItemHandleFacade that resolves proxies,
		// so getItem resolves it lazily.
		initEReference(getURIMapping_Item(), theRepositoryPackage.getItemHandleFacade(), null, "item", null, 0, 1, URIMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		
		initEClass(uriMappingHandleEClass, URIMappingHandle.class, "URIMappingHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		
		createResource("com.ibm.team.compatibilitypack");
		
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
	}
	
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";		
		addAnnotation(this, source, new String[] {
			"clientBasePackage", "com.ibm.team.repository.service.compatibility.resolution.internal"
		});
	}
	
	protected void createTeamClassAnnotations() {
		String source = "teamClass";		
		addAnnotation(uriMappingEClass, source, new String[] {
			"readAccessPolicy", "PUBLIC"
		});
		addAnnotation(uriMappingHandleEClass, source, new String[] {
			"readAccessPolicy", "PUBLIC"
		});
	}
	
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";		
		// Only uri is marked unique for queries; eTag and item can be queried but may repeat.
		addAnnotation(getURIMapping_Uri(), source, new String[] {
			"unique", "true"
		});
		addAnnotation(getURIMapping_ETag(), source, new String[] {
			"unique", "false"
		});
		addAnnotation(getURIMapping_Item(), source, new String[] {
			"unique", "false"
		});
	}
	
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";		
		// uri is flagged as a URL string, and both strings use the SMALL database size.
		addAnnotation(getURIMapping_Uri(), source, new String[] {
			"URLString", "true", 
			"dbStringSize", "SMALL"
		});	
		addAnnotation(getURIMapping_ETag(), source, new String[] {
			"dbStringSize", "SMALL"
		});
	}
}
