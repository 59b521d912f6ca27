/*
 * Holds the Ecore metadata for six REST transfer objects and registers it in the global EMF
 * package registry under a single namespace URI. Setup runs in a fixed order inside init():
 * createPackageContents builds empty EClass shells and their features, numbered by ID;
 * initializePackageContents then gives each feature a name, type and multiplicity and attaches
 * annotations; freeze follows, and the result is registered. The getters read features by position
 * in each class's feature list, so they only work after createPackageContents has run, and only
 * while the creation order matches the indexes they use.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.LinkTypeOwnerDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestFactory;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Extends EPackageImpl, so the createEClass, createEAttribute, initEAttribute and addAnnotation
 * helpers come from EMF; callers are meant to reach the instance through init() rather than a
 * constructor.
 */
public class RestPackageImpl extends EPackageImpl implements RestPackage {

	/**
	 * Each EClass field stays null until createPackageContents assigns it, so calling a getter
	 * earlier throws a NullPointerException.
	 */
	private EClass pickerDescriptionDTOEClass = null;

	private EClass serviceProviderDTOEClass = null;

	private EClass resourceResultDTOEClass = null;

	private EClass gcInfo_DTOEClass = null;

	private EClass oslcDialog_DTOEClass = null;

	private EClass linkTypeOwnerDTOEClass = null;

	/**
	 * Private so that init() is the only place an instance is made; it binds the namespace URI to
	 * the shared RestFactory instance, which getRestFactory later returns.
	 */
	private RestPackageImpl() {
		super("com.ibm.team.calm.foundation.rest.dto", RestFactory.eINSTANCE); //$NON-NLS-1$
	}

