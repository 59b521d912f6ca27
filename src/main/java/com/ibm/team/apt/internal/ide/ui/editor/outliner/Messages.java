/*
 * Holds the localized strings for the outliner package. The static initializer hands the bundle
 * name and this class to NLS.initializeMessages, which assigns each public static String field the
 * text stored under the key with the same name. The private constructor keeps the class from being
 * instantiated, since it only serves as a holder for these fields.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle; NLS resolves it to messages.properties in this package
     * and picks locale-specific variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.editor.outliner.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a bundle key exactly; renaming a field without renaming its key
     * leaves that field without its text.
     */
    public static String CopyTextAction_LABEL;

    public static String CutTextAction_LABEL;

    public static String EmptyGroupsFilter_DESCRIPTION;

    public static String EmptyGroupsFilter_LABEL;

    public static String EstimatedFilterDescriptor_DESCRIPTION;

    public static String EstimatedFilterDescriptor_LABEL;

    public static String GAccumulatdPriority_LABEL;

    public static String GAccumulatdPriority_UNASSIGNED;

    public static String GroupByPersonalSequenceDescription_LABEL;

    public static String GroupByTeamSequenceDescription_LABEL;

    public static String IterationPlanLoadBar_ACCESSIBLE_DEFAULT;
    
    public static String IterationPlanProgressBar_ACCESSIBLE_DEFAULT;
    
    public static String IterationPlanProgressBar_ACCESSIBLE_PROGRESS_LABEL;

    public static String NoProblemFilter_DESCRIPTION;

    public static String NoProblemFilter_LABEL;

    public static String NotChangedFilter_DESCRIPTION;

    public static String NotChangedFilter_LABEL;

    public static String NotCurrentWork_DESCRIPTION;

    public static String NotCurrentWork_LABEL;

    public static String NotDueTodayFilterDescriptor_DESCRIPTION;

    public static String NotDueTodayFilterDescriptor_LABEL;

    public static String NotMineFilter_BELONGS_TO_OTHER_OWNER;

    public static String OutOfOfficeNodeContent_DETAILS;

    public static String OutOfOfficeNodeContent_SUMMARY;

    public static String PasteTextAction_LABEL;

    public static String PlanEditorMessageGadget_FAILED_MESSAGE; 

    public static String PlanEditorMessageGadget_LABEL;

    public static String PlanItemGadget_DRAFT_ITEM_ID_PLACEHOLDER;

    public static String PlanItemNodeContent_EMPTY_DESCRIPTION_PLACEHOLDER;

    public static String PlanItemNodeContent_EMPTY_SUMMARY_PLACEHOLDER;

    public static String PlanItemNodeContent_NO_WORK_ITEM_TYPE_AVAILABLE;

    public static String ProgressMode_LOAD;

    public static String ProgressMode_PROGRESS;

    public static String ResolvedFilterDescriptor_DESCRIPTION;

    public static String ResolvedFilterDescriptor_LABEL;

    public static String TagFilterDescriptor_NOTAG_DESCRIPTION;

    public static String TagFilterDescriptor_TAG_DESCRIPTION;

    public static String TaskboardGroupByOwnerDescription_DONE_COLUMN_NAME;

    public static String TaskboardGroupByOwnerDescription_INPROGRESS_COLUMN_NAME;

    public static String TaskboardGroupByOwnerDescription_TODO_COLUMN_NAME;

    public static String TimeGadget_DETAILS_CLOSED;

    public static String TimeGadget_DETAILS_CLOSED_OPEN;

    public static String TimeGadget_DETAILS_OPEN;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, since only the static fields are used.
     */
    private Messages() {
    }
    
}
