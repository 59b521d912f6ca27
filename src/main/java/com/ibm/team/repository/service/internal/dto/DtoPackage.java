package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.service.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Meta-model of the "dto" package. Every class, feature and enum in it has an int ID and an
 * accessor returning its Ecore object. Both sets must stay in step with what DtoPackageImpl
 * builds, because callers may use either one to name the same element.
 */
public interface DtoPackage extends EPackage {
	String eNAME = "dto";

	/**
	 * Namespace URI that identifies this package among EMF packages. Serialized instances refer to
	 * the package by this string, so changing it stops them from resolving.
	 */
	String eNS_URI = "http:///repository_DTO/dto.ecore";

	/**
	 * Prefix paired with eNS_URI when instances are written out as XML. Changing it changes the
	 * output but not which package is meant.
	 */
	String eNS_PREFIX = "repository_DTO.dto";

	/**
	 * Java sets this once, when DtoPackage is first initialized, so every caller shares the single
	 * package built by DtoPackageImpl.init(). Reading any constant in Literals also gets here
	 * first, because those fields read eINSTANCE.
	 */
	DtoPackage eINSTANCE = DtoPackageImpl.init();

	/**
	 * Classifier IDs are set on each classifier by DtoPackageImpl. Classes use 0–40 and enums
	 * 41–47, the later classes 48–55 and their enums 56–58; 29 and 33 (the licence upload results)
	 * are not part of this model. No two classifiers may share an ID.
	 */
	int ROLE_INFO_DTO = 0;

	/**
	 * Feature IDs count from 0 within their own class. The same number means different features in
	 * different classes: 0 here is ROLE_DT_OS, while ROLE_DTO's 0 is ITEM_ID.
	 */
	int ROLE_INFO_DTO__ROLE_DT_OS = 0;

	int ROLE_INFO_DTO__ROLE_ASSIGNMENT_DT_OS = 1;

	/**
	 * A FEATURE_COUNT is one past the class's highest feature ID. Here IDs 0 and 1 give a count of
	 * 2. Adding a feature means giving it the next ID and raising the count by one.
	 */
	int ROLE_INFO_DTO_FEATURE_COUNT = 2;

	int ROLE_DTO = 1;

	int ROLE_DTO__ITEM_ID = 0;

	int ROLE_DTO__NAME = 1;

	int ROLE_DTO_FEATURE_COUNT = 2;

	int ROLE_ASSIGNMENT_DTO = 2;

	int ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_ITEM_ID = 0;

	int ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_NAME = 1;

	int ROLE_ASSIGNMENT_DTO__ROLE_ITEM_IDS = 2;

	int ROLE_ASSIGNMENT_DTO_FEATURE_COUNT = 3;

	int COUNTER_GROUP_DTO = 3;

	int COUNTER_GROUP_DTO__NAME = 0;

	int COUNTER_GROUP_DTO__COUNTERS = 1;

	int COUNTER_GROUP_DTO_FEATURE_COUNT = 2;

	int COUNTER_DTO = 4;

	int COUNTER_DTO__NAME = 0;

	int COUNTER_DTO__FACETS = 1;

	int COUNTER_DTO_FEATURE_COUNT = 2;

	int COUNTER_FACET_DTO = 5;

	int COUNTER_FACET_DTO__NAME = 0;

	int COUNTER_FACET_DTO__COUNT = 1;

	int COUNTER_FACET_DTO__MIN = 2;

	int COUNTER_FACET_DTO__MAX = 3;

	int COUNTER_FACET_DTO__STDV = 4;

	int COUNTER_FACET_DTO__TOTAL = 5;

	int COUNTER_FACET_DTO__COUNTER_TYPE = 6;

	int COUNTER_FACET_DTO__AVERAGE = 7;

	/**
	 * Eight features with IDs 0–7. AVERAGE is last at 7, even though TOTAL comes before
	 * COUNTER_TYPE. The IDs follow declaration order, not meaning.
	 */
	int COUNTER_FACET_DTO_FEATURE_COUNT = 8;

	int COUNTERS_INFO_DTO = 6;

	int COUNTERS_INFO_DTO__GROUPS = 0;

	int COUNTERS_INFO_DTO_FEATURE_COUNT = 1;

	int COMPONENT_DTO = 7;

	int COMPONENT_DTO__SERVICES = 0;

	int COMPONENT_DTO__ID = 1;

	int COMPONENT_DTO__NAME = 2;

	int COMPONENT_DTO__MODEL_URI = 3;

	int COMPONENT_DTO__EXTENSION_SERVICES = 4;

	int COMPONENT_DTO_FEATURE_COUNT = 5;

	int SERVICE_DTO = 8;

	int SERVICE_DTO__INTERFACE_NAME = 0;

	int SERVICE_DTO__VISIBILILTY = 1;

	int SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = 2;

	int SERVICE_DTO__ALIAS_NAME = 3;

	int SERVICE_DTO_FEATURE_COUNT = 4;

	int STATUS_DTO = 9;

	int STATUS_DTO__MESSAGE = 0;

	int STATUS_DTO__CODE = 1;

	int STATUS_DTO__INTERFACE_NAME = 2;

	int STATUS_DTO__STACKTRACE = 3;

	int STATUS_DTO__ID = 4;

	int STATUS_DTO_FEATURE_COUNT = 5;

	int SCHEDULED_TASK_DTO = 10;

	int SCHEDULED_TASK_DTO__TASK_ID = 0;

	int SCHEDULED_TASK_DTO__STATE = 1;

	int SCHEDULED_TASK_DTO__STACK_TRACE = 2;

	int SCHEDULED_TASK_DTO__FIXED_DELAY = 3;

	int SCHEDULED_TASK_DTO__RUN_AS_USER_ID = 4;

	int SCHEDULED_TASK_DTO_FEATURE_COUNT = 5;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO = 11;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO__TASK_ID = 0;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO__STATE = 1;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO__STACK_TRACE = 2;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO_FEATURE_COUNT = 3;

	int TASK_ADMINISTRATION_DTO = 12;

	int TASK_ADMINISTRATION_DTO__SCHEDULED_TASK_DT_OS = 0;

	int TASK_ADMINISTRATION_DTO__POST_OUTERMOST_TRANSACTION_TASK_DT_OS = 1;

	int TASK_ADMINISTRATION_DTO_FEATURE_COUNT = 2;

	int ACTIVE_SERVICE_DTO = 13;

	int ACTIVE_SERVICE_DTO__SERVICE = 0;

	int ACTIVE_SERVICE_DTO__METHOD = 1;

	int ACTIVE_SERVICE_DTO__START_TIME = 2;

	int ACTIVE_SERVICE_DTO__STACKTRACE = 3;

	int ACTIVE_SERVICE_DTO__USER_ID = 4;

	int ACTIVE_SERVICE_DTO_FEATURE_COUNT = 12;

	int ACTIVE_SERVICE_INFO_DTO = 14;

	int ACTIVE_SERVICE_INFO_DTO__SERVICES = 0;

	int ACTIVE_SERVICE_INFO_DTO__CURRENT_TIME = 1;

	int ACTIVE_SERVICE_INFO_DTO_FEATURE_COUNT = 2;

	int SERVER_INFO_DTO = 15;

	int SERVER_INFO_DTO__VERSION = 0;

	int SERVER_INFO_DTO__UPTIME = 1;

	int SERVER_INFO_DTO__MAX_MEMORY = 2;

	int SERVER_INFO_DTO__TOTAL_MEMORY = 3;

	int SERVER_INFO_DTO__FREE_MEMORY = 4;

	int SERVER_INFO_DTO__DATABASE_AVAILABLE = 5;

	int SERVER_INFO_DTO__VM_INFO = 6;

	int SERVER_INFO_DTO__USING_REPOSITORY_ROLES = 7;