	/**
	 * Static flag, shared by the whole JVM, that marks whether init() has already built and
	 * registered the package.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the one package instance for the namespace URI, building, freezing and registering
	 * it on the first call.
	 */
	public static RestPackage init() {
		if (isInited) return (RestPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.calm.foundation.rest.dto"); //$NON-NLS-1$
		// Reuses a RestPackageImpl already stored in the registry under this URI, for example one
		// placed there ahead of time; any other entry, or none, leads to a new instance.
		RestPackageImpl theRestPackage = (RestPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.calm.foundation.rest.dto") instanceof RestPackageImpl ? //$NON-NLS-1$
																																												(RestPackageImpl)EPackage.Registry.INSTANCE.get("com.ibm.team.calm.foundation.rest.dto") : new RestPackageImpl()); //$NON-NLS-1$

		// The flag is set before the contents are built, so any later call to init() skips
		// construction and simply asks the registry for the package.
		isInited = true;

		// Order matters here: every EClass and feature must exist before
		// initializePackageContents, because initEReference for pickerDialog needs the
		// OslcDialog_DTO class object as its target type.
		theRestPackage.createPackageContents();
		theRestPackage.initializePackageContents();
		// Freezing makes the metadata read-only in EMF, so no caller can add or change features
		// once the package is in use.
		theRestPackage.freeze();

		// Registering under the namespace URI lets EMF resolve serialized objects that name this
		// URI back to these classes.
		EPackage.Registry.INSTANCE.put("com.ibm.team.calm.foundation.rest.dto", theRestPackage); //$NON-NLS-1$
		return theRestPackage;
	}

	@Override
	public EClass getPickerDescriptionDTO() {
		return this.pickerDescriptionDTOEClass;
	}

	/**
	 * Each feature getter depends on the order of createEAttribute calls for its class; here index
	 * 0 is the first attribute created for PickerDescriptionDTO, which initializePackageContents
	 * names "title", and index 6 is the last, named "pickerType".
	 */
	@Override
	public EAttribute getPickerDescriptionDTO_Title() {
		return (EAttribute)this.pickerDescriptionDTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getPickerDescriptionDTO_Label() {
		return (EAttribute)this.pickerDescriptionDTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getPickerDescriptionDTO_Url() {
		return (EAttribute)this.pickerDescriptionDTOEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getPickerDescriptionDTO_WidthHint() {
		return (EAttribute)this.pickerDescriptionDTOEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getPickerDescriptionDTO_HeightHint() {
		return (EAttribute)this.pickerDescriptionDTOEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getPickerDescriptionDTO_Namespace() {
		return (EAttribute)this.pickerDescriptionDTOEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getPickerDescriptionDTO_PickerType() {
		return (EAttribute)this.pickerDescriptionDTOEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EClass getServiceProviderDTO() {
		return this.serviceProviderDTOEClass;
	}

	@Override
	public EAttribute getServiceProviderDTO_ServiceDocumentUrl() {
		return (EAttribute)this.serviceProviderDTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getServiceProviderDTO_Name() {
		return (EAttribute)this.serviceProviderDTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getServiceProviderDTO_ItemLinkType() {
		return (EAttribute)this.serviceProviderDTOEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getServiceProviderDTO_ItemLinkName() {
		return (EAttribute)this.serviceProviderDTOEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getServiceProviderDTO_ProjectLinkType() {
		return (EAttribute)this.serviceProviderDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Index 5 and the next index are the two boolean attributes; unlike the five string attributes
	 * before them, they are declared with lower bound 0.
	 */
	@Override
	public EAttribute getServiceProviderDTO_HasSelectionDialog() {
		return (EAttribute)this.serviceProviderDTOEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getServiceProviderDTO_HasCreationDialog() {
		return (EAttribute)this.serviceProviderDTOEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EClass getResourceResultDTO() {
		return this.resourceResultDTOEClass;
	}

	@Override
	public EAttribute getResourceResultDTO_Content() {
		return (EAttribute)this.resourceResultDTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getResourceResultDTO_ErrorMessage() {
		return (EAttribute)this.resourceResultDTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getResourceResultDTO_Version() {
		return (EAttribute)this.resourceResultDTOEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getGCInfo_DTO() {
		return this.gcInfo_DTOEClass;
	}

	@Override
	public EAttribute getGCInfo_DTO_ServerUri() {
		return (EAttribute)this.gcInfo_DTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * The only feature in this package cast to EReference rather than EAttribute; index 1 matches
	 * the createEReference call made second for GCInfo_DTO.
	 */
	@Override
	public EReference getGCInfo_DTO_PickerDialog() {
		return (EReference)this.gcInfo_DTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getOslcDialog_DTO() {
		return this.oslcDialog_DTOEClass;
	}

	@Override
	public EAttribute getOslcDialog_DTO_Title() {
		return (EAttribute)this.oslcDialog_DTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getOslcDialog_DTO_Label() {
		return (EAttribute)this.oslcDialog_DTOEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getOslcDialog_DTO_DialogUri() {
		return (EAttribute)this.oslcDialog_DTOEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getOslcDialog_DTO_HintWidth() {
		return (EAttribute)this.oslcDialog_DTOEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getOslcDialog_DTO_HintHeight() {
		return (EAttribute)this.oslcDialog_DTOEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getOslcDialog_DTO_ResourceTypeUri() {
		return (EAttribute)this.oslcDialog_DTOEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getOslcDialog_DTO_DomainUsageUri() {
		return (EAttribute)this.oslcDialog_DTOEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EClass getLinkTypeOwnerDTO() {
		return this.linkTypeOwnerDTOEClass;
	}

	@Override
	public EAttribute getLinkTypeOwnerDTO_OwnerDisplayName() {
		return (EAttribute)this.linkTypeOwnerDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Casts the factory given to the constructor, which is RestFactory.eINSTANCE, unless something
	 * else has since replaced the factory instance.
	 */
	@Override
	public RestFactory getRestFactory() {
		return (RestFactory)this.getEFactoryInstance();
	}

	/**
	 * Guard so that a repeated call to createPackageContents does not create the classes and
	 * features a second time.
	 */
	private boolean isCreated = false;

	/**
	 * Builds the bare structure only: class and feature objects with IDs, with no names or types
	 * yet. The second argument to each create call is the feature ID within its class, and each
	 * getter reads the feature back by that same position.
	 */
	public void createPackageContents() {
		if (this.isCreated) return;
		this.isCreated = true;

		// Class IDs 0, 1 and 2 are written as literals for the first three classes, while the last
		// three use named constants from RestPackage; both styles pass the class ID to
		// createEClass.
		this.pickerDescriptionDTOEClass = this.createEClass(0);
		this.createEAttribute(this.pickerDescriptionDTOEClass, 0);
		this.createEAttribute(this.pickerDescriptionDTOEClass, 1);
		this.createEAttribute(this.pickerDescriptionDTOEClass, 2);
		this.createEAttribute(this.pickerDescriptionDTOEClass, 3);
		this.createEAttribute(this.pickerDescriptionDTOEClass, 4);
		this.createEAttribute(this.pickerDescriptionDTOEClass, 5);
		this.createEAttribute(this.pickerDescriptionDTOEClass, 6);

		this.serviceProviderDTOEClass = this.createEClass(1);
		this.createEAttribute(this.serviceProviderDTOEClass, 0);
		this.createEAttribute(this.serviceProviderDTOEClass, 1);
		this.createEAttribute(this.serviceProviderDTOEClass, 2);
		this.createEAttribute(this.serviceProviderDTOEClass, 3);
		this.createEAttribute(this.serviceProviderDTOEClass, 4);
		this.createEAttribute(this.serviceProviderDTOEClass, 5);
		this.createEAttribute(this.serviceProviderDTOEClass, 6);

		this.resourceResultDTOEClass = this.createEClass(2);
		this.createEAttribute(this.resourceResultDTOEClass, 0);
		this.createEAttribute(this.resourceResultDTOEClass, 1);
		this.createEAttribute(this.resourceResultDTOEClass, 2);

		// GCInfo_DTO gets one attribute and then one reference; swapping these two calls would
		// make getGCInfo_DTO_ServerUri and getGCInfo_DTO_PickerDialog fail their casts.
		this.gcInfo_DTOEClass = this.createEClass(GC_INFO_DTO);
		this.createEAttribute(this.gcInfo_DTOEClass, GC_INFO_DTO__SERVER_URI);
		this.createEReference(this.gcInfo_DTOEClass, GC_INFO_DTO__PICKER_DIALOG);

		this.oslcDialog_DTOEClass = this.createEClass(OSLC_DIALOG_DTO);
		this.createEAttribute(this.oslcDialog_DTOEClass, 0);
		this.createEAttribute(this.oslcDialog_DTOEClass, 1);
		this.createEAttribute(this.oslcDialog_DTOEClass, 2);
		this.createEAttribute(this.oslcDialog_DTOEClass, 3);
		this.createEAttribute(this.oslcDialog_DTOEClass, 4);
		this.createEAttribute(this.oslcDialog_DTOEClass, 5);
		this.createEAttribute(this.oslcDialog_DTOEClass, 6);

		this.linkTypeOwnerDTOEClass = this.createEClass(LINK_TYPE_OWNER_DTO);
		this.createEAttribute(this.linkTypeOwnerDTOEClass, LINK_TYPE_OWNER_DTO__OWNER_DISPLAY_NAME);
	}

	/**
	 * Separate guard for the second phase, so that initializePackageContents can also be called
	 * more than once without redoing its work.
	 */
	private boolean isInitialized = false;

	/**
	 * Fills in the shells made by createPackageContents: the package name, prefix and namespace
	 * URI, then per class its Java interface, name and features. It ends by creating the package
	 * resource and adding annotations. It fetches each feature through the index-based getters, so
	 * it must run after createPackageContents.
	 */
	public void initializePackageContents() {
		if (this.isInitialized) return;
		this.isInitialized = true;

		this.setName("rest"); //$NON-NLS-1$
		this.setNsPrefix("calmfoundation.restDTO"); //$NON-NLS-1$
		this.setNsURI("com.ibm.team.calm.foundation.rest.dto"); //$NON-NLS-1$

		// The three flags mark the class as neither abstract nor an interface and as generated, so
		// EMF treats PickerDescriptionDTO as a concrete instantiable class.
		this.initEClass(this.pickerDescriptionDTOEClass, PickerDescriptionDTO.class, "PickerDescriptionDTO", false, false, true); //$NON-NLS-1$
		// Every PickerDescriptionDTO attribute is a String with no default and bounds 1..1, making
		// it required. The boolean flags mark it changeable, unsettable, unique and ordered, and
		// not transient, volatile, an ID or derived.
		this.initEAttribute(this.getPickerDescriptionDTO_Title(), this.ecorePackage.getEString(), "title", null, 1, 1, PickerDescriptionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getPickerDescriptionDTO_Label(), this.ecorePackage.getEString(), "label", null, 1, 1, PickerDescriptionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getPickerDescriptionDTO_Url(), this.ecorePackage.getEString(), "url", null, 1, 1, PickerDescriptionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getPickerDescriptionDTO_WidthHint(), this.ecorePackage.getEString(), "widthHint", null, 1, 1, PickerDescriptionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getPickerDescriptionDTO_HeightHint(), this.ecorePackage.getEString(), "heightHint", null, 1, 1, PickerDescriptionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getPickerDescriptionDTO_Namespace(), this.ecorePackage.getEString(), "namespace", null, 1, 1, PickerDescriptionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getPickerDescriptionDTO_PickerType(), this.ecorePackage.getEString(), "pickerType", null, 1, 1, PickerDescriptionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$

		this.initEClass(this.serviceProviderDTOEClass, ServiceProviderDTO.class, "ServiceProviderDTO", false, false, true); //$NON-NLS-1$
		// ServiceProviderDTO's five string attributes are likewise required with bounds 1..1,
		// while the two boolean attributes below are optional with 0..1.
		this.initEAttribute(this.getServiceProviderDTO_ServiceDocumentUrl(), this.ecorePackage.getEString(), "serviceDocumentUrl", null, 1, 1, ServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getServiceProviderDTO_Name(), this.ecorePackage.getEString(), "name", null, 1, 1, ServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getServiceProviderDTO_ItemLinkType(), this.ecorePackage.getEString(), "itemLinkType", null, 1, 1, ServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getServiceProviderDTO_ItemLinkName(), this.ecorePackage.getEString(), "itemLinkName", null, 1, 1, ServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getServiceProviderDTO_ProjectLinkType(), this.ecorePackage.getEString(), "projectLinkType", null, 1, 1, ServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getServiceProviderDTO_HasSelectionDialog(), this.ecorePackage.getEBoolean(), "hasSelectionDialog", null, 0, 1, ServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getServiceProviderDTO_HasCreationDialog(), this.ecorePackage.getEBoolean(), "hasCreationDialog", null, 0, 1, ServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$

		this.initEClass(this.resourceResultDTOEClass, ResourceResultDTO.class, "ResourceResultDTO", false, false, true); //$NON-NLS-1$
		// All ResourceResultDTO attributes, and all attributes of the last three classes, are
		// optional strings with bounds 0..1, in contrast to the required strings of the first two
		// classes.
		this.initEAttribute(this.getResourceResultDTO_Content(), this.ecorePackage.getEString(), "content", null, 0, 1, ResourceResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getResourceResultDTO_ErrorMessage(), this.ecorePackage.getEString(), "errorMessage", null, 0, 1, ResourceResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getResourceResultDTO_Version(), this.ecorePackage.getEString(), "version", null, 0, 1, ResourceResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEClass(this.gcInfo_DTOEClass, GCInfo_DTO.class, "GCInfo_DTO", false, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getGCInfo_DTO_ServerUri(), this.ecorePackage.getEString(), "serverUri", null, 0, 1, GCInfo_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		// pickerDialog is a single-valued, optional link to an OslcDialog_DTO. Going by the EMF
		// argument order, it is not a containment, resolves proxies, is unsettable and has no
		// opposite end.
		this.initEReference(this.getGCInfo_DTO_PickerDialog(), this.getOslcDialog_DTO(), null, "pickerDialog", null, 0, 1, GCInfo_DTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		this.initEClass(this.oslcDialog_DTOEClass, OslcDialog_DTO.class, "OslcDialog_DTO", false, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getOslcDialog_DTO_Title(), this.ecorePackage.getEString(), "title", null, 0, 1, OslcDialog_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getOslcDialog_DTO_Label(), this.ecorePackage.getEString(), "label", null, 0, 1, OslcDialog_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getOslcDialog_DTO_DialogUri(), this.ecorePackage.getEString(), "dialogUri", null, 0, 1, OslcDialog_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getOslcDialog_DTO_HintWidth(), this.ecorePackage.getEString(), "hintWidth", null, 0, 1, OslcDialog_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getOslcDialog_DTO_HintHeight(), this.ecorePackage.getEString(), "hintHeight", null, 0, 1, OslcDialog_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getOslcDialog_DTO_ResourceTypeUri(), this.ecorePackage.getEString(), "resourceTypeUri", null, 0, 1, OslcDialog_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getOslcDialog_DTO_DomainUsageUri(), this.ecorePackage.getEString(), "domainUsageUri", null, 0, 1, OslcDialog_DTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		this.initEClass(this.linkTypeOwnerDTOEClass, LinkTypeOwnerDTO.class, "LinkTypeOwnerDTO", false, false, true); //$NON-NLS-1$
		this.initEAttribute(this.getLinkTypeOwnerDTO_OwnerDisplayName(), this.ecorePackage.getEString(), "ownerDisplayName", null, 0, 1, LinkTypeOwnerDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$

		// Creates an EMF resource for the namespace URI and adds this package to it, so references
		// to the package's classes can be given URIs.
		this.createResource("com.ibm.team.calm.foundation.rest.dto"); //$NON-NLS-1$

		this.createTeamPackageAnnotations();

		this.createTeamClassAnnotations();
	}

	/**
	 * Adds a package-level "teamPackage" annotation whose details come from the array read as
	 * alternating key and value pairs: clientBasePackage, clientPackageSuffix and version.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage"; //$NON-NLS-1$
		this.addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team.calm.foundation.common.internal", "clientPackageSuffix", "dto", "version", "0.1" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	/**
	 * Tags classes with a "teamClass" annotation whose single detail pair sets dbPersistable to
	 * false. Five classes receive it; ResourceResultDTO receives no such annotation here.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass"; //$NON-NLS-1$
		this.addAnnotation(this.pickerDescriptionDTOEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		this.addAnnotation(this.serviceProviderDTOEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		this.addAnnotation(this.gcInfo_DTOEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		this.addAnnotation(this.oslcDialog_DTOEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		// This runs last in initializePackageContents, after initEClass has filled in every class,
		// so each annotation is attached to a complete class object.
		this.addAnnotation(this.linkTypeOwnerDTOEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
