/*
 * Holds the translated text for the command-line infrastructure as public static String fields,
 * which the Eclipse NLS class fills in from a properties bundle when this class is first loaded.
 * Callers read a field such as Messages.HelpCmd_title directly, and nothing else in this class
 * runs. Each field name must match a key in the bundle exactly, so renaming a field means renaming
 * its key too.
 */
package com.ibm.team.rtc.cli.infrastructure.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Translatable messages for the infrastructure plugin
 */
public class Messages extends NLS {
    static {
        // Runs once during class initialization and sets every public static String field below
        // from the bundle, matching field names to keys. BUNDLE_NAME is used here before its
        // declaration. That works because a static final String with a literal initializer is a
        // compile-time constant, inlined at this point.
        NLS.initializeMessages(Messages.BUNDLE_NAME, Messages.class);
    }

    /**
     * Base name of the properties bundle, given as a dotted package path. NLS resolves it to
     * messages.properties in that package, plus locale variants such as messages_de.properties for
     * the current locale.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.rtc.cli.infrastructure.internal.messages"; //$NON-NLS-1$

    /**
     * The fields must stay public, static and non-final because NLS assigns them by reflection. An
     * assignment made anywhere else would change the text for every later reader.
     */
    public static String ERROR_TITLE1;
    public static String AbstractOptionDefinition_0;
    public static String AbstractOptionDefinition_1;

    /**
     * Keys are grouped by prefix. The numeric suffixes are only part of the key name and imply no
     * order, so a new message can take any unused suffix as long as the bundle gets the same key.
     */
    public static String Application_0;
    public static String Application_1;
    public static String Application_11;
    public static String Application_12;
    public static String Application_13;
    public static String Application_14;
    public static String Application_16;
    public static String Application_17;
    public static String Application_19;
    public static String Application_2;
    public static String Application_20;
    public static String Application_21;
    public static String Application_22;
    public static String Application_24;
    public static String Application_25;
    public static String Application_26;
    public static String Application_28;
    public static String Application_29;
    public static String Application_30;
    public static String Application_31;
    public static String Application_32;
    public static String Application_33;
    public static String Application_35;
    public static String Application_36;
    public static String Application_4;
    public static String Application_41;
    public static String Application_43;
    public static String Application_44;
    public static String Application_45;
    public static String Application_46;
    public static String Application_47;
    public static String Application_49;
    public static String Application_5;
    public static String Application_50;
    public static String Application_51;
    public static String Application_52;
    public static String Application_55;
    public static String Application_56;
    public static String Application_57;
    public static String Application_58;
    public static String Application_60;
    public static String Application_61;
    public static String Application_6;
    public static String Application_7;
    public static String Application_8;
    public static String Application_9;
    public static String Application_JOIN;

    /**
     * Named keys like these sit alongside the numbered ones under the same prefix, and NLS treats
     * both kinds the same way.
     */
    public static String Application_INTERNAL_ERROR_PREFIX;
    
    public static String Application_INTERNAL_ERROR_TITLE;
    
    public static String Application_NO_MASK_HELP;
   
    public static String Application_CONCATENATE;

    
    public static String Application_INVALID_SELECTOR;
    public static String Application_MALFORMED_ARGUMENT;

    
    /**
     * If a field here has no matching key in the bundle, NLS sets it to a placeholder
     * missing-message text instead of leaving it null. A missing key therefore shows up in the
     * output rather than as a NullPointerException.
     */
    public static String ArgumentOverflowException_0;
    public static String ArgumentUnderflowException_0;
    public static String ConflictingOptionException_0;
    public static String MalformedOptException_0;
    public static String NamedOptionDefinition_0;
    public static String NamedOptionDefinition_1;
    public static String RepeatedNamedOption;
    public static String Options_0;
    public static String Options_1;
    public static String Options_2;
    public static String PositionalOptionDefinition_0;
    public static String CLIParser_1;
    public static String CommandLine_0;
    public static String CommandLine_1;
    public static String CommandLine_3;
    /**
     * HelpCmd_title, HelpCmd_CommonOptions and the numbered HelpCmd entries are independent keys.
     * Their declaration order here does not have to match the order in the bundle.
     */
    public static String HelpCmd_0;
    public static String HelpCmd_1;
    public static String HelpCmd_title;
    public static String HelpCmd_CommonOptions;


