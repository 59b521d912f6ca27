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

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * This is the default implementation of a switch that EDispatches to the correct <code>caseXXX</code> method for
 * the different objects comprising a model.  This implementation returns <code>null</code> from each method, but
 * subclasses may override to perform any desired action in each case.
 * 
 * @see DtoPackage
 * @generated
 */
public class DtoSwitch {
    /**
     * The cached model package
     * @generated
     */
    protected static DtoPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * @generated
     */
    public DtoSwitch() {
        if (modelPackage == null) {
            modelPackage = DtoPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null value.
     * @param theEObject the target of the switch.
     * @return the result of interpreting the object as an instance of the model.
     * @generated
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

  /**
  * Calls <code>caseXXX</code> for each class of the model until one returns a non null value.
  * @param theEClass the <code>EClass</code> that determines which case method should be used.
  * @param theEObject the target of the switch.
  * @return the result of interpreting the object as an instance of the model.
  * @generated
  */
  protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else {
            List eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class that may serve as the target of the switch, until one returns a non null value.
     * @param classifierID specifies which <code>caseXXX</code> method should be invoked.
     * @param theEObject the target of the switch.
     * @return the result of processing the target object using the selected <code>caseXXX</code> method.
     * @generated
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            case 0: {
                ContributorDTO contributorDTO = (ContributorDTO)theEObject;
                Object result = caseContributorDTO(contributorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1: {
                DashboardBundleDTO dashboardBundleDTO = (DashboardBundleDTO)theEObject;
                Object result = caseDashboardBundleDTO(dashboardBundleDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                DashboardDefaultsDTO dashboardDefaultsDTO = (DashboardDefaultsDTO)theEObject;
                Object result = caseDashboardDefaultsDTO(dashboardDefaultsDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                DashboardDescriptorDTO dashboardDescriptorDTO = (DashboardDescriptorDTO)theEObject;
                Object result = caseDashboardDescriptorDTO(dashboardDescriptorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                ItemNameDTO itemNameDTO = (ItemNameDTO)theEObject;
                Object result = caseItemNameDTO(itemNameDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 5: {
                LeftNavDTO leftNavDTO = (LeftNavDTO)theEObject;
                Object result = caseLeftNavDTO(leftNavDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 6: {
                NamedTemplatesDTO namedTemplatesDTO = (NamedTemplatesDTO)theEObject;
                Object result = caseNamedTemplatesDTO(namedTemplatesDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 7: {
                NamedTemplateDTO namedTemplateDTO = (NamedTemplateDTO)theEObject;
                Object result = caseNamedTemplateDTO(namedTemplateDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 8: {
                PermissionsDTO permissionsDTO = (PermissionsDTO)theEObject;
                Object result = casePermissionsDTO(permissionsDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 9: {
                PreferenceDTO preferenceDTO = (PreferenceDTO)theEObject;
                Object result = casePreferenceDTO(preferenceDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 10: {
                PreferenceDefinitionDTO preferenceDefinitionDTO = (PreferenceDefinitionDTO)theEObject;
                Object result = casePreferenceDefinitionDTO(preferenceDefinitionDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 11: {
                PreferenceListOptionDTO preferenceListOptionDTO = (PreferenceListOptionDTO)theEObject;
                Object result = casePreferenceListOptionDTO(preferenceListOptionDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 12: {
                ProcessAreaDTO processAreaDTO = (ProcessAreaDTO)theEObject;
                Object result = caseProcessAreaDTO(processAreaDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 13: {
                ResponseDTO responseDTO = (ResponseDTO)theEObject;
                Object result = caseResponseDTO(responseDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 14: {
                SearchResultDTO searchResultDTO = (SearchResultDTO)theEObject;
                Object result = caseSearchResultDTO(searchResultDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 15: {
                SearchResultsDTO searchResultsDTO = (SearchResultsDTO)theEObject;
                Object result = caseSearchResultsDTO(searchResultsDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 16: {
                ViewletCategoryDTO viewletCategoryDTO = (ViewletCategoryDTO)theEObject;
                Object result = caseViewletCategoryDTO(viewletCategoryDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 17: {
                ViewletDefinitionDTO viewletDefinitionDTO = (ViewletDefinitionDTO)theEObject;
                Object result = caseViewletDefinitionDTO(viewletDefinitionDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 18: {
                ViewletHierarchyDTO viewletHierarchyDTO = (ViewletHierarchyDTO)theEObject;
                Object result = caseViewletHierarchyDTO(viewletHierarchyDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 19: {
                ViewletEntryDTO viewletEntryDTO = (ViewletEntryDTO)theEObject;
                Object result = caseViewletEntryDTO(viewletEntryDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 20: {
                DashboardExtensionData dashboardExtensionData = (DashboardExtensionData)theEObject;
                Object result = caseDashboardExtensionData(dashboardExtensionData);
                if (result == null) result = caseDashboardExtensionDataFacade(dashboardExtensionData);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 21: {
                IDashboardExtensionData dashboardExtensionDataFacade = (IDashboardExtensionData)theEObject;
                Object result = caseDashboardExtensionDataFacade(dashboardExtensionDataFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 22: {
                Map.Entry configurationElementEntry = (Map.Entry)theEObject;
                Object result = caseConfigurationElementEntry(configurationElementEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 23: {
                Map.Entry configurationAttributeEntry = (Map.Entry)theEObject;
                Object result = caseConfigurationAttributeEntry(configurationAttributeEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 24: {
                ConfigurationElement configurationElement = (ConfigurationElement)theEObject;
                Object result = caseConfigurationElement(configurationElement);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 25: {
                SharedDashboardsDTO sharedDashboardsDTO = (SharedDashboardsDTO)theEObject;
                Object result = caseSharedDashboardsDTO(sharedDashboardsDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 26: {
                GadgetDefinitionDTO gadgetDefinitionDTO = (GadgetDefinitionDTO)theEObject;
                Object result = caseGadgetDefinitionDTO(gadgetDefinitionDTO);
                if (result == null) result = caseViewletDefinitionDTO(gadgetDefinitionDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 27: {
                GadgetViewDTO gadgetViewDTO = (GadgetViewDTO)theEObject;
                Object result = caseGadgetViewDTO(gadgetViewDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 28: {
                IWidgetDefinitionDTO iWidgetDefinitionDTO = (IWidgetDefinitionDTO)theEObject;
                Object result = caseIWidgetDefinitionDTO(iWidgetDefinitionDTO);
                if (result == null) result = caseViewletDefinitionDTO(iWidgetDefinitionDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 29: {
                IWidgetModeDTO iWidgetModeDTO = (IWidgetModeDTO)theEObject;
                Object result = caseIWidgetModeDTO(iWidgetModeDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 30: {
                InitDataDTO initDataDTO = (InitDataDTO)theEObject;
                Object result = caseInitDataDTO(initDataDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }
    /**
     * Returns the result of interpretting the object as an instance of '<em>Contributor DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Contributor DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseContributorDTO(ContributorDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Dashboard Bundle DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Dashboard Bundle DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseDashboardBundleDTO(DashboardBundleDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Dashboard Defaults DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Dashboard Defaults DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseDashboardDefaultsDTO(DashboardDefaultsDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Dashboard Descriptor DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Dashboard Descriptor DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseDashboardDescriptorDTO(DashboardDescriptorDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>ItemName DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>ItemName DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseItemNameDTO(ItemNameDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>LeftNav DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>LeftNav DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseLeftNavDTO(LeftNavDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>NamedTemplates DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>NamedTemplates DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseNamedTemplatesDTO(NamedTemplatesDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>NamedTemplate DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>NamedTemplate DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseNamedTemplateDTO(NamedTemplateDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Permissions DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Permissions DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object casePermissionsDTO(PermissionsDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Preference DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Preference DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object casePreferenceDTO(PreferenceDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Preference Definition DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Preference Definition DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object casePreferenceDefinitionDTO(PreferenceDefinitionDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Preference List Option DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Preference List Option DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object casePreferenceListOptionDTO(PreferenceListOptionDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Process Area DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Process Area DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseProcessAreaDTO(ProcessAreaDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Response DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Response DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseResponseDTO(ResponseDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Search Result DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Search Result DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseSearchResultDTO(SearchResultDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Search Results DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Search Results DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseSearchResultsDTO(SearchResultsDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Viewlet Category DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Viewlet Category DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseViewletCategoryDTO(ViewletCategoryDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Viewlet Definition DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Viewlet Definition DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseViewletDefinitionDTO(ViewletDefinitionDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Viewlet Hierarchy DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Viewlet Hierarchy DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseViewletHierarchyDTO(ViewletHierarchyDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Viewlet Entry DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Viewlet Entry DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseViewletEntryDTO(ViewletEntryDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Dashboard Extension Data</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Dashboard Extension Data</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseDashboardExtensionData(DashboardExtensionData object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Dashboard Extension Data Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Dashboard Extension Data Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseDashboardExtensionDataFacade(IDashboardExtensionData object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Configuration Element Entry</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Configuration Element Entry</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseConfigurationElementEntry(Map.Entry object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Configuration Attribute Entry</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Configuration Attribute Entry</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseConfigurationAttributeEntry(Map.Entry object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Configuration Element</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Configuration Element</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseConfigurationElement(ConfigurationElement object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Shared Dashboards DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Shared Dashboards DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseSharedDashboardsDTO(SharedDashboardsDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Gadget Definition DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Gadget Definition DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseGadgetDefinitionDTO(GadgetDefinitionDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Gadget View DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Gadget View DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseGadgetViewDTO(GadgetViewDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Iwidget Definition DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Iwidget Definition DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseIWidgetDefinitionDTO(IWidgetDefinitionDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Iwidget Mode DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Iwidget Mode DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseIWidgetModeDTO(IWidgetModeDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Init Data DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Init Data DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseInitDataDTO(InitDataDTO object) {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object defaultCase(EObject object) {
        return null;
    }

} //DtoSwitch
