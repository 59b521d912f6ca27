package com.ibm.team.calm.foundation.common.internal.rcp.dto;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.RcpPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Metadata for the three DTO classes and their facades. The int constants are classifier and
 * feature ids and must stay aligned with the getters and with Literals.
 */
public interface RcpPackage extends EPackage {
	public static final String eNAME = "rcp";

	/**
	 * Namespace URI that identifies this model to EMF. Code keyed on an old URI no longer finds
	 * this package after a rename.
	 */
	public static final String eNS_URI = "com.ibm.team.calm.foundation.rcp.dto";

	public static final String eNS_PREFIX = "workitem.rcpDTO";

	/**
	 * Reading this field runs RcpPackageImpl.init(). Literals below depends on it.
	 */
	public static final RcpPackage eINSTANCE = RcpPackageImpl.init();

	/**
	 * Classifier ids pair each DTO class (even) with its facade (odd): 0/1, 2/3 and 4/5. Facades
	 * carry no features, hence a feature count of 0.
	 */
	public static final int COMPACT_RENDERING_REPRESENTATION_FACADE = 1;

	public static final int COMPACT_RENDERING_REPRESENTATION_FACADE_FEATURE_COUNT = 0;

	public static final int COMPACT_RENDERING_REPRESENTATION = 0;

	/**
	 * Feature ids are positions within the class, counted from 0. The feature count is the last id
	 * plus one, for example 12 + 1 = 13. Inserting a feature shifts every later id and the count.
	 */
	public static final int COMPACT_RENDERING_REPRESENTATION__ABOUT = 0;

	public static final int COMPACT_RENDERING_REPRESENTATION__TITLE = 1;

	public static final int COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE = 2;

	public static final int COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION = 3;

	public static final int COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION = 4;

	public static final int COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH = 5;

	public static final int COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT = 6;

	public static final int COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT = 7;

	public static final int COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION = 8;

	public static final int COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH = 9;

	public static final int COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT = 10;

	public static final int COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT = 11;

	public static final int COMPACT_RENDERING_REPRESENTATION__ERROR = 12;

	public static final int COMPACT_RENDERING_REPRESENTATION_FEATURE_COUNT = 13;

	public static final int DTO_LOCAL_PROJECT_LINK_FACADE = 3;

	public static final int DTO_LOCAL_PROJECT_LINK_FACADE_FEATURE_COUNT = 0;

	public static final int DTO_LOCAL_PROJECT_LINK = 2;

	/**
	 * Same scheme: three features with ids 0 to 2, so the count is 3.
	 */
	public static final int DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA = 0;

	public static final int DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL = 1;

	public static final int DTO_LOCAL_PROJECT_LINK__LABEL = 2;

	public static final int DTO_LOCAL_PROJECT_LINK_FEATURE_COUNT = 3;

	public static final int DTO_RESOLUTION_ERROR_FACADE = 5;

	public static final int DTO_RESOLUTION_ERROR_FACADE_FEATURE_COUNT = 0;

	public static final int DTO_RESOLUTION_ERROR = 4;

	/**
	 * Ids 0 to 2 for message, code and authentication flag, so the count is 3.
	 */
	public static final int DTO_RESOLUTION_ERROR__ERROR_MESSAGE = 0;

	public static final int DTO_RESOLUTION_ERROR__ERROR_CODE = 1;

	public static final int DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR = 2;

	public static final int DTO_RESOLUTION_ERROR_FEATURE_COUNT = 3;

	public static final int GC_INFO_DTO = 6;

	public static final int GC_INFO_DTO__SERVER_URI = 0;

	public static final int GC_INFO_DTO__PICKER_DIALOG = 1;

	public static final int GC_INFO_DTO_FEATURE_COUNT = 2;

	public static final int OSLC_DIALOG_DTO = 7;

	public static final int OSLC_DIALOG_DTO__TITLE = 0;

	public static final int OSLC_DIALOG_DTO__LABEL = 1;

	public static final int OSLC_DIALOG_DTO__DIALOG_URI = 2;

	public static final int OSLC_DIALOG_DTO__HINT_WIDTH = 3;

	public static final int OSLC_DIALOG_DTO__HINT_HEIGHT = 4;

	public static final int OSLC_DIALOG_DTO__RESOURCE_TYPE_URI = 5;

	public static final int OSLC_DIALOG_DTO__DOMAIN_USAGE_URI = 6;

	public static final int OSLC_DIALOG_DTO_FEATURE_COUNT = 7;

	public EClass getCompactRenderingRepresentation();

	public EAttribute getCompactRenderingRepresentation_About();

	public EAttribute getCompactRenderingRepresentation_Title();

	public EAttribute getCompactRenderingRepresentation_ShortTitle();

	public EAttribute getCompactRenderingRepresentation_IconLocation();

	public EAttribute getCompactRenderingRepresentation_SmallPreviewLocation();

