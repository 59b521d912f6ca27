/*
 * Holds a single requirements collection id, stored literally because RELEASE_1 uses the
 * one-argument constructor. The Project form would instead prefix the project id and a dot.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.repository.common.util.NLS;

public enum RequirementsCollection implements IArtifactIdentifier {
   RELEASE_1 ("req.collection.release1");      //$NON-NLS-1$

   private String fId;

   RequirementsCollection(String id) {
      fId = id;
   }

   RequirementsCollection(Project project, String id) {
      fId = NLS.bind("{0}.{1}", project.getId(), id); //$NON-NLS-1$
   }

   public String getId() {
      return fId;
   }
}
