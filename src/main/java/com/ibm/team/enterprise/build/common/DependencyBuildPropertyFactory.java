package com.ibm.team.enterprise.build.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Maps task configuration property IDs to their "team.enterprise" names, but only when
 * IBuildUtility reports a dependency build. Otherwise IDs pass through as given.
 */
public class DependencyBuildPropertyFactory {
	
	public static DependencyBuildPropertyFactory instance;
	
	private Map<String, String> enterpriseConfigurationPropertyMap;
	
	/** 
	 * Creates the factory if necessary and returns it
	 * 
	 * @return the singleton instance of the factory
	 */
	public static DependencyBuildPropertyFactory getInstance() {
		if (instance == null) {
			instance = new DependencyBuildPropertyFactory();
		}
		return instance;
	}
	
	private DependencyBuildPropertyFactory() {
		initEnterpriseConfigurationPropertyMap();
	}
	
	/**
	 * Only these three "teamz" IDs are translated. Any other ID is returned unchanged, even in a
	 * dependency build.
	 */
	private void initEnterpriseConfigurationPropertyMap() {
		enterpriseConfigurationPropertyMap = new HashMap<String, String>();
		enterpriseConfigurationPropertyMap.put("teamz.scm.workspaceUUID", "team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$ //$NON-NLS-2$
		enterpriseConfigurationPropertyMap.put("teamz.build.dependency.previewBuild", "team.enterprise.build.dependency.previewBuild"); //$NON-NLS-1$ //$NON-NLS-2$
		enterpriseConfigurationPropertyMap.put("teamz.build.dependency.promotionBuild", "team.enterprise.build.dependency.promotionBuild"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
    /**
     * Get the property value out of the build definition
     * @param propertyId task configuration id
     * @param definition The <code>IBuildDefinition</code>
     * @return The property value, <code>null</code> if there was no property in the definition
     */
    public String getBuildPropertyValue(String propertyId, IBuildDefinition definition) {
    	String newPropertyId = resolvePropertyId(propertyId, definition);
    	// When the definition has no property under the resolved ID, the result is null.
    	IBuildProperty property = definition.getProperty(newPropertyId);
		return property != null ? property.getValue() : null;
    }

    /**
     * Get the property value out of the build properties map
     * @param propertyId task configuration id
     * @param properties The properties map
     * @return The property value, <code>null</code> if there was no property in the map
     */
    public String getBuildPropertyValue(String propertyId, Map<String, String> properties) {
    	String newPropertyId = resolvePropertyId(propertyId, properties);
        return properties.get(newPropertyId);
    }
    
    /**
     * Get the property value out of the build properties
     * @param propertyId task configuration id
     * @param properties The build properties
     * @return The property value, <code>null</code> if there was no property in the map
     */
    public String getBuildPropertyValue(String propertyId, Properties properties) {
    	String newPropertyId = resolvePropertyId(propertyId, properties);
        // Properties.get returns Object, so a non-String value stored under this key throws
        // ClassCastException here.
        return (String)properties.get(newPropertyId);
    }
    
    /**
     * Resolve the property ID based on the build properties contained in the map
     * @param propertyId task configuration id
     * @param properties The properties map
     * @return the resolved property ID
     */
    public String resolvePropertyId(String propertyId, Map<String, String> properties) {
    	// The dependency-build check uses the same source that the value is later read from.
    	// Mixing sources could resolve an ID that the other source does not hold.
    	if (IBuildUtility.isDependencyBuild(properties)) {
    		return getPropertyId(propertyId, enterpriseConfigurationPropertyMap);
    	} else {
    		return propertyId;
    	}
    }

    /**
     * Resolve the property ID based on the build properties 
     * @param propertyId task configuration id
     * @param properties The build properties
     * @return the resolved property ID
     */
    public String resolvePropertyId(String propertyId, Properties properties) {
    	if (IBuildUtility.isDependencyBuild(properties)) {
    		return getPropertyId(propertyId, enterpriseConfigurationPropertyMap);
    	} else {
    		return propertyId;
    	}
    }
  
    /**
     * Resolve the property ID based on the build properties contained in the build definition
     * @param propertyId task configuration id
     * @param definition The <code>IBuildDefinition</code>
     * @return the resolved property ID
     */
    public String resolvePropertyId(String propertyId, IBuildDefinition definition) {
    	if (IBuildUtility.isDependencyBuild(definition)) {
    		return getPropertyId(propertyId, enterpriseConfigurationPropertyMap);
    	} else {
    		return propertyId;
    	}
    }
    
    /**
     * Falls back to the given ID when the map is null or has no entry for it, so a resolved ID is
     * null only if the input was. For example, "teamz.scm.workspaceUUID" becomes
     * "team.enterprise.scm.workspaceUUID", while "foo" stays "foo".
     */
    private String getPropertyId(String propertyId, Map<String, String> propertyMap) {
    	String id = propertyId;
    	if (propertyMap != null) {
    		id = propertyMap.get(propertyId);
    		if (id == null) {
    			id = propertyId;
    		}
    	}
    	return id;
    }
    
}
