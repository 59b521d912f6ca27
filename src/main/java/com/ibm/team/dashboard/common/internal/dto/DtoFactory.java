package com.ibm.team.dashboard.common.internal.dto;

import com.ibm.team.dashboard.common.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.dashboard.common.internal.dto.DtoPackage
 * @generated
 */
public interface DtoFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DtoFactory eINSTANCE = DtoFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Contributor DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Contributor DTO</em>'.
	 * @generated
	 */
	ContributorDTO createContributorDTO();

	/**
	 * Returns a new object of class '<em>Dashboard Bundle DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Dashboard Bundle DTO</em>'.
	 * @generated
	 */
	DashboardBundleDTO createDashboardBundleDTO();

	/**
	 * Returns a new object of class '<em>Dashboard Defaults DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Dashboard Defaults DTO</em>'.
	 * @generated
	 */
	DashboardDefaultsDTO createDashboardDefaultsDTO();

	/**
	 * Returns a new object of class '<em>Dashboard Descriptor DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Dashboard Descriptor DTO</em>'.
	 * @generated
	 */
	DashboardDescriptorDTO createDashboardDescriptorDTO();

	/**
	 * Returns a new object of class '<em>Item Name DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Item Name DTO</em>'.
	 * @generated
	 */
	ItemNameDTO createItemNameDTO();

	/**
	 * Returns a new object of class '<em>Left Nav DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Left Nav DTO</em>'.
	 * @generated
	 */
	LeftNavDTO createLeftNavDTO();

	/**
	 * Returns a new object of class '<em>Named Templates DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Named Templates DTO</em>'.
	 * @generated
	 */
	NamedTemplatesDTO createNamedTemplatesDTO();

	/**
	 * Returns a new object of class '<em>Named Template DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Named Template DTO</em>'.
	 * @generated
	 */
	NamedTemplateDTO createNamedTemplateDTO();

	/**
	 * Returns a new object of class '<em>Permissions DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Permissions DTO</em>'.
	 * @generated
	 */
	PermissionsDTO createPermissionsDTO();

	/**
	 * Returns a new object of class '<em>Preference DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Preference DTO</em>'.
	 * @generated
	 */
	PreferenceDTO createPreferenceDTO();

	/**
	 * Returns a new object of class '<em>Preference Definition DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Preference Definition DTO</em>'.
	 * @generated
	 */
	PreferenceDefinitionDTO createPreferenceDefinitionDTO();

	/**
	 * Returns a new object of class '<em>Preference List Option DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Preference List Option DTO</em>'.
	 * @generated
	 */
	PreferenceListOptionDTO createPreferenceListOptionDTO();

	/**
	 * Returns a new object of class '<em>Process Area DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Process Area DTO</em>'.
	 * @generated
	 */
	ProcessAreaDTO createProcessAreaDTO();

	/**
	 * Returns a new object of class '<em>Response DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Response DTO</em>'.
	 * @generated
	 */
	ResponseDTO createResponseDTO();

	/**
	 * Returns a new object of class '<em>Search Result DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Search Result DTO</em>'.
	 * @generated
	 */
	SearchResultDTO createSearchResultDTO();

	/**
	 * Returns a new object of class '<em>Search Results DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Search Results DTO</em>'.
	 * @generated
	 */
	SearchResultsDTO createSearchResultsDTO();

	/**
	 * Returns a new object of class '<em>Viewlet Category DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Viewlet Category DTO</em>'.
	 * @generated
	 */
	ViewletCategoryDTO createViewletCategoryDTO();

	/**
	 * Returns a new object of class '<em>Viewlet Definition DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Viewlet Definition DTO</em>'.
	 * @generated
	 */
	ViewletDefinitionDTO createViewletDefinitionDTO();

	/**
	 * Returns a new object of class '<em>Viewlet Hierarchy DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Viewlet Hierarchy DTO</em>'.
	 * @generated
	 */
	ViewletHierarchyDTO createViewletHierarchyDTO();

	/**
	 * Returns a new object of class '<em>Viewlet Entry DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Viewlet Entry DTO</em>'.
	 * @generated
	 */
	ViewletEntryDTO createViewletEntryDTO();

	/**
	 * Returns a new object of class '<em>Extension Data</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Extension Data</em>'.
	 * @generated
	 */
	DashboardExtensionData createDashboardExtensionData();

	/**
	 * Returns a new object of class '<em>Configuration Element</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Configuration Element</em>'.
	 * @generated
	 */
	ConfigurationElement createConfigurationElement();

	/**
	 * Returns a new object of class '<em>Shared Dashboards DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Shared Dashboards DTO</em>'.
	 * @generated
	 */
	SharedDashboardsDTO createSharedDashboardsDTO();

	/**
	 * Returns a new object of class '<em>Gadget Definition DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Gadget Definition DTO</em>'.
	 * @generated
	 */
	GadgetDefinitionDTO createGadgetDefinitionDTO();

	/**
	 * Returns a new object of class '<em>Gadget View DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Gadget View DTO</em>'.
	 * @generated
	 */
	GadgetViewDTO createGadgetViewDTO();

	/**
	 * Returns a new object of class '<em>IWidget Definition DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>IWidget Definition DTO</em>'.
	 * @generated
	 */
	IWidgetDefinitionDTO createIWidgetDefinitionDTO();

	/**
	 * Returns a new object of class '<em>IWidget Mode DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>IWidget Mode DTO</em>'.
	 * @generated
	 */
	IWidgetModeDTO createIWidgetModeDTO();

	/**
	 * Returns a new object of class '<em>Init Data DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Init Data DTO</em>'.
	 * @generated
	 */
	InitDataDTO createInitDataDTO();

	MigrationStatusDTO createMigrationStatusDTO();

	WelcomeInfoDTO createWelcomeInfoDTO();

	SettingsAreaDTO createSettingsAreaDTO();

	ViewletItemDTO createViewletItemDTO();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	DtoPackage getDtoPackage();

} //DtoFactory
