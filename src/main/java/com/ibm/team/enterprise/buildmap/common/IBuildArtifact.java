/*
 * Gives each build artifact a settable type and names four type strings; BuildMapQueries matches
 * TYPE_SELF.
 */
package com.ibm.team.enterprise.buildmap.common;

public interface IBuildArtifact {
	
    public static final String TYPE_SELF   = "SELF";
    public static final String TYPE_COPY   = "COPY";
    public static final String TYPE_OUTPUT = "OUTPUT";   
    public static final String TYPE_OBJ    = "OBJ";
	
	void setType(String type);

}