	int SERVER_INFO_DTO__BUILD_ID = 8;

	int SERVER_INFO_DTO__JAVA_VERSION = 9;

	int SERVER_INFO_DTO__VM_VENDOR = 10;

	int SERVER_INFO_DTO__VM_NAME = 11;

	int SERVER_INFO_DTO__VM_ERROR_MESSAGE = 12;

	/**
	 * SERVER_INFO_DTO has fifteen features, IDs 0 through 14: the thirteen above, then publicURI
	 * at 13 and serverState at 14, so the count is 15.
	 */
	int SERVER_INFO_DTO_FEATURE_COUNT = 15;

	int SERVICE_CONFIGURATION_DTO = 16;

	int SERVICE_CONFIGURATION_DTO__SERVICE = 0;

	int SERVICE_CONFIGURATION_DTO__PROPERTIES = 1;

	int SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME = 2;

	int SERVICE_CONFIGURATION_DTO_FEATURE_COUNT = 3;

	int CONFIGURATION_PROPERTY_DTO = 17;

	int CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME = 0;

	int CONFIGURATION_PROPERTY_DTO__NAME = 1;

	int CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE = 2;

	int CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE = 3;

	int CONFIGURATION_PROPERTY_DTO__DESCRIPTION = 4;

	int CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY = 5;

	int CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY = 6;

	int CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE = 7;

	int CONFIGURATION_PROPERTY_DTO_FEATURE_COUNT = 8;

	int EXTENSION_SERVICE_DTO = 18;

	int EXTENSION_SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = 0;

	int EXTENSION_SERVICE_DTO_FEATURE_COUNT = 1;

	int PROPERTY_STATUS_DTO = 19;

	int PROPERTY_STATUS_DTO__MESSAGE = 0;

	int PROPERTY_STATUS_DTO__NAME = 1;

	int PROPERTY_STATUS_DTO__CODE = 2;

	int PROPERTY_STATUS_DTO__IMPLEMENTATION_CLASS_NAME = 3;

	int PROPERTY_STATUS_DTO__ID = 4;

	int PROPERTY_STATUS_DTO_FEATURE_COUNT = 5;

	/**
	 * CONTRIBUTOR_QUERY_DTO is 20. The next two classes in this file take 23 and 21, so the
	 * numbers do not rise in file order from here until 24.
	 */
	int CONTRIBUTOR_QUERY_DTO = 20;

	int CONTRIBUTOR_QUERY_DTO__CONTRIBUTORS = 0;

	int CONTRIBUTOR_QUERY_DTO__TOTAL_RESULTS = 1;

	int CONTRIBUTOR_QUERY_DTO__START_INDEX = 2;

	int CONTRIBUTOR_QUERY_DTO__TOKEN = 3;

	int CONTRIBUTOR_QUERY_DTO_FEATURE_COUNT = 4;

	/**
	 * REPO_ITEM is declared before CONTRIBUTOR_DTO (21) and LDAP_PROPERTY_VALUES_DTO (22) but
	 * takes 23. Numbering resumes at 24 with USER_REGISTRY_INFO_DTO. A new classifier must take a
	 * number not already used among 0–47.
	 */
	int REPO_ITEM = 23;

	/**
	 * REPO_ITEM's three features: INTERNAL_ID at 0, ITEM_ID at 1, STATE_ID at 2. Several later
	 * classes open with the same names at the same positions.
	 */
	int REPO_ITEM__INTERNAL_ID = 0;

	int REPO_ITEM__ITEM_ID = 1;

	int REPO_ITEM__STATE_ID = 2;

	int REPO_ITEM_FEATURE_COUNT = 3;

	/**
	 * CONTRIBUTOR_DTO's IDs 0–2 carry the same names and order as REPO_ITEM's three. Its own
	 * features start at ARCHIVED = 3. If REPO_ITEM's features are renumbered or extended, these
	 * must shift the same way.
	 */
	int CONTRIBUTOR_DTO = 21;

	int CONTRIBUTOR_DTO__INTERNAL_ID = 0;

	int CONTRIBUTOR_DTO__ITEM_ID = 1;

	int CONTRIBUTOR_DTO__STATE_ID = 2;

	int CONTRIBUTOR_DTO__ARCHIVED = 3;

	int CONTRIBUTOR_DTO__EMAIL_ADDRESS = 4;

	int CONTRIBUTOR_DTO__NAME = 5;

	int CONTRIBUTOR_DTO__PHOTO_EXISTS = 6;

	int CONTRIBUTOR_DTO__URI = 7;

	int CONTRIBUTOR_DTO__USER_ID = 8;

	/**
	 * ROLES is ID 9 and URI is ID 7, yet the accessors and Literals list Roles before Uri. The
	 * order of declarations in this file does not define the IDs.
	 */
	int CONTRIBUTOR_DTO__ROLES = 9;

	int CONTRIBUTOR_DTO_FEATURE_COUNT = 11;

	/**
	 * INTERNAL_ID at 0 matches REPO_ITEM's first feature. The four query features take 1–4, giving
	 * a count of 5.
	 */
	int LDAP_PROPERTY_VALUES_DTO = 22;

	int LDAP_PROPERTY_VALUES_DTO__INTERNAL_ID = 0;

	int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY = 1;

	int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_NAME_QUERY = 2;

	int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_ANY_NAME_QUERY = 3;

	int LDAP_PROPERTY_VALUES_DTO__FIND_GROUPS_FOR_USER_QUERY = 4;

	int LDAP_PROPERTY_VALUES_DTO_FEATURE_COUNT = 5;

	/**
	 * From here, every class up to HEALTH_TEST_RESULT_DTO (35) starts with INTERNAL_ID = 0. Their
	 * own features begin at 1.
	 */
	int USER_REGISTRY_INFO_DTO = 24;

	int USER_REGISTRY_INFO_DTO__INTERNAL_ID = 0;

	int USER_REGISTRY_INFO_DTO__QUERYABLE = 1;

	int USER_REGISTRY_INFO_DTO__READ_ONLY_ATTRIBUTES = 2;

	int USER_REGISTRY_INFO_DTO__WRITABLE = 3;

	int USER_REGISTRY_INFO_DTO_FEATURE_COUNT = 4;

	int RESULT_SET_DTO = 25;

	int RESULT_SET_DTO__INTERNAL_ID = 0;

	int RESULT_SET_DTO__COUNT = 1;

	int RESULT_SET_DTO__ELEMENTS = 2;

	int RESULT_SET_DTO_FEATURE_COUNT = 3;

	int COMPONENT_CONFIG_DTO = 26;

	int COMPONENT_CONFIG_DTO__INTERNAL_ID = 0;

	int COMPONENT_CONFIG_DTO__EXTENSION_SERVICES = 1;

	int COMPONENT_CONFIG_DTO__SERVICES = 2;

	int COMPONENT_CONFIG_DTO__COMPONENT_INFO = 3;

	int COMPONENT_CONFIG_DTO_FEATURE_COUNT = 4;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO = 27;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__INTERNAL_ID = 0;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__SERVICE = 1;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__CONFIG = 2;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO_FEATURE_COUNT = 3;

	int COMPONENT_SERVICE_CONFIG_DTO = 28;

	int COMPONENT_SERVICE_CONFIG_DTO__INTERNAL_ID = 0;

	int COMPONENT_SERVICE_CONFIG_DTO__SERVICE = 1;

	int COMPONENT_SERVICE_CONFIG_DTO__CONFIG = 2;

	int COMPONENT_SERVICE_CONFIG_DTO_FEATURE_COUNT = 3;

	int OAUTH_CONSUMER_REGISTRATION_DTO = 30;

	int OAUTH_CONSUMER_REGISTRATION_DTO__INTERNAL_ID = 0;

	int OAUTH_CONSUMER_REGISTRATION_DTO__KEY = 1;

