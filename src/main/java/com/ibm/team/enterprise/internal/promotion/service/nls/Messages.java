/*
 * Supplies localized message strings for the promotion service. Loading the class runs
 * NLS.initializeMessages, which fills each public static String field from the bundle entry whose
 * key equals the field name. The three lookup helpers instead fetch a key at call time through
 * ClientMessages or CommonMessages, passing the shared SELF instance and the same bundle name.
 * When a key is missing, they return the key wrapped in exclamation marks rather than throwing.
 */
package com.ibm.team.enterprise.internal.promotion.service.nls;

import com.ibm.team.repository.common.util.CommonMessages;
import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This bundle base name is used both to fill the fields and for every lookup at call time, so
     * changing it affects all of them.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.promotion.service.nls.messages"; //$NON-NLS-1$

    /**
     * Created during class initialisation, before the static block below, because static
     * initialisers run in textual order. It is the only instance, since the constructor is
     * private.
     */
    private static final Messages SELF = new Messages();

    static {
        // Runs once when the class is loaded, so the fields are filled before any code can read
        // them.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Get the string from the resource bundle of the specified key, or return the key enclosed
     * in ! if the string does not exist.
     */
    public static String getClientString(String key) {
        // Only MissingResourceException is caught, and any other failure from the lookup reaches
        // the caller. The char '!' joined to the String key gives a String, so a missing key
        // PromoteLog_ID returns !PromoteLog_ID!.
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    /**
     * Get the string in the specified locales, if any, from the resource
     * bundle of the specified key, or return the key enclosed in ! if the
     * string does not exist.
     */
    public static String getClientString(String key, Vector<Locale> locales) {
    	// A null locale list falls back to the single-argument lookup, so both paths give the same
    	// !key! fallback.
    	if (locales == null) {
    		return getClientString(key);
    	}
    	try {
    		// The Vector's locales are passed on as an Enumeration, in the order they are stored.
    		return ClientMessages.getString(SELF, BUNDLE_NAME, key, locales.elements());
    	} catch (MissingResourceException e) {
    		return '!' + key + '!';
    	}
    }

    public static String getCommonString(String key) {
        // Uses the same fallback as the client lookups, but resolves the key through
        // CommonMessages instead of ClientMessages.
        try {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Field names must match bundle keys exactly, because NLS assigns values by name. Renaming a
     * field without renaming its key leaves the field without its intended text.
     */
    public static String ACTIVITY_LABEL_PromotionBuildParticipant1;

    public static String ACTIVITY_LABEL_PromotionBuildParticipant2;

    public static String ACTIVITY_LABEL_TransferPromotionInfoFile;

    public static String PROMOTION_INFO_FILE_LABEL;

    public static String PromotionBuildParticipant_BUILD_PROPERTIES_FILE_LABEL;

    public static String PromotionBuildParticipant_GENERATED_BUILD_FILE_LABEL;

    public static String PromotionInfoFileGenerator_4;

    public static String PromotionInfoFileGenerator_5;

    public static String ACTIVITY_LABEL_PreprocessParticipant;

    public static String ACTIVITY_LABEL_AntzParticipant;

    public static String ACTIVITY_LABEL_TransferBuildProperties;

    public static String ACTIVITY_LABEL_StartAntzBuild;

    public static String ACTIVITY_LABEL_CheckDestinationDirectory;

    public static String ACTIVITY_LABEL_TransferGeneratedBuildFile;

    /**
     * These fields, like all the others here, must stay public, static and non-final so that NLS
     * can assign them.
     */
    public static String ParentBuildXmlGenerator_MAIN_BUILD;

    public static String ParentBuildXmlGenerator_MAIN_BUILD_FILE;

    public static String ParentBuildXmlGenerator_RTCZ_BUILD;

    public static String ParentBuildXmlGenerator_RTCZ_BUILD_FILE;

    public static String ParentBuildXmlGenerator_PROMOTION_BUILD;

    public static String ParentBuildXmlGenerator_INVOKE_ANT_BUILD;

    public static String ParentBuildXmlGenerator_BUILD;

    public static String ParentBuildXmlGenerator_PUBLISH;

    public static String ParentBuildXmlGenerator_PROMOTE;

    public static String ParentBuildXmlGenerator_START;

    public static String ParentBuildXmlGenerator_START_FINALIZE;

    public static String ParentBuildXmlGenerator_FINALIZE;

    public static String ParentBuildXmlGenerator_COPY_FAILED;

    public static String ParentBuildXmlGenerator_INVALID_SCRIPT_LOCATION;

    public static String ParentBuildXmlGenerator_CHECK_OUTPUTS_FAILED;

    public static String ParentBuildXmlGenerator_PROMOTE_FAILED;

    public static String ParentBuildXmlGenerator_KINIT;

    /*
     * PromotionService Service messages
     */
    public static String PromotionService_Message_50E;

    /**
     * A new message needs only a field declared here and a key of the same name added to the
     * bundle. The static initialiser picks it up with no other registration.
     */
    public static String PromotionService_Message_51E;

    public static String PromotionService_Message_52E;

    public static String PromotionService_Message_53E;

    public static String PromotionService_Message_54E;

    public static String PromotionService_Message_55E;

    public static String PromotionService_Message_56E;

    public static String PromotionService_Message_57E;

    public static String PromotionService_Message_58E;

    public static String PromotionService_Message_59E;

    public static String PromotionService_LinkedFileNotFound;

    public static String PromotionService_Message_60E_Reason_Message;

    public static String PromotionService_GAP_ERROR;

    public static String PromotionService_SNAPSHOT_CREATED_BY_COMPONENT_PROMOTION;

    public static String PromotionService_SNAPSHOT_CREATED_BY_WORKITEM_PROMOTION;

    public static String PromotionService_SNAPSHOT_LABEL;

    public static String PromotionService_GAP_Message;

    public static String PromotionService_GAP_Reason_Message;

    public static String PromotionService_NO_COMPONENT_SELECTED;

    public static String PromotionService_Message_MISSING_COMPONENTS;

    /*
     * PromotionReport Service messages
     */
    public static String PromotionReport_INCLUDE_BINARY_OPTION;

    /**
     * Fields are grouped by name prefix only for readability, and NLS does not depend on the order
     * in which they are declared.
     */
    public static String PromotionReport_INCLUDE_CHILDREN_OPTION;

    public static String PromotionReport_INCLUDE_IMPACTED_OPTION;

    public static String PromotionReport_ERROR_UNKNOWN;

    public static String PromotionReport_ERR_CHANGESET_NOT_IN_STREAM;

    public static String PromotionReport_ERR_COMPONENT_NOT_IN_STREAM;

    public static String PromotionReport_ERR_NO_BUILDMAP;

    public static String PromotionReport_UNKNOWN_LABEL;

    public static String PromotionReport_DEFAULT_CHANGESET_LABEL;

    public static String PromotionReport_DEFAULT_CHANGESET_LABEL2;

    public static String PromotionReport_COULD_NOT_FILL_GAPS;

    /*
     * Promote Build Result Service messages
     */
    public static String PromoteError_ContainNoSnapshot;

    public static String PromoteLog_Label;

    public static String PromoteLog_Status;

    public static String PromoteLog_URL;

    public static String PromoteLog_TargetBuildResultInfo;

    public static String PromoteLog_ID;

    public static String PromoteLog_SourceBuildDefinitionInfo;

    public static String PromoteLog_SourceBuildResultInfo;

    public static String PromoteLog_TargetBuildDefinitionInfo;

    public static String PromoteLog_Name;

    public static String PromoteLog_SourceCodeDataPromotion;

    public static String PromoteLog_PromotingSourceCodeData;

    public static String PromoteLog_PromotingSourceCode;

    public static String PromoteLog_RequestingTargetBuild;

    public static String PromoteLog_SuppressingTargetBuild;

    public static String PromoteLog_SourceStreamInfo;

    public static String PromoteLog_TargetStreamInfo;

    public static String PromoteLog_ComponentListInfo;

    public static String PromoteLog_TargetBuildRequest_Failed;

    public static String PromoteLog_WARNING_TargetSourceStreamsEquivalent;

    /**
     * Code that reads these fields directly gets the text loaded for the default locale when the
     * class loaded. For a caller's own locale list, use getClientString with locales instead.
     */
    public static String RequireWorkItemStatesAdvisor_PROMOTION_ERROR_SUMMARY;

    public static String RequireWorkItemStatesAdvisor_PROMOTION_ERROR_DESCRIPTION;

    public static String PROMOTION_BUILD_ERROR_OCCURRED;

    public static String PromotionRestService_PROMOTE_WI_EXCEPTION;

    public static String PromotionRestService_MISSING_REQUIRED_PARAMETER;

    public static String PromotionRestService_UNKNOWN_OR_MISSING_REQUEST;
    
    public static String PromotionRestService_INVALID_BUILD_DEFINITION;

    /**
     * Signals agent-side prepare/complete participants can't determine user name
     */
    public static String PromotionBuildAgentParticipant_BAD_USER_ID;

    public static String PromoteError_SourceCodeData;

    public static String PromoteError_SourceCode;

    /*
     * Work Item Report
     */
    public static String WorkItemReport_1;

    /**
     * Numbered names such as WorkItemReport_7 are matched to bundle keys like any other field
     * name.
     */
    public static String WorkItemReport_7;

    public static String WorkItemReport_8;

    public static String WorkItemReport_9;

    public static String WorkItemReport_10;

    public static String WorkItemReport_SNAPSHOT;

    public static String WorkItemReport_GAP_CHANGESETS_MSG;

    public static String WorkItemReport_GAP_WORKITEMS_MSG;

    public static String WorkItemReport_GAP_CHANGESETS_NO_COMMENT;

    public static String WorkItemReport_GAP_NO_WORKITEMS;

    public static String WorkItemReport_PROMOTED_CHANGESETS;

    public static String WorkItemReport_FAILED_CHANGESETS;

    public static String WorkItemReport_ALREADY_PROMOTED_CHANGESETS;

    public static String WorkItemReport_PROMOTION_FAILED_BEFORE_DELIVER;

    public static String WorkItemReport_PROMOTION_FAILED_AFTER_DELIVER;

    public static String WorkItemReport_CHANGESET_LABEL;

    public static String WorkItemReport_WORKITEM_LABEL;

    /**
     * The exact-name rule applies all the way to the last fields, so each one needs its own key in
     * the bundle.
     */
    public static String WorkItemReport_SKIPPED_IMPACTS_LABEL;

    public static String WorkItemReport_LANGDEF_FILES;

    public static String XMLPreflightReport_SKIPPED_IMPACTS_LABEL;

    /**
     * General message indicating concurrent build failure
     */
    public static String PromotionBuildAgentParticipant_ERROR_CONCURRENT_PROMOTION_BUILD;

    /**
     * Message indicating failure to delete build file when running
     * concurrent builds
     */
    public static String PromotionBuildAgentParticipant_ERROR_CONCURRENT_DELETE_GENERATED_FILES_FAILED;

    public static String RestrictConcurrentWorkitemPromotionAdvisor_ERROR_SUMMARY;

    public static String RestrictConcurrentWorkitemPromotionAdvisor_ERROR_DESCRIPTION;

    public static String RestrictConcurrentWorkitemPromotionAdvisor_ERROR_DESCRIPTION_COMPONENT;

    /**
     * Private, so SELF stays the only instance; all other access goes through the static fields
     * and methods.
     */
    private Messages() {
    }

}