    public static String HelpCmd_Example;
    public static String HelpCmd_CommonOptionsInShortUsage;

    public static String HelpCmd_2;
    public static String HelpCmd_3;

    /**
     * The three SHOW_DEPRECATED keys differ only in their last word. Keep each one spelled exactly
     * as in the bundle, because the match between field and key is case-sensitive.
     */
    public static String HelpCmd_SHOW_DEPRECATED_GENERIC_MESSAGE;
    public static String HelpCmd_SHOW_DEPRECATED_COMMAND_MESSAGE;
    public static String HelpCmd_SHOW_DEPRECATED_PARENT_MESSAGE;
    public static String HelpCmd_4;
    public static String HelpCmd_5;
    public static String HelpCmd_6;

    public static String HelpCmd_9;
    public static String HelpCmd_10;
    public static String HelpCmd_11;
    public static String HelpCmd_12;
    public static String HelpCmd_13;
    public static String HelpCmd_14;
	public static String HelpCmd_15;
    public static String HelpCmd_16;
	public static String HelpCmd_17;
	public static String HelpCmd_19;
	public static String HelpCmd_21;

	public static String HelpCmd_23;
	public static String HelpCmd_24;
	public static String HelpCmd_25;
	public static String HelpCmd_26;
	public static String HelpCmd_27;
	public static String HelpCmd_28;
	public static String HelpCmd_29;
	public static String HelpCmd_30;
	public static String HelpCmd_31;
	public static String HelpCmd_32;
	public static String HelpCmd_33;
	public static String HelpCmd_34;
	public static String HelpCmd_35;
	public static String HelpCmd_36;
	public static String HelpCmd_37;
	public static String HelpCmd_38;
	public static String HelpCmd_39;
	public static String HelpCmd_40;
	public static String HelpCmd_41;
	public static String StringUtil_0;
	public static String StringUtil_1;
	public static String SubcommandDefinition_0;
	public static String SubcommandDefinition_1;
	public static String SubcommandDefinition_11;
	public static String SubcommandDefinition_12;
	public static String SubcommandDefinition_13;
	public static String SubcommandDefinition_2;
	public static String SubcommandDefinition_3;
	public static String SubcommandDefinition_4;
	public static String SubcommandDefinition_5;
	public static String SubcommandDefinition_6;
	public static String SubcommandDefinition_7;
	public static String SubcommandDefinition_8;
	public static String SubcommandDefinition_9;
	public static String SubcommandLoader_0;
	public static String SubcommandLoader_1;
	public static String SubcommandLoader_2;
	public static String SubcommandLoader_3;
	public static String SubcommandLoader_4;
	public static String SubcommandLoader_5;

	public static String SubcommandLoader_MultipleExtensions;
	public static String VersionCmd_0;
	public static String VersionCmd_2;
	public static String VersionCmd_3;
	public static String VersionCmd_5;
	public static String FilesystemLock_0;
	public static String FilesystemLock_1;
	public static String FilesystemLock_COULD_NOT_CLOSE_FILE;
	public static String FilesystemLock_COULD_NOT_CREATE;
	public static String FilesystemLock_COULD_NOT_LOCK_FILE;
	public static String FilesystemLock_COULD_NOT_OPEN_FILE;
	public static String FilesystemLock_DIRECTORY_COLLISION;
	public static String FilesystemLock_FAILED_TO_LOCK_FILE;
	public static String FilesystemLock_INTERRUPTED;
	public static String FilesystemLock_NOT_A_DIRECTORY;
	public static String FilesystemLock_NOT_A_FILE;
	/**
	 * This is the last field. Adding a message means adding both a field here and a key in the
	 * bundle: a key with no field is not assigned anywhere, and a field with no key gets only
	 * placeholder text.
	 */
	public static String CommonOptions_11;
	
    /**
     * Don't allow construction
     */
    private Messages() {
    }
}