	int OAUTH_CONSUMER_REGISTRATION_DTO__TRUSTED = 2;

	int OAUTH_CONSUMER_REGISTRATION_DTO__NAME = 3;

	int OAUTH_CONSUMER_REGISTRATION_DTO__USER_ID = 4;

	int OAUTH_CONSUMER_REGISTRATION_DTO__SECRET_TYPE = 5;

	int OAUTH_CONSUMER_REGISTRATION_DTO__SECRET = 6;

	int OAUTH_CONSUMER_REGISTRATION_DTO_FEATURE_COUNT = 9;

	int PRODUCT_INFO_DTO = 31;

	int PRODUCT_INFO_DTO__INTERNAL_ID = 0;

	int PRODUCT_INFO_DTO__ID = 1;

	int PRODUCT_INFO_DTO__BUILD_ID = 2;

	int PRODUCT_INFO_DTO__NAME = 3;

	int PRODUCT_INFO_DTO__VERSION = 4;

	int PRODUCT_INFO_DTO_FEATURE_COUNT = 6;

	int FRIEND_DTO = 32;

	int FRIEND_DTO__INTERNAL_ID = 0;

	int FRIEND_DTO__TITLE = 1;

	int FRIEND_DTO__ROOT_SERVICES_URL = 2;

	int FRIEND_DTO__OAUTH_CONSUMER_KEY = 3;

	int FRIEND_DTO__INTERNAL = 4;

	int FRIEND_DTO__ID = 5;

	int FRIEND_DTO__OAUTH_CONSUMER_SECRET = 6;

	int FRIEND_DTO__SCR_URL = 7;

	int FRIEND_DTO_FEATURE_COUNT = 12;

	int HEALTH_TEST_DESCRIPTION_DTO = 34;

	int HEALTH_TEST_DESCRIPTION_DTO__INTERNAL_ID = 0;

	int HEALTH_TEST_DESCRIPTION_DTO__ID = 1;

	int HEALTH_TEST_DESCRIPTION_DTO__SHORT_DESCRIPTION = 2;

	int HEALTH_TEST_DESCRIPTION_DTO__LONG_DESCRIPTION = 3;

	int HEALTH_TEST_DESCRIPTION_DTO_FEATURE_COUNT = 4;

	int HEALTH_TEST_RESULT_DTO = 35;

	int HEALTH_TEST_RESULT_DTO__INTERNAL_ID = 0;

	int HEALTH_TEST_RESULT_DTO__DESCRIPTION = 1;

	int HEALTH_TEST_RESULT_DTO__SHORT_STATUS = 2;

	int HEALTH_TEST_RESULT_DTO__LONG_STATUS = 3;

	int HEALTH_TEST_RESULT_DTO__ERROR = 4;

	int HEALTH_TEST_RESULT_DTO__WARNING = 5;

	int HEALTH_TEST_RESULT_DTO_FEATURE_COUNT = 6;

	/**
	 * This class and the ones after it start directly with their own features at 0, with no
	 * INTERNAL_ID.
	 */
	int EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO = 36;

	int EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO__OLD_CONTRIBUTOR_STATE = 0;

	int EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO__NEW_CONTRIBUTOR_STATE = 1;

	int EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO__CONTRIBUTOR = 2;

	int EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO_FEATURE_COUNT = 3;

	int COMPONENT_STATUS_DTO = 37;

	int COMPONENT_STATUS_DTO__SERVICE_STATUSES = 0;

	int COMPONENT_STATUS_DTO__COMPONENT = 1;

	int COMPONENT_STATUS_DTO_FEATURE_COUNT = 2;

	int SERVICE_STATUS_DTO = 38;

	int SERVICE_STATUS_DTO__STATUS = 0;

	int SERVICE_STATUS_DTO__SERVICE = 1;

	int SERVICE_STATUS_DTO_FEATURE_COUNT = 2;

	int DB_PROVIDER_INFO_DTO = 39;

	int DB_PROVIDER_INFO_DTO__ID = 0;

	int DB_PROVIDER_INFO_DTO__IMPLEMENTATION_CLASS = 1;

	int DB_PROVIDER_INFO_DTO_FEATURE_COUNT = 2;

	int SERVER_STATUS_DTO = 40;

	int SERVER_STATUS_DTO__VERSION = 0;

	int SERVER_STATUS_DTO__BUILD_ID = 1;

	int SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS = 2;

	int SERVER_STATUS_DTO__REPO_INIT_SUCCESS = 3;

	int SERVER_STATUS_DTO_FEATURE_COUNT = 4;

	/**
	 * Enum classifiers take IDs 41–47, after the last class ID of 40. A new class placed before
	 * them means renumbering all seven enums.
	 */
	int COUNTER_TYPE = 41;

	int SERVICE_VISIBILITY = 42;

	int STATUS_CODE = 43;

	int TASK_STATES = 44;

	int ACCESS_POLICY = 45;

	int UPDATE_POLICY = 46;

	int PROPERTY_TYPE = 47;

	int PATCH_INFO_DTO = 48;

	int CLUSTER_MEMBER_DTO = 49;

	int CLUSTER_MEMBER_INFO_DTO = 50;

	int SERVER_RENAME_STATUS_DTO = 51;

	int PERCENT_PROGRESS_DTO = 52;

	int EXTERNAL_LICENSE_SERVICE_PROVIDER_DTO = 53;

	int EXTERNAL_USER_DTO = 54;

	int SCENARIO_COUNTER_DTO = 55;

	int SERVER_RENAME_STATUS_DTO__RESULT_MESSAGE = 0;

	int SERVER_RENAME_STATUS_DTO__PERCENT_COMPLETE = 1;

	int SERVER_RENAME_STATUS_DTO__RESULT = 2;

	int SERVER_RENAME_STATUS_DTO__STATE = 3;

	int SERVER_RENAME_STATUS_DTO__NAME = 4;

	int SERVER_RENAME_STATUS_DTO__SERVER_RENAME_RESULT = 5;

	int PROGRESS_STATE = 56;

	int SERVER_RENAME_STATE = 57;

	int CONSUMER_REGISTRATION_STATUS = 58;

	/**
	 * One accessor per classifier and per feature. Each returns the same object that the matching
	 * Literals constant holds. Features that hold other DTOs are returned as EReference. Plain
	 * values, including enum-typed ones such as CounterType, are returned as EAttribute.
	 */
	EClass getRoleInfoDTO();

	EReference getRoleInfoDTO_RoleDTOs();

	EReference getRoleInfoDTO_RoleAssignmentDTOs();

	EClass getRoleDTO();

	EAttribute getRoleDTO_ItemId();

	EAttribute getRoleDTO_Name();

	EClass getRoleAssignmentDTO();

	EAttribute getRoleAssignmentDTO_ContributorItemId();

	EAttribute getRoleAssignmentDTO_ContributorName();

	EAttribute getRoleAssignmentDTO_RoleItemIds();

	EClass getCounterGroupDTO();

	EAttribute getCounterGroupDTO_Name();

	EReference getCounterGroupDTO_Counters();

	EClass getCounterDTO();

	EAttribute getCounterDTO_Name();

	EReference getCounterDTO_Facets();

	EClass getCounterFacetDTO();

	EAttribute getCounterFacetDTO_Name();

	EAttribute getCounterFacetDTO_Count();

	EAttribute getCounterFacetDTO_Min();

	EAttribute getCounterFacetDTO_Max();

	EAttribute getCounterFacetDTO_Stdv();

	EAttribute getCounterFacetDTO_Total();

	EAttribute getCounterFacetDTO_CounterType();

	EAttribute getCounterFacetDTO_Average();

	EClass getCountersInfoDTO();

	EReference getCountersInfoDTO_Groups();

	EClass getComponentDTO();

	EReference getComponentDTO_Services();

	EAttribute getComponentDTO_Id();

