/*
 * Identifier constants for streams, build workspaces, snapshots and change sets. Streams,
 * workspaces and snapshots use their literal string as both id and name. Each change set id joins
 * three parts with dots: the project id, the qualifier "cs" and a readable name. Its name is that
 * last part alone. byId maps a full id back to a constant and byName maps a name, each by a linear
 * scan that returns the first match or null.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

/**
 * Enumeration of various source control artifacts (streams, workspaces, snapshots, change sets) in the JKE Banking Application.
 */
public enum SourceControl implements IArtifactIdentifier {
   // Streams
   STREAM_PRODUCTION("stream.production"), //$NON-NLS-1$
   STREAM_QA_MAINTENANCE("stream.qa.maintenance"), //$NON-NLS-1$
   STREAM_QA("stream.qa"), //$NON-NLS-1$
   STREAM_JKE_BANKING_INTEGRATION("stream.jke.banking.integration"), //$NON-NLS-1$
   STREAM_BRM("stream.brm"), //$NON-NLS-1$
   STREAM_EEM("stream.eem"), //$NON-NLS-1$
   STREAM_RELENG("stream.releng"), //$NON-NLS-1$
   // Workspaces
   WORKSPACE_BUILD_JKE_QA_MAINTENANCE("workspace.build.jke.qa.maintenance"), //$NON-NLS-1$
   WORKSPACE_BUILD_JKE_PRODUCTION("workspace.build.jke.production"), //$NON-NLS-1$
   WORKSPACE_BUILD_JKE_DEV("workspace.build.jke.dev"), //$NON-NLS-1$
   WORKSPACE_BUILD_JKE_DEV_ANDROID("workspace.build.jke.dev.android"), //$NON-NLS-1$
   WORKSPACE_BUILD_JKE_QA("workspace.build.jke.qa"), //$NON-NLS-1$
   WORKSPACE_BUILD_BRM_CONTINUOUS("workspace.build.brm.continuous"), //$NON-NLS-1$
   WORKSPACE_BUILD_EEM_CONTINUOUS("workspace.build.eem.continuous"), //$NON-NLS-1$
   WORKSPACE_DEB ("workspace.deb"), //$NON-NLS-1$
   // Snapshots
   SNAPSHOT_BRM_FIRST("snapshot.brm.first"), //$NON-NLS-1$
   SNAPSHOT_BRM_SECOND("snapshot.brm.second"), //$NON-NLS-1$
   SNAPSHOT_BRM_THIRD("snapshot.brm.third"), //$NON-NLS-1$
   SNAPSHOT_QA_MAINTENANCE_FIRST("snapshot.qa.maintenance.first"), //$NON-NLS-1$
   