	public EAttribute getCompactRenderingRepresentation_SmallPreviewWidth();

	public EAttribute getCompactRenderingRepresentation_SmallPreviewHeight();

	public EAttribute getCompactRenderingRepresentation_SmallPreviewInitialHeight();

	public EAttribute getCompactRenderingRepresentation_LargePreviewLocation();

	public EAttribute getCompactRenderingRepresentation_LargePreviewWidth();

	public EAttribute getCompactRenderingRepresentation_LargePreviewHeight();

	public EAttribute getCompactRenderingRepresentation_LargePreviewInitialHeight();

	/**
	 * Error and LocalProjectArea are EReferences; every other feature is an EAttribute.
	 */
	public EReference getCompactRenderingRepresentation_Error();

	public EClass getCompactRenderingRepresentationFacade();

	public EClass getDTO_LocalProjectLink();

	public EReference getDTO_LocalProjectLink_LocalProjectArea();

	public EAttribute getDTO_LocalProjectLink_TargetServicesUrl();

	public EAttribute getDTO_LocalProjectLink_Label();

	public EClass getDTO_LocalProjectLinkFacade();

	public EClass getDTO_ResolutionError();

	public EAttribute getDTO_ResolutionError_ErrorMessage();

	public EAttribute getDTO_ResolutionError_ErrorCode();

	public EAttribute getDTO_ResolutionError_AuthenticationError();

	public EClass getDTO_ResolutionErrorFacade();

	public EClass getGCInfo_DTO();

	public EAttribute getGCInfo_DTO_ServerUri();

	public EReference getGCInfo_DTO_PickerDialog();

	public EClass getOslcDialog_DTO();

	public EAttribute getOslcDialog_DTO_Title();

	public EAttribute getOslcDialog_DTO_Label();

	public EAttribute getOslcDialog_DTO_DialogUri();

	public EAttribute getOslcDialog_DTO_HintWidth();

	public EAttribute getOslcDialog_DTO_HintHeight();

	public EAttribute getOslcDialog_DTO_ResourceTypeUri();

	public EAttribute getOslcDialog_DTO_DomainUsageUri();

	public RcpFactory getRcpFactory();

	/**
	 * Each constant resolves through eINSTANCE when Literals is first loaded, so the package is
	 * built before any literal is read. Callers can use these constants instead of calling the
	 * getters each time.
	 */
	public interface Literals {
		public static final EClass COMPACT_RENDERING_REPRESENTATION = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__ABOUT = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_About();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__TITLE = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_Title();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_ShortTitle();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_IconLocation();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_SmallPreviewLocation();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_SmallPreviewWidth();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_SmallPreviewHeight();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_SmallPreviewInitialHeight();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_LargePreviewLocation();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_LargePreviewWidth();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_LargePreviewHeight();

		public static final EAttribute COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_LargePreviewInitialHeight();

		public static final EReference COMPACT_RENDERING_REPRESENTATION__ERROR = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentation_Error();

		public static final EClass COMPACT_RENDERING_REPRESENTATION_FACADE = RcpPackage.eINSTANCE
				.getCompactRenderingRepresentationFacade();

		public static final EClass DTO_LOCAL_PROJECT_LINK = RcpPackage.eINSTANCE.getDTO_LocalProjectLink();

		public static final EReference DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA = RcpPackage.eINSTANCE
				.getDTO_LocalProjectLink_LocalProjectArea();

		public static final EAttribute DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL = RcpPackage.eINSTANCE
				.getDTO_LocalProjectLink_TargetServicesUrl();

		public static final EAttribute DTO_LOCAL_PROJECT_LINK__LABEL = RcpPackage.eINSTANCE
				.getDTO_LocalProjectLink_Label();

		public static final EClass DTO_LOCAL_PROJECT_LINK_FACADE = RcpPackage.eINSTANCE.getDTO_LocalProjectLinkFacade();

		public static final EClass DTO_RESOLUTION_ERROR = RcpPackage.eINSTANCE.getDTO_ResolutionError();

		public static final EAttribute DTO_RESOLUTION_ERROR__ERROR_MESSAGE = RcpPackage.eINSTANCE
				.getDTO_ResolutionError_ErrorMessage();

		public static final EAttribute DTO_RESOLUTION_ERROR__ERROR_CODE = RcpPackage.eINSTANCE
				.getDTO_ResolutionError_ErrorCode();

		public static final EAttribute DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR = RcpPackage.eINSTANCE
				.getDTO_ResolutionError_AuthenticationError();

		public static final EClass DTO_RESOLUTION_ERROR_FACADE = RcpPackage.eINSTANCE.getDTO_ResolutionErrorFacade();

		public static final EClass GC_INFO_DTO = RcpPackage.eINSTANCE.getGCInfo_DTO();

		public static final EClass OSLC_DIALOG_DTO = RcpPackage.eINSTANCE.getOslcDialog_DTO();

	}
}
