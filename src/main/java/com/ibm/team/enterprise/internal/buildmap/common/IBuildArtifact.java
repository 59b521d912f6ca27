package com.ibm.team.enterprise.internal.buildmap.common;

/** 
 * An artifact that is an input or output of a build.
 */

public interface IBuildArtifact {

	/**
	 * Artifact type values meant for setType.
	 */
	public final static String TYPE_SELF = "SELF";
	public final static String TYPE_COPY = "COPY";
	public final static String TYPE_OUTPUT = "OUTPUT";
	public final static String TYPE_OBJ = "OBJ";

	/**
	 * @param type
	 *            the artifact type, e.g. one of the TYPE_ constants
	 */

	void setType(String type);

}
