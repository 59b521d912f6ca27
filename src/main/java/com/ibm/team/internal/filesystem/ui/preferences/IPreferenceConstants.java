/*
 * Keys under which the decorator preferences are stored. Several string values differ from their
 * constant names: PREF_SHOW_DIRTY_DECORATION is stored as "pref_show_overlaydirty", and
 * PREF_IGNORE_FLAG is stored as "pref_ignore_flag". Code that reads or writes these settings must
 * use the constants, not strings rebuilt from the names.
 */
package com.ibm.team.internal.filesystem.ui.preferences;

public interface IPreferenceConstants {

    /**
     * Text decoration keys, one each for files, folders and projects.
     */
    public static final String PREF_FILETEXT_DECORATION = "pref_filetext_decoration";  //$NON-NLS-1$
    public static final String PREF_FOLDERTEXT_DECORATION = "pref_foldertext_decoration";  //$NON-NLS-1$
    public static final String PREF_PROJECTTEXT_DECORATION = "pref_projecttext_decoration";  //$NON-NLS-1$

    /**
     * The stored keys of this group all share the "pref_show_overlay" prefix, even though the
     * constant names say DECORATION.
     */
    public static final String PREF_SHOW_DIRTY_DECORATION = "pref_show_overlaydirty"; //$NON-NLS-1$
    public static final String PREF_SHOW_INCOMING_DECORATION ="pref_show_overlayincoming"; //$NON-NLS-1$
    public static final String PREF_SHOW_OUTGOING_DECORATION = "pref_show_overlayoutgoing"; //$NON-NLS-1$
    public static final String PREF_SHOW_TEAM_CONFLICT_DECORATION = "pref_show_overlayteam_conflict"; //$NON-NLS-1$
    public static final String PREF_SHOW_CONFLICT_DECORATION = "pref_show_overlayconflict"; //$NON-NLS-1$

    public static final String PREF_SHOW_ADDED_DECORATION = "pref_show_added"; //$NON-NLS-1$
    public static final String PREF_SHOW_IGNORED_DECORATION = "pref_show_ignored"; //$NON-NLS-1$
    public static final String PREF_SHOW_HASREMOTE_DECORATION = "pref_show_hasremote"; //$NON-NLS-1$

    /**
     * A separate key stores the conflict colour value itself.
     */
    public static final String PREF_SHOW_CONFLICT_COLOR = "pref_show_conflict_color"; //$NON-NLS-1$
    public static final String PREF_SHOW_DIRTY_FONT = "pref_show_dirty_font"; //$NON-NLS-1$

    public static final String PREF_CONFLICT_COLOR = "pref_conflict_color"; //$NON-NLS-1$

    /**
     * Flag keys, one per status kind. Incoming-and-outgoing has its own key apart from the
     * incoming and outgoing keys.
     */
    public static final String PREF_DIRTY_FLAG = "pref_dirty_flag"; //$NON-NLS-1$
    public static final String PREF_OUTGOING_FLAG ="pref_outgoing_flag"; //$NON-NLS-1$
    public static final String PREF_INCOMING_FLAG = "pref_incoming_flag"; //$NON-NLS-1$
    public static final String PREF_INCOMING_OUTGOING_FLAG = "pref_incoming_outgoing_flag"; //$NON-NLS-1$
    public static final String PREF_TEAM_CONFLICT_FLAG = "pref_team_conflict_flag"; //$NON-NLS-1$
    public static final String PREF_CONFLICT_FLAG = "pref_conflict_flag"; //$NON-NLS-1$

    public static final String PREF_ADDED_FLAG = "pref_added_flag"; //$NON-NLS-1$
    public static final String PREF_IGNORE_FLAG = "pref_ignore_flag"; //$NON-NLS-1$
}
