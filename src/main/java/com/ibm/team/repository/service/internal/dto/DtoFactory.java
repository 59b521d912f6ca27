package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.service.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * One create method per DTO type in this package, plus access to the package metadata. The DTO
 * interfaces are built through these methods.
 */
public interface DtoFactory extends EFactory {

    /**
     * Set once by DtoFactoryImpl.init() when the interface is initialised; every caller shares
     * this single constant.
     */
    DtoFactory eINSTANCE = DtoFactoryImpl.init();

    RoleInfoDTO createRoleInfoDTO();

    RoleDTO createRoleDTO();

    RoleAssignmentDTO createRoleAssignmentDTO();

    CounterGroupDTO createCounterGroupDTO();

    CounterDTO createCounterDTO();

    CounterFacetDTO createCounterFacetDTO();

    CountersInfoDTO createCountersInfoDTO();

    ComponentDTO createComponentDTO();

    ServiceDTO createServiceDTO();

    StatusDTO createStatusDTO();

    ScheduledTaskDTO createScheduledTaskDTO();

    PostOutermostTransactionTaskDTO createPostOutermostTransactionTaskDTO();

    TaskAdministrationDTO createTaskAdministrationDTO();

    ActiveServiceDTO createActiveServiceDTO();

    ActiveServiceInfoDTO createActiveServiceInfoDTO();

    ServerInfoDTO createServerInfoDTO();

    ServiceConfigurationDTO createServiceConfigurationDTO();

    ConfigurationPropertyDTO createConfigurationPropertyDTO();

    ExtensionServiceDTO createExtensionServiceDTO();

    PropertyStatusDTO createPropertyStatusDTO();

    ContributorQueryDTO createContributorQueryDTO();

    ContributorDTO createContributorDTO();

    LDAPPropertyValuesDTO createLDAPPropertyValuesDTO();

    /**
     * RepoItem is the base type that ContributorDTO and ExternalUserDTO extend.
     */
    RepoItem createRepoItem();

    UserRegistryInfoDTO createUserRegistryInfoDTO();

    ResultSetDTO createResultSetDTO();

    ComponentConfigDTO createComponentConfigDTO();

    ComponentExtensionServiceConfigDTO createComponentExtensionServiceConfigDTO();

    ComponentServiceConfigDTO createComponentServiceConfigDTO();


    OAuthConsumerRegistrationDTO createOAuthConsumerRegistrationDTO();

    ProductInfoDTO createProductInfoDTO();

    FriendDTO createFriendDTO();


    ExternalUserRegistryUpdateResponseDTO createExternalUserRegistryUpdateResponseDTO();

    ComponentStatusDTO createComponentStatusDTO();

    ServiceStatusDTO createServiceStatusDTO();

    DbProviderInfoDTO createDbProviderInfoDTO();

    ServerStatusDTO createServerStatusDTO();

    PatchInfoDTO createPatchInfoDTO();

    ClusterMemberDTO createClusterMemberDTO();

    ClusterMemberInfoDTO createClusterMemberInfoDTO();

    ServerRenameStatusDTO createServerRenameStatusDTO();

    PercentProgressDTO createPercentProgressDTO();

    ExternalLicenseServiceProviderDTO createExternalLicenseServiceProviderDTO();


    ExternalUserDTO createExternalUserDTO();

    ScenarioCounterDTO createScenarioCounterDTO();

    HealthTestDescriptionDTO createHealthTestDescriptionDTO();

    HealthTestResultDTO createHealthTestResultDTO();

    /**
     * Returns the package object that describes the DTO types created here.
     */
    DtoPackage getDtoPackage();

}
