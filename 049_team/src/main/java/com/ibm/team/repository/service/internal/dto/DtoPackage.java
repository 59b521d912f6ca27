/*
 * Describes a DTO data model to EMF: it fixes the package's name, namespace URI and prefix, and
 * gives an integer ID to each of its 36 classifiers (29 classes numbered 0 to 28, then 7 enums
 * numbered 29 to 35). It also gives each class's structural features a zero-based index, followed
 * by a feature count. The single package object eINSTANCE comes from DtoPackageImpl.init() when
 * this interface is first initialized. The typed accessors hand out the matching EClass,
 * EAttribute, EReference and EEnum meta-objects, and each constant in the nested Literals
 * interface is read from eINSTANCE. Code can therefore name a model element either by a cheap
 * integer or by its reflective meta-object.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.service.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * As an EPackage, this interface holds only metadata about the DTO types, not DTO instances;
 * instances are made through the factory from getDtoFactory(). All fields declared here are
 * implicitly public, static and final, so they are compile-time constants except eINSTANCE, whose
 * value is computed at class initialization.
 */
public interface DtoPackage extends EPackage {
    /**
     * Short package name that EMF reports as the package's name; it is independent of the
     * namespace URI below.
     */
    String eNAME = "dto";
    /**
     * Namespace URI that identifies this package in EMF's package registry and in serialized
     * documents. Changing it breaks lookup of this model for any data or registry entry that uses
     * the current value.
     */
    String eNS_URI = "http:///repository_DTO/dto.ecore";
    /**
     * Namespace prefix that EMF uses for this package's namespace when it writes XML or XMI.
     */
    String eNS_PREFIX = "repository_DTO.dto";
    /**
     * Initialized the first time the interface's static state is touched, so any read of
     * eINSTANCE, or of a Literals constant, runs DtoPackageImpl.init() first. Code that runs
     * before that point has no package object, and the Literals constants depend on this field
     * holding a non-null value.
     */
    DtoPackage eINSTANCE = DtoPackageImpl.init();
    /**
     * Each class gets a classifier ID, and each feature of that class gets an index counted from 0
     * within that class alone. For example, ROLE_INFO_DTO is classifier 0, and its two references
     * RoleDTOs and RoleAssignmentDTOs are features 0 and 1. These numbers must stay in step with
     * the order the package implementation gives the same meta-objects.
     */
    int ROLE_INFO_DTO = 0;
    int ROLE_INFO_DTO__ROLE_DT_OS = 0;
    int ROLE_INFO_DTO__ROLE_ASSIGNMENT_DT_OS = 1;
    /**
     * Every *_FEATURE_COUNT equals the highest feature index of its class plus one: here indices 0
     * and 1 give 2. Adding a feature means adding its index and raising this count together.
     */
    int ROLE_INFO_DTO_FEATURE_COUNT = 2;
    /**
     * Classifier 1 has two attributes, ItemId at 0 and Name at 1. Feature indices restart at 0 for
     * every class, so ROLE_DTO__ITEM_ID and ROLE_INFO_DTO__ROLE_DT_OS share the value 0 yet name
     * unrelated features.
     */
    int ROLE_DTO = 1;
    int ROLE_DTO__ITEM_ID = 0;
    int ROLE_DTO__NAME = 1;
    int ROLE_DTO_FEATURE_COUNT = 2;
    /**
     * Classifier 2 has three attributes: the contributor's item ID, the contributor's name, and
     * RoleItemIds at index 2. Three indices, 0 to 2, give a feature count of 3.
     */
    int ROLE_ASSIGNMENT_DTO = 2;
    int ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_ITEM_ID = 0;
    int ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_NAME = 1;
    int ROLE_ASSIGNMENT_DTO__ROLE_ITEM_IDS = 2;
    int ROLE_ASSIGNMENT_DTO_FEATURE_COUNT = 3;
    /**
     * Counter data nests three levels deep: CountersInfoDTO (6) holds groups, each CounterGroupDTO
     * (3) holds counters through its reference at index 1, and each CounterDTO (4) holds facets
     * through its reference at index 1.
     */
    int COUNTER_GROUP_DTO = 3;
    int COUNTER_GROUP_DTO__NAME = 0;
    int COUNTER_GROUP_DTO__COUNTERS = 1;
    int COUNTER_GROUP_DTO_FEATURE_COUNT = 2;
    int COUNTER_DTO = 4;
    int COUNTER_DTO__NAME = 0;
    int COUNTER_DTO__FACETS = 1;
    int COUNTER_DTO_FEATURE_COUNT = 2;
    /**
     * Classifier 5 carries the most features among the counter types: eight attributes, Name
     * through Average at indices 0 to 7. CounterType at index 6 is typed by the COUNTER_TYPE enum
     * declared below as classifier 29.
     */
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
     * Eight indices, 0 to 7, give 8, which is the same as COUNTER_FACET_DTO__AVERAGE + 1.
     */
    int COUNTER_FACET_DTO_FEATURE_COUNT = 8;
    /**
     * Classifier 6 has a single feature, the Groups reference at index 0, so its count is 1.
     */
    int COUNTERS_INFO_DTO = 6;
    int COUNTERS_INFO_DTO__GROUPS = 0;
    int COUNTERS_INFO_DTO_FEATURE_COUNT = 1;
    /**
     * Classifier 7 mixes references and attributes. Services (0) and ExtensionServices (4) are
     * references, while Id, Name and ModelURI (1 to 3) are attributes. The accessor return types
     * further down show which feature is which kind.
     */
    int COMPONENT_DTO = 7;
    int COMPONENT_DTO__SERVICES = 0;
    int COMPONENT_DTO__ID = 1;
    int COMPONENT_DTO__NAME = 2;
    int COMPONENT_DTO__MODEL_URI = 3;
    int COMPONENT_DTO__EXTENSION_SERVICES = 4;
    int COMPONENT_DTO_FEATURE_COUNT = 5;
    /**
     * Classifier 8. The name VISIBILILTY is used as it stands here, in the matching accessor
     * getServiceDTO_Visibililty and in the Literals constant, so a rename has to touch all three
     * places.
     */
    int SERVICE_DTO = 8;
    int SERVICE_DTO__INTERFACE_NAME = 0;
    int SERVICE_DTO__VISIBILILTY = 1;
    int SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = 2;
    int SERVICE_DTO__ALIAS_NAME = 3;
    int SERVICE_DTO_FEATURE_COUNT = 4;
    /**
     * Classifier 9 holds a message, a code, an interface name and a stack trace at indices 0 to 3.
     * The Code attribute's type is not given here, but a STATUS_CODE enum exists as classifier 31.
     */
    int STATUS_DTO = 9;
    int STATUS_DTO__MESSAGE = 0;
    int STATUS_DTO__CODE = 1;
    int STATUS_DTO__INTERFACE_NAME = 2;
    int STATUS_DTO__STACKTRACE = 3;
    int STATUS_DTO_FEATURE_COUNT = 4;
    /**
     * Classifier 10 has five attributes. FixedDelay and RunAsUserId (3 and 4) come after the same
     * three leading features, TaskId, State and StackTrace, that
     * POST_OUTERMOST_TRANSACTION_TASK_DTO also declares.
     */
    int SCHEDULED_TASK_DTO = 10;
    int SCHEDULED_TASK_DTO__TASK_ID = 0;
    int SCHEDULED_TASK_DTO__STATE = 1;
    int SCHEDULED_TASK_DTO__STACK_TRACE = 2;
    int SCHEDULED_TASK_DTO__FIXED_DELAY = 3;
    int SCHEDULED_TASK_DTO__RUN_AS_USER_ID = 4;
    int SCHEDULED_TASK_DTO_FEATURE_COUNT = 5;
    /**
     * Classifier 11 reuses indices 0 to 2 for TaskId, State and StackTrace. Because indices belong
     * to one class, the equal numbers do not make these constants interchangeable with
     * SCHEDULED_TASK_DTO's: a feature index is meaningful only together with its own class ID.
     */
    int POST_OUTERMOST_TRANSACTION_TASK_DTO = 11;
    int POST_OUTERMOST_TRANSACTION_TASK_DTO__TASK_ID = 0;
    int POST_OUTERMOST_TRANSACTION_TASK_DTO__STATE = 1;
    int POST_OUTERMOST_TRANSACTION_TASK_DTO__STACK_TRACE = 2;
    int POST_OUTERMOST_TRANSACTION_TASK_DTO_FEATURE_COUNT = 3;
    /**
     * Classifier 12 groups both task kinds, with one reference to scheduled tasks at 0 and one to
     * post-outermost-transaction tasks at 1. The DT_OS spelling carries over into the Literals
     * constants.
     */
    int TASK_ADMINISTRATION_DTO = 12;
    int TASK_ADMINISTRATION_DTO__SCHEDULED_TASK_DT_OS = 0;
    int TASK_ADMINISTRATION_DTO__POST_OUTERMOST_TRANSACTION_TASK_DT_OS = 1;
    int TASK_ADMINISTRATION_DTO_FEATURE_COUNT = 2;
    /**
     * Classifier 13 records one service call: Service, Method, StartTime, Stacktrace and UserId at
     * indices 0 to 4.
     */
    int ACTIVE_SERVICE_DTO = 13;
    int ACTIVE_SERVICE_DTO__SERVICE = 0;
    int ACTIVE_SERVICE_DTO__METHOD = 1;
    int ACTIVE_SERVICE_DTO__START_TIME = 2;
    int ACTIVE_SERVICE_DTO__STACKTRACE = 3;
    int ACTIVE_SERVICE_DTO__USER_ID = 4;
    int ACTIVE_SERVICE_DTO_FEATURE_COUNT = 5;
    /**
     * Classifier 14 wraps a list of ActiveServiceDTO entries through the Services reference at 0,
     * next to a CurrentTime attribute at 1.
     */
    int ACTIVE_SERVICE_INFO_DTO = 14;
    int ACTIVE_SERVICE_INFO_DTO__SERVICES = 0;
    int ACTIVE_SERVICE_INFO_DTO__CURRENT_TIME = 1;
    int ACTIVE_SERVICE_INFO_DTO_FEATURE_COUNT = 2;
    /**
     * Classifier 15 holds the largest attribute set among the server-side types: nine attributes
     * from Version (0) to BuildId (8), so the count is 9.
     */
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
    int SERVER_INFO_DTO_FEATURE_COUNT = 9;
    /**
     * Classifier 16. Service (0) is an attribute and Properties (1) is a reference, as the
     * accessor types getServiceConfigurationDTO_Service and getServiceConfigurationDTO_Properties
     * show below.
     */
    int SERVICE_CONFIGURATION_DTO = 16;
    int SERVICE_CONFIGURATION_DTO__SERVICE = 0;
    int SERVICE_CONFIGURATION_DTO__PROPERTIES = 1;
    int SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME = 2;
    int SERVICE_CONFIGURATION_DTO_FEATURE_COUNT = 3;
    /**
     * Classifier 17 has eight attributes at indices 0 to 7. AccessPolicy, UpdatePolicy and
     * PropertyType (5 to 7) share their names with the enums ACCESS_POLICY, UPDATE_POLICY and
     * PROPERTY_TYPE (33 to 35).
     */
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
    /**
     * Classifier 18 has exactly one attribute, ImplementationClassName at 0.
     */
    int EXTENSION_SERVICE_DTO = 18;
    int EXTENSION_SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = 0;
    int EXTENSION_SERVICE_DTO_FEATURE_COUNT = 1;
    /**
     * Classifier 19 has the same Message and Code features as STATUS_DTO, but at different
     * indices: here Message is 0, Name is 1, Code is 2 and ImplementationClassName is 3.
     */
    int PROPERTY_STATUS_DTO = 19;
    int PROPERTY_STATUS_DTO__MESSAGE = 0;
    int PROPERTY_STATUS_DTO__NAME = 1;
    int PROPERTY_STATUS_DTO__CODE = 2;
    int PROPERTY_STATUS_DTO__IMPLEMENTATION_CLASS_NAME = 3;
    int PROPERTY_STATUS_DTO_FEATURE_COUNT = 4;
    /**
     * Classifier 20 describes one page of contributor results: the Contributors reference (0),
     * TotalResults (1), StartIndex (2) and Token (3).
     */
    int CONTRIBUTOR_QUERY_DTO = 20;
    int CONTRIBUTOR_QUERY_DTO__CONTRIBUTORS = 0;
    int CONTRIBUTOR_QUERY_DTO__TOTAL_RESULTS = 1;
    int CONTRIBUTOR_QUERY_DTO__START_INDEX = 2;
    int CONTRIBUTOR_QUERY_DTO__TOKEN = 3;
    int CONTRIBUTOR_QUERY_DTO_FEATURE_COUNT = 4;
    /**
     * The constants are not listed in ID order. REPO_ITEM takes 23 although it sits between 20 and
     * 21 in the text, so always go by the number, never by position in the file. Its two features
     * are InternalId at 0 and ItemId at 1.
     */
    int REPO_ITEM = 23;
    int REPO_ITEM__INTERNAL_ID = 0;
    int REPO_ITEM__ITEM_ID = 1;
    int REPO_ITEM_FEATURE_COUNT = 2;
    /**
     * Classifier 21. Indices 0 and 1 repeat REPO_ITEM's InternalId and ItemId at the same
     * positions, so this class's own features start at 2. The accessors below expose only the
     * features from index 2 upward for this class, and ItemId only through getRepoItem_ItemId.
     */
    int CONTRIBUTOR_DTO = 21;
    int CONTRIBUTOR_DTO__INTERNAL_ID = 0;
    int CONTRIBUTOR_DTO__ITEM_ID = 1;
    int CONTRIBUTOR_DTO__ARCHIVED = 2;
    int CONTRIBUTOR_DTO__EMAIL_ADDRESS = 3;
    int CONTRIBUTOR_DTO__NAME = 4;
    int CONTRIBUTOR_DTO__PHOTO_EXISTS = 5;
    int CONTRIBUTOR_DTO__URI = 6;
    int CONTRIBUTOR_DTO__USER_ID = 7;
    int CONTRIBUTOR_DTO__ROLES = 8;
    int CONTRIBUTOR_DTO_FEATURE_COUNT = 9;
    /**
     * Classifier 22 starts with InternalId at 0, like REPO_ITEM, followed by four query attributes
     * at 1 to 4. The class has no ItemId feature, so the count is 5.
     */
    int LDAP_PROPERTY_VALUES_DTO = 22;
    int LDAP_PROPERTY_VALUES_DTO__INTERNAL_ID = 0;
    int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY = 1;
    int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_NAME_QUERY = 2;
    int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_ANY_NAME_QUERY = 3;
    int LDAP_PROPERTY_VALUES_DTO__FIND_GROUPS_FOR_USER_QUERY = 4;
    int LDAP_PROPERTY_VALUES_DTO_FEATURE_COUNT = 5;
    /**
     * Classifier 24 repeats the InternalId at index 0, then Queryable, ReadOnlyAttributes and
     * Writable at 1 to 3.
     */
    int USER_REGISTRY_INFO_DTO = 24;
    int USER_REGISTRY_INFO_DTO__INTERNAL_ID = 0;
    int USER_REGISTRY_INFO_DTO__QUERYABLE = 1;
    int USER_REGISTRY_INFO_DTO__READ_ONLY_ATTRIBUTES = 2;
    int USER_REGISTRY_INFO_DTO__WRITABLE = 3;
    int USER_REGISTRY_INFO_DTO_FEATURE_COUNT = 4;
    /**
     * Classifier 25 holds InternalId (0), a Count attribute (1) and an Elements reference (2). The
     * model declares no link between Count and the size of Elements.
     */
    int RESULT_SET_DTO = 25;
    int RESULT_SET_DTO__INTERNAL_ID = 0;
    int RESULT_SET_DTO__COUNT = 1;
    int RESULT_SET_DTO__ELEMENTS = 2;
    int RESULT_SET_DTO_FEATURE_COUNT = 3;
    /**
     * Classifier 26. After InternalId (0) come three references: ExtensionServices (1), Services
     * (2) and ComponentInfo (3).
     */
    int COMPONENT_CONFIG_DTO = 26;
    int COMPONENT_CONFIG_DTO__INTERNAL_ID = 0;
    int COMPONENT_CONFIG_DTO__EXTENSION_SERVICES = 1;
    int COMPONENT_CONFIG_DTO__SERVICES = 2;
    int COMPONENT_CONFIG_DTO__COMPONENT_INFO = 3;
    int COMPONENT_CONFIG_DTO_FEATURE_COUNT = 4;
    /**
     * Classifiers 27 and 28 have the same shape, InternalId (0) followed by Service (1) and Config
     * (2), and in both Service and Config are references.
     */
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
    /**
     * The enums take IDs 29 to 35, directly after the last class ID 28. Enums own no structural
     * features, so no feature constants or counts follow. Their literals are reached through the
     * EEnum returned by the accessors below.
     */
    int COUNTER_TYPE = 29;
    int SERVICE_VISIBILITY = 30;
    int STATUS_CODE = 31;
    int TASK_STATES = 32;
    int ACCESS_POLICY = 33;
    int UPDATE_POLICY = 34;
    int PROPERTY_TYPE = 35;

