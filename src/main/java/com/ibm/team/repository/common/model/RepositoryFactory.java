/*
 * Creates objects of the repository metamodel's classes through one shared instance, eINSTANCE.
 * Each create method returns a new object of its class. Types with no create method here, such as
 * Item, Helper or QueryPage, are reached by creating one of their subtypes, for example
 * createItemQueryPage for a QueryPage.
 */
package com.ibm.team.repository.common.model;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.repository.common.model.impl.RepositoryFactoryImpl;

/**
 * Creates the objects of the repository metamodel's classes.
 */
public interface RepositoryFactory extends EFactory {
	/**
	 * Obtained from RepositoryFactoryImpl.init() once, when this interface is first initialized,
	 * and shared by every caller through this constant.
	 */
	RepositoryFactory eINSTANCE = RepositoryFactoryImpl.init();

	/**
	 * Handles and items come in pairs, such as createContributorHandle and createContributor; a
	 * handle only refers to an item, while the item also carries its state.
	 */
	ContributorHandle createContributorHandle();

	Contributor createContributor();

	Content createContent();

	ContributorUserId createContributorUserId();

	ContributorIdentity createContributorIdentity();

	ContributorRecordHandle createContributorRecordHandle();

	ContributorRecord createContributorRecord();

	ChangeEventHandle createChangeEventHandle();

	ChangeEvent createChangeEvent();

	HelperType createHelperType();

	OAuthConsumerRegistrationHandle createOAuthConsumerRegistrationHandle();

	OAuthConsumerRegistration createOAuthConsumerRegistration();

	ContributorDetailsHandle createContributorDetailsHandle();

	ContributorDetails createContributorDetails();

	RepositoryRootHandle createRepositoryRootHandle();

	RepositoryRoot createRepositoryRoot();

	ServerVersionRecordHandle createServerVersionRecordHandle();

	ServerVersionRecord createServerVersionRecord();

	ItemQueryPage createItemQueryPage();

	DataField createDataField();

	DataQueryPage createDataQueryPage();

	FetchResult createFetchResult();

	ExternalUserStatus createExternalUserStatus();

	ExternalUser createExternalUser();

	ExternalGroup createExternalGroup();

	FetchUserDTO createFetchUserDTO();

	ExternalUsersDTO createExternalUsersDTO();

	URLChangeEvent createURLChangeEvent();

	MappingEventHandle createMappingEventHandle();

	MappingEvent createMappingEvent();

	JPIMappingHandle createJPIMappingHandle();

	JPIMapping createJPIMapping();

	ItemType createItemType();

	/**
	 * Node results made here are added to a DiagnosticTestResultDTO through the list that
	 * getNodesResults returns, since that feature has no setter.
	 */
	NodeDiagnosticTestResultDTO createNodeDiagnosticTestResultDTO();

	DiagnosticTestResultDTO createDiagnosticTestResultDTO();

	ServerStateDTO createServerStateDTO();

	DBTableSizeDTO createDBTableSizeDTO();

	MQTTBrokerConfigDTO createMQTTBrokerConfigDTO();

	StringDTO createStringDTO();

	ExternalGroupToRoleMapping createExternalGroupToRoleMapping();

	ExternalRegistryConfigurationDTO createExternalRegistryConfigurationDTO();

	PackageDescription createPackageDescription();

	ServerDescription createServerDescription();
}