	EAttribute getComponentDTO_Name();

	EAttribute getComponentDTO_ModelURI();

	EReference getComponentDTO_ExtensionServices();

	EClass getServiceDTO();

	EAttribute getServiceDTO_InterfaceName();

	/**
	 * The accessor name keeps the spelling "Visibililty", like SERVICE_DTO__VISIBILILTY. All of
	 * these names must be changed together or callers stop compiling.
	 */
	EAttribute getServiceDTO_Visibililty();

	EAttribute getServiceDTO_ImplementationClassName();

	EAttribute getServiceDTO_AliasName();

	EClass getStatusDTO();

	EAttribute getStatusDTO_Message();

	EAttribute getStatusDTO_Code();

	EAttribute getStatusDTO_InterfaceName();

	EAttribute getStatusDTO_Stacktrace();

	EAttribute getStatusDTO_Id();

	EClass getScheduledTaskDTO();

	EAttribute getScheduledTaskDTO_TaskId();

	EAttribute getScheduledTaskDTO_State();

	EAttribute getScheduledTaskDTO_StackTrace();

	EAttribute getScheduledTaskDTO_FixedDelay();

	EAttribute getScheduledTaskDTO_RunAsUserId();

	EClass getPostOutermostTransactionTaskDTO();

	EAttribute getPostOutermostTransactionTaskDTO_TaskId();

	EAttribute getPostOutermostTransactionTaskDTO_State();

	EAttribute getPostOutermostTransactionTaskDTO_StackTrace();

	EClass getTaskAdministrationDTO();

	EReference getTaskAdministrationDTO_ScheduledTaskDTOs();

	EReference getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs();

	EClass getActiveServiceDTO();

	EAttribute getActiveServiceDTO_Service();

	EAttribute getActiveServiceDTO_Method();

	EAttribute getActiveServiceDTO_StartTime();

	EAttribute getActiveServiceDTO_Stacktrace();

	EAttribute getActiveServiceDTO_UserId();

	EClass getActiveServiceInfoDTO();

	EReference getActiveServiceInfoDTO_Services();

	EAttribute getActiveServiceInfoDTO_CurrentTime();

	EClass getServerInfoDTO();

	EAttribute getServerInfoDTO_Version();

	EAttribute getServerInfoDTO_Uptime();

	EAttribute getServerInfoDTO_MaxMemory();

	EAttribute getServerInfoDTO_TotalMemory();

	EAttribute getServerInfoDTO_FreeMemory();

	EAttribute getServerInfoDTO_DatabaseAvailable();

	EAttribute getServerInfoDTO_VmInfo();

	EAttribute getServerInfoDTO_UsingRepositoryRoles();

	EAttribute getServerInfoDTO_BuildId();

	EAttribute getServerInfoDTO_JavaVersion();

	EAttribute getServerInfoDTO_VmVendor();

	EAttribute getServerInfoDTO_VmName();

	EAttribute getServerInfoDTO_VmErrorMessage();

	EClass getServiceConfigurationDTO();

	/**
	 * Service is an EAttribute here, but on ServiceStatusDTO and the component config DTOs it is
	 * an EReference. Here it is a plain value, not a link to another DTO.
	 */
	EAttribute getServiceConfigurationDTO_Service();

	EReference getServiceConfigurationDTO_Properties();

	EAttribute getServiceConfigurationDTO_ImplementationClassName();

	EClass getConfigurationPropertyDTO();

	EAttribute getConfigurationPropertyDTO_DisplayName();

	EAttribute getConfigurationPropertyDTO_Name();

	EAttribute getConfigurationPropertyDTO_DefaultValue();

	EAttribute getConfigurationPropertyDTO_OverrideValue();

	EAttribute getConfigurationPropertyDTO_Description();

	EAttribute getConfigurationPropertyDTO_AccessPolicy();

	EAttribute getConfigurationPropertyDTO_UpdatePolicy();

	EAttribute getConfigurationPropertyDTO_PropertyType();

	EClass getExtensionServiceDTO();

	EAttribute getExtensionServiceDTO_ImplementationClassName();

	EClass getPropertyStatusDTO();

	EAttribute getPropertyStatusDTO_Message();

	EAttribute getPropertyStatusDTO_Name();

	EAttribute getPropertyStatusDTO_Code();

	EAttribute getPropertyStatusDTO_ImplementationClassName();

	EAttribute getPropertyStatusDTO_Id();

	EClass getContributorQueryDTO();

	EReference getContributorQueryDTO_Contributors();

	EAttribute getContributorQueryDTO_TotalResults();

	EAttribute getContributorQueryDTO_StartIndex();

	EAttribute getContributorQueryDTO_Token();

	/**
	 * Accessors are declared here only for features 3–9 of CONTRIBUTOR_DTO. ItemId and StateId
	 * accessors appear only under RepoItem.
	 */
	EClass getContributorDTO();

	EAttribute getContributorDTO_Archived();

	EAttribute getContributorDTO_EmailAddress();

	EAttribute getContributorDTO_Name();

	EAttribute getContributorDTO_PhotoExists();

	EAttribute getContributorDTO_UserId();

	EAttribute getContributorDTO_Roles();

	EAttribute getContributorDTO_Uri();

	EClass getLDAPPropertyValuesDTO();

	EAttribute getLDAPPropertyValuesDTO_FindUsersByUserIdQuery();

	EAttribute getLDAPPropertyValuesDTO_FindUsersByNameQuery();

	EAttribute getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery();

	EAttribute getLDAPPropertyValuesDTO_FindGroupsForUserQuery();

	/**
	 * RepoItem declares accessors for ItemId and StateId. No accessor for INTERNAL_ID is declared
	 * on RepoItem or on any class that lists it.
	 */
	EClass getRepoItem();

	EAttribute getRepoItem_ItemId();

	EAttribute getRepoItem_StateId();

	EClass getUserRegistryInfoDTO();

	EAttribute getUserRegistryInfoDTO_Queryable();

	EAttribute getUserRegistryInfoDTO_ReadOnlyAttributes();

	EAttribute getUserRegistryInfoDTO_Writable();

	EClass getResultSetDTO();

	EAttribute getResultSetDTO_Count();

	EReference getResultSetDTO_Elements();

	EClass getComponentConfigDTO();

	EReference getComponentConfigDTO_ExtensionServices();

	EReference getComponentConfigDTO_Services();

	EReference getComponentConfigDTO_ComponentInfo();

	EClass getComponentExtensionServiceConfigDTO();

	EReference getComponentExtensionServiceConfigDTO_Service();

	EReference getComponentExtensionServiceConfigDTO_Config();

	EClass getComponentServiceConfigDTO();

	EReference getComponentServiceConfigDTO_Service();

	EReference getComponentServiceConfigDTO_Config();


	EClass getOAuthConsumerRegistrationDTO();

	EAttribute getOAuthConsumerRegistrationDTO_Key();

	EAttribute getOAuthConsumerRegistrationDTO_Trusted();

	EAttribute getOAuthConsumerRegistrationDTO_Name();

	EAttribute getOAuthConsumerRegistrationDTO_UserId();

	EAttribute getOAuthConsumerRegistrationDTO_SecretType();

	EAttribute getOAuthConsumerRegistrationDTO_Secret();

	EClass getProductInfoDTO();

	EAttribute getProductInfoDTO_Id();

	EAttribute getProductInfoDTO_BuildId();

	EAttribute getProductInfoDTO_Name();

	EAttribute getProductInfoDTO_Version();

	EClass getFriendDTO();

	EAttribute getFriendDTO_Title();

	EAttribute getFriendDTO_RootServicesURL();

	EAttribute getFriendDTO_OAuthConsumerKey();

	EAttribute getFriendDTO_Internal();

	EAttribute getFriendDTO_Id();

