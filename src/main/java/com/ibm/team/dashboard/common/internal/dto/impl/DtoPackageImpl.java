package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardExtensionData;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.GadgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.GadgetViewDTO;
import com.ibm.team.dashboard.common.internal.dto.IWidgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.IWidgetModeDTO;
import com.ibm.team.dashboard.common.internal.dto.InitDataDTO;
import com.ibm.team.dashboard.common.internal.dto.ItemNameDTO;
import com.ibm.team.dashboard.common.internal.dto.LeftNavDTO;
import com.ibm.team.dashboard.common.internal.dto.MigrationStatusDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceListOptionDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceTypeDTO;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.ScopeDTO;
import com.ibm.team.dashboard.common.internal.dto.SearchResultDTO;
import com.ibm.team.dashboard.common.internal.dto.SearchResultsDTO;
import com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO;
import com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;
import com.ibm.team.dashboard.common.internal.dto.TrimNameDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletAudienceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletCategoryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletEntryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO;
import com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO;
import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * @generated
 */
public class DtoPackageImpl extends EPackageImpl implements
		DtoPackage {

	/**
	 * @generated
	 */
	private EClass contributorDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass dashboardBundleDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass dashboardDefaultsDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass dashboardDescriptorDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass itemNameDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass leftNavDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass namedTemplatesDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass namedTemplateDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass permissionsDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass preferenceDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass preferenceDefinitionDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass preferenceListOptionDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass processAreaDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass responseDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass searchResultDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass searchResultsDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass viewletCategoryDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass viewletDefinitionDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass viewletHierarchyDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass viewletEntryDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass dashboardExtensionDataEClass = null;

	/**
	 * @generated
	 */
	private EClass dashboardExtensionDataFacadeEClass = null;

	/**
	 * @generated
	 */
	private EClass configurationElementEntryEClass = null;

	/**
	 * @generated
	 */
	private EClass configurationAttributeEntryEClass = null;

	/**
	 * @generated
	 */
	private EClass configurationElementEClass = null;

	/**
	 * @generated
	 */
	private EClass sharedDashboardsDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass gadgetDefinitionDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass gadgetViewDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass iWidgetDefinitionDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass iWidgetModeDTOEClass = null;

	/**
	 * @generated
	 */
	private EClass initDataDTOEClass = null;

	private EClass migrationStatusDTOEClass = null;

	private EClass welcomeInfoDTOEClass = null;

	private EClass settingsAreaDTOEClass = null;

	private EClass viewletItemDTOEClass = null;

	/**
	 * @generated
	 */
	private EEnum preferenceTypeDTOEEnum = null;

	/**
	 * @generated
	 */
	private EEnum scopeDTOEEnum = null;

	/**
	 * @generated
	 */
	private EEnum statusDTOEEnum = null;

	/**
	 * @generated
	 */
	private EEnum trimNameDTOEEnum = null;

	/**
	 * @generated
	 */
	private EEnum viewletAudienceDTOEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.ibm.team.dashboard.common.internal.dto.DtoPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private DtoPackageImpl() {
		super("com.ibm.team.dashboard.common", DtoFactory.eINSTANCE);
	}

	/**
	 * Whether {@link #init init()} has already been called.
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Returns the singleton instance of the Dto package, and ensures that it
	 * is initialized.  Registers the singleton instance of this package at the
	 * package URI value.
	 * @return the singleton instance of the DtoPackage package
	 * @generated
	 */
	public static DtoPackage
			init() {
		if (isInited)
			return (DtoPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.dashboard.common");

		// Obtain or create and register package
		DtoPackageImpl theDtoPackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.dashboard.common") instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.dashboard.common")
				: new DtoPackageImpl());

		isInited = true;

		// Create package meta-data objects
		theDtoPackage.createPackageContents();

		// Initialize created meta-data
		theDtoPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDtoPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.dashboard.common", theDtoPackage);
		return theDtoPackage;
	}

	/**
	 * @generated
	 */
	public EClass getContributorDTO() {
		return contributorDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getContributorDTO_Name() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(
				0);
	}

	/**
	 * @generated
	 */
	public EAttribute getContributorDTO_ItemId() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(
				1);
	}

	/**
	 * @generated
	 */
	public EAttribute getContributorDTO_UserId() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(
				2);
	}

	/**
	 * @generated
	 */
	public EClass getDashboardBundleDTO() {
		return dashboardBundleDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardBundleDTO_ContributorItemId() {
		return (EAttribute) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardBundleDTO_Dashboard() {
		return (EReference) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardBundleDTO_DashboardUrl() {
		return (EAttribute) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardBundleDTO_Defaults() {
		return (EReference) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardBundleDTO_Permissions() {
		return (EReference) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardBundleDTO_Scope() {
		return (EAttribute) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardBundleDTO_ScopeItem() {
		return (EReference) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardBundleDTO_ViewletDefinitions() {
		return (EReference) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(7);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardBundleDTO_IsDefaultDashboard() {
		return (EAttribute) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(8);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardBundleDTO_IsScopeArchived() {
		return (EAttribute) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(9);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardBundleDTO_ItemNames() {
		return (EReference) dashboardBundleDTOEClass.getEStructuralFeatures()
				.get(10);
	}

	/**
	 * @generated
	 */
	public EClass getDashboardDefaultsDTO() {
		return dashboardDefaultsDTOEClass;
	}

	/**
	 * @generated
	 */
	public EReference getDashboardDefaultsDTO_Team() {
		return (EReference) dashboardDefaultsDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardDefaultsDTO_Project() {
		return (EReference) dashboardDefaultsDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardDefaultsDTO_Contributor() {
		return (EReference) dashboardDefaultsDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EClass getDashboardDescriptorDTO() {
		return dashboardDescriptorDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardDescriptorDTO_Id() {
		return (EAttribute) dashboardDescriptorDTOEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardDescriptorDTO_ItemId() {
		return (EAttribute) dashboardDescriptorDTOEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardDescriptorDTO_Title() {
		return (EAttribute) dashboardDescriptorDTOEClass
				.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardDescriptorDTO_Url() {
		return (EAttribute) dashboardDescriptorDTOEClass
				.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EReference getDashboardDescriptorDTO_User() {
		return (EReference) dashboardDescriptorDTOEClass
				.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardDescriptorDTO_Shared() {
		return (EAttribute) dashboardDescriptorDTOEClass
				.getEStructuralFeatures().get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getDashboardDescriptorDTO_Default() {
		return (EAttribute) dashboardDescriptorDTOEClass
				.getEStructuralFeatures().get(6);
	}

	/**
	 * @generated
	 */
	public EClass getItemNameDTO() {
		return itemNameDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getItemNameDTO_ItemId() {
		return (EAttribute) itemNameDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getItemNameDTO_Name() {
		return (EAttribute) itemNameDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getLeftNavDTO() {
		return leftNavDTOEClass;
	}

	/**
	 * @generated
	 */
	public EReference getLeftNavDTO_Contributor() {
		return (EReference) leftNavDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getLeftNavDTO_UserID() {
		return (EAttribute) leftNavDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EReference getLeftNavDTO_PersonalPermissions() {
		return (EReference) leftNavDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EReference getLeftNavDTO_PersonalDashboards() {
		return (EReference) leftNavDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EReference getLeftNavDTO_ProjectAreas() {
		return (EReference) leftNavDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EReference getLeftNavDTO_NamedTemplates() {
		return (EReference) leftNavDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * @generated
	 */
	public EClass getNamedTemplatesDTO() {
		return namedTemplatesDTOEClass;
	}

	/**
	 * @generated
	 */
	public EReference getNamedTemplatesDTO_NamedTemplates() {
		return (EReference) namedTemplatesDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EClass getNamedTemplateDTO() {
		return namedTemplateDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getNamedTemplateDTO_TemplateID() {
		return (EAttribute) namedTemplateDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getNamedTemplateDTO_TemplateName() {
		return (EAttribute) namedTemplateDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EClass getPermissionsDTO() {
		return permissionsDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getPermissionsDTO_AddTab() {
		return (EAttribute) permissionsDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getPermissionsDTO_Create() {
		return (EAttribute) permissionsDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getPermissionsDTO_Modify() {
		return (EAttribute) permissionsDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getPermissionsDTO_Delete() {
		return (EAttribute) permissionsDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getPermissionsDTO_ViewPersonal() {
		return (EAttribute) permissionsDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getPermissionsDTO_ViewTeam() {
		return (EAttribute) permissionsDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getPermissionsDTO_ViewProject() {
		return (EAttribute) permissionsDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * @generated
	 */
	public EClass getPreferenceDTO() {
		return preferenceDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDTO_Id() {
		return (EAttribute) preferenceDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDTO_Value() {
		return (EAttribute) preferenceDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getPreferenceDefinitionDTO() {
		return preferenceDefinitionDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDefinitionDTO_Id() {
		return (EAttribute) preferenceDefinitionDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDefinitionDTO_Name() {
		return (EAttribute) preferenceDefinitionDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDefinitionDTO_PreferenceType() {
		return (EAttribute) preferenceDefinitionDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDefinitionDTO_DefaultValue() {
		return (EAttribute) preferenceDefinitionDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EReference getPreferenceDefinitionDTO_Options() {
		return (EReference) preferenceDefinitionDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDefinitionDTO_Required() {
		return (EAttribute) preferenceDefinitionDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceDefinitionDTO_Description() {
		return (EAttribute) preferenceDefinitionDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * @generated
	 */
	public EClass getPreferenceListOptionDTO() {
		return preferenceListOptionDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceListOptionDTO_Value() {
		return (EAttribute) preferenceListOptionDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getPreferenceListOptionDTO_Label() {
		return (EAttribute) preferenceListOptionDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EClass getProcessAreaDTO() {
		return processAreaDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getProcessAreaDTO_ItemId() {
		return (EAttribute) processAreaDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getProcessAreaDTO_Name() {
		return (EAttribute) processAreaDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getProcessAreaDTO_Path() {
		return (EAttribute) processAreaDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EReference getProcessAreaDTO_Children() {
		return (EReference) processAreaDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getProcessAreaDTO_Member() {
		return (EAttribute) processAreaDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getProcessAreaDTO_CanDelete() {
		return (EAttribute) processAreaDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * @generated
	 */
	public EClass getResponseDTO() {
		return responseDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getResponseDTO_Status() {
		return (EAttribute) responseDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EReference getResponseDTO_Data() {
		return (EReference) responseDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getResponseDTO_Msg() {
		return (EAttribute) responseDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EClass getSearchResultDTO() {
		return searchResultDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getSearchResultDTO_Id() {
		return (EAttribute) searchResultDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getSearchResultDTO_Name() {
		return (EAttribute) searchResultDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EReference getSearchResultDTO_Children() {
		return (EReference) searchResultDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EClass getSearchResultsDTO() {
		return searchResultsDTOEClass;
	}

	/**
	 * @generated
	 */
	public EReference getSearchResultsDTO_Teams() {
		return (EReference) searchResultsDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EReference getSearchResultsDTO_Shared() {
		return (EReference) searchResultsDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getViewletCategoryDTO() {
		return viewletCategoryDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletCategoryDTO_Name() {
		return (EAttribute) viewletCategoryDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletCategoryDTO_Id() {
		return (EAttribute) viewletCategoryDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletCategoryDTO_ParentCategory() {
		return (EAttribute) viewletCategoryDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletCategoryDTO_Description() {
		return (EAttribute) viewletCategoryDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EReference getViewletCategoryDTO_ViewletEntries() {
		return (EReference) viewletCategoryDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EReference getViewletCategoryDTO_ViewletCategories() {
		return (EReference) viewletCategoryDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * @generated
	 */
	public EClass getViewletDefinitionDTO() {
		return viewletDefinitionDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_AllowRemote() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_AppliesTo() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Closable() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Collapsable() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Icon() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Id() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_ScopeSensitive() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Widget() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(7);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Zoomable() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(8);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Name() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(9);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Editable() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(10);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_TitleAsHyperlink() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(11);
	}

	/**
	 * @generated
	 */
	public EReference getViewletDefinitionDTO_PreferenceDefinitions() {
		return (EReference) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(12);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_RefreshInterval() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(13);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_ScopeSubteams() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(14);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_DynamicTitle() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(15);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Trim() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(16);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Version() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(17);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Filterable() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(18);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletDefinitionDTO_Gadgetable() {
		return (EAttribute) viewletDefinitionDTOEClass.getEStructuralFeatures()
				.get(19);
	}

	/**
	 * @generated
	 */
	public EClass getViewletHierarchyDTO() {
		return viewletHierarchyDTOEClass;
	}

	/**
	 * @generated
	 */
	public EReference getViewletHierarchyDTO_ViewletCategories() {
		return (EReference) viewletHierarchyDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EClass getViewletEntryDTO() {
		return viewletEntryDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_AppliesTo() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				0);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_Description() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				1);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_Title() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				2);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_ViewletDefId() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				3);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_Category() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				4);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_Icon() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				5);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_Preview() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				6);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_Trim() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				7);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_ShowBackground() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				8);
	}

	/**
	 * @generated
	 */
	public EReference getViewletEntryDTO_Preferences() {
		return (EReference) viewletEntryDTOEClass.getEStructuralFeatures().get(
				9);
	}

	/**
	 * @generated
	 */
	public EAttribute getViewletEntryDTO_Url() {
		return (EAttribute) viewletEntryDTOEClass.getEStructuralFeatures().get(
				10);
	}

	/**
	 * @generated
	 */
	public EClass getDashboardExtensionData() {
		return dashboardExtensionDataEClass;
	}

	/**
	 * @generated
	 */
	public EReference getDashboardExtensionData_ExtensionElementMap() {
		return (EReference) dashboardExtensionDataEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EClass getDashboardExtensionDataFacade() {
		return dashboardExtensionDataFacadeEClass;
	}

	/**
	 * @generated
	 */
	public EClass getConfigurationElementEntry() {
		return configurationElementEntryEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getConfigurationElementEntry_Key() {
		return (EAttribute) configurationElementEntryEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EReference getConfigurationElementEntry_Value() {
		return (EReference) configurationElementEntryEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getConfigurationAttributeEntry() {
		return configurationAttributeEntryEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getConfigurationAttributeEntry_Key() {
		return (EAttribute) configurationAttributeEntryEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getConfigurationAttributeEntry_Value() {
		return (EAttribute) configurationAttributeEntryEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getConfigurationElement() {
		return configurationElementEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getConfigurationElement_Name() {
		return (EAttribute) configurationElementEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getConfigurationElement_Value() {
		return (EAttribute) configurationElementEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getConfigurationElement_InternalNamespaceIdentifier() {
		return (EAttribute) configurationElementEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EReference getConfigurationElement_InternalChildren() {
		return (EReference) configurationElementEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EReference getConfigurationElement_Attributes() {
		return (EReference) configurationElementEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EClass getSharedDashboardsDTO() {
		return sharedDashboardsDTOEClass;
	}

	/**
	 * @generated
	 */
	public EReference getSharedDashboardsDTO_Dashboards() {
		return (EReference) sharedDashboardsDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getSharedDashboardsDTO_TotalResults() {
		return (EAttribute) sharedDashboardsDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getSharedDashboardsDTO_StartIndex() {
		return (EAttribute) sharedDashboardsDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getSharedDashboardsDTO_PrevPage() {
		return (EAttribute) sharedDashboardsDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getSharedDashboardsDTO_NextPage() {
		return (EAttribute) sharedDashboardsDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getSharedDashboardsDTO_FirstPage() {
		return (EAttribute) sharedDashboardsDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getSharedDashboardsDTO_LastPage() {
		return (EAttribute) sharedDashboardsDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * @generated
	 */
	public EClass getGadgetDefinitionDTO() {
		return gadgetDefinitionDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_Url() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_Author() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_AuthorEmail() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_AuthorLink() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_AuthorPhoto() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_DirectoryTitle() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_Screenshot() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_Thumbnail() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(7);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_TitleUrl() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(8);
	}

	/**
	 * @generated
	 */
	public EReference getGadgetDefinitionDTO_Views() {
		return (EReference) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(9);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_Error() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(10);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetDefinitionDTO_Scrollable() {
		return (EAttribute) gadgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(11);
	}

	/**
	 * @generated
	 */
	public EClass getGadgetViewDTO() {
		return gadgetViewDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetViewDTO_Name() {
		return (EAttribute) gadgetViewDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getGadgetViewDTO_Height() {
		return (EAttribute) gadgetViewDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getIWidgetDefinitionDTO() {
		return iWidgetDefinitionDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_Url() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_Author() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_AuthorEmail() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_AuthorLink() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_AuthorPhoto() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_DirectoryTitle() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_Screenshot() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_Thumbnail() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(7);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_TitleUrl() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(8);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_Height() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(9);
	}

	/**
	 * @generated
	 */
	public EReference getIWidgetDefinitionDTO_SupportedModes() {
		return (EReference) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(10);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_Error() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(11);
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetDefinitionDTO_Mode() {
		return (EAttribute) iWidgetDefinitionDTOEClass.getEStructuralFeatures()
				.get(12);
	}

	/**
	 * @generated
	 */
	public EClass getIWidgetModeDTO() {
		return iWidgetModeDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getIWidgetModeDTO_Name() {
		return (EAttribute) iWidgetModeDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EClass getInitDataDTO() {
		return initDataDTOEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getInitDataDTO_AllowRestore() {
		return (EAttribute) initDataDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EReference getInitDataDTO_CurrentContributor() {
		return (EReference) initDataDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getInitDataDTO_CurrentContributorUri() {
		return (EAttribute) initDataDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getInitDataDTO_DashboardServiceUri() {
		return (EAttribute) initDataDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getInitDataDTO_DashboardQueryServiceUri() {
		return (EAttribute) initDataDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EEnum getPreferenceTypeDTO() {
		return preferenceTypeDTOEEnum;
	}

	/**
	 * @generated
	 */
	public EEnum getScopeDTO() {
		return scopeDTOEEnum;
	}

	/**
	 * @generated
	 */
	public EEnum getStatusDTO() {
		return statusDTOEEnum;
	}

	/**
	 * @generated
	 */
	public EEnum getTrimNameDTO() {
		return trimNameDTOEEnum;
	}

	/**
	 * @generated
	 */
	public EEnum getViewletAudienceDTO() {
		return viewletAudienceDTOEEnum;
	}

	public EClass getMigrationStatusDTO() {
		return migrationStatusDTOEClass;
	}

	public EClass getWelcomeInfoDTO() {
		return welcomeInfoDTOEClass;
	}

	public EClass getSettingsAreaDTO() {
		return settingsAreaDTOEClass;
	}

	public EClass getViewletItemDTO() {
		return viewletItemDTOEClass;
	}

	/**
	 * @generated
	 */
	public DtoFactory getDtoFactory() {
		return (DtoFactory) getEFactoryInstance();
	}

	/**
	 * Whether the package contents have already been created.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Create classes and their features
		contributorDTOEClass = createEClass(0);
		createEAttribute(contributorDTOEClass, 0);
		createEAttribute(contributorDTOEClass, 1);
		createEAttribute(contributorDTOEClass, 2);

		dashboardBundleDTOEClass = createEClass(1);
		createEAttribute(dashboardBundleDTOEClass, 0);
		createEReference(dashboardBundleDTOEClass, 1);
		createEAttribute(dashboardBundleDTOEClass, 2);
		createEReference(dashboardBundleDTOEClass, 3);
		createEReference(dashboardBundleDTOEClass, 4);
		createEAttribute(dashboardBundleDTOEClass, 5);
		createEReference(dashboardBundleDTOEClass, 6);
		createEReference(dashboardBundleDTOEClass, 7);
		createEAttribute(dashboardBundleDTOEClass, 8);
		createEAttribute(dashboardBundleDTOEClass, 9);
		createEReference(dashboardBundleDTOEClass, 10);

		dashboardDefaultsDTOEClass = createEClass(2);
		createEReference(dashboardDefaultsDTOEClass, 0);
		createEReference(dashboardDefaultsDTOEClass, 1);
		createEReference(dashboardDefaultsDTOEClass, 2);

		dashboardDescriptorDTOEClass = createEClass(3);
		createEAttribute(dashboardDescriptorDTOEClass, 0);
		createEAttribute(dashboardDescriptorDTOEClass, 1);
		createEAttribute(dashboardDescriptorDTOEClass, 2);
		createEAttribute(dashboardDescriptorDTOEClass, 3);
		createEReference(dashboardDescriptorDTOEClass, 4);
		createEAttribute(dashboardDescriptorDTOEClass, 5);
		createEAttribute(dashboardDescriptorDTOEClass, 6);

		itemNameDTOEClass = createEClass(4);
		createEAttribute(itemNameDTOEClass, 0);
		createEAttribute(itemNameDTOEClass, 1);

		leftNavDTOEClass = createEClass(5);
		createEReference(leftNavDTOEClass, 0);
		createEAttribute(leftNavDTOEClass, 1);
		createEReference(leftNavDTOEClass, 2);
		createEReference(leftNavDTOEClass, 3);
		createEReference(leftNavDTOEClass, 4);
		createEReference(leftNavDTOEClass, 5);

		namedTemplatesDTOEClass = createEClass(6);
		createEReference(namedTemplatesDTOEClass, 0);

		namedTemplateDTOEClass = createEClass(7);
		createEAttribute(namedTemplateDTOEClass, 0);
		createEAttribute(namedTemplateDTOEClass, 1);

		permissionsDTOEClass = createEClass(8);
		createEAttribute(permissionsDTOEClass, 0);
		createEAttribute(permissionsDTOEClass, 1);
		createEAttribute(permissionsDTOEClass, 2);
		createEAttribute(permissionsDTOEClass, 3);
		createEAttribute(permissionsDTOEClass, 4);
		createEAttribute(permissionsDTOEClass, 5);
		createEAttribute(permissionsDTOEClass, 6);

		preferenceDTOEClass = createEClass(9);
		createEAttribute(preferenceDTOEClass, 0);
		createEAttribute(preferenceDTOEClass, 1);

		preferenceDefinitionDTOEClass = createEClass(10);
		createEAttribute(preferenceDefinitionDTOEClass, 0);
		createEAttribute(preferenceDefinitionDTOEClass, 1);
		createEAttribute(preferenceDefinitionDTOEClass, 2);
		createEAttribute(preferenceDefinitionDTOEClass, 3);
		createEReference(preferenceDefinitionDTOEClass, 4);
		createEAttribute(preferenceDefinitionDTOEClass, 5);
		createEAttribute(preferenceDefinitionDTOEClass, 6);

		preferenceListOptionDTOEClass = createEClass(11);
		createEAttribute(preferenceListOptionDTOEClass, 0);
		createEAttribute(preferenceListOptionDTOEClass, 1);

		processAreaDTOEClass = createEClass(12);
		createEAttribute(processAreaDTOEClass, 0);
		createEAttribute(processAreaDTOEClass, 1);
		createEAttribute(processAreaDTOEClass, 2);
		createEReference(processAreaDTOEClass, 3);
		createEAttribute(processAreaDTOEClass, 4);
		createEAttribute(processAreaDTOEClass, 5);

		responseDTOEClass = createEClass(13);
		createEAttribute(responseDTOEClass, 0);
		createEReference(responseDTOEClass, 1);
		createEAttribute(responseDTOEClass, 2);

		searchResultDTOEClass = createEClass(14);
		createEAttribute(searchResultDTOEClass, 0);
		createEAttribute(searchResultDTOEClass, 1);
		createEReference(searchResultDTOEClass, 2);

		searchResultsDTOEClass = createEClass(15);
		createEReference(searchResultsDTOEClass, 0);
		createEReference(searchResultsDTOEClass, 1);

		viewletCategoryDTOEClass = createEClass(16);
		createEAttribute(viewletCategoryDTOEClass, 0);
		createEAttribute(viewletCategoryDTOEClass, 1);
		createEAttribute(viewletCategoryDTOEClass, 2);
		createEAttribute(viewletCategoryDTOEClass, 3);
		createEReference(viewletCategoryDTOEClass, 4);
		createEReference(viewletCategoryDTOEClass, 5);

		viewletDefinitionDTOEClass = createEClass(17);
		createEAttribute(viewletDefinitionDTOEClass, 0);
		createEAttribute(viewletDefinitionDTOEClass, 1);
		createEAttribute(viewletDefinitionDTOEClass, 2);
		createEAttribute(viewletDefinitionDTOEClass, 3);
		createEAttribute(viewletDefinitionDTOEClass, 4);
		createEAttribute(viewletDefinitionDTOEClass, 5);
		createEAttribute(viewletDefinitionDTOEClass, 6);
		createEAttribute(viewletDefinitionDTOEClass, 7);
		createEAttribute(viewletDefinitionDTOEClass, 8);
		createEAttribute(viewletDefinitionDTOEClass, 9);
		createEAttribute(viewletDefinitionDTOEClass, 10);
		createEAttribute(viewletDefinitionDTOEClass, 11);
		createEReference(viewletDefinitionDTOEClass, 12);
		createEAttribute(viewletDefinitionDTOEClass, 13);
		createEAttribute(viewletDefinitionDTOEClass, 14);
		createEAttribute(viewletDefinitionDTOEClass, 15);
		createEAttribute(viewletDefinitionDTOEClass, 16);
		createEAttribute(viewletDefinitionDTOEClass, 17);
		createEAttribute(viewletDefinitionDTOEClass, 18);
		createEAttribute(viewletDefinitionDTOEClass, 19);

		viewletHierarchyDTOEClass = createEClass(18);
		createEReference(viewletHierarchyDTOEClass, 0);

		viewletEntryDTOEClass = createEClass(19);
		createEAttribute(viewletEntryDTOEClass, 0);
		createEAttribute(viewletEntryDTOEClass, 1);
		createEAttribute(viewletEntryDTOEClass, 2);
		createEAttribute(viewletEntryDTOEClass, 3);
		createEAttribute(viewletEntryDTOEClass, 4);
		createEAttribute(viewletEntryDTOEClass, 5);
		createEAttribute(viewletEntryDTOEClass, 6);
		createEAttribute(viewletEntryDTOEClass, 7);
		createEAttribute(viewletEntryDTOEClass, 8);
		createEReference(viewletEntryDTOEClass, 9);
		createEAttribute(viewletEntryDTOEClass, 10);

		dashboardExtensionDataEClass = createEClass(20);
		createEReference(dashboardExtensionDataEClass, 0);

		dashboardExtensionDataFacadeEClass = createEClass(21);

		configurationElementEntryEClass = createEClass(22);
		createEAttribute(configurationElementEntryEClass, 0);
		createEReference(configurationElementEntryEClass, 1);

		configurationAttributeEntryEClass = createEClass(23);
		createEAttribute(configurationAttributeEntryEClass, 0);
		createEAttribute(configurationAttributeEntryEClass, 1);

		configurationElementEClass = createEClass(24);
		createEAttribute(configurationElementEClass, 0);
		createEAttribute(configurationElementEClass, 1);
		createEAttribute(configurationElementEClass, 2);
		createEReference(configurationElementEClass, 3);
		createEReference(configurationElementEClass, 4);

		sharedDashboardsDTOEClass = createEClass(25);
		createEReference(sharedDashboardsDTOEClass, 0);
		createEAttribute(sharedDashboardsDTOEClass, 1);
		createEAttribute(sharedDashboardsDTOEClass, 2);
		createEAttribute(sharedDashboardsDTOEClass, 3);
		createEAttribute(sharedDashboardsDTOEClass, 4);
		createEAttribute(sharedDashboardsDTOEClass, 5);
		createEAttribute(sharedDashboardsDTOEClass, 6);

		// Feature ids of the subclasses continue after the 20 inherited viewlet definition features
		gadgetDefinitionDTOEClass = createEClass(26);
		createEAttribute(gadgetDefinitionDTOEClass, 20);
		createEAttribute(gadgetDefinitionDTOEClass, 21);
		createEAttribute(gadgetDefinitionDTOEClass, 22);
		createEAttribute(gadgetDefinitionDTOEClass, 23);
		createEAttribute(gadgetDefinitionDTOEClass, 24);
		createEAttribute(gadgetDefinitionDTOEClass, 25);
		createEAttribute(gadgetDefinitionDTOEClass, 26);
		createEAttribute(gadgetDefinitionDTOEClass, 27);
		createEAttribute(gadgetDefinitionDTOEClass, 28);
		createEReference(gadgetDefinitionDTOEClass, 29);
		createEAttribute(gadgetDefinitionDTOEClass, 30);
		createEAttribute(gadgetDefinitionDTOEClass, 31);

		gadgetViewDTOEClass = createEClass(27);
		createEAttribute(gadgetViewDTOEClass, 0);
		createEAttribute(gadgetViewDTOEClass, 1);

		iWidgetDefinitionDTOEClass = createEClass(28);
		createEAttribute(iWidgetDefinitionDTOEClass, 20);
		createEAttribute(iWidgetDefinitionDTOEClass, 21);
		createEAttribute(iWidgetDefinitionDTOEClass, 22);
		createEAttribute(iWidgetDefinitionDTOEClass, 23);
		createEAttribute(iWidgetDefinitionDTOEClass, 24);
		createEAttribute(iWidgetDefinitionDTOEClass, 25);
		createEAttribute(iWidgetDefinitionDTOEClass, 26);
		createEAttribute(iWidgetDefinitionDTOEClass, 27);
		createEAttribute(iWidgetDefinitionDTOEClass, 28);
		createEAttribute(iWidgetDefinitionDTOEClass, 29);
		createEReference(iWidgetDefinitionDTOEClass, 30);
		createEAttribute(iWidgetDefinitionDTOEClass, 31);
		createEAttribute(iWidgetDefinitionDTOEClass, 32);

		iWidgetModeDTOEClass = createEClass(29);
		createEAttribute(iWidgetModeDTOEClass, 0);

		initDataDTOEClass = createEClass(30);
		createEAttribute(initDataDTOEClass, 0);
		createEReference(initDataDTOEClass, 1);
		createEAttribute(initDataDTOEClass, 2);
		createEAttribute(initDataDTOEClass, 3);
		createEAttribute(initDataDTOEClass, 4);

		// Create enums
		preferenceTypeDTOEEnum = createEEnum(31);
		scopeDTOEEnum = createEEnum(32);
		statusDTOEEnum = createEEnum(33);
		trimNameDTOEEnum = createEEnum(34);
		viewletAudienceDTOEEnum = createEEnum(35);

		migrationStatusDTOEClass = createEClass(MIGRATION_STATUS_DTO);
		for (int i = 0; i < MIGRATION_STATUS_DTO_FEATURE_COUNT; i++) {
			createEAttribute(migrationStatusDTOEClass, i);
		}

		welcomeInfoDTOEClass = createEClass(WELCOME_INFO_DTO);
		createEAttribute(welcomeInfoDTOEClass, WELCOME_INFO_DTO__SCOPE_ITEM_ID);
		createEAttribute(welcomeInfoDTOEClass, WELCOME_INFO_DTO__SCOPE_ITEM_NAME);
		createEReference(welcomeInfoDTOEClass, WELCOME_INFO_DTO__PERMISSIONS);

		settingsAreaDTOEClass = createEClass(SETTINGS_AREA_DTO);
		createEReference(settingsAreaDTOEClass, SETTINGS_AREA_DTO__PROJECT_AREAS);
		createEReference(settingsAreaDTOEClass, SETTINGS_AREA_DTO__CONTRIBUTORS);
		createEAttribute(settingsAreaDTOEClass, SETTINGS_AREA_DTO__SCOPE_ITEM_NAME);

		viewletItemDTOEClass = createEClass(VIEWLET_ITEM_DTO);
		for (int i = 0; i < VIEWLET_ITEM_DTO_FEATURE_COUNT; i++) {
			if (i == VIEWLET_ITEM_DTO__PREFERENCES) {
				createEReference(viewletItemDTOEClass, i);
			} else {
				createEAttribute(viewletItemDTOEClass, i);
			}
		}
	}

	/**
	 * Whether the package contents have already been initialized.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName("dto");
		setNsPrefix("dto");
		setNsURI("com.ibm.team.dashboard.common");

		// Add supertypes to classes
		dashboardExtensionDataEClass.getESuperTypes().add(
				this.getDashboardExtensionDataFacade());
		gadgetDefinitionDTOEClass.getESuperTypes().add(this.getViewletDefinitionDTO());
		iWidgetDefinitionDTOEClass.getESuperTypes().add(this.getViewletDefinitionDTO());

		// Initialize classes and features; add operations and parameters
		initEClass(contributorDTOEClass,
				ContributorDTO.class,
				"ContributorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContributorDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 1, 1,
				ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributorDTO_ItemId(),
				ecorePackage.getEString(),
				"itemId", null, 1, 1,
				ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributorDTO_UserId(),
				ecorePackage.getEString(),
				"userId", null, 1, 1,
				ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(dashboardBundleDTOEClass,
				DashboardBundleDTO.class,
				"DashboardBundleDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDashboardBundleDTO_ContributorItemId(),
				ecorePackage.getEString(),
				"contributorItemId", "", 1, 1,
				DashboardBundleDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getDashboardBundleDTO_Dashboard(),
				this.getDashboardDescriptorDTO(),
				null,
				"dashboard", null, 1, 1,
				DashboardBundleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getDashboardBundleDTO_DashboardUrl(),
				ecorePackage.getEString(),
				"dashboardUrl", "", 1, 1,
				DashboardBundleDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getDashboardBundleDTO_Defaults(),
				this.getDashboardDefaultsDTO(),
				null,
				"defaults", null, 1, 1,
				DashboardBundleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getDashboardBundleDTO_Permissions(),
				this.getPermissionsDTO(),
				null,
				"permissions", null, 1, 1,
				DashboardBundleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getDashboardBundleDTO_Scope(),
				ecorePackage.getEString(),
				"scope", null, 1, 1,
				DashboardBundleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDashboardBundleDTO_ScopeItem(),
				ecorePackage.getEObject(),
				null,
				"scopeItem", null, 1, 1,
				DashboardBundleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getDashboardBundleDTO_ViewletDefinitions(),
				this.getViewletDefinitionDTO(),
				null,
				"viewletDefinitions", null, 0, -1,
				DashboardBundleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getDashboardBundleDTO_IsDefaultDashboard(),
				ecorePackage.getEBoolean(),
				"isDefaultDashboard", "false", 1, 1,
				DashboardBundleDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getDashboardBundleDTO_IsScopeArchived(),
				ecorePackage.getEBoolean(),
				"isScopeArchived", "false", 1, 1,
				DashboardBundleDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getDashboardBundleDTO_ItemNames(),
				this.getItemNameDTO(),
				null,
				"itemNames", null, 0, -1,
				DashboardBundleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(dashboardDefaultsDTOEClass,
				DashboardDefaultsDTO.class,
				"DashboardDefaultsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getDashboardDefaultsDTO_Team(),
				this.getProcessAreaDTO(),
				null,
				"team", null, 1, 1,
				DashboardDefaultsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getDashboardDefaultsDTO_Project(),
				this.getProcessAreaDTO(),
				null,
				"project", null, 1, 1,
				DashboardDefaultsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getDashboardDefaultsDTO_Contributor(),
				this.getContributorDTO(),
				null,
				"contributor", null, 1, 1,
				DashboardDefaultsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(dashboardDescriptorDTOEClass,
				DashboardDescriptorDTO.class,
				"DashboardDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDashboardDescriptorDTO_Id(),
				ecorePackage.getEString(),
				"id", null, 1, 1,
				DashboardDescriptorDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getDashboardDescriptorDTO_ItemId(),
				ecorePackage.getEString(),
				"itemId", null, 1, 1,
				DashboardDescriptorDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getDashboardDescriptorDTO_Title(),
				ecorePackage.getEString(),
				"title", null, 1, 1,
				DashboardDescriptorDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getDashboardDescriptorDTO_Url(),
				ecorePackage.getEString(),
				"url", null, 1, 1,
				DashboardDescriptorDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getDashboardDescriptorDTO_User(),
				this.getContributorDTO(),
				null,
				"user", null, 0, 1,
				DashboardDescriptorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getDashboardDescriptorDTO_Shared(),
				ecorePackage.getEBoolean(),
				"shared", null, 0, 1,
				DashboardDescriptorDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getDashboardDescriptorDTO_Default(),
				ecorePackage.getEBoolean(),
				"default", null, 0, 1,
				DashboardDescriptorDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(itemNameDTOEClass,
				ItemNameDTO.class,
				"ItemNameDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getItemNameDTO_ItemId(),
				ecorePackage.getEString(),
				"itemId", null, 1, 1,
				ItemNameDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getItemNameDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 1, 1,
				ItemNameDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(leftNavDTOEClass,
				LeftNavDTO.class,
				"LeftNavDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getLeftNavDTO_Contributor(),
				this.getContributorDTO(),
				null,
				"contributor", null, 1, 1,
				LeftNavDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getLeftNavDTO_UserID(),
				ecorePackage.getEString(),
				"userID", null, 1, 1,
				LeftNavDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLeftNavDTO_PersonalPermissions(),
				this.getPermissionsDTO(),
				null,
				"personalPermissions", null, 1, 1,
				LeftNavDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getLeftNavDTO_PersonalDashboards(),
				this.getDashboardDescriptorDTO(),
				null,
				"personalDashboards", null, 0, -1,
				LeftNavDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLeftNavDTO_ProjectAreas(),
				this.getProcessAreaDTO(),
				null,
				"projectAreas", null, 0, -1,
				LeftNavDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLeftNavDTO_NamedTemplates(),
				this.getNamedTemplateDTO(),
				null,
				"namedTemplates", null, 0, -1,
				LeftNavDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(namedTemplatesDTOEClass,
				NamedTemplatesDTO.class,
				"NamedTemplatesDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getNamedTemplatesDTO_NamedTemplates(),
				this.getNamedTemplateDTO(),
				null,
				"namedTemplates", null, 0, -1,
				NamedTemplatesDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(namedTemplateDTOEClass,
				NamedTemplateDTO.class,
				"NamedTemplateDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNamedTemplateDTO_TemplateID(),
				ecorePackage.getEString(),
				"templateID", null, 0, 1,
				NamedTemplateDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNamedTemplateDTO_TemplateName(),
				ecorePackage.getEString(),
				"templateName", null, 0, 1,
				NamedTemplateDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(permissionsDTOEClass,
				PermissionsDTO.class,
				"PermissionsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPermissionsDTO_AddTab(),
				ecorePackage.getEBoolean(),
				"addTab", null, 1, 1,
				PermissionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPermissionsDTO_Create(),
				ecorePackage.getEBoolean(),
				"create", null, 1, 1,
				PermissionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPermissionsDTO_Modify(),
				ecorePackage.getEBoolean(),
				"modify", null, 1, 1,
				PermissionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPermissionsDTO_Delete(),
				ecorePackage.getEBoolean(),
				"delete", null, 1, 1,
				PermissionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPermissionsDTO_ViewPersonal(),
				ecorePackage.getEBoolean(),
				"viewPersonal", null, 1, 1,
				PermissionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPermissionsDTO_ViewTeam(),
				ecorePackage.getEBoolean(),
				"viewTeam", null, 1, 1,
				PermissionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPermissionsDTO_ViewProject(),
				ecorePackage.getEBoolean(),
				"viewProject", null, 1, 1,
				PermissionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(preferenceDTOEClass,
				PreferenceDTO.class,
				"PreferenceDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPreferenceDTO_Id(),
				ecorePackage.getEString(),
				"id", null, 1, 1,
				PreferenceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreferenceDTO_Value(),
				ecorePackage.getEString(),
				"value", null, 1, 1,
				PreferenceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(preferenceDefinitionDTOEClass,
				PreferenceDefinitionDTO.class,
				"PreferenceDefinitionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPreferenceDefinitionDTO_Id(),
				ecorePackage.getEString(),
				"id", null, 1, 1,
				PreferenceDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreferenceDefinitionDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 1, 1,
				PreferenceDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreferenceDefinitionDTO_PreferenceType(),
				this.getPreferenceTypeDTO(),
				"preferenceType", null, 1, 1,
				PreferenceDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreferenceDefinitionDTO_DefaultValue(),
				ecorePackage.getEString(),
				"defaultValue", null, 0, 1,
				PreferenceDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getPreferenceDefinitionDTO_Options(),
				this.getPreferenceListOptionDTO(),
				null,
				"options", null, 0, -1,
				PreferenceDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreferenceDefinitionDTO_Required(),
				ecorePackage.getEBoolean(),
				"required", "false", 0, 1,
				PreferenceDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreferenceDefinitionDTO_Description(),
				ecorePackage.getEString(),
				"description", null, 0, 1,
				PreferenceDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				!IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(preferenceListOptionDTOEClass,
				PreferenceListOptionDTO.class,
				"PreferenceListOptionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPreferenceListOptionDTO_Value(),
				ecorePackage.getEString(),
				"value", null, 1, 1,
				PreferenceListOptionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPreferenceListOptionDTO_Label(),
				ecorePackage.getEString(),
				"label", null, 1, 1,
				PreferenceListOptionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(processAreaDTOEClass,
				ProcessAreaDTO.class,
				"ProcessAreaDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getProcessAreaDTO_ItemId(),
				ecorePackage.getEString(),
				"itemId", null, 0, 1,
				ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProcessAreaDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 0, 1,
				ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProcessAreaDTO_Path(),
				ecorePackage.getEString(),
				"path", null, 0, -1,
				ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getProcessAreaDTO_Children(),
				this.getProcessAreaDTO(),
				null,
				"children", null, 0, -1,
				ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProcessAreaDTO_Member(),
				ecorePackage.getEBoolean(),
				"member", null, 0, 1,
				ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProcessAreaDTO_CanDelete(),
				ecorePackage.getEBoolean(),
				"canDelete", null, 0, 1,
				ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(responseDTOEClass,
				ResponseDTO.class,
				"ResponseDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getResponseDTO_Status(),
				this.getStatusDTO(),
				"status", null, 1, 1,
				ResponseDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getResponseDTO_Data(),
				ecorePackage.getEObject(),
				null,
				"data", null, 0, 1,
				ResponseDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getResponseDTO_Msg(),
				ecorePackage.getEString(),
				"msg", null, 0, 1,
				ResponseDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(searchResultDTOEClass,
				SearchResultDTO.class,
				"SearchResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getSearchResultDTO_Id(),
				ecorePackage.getEString(),
				"id", null, 1, 1,
				SearchResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSearchResultDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 1, 1,
				SearchResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getSearchResultDTO_Children(),
				this.getSearchResultDTO(),
				null,
				"children", null, 0, -1,
				SearchResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(searchResultsDTOEClass,
				SearchResultsDTO.class,
				"SearchResultsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getSearchResultsDTO_Teams(),
				this.getSearchResultDTO(),
				null,
				"teams", null, 0, -1,
				SearchResultsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getSearchResultsDTO_Shared(),
				this.getDashboardDescriptorDTO(),
				null,
				"shared", null, 0, -1,
				SearchResultsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(viewletCategoryDTOEClass,
				ViewletCategoryDTO.class,
				"ViewletCategoryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getViewletCategoryDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 1, 1,
				ViewletCategoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletCategoryDTO_Id(),
				ecorePackage.getEString(),
				"id", null, 1, 1,
				ViewletCategoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletCategoryDTO_ParentCategory(),
				ecorePackage.getEString(),
				"parentCategory", null, 0, 1,
				ViewletCategoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletCategoryDTO_Description(),
				ecorePackage.getEString(),
				"description", "", 0, 1,
				ViewletCategoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getViewletCategoryDTO_ViewletEntries(),
				this.getViewletEntryDTO(),
				null,
				"viewletEntries", null, 0, -1,
				ViewletCategoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getViewletCategoryDTO_ViewletCategories(),
				this.getViewletCategoryDTO(),
				null,
				"viewletCategories", null, 0, -1,
				ViewletCategoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(viewletDefinitionDTOEClass,
				ViewletDefinitionDTO.class,
				"ViewletDefinitionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getViewletDefinitionDTO_AllowRemote(),
				ecorePackage.getEBoolean(),
				"allowRemote", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_AppliesTo(),
				this.getViewletAudienceDTO(),
				"appliesTo", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Closable(),
				ecorePackage.getEBoolean(),
				"closable", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Collapsable(),
				ecorePackage.getEBoolean(),
				"collapsable", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Icon(),
				ecorePackage.getEString(),
				"icon", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Id(),
				ecorePackage.getEString(),
				"id", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_ScopeSensitive(),
				ecorePackage.getEBoolean(),
				"scopeSensitive", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Widget(),
				ecorePackage.getEString(),
				"widget", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Zoomable(),
				ecorePackage.getEBoolean(),
				"zoomable", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Editable(),
				ecorePackage.getEBoolean(),
				"editable", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_TitleAsHyperlink(),
				ecorePackage.getEBoolean(),
				"titleAsHyperlink", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getViewletDefinitionDTO_PreferenceDefinitions(),
				this.getPreferenceDefinitionDTO(),
				null,
				"preferenceDefinitions", null, 0, -1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_RefreshInterval(),
				ecorePackage.getEInt(),
				"refreshInterval", "0", 0, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_ScopeSubteams(),
				ecorePackage.getEString(),
				"scopeSubteams", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_DynamicTitle(),
				ecorePackage.getEBoolean(),
				"dynamicTitle", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Trim(),
				this.getTrimNameDTO(),
				"trim", "BLUE", 0, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Version(),
				ecorePackage.getEString(),
				"version", null, 0, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Filterable(),
				ecorePackage.getEBoolean(),
				"filterable", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletDefinitionDTO_Gadgetable(),
				ecorePackage.getEBoolean(),
				"gadgetable", null, 1, 1,
				ViewletDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(viewletHierarchyDTOEClass,
				ViewletHierarchyDTO.class,
				"ViewletHierarchyDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getViewletHierarchyDTO_ViewletCategories(),
				this.getViewletCategoryDTO(),
				null,
				"viewletCategories", null, 0, -1,
				ViewletHierarchyDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(viewletEntryDTOEClass,
				ViewletEntryDTO.class,
				"ViewletEntryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getViewletEntryDTO_AppliesTo(),
				ecorePackage.getEString(),
				"appliesTo", null, 1, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_Description(),
				ecorePackage.getEString(),
				"description", null, 1, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_Title(),
				ecorePackage.getEString(),
				"title", null, 1, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_ViewletDefId(),
				ecorePackage.getEString(),
				"viewletDefId", "", 1, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_Category(),
				ecorePackage.getEString(),
				"category", null, 0, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_Icon(),
				ecorePackage.getEString(),
				"icon", null, 0, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_Preview(),
				ecorePackage.getEString(),
				"preview", null, 0, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_Trim(),
				ecorePackage.getEInt(),
				"trim", null, 0, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_ShowBackground(),
				ecorePackage.getEBoolean(),
				"showBackground", null, 0, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getViewletEntryDTO_Preferences(),
				this.getPreferenceDTO(),
				null,
				"preferences", null, 0, -1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getViewletEntryDTO_Url(),
				ecorePackage.getEString(),
				"url", null, 0, 1,
				ViewletEntryDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(dashboardExtensionDataEClass,
				DashboardExtensionData.class,
				"DashboardExtensionData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getDashboardExtensionData_ExtensionElementMap(),
				this.getConfigurationElementEntry(),
				null,
				"extensionElementMap", null, 0, -1,
				DashboardExtensionData.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(dashboardExtensionDataFacadeEClass,
				IDashboardExtensionData.class,
				"DashboardExtensionDataFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(configurationElementEntryEClass,
				Map.Entry.class,
				"ConfigurationElementEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getConfigurationElementEntry_Key(),
				ecorePackage.getEString(),
				"key", null, 1, 1,
				Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getConfigurationElementEntry_Value(),
				this.getConfigurationElement(),
				null,
				"value", null, 0, -1,
				Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(configurationAttributeEntryEClass,
				Map.Entry.class,
				"ConfigurationAttributeEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getConfigurationAttributeEntry_Key(),
				ecorePackage.getEString(),
				"key", null, 1, 1,
				Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getConfigurationAttributeEntry_Value(),
				ecorePackage.getEString(),
				"value", null, 1, 1,
				Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(configurationElementEClass,
				ConfigurationElement.class,
				"ConfigurationElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getConfigurationElement_Name(),
				ecorePackage.getEString(),
				"name", null, 1, 1,
				ConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getConfigurationElement_Value(),
				ecorePackage.getEString(),
				"value", null, 1, 1,
				ConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getConfigurationElement_InternalNamespaceIdentifier(),
				ecorePackage.getEString(),
				"internalNamespaceIdentifier", null, 1, 1,
				ConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getConfigurationElement_InternalChildren(),
				this.getConfigurationElement(),
				null,
				"internalChildren", null, 0, -1,
				ConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getConfigurationElement_Attributes(),
				this.getConfigurationAttributeEntry(),
				null,
				"attributes", null, 0, -1,
				ConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(sharedDashboardsDTOEClass,
				SharedDashboardsDTO.class,
				"SharedDashboardsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getSharedDashboardsDTO_Dashboards(),
				this.getDashboardDescriptorDTO(),
				null,
				"dashboards", null, 0, -1,
				SharedDashboardsDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSharedDashboardsDTO_TotalResults(),
				ecorePackage.getEInt(),
				"totalResults", null, 0, 1,
				SharedDashboardsDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSharedDashboardsDTO_StartIndex(),
				ecorePackage.getEInt(),
				"startIndex", null, 0, 1,
				SharedDashboardsDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSharedDashboardsDTO_PrevPage(),
				ecorePackage.getEString(),
				"prevPage", null, 0, 1,
				SharedDashboardsDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSharedDashboardsDTO_NextPage(),
				ecorePackage.getEString(),
				"nextPage", null, 0, 1,
				SharedDashboardsDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSharedDashboardsDTO_FirstPage(),
				ecorePackage.getEString(),
				"firstPage", null, 0, 1,
				SharedDashboardsDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSharedDashboardsDTO_LastPage(),
				ecorePackage.getEString(),
				"lastPage", null, 0, 1,
				SharedDashboardsDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(gadgetDefinitionDTOEClass,
				GadgetDefinitionDTO.class,
				"GadgetDefinitionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGadgetDefinitionDTO_Url(),
				ecorePackage.getEString(),
				"url", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_Author(),
				ecorePackage.getEString(),
				"author", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_AuthorEmail(),
				ecorePackage.getEString(),
				"authorEmail", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_AuthorLink(),
				ecorePackage.getEString(),
				"authorLink", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_AuthorPhoto(),
				ecorePackage.getEString(),
				"authorPhoto", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_DirectoryTitle(),
				ecorePackage.getEString(),
				"directoryTitle", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_Screenshot(),
				ecorePackage.getEString(),
				"screenshot", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_Thumbnail(),
				ecorePackage.getEString(),
				"thumbnail", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_TitleUrl(),
				ecorePackage.getEString(),
				"titleUrl", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getGadgetDefinitionDTO_Views(),
				this.getGadgetViewDTO(),
				null,
				"views", null, 0, -1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_Error(),
				ecorePackage.getEString(),
				"error", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetDefinitionDTO_Scrollable(),
				ecorePackage.getEBoolean(),
				"scrollable", null, 0, 1,
				GadgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(gadgetViewDTOEClass,
				GadgetViewDTO.class,
				"GadgetViewDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGadgetViewDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 0, 1,
				GadgetViewDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGadgetViewDTO_Height(),
				ecorePackage.getELong(),
				"height", null, 0, 1,
				GadgetViewDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(iWidgetDefinitionDTOEClass,
				IWidgetDefinitionDTO.class,
				"IWidgetDefinitionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIWidgetDefinitionDTO_Url(),
				ecorePackage.getEString(),
				"url", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_Author(),
				ecorePackage.getEString(),
				"author", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_AuthorEmail(),
				ecorePackage.getEString(),
				"authorEmail", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_AuthorLink(),
				ecorePackage.getEString(),
				"authorLink", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_AuthorPhoto(),
				ecorePackage.getEString(),
				"authorPhoto", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_DirectoryTitle(),
				ecorePackage.getEString(),
				"directoryTitle", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_Screenshot(),
				ecorePackage.getEString(),
				"screenshot", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_Thumbnail(),
				ecorePackage.getEString(),
				"thumbnail", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_TitleUrl(),
				ecorePackage.getEString(),
				"titleUrl", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_Height(),
				ecorePackage.getELong(),
				"height", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getIWidgetDefinitionDTO_SupportedModes(),
				this.getIWidgetModeDTO(),
				null,
				"supportedModes", null, 0, -1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_Error(),
				ecorePackage.getEString(),
				"error", null, 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIWidgetDefinitionDTO_Mode(),
				ecorePackage.getEString(),
				"mode", "", 0, 1,
				IWidgetDefinitionDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(iWidgetModeDTOEClass,
				IWidgetModeDTO.class,
				"IWidgetModeDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIWidgetModeDTO_Name(),
				ecorePackage.getEString(),
				"name", null, 0, 1,
				IWidgetModeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(initDataDTOEClass,
				InitDataDTO.class,
				"InitDataDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getInitDataDTO_AllowRestore(),
				ecorePackage.getEBoolean(),
				"allowRestore", "true", 1, 1,
				InitDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getInitDataDTO_CurrentContributor(),
				this.getContributorDTO(),
				null,
				"currentContributor", null, 1, 1,
				InitDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getInitDataDTO_CurrentContributorUri(),
				ecorePackage.getEString(),
				"currentContributorUri", null, 1, 1,
				InitDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getInitDataDTO_DashboardServiceUri(),
				ecorePackage.getEString(),
				"dashboardServiceUri", null, 1, 1,
				InitDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getInitDataDTO_DashboardQueryServiceUri(),
				ecorePackage.getEString(),
				"dashboardQueryServiceUri", null, 1, 1,
				InitDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(preferenceTypeDTOEEnum, PreferenceTypeDTO.class,
				"PreferenceTypeDTO");
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.STRING_LITERAL);
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.BOOLEAN_LITERAL);
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.INTEGER_LITERAL);
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.PASSWORD_LITERAL);
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.LIST_LITERAL);
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.COMPUTED_LITERAL);
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.HIDDEN_LITERAL);
		addEEnumLiteral(preferenceTypeDTOEEnum, PreferenceTypeDTO.CUSTOM_LITERAL);

		initEEnum(scopeDTOEEnum, ScopeDTO.class, "ScopeDTO");
		addEEnumLiteral(scopeDTOEEnum, ScopeDTO.CONTRIBUTOR_LITERAL);
		addEEnumLiteral(scopeDTOEEnum, ScopeDTO.TEAM_AREA_LITERAL);
		addEEnumLiteral(scopeDTOEEnum, ScopeDTO.PROJECT_AREA_LITERAL);

		initEEnum(statusDTOEEnum, StatusDTO.class, "StatusDTO");
		addEEnumLiteral(statusDTOEEnum, StatusDTO.OK_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.STALE_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.LOCKED_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.ERROR_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.NOT_FOUND_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.MIGRATION_REQUIRED_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.MIGRATION_IN_PROGRESS_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.MOVED_LITERAL);
		addEEnumLiteral(statusDTOEEnum, StatusDTO.READ_ONLY_LITERAL);

		initEEnum(trimNameDTOEEnum, TrimNameDTO.class, "TrimNameDTO");
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.BLUE_LITERAL);
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.GRAY_LITERAL);
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.GOLD_LITERAL);
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.GREEN_LITERAL);
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.TEAL_LITERAL);
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.PURPLE_LITERAL);
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.ORANGE_LITERAL);
		addEEnumLiteral(trimNameDTOEEnum, TrimNameDTO.NONE_LITERAL);

		initEEnum(viewletAudienceDTOEEnum, ViewletAudienceDTO.class,
				"ViewletAudienceDTO");
		addEEnumLiteral(viewletAudienceDTOEEnum, ViewletAudienceDTO.TEAMS_LITERAL);
		addEEnumLiteral(viewletAudienceDTOEEnum, ViewletAudienceDTO.PROJECTS_LITERAL);
		addEEnumLiteral(viewletAudienceDTOEEnum,
				ViewletAudienceDTO.PROJECTS_AND_TEAMS_LITERAL);
		addEEnumLiteral(viewletAudienceDTOEEnum,
				ViewletAudienceDTO.CONTRIBUTORS_LITERAL);
		addEEnumLiteral(viewletAudienceDTOEEnum, ViewletAudienceDTO.ALL_LITERAL);

		initMigrationStatusAndWelcomeInfo();
		initSettingsAreaAndViewletItem();

		// Create resource
		createResource("com.ibm.team.dashboard.common");

		// Create annotations
		// teamModel
		createTeamModelAnnotations();
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
	}

	private EAttribute attribute(EClass eClass, int featureId) {
		return (EAttribute) eClass.getEStructuralFeatures().get(featureId);
	}

	private EReference reference(EClass eClass, int featureId) {
		return (EReference) eClass.getEStructuralFeatures().get(featureId);
	}

	/**
	 * The migration status of the dashboards (a count of those done, the errors met) and the
	 * welcome information of a dashboard's scope.
	 */
	private void initMigrationStatusAndWelcomeInfo() {
		initEClass(migrationStatusDTOEClass, MigrationStatusDTO.class,
				"MigrationStatusDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(attribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__STATUS), ecorePackage.getEString(),
				"status", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__TOTAL), ecorePackage.getEInt(),
				"total", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__COMPLETED), ecorePackage.getEInt(),
				"completed", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__IS_ADMIN), ecorePackage.getEBoolean(),
				"isAdmin", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__DURATION), ecorePackage.getELong(),
				"duration", null, 0, 1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(migrationStatusDTOEClass, MIGRATION_STATUS_DTO__ERRORS), ecorePackage.getEString(),
				"errors", null, 0, -1, MigrationStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(welcomeInfoDTOEClass, WelcomeInfoDTO.class,
				"WelcomeInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(attribute(welcomeInfoDTOEClass, WELCOME_INFO_DTO__SCOPE_ITEM_ID), ecorePackage.getEString(),
				"scopeItemId", null, 0, 1, WelcomeInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(welcomeInfoDTOEClass, WELCOME_INFO_DTO__SCOPE_ITEM_NAME), ecorePackage.getEString(),
				"scopeItemName", null, 0, 1, WelcomeInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(reference(welcomeInfoDTOEClass, WELCOME_INFO_DTO__PERMISSIONS), this.getPermissionsDTO(), null,
				"permissions", null, 0, 1, WelcomeInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}

	/**
	 * The settings area of a dashboard (the process areas and contributors to choose from) and an
	 * entry of the viewlet catalogue.
	 */
	private void initSettingsAreaAndViewletItem() {
		initEClass(settingsAreaDTOEClass, SettingsAreaDTO.class,
				"SettingsAreaDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(reference(settingsAreaDTOEClass, SETTINGS_AREA_DTO__PROJECT_AREAS), this.getProcessAreaDTO(), null,
				"projectAreas", null, 0, -1, SettingsAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(reference(settingsAreaDTOEClass, SETTINGS_AREA_DTO__CONTRIBUTORS), this.getContributorDTO(), null,
				"contributors", null, 0, -1, SettingsAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(settingsAreaDTOEClass, SETTINGS_AREA_DTO__SCOPE_ITEM_NAME), ecorePackage.getEString(),
				"scopeItemName", null, 0, 1, SettingsAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(viewletItemDTOEClass, ViewletItemDTO.class,
				"ViewletItemDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		String[] names = { "name", "appliesTo", "description", "viewletDefId", "icon", "preview" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int i = 0; i < names.length; i++) {
			initEAttribute(attribute(viewletItemDTOEClass, i), ecorePackage.getEString(),
					names[i], i == VIEWLET_ITEM_DTO__VIEWLET_DEF_ID ? "" : null, 0, 1, ViewletItemDTO.class, //$NON-NLS-1$
					!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		}
		initEReference(reference(viewletItemDTOEClass, VIEWLET_ITEM_DTO__PREFERENCES), this.getPreferenceDTO(), null,
				"preferences", null, 0, -1, ViewletItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(viewletItemDTOEClass, VIEWLET_ITEM_DTO__TRIM), ecorePackage.getEInt(),
				"trim", null, 0, 1, ViewletItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(attribute(viewletItemDTOEClass, VIEWLET_ITEM_DTO__SHOW_BACKGROUND), ecorePackage.getEBoolean(),
				"showBackground", null, 0, 1, ViewletItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}

	/**
	 * Initializes the annotations for <b>teamModel</b>.
	 * @generated
	 */
	protected void createTeamModelAnnotations() {
		String source = "teamModel";
		addAnnotation
		  (this,
		   source,
		   new String[] {
			 "clientProject", "com.ibm.team.dashboard.common",
			 "clientSrcFolder", "dto"
		   });
		addAnnotation
		  (this,
		   1,
		   "teamPackage",
		   new String[] {
			 "clientBasePackage", "com.ibm.team.dashboard.common.internal",
			 "version", "0.1"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 * @generated
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation
		  (this,
		   source,
		   new String[] {
			 "clientBasePackage", "com.ibm.team.dashboard.common.internal",
			 "version", "0.1"
		   });
		addAnnotation
		  (this,
		   1,
		   "teamPackage",
		   new String[] {
			 "clientBasePackage", "com.ibm.team.dashboard.common.internal",
			 "version", "0.1"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 * @generated
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation
		  (this,
		   1,
		   "teamPackage",
		   new String[] {
			 "clientBasePackage", "com.ibm.team.dashboard.common.internal",
			 "version", "0.1"
		   });
		addAnnotation
		  (dashboardExtensionDataFacadeEClass,
		   source,
		   new String[] {
			 "facadeForClass", "DashboardExtensionData"
		   });
	}

}
