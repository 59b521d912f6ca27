package com.ibm.team.scm.oslc.common.internal.dto;

import com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * 
 * @see com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoFactory
 */
public interface ScmOslcDtoPackage extends EPackage {
	/**
	 * The package name.
	 */
	String eNAME = "internal";

	/**
	 * The package namespace URI.
	 */
	String eNS_URI = "com.ibm.team.scm.oslc.dto";

	/**
	 * The package namespace name.
	 */
	String eNS_PREFIX = "scm.OslcDTO";

	/**
	 * The singleton instance of the package.
	 */
	ScmOslcDtoPackage eINSTANCE = ScmOslcDtoPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl <em>Process Area DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcProcessAreaDTO()
	 */
	int OSLC_PROCESS_AREA_DTO = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int OSLC_PROCESS_AREA_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Item ID</b></em>' attribute.
	 */
	int OSLC_PROCESS_AREA_DTO__ITEM_ID = 1;

	/**
	 * The number of structural features of the '<em>Process Area DTO</em>' class.
	 */
	int OSLC_PROCESS_AREA_DTO_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl <em>Scm Configuration DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmConfigurationDTO()
	 */
	int OSLC_SCM_CONFIGURATION_DTO = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int OSLC_SCM_CONFIGURATION_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Uri</b></em>' attribute.
	 */
	int OSLC_SCM_CONFIGURATION_DTO__URI = 1;

	/**
	 * The feature id for the '<em><b>Item Kind</b></em>' attribute.
	 */
	int OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND = 2;

	/**
	 * The number of structural features of the '<em>Scm Configuration DTO</em>' class.
	 */
	int OSLC_SCM_CONFIGURATION_DTO_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl <em>Scm Component DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmComponentDTO()
	 */
	int OSLC_SCM_COMPONENT_DTO = 2;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int OSLC_SCM_COMPONENT_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Item ID</b></em>' attribute.
	 */
	int OSLC_SCM_COMPONENT_DTO__ITEM_ID = 1;

	/**
	 * The number of structural features of the '<em>Scm Component DTO</em>' class.
	 */
	int OSLC_SCM_COMPONENT_DTO_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileSelectionNodeDTOImpl <em>File Selection Node DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileSelectionNodeDTOImpl
	 */
	int OSLC_FILE_SELECTION_NODE_DTO = 3;

	/**
	 * The feature id for the '<em><b>Name</b></em>' feature.
	 */
	int OSLC_FILE_SELECTION_NODE_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Uri</b></em>' feature.
	 */
	int OSLC_FILE_SELECTION_NODE_DTO__URI = 1;

	/**
	 * The feature id for the '<em><b>Id</b></em>' feature.
	 */
	int OSLC_FILE_SELECTION_NODE_DTO__ID = 2;

	/**
	 * The feature id for the '<em><b>Item Type</b></em>' feature.
	 */
	int OSLC_FILE_SELECTION_NODE_DTO__ITEM_TYPE = 3;

	/**
	 * The feature id for the '<em><b>Locked By Me</b></em>' feature.
	 */
	int OSLC_FILE_SELECTION_NODE_DTO__LOCKED_BY_ME = 4;

	/**
	 * The feature id for the '<em><b>Locked By Other</b></em>' feature.
	 */
	int OSLC_FILE_SELECTION_NODE_DTO__LOCKED_BY_OTHER = 5;

	/**
	 * The number of structural features of the '<em>File Selection Node DTO</em>' class.
	 */
	int OSLC_FILE_SELECTION_NODE_DTO_FEATURE_COUNT = 6;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileAncestorDTOImpl <em>File Ancestor DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileAncestorDTOImpl
	 */
	int OSLC_FILE_ANCESTOR_DTO = 4;

	/**
	 * The feature id for the '<em><b>Id</b></em>' feature.
	 */
	int OSLC_FILE_ANCESTOR_DTO__ID = 0;

	/**
	 * The feature id for the '<em><b>Ancestor</b></em>' feature.
	 */
	int OSLC_FILE_ANCESTOR_DTO__ANCESTOR = 1;

	/**
	 * The number of structural features of the '<em>File Ancestor DTO</em>' class.
	 */
	int OSLC_FILE_ANCESTOR_DTO_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileLinksDTOImpl <em>File Links DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileLinksDTOImpl
	 */
	int OSLC_FILE_LINKS_DTO = 5;

	/**
	 * The feature id for the '<em><b>Link Type Name</b></em>' feature.
	 */
	int OSLC_FILE_LINKS_DTO__LINK_TYPE_NAME = 0;

	/**
	 * The feature id for the '<em><b>Resource Uri</b></em>' feature.
	 */
	int OSLC_FILE_LINKS_DTO__RESOURCE_URI = 1;

