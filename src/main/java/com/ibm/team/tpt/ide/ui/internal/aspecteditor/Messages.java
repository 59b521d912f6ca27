/*
 * Holds the aspect editor's literal-editing texts as static fields. When the class loads,
 * NLS.initializeMessages in the static block fills each field from the messages bundle by the
 * field's own name.
 */
package com.ibm.team.tpt.ide.ui.internal.aspecteditor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS matches each field to the bundle key of the same name, so renaming a field needs the
     * same rename in the bundle.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.tpt.ide.ui.internal.aspecteditor.messages"; //$NON-NLS-1$

    public static String TptAspectPart_ADD;

    public static String TptAspectPart_ADDING_LITERAL;

    public static String TptAspectPart_ADD_LITERAL;

    public static String TptAspectPart_CHECKING_CONFLICTING_LITERALS;

    public static String TptAspectPart_DEFAULT_LITERAL;

    public static String TptAspectPart_EDIT;

    public static String TptAspectPart_EDIT_LITERAL;

    public static String TptAspectPart_EMPTY_NAME;

    public static String TptAspectPart_LITERALS_TABLE;

    public static String TptAspectPart_NAME;

    public static String TptAspectPart_NAME_LABEL;

    public static String TptAspectPart_NONE;

    public static String TptAspectPart_NO_DEFAULT_LITERAL;

    public static String TptAspectPart_REMOVE;

    public static String TptAspectPart_REMOVE_LITERAL;

    public static String TptAspectPart_REMOVE_LITERAL_MESSAGE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, since the class only holds static texts.
     */
    private Messages() {
    }
}