    /**
     * Each accessor returns the meta-object for the matching classifier or feature from this
     * package instance. The return type tells a class (EClass) apart from a plain-valued attribute
     * (EAttribute) and a link to other model objects (EReference).
     */
    EClass getRoleInfoDTO();

    /**
     * The return type EReference marks RoleDTOs as a link to other model objects rather than a
     * plain value.
     */
    EReference getRoleInfoDTO_RoleDTOs();

    EReference getRoleInfoDTO_RoleAssignmentDTOs();

    EClass getRoleDTO();

    /**
     * Returns the ItemId attribute of ROLE_DTO. The same method can appear on another class under
     * a different prefix, and each prefix belongs to its own class.
     */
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
     * The name keeps the VISIBILILTY spelling of the index constant and the Literals constant that
     * refer to the same attribute.
     */
    EAttribute getServiceDTO_Visibililty();

    EAttribute getServiceDTO_ImplementationClassName();

    EAttribute getServiceDTO_AliasName();

    EClass getStatusDTO();

    EAttribute getStatusDTO_Message();

    EAttribute getStatusDTO_Code();

    EAttribute getStatusDTO_InterfaceName();

    EAttribute getStatusDTO_Stacktrace();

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

    EClass getServiceConfigurationDTO();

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

    EClass getContributorQueryDTO();

