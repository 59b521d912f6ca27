/*
 * Constant identifiers for build engines, build definitions and build results, all under the
 * RTC_JKE_BANKING project. Each constant's id is built once, at enum initialisation, by putting
 * the project id in front of the short name. getId returns that full key and getName returns the
 * short name.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

public enum Build implements IArtifactIdentifier {

   // engines
   ENGINE_PRODUCTION(Project.RTC_JKE_BANKING, "jke.production.engine"), //$NON-NLS-1$
   ENGINE_DEV(Project.RTC_JKE_BANKING, "jke.dev.engine"), //$NON-NLS-1$
   ENGINE_DEV_ANDROID(Project.RTC_JKE_BANKING, "jke.dev.android.engine"), //$NON-NLS-1$

   // definitions
   DEFINITION_QA_MAINTENANCE(Project.RTC_JKE_BANKING, "jke.qa.maintenance"), //$NON-NLS-1$
   DEFINITION_PRODUCTION(Project.RTC_JKE_BANKING, "jke.production"), //$NON-NLS-1$
   DEFINITION_DEV(Project.RTC_JKE_BANKING, "jke.dev"), //$NON-NLS-1$
   DEFINITION_DEV_ANDROID(Project.RTC_JKE_BANKING, "jke.dev.android"), //$NON-NLS-1$
   DEFINITION_QA(Project.RTC_JKE_BANKING, "jke.qa"), //$NON-NLS-1$
   DEFINITION_BRM_CONTINUOUS(Project.RTC_JKE_BANKING, "brm.continuous"), //$NON-NLS-1$
   DEFINITION_EEM_CONTINUOUS(Project.RTC_JKE_BANKING, "eem.continuous"), //$NON-NLS-1$
   
   /**
    * These five names each add ".vs" to a definition name above, which keeps their ids distinct
    * from those definitions.
    */
   DEFINITION_QA_MAINTENANCE_VS(Project.RTC_JKE_BANKING, "jke.qa.maintenance.vs"), //$NON-NLS-1$
   DEFINITION_PRODUCTION_VS(Project.RTC_JKE_BANKING, "jke.production.vs"), //$NON-NLS-1$
   DEFINITION_DEV_VS(Project.RTC_JKE_BANKING, "jke.dev.vs"), //$NON-NLS-1$
   DEFINITION_QA_VS(Project.RTC_JKE_BANKING, "jke.qa.vs"), //$NON-NLS-1$
   DEFINITION_BRM_CONTINUOUS_VS(Project.RTC_JKE_BANKING, "brm.continuous.vs"), //$NON-NLS-1$

   // results
   RESULT_BRM_FIRST(Project.RTC_JKE_BANKING, "jke.brm.result.first"), //$NON-NLS-1$
   RESULT_BRM_SECOND(Project.RTC_JKE_BANKING, "jke.brm.result.second"), //$NON-NLS-1$
   RESULT_BRM_THIRD(Project.RTC_JKE_BANKING, "jke.brm.result.third"), //$NON-NLS-1$
   
   RESULT_INTEGRATION_FIRST(Project.RTC_JKE_BANKING, "jke.integration.result.first"), //$NON-NLS-1$
   RESULT_INTEGRATION_SECOND(Project.RTC_JKE_BANKING, "jke.integration.result.second"), //$NON-NLS-1$
   
   RESULT_QA_FIRST(Project.RTC_JKE_BANKING, "jke.qa.result.first"), //$NON-NLS-1$
   
   RESULT_QA_MAINTENANCE_FIRST(Project.RTC_JKE_BANKING, "jke.qa.maintenance.result.first"), //$NON-NLS-1$
   RESULT_QA_MAINTENANCE_SECOND_FAILED(Project.RTC_JKE_BANKING, "jke.qa.maintenance.result.second.failed"), //$NON-NLS-1$
   
   RESULT_PRODUCTION_FIRST(Project.RTC_JKE_BANKING, "jke.production.result.first"), //$NON-NLS-1$
   
   
   RESULT_BRM_VS_FIRST(Project.RTC_JKE_BANKING, "jke.brm.vs.result.first"), //$NON-NLS-1$
   
   RESULT_INTEGRATION_VS_FIRST(Project.RTC_JKE_BANKING, "jke.integration.vs.result.first"), //$NON-NLS-1$
   
   RESULT_QA_VS_FIRST(Project.RTC_JKE_BANKING, "jke.qa.vs.result.first"), //$NON-NLS-1$
   
   RESULT_QA_MAINTENANCE_VS_FIRST(Project.RTC_JKE_BANKING, "jke.qa.maintenance.vs.result.first"), //$NON-NLS-1$
   
   RESULT_PRODUCTION_VS_FIRST(Project.RTC_JKE_BANKING, "jke.production.vs.result.first"), //$NON-NLS-1$
   ;

   /**
    * Full key returned by getId, assigned only in the constructor.
    */
   private String id;
   /**
    * Short name exactly as written in the constant list, without the project prefix.
    */
   private String name;

   /**
    * The Project argument is only read for its id prefix; it is not stored.
    */
   private Build(Project project, String name) {
      // Joins with one dot, so ENGINE_DEV gets "rtc.project.jkebanking" + "." + "jke.dev.engine" =
      // "rtc.project.jkebanking.jke.dev.engine". Changing a Project id changes every id built from
      // it.
      this.id = new StringBuilder().append(project.getId()).append(".").append(name).toString(); //$NON-NLS-1$
      this.name = name;
   }

   /**
    * Returns the prefixed key; callers that need the unprefixed form use getName.
    */
   @Override
   public String getId() {
      return id;
   }

   public String getName() {
      return name;
   }

}
