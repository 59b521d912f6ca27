/*
 * Artifact identifier that namespaces a change set id under the banking project.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

class ChangeSetIdentifier<T> implements IArtifactIdentifier<T> {
    String fId;

    ChangeSetIdentifier(String id) {
        // For id "4" this gives the project id followed by ".cs.4".
        fId = Project.RTC_JKE_BANKING.getId() + ".cs." + id; //$NON-NLS-1$
    }

    public String getId() {
        return fId;
    }
}
