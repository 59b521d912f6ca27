/*
 * Declares the repository metamodel as an EMF package: integer ids for its classifiers and for the
 * features within each class, getters for the EClass, EAttribute, EReference, EDataType and EEnum
 * objects, and the Literals constants built from those getters. The single instance eINSTANCE
 * comes from RepositoryPackageImpl.init(). The Literals fields call its getters when Literals is
 * first used, after eINSTANCE is set. Feature ids follow the EMF rule that a class numbers its
 * inherited features first. A subclass's own ids therefore start at its supertype's feature count,
 * as the worked numbers below show.
 */
package com.ibm.team.repository.common.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.repository.common.model.impl.RepositoryPackageImpl;

/**
 * The metamodel of the repository's own item classes: items and their handles, helpers,
 * contributors and contents, and the facades other packages refer to them by. Other packages
 * build their item classes on these.
 */
public interface RepositoryPackage extends EPackage {
	String eNAME = "repository"; //$NON-NLS-1$

	/**
	 * Item types are looked up by class name together with this URI, as the ITEM_TYPE constants of
	 * JPIMapping, MappingEvent and OAuthConsumerRegistration do.
	 */
	String eNS_URI = "com.ibm.team.repository"; //$NON-NLS-1$

	String eNS_PREFIX = "repository"; //$NON-NLS-1$

	/**
	 * Set once when this interface is initialized; the Literals fields and the ITEM_TYPE constants
	 * of the model interfaces all read it, so it has to be ready before them.
	 */
	RepositoryPackage eINSTANCE = RepositoryPackageImpl.init();

	/**
	 * Ids 0 to 7 name facade classes, which have getters here but no constant in Literals.
	 */
	int ITEM_HANDLE_FACADE = 0;

	int AUDITABLE_HANDLE_FACADE = 1;

	int CONTRIBUTOR_HANDLE_FACADE = 2;

	int CONTRIBUTOR_FACADE = 3;

	int CONTRIBUTOR_DETAILS_HANDLE_FACADE = 4;

	int HELPER_FACADE = 5;

	int CONTENT_FACADE = 6;

	int UNMANAGED_ITEM_HANDLE_FACADE = 7;

	/**
	 * The eight extension entry classes, ids 8 to 15, share one layout: the key is feature 1 and
	 * the value is feature 2, so a feature they inherit holds id 0.
	 */
	int STRING_EXTENSION_ENTRY = 8;

	int STRING_EXTENSION_ENTRY__KEY = 1;

	int STRING_EXTENSION_ENTRY__VALUE = 2;

	int INT_EXTENSION_ENTRY = 9;

	int INT_EXTENSION_ENTRY__KEY = 1;

	int INT_EXTENSION_ENTRY__VALUE = 2;

	int BOOLEAN_EXTENSION_ENTRY = 10;

	int BOOLEAN_EXTENSION_ENTRY__KEY = 1;

	int BOOLEAN_EXTENSION_ENTRY__VALUE = 2;

	int TIMESTAMP_EXTENSION_ENTRY = 11;

	int TIMESTAMP_EXTENSION_ENTRY__KEY = 1;

	int TIMESTAMP_EXTENSION_ENTRY__VALUE = 2;

	int LONG_EXTENSION_ENTRY = 12;

	int LONG_EXTENSION_ENTRY__KEY = 1;

	int LONG_EXTENSION_ENTRY__VALUE = 2;

	int LARGE_STRING_EXTENSION_ENTRY = 13;

	int LARGE_STRING_EXTENSION_ENTRY__KEY = 1;

	int LARGE_STRING_EXTENSION_ENTRY__VALUE = 2;

	int MEDIUM_STRING_EXTENSION_ENTRY = 14;

	int MEDIUM_STRING_EXTENSION_ENTRY__KEY = 1;

	int MEDIUM_STRING_EXTENSION_ENTRY__VALUE = 2;

	int BIG_DECIMAL_EXTENSION_ENTRY = 15;

	int BIG_DECIMAL_EXTENSION_ENTRY__KEY = 1;

	int BIG_DECIMAL_EXTENSION_ENTRY__VALUE = 2;

	/**
	 * An item handle has four features, ids 0 to 3; Item extends ItemHandle, so Item's own
	 * features start at 4.
	 */
	int ITEM_HANDLE = 16;

	int ITEM_HANDLE__STATE_ID = 0;

	int ITEM_HANDLE__ITEM_ID = 1;

	int ITEM_HANDLE__ORIGIN = 2;

	int ITEM_HANDLE__IMMUTABLE = 3;

	/**
	 * Item's features run from 4 to 15, sixteen in all with the inherited ones, and the ids below
	 * for Auditable, SimpleItem and ChangeEvent begin at 16, the next free number.
	 */
	int ITEM = 17;

	int ITEM__CONTEXT_ID = 4;

	int ITEM__MODIFIED = 5;

	int ITEM__MODIFIED_BY = 6;

	int ITEM__WORKING_COPY = 7;

	/**
	 * The eight extension maps are features 8 to 15, in the same order as the entry classes 8 to
	 * 15 above.
	 */
	int ITEM__STRING_EXTENSIONS = 8;

	int ITEM__INT_EXTENSIONS = 9;

	int ITEM__BOOLEAN_EXTENSIONS = 10;

	int ITEM__TIMESTAMP_EXTENSIONS = 11;

