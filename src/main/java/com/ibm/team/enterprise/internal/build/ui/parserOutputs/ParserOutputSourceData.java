/*
 * An immutable record of one source behind a parser output: its path, build map URI, SCM location,
 * component and the item and state UUIDs of the source file. The constructor is the only place the
 * fields are set. equals and hashCode both use all six fields, so instances behave consistently as
 * keys in hashed collections. toString shows only the path, component and SCM location.
 */
package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import java.net.URI;

public class ParserOutputSourceData {
    
    private String fullPath;
    private URI buildMapUri;
	private String scmLocation;
	private String componentName;
	private String sourceFileItemUuid;
	private String sourceFileStateUuid;
	
	public ParserOutputSourceData(String fullPath, URI buildMapUri, String scmLocation, String componentName,
			String sourceFileItemUuid, String sourceFileStateUuid) {
		super();
		this.fullPath = fullPath;
		this.buildMapUri = buildMapUri;
		this.scmLocation = scmLocation;
		this.componentName = componentName;
		this.sourceFileItemUuid = sourceFileItemUuid;
		this.sourceFileStateUuid = sourceFileStateUuid;
	}
	
	public String getFullPath() {
		return fullPath;
	}
	
	public URI getBuildMapUri() {
		return buildMapUri;
	}
	
	public String getScmLocation() {
		return scmLocation;
	}
	
	public String getComponentName() {
		return componentName;
	}
	
	public String getSourceFileItemUuid() {
		return sourceFileItemUuid;
	}
	
	public String getSourceFileStateUuid() {
		return sourceFileStateUuid;
	}
	
	@Override
    public String toString() { 
    	// The URI and UUIDs are left out, so two unequal objects can print the same text.
    	return new StringBuilder("ParserOutputSourceData = [") //$NON-NLS-1$
    	     .append(fullPath)
    	     .append(" | ")  //$NON-NLS-1$
    	     .append(componentName)
    	     .append(" | ")  //$NON-NLS-1$
    	     .append(scmLocation)
    	     .append("]")  //$NON-NLS-1$
    	     .toString();
    }
	
	@Override
    public int hashCode() {
        // Each field folds in as result = 31 * result + fieldHash, with null adding 0. Example:
        // with all six fields null the result goes 1, 31, 961 and so on up to 31^6 = 887503681.
        // Fields are combined in a fixed order, and equals checks the same six fields, so equal
        // objects always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((buildMapUri == null) ? 0 : buildMapUri.hashCode());
        result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
        result = prime * result + ((fullPath == null) ? 0 : fullPath.hashCode());
        result = prime * result + ((scmLocation == null) ? 0 : scmLocation.hashCode());
        result = prime * result + ((sourceFileItemUuid == null) ? 0 : sourceFileItemUuid.hashCode());
        result = prime * result + ((sourceFileStateUuid == null) ? 0 : sourceFileStateUuid.hashCode());
        return result;
    }
	
	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class must match, so a subclass instance is never equal to this one.
        if (getClass() != obj.getClass())
            return false;
        ParserOutputSourceData other = (ParserOutputSourceData)obj;
        // Each field is compared null-safely: both null counts as a match, and one null against a
        // value is a mismatch. The comparison returns false at the first field that differs.
        if (buildMapUri == null) {
            if (other.buildMapUri != null)
                return false;
        } else if (!buildMapUri.equals(other.buildMapUri))
            return false;
        if (componentName == null) {
            if (other.componentName != null)
                return false;
        } else if (!componentName.equals(other.componentName))
            return false;
        if (fullPath == null) {
            if (other.fullPath != null)
                return false;
        } else if (!fullPath.equals(other.fullPath))
            return false;
        if (scmLocation == null) {
            if (other.scmLocation != null)
                return false;
        } else if (!scmLocation.equals(other.scmLocation))
            return false;
        if (sourceFileItemUuid == null) {
            if (other.sourceFileItemUuid != null)
                return false;
        } else if (!sourceFileItemUuid.equals(other.sourceFileItemUuid))
            return false;
        if (sourceFileStateUuid == null) {
            if (other.sourceFileStateUuid != null)
                return false;
        } else if (!sourceFileStateUuid.equals(other.sourceFileStateUuid))
            return false;
        // Reached only when all six fields matched.
        return true;
    }
}
