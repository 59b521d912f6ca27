/*
 * Builds a preference page with one group controlling which notification and prompt dialogs
 * appear, and which default answer some prompts take. The constructor assembles option lists of
 * {label, stored value} pairs, many of which store IDialogConstants button ids as text. It
 * combines those lists with check box entries in promptInfos, and createFieldEditors later passes
 * that array to the inherited createPreferencesGroup. init points the page at the UI plugin's
 * store, while one entry carries the RcpUiPlugin store itself. The constructor must run before
 * createFieldEditors, because the array it fills is what the page shows.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for notification and prompt dialogs
 */
public class NotificationDialogPreferencesPage
    extends PrefInfoPreferencePage implements IWorkbenchPreferencePage
{

    public static final String ID = "com.ibm.team.filesystem.ui.preferences.NotificationDialogPreferencePage"; //$NON-NLS-1$
    
    /**
     * Static, yet reassigned in every constructor call, so each new page instance replaces the
     * array shared by all instances with freshly built entries.
     */
    static PrefInfo[] promptInfos;
    
    public NotificationDialogPreferencesPage() {
        super(1);
        // The first option stores "0", and the other two store the dialog button ids NO_ID and
        // YES_ID converted to text by String.valueOf.
        ArrayList<String[]> uncheckedInChangesWhenSuspending = new ArrayList<String[]>();
        uncheckedInChangesWhenSuspending.add(new String[]{Messages.NotificationDialogPreferencesPage_14, "0" }); //$NON-NLS-1$
        uncheckedInChangesWhenSuspending.add(new String[]{Messages.NotificationDialogPreferencesPage_15, String.valueOf(IDialogConstants.NO_ID) });
        uncheckedInChangesWhenSuspending.add(new String[]{Messages.NotificationDialogPreferencesPage_34, String.valueOf(IDialogConstants.YES_ID) });
        
        // Same stored values as the suspend list, but the third option uses a different label
        // (NotificationDialogPreferencesPage_16 instead of _34).
        ArrayList<String[]> uncheckedInChangesWhenDelivering = new ArrayList<String[]>();
        uncheckedInChangesWhenDelivering.add(new String[]{Messages.NotificationDialogPreferencesPage_14, "0" }); //$NON-NLS-1$
        uncheckedInChangesWhenDelivering.add(new String[]{Messages.NotificationDialogPreferencesPage_15, String.valueOf(IDialogConstants.NO_ID) });
        uncheckedInChangesWhenDelivering.add(new String[]{Messages.NotificationDialogPreferencesPage_16, String.valueOf(IDialogConstants.YES_ID) });
        
        // Stores the plain numbers "0", "1" and "2" rather than dialog button ids.
        ArrayList<String[]> brokenLinks = new ArrayList<String[]>();
        brokenLinks.add(new String[]{Messages.NotificationDialogPreferencesPage_23, "0" }); //$NON-NLS-1$
        brokenLinks.add(new String[]{Messages.NotificationDialogPreferencesPage_25, "1" }); //$NON-NLS-1$
        brokenLinks.add(new String[]{Messages.NotificationDialogPreferencesPage_26, "2" }); //$NON-NLS-1$
        
        ArrayList<String[]> nonInteroperableLinks = new ArrayList<String[]>();
        nonInteroperableLinks.add(new String[]{Messages.NotificationDialogPreferencesPage_24, "0" }); //$NON-NLS-1$
        nonInteroperableLinks.add(new String[]{Messages.NotificationDialogPreferencesPage_28, "2" }); //$NON-NLS-1$
        nonInteroperableLinks.add(new String[]{Messages.NotificationDialogPreferencesPage_30, "3" }); //$NON-NLS-1$
        
        // The first choice stores "-1" rather than "0"; this one list object is reused by four
        // radio entries below (locksToRelease plus the suspend, discard and undo variants).
        ArrayList<String[]> locksToRelease = new ArrayList<String[]>();
        locksToRelease.add(new String[]{Messages.NotificationDialogPreferencesPage_14, "-1" }); //$NON-NLS-1$
        locksToRelease.add(new String[]{Messages.NotificationDialogPreferencesPage_18, String.valueOf(IDialogConstants.NO_ID) });
        locksToRelease.add(new String[]{Messages.NotificationDialogPreferencesPage_19, String.valueOf(IDialogConstants.YES_ID) });
        
        // Same first option as locksToRelease, but YES_ID comes before NO_ID here, so the options
        // appear in a different order.
        ArrayList<String[]> locksBeingHeld = new ArrayList<String[]>();
        locksBeingHeld.add(new String[]{Messages.NotificationDialogPreferencesPage_14, "-1" }); //$NON-NLS-1$
        locksBeingHeld.add(new String[]{Messages.NotificationDialogPreferencesPage_20, String.valueOf(IDialogConstants.YES_ID) });
        locksBeingHeld.add(new String[]{Messages.NotificationDialogPreferencesPage_21, String.valueOf(IDialogConstants.NO_ID) });
        
        // Stored as words rather than numbers: "always", "never" or "prompt".
        ArrayList<String[]> compareProperties = new ArrayList<String[]>();
        compareProperties.add(new String[]{Messages.NotificationDialogPreferencesPage_22_ALWAYS, "always" }); //$NON-NLS-1$
        compareProperties.add(new String[]{Messages.NotificationDialogPreferencesPage_22_NEVER, "never" }); //$NON-NLS-1$
        compareProperties.add(new String[]{Messages.NotificationDialogPreferencesPage_22_PROMPT, "prompt" }); //$NON-NLS-1$
        
        // The prompting option comes last and stores "-1", after the YES_ID and NO_ID answers.
        ArrayList<String[]> siblingSharesToAdd = new ArrayList<String[]>();
        siblingSharesToAdd.add(new String[]{Messages.NotificationDialogPreferencesPage_LOAD_SHARES, String.valueOf(IDialogConstants.YES_ID) });
        siblingSharesToAdd.add(new String[]{Messages.NotificationDialogPreferencesPage_DO_NOT_LOAD_SHARES, String.valueOf(IDialogConstants.NO_ID) });
        siblingSharesToAdd.add(new String[]{Messages.NotificationDialogPreferencesPage_PROMPT_TO_LOAD_SHARES, "-1" }); //$NON-NLS-1$
        
        // Used only by resume_locksToRelease, so resuming offers to acquire locks while the other
        // lock operations offer to release them.
        ArrayList<String[]> locksToAcquire = new ArrayList<String[]>();
        locksToAcquire.add(new String[]{Messages.NotificationDialogPreferencesPage_14, "-1" }); //$NON-NLS-1$
        locksToAcquire.add(new String[]{Messages.NotificationDialogPreferencesPage_ACQUIRE_LOCKS, String.valueOf(IDialogConstants.YES_ID) });
        locksToAcquire.add(new String[]{Messages.NotificationDialogPreferencesPage_DO_NOT_ACQUIRE_LOCKS, String.valueOf(IDialogConstants.NO_ID) });
        
        // Array order is display order within the group. Every entry but one passes true as
        // uiPref; pref_confirm_resolve_as_merged instead names the RcpUiPlugin store, and that
        // constructor sets uiPref to false.
        promptInfos = new PrefInfo[] {
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_1, "pref_prompt_disconnect_project", true), //$NON-NLS-1$

            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_0, "info_load_problems", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_10, "prompt_load_without_project_creation", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_3, "warn_ignore_changed_resource", true), //$NON-NLS-1$
            
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_4, "prompt_sort_history", true), //$NON-NLS-1$
            
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_5, "info_apply_patch", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_6, "info_create_patch", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_7, "show_files_not_patched", true), //$NON-NLS-1$
            
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_11, "warn_disconnected_components", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_PREF_NO_BACKUP_ON_REMOVE, "warn_no_backup_baseline_before_remove", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_PREF_NO_BACKUP_ON_REPLACE, "warn_no_backup_baseline_before_replace", true), //$NON-NLS-1$
            
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_17, "locksWereHeld", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_INACCESSBLE_CHANGES_DESC, "warn_commit_inaccessible_changes", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_32, "pref_confirm_resolve_as_merged", RcpUiPlugin.getDefault().getPreferenceStore()), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_33, "PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE_PROMPT_ON_INCOMPLETE_CHANGE", true), //$NON-NLS-1$
            
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_35, "pref_prompt_streams_lock_unlock_dialog", true), //$NON-NLS-1$
            
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_PROMPT_COMMENT_NEW_CHANGE_SET, "com.ibm.team.filesystem.ide.ui.prompt_comment_new_change_set", true), //$NON-NLS-1$
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_PROMPT_NOTFIY_BEFORE_LOCK, "com.ibm.team.filesystem.ide.ui.prompt_notify_before_lock", true), //$NON-NLS-1$
            
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_8, "lockBeingHeld", locksBeingHeld, true), //$NON-NLS-1$
            
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_12, "locksToRelease", locksToRelease, true), //$NON-NLS-1$
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_PREF_SUSPEND_LOCKED_RESOURCE, "suspend_locksToRelease", locksToRelease, true), //$NON-NLS-1$
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_PREF_DISCARD_LOCKED_RESOURCE, "discard_locksToRelease", locksToRelease, true), //$NON-NLS-1$
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_PREF_UNDO_LOCKED_RESOURCE, "undo_locksToRelease", locksToRelease, true), //$NON-NLS-1$
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_PREF_RESUME_LOCKED_RESOURCE, "resume_locksToRelease", locksToAcquire, true), //$NON-NLS-1$
            
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_13, "uncheckedInChanges", uncheckedInChangesWhenDelivering, true), //$NON-NLS-1$
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_31, "uncheckedInChangesForSuspend", uncheckedInChangesWhenSuspending, true), //$NON-NLS-1$
            
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_29, "checkinLinkWarnings", brokenLinks, true), //$NON-NLS-1$
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_22, "compare_properties", compareProperties, true), //$NON-NLS-1$
            new RadioPrefInfo(Messages.NotificationDialogPreferencesPage_LOAD_NEW_SHARES_DESC, "prompt_sibling_shares_to_add", siblingSharesToAdd, true), //$NON-NLS-1$
            
            new CheckPrefInfo(Messages.NotificationDialogPreferencesPage_36, ".graphical_baseline_lifecycle_dialog", true) //$NON-NLS-1$
        };
    }

    /**
     * Only delegates; this page stores and saves nothing beyond what the superclass does.
     */
    @Override
    public boolean performOk(){
        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();
        // Shows the whole promptInfos array as one titled group; the array exists here only
        // because the constructor filled it.
        createPreferencesGroup(parent, Messages.NotificationDialogPreferencesPage_9, promptInfos);
        
        Point spacing = LayoutConstants.getSpacing();
        // The cast assumes the field editor parent uses a GridLayout; any other layout throws
        // ClassCastException.
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.verticalSpacing = spacing.y;
        // Applied last, so every control created by createPreferencesGroup receives the dialog
        // font.
        applyDialogFont(parent);
    }
    
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // Attached after super.createControl, because getControl has no value until then.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.preference_page_notification_dialog"); //$NON-NLS-1$
    }

} /* NotificationDialogPreferencesPage */