	int ITEM__LONG_EXTENSIONS = 12;

	int ITEM__LARGE_STRING_EXTENSIONS = 13;

	int ITEM__MEDIUM_STRING_EXTENSIONS = 14;

	int ITEM__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * ManagedItemHandle and ManagedItem declare no features of their own, so they get class ids
	 * only.
	 */
	int MANAGED_ITEM_HANDLE = 18;

	int MANAGED_ITEM = 19;

	int AUDITABLE_HANDLE = 20;

	int AUDITABLE = 21;

	int AUDITABLE__MERGE_PREDECESSOR = 16;

	int AUDITABLE__WORKING_COPY_PREDECESSOR = 17;

	int AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int AUDITABLE__PREDECESSOR = 19;

	int SIMPLE_ITEM_HANDLE = 22;

	/**
	 * SimpleItem adds one feature, predecessor, at 16, which gives SIMPLE_ITEM_FEATURE_COUNT 17;
	 * OAuthConsumerRegistration, JPIMapping and MappingEvent extend SimpleItem, so their own
	 * feature ids start at 17.
	 */
	int SIMPLE_ITEM = 23;

	int SIMPLE_ITEM__PREDECESSOR = 16;

	int SIMPLE_ITEM_FEATURE_COUNT = 17;

	int UNMANAGED_ITEM_HANDLE = 24;

	int UNMANAGED_ITEM = 25;

	int CONFIGURATION_AWARE_AUDITABLE_HANDLE = 26;

	int CONFIGURATION_AWARE_AUDITABLE = 27;

	int CONFIGURATION_AWARE_SIMPLE_ITEM_HANDLE = 28;

	int CONFIGURATION_AWARE_SIMPLE_ITEM = 29;

	/**
	 * Helper has one feature, the internal id at 0, so helper subclasses such as
	 * DiagnosticTestResultDTO and NodeDiagnosticTestResultDTO number their own features from 1.
	 */
	int HELPER = 30;

	int HELPER__INTERNAL_ID = 0;

	int HELPER_FEATURE_COUNT = 1;

	/**
	 * Virtual has no features, so its subclasses, for example ExternalGroup or QueryPage, number
	 * their own features from 0, as EXTERNAL_GROUP__NAME = 0 shows.
	 */
	int VIRTUAL = 31;

	int VIRTUAL_FEATURE_COUNT = 0;

	int CONTRIBUTOR_HANDLE = 32;

	int CONTRIBUTOR = 33;

	/**
	 * Contributor's own features start at 20, after twenty inherited ones; its details are a
	 * reference (getContributor_Details returns an EReference), while name, e-mail address, user
	 * id and archived are attributes.
	 */
	int CONTRIBUTOR__NAME = 20;

	int CONTRIBUTOR__EMAIL_ADDRESS = 21;

	int CONTRIBUTOR__USER_ID = 22;

	int CONTRIBUTOR__DETAILS = 23;

	int CONTRIBUTOR__ARCHIVED = 24;

	int CONTENT = 34;

	/**
	 * Content's features start at 1, so one inherited feature holds id 0.
	 */
	int CONTENT__CONTENT_ID = 1;

	int CONTENT__CONTENT_TYPE = 2;

	int CONTENT__CHARACTER_ENCODING = 3;

	int CONTENT__CONTENT_LENGTH = 4;

	int CONTENT__CHECKSUM = 5;

	int CONTENT__LINE_DELIMITER = 6;

	int CONTENT__LINE_DELIMITER_COUNT = 7;

	int CONTENT__DELTA_PREDECESSOR = 8;

	int CONTRIBUTOR_USER_ID = 35;

	int CONTRIBUTOR_USER_ID__USER_ID = 1;

	int CONTRIBUTOR_IDENTITY = 36;

	int CONTRIBUTOR_IDENTITY__ID = 1;

	int CONTRIBUTOR_IDENTITY__STATE_ID = 2;

	int CONTRIBUTOR_RECORD_HANDLE = 37;

	int CONTRIBUTOR_RECORD = 38;

	int CONTRIBUTOR_RECORD__NAME = 20;

	int CONTRIBUTOR_RECORD__EMAIL_ADDRESS = 21;

	int CONTRIBUTOR_RECORD__ARCHIVED = 22;

	/**
	 * A record's user ids and identities are references (their getters return EReference), whereas
	 * a contributor's single user id is an attribute.
	 */
	int CONTRIBUTOR_RECORD__USER_IDS = 23;

	int CONTRIBUTOR_RECORD__IDENTITIES = 24;

	int CONTRIBUTOR_RECORD__DETAILS = 25;

	int CHANGE_EVENT_HANDLE = 39;

	int CHANGE_EVENT = 40;

	int CHANGE_EVENT__ITEM = 16;

	int CHANGE_EVENT__EVENT_AUTHOR = 17;

	int CHANGE_EVENT__EVENT_CONTRIBUTORS = 18;

	int CHANGE_EVENT__EVENT_PROCESS_AREA = 19;

	int CHANGE_EVENT__EVENT_CATEGORY = 20;

	int CHANGE_EVENT__EVENT_TITLE = 21;

	int CHANGE_EVENT__EVENT_DESCRIPTION = 22;

	int CHANGE_EVENT__EVENT_PRIORITY = 23;

	int CHANGE_EVENT__EVENT_OWNER_NS = 24;

