package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.repository.common.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Old-model subset. The string constants are markers used when building the stored buildable
 * entity string returned by getStorageRepresentation.
 */
@Deprecated
public interface IBuildableSubset {
	
	/*
	 * This constant is used as a separator to differentiate between a
	 * component buildable resource and a file buildable resource.
	 */
	public static final String COMPONENT_ID = "_componentId=";
	/*
	 * This constant is used as a separator to differentiate between a
	 * component buildable resource and a file buildable resource.
	 */
	public static final String FILE_ITEM_ID = "_fileItemId=";
	
	/*
	 * This constant is used as a separator to differentiate between a
	 * scm path and other stored values.
	 */
	public static final String SCM_PATH = "_scmPath=";

	/*
	 * This constant is used as a separator to differentiate between a
	 * buildable and an entity that should always be built in the build
	 * subset.
	 */
	public static final String ALWAYS_BUILD = "_alwaysBuild=";

	/**
	 * Builds the string that is stored in buildable.getBuildableEntity()
	 * 
	 * @param scmPath
	 * @return String that is stored in buildable.getBuildableEntity()
	 */
	public String getStorageRepresentation(String scmPath);
	
	/**
	 * Builds the string that is stored in buildable.getBuildableEntity()
	 * 
	 * @param buildItemId
	 * @return String that is stored in buildable.getBuildableEntity()
	 */
	public String getNewStorageRepresentation(String buildItemId);
	
	/**
	 * Serializes the subset handle to JSON.
	 * 
	 * @return JSONObject representing the subset handle
	 */
	public JSONObject toHandleJSON();
	
	/**
	 * the slugs are defined when buildableSubset is stored in store.  
	 * @return
	 */
	public String getSlug();

	/**
	 * the slugs are defined when buildableSubset is stored in store.  
	 * @return
	 */
	public String getNewSlug();
	
	/**
	 * Stored subsets may lack an owner. The handle queries in BuildableSubsetQuery return such
	 * subsets only when they are public.
	 */
	public String getOwnerID();
	
	public void setOwnerID(String userID);
	
	public Visibility getVisibility();
	
	public void setVisibility(Visibility visibility);
	
	public void setBuildDefinitionUUID(String uuid);
	
	public String getBuildDefinitionUUID();
	
	public String getWorkspaceUUID();
	
	public void setWorkspaceUUID(String workspaceUUID);

	public String getLabel();
	
	public void setLabel(String label);
	
	public List<IBuildableFileDesc> getBuildableFileDescs();
	
	public void setBuildableFileDescs(List<IBuildableFileDesc> entityList);
	
	public String getDescription();
	
	public void setDescription(String description);
	
	public List<IBuildableSubsetCriteria> getCriteria();
	
	public Map<String, String> getProperties();
	
	/**
	 * toString() of these constants is written into queries as literals. Renaming a constant
	 * changes which stored subsets those queries match.
	 */
	public static enum Visibility {
		PUBLIC, PRIVATE
	};
	
}
