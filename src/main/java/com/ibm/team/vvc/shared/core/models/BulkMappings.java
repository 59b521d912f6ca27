/*
 * Request model that groups many concept-to-version pairs under one point URI, with a commit flag
 * and a description saved alongside. Each BulkMapping in mappings is written under the space
 * property, and getFrontingName finds bulkmappings through the @FrontingName mark.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

import java.util.ArrayList;
import java.util.List;

public class BulkMappings extends AbstractModel {

    @AbstractModel.FrontingName
    public static final String FRONTING_NAME = "bulkmappings";

    @RdfPersistentUri("http://galbenia.net/ns/vvc#point")
    public String point;

    @RdfPersistentCollection(property = "http://galbenia.net/ns/vvc#space", contentType = BulkMapping.class)
    public List<BulkMapping> mappings;
    
    @RdfPersistent("http://galbenia.net/ns/vvc#commitChangeSet")
    public boolean commitChangeSet;
    
    @RdfPersistent("http://purl.org/dc/terms/description")
    public String description;
    
    /**
     * The field has no initializer, so this always creates an empty list, which lets callers add
     * pairs without a null check.
     */
    public BulkMappings() {
        if (mappings == null) {
            mappings = new ArrayList<BulkMapping>();
        }
    }

}