	int CHANGE_EVENT__EVENT_TIME = 25;

	int CHANGE_EVENT__EVENT_EXPIRATION = 26;

	/**
	 * Change events use ids 16 to 26, eleven features on top of the sixteen before them, so the
	 * count is 16 + 11 = 27.
	 */
	int CHANGE_EVENT_FEATURE_COUNT = 27;

	/**
	 * Type has a name at 0 and a namespace URI at 1; HelperType extends Type and adds no feature
	 * constants, so it has only a class id.
	 */
	int TYPE = 41;

	int TYPE__NAME = 0;

	int TYPE__NAMESPACE_URI = 1;

	int HELPER_TYPE = 42;

	int OAUTH_CONSUMER_REGISTRATION_HANDLE = 43;

	int OAUTH_CONSUMER_REGISTRATION = 44;

	/**
	 * OAuth consumer registration features run from 17 to 23, after SimpleItem's 17; the secret is
	 * a reference, held as an IContent, while the secret type is an attribute whose values come
	 * from the OAuthSecretType enum.
	 */
	int OAUTH_CONSUMER_REGISTRATION__KEY = 17;

	int OAUTH_CONSUMER_REGISTRATION__NAME = 18;

	int OAUTH_CONSUMER_REGISTRATION__SECRET = 19;

	int OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE = 20;

	int OAUTH_CONSUMER_REGISTRATION__TRUSTED = 21;

	int OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID = 22;

	int OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID = 23;

	int CONTRIBUTOR_DETAILS_HANDLE = 45;

	int CONTRIBUTOR_DETAILS = 46;

	int CONTRIBUTOR_DETAILS__PHOTO = 20;

	int REPOSITORY_ROOT_HANDLE = 47;

	int REPOSITORY_ROOT = 48;

	/**
	 * The repository root's name and reset flag are attributes, while its license state is a
	 * reference, as getRepositoryRoot_LicenseState returns an EReference.
	 */
	int REPOSITORY_ROOT__NAME = 20;

	int REPOSITORY_ROOT__RESET_REQUIRED = 21;

	int REPOSITORY_ROOT__LICENSE_STATE = 22;

	int SERVER_VERSION_RECORD_HANDLE = 49;

	int SERVER_VERSION_RECORD = 50;

	int SERVER_VERSION_RECORD__VERTICAL_ID = 17;

	int SERVER_VERSION_RECORD__VERTICAL_VERSION = 18;

	/**
	 * A query page has four features, 0 to 3; ItemQueryPage extends QueryPage, so its item handles
	 * are feature 4.
	 */
	int QUERY_PAGE = 51;

	int QUERY_PAGE__SIZE = 0;

	int QUERY_PAGE__RESULT_SIZE = 1;

	int QUERY_PAGE__START_POSITION = 2;

	int QUERY_PAGE__TOKEN = 3;

	int ITEM_QUERY_PAGE = 52;

	int ITEM_QUERY_PAGE__ITEM_HANDLES = 4;

	int DATA_FIELD = 53;

	int DATA_FIELD__NAME = 0;

	int DATA_FIELD__FIELD_TYPE = 1;

	int DATA_QUERY_PAGE = 54;

	int DATA_QUERY_PAGE__DATA_FIELDS = 4;

	int DATA_QUERY_PAGE__RAW_DATA = 5;

	/**
	 * A fetch result keeps three reference lists, ids 0 to 2: retrieved, not found and permission
	 * denied.
	 */
	int FETCH_RESULT = 55;

	int FETCH_RESULT__RETRIEVED_ITEMS = 0;

	int FETCH_RESULT__NOT_FOUND_ITEMS = 1;

	int FETCH_RESULT__PERMISSION_DENIED_ITEMS = 2;

	int EXTERNAL_USER_STATUS = 56;

	int EXTERNAL_USER_STATUS__VALID = 0;

	int EXTERNAL_USER_STATUS__MESSAGE = 1;

	/**
	 * An external user's user ids, full names and e-mail addresses are multi-valued string
	 * attributes, while its status is a reference to an ExternalUserStatus object.
	 */
	int EXTERNAL_USER = 57;

	int EXTERNAL_USER__USER_IDS = 0;

	int EXTERNAL_USER__FULL_NAMES = 1;

	int EXTERNAL_USER__EMAIL_ADDRESSES = 2;

	int EXTERNAL_USER__STATUS = 3;

	int EXTERNAL_GROUP = 58;

	int EXTERNAL_GROUP__NAME = 0;

	int EXTERNAL_GROUP__DESCRIPTION = 1;

	int FETCH_USER_DTO = 59;

	int FETCH_USER_DTO__EXTERNALUSER = 0;

	int FETCH_USER_DTO__READ_ONLY_PROPERTIES = 1;

	int EXTERNAL_USERS_DTO = 60;

	int EXTERNAL_USERS_DTO__EXTERNAL_USERS = 0;

	int EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS = 1;

	/**
	 * URL change events start their features at 1; a MappingEvent holds them through its URL
	 * changes reference, feature 19.
	 */
	int URL_CHANGE_EVENT = 61;

	int URL_CHANGE_EVENT__OLD_URL = 1;

	int URL_CHANGE_EVENT__NEW_URL = 2;

	int URL_CHANGE_EVENT__DERIVED = 3;

