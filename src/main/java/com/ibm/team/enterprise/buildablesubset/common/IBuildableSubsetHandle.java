/*
 * Accessors for a buildable subset's label, build definition, owner, workspace, visibility and
 * origin, plus two validity checks and a JSON export.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;

public interface IBuildableSubsetHandle {
	
	public String getLabel();
	public UUID getBuildDefinitionId();
	public UUID getOwnerId();
	/**
	 * Visibility is the enum nested in IBuildableSubset.
	 */
	public IBuildableSubset.Visibility getVisibility();
	public void setLabel(String label);
	public void setBuildDefinitionId(UUID id);
	public void setOwnerId(UUID id);
	public void setVisibility(IBuildableSubset.Visibility v);
	public boolean isValid();
	public boolean isValidOldModel();
	public UUID getWorkSpaceId();
	public void setWorkSpaceId(UUID id);
	/**
	 * Origin is typed as Object, so callers must cast whatever was set.
	 */
	public Object getOrigin();
	public void setOrigin(Object origin);
	
	public JSONObject toJSON();


}
