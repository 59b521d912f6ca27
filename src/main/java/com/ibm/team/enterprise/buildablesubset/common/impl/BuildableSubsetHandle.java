package com.ibm.team.enterprise.buildablesubset.common.impl;

import java.util.List;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.util.Constants;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;

/**
 * Basic subset handle implementation
 */
public class BuildableSubsetHandle implements IBuildableSubsetHandle, Constants {
	private String label;
	private UUID buildDefinitionId;
	private UUID ownerId;
	/**
	 * Defaults to PUBLIC, so a handle built without a visibility keeps it, and isValid then
	 * accepts it without an owner.
	 */
	private IBuildableSubset.Visibility visibility = IBuildableSubset.Visibility.PUBLIC;
	private UUID workSpaceId;
	private Object origin;
	/**
	 * Create a subset handle from an SPARQL result set row
	 * @param selectResult SPARQL result set row (select * from)
	 * attributes:
	 * 		label, ownerId, buildDefinitionUUID, visibility, workspaceUUID
	 */
	public BuildableSubsetHandle(SelectResult selectResult){
		List<Binding> result = selectResult.getBindings();
		// Unknown binding names are ignored. An owner, build definition or workspace value that is
		// null, empty or not a valid UUID leaves its field null rather than failing. Visibility
		// goes through Enum.valueOf, which throws on an unknown name.
		for (Binding b : result){
			if (b.getName().equals("label")){ //$NON-NLS-1$
				this.label= b.getValue();
			}else if (b.getName().equals("ownerId") && isValidUUID(b.getValue())){ //$NON-NLS-1$
					this.ownerId = UUID.valueOf(b.getValue());
			}else if (b.getName().equals("buildDefinitionUUID") && isValidUUID(b.getValue())){ //$NON-NLS-1$
					this.buildDefinitionId = UUID.valueOf(b.getValue());	
			}else if (b.getName().equals("visibility")){ //$NON-NLS-1$
				this.visibility=IBuildableSubset.Visibility.valueOf(b.getValue());
			}else if (b.getName().equals("workspaceUUID") && isValidUUID(b.getValue())){ //$NON-NLS-1$
					this.workSpaceId= UUID.valueOf(b.getValue());
			}			
		}
	}
	/**
	 * Create subset handle from a JSON Object
	 * @param obj a valid json object with attributes:
	 * 		label, ownerId, buildDefinitionUUID, visibility
	 */
	public BuildableSubsetHandle(JSONObject obj){
		// Unlike the SPARQL constructor, these UUID strings are not pre-checked, so a malformed
		// value makes UUID.valueOf throw here. The workspace is not read, and a missing key leaves
		// its field at its default.
		String l = (String)obj.get("label"); //$NON-NLS-1$
		if (l!=null){
			this.label=l;
		}
		
		l = (String)obj.get("ownerId"); //$NON-NLS-1$
		if (l!=null){
			this.ownerId = UUID.valueOf(l);
		}
		
		l = (String)obj.get("buildDefinitionUUID"); //$NON-NLS-1$
		if (l!=null){
			this.buildDefinitionId = UUID.valueOf(l);
		}
		
		l = (String)obj.get("visibility"); //$NON-NLS-1$
		if (l!=null){
			this.visibility=IBuildableSubset.Visibility.valueOf(l);
		}					
	}
	
	public BuildableSubsetHandle(String label, String buildDefinitionUUID, String ownerId, IBuildableSubset.Visibility visibility){
		this.label = label;	
		// The build definition is always parsed, while owner and visibility are optional and keep
		// their defaults when null.
		this.buildDefinitionId = UUID.valueOf(buildDefinitionUUID);
		if (ownerId != null)
			this.ownerId = UUID.valueOf(ownerId);
		if (visibility != null)
			this.visibility = visibility;
	}
	
	public BuildableSubsetHandle(String label, UUID buildDefinitionUUID, Object origin){
		this.label = label;		
		this.buildDefinitionId = buildDefinitionUUID;	
		this.origin = origin;
	}

	/**
	 * Serialize label, build definition UUID, owner and visibility
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("label", this.label); //$NON-NLS-1$
		// ownerId and buildDefinitionId must be set before calling this. The workspace and origin
		// are not written, so the JSON constructor cannot restore them.
		json.put("ownerId", this.ownerId.getUuidValue()); //$NON-NLS-1$
		json.put("buildDefinitionUUID", this.buildDefinitionId.getUuidValue()); //$NON-NLS-1$
		json.put("visibility", this.visibility.name()); //$NON-NLS-1$
		return json;
	}


	@Override
	public boolean isValid() {
		// Label and build definition are required. The owner may be missing only when visibility
		// is PUBLIC.
		if (this.label==null || this.buildDefinitionId==null)
			return false;
		if (this.visibility.equals(IBuildableSubset.Visibility.PUBLIC) && this.ownerId == null){
			return true;
		}
		return this.ownerId != null;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public UUID getBuildDefinitionId() {
		return this.buildDefinitionId;
	}

	@Override
	public IBuildableSubset.Visibility getVisibility() {
		return this.visibility;
	}

	@Override
	public UUID getOwnerId() {
		return this.ownerId;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;		
	}

	@Override
	public void setBuildDefinitionId(UUID id) {
		this.buildDefinitionId=id;
		
	}

	@Override
	public void setOwnerId(UUID id) {
		this.ownerId=id;
		
	}

	@Override
	public void setVisibility(IBuildableSubset.Visibility visibility) {
		this.visibility=visibility;
		
	}
	@Override
	public UUID getWorkSpaceId(){
		return workSpaceId;
	}
	@Override
	public void setWorkSpaceId(UUID id){
		this.workSpaceId = id;
	}
	
	@Override
	public boolean isValidOldModel() {
		// The old model is identified by label and workspace alone. A handle that also has an
		// owner or a build definition does not count as one.
		if (this.label==null || this.workSpaceId==null)
			return false;
		if (this.ownerId!=null || this.buildDefinitionId!=null)
			return false;
		
		return true;
	}
	
	/**
	 * Reports a null, empty or unparseable value as false instead of letting UUID.valueOf throw.
	 */
	protected boolean isValidUUID(String value)
	{
		try
		{
			if (value == null || value.equals("")) return false; //$NON-NLS-1$
			UUID.valueOf(value);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}	
	

	
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal handles hash alike. Owner, visibility and
		// origin are ignored. With all three fields null the hash is 31.
		final int PRIME = 31;
		int hash = 0;
		hash +=PRIME + (this.label==null ? 0:label.hashCode())+
				(this.buildDefinitionId==null ? 0:buildDefinitionId.hashCode())+
				(this.workSpaceId==null ? 0:workSpaceId.hashCode());
		return hash;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof BuildableSubsetHandle) {
			BuildableSubsetHandle other = (BuildableSubsetHandle) obj;
			if (equals(this.label, other.label) && 
				equals(this.buildDefinitionId, other.buildDefinitionId) &&
				equals(this.workSpaceId, other.workSpaceId))
			{
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	/**
	 * Null-safe comparison where two nulls count as equal.
	 */
	private boolean equals(Object a, Object b){
		if (a==null){
			if (b==null)
				return true;
			else
				return false;
		}else{
			return a.equals(b);
		}		
	}
	@Override
	public Object getOrigin() {
		return this.origin;
	}
	@Override
	public void setOrigin(Object origin) {
		this.origin = origin;		
	}

}
