/*
 * Gives a change set an artifact identifier whose id is a fixed project's id plus a suffix.
 */
package com.ibm.team.filesystem.service.sample.internal;

import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

class ChangeSetIdentifier<T> implements IArtifactIdentifier<T> {
    
    String fId;   
    
    ChangeSetIdentifier(String id) {
        // For id "7", fId becomes the project id followed by ".cs.7".
        fId = Project.RTC_JKE_BANKING.getId()+".cs."+id;  //$NON-NLS-1$
    }
    public String getId() {
        return fId;
    }

}  // ChangeSetIdentifier
