package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.ClusterMemberInfoDTO;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentStatusDTO;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ContributorQueryDTO;
import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;
import com.ibm.team.repository.service.internal.dto.DbProviderInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.ExternalLicenseServiceProviderDTO;
import com.ibm.team.repository.service.internal.dto.ExternalUserDTO;
import com.ibm.team.repository.service.internal.dto.ExternalUserRegistryUpdateResponseDTO;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.dto.HealthTestDescriptionDTO;
import com.ibm.team.repository.service.internal.dto.HealthTestResultDTO;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.dto.PatchInfoDTO;
import com.ibm.team.repository.service.internal.dto.PercentProgressDTO;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.RepoItem;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;
import com.ibm.team.repository.service.internal.dto.RoleDTO;
import com.ibm.team.repository.service.internal.dto.RoleInfoDTO;
import com.ibm.team.repository.service.internal.dto.ScenarioCounterDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServerRenameStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServerStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the repository service DTOs, one create method a class of DtoPackage.
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {
    public static DtoFactory init() {
        try {
            // Prefers the factory registered under the namespace URI so callers share one instance.
            DtoFactory theDtoFactory = (DtoFactory) EPackage.Registry.INSTANCE.getEFactory(DtoPackage.eNS_URI);
            if (theDtoFactory != null) {
                return theDtoFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new DtoFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // The cases follow the classifier IDs of DtoPackage.
        switch (eClass.getClassifierID()) {
            case DtoPackage.ROLE_INFO_DTO: return (EObject) createRoleInfoDTO();
            case DtoPackage.ROLE_DTO: return (EObject) createRoleDTO();
            case DtoPackage.ROLE_ASSIGNMENT_DTO: return (EObject) createRoleAssignmentDTO();
            case DtoPackage.COUNTER_GROUP_DTO: return (EObject) createCounterGroupDTO();
            case DtoPackage.COUNTER_DTO: return (EObject) createCounterDTO();
            case DtoPackage.COUNTER_FACET_DTO: return (EObject) createCounterFacetDTO();
            case DtoPackage.COUNTERS_INFO_DTO: return (EObject) createCountersInfoDTO();
            case DtoPackage.COMPONENT_DTO: return (EObject) createComponentDTO();
            case DtoPackage.SERVICE_DTO: return (EObject) createServiceDTO();
            case DtoPackage.STATUS_DTO: return (EObject) createStatusDTO();
            case DtoPackage.SCHEDULED_TASK_DTO: return (EObject) createScheduledTaskDTO();
            case DtoPackage.POST_OUTERMOST_TRANSACTION_TASK_DTO: return (EObject) createPostOutermostTransactionTaskDTO();
            case DtoPackage.TASK_ADMINISTRATION_DTO: return (EObject) createTaskAdministrationDTO();
            case DtoPackage.ACTIVE_SERVICE_DTO: return (EObject) createActiveServiceDTO();
            case DtoPackage.ACTIVE_SERVICE_INFO_DTO: return (EObject) createActiveServiceInfoDTO();
            case DtoPackage.SERVER_INFO_DTO: return (EObject) createServerInfoDTO();
            case DtoPackage.SERVICE_CONFIGURATION_DTO: return (EObject) createServiceConfigurationDTO();
            case DtoPackage.CONFIGURATION_PROPERTY_DTO: return (EObject) createConfigurationPropertyDTO();
            case DtoPackage.EXTENSION_SERVICE_DTO: return (EObject) createExtensionServiceDTO();
            case DtoPackage.PROPERTY_STATUS_DTO: return (EObject) createPropertyStatusDTO();
            case DtoPackage.CONTRIBUTOR_QUERY_DTO: return (EObject) createContributorQueryDTO();
            case DtoPackage.CONTRIBUTOR_DTO: return (EObject) createContributorDTO();
            case DtoPackage.LDAP_PROPERTY_VALUES_DTO: return (EObject) createLDAPPropertyValuesDTO();
            case DtoPackage.REPO_ITEM: return (EObject) createRepoItem();
            case DtoPackage.USER_REGISTRY_INFO_DTO: return (EObject) createUserRegistryInfoDTO();
            case DtoPackage.RESULT_SET_DTO: return (EObject) createResultSetDTO();
            case DtoPackage.COMPONENT_CONFIG_DTO: return (EObject) createComponentConfigDTO();
            case DtoPackage.COMPONENT_EXTENSION_SERVICE_CONFIG_DTO: return (EObject) createComponentExtensionServiceConfigDTO();
            case DtoPackage.COMPONENT_SERVICE_CONFIG_DTO: return (EObject) createComponentServiceConfigDTO();
            case DtoPackage.OAUTH_CONSUMER_REGISTRATION_DTO: return (EObject) createOAuthConsumerRegistrationDTO();
            case DtoPackage.PRODUCT_INFO_DTO: return (EObject) createProductInfoDTO();
            case DtoPackage.FRIEND_DTO: return (EObject) createFriendDTO();
            case DtoPackage.EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO: return (EObject) createExternalUserRegistryUpdateResponseDTO();
            case DtoPackage.COMPONENT_STATUS_DTO: return (EObject) createComponentStatusDTO();
            case DtoPackage.SERVICE_STATUS_DTO: return (EObject) createServiceStatusDTO();
            case DtoPackage.DB_PROVIDER_INFO_DTO: return (EObject) createDbProviderInfoDTO();
            case DtoPackage.SERVER_STATUS_DTO: return (EObject) createServerStatusDTO();
            case DtoPackage.PATCH_INFO_DTO: return (EObject) createPatchInfoDTO();
            case DtoPackage.CLUSTER_MEMBER_DTO: return (EObject) createClusterMemberDTO();
            case DtoPackage.CLUSTER_MEMBER_INFO_DTO: return (EObject) createClusterMemberInfoDTO();
            case DtoPackage.SERVER_RENAME_STATUS_DTO: return (EObject) createServerRenameStatusDTO();
            case DtoPackage.PERCENT_PROGRESS_DTO: return (EObject) createPercentProgressDTO();
            case DtoPackage.EXTERNAL_LICENSE_SERVICE_PROVIDER_DTO: return (EObject) createExternalLicenseServiceProviderDTO();
            case DtoPackage.EXTERNAL_USER_DTO: return (EObject) createExternalUserDTO();
            case DtoPackage.SCENARIO_COUNTER_DTO: return (EObject) createScenarioCounterDTO();
            case DtoPackage.HEALTH_TEST_DESCRIPTION_DTO: return (EObject) createHealthTestDescriptionDTO();
            case DtoPackage.HEALTH_TEST_RESULT_DTO: return (EObject) createHealthTestResultDTO();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Reads a value of one of this package's enums from its literal, as the enum's own type (the
     * demarshallers set the result into the DTO). Other data types are left to EMF.
     */
    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        if (eDataType instanceof EEnum && eDataType.getEPackage() == getEPackage()) {
            EEnumLiteral literal = ((EEnum) eDataType).getEEnumLiteralByLiteral(initialValue);
            if (literal == null)
                throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
            return literal.getInstance();
        }
        return super.createFromString(eDataType, initialValue);
    }

    public RoleInfoDTO createRoleInfoDTO() {
        RoleInfoDTOImpl roleInfoDTO = new RoleInfoDTOImpl();
        return roleInfoDTO;
    }

    public RoleDTO createRoleDTO() {
        RoleDTOImpl roleDTO = new RoleDTOImpl();
        return roleDTO;
    }

    public RoleAssignmentDTO createRoleAssignmentDTO() {
        RoleAssignmentDTOImpl roleAssignmentDTO = new RoleAssignmentDTOImpl();
        return roleAssignmentDTO;
    }

    public CounterGroupDTO createCounterGroupDTO() {
        CounterGroupDTOImpl counterGroupDTO = new CounterGroupDTOImpl();
        return counterGroupDTO;
    }

    public CounterDTO createCounterDTO() {
        CounterDTOImpl counterDTO = new CounterDTOImpl();
        return counterDTO;
    }

    public CounterFacetDTO createCounterFacetDTO() {
        CounterFacetDTOImpl counterFacetDTO = new CounterFacetDTOImpl();
        return counterFacetDTO;
    }

    public CountersInfoDTO createCountersInfoDTO() {
        CountersInfoDTOImpl countersInfoDTO = new CountersInfoDTOImpl();
        return countersInfoDTO;
    }

    public ComponentDTO createComponentDTO() {
        ComponentDTOImpl componentDTO = new ComponentDTOImpl();
        return componentDTO;
    }

    public ServiceDTO createServiceDTO() {
        ServiceDTOImpl serviceDTO = new ServiceDTOImpl();
        return serviceDTO;
    }

    public StatusDTO createStatusDTO() {
        StatusDTOImpl statusDTO = new StatusDTOImpl();
        return statusDTO;
    }

    public ScheduledTaskDTO createScheduledTaskDTO() {
        ScheduledTaskDTOImpl scheduledTaskDTO = new ScheduledTaskDTOImpl();
        return scheduledTaskDTO;
    }

    public PostOutermostTransactionTaskDTO createPostOutermostTransactionTaskDTO() {
        PostOutermostTransactionTaskDTOImpl postOutermostTransactionTaskDTO = new PostOutermostTransactionTaskDTOImpl();
        return postOutermostTransactionTaskDTO;
    }

    public TaskAdministrationDTO createTaskAdministrationDTO() {
        TaskAdministrationDTOImpl taskAdministrationDTO = new TaskAdministrationDTOImpl();
        return taskAdministrationDTO;
    }

    public ActiveServiceDTO createActiveServiceDTO() {
        ActiveServiceDTOImpl activeServiceDTO = new ActiveServiceDTOImpl();
        return activeServiceDTO;
    }

    public ActiveServiceInfoDTO createActiveServiceInfoDTO() {
        ActiveServiceInfoDTOImpl activeServiceInfoDTO = new ActiveServiceInfoDTOImpl();
        return activeServiceInfoDTO;
    }

    public ServerInfoDTO createServerInfoDTO() {
        ServerInfoDTOImpl serverInfoDTO = new ServerInfoDTOImpl();
        return serverInfoDTO;
    }

    public ServiceConfigurationDTO createServiceConfigurationDTO() {
        ServiceConfigurationDTOImpl serviceConfigurationDTO = new ServiceConfigurationDTOImpl();
        return serviceConfigurationDTO;
    }

    public ConfigurationPropertyDTO createConfigurationPropertyDTO() {
        ConfigurationPropertyDTOImpl configurationPropertyDTO = new ConfigurationPropertyDTOImpl();
        return configurationPropertyDTO;
    }

    public ExtensionServiceDTO createExtensionServiceDTO() {
        ExtensionServiceDTOImpl extensionServiceDTO = new ExtensionServiceDTOImpl();
        return extensionServiceDTO;
    }

    public PropertyStatusDTO createPropertyStatusDTO() {
        PropertyStatusDTOImpl propertyStatusDTO = new PropertyStatusDTOImpl();
        return propertyStatusDTO;
    }

    public ContributorQueryDTO createContributorQueryDTO() {
        ContributorQueryDTOImpl contributorQueryDTO = new ContributorQueryDTOImpl();
        return contributorQueryDTO;
    }

    public ContributorDTO createContributorDTO() {
        ContributorDTOImpl contributorDTO = new ContributorDTOImpl();
        return contributorDTO;
    }

    public LDAPPropertyValuesDTO createLDAPPropertyValuesDTO() {
        LDAPPropertyValuesDTOImpl lDAPPropertyValuesDTO = new LDAPPropertyValuesDTOImpl();
        return lDAPPropertyValuesDTO;
    }

    public RepoItem createRepoItem() {
        RepoItemImpl repoItem = new RepoItemImpl();
        return repoItem;
    }

    public UserRegistryInfoDTO createUserRegistryInfoDTO() {
        UserRegistryInfoDTOImpl userRegistryInfoDTO = new UserRegistryInfoDTOImpl();
        return userRegistryInfoDTO;
    }

    public ResultSetDTO createResultSetDTO() {
        ResultSetDTOImpl resultSetDTO = new ResultSetDTOImpl();
        return resultSetDTO;
    }

    public ComponentConfigDTO createComponentConfigDTO() {
        ComponentConfigDTOImpl componentConfigDTO = new ComponentConfigDTOImpl();
        return componentConfigDTO;
    }

    public ComponentExtensionServiceConfigDTO createComponentExtensionServiceConfigDTO() {
        ComponentExtensionServiceConfigDTOImpl componentExtensionServiceConfigDTO = new ComponentExtensionServiceConfigDTOImpl();
        return componentExtensionServiceConfigDTO;
    }

    public ComponentServiceConfigDTO createComponentServiceConfigDTO() {
        ComponentServiceConfigDTOImpl componentServiceConfigDTO = new ComponentServiceConfigDTOImpl();
        return componentServiceConfigDTO;
    }

    public OAuthConsumerRegistrationDTO createOAuthConsumerRegistrationDTO() {
        OAuthConsumerRegistrationDTOImpl oAuthConsumerRegistrationDTO = new OAuthConsumerRegistrationDTOImpl();
        return oAuthConsumerRegistrationDTO;
    }

    public ProductInfoDTO createProductInfoDTO() {
        ProductInfoDTOImpl productInfoDTO = new ProductInfoDTOImpl();
        return productInfoDTO;
    }

    public FriendDTO createFriendDTO() {
        FriendDTOImpl friendDTO = new FriendDTOImpl();
        return friendDTO;
    }

    public ExternalUserRegistryUpdateResponseDTO createExternalUserRegistryUpdateResponseDTO() {
        ExternalUserRegistryUpdateResponseDTOImpl externalUserRegistryUpdateResponseDTO = new ExternalUserRegistryUpdateResponseDTOImpl();
        return externalUserRegistryUpdateResponseDTO;
    }

    public ComponentStatusDTO createComponentStatusDTO() {
        ComponentStatusDTOImpl componentStatusDTO = new ComponentStatusDTOImpl();
        return componentStatusDTO;
    }

    public ServiceStatusDTO createServiceStatusDTO() {
        ServiceStatusDTOImpl serviceStatusDTO = new ServiceStatusDTOImpl();
        return serviceStatusDTO;
    }

    public DbProviderInfoDTO createDbProviderInfoDTO() {
        DbProviderInfoDTOImpl dbProviderInfoDTO = new DbProviderInfoDTOImpl();
        return dbProviderInfoDTO;
    }

    public ServerStatusDTO createServerStatusDTO() {
        ServerStatusDTOImpl serverStatusDTO = new ServerStatusDTOImpl();
        return serverStatusDTO;
    }

    public PatchInfoDTO createPatchInfoDTO() {
        PatchInfoDTOImpl patchInfoDTO = new PatchInfoDTOImpl();
        return patchInfoDTO;
    }

    public ClusterMemberDTO createClusterMemberDTO() {
        ClusterMemberDTOImpl clusterMemberDTO = new ClusterMemberDTOImpl();
        return clusterMemberDTO;
    }

    public ClusterMemberInfoDTO createClusterMemberInfoDTO() {
        ClusterMemberInfoDTOImpl clusterMemberInfoDTO = new ClusterMemberInfoDTOImpl();
        return clusterMemberInfoDTO;
    }

    public ServerRenameStatusDTO createServerRenameStatusDTO() {
        ServerRenameStatusDTOImpl serverRenameStatusDTO = new ServerRenameStatusDTOImpl();
        return serverRenameStatusDTO;
    }

    public PercentProgressDTO createPercentProgressDTO() {
        PercentProgressDTOImpl percentProgressDTO = new PercentProgressDTOImpl();
        return percentProgressDTO;
    }

    public ExternalLicenseServiceProviderDTO createExternalLicenseServiceProviderDTO() {
        ExternalLicenseServiceProviderDTOImpl externalLicenseServiceProviderDTO = new ExternalLicenseServiceProviderDTOImpl();
        return externalLicenseServiceProviderDTO;
    }

    public ExternalUserDTO createExternalUserDTO() {
        ExternalUserDTOImpl externalUserDTO = new ExternalUserDTOImpl();
        return externalUserDTO;
    }

    public ScenarioCounterDTO createScenarioCounterDTO() {
        ScenarioCounterDTOImpl scenarioCounterDTO = new ScenarioCounterDTOImpl();
        return scenarioCounterDTO;
    }

    public HealthTestDescriptionDTO createHealthTestDescriptionDTO() {
        HealthTestDescriptionDTOImpl healthTestDescriptionDTO = new HealthTestDescriptionDTOImpl();
        return healthTestDescriptionDTO;
    }

    public HealthTestResultDTO createHealthTestResultDTO() {
        HealthTestResultDTOImpl healthTestResultDTO = new HealthTestResultDTOImpl();
        return healthTestResultDTO;
    }

    public DtoPackage getDtoPackage() {
        return (DtoPackage) getEPackage();
    }

}
