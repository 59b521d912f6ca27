package com.ibm.team.repository.common.model.impl;

import java.sql.Timestamp;
import java.text.ParseException;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.ChangeEventHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.ContributorDetailsHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorRecordHandle;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.ExternalGroup;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.HelperType;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.common.model.JPIMappingHandle;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.MappingEventHandle;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthConsumerRegistrationHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.ServerVersionRecordHandle;
import com.ibm.team.repository.common.model.URLChangeEvent;
import com.ibm.team.repository.common.model.ExternalGroupToRoleMapping;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.model.StringDTO;
import com.ibm.team.repository.common.model.ServerStateDTO;
import com.ibm.team.repository.common.model.DBTableSizeDTO;
import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;
import com.ibm.team.repository.common.model.NodeDiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.DiagnosticTestResultDTO;

/**
 * Creates the repository metamodel's objects, its extension map entries, and its data values
 * from their string forms.
 */
public class RepositoryFactoryImpl extends EFactoryImpl implements RepositoryFactory {
	/**
	 * @return the factory registered for the package, or a new one
	 */
	public static RepositoryFactory init() {
		try {
			RepositoryFactory theRepositoryFactory = (RepositoryFactory) EPackage.Registry.INSTANCE.getEFactory(RepositoryPackage.eNS_URI);
			if (theRepositoryFactory != null) {
				return theRepositoryFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new RepositoryFactoryImpl();
	}

	public RepositoryFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case RepositoryPackage.CONTRIBUTOR_HANDLE:
			return createContributorHandle();
		case RepositoryPackage.CONTRIBUTOR:
			return createContributor();
		case RepositoryPackage.CONTENT:
			return createContent();
		case RepositoryPackage.CONTRIBUTOR_USER_ID:
			return createContributorUserId();
		case RepositoryPackage.CONTRIBUTOR_IDENTITY:
			return createContributorIdentity();
		case RepositoryPackage.CONTRIBUTOR_RECORD_HANDLE:
			return createContributorRecordHandle();
		case RepositoryPackage.CONTRIBUTOR_RECORD:
			return createContributorRecord();
		case RepositoryPackage.CHANGE_EVENT_HANDLE:
			return createChangeEventHandle();
		case RepositoryPackage.CHANGE_EVENT:
			return createChangeEvent();
		case RepositoryPackage.HELPER_TYPE:
			return createHelperType();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION_HANDLE:
			return createOAuthConsumerRegistrationHandle();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION:
			return createOAuthConsumerRegistration();
		case RepositoryPackage.CONTRIBUTOR_DETAILS_HANDLE:
			return createContributorDetailsHandle();
		case RepositoryPackage.CONTRIBUTOR_DETAILS:
			return createContributorDetails();
		case RepositoryPackage.REPOSITORY_ROOT_HANDLE:
			return createRepositoryRootHandle();
		case RepositoryPackage.REPOSITORY_ROOT:
			return createRepositoryRoot();
		case RepositoryPackage.SERVER_VERSION_RECORD_HANDLE:
			return createServerVersionRecordHandle();
		case RepositoryPackage.SERVER_VERSION_RECORD:
			return createServerVersionRecord();
		case RepositoryPackage.ITEM_QUERY_PAGE:
			return createItemQueryPage();
		case RepositoryPackage.DATA_FIELD:
			return createDataField();
		case RepositoryPackage.DATA_QUERY_PAGE:
			return createDataQueryPage();
		case RepositoryPackage.FETCH_RESULT:
			return createFetchResult();
		case RepositoryPackage.EXTERNAL_USER_STATUS:
			return createExternalUserStatus();
		case RepositoryPackage.EXTERNAL_USER:
			return createExternalUser();
		case RepositoryPackage.EXTERNAL_GROUP:
			return createExternalGroup();
		case RepositoryPackage.FETCH_USER_DTO:
			return createFetchUserDTO();
		case RepositoryPackage.EXTERNAL_USERS_DTO:
			return createExternalUsersDTO();
		case RepositoryPackage.URL_CHANGE_EVENT:
			return createURLChangeEvent();
		case RepositoryPackage.MAPPING_EVENT_HANDLE:
			return createMappingEventHandle();
		case RepositoryPackage.MAPPING_EVENT:
			return createMappingEvent();
		case RepositoryPackage.JPI_MAPPING_HANDLE:
			return createJPIMappingHandle();
		case RepositoryPackage.JPI_MAPPING:
			return createJPIMapping();
		case RepositoryPackage.ITEM_TYPE:
			return createItemType();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO:
			return createNodeDiagnosticTestResultDTO();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO:
			return createDiagnosticTestResultDTO();
		case RepositoryPackage.SERVER_STATE_DTO:
			return createServerStateDTO();
		case RepositoryPackage.DB_TABLE_SIZE_DTO:
			return createDBTableSizeDTO();
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO:
			return createMQTTBrokerConfigDTO();
		case RepositoryPackage.STRING_DTO:
			return createStringDTO();
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING:
			return createExternalGroupToRoleMapping();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO:
			return createExternalRegistryConfigurationDTO();
		case RepositoryPackage.PACKAGE_DESCRIPTION:
			return createPackageDescription();
		case RepositoryPackage.SERVER_DESCRIPTION:
			return createServerDescription();
		case RepositoryPackage.STRING_EXTENSION_ENTRY:
		case RepositoryPackage.INT_EXTENSION_ENTRY:
		case RepositoryPackage.BOOLEAN_EXTENSION_ENTRY:
		case RepositoryPackage.TIMESTAMP_EXTENSION_ENTRY:
		case RepositoryPackage.LONG_EXTENSION_ENTRY:
		case RepositoryPackage.LARGE_STRING_EXTENSION_ENTRY:
		case RepositoryPackage.MEDIUM_STRING_EXTENSION_ENTRY:
		case RepositoryPackage.BIG_DECIMAL_EXTENSION_ENTRY:
			return new ExtensionEntryImpl(eClass);
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
		case RepositoryPackage.UUID:
			return initialValue == null ? null : UUID.valueOf(initialValue);
		case RepositoryPackage.TIMESTAMP:
			// the models' defaults are empty (no default) or in the JDBC form (yyyy-mm-dd hh:mm:ss.fff)
			if (initialValue == null || initialValue.length() == 0)
				return null;
			try {
				return DateUtils.parseTimeRFC3339(initialValue);
			} catch (ParseException e) {
				try {
					return Timestamp.valueOf(initialValue);
				} catch (IllegalArgumentException notJdbc) {
					throw new IllegalArgumentException(initialValue, e);
				}
			}
		case RepositoryPackage.LINE_DELIMITER:
			return initialValue == null ? null : LineDelimiter.valueOf(initialValue);
		default:
			return super.createFromString(eDataType, initialValue);
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case RepositoryPackage.UUID:
			return instanceValue == null ? null : ((UUID) instanceValue).getUuidValue();
		case RepositoryPackage.TIMESTAMP:
			return instanceValue == null ? null : DateUtils.formatTimeRFC3339((Timestamp) instanceValue);
		case RepositoryPackage.LINE_DELIMITER:
			return instanceValue == null ? null : instanceValue.toString();
		default:
			return super.convertToString(eDataType, instanceValue);
		}
	}

