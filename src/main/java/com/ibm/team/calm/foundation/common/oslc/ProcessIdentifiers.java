/*
 * Holds Property constants for the project area, team area and iteration terms, all sharing one
 * process namespace string.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class ProcessIdentifiers {
	public static final Property PROPERTY_PROJECT_AREA = new Property("http://galbenia.net/ns/process#", "projectArea");
    public static final Property PROPERTY_TEAM_AREA = new Property("http://galbenia.net/ns/process#", "teamArea");
    public static final Property PROPERTY_ITERATION = new Property("http://galbenia.net/ns/process#", "iteration");
}