	EAttribute getFriendDTO_OAuthConsumerSecret();

	EAttribute getFriendDTO_ScrURL();

	EClass getHealthTestDescriptionDTO();

	EAttribute getHealthTestDescriptionDTO_Id();

	EAttribute getHealthTestDescriptionDTO_ShortDescription();

	EAttribute getHealthTestDescriptionDTO_LongDescription();

	EClass getHealthTestResultDTO();

	EReference getHealthTestResultDTO_Description();

	EAttribute getHealthTestResultDTO_ShortStatus();

	EAttribute getHealthTestResultDTO_LongStatus();

	EAttribute getHealthTestResultDTO_Error();

	EAttribute getHealthTestResultDTO_Warning();

	EClass getExternalUserRegistryUpdateResponseDTO();

	EAttribute getExternalUserRegistryUpdateResponseDTO_OldContributorState();

	EAttribute getExternalUserRegistryUpdateResponseDTO_NewContributorState();

	/**
	 * Contributor is an EAttribute even though it names a contributor. It holds a value, not a
	 * reference to a ContributorDTO.
	 */
	EAttribute getExternalUserRegistryUpdateResponseDTO_Contributor();

	EClass getComponentStatusDTO();

	EReference getComponentStatusDTO_ServiceStatuses();

	EReference getComponentStatusDTO_Component();

	EClass getServiceStatusDTO();

	/**
	 * Both features of ServiceStatusDTO are references, so it only pairs a status object with a
	 * service object.
	 */
	EReference getServiceStatusDTO_Status();

	EReference getServiceStatusDTO_Service();

	EClass getDbProviderInfoDTO();

	EAttribute getDbProviderInfoDTO_Id();

	EAttribute getDbProviderInfoDTO_ImplementationClass();

	EClass getServerStatusDTO();

	EAttribute getServerStatusDTO_Version();

	EAttribute getServerStatusDTO_BuildId();

	EAttribute getServerStatusDTO_ServicesInitSuccess();

	EAttribute getServerStatusDTO_RepoInitSuccess();

	/**
	 * Enum accessors return EEnum. The matching int IDs are 41–47.
	 */
	EEnum getCounterType();

	EEnum getServiceVisibility();

	EEnum getStatusCode();

	EEnum getTaskStates();

	EEnum getAccessPolicy();

	EEnum getUpdatePolicy();

	EEnum getPropertyType();

	EClass getPatchInfoDTO();

	EAttribute getPatchInfoDTO_ParentVersion();

	EClass getClusterMemberDTO();

	EClass getClusterMemberInfoDTO();

	EClass getServerRenameStatusDTO();

	EClass getPercentProgressDTO();

	EClass getExternalLicenseServiceProviderDTO();

	EClass getExternalUserDTO();

	EAttribute getExternalUserDTO_UserId();

	EClass getScenarioCounterDTO();

	/**
	 * Factory for creating instances of the classes described here.
	 */
	DtoFactory getDtoFactory();

	/**
	 * The same classifiers and features as EMF objects instead of int IDs. Inside this interface
	 * an unqualified name such as ROLE_INFO_DTO means the EClass, not the int. Outside it,
	 * DtoPackage.ROLE_INFO_DTO is the int and DtoPackage.Literals.ROLE_INFO_DTO is the EClass.
	 */
	public interface Literals {
		/**
		 * Every field here is set from eINSTANCE when Literals is first used. Touching any
		 * constant therefore makes sure the package has been built.
		 */
		EClass ROLE_INFO_DTO = DtoPackage.eINSTANCE.getRoleInfoDTO();

		EReference ROLE_INFO_DTO__ROLE_DT_OS = DtoPackage.eINSTANCE.getRoleInfoDTO_RoleDTOs();

		EReference ROLE_INFO_DTO__ROLE_ASSIGNMENT_DT_OS = DtoPackage.eINSTANCE.getRoleInfoDTO_RoleAssignmentDTOs();

		EClass ROLE_DTO = DtoPackage.eINSTANCE.getRoleDTO();

		EAttribute ROLE_DTO__ITEM_ID = DtoPackage.eINSTANCE.getRoleDTO_ItemId();

		EAttribute ROLE_DTO__NAME = DtoPackage.eINSTANCE.getRoleDTO_Name();

		EClass ROLE_ASSIGNMENT_DTO = DtoPackage.eINSTANCE.getRoleAssignmentDTO();

		EAttribute ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_ITEM_ID = DtoPackage.eINSTANCE.getRoleAssignmentDTO_ContributorItemId();

		EAttribute ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_NAME = DtoPackage.eINSTANCE.getRoleAssignmentDTO_ContributorName();

		EAttribute ROLE_ASSIGNMENT_DTO__ROLE_ITEM_IDS = DtoPackage.eINSTANCE.getRoleAssignmentDTO_RoleItemIds();

		EClass COUNTER_GROUP_DTO = DtoPackage.eINSTANCE.getCounterGroupDTO();

		EAttribute COUNTER_GROUP_DTO__NAME = DtoPackage.eINSTANCE.getCounterGroupDTO_Name();

		EReference COUNTER_GROUP_DTO__COUNTERS = DtoPackage.eINSTANCE.getCounterGroupDTO_Counters();

		EClass COUNTER_DTO = DtoPackage.eINSTANCE.getCounterDTO();

		EAttribute COUNTER_DTO__NAME = DtoPackage.eINSTANCE.getCounterDTO_Name();

		EReference COUNTER_DTO__FACETS = DtoPackage.eINSTANCE.getCounterDTO_Facets();

		EClass COUNTER_FACET_DTO = DtoPackage.eINSTANCE.getCounterFacetDTO();

		EAttribute COUNTER_FACET_DTO__NAME = DtoPackage.eINSTANCE.getCounterFacetDTO_Name();

		EAttribute COUNTER_FACET_DTO__COUNT = DtoPackage.eINSTANCE.getCounterFacetDTO_Count();

		EAttribute COUNTER_FACET_DTO__MIN = DtoPackage.eINSTANCE.getCounterFacetDTO_Min();

		EAttribute COUNTER_FACET_DTO__MAX = DtoPackage.eINSTANCE.getCounterFacetDTO_Max();

		EAttribute COUNTER_FACET_DTO__STDV = DtoPackage.eINSTANCE.getCounterFacetDTO_Stdv();

		EAttribute COUNTER_FACET_DTO__TOTAL = DtoPackage.eINSTANCE.getCounterFacetDTO_Total();

		EAttribute COUNTER_FACET_DTO__COUNTER_TYPE = DtoPackage.eINSTANCE.getCounterFacetDTO_CounterType();

		EAttribute COUNTER_FACET_DTO__AVERAGE = DtoPackage.eINSTANCE.getCounterFacetDTO_Average();

		EClass COUNTERS_INFO_DTO = DtoPackage.eINSTANCE.getCountersInfoDTO();

		EReference COUNTERS_INFO_DTO__GROUPS = DtoPackage.eINSTANCE.getCountersInfoDTO_Groups();

		EClass COMPONENT_DTO = DtoPackage.eINSTANCE.getComponentDTO();

		EReference COMPONENT_DTO__SERVICES = DtoPackage.eINSTANCE.getComponentDTO_Services();

		EAttribute COMPONENT_DTO__ID = DtoPackage.eINSTANCE.getComponentDTO_Id();

		EAttribute COMPONENT_DTO__NAME = DtoPackage.eINSTANCE.getComponentDTO_Name();

		EAttribute COMPONENT_DTO__MODEL_URI = DtoPackage.eINSTANCE.getComponentDTO_ModelURI();

		EReference COMPONENT_DTO__EXTENSION_SERVICES = DtoPackage.eINSTANCE.getComponentDTO_ExtensionServices();

		EClass SERVICE_DTO = DtoPackage.eINSTANCE.getServiceDTO();