    EReference getContributorQueryDTO_Contributors();

    EAttribute getContributorQueryDTO_TotalResults();

    EAttribute getContributorQueryDTO_StartIndex();

    EAttribute getContributorQueryDTO_Token();

    EClass getContributorDTO();

    /**
     * The ContributorDTO accessors cover features at indices 2 to 8 only, in an order that differs
     * from their indices: Uri (index 6) comes after Roles (index 8) here.
     */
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
     * Returns the EClass for classifier 23. It is declared after CONTRIBUTOR_DTO and
     * LDAP_PROPERTY_VALUES_DTO's accessors even though its ID lies between theirs and
     * USER_REGISTRY_INFO_DTO's.
     */
    EClass getRepoItem();

    /**
     * ItemId is REPO_ITEM's feature at index 1. No accessor is declared for its InternalId at
     * index 0.
     */
    EAttribute getRepoItem_ItemId();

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

    /**
     * The enum accessors return EEnum meta-objects for classifiers 29 to 35, in the same order as
     * their IDs.
     */
    EEnum getCounterType();

    EEnum getServiceVisibility();

    EEnum getStatusCode();

    EEnum getTaskStates();

    EEnum getAccessPolicy();

    EEnum getUpdatePolicy();

    EEnum getPropertyType();

    /**
     * Returns the factory for this package, through which new DTO instances of the classes
     * described here are created.
     */
    DtoFactory getDtoFactory();

