package com.ibm.team.enterprise.promotion.common.build;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionBuildUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Callers always use z/OS property ids. For an IBM i build each id is swapped for its IBM i
 * counterpart when a map has one; otherwise it passes unchanged. For a z/OS build an id is never
 * changed.
 */
public class PromotionBuildPropertyFactory {
    /**
     * Null until the first getInstance call assigns it.
     */
    static public PromotionBuildPropertyFactory instance;

    private Map<String, String> ibmiConfigurationPropertyMap;
    private Map<String, String> ibmiBuildDefinitionPropertyMap;

    /**
     * Constructor.
     * 
     * Sets up the maps from z/OS promotion property ids to IBM i promotion property ids.
     */
    private PromotionBuildPropertyFactory() {
        // Both maps must be filled before any resolvePropertyId call reads them. The private
        // constructor makes getInstance the only way in.
        initIBMiConfigurationPropertyMap();
        initBuildDefinitionPropertyMap();
    }

    /**
     * Read only by the element id overload, and only when the element id is the IBM i one. Holds
     * the eight Ant settings. Other z/OS configuration ids fall through unchanged.
     */
    private void initIBMiConfigurationPropertyMap() {
        ibmiConfigurationPropertyMap = new HashMap<String, String>();
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_BUILD_FILE,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_BUILD_FILE);
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_BUILD_TARGETS,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_BUILD_TARGETS);
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_ANTHOME,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_ANTHOME);
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_ANTARGS,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_ANTARGS);
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_WORKINGDIR,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_WORKINGDIR);
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_PROPFILE,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_PROPFILE);
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_JAVAARGS,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_JAVAARGS);
        ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_JAVAHOME,
                IIBMiPromotionBuildConfigurationElement.PROPERTY_JAVAHOME);
    }

    /**
     * Read by the build definition, definition instance, Properties and Map overloads. Mapping
     * ELEMENT_ID here lets resolvePropertyId(IPromotionBuildConfigurationElement.ELEMENT_ID,
     * definition) return the IBM i element id.
     */
    private void initBuildDefinitionPropertyMap() {
        ibmiBuildDefinitionPropertyMap = new HashMap<String, String>();
        ibmiBuildDefinitionPropertyMap.put(IPromotionBuildConfigurationElement.ELEMENT_ID,
                IIBMiPromotionBuildConfigurationElement.ELEMENT_ID);
        ibmiBuildDefinitionPropertyMap.put(IZosGenericBuildProperties.PROPERTY_PREVIEW_BUILD,
                IIBMiGenericBuildProperties.PROPERTY_PREVIEW_BUILD);
    }

    public static PromotionBuildPropertyFactory getInstance() {

        if (instance == null) {
            instance = new PromotionBuildPropertyFactory();
        }

        return instance;
    }

    /**
     * Get the configuration property value using the specified property id, element id and build definition.
     * 
     * @param propertyId
     *            property id to get property value for
     * @param elementId
     *            configuration element id that contains the property id
     * @param buildDefinition
     *            build definition
     * @return property value
     */
    public String getConfigurationPropertyValue(String propertyId, String elementId, IBuildDefinition buildDefinition) {
        // Only the property id is resolved; elementId is used as given. The Ant ids are swapped
        // only when the caller already passes the IBM i element id. With the z/OS element id, the
        // z/OS property id is looked up. The default is null.
        return buildDefinition.getConfigurationPropertyValue(elementId, resolvePropertyId(propertyId, elementId), null);
    }

    /**
     * Get the configuration property value using the specified property id, element id and build definition instance.
     * 
     * @param propertyId
     *            property id to get property value for
     * @param elementId
     *            configuration element id that contains the property id
     * @param buildDefinitionInstance
     *            build definition instance
     * @return property value
     */
    public String getConfigurationPropertyValue(String propertyId, String elementId,
            IBuildDefinitionInstance buildDefinitionInstance) {
        String value = null;
        // Returns null when the element or the property is absent. There is no default value here.
        IBuildConfigurationElement configurationElement = buildDefinitionInstance.getConfigurationElement(elementId);
        if (configurationElement != null) {
            IConfigurationProperty configurationProperty = configurationElement
                    .getConfigurationProperty(resolvePropertyId(propertyId, elementId));
            if (configurationProperty != null) {
                value = configurationProperty.getValue();
            }
        }
        return value;
    }

    /**
     * Set the configuration property value.
     * 
     * @param propertyId
     *            property id to set property value for
     * @param propertyValue
     *            property value to set
     * @param elementId
     *            configuration element id that contains the property id
     * @param buildDefinition
     *            build definition
     */
    public void setConfigurationPropertyValue(String propertyId, String propertyValue, String elementId,
            IBuildDefinition buildDefinition) {
        // Follows the same rule as the getters. The property id is mapped only when elementId is
        // the IBM i element id, so reads and writes through this factory use the same id.
        buildDefinition.setConfigurationProperty(elementId, resolvePropertyId(propertyId, elementId), propertyValue);
    }

    /**
     * Get build property value.
     * 
     * @param propertyId
     *            property id to get property value for
     * @param buildDefinition
     *            build definition
     * @return property value
     */
    public String getBuildPropertyValue(String propertyId, IBuildDefinition buildDefinition) {
        return getBuildPropertyValue(propertyId, buildDefinition, null);
    }

    /**
     * Get the build property value for specified property id and build definition.
     * 
     * @param propertyId
     *            property id to get property value for
     * @param buildDefinition
     *            build definition
     * @param defValue
     *            default value
     * @return property value
     */
    public String getBuildPropertyValue(String propertyId, IBuildDefinition buildDefinition, String defValue) {
        // The platform comes from the definition through PromotionBuildUtil. Only the definition
        // map applies here, so Ant configuration ids are not changed.
        return buildDefinition.getPropertyValue(resolvePropertyId(propertyId, buildDefinition), defValue);
    }

    /**
     * Get the build property for specified property id and build definition.
     * 
     * @param propertyId
     *            property id to get property for
     * @param buildDefinition
     *            build definition
     * @return IBuildProperty
     */
    public IBuildProperty getBuildProperty(String propertyId, IBuildDefinition buildDefinition) {
        return buildDefinition.getProperty(resolvePropertyId(propertyId, buildDefinition));
    }

    /**
     * Set the build property.
     * 
     * @param propertyId
     *            property id to set property value for
     * @param propertyValue
     *            property value to set
     * @param buildDefinition
     *            build definition
     */
    public void setBuildProperty(String propertyId, String propertyValue, IBuildDefinition buildDefinition) {
        buildDefinition.setProperty(resolvePropertyId(propertyId, buildDefinition), propertyValue);
    }

    /**
     * Get a build property value.
     * 
     * @param propertyId
     *            property id to get property value for
     * @param buildProperties
     *            build properties map
     * @return build property value
     */
    public String getBuildPropertyValue(String propertyId, Properties buildProperties) {
        // A missing key gives null. A non-String value under the resolved key fails the cast with
        // ClassCastException.
        return (String) buildProperties.get(resolvePropertyId(propertyId, buildProperties));
    }

    /**
     * Get a build property value.
     * 
     * @param propertyId
     *            property id to get property value for
     * @param buildProperties
     *            build properties map
     * @return build property value
     */
    public String getBuildPropertyValue(String propertyId, Map<String, String> buildProperties) {
        return (String) buildProperties.get(resolvePropertyId(propertyId, buildProperties));
    }

    /**
     * Return the updated promotion build property id for a given build definition.
     * 
     * @param propertyId
     *            original property id
     * @param buildDefinition
     *            build definition
     * @return updated property id
     */
    public String resolvePropertyId(String propertyId, IBuildDefinition buildDefinition) {
        // For example, for an IBM i definition "teamz.build.dependency.previewBuild" becomes
        // "team.enterprise.build.dependency.previewBuild". For a z/OS definition it is returned
        // unchanged.
        boolean isIBMiPromotion = PromotionBuildUtil.isIBMiPromotionBuild(buildDefinition);
        return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
    }

    /**
     * Return the updated promotion build configration property id for a given build definition instance.
     * 
     * @param propertyId
     *            original property id
     * @param buildDefinitionInstance
     *            build definition instance
     * @return updated property id
     */
    public String resolvePropertyId(String propertyId, IBuildDefinitionInstance buildDefinitionInstance) {
        boolean isIBMiPromotion = PromotionBuildUtil.isIBMiPromotionBuild(buildDefinitionInstance);
        // This overload also uses the definition map, not the configuration map, so the Ant ids
        // are never swapped here.
        return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
    }

    /**
     * Return the updated promotion build property id for a configuration element.
     * 
     * @param propertyId
     *            original property id
     * @param elementId
     *            configuration element id
     * @return updated property id
     */
    private String resolvePropertyId(String propertyId, String elementId) {
        // The constant is on the left, so a null elementId counts as z/OS.
        boolean isIBMiPromotion = IIBMiPromotionBuildConfigurationElement.ELEMENT_ID.equals(elementId);
        return resolvePropertyId(propertyId, isIBMiPromotion, ibmiConfigurationPropertyMap);
    }

    /**
     * Return the updated promotion build property id for a properties map.
     * 
     * @param propertyId
     *            original property id
     * @param buildProperties
     *            properties map
     * @return updated property id
     */
    private String resolvePropertyId(String propertyId, Properties buildProperties) {
        // The platform is detected from the build template id. Without that key, or with any other
        // template, the build is treated as z/OS and ids pass unchanged.
        boolean isIBMiPromotion = "com.ibm.team.enterprise.promotion.ibmi" //$NON-NLS-1$
                .equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$
        return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
    }

    /**
     * Return the updated promotion build property id for a properties map.
     * 
     * @param propertyId
     *            original property id
     * @param buildProperties
     *            properties map
     * @return updated property id
     */
    private String resolvePropertyId(String propertyId, Map<String, String> buildProperties) {
        boolean isIBMiPromotion = "com.ibm.team.enterprise.promotion.ibmi" //$NON-NLS-1$
                .equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$
        return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
    }

    /**
     * Return updated promotion build property id based on the promotion type.
     * 
     * @param propertyId
     *            original property id
     * @param isIBMiPromotion
     *            whether it is IBM i promotion or z/OS promotion
     * @param propertyMap
     *            map from property id to new property id
     * @return updated promotion property id
     */
    private String resolvePropertyId(String propertyId, boolean isIBMiPromotion, Map<String, String> propertyMap) {
        // For example, with the configuration map and IBM i, "teamz.build.ant.buildFile" gives
        // "team.enterprise.promotion.ant.buildFile", while "team.promotion.zos.script" has no
        // entry and is returned as is. A null propertyId gives null.
        String newPropertyId;
        if (isIBMiPromotion) {
            newPropertyId = propertyMap.get(propertyId);
            if (newPropertyId == null) {
                newPropertyId = propertyId;
            }
        } else {
            newPropertyId = propertyId;
        }
        return newPropertyId;
    }

}
