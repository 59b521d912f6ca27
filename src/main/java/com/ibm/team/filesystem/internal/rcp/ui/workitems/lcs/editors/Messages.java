/*
 * Holds the texts shown by these editors, controls and jobs as public static strings filled from a
 * properties bundle. The first use of the class runs its static block, which passes BUNDLE_NAME
 * and this class to NLS. NLS then assigns each key's text to the field of the same name. After
 * that, callers read the fields directly; nothing else needs calling and no instance can be made.
 * Java's class-initialization locking runs the load once and publishes the values to every thread.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * This resolves to
     * com/ibm/team/filesystem/internal/rcp/ui/workitems/lcs/editors/messages.properties, with
     * locale variants such as messages_de.properties tried first. Because this bundle differs from
     * the one of the other Messages classes, a field with the same name in two of them would read
     * two separate keys in two files.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.messages"; //$NON-NLS-1$

    /**
     * NLS sets these fields by reflection, so they must remain public, static and not final. A
     * field whose name has no key in any variant of the bundle does not stay null; NLS gives it a
     * missing-message text naming the key. This keeps such gaps visible in the UI instead of
     * causing a NullPointerException.
     */
    public static String ChangeSetsControl_AddWorkItemButtonText;

    public static String ChangeSetsControl_ChangeSetsStatusLabelDefault;

    public static String ChangeSetsControl_ChangeSetsWorkitemSelectionStatus;

    public static String ChangeSetsControl_CheckAllButtonText;

    public static String ChangeSetsControl_CollapseAllButtonText;

    public static String ChangeSetsControl_ExpandAllButtonText;

    public static String ChangeSetsControl_FetchChangeSetTreeNodesJobName;

    public static String ChangeSetsControl_FetchingChangeSets;

    public static String ChangeSetsControl_FetchingFromProvidersJobName;

    public static String ChangeSetsControl_RemoveChangeSetsButtonText;

    public static String ChangeSetsControl_ShowChildWorkItemButtonText;

    public static String ChangeSetsControl_UncheckAllButtonText;

    public static String ChangeSetsControl_WorkItemQueryFetcherJobName;

    /**
     * Empty, Many and Single are three separate keys. Each one needs its own line in the
     * properties file, and a translation that supplies only some of them falls back to the base
     * text for the others, key by key.
     */
    public static String ChangeSetsTreeLabelProvider_UnassignedWorkItemEntryLabelEmpty;

    public static String ChangeSetsTreeLabelProvider_UnassignedWorkItemEntryLabelMany;

    public static String ChangeSetsTreeLabelProvider_UnassignedWorkItemEntryLabelSingle;

    public static String LCSSearchTargetsDomainAdapter_PendingMessage;

    public static String LCSSearchTargetsHTMLGenerator_Baseline;

    /**
     * Several of these keys end in JobName; to the loader they are plain texts like the others,
     * and where each is used is not recorded in this class.
     */
    public static String LocateChangeSetsEditorInput_EditorInputName;

    public static String LocateChangeSetsEditor_ErrorDuring;

    public static String LocateChangeSetsPage_AddBaselinesFromQueryMenuText;

    public static String LocateChangeSetsPage_AddSearchTargetsButtonTooltip;

    public static String LocateChangeSetsPage_AddSnapshotsFromQueryMenuText;

    public static String LocateChangeSetsPage_AddStreamsFromMyProcessAreasMenuText;

    public static String LocateChangeSetsPage_AddStreamsFromQueryMenuText;

    public static String LocateChangeSetsPage_AddWorkspacesInPCViewMenuText;

    public static String LocateChangeSetsPage_ChangeSetsSectionDescription;

    public static String LocateChangeSetsPage_ChangeSetsSectionTitle;

    public static String LocateChangeSetsPage_ChangeSetsSectionTitleCollapsed;

    public static String LocateChangeSetsPage_EditorPageTitle;

    public static String LocateChangeSetsPage_FlatViewTooltip;

    public static String LocateChangeSetsPage_HierarchicalViewTooltip;

    public static String LocateChangeSetsPage_SearchTargetsSectionDescription;

    public static String LocateChangeSetsPage_SearchTargetsSectionTitle;

    public static String LocateChangeSetsPage_SearchTargetsSectionTitleCollapsed;

    public static String LocateChangeSetsResultManager_AllIncluded;

    public static String LocateChangeSetsResultManager_ComputeResultsJobName;

    public static String LocateChangeSetsResultManager_DisconnectedRepoLabel;

    public static String LocateChangeSetsResultManager_NoneIncluded;

    public static String LocateChangeSetsResultManager_ResultText;

    public static String LocateChangeSetsResultManager_SomeIncluded;

    public static String SearchTargetsControlInput_FetchProcessAreaHierarchyJobName;

    public static String SearchTargetsControlInput_FetchProjectAreaJobName;

    public static String SearchTargetsControlInput_FetchSnapshotOwnerJobName;

    public static String SearchTargetsControlInput_FetchWorkspaceOwnerJobName;

    public static String SearchTargetsControl_AddRepositoryWorkspaceButtonText;

    public static String SearchTargetsControl_AddSnapshotButtonText;

    public static String SearchTargetsControl_AddStreamButtonText;

    public static String SearchTargetsControl_AddStreamsInRepoDialogDescription;

    public static String SearchTargetsControl_AddStreamsInRepoJobName;

    public static String SearchTargetsControl_AddStreamsInReposDialogDescription;

    public static String SearchTargetsControl_AllStreamsInRepoDialogTitle;

    public static String SearchTargetsControl_CalculatingResults;

    public static String SearchTargetsControl_FetchFromProvidersJobName;

    public static String SearchTargetsControl_FetchFromQueryItemsJobName;

    public static String SearchTargetsControl_FetchFromRemoteFlowDiagramJobName;

    public static String SearchTargetsControl_FetchStreamsFromProcessAreasJobName;

    public static String SearchTargetsControl_FetchingSearchTargets;

    public static String SearchTargetsControl_FetchingSearchTargetsJobName;

    public static String SearchTargetsControl_OpenSearchResultsViewJobName;

    public static String SearchTargetsControl_RefreshSearchTargetsButtonText;

    public static String SearchTargetsControl_RemoveSearchTargetButtonText;

    public static String SearchTargetsControl_ResultColumnTitle;

    public static String SearchTargetsControl_SearchTargetColumnTitle;

    public static String SearchTargetsControl_SearchTargetStatusLabel1;

    public static String SearchTargetsControl_SearchTargetStatusLabelDefault;

    /**
     * Sixteen fields, one for each four-digit suffix of zeros and ones from 0000 to 1111, so every
     * such combination has its own key. Adding a fifth digit would need thirty-two keys, and
     * dropping one of the sixteen leaves that combination showing missing-message text.
     */
    public static String SearchTargetsControl_SearchTargetStatusLabel_0000;

    public static String SearchTargetsControl_SearchTargetStatusLabel_0001;

    public static String SearchTargetsControl_SearchTargetStatusLabel_0010;

    public static String SearchTargetsControl_SearchTargetStatusLabel_0011;

    public static String SearchTargetsControl_SearchTargetStatusLabel_0100;

    public static String SearchTargetsControl_SearchTargetStatusLabel_0101;

    public static String SearchTargetsControl_SearchTargetStatusLabel_0110;

    public static String SearchTargetsControl_SearchTargetStatusLabel_0111;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1000;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1001;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1010;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1011;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1100;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1101;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1110;

    public static String SearchTargetsControl_SearchTargetStatusLabel_1111;

    public static String SearchTargetsControl_ShowResultDetailsButtonText;

    public static String SearchTargetsControl_SnapshotSelectionPageDescription;

    /**
     * The SearchTargetsHTMLGenerator keys are matched only by their exact field names, so the
     * spelling of each name here must match the properties file exactly.
     */
    public static String SearchTargetsHTMLGenerator_ChangeSetsIncludedDirectly;

    public static String SearchTargetsHTMLGenerator_ChangeSetsIncludedIndirectly;

    public static String SearchTargetsHTMLGenerator_ChangeSetsNotIncluded;

    public static String SearchTargetsHTMLGenerator_IncludedViaPortingLabel;

    public static String SearchTargetsHTMLGenerator_None;

    public static String SearchTargetsHTMLGenerator_RepositoryWorkspace;

    public static String SearchTargetsHTMLGenerator_Snapshot;

    public static String SearchTargetsHTMLGenerator_Strem;

    public static String SearchTargetsHTMLGenerator_UnknownChangeSet;

    public static String SearchTargetsTableControl_IncludedDirectlyColumnTitle;

    public static String SearchTargetsTableControl_IncludedViaPortingColumnTitle;

    public static String SearchTargetsTableLabelProvider_Unknown;

    public static String SearchTargetsTreeControl_CollapseAllButtonText;

    public static String SearchTargetsTreeControl_ExpandAllButtonText;

    /**
     * This key has its own prefix rather than one shared with the other groups; the loader gives
     * the prefix no meaning, and it is found in the same bundle as every other field.
     */
    public static String WarnLimitExceeds_WorkItemChangeSet;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Nothing here is per-instance, since NLS fills only static fields; the private constructor
     * keeps this class a holder of constants that cannot be created or subclassed from outside.
     */
    private Messages() {
    }
}
