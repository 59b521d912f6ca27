/*
 * Value object for one file in a buildable subset, identified by a component id and a file item id
 * fixed at construction, while the SCM path, the always-build flag and a list of criteria
 * references stay mutable. Equality and hashing use only the two ids and require the exact same
 * class, so scmPath, alwaysBuild and references never affect set or map membership. getAdapter
 * lets Eclipse adapter lookups obtain the object itself.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public class BuildableFileDesc implements IBuildableFileDesc, IAdaptable {
    private String componentId;

    private String fileItemId;

    private String scmPath;

    private List<String> references;

    private boolean alwaysBuild;

    public BuildableFileDesc(String componentId, String fileItemId) {
        this(componentId, fileItemId, false);
    }

    public BuildableFileDesc(String componentId, String fileItemId, boolean alwaysbuild) {
        this.componentId = componentId;
        this.fileItemId = fileItemId;
        this.alwaysBuild = alwaysbuild;
        // Starts empty rather than null; getCriteriaReferences returns this live list, so
        // references are added by mutating it.
        this.references = new ArrayList<String>();
    }

    public String getComponentId() {
        return componentId;
    }

    public String getFileItemId() {
        return fileItemId;
    }

    @Override
    public void setScmPath(String scmPath) {
        this.scmPath = scmPath;
    }

    @Override
    public String getScmPath() {
        return this.scmPath;
    }

    public boolean isAlwaysBuild() {
        return this.alwaysBuild;
    }

    public void setAlwaysBuild(boolean value) {
        this.alwaysBuild = value;
    }

	public List<String> getCriteriaReferences() {
		return references;
	}

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        BuildableFileDesc buildableFile = (BuildableFileDesc)obj;
        if (buildableFile.getComponentId().equals(componentId) &&
    		buildableFile.getFileItemId().equals(fileItemId)) {
        	return true;
        }
        return false;
    } 

    @Override
    public int hashCode() {
        final int PRIME = 31;
        // For ids "a" and "b" the result is 31 + "a".hashCode() + "b".hashCode() = 31 + 97 + 98 =
        // 226.
        return PRIME + ((this.componentId == null) ? 0 : this.componentId.hashCode())
        		     +((this.fileItemId == null) ? 0 : this.fileItemId.hashCode());
	}

    public Object getAdapter(Class adapter) {
	    // Answers only when asked for the interface or this class; any other requested type yields
	    // null.
	    if (IBuildableFileDesc.class.equals(adapter) || BuildableFileDesc.class.equals(adapter)) {
		    return this;
	    }
	    return null;
	}
}
