/*
 * Team area identifiers, each a literal string with no project prefix. byId maps an id back to its
 * constant.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.process.common.ITeamArea;

public enum Team implements IArtifactIdentifier<ITeamArea> {

   RTC_BUSINESS_RECOVERY_MATTERS("team.rtc.brm"),                   //$NON-NLS-1$
   RTC_ENERGY_EFFICIENCY_MATTERS("team.rtc.eem"),                   //$NON-NLS-1$
   RTC_RELEASE_ENGINEERING("team.rtc.releng");                    //$NON-NLS-1$

   private final String fId;

   Team(String id) {
      fId = id;
   }

   public String getId() {
      return fId;
   }
   
   /**
    * Returns the first match in declaration order, or null when nothing matches or the argument is
    * null.
    */
   public static Team byId( String id ) {
      for (Team artifact : Team.values()) {
         if (artifact.getId().equals(id)) {
            return artifact;
         }
      }
      return null;
   }
}
