/*
 * Iteration plan constants, each pairing a literal id with a display name taken from Messages when
 * the enum is initialised.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.calm.foundation.sample.money.constants.Messages;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.repository.common.util.NLS;

public enum IterationPlan implements IArtifactIdentifier<Object> {
   PRODUCT_BACKLOG("rtc.jke.backlog", Messages.IterationPlan_name_3),           //$NON-NLS-1$
   RELEASE_1_0_BACKLOG("rtc.jke.release1.backlog", Messages.IterationPlan_name_0),           //$NON-NLS-1$
   BRM_RELEASE_1_0_SPRINT_1("rtc.jke.brm.release1.sprint1.plan", Messages.IterationPlan_name_1),           //$NON-NLS-1$
   BRM_RELEASE_1_0_SPRINT_2("rtc.jke.brm.release1.sprint2.plan", Messages.IterationPlan_name_2);           //$NON-NLS-1$

   private String fId;
   private String fName;

   IterationPlan(String id, String name) {
      fId = id;
      fName = name;
   }

   /**
    * The pattern "{0}.{1}" places the project id, a dot, then the given id. The constants above
    * use the two-argument form, so their ids carry no prefix.
    */
   IterationPlan(Project project, String id, String name) {
      this(NLS.bind("{0}.{1}", project.getId(), id), name); //$NON-NLS-1$
   }

   public String getId() {
      return fId;
   }

   public String getName() {
      return fName;
   }

}