	/**
	 * The feature id for the '<em><b>Link Type Id</b></em>' feature.
	 */
	int OSLC_FILE_LINKS_DTO__LINK_TYPE_ID = 2;

	/**
	 * The feature id for the '<em><b>Link Type Icon</b></em>' feature.
	 */
	int OSLC_FILE_LINKS_DTO__LINK_TYPE_ICON = 3;

	/**
	 * The feature id for the '<em><b>Is Outgoing Link</b></em>' feature.
	 */
	int OSLC_FILE_LINKS_DTO__IS_OUTGOING_LINK = 4;

	/**
	 * The number of structural features of the '<em>File Links DTO</em>' class.
	 */
	int OSLC_FILE_LINKS_DTO_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsEntryDTOImpl <em>Related Artifacts Entry DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsEntryDTOImpl
	 */
	int RELATED_ARTIFACTS_ENTRY_DTO = 6;

	/**
	 * The feature id for the '<em><b>Related Artifacts</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_ENTRY_DTO__RELATED_ARTIFACTS = 0;

	/**
	 * The feature id for the '<em><b>Versionable Item Id</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_ENTRY_DTO__VERSIONABLE_ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Versionable State Id</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_ENTRY_DTO__VERSIONABLE_STATE_ID = 2;

	/**
	 * The feature id for the '<em><b>Versionable Oslc Uri</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_ENTRY_DTO__VERSIONABLE_OSLC_URI = 3;

	/**
	 * The number of structural features of the '<em>Related Artifacts Entry DTO</em>' class.
	 */
	int RELATED_ARTIFACTS_ENTRY_DTO_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsInConfigurationDTOImpl <em>Related Artifacts In Configuration DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsInConfigurationDTOImpl
	 */
	int RELATED_ARTIFACTS_IN_CONFIGURATION_DTO = 7;

