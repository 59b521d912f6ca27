/*
 * Holds localized UI strings as public static fields; the static initializer has NLS fill each
 * field from the bundle named by BUNDLE_NAME, so callers read the fields directly once the class
 * is loaded.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.osgi.util.NLS;

/**
 * Class to retrieve a message from given a message ID.
 *
 */
public class Messages extends NLS {
    /**
     * NLS resolves this base name to a properties file in this package, so it must change if that
     * file moves.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.messages"; //$NON-NLS-1$

    /**
     * NLS assigns each field from the bundle key with the same name, so renaming a field requires
     * renaming its key.
     */
    public static String ClipboardOperationAction_COPY;

    public static String ClipboardOperationAction_CUT;

    public static String ClipboardOperationAction_PASTE;

    public static String StyleAction_BOLD;

    public static String StyleAction_ITALIC;

    public static String ViewerRedoAction_ERROR_REDO;

    public static String ViewerRedoAction_M_REDO;

    public static String ViewerRedoAction_REDO;

    public static String ViewerUndoAction_ERROR_UNDO;

    public static String ViewerUndoAction_M_UNDO;

    public static String ViewerUndoAction_UNDO;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class only carries static fields and is never instantiated.
     */
    private Messages() {
    }
}
