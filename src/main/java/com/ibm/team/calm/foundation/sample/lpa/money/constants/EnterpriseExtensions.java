/*
 * Identifier constants for mortgage streams, workspaces and snapshots, plus build engines,
 * definitions, results, and promotion, package and deploy definitions. The two constructors give
 * two id shapes. Source-control entries keep their string as both id and name. Build entries get
 * the RTC_JKE_BANKING project id as a prefix, as in Build. byId scans all constants to map a
 * stored id back to its constant.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

/**
 * Enumeration of enterprise extensions in the JKE Banking Application (Build Definitions, Engines etc.).
 */
public enum EnterpriseExtensions implements IArtifactIdentifier {
   
   // Streams
   STREAM_MORTGAGE_DEV("stream.mortgage.dev"), //$NON-NLS-1$
   STREAM_MORTGAGE_TEST("stream.mortgage.test"), //$NON-NLS-1$
   STREAM_MORTGAGE_QA("stream.mortgage.qa"), //$NON-NLS-1$
   STREAM_MORTGAGE_PROD("stream.mortgage.prod"), //$NON-NLS-1$
   
   // Workspaces
   WORKSPACE_DAVE_MORTGAGE_DEV("workspace.dave.mortgage.dev"), //$NON-NLS-1$
   WORKSPACE_BUILD_MORTGAGE_DEV("workspace.build.mortgage.dev"), //$NON-NLS-1$
   WORKSPACE_BUILD_MORTGAGE_TEST("workspace.build.mortgage.test"), //$NON-NLS-1$
   WORKSPACE_BUILD_MORTGAGE_QA("workspace.build.mortgage.qa"), //$NON-NLS-1$
   WORKSPACE_BUILD_MORTGAGE_PROD("workspace.build.mortgage.prod"), //$NON-NLS-1$
   
   // Snapshots
   SNAPSHOT_MORTGAGE_PROD_FIRST("snapshot.mortgage.prod.first"), //$NON-NLS-1$
   SNAPSHOT_MORTGAGE_DEV_SECOND("snapshot.mortgage.dev.second"), //$NON-NLS-1$
   