	/**
	 * The feature id for the '<em><b>Component Name</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_IN_CONFIGURATION_DTO__COMPONENT_NAME = 0;

	/**
	 * The feature id for the '<em><b>Component Id</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_IN_CONFIGURATION_DTO__COMPONENT_ID = 1;

	/**
	 * The feature id for the '<em><b>Related Artifacts</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_IN_CONFIGURATION_DTO__RELATED_ARTIFACTS = 2;

	/**
	 * The number of structural features of the '<em>Related Artifacts In Configuration DTO</em>' class.
	 */
	int RELATED_ARTIFACTS_IN_CONFIGURATION_DTO_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsReportDTOImpl <em>Related Artifacts Report DTO</em>}' class.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsReportDTOImpl
	 */
	int RELATED_ARTIFACTS_REPORT_DTO = 8;

	/**
	 * The feature id for the '<em><b>Component Artifacts</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_REPORT_DTO__COMPONENT_ARTIFACTS = 0;

	/**
	 * The feature id for the '<em><b>Resume Token</b></em>' feature.
	 */
	int RELATED_ARTIFACTS_REPORT_DTO__RESUME_TOKEN = 1;

	/**
	 * The number of structural features of the '<em>Related Artifacts Report DTO</em>' class.
	 */
	int RELATED_ARTIFACTS_REPORT_DTO_FEATURE_COUNT = 2;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO <em>Process Area DTO</em>}'.
	 * @return the meta object for class '<em>Process Area DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO
	 */
	EClass getOslcProcessAreaDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getName()
	 * @see #getOslcProcessAreaDTO()
	 */
	EAttribute getOslcProcessAreaDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getItemID <em>Item ID</em>}'.
	 * @return the meta object for the attribute '<em>Item ID</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO#getItemID()
	 * @see #getOslcProcessAreaDTO()
	 */
	EAttribute getOslcProcessAreaDTO_ItemID();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO <em>Scm Configuration DTO</em>}'.
	 * @return the meta object for class '<em>Scm Configuration DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO
	 */
	EClass getOslcScmConfigurationDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getName()
	 * @see #getOslcScmConfigurationDTO()
	 */
	EAttribute getOslcScmConfigurationDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getUri <em>Uri</em>}'.
	 * @return the meta object for the attribute '<em>Uri</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getUri()
	 * @see #getOslcScmConfigurationDTO()
	 */
	EAttribute getOslcScmConfigurationDTO_Uri();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getItemKind <em>Item Kind</em>}'.
	 * @return the meta object for the attribute '<em>Item Kind</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO#getItemKind()
	 * @see #getOslcScmConfigurationDTO()
	 */
	EAttribute getOslcScmConfigurationDTO_ItemKind();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO <em>Scm Component DTO</em>}'.
	 * @return the meta object for class '<em>Scm Component DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO
	 */
	EClass getOslcScmComponentDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getName()
	 * @see #getOslcScmComponentDTO()
	 */
	EAttribute getOslcScmComponentDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getItemID <em>Item ID</em>}'.
	 * @return the meta object for the attribute '<em>Item ID</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO#getItemID()
	 * @see #getOslcScmComponentDTO()
	 */
	EAttribute getOslcScmComponentDTO_ItemID();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO <em>File Selection Node DTO</em>}'.
	 * @return the meta object for class '<em>File Selection Node DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO
	 */
	EClass getOslcFileSelectionNodeDTO();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO <em>File Ancestor DTO</em>}'.
	 * @return the meta object for class '<em>File Ancestor DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO
	 */
	EClass getOslcFileAncestorDTO();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO <em>File Links DTO</em>}'.
	 * @return the meta object for class '<em>File Links DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO
	 */
	EClass getOslcFileLinksDTO();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO <em>Related Artifacts Entry DTO</em>}'.
	 * @return the meta object for class '<em>Related Artifacts Entry DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO
	 */
	EClass getRelatedArtifactsEntryDTO();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO <em>Related Artifacts In Configuration DTO</em>}'.
	 * @return the meta object for class '<em>Related Artifacts In Configuration DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO
	 */
	EClass getRelatedArtifactsInConfigurationDTO();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO <em>Related Artifacts Report DTO</em>}'.
	 * @return the meta object for class '<em>Related Artifacts Report DTO</em>'.
	 * @see com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO
	 */
	EClass getRelatedArtifactsReportDTO();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	ScmOslcDtoFactory getScmOslcDtoFactory();

	/**
	 * Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each operation of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl <em>Process Area DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcProcessAreaDTO()
		 */
		EClass OSLC_PROCESS_AREA_DTO = eINSTANCE.getOslcProcessAreaDTO();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute OSLC_PROCESS_AREA_DTO__NAME = eINSTANCE.getOslcProcessAreaDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Item ID</b></em>' attribute feature.
		 */
		EAttribute OSLC_PROCESS_AREA_DTO__ITEM_ID = eINSTANCE.getOslcProcessAreaDTO_ItemID();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl <em>Scm Configuration DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmConfigurationDTOImpl
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmConfigurationDTO()
		 */
		EClass OSLC_SCM_CONFIGURATION_DTO = eINSTANCE.getOslcScmConfigurationDTO();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_CONFIGURATION_DTO__NAME = eINSTANCE.getOslcScmConfigurationDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Uri</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_CONFIGURATION_DTO__URI = eINSTANCE.getOslcScmConfigurationDTO_Uri();

		/**
		 * The meta object literal for the '<em><b>Item Kind</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND = eINSTANCE.getOslcScmConfigurationDTO_ItemKind();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl <em>Scm Component DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.ScmOslcDtoPackageImpl#getOslcScmComponentDTO()
		 */
		EClass OSLC_SCM_COMPONENT_DTO = eINSTANCE.getOslcScmComponentDTO();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_COMPONENT_DTO__NAME = eINSTANCE.getOslcScmComponentDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Item ID</b></em>' attribute feature.
		 */
		EAttribute OSLC_SCM_COMPONENT_DTO__ITEM_ID = eINSTANCE.getOslcScmComponentDTO_ItemID();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileSelectionNodeDTOImpl <em>File Selection Node DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileSelectionNodeDTOImpl
		 */
		EClass OSLC_FILE_SELECTION_NODE_DTO = eINSTANCE.getOslcFileSelectionNodeDTO();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileAncestorDTOImpl <em>File Ancestor DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileAncestorDTOImpl
		 */
		EClass OSLC_FILE_ANCESTOR_DTO = eINSTANCE.getOslcFileAncestorDTO();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileLinksDTOImpl <em>File Links DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.OslcFileLinksDTOImpl
		 */
		EClass OSLC_FILE_LINKS_DTO = eINSTANCE.getOslcFileLinksDTO();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsEntryDTOImpl <em>Related Artifacts Entry DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsEntryDTOImpl
		 */
		EClass RELATED_ARTIFACTS_ENTRY_DTO = eINSTANCE.getRelatedArtifactsEntryDTO();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsInConfigurationDTOImpl <em>Related Artifacts In Configuration DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsInConfigurationDTOImpl
		 */
		EClass RELATED_ARTIFACTS_IN_CONFIGURATION_DTO = eINSTANCE.getRelatedArtifactsInConfigurationDTO();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsReportDTOImpl <em>Related Artifacts Report DTO</em>}' class.
		 * @see com.ibm.team.scm.oslc.common.internal.dto.impl.RelatedArtifactsReportDTOImpl
		 */
		EClass RELATED_ARTIFACTS_REPORT_DTO = eINSTANCE.getRelatedArtifactsReportDTO();

	}

} //ScmOslcDtoPackage
