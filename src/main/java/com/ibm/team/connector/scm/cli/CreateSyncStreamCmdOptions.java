/*
 * Builds the command-line option set for creating a sync stream. It starts from the options
 * returned by the inherited commonCreationOptions(), sets the long help text, and registers ten
 * more options on that same Options object before returning it. Each option is identified by an
 * OptionKey that is built from the same string used as its long name.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class CreateSyncStreamCmdOptions extends CcConnectorCmdOptions {

  /**
   * Each string here is used twice: once to build the matching OptionKey below, and again as the
   * long name passed to addOption. Renaming one therefore renames both.
   */
  public static final String SYNC_USER = "sync-user";
  public static final String SYNC_USER_PASSWORD = "sync-user-password";
  public static final String ATTYPE = "attype";
  public static final String BRTYPE = "brtype";
  public static final String LBTYPE = "lbtype";
  public static final String IMPORT_ONLY = "importOnly";
  public static final String MERGE_WS_NAME = "merge-ws-name";
  public static final String UCM = "ucm";
  public static final String SNAPSHOT = "snapshot";
  public static final String TEMPLATE_ID = "template-id";

  /**
   * These keys are static and shared. Code that reads the parsed values has to look them up with
   * these same instances or names.
   */
  public static final IOptionKey OPT_SYNC_USER = new OptionKey(SYNC_USER);
  public static final IOptionKey OPT_SYNC_USER_PASSWORD = new OptionKey(SYNC_USER_PASSWORD);
  public static final IOptionKey OPT_ATTYPE = new OptionKey(ATTYPE);
  public static final IOptionKey OPT_BRTYPE = new OptionKey(BRTYPE);
  public static final IOptionKey OPT_LBTYPE = new OptionKey(LBTYPE);
  public static final IOptionKey OPT_IMPORT_ONLY = new OptionKey(IMPORT_ONLY);
  public static final IOptionKey OPT_MERGE_WS_NAME = new OptionKey(MERGE_WS_NAME);
  public static final IOptionKey OPT_UCM = new OptionKey(UCM);
  public static final IOptionKey OPT_SNAPSHOT = new OptionKey(SNAPSHOT);
  public static final IOptionKey OPT_TEMPLATE_ID = new OptionKey(TEMPLATE_ID);

  /**
   * A new Options object is built on every call. Options added here sit alongside whatever
   * commonCreationOptions() has already registered.
   */
  public Options getOptions() throws ConflictingOptionException {
    Options options = commonCreationOptions();

    options.setLongHelp(CliMessages.CreateSyncStreamCmdOptions_HELP_CREATE_SYNC_STREAM);

    // Each short name is a single character turned into a String, so sync-user can be given as C.
    options.addOption(OPT_SYNC_USER, String.valueOf('C'), SYNC_USER,
        CliMessages.CreateSyncStreamCmdOptions_HELP_SYNC_USER,  1);
    options.addOption(OPT_SYNC_USER_PASSWORD, String.valueOf('Y'), SYNC_USER_PASSWORD,
        CliMessages.CreateSyncStreamCmdOptions_HELP_SYNC_USER_PW,  1);
    
    options.addOption(OPT_ATTYPE, String.valueOf('A'), ATTYPE,
        CliMessages.CreateSyncStreamCmdOptions_HELP_ATTYPE,  1);
    options.addOption(OPT_BRTYPE, String.valueOf('B'), BRTYPE,
        CliMessages.CreateSyncStreamCmdOptions_BRTYPE_TO_IMPORT,  1);
    options.addOption(OPT_LBTYPE, String.valueOf('L'), LBTYPE,
        CliMessages.CreateSyncStreamCmdOptions_HELP_BASE_CC_LBTYPE,  1);
    // Only importOnly passes 0 as the final argument. Every other option here passes 1.
    options.addOption(OPT_IMPORT_ONLY, String.valueOf('I'), IMPORT_ONLY,
        CliMessages.CreateSyncStreamCmdOptions_IMPORT_ONLY,  0);

    options.addOption(OPT_MERGE_WS_NAME, String.valueOf('M'), MERGE_WS_NAME,
        CliMessages.CreateSyncStreamCmdOptions_OPTIONAL_MERGE_WS_NAME,  1);

    options.addOption(OPT_UCM, String.valueOf('U'), UCM,
        CliMessages.CreateSyncStreamCmdOptions_HELP_UCM_STREAM,  1);
    // Passing null registers snapshot, and template-id below, without a short name. They can only
    // be given by their long names.
    options.addOption(OPT_SNAPSHOT, null, SNAPSHOT,
        CliMessages.CreateSyncStreamCmdOptions_HELP_SNAPSHOT,  1);
    options.addOption(OPT_TEMPLATE_ID, null, TEMPLATE_ID,
        CliMessages.CreateSyncStreamCmdOptions_HELP_TEMPLATE_WORK_ITEM_ID,  1);
    // The caller receives the fully populated set, with all common and sync-stream options
    // registered.
    return options;
  }
  
}