	int MAPPING_EVENT_HANDLE = 62;

	int MAPPING_EVENT = 63;

	int MAPPING_EVENT__EVENT_ID = 17;

	int MAPPING_EVENT__APP_RENAME_STATUS = 18;

	int MAPPING_EVENT__URL_CHANGES = 19;

	int JPI_MAPPING_HANDLE = 64;

	int JPI_MAPPING = 65;

	int JPI_MAPPING__URL = 17;

	int JPI_MAPPING__JPI = 18;

	/**
	 * This classifier id shares its name with the ITEM_TYPE constants of JPIMapping and
	 * MappingEvent, which are IItemType objects, not ids, and with Literals.ITEM_TYPE, which is
	 * the EClass.
	 */
	int ITEM_TYPE = 66;

	/**
	 * Ids 67 to 69 are data types, whose getters return EDataType rather than EClass; ids 70 and
	 * 71 are enums, returned as EEnum.
	 */
	int UUID = 67;

	int TIMESTAMP = 68;

	int LINE_DELIMITER = 69;

	/**
	 * Its values are OAuthSecretType.STRING (0) and RSA_PUBLIC_KEY (1), which
	 * OAuthSecretType.get(int) maps back to the literal objects.
	 */
	int OAUTH_SECRET_TYPE = 70;

	int APP_RENAME_STATUS = 71;

	/**
	 * Ids from 72 on are not declared in numeric order: the enum at 82 comes before the diagnostic
	 * classes 80 and 81, so code should use these names and not rely on their position.
	 */
	int PLE_ENABLEMENT_STATE = 82;

	/**
	 * NodeDiagnosticTestResultDTO extends Helper, so its features start at 1, after the internal
	 * id: error is 1 and the node id is 6.
	 */
	int NODE_DIAGNOSTIC_TEST_RESULT_DTO = 80;

	int NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR = 1;

	int NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING = 2;

	int NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME = 3;

	int NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION = 4;

	int NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS = 5;

	int NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID = 6;

	/**
	 * DiagnosticTestResultDTO also extends Helper, so its id is feature 1 and its fourteen own
	 * features end at 14.
	 */
	int DIAGNOSTIC_TEST_RESULT_DTO = 81;

	int DIAGNOSTIC_TEST_RESULT_DTO__ID = 1;

	int DIAGNOSTIC_TEST_RESULT_DTO__TITLE = 2;

	int DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION = 3;

	int DIAGNOSTIC_TEST_RESULT_DTO__ERROR = 4;

	int DIAGNOSTIC_TEST_RESULT_DTO__WARNING = 5;

	int DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME = 6;

	int DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION = 7;

	int DIAGNOSTIC_TEST_RESULT_DTO__STATUS = 8;

	int DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS = 9;

	int DIAGNOSTIC_TEST_RESULT_DTO__DISABLED = 10;

	/**
	 * The per-node results are a reference list of NodeDiagnosticTestResultDTO objects;
	 * getDiagnosticTestResultDTO_NodesResults returns an EReference, unlike the attribute getters
	 * around it.
	 */
	int DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS = 11;

	int DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST = 12;

	int DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD = 13;

	int DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION = 14;

	/**
	 * ServerStateDTO, DBTableSizeDTO, MQTTBrokerConfigDTO and StringDTO number their features from
	 * 0, so none of them inherits a feature.
	 */
	int SERVER_STATE_DTO = 77;

	int SERVER_STATE_DTO__SERVER_STATE_ID = 0;

	int SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE = 1;

	int DB_TABLE_SIZE_DTO = 78;

	int DB_TABLE_SIZE_DTO__COMPONENT = 0;

	int DB_TABLE_SIZE_DTO__TYPE_NAME = 1;

	int DB_TABLE_SIZE_DTO__ITEM_COUNT = 2;

	int DB_TABLE_SIZE_DTO__STATE_COUNT = 3;

	int DB_TABLE_SIZE_DTO__CONTENT_SIZE = 4;

	int MQTT_BROKER_CONFIG_DTO = 79;

	int MQTT_BROKER_CONFIG_DTO__BROKER_URL = 0;

	int MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE = 1;

	int STRING_DTO = 76;

	int STRING_DTO__STRING = 0;

	/**
	 * A mapping keeps its roles as a multi-valued string attribute, feature 1, next to the group
	 * name at 0.
	 */
	int EXTERNAL_GROUP_TO_ROLE_MAPPING = 72;

	int EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME = 0;

	int EXTERNAL_GROUP_TO_ROLE_MAPPING__ROLES = 1;

	/**
	 * The groups and group-to-role mappings, ids 4 and 5, are references, while the read-only user
	 * attributes, id 3, are a string attribute.
	 */
	int EXTERNAL_REGISTRY_CONFIGURATION_DTO = 73;

	int EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE = 0;

	int EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE = 1;

	int EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY = 2;

	int EXTERNAL_REGISTRY_CONFIGURATION_DTO__READ_ONLY_USER_ATTRIBUTES = 3;

	int EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS = 4;

	int EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING = 5;

	int PACKAGE_DESCRIPTION = 74;

	int PACKAGE_DESCRIPTION__NS_URI = 0;

	int PACKAGE_DESCRIPTION__JAVA_URI = 1;

	int PACKAGE_DESCRIPTION__VERSION = 2;