    /**
     * Each constant here holds the meta-object returned by the matching eINSTANCE accessor, under
     * the same name as the integer ID constant above. Because an interface's fields are computed
     * when that interface is initialized, first use of any Literals field calls every accessor
     * once and so needs eINSTANCE to be initialized.
     */
    public interface Literals {
        /**
         * Reading DtoPackage.eINSTANCE at this point triggers DtoPackageImpl.init() if it has not
         * run. Every later constant reuses that same package object.
         */
        public static final EClass ROLE_INFO_DTO = DtoPackage.eINSTANCE.getRoleInfoDTO();
        public static final EReference ROLE_INFO_DTO__ROLE_DT_OS = DtoPackage.eINSTANCE.getRoleInfoDTO_RoleDTOs();
        public static final EReference ROLE_INFO_DTO__ROLE_ASSIGNMENT_DT_OS = DtoPackage.eINSTANCE
                .getRoleInfoDTO_RoleAssignmentDTOs();
        public static final EClass ROLE_DTO = DtoPackage.eINSTANCE.getRoleDTO();
        public static final EAttribute ROLE_DTO__ITEM_ID = DtoPackage.eINSTANCE.getRoleDTO_ItemId();
        public static final EAttribute ROLE_DTO__NAME = DtoPackage.eINSTANCE.getRoleDTO_Name();
        public static final EClass ROLE_ASSIGNMENT_DTO = DtoPackage.eINSTANCE.getRoleAssignmentDTO();
        public static final EAttribute ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_ITEM_ID = DtoPackage.eINSTANCE
                .getRoleAssignmentDTO_ContributorItemId();
        public static final EAttribute ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_NAME = DtoPackage.eINSTANCE
                .getRoleAssignmentDTO_ContributorName();
        public static final EAttribute ROLE_ASSIGNMENT_DTO__ROLE_ITEM_IDS = DtoPackage.eINSTANCE
                .getRoleAssignmentDTO_RoleItemIds();
        public static final EClass COUNTER_GROUP_DTO = DtoPackage.eINSTANCE.getCounterGroupDTO();
        public static final EAttribute COUNTER_GROUP_DTO__NAME = DtoPackage.eINSTANCE.getCounterGroupDTO_Name();
        public static final EReference COUNTER_GROUP_DTO__COUNTERS = DtoPackage.eINSTANCE.getCounterGroupDTO_Counters();
        public static final EClass COUNTER_DTO = DtoPackage.eINSTANCE.getCounterDTO();
        public static final EAttribute COUNTER_DTO__NAME = DtoPackage.eINSTANCE.getCounterDTO_Name();
        public static final EReference COUNTER_DTO__FACETS = DtoPackage.eINSTANCE.getCounterDTO_Facets();
        public static final EClass COUNTER_FACET_DTO = DtoPackage.eINSTANCE.getCounterFacetDTO();
        public static final EAttribute COUNTER_FACET_DTO__NAME = DtoPackage.eINSTANCE.getCounterFacetDTO_Name();
        public static final EAttribute COUNTER_FACET_DTO__COUNT = DtoPackage.eINSTANCE.getCounterFacetDTO_Count();
        public static final EAttribute COUNTER_FACET_DTO__MIN = DtoPackage.eINSTANCE.getCounterFacetDTO_Min();
        public static final EAttribute COUNTER_FACET_DTO__MAX = DtoPackage.eINSTANCE.getCounterFacetDTO_Max();
        public static final EAttribute COUNTER_FACET_DTO__STDV = DtoPackage.eINSTANCE.getCounterFacetDTO_Stdv();
        public static final EAttribute COUNTER_FACET_DTO__TOTAL = DtoPackage.eINSTANCE.getCounterFacetDTO_Total();
        public static final EAttribute COUNTER_FACET_DTO__COUNTER_TYPE = DtoPackage.eINSTANCE
                .getCounterFacetDTO_CounterType();
        public static final EAttribute COUNTER_FACET_DTO__AVERAGE = DtoPackage.eINSTANCE.getCounterFacetDTO_Average();
        public static final EClass COUNTERS_INFO_DTO = DtoPackage.eINSTANCE.getCountersInfoDTO();
        public static final EReference COUNTERS_INFO_DTO__GROUPS = DtoPackage.eINSTANCE.getCountersInfoDTO_Groups();
        public static final EClass COMPONENT_DTO = DtoPackage.eINSTANCE.getComponentDTO();
        public static final EReference COMPONENT_DTO__SERVICES = DtoPackage.eINSTANCE.getComponentDTO_Services();
        public static final EAttribute COMPONENT_DTO__ID = DtoPackage.eINSTANCE.getComponentDTO_Id();
        public static final EAttribute COMPONENT_DTO__NAME = DtoPackage.eINSTANCE.getComponentDTO_Name();
        public static final EAttribute COMPONENT_DTO__MODEL_URI = DtoPackage.eINSTANCE.getComponentDTO_ModelURI();
        public static final EReference COMPONENT_DTO__EXTENSION_SERVICES = DtoPackage.eINSTANCE
                .getComponentDTO_ExtensionServices();
        public static final EClass SERVICE_DTO = DtoPackage.eINSTANCE.getServiceDTO();
        public static final EAttribute SERVICE_DTO__INTERFACE_NAME = DtoPackage.eINSTANCE
                .getServiceDTO_InterfaceName();
        /**
         * Uses the VISIBILILTY spelling, matching SERVICE_DTO__VISIBILILTY and
         * getServiceDTO_Visibililty.
         */
        public static final EAttribute SERVICE_DTO__VISIBILILTY = DtoPackage.eINSTANCE.getServiceDTO_Visibililty();
        public static final EAttribute SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE
                .getServiceDTO_ImplementationClassName();
        public static final EAttribute SERVICE_DTO__ALIAS_NAME = DtoPackage.eINSTANCE.getServiceDTO_AliasName();
        public static final EClass STATUS_DTO = DtoPackage.eINSTANCE.getStatusDTO();
        public static final EAttribute STATUS_DTO__MESSAGE = DtoPackage.eINSTANCE.getStatusDTO_Message();
        public static final EAttribute STATUS_DTO__CODE = DtoPackage.eINSTANCE.getStatusDTO_Code();
        public static final EAttribute STATUS_DTO__INTERFACE_NAME = DtoPackage.eINSTANCE.getStatusDTO_InterfaceName();
        public static final EAttribute STATUS_DTO__STACKTRACE = DtoPackage.eINSTANCE.getStatusDTO_Stacktrace();
        public static final EClass SCHEDULED_TASK_DTO = DtoPackage.eINSTANCE.getScheduledTaskDTO();
        public static final EAttribute SCHEDULED_TASK_DTO__TASK_ID = DtoPackage.eINSTANCE.getScheduledTaskDTO_TaskId();
        public static final EAttribute SCHEDULED_TASK_DTO__STATE = DtoPackage.eINSTANCE.getScheduledTaskDTO_State();
        public static final EAttribute SCHEDULED_TASK_DTO__STACK_TRACE = DtoPackage.eINSTANCE
                .getScheduledTaskDTO_StackTrace();
        public static final EAttribute SCHEDULED_TASK_DTO__FIXED_DELAY = DtoPackage.eINSTANCE
                .getScheduledTaskDTO_FixedDelay();
        public static final EAttribute SCHEDULED_TASK_DTO__RUN_AS_USER_ID = DtoPackage.eINSTANCE
                .getScheduledTaskDTO_RunAsUserId();
        public static final EClass POST_OUTERMOST_TRANSACTION_TASK_DTO = DtoPackage.eINSTANCE
                .getPostOutermostTransactionTaskDTO();
        public static final EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__TASK_ID = DtoPackage.eINSTANCE
                .getPostOutermostTransactionTaskDTO_TaskId();
        public static final EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__STATE = DtoPackage.eINSTANCE
                .getPostOutermostTransactionTaskDTO_State();
        public static final EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__STACK_TRACE = DtoPackage.eINSTANCE
                .getPostOutermostTransactionTaskDTO_StackTrace();
        public static final EClass TASK_ADMINISTRATION_DTO = DtoPackage.eINSTANCE.getTaskAdministrationDTO();
        public static final EReference TASK_ADMINISTRATION_DTO__SCHEDULED_TASK_DT_OS = DtoPackage.eINSTANCE
                .getTaskAdministrationDTO_ScheduledTaskDTOs();
        public static final EReference TASK_ADMINISTRATION_DTO__POST_OUTERMOST_TRANSACTION_TASK_DT_OS = DtoPackage.eINSTANCE
                .getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs();
        public static final EClass ACTIVE_SERVICE_DTO = DtoPackage.eINSTANCE.getActiveServiceDTO();
        public static final EAttribute ACTIVE_SERVICE_DTO__SERVICE = DtoPackage.eINSTANCE.getActiveServiceDTO_Service();
        public static final EAttribute ACTIVE_SERVICE_DTO__METHOD = DtoPackage.eINSTANCE.getActiveServiceDTO_Method();
        public static final EAttribute ACTIVE_SERVICE_DTO__START_TIME = DtoPackage.eINSTANCE
                .getActiveServiceDTO_StartTime();
        public static final EAttribute ACTIVE_SERVICE_DTO__STACKTRACE = DtoPackage.eINSTANCE
                .getActiveServiceDTO_Stacktrace();
        public static final EAttribute ACTIVE_SERVICE_DTO__USER_ID = DtoPackage.eINSTANCE
                .getActiveServiceDTO_UserId();
        public static final EClass ACTIVE_SERVICE_INFO_DTO = DtoPackage.eINSTANCE.getActiveServiceInfoDTO();
        public static final EReference ACTIVE_SERVICE_INFO_DTO__SERVICES = DtoPackage.eINSTANCE
                .getActiveServiceInfoDTO_Services();
        public static final EAttribute ACTIVE_SERVICE_INFO_DTO__CURRENT_TIME = DtoPackage.eINSTANCE
                .getActiveServiceInfoDTO_CurrentTime();
        public static final EClass SERVER_INFO_DTO = DtoPackage.eINSTANCE.getServerInfoDTO();
        public static final EAttribute SERVER_INFO_DTO__VERSION = DtoPackage.eINSTANCE.getServerInfoDTO_Version();
        public static final EAttribute SERVER_INFO_DTO__UPTIME = DtoPackage.eINSTANCE.getServerInfoDTO_Uptime();
        public static final EAttribute SERVER_INFO_DTO__MAX_MEMORY = DtoPackage.eINSTANCE.getServerInfoDTO_MaxMemory();
        public static final EAttribute SERVER_INFO_DTO__TOTAL_MEMORY = DtoPackage.eINSTANCE
                .getServerInfoDTO_TotalMemory();
        public static final EAttribute SERVER_INFO_DTO__FREE_MEMORY = DtoPackage.eINSTANCE.getServerInfoDTO_FreeMemory();
        public static final EAttribute SERVER_INFO_DTO__DATABASE_AVAILABLE = DtoPackage.eINSTANCE
                .getServerInfoDTO_DatabaseAvailable();
        public static final EAttribute SERVER_INFO_DTO__VM_INFO = DtoPackage.eINSTANCE.getServerInfoDTO_VmInfo();
        public static final EAttribute SERVER_INFO_DTO__USING_REPOSITORY_ROLES = DtoPackage.eINSTANCE
                .getServerInfoDTO_UsingRepositoryRoles();
        public static final EAttribute SERVER_INFO_DTO__BUILD_ID = DtoPackage.eINSTANCE.getServerInfoDTO_BuildId();
        public static final EClass SERVICE_CONFIGURATION_DTO = DtoPackage.eINSTANCE.getServiceConfigurationDTO();
        public static final EAttribute SERVICE_CONFIGURATION_DTO__SERVICE = DtoPackage.eINSTANCE
                .getServiceConfigurationDTO_Service();
        public static final EReference SERVICE_CONFIGURATION_DTO__PROPERTIES = DtoPackage.eINSTANCE
                .getServiceConfigurationDTO_Properties();
        public static final EAttribute SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE
                .getServiceConfigurationDTO_ImplementationClassName();
        public static final EClass CONFIGURATION_PROPERTY_DTO = DtoPackage.eINSTANCE.getConfigurationPropertyDTO();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_DisplayName();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__NAME = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_Name();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_DefaultValue();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_OverrideValue();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__DESCRIPTION = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_Description();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_AccessPolicy();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_UpdatePolicy();
        public static final EAttribute CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE = DtoPackage.eINSTANCE
                .getConfigurationPropertyDTO_PropertyType();
        public static final EClass EXTENSION_SERVICE_DTO = DtoPackage.eINSTANCE.getExtensionServiceDTO();
        public static final EAttribute EXTENSION_SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE
                .getExtensionServiceDTO_ImplementationClassName();
        public static final EClass PROPERTY_STATUS_DTO = DtoPackage.eINSTANCE.getPropertyStatusDTO();
        public static final EAttribute PROPERTY_STATUS_DTO__MESSAGE = DtoPackage.eINSTANCE.getPropertyStatusDTO_Message();
        public static final EAttribute PROPERTY_STATUS_DTO__NAME = DtoPackage.eINSTANCE.getPropertyStatusDTO_Name();
        public static final EAttribute PROPERTY_STATUS_DTO__CODE = DtoPackage.eINSTANCE.getPropertyStatusDTO_Code();
        public static final EAttribute PROPERTY_STATUS_DTO__IMPLEMENTATION_CLASS_NAME = DtoPackage.eINSTANCE
                .getPropertyStatusDTO_ImplementationClassName();
        public static final EClass CONTRIBUTOR_QUERY_DTO = DtoPackage.eINSTANCE.getContributorQueryDTO();
        public static final EReference CONTRIBUTOR_QUERY_DTO__CONTRIBUTORS = DtoPackage.eINSTANCE
                .getContributorQueryDTO_Contributors();
        public static final EAttribute CONTRIBUTOR_QUERY_DTO__TOTAL_RESULTS = DtoPackage.eINSTANCE
                .getContributorQueryDTO_TotalResults();
        public static final EAttribute CONTRIBUTOR_QUERY_DTO__START_INDEX = DtoPackage.eINSTANCE
                .getContributorQueryDTO_StartIndex();
        public static final EAttribute CONTRIBUTOR_QUERY_DTO__TOKEN = DtoPackage.eINSTANCE
                .getContributorQueryDTO_Token();
        /**
         * The ContributorDTO literals cover the same features as its accessors, Archived through
         * Uri. ItemId is reached through REPO_ITEM__ITEM_ID.
         */
        public static final EClass CONTRIBUTOR_DTO = DtoPackage.eINSTANCE.getContributorDTO();
        public static final EAttribute CONTRIBUTOR_DTO__ARCHIVED = DtoPackage.eINSTANCE.getContributorDTO_Archived();
        public static final EAttribute CONTRIBUTOR_DTO__EMAIL_ADDRESS = DtoPackage.eINSTANCE
                .getContributorDTO_EmailAddress();
        public static final EAttribute CONTRIBUTOR_DTO__NAME = DtoPackage.eINSTANCE.getContributorDTO_Name();
        public static final EAttribute CONTRIBUTOR_DTO__PHOTO_EXISTS = DtoPackage.eINSTANCE
                .getContributorDTO_PhotoExists();
        public static final EAttribute CONTRIBUTOR_DTO__USER_ID = DtoPackage.eINSTANCE.getContributorDTO_UserId();
        public static final EAttribute CONTRIBUTOR_DTO__ROLES = DtoPackage.eINSTANCE.getContributorDTO_Roles();
        public static final EAttribute CONTRIBUTOR_DTO__URI = DtoPackage.eINSTANCE.getContributorDTO_Uri();
        public static final EClass LDAP_PROPERTY_VALUES_DTO = DtoPackage.eINSTANCE.getLDAPPropertyValuesDTO();
        public static final EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY = DtoPackage.eINSTANCE
                .getLDAPPropertyValuesDTO_FindUsersByUserIdQuery();
        public static final EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_NAME_QUERY = DtoPackage.eINSTANCE
                .getLDAPPropertyValuesDTO_FindUsersByNameQuery();
        public static final EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_ANY_NAME_QUERY = DtoPackage.eINSTANCE
                .getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery();
        public static final EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_GROUPS_FOR_USER_QUERY = DtoPackage.eINSTANCE
                .getLDAPPropertyValuesDTO_FindGroupsForUserQuery();
        /**
         * Placed after the LDAP literals, as in the accessor list. The integer ID constant
         * REPO_ITEM (23) is the value that identifies this class.
         */
        public static final EClass REPO_ITEM = DtoPackage.eINSTANCE.getRepoItem();
        public static final EAttribute REPO_ITEM__ITEM_ID = DtoPackage.eINSTANCE.getRepoItem_ItemId();
        public static final EClass USER_REGISTRY_INFO_DTO = DtoPackage.eINSTANCE.getUserRegistryInfoDTO();
        public static final EAttribute USER_REGISTRY_INFO_DTO__QUERYABLE = DtoPackage.eINSTANCE
                .getUserRegistryInfoDTO_Queryable();
        public static final EAttribute USER_REGISTRY_INFO_DTO__READ_ONLY_ATTRIBUTES = DtoPackage.eINSTANCE
                .getUserRegistryInfoDTO_ReadOnlyAttributes();
        public static final EAttribute USER_REGISTRY_INFO_DTO__WRITABLE = DtoPackage.eINSTANCE
                .getUserRegistryInfoDTO_Writable();
        public static final EClass RESULT_SET_DTO = DtoPackage.eINSTANCE.getResultSetDTO();
        public static final EAttribute RESULT_SET_DTO__COUNT = DtoPackage.eINSTANCE.getResultSetDTO_Count();
        public static final EReference RESULT_SET_DTO__ELEMENTS = DtoPackage.eINSTANCE.getResultSetDTO_Elements();
        public static final EClass COMPONENT_CONFIG_DTO = DtoPackage.eINSTANCE.getComponentConfigDTO();
        public static final EReference COMPONENT_CONFIG_DTO__EXTENSION_SERVICES = DtoPackage.eINSTANCE
                .getComponentConfigDTO_ExtensionServices();
        public static final EReference COMPONENT_CONFIG_DTO__SERVICES = DtoPackage.eINSTANCE
                .getComponentConfigDTO_Services();
        public static final EReference COMPONENT_CONFIG_DTO__COMPONENT_INFO = DtoPackage.eINSTANCE
                .getComponentConfigDTO_ComponentInfo();
        public static final EClass COMPONENT_EXTENSION_SERVICE_CONFIG_DTO = DtoPackage.eINSTANCE
                .getComponentExtensionServiceConfigDTO();
        public static final EReference COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__SERVICE = DtoPackage.eINSTANCE
                .getComponentExtensionServiceConfigDTO_Service();
        public static final EReference COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__CONFIG = DtoPackage.eINSTANCE
                .getComponentExtensionServiceConfigDTO_Config();
        public static final EClass COMPONENT_SERVICE_CONFIG_DTO = DtoPackage.eINSTANCE.getComponentServiceConfigDTO();
        public static final EReference COMPONENT_SERVICE_CONFIG_DTO__SERVICE = DtoPackage.eINSTANCE
                .getComponentServiceConfigDTO_Service();
        public static final EReference COMPONENT_SERVICE_CONFIG_DTO__CONFIG = DtoPackage.eINSTANCE
                .getComponentServiceConfigDTO_Config();
        /**
         * The enum literals hold EEnum meta-objects, whose own literals give the allowed values of
         * attributes such as COUNTER_FACET_DTO__COUNTER_TYPE.
         */
        public static final EEnum COUNTER_TYPE = DtoPackage.eINSTANCE.getCounterType();
        public static final EEnum SERVICE_VISIBILITY = DtoPackage.eINSTANCE.getServiceVisibility();
        public static final EEnum STATUS_CODE = DtoPackage.eINSTANCE.getStatusCode();
        public static final EEnum TASK_STATES = DtoPackage.eINSTANCE.getTaskStates();
        public static final EEnum ACCESS_POLICY = DtoPackage.eINSTANCE.getAccessPolicy();
        public static final EEnum UPDATE_POLICY = DtoPackage.eINSTANCE.getUpdatePolicy();
        public static final EEnum PROPERTY_TYPE = DtoPackage.eINSTANCE.getPropertyType();
    }
}
