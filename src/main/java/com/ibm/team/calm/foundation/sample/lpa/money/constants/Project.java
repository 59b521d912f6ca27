/*
 * Project area identifiers. Build, EnterpriseExtensions and SourceControl use these as the prefix
 * for their ids, so editing one of these strings changes every id built from it.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.process.common.IProjectArea;

public enum Project implements IArtifactIdentifier<IProjectArea> {

   RTC_JKE_BANKING("rtc.project.jkebanking"),                             //$NON-NLS-1$
   DOORS_RP_JKE_BANKING("rdrp.project.jkebanking"),                       //$NON-NLS-1$
   RQM_JKE_BANKING("rqm.project.jkebanking");                             //$NON-NLS-1$

   private final String fId;

   Project(String id) {
      fId = id;
   }

   public String getId() {
      return fId;
   }
   
   /**
    * Returns the first constant with an equal id, or null for an unknown or null argument.
    */
   public static Project byId( String id ) {
      for (Project artifact : Project.values()) {
         if (artifact.getId().equals(id)) {
            return artifact;
         }
      }
      return null;
   }
   
}