	public ContributorHandle createContributorHandle() {
		return new ContributorHandleImpl();
	}

	public Contributor createContributor() {
		return new ContributorImpl();
	}

	public Content createContent() {
		return new ContentImpl();
	}

	public ContributorUserId createContributorUserId() {
		return new ContributorUserIdImpl();
	}

	public ContributorIdentity createContributorIdentity() {
		return new ContributorIdentityImpl();
	}

	public ContributorRecordHandle createContributorRecordHandle() {
		return new ContributorRecordHandleImpl();
	}

	public ContributorRecord createContributorRecord() {
		return new ContributorRecordImpl();
	}

	public ChangeEventHandle createChangeEventHandle() {
		return new ChangeEventHandleImpl();
	}

	public ChangeEvent createChangeEvent() {
		return new ChangeEventImpl();
	}

	public HelperType createHelperType() {
		return new HelperTypeImpl();
	}

	public OAuthConsumerRegistrationHandle createOAuthConsumerRegistrationHandle() {
		return new OAuthConsumerRegistrationHandleImpl();
	}

	public OAuthConsumerRegistration createOAuthConsumerRegistration() {
		return new OAuthConsumerRegistrationImpl();
	}

	public ContributorDetailsHandle createContributorDetailsHandle() {
		return new ContributorDetailsHandleImpl();
	}