	/**
	 * A server description refers to the authenticated contributor, the repository root and the
	 * package descriptions, features 0 to 2, and keeps the public URI root as an attribute at 3.
	 */
	int SERVER_DESCRIPTION = 75;

	int SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR = 0;

	int SERVER_DESCRIPTION__REPOSITORY_ROOT = 1;

	int SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS = 2;

	int SERVER_DESCRIPTION__PUBLIC_URI_ROOT = 3;

	/**
	 * The getters below return the metamodel object for the class or feature of the same name;
	 * code that reads or sets features reflectively passes these objects, for example to
	 * EObject.eGet.
	 */
	EClass getItemHandleFacade();

	EClass getAuditableHandleFacade();

	EClass getContributorHandleFacade();

	EClass getContributorFacade();

	EClass getContributorDetailsHandleFacade();

	EClass getHelperFacade();

	EClass getContentFacade();

	EClass getUnmanagedItemHandleFacade();

	EClass getStringExtensionEntry();

	EAttribute getStringExtensionEntry_Key();

	EAttribute getStringExtensionEntry_Value();

	EClass getIntExtensionEntry();

	EAttribute getIntExtensionEntry_Key();

	EAttribute getIntExtensionEntry_Value();

	EClass getBooleanExtensionEntry();

	EAttribute getBooleanExtensionEntry_Key();

	EAttribute getBooleanExtensionEntry_Value();

	EClass getTimestampExtensionEntry();

	EAttribute getTimestampExtensionEntry_Key();

	EAttribute getTimestampExtensionEntry_Value();

	EClass getLongExtensionEntry();

	EAttribute getLongExtensionEntry_Key();

	EAttribute getLongExtensionEntry_Value();

	EClass getLargeStringExtensionEntry();

	EAttribute getLargeStringExtensionEntry_Key();

	EAttribute getLargeStringExtensionEntry_Value();

	EClass getMediumStringExtensionEntry();

	EAttribute getMediumStringExtensionEntry_Key();

	EAttribute getMediumStringExtensionEntry_Value();

	EClass getBigDecimalExtensionEntry();

	EAttribute getBigDecimalExtensionEntry_Key();

	EAttribute getBigDecimalExtensionEntry_Value();

	EClass getItemHandle();

	EAttribute getItemHandle_StateId();

	EAttribute getItemHandle_ItemId();

	EAttribute getItemHandle_Origin();

	EAttribute getItemHandle_Immutable();

	EClass getItem();

	EAttribute getItem_ContextId();

	EAttribute getItem_Modified();

	/**
	 * modifiedBy and the eight extension maps are references, while contextId, modified and
	 * workingCopy are attributes.
	 */
	EReference getItem_ModifiedBy();

	EAttribute getItem_WorkingCopy();

	EReference getItem_StringExtensions();

	EReference getItem_IntExtensions();

	EReference getItem_BooleanExtensions();

	EReference getItem_TimestampExtensions();

	EReference getItem_LongExtensions();

	EReference getItem_LargeStringExtensions();

	EReference getItem_MediumStringExtensions();

	EReference getItem_BigDecimalExtensions();

	EClass getManagedItemHandle();

	EClass getManagedItem();

	EClass getAuditableHandle();

	EClass getAuditable();

	/**
	 * The four predecessor features of Auditable are attributes, not references, as is
	 * SimpleItem's predecessor.
	 */
	EAttribute getAuditable_MergePredecessor();

	EAttribute getAuditable_WorkingCopyPredecessor();

	EAttribute getAuditable_WorkingCopyMergePredecessor();

	EAttribute getAuditable_Predecessor();

	EClass getSimpleItemHandle();

	EClass getSimpleItem();

	EAttribute getSimpleItem_Predecessor();

	EClass getUnmanagedItemHandle();

	EClass getUnmanagedItem();

	EClass getConfigurationAwareAuditableHandle();

	EClass getConfigurationAwareAuditable();

	EClass getConfigurationAwareSimpleItemHandle();

	EClass getConfigurationAwareSimpleItem();

	EClass getHelper();

	EAttribute getHelper_InternalId();

	EClass getVirtual();

	EClass getContributorHandle();

	EClass getContributor();

	EAttribute getContributor_Name();

	EAttribute getContributor_EmailAddress();

	EAttribute getContributor_UserId();

	EReference getContributor_Details();

	EAttribute getContributor_Archived();

	EClass getContent();

	EAttribute getContent_ContentId();

	EAttribute getContent_ContentType();

	EAttribute getContent_CharacterEncoding();

	EAttribute getContent_ContentLength();

	EAttribute getContent_Checksum();

	EAttribute getContent_LineDelimiter();

	EAttribute getContent_LineDelimiterCount();

	EAttribute getContent_DeltaPredecessor();

	EClass getContributorUserId();

	EAttribute getContributorUserId_UserId();

	EClass getContributorIdentity();

	EAttribute getContributorIdentity_Id();

	EAttribute getContributorIdentity_StateId();

	EClass getContributorRecordHandle();

	EClass getContributorRecord();

	EAttribute getContributorRecord_Name();

	EAttribute getContributorRecord_EmailAddress();

	EAttribute getContributorRecord_Archived();

	EReference getContributorRecord_UserIds();

	EReference getContributorRecord_Identities();

	EReference getContributorRecord_Details();

