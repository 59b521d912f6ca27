/*
 * Describes the dto EMF model as metadata: the package's string identity, integer IDs for each
 * class and feature, and accessors that return the matching EClass, EAttribute and EReference
 * objects. The singleton eINSTANCE is built by DtoPackageImpl.init(). The nested Literals
 * interface reads from that instance, so the first use of any literal forces the package to
 * initialize. Classes are numbered in pairs, each DTO followed by its facade, except the sync
 * config request, which has none. Feature IDs are chained by +1, so each FEATURE_COUNT is one past
 * the last feature of its class.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DtoPackage extends EPackage {

	public static final String eNAME = "dto";

	/**
	 * Namespace URI that identifies this package; InteropSyncConfigRequestDTO pairs it with an
	 * EClass name to look up its virtual type, so changing it changes that lookup key.
	 */
	public static final String eNS_URI = "com.ibm.team.interop.dto";

	/**
	 * Namespace prefix that EMF pairs with eNS_URI when the model is serialized, for example to
	 * XML.
	 */
	public static final String eNS_PREFIX = "interop.DTO";

	/**
	 * Built by DtoPackageImpl.init() during interface initialization; every Literals constant and
	 * InteropSyncConfigRequestDTO.VIRTUAL_TYPE reads through this instance.
	 */
	public static final DtoPackage eINSTANCE = DtoPackageImpl.init();

	/**
	 * Classifier IDs run from 0 to 10: each DTO has an even ID and its facade the next odd one, so
	 * ManagerInfoDTO is 0 and its facade 1.
	 */
	public static final int MANAGER_INFO_DTO_FACADE = 1;

	public static final int MANAGER_INFO_DTO = 0;

	/**
	 * Feature IDs count from 0 within each class, not across the package, so this constant and
	 * TYPE_INFO_DTO__NAME are both 0 by design.
	 */
	public static final int MANAGER_INFO_DTO__ID = 0;

	public static final int MANAGER_INFO_DTO__NAME = MANAGER_INFO_DTO__ID + 1;

	public static final int MANAGER_INFO_DTO__TYPE_INFO = MANAGER_INFO_DTO__NAME + 1;

	/**
	 * Chained from the last feature: ID 0, NAME 1, TYPE_INFO 2, so the count resolves to 3; a new
	 * feature goes into the chain with the next constant pointing at it.
	 */
	public static final int MANAGER_INFO_DTO_FEATURE_COUNT = MANAGER_INFO_DTO__TYPE_INFO + 1;

	/**
	 * Facade classes declare no structural features of their own, and every facade count in this
	 * interface is 0.
	 */
	public static final int MANAGER_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int TYPE_INFO_DTO_FACADE = 3;

	public static final int TYPE_INFO_DTO = 2;

	public static final int TYPE_INFO_DTO__NAME = 0;

	public static final int TYPE_INFO_DTO__MAPPED_NAME = TYPE_INFO_DTO__NAME + 1;

	public static final int TYPE_INFO_DTO__QUALIFIER_ID = TYPE_INFO_DTO__MAPPED_NAME + 1;

	public static final int TYPE_INFO_DTO__QUALIFIER_NAME = TYPE_INFO_DTO__QUALIFIER_ID + 1;

	public static final int TYPE_INFO_DTO__SYNC_ALL_STATES = TYPE_INFO_DTO__QUALIFIER_NAME + 1;

	public static final int TYPE_INFO_DTO__PROPERTIES = TYPE_INFO_DTO__SYNC_ALL_STATES + 1;

	/**
	 * Six features, from NAME at 0 through PROPERTIES at 5, give a count of 6.
	 */
	public static final int TYPE_INFO_DTO_FEATURE_COUNT = TYPE_INFO_DTO__PROPERTIES + 1;

	public static final int TYPE_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int PROPERTY_INFO_DTO_FACADE = 5;

	public static final int PROPERTY_INFO_DTO = 4;

	public static final int PROPERTY_INFO_DTO__NAME = 0;

	public static final int PROPERTY_INFO_DTO__DISPLAYNAME = PROPERTY_INFO_DTO__NAME + 1;

	public static final int PROPERTY_INFO_DTO__IDENTIFIER = PROPERTY_INFO_DTO__DISPLAYNAME + 1;

	public static final int PROPERTY_INFO_DTO__MODIFIER = PROPERTY_INFO_DTO__IDENTIFIER + 1;

	public static final int PROPERTY_INFO_DTO__ALLOWED_VALUES = PROPERTY_INFO_DTO__MODIFIER + 1;

	public static final int PROPERTY_INFO_DTO__REQUIRED_PROPERTIES = PROPERTY_INFO_DTO__ALLOWED_VALUES + 1;

	public static final int PROPERTY_INFO_DTO__TRANSFORMER = PROPERTY_INFO_DTO__REQUIRED_PROPERTIES + 1;

	public static final int PROPERTY_INFO_DTO__REFERENCE_TYPE_NAME = PROPERTY_INFO_DTO__TRANSFORMER + 1;

	/**
	 * Eight features, from NAME at 0 through REFERENCE_TYPE_NAME at 7, give a count of 8.
	 */
	public static final int PROPERTY_INFO_DTO_FEATURE_COUNT = PROPERTY_INFO_DTO__REFERENCE_TYPE_NAME + 1;

	public static final int PROPERTY_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int TRANSFORMER_INFO_DTO_FACADE = 7;

	public static final int TRANSFORMER_INFO_DTO = 6;

	/**
	 * Declared ahead of the transformer's feature IDs, but like the other facade counts it is a
	 * fixed 0 that depends on none of them.
	 */
	public static final int TRANSFORMER_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int TRANSFORMER_INFO_DTO__ID = 0;

	public static final int TRANSFORMER_INFO_DTO__NAME = TRANSFORMER_INFO_DTO__ID + 1;

	/**
	 * ID at 0 and NAME at 1 give a count of 2.
	 */
	public static final int TRANSFORMER_INFO_DTO_FEATURE_COUNT = TRANSFORMER_INFO_DTO__NAME + 1;

	public static final int INTEROP_PROJECT_AREA_DTO = 8;

	public static final int INTEROP_PROJECT_AREA_DTO__NAME = 0;

	public static final int INTEROP_PROJECT_AREA_DTO__ITEM_ID = INTEROP_PROJECT_AREA_DTO__NAME + 1;

	public static final int INTEROP_PROJECT_AREA_DTO__CONFIGURED = INTEROP_PROJECT_AREA_DTO__ITEM_ID + 1;

	/**
	 * NAME 0, ITEM_ID 1 and CONFIGURED 2 give a count of 3.
	 */
	public static final int INTEROP_PROJECT_AREA_DTO_FEATURE_COUNT = INTEROP_PROJECT_AREA_DTO__CONFIGURED + 1;

	public static final int INTEROP_PROJECT_AREA_DTO_FACADE = 9;

	public static final int INTEROP_PROJECT_AREA_DTO_FACADE_FEATURE_COUNT = 0;

	/**
	 * Last classifier in the package, and the only DTO without a facade constant.
	 */
	public static final int INTEROP_SYNC_CONFIG_REQUEST_DTO = 10;

	public static final int INTEROP_SYNC_CONFIG_REQUEST_DTO__PROJECT_AREA_NAME = 0;

	public static final int INTEROP_SYNC_CONFIG_REQUEST_DTO__EXTERNAL_CONNECTION_NAME = INTEROP_SYNC_CONFIG_REQUEST_DTO__PROJECT_AREA_NAME + 1;

	public static final int INTEROP_SYNC_CONFIG_REQUEST_DTO__EXTERNAL_MANAGER_INFO = INTEROP_SYNC_CONFIG_REQUEST_DTO__EXTERNAL_CONNECTION_NAME + 1;

	public static final int INTEROP_SYNC_CONFIG_REQUEST_DTO__ITEM_MANAGER_ID = INTEROP_SYNC_CONFIG_REQUEST_DTO__EXTERNAL_MANAGER_INFO + 1;

	public static final int INTEROP_SYNC_CONFIG_REQUEST_DTO__CONNECTOR_USER_ID = INTEROP_SYNC_CONFIG_REQUEST_DTO__ITEM_MANAGER_ID + 1;

	/**
	 * Five features, from PROJECT_AREA_NAME at 0 through CONNECTOR_USER_ID at 4, give a count of
	 * 5.
	 */
	public static final int INTEROP_SYNC_CONFIG_REQUEST_DTO_FEATURE_COUNT = INTEROP_SYNC_CONFIG_REQUEST_DTO__CONNECTOR_USER_ID + 1;

	/**
	 * The accessors below mirror the ID constants one for one: get<Class>() returns the EClass and
	 * get<Class>_<Feature>() returns its EAttribute or EReference.
	 */
	EClass getManagerInfoDTO();

	EAttribute getManagerInfoDTO_Id();

	EAttribute getManagerInfoDTO_Name();

	/**
	 * TypeInfo is a reference, unlike Id and Name, and matches the list returned by
	 * ManagerInfoDTO.getTypeInfo().
	 */
	EReference getManagerInfoDTO_TypeInfo();

	EClass getManagerInfoDTOFacade();

	EClass getTypeInfoDTO();

	EAttribute getTypeInfoDTO_Name();

	EAttribute getTypeInfoDTO_MappedName();

	EAttribute getTypeInfoDTO_QualifierId();

	EAttribute getTypeInfoDTO_QualifierName();

	EAttribute getTypeInfoDTO_SyncAllStates();

	/**
	 * Properties is the one reference on TypeInfoDTO; its other five features are attributes.
	 */
	EReference getTypeInfoDTO_Properties();

	EClass getTypeInfoDTOFacade();

	EClass getPropertyInfoDTO();

	EAttribute getPropertyInfoDTO_Name();

	EAttribute getPropertyInfoDTO_Displayname();

	EAttribute getPropertyInfoDTO_Identifier();

	EAttribute getPropertyInfoDTO_Modifier();

	/**
	 * AllowedValues and RequiredProperties are attributes even though PropertyInfoDTO exposes them
	 * as lists, so their entries are data values rather than model objects.
	 */
	EAttribute getPropertyInfoDTO_AllowedValues();

	EAttribute getPropertyInfoDTO_RequiredProperties();

	EAttribute getPropertyInfoDTO_Transformer();

	EAttribute getPropertyInfoDTO_ReferenceTypeName();

	EClass getPropertyInfoDTOFacade();

	EClass getTransformerInfoDTO();

	EAttribute getTransformerInfoDTO_Id();

	EAttribute getTransformerInfoDTO_Name();

	EClass getTransformerInfoDTOFacade();

	EClass getInteropProjectAreaDTO();

	EAttribute getInteropProjectAreaDTO_Name();

	EAttribute getInteropProjectAreaDTO_ItemId();

	EAttribute getInteropProjectAreaDTO_Configured();

	EClass getInteropProjectAreaDTOFacade();

	EClass getInteropSyncConfigRequestDTO();

	EAttribute getInteropSyncConfigRequestDTO_ProjectAreaName();

	EAttribute getInteropSyncConfigRequestDTO_ExternalConnectionName();

	/**
	 * ExternalManagerInfo is the only reference on the sync config request, and
	 * InteropSyncConfigRequestDTO types it as the public IManagerInfoDTO.
	 */
	EReference getInteropSyncConfigRequestDTO_ExternalManagerInfo();

	EAttribute getInteropSyncConfigRequestDTO_ItemManagerId();

	EAttribute getInteropSyncConfigRequestDTO_ConnectorUserId();

	/**
	 * Returns the factory paired with this package; it creates the concrete DTO classes, and the
	 * facades have no create methods there.
	 */
	DtoFactory getDtoFactory();

	/**
	 * Holds the same metadata as static constants, so code can name a class or feature without
	 * calling eINSTANCE each time. The fields are computed on first access to this interface,
	 * which first initializes DtoPackage.eINSTANCE.
	 */
	public interface Literals {

		public static final EClass MANAGER_INFO_DTO = eINSTANCE.getManagerInfoDTO();

		public static final EAttribute MANAGER_INFO_DTO__ID = eINSTANCE.getManagerInfoDTO_Id();

		public static final EAttribute MANAGER_INFO_DTO__NAME = eINSTANCE.getManagerInfoDTO_Name();

		public static final EReference MANAGER_INFO_DTO__TYPE_INFO = eINSTANCE.getManagerInfoDTO_TypeInfo();

		public static final EClass MANAGER_INFO_DTO_FACADE = eINSTANCE.getManagerInfoDTOFacade();

		public static final EClass TYPE_INFO_DTO = eINSTANCE.getTypeInfoDTO();

		public static final EAttribute TYPE_INFO_DTO__NAME = eINSTANCE.getTypeInfoDTO_Name();

		public static final EAttribute TYPE_INFO_DTO__MAPPED_NAME = eINSTANCE.getTypeInfoDTO_MappedName();

		public static final EAttribute TYPE_INFO_DTO__QUALIFIER_ID = eINSTANCE.getTypeInfoDTO_QualifierId();

		public static final EAttribute TYPE_INFO_DTO__QUALIFIER_NAME = eINSTANCE.getTypeInfoDTO_QualifierName();

		public static final EAttribute TYPE_INFO_DTO__SYNC_ALL_STATES = eINSTANCE.getTypeInfoDTO_SyncAllStates();

		public static final EReference TYPE_INFO_DTO__PROPERTIES = eINSTANCE.getTypeInfoDTO_Properties();

		public static final EClass TYPE_INFO_DTO_FACADE = eINSTANCE.getTypeInfoDTOFacade();

		public static final EClass PROPERTY_INFO_DTO = eINSTANCE.getPropertyInfoDTO();

		public static final EAttribute PROPERTY_INFO_DTO__NAME = eINSTANCE.getPropertyInfoDTO_Name();

		public static final EAttribute PROPERTY_INFO_DTO__DISPLAYNAME = eINSTANCE.getPropertyInfoDTO_Displayname();

		public static final EAttribute PROPERTY_INFO_DTO__IDENTIFIER = eINSTANCE.getPropertyInfoDTO_Identifier();

		public static final EAttribute PROPERTY_INFO_DTO__MODIFIER = eINSTANCE.getPropertyInfoDTO_Modifier();

		public static final EAttribute PROPERTY_INFO_DTO__ALLOWED_VALUES = eINSTANCE.getPropertyInfoDTO_AllowedValues();

		public static final EAttribute PROPERTY_INFO_DTO__REQUIRED_PROPERTIES = eINSTANCE.getPropertyInfoDTO_RequiredProperties();

		public static final EAttribute PROPERTY_INFO_DTO__TRANSFORMER = eINSTANCE.getPropertyInfoDTO_Transformer();

		public static final EAttribute PROPERTY_INFO_DTO__REFERENCE_TYPE_NAME = eINSTANCE.getPropertyInfoDTO_ReferenceTypeName();

		public static final EClass PROPERTY_INFO_DTO_FACADE = eINSTANCE.getPropertyInfoDTOFacade();

		public static final EClass TRANSFORMER_INFO_DTO = eINSTANCE.getTransformerInfoDTO();

		public static final EAttribute TRANSFORMER_INFO_DTO__ID = eINSTANCE.getTransformerInfoDTO_Id();

		public static final EAttribute TRANSFORMER_INFO_DTO__NAME = eINSTANCE.getTransformerInfoDTO_Name();

		public static final EClass TRANSFORMER_INFO_DTO_FACADE = eINSTANCE.getTransformerInfoDTOFacade();

		public static final EClass INTEROP_PROJECT_AREA_DTO = eINSTANCE.getInteropProjectAreaDTO();

		public static final EAttribute INTEROP_PROJECT_AREA_DTO__NAME = eINSTANCE.getInteropProjectAreaDTO_Name();

		public static final EAttribute INTEROP_PROJECT_AREA_DTO__ITEM_ID = eINSTANCE.getInteropProjectAreaDTO_ItemId();

		public static final EAttribute INTEROP_PROJECT_AREA_DTO__CONFIGURED = eINSTANCE.getInteropProjectAreaDTO_Configured();

		public static final EClass INTEROP_PROJECT_AREA_DTO_FACADE = eINSTANCE.getInteropProjectAreaDTOFacade();

		public static final EClass INTEROP_SYNC_CONFIG_REQUEST_DTO = eINSTANCE.getInteropSyncConfigRequestDTO();

		public static final EAttribute INTEROP_SYNC_CONFIG_REQUEST_DTO__PROJECT_AREA_NAME = eINSTANCE.getInteropSyncConfigRequestDTO_ProjectAreaName();

		public static final EAttribute INTEROP_SYNC_CONFIG_REQUEST_DTO__EXTERNAL_CONNECTION_NAME = eINSTANCE.getInteropSyncConfigRequestDTO_ExternalConnectionName();

		public static final EReference INTEROP_SYNC_CONFIG_REQUEST_DTO__EXTERNAL_MANAGER_INFO = eINSTANCE.getInteropSyncConfigRequestDTO_ExternalManagerInfo();

		public static final EAttribute INTEROP_SYNC_CONFIG_REQUEST_DTO__ITEM_MANAGER_ID = eINSTANCE.getInteropSyncConfigRequestDTO_ItemManagerId();

		/**
		 * Each literal simply calls one accessor, so a new feature needs an accessor above before
		 * it can have a constant here.
		 */
		public static final EAttribute INTEROP_SYNC_CONFIG_REQUEST_DTO__CONNECTOR_USER_ID = eINSTANCE.getInteropSyncConfigRequestDTO_ConnectorUserId();
	}

}
