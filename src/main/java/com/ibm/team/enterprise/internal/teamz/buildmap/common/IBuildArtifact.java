/*
 * Declares the type tags an artifact can take; setType, its only method, records one of them.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common;

public interface IBuildArtifact {

    static final String TYPE_SELF = "SELF";

    static final String TYPE_COPY = "COPY";

    static final String TYPE_OUTPUT = "OUTPUT";

    static final String TYPE_OBJ = "OBJ";

    public void setType(String type);

}