   // Change sets
   CS_LOGIC_INITIAL(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-initial"), //$NON-NLS-1$
   /**
    * Every change set passes RTC_JKE_BANKING and "cs". So CS_BUILD_INITIAL gets id
    * "rtc.project.jkebanking.cs.Build-initial" and name "Build-initial".
    */
   CS_BUILD_INITIAL(Project.RTC_JKE_BANKING , "cs" , "Build-initial"), //$NON-NLS-1$
   CS_CSHARP_INITIAL(Project.RTC_JKE_BANKING , "cs" , "C# UI-initial"), //$NON-NLS-1$
   CS_DB_INITIAL(Project.RTC_JKE_BANKING , "cs" , "Database-initial"), //$NON-NLS-1$
   CS_JAVAUI_INITIAL(Project.RTC_JKE_BANKING , "cs" , "Java UI-initial"), //$NON-NLS-1$
   CS_PREREQ_INITIAL(Project.RTC_JKE_BANKING , "cs" , "Prerequisites-initial"), //$NON-NLS-1$
   CS_WEBUI_INITIAL(Project.RTC_JKE_BANKING , "cs" , "Web UI-initial"), //$NON-NLS-1$
   CS_MOBILE_INITIAL(Project.RTC_JKE_BANKING , "cs" , "Mobile-initial"), //$NON-NLS-1$
   /**
    * Each name is a component, a hyphen, then a change tag. The same tag on several components
    * still gives distinct names and ids, for example "Banking Logic-div.alloc.percent" and
    * "Database-div.alloc.percent".
    */
   CS_LOGIC_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-div.alloc.percent"), //$NON-NLS-1$
   CS_DB_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Database-div.alloc.percent"), //$NON-NLS-1$
   CS_JAVAUI_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Java UI-div.alloc.percent"), //$NON-NLS-1$
   CS_WEBUI_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Web UI-div.alloc.percent"), //$NON-NLS-1$
   CS_CSHARP_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING , "cs" , "C# UI-div.alloc.percent"), //$NON-NLS-1$
   CS_LOGIC_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-confirm.receipt"), //$NON-NLS-1$
   CS_DB_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING , "cs" , "Database-confirm.receipt"), //$NON-NLS-1$
   CS_JAVAUI_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING , "cs" , "Java UI-confirm.receipt"), //$NON-NLS-1$
   CS_WEBUI_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING , "cs" , "Web UI-confirm.receipt"), //$NON-NLS-1$
   CS_CSHARP_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING , "cs" , "C# UI-confirm.receipt"), //$NON-NLS-1$
   CS_LOGIC_CHOOSE_ORG(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-choose.org"), //$NON-NLS-1$
   CS_DB_CHOOSE_ORG(Project.RTC_JKE_BANKING , "cs" , "Database-choose.org"), //$NON-NLS-1$
   CS_JAVAUI_CHOOSE_ORG(Project.RTC_JKE_BANKING , "cs" , "Java UI-choose.org"), //$NON-NLS-1$
   CS_WEBUI_CHOOSE_ORG(Project.RTC_JKE_BANKING , "cs" , "Web UI-choose.org"), //$NON-NLS-1$
   CS_CSHARP_CHOOSE_ORG(Project.RTC_JKE_BANKING , "cs" , "C# UI-choose.org"), //$NON-NLS-1$
   CS_LOGIC_SUPPORT_ORG(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-support.org"), //$NON-NLS-1$
   CS_DB_SUPPORT_ORG(Project.RTC_JKE_BANKING , "cs" , "Database-support.org"), //$NON-NLS-1$
   CS_JAVAUI_SUPPORT_ORG(Project.RTC_JKE_BANKING , "cs" , "Java UI-support.org"), //$NON-NLS-1$
   CS_WEBUI_SUPPORT_ORG(Project.RTC_JKE_BANKING , "cs" , "Web UI-support.org"), //$NON-NLS-1$
   CS_CSHARP_SUPPORT_ORG(Project.RTC_JKE_BANKING , "cs" , "C# UI-support.org"), //$NON-NLS-1$
   /**
    * "alloc.div.percent" and "div.alloc.percent" differ only in word order. They are separate
    * constants with separate ids, so take care to pick the right one.
    */
   CS_LOGIC_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-alloc.div.percent"), //$NON-NLS-1$
   CS_DB_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Database-alloc.div.percent"), //$NON-NLS-1$
   CS_JAVAUI_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Java UI-alloc.div.percent"), //$NON-NLS-1$
   CS_WEBUI_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING , "cs" , "Web UI-alloc.div.percent"), //$NON-NLS-1$
   CS_CSHARP_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING , "cs" , "C# UI-alloc.div.percent"), //$NON-NLS-1$
   CS_LOGIC_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-req.multiple.donate"), //$NON-NLS-1$
   CS_DB_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING , "cs" , "Database-req.multiple.donate"), //$NON-NLS-1$
   CS_JAVAUI_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING , "cs" , "Java UI-req.multiple.donate"), //$NON-NLS-1$
   CS_WEBUI_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING , "cs" , "Web UI-req.multiple.donate"), //$NON-NLS-1$
   CS_LOGIC_FIX_MULTIPLE_DONATE(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-fix.multiple.donate"), //$NON-NLS-1$
   CS_LOGIC_REGRESSION_WELCOME(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-regression.welcome"), //$NON-NLS-1$
   CS_LOGIC_FIX_REGRESSION_WELCOME(Project.RTC_JKE_BANKING , "cs" , "Banking Logic-fix.regression.welcome"), //$NON-NLS-1$
   CS_JAVAUI_REQ_VISUAL_CHANGES(Project.RTC_JKE_BANKING , "cs" , "Java UI-req.visual.changes"), //$NON-NLS-1$
   /**
    * This is the last constant, and the semicolon on the next line ends the list. Add new
    * constants above it, and put a comma after this one.
    */
   CS_WEBUI_REQ_VISUAL_CHANGES(Project.RTC_JKE_BANKING , "cs" , "Web UI-req.visual.changes") //$NON-NLS-1$
   ;

   /**
    * Full key: either the literal string, or the dotted project, qualifier and name form for
    * change sets.
    */
   private String id;
   /**
    * Equals id for the one-argument constants, or just the trailing readable part for change sets.
    * byName searches this field.
    */
   private String name;
   
   
   /**
    * The qualifier sits between the project id and the name and is not kept on its own. Names
    * contain dots, as in "div.alloc.percent", so an id cannot be split back into its three parts
    * at the dots.
    */
   private SourceControl( Project project , String qualifier , String name ) {
      this.id = new StringBuilder().append(project.getId())
                                   .append(".")
                                   .append(qualifier)
                                   .append(".")
                                   .append(name)
                                   .toString();
      this.name = name;
   }
   
   /**
    * Id and name are one string here, so both byId and byName find the constant. For example,
    * byName("stream.qa") returns STREAM_QA.
    */
   private SourceControl( String id ) {
      this.id = id;
      this.name = id;
   }

   @Override
   public String getId() {
      return id;
   }
   
   public String getName() {
      return name;
   }
   
   /**
    * Checks constants in declaration order and returns the first whose full id equals the
    * argument. A bare change-set name such as "Build-initial" does not match here, and a null
    * argument gives null.
    */
   public static SourceControl byId( String id ) {
      for (SourceControl artifact : SourceControl.values()) {
         if (artifact.getId().equals(id)) {
            return artifact;
         }
      }
      return null;
   }
   
   /**
    * Same scan, but over getName. "Build-initial" returns CS_BUILD_INITIAL, and a stream's literal
    * string also matches because its name equals its id. Matching is exact, so case and spaces
    * must agree.
    */
   public static SourceControl byName( String name ) {
      for (SourceControl artifact : SourceControl.values()) {
         if (artifact.getName().equals(name)) {
            return artifact;
         }
      }
      // Unknown input gives null rather than an exception, so callers must check for it.
      return null;
   }
   
}
