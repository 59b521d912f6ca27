/*
 * Artifact identifier that returns the given id unchanged, without ChangeSetIdentifier's project
 * prefix.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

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
