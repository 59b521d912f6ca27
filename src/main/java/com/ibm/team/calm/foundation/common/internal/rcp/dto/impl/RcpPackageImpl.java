package com.ibm.team.calm.foundation.common.internal.rcp.dto.impl;

import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpFactory;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;
import com.ibm.team.process.internal.common.ProcessPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * ProcessPackage comes from an internal package, so access restriction warnings are suppressed.
 */
@SuppressWarnings("restriction")
public class RcpPackageImpl extends EPackageImpl implements RcpPackage {
	
	/**
	 * These stay null until createPackageContents runs, so the class getters return null before
	 * then.
	 */
	private EClass compactRenderingRepresentationEClass = null;
	private EClass compactRenderingRepresentationFacadeEClass = null;
	private EClass dtO_LocalProjectLinkEClass = null;
	private EClass dtO_LocalProjectLinkFacadeEClass = null;
	private EClass dtO_ResolutionErrorEClass = null;
	private EClass dtO_ResolutionErrorFacadeEClass = null;
	private EClass gcInfo_DTOEClass = null;
	private EClass oslcDialog_DTOEClass = null;
	
	/**
	 * Only init creates instances, so the package is built and registered through a single path.
	 */
	private RcpPackageImpl() {
		super("com.ibm.team.calm.foundation.rcp.dto", RcpFactory.eINSTANCE);
	}
	
	private static boolean isInited = false;
	
	public static RcpPackage init() {
		if (isInited) return (RcpPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.calm.foundation.rcp.dto");

		// An RcpPackageImpl already registered under this namespace URI is reused. Anything else
		// registered there, such as a descriptor, is ignored and a fresh instance is built.
		RcpPackageImpl theRcpPackage = (RcpPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.calm.foundation.rcp.dto") instanceof RcpPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.calm.foundation.rcp.dto") : new RcpPackageImpl());

		// The flag is set before the contents are built, so a re-entrant call to init while
		// dependent packages load returns the registry lookup instead of building a second copy.
		isInited = true;

		// Touching ProcessPackage.eINSTANCE forces that package to load and register, so the
		// registry lookup of "com.ibm.team.process" in initializePackageContents finds it. Without
		// it the lookup can return null and the localProjectArea reference setup fails.
		ProcessPackage.eINSTANCE.eClass();

		// Contents must be created before they are initialized, because initializePackageContents
		// reaches every feature by index through the getters.
		theRcpPackage.createPackageContents();

		theRcpPackage.initializePackageContents();

		// Freezing comes last, after initializePackageContents has added supertypes, features and
		// annotations.
		theRcpPackage.freeze();

		// The URI must stay identical to the one used in the lookups above and in setNsURI, or
		// init finds nothing on later calls.
		EPackage.Registry.INSTANCE.put("com.ibm.team.calm.foundation.rcp.dto", theRcpPackage);
		return theRcpPackage;
	}
	
	public EClass getCompactRenderingRepresentation() {
		return compactRenderingRepresentationEClass;
	}
	
	public EAttribute getCompactRenderingRepresentation_About() {
		// Feature indexes follow the creation order in createPackageContents: about is 0, title is
		// 1, and so on up to error at 12. Reordering the create calls without updating these
		// indexes returns the wrong feature, or fails the cast where an attribute and a reference
		// swap places.
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(0);
	}
	