	EClass getChangeEventHandle();

	EClass getChangeEvent();

	EReference getChangeEvent_Item();

	EReference getChangeEvent_EventAuthor();

	EReference getChangeEvent_EventContributors();

	EReference getChangeEvent_EventProcessArea();

	EAttribute getChangeEvent_EventCategory();

	EAttribute getChangeEvent_EventTitle();

	EAttribute getChangeEvent_EventDescription();

	EAttribute getChangeEvent_EventPriority();

	EAttribute getChangeEvent_EventOwnerNS();

	EAttribute getChangeEvent_EventTime();

	EAttribute getChangeEvent_EventExpiration();

	EClass getType();

	EAttribute getType_Name();

	EAttribute getType_NamespaceURI();

	EClass getHelperType();

	EClass getOAuthConsumerRegistrationHandle();

	EClass getOAuthConsumerRegistration();

	EAttribute getOAuthConsumerRegistration_Key();

	EAttribute getOAuthConsumerRegistration_Name();

	EReference getOAuthConsumerRegistration_Secret();

	EAttribute getOAuthConsumerRegistration_SecretType();

	EAttribute getOAuthConsumerRegistration_Trusted();

	EAttribute getOAuthConsumerRegistration_PreAuthorizedUserId();

	EAttribute getOAuthConsumerRegistration_ComponentId();

	EClass getContributorDetailsHandle();

	EClass getContributorDetails();

	/**
	 * A contributor details object keeps its photo as a reference.
	 */
	EReference getContributorDetails_Photo();

	EClass getRepositoryRootHandle();

	EClass getRepositoryRoot();

	EAttribute getRepositoryRoot_Name();

	EAttribute getRepositoryRoot_ResetRequired();

	EReference getRepositoryRoot_LicenseState();

	EClass getServerVersionRecordHandle();

	EClass getServerVersionRecord();

	EAttribute getServerVersionRecord_VerticalId();

	EAttribute getServerVersionRecord_VerticalVersion();

	EClass getQueryPage();

	EAttribute getQueryPage_Size();

	EAttribute getQueryPage_ResultSize();

	EAttribute getQueryPage_StartPosition();

	EAttribute getQueryPage_Token();

	EClass getItemQueryPage();

	EReference getItemQueryPage_ItemHandles();

	EClass getDataField();

	EAttribute getDataField_Name();

	EAttribute getDataField_FieldType();

	EClass getDataQueryPage();

	EReference getDataQueryPage_DataFields();

	/**
	 * A data query page's raw data is an attribute, while its data fields are a reference.
	 */
	EAttribute getDataQueryPage_RawData();

	EClass getFetchResult();

	EReference getFetchResult_RetrievedItems();

	EReference getFetchResult_NotFoundItems();

	EReference getFetchResult_PermissionDeniedItems();

	EClass getExternalUserStatus();

	EAttribute getExternalUserStatus_Valid();

	EAttribute getExternalUserStatus_Message();

	EClass getExternalUser();

	EAttribute getExternalUser_UserIds();

	EAttribute getExternalUser_FullNames();

	EAttribute getExternalUser_EmailAddresses();

	EReference getExternalUser_Status();

	EClass getExternalGroup();

	EAttribute getExternalGroup_Name();

	EAttribute getExternalGroup_Description();

	EClass getFetchUserDTO();

	EReference getFetchUserDTO_Externaluser();

	EAttribute getFetchUserDTO_ReadOnlyProperties();

	EClass getExternalUsersDTO();

	EReference getExternalUsersDTO_ExternalUsers();

	EAttribute getExternalUsersDTO_MaxLimitOfReturnedUsers();

	EClass getURLChangeEvent();

	EAttribute getURLChangeEvent_OldURL();

	EAttribute getURLChangeEvent_NewURL();

	EAttribute getURLChangeEvent_Derived();

	EClass getMappingEventHandle();

	EClass getMappingEvent();

	EAttribute getMappingEvent_EventId();

	EAttribute getMappingEvent_AppRenameStatus();

	EReference getMappingEvent_URLChanges();

	EClass getJPIMappingHandle();

	EClass getJPIMapping();

	EAttribute getJPIMapping_Url();

	EAttribute getJPIMapping_Jpi();

	EClass getNodeDiagnosticTestResultDTO();

	EAttribute getNodeDiagnosticTestResultDTO_Error();

	EAttribute getNodeDiagnosticTestResultDTO_Warning();

	EAttribute getNodeDiagnosticTestResultDTO_ExecutionTime();

	EAttribute getNodeDiagnosticTestResultDTO_ExecutionDuration();

	EAttribute getNodeDiagnosticTestResultDTO_Status();

	EAttribute getNodeDiagnosticTestResultDTO_NodeID();

	EClass getDiagnosticTestResultDTO();

	EAttribute getDiagnosticTestResultDTO_Id();

	EAttribute getDiagnosticTestResultDTO_Title();

	EAttribute getDiagnosticTestResultDTO_Description();

	EAttribute getDiagnosticTestResultDTO_Error();

	EAttribute getDiagnosticTestResultDTO_Warning();

	EAttribute getDiagnosticTestResultDTO_ExecutionTime();

	EAttribute getDiagnosticTestResultDTO_ExecutionDuration();

	EAttribute getDiagnosticTestResultDTO_Status();

	EAttribute getDiagnosticTestResultDTO_CurrentProgress();

