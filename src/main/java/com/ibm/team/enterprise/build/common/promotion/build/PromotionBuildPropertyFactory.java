/*
 * Translates promotion property ids named in the z/OS style into their IBM i names when the build
 * in hand is an IBM i promotion, then reads or writes the value through a build definition, a
 * definition instance, a Properties table or a String map. Each public accessor first calls a
 * resolvePropertyId overload that decides from its own context whether the build is IBM i. That
 * overload then delegates to the three-argument resolver, which looks the id up in one of two maps
 * and keeps the original id when no entry exists. Both maps are filled once, in the private
 * constructor, and the single instance is created lazily by getInstance.
 */
package com.ibm.team.enterprise.build.common.promotion.build;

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
 * PromotionBuildPropertyFactory is a singleton factory class for managing
 * differences in generic promotion attributes and values for the zOS and IBM System i operating systems
 */
public class PromotionBuildPropertyFactory {


	/** singleton shared instance */
	public static PromotionBuildPropertyFactory instance;

	/** property mapping from generic promotion to IBM System i promotion */
	private Map<String, String> ibmiConfigurationPropertyMap;
	/**
	 * Id map used when IBM i is judged from the whole definition or its properties. It holds only
	 * the element id and the preview-build property, so ant settings pass through these paths
	 * unchanged.
	 */
	private Map<String, String> ibmiBuildDefinitionPropertyMap;


	/** private constructor */
	private PromotionBuildPropertyFactory() {
		// Both maps must be filled before any resolve call, because the three-argument resolver
		// reads them without a null check.
		initIBMiConfigurationPropertyMap();
		initBuildDefinitionPropertyMap();
	}