		EAttribute SERVICE_DTO__INTERFACE_NAME = DtoPackage.eINSTANCE.getServiceDTO_InterfaceName();

		EAttribute SERVICE_DTO__VISIBILILTY = DtoPackage.eINSTANCE.getServiceDTO_Visibililty();

		EAttribute SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE.getServiceDTO_ImplementationClassName();

		EAttribute SERVICE_DTO__ALIAS_NAME = DtoPackage.eINSTANCE.getServiceDTO_AliasName();

		EClass STATUS_DTO = DtoPackage.eINSTANCE.getStatusDTO();

		EAttribute STATUS_DTO__MESSAGE = DtoPackage.eINSTANCE.getStatusDTO_Message();

		EAttribute STATUS_DTO__CODE = DtoPackage.eINSTANCE.getStatusDTO_Code();

		EAttribute STATUS_DTO__INTERFACE_NAME = DtoPackage.eINSTANCE.getStatusDTO_InterfaceName();

		EAttribute STATUS_DTO__STACKTRACE = DtoPackage.eINSTANCE.getStatusDTO_Stacktrace();

		EAttribute STATUS_DTO__ID = DtoPackage.eINSTANCE.getStatusDTO_Id();

		EClass SCHEDULED_TASK_DTO = DtoPackage.eINSTANCE.getScheduledTaskDTO();

		EAttribute SCHEDULED_TASK_DTO__TASK_ID = DtoPackage.eINSTANCE.getScheduledTaskDTO_TaskId();

		EAttribute SCHEDULED_TASK_DTO__STATE = DtoPackage.eINSTANCE.getScheduledTaskDTO_State();

		EAttribute SCHEDULED_TASK_DTO__STACK_TRACE = DtoPackage.eINSTANCE.getScheduledTaskDTO_StackTrace();

		EAttribute SCHEDULED_TASK_DTO__FIXED_DELAY = DtoPackage.eINSTANCE.getScheduledTaskDTO_FixedDelay();

		EAttribute SCHEDULED_TASK_DTO__RUN_AS_USER_ID = DtoPackage.eINSTANCE.getScheduledTaskDTO_RunAsUserId();

		EClass POST_OUTERMOST_TRANSACTION_TASK_DTO = DtoPackage.eINSTANCE.getPostOutermostTransactionTaskDTO();

		EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__TASK_ID = DtoPackage.eINSTANCE.getPostOutermostTransactionTaskDTO_TaskId();

		EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__STATE = DtoPackage.eINSTANCE.getPostOutermostTransactionTaskDTO_State();

		EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__STACK_TRACE = DtoPackage.eINSTANCE.getPostOutermostTransactionTaskDTO_StackTrace();

		EClass TASK_ADMINISTRATION_DTO = DtoPackage.eINSTANCE.getTaskAdministrationDTO();

		EReference TASK_ADMINISTRATION_DTO__SCHEDULED_TASK_DT_OS = DtoPackage.eINSTANCE.getTaskAdministrationDTO_ScheduledTaskDTOs();

		EReference TASK_ADMINISTRATION_DTO__POST_OUTERMOST_TRANSACTION_TASK_DT_OS = DtoPackage.eINSTANCE.getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs();

		EClass ACTIVE_SERVICE_DTO = DtoPackage.eINSTANCE.getActiveServiceDTO();

		EAttribute ACTIVE_SERVICE_DTO__SERVICE = DtoPackage.eINSTANCE.getActiveServiceDTO_Service();

		EAttribute ACTIVE_SERVICE_DTO__METHOD = DtoPackage.eINSTANCE.getActiveServiceDTO_Method();

		EAttribute ACTIVE_SERVICE_DTO__START_TIME = DtoPackage.eINSTANCE.getActiveServiceDTO_StartTime();

		EAttribute ACTIVE_SERVICE_DTO__STACKTRACE = DtoPackage.eINSTANCE.getActiveServiceDTO_Stacktrace();

		EAttribute ACTIVE_SERVICE_DTO__USER_ID = DtoPackage.eINSTANCE.getActiveServiceDTO_UserId();

		EClass ACTIVE_SERVICE_INFO_DTO = DtoPackage.eINSTANCE.getActiveServiceInfoDTO();

		EReference ACTIVE_SERVICE_INFO_DTO__SERVICES = DtoPackage.eINSTANCE.getActiveServiceInfoDTO_Services();

		EAttribute ACTIVE_SERVICE_INFO_DTO__CURRENT_TIME = DtoPackage.eINSTANCE.getActiveServiceInfoDTO_CurrentTime();

		EClass SERVER_INFO_DTO = DtoPackage.eINSTANCE.getServerInfoDTO();

		EAttribute SERVER_INFO_DTO__VERSION = DtoPackage.eINSTANCE.getServerInfoDTO_Version();

		EAttribute SERVER_INFO_DTO__UPTIME = DtoPackage.eINSTANCE.getServerInfoDTO_Uptime();

		EAttribute SERVER_INFO_DTO__MAX_MEMORY = DtoPackage.eINSTANCE.getServerInfoDTO_MaxMemory();

		EAttribute SERVER_INFO_DTO__TOTAL_MEMORY = DtoPackage.eINSTANCE.getServerInfoDTO_TotalMemory();

		EAttribute SERVER_INFO_DTO__FREE_MEMORY = DtoPackage.eINSTANCE.getServerInfoDTO_FreeMemory();

		EAttribute SERVER_INFO_DTO__DATABASE_AVAILABLE = DtoPackage.eINSTANCE.getServerInfoDTO_DatabaseAvailable();

		EAttribute SERVER_INFO_DTO__VM_INFO = DtoPackage.eINSTANCE.getServerInfoDTO_VmInfo();

		EAttribute SERVER_INFO_DTO__USING_REPOSITORY_ROLES = DtoPackage.eINSTANCE.getServerInfoDTO_UsingRepositoryRoles();

		EAttribute SERVER_INFO_DTO__BUILD_ID = DtoPackage.eINSTANCE.getServerInfoDTO_BuildId();

		EAttribute SERVER_INFO_DTO__JAVA_VERSION = DtoPackage.eINSTANCE.getServerInfoDTO_JavaVersion();

		EAttribute SERVER_INFO_DTO__VM_VENDOR = DtoPackage.eINSTANCE.getServerInfoDTO_VmVendor();

		EAttribute SERVER_INFO_DTO__VM_NAME = DtoPackage.eINSTANCE.getServerInfoDTO_VmName();

		EAttribute SERVER_INFO_DTO__VM_ERROR_MESSAGE = DtoPackage.eINSTANCE.getServerInfoDTO_VmErrorMessage();

		EClass SERVICE_CONFIGURATION_DTO = DtoPackage.eINSTANCE.getServiceConfigurationDTO();

		EAttribute SERVICE_CONFIGURATION_DTO__SERVICE = DtoPackage.eINSTANCE.getServiceConfigurationDTO_Service();

		EReference SERVICE_CONFIGURATION_DTO__PROPERTIES = DtoPackage.eINSTANCE.getServiceConfigurationDTO_Properties();

		EAttribute SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE.getServiceConfigurationDTO_ImplementationClassName();

		EClass CONFIGURATION_PROPERTY_DTO = DtoPackage.eINSTANCE.getConfigurationPropertyDTO();

		EAttribute CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_DisplayName();

		EAttribute CONFIGURATION_PROPERTY_DTO__NAME = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_Name();

		EAttribute CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_DefaultValue();

		EAttribute CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_OverrideValue();

		EAttribute CONFIGURATION_PROPERTY_DTO__DESCRIPTION = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_Description();

		EAttribute CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_AccessPolicy();

		EAttribute CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_UpdatePolicy();

		EAttribute CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE = DtoPackage.eINSTANCE.getConfigurationPropertyDTO_PropertyType();

