/*
 * Holds the localized strings of the plan actions, menus and dialogs as public static fields. The
 * static initializer has Eclipse NLS fill each field from the properties bundle named by
 * BUNDLE_NAME when the class loads, matching fields to keys by name, so a field must keep the
 * exact name of its key. The fields are not final because NLS assigns them by reflection, and the
 * private constructor keeps the class from being instantiated.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved in this package with locale variants tried by
     * NLS; renaming the file means changing this constant.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.actions.messages"; //$NON-NLS-1$

    public static String AddPlanItemBelowAction_FAILED_MESSAGE;

    public static String AddPlanItemBelowAction_LABEL;

    public static String AddSiblingFolderAction_DIALOG_MESSAGE;

    public static String AddSiblingFolderAction_DIALOG_TITLE;

    public static String AddSiblingFolderAction_LABEL;

    public static String AddSiblingFolderAction_TOOLTIP;

    public static String AddWorkItemsFromTemplateAction_LABEL;

    public static String AddWorkItemSubMenuCreator_NO_ELEMENT_SELECTED;

    public static String AddWorkItemSubMenuCreator_NO_PLAN_PART_ACTIVE;

    public static String AddWorkItemSubMenuCreator_NO_WORK_ITEM_TYPE_AVAILABLE;

    public static String AddWorkItemSubMenuCreator_NOT_APPLICABLE;

    public static String AddWorkItemSubMenuCreator_PLANNED_ITEMS_PAGE_NOT_ACTIVE;

    public static String AddWorkItemSubMenuCreator_PLANNING_SECTION_NOT_ACTIVE;

    public static String AssignActionFactory_MENU_ASSIGN_CATEGORY;

    public static String AssignActionFactory_MENU_ASSIGN_OWNER;

    public static String AssignActionFactory_MENU_ASSIGN_TAG;

    public static String AssignActionFactory_MENU_PLAN_FOR_ITERATION_ONLY;

    public static String AssignActionFactory_MENU_PLAN_FOR_WITH_SCHEDULE;

    public static String AssignActionFactory_PLAN_FOR_FUTURE;
    
    public static String AssignActionFactory_PLAN_FOR_IN_ONE_MONTH;

    public static String AssignActionFactory_PLAN_FOR_IN_TWO_WEEKS;

    public static String AssignActionFactory_PLAN_FOR_LATER_THIS_WEEK;

    public static String AssignActionFactory_PLAN_FOR_NEXT_WEEK;

    public static String AssignActionFactory_PLAN_FOR_TOMORROW;

    public static String AssignCategoryAction_INDENTATION;

    public static String AssignTagAction_LABEL_MORE_TAGS;

    public static String AssignTargetAction_LABEL_UNASSIGN_ITERATION;

    public static String ConfigureDefaultWorkItemTypeAction_LABEL;

    public static String ConfigureDefaultWorkItemTypeAction_SELECTION_DIALOG_MESSAGE;

    public static String ConfigureDefaultWorkItemTypeAction_SELECTION_DIALOG_TITLE;

    public static String ContinueWorkAction_CHOISE;

    public static String ContinueWorkAction_CHOISE_CONTINUE;

    public static String ContinueWorkAction_CHOISE_REPLAN;

    public static String ContinueWorkAction_COMMENT_WORK;

    public static String ContinueWorkAction_CONFIRMATION_CANCEL;

    public static String ContinueWorkAction_CONFIRMATION_CONTINUE;

    public static String ContinueWorkAction_CONFIRMATION_REPLAN;

    public static String ContinueWorkAction_CONFIRMATION_TEXT;

    public static String ContinueWorkAction_CONFIRMATION_TITLE;

    public static String ContinueWorkAction_LABEL;

    public static String ContinueWorkAction_COMMENT_PREQUEL;

    public static String DeferredContributionItem_MESSAGE_PENDING;

    public static String DeleteDraftItemAction_LABEL;

    public static String DeleteDraftItemAction_TOOLTIP;

    public static String DeleteFolderAction_CONFIRMATION_MESSAGE;

    public static String DeleteFolderAction_CONFIRMATION_TITLE;

    public static String DeleteFolderAction_LABEL;

    public static String DeleteFolderAction_TOOLTIP;

    public static String FixSchedulePlanItemAction_LABEL;

    public static String LinkTypeColorizeAction_ENDPOINT_LABEL_PATTERN;

    public static String LinkTypeColorizeAction_LABEL;

    public static String LinkTypeColorizeAction_TAG_MESSAGE_PATTERN;

    public static String LinkTypeColorizeAction_TOOL_TIP;

    /**
     * Text set by the MovePlanItemDownAction constructor.
     */
    public static String MovePlanItemDownAction_LABEL;

    /**
     * Tooltip set by the MovePlanItemDownAction constructor.
     */
    public static String MovePlanItemDownAction_TOOLTIP;

    /**
     * Text set by the MovePlanItemUpAction constructor.
     */
    public static String MovePlanItemUpAction_LABEL;

    /**
     * Tooltip set by the MovePlanItemUpAction constructor.
     */
    public static String MovePlanItemUpAction_TOOLTIP;

    /**
     * Text and, in the next field, tooltip set by OpenAbsenceAction.
     */
    public static String OpenAbsenceAction_LABEL;

    public static String OpenAbsenceAction_TOOLTIP;

    /**
     * Set as OpenPlanAction's initial text, before any iteration label is known.
     */
    public static String OpenPlanAction_LABEL;

    /**
     * Pattern that OpenPlanAction binds with the selected iteration's label as its single
     * argument, so it needs one placeholder for that label.
     */
    public static String OpenPlanAction_LABEL_DETAILED;

    /**
     * Text of OpenPlanItemAction, used whether one or several items are selected.
     */
    public static String OpenPlanItemAction_LABEL;

    public static String OpenPlanItemAction_TOOLTIP;

    /**
     * Passed to the Action constructor of OpenUserAction, so it becomes that action's text.
     */
    public static String OpenUserAction_LABEL;

    public static String OpenUserAction_TOOLTIP;

    public static String RenameFolderAction_DIALOG_TITLE;

    public static String RenameFolderAction_DIALOG_MESSAGE;

    public static String RenameFolderAction_TITLE;

    public static String RenameFolderAction_TOOLTIP;

    public static String RevertPlanItemAction_LABEL;

    public static String RevertPlanItemAction_TOOLTIP;

    public static String SchedulePlanItemAction_LABEL_INDENTATION;

    public static String ScheduleTime_TODAY;

    public static String SelectAllAction_LABEL;

    public static String SelectAllAction_TOOLTIP;

    public static String TagSelectionDialog_INPUT_LABEL;

    public static String TagSelectionDialog_MESSAGE_MULTIPLE_TAGS;

    public static String TagSelectionDialog_MESSAGE_NEW_TAG;

    public static String TagSelectionDialog_MESSAGE_NO_TAG;

    public static String TagSelectionDialog_TITLE;
    
    public static String TagsTextField_FAILED_TO_RETRIEVE_PROPOSALS;

    public static String TagsTextField_JOB_FETCH_TAGS;

    public static String TagsTextField_NO_PROPOSALS_AVAILABLE;

    public static String WorkItemTypeSelectionAction_LABEL;

    public static String WorkItemTypeSelectionAction_NO_WORK_ITEM_TYPE_AVAILABLE;

    /**
     * Listed after the other fields; NLS matches by name, so a field's position in the class does
     * not matter.
     */
    public static String AddWorkItemsFromTemplateAction_ADOPT_WORK_ITEMS_MESSAGE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private because the class only serves as a holder of static fields.
     */
    private Messages() {
    }

}