	public ContributorDetails createContributorDetails() {
		return new ContributorDetailsImpl();
	}

	public RepositoryRootHandle createRepositoryRootHandle() {
		return new RepositoryRootHandleImpl();
	}

	public RepositoryRoot createRepositoryRoot() {
		return new RepositoryRootImpl();
	}

	public ServerVersionRecordHandle createServerVersionRecordHandle() {
		return new ServerVersionRecordHandleImpl();
	}

	public ServerVersionRecord createServerVersionRecord() {
		return new ServerVersionRecordImpl();
	}

	public ItemQueryPage createItemQueryPage() {
		return new ItemQueryPageImpl();
	}

	public DataField createDataField() {
		return new DataFieldImpl();
	}

	public DataQueryPage createDataQueryPage() {
		return new DataQueryPageImpl();
	}

	public FetchResult createFetchResult() {
		return new FetchResultImpl();
	}

	public ExternalUserStatus createExternalUserStatus() {
		return new ExternalUserStatusImpl();
	}

	public ExternalUser createExternalUser() {
		return new ExternalUserImpl();
	}

	public ExternalGroup createExternalGroup() {
		return new ExternalGroupImpl();
	}

	public FetchUserDTO createFetchUserDTO() {
		return new FetchUserDTOImpl();
	}

	public ExternalUsersDTO createExternalUsersDTO() {
		return new ExternalUsersDTOImpl();
	}

	public URLChangeEvent createURLChangeEvent() {
		return new URLChangeEventImpl();
	}

	public MappingEventHandle createMappingEventHandle() {
		return new MappingEventHandleImpl();
	}

	public MappingEvent createMappingEvent() {
		return new MappingEventImpl();
	}

	public JPIMappingHandle createJPIMappingHandle() {
		return new JPIMappingHandleImpl();
	}

	public JPIMapping createJPIMapping() {
		return new JPIMappingImpl();
	}

	public ItemType createItemType() {
		return new ItemTypeImpl();
	}

	public NodeDiagnosticTestResultDTO createNodeDiagnosticTestResultDTO() {
		return new NodeDiagnosticTestResultDTOImpl();
	}

	public DiagnosticTestResultDTO createDiagnosticTestResultDTO() {
		return new DiagnosticTestResultDTOImpl();
	}

	public ServerStateDTO createServerStateDTO() {
		return new ServerStateDTOImpl();
	}

	public DBTableSizeDTO createDBTableSizeDTO() {
		return new DBTableSizeDTOImpl();
	}

	public MQTTBrokerConfigDTO createMQTTBrokerConfigDTO() {
		return new MQTTBrokerConfigDTOImpl();
	}

	public StringDTO createStringDTO() {
		return new StringDTOImpl();
	}

	public ExternalGroupToRoleMapping createExternalGroupToRoleMapping() {
		return new ExternalGroupToRoleMappingImpl();
	}

	public ExternalRegistryConfigurationDTO createExternalRegistryConfigurationDTO() {
		return new ExternalRegistryConfigurationDTOImpl();
	}

	public PackageDescription createPackageDescription() {
		return new PackageDescriptionImpl();
	}

	public ServerDescription createServerDescription() {
		return new ServerDescriptionImpl();
	}
}
