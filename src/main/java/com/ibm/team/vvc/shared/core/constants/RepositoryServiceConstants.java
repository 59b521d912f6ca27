/*
 * Names used with the repository service: its path name, the segment and response header for a
 * server-time request, and the operation, configuration and mappings keys that go with the
 * GetVisibleResources operation name.
 */
package com.ibm.team.vvc.shared.core.constants;

public interface RepositoryServiceConstants {
	
    public static final String FRONTING_NAME = "repository";
    public static final String REQUEST_TIME_URL_SEGMENT = "time";
    public static final String REQUEST_TIME_RESPONSE_HEADER = "X-CURRENT-TIME";
    public static final String OPERATION = "operation";
    
    public static final String CONFIGURATION_URI = "configurationUri";
    public static final String GET_VISIBLE_RESOURCES = "GetVisibleResources";
    
    public static final String MAPPINGS = "mappings";
}
