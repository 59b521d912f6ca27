/*
 * Builds the objects and enumeration values of the dashboard DTO model for the EMF runtime. init
 * returns the factory already registered for the model's namespace, or a new one when none is
 * found or the lookup fails. create reads the classifier ID of an EClass and hands off to one of
 * the typed create methods, each of which returns a new, empty implementation object.
 * createFromString and convertToString do the same kind of dispatch for the five enumeration data
 * types, turning text into an enumerator and back. The class adds no fields of its own, so calling
 * a typed method directly gives the same kind of object as going through create.
 */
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

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory
{
    /**
     * Creates the default factory implementation.
     */
    public static DtoFactory init()
    {
        // Looks up a shared factory first, so that every caller of init gets the instance the
        // registry holds when there is one, and creates a private instance only as a fallback.
        try
        {
            // The registry is keyed by the namespace string; the cast throws ClassCastException if
            // something other than a DtoFactory is registered under that key, and the catch below
            // turns that into the fallback path.
            DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.dashboard.common");
            // A null result means nothing is registered under the key yet, so control falls
            // through to building a new factory rather than returning null.
            if (theDtoFactory != null)
            {
                return theDtoFactory;
            }
        }
        catch (Exception exception)
        {
            // Failures are logged through the Ecore plugin and otherwise swallowed, so init never
            // throws; the caller still gets a working factory from the line below.
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached both when the registry had no entry and when the lookup threw; the new instance
        // is not added to the registry here, so two such calls give two distinct factories.
        return new DtoFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public DtoFactoryImpl()
    {
        // Nothing is set up here; getDtoPackage relies on the package that the EFactoryImpl
        // superclass holds, not on anything assigned in this constructor.
        super();
    }

    /**
     * Generic entry point used by EMF when it only knows the EClass: the classifier ID picks the
     * typed create method, and the result is cast to EObject so one return type covers all of
     * them. For example, an EClass whose classifier ID is 7 reaches createNamedTemplateDTO and
     * yields a new NamedTemplateDTOImpl, while ID 6 gives the plural NamedTemplatesDTO instead.
     */
    public EObject create(EClass eClass)
    {
        // The ID, not the name, drives the choice, so the numbers in these cases have to stay in
        // step with the IDs that DtoPackage gives its classes; renaming a class does not change
        // which branch runs.
        switch (eClass.getClassifierID())
        {
            // Literal IDs 0 through 30 are matched here, while the last four cases use DtoPackage
            // constants instead; both forms are compared against the same getClassifierID value.
            case 0:
                return (EObject)createContributorDTO();
            case 1:
                return (EObject)createDashboardBundleDTO();
            case 2:
                return (EObject)createDashboardDefaultsDTO();
            case 3:
                return (EObject)createDashboardDescriptorDTO();
            case 4:
                return (EObject)createItemNameDTO();
            case 5:
                return (EObject)createLeftNavDTO();
            case 6:
                return (EObject)createNamedTemplatesDTO();
            case 7:
                return (EObject)createNamedTemplateDTO();
            case 8:
                return (EObject)createPermissionsDTO();
            case 9:
                return (EObject)createPreferenceDTO();
            case 10:
                return (EObject)createPreferenceDefinitionDTO();
            case 11:
                return (EObject)createPreferenceListOptionDTO();
            case 12:
                return (EObject)createProcessAreaDTO();
            case 13:
                return (EObject)createResponseDTO();
            case 14:
                return (EObject)createSearchResultDTO();
            case 15:
                return (EObject)createSearchResultsDTO();
            case 16:
                return (EObject)createViewletCategoryDTO();
            case 17:
                return (EObject)createViewletDefinitionDTO();
            case 18:
                return (EObject)createViewletHierarchyDTO();
            case 19:
                return (EObject)createViewletEntryDTO();
            case 20:
                return (EObject)createDashboardExtensionData();
            // The two entry types are created as Map.Entry objects and cast to EObject on return,
            // so create depends on their implementation classes also being EObjects; a class that
            // were only a Map.Entry would fail here with ClassCastException.
            case 22:
                return (EObject)createConfigurationElementEntry();
            case 23:
                return (EObject)createConfigurationAttributeEntry();
            case 24:
                return (EObject)createConfigurationElement();
            case 25:
                return (EObject)createSharedDashboardsDTO();
            case 26:
                return (EObject)createGadgetDefinitionDTO();
            case 27:
                return (EObject)createGadgetViewDTO();
            case 28:
                return (EObject)createIWidgetDefinitionDTO();
            case 29:
                return (EObject)createIWidgetModeDTO();
            case 30:
                return (EObject)createInitDataDTO();
            // These four cases take their IDs from DtoPackage constants, so the switch compiles
            // only while those constants are compile-time values that differ from every other case
            // label.
            case DtoPackage.MIGRATION_STATUS_DTO:
                return (EObject)createMigrationStatusDTO();
            case DtoPackage.WELCOME_INFO_DTO:
                return (EObject)createWelcomeInfoDTO();
            case DtoPackage.SETTINGS_AREA_DTO:
                return (EObject)createSettingsAreaDTO();
            case DtoPackage.VIEWLET_ITEM_DTO:
                return (EObject)createViewletItemDTO();
            // Any ID without a branch, including those of data types, ends here; the message names
            // the class so the caller can see which classifier was rejected.
            default:
                throw new IllegalArgumentException(
                        "The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Parses text into a value of one of the enumeration data types; the data type's classifier ID
     * chooses the matching parser, and an ID outside 31 to 35 is rejected with
     * IllegalArgumentException.
     */
    public Object createFromString(EDataType eDataType, String initialValue)
    {
        switch (eDataType.getClassifierID())
        {
            case 31:
                return createPreferenceTypeDTOFromString(eDataType, initialValue);
            case 32:
                return createScopeDTOFromString(eDataType, initialValue);
            case 33:
                return createStatusDTOFromString(eDataType, initialValue);
            case 34:
                return createTrimNameDTOFromString(eDataType, initialValue);
            case 35:
                return createViewletAudienceDTOFromString(eDataType, initialValue);
            default:
                throw new IllegalArgumentException(
                        "The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Reverse of createFromString, dispatching on the same five IDs; each converter returns null
     * for a null value and otherwise the value's toString result.
     */
    public String convertToString(EDataType eDataType, Object instanceValue)
    {
        switch (eDataType.getClassifierID())
        {
            case 31:
                return convertPreferenceTypeDTOToString(eDataType, instanceValue);
            case 32:
                return convertScopeDTOToString(eDataType, instanceValue);
            case 33:
                return convertStatusDTOToString(eDataType, instanceValue);
            case 34:
                return convertTrimNameDTOToString(eDataType, instanceValue);
            case 35:
                return convertViewletAudienceDTOToString(eDataType, instanceValue);
            default:
                throw new IllegalArgumentException(
                        "The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Each typed create method returns a new, empty implementation object on every call; no
     * instance is cached or shared, so callers own what they get and must fill in its fields
     * themselves.
     */
    public ContributorDTO createContributorDTO()
    {
        ContributorDTOImpl contributorDTO = new ContributorDTOImpl();
        return contributorDTO;
    }
    
    public DashboardBundleDTO createDashboardBundleDTO()
    {
        DashboardBundleDTOImpl dashboardBundleDTO = new DashboardBundleDTOImpl();
        return dashboardBundleDTO;
    }

    public DashboardDefaultsDTO createDashboardDefaultsDTO()
    {
        DashboardDefaultsDTOImpl dashboardDefaultsDTO = new DashboardDefaultsDTOImpl();
        return dashboardDefaultsDTO;
    }

    public DashboardDescriptorDTO createDashboardDescriptorDTO()
    {
        DashboardDescriptorDTOImpl dashboardDescriptorDTO = new DashboardDescriptorDTOImpl();
        return dashboardDescriptorDTO;
    }

    public ItemNameDTO createItemNameDTO()
    {
        ItemNameDTOImpl itemNameDTO = new ItemNameDTOImpl();
        return itemNameDTO;
    }

    public LeftNavDTO createLeftNavDTO()
    {
        LeftNavDTOImpl leftNavDTO = new LeftNavDTOImpl();
        return leftNavDTO;
    }

    public NamedTemplatesDTO createNamedTemplatesDTO()
    {
        NamedTemplatesDTOImpl namedTemplatesDTO = new NamedTemplatesDTOImpl();
        return namedTemplatesDTO;
    }

    public NamedTemplateDTO createNamedTemplateDTO()
    {
        NamedTemplateDTOImpl namedTemplateDTO = new NamedTemplateDTOImpl();
        return namedTemplateDTO;
    }

    public PermissionsDTO createPermissionsDTO()
    {
        PermissionsDTOImpl permissionsDTO = new PermissionsDTOImpl();
        return permissionsDTO;
    }

    public PreferenceDTO createPreferenceDTO()
    {
        PreferenceDTOImpl preferenceDTO = new PreferenceDTOImpl();
        return preferenceDTO;
    }

    public PreferenceDefinitionDTO createPreferenceDefinitionDTO()
    {
        PreferenceDefinitionDTOImpl preferenceDefinitionDTO = new PreferenceDefinitionDTOImpl();
        return preferenceDefinitionDTO;
    }

    public PreferenceListOptionDTO createPreferenceListOptionDTO()
    {
        PreferenceListOptionDTOImpl preferenceListOptionDTO = new PreferenceListOptionDTOImpl();
        return preferenceListOptionDTO;
    }

    public ProcessAreaDTO createProcessAreaDTO()
    {
        ProcessAreaDTOImpl processAreaDTO = new ProcessAreaDTOImpl();
        return processAreaDTO;
    }

    public ResponseDTO createResponseDTO()
    {
        ResponseDTOImpl responseDTO = new ResponseDTOImpl();
        return responseDTO;
    }

    public SearchResultDTO createSearchResultDTO()
    {
        SearchResultDTOImpl searchResultDTO = new SearchResultDTOImpl();
        return searchResultDTO;
    }

    public SearchResultsDTO createSearchResultsDTO()
    {
        SearchResultsDTOImpl searchResultsDTO = new SearchResultsDTOImpl();
        return searchResultsDTO;
    }

    public ViewletCategoryDTO createViewletCategoryDTO()
    {
        ViewletCategoryDTOImpl viewletCategoryDTO = new ViewletCategoryDTOImpl();
        return viewletCategoryDTO;
    }

    public ViewletDefinitionDTO createViewletDefinitionDTO()
    {
        ViewletDefinitionDTOImpl viewletDefinitionDTO = new ViewletDefinitionDTOImpl();
        return viewletDefinitionDTO;
    }

    public ViewletHierarchyDTO createViewletHierarchyDTO()
    {
        ViewletHierarchyDTOImpl viewletHierarchyDTO = new ViewletHierarchyDTOImpl();
        return viewletHierarchyDTO;
    }

    public ViewletEntryDTO createViewletEntryDTO()
    {
        ViewletEntryDTOImpl viewletEntryDTO = new ViewletEntryDTOImpl();
        return viewletEntryDTO;
    }

    public DashboardExtensionData createDashboardExtensionData()
    {
        DashboardExtensionDataImpl dashboardExtensionData = new DashboardExtensionDataImpl();
        return dashboardExtensionData;
    }

    /**
     * Returns the raw Map.Entry type, so callers get no generic key or value types and must cast
     * what they read from the entry.
     */
    public Map.Entry createConfigurationElementEntry()
    {
        ConfigurationElementEntryImpl configurationElementEntry = new ConfigurationElementEntryImpl();
        return configurationElementEntry;
    }

    public Map.Entry createConfigurationAttributeEntry()
    {
        ConfigurationAttributeEntryImpl configurationAttributeEntry = new ConfigurationAttributeEntryImpl();
        return configurationAttributeEntry;
    }

    public ConfigurationElement createConfigurationElement()
    {
        ConfigurationElementImpl configurationElement = new ConfigurationElementImpl();
        return configurationElement;
    }

    public SharedDashboardsDTO createSharedDashboardsDTO()
    {
        SharedDashboardsDTOImpl sharedDashboardsDTO = new SharedDashboardsDTOImpl();
        return sharedDashboardsDTO;
    }

    public GadgetDefinitionDTO createGadgetDefinitionDTO()
    {
        GadgetDefinitionDTOImpl gadgetDefinitionDTO = new GadgetDefinitionDTOImpl();
        return gadgetDefinitionDTO;
    }

    public GadgetViewDTO createGadgetViewDTO()
    {
        GadgetViewDTOImpl gadgetViewDTO = new GadgetViewDTOImpl();
        return gadgetViewDTO;
    }

    public IWidgetDefinitionDTO createIWidgetDefinitionDTO()
    {
        IWidgetDefinitionDTOImpl iWidgetDefinitionDTO = new IWidgetDefinitionDTOImpl();
        return iWidgetDefinitionDTO;
    }

    public IWidgetModeDTO createIWidgetModeDTO()
    {
        IWidgetModeDTOImpl iWidgetModeDTO = new IWidgetModeDTOImpl();
        return iWidgetModeDTO;
    }

    public InitDataDTO createInitDataDTO()
    {
        InitDataDTOImpl initDataDTO = new InitDataDTOImpl();
        return initDataDTO;
    }

    /**
     * Same pattern as the methods above, written without a local variable; the result is a new
     * object on every call.
     */
    public MigrationStatusDTO createMigrationStatusDTO()
    {
        return new MigrationStatusDTOImpl();
    }

    public WelcomeInfoDTO createWelcomeInfoDTO()
    {
        return new WelcomeInfoDTOImpl();
    }

    public SettingsAreaDTO createSettingsAreaDTO()
    {
        return new SettingsAreaDTOImpl();
    }

    public ViewletItemDTO createViewletItemDTO()
    {
        return new ViewletItemDTOImpl();
    }

    /**
     * Turns text into a PreferenceTypeDTO enumerator and throws instead of returning null, so a
     * caller never receives an unresolved value.
     */
    public PreferenceTypeDTO createPreferenceTypeDTOFromString(EDataType eDataType, String initialValue)
    {
        // The enumeration's own get lookup does the matching; a null result is the only signal of
        // an unknown string that this method checks for.
        PreferenceTypeDTO result = PreferenceTypeDTO.get(initialValue);
        // Rejects text the lookup does not recognise; the message quotes both the bad text and the
        // data type name, so a value of "x" for this type reports that 'x' is not a valid
        // enumerator of it.
        if (result == null)
            throw new IllegalArgumentException(
                    "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return result;
    }

    /**
     * The eDataType argument is not used; conversion depends only on the value itself.
     */
    public String convertPreferenceTypeDTOToString(EDataType eDataType, Object instanceValue)
    {
        // A null value maps to a null string rather than the text "null"; any other object is
        // converted through its own toString, with no check that it is a PreferenceTypeDTO.
        return instanceValue == null ? null : instanceValue.toString();
    }

    /**
     * Same check as for preference types: an unknown string raises IllegalArgumentException and
     * never yields null.
     */
    public ScopeDTO createScopeDTOFromString(EDataType eDataType, String initialValue)
    {
        ScopeDTO result = ScopeDTO.get(initialValue);
        if (result == null)
            throw new IllegalArgumentException(
                    "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return result;
    }

    public String convertScopeDTOToString(EDataType eDataType, Object instanceValue)
    {
        return instanceValue == null ? null : instanceValue.toString();
    }

    /**
     * Parses a StatusDTO enumerator; as with the other enumerations, null from get becomes an
     * exception naming the rejected text.
     */
    public StatusDTO createStatusDTOFromString(EDataType eDataType, String initialValue)
    {
        StatusDTO result = StatusDTO.get(initialValue);
        if (result == null)
            throw new IllegalArgumentException(
                    "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return result;
    }

    public String convertStatusDTOToString(EDataType eDataType, Object instanceValue)
    {
        return instanceValue == null ? null : instanceValue.toString();
    }

    /**
     * Parses a TrimNameDTO enumerator; null from the lookup is turned into
     * IllegalArgumentException rather than passed on to the caller.
     */
    public TrimNameDTO createTrimNameDTOFromString(EDataType eDataType, String initialValue)
    {
        TrimNameDTO result = TrimNameDTO.get(initialValue);
        if (result == null)
            throw new IllegalArgumentException(
                    "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return result;
    }

    public String convertTrimNameDTOToString(EDataType eDataType, Object instanceValue)
    {
        return instanceValue == null ? null : instanceValue.toString();
    }

    /**
     * Parses a ViewletAudienceDTO enumerator, failing with IllegalArgumentException on any string
     * the lookup does not accept.
     */
    public ViewletAudienceDTO createViewletAudienceDTOFromString(EDataType eDataType, String initialValue)
    {
        ViewletAudienceDTO result = ViewletAudienceDTO.get(initialValue);
        if (result == null)
            throw new IllegalArgumentException(
                    "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return result;
    }

    public String convertViewletAudienceDTOToString(EDataType eDataType, Object instanceValue)
    {
        return instanceValue == null ? null : instanceValue.toString();
    }

    /**
     * Returns the package this instance is attached to, as held by the EFactoryImpl superclass.
     */
    public DtoPackage getDtoPackage()
    {
        // The cast assumes that package is a DtoPackage; if the factory were attached to any other
        // package this would throw ClassCastException.
        return (DtoPackage)getEPackage();
    }

    /**
     * Static and independent of any factory instance: it always returns the DtoPackage singleton,
     * even for a factory created by the fallback in init.
     */
    public static DtoPackage getPackage()
    {
        return DtoPackage.eINSTANCE;
    }
}// DtoFactoryImpl
