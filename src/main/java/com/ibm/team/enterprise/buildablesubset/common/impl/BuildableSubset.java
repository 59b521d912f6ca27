/*
 * A buildable subset's data lives here: its label, description, workspace and build definition
 * UUIDs, owner, visibility, file descriptors, criteria and properties, set through plain setters.
 * Two storage forms exist. The older one is RDF/XML built inline and addressed by the
 * workspace-based slug. The newer one is delegated to BuildableSubsetSerializer, and a small JSON
 * handle carries just the identifying fields. Equality and hashing use only the label, build
 * definition UUID and workspace UUID, so the other fields do not affect set or map membership.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetSerializer;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.buildablesubset.common.util.Constants;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildableSubset implements IBuildableSubset, Constants {

	private String fWorkspaceUUID = null;

	private String fBuildDefinitionUUID = null;

	private String fLabel = null;

	private String fDescription = null;
	
	private String fOwnerID = null;
	
	/**
	 * Starts as PUBLIC and must stay non-null, because toHandleJSON calls name() on it.
	 */
	private Visibility fVisibility = Visibility.PUBLIC;
	
	/**
	 * Stays null until setBuildableFileDescs is called; the setter stores the caller's list
	 * itself, and the getter hands back that same reference.
	 */
	private List<IBuildableFileDesc> fFileDescs;
	
	/**
	 * Final and created once; getCriteria returns this live list, so callers add criteria by
	 * changing it directly.
	 */
	private final List<IBuildableSubsetCriteria> fCriteria = new ArrayList<IBuildableSubsetCriteria>();
	
	/**
	 * Like the criteria list, callers fill this map through the reference that getProperties
	 * returns.
	 */
	private final Map<String, String> fProperties = new HashMap<String, String>();

    /**
     * The old slug is derived from the label and the workspace UUID; getStorageRepresentation uses
     * it as the last step of the resource address.
     */
    public String getSlug() {
        return BuildableSubsetUtil.getOldSlug(fLabel, fWorkspaceUUID);
    }
    
    /**
     * The newer slug uses the build definition UUID instead of the workspace UUID, so the two
     * slugs differ for the same subset.
     */
    public String getNewSlug() {
        return BuildableSubsetUtil.getSlug(fLabel, fBuildDefinitionUUID);
    }

	/**
	 * repositoryLocation must be non-null. A trailing slash is added only when missing, so "repo"
	 * and "repo/" both yield "repo/storage/teamz_buildablesubset/<slug>".
	 */
	public String getStorageRepresentation(String repositoryLocation) {
	    StringBuffer buf = new StringBuffer();
	    
		buf.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ns1=\"http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/\">\n");
		buf.append("  <rdf:Description rdf:about="); //$NON-NLS-1$
		buf.append("\"" 
		        + (repositoryLocation.endsWith("/")? repositoryLocation : repositoryLocation + "/") //$NON-NLS-1$ //$NON-NLS-2$
		        + "storage" + "/" + "teamz_buildablesubset" + "/" + getSlug() + "\">\n");
		// The label and the workspace UUID are written as they are, and a null value appears as
		// the text "null".
		buf.append("  <ns1:label>" + fLabel + "</ns1:" + "label" + ">\n");
		try {
			// The description is URL-encoded as UTF-8, so "a b" is stored as "a+b"; a null
			// description gives an empty element.
			buf.append("  <ns1:description>" + ((fDescription == null) ? "" : URLEncoder.encode(fDescription, "UTF-8")) + "</ns1:" + "description" + ">\n");
		} catch (UnsupportedEncodingException e) {
			buf.append("  <ns1:description>" + ((fDescription == null) ? "" : fDescription) + "</ns1:" + "description" + ">\n");
		}
		buf.append("  <ns1:workspaceUUID>" + fWorkspaceUUID + "</ns1:" + "workspaceUUID" + ">\n");
		if (fFileDescs != null) {
		    for (IBuildableFileDesc fileDesc : fFileDescs) {
		        // Each file descriptor is flattened into one text value of key=value pairs, each
		        // key prefixed by an underscore.
		        buf.append("  <ns1:fileDesc>_componentId=" + fileDesc.getComponentId()+"_fileItemId="+fileDesc.getFileItemId());
		        // The scmPath pair is appended only when the path is non-null and non-empty, so
		        // older descriptors carry just the two IDs.
		        if (fileDesc.getScmPath() != null && !fileDesc.getScmPath().equals("")) {
		        	buf.append("_scmPath="+fileDesc.getScmPath());
		        }
		        buf.append("</ns1:fileDesc>\n");
		    }
		}
		buf.append("  </rdf:Description>\n");
		buf.append(" </rdf:RDF>");
		
		return buf.toString();
	}
	
    public String getNewStorageRepresentation(String repositoryLocation) {
        return BuildableSubsetSerializer.serializeSubset(this, repositoryLocation, true, true);
    }
    
    /**
     * Only identifying fields go into the handle, and visibility is stored as its enum constant
     * name, such as "PUBLIC".
     */
    public JSONObject toHandleJSON() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("label", fLabel);
        jsonObject.put("ownerId", fOwnerID);
        jsonObject.put("buildDefinitionUUID", fBuildDefinitionUUID);
        jsonObject.put("visibility", fVisibility.name());
        return jsonObject;
    }

	/**
	 * Return the label of the subset
	 * @return the label of the subset
	 */
	public String getLabel() {
		return fLabel;
	}

	/**
	 * Return the UUID of the workspace backing the subset
	 * @return the UUID of the workspace backing the subset
	 */
	public String getWorkspaceUUID() {
		return fWorkspaceUUID;
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset#getOwnerID()
	 */
	public String getOwnerID() {
	    return fOwnerID;
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset#setOwnerID(java.lang.String)
	 */
	public void setOwnerID(String ownerID) {
	    fOwnerID = ownerID;
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset#setVisibility(com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset.Visibility)
	 */
	public void setVisibility(Visibility visibility) {
	    fVisibility = visibility;
	}
	
	/** (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset#getVisibility()
	 */
	public Visibility getVisibility() {
	    return fVisibility;
	}

	/**
	 * Return the UUID of the BuildableSubset build definition
	 * @return the UUID of the BuildableSubset build definition
	 */
	public String getBuildDefinitionUUID() {
		return fBuildDefinitionUUID;
	}

	/**
	 * Set the label 
	 * @param label the value of the label 
	 */
	public void setLabel(String label) {
		fLabel = label;
	}
	
	/**
	 * Set the workspace UUID
	 * @param workspaceUUID the value of the workspace UUID
	 */
	public void setWorkspaceUUID(String workspaceUUID) {
		fWorkspaceUUID = workspaceUUID;
	}
	
	/**
	 * Sets the buildDefinitionUUID
	 * @param buildDefinitionUUID value to set
	 */
	public void setBuildDefinitionUUID(String buildDefinitionUUID) {
		fBuildDefinitionUUID = buildDefinitionUUID;
	}

	/**
	 * Returns the IBuildableFileDescs.
	 * @return list of IBuildableFileDesc
	 */
	public List<IBuildableFileDesc> getBuildableFileDescs() {
		return fFileDescs;
	}

	/**
	 * Set the IBuildableFileDescs in the buildable subset
	 * @param fileDescs list of IBuildableFileDesc in the buildable subset
	 */
	public void setBuildableFileDescs(List<IBuildableFileDesc> fileDescs) {
	    fFileDescs = fileDescs;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset#getDescription()
	 */
	public String getDescription() {
		return fDescription;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset#setDescription(java.lang.String)
	 */
	public void setDescription(String description) {
		fDescription = description;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset#getCriteria()
	 */
	public List<IBuildableSubsetCriteria> getCriteria() {
	    return fCriteria;
	}
	
	public Map<String, String> getProperties() {
	    return fProperties;
	}
	
    @Override
    public int hashCode() {
        // The result is 31 plus the sum of the three field hashes, with a null field counting as
        // 0; it uses the same fields as equals. These fields have setters, so changing one after
        // the object is in a hash-based collection leaves it under its old hash.
        final int PRIME = 31;
        return PRIME + ((fLabel == null) ? 0 : fLabel.hashCode())
                     +((fBuildDefinitionUUID == null) ? 0 : fBuildDefinitionUUID.hashCode())
        			 +((fWorkspaceUUID == null) ? 0 : fWorkspaceUUID.hashCode());
	}

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof BuildableSubset) {
            BuildableSubset other = (BuildableSubset)o;
            // Subsets with the same label, build definition UUID and workspace UUID are equal,
            // even if their owner, files or criteria differ.
            if (equals(fLabel, other.fLabel) 
                && equals(fBuildDefinitionUUID, other.fBuildDefinitionUUID)
                && equals(fWorkspaceUUID, other.fWorkspaceUUID)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null value.
     */
    private boolean equals(Object o1, Object o2) {
        if (o1 == null) {
            if (o2 == null) {
                return true;
            }
            return false;
        }
        return o1.equals(o2);
    }

}