	private void initIBMiConfigurationPropertyMap() {
		ibmiConfigurationPropertyMap = new HashMap<String, String>();
		// Keys are the z/OS names and values the IBM i names, e.g. "teamz.build.ant.buildFile"
		// becomes "team.enterprise.promotion.ant.buildFile". Ids absent here, such as
		// PROPERTY_ZOS_SCRIPT, stay as given.
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_BUILD_FILE, IIBMiPromotionBuildConfigurationElement.PROPERTY_BUILD_FILE);
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_BUILD_TARGETS, IIBMiPromotionBuildConfigurationElement.PROPERTY_BUILD_TARGETS);
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_ANTHOME, IIBMiPromotionBuildConfigurationElement.PROPERTY_ANTHOME);
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_ANTARGS, IIBMiPromotionBuildConfigurationElement.PROPERTY_ANTARGS);
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_WORKINGDIR, IIBMiPromotionBuildConfigurationElement.PROPERTY_WORKINGDIR);
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_PROPFILE, IIBMiPromotionBuildConfigurationElement.PROPERTY_PROPFILE);
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_JAVAARGS, IIBMiPromotionBuildConfigurationElement.PROPERTY_JAVAARGS);
		ibmiConfigurationPropertyMap.put(IPromotionBuildConfigurationElement.PROPERTY_JAVAHOME, IIBMiPromotionBuildConfigurationElement.PROPERTY_JAVAHOME);
	}

	private void initBuildDefinitionPropertyMap() {
		ibmiBuildDefinitionPropertyMap = new HashMap<String, String>();
		ibmiBuildDefinitionPropertyMap.put(IPromotionBuildConfigurationElement.ELEMENT_ID, IIBMiPromotionBuildConfigurationElement.ELEMENT_ID);
		// Maps "teamz.build.dependency.previewBuild" to
		// "team.enterprise.build.dependency.previewBuild".
		ibmiBuildDefinitionPropertyMap.put(IZosGenericBuildProperties.PROPERTY_PREVIEW_BUILD, IIBMiGenericBuildProperties.PROPERTY_PREVIEW_BUILD);
	}

	/** Gets the singleton instance via lazy init */
	public static PromotionBuildPropertyFactory getInstance() {
		// The first call builds the instance and its maps, and later calls return that same
		// object.
		if (instance == null) {
			instance = new PromotionBuildPropertyFactory();
		}

		return instance;
	}

	public String getConfigurationPropertyValue(String propertyId, String elementId, IBuildDefinition buildDefinition) {
		String newPropertyId;
		String value;

		// Here IBM i is judged by the element id alone, so a z/OS property name is translated only
		// when the caller passes the IBM i element id.
		newPropertyId = resolvePropertyId(propertyId, elementId);
		// The default is null, so an unset property yields null.
		value = buildDefinition.getConfigurationPropertyValue(elementId, newPropertyId, null);

		return value;
	}

	public String getConfigurationPropertyValue(String propertyId, String elementId, IBuildDefinitionInstance buildDefinitionInstance) {
		String newPropertyId, value = null;
		IBuildConfigurationElement element;
		IConfigurationProperty property;

		// A missing element yields null without resolving the id.
		element = buildDefinitionInstance.getConfigurationElement(elementId);
		if (element != null) {
			newPropertyId = resolvePropertyId(propertyId, elementId);
			property = element.getConfigurationProperty(newPropertyId);
			if (property != null) {
				value = property.getValue();
			}
		}

		return value;
	}

	public void setConfigurationPropertyValue(String propertyId, String propertyValue, String elementId,
			IBuildDefinition buildDefinition) {
		String newPropertyId;
		newPropertyId = resolvePropertyId(propertyId, elementId);
		// Only the property id is translated. The element id is stored exactly as passed.
		buildDefinition.setConfigurationProperty(elementId, newPropertyId, propertyValue);
	}

	public String getBuildPropertyValue(String propertyId, IBuildDefinition buildDefinition) {
		return getBuildPropertyValue(propertyId, buildDefinition, null);
	}

	public String getBuildPropertyValue(String propertyId, IBuildDefinition buildDefinition, String defaultValue) {
		String newPropertyId;
		String value;

		// Resolves against the definition-level map, so e.g. PROPERTY_BUILD_FILE reaches the
		// definition untranslated on this path.
		newPropertyId = resolvePropertyId(propertyId, buildDefinition);
		value = buildDefinition.getPropertyValue(newPropertyId, defaultValue);

		return value;
	}

	public IBuildProperty getBuildProperty(String propertyId, IBuildDefinition buildDefinition) {
		String newPropertyId;

		newPropertyId = resolvePropertyId(propertyId, buildDefinition);

		return buildDefinition.getProperty(newPropertyId);
	}

	public void setBuildProperty(String propertyId, String propertyValue, IBuildDefinition buildDefinition) {
		String newPropertyId;
		newPropertyId = resolvePropertyId(propertyId, buildDefinition);
		buildDefinition.setProperty(newPropertyId, propertyValue);
	}

	public String getBuildPropertyValue(String propertyId, Properties buildProperties) {
		String value;
		String newPropertyId;

		newPropertyId = resolvePropertyId(propertyId, buildProperties);
		// Properties.get reads only this table, ignoring any default Properties, and a non-String
		// value makes the cast throw ClassCastException.
		value = (String)buildProperties.get(newPropertyId);

		return value;
	}

	public String getBuildPropertyValue(String propertyId, Map<String, String> buildProperties) {
		String newPropertyId;

		newPropertyId = resolvePropertyId(propertyId, buildProperties);

		return buildProperties.get(newPropertyId);
	}

	public String resolvePropertyId(String propertyId, IBuildDefinition buildDefinition) {
		boolean isIBMiPromotion;

		// check if definition is an IBM i promotion
		isIBMiPromotion = PromotionBuildUtil.isIBMiPromotionBuild(buildDefinition);

		return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
	}

	public String resolvePropertyId(String propertyId, IBuildDefinitionInstance buildDefinitionInstance) {
		boolean isIBMiPromotion;

		// check if definition is an IBM i promotion
		isIBMiPromotion = PromotionBuildUtil.isIBMiPromotionBuild(buildDefinitionInstance);

		return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
	}


	private String resolvePropertyId(String propertyId, String elementId ) {
		boolean isIBMiPromotion;

		// Comparing on the constant means a null elementId gives false, leaving the id unchanged.
		isIBMiPromotion = IIBMiPromotionBuildConfigurationElement.ELEMENT_ID.equals(elementId);

		return resolvePropertyId(propertyId, isIBMiPromotion, ibmiConfigurationPropertyMap);
	}

	private String resolvePropertyId(String propertyId, Properties buildProperties) {
		boolean isIBMiPromotion;

		// The build template id marks an IBM i promotion. A missing key gives null, which is not
		// equal, so the build counts as z/OS.
		isIBMiPromotion = "com.ibm.team.enterprise.promotion.ibmi".equals(buildProperties.get("com.ibm.team.build.internal.template.id"));

		return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
	}

	private String resolvePropertyId(String propertyId, Map<String,String> buildProperties) {
		boolean isIBMiPromotion;

		isIBMiPromotion = "com.ibm.team.enterprise.promotion.ibmi".equals(buildProperties.get("com.ibm.team.build.internal.template.id"));

		return resolvePropertyId(propertyId, isIBMiPromotion, ibmiBuildDefinitionPropertyMap);
	}


	private String resolvePropertyId(String propertyId, boolean isIBMiPromotion, Map<String,String> propertyMap) {
		String newPropertyId;

		// For a non-IBM i build the map is never consulted.
		if (isIBMiPromotion) {
			newPropertyId = propertyMap.get(propertyId);

			// there may not be a mapping between zos and ibm i, therefore
			// if there is no mapping use the original propertyId
			if (newPropertyId == null) {
				// Falling back to the given id lets platform-neutral properties work unchanged,
				// e.g. PROPERTY_COMPONENT_LIST on an IBM i definition.
				newPropertyId = propertyId;
			}
		} else {
			// this is not an IBM i promotion, so use the property id 'as is'
			newPropertyId = propertyId;
		}

		return newPropertyId;
	}

}