		EClass EXTENSION_SERVICE_DTO = DtoPackage.eINSTANCE.getExtensionServiceDTO();

		EAttribute EXTENSION_SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE.getExtensionServiceDTO_ImplementationClassName();

		EClass PROPERTY_STATUS_DTO = DtoPackage.eINSTANCE.getPropertyStatusDTO();

		EAttribute PROPERTY_STATUS_DTO__MESSAGE = DtoPackage.eINSTANCE.getPropertyStatusDTO_Message();

		EAttribute PROPERTY_STATUS_DTO__NAME = DtoPackage.eINSTANCE.getPropertyStatusDTO_Name();

		EAttribute PROPERTY_STATUS_DTO__CODE = DtoPackage.eINSTANCE.getPropertyStatusDTO_Code();

		EAttribute PROPERTY_STATUS_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE.getPropertyStatusDTO_ImplementationClassName();

		EAttribute PROPERTY_STATUS_DTO__ID = DtoPackage.eINSTANCE.getPropertyStatusDTO_Id();

		EClass CONTRIBUTOR_QUERY_DTO = DtoPackage.eINSTANCE.getContributorQueryDTO();

		EReference CONTRIBUTOR_QUERY_DTO__CONTRIBUTORS = DtoPackage.eINSTANCE.getContributorQueryDTO_Contributors();

		EAttribute CONTRIBUTOR_QUERY_DTO__TOTAL_RESULTS = DtoPackage.eINSTANCE.getContributorQueryDTO_TotalResults();

		EAttribute CONTRIBUTOR_QUERY_DTO__START_INDEX = DtoPackage.eINSTANCE.getContributorQueryDTO_StartIndex();

		EAttribute CONTRIBUTOR_QUERY_DTO__TOKEN = DtoPackage.eINSTANCE.getContributorQueryDTO_Token();

		EClass CONTRIBUTOR_DTO = DtoPackage.eINSTANCE.getContributorDTO();

		/**
		 * Only CONTRIBUTOR_DTO's own features appear here. The shared names come through the
		 * REPO_ITEM constants below.
		 */
		EAttribute CONTRIBUTOR_DTO__ARCHIVED = DtoPackage.eINSTANCE.getContributorDTO_Archived();

		EAttribute CONTRIBUTOR_DTO__EMAIL_ADDRESS = DtoPackage.eINSTANCE.getContributorDTO_EmailAddress();

		EAttribute CONTRIBUTOR_DTO__NAME = DtoPackage.eINSTANCE.getContributorDTO_Name();

		EAttribute CONTRIBUTOR_DTO__PHOTO_EXISTS = DtoPackage.eINSTANCE.getContributorDTO_PhotoExists();

		EAttribute CONTRIBUTOR_DTO__USER_ID = DtoPackage.eINSTANCE.getContributorDTO_UserId();

		EAttribute CONTRIBUTOR_DTO__ROLES = DtoPackage.eINSTANCE.getContributorDTO_Roles();

		EAttribute CONTRIBUTOR_DTO__URI = DtoPackage.eINSTANCE.getContributorDTO_Uri();

		EClass LDAP_PROPERTY_VALUES_DTO = DtoPackage.eINSTANCE.getLDAPPropertyValuesDTO();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY = DtoPackage.eINSTANCE.getLDAPPropertyValuesDTO_FindUsersByUserIdQuery();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_NAME_QUERY = DtoPackage.eINSTANCE.getLDAPPropertyValuesDTO_FindUsersByNameQuery();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_ANY_NAME_QUERY = DtoPackage.eINSTANCE.getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_GROUPS_FOR_USER_QUERY = DtoPackage.eINSTANCE.getLDAPPropertyValuesDTO_FindGroupsForUserQuery();

		/**
		 * Listed after LDAP_PROPERTY_VALUES_DTO, matching the accessor order, not its ID of 23.
		 * Each field is an independent lookup, so reordering them changes nothing.
		 */
		EClass REPO_ITEM = DtoPackage.eINSTANCE.getRepoItem();

		EAttribute REPO_ITEM__ITEM_ID = DtoPackage.eINSTANCE.getRepoItem_ItemId();

		EAttribute REPO_ITEM__STATE_ID = DtoPackage.eINSTANCE.getRepoItem_StateId();

		EClass USER_REGISTRY_INFO_DTO = DtoPackage.eINSTANCE.getUserRegistryInfoDTO();

		EAttribute USER_REGISTRY_INFO_DTO__QUERYABLE = DtoPackage.eINSTANCE.getUserRegistryInfoDTO_Queryable();

		EAttribute USER_REGISTRY_INFO_DTO__READ_ONLY_ATTRIBUTES = DtoPackage.eINSTANCE.getUserRegistryInfoDTO_ReadOnlyAttributes();

		EAttribute USER_REGISTRY_INFO_DTO__WRITABLE = DtoPackage.eINSTANCE.getUserRegistryInfoDTO_Writable();

		EClass RESULT_SET_DTO = DtoPackage.eINSTANCE.getResultSetDTO();

		EAttribute RESULT_SET_DTO__COUNT = DtoPackage.eINSTANCE.getResultSetDTO_Count();

		EReference RESULT_SET_DTO__ELEMENTS = DtoPackage.eINSTANCE.getResultSetDTO_Elements();

		EClass COMPONENT_CONFIG_DTO = DtoPackage.eINSTANCE.getComponentConfigDTO();

		EReference COMPONENT_CONFIG_DTO__EXTENSION_SERVICES = DtoPackage.eINSTANCE.getComponentConfigDTO_ExtensionServices();

		EReference COMPONENT_CONFIG_DTO__SERVICES = DtoPackage.eINSTANCE.getComponentConfigDTO_Services();

		EReference COMPONENT_CONFIG_DTO__COMPONENT_INFO = DtoPackage.eINSTANCE.getComponentConfigDTO_ComponentInfo();

		EClass COMPONENT_EXTENSION_SERVICE_CONFIG_DTO = DtoPackage.eINSTANCE.getComponentExtensionServiceConfigDTO();

		EReference COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__SERVICE = DtoPackage.eINSTANCE.getComponentExtensionServiceConfigDTO_Service();

		EReference COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__CONFIG = DtoPackage.eINSTANCE.getComponentExtensionServiceConfigDTO_Config();

		EClass COMPONENT_SERVICE_CONFIG_DTO = DtoPackage.eINSTANCE.getComponentServiceConfigDTO();

		EReference COMPONENT_SERVICE_CONFIG_DTO__SERVICE = DtoPackage.eINSTANCE.getComponentServiceConfigDTO_Service();

		EReference COMPONENT_SERVICE_CONFIG_DTO__CONFIG = DtoPackage.eINSTANCE.getComponentServiceConfigDTO_Config();

		EClass OAUTH_CONSUMER_REGISTRATION_DTO = DtoPackage.eINSTANCE.getOAuthConsumerRegistrationDTO();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__KEY = DtoPackage.eINSTANCE.getOAuthConsumerRegistrationDTO_Key();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__TRUSTED = DtoPackage.eINSTANCE.getOAuthConsumerRegistrationDTO_Trusted();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__NAME = DtoPackage.eINSTANCE.getOAuthConsumerRegistrationDTO_Name();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__USER_ID = DtoPackage.eINSTANCE.getOAuthConsumerRegistrationDTO_UserId();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__SECRET_TYPE = DtoPackage.eINSTANCE.getOAuthConsumerRegistrationDTO_SecretType();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__SECRET = DtoPackage.eINSTANCE.getOAuthConsumerRegistrationDTO_Secret();

		EClass PRODUCT_INFO_DTO = DtoPackage.eINSTANCE.getProductInfoDTO();

		EAttribute PRODUCT_INFO_DTO__ID = DtoPackage.eINSTANCE.getProductInfoDTO_Id();

