/*
 * Requirement identifiers, each stored as its literal string with no project prefix. getId is the
 * only accessor.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.repository.common.util.NLS;

public enum Requirement implements IArtifactIdentifier {
   REQUIREMENT_1 ("mtm.doorsp.req.1"),      //$NON-NLS-1$
   REQUIREMENT_2 ("mtm.doorsp.req.2"),      //$NON-NLS-1$
   REQUIREMENT_3 ("mtm.doorsp.req.3"),      //$NON-NLS-1$
   REQUIREMENT_4 ("mtm.doorsp.req.4"),      //$NON-NLS-1$
   REQUIREMENT_5 ("mtm.doorsp.req.5"),      //$NON-NLS-1$
   REQUIREMENT_6 ("mtm.doorsp.req.6"),      //$NON-NLS-1$
   REQUIREMENT_7 ("mtm.doorsp.req.7"),      //$NON-NLS-1$
   REQUIREMENT_8 ("mtm.doorsp.req.8"),      //$NON-NLS-1$
   REQUIREMENT_9 ("mtm.doorsp.req.9"),      //$NON-NLS-1$
   REQUIREMENT_10 ("mtm.doorsp.req.10"),    //$NON-NLS-1$
   REQUIREMENT_11 ("mtm.doorsp.req.11"),    //$NON-NLS-1$
   REQUIREMENT_12 ("mtm.doorsp.req.12"),    //$NON-NLS-1$
   REQUIREMENT_13 ("mtm.doorsp.req.13"),    //$NON-NLS-1$
   REQUIREMENT_14 ("mtm.doorsp.req.14"),    //$NON-NLS-1$
   REQUIREMENT_15 ("mtm.doorsp.req.15"),    //$NON-NLS-1$
   REQUIREMENT_16 ("mtm.doorsp.req.16"),    //$NON-NLS-1$
   REQUIREMENT_17 ("mtm.doorsp.req.17"),    //$NON-NLS-1$
   REQUIREMENT_18 ("mtm.doorsp.req.18"),    //$NON-NLS-1$
   REQUIREMENT_19 ("mtm.doorsp.req.19"),    //$NON-NLS-1$
   REQUIREMENT_20 ("mtm.doorsp.req.20"),    //$NON-NLS-1$
   REQUIREMENT_21 ("mtm.doorsp.req.21"),    //$NON-NLS-1$
   /**
    * The numbering jumps from 21 to 30, so the list holds 28 constants in all. There are no
    * constants for 22 to 29.
    */
   REQUIREMENT_30 ("mtm.doorsp.req.30"),    //$NON-NLS-1$
   REQUIREMENT_31 ("mtm.doorsp.req.31"),    //$NON-NLS-1$
   REQUIREMENT_32 ("mtm.doorsp.req.32"),    //$NON-NLS-1$
   REQUIREMENT_33 ("mtm.doorsp.req.33"),    //$NON-NLS-1$
   REQUIREMENT_34 ("mtm.doorsp.req.34"),    //$NON-NLS-1$
   REQUIREMENT_35 ("mtm.doorsp.req.35"),    //$NON-NLS-1$
   REQUIREMENT_36 ("mtm.doorsp.req.36");    //$NON-NLS-1$
   
   /**
    * Assigned only by the one-argument constructor, which both constructors end up calling.
    */
   private String fId;
   
   Requirement(String id) {
      fId = id;
   }
   
   /**
    * The pattern "{0}.{1}" yields the project id, a dot, then id, and the result is passed on to
    * the one-argument constructor. Every constant above uses the one-argument form, so none of
    * their ids has a prefix.
    */
   Requirement(Project project, String id) {
      this(NLS.bind("{0}.{1}", project.getId(), id)); //$NON-NLS-1$
   }
   
   public String getId() {
      return fId;
   }
}
