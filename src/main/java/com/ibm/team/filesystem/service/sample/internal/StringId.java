/*
 * Wraps a given string, unchanged, as an artifact identifier, with no project prefix added.
 */
package com.ibm.team.filesystem.service.sample.internal;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

class StringId<T> implements IArtifactIdentifier<T> {
    
    String fId;   
    
    StringId(String id) {
        fId = id;
    }
    public String getId() {
        return fId;
    }

}
