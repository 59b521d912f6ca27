package com.ibm.team.scm.oslc.common.internal.dto.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO;
import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoFactory;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

/**
 * Builds the metamodel of the scm OSLC data transfer objects (process areas, configurations and
 * components offered for selection, the files and folders of a configuration with their ancestors
 * and links, and the reports of related artifacts): creates the classes and their features, then
 * types them, and registers the package under its namespace URI.
 */
public class ScmOslcDtoPackageImpl extends EPackageImpl implements ScmOslcDtoPackage {
	private EClass oslcProcessAreaDTOEClass = null;
	private EClass oslcScmConfigurationDTOEClass = null;
	private EClass oslcScmComponentDTOEClass = null;
	private EClass oslcFileSelectionNodeDTOEClass = null;
	private EClass oslcFileAncestorDTOEClass = null;
	private EClass oslcFileLinksDTOEClass = null;
	private EClass relatedArtifactsEntryDTOEClass = null;
	private EClass relatedArtifactsInConfigurationDTOEClass = null;
	private EClass relatedArtifactsReportDTOEClass = null;

	private ScmOslcDtoPackageImpl() {
		super(eNS_URI, ScmOslcDtoFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, initialises and registers the package, once; later calls return the registered one.
	 */
	public static ScmOslcDtoPackage init() {
		if (isInited) return (ScmOslcDtoPackage) EPackage.Registry.INSTANCE.getEPackage(ScmOslcDtoPackage.eNS_URI);
		ScmOslcDtoPackageImpl thePackage = (ScmOslcDtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ScmOslcDtoPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ScmOslcDtoPackageImpl());
		isInited = true;
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new ScmOslcDtoFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ScmOslcDtoPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getOslcProcessAreaDTO() {
		return oslcProcessAreaDTOEClass;
	}

	public EAttribute getOslcProcessAreaDTO_Name() {
		return (EAttribute) oslcProcessAreaDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOslcProcessAreaDTO_ItemID() {
		return (EAttribute) oslcProcessAreaDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getOslcScmConfigurationDTO() {
		return oslcScmConfigurationDTOEClass;
	}

	public EAttribute getOslcScmConfigurationDTO_Name() {
		return (EAttribute) oslcScmConfigurationDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOslcScmConfigurationDTO_Uri() {
		return (EAttribute) oslcScmConfigurationDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getOslcScmConfigurationDTO_ItemKind() {
		return (EAttribute) oslcScmConfigurationDTOEClass.getEStructuralFeatures().get(2);
	}

	public EClass getOslcScmComponentDTO() {
		return oslcScmComponentDTOEClass;
	}

	public EAttribute getOslcScmComponentDTO_Name() {
		return (EAttribute) oslcScmComponentDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOslcScmComponentDTO_ItemID() {
		return (EAttribute) oslcScmComponentDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getOslcFileSelectionNodeDTO() {
		return oslcFileSelectionNodeDTOEClass;
	}

	public EClass getOslcFileAncestorDTO() {
		return oslcFileAncestorDTOEClass;
	}

	public EClass getOslcFileLinksDTO() {
		return oslcFileLinksDTOEClass;
	}

	public EClass getRelatedArtifactsEntryDTO() {
		return relatedArtifactsEntryDTOEClass;
	}

	public EClass getRelatedArtifactsInConfigurationDTO() {
		return relatedArtifactsInConfigurationDTOEClass;
	}

	public EClass getRelatedArtifactsReportDTO() {
		return relatedArtifactsReportDTOEClass;
	}

	public ScmOslcDtoFactory getScmOslcDtoFactory() {
		return (ScmOslcDtoFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		oslcProcessAreaDTOEClass = createEClass(OSLC_PROCESS_AREA_DTO);
		createEAttribute(oslcProcessAreaDTOEClass, OSLC_PROCESS_AREA_DTO__NAME);
		createEAttribute(oslcProcessAreaDTOEClass, OSLC_PROCESS_AREA_DTO__ITEM_ID);
		oslcScmConfigurationDTOEClass = createEClass(OSLC_SCM_CONFIGURATION_DTO);
		createEAttribute(oslcScmConfigurationDTOEClass, OSLC_SCM_CONFIGURATION_DTO__NAME);
		createEAttribute(oslcScmConfigurationDTOEClass, OSLC_SCM_CONFIGURATION_DTO__URI);
		createEAttribute(oslcScmConfigurationDTOEClass, OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND);
		oslcScmComponentDTOEClass = createEClass(OSLC_SCM_COMPONENT_DTO);
		createEAttribute(oslcScmComponentDTOEClass, OSLC_SCM_COMPONENT_DTO__NAME);
		createEAttribute(oslcScmComponentDTOEClass, OSLC_SCM_COMPONENT_DTO__ITEM_ID);
		oslcFileSelectionNodeDTOEClass = createEClass(OSLC_FILE_SELECTION_NODE_DTO);
		createEAttribute(oslcFileSelectionNodeDTOEClass, OSLC_FILE_SELECTION_NODE_DTO__NAME);
		createEAttribute(oslcFileSelectionNodeDTOEClass, OSLC_FILE_SELECTION_NODE_DTO__URI);
		createEAttribute(oslcFileSelectionNodeDTOEClass, OSLC_FILE_SELECTION_NODE_DTO__ID);
		createEAttribute(oslcFileSelectionNodeDTOEClass, OSLC_FILE_SELECTION_NODE_DTO__ITEM_TYPE);
		createEAttribute(oslcFileSelectionNodeDTOEClass, OSLC_FILE_SELECTION_NODE_DTO__LOCKED_BY_ME);
		createEAttribute(oslcFileSelectionNodeDTOEClass, OSLC_FILE_SELECTION_NODE_DTO__LOCKED_BY_OTHER);
		oslcFileAncestorDTOEClass = createEClass(OSLC_FILE_ANCESTOR_DTO);
		createEAttribute(oslcFileAncestorDTOEClass, OSLC_FILE_ANCESTOR_DTO__ID);
		createEReference(oslcFileAncestorDTOEClass, OSLC_FILE_ANCESTOR_DTO__ANCESTOR);
		oslcFileLinksDTOEClass = createEClass(OSLC_FILE_LINKS_DTO);
		createEAttribute(oslcFileLinksDTOEClass, OSLC_FILE_LINKS_DTO__LINK_TYPE_NAME);
		createEAttribute(oslcFileLinksDTOEClass, OSLC_FILE_LINKS_DTO__RESOURCE_URI);
		createEAttribute(oslcFileLinksDTOEClass, OSLC_FILE_LINKS_DTO__LINK_TYPE_ID);
		createEAttribute(oslcFileLinksDTOEClass, OSLC_FILE_LINKS_DTO__LINK_TYPE_ICON);
		createEAttribute(oslcFileLinksDTOEClass, OSLC_FILE_LINKS_DTO__IS_OUTGOING_LINK);
		relatedArtifactsEntryDTOEClass = createEClass(RELATED_ARTIFACTS_ENTRY_DTO);
		createEReference(relatedArtifactsEntryDTOEClass, RELATED_ARTIFACTS_ENTRY_DTO__RELATED_ARTIFACTS);
		createEAttribute(relatedArtifactsEntryDTOEClass, RELATED_ARTIFACTS_ENTRY_DTO__VERSIONABLE_ITEM_ID);
		createEAttribute(relatedArtifactsEntryDTOEClass, RELATED_ARTIFACTS_ENTRY_DTO__VERSIONABLE_STATE_ID);
		createEAttribute(relatedArtifactsEntryDTOEClass, RELATED_ARTIFACTS_ENTRY_DTO__VERSIONABLE_OSLC_URI);
		relatedArtifactsInConfigurationDTOEClass = createEClass(RELATED_ARTIFACTS_IN_CONFIGURATION_DTO);
		createEAttribute(relatedArtifactsInConfigurationDTOEClass, RELATED_ARTIFACTS_IN_CONFIGURATION_DTO__COMPONENT_NAME);
		createEAttribute(relatedArtifactsInConfigurationDTOEClass, RELATED_ARTIFACTS_IN_CONFIGURATION_DTO__COMPONENT_ID);
		createEReference(relatedArtifactsInConfigurationDTOEClass, RELATED_ARTIFACTS_IN_CONFIGURATION_DTO__RELATED_ARTIFACTS);
		relatedArtifactsReportDTOEClass = createEClass(RELATED_ARTIFACTS_REPORT_DTO);
		createEReference(relatedArtifactsReportDTOEClass, RELATED_ARTIFACTS_REPORT_DTO__COMPONENT_ARTIFACTS);
		createEAttribute(relatedArtifactsReportDTOEClass, RELATED_ARTIFACTS_REPORT_DTO__RESUME_TOKEN);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		initEClass(oslcProcessAreaDTOEClass, OslcProcessAreaDTO.class, "OslcProcessAreaDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOslcProcessAreaDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, OslcProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcProcessAreaDTO_ItemID(), ecorePackage.getEString(), "itemID", null, 0, 1, OslcProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(oslcScmConfigurationDTOEClass, OslcScmConfigurationDTO.class, "OslcScmConfigurationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOslcScmConfigurationDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, OslcScmConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcScmConfigurationDTO_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, OslcScmConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcScmConfigurationDTO_ItemKind(), ecorePackage.getEInt(), "itemKind", null, 0, 1, OslcScmConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(oslcScmComponentDTOEClass, OslcScmComponentDTO.class, "OslcScmComponentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOslcScmComponentDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, OslcScmComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcScmComponentDTO_ItemID(), ecorePackage.getEString(), "itemID", null, 0, 1, OslcScmComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(oslcFileSelectionNodeDTOEClass, OslcFileSelectionNodeDTO.class, "OslcFileSelectionNodeDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute((EAttribute) oslcFileSelectionNodeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "name", null, 0, 1, OslcFileSelectionNodeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileSelectionNodeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "uri", null, 0, 1, OslcFileSelectionNodeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileSelectionNodeDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "id", null, 0, 1, OslcFileSelectionNodeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileSelectionNodeDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "itemType", null, 0, 1, OslcFileSelectionNodeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileSelectionNodeDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEBoolean(), "lockedByMe", null, 0, 1, OslcFileSelectionNodeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileSelectionNodeDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getEBoolean(), "lockedByOther", null, 0, 1, OslcFileSelectionNodeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(oslcFileAncestorDTOEClass, OslcFileAncestorDTO.class, "OslcFileAncestorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute((EAttribute) oslcFileAncestorDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, OslcFileAncestorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference((EReference) oslcFileAncestorDTOEClass.getEStructuralFeatures().get(1), oslcFileSelectionNodeDTOEClass, null, "ancestor", null, 0, -1, OslcFileAncestorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(oslcFileLinksDTOEClass, OslcFileLinksDTO.class, "OslcFileLinksDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute((EAttribute) oslcFileLinksDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "linkTypeName", null, 0, 1, OslcFileLinksDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileLinksDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "resourceUri", null, 0, -1, OslcFileLinksDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileLinksDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "linkTypeId", null, 0, 1, OslcFileLinksDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileLinksDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "linkTypeIcon", null, 0, 1, OslcFileLinksDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) oslcFileLinksDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEBoolean(), "isOutgoingLink", null, 0, 1, OslcFileLinksDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(relatedArtifactsEntryDTOEClass, RelatedArtifactsEntryDTO.class, "RelatedArtifactsEntryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference((EReference) relatedArtifactsEntryDTOEClass.getEStructuralFeatures().get(0), oslcFileLinksDTOEClass, null, "relatedArtifacts", null, 0, -1, RelatedArtifactsEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) relatedArtifactsEntryDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "versionableItemId", null, 0, 1, RelatedArtifactsEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) relatedArtifactsEntryDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "versionableStateId", null, 0, 1, RelatedArtifactsEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) relatedArtifactsEntryDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "versionableOslcUri", null, 0, 1, RelatedArtifactsEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(relatedArtifactsInConfigurationDTOEClass, RelatedArtifactsInConfigurationDTO.class, "RelatedArtifactsInConfigurationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute((EAttribute) relatedArtifactsInConfigurationDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "componentName", null, 0, 1, RelatedArtifactsInConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) relatedArtifactsInConfigurationDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "componentId", null, 0, 1, RelatedArtifactsInConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference((EReference) relatedArtifactsInConfigurationDTOEClass.getEStructuralFeatures().get(2), relatedArtifactsEntryDTOEClass, null, "relatedArtifacts", null, 0, -1, RelatedArtifactsInConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(relatedArtifactsReportDTOEClass, RelatedArtifactsReportDTO.class, "RelatedArtifactsReportDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference((EReference) relatedArtifactsReportDTOEClass.getEStructuralFeatures().get(0), relatedArtifactsInConfigurationDTOEClass, null, "componentArtifacts", null, 0, -1, RelatedArtifactsReportDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) relatedArtifactsReportDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "resumeToken", null, 0, 1, RelatedArtifactsReportDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}
}