	EAttribute getDiagnosticTestResultDTO_Disabled();

	EReference getDiagnosticTestResultDTO_NodesResults();

	EAttribute getDiagnosticTestResultDTO_NodeScopedTest();

	EAttribute getDiagnosticTestResultDTO_InvocationPeriod();

	EAttribute getDiagnosticTestResultDTO_NextInvocation();

	EClass getServerStateDTO();

	EAttribute getServerStateDTO_ServerStateId();

	EAttribute getServerStateDTO_LastStateChangeMessage();

	EClass getDBTableSizeDTO();

	EAttribute getDBTableSizeDTO_Component();

	EAttribute getDBTableSizeDTO_TypeName();

	EAttribute getDBTableSizeDTO_ItemCount();

	EAttribute getDBTableSizeDTO_StateCount();

	EAttribute getDBTableSizeDTO_ContentSize();

	EClass getMQTTBrokerConfigDTO();

	EAttribute getMQTTBrokerConfigDTO_BrokerURL();

	EAttribute getMQTTBrokerConfigDTO_BrokerURLSecure();

	EClass getStringDTO();

	EAttribute getStringDTO_String();

	EClass getExternalGroupToRoleMapping();

	EAttribute getExternalGroupToRoleMapping_GroupName();

	EAttribute getExternalGroupToRoleMapping_Roles();

	EClass getExternalRegistryConfigurationDTO();

	EAttribute getExternalRegistryConfigurationDTO_Queryable();

	EAttribute getExternalRegistryConfigurationDTO_Writable();

	EAttribute getExternalRegistryConfigurationDTO_MaxLimitForUserSearchQuery();

	EAttribute getExternalRegistryConfigurationDTO_ReadOnlyUserAttributes();

	EReference getExternalRegistryConfigurationDTO_Groups();

	EReference getExternalRegistryConfigurationDTO_GroupToRoleMapping();

	EClass getPackageDescription();

	EAttribute getPackageDescription_NsURI();

	EAttribute getPackageDescription_JavaURI();

	EAttribute getPackageDescription_Version();

	EClass getServerDescription();

	EReference getServerDescription_AuthenticatedContributor();

	EReference getServerDescription_RepositoryRoot();

	EReference getServerDescription_PackageDescriptions();

	EAttribute getServerDescription_PublicUriRoot();

	/**
	 * Returns the EClass for classifier id 66.
	 */
	EClass getItemType();

	EDataType getUUID();

	EDataType getTimestamp();

	EDataType getLineDelimiter();

	/**
	 * OAuthSecretType, AppRenameStatus and PLEEnablementState are returned as EEnum, and UUID,
	 * Timestamp and LineDelimiter above as EDataType.
	 */
	EEnum getOAuthSecretType();

	EEnum getAppRenameStatus();

	EEnum getPLEEnablementState();

	/**
	 * Returns the factory paired with this package, which creates objects of the classes described
	 * here.
	 */
	RepositoryFactory getRepositoryFactory();

	/**
	 * The classes, features and data types of the package, as constants.
	 */
	interface Literals {
		/**
		 * Literals holds the classes with ids 8 and up and leaves out the facades, data types and
		 * enums; it has only two feature constants, so other features must be got from eINSTANCE's
		 * getters.
		 */
		EClass STRING_EXTENSION_ENTRY = eINSTANCE.getStringExtensionEntry();

		EClass INT_EXTENSION_ENTRY = eINSTANCE.getIntExtensionEntry();

		EClass BOOLEAN_EXTENSION_ENTRY = eINSTANCE.getBooleanExtensionEntry();

		EClass TIMESTAMP_EXTENSION_ENTRY = eINSTANCE.getTimestampExtensionEntry();

		EClass LONG_EXTENSION_ENTRY = eINSTANCE.getLongExtensionEntry();

		EClass LARGE_STRING_EXTENSION_ENTRY = eINSTANCE.getLargeStringExtensionEntry();

		EClass MEDIUM_STRING_EXTENSION_ENTRY = eINSTANCE.getMediumStringExtensionEntry();

		EClass BIG_DECIMAL_EXTENSION_ENTRY = eINSTANCE.getBigDecimalExtensionEntry();

		EClass ITEM_HANDLE = eINSTANCE.getItemHandle();

		/**
		 * The item id is the only ItemHandle feature with a literal; the state id, origin and
		 * immutable flag come from their getters.
		 */
		EAttribute ITEM_HANDLE__ITEM_ID = eINSTANCE.getItemHandle_ItemId();

		EClass ITEM = eINSTANCE.getItem();

		EClass MANAGED_ITEM_HANDLE = eINSTANCE.getManagedItemHandle();

		EClass MANAGED_ITEM = eINSTANCE.getManagedItem();

		EClass AUDITABLE_HANDLE = eINSTANCE.getAuditableHandle();

		EClass AUDITABLE = eINSTANCE.getAuditable();

		EClass SIMPLE_ITEM_HANDLE = eINSTANCE.getSimpleItemHandle();

		EClass SIMPLE_ITEM = eINSTANCE.getSimpleItem();

		EClass UNMANAGED_ITEM_HANDLE = eINSTANCE.getUnmanagedItemHandle();

		EClass UNMANAGED_ITEM = eINSTANCE.getUnmanagedItem();

