/*
 * Holds the server core's localized message strings and formats them per request. A static
 * initializer has Eclipse NLS fill each public static String field from the properties bundle
 * named by BUNDLE_NAME, matching keys to field names. The two getClientString methods instead look
 * a message up by id for a given locale. The second takes that locale from the HTTP request and
 * substitutes arguments into the template.
 */
package com.ibm.team.vvc.server.core.bundle;

import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.util.HttpUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

  /**
   * Base name of the properties bundle, used both by the static initializer and by the client
   * lookups, so both read the same keys.
   */
  private static final String BUNDLE_NAME = "com.ibm.team.vvc.server.core.bundle.messages"; //$NON-NLS-1$

  /**
   * These fields are assigned by the static initializer, keyed by field name, so a renamed field
   * no longer matches its key in the bundle.
   */
  public static String ChangesetService_alreadyCompleted;
  public static String ChangesetService_cannotCompleteEmptyChangeset;
  public static String ChangesetService_cannotDelete;
  public static String ChangesetService_cannotShareEmptyChangeset;
  public static String ChangesetHelperService_changesetConf;
  public static String ConfigurationSpaceFrontService_unnamedSpace;
  public static String ConfigurationSpaceService_globalSpaceDesc;
  public static String ConfigurationSpaceService_globalSpaceName;
  public static String DimensionService_timeDimensionTitle;
  public static String DimensionService_timeDimensionDescription;
  public static String DimensionService_changesetDimensionTitle;
  public static String DimensionService_changesetDimensionDescription;
  public static String DimensionService_oneGreaterThanDimensionTitle;
  public static String DimensionService_purposeDimensionTitle;
  public static String DimensionService_purposeDimensionDescription;
  public static String SetupFrontService_title;
  public static String WorkspaceUnderConstruction;
  public static String CompareItem_dependencies;
  public static String Reversing;
  public static String ChangesetService_DeletedResource;
  public static String RenameHelpDescription;

// OSLC CM service messages
  public static String OSLCCMFrontService_ConfigurationTitle;
  public static String OSLCCMFrontService_ConfigurationLabel;
  public static String OSLCCMFrontService_RootTitle;
  public static String OSLCCMFrontService_RootDescription;
  public static String OSLCCMFrontService_GlobalConfigurations;
  public static String OSLCCMFrontService_VVCConfigurations;

  // ContributionResourceService messages
  public static String ContributionResourceService_UnableToLoadContributed;
  public static String ContributionResourceService_UnableToLoadGlobal;
  public static String ContributionResourceService_UnableToLoadVVC;
  public static String ContributionResourceService_UnableToLoadWithStatusCode;

  public static String ImportJob_Job_does_not_exist;
  public static String ImportJob_Not_started;
  public static String ImportJob_Updating_configurations;
  public static String ImportJob_Saving_mapping_file;
  public static String ImportJob_Done;
  public static String ImportJob_Number_of_loaded_resources;
  public static String ImportJob_Number_of_created_resources;
  
  // Mapping Service messages
  public static String Mapping_Service_auto_generated;
  
  // Delivery Service messages
  public static String Delivery_auto_generated;
  
  public static String GlobalConfigurationsFrontService_DefaultUnnamedComponent;
  public static String GlobalConfigurationsFrontService_DefaultComponent;
  public static String GlobalConfigurationResourceService_ModifyImmutableConfiguration;
  
  public static String Migration_Extensionfailure_WARN;
  public static String Migration_Extensionfailure_ERROR;
  public static String Migration_HandlerInstantiationfailure_ERROR;
  public static String Migration_HandlerDiscovery_ERROR;
  public static String Migration_VVC_ERROR;

  public static String ConfigurationResourceFrontService_CannotMakeChildBecauseConfigurationMissing;
  public static String ConfigurationResourceFrontService_CannotMakeStreamOfStream;
  public static String ConfigurationResourceFrontService_CannotMakeBaselineOfBaseline;
  public static String ConfigurationResourceFrontService_StreamActionTitle;
  public static String ConfigurationResourceFrontService_StreamActionDescription;
  public static String ConfigurationResourceFrontService_BaselineActionTitle;
  public static String ConfigurationResourceFrontService_BaselineActionDescription;

  public static String GlobalConfigurationsFrontService_CannotMakeStreamOfStream;
  public static String GlobalConfigurationsFrontService_CannotMakeBaselineOfBaseline;
  public static String GlobalConfigurationsFrontService_StreamActionTitle;
  public static String GlobalConfigurationsFrontService_StreamActionDescription;
  public static String GlobalConfigurationsFrontService_BaselineActionTitle;
  public static String GlobalConfigurationsFrontService_BaselineActionDescription;
  public static String GlobalConfigurationsFrontService_GlobalConfigurationNotFound;
  public static String GlobalConfigurationsFrontService_CannotMakeBaselineBecauseOfMutableContribution;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private, since the class is used only through its static members.
   */
  private Messages() {}
  
  /**
   * Wraps the optional locale in an enumeration, so a null locale passes an empty enumeration
   * instead of one holding a null entry.
   */
  public static String getClientString(String id, Locale locale) {
    Vector<Locale>  locales = new Vector<Locale>(1);
    if (locale!=null) locales.add(locale);
    // Passes Messages.class and the same bundle name, so the lookup reads the same properties
    // bundle as the static fields.
    return ClientMessages.getString(Messages.class, BUNDLE_NAME, id, locales.elements()); 
  } 

  /**
   * Resolves the template in the request's locale, then fills its placeholders with params. For
   * example, a template containing {0} with params "x" yields the template text with x in place of
   * {0}.
   */
  public static String getClientString(RequestContext context, String id, Object... params) {
    // The request carried by context supplies the locale; context must not be null, since it is
    // dereferenced here.
    Locale locale = HttpUtils.getLocaleOfRequest(context.getRequest());
    String msgTemplate = getClientString(id, locale);
    // MessageFormat treats single quotes as escapes, so a literal apostrophe in a template must be
    // doubled to survive formatting.
    return MessageFormat.format(msgTemplate, params);
  } 
}
