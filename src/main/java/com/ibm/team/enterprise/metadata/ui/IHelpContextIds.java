package com.ibm.team.enterprise.metadata.ui;

/**
 * Help context IDs for the ui plug-in.
 * <p>
 * This interface declares static final fields only; it is not intended to be
 * implemented.
 * </p>
 */
@SuppressWarnings("nls")
public interface IHelpContextIds {

    // Prefix for help contexts in this package
    public static final String PREFIX = "com.ibm.team.filesystem" + "."
            + "ide" + "." + "ui";

    /**
     * Each ID is PREFIX plus a dotted suffix, so changing PREFIX renames every help context
     * declared here.
     */
    public static final String HELP_CONTEXT_SOURCE_CODE_DATA_EDITOR = PREFIX
            + ".editor"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_ADD_PROPERTY_DIALOG = PREFIX
            + ".addProperty_dialog"; //$NON-NLS-1$
}