		EClass CONFIGURATION_AWARE_AUDITABLE_HANDLE = eINSTANCE.getConfigurationAwareAuditableHandle();

		EClass CONFIGURATION_AWARE_AUDITABLE = eINSTANCE.getConfigurationAwareAuditable();

		EClass CONFIGURATION_AWARE_SIMPLE_ITEM_HANDLE = eINSTANCE.getConfigurationAwareSimpleItemHandle();

		EClass CONFIGURATION_AWARE_SIMPLE_ITEM = eINSTANCE.getConfigurationAwareSimpleItem();

		EClass HELPER = eINSTANCE.getHelper();

		EClass VIRTUAL = eINSTANCE.getVirtual();

		EClass CONTRIBUTOR_HANDLE = eINSTANCE.getContributorHandle();

		EClass CONTRIBUTOR = eINSTANCE.getContributor();

		EClass CONTENT = eINSTANCE.getContent();

		EClass CONTRIBUTOR_USER_ID = eINSTANCE.getContributorUserId();

		EClass CONTRIBUTOR_IDENTITY = eINSTANCE.getContributorIdentity();

		EClass CONTRIBUTOR_RECORD_HANDLE = eINSTANCE.getContributorRecordHandle();

		EClass CONTRIBUTOR_RECORD = eINSTANCE.getContributorRecord();

		EClass CHANGE_EVENT_HANDLE = eINSTANCE.getChangeEventHandle();

		EClass CHANGE_EVENT = eINSTANCE.getChangeEvent();

		EClass TYPE = eINSTANCE.getType();

		EClass HELPER_TYPE = eINSTANCE.getHelperType();

		EClass OAUTH_CONSUMER_REGISTRATION_HANDLE = eINSTANCE.getOAuthConsumerRegistrationHandle();

		EClass OAUTH_CONSUMER_REGISTRATION = eINSTANCE.getOAuthConsumerRegistration();

		EClass CONTRIBUTOR_DETAILS_HANDLE = eINSTANCE.getContributorDetailsHandle();

		EClass CONTRIBUTOR_DETAILS = eINSTANCE.getContributorDetails();

		EClass REPOSITORY_ROOT_HANDLE = eINSTANCE.getRepositoryRootHandle();

		EClass REPOSITORY_ROOT = eINSTANCE.getRepositoryRoot();

		EClass SERVER_VERSION_RECORD_HANDLE = eINSTANCE.getServerVersionRecordHandle();

		EClass SERVER_VERSION_RECORD = eINSTANCE.getServerVersionRecord();

		EClass QUERY_PAGE = eINSTANCE.getQueryPage();

		EClass ITEM_QUERY_PAGE = eINSTANCE.getItemQueryPage();

		EClass DATA_FIELD = eINSTANCE.getDataField();

		EClass DATA_QUERY_PAGE = eINSTANCE.getDataQueryPage();

		EClass FETCH_RESULT = eINSTANCE.getFetchResult();

		EClass EXTERNAL_USER_STATUS = eINSTANCE.getExternalUserStatus();

		EClass EXTERNAL_USER = eINSTANCE.getExternalUser();

		EClass EXTERNAL_GROUP = eINSTANCE.getExternalGroup();

		EClass FETCH_USER_DTO = eINSTANCE.getFetchUserDTO();

		EClass EXTERNAL_USERS_DTO = eINSTANCE.getExternalUsersDTO();

		EClass URL_CHANGE_EVENT = eINSTANCE.getURLChangeEvent();

		EClass MAPPING_EVENT_HANDLE = eINSTANCE.getMappingEventHandle();

		EClass MAPPING_EVENT = eINSTANCE.getMappingEvent();

		EClass JPI_MAPPING_HANDLE = eINSTANCE.getJPIMappingHandle();

		EClass JPI_MAPPING = eINSTANCE.getJPIMapping();

		EClass NODE_DIAGNOSTIC_TEST_RESULT_DTO = eINSTANCE.getNodeDiagnosticTestResultDTO();

		/**
		 * The node error flag is the other feature with a literal; it is feature 1, after the
		 * helper's internal id.
		 */
		EAttribute NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR = eINSTANCE.getNodeDiagnosticTestResultDTO_Error();

		EClass DIAGNOSTIC_TEST_RESULT_DTO = eINSTANCE.getDiagnosticTestResultDTO();

		EClass SERVER_STATE_DTO = eINSTANCE.getServerStateDTO();

		EClass DB_TABLE_SIZE_DTO = eINSTANCE.getDBTableSizeDTO();

		EClass MQTT_BROKER_CONFIG_DTO = eINSTANCE.getMQTTBrokerConfigDTO();

		EClass STRING_DTO = eINSTANCE.getStringDTO();

		EClass EXTERNAL_GROUP_TO_ROLE_MAPPING = eINSTANCE.getExternalGroupToRoleMapping();

		EClass EXTERNAL_REGISTRY_CONFIGURATION_DTO = eINSTANCE.getExternalRegistryConfigurationDTO();

		EClass PACKAGE_DESCRIPTION = eINSTANCE.getPackageDescription();

		EClass SERVER_DESCRIPTION = eINSTANCE.getServerDescription();

		/**
		 * Literals.ITEM_TYPE is the EClass of classifier id 66, not an IItemType.
		 */
		EClass ITEM_TYPE = eINSTANCE.getItemType();
	}
}
