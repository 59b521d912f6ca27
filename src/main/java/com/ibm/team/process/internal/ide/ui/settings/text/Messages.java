/*
 * Holds the localized strings of this package. The static initializer has NLS fill each public
 * static String field from the bundle named by BUNDLE_NAME, matching each key to a field name. The
 * fields are read only after class initialization has run. The private constructor means no
 * instances are ever created.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; NLS picks the variant for the current locale.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.settings.text.messages"; //$NON-NLS-1$

    public static String AbstractCurrentIterationAnnotater_0;

    public static String AbstractProcessSpecificationFoldingStructureProvider_0;

    public static String CurrentIterationAnnotation_1;

    public static String ProcessCustomizationDocumentProvider_0;

    public static String ProcessCustomizationDocumentProvider_2;

    public static String ProcessCustomizationEditorInput_0;

    public static String ProcessCustomizationEditorInput_1;

    public static String ProcessCustomizationEditorInput_2;

    public static String ProcessCustomizationEditorInputFuture_0;

    public static String ProcessCustomizationEditorInputFuture_1;

    public static String ProcessCustomizationEditorInputFuture_2;

    public static String ProcessSpecificationDocumentProvider_1;

    public static String ProcessSpecificationDocumentProvider_3;

    public static String ProcessSpecificationEditorInput_0;

    public static String ProcessSpecificationEditorInput_1;

    public static String ProcessSpecificationEditorInput_2;

    public static String ProcessSpecificationEditorInputFuture_0;

    public static String ProcessSpecificationEditorInputFuture_1;

    public static String ProcessStateDocumentProvider_2;

    public static String ProcessStateEditorInput_0;

    public static String ProcessStateEditorInput_2;

    public static String ProcessStateEditorInput_3;

    public static String ProcessStateEditorInputFuture_0;

    public static String ProcessStateEditorInputFuture_1;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