   // RTC Engines
   ENGINE_RATIONAL_BUILD_AGENT_DEV(Project.RTC_JKE_BANKING , "jke.rba.engine.dev"), //$NON-NLS-1$
   ENGINE_RATIONAL_BUILD_AGENT_TEST(Project.RTC_JKE_BANKING , "jke.rba.engine.test"), //$NON-NLS-1$
   // JBE Definitions
   DEFINITION_MORTGAGE_DEV(Project.RTC_JKE_BANKING , "mortgage.dev"), //$NON-NLS-1$
   DEFINITION_MORTGAGE_TEST(Project.RTC_JKE_BANKING , "mortgage.test"), //$NON-NLS-1$
   DEFINITION_MORTGAGE_QA(Project.RTC_JKE_BANKING , "mortgage.qa"), //$NON-NLS-1$
   DEFINITION_MORTGAGE_PROD(Project.RTC_JKE_BANKING , "mortgage.prod"), //$NON-NLS-1$
   // JBE Results
   RESULT_MORTGAGE_PROD_FIRST(Project.RTC_JKE_BANKING , "mortgage.prod.result.first"), //$NON-NLS-1$
   /**
    * Constant names and strings do not match word for word here: RESULT_MORTGAGE_QA_FIRST carries
    * "mortgage.qa.result.promotefromprod", so lookups must use the string.
    */
   RESULT_MORTGAGE_QA_FIRST(Project.RTC_JKE_BANKING , "mortgage.qa.result.promotefromprod"), //$NON-NLS-1$
   RESULT_MORTGAGE_TEST_FIRST(Project.RTC_JKE_BANKING , "mortgage.test.result.promotefromqa"), //$NON-NLS-1$
   RESULT_MORTGAGE_DEV_FIRST(Project.RTC_JKE_BANKING , "mortgage.dev.result.promotefromtest"), //$NON-NLS-1$
   RESULT_MORTGAGE_DEV_SECOND(Project.RTC_JKE_BANKING , "mortgage.dev.result.buildcopybook"), //$NON-NLS-1$
   RESULT_PROMO_PROD_QA(Project.RTC_JKE_BANKING , "promote.mortgage.comp.prodtoqa"), //$NON-NLS-1$
   RESULT_PROMO_QA_TEST(Project.RTC_JKE_BANKING , "promote.mortgage.comp.qatotest"), //$NON-NLS-1$
   RESULT_PROMO_TEST_DEV(Project.RTC_JKE_BANKING , "promote.mortgage.comp.testtodev"), //$NON-NLS-1$
   RESULT_PROMO_DEV_TEST(Project.RTC_JKE_BANKING , "promote.mortgage.wi.result.devtotest"), //$NON-NLS-1$
   // Promotion definitions
   DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST(Project.RTC_JKE_BANKING , "promote.mortgage.devtotest"), //$NON-NLS-1$
   DEFINITION_PROMOTION_MORTGAGE_TEST_TO_QA(Project.RTC_JKE_BANKING , "promote.mortgage.testtoqa"), //$NON-NLS-1$
   DEFINITION_PROMOTION_MORTGAGE_QA_TO_PROD(Project.RTC_JKE_BANKING , "promote.mortgage.qatoprod"), //$NON-NLS-1$
   DEFINITION_PROMOTION_MORTGAGE_PRIMER(Project.RTC_JKE_BANKING , "promote.mortgage.primer"), //$NON-NLS-1$
   DEFINITION_PROMOTION_MORTGAGE_PROD_TO_QA(Project.RTC_JKE_BANKING , "promote.mortgage.prodtoqa"), //$NON-NLS-1$
   DEFINITION_PROMOTION_MORTGAGE_QA_TO_TEST(Project.RTC_JKE_BANKING , "promote.mortgage.qatotest"), //$NON-NLS-1$
   DEFINITION_PROMOTION_MORTGAGE_TEST_TO_DEV(Project.RTC_JKE_BANKING , "promote.mortgage.testtodev"), //$NON-NLS-1$
   
   DEFINITION_PACKAGE_MORTGAGE_DEV(Project.RTC_JKE_BANKING , "package.mortgage.dev"), //$NON-NLS-1$
   DEFINITION_PACKAGE_MORTGAGE_TEST(Project.RTC_JKE_BANKING , "package.mortgage.test"), //$NON-NLS-1$
   DEFINITION_DEPLOY_MORTGAGE_TEST(Project.RTC_JKE_BANKING , "deploy.mortgage.test"); //$NON-NLS-1$
   
   private String id;
   private String name;
   
   /**
    * Here id and name are the same string, so byId matches the plain text directly.
    */
   private EnterpriseExtensions( String id ) {
      this.id = id;
      this.name = id;
   }
   
   /**
    * Same id scheme as Build: project id, a dot, then name, while name keeps only the short part.
    */
   private EnterpriseExtensions( Project project , String name ) {
      this.id = new StringBuilder().append(project.getId()).append(".").append(name).toString(); //$NON-NLS-1$
      this.name = name;
   }
   
   @Override
   public String getId() {
      return id;
   }
   
   public String getName() {
      return name;
   }
   
   /**
    * Linear search in declaration order that returns the first constant whose full id equals the
    * argument. It returns null when there is no match or the argument is null, because
    * equals(null) is false. Passing only the short name of a prefixed constant, such as
    * "mortgage.dev", also gives null.
    */
   public static EnterpriseExtensions byId( String id ) {
      for (EnterpriseExtensions artifact : EnterpriseExtensions.values()) {
         if (artifact.getId().equals(id)) {
            return artifact;
         }
      }
      // An unknown id gives null rather than an exception, so callers must check for it.
      return null;
   }
}
