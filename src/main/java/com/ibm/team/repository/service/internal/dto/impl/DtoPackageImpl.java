package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dto.AccessPolicy;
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
import com.ibm.team.repository.service.internal.dto.ConsumerRegistrationStatus;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ContributorQueryDTO;
import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CounterType;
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
import com.ibm.team.repository.service.internal.dto.ProgressState;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.PropertyType;
import com.ibm.team.repository.service.internal.dto.RepoItem;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;
import com.ibm.team.repository.service.internal.dto.RoleDTO;
import com.ibm.team.repository.service.internal.dto.RoleInfoDTO;
import com.ibm.team.repository.service.internal.dto.ScenarioCounterDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServerRenameState;
import com.ibm.team.repository.service.internal.dto.ServerRenameStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServerStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceVisibility;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;
import com.ibm.team.repository.service.internal.dto.UpdatePolicy;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Metadata for the repository service DTO model: its classes with their attributes and references, and its
 * enums, built in two phases (create, then initialize). Every feature getter reads its feature by list
 * position, so that position is fixed by the order of creation below.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
    private EClass roleInfoDTOEClass = null;

    private EClass roleDTOEClass = null;

    private EClass roleAssignmentDTOEClass = null;

    private EClass counterGroupDTOEClass = null;

    private EClass counterDTOEClass = null;

    private EClass counterFacetDTOEClass = null;

    private EClass countersInfoDTOEClass = null;

    private EClass componentDTOEClass = null;

    private EClass serviceDTOEClass = null;

    private EClass statusDTOEClass = null;

    private EClass scheduledTaskDTOEClass = null;

    private EClass postOutermostTransactionTaskDTOEClass = null;

    private EClass taskAdministrationDTOEClass = null;

    private EClass activeServiceDTOEClass = null;

    private EClass activeServiceInfoDTOEClass = null;

    private EClass serverInfoDTOEClass = null;

    private EClass serviceConfigurationDTOEClass = null;

    private EClass configurationPropertyDTOEClass = null;

    private EClass extensionServiceDTOEClass = null;

    private EClass propertyStatusDTOEClass = null;

    private EClass contributorQueryDTOEClass = null;

    private EClass contributorDTOEClass = null;

    private EClass lDAPPropertyValuesDTOEClass = null;

    private EClass repoItemEClass = null;

    private EClass userRegistryInfoDTOEClass = null;

    private EClass resultSetDTOEClass = null;

    private EClass componentConfigDTOEClass = null;

    private EClass componentExtensionServiceConfigDTOEClass = null;

    private EClass componentServiceConfigDTOEClass = null;

    private EClass oAuthConsumerRegistrationDTOEClass = null;

    private EClass productInfoDTOEClass = null;

    private EClass friendDTOEClass = null;

    private EClass healthTestDescriptionDTOEClass = null;

    private EClass healthTestResultDTOEClass = null;

    private EClass externalUserRegistryUpdateResponseDTOEClass = null;

    private EClass componentStatusDTOEClass = null;

    private EClass serviceStatusDTOEClass = null;

    private EClass dbProviderInfoDTOEClass = null;

    private EClass serverStatusDTOEClass = null;

    private EClass patchInfoDTOEClass = null;

    private EClass clusterMemberDTOEClass = null;

    private EClass clusterMemberInfoDTOEClass = null;

    private EClass serverRenameStatusDTOEClass = null;

    private EClass percentProgressDTOEClass = null;

    private EClass externalLicenseServiceProviderDTOEClass = null;

    private EClass externalUserDTOEClass = null;

    private EClass scenarioCounterDTOEClass = null;

    private EEnum counterTypeEEnum = null;

    private EEnum serviceVisibilityEEnum = null;

    private EEnum statusCodeEEnum = null;

    private EEnum taskStatesEEnum = null;

    private EEnum accessPolicyEEnum = null;

    private EEnum updatePolicyEEnum = null;

    private EEnum propertyTypeEEnum = null;

    private EEnum progressStateEEnum = null;

    private EEnum serverRenameStateEEnum = null;

    private EEnum consumerRegistrationStatusEEnum = null;

    private DtoPackageImpl() {
        super(eNS_URI, DtoFactory.eINSTANCE);
    }

    private static boolean isInited = false;

    public static DtoPackage init() {
        if (isInited)
            return (DtoPackage) EPackage.Registry.INSTANCE.getEPackage(DtoPackage.eNS_URI);
        DtoPackageImpl theDtoPackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE.getEPackage(eNS_URI) instanceof DtoPackageImpl
                ? EPackage.Registry.INSTANCE.getEPackage(eNS_URI)
                : new DtoPackageImpl());
        // Set before the contents are built, so a call back into init() while building returns through the
        // registry instead of building a second time.
        isInited = true;
        // The repository package must be there first: its Helper and Virtual are supertypes here.
        RepositoryPackage.eINSTANCE.eClass();
        theDtoPackage.createPackageContents();
        theDtoPackage.initializePackageContents();
        theDtoPackage.freeze();
        return theDtoPackage;
    }

    public EClass getRoleInfoDTO() {
        return roleInfoDTOEClass;
    }

    public EReference getRoleInfoDTO_RoleDTOs() {
        return (EReference) roleInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getRoleInfoDTO_RoleAssignmentDTOs() {
        return (EReference) roleInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getRoleDTO() {
        return roleDTOEClass;
    }

    public EAttribute getRoleDTO_ItemId() {
        return (EAttribute) roleDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getRoleDTO_Name() {
        return (EAttribute) roleDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getRoleAssignmentDTO() {
        return roleAssignmentDTOEClass;
    }

    public EAttribute getRoleAssignmentDTO_ContributorItemId() {
        return (EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getRoleAssignmentDTO_ContributorName() {
        return (EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getRoleAssignmentDTO_RoleItemIds() {
        return (EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getCounterGroupDTO() {
        return counterGroupDTOEClass;
    }

    public EAttribute getCounterGroupDTO_Name() {
        return (EAttribute) counterGroupDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getCounterGroupDTO_Counters() {
        return (EReference) counterGroupDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getCounterDTO() {
        return counterDTOEClass;
    }

    public EAttribute getCounterDTO_Name() {
        return (EAttribute) counterDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getCounterDTO_Facets() {
        return (EReference) counterDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getCounterFacetDTO() {
        return counterFacetDTOEClass;
    }

    public EAttribute getCounterFacetDTO_Name() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getCounterFacetDTO_Count() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getCounterFacetDTO_Min() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getCounterFacetDTO_Max() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getCounterFacetDTO_Stdv() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getCounterFacetDTO_Total() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getCounterFacetDTO_CounterType() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getCounterFacetDTO_Average() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(7);
    }

    public EClass getCountersInfoDTO() {
        return countersInfoDTOEClass;
    }

    public EReference getCountersInfoDTO_Groups() {
        return (EReference) countersInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EClass getComponentDTO() {
        return componentDTOEClass;
    }

    public EReference getComponentDTO_Services() {
        return (EReference) componentDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getComponentDTO_Id() {
        return (EAttribute) componentDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getComponentDTO_Name() {
        return (EAttribute) componentDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getComponentDTO_ModelURI() {
        return (EAttribute) componentDTOEClass.getEStructuralFeatures().get(3);
    }

    public EReference getComponentDTO_ExtensionServices() {
        return (EReference) componentDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getServiceDTO() {
        return serviceDTOEClass;
    }

    public EAttribute getServiceDTO_InterfaceName() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getServiceDTO_Visibililty() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getServiceDTO_ImplementationClassName() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getServiceDTO_AliasName() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getStatusDTO() {
        return statusDTOEClass;
    }

    public EAttribute getStatusDTO_Message() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getStatusDTO_Code() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getStatusDTO_InterfaceName() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getStatusDTO_Stacktrace() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getStatusDTO_Id() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getScheduledTaskDTO() {
        return scheduledTaskDTOEClass;
    }

    public EAttribute getScheduledTaskDTO_TaskId() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getScheduledTaskDTO_State() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getScheduledTaskDTO_StackTrace() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getScheduledTaskDTO_FixedDelay() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getScheduledTaskDTO_RunAsUserId() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getPostOutermostTransactionTaskDTO() {
        return postOutermostTransactionTaskDTOEClass;
    }

    public EAttribute getPostOutermostTransactionTaskDTO_TaskId() {
        return (EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getPostOutermostTransactionTaskDTO_State() {
        return (EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getPostOutermostTransactionTaskDTO_StackTrace() {
        return (EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getTaskAdministrationDTO() {
        return taskAdministrationDTOEClass;
    }

    public EReference getTaskAdministrationDTO_ScheduledTaskDTOs() {
        return (EReference) taskAdministrationDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs() {
        return (EReference) taskAdministrationDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getActiveServiceDTO() {
        return activeServiceDTOEClass;
    }

    public EAttribute getActiveServiceDTO_Service() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getActiveServiceDTO_Method() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getActiveServiceDTO_StartTime() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getActiveServiceDTO_Stacktrace() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getActiveServiceDTO_UserId() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getActiveServiceInfoDTO() {
        return activeServiceInfoDTOEClass;
    }

    public EReference getActiveServiceInfoDTO_Services() {
        return (EReference) activeServiceInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getActiveServiceInfoDTO_CurrentTime() {
        return (EAttribute) activeServiceInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getServerInfoDTO() {
        return serverInfoDTOEClass;
    }

    public EAttribute getServerInfoDTO_Version() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getServerInfoDTO_Uptime() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getServerInfoDTO_MaxMemory() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getServerInfoDTO_TotalMemory() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getServerInfoDTO_FreeMemory() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getServerInfoDTO_DatabaseAvailable() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getServerInfoDTO_VmInfo() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getServerInfoDTO_UsingRepositoryRoles() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getServerInfoDTO_BuildId() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(8);
    }

    public EAttribute getServerInfoDTO_JavaVersion() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(9);
    }

    public EAttribute getServerInfoDTO_VmVendor() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(10);
    }

    public EAttribute getServerInfoDTO_VmName() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(11);
    }

    public EAttribute getServerInfoDTO_VmErrorMessage() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(12);
    }

    public EClass getServiceConfigurationDTO() {
        return serviceConfigurationDTOEClass;
    }

    public EAttribute getServiceConfigurationDTO_Service() {
        return (EAttribute) serviceConfigurationDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getServiceConfigurationDTO_Properties() {
        return (EReference) serviceConfigurationDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getServiceConfigurationDTO_ImplementationClassName() {
        return (EAttribute) serviceConfigurationDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getConfigurationPropertyDTO() {
        return configurationPropertyDTOEClass;
    }

    public EAttribute getConfigurationPropertyDTO_DisplayName() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getConfigurationPropertyDTO_Name() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getConfigurationPropertyDTO_DefaultValue() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getConfigurationPropertyDTO_OverrideValue() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getConfigurationPropertyDTO_Description() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getConfigurationPropertyDTO_AccessPolicy() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getConfigurationPropertyDTO_UpdatePolicy() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getConfigurationPropertyDTO_PropertyType() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(7);
    }

    public EClass getExtensionServiceDTO() {
        return extensionServiceDTOEClass;
    }

    public EAttribute getExtensionServiceDTO_ImplementationClassName() {
        return (EAttribute) extensionServiceDTOEClass.getEStructuralFeatures().get(0);
    }

    public EClass getPropertyStatusDTO() {
        return propertyStatusDTOEClass;
    }

    public EAttribute getPropertyStatusDTO_Message() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getPropertyStatusDTO_Name() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getPropertyStatusDTO_Code() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getPropertyStatusDTO_ImplementationClassName() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getPropertyStatusDTO_Id() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getContributorQueryDTO() {
        return contributorQueryDTOEClass;
    }

    public EReference getContributorQueryDTO_Contributors() {
        return (EReference) contributorQueryDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getContributorQueryDTO_TotalResults() {
        return (EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getContributorQueryDTO_StartIndex() {
        return (EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getContributorQueryDTO_Token() {
        return (EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getContributorDTO() {
        return contributorDTOEClass;
    }

    public EAttribute getContributorDTO_Archived() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getContributorDTO_EmailAddress() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getContributorDTO_Name() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getContributorDTO_PhotoExists() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getContributorDTO_Uri() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getContributorDTO_UserId() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getContributorDTO_Roles() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(6);
    }

    public EClass getLDAPPropertyValuesDTO() {
        return lDAPPropertyValuesDTOEClass;
    }

    public EAttribute getLDAPPropertyValuesDTO_FindUsersByUserIdQuery() {
        return (EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getLDAPPropertyValuesDTO_FindUsersByNameQuery() {
        return (EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery() {
        return (EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getLDAPPropertyValuesDTO_FindGroupsForUserQuery() {
        return (EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getRepoItem() {
        return repoItemEClass;
    }

    public EAttribute getRepoItem_ItemId() {
        return (EAttribute) repoItemEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getRepoItem_StateId() {
        return (EAttribute) repoItemEClass.getEStructuralFeatures().get(1);
    }

    public EClass getUserRegistryInfoDTO() {
        return userRegistryInfoDTOEClass;
    }

    public EAttribute getUserRegistryInfoDTO_Queryable() {
        return (EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getUserRegistryInfoDTO_ReadOnlyAttributes() {
        return (EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getUserRegistryInfoDTO_Writable() {
        return (EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getResultSetDTO() {
        return resultSetDTOEClass;
    }

    public EAttribute getResultSetDTO_Count() {
        return (EAttribute) resultSetDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getResultSetDTO_Elements() {
        return (EReference) resultSetDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getComponentConfigDTO() {
        return componentConfigDTOEClass;
    }

    public EReference getComponentConfigDTO_ExtensionServices() {
        return (EReference) componentConfigDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getComponentConfigDTO_Services() {
        return (EReference) componentConfigDTOEClass.getEStructuralFeatures().get(1);
    }

    public EReference getComponentConfigDTO_ComponentInfo() {
        return (EReference) componentConfigDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getComponentExtensionServiceConfigDTO() {
        return componentExtensionServiceConfigDTOEClass;
    }

    public EReference getComponentExtensionServiceConfigDTO_Service() {
        return (EReference) componentExtensionServiceConfigDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getComponentExtensionServiceConfigDTO_Config() {
        return (EReference) componentExtensionServiceConfigDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getComponentServiceConfigDTO() {
        return componentServiceConfigDTOEClass;
    }

    public EReference getComponentServiceConfigDTO_Service() {
        return (EReference) componentServiceConfigDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getComponentServiceConfigDTO_Config() {
        return (EReference) componentServiceConfigDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getOAuthConsumerRegistrationDTO() {
        return oAuthConsumerRegistrationDTOEClass;
    }

    public EAttribute getOAuthConsumerRegistrationDTO_Key() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getOAuthConsumerRegistrationDTO_Trusted() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getOAuthConsumerRegistrationDTO_Name() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getOAuthConsumerRegistrationDTO_UserId() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getOAuthConsumerRegistrationDTO_SecretType() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getOAuthConsumerRegistrationDTO_Secret() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(5);
    }

    public EClass getProductInfoDTO() {
        return productInfoDTOEClass;
    }

    public EAttribute getProductInfoDTO_Id() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getProductInfoDTO_BuildId() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getProductInfoDTO_Name() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getProductInfoDTO_Version() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getFriendDTO() {
        return friendDTOEClass;
    }

    public EAttribute getFriendDTO_Title() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getFriendDTO_RootServicesURL() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getFriendDTO_OAuthConsumerKey() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getFriendDTO_Internal() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getFriendDTO_Id() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getFriendDTO_OAuthConsumerSecret() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getFriendDTO_ScrURL() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(6);
    }

    public EClass getHealthTestDescriptionDTO() {
        return healthTestDescriptionDTOEClass;
    }

    public EAttribute getHealthTestDescriptionDTO_Id() {
        return (EAttribute) healthTestDescriptionDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getHealthTestDescriptionDTO_ShortDescription() {
        return (EAttribute) healthTestDescriptionDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getHealthTestDescriptionDTO_LongDescription() {
        return (EAttribute) healthTestDescriptionDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getHealthTestResultDTO() {
        return healthTestResultDTOEClass;
    }

    public EReference getHealthTestResultDTO_Description() {
        return (EReference) healthTestResultDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getHealthTestResultDTO_ShortStatus() {
        return (EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getHealthTestResultDTO_LongStatus() {
        return (EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getHealthTestResultDTO_Error() {
        return (EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getHealthTestResultDTO_Warning() {
        return (EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getExternalUserRegistryUpdateResponseDTO() {
        return externalUserRegistryUpdateResponseDTOEClass;
    }

    public EAttribute getExternalUserRegistryUpdateResponseDTO_OldContributorState() {
        return (EAttribute) externalUserRegistryUpdateResponseDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getExternalUserRegistryUpdateResponseDTO_NewContributorState() {
        return (EAttribute) externalUserRegistryUpdateResponseDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getExternalUserRegistryUpdateResponseDTO_Contributor() {
        return (EAttribute) externalUserRegistryUpdateResponseDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getComponentStatusDTO() {
        return componentStatusDTOEClass;
    }

    public EReference getComponentStatusDTO_ServiceStatuses() {
        return (EReference) componentStatusDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getComponentStatusDTO_Component() {
        return (EReference) componentStatusDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getServiceStatusDTO() {
        return serviceStatusDTOEClass;
    }

    public EReference getServiceStatusDTO_Status() {
        return (EReference) serviceStatusDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getServiceStatusDTO_Service() {
        return (EReference) serviceStatusDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getDbProviderInfoDTO() {
        return dbProviderInfoDTOEClass;
    }

    public EAttribute getDbProviderInfoDTO_Id() {
        return (EAttribute) dbProviderInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getDbProviderInfoDTO_ImplementationClass() {
        return (EAttribute) dbProviderInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getServerStatusDTO() {
        return serverStatusDTOEClass;
    }

    public EAttribute getServerStatusDTO_Version() {
        return (EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getServerStatusDTO_BuildId() {
        return (EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getServerStatusDTO_ServicesInitSuccess() {
        return (EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getServerStatusDTO_RepoInitSuccess() {
        return (EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getPatchInfoDTO() {
        return patchInfoDTOEClass;
    }

    public EAttribute getPatchInfoDTO_ParentVersion() {
        return (EAttribute) patchInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EClass getClusterMemberDTO() {
        return clusterMemberDTOEClass;
    }

    public EClass getClusterMemberInfoDTO() {
        return clusterMemberInfoDTOEClass;
    }

    public EClass getServerRenameStatusDTO() {
        return serverRenameStatusDTOEClass;
    }

    public EClass getPercentProgressDTO() {
        return percentProgressDTOEClass;
    }

    public EClass getExternalLicenseServiceProviderDTO() {
        return externalLicenseServiceProviderDTOEClass;
    }

    public EClass getExternalUserDTO() {
        return externalUserDTOEClass;
    }

    public EAttribute getExternalUserDTO_UserId() {
        return (EAttribute) externalUserDTOEClass.getEStructuralFeatures().get(0);
    }

    public EClass getScenarioCounterDTO() {
        return scenarioCounterDTOEClass;
    }

    public EEnum getCounterType() {
        return counterTypeEEnum;
    }

    public EEnum getServiceVisibility() {
        return serviceVisibilityEEnum;
    }

    public EEnum getStatusCode() {
        return statusCodeEEnum;
    }

    public EEnum getTaskStates() {
        return taskStatesEEnum;
    }

    public EEnum getAccessPolicy() {
        return accessPolicyEEnum;
    }

    public EEnum getUpdatePolicy() {
        return updatePolicyEEnum;
    }

    public EEnum getPropertyType() {
        return propertyTypeEEnum;
    }

    public DtoFactory getDtoFactory() {
        return (DtoFactory) getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * Creates the bare classes, features and enums without names or types. The order of the
     * createEAttribute/createEReference calls of a class sets each feature's list position, which the getters
     * above read.
     */
    public void createPackageContents() {
        if (isCreated)
            return;
        isCreated = true;

        roleInfoDTOEClass = createEClass(ROLE_INFO_DTO);
        createEReference(roleInfoDTOEClass, 0);
        createEReference(roleInfoDTOEClass, 1);

        roleDTOEClass = createEClass(ROLE_DTO);
        createEAttribute(roleDTOEClass, 0);
        createEAttribute(roleDTOEClass, 1);

        roleAssignmentDTOEClass = createEClass(ROLE_ASSIGNMENT_DTO);
        createEAttribute(roleAssignmentDTOEClass, 0);
        createEAttribute(roleAssignmentDTOEClass, 1);
        createEAttribute(roleAssignmentDTOEClass, 2);

        counterGroupDTOEClass = createEClass(COUNTER_GROUP_DTO);
        createEAttribute(counterGroupDTOEClass, 0);
        createEReference(counterGroupDTOEClass, 1);

        counterDTOEClass = createEClass(COUNTER_DTO);
        createEAttribute(counterDTOEClass, 0);
        createEReference(counterDTOEClass, 1);

        counterFacetDTOEClass = createEClass(COUNTER_FACET_DTO);
        createEAttribute(counterFacetDTOEClass, 0);
        createEAttribute(counterFacetDTOEClass, 1);
        createEAttribute(counterFacetDTOEClass, 2);
        createEAttribute(counterFacetDTOEClass, 3);
        createEAttribute(counterFacetDTOEClass, 4);
        createEAttribute(counterFacetDTOEClass, 5);
        createEAttribute(counterFacetDTOEClass, 6);
        createEAttribute(counterFacetDTOEClass, 7);

        countersInfoDTOEClass = createEClass(COUNTERS_INFO_DTO);
        createEReference(countersInfoDTOEClass, 0);

        componentDTOEClass = createEClass(COMPONENT_DTO);
        createEReference(componentDTOEClass, 0);
        createEAttribute(componentDTOEClass, 1);
        createEAttribute(componentDTOEClass, 2);
        createEAttribute(componentDTOEClass, 3);
        createEReference(componentDTOEClass, 4);

        serviceDTOEClass = createEClass(SERVICE_DTO);
        createEAttribute(serviceDTOEClass, 0);
        createEAttribute(serviceDTOEClass, 1);
        createEAttribute(serviceDTOEClass, 2);
        createEAttribute(serviceDTOEClass, 3);

        statusDTOEClass = createEClass(STATUS_DTO);
        createEAttribute(statusDTOEClass, 0);
        createEAttribute(statusDTOEClass, 1);
        createEAttribute(statusDTOEClass, 2);
        createEAttribute(statusDTOEClass, 3);
        createEAttribute(statusDTOEClass, 4);

        scheduledTaskDTOEClass = createEClass(SCHEDULED_TASK_DTO);
        createEAttribute(scheduledTaskDTOEClass, 0);
        createEAttribute(scheduledTaskDTOEClass, 1);
        createEAttribute(scheduledTaskDTOEClass, 2);
        createEAttribute(scheduledTaskDTOEClass, 3);
        createEAttribute(scheduledTaskDTOEClass, 4);

        postOutermostTransactionTaskDTOEClass = createEClass(POST_OUTERMOST_TRANSACTION_TASK_DTO);
        createEAttribute(postOutermostTransactionTaskDTOEClass, 0);
        createEAttribute(postOutermostTransactionTaskDTOEClass, 1);
        createEAttribute(postOutermostTransactionTaskDTOEClass, 2);

        taskAdministrationDTOEClass = createEClass(TASK_ADMINISTRATION_DTO);
        createEReference(taskAdministrationDTOEClass, 0);
        createEReference(taskAdministrationDTOEClass, 1);

        activeServiceDTOEClass = createEClass(ACTIVE_SERVICE_DTO);
        createEAttribute(activeServiceDTOEClass, 0);
        createEAttribute(activeServiceDTOEClass, 1);
        createEAttribute(activeServiceDTOEClass, 2);
        createEAttribute(activeServiceDTOEClass, 3);
        createEAttribute(activeServiceDTOEClass, 4);
        createEAttribute(activeServiceDTOEClass, 5);
        createEAttribute(activeServiceDTOEClass, 6);
        createEAttribute(activeServiceDTOEClass, 7);
        createEAttribute(activeServiceDTOEClass, 8);
        createEAttribute(activeServiceDTOEClass, 9);
        createEAttribute(activeServiceDTOEClass, 10);
        createEAttribute(activeServiceDTOEClass, 11);

        activeServiceInfoDTOEClass = createEClass(ACTIVE_SERVICE_INFO_DTO);
        createEReference(activeServiceInfoDTOEClass, 0);
        createEAttribute(activeServiceInfoDTOEClass, 1);

        serverInfoDTOEClass = createEClass(SERVER_INFO_DTO);
        createEAttribute(serverInfoDTOEClass, 0);
        createEAttribute(serverInfoDTOEClass, 1);
        createEAttribute(serverInfoDTOEClass, 2);
        createEAttribute(serverInfoDTOEClass, 3);
        createEAttribute(serverInfoDTOEClass, 4);
        createEAttribute(serverInfoDTOEClass, 5);
        createEAttribute(serverInfoDTOEClass, 6);
        createEAttribute(serverInfoDTOEClass, 7);
        createEAttribute(serverInfoDTOEClass, 8);
        createEAttribute(serverInfoDTOEClass, 9);
        createEAttribute(serverInfoDTOEClass, 10);
        createEAttribute(serverInfoDTOEClass, 11);
        createEAttribute(serverInfoDTOEClass, 12);
        createEAttribute(serverInfoDTOEClass, 13);
        createEReference(serverInfoDTOEClass, 14);

        serviceConfigurationDTOEClass = createEClass(SERVICE_CONFIGURATION_DTO);
        createEAttribute(serviceConfigurationDTOEClass, 0);
        createEReference(serviceConfigurationDTOEClass, 1);
        createEAttribute(serviceConfigurationDTOEClass, 2);

        configurationPropertyDTOEClass = createEClass(CONFIGURATION_PROPERTY_DTO);
        createEAttribute(configurationPropertyDTOEClass, 0);
        createEAttribute(configurationPropertyDTOEClass, 1);
        createEAttribute(configurationPropertyDTOEClass, 2);
        createEAttribute(configurationPropertyDTOEClass, 3);
        createEAttribute(configurationPropertyDTOEClass, 4);
        createEAttribute(configurationPropertyDTOEClass, 5);
        createEAttribute(configurationPropertyDTOEClass, 6);
        createEAttribute(configurationPropertyDTOEClass, 7);

        extensionServiceDTOEClass = createEClass(EXTENSION_SERVICE_DTO);
        createEAttribute(extensionServiceDTOEClass, 0);

        propertyStatusDTOEClass = createEClass(PROPERTY_STATUS_DTO);
        createEAttribute(propertyStatusDTOEClass, 0);
        createEAttribute(propertyStatusDTOEClass, 1);
        createEAttribute(propertyStatusDTOEClass, 2);
        createEAttribute(propertyStatusDTOEClass, 3);
        createEAttribute(propertyStatusDTOEClass, 4);

        contributorQueryDTOEClass = createEClass(CONTRIBUTOR_QUERY_DTO);
        createEReference(contributorQueryDTOEClass, 0);
        createEAttribute(contributorQueryDTOEClass, 1);
        createEAttribute(contributorQueryDTOEClass, 2);
        createEAttribute(contributorQueryDTOEClass, 3);

        contributorDTOEClass = createEClass(CONTRIBUTOR_DTO);
        createEAttribute(contributorDTOEClass, 3);
        createEAttribute(contributorDTOEClass, 4);
        createEAttribute(contributorDTOEClass, 5);
        createEAttribute(contributorDTOEClass, 6);
        createEAttribute(contributorDTOEClass, 7);
        createEAttribute(contributorDTOEClass, 8);
        createEAttribute(contributorDTOEClass, 9);
        createEAttribute(contributorDTOEClass, 10);

        lDAPPropertyValuesDTOEClass = createEClass(LDAP_PROPERTY_VALUES_DTO);
        createEAttribute(lDAPPropertyValuesDTOEClass, 1);
        createEAttribute(lDAPPropertyValuesDTOEClass, 2);
        createEAttribute(lDAPPropertyValuesDTOEClass, 3);
        createEAttribute(lDAPPropertyValuesDTOEClass, 4);

        repoItemEClass = createEClass(REPO_ITEM);
        createEAttribute(repoItemEClass, 1);
        createEAttribute(repoItemEClass, 2);

        userRegistryInfoDTOEClass = createEClass(USER_REGISTRY_INFO_DTO);
        createEAttribute(userRegistryInfoDTOEClass, 1);
        createEAttribute(userRegistryInfoDTOEClass, 2);
        createEAttribute(userRegistryInfoDTOEClass, 3);

        resultSetDTOEClass = createEClass(RESULT_SET_DTO);
        createEAttribute(resultSetDTOEClass, 1);
        createEReference(resultSetDTOEClass, 2);

        componentConfigDTOEClass = createEClass(COMPONENT_CONFIG_DTO);
        createEReference(componentConfigDTOEClass, 1);
        createEReference(componentConfigDTOEClass, 2);
        createEReference(componentConfigDTOEClass, 3);

        componentExtensionServiceConfigDTOEClass = createEClass(COMPONENT_EXTENSION_SERVICE_CONFIG_DTO);
        createEReference(componentExtensionServiceConfigDTOEClass, 1);
        createEReference(componentExtensionServiceConfigDTOEClass, 2);

        componentServiceConfigDTOEClass = createEClass(COMPONENT_SERVICE_CONFIG_DTO);
        createEReference(componentServiceConfigDTOEClass, 1);
        createEReference(componentServiceConfigDTOEClass, 2);

        oAuthConsumerRegistrationDTOEClass = createEClass(OAUTH_CONSUMER_REGISTRATION_DTO);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 1);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 2);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 3);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 4);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 5);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 6);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 7);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 8);

        productInfoDTOEClass = createEClass(PRODUCT_INFO_DTO);
        createEAttribute(productInfoDTOEClass, 1);
        createEAttribute(productInfoDTOEClass, 2);
        createEAttribute(productInfoDTOEClass, 3);
        createEAttribute(productInfoDTOEClass, 4);
        createEReference(productInfoDTOEClass, 5);

        friendDTOEClass = createEClass(FRIEND_DTO);
        createEAttribute(friendDTOEClass, 1);
        createEAttribute(friendDTOEClass, 2);
        createEAttribute(friendDTOEClass, 3);
        createEAttribute(friendDTOEClass, 4);
        createEAttribute(friendDTOEClass, 5);
        createEAttribute(friendDTOEClass, 6);
        createEAttribute(friendDTOEClass, 7);
        createEAttribute(friendDTOEClass, 8);
        createEAttribute(friendDTOEClass, 9);
        createEAttribute(friendDTOEClass, 10);
        createEAttribute(friendDTOEClass, 11);

        healthTestDescriptionDTOEClass = createEClass(HEALTH_TEST_DESCRIPTION_DTO);
        createEAttribute(healthTestDescriptionDTOEClass, 1);
        createEAttribute(healthTestDescriptionDTOEClass, 2);
        createEAttribute(healthTestDescriptionDTOEClass, 3);

        healthTestResultDTOEClass = createEClass(HEALTH_TEST_RESULT_DTO);
        createEReference(healthTestResultDTOEClass, 1);
        createEAttribute(healthTestResultDTOEClass, 2);
        createEAttribute(healthTestResultDTOEClass, 3);
        createEAttribute(healthTestResultDTOEClass, 4);
        createEAttribute(healthTestResultDTOEClass, 5);

        externalUserRegistryUpdateResponseDTOEClass = createEClass(EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO);
        createEAttribute(externalUserRegistryUpdateResponseDTOEClass, 0);
        createEAttribute(externalUserRegistryUpdateResponseDTOEClass, 1);
        createEAttribute(externalUserRegistryUpdateResponseDTOEClass, 2);

        componentStatusDTOEClass = createEClass(COMPONENT_STATUS_DTO);
        createEReference(componentStatusDTOEClass, 0);
        createEReference(componentStatusDTOEClass, 1);

        serviceStatusDTOEClass = createEClass(SERVICE_STATUS_DTO);
        createEReference(serviceStatusDTOEClass, 0);
        createEReference(serviceStatusDTOEClass, 1);

        dbProviderInfoDTOEClass = createEClass(DB_PROVIDER_INFO_DTO);
        createEAttribute(dbProviderInfoDTOEClass, 0);
        createEAttribute(dbProviderInfoDTOEClass, 1);

        serverStatusDTOEClass = createEClass(SERVER_STATUS_DTO);
        createEAttribute(serverStatusDTOEClass, 0);
        createEAttribute(serverStatusDTOEClass, 1);
        createEAttribute(serverStatusDTOEClass, 2);
        createEAttribute(serverStatusDTOEClass, 3);

        counterTypeEEnum = createEEnum(COUNTER_TYPE);

        serviceVisibilityEEnum = createEEnum(SERVICE_VISIBILITY);

        statusCodeEEnum = createEEnum(STATUS_CODE);

        taskStatesEEnum = createEEnum(TASK_STATES);

        accessPolicyEEnum = createEEnum(ACCESS_POLICY);

        updatePolicyEEnum = createEEnum(UPDATE_POLICY);

        propertyTypeEEnum = createEEnum(PROPERTY_TYPE);

        patchInfoDTOEClass = createEClass(PATCH_INFO_DTO);
        createEAttribute(patchInfoDTOEClass, 6);

        clusterMemberDTOEClass = createEClass(CLUSTER_MEMBER_DTO);
        createEAttribute(clusterMemberDTOEClass, 0);
        createEAttribute(clusterMemberDTOEClass, 1);
        createEAttribute(clusterMemberDTOEClass, 2);

        clusterMemberInfoDTOEClass = createEClass(CLUSTER_MEMBER_INFO_DTO);
        createEAttribute(clusterMemberInfoDTOEClass, 0);
        createEAttribute(clusterMemberInfoDTOEClass, 1);
        createEAttribute(clusterMemberInfoDTOEClass, 2);
        createEAttribute(clusterMemberInfoDTOEClass, 3);
        createEAttribute(clusterMemberInfoDTOEClass, 4);
        createEAttribute(clusterMemberInfoDTOEClass, 5);
        createEAttribute(clusterMemberInfoDTOEClass, 6);
        createEAttribute(clusterMemberInfoDTOEClass, 7);
        createEAttribute(clusterMemberInfoDTOEClass, 8);
        createEAttribute(clusterMemberInfoDTOEClass, 9);

        serverRenameStatusDTOEClass = createEClass(SERVER_RENAME_STATUS_DTO);
        createEAttribute(serverRenameStatusDTOEClass, 0);
        createEAttribute(serverRenameStatusDTOEClass, 1);
        createEAttribute(serverRenameStatusDTOEClass, 2);
        createEAttribute(serverRenameStatusDTOEClass, 3);
        createEAttribute(serverRenameStatusDTOEClass, 4);
        createEAttribute(serverRenameStatusDTOEClass, 5);

        percentProgressDTOEClass = createEClass(PERCENT_PROGRESS_DTO);
        createEAttribute(percentProgressDTOEClass, 0);
        createEAttribute(percentProgressDTOEClass, 1);

        externalLicenseServiceProviderDTOEClass = createEClass(EXTERNAL_LICENSE_SERVICE_PROVIDER_DTO);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 0);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 1);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 2);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 3);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 4);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 5);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 6);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 7);
        createEAttribute(externalLicenseServiceProviderDTOEClass, 8);

        externalUserDTOEClass = createEClass(EXTERNAL_USER_DTO);
        createEAttribute(externalUserDTOEClass, 3);
        createEAttribute(externalUserDTOEClass, 4);
        createEAttribute(externalUserDTOEClass, 5);

        scenarioCounterDTOEClass = createEClass(SCENARIO_COUNTER_DTO);
        createEAttribute(scenarioCounterDTOEClass, 2);

        progressStateEEnum = createEEnum(PROGRESS_STATE);

        serverRenameStateEEnum = createEEnum(SERVER_RENAME_STATE);

        consumerRegistrationStatusEEnum = createEEnum(CONSUMER_REGISTRATION_STATUS);
    }

    private boolean isInitialized = false;

    /**
     * Gives names, types, bounds and supertypes to what createPackageContents made, so it must run after it.
     */
    public void initializePackageContents() {
        if (isInitialized)
            return;
        isInitialized = true;

        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

        contributorQueryDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
        contributorDTOEClass.getESuperTypes().add(repoItemEClass);
        lDAPPropertyValuesDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        repoItemEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        userRegistryInfoDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        resultSetDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        componentConfigDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        componentExtensionServiceConfigDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        componentServiceConfigDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        oAuthConsumerRegistrationDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        productInfoDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        friendDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        healthTestDescriptionDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        healthTestResultDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        patchInfoDTOEClass.getESuperTypes().add(productInfoDTOEClass);
        externalUserDTOEClass.getESuperTypes().add(repoItemEClass);
        scenarioCounterDTOEClass.getESuperTypes().add(counterDTOEClass);
        // Flags in EMF order: for attributes transient, volatile, changeable, unsettable, ID, unique, derived,
        // ordered; for references transient, volatile, changeable, containment, resolveProxies, unsettable,
        // unique, derived, ordered.

        initEClass(roleInfoDTOEClass, RoleInfoDTO.class, "RoleInfoDTO", false, false, true);
        initEReference((EReference) roleInfoDTOEClass.getEStructuralFeatures().get(0), roleDTOEClass, null,
                "roleDTOs", null, 0, -1, RoleInfoDTO.class, false, false, true, false, true, true, true,
                false, true);
        initEReference((EReference) roleInfoDTOEClass.getEStructuralFeatures().get(1),
                roleAssignmentDTOEClass, null, "roleAssignmentDTOs", null, 0, -1, RoleInfoDTO.class, false,
                false, true, false, true, true, true, false, true);

        initEClass(roleDTOEClass, RoleDTO.class, "RoleDTO", false, false, true);
        initEAttribute((EAttribute) roleDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(),
                "itemId", null, 0, 1, RoleDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) roleDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(),
                "name", null, 0, 1, RoleDTO.class, false, false, true, true, false, false, false, true);

        initEClass(roleAssignmentDTOEClass, RoleAssignmentDTO.class, "RoleAssignmentDTO", false, false, true);
        initEAttribute((EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "contributorItemId", null, 0, 1, RoleAssignmentDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "contributorName", null, 0, 1, RoleAssignmentDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "roleItemIds", null, 0, -1, RoleAssignmentDTO.class, false, false,
                true, true, false, true, false, true);

        initEClass(counterGroupDTOEClass, CounterGroupDTO.class, "CounterGroupDTO", false, false, true);
        initEAttribute((EAttribute) counterGroupDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "name", null, 0, 1, CounterGroupDTO.class, false, false, true,
                true, false, false, false, true);
        initEReference((EReference) counterGroupDTOEClass.getEStructuralFeatures().get(1), counterDTOEClass,
                null, "counters", null, 0, -1, CounterGroupDTO.class, false, false, true, false, true, true,
                true, false, true);

        initEClass(counterDTOEClass, CounterDTO.class, "CounterDTO", false, false, true);
        initEAttribute((EAttribute) counterDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "name", null, 0, 1, CounterDTO.class, false, false, true, true,
                false, false, false, true);
        initEReference((EReference) counterDTOEClass.getEStructuralFeatures().get(1), counterFacetDTOEClass,
                null, "facets", null, 0, -1, CounterDTO.class, false, false, true, false, true, true, true,
                false, true);

        initEClass(counterFacetDTOEClass, CounterFacetDTO.class, "CounterFacetDTO", false, false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "name", null, 0, 1, CounterFacetDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getELong(), "count", null, 0, 1, CounterFacetDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEDouble(), "min", null, 0, 1, CounterFacetDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEDouble(), "max", null, 0, 1, CounterFacetDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEDouble(), "stdv", null, 0, 1, CounterFacetDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getEDouble(), "total", null, 0, 1, CounterFacetDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(6), counterTypeEEnum,
                "counterType", null, 0, 1, CounterFacetDTO.class, false, false, true, true, false, false,
                false, true);
        initEAttribute((EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(7),
                ecorePackage.getEDouble(), "average", null, 0, 1, CounterFacetDTO.class, false, false, true,
                true, false, false, false, true);

        initEClass(countersInfoDTOEClass, CountersInfoDTO.class, "CountersInfoDTO", false, false, true);
        initEReference((EReference) countersInfoDTOEClass.getEStructuralFeatures().get(0),
                counterGroupDTOEClass, null, "groups", null, 0, -1, CountersInfoDTO.class, false, false,
                true, false, true, true, true, false, true);

        initEClass(componentDTOEClass, ComponentDTO.class, "ComponentDTO", false, false, true);
        initEReference((EReference) componentDTOEClass.getEStructuralFeatures().get(0), serviceDTOEClass,
                null, "services", null, 0, -1, ComponentDTO.class, false, false, true, false, true, true,
                true, false, true);
        initEAttribute((EAttribute) componentDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "id", null, 0, 1, ComponentDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) componentDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "name", null, 0, 1, ComponentDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) componentDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "modelURI", null, 0, 1, ComponentDTO.class, false, false, true,
                true, false, false, false, true);
        initEReference((EReference) componentDTOEClass.getEStructuralFeatures().get(4),
                extensionServiceDTOEClass, null, "extensionServices", null, 0, -1, ComponentDTO.class, false,
                false, true, false, true, true, true, false, true);

        initEClass(serviceDTOEClass, ServiceDTO.class, "ServiceDTO", false, false, true);
        initEAttribute((EAttribute) serviceDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "interfaceName", null, 0, 1, ServiceDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serviceDTOEClass.getEStructuralFeatures().get(1), serviceVisibilityEEnum,
                "visibililty", null, 0, 1, ServiceDTO.class, false, false, true, true, false, false, false,
                true);
        initEAttribute((EAttribute) serviceDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "implementationClassName", null, 0, 1, ServiceDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) serviceDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "aliasName", null, 0, 1, ServiceDTO.class, false, false, true,
                true, false, false, false, true);

        initEClass(statusDTOEClass, StatusDTO.class, "StatusDTO", false, false, true);
        initEAttribute((EAttribute) statusDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "message", null, 0, 1, StatusDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) statusDTOEClass.getEStructuralFeatures().get(1), statusCodeEEnum, "code",
                null, 0, 1, StatusDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) statusDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "interfaceName", null, 0, 1, StatusDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) statusDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "stacktrace", null, 0, 1, StatusDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) statusDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getELong(),
                "id", null, 0, 1, StatusDTO.class, false, false, true, true, false, false, false, true);

        initEClass(scheduledTaskDTOEClass, ScheduledTaskDTO.class, "ScheduledTaskDTO", false, false, true);
        initEAttribute((EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "taskId", null, 0, 1, ScheduledTaskDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(1), taskStatesEEnum,
                "state", null, 0, 1, ScheduledTaskDTO.class, false, false, true, true, false, false, false,
                true);
        initEAttribute((EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "stackTrace", null, 0, 1, ScheduledTaskDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getELong(), "fixedDelay", null, 0, 1, ScheduledTaskDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEString(), "runAsUserId", null, 0, 1, ScheduledTaskDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(postOutermostTransactionTaskDTOEClass, PostOutermostTransactionTaskDTO.class,
                "PostOutermostTransactionTaskDTO", false, false, true);
        initEAttribute((EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "taskId", null, 0, 1, PostOutermostTransactionTaskDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(1),
                taskStatesEEnum, "state", null, 0, 1, PostOutermostTransactionTaskDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "stackTrace", null, 0, 1, PostOutermostTransactionTaskDTO.class,
                false, false, true, true, false, false, false, true);

        initEClass(taskAdministrationDTOEClass, TaskAdministrationDTO.class, "TaskAdministrationDTO", false,
                false, true);
        initEReference((EReference) taskAdministrationDTOEClass.getEStructuralFeatures().get(0),
                scheduledTaskDTOEClass, null, "scheduledTaskDTOs", null, 0, -1, TaskAdministrationDTO.class,
                false, false, true, false, true, true, true, false, true);
        initEReference((EReference) taskAdministrationDTOEClass.getEStructuralFeatures().get(1),
                postOutermostTransactionTaskDTOEClass, null, "postOutermostTransactionTaskDTOs", null, 0, -1,
                TaskAdministrationDTO.class, false, false, true, false, true, true, true, false, true);

        initEClass(activeServiceDTOEClass, ActiveServiceDTO.class, "ActiveServiceDTO", false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "service", null, 0, 1, ActiveServiceDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "method", null, 0, 1, ActiveServiceDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getELong(), "startTime", null, 0, 1, ActiveServiceDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "stacktrace", null, 0, 1, ActiveServiceDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEString(), "userId", null, 0, 1, ActiveServiceDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getELong(), "threadId", null, 0, 1, ActiveServiceDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(6),
                ecorePackage.getEString(), "serviceId", null, 0, 1, ActiveServiceDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(7),
                ecorePackage.getEString(), "userName", null, 0, 1, ActiveServiceDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(8),
                ecorePackage.getEString(), "itemId", null, 0, 1, ActiveServiceDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(9),
                ecorePackage.getEString(), "threadName", null, 0, 1, ActiveServiceDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(10),
                ecorePackage.getEString(), "scenarioName", null, 0, 1, ActiveServiceDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(11),
                ecorePackage.getEString(), "scenarioID", null, 0, 1, ActiveServiceDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(activeServiceInfoDTOEClass, ActiveServiceInfoDTO.class, "ActiveServiceInfoDTO", false,
                false, true);
        initEReference((EReference) activeServiceInfoDTOEClass.getEStructuralFeatures().get(0),
                activeServiceDTOEClass, null, "services", null, 0, -1, ActiveServiceInfoDTO.class, false,
                false, true, true, true, true, true, false, true);
        initEAttribute((EAttribute) activeServiceInfoDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getELong(), "currentTime", null, 0, 1, ActiveServiceInfoDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(serverInfoDTOEClass, ServerInfoDTO.class, "ServerInfoDTO", false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "version", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getELong(), "uptime", null, 0, 1, ServerInfoDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getELong(), "maxMemory", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getELong(), "totalMemory", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getELong(), "freeMemory", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getEBoolean(), "databaseAvailable", null, 0, 1, ServerInfoDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(6),
                ecorePackage.getEString(), "vmInfo", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(7),
                ecorePackage.getEBoolean(), "usingRepositoryRoles", null, 0, 1, ServerInfoDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(8),
                ecorePackage.getEString(), "buildId", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(9),
                ecorePackage.getEString(), "javaVersion", null, 0, 1, ServerInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(10),
                ecorePackage.getEString(), "vmVendor", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(11),
                ecorePackage.getEString(), "vmName", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(12),
                ecorePackage.getEString(), "vmErrorMessage", null, 0, 1, ServerInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(13),
                ecorePackage.getEString(), "publicURI", null, 0, 1, ServerInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEReference((EReference) serverInfoDTOEClass.getEStructuralFeatures().get(14),
                theRepositoryPackage.getServerStateDTO(), null, "serverState", null, 0, 1,
                ServerInfoDTO.class, false, false, true, true, false, true, true, false, true);

        initEClass(serviceConfigurationDTOEClass, ServiceConfigurationDTO.class, "ServiceConfigurationDTO",
                false, false, true);
        initEAttribute((EAttribute) serviceConfigurationDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "service", null, 0, 1, ServiceConfigurationDTO.class, false,
                false, true, true, false, false, false, true);
        initEReference((EReference) serviceConfigurationDTOEClass.getEStructuralFeatures().get(1),
                configurationPropertyDTOEClass, null, "properties", null, 0, -1,
                ServiceConfigurationDTO.class, false, false, true, false, true, true, true, false, true);
        initEAttribute((EAttribute) serviceConfigurationDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "implementationClassName", null, 0, 1,
                ServiceConfigurationDTO.class, false, false, true, true, false, false, false, true);

        initEClass(configurationPropertyDTOEClass, ConfigurationPropertyDTO.class,
                "ConfigurationPropertyDTO", false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "displayName", null, 0, 1, ConfigurationPropertyDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "name", null, 0, 1, ConfigurationPropertyDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "defaultValue", null, 0, 1, ConfigurationPropertyDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "overrideValue", null, 0, 1, ConfigurationPropertyDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEString(), "description", null, 0, 1, ConfigurationPropertyDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(5),
                accessPolicyEEnum, "accessPolicy", null, 0, 1, ConfigurationPropertyDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(6),
                updatePolicyEEnum, "updatePolicy", null, 0, 1, ConfigurationPropertyDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(7),
                propertyTypeEEnum, "propertyType", null, 0, 1, ConfigurationPropertyDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(extensionServiceDTOEClass, ExtensionServiceDTO.class, "ExtensionServiceDTO", false, false,
                true);
        initEAttribute((EAttribute) extensionServiceDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "implementationClassName", null, 0, 1, ExtensionServiceDTO.class,
                false, false, true, true, false, false, false, true);

        initEClass(propertyStatusDTOEClass, PropertyStatusDTO.class, "PropertyStatusDTO", false, false, true);
        initEAttribute((EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "message", null, 0, 1, PropertyStatusDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "name", null, 0, 1, PropertyStatusDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(2), statusCodeEEnum,
                "code", null, 0, 1, PropertyStatusDTO.class, false, false, true, true, false, false, false,
                true);
        initEAttribute((EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "implementationClassName", null, 0, 1, PropertyStatusDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEInt(), "id", null, 0, 1, PropertyStatusDTO.class, false, false, true, true,
                false, false, false, true);

        initEClass(contributorQueryDTOEClass, ContributorQueryDTO.class, "ContributorQueryDTO", false, false,
                true);
        initEReference((EReference) contributorQueryDTOEClass.getEStructuralFeatures().get(0),
                contributorDTOEClass, null, "contributors", null, 0, -1, ContributorQueryDTO.class, false,
                false, true, false, true, true, true, false, true);
        initEAttribute((EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEInt(), "totalResults", null, 0, 1, ContributorQueryDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEInt(), "startIndex", null, 0, 1, ContributorQueryDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "token", null, 0, 1, ContributorQueryDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(contributorDTOEClass, ContributorDTO.class, "ContributorDTO", false, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEBoolean(), "archived", null, 0, 1, ContributorDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "emailAddress", null, 0, 1, ContributorDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "name", null, 0, 1, ContributorDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEBoolean(), "photoExists", null, 0, 1, ContributorDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEString(), "uri", null, 0, 1, ContributorDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getEString(), "userId", null, 0, 1, ContributorDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(6),
                ecorePackage.getEString(), "roles", null, 0, -1, ContributorDTO.class, false, false, true,
                true, false, true, false, true);
        initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(7),
                ecorePackage.getEString(), "photoPath", null, 0, 1, ContributorDTO.class, false, false, true,
                true, false, false, false, true);

        initEClass(lDAPPropertyValuesDTOEClass, LDAPPropertyValuesDTO.class, "LDAPPropertyValuesDTO", false,
                false, true);
        initEAttribute((EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "findUsersByUserIdQuery", null, 0, 1, LDAPPropertyValuesDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "findUsersByNameQuery", null, 0, 1, LDAPPropertyValuesDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "findUsersByAnyNameQuery", null, 0, 1,
                LDAPPropertyValuesDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) lDAPPropertyValuesDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "findGroupsForUserQuery", null, 0, 1, LDAPPropertyValuesDTO.class,
                false, false, true, true, false, false, false, true);

        initEClass(repoItemEClass, RepoItem.class, "RepoItem", false, false, true);
        initEAttribute((EAttribute) repoItemEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "itemId", null, 0, 1, RepoItem.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) repoItemEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "stateId", null, 0, 1, RepoItem.class, false, false, true, true,
                false, false, false, true);

        initEClass(userRegistryInfoDTOEClass, UserRegistryInfoDTO.class, "UserRegistryInfoDTO", false, false,
                true);
        initEAttribute((EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEBoolean(), "queryable", null, 0, 1, UserRegistryInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "readOnlyAttributes", null, 0, -1, UserRegistryInfoDTO.class,
                false, false, true, true, false, true, false, true);
        initEAttribute((EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEBoolean(), "writable", null, 0, 1, UserRegistryInfoDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(resultSetDTOEClass, ResultSetDTO.class, "ResultSetDTO", false, false, true);
        initEAttribute((EAttribute) resultSetDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEInt(), "count", null, 0, 1, ResultSetDTO.class, false, false, true, true,
                false, false, false, true);
        initEReference((EReference) resultSetDTOEClass.getEStructuralFeatures().get(1), repoItemEClass, null,
                "elements", null, 0, -1, ResultSetDTO.class, false, false, true, false, true, true, true,
                false, true);

        initEClass(componentConfigDTOEClass, ComponentConfigDTO.class, "ComponentConfigDTO", false, false,
                true);
        initEReference((EReference) componentConfigDTOEClass.getEStructuralFeatures().get(0),
                componentExtensionServiceConfigDTOEClass, null, "extensionServices", null, 0, -1,
                ComponentConfigDTO.class, false, false, true, false, true, true, true, false, true);
        initEReference((EReference) componentConfigDTOEClass.getEStructuralFeatures().get(1),
                componentServiceConfigDTOEClass, null, "services", null, 0, -1, ComponentConfigDTO.class,
                false, false, true, false, true, true, true, false, true);
        initEReference((EReference) componentConfigDTOEClass.getEStructuralFeatures().get(2),
                componentDTOEClass, null, "componentInfo", null, 0, 1, ComponentConfigDTO.class, false,
                false, true, false, true, true, true, false, true);

        initEClass(componentExtensionServiceConfigDTOEClass, ComponentExtensionServiceConfigDTO.class,
                "ComponentExtensionServiceConfigDTO", false, false, true);
        initEReference((EReference) componentExtensionServiceConfigDTOEClass.getEStructuralFeatures().get(0),
                extensionServiceDTOEClass, null, "service", null, 0, 1,
                ComponentExtensionServiceConfigDTO.class, false, false, true, false, true, true, true, false,
                true);
        initEReference((EReference) componentExtensionServiceConfigDTOEClass.getEStructuralFeatures().get(1),
                serviceConfigurationDTOEClass, null, "config", null, 0, 1,
                ComponentExtensionServiceConfigDTO.class, false, false, true, false, true, true, true, false,
                true);

        initEClass(componentServiceConfigDTOEClass, ComponentServiceConfigDTO.class,
                "ComponentServiceConfigDTO", false, false, true);
        initEReference((EReference) componentServiceConfigDTOEClass.getEStructuralFeatures().get(0),
                serviceDTOEClass, null, "service", null, 0, 1, ComponentServiceConfigDTO.class, false, false,
                true, false, true, true, true, false, true);
        initEReference((EReference) componentServiceConfigDTOEClass.getEStructuralFeatures().get(1),
                serviceConfigurationDTOEClass, null, "config", null, 0, 1, ComponentServiceConfigDTO.class,
                false, false, true, false, true, true, true, false, true);

        initEClass(oAuthConsumerRegistrationDTOEClass, OAuthConsumerRegistrationDTO.class,
                "OAuthConsumerRegistrationDTO", false, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "key", null, 0, 1, OAuthConsumerRegistrationDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEBoolean(), "trusted", null, 0, 1, OAuthConsumerRegistrationDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "name", null, 0, 1, OAuthConsumerRegistrationDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "userId", null, 0, 1, OAuthConsumerRegistrationDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(4),
                theRepositoryPackage.getOAuthSecretType(), "secretType", null, 0, 1,
                OAuthConsumerRegistrationDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getEString(), "secret", null, 0, 1, OAuthConsumerRegistrationDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(6),
                ecorePackage.getEString(), "reasonsToDenyDeletion", null, 0, -1,
                OAuthConsumerRegistrationDTO.class, false, false, true, true, false, true, false, true);
        initEAttribute((EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(7),
                consumerRegistrationStatusEEnum, "registrationStatus", null, 0, 1,
                OAuthConsumerRegistrationDTO.class, false, false, true, true, false, false, false, true);

        initEClass(productInfoDTOEClass, ProductInfoDTO.class, "ProductInfoDTO", false, false, true);
        initEAttribute((EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "id", null, 0, 1, ProductInfoDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "buildId", null, 0, 1, ProductInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "name", null, 0, 1, ProductInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "version", null, 0, 1, ProductInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEReference((EReference) productInfoDTOEClass.getEStructuralFeatures().get(4), patchInfoDTOEClass,
                null, "patches", null, 0, -1, ProductInfoDTO.class, false, false, true, false, true, true,
                true, false, true);

        initEClass(friendDTOEClass, FriendDTO.class, "FriendDTO", false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "title", null, 0, 1, FriendDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "rootServicesURL", null, 0, 1, FriendDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "oAuthConsumerKey", null, 0, 1, FriendDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEBoolean(), "internal", null, 0, 1, FriendDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEString(), "id", "", 0, 1, FriendDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getEString(), "oAuthConsumerSecret", null, 0, 1, FriendDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(6),
                ecorePackage.getEString(), "scrURL", null, 0, 1, FriendDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(7),
                ecorePackage.getEString(), "oAuthDomainUris", null, 0, -1, FriendDTO.class, false, false,
                true, true, false, true, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(8),
                ecorePackage.getEString(), "hostConsumerKey", null, 0, 1, FriendDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(9),
                ecorePackage.getEBoolean(), "trusted", null, 0, 1, FriendDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) friendDTOEClass.getEStructuralFeatures().get(10),
                ecorePackage.getEBoolean(), "remote", null, 0, 1, FriendDTO.class, false, false, true, true,
                false, false, false, true);

        initEClass(healthTestDescriptionDTOEClass, HealthTestDescriptionDTO.class,
                "HealthTestDescriptionDTO", false, false, true);
        initEAttribute((EAttribute) healthTestDescriptionDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "id", null, 0, 1, HealthTestDescriptionDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) healthTestDescriptionDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "shortDescription", null, 0, 1, HealthTestDescriptionDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) healthTestDescriptionDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "longDescription", null, 0, 1, HealthTestDescriptionDTO.class,
                false, false, true, true, false, false, false, true);

        initEClass(healthTestResultDTOEClass, HealthTestResultDTO.class, "HealthTestResultDTO", false, false,
                true);
        initEReference((EReference) healthTestResultDTOEClass.getEStructuralFeatures().get(0),
                healthTestDescriptionDTOEClass, null, "description", null, 0, 1, HealthTestResultDTO.class,
                false, false, true, false, true, true, true, false, true);
        initEAttribute((EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "shortStatus", null, 0, 1, HealthTestResultDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "longStatus", null, 0, 1, HealthTestResultDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEBoolean(), "error", null, 0, 1, HealthTestResultDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) healthTestResultDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEBoolean(), "warning", null, 0, 1, HealthTestResultDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(externalUserRegistryUpdateResponseDTOEClass, ExternalUserRegistryUpdateResponseDTO.class,
                "ExternalUserRegistryUpdateResponseDTO", false, false, true);
        initEAttribute((EAttribute) externalUserRegistryUpdateResponseDTOEClass.getEStructuralFeatures().get(0), theRepositoryPackage.getUUID(), "oldContributorState", null, 0, 1, ExternalUserRegistryUpdateResponseDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalUserRegistryUpdateResponseDTOEClass.getEStructuralFeatures().get(1), theRepositoryPackage.getUUID(), "newContributorState", null, 0, 1, ExternalUserRegistryUpdateResponseDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalUserRegistryUpdateResponseDTOEClass.getEStructuralFeatures().get(2), theRepositoryPackage.getUUID(), "contributor", null, 0, 1, ExternalUserRegistryUpdateResponseDTO.class, false, false, true, true, false, false, false, true);

        initEClass(componentStatusDTOEClass, ComponentStatusDTO.class, "ComponentStatusDTO", false, false,
                true);
        initEReference((EReference) componentStatusDTOEClass.getEStructuralFeatures().get(0),
                serviceStatusDTOEClass, null, "serviceStatuses", null, 0, -1, ComponentStatusDTO.class,
                false, false, true, false, true, true, true, false, true);
        initEReference((EReference) componentStatusDTOEClass.getEStructuralFeatures().get(1),
                componentDTOEClass, null, "component", null, 0, 1, ComponentStatusDTO.class, false, false,
                true, false, true, true, true, false, true);

        initEClass(serviceStatusDTOEClass, ServiceStatusDTO.class, "ServiceStatusDTO", false, false, true);
        initEReference((EReference) serviceStatusDTOEClass.getEStructuralFeatures().get(0), statusDTOEClass,
                null, "status", null, 0, 1, ServiceStatusDTO.class, false, false, true, false, true, true,
                true, false, true);
        initEReference((EReference) serviceStatusDTOEClass.getEStructuralFeatures().get(1), serviceDTOEClass,
                null, "service", null, 0, 1, ServiceStatusDTO.class, false, false, true, false, true, true,
                true, false, true);

        initEClass(dbProviderInfoDTOEClass, DbProviderInfoDTO.class, "DbProviderInfoDTO", false, false, true);
        initEAttribute((EAttribute) dbProviderInfoDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "id", null, 0, 1, DbProviderInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) dbProviderInfoDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "implementationClass", null, 0, 1, DbProviderInfoDTO.class, false,
                false, true, true, false, false, false, true);

        initEClass(serverStatusDTOEClass, ServerStatusDTO.class, "ServerStatusDTO", false, false, true);
        initEAttribute((EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "version", null, 0, 1, ServerStatusDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "buildId", null, 0, 1, ServerStatusDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEInt(), "servicesInitSuccess", null, 0, 1, ServerStatusDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) serverStatusDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEBoolean(), "repoInitSuccess", null, 0, 1, ServerStatusDTO.class, false,
                false, true, true, false, false, false, true);

        initEClass(patchInfoDTOEClass, PatchInfoDTO.class, "PatchInfoDTO", false, false, true);
        initEAttribute((EAttribute) patchInfoDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "parentVersion", null, 0, 1, PatchInfoDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(clusterMemberDTOEClass, ClusterMemberDTO.class, "ClusterMemberDTO", false, false, true);
        initEAttribute((EAttribute) clusterMemberDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "humanReadableNodeId", "", 0, 1, ClusterMemberDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "url", "", 0, 1, ClusterMemberDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEInt(), "nodeStatus", null, 0, 1, ClusterMemberDTO.class, false, false, true,
                true, false, false, false, true);

        initEClass(clusterMemberInfoDTOEClass, ClusterMemberInfoDTO.class, "ClusterMemberInfoDTO", false,
                false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "hostName", null, 0, 1, ClusterMemberInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "ip", null, 0, 1, ClusterMemberInfoDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEBoolean(), "onlineState", null, 0, 1, ClusterMemberInfoDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEInt(), "activeServicesCount", null, 0, 1, ClusterMemberInfoDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getELong(), "nodeUptime", null, 0, 1, ClusterMemberInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getEInt(), "memoryUsage", null, 0, 1, ClusterMemberInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(6),
                ecorePackage.getEString(), "humanReadableNodeId", "", 0, 1, ClusterMemberInfoDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(7),
                ecorePackage.getELong(), "freeMemory", null, 0, 1, ClusterMemberInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(8),
                ecorePackage.getELong(), "maxMemory", null, 0, 1, ClusterMemberInfoDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) clusterMemberInfoDTOEClass.getEStructuralFeatures().get(9),
                ecorePackage.getELong(), "totalMemory", null, 0, 1, ClusterMemberInfoDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(serverRenameStatusDTOEClass, ServerRenameStatusDTO.class, "ServerRenameStatusDTO", false,
                false, true);
        initEAttribute((EAttribute) serverRenameStatusDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "resultMessage", null, 0, 1, ServerRenameStatusDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) serverRenameStatusDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEInt(), "percentComplete", null, 0, 1, ServerRenameStatusDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) serverRenameStatusDTOEClass.getEStructuralFeatures().get(2),
                statusCodeEEnum, "result", "ERROR", 0, 1, ServerRenameStatusDTO.class, false, false, true, true,
                false, false, false, true);
        initEAttribute((EAttribute) serverRenameStatusDTOEClass.getEStructuralFeatures().get(3),
                serverRenameStateEEnum, "state", null, 0, 1, ServerRenameStatusDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) serverRenameStatusDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEString(), "name", null, 0, 1, ServerRenameStatusDTO.class, false, false,
                true, true, false, false, false, true);
        initEAttribute((EAttribute) serverRenameStatusDTOEClass.getEStructuralFeatures().get(5),
                statusCodeEEnum, "serverRenameResult", "ERROR", 0, 1, ServerRenameStatusDTO.class, false, false,
                true, true, false, false, false, true);

        initEClass(percentProgressDTOEClass, PercentProgressDTO.class, "PercentProgressDTO", false, false,
                true);
        initEAttribute((EAttribute) percentProgressDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEInt(), "percentComplete", null, 0, 1, PercentProgressDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) percentProgressDTOEClass.getEStructuralFeatures().get(1),
                progressStateEEnum, "state", null, 0, 1, PercentProgressDTO.class, false, false, true, true,
                false, false, false, true);

        initEClass(externalLicenseServiceProviderDTOEClass, ExternalLicenseServiceProviderDTO.class,
                "ExternalLicenseServiceProviderDTO", false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "name", null, 0, 1, ExternalLicenseServiceProviderDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "description", null, 0, 1,
                ExternalLicenseServiceProviderDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEString(), "id", null, 0, 1, ExternalLicenseServiceProviderDTO.class, false,
                false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(3),
                ecorePackage.getEString(), "type", null, 0, 1, ExternalLicenseServiceProviderDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(4),
                ecorePackage.getEString(), "serviceImpl", null, 0, 1,
                ExternalLicenseServiceProviderDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(5),
                ecorePackage.getEBoolean(), "hasProps", null, 0, 1, ExternalLicenseServiceProviderDTO.class,
                false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(6),
                ecorePackage.getEBoolean(), "providesTokens", null, 0, 1,
                ExternalLicenseServiceProviderDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(7),
                ecorePackage.getEBoolean(), "providesLicenses", null, 0, 1,
                ExternalLicenseServiceProviderDTO.class, false, false, true, true, false, false, false, true);
        initEAttribute((EAttribute) externalLicenseServiceProviderDTOEClass.getEStructuralFeatures().get(8),
                ecorePackage.getEInt(), "tokenPriority", "-1", 0, 1, ExternalLicenseServiceProviderDTO.class,
                false, false, true, true, false, false, false, true);

        initEClass(externalUserDTOEClass, ExternalUserDTO.class, "ExternalUserDTO", false, false, true);
        initEAttribute((EAttribute) externalUserDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "userId", null, 0, 1, ExternalUserDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) externalUserDTOEClass.getEStructuralFeatures().get(1),
                ecorePackage.getEString(), "name", null, 0, 1, ExternalUserDTO.class, false, false, true,
                true, false, false, false, true);
        initEAttribute((EAttribute) externalUserDTOEClass.getEStructuralFeatures().get(2),
                ecorePackage.getEBooleanObject(), "archived", null, 0, 1, ExternalUserDTO.class, false,
                false, true, true, false, false, false, true);

        initEClass(scenarioCounterDTOEClass, ScenarioCounterDTO.class, "ScenarioCounterDTO", false, false,
                true);
        initEAttribute((EAttribute) scenarioCounterDTOEClass.getEStructuralFeatures().get(0),
                ecorePackage.getEString(), "scenarioName", null, 0, 1, ScenarioCounterDTO.class, false,
                false, true, true, false, false, false, true);

        initEEnum(counterTypeEEnum, CounterType.class, "CounterType");
        for (Object literal : CounterType.VALUES)
            addEEnumLiteral(counterTypeEEnum, (Enumerator) literal);

        initEEnum(serviceVisibilityEEnum, ServiceVisibility.class, "ServiceVisibility");
        for (Object literal : ServiceVisibility.VALUES)
            addEEnumLiteral(serviceVisibilityEEnum, (Enumerator) literal);

        initEEnum(statusCodeEEnum, StatusCode.class, "StatusCode");
        for (Object literal : StatusCode.VALUES)
            addEEnumLiteral(statusCodeEEnum, (Enumerator) literal);

        initEEnum(taskStatesEEnum, TaskStates.class, "TaskStates");
        for (Object literal : TaskStates.VALUES)
            addEEnumLiteral(taskStatesEEnum, (Enumerator) literal);

        initEEnum(accessPolicyEEnum, AccessPolicy.class, "AccessPolicy");
        for (Object literal : AccessPolicy.VALUES)
            addEEnumLiteral(accessPolicyEEnum, (Enumerator) literal);

        initEEnum(updatePolicyEEnum, UpdatePolicy.class, "UpdatePolicy");
        for (Object literal : UpdatePolicy.VALUES)
            addEEnumLiteral(updatePolicyEEnum, (Enumerator) literal);

        initEEnum(propertyTypeEEnum, PropertyType.class, "PropertyType");
        for (Object literal : PropertyType.VALUES)
            addEEnumLiteral(propertyTypeEEnum, (Enumerator) literal);

        initEEnum(progressStateEEnum, ProgressState.class, "ProgressState");
        for (Object literal : ProgressState.VALUES)
            addEEnumLiteral(progressStateEEnum, (Enumerator) literal);

        initEEnum(serverRenameStateEEnum, ServerRenameState.class, "ServerRenameState");
        for (Object literal : ServerRenameState.VALUES)
            addEEnumLiteral(serverRenameStateEEnum, (Enumerator) literal);

        initEEnum(consumerRegistrationStatusEEnum, ConsumerRegistrationStatus.class,
                "ConsumerRegistrationStatus");
        for (Object literal : ConsumerRegistrationStatus.VALUES)
            addEEnumLiteral(consumerRegistrationStatusEEnum, (Enumerator) literal);

        createResource(eNS_URI);

        createTeamPackageAnnotations();
        createTeamClassAnnotations();
    }

    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        addAnnotation(this, source, new String[] { "clientBasePackage",
                "com.ibm.team.repository.service.internal" });
    }

    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        // The DTOs are not stored in the database.
        addAnnotation(roleInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(roleDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(roleAssignmentDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(counterGroupDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(counterDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(counterFacetDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(countersInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(componentDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(serviceDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(statusDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(scheduledTaskDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(postOutermostTransactionTaskDTOEClass, source, new String[] { "dbPersistable",
                "false" });
        addAnnotation(taskAdministrationDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(activeServiceDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(activeServiceInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(serverInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(serviceConfigurationDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(configurationPropertyDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(extensionServiceDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(propertyStatusDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(contributorQueryDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(contributorDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(lDAPPropertyValuesDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(repoItemEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(userRegistryInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(resultSetDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(componentConfigDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(componentExtensionServiceConfigDTOEClass, source, new String[] { "dbPersistable",
                "false" });
        addAnnotation(componentServiceConfigDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(oAuthConsumerRegistrationDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(productInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(friendDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(healthTestDescriptionDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(healthTestResultDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(externalUserRegistryUpdateResponseDTOEClass, source, new String[] { "dbPersistable",
                "false" });
        addAnnotation(componentStatusDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(serviceStatusDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(dbProviderInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(serverStatusDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(patchInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(clusterMemberDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(clusterMemberInfoDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(serverRenameStatusDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(percentProgressDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(externalLicenseServiceProviderDTOEClass, source, new String[] { "dbPersistable",
                "false" });
        addAnnotation(externalUserDTOEClass, source, new String[] { "dbPersistable", "false" });
        addAnnotation(scenarioCounterDTOEClass, source, new String[] { "dbPersistable", "false" });
    }
}