		EAttribute PRODUCT_INFO_DTO__BUILD_ID = DtoPackage.eINSTANCE.getProductInfoDTO_BuildId();

		EAttribute PRODUCT_INFO_DTO__NAME = DtoPackage.eINSTANCE.getProductInfoDTO_Name();

		EAttribute PRODUCT_INFO_DTO__VERSION = DtoPackage.eINSTANCE.getProductInfoDTO_Version();

		EClass FRIEND_DTO = DtoPackage.eINSTANCE.getFriendDTO();

		EAttribute FRIEND_DTO__TITLE = DtoPackage.eINSTANCE.getFriendDTO_Title();

		EAttribute FRIEND_DTO__ROOT_SERVICES_URL = DtoPackage.eINSTANCE.getFriendDTO_RootServicesURL();

		EAttribute FRIEND_DTO__OAUTH_CONSUMER_KEY = DtoPackage.eINSTANCE.getFriendDTO_OAuthConsumerKey();

		EAttribute FRIEND_DTO__INTERNAL = DtoPackage.eINSTANCE.getFriendDTO_Internal();

		EAttribute FRIEND_DTO__ID = DtoPackage.eINSTANCE.getFriendDTO_Id();

		EAttribute FRIEND_DTO__OAUTH_CONSUMER_SECRET = DtoPackage.eINSTANCE.getFriendDTO_OAuthConsumerSecret();

		EAttribute FRIEND_DTO__SCR_URL = DtoPackage.eINSTANCE.getFriendDTO_ScrURL();

		EClass HEALTH_TEST_DESCRIPTION_DTO = DtoPackage.eINSTANCE.getHealthTestDescriptionDTO();

		EAttribute HEALTH_TEST_DESCRIPTION_DTO__ID = DtoPackage.eINSTANCE.getHealthTestDescriptionDTO_Id();

		EAttribute HEALTH_TEST_DESCRIPTION_DTO__SHORT_DESCRIPTION = DtoPackage.eINSTANCE.getHealthTestDescriptionDTO_ShortDescription();

		EAttribute HEALTH_TEST_DESCRIPTION_DTO__LONG_DESCRIPTION = DtoPackage.eINSTANCE.getHealthTestDescriptionDTO_LongDescription();

		EClass HEALTH_TEST_RESULT_DTO = DtoPackage.eINSTANCE.getHealthTestResultDTO();

		EReference HEALTH_TEST_RESULT_DTO__DESCRIPTION = DtoPackage.eINSTANCE.getHealthTestResultDTO_Description();

		EAttribute HEALTH_TEST_RESULT_DTO__SHORT_STATUS = DtoPackage.eINSTANCE.getHealthTestResultDTO_ShortStatus();

		EAttribute HEALTH_TEST_RESULT_DTO__LONG_STATUS = DtoPackage.eINSTANCE.getHealthTestResultDTO_LongStatus();

		EAttribute HEALTH_TEST_RESULT_DTO__ERROR = DtoPackage.eINSTANCE.getHealthTestResultDTO_Error();

		EAttribute HEALTH_TEST_RESULT_DTO__WARNING = DtoPackage.eINSTANCE.getHealthTestResultDTO_Warning();

		EClass EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO = DtoPackage.eINSTANCE.getExternalUserRegistryUpdateResponseDTO();

		EAttribute EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO__OLD_CONTRIBUTOR_STATE = DtoPackage.eINSTANCE.getExternalUserRegistryUpdateResponseDTO_OldContributorState();

		EAttribute EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO__NEW_CONTRIBUTOR_STATE = DtoPackage.eINSTANCE.getExternalUserRegistryUpdateResponseDTO_NewContributorState();

		EAttribute EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO__CONTRIBUTOR = DtoPackage.eINSTANCE.getExternalUserRegistryUpdateResponseDTO_Contributor();

		EClass COMPONENT_STATUS_DTO = DtoPackage.eINSTANCE.getComponentStatusDTO();

		EReference COMPONENT_STATUS_DTO__SERVICE_STATUSES = DtoPackage.eINSTANCE.getComponentStatusDTO_ServiceStatuses();

		EReference COMPONENT_STATUS_DTO__COMPONENT = DtoPackage.eINSTANCE.getComponentStatusDTO_Component();

		EClass SERVICE_STATUS_DTO = DtoPackage.eINSTANCE.getServiceStatusDTO();

		EReference SERVICE_STATUS_DTO__STATUS = DtoPackage.eINSTANCE.getServiceStatusDTO_Status();

		EReference SERVICE_STATUS_DTO__SERVICE = DtoPackage.eINSTANCE.getServiceStatusDTO_Service();

		EClass DB_PROVIDER_INFO_DTO = DtoPackage.eINSTANCE.getDbProviderInfoDTO();

		EAttribute DB_PROVIDER_INFO_DTO__ID = DtoPackage.eINSTANCE.getDbProviderInfoDTO_Id();

		EAttribute DB_PROVIDER_INFO_DTO__IMPLEMENTATION_CLASS = DtoPackage.eINSTANCE.getDbProviderInfoDTO_ImplementationClass();

		EClass SERVER_STATUS_DTO = DtoPackage.eINSTANCE.getServerStatusDTO();

		EAttribute SERVER_STATUS_DTO__VERSION = DtoPackage.eINSTANCE.getServerStatusDTO_Version();

		EAttribute SERVER_STATUS_DTO__BUILD_ID = DtoPackage.eINSTANCE.getServerStatusDTO_BuildId();

		EAttribute SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS = DtoPackage.eINSTANCE.getServerStatusDTO_ServicesInitSuccess();

		EAttribute SERVER_STATUS_DTO__REPO_INIT_SUCCESS = DtoPackage.eINSTANCE.getServerStatusDTO_RepoInitSuccess();

		/**
		 * Enum literals come last, as with the int IDs 41–47.
		 */
		EEnum COUNTER_TYPE = DtoPackage.eINSTANCE.getCounterType();

		EEnum SERVICE_VISIBILITY = DtoPackage.eINSTANCE.getServiceVisibility();

		EEnum STATUS_CODE = DtoPackage.eINSTANCE.getStatusCode();

		EEnum TASK_STATES = DtoPackage.eINSTANCE.getTaskStates();

		EEnum ACCESS_POLICY = DtoPackage.eINSTANCE.getAccessPolicy();

		EEnum UPDATE_POLICY = DtoPackage.eINSTANCE.getUpdatePolicy();

		EEnum PROPERTY_TYPE = DtoPackage.eINSTANCE.getPropertyType();

		EClass PATCH_INFO_DTO = DtoPackage.eINSTANCE.getPatchInfoDTO();

		EAttribute PATCH_INFO_DTO__PARENT_VERSION = DtoPackage.eINSTANCE.getPatchInfoDTO_ParentVersion();

		EClass CLUSTER_MEMBER_DTO = DtoPackage.eINSTANCE.getClusterMemberDTO();

		EClass CLUSTER_MEMBER_INFO_DTO = DtoPackage.eINSTANCE.getClusterMemberInfoDTO();

		EClass SERVER_RENAME_STATUS_DTO = DtoPackage.eINSTANCE.getServerRenameStatusDTO();

		EClass PERCENT_PROGRESS_DTO = DtoPackage.eINSTANCE.getPercentProgressDTO();

		EClass EXTERNAL_LICENSE_SERVICE_PROVIDER_DTO = DtoPackage.eINSTANCE.getExternalLicenseServiceProviderDTO();

		EClass EXTERNAL_USER_DTO = DtoPackage.eINSTANCE.getExternalUserDTO();

		EAttribute EXTERNAL_USER_DTO__USER_ID = DtoPackage.eINSTANCE.getExternalUserDTO_UserId();

		EClass SCENARIO_COUNTER_DTO = DtoPackage.eINSTANCE.getScenarioCounterDTO();

	}

}
