/*
 * Localized strings for the process source editors, hover and completion processor. The static
 * block has Eclipse NLS fill each public static String field from the bundle named after this
 * class, matched by field name. A second bundle, named ConstructedMessages in the same package, is
 * loaded eagerly and exposed as a ResourceBundle through getConstructedBundle. The class has no
 * instances.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class ProcessSourceEditorMessages extends NLS {

    /**
     * Resolved from the package name, so it lives beside this class.
     */
    private static final String CONSTRUCTED_BUNDLE_NAME = ProcessSourceEditorMessages.class.getPackage().getName() + ".ConstructedMessages"; //$NON-NLS-1$
    /**
     * Loaded during class initialization, so a missing bundle fails initialization of the whole
     * class.
     */
    private static final ResourceBundle fgConstructedBundle = ResourceBundle.getBundle(CONSTRUCTED_BUNDLE_NAME);

    /**
     * Fully qualified class name, so NLS looks for a properties file with this class's simple name
     * in the same package.
     */
    private static final String BUNDLE_NAME = ProcessSourceEditorMessages.class.getName();

    private ProcessSourceEditorMessages() {
        // Do not instantiate
    }

    public static ResourceBundle getConstructedBundle() {
        return fgConstructedBundle;
    }

    // shared message constants
    public static String ProcessCustomizationEditor_0;
    public static String ProcessCustomizationEditor_2;
    public static String ProcessCustomizationEditor_3;
    public static String ProcessCustomizationEditor_4;
    public static String ProcessCustomizationEditor_5;

    /**
     * Each field name must equal a key in the bundle for NLS to assign its text.
     */
    public static String ProcessSpecificationEditor_0;
    public static String ProcessSpecificationEditor_1;
    public static String ProcessSpecificationEditor_2;
    public static String ProcessSpecificationEditor_3;

    public static String ProcessStateEditor_0;
    public static String ProcessStateEditor_1;
    public static String ProcessStateEditor_2;

    /**
     * Used by the annotation hover when several markers share a line.
     */
    public static String XMLAnnotationHover_multipleMarkersAtThisLine;

    /**
     * Labels and toggle hint shown by the completion processor's status line while switching
     * between template and default proposals.
     */
    public static String ProcessSourceEditorCompletionProcessor_templateProposals;
    public static String ProcessSourceEditorCompletionProcessor_noTemplateProposals;
    public static String ProcessSourceEditorCompletionProcessor_defaultProposals;
    public static String ProcessSourceEditorCompletionProcessor_noDefaultProposals;
    public static String ProcessSourceEditorCompletionProcessor_toggleMessage;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ProcessSourceEditorMessages.class);
    }

}
