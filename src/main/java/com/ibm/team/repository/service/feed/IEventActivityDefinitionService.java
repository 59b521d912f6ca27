/*
 * Declares the REST service for event activity definitions, along with the JSON content type and
 * the property names that EventActivityDefinitionService writes into its response, such as
 * totalItems, items and the keys of each entry.
 */
package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IEventActivityDefinitionService extends ITeamRestService {

    public static final String TYPE_JSON = "application/json";
    
    public static final String TOTAL_ITEMS = "totalItems";
    public static final String ITEMS = "items";
    public static final String OBJECT_TYPE = "objectType";
    public static final String DISPLAY_NAME = "displayName";
    public static final String ID = "id";
    public static final String VALUE = "value";
    public static final String VERB = "verb";
    public static final String SUGGESTED_VERBS = "suggestedVerbs";
    public static final String HYPERNYMS = "hypernyms";
    
}
