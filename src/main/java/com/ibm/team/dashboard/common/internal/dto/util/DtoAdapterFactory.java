package com.ibm.team.dashboard.common.internal.dto.util;

import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardExtensionData;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.GadgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.GadgetViewDTO;
import com.ibm.team.dashboard.common.internal.dto.IWidgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.IWidgetModeDTO;
import com.ibm.team.dashboard.common.internal.dto.InitDataDTO;
import com.ibm.team.dashboard.common.internal.dto.ItemNameDTO;
import com.ibm.team.dashboard.common.internal.dto.LeftNavDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceListOptionDTO;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.SearchResultDTO;
import com.ibm.team.dashboard.common.internal.dto.SearchResultsDTO;
import com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletCategoryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletEntryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO;
import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>create</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.dashboard.common.internal.dto.DtoPackage
 * @generated
 */
public class DtoAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DtoPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DtoAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) return true;
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DtoSwitch modelSwitch =
		new DtoSwitch() {
			public Object caseContributorDTO(ContributorDTO object) {
				return createContributorDTOAdapter();
			}
			public Object caseDashboardBundleDTO(DashboardBundleDTO object) {
				return createDashboardBundleDTOAdapter();
			}
			public Object caseDashboardDefaultsDTO(DashboardDefaultsDTO object) {
				return createDashboardDefaultsDTOAdapter();
			}
			public Object caseDashboardDescriptorDTO(DashboardDescriptorDTO object) {
				return createDashboardDescriptorDTOAdapter();
			}
			public Object caseItemNameDTO(ItemNameDTO object) {
				return createItemNameDTOAdapter();
			}
			public Object caseLeftNavDTO(LeftNavDTO object) {
				return createLeftNavDTOAdapter();
			}
			public Object caseNamedTemplatesDTO(NamedTemplatesDTO object) {
				return createNamedTemplatesDTOAdapter();
			}
			public Object caseNamedTemplateDTO(NamedTemplateDTO object) {
				return createNamedTemplateDTOAdapter();
			}
			public Object casePermissionsDTO(PermissionsDTO object) {
				return createPermissionsDTOAdapter();
			}
			public Object casePreferenceDTO(PreferenceDTO object) {
				return createPreferenceDTOAdapter();
			}
			public Object casePreferenceDefinitionDTO(PreferenceDefinitionDTO object) {
				return createPreferenceDefinitionDTOAdapter();
			}
			public Object casePreferenceListOptionDTO(PreferenceListOptionDTO object) {
				return createPreferenceListOptionDTOAdapter();
			}
			public Object caseProcessAreaDTO(ProcessAreaDTO object) {
				return createProcessAreaDTOAdapter();
			}
			public Object caseResponseDTO(ResponseDTO object) {
				return createResponseDTOAdapter();
			}
			public Object caseSearchResultDTO(SearchResultDTO object) {
				return createSearchResultDTOAdapter();
			}
			public Object caseSearchResultsDTO(SearchResultsDTO object) {
				return createSearchResultsDTOAdapter();
			}
			public Object caseViewletCategoryDTO(ViewletCategoryDTO object) {
				return createViewletCategoryDTOAdapter();
			}
			public Object caseViewletDefinitionDTO(ViewletDefinitionDTO object) {
				return createViewletDefinitionDTOAdapter();
			}
			public Object caseViewletHierarchyDTO(ViewletHierarchyDTO object) {
				return createViewletHierarchyDTOAdapter();
			}
			public Object caseViewletEntryDTO(ViewletEntryDTO object) {
				return createViewletEntryDTOAdapter();
			}
			public Object caseDashboardExtensionData(DashboardExtensionData object) {
				return createDashboardExtensionDataAdapter();
			}
			public Object caseDashboardExtensionDataFacade(IDashboardExtensionData object) {
				return createDashboardExtensionDataFacadeAdapter();
			}
			public Object caseConfigurationElementEntry(Map.Entry object) {
				return createConfigurationElementEntryAdapter();
			}
			public Object caseConfigurationAttributeEntry(Map.Entry object) {
				return createConfigurationAttributeEntryAdapter();
			}
			public Object caseConfigurationElement(ConfigurationElement object) {
				return createConfigurationElementAdapter();
			}
			public Object caseSharedDashboardsDTO(SharedDashboardsDTO object) {
				return createSharedDashboardsDTOAdapter();
			}
			public Object caseGadgetDefinitionDTO(GadgetDefinitionDTO object) {
				return createGadgetDefinitionDTOAdapter();
			}
			public Object caseGadgetViewDTO(GadgetViewDTO object) {
				return createGadgetViewDTOAdapter();
			}
			public Object caseIWidgetDefinitionDTO(IWidgetDefinitionDTO object) {
				return createIWidgetDefinitionDTOAdapter();
			}
			public Object caseIWidgetModeDTO(IWidgetModeDTO object) {
				return createIWidgetModeDTOAdapter();
			}
			public Object caseInitDataDTO(InitDataDTO object) {
				return createInitDataDTOAdapter();
			}
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ContributorDTO <em>DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ContributorDTO
	 * @generated
	 */
	public Adapter createContributorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO <em>Bundle DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO
	 * @generated
	 */
	public Adapter createDashboardBundleDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO <em>Defaults DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO
	 * @generated
	 */
	public Adapter createDashboardDefaultsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO <em>Descriptor DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO
	 * @generated
	 */
	public Adapter createDashboardDescriptorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ItemNameDTO <em>Item Name DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ItemNameDTO
	 * @generated
	 */
	public Adapter createItemNameDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.LeftNavDTO <em>Left Nav DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.LeftNavDTO
	 * @generated
	 */
	public Adapter createLeftNavDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO <em>Templates DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO
	 * @generated
	 */
	public Adapter createNamedTemplatesDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO <em>Template DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO
	 * @generated
	 */
	public Adapter createNamedTemplateDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.PermissionsDTO <em>DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.PermissionsDTO
	 * @generated
	 */
	public Adapter createPermissionsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.PreferenceDTO <em>DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.PreferenceDTO
	 * @generated
	 */
	public Adapter createPreferenceDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.PreferenceDefinitionDTO <em>Definition DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.PreferenceDefinitionDTO
	 * @generated
	 */
	public Adapter createPreferenceDefinitionDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.PreferenceListOptionDTO <em>Option DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.PreferenceListOptionDTO
	 * @generated
	 */
	public Adapter createPreferenceListOptionDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO <em>Area DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO
	 * @generated
	 */
	public Adapter createProcessAreaDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ResponseDTO <em>Response DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ResponseDTO
	 * @generated
	 */
	public Adapter createResponseDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.SearchResultDTO <em>DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.SearchResultDTO
	 * @generated
	 */
	public Adapter createSearchResultDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.SearchResultsDTO <em>DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.SearchResultsDTO
	 * @generated
	 */
	public Adapter createSearchResultsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ViewletCategoryDTO <em>Category DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ViewletCategoryDTO
	 * @generated
	 */
	public Adapter createViewletCategoryDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO <em>Definition DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO
	 * @generated
	 */
	public Adapter createViewletDefinitionDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO <em>DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO
	 * @generated
	 */
	public Adapter createViewletHierarchyDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ViewletEntryDTO <em>Entry DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ViewletEntryDTO
	 * @generated
	 */
	public Adapter createViewletEntryDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.DashboardExtensionData <em>Extension Data</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.DashboardExtensionData
	 * @generated
	 */
	public Adapter createDashboardExtensionDataAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData <em>IDashboard Extension Data</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData
	 * @generated
	 */
	public Adapter createDashboardExtensionDataFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link java.util.Map.Entry <em>Configuration Element Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see java.util.Map.Entry
	 * @generated
	 */
	public Adapter createConfigurationElementEntryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link java.util.Map.Entry <em>Configuration Attribute Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see java.util.Map.Entry
	 * @generated
	 */
	public Adapter createConfigurationAttributeEntryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.ConfigurationElement <em>Configuration Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.ConfigurationElement
	 * @generated
	 */
	public Adapter createConfigurationElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO <em>DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO
	 * @generated
	 */
	public Adapter createSharedDashboardsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.GadgetDefinitionDTO <em>Definition DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.GadgetDefinitionDTO
	 * @generated
	 */
	public Adapter createGadgetDefinitionDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.GadgetViewDTO <em>View DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.GadgetViewDTO
	 * @generated
	 */
	public Adapter createGadgetViewDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.IWidgetDefinitionDTO <em>Definition DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.IWidgetDefinitionDTO
	 * @generated
	 */
	public Adapter createIWidgetDefinitionDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.IWidgetModeDTO <em>Mode DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.IWidgetModeDTO
	 * @generated
	 */
	public Adapter createIWidgetModeDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.dto.InitDataDTO <em>Init Data DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.dashboard.common.internal.dto.InitDataDTO
	 * @generated
	 */
	public Adapter createInitDataDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
