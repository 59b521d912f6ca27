package com.ibm.team.jfs.app.resource.format;

/**
 * Helps an {@link IRdfJPIMappingService} convert the literals of a model that hold URIs (a
 * literal is not converted by itself, as a resource is). A null converter converts no literal.
 */
public interface ILiteralJPIConverter {
}