	public EAttribute getCompactRenderingRepresentation_Title() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(1);
	}
	
	public EAttribute getCompactRenderingRepresentation_ShortTitle() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(2);
	}
	
	public EAttribute getCompactRenderingRepresentation_IconLocation() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(3);
	}
	
	public EAttribute getCompactRenderingRepresentation_SmallPreviewLocation() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(4);
	}
	
	public EAttribute getCompactRenderingRepresentation_SmallPreviewWidth() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(5);
	}
	
	public EAttribute getCompactRenderingRepresentation_SmallPreviewHeight() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(6);
	}
	
	public EAttribute getCompactRenderingRepresentation_SmallPreviewInitialHeight() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(7);
	}
	
	public EAttribute getCompactRenderingRepresentation_LargePreviewLocation() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(8);
	}
	
	public EAttribute getCompactRenderingRepresentation_LargePreviewWidth() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(9);
	}
	
	public EAttribute getCompactRenderingRepresentation_LargePreviewHeight() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(10);
	}
	
	public EAttribute getCompactRenderingRepresentation_LargePreviewInitialHeight() {
		return (EAttribute)compactRenderingRepresentationEClass.getEStructuralFeatures().get(11);
	}
	
	public EReference getCompactRenderingRepresentation_Error() {
		return (EReference)compactRenderingRepresentationEClass.getEStructuralFeatures().get(12);
	}
	
	public EClass getCompactRenderingRepresentationFacade() {
		return compactRenderingRepresentationFacadeEClass;
	}
	
	public EClass getDTO_LocalProjectLink() {
		return dtO_LocalProjectLinkEClass;
	}
	
	public EReference getDTO_LocalProjectLink_LocalProjectArea() {
		// Here index 0 is a reference and indexes 1 and 2 are attributes, matching the order
		// created for this class.
		return (EReference)dtO_LocalProjectLinkEClass.getEStructuralFeatures().get(0);
	}
	
	public EAttribute getDTO_LocalProjectLink_TargetServicesUrl() {
		return (EAttribute)dtO_LocalProjectLinkEClass.getEStructuralFeatures().get(1);
	}
	
	public EAttribute getDTO_LocalProjectLink_Label() {
		return (EAttribute)dtO_LocalProjectLinkEClass.getEStructuralFeatures().get(2);
	}
	
	public EClass getDTO_LocalProjectLinkFacade() {
		return dtO_LocalProjectLinkFacadeEClass;
	}
	
	public EClass getDTO_ResolutionError() {
		return dtO_ResolutionErrorEClass;
	}
	
	public EAttribute getDTO_ResolutionError_ErrorMessage() {
		return (EAttribute)dtO_ResolutionErrorEClass.getEStructuralFeatures().get(0);
	}
	
	public EAttribute getDTO_ResolutionError_ErrorCode() {
		return (EAttribute)dtO_ResolutionErrorEClass.getEStructuralFeatures().get(1);
	}
	
	public EAttribute getDTO_ResolutionError_AuthenticationError() {
		return (EAttribute)dtO_ResolutionErrorEClass.getEStructuralFeatures().get(2);
	}
	
	public EClass getDTO_ResolutionErrorFacade() {
		return dtO_ResolutionErrorFacadeEClass;
	}
	
	public EClass getGCInfo_DTO() {
		return gcInfo_DTOEClass;
	}
	
	public EAttribute getGCInfo_DTO_ServerUri() {
		return (EAttribute)gcInfo_DTOEClass.getEStructuralFeatures().get(0);
	}
	
	public EReference getGCInfo_DTO_PickerDialog() {
		return (EReference)gcInfo_DTOEClass.getEStructuralFeatures().get(1);
	}
	
	public EClass getOslcDialog_DTO() {
		return oslcDialog_DTOEClass;
	}
	
	public EAttribute getOslcDialog_DTO_Title() {
		return (EAttribute)oslcDialog_DTOEClass.getEStructuralFeatures().get(0);
	}
	
	public EAttribute getOslcDialog_DTO_Label() {
		return (EAttribute)oslcDialog_DTOEClass.getEStructuralFeatures().get(1);
	}
	
	public EAttribute getOslcDialog_DTO_DialogUri() {
		return (EAttribute)oslcDialog_DTOEClass.getEStructuralFeatures().get(2);
	}
	
	public EAttribute getOslcDialog_DTO_HintWidth() {
		return (EAttribute)oslcDialog_DTOEClass.getEStructuralFeatures().get(3);
	}
	
	public EAttribute getOslcDialog_DTO_HintHeight() {
		return (EAttribute)oslcDialog_DTOEClass.getEStructuralFeatures().get(4);
	}
	
	public EAttribute getOslcDialog_DTO_ResourceTypeUri() {
		return (EAttribute)oslcDialog_DTOEClass.getEStructuralFeatures().get(5);
	}
	
	public EAttribute getOslcDialog_DTO_DomainUsageUri() {
		return (EAttribute)oslcDialog_DTOEClass.getEStructuralFeatures().get(6);
	}
	
	public RcpFactory getRcpFactory() {
		// The cast holds because the constructor passes RcpFactory.eINSTANCE as the factory.
		return (RcpFactory)getEFactoryInstance();
	}
	
	private boolean isCreated = false;
	
	public void createPackageContents() {
		// Repeat calls are no-ops, so contents are never created twice.
		if (isCreated) return;
		isCreated = true;

		// Class IDs run 0 to 7 in declaration order. Each of the first three concrete classes is
		// directly followed by its facade; the two dialog classes at 6 and 7 have none.
		compactRenderingRepresentationEClass = createEClass(0);
		createEAttribute(compactRenderingRepresentationEClass, 0);
		createEAttribute(compactRenderingRepresentationEClass, 1);
		createEAttribute(compactRenderingRepresentationEClass, 2);
		createEAttribute(compactRenderingRepresentationEClass, 3);
		createEAttribute(compactRenderingRepresentationEClass, 4);
		createEAttribute(compactRenderingRepresentationEClass, 5);
		createEAttribute(compactRenderingRepresentationEClass, 6);
		createEAttribute(compactRenderingRepresentationEClass, 7);
		createEAttribute(compactRenderingRepresentationEClass, 8);
		createEAttribute(compactRenderingRepresentationEClass, 9);
		createEAttribute(compactRenderingRepresentationEClass, 10);
		createEAttribute(compactRenderingRepresentationEClass, 11);
		createEReference(compactRenderingRepresentationEClass, 12);

		compactRenderingRepresentationFacadeEClass = createEClass(1);

		dtO_LocalProjectLinkEClass = createEClass(2);
		createEReference(dtO_LocalProjectLinkEClass, 0);
		createEAttribute(dtO_LocalProjectLinkEClass, 1);
		createEAttribute(dtO_LocalProjectLinkEClass, 2);

		dtO_LocalProjectLinkFacadeEClass = createEClass(3);

		dtO_ResolutionErrorEClass = createEClass(4);
		createEAttribute(dtO_ResolutionErrorEClass, 0);
		createEAttribute(dtO_ResolutionErrorEClass, 1);
		createEAttribute(dtO_ResolutionErrorEClass, 2);

		dtO_ResolutionErrorFacadeEClass = createEClass(5);

		gcInfo_DTOEClass = createEClass(6);
		createEAttribute(gcInfo_DTOEClass, 0);
		createEReference(gcInfo_DTOEClass, 1);

		oslcDialog_DTOEClass = createEClass(7);
		createEAttribute(oslcDialog_DTOEClass, 0);
		createEAttribute(oslcDialog_DTOEClass, 1);
		createEAttribute(oslcDialog_DTOEClass, 2);
		createEAttribute(oslcDialog_DTOEClass, 3);
		createEAttribute(oslcDialog_DTOEClass, 4);
		createEAttribute(oslcDialog_DTOEClass, 5);
		createEAttribute(oslcDialog_DTOEClass, 6);
	}
	
	private boolean isInitialized = false;
	
	public void initializePackageContents() {
		// Repeat calls are no-ops, so supertypes and annotations are never added twice.
		if (isInitialized) return;
		isInitialized = true;

		setName("rcp");
		setNsPrefix("workitem.rcpDTO");
		setNsURI("com.ibm.team.calm.foundation.rcp.dto");

		ProcessPackage theProcessPackage = (ProcessPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.process");

		// Each concrete class takes its facade as a supertype. The facades are abstract interfaces
		// bound to the public interfaces ICompactRenderingRepresentation, ILocalProjectLink and
		// IResolutionError.
		compactRenderingRepresentationEClass.getESuperTypes().add(this.getCompactRenderingRepresentationFacade());
		dtO_LocalProjectLinkEClass.getESuperTypes().add(this.getDTO_LocalProjectLinkFacade());
		dtO_ResolutionErrorEClass.getESuperTypes().add(this.getDTO_ResolutionErrorFacade());

		initEClass(compactRenderingRepresentationEClass, CompactRenderingRepresentation.class, "CompactRenderingRepresentation", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Bounds 1..1 mark a required single value with no default. Because the feature is
		// unsettable, an explicit set can be told apart from never being set.
		initEAttribute(getCompactRenderingRepresentation_About(), ecorePackage.getEString(), "about", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_Title(), ecorePackage.getEString(), "title", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_ShortTitle(), ecorePackage.getEString(), "shortTitle", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_IconLocation(), ecorePackage.getEString(), "iconLocation", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_SmallPreviewLocation(), ecorePackage.getEString(), "smallPreviewLocation", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Sizes use the Long object type, so an unset size can be held as null rather than a
		// number.
		initEAttribute(getCompactRenderingRepresentation_SmallPreviewWidth(), ecorePackage.getELongObject(), "smallPreviewWidth", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_SmallPreviewHeight(), ecorePackage.getELongObject(), "smallPreviewHeight", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_SmallPreviewInitialHeight(), ecorePackage.getELongObject(), "smallPreviewInitialHeight", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_LargePreviewLocation(), ecorePackage.getEString(), "largePreviewLocation", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_LargePreviewWidth(), ecorePackage.getELongObject(), "largePreviewWidth", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_LargePreviewHeight(), ecorePackage.getELongObject(), "largePreviewHeight", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompactRenderingRepresentation_LargePreviewInitialHeight(), ecorePackage.getELongObject(), "largePreviewInitialHeight", null, 1, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// error is optional (0..1) and not a containment, so the error object is not owned by this
		// representation. Its type is the facade, so any IResolutionError-backed value fits.
		initEReference(getCompactRenderingRepresentation_Error(), this.getDTO_ResolutionErrorFacade(), null, "error", null, 0, 1, CompactRenderingRepresentation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(compactRenderingRepresentationFacadeEClass, ICompactRenderingRepresentation.class, "CompactRenderingRepresentationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(dtO_LocalProjectLinkEClass, DTO_LocalProjectLink.class, "DTO_LocalProjectLink", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The project area type comes from ProcessPackage, which is loaded in init. Unlike the
		// other features, this reference is unordered, and the project area is not owned by the
		// link.
		initEReference(getDTO_LocalProjectLink_LocalProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null, "localProjectArea", null, 1, 1, DTO_LocalProjectLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getDTO_LocalProjectLink_TargetServicesUrl(), ecorePackage.getEString(), "targetServicesUrl", null, 1, 1, DTO_LocalProjectLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDTO_LocalProjectLink_Label(), ecorePackage.getEString(), "label", null, 1, 1, DTO_LocalProjectLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(dtO_LocalProjectLinkFacadeEClass, ILocalProjectLink.class, "DTO_LocalProjectLinkFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(dtO_ResolutionErrorEClass, DTO_ResolutionError.class, "DTO_ResolutionError", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDTO_ResolutionError_ErrorMessage(), ecorePackage.getEString(), "errorMessage", null, 1, 1, DTO_ResolutionError.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// errorCode and authenticationError are primitives that always hold a value, so only the
		// unsettable flag records whether they were ever set.
		initEAttribute(getDTO_ResolutionError_ErrorCode(), ecorePackage.getEInt(), "errorCode", null, 1, 1, DTO_ResolutionError.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDTO_ResolutionError_AuthenticationError(), ecorePackage.getEBoolean(), "authenticationError", null, 1, 1, DTO_ResolutionError.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(dtO_ResolutionErrorFacadeEClass, IResolutionError.class, "DTO_ResolutionErrorFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(gcInfo_DTOEClass, GCInfo_DTO.class, "GCInfo_DTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGCInfo_DTO_ServerUri(), ecorePackage.getEString(), "serverUri", null, 0, 1, GCInfo_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getGCInfo_DTO_PickerDialog(), this.getOslcDialog_DTO(), null, "pickerDialog", null, 0, 1, GCInfo_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(oslcDialog_DTOEClass, OslcDialog_DTO.class, "OslcDialog_DTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOslcDialog_DTO_Title(), ecorePackage.getEString(), "title", null, 0, 1, OslcDialog_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcDialog_DTO_Label(), ecorePackage.getEString(), "label", null, 0, 1, OslcDialog_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcDialog_DTO_DialogUri(), ecorePackage.getEString(), "dialogUri", null, 0, 1, OslcDialog_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcDialog_DTO_HintWidth(), ecorePackage.getEString(), "hintWidth", null, 0, 1, OslcDialog_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcDialog_DTO_HintHeight(), ecorePackage.getEString(), "hintHeight", null, 0, 1, OslcDialog_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcDialog_DTO_ResourceTypeUri(), ecorePackage.getEString(), "resourceTypeUri", null, 0, 1, OslcDialog_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcDialog_DTO_DomainUsageUri(), ecorePackage.getEString(), "domainUsageUri", null, 0, 1, OslcDialog_DTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource("com.ibm.team.calm.foundation.rcp.dto");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
	}
	
	/**
	 * The string array alternates key and value: clientBasePackage, clientPackageSuffix and
	 * version.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.calm.foundation.common.internal",
			 "clientPackageSuffix", "dto",
			 "version", "0.1"
		   });
	}
	
	/**
	 * Each concrete class is marked dbPersistable false. Each facade names its concrete class
	 * through facadeForClass, and those names must match the class names given to initEClass.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation
		  (compactRenderingRepresentationEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });
		addAnnotation
		  (compactRenderingRepresentationFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "CompactRenderingRepresentation"
		   });
		addAnnotation
		  (dtO_LocalProjectLinkEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });
		addAnnotation
		  (dtO_LocalProjectLinkFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "DTO_LocalProjectLink"
		   });
		addAnnotation
		  (dtO_ResolutionErrorEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });
		addAnnotation
		  (dtO_ResolutionErrorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "DTO_ResolutionError"
		   });
		addAnnotation
		  (gcInfo_DTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });
		addAnnotation
		  (oslcDialog_DTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false"
		   });
	}
	
}
