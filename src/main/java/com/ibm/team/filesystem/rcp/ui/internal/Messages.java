/*
 * Supplies the localized strings for the compare editors, conflict resolution, preference pages
 * and warning prompts of this plug-in. These strings sit in public static fields that NLS fills
 * from a properties bundle. The static block runs once when the class is first initialized. It
 * hands BUNDLE_NAME and this class to NLS, which matches every bundle key to the field with that
 * exact name and assigns the text. Callers then read the fields directly; there are no methods,
 * and the private constructor rules out instances. Because Java initializes a class once under a
 * lock, every thread sees the assigned texts once it can touch the class.
 */
package com.ibm.team.filesystem.rcp.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS maps this base name to com/ibm/team/filesystem/rcp/ui/internal/messages.properties. For
     * a locale such as ja_JP it first reads messages_ja_JP.properties, then
     * messages_ja.properties, then the base file. Each field keeps the first text it is given, so
     * a translation can leave keys out and those fall back to the base file one at a time.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.rcp.ui.internal.messages"; //$NON-NLS-1$

    /**
     * Every field must stay public, static and non-final for NLS to assign it reflectively. If a
     * field has no matching key in any bundle variant, NLS stores a missing-message text naming
     * the key instead of leaving it null, so a mismatch shows up as odd UI text rather than a
     * failure.
     */
    public static String AbstractCompareEditorInput_0;

    public static String AbstractCompareEditorInput_LabelWithVersion;

    /**
     * Seventeen fields, _0 to _16, listed in sorted string order, so _10 to _16 sit between _1 and
     * _2. Order in the class does not matter to the loader, which matches by name alone.
     */
    public static String AutoResolveMergerSelectionDialog_0;

    public static String AutoResolveMergerSelectionDialog_1;

    public static String AutoResolveMergerSelectionDialog_10;

    public static String AutoResolveMergerSelectionDialog_11;

    public static String AutoResolveMergerSelectionDialog_12;

    public static String AutoResolveMergerSelectionDialog_13;

    public static String AutoResolveMergerSelectionDialog_14;

    public static String AutoResolveMergerSelectionDialog_15;

    public static String AutoResolveMergerSelectionDialog_16;

    public static String AutoResolveMergerSelectionDialog_2;

    public static String AutoResolveMergerSelectionDialog_3;

    public static String AutoResolveMergerSelectionDialog_4;

    public static String AutoResolveMergerSelectionDialog_5;

    public static String AutoResolveMergerSelectionDialog_6;

    public static String AutoResolveMergerSelectionDialog_7;

    public static String AutoResolveMergerSelectionDialog_8;

    public static String AutoResolveMergerSelectionDialog_9;

    /**
     * This group has no _1 field, so it runs _0 and then _2 to _27. A key named with _1 in the
     * bundle would have no field to receive it.
     */
    public static String ChangeFilePropertiesPreferencePage_0;

    public static String ChangeFilePropertiesPreferencePage_10;

    public static String ChangeFilePropertiesPreferencePage_11;

    public static String ChangeFilePropertiesPreferencePage_12;

    public static String ChangeFilePropertiesPreferencePage_13;

    public static String ChangeFilePropertiesPreferencePage_14;

    public static String ChangeFilePropertiesPreferencePage_15;

    public static String ChangeFilePropertiesPreferencePage_16;

    public static String ChangeFilePropertiesPreferencePage_17;

    public static String ChangeFilePropertiesPreferencePage_18;

    public static String ChangeFilePropertiesPreferencePage_19;

    public static String ChangeFilePropertiesPreferencePage_2;

    public static String ChangeFilePropertiesPreferencePage_20;

    public static String ChangeFilePropertiesPreferencePage_21;

    public static String ChangeFilePropertiesPreferencePage_22;

    public static String ChangeFilePropertiesPreferencePage_23;

    public static String ChangeFilePropertiesPreferencePage_24;

    public static String ChangeFilePropertiesPreferencePage_25;

    public static String ChangeFilePropertiesPreferencePage_26;

    public static String ChangeFilePropertiesPreferencePage_27;

    public static String ChangeFilePropertiesPreferencePage_3;

    public static String ChangeFilePropertiesPreferencePage_4;

    public static String ChangeFilePropertiesPreferencePage_5;

    public static String ChangeFilePropertiesPreferencePage_6;

    public static String ChangeFilePropertiesPreferencePage_7;

    public static String ChangeFilePropertiesPreferencePage_8;

    public static String ChangeFilePropertiesPreferencePage_9;

    /**
     * ChangeFilePropertiesUtil_0 and ChangeFilePropertiesPreferencePage_0 are unrelated keys
     * despite the shared suffix. The whole field name is the key, so editing one text never
     * changes the other.
     */
    public static String ChangeFilePropertiesUtil_0;

    public static String ChangeFilePropertiesUtil_1;

    public static String ChangeFilePropertiesUtil_2;

    public static String ChangeFilePropertiesUtil_3;

    public static String ChangeFilePropertiesUtil_4;

    public static String ChangeFilePropertiesUtil_5;

    public static String ChangeFilePropertiesUtil_6;

    public static String ChangeFilePropertiesUtil_7;

    public static String CollisionListSelectionDialog_0;

    public static String CompareFilePropertiesViewerPane_0;

    public static String CompareFilePropertiesViewerPane_1;

    public static String CompareFilePropertiesViewerPane_10;

    public static String CompareFilePropertiesViewerPane_11;

    /**
     * Suffix _12 is absent from this group, which jumps from _11 to _13; numbering carries no
     * meaning to NLS, only the exact names do.
     */
    public static String CompareFilePropertiesViewerPane_13;

    public static String CompareFilePropertiesViewerPane_14;

    public static String CompareFilePropertiesViewerPane_15;

    public static String CompareFilePropertiesViewerPane_16;

    public static String CompareFilePropertiesViewerPane_17;

    public static String CompareFilePropertiesViewerPane_18;

    public static String CompareFilePropertiesViewerPane_19;

    public static String CompareFilePropertiesViewerPane_2;

    public static String CompareFilePropertiesViewerPane_20;

    public static String CompareFilePropertiesViewerPane_21;

    public static String CompareFilePropertiesViewerPane_22;

    public static String CompareFilePropertiesViewerPane_23;

    public static String CompareFilePropertiesViewerPane_24;

    public static String CompareFilePropertiesViewerPane_25;

    public static String CompareFilePropertiesViewerPane_3;

    public static String CompareFilePropertiesViewerPane_4;

    public static String CompareFilePropertiesViewerPane_5;

    public static String CompareFilePropertiesViewerPane_6;

    public static String CompareFilePropertiesViewerPane_7;

    public static String CompareFilePropertiesViewerPane_8;

    public static String CompareFilePropertiesViewerPane_9;

    /**
     * Extra underscores inside a name add no structure for the loader: the key is
     * CompareFilePropertiesViewerPane_CharacterEncodingRenderer_Label as a whole. The properties
     * line must use that full string.
     */
    public static String CompareFilePropertiesViewerPane_CharacterEncodingRenderer_Label;

    public static String CompareFilePropertiesViewerPane_CharacterEncodingRenderer_Tooltip;

    public static String CompareFilePropertiesViewerPane_OperationError;

    public static String CompareFilePropertiesViewerPane_RelatedArtifactsChangeToolTip;

    public static String CompareFilePropertiesViewerPane_RelatedArtifactsChangedMessage;

    public static String CompareFilePropertiesViewerPane_RelatedArtifactsLabel;

    public static String ConflictCompareEditorInput_0;

    public static String ConflictCompareEditorInput_1;

    public static String ConflictCompareEditorInput_2;

    public static String ConflictCompareEditorInput_3;

    /**
     * Each button text and its tooltip are separate keys, so a translation must supply both. If it
     * supplies one, the other falls back to the base file on its own.
     */
    public static String ConflictCompareEditorInput_RESOLVE_WITH_MINE;

    public static String ConflictCompareEditorInput_RESOLVE_WITH_MINE_TOOLTIP;

    public static String ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED;

    public static String ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED_TOOLTIP;

    public static String ConflictCompareEditorInput_SYMBOLIC_LINK_CONFLICT;

    public static String ContentChangeCompareEditorInput_0;

    public static String ContentChangeCompareEditorInput_1;

    public static String ContentChangeCompareEditorInput_2;

    public static String ContentChangeCompareEditorInput_3;

    public static String DialogUtil_ACCESSIBLE_BUTTON_DESCRIPTION;

    public static String FileChangeEditorInput_0;

    public static String FileChangeEditorInput_1;

    public static String FileChangeEditorInput_2;

    public static String FileChangeEditorInput_3;

    public static String FileChangeEditorInput_4;

    public static String FileChangeEditorInput_5;

    public static String FileChangeExternalCompareEditorInput_0;

    public static String InputStreamProviderTypedElement_0;

    public static String LocalFileCompareEditorInput_0;

    public static String LocalFileCompareEditorInput_1;

    public static String LocalFileCompareEditorInput_2;

    public static String PropertyChangeDetailCompareEditorInput_ANCESTOR_LABEL;

    public static String PropertyChangeDetailCompareEditorInput_INPUT_TITLE;

    public static String PropertyChangeDetailCompareEditorInput_LEFT_LABEL;

    public static String PropertyChangeDetailCompareEditorInput_PROPERTY_NOT_DEFINED;

    public static String PropertyChangeDetailCompareEditorInput_RIGHT_LABEL;

    public static String PropertyCompareEditorInput_0;

    public static String SCMPropertyDialog_0;

    public static String SCMPropertyDialog_1;

    public static String SCMPropertyDialog_2;

    /**
     * Twenty-eight fields, _0 to _27, the largest numbered group here. Like the others, they
     * appear in sorted string order, not numeric order.
     */
    public static String SimpleConflictCompareEditorInput_0;

    public static String SimpleConflictCompareEditorInput_1;

    public static String SimpleConflictCompareEditorInput_10;

    public static String SimpleConflictCompareEditorInput_11;

    public static String SimpleConflictCompareEditorInput_12;

    public static String SimpleConflictCompareEditorInput_13;

    public static String SimpleConflictCompareEditorInput_14;

    public static String SimpleConflictCompareEditorInput_15;

    public static String SimpleConflictCompareEditorInput_16;

    public static String SimpleConflictCompareEditorInput_17;

    public static String SimpleConflictCompareEditorInput_18;

    public static String SimpleConflictCompareEditorInput_19;

    public static String SimpleConflictCompareEditorInput_2;

    public static String SimpleConflictCompareEditorInput_20;

    public static String SimpleConflictCompareEditorInput_21;

    public static String SimpleConflictCompareEditorInput_22;

    public static String SimpleConflictCompareEditorInput_23;

    public static String SimpleConflictCompareEditorInput_24;

    public static String SimpleConflictCompareEditorInput_25;

    public static String SimpleConflictCompareEditorInput_26;

    public static String SimpleConflictCompareEditorInput_27;

    public static String SimpleConflictCompareEditorInput_3;

    public static String SimpleConflictCompareEditorInput_4;

    public static String SimpleConflictCompareEditorInput_5;

    public static String SimpleConflictCompareEditorInput_6;

    public static String SimpleConflictCompareEditorInput_7;

    public static String SimpleConflictCompareEditorInput_8;

    public static String SimpleConflictCompareEditorInput_9;

    public static String StandardAutoResolveDilemmaHandler_0;

    public static String StandardAutoResolveDilemmaHandler_1;

    public static String StandardAutoResolveDilemmaHandler_2;

    public static String StandardAutoResolveDilemmaHandler_3;

    public static String StatusDialog_0;

    /**
     * These six keys share a prefix only by naming; the loader treats each as an independent
     * string from the same bundle.
     */
    public static String VersionIdentifierPreferencePage_ShowVersionIdentifiersChangeExplorerButton;

    public static String VersionIdentifierPreferencePage_ShowVersionIdentifiersChangeSummaryButton;

    public static String VersionIdentifierPreferencePage_ShowVersionIdentifiersCompareButton;

    public static String VersionIdentifierPreferencePage_ShowVersionIdentifiersLabel;

    public static String VersionIdentifierPreferencePage_ShowVersionIdentifiersRepositoryFilesButton;

    public static String VersionIdentifierPreferencePage_ShowVersionIdentifiersRepositoryIdButton;

    public static String VersionableTypedElement_0;

    public static String VersionableTypedElement_1;

    public static String VersionableTypedElement_2;

    public static String WarnChangeFileProperties_0;

    public static String WarnLoadUser_0;

    public static String WarnLoadUser_1;

    public static String WarnLoadUser_2;

    public static String WarnLoadUser_3;

    public static String WarnLoadUser_4;

    public static String WarnLoadUser_5;

    public static String WarnLoadUser_6;

    public static String WarnLoadUser_7;

    /**
     * This key and WarnResolveAsMergedUser_contentDeletedMessage end alike but are different keys.
     * Changing the text of one in the properties file leaves the other as it was.
     */
    public static String WarnLoadUser_contentDeletedMessage;

    public static String WarnLoadUser_continue;

    public static String WarnOutOfSync_0;

    public static String WarnOutOfSync_1;

    public static String WarnOutOfSync_2;

    public static String WarnOutOfSync_3;

    public static String WarnResolveAsMergedUser_0;

    public static String WarnResolveAsMergedUser_1;

    public static String WarnResolveAsMergedUser_2;

    public static String WarnResolveAsMergedUser_3;

    public static String WarnResolveAsMergedUser_4;

    public static String WarnResolveAsMergedUser_5;

    public static String WarnResolveAsMergedUser_6;

    public static String WarnResolveAsMergedUser_WarnMergedLinksDiffer;

    public static String WarnResolveAsMergedUser_checkinButton;

    public static String WarnResolveAsMergedUser_contentDeletedMessage;

    public static String WarnResolveAsMergedUser_inaccessibleForUpdateMsg;

    public static String WarnResolveAsMergedUser_siblingSharesAddedMsg;

    /**
     * Adding a message means adding a field in this form and a matching line in the base
     * properties file. If the line is missing, the new field shows missing-message text in every
     * locale.
     */
    public static String WarnResolveAsMergedUser_skipButton;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * All state is static and set by NLS during class initialization, so an instance would hold
     * nothing. The private constructor stops callers from creating one.
     */
    private Messages() {
    }
}
