/*
 * Turns pending-changes data, workspace details and command results into JSON objects and arrays
 * for the command line. For pending changes, control runs from the sandboxes under the working
 * directory, through one login per repository and a sync view fetched from the filesystem client,
 * down a chain of jsonize methods for workspace, component, baseline, change set, change and work
 * item. Each method writes into a container its caller made. One PendingChangesOptions travels the
 * whole chain: numbered printer switches pick sections, numbered filter levels pick item ids, and
 * some methods set flags on it. Smaller helpers build identity and message results from the key
 * constants.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.ChangeSyncDTOComparator;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.ComponentSyncDTOComparator;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.DeliveryInfo;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.LocalChangeSyncDTOComparator;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.PendingChangesOptions;
import com.ibm.team.filesystem.cli.core.util.RepoUtil.ItemType;
import com.ibm.team.filesystem.cli.core.util.RepoUtil.WorkspaceInSandbox;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ChangeSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OslcLinkDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.filesystem.common.workitems.internal.hierarchy.WorkItemHierarchyNodeDTO;
import com.ibm.team.filesystem.common.workitems.internal.rest.WorkItemDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceDTO;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

public class JSONPrintUtil {
    /**
     * Shared logger, used below to record why a repository could not be reached while pending
     * changes were being built.
     */
    private static Log logger = LogFactory.getLog(JSONPrintUtil.class.getName());
    
    /**
     * Key names written into the JSON output. Several share one value: CURRENT and
     * STATE_CHANGESET_CURRENT are both "current", and MOVE and STATE_MOVE are both "move". A
     * consumer of the output therefore sees the same key whichever constant wrote it.
     */
    public static final String ADDED_BY = "added-by"; //$NON-NLS-1$
    public static final String AFTER_ENCODING = "after-encoding"; //$NON-NLS-1$
    public static final String AFTER_HASH = "after-hash"; //$NON-NLS-1$
    public static final String AFTER_LINE_DELIMITER = "after-line-delimiter"; //$NON-NLS-1$
    public static final String AFTER_NAME = "after-name"; //$NON-NLS-1$
    public static final String AFTER_PARENT_ID = "after-parent-id"; //$NON-NLS-1$
    public static final String AFTER_PARENT_PATH = "after-parent-path"; //$NON-NLS-1$
    public static final String AFTER_STATE = "after-state"; //$NON-NLS-1$
    public static final String AFTER_TARGET = "after-target"; //$NON-NLS-1$
    public static final String AFTER_VALUE = "after-value"; //$NON-NLS-1$
    public static final String ALIAS = "alias"; //$NON-NLS-1$
    public static final String ALIASES = "aliases"; //$NON-NLS-1$
    public static final String AUTHOR = "author"; //$NON-NLS-1$
    public static final String BASELINE = "baseline"; //$NON-NLS-1$
    public static final String BASELINE_INFO = "baseline-info"; //$NON-NLS-1$
    public static final String BASELINES = "baselines"; //$NON-NLS-1$
    public static final String BEFORE_ENCODING = "before-encoding"; //$NON-NLS-1$
    public static final String BEFORE_HASH = "before-hash"; //$NON-NLS-1$
    public static final String BEFORE_LINE_DELIMITER = "before-line-delimiter"; //$NON-NLS-1$
    public static final String BEFORE_NAME = "before-name"; //$NON-NLS-1$
    public static final String BEFORE_PARENT_ID = "before-parent-id"; //$NON-NLS-1$
    public static final String BEFORE_PARENT_PATH = "before-parent-path"; //$NON-NLS-1$
    public static final String BEFORE_STATE = "before-state"; //$NON-NLS-1$
    public static final String BEFORE_TARGET = "before-target"; //$NON-NLS-1$
    public static final String BEFORE_VALUE = "before-value"; //$NON-NLS-1$
    public static final String CERT_LOC = "certLoc"; //$NON-NLS-1$
    public static final String CHANGE_DETAILS = "details"; //$NON-NLS-1$
    public static final String CHANGE_REQUESTS = "change-requests"; //$NON-NLS-1$
    public static final String CHANGE_TYPE = "change-type"; //$NON-NLS-1$
    public static final String CHANGES = "changes"; //$NON-NLS-1$
    public static final String CHANGESET = "changeset"; //$NON-NLS-1$
    public static final String CHANGESETS = "changesets"; //$NON-NLS-1$
    public static final String CHILD_CHANGES = "child-changes"; //$NON-NLS-1$
    public static final String COMMENT = "comment"; //$NON-NLS-1$
    public static final String IS_COMP_LOADED = "is_comp_loaded"; //$NON-NLS-1$
    public static final String COMP_ADDED = "added"; //$NON-NLS-1$
    public static final String COMP_REMOVED = "removed"; //$NON-NLS-1$
    public static final String COMPONENT = "component"; //$NON-NLS-1$
    public static final String COMPONENTS = "components"; //$NON-NLS-1$
    public static final String CONFIGURATION_STATE_ID = "configuration-state-id"; //$NON-NLS-1$
    public static final String CONFLICTS = "conflicts"; //$NON-NLS-1$
    public static final String CONTRIBUTOR = "contributor"; //$NON-NLS-1$
    public static final String CONTRIBUTOR_DEFERRING = "contributor-deferring"; //$NON-NLS-1$
    public static final String CONTENT = "content"; //$NON-NLS-1$
    public static final String CONTENT_TYPE = "content-type"; //$NON-NLS-1$
    public static final String CREATION_DATE = "creationDate"; //$NON-NLS-1$
    public static final String CURRENT = "current"; //$NON-NLS-1$
    public static final String CURRENT_PORT = "current-merge"; //$NON-NLS-1$
    public static final String DATA = "data"; //$NON-NLS-1$
    public static final String DATE = "date"; //$NON-NLS-1$
    public static final String DATE_ADDED = "date-added"; //$NON-NLS-1$
    public static final String DEFAULT = "default"; //$NON-NLS-1$
    public static final String DELETED_ON = "deleted-on"; //$NON-NLS-1$
    public static final String DELETEDBY_CONTRIBUTOR = "deletedby-contributor"; //$NON-NLS-1$
    public static final String DEPENDS_ON_ID = "depends-on-id"; //$NON-NLS-1$
    public static final String DESC = "desc"; //$NON-NLS-1$
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$
    public static final String DIRECTION = "direction"; //$NON-NLS-1$
    public static final String ENCODING = "encoding"; //$NON-NLS-1$
    public static final String ENTRIES = "entries"; //$NON-NLS-1$
    public static final String ERROR_MESSAGE = "error-message"; //$NON-NLS-1$
    public static final String EXECUTE = "execute"; //$NON-NLS-1$
    public static final String FILES = "files"; //$NON-NLS-1$
    public static final String FLOWTARGET = "flow-target"; //$NON-NLS-1$
    public static final String HIDDEN_CHANGES = "hidden-changes"; //$NON-NLS-1$
    public static final String ID = "id"; //$NON-NLS-1$
    public static final String IDS = "ids"; //$NON-NLS-1$
    public static final String INACCESSIBLE_CHANGE = "inaccessible-change"; //$NON-NLS-1$
    public static final String INACCESSIBLE_CHANGES = "inaccessible-changes"; //$NON-NLS-1$
    public static final String INCIDENTALS = "incidentals"; //$NON-NLS-1$
    public static final String INCOMING_CHANGES = "incoming-changes"; //$NON-NLS-1$
    public static final String INCOMING_BASELINES = "incoming-baselines"; //$NON-NLS-1$
    public static final String INFO = "info"; //$NON-NLS-1$
    public static final String IS_ACCESSIBLE = "is-accessible"; //$NON-NLS-1$
    public static final String IS_AFTER_DIRCTORY = "is-after-directory"; //$NON-NLS-1$
    public static final String IS_BEFORE_DIRCTORY = "is-before-directory"; //$NON-NLS-1$
    public static final String IS_EXECUTABLE = "is-executable"; //$NON-NLS-1$
    public static final String IS_IN_WORKSPACE = "is-in-workspace"; //$NON-NLS-1$
    public static final String ITEM_TYPE = "item-type"; //$NON-NLS-1$
    public static final String ITEMS_TOTAL = "items-total"; //$NON-NLS-1$
    public static final String ITEMS_MATCHED = "items-matched"; //$NON-NLS-1$
    public static final String KIND = "kind"; //$NON-NLS-1$
    public static final String LINE_DELIMITER = "line-delimiter"; //$NON-NLS-1$
    public static final String LOCKS_NOT_OWNED = "locks-not-owned"; //$NON-NLS-1$
    public static final String LONG_VERSION_ID = "long-id"; //$NON-NLS-1$
    public static final String MAIL = "mail"; //$NON-NLS-1$
    public static final String MESGS = "messages"; //$NON-NLS-1$
    public static final String MODIFIED = "modified"; //$NON-NLS-1$
    public static final String MOVE = "move"; //$NON-NLS-1$
    public static final String MOVED_FROM = "moved-from"; //$NON-NLS-1$
    public static final String MOVED_TO = "moved-to"; //$NON-NLS-1$
    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String NAME_SOURCE = "nameSource"; //$NON-NLS-1$
    public static final String NEW_PATH = "new-path"; //$NON-NLS-1$
    public static final String OPERATION = "operation"; //$NON-NLS-1$
    public static final String OUTGOING_CHANGES = "outgoing-changes"; //$NON-NLS-1$
    public static final String OUTGOING_BASELINES = "outgoing-baselines"; //$NON-NLS-1$
    public static final String OUTOFSYNC = "out-of-sync"; //$NON-NLS-1$
    public static final String OWNEDBY = "ownedby"; //$NON-NLS-1$
    public static final String OWNEDBY_ID = "ownedby_id"; //$NON-NLS-1$
    public static final String OWNER = "owner"; //$NON-NLS-1$
    public static final String PASSWORD = "password"; //$NON-NLS-1$
    public static final String PATH = "path"; //$NON-NLS-1$
    public static final String PATH_HINT = "path-hint"; //$NON-NLS-1$
    public static final String PENDING_PORTS = "merge-queue"; //$NON-NLS-1$
    public static final String PROPERTY = "property"; //$NON-NLS-1$
    public static final String PROPERTY_NAME = "property-name"; //$NON-NLS-1$
    public static final String PROPERTIES = "properties"; //$NON-NLS-1$
    public static final String REL_CHANGESETS = "rel-changesets"; //$NON-NLS-1$
    public static final String REL_ITEMS_MATCHED = "rel-items-matched"; //$NON-NLS-1$
    public static final String RELATED = "related"; //$NON-NLS-1$
    public static final String REMOTE_FILES = "remote-files"; //$NON-NLS-1$
    public static final String REPO_ID = "repo-id"; //$NON-NLS-1$
    public static final String REPO_NICK_NAME = "repoNickName"; //$NON-NLS-1$
    public static final String RESOLVED = "resolved"; //$NON-NLS-1$
    public static final String SCOPED = "scoped"; //$NON-NLS-1$
    public static final String SHORT_VERSION_ID = "short-id"; //$NON-NLS-1$
    public static final String SMART_CARD = "smartCard"; //$NON-NLS-1$
    public static final String SNAPSHOT = "snapshot"; //$NON-NLS-1$
    public static final String SOURCE = "source"; //$NON-NLS-1$
    public static final String STATE = "state"; //$NON-NLS-1$
    public static final String STATE_ADD = "add"; //$NON-NLS-1$
    public static final String STATE_AUTORESOLVE = "autoresolve"; //$NON-NLS-1$
    public static final String STATE_CHANGESET_ACTIVE = "active"; //$NON-NLS-1$
    public static final String STATE_CHANGESET_CURRENT = "current"; //$NON-NLS-1$
    public static final String STATE_CHANGESET_COMPLETE = "complete"; //$NON-NLS-1$
    public static final String STATE_CONFLICT = "conflict"; //$NON-NLS-1$
    public static final String STATE_CONTENT = "state-content"; //$NON-NLS-1$
    public static final String STATE_CONTENT_CHANGE = "content_change"; //$NON-NLS-1$
    public static final String STATE_CONTENT_CONFLICT = "content_conflict"; //$NON-NLS-1$
    public static final String STATE_CURRENT_PORT_TARGET = "current_merge_target"; //$NON-NLS-1$
    public static final String STATE_DELETE = "delete"; //$NON-NLS-1$
    public static final String STATE_GAP = "gap"; //$NON-NLS-1$
    public static final String STATE_HAS_SOURCE = "has_source"; //$NON-NLS-1$
    public static final String STATE_ID = "state-id"; //$NON-NLS-1$
    public static final String STATE_INCIDENTAL = "incidental"; //$NON-NLS-1$
    public static final String STATE_IS_SOURCE = "is_source"; //$NON-NLS-1$
    public static final String STATE_IS_LINKED = "is_linked"; //$NON-NLS-1$
    public static final String STATE_MOD = "mod"; //$NON-NLS-1$
    public static final String STATE_MOVE = "move"; //$NON-NLS-1$
    public static final String STATE_POTENTIAL_CONFLICT = "potential_conflict"; //$NON-NLS-1$
    public static final String STATE_PROPERTY_CHANGE = "property_change"; //$NON-NLS-1$
    public static final String STATE_PROPERTY_CONFLICT = "property_conflict"; //$NON-NLS-1$
    public static final String STATES = "states"; //$NON-NLS-1$
    public static final String STATUS = "status"; //$NON-NLS-1$
    public static final String STATUS_CODE = "status-code"; //$NON-NLS-1$
    public static final String STREAM = "stream"; //$NON-NLS-1$
    public static final String SUSPENDED = "suspended"; //$NON-NLS-1$
    public static final String SYMBOLIC_LINK = "symbolic-link"; //$NON-NLS-1$
    public static final String TARGET = "target"; //$NON-NLS-1$
    public static final String TARGET_URI = "target-uri"; //$NON-NLS-1$
    public static final String TEAM_AREAS = "team-areas"; //$NON-NLS-1$
    public static final String TEAM_REPO = "team-repo"; //$NON-NLS-1$
    public static final String TYPE = "type"; //$NON-NLS-1$
    public static final String TYPE_OUTGOING = "type-outgoing"; //$NON-NLS-1$
    public static final String TYPE_PROPOSED = "type-proposed"; //$NON-NLS-1$
    public static final String UNREACHABLE_WORKSPACES = "unreachable-workspaces"; //$NON-NLS-1$
    public static final String UNRESOLVED = "unresolved"; //$NON-NLS-1$
    public static final String USERID = "userId"; //$NON-NLS-1$
    public static final String USER_ID = "user-id"; //$NON-NLS-1$
    public static final String USERNAME = "userName"; //$NON-NLS-1$
    public static final String URL = "url"; //$NON-NLS-1$
    public static final String Uuid = "uuid"; //$NON-NLS-1$
    public static final String VALUE = "value"; //$NON-NLS-1$
    public static final String VERSION = "version"; //$NON-NLS-1$
    public static final String VERSIONABLE = "versionable"; //$NON-NLS-1$
    public static final String VERSIONABLES = "versionables"; //$NON-NLS-1$
    public static final String VISIBILITY = "visibility"; //$NON-NLS-1$
    public static final String WARNING = "warning"; //$NON-NLS-1$
    public static final String WORKITEM = "workitem"; //$NON-NLS-1$
    public static final String WORKITEM_NUM = "workitem-number"; //$NON-NLS-1$
    public static final String WORKITEM_LABEL = "workitem-label"; //$NON-NLS-1$
    public static final String WORKITEMS = "workitems"; //$NON-NLS-1$
    public static final String WORKSPACE = "workspace"; //$NON-NLS-1$
    public static final String WORKSPACES = "workspaces"; //$NON-NLS-1$

    public static final String AUTO_FILE_LOCK_PATTERNS = "auto-lock-files"; //$NON-NLS-1$

    
    
    // used for pending changes
    static public class ChangeRequestInfo {
        /**
         * Numeric prefix parsed from the label. It stays -1 when the label is null, has no colon,
         * or its text before the first colon is not an integer.
         */
        private int id = -1;
        /**
         * Text after the numeric prefix, or the whole trimmed label when no prefix parsed. It
         * stays empty for a null label.
         */
        private String label = ""; //$NON-NLS-1$

        /**
         * Splits on the first colon only, so later colons stay in the label. For "1234: Fix login"
         * the id becomes 1234 and the label "Fix login". For "Note: a:b" the parse fails, so the
         * id stays -1 and the label is the whole trimmed "Note: a:b".
         */
        public ChangeRequestInfo(String compositeLabel) {
            if (compositeLabel == null) {
                return;
            }
            boolean foundCRId = false;
            String[] splitValues = compositeLabel.split(":", 2); //$NON-NLS-1$
            // A label with no colon yields a single element, so no id parse is attempted and the
            // whole label is kept.
            if (splitValues.length == 2) {
                try {
                    id = Integer.parseInt(splitValues[0].trim());
                    foundCRId = true;
                } catch (NumberFormatException e) {
                    // ignore numberformat exceptions and assume
                    // that the second part of the compositeLabel
                    // is a regular string
                }
            }
            label = foundCRId ? splitValues[1].trim() : compositeLabel.trim();
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Non-verbose output passes a fixed length of 60 to sanitizeText in place of the label's
         * own length. Verbose output passes the full length.
         */
        public String getLabel(boolean verbose) {
            int labelLen = label.length();
            if (!verbose) {
                labelLen = 60;
            }
            return SubcommandUtil.sanitizeText(label, labelLen, true);
        }

        /**
         * Picks the message template by whether an id was parsed. The id-less template gets only
         * the label; the other gets the id and the label, so a label like "Note: text" is shown
         * without a number.
         */
        public String getDisplayString(boolean verbose) {
            String displayLabel;
            if (id == -1) {
                displayLabel = NLS.bind(Messages.PendingChangesUtil_38, getLabel(verbose));
            } else {
                displayLabel = NLS.bind(Messages.AliasUtil_4, id, getLabel(verbose));
            }
            return displayLabel;
        }
    }
    
    /**
     * Entry point for the JSON pending-changes report. It works on a clone of the options so that
     * any component filter it adds stays local; only the partial-status and out-of-sync flags
     * reach the caller's options. Workspaces are grouped by repository, and each repository is
     * logged in to once. Workspaces whose repository fails are reported under
     * unreachable-workspaces instead of aborting the command.
     */
    public static JSONObject jsonizePendingChanges(PendingChangesOptions options,
                                                   IFilesystemRestClient client,
                                                   IScmClientConfiguration config)
    throws FileSystemException
    {
        /*
         * When smart filtering enabled, restrict the components to those loaded in one of the sandboxes
         */
        PendingChangesOptions pOptions = options.clone();
        // Every workspace bound to a sandbox known to the client is considered, whichever
        // directory the command runs in.
        List<WorkspaceInSandbox> wsInSandboxList = RepoUtil.findWorkspacesInSandbox(client, config);
        // Smart filtering: filter level 1 is enabled and every component loaded in any sandbox is
        // added to it. Later isInFilter(..., 1) checks then pass only for loaded components.
        if (options.isFilterUnloadedComponents()) {
            pOptions.enableFilter(1);
            for (WorkspaceInSandbox wsInSandbox : wsInSandboxList) {
                Map<String, String> compList = RepoUtil.getComponentsInSandbox(wsInSandbox.workspaceItemId, client, config);
                for (String compId : compList.keySet()) {
                    pOptions.addFilter(UUID.valueOf(compId), 1);
                }
            }
        }
        
        // Per-run caches. Successful logins are keyed by repository id; failed repositories keep
        // their URI, error text and workspaces, keyed by id, until the output is built.
        Map<String, ITeamRepository> repoIdToObj = new HashMap<String, ITeamRepository>();
        Map<ITeamRepository, List<ParmsWorkspace>> repo2Ws = new HashMap<ITeamRepository, List<ParmsWorkspace>>();
        Map<String, String> unreachableRepoIdToRepoUri = new HashMap<String, String>();
        Map<String, String> unreachableRepoIdToErrorMsg = new HashMap<String, String>();
        Map<String, List<WorkspaceInSandbox>> unreachableRepoIdToWs = new HashMap<String, List<WorkspaceInSandbox>>();
        
        for (WorkspaceInSandbox wsInSandbox : wsInSandboxList) {
            // A repository that already failed is not retried; its later workspaces simply join
            // the unreachable list.
            if (unreachableRepoIdToWs.get(wsInSandbox.repositoryId) != null) {
                unreachableRepoIdToWs.get(wsInSandbox.repositoryId).add(wsInSandbox);
            } else {
                ITeamRepository repo = repoIdToObj.get(wsInSandbox.repositoryId);
                // First workspace seen for this repository: resolve its URI and log in. The
                // repository is cached so later workspaces reuse the login.
                if (repo == null) {
                    String uri = null;
                    try {
                        uri = RepoUtil.getRepoUri(config, client, wsInSandbox.repositoryId, Collections.singletonList(wsInSandbox));
                        repo = RepoUtil.login(config, client, ((ScmClientConfiguration)config).getConnectionInfo(uri));
                    } catch (Exception e) {
                        unreachableRepoIdToRepoUri.put(wsInSandbox.repositoryId, uri);
                        List<WorkspaceInSandbox> unreachableWsList = new ArrayList<WorkspaceInSandbox>();
                        unreachableWsList.add(wsInSandbox);
                        unreachableRepoIdToWs.put(wsInSandbox.repositoryId, unreachableWsList);
                        StringBuilder builder = new StringBuilder();
                        try {
                            if (uri == null) {
                                unreachableRepoIdToErrorMsg.put(wsInSandbox.repositoryId, NLS.bind(Messages.ClientConfiguration_COULD_NOT_DETERMINE_REPOSITORY,wsInSandbox.repositoryId));
                                builder.append(NLS.bind(Messages.PendingChangesUtil_REPO_LOOKUP_FAILURE, wsInSandbox.repositoryId));
                            } else {                                
                                unreachableRepoIdToErrorMsg.put(wsInSandbox.repositoryId, e.getLocalizedMessage());
                                builder.append(NLS.bind(Messages.PendingChangesUtil_LOGIN_FAILURE, uri));
                            }
                            builder.append("\n"); //$NON-NLS-1$
                            builder.append(NLS.bind(Messages.PendingChangesUtil_WS_IN_CONTEXT, wsInSandbox.workspaceName, wsInSandbox.workspaceItemId));
                            builder.append("\n"); //$NON-NLS-1$
                        } catch (Exception e1) { 
                            /* ignore this exception, just for creating user messages */
                        }
                        // The warning is logged even if building its text failed part way. The
                        // continue keeps this workspace out of repo2Ws.
                        logger.warn(builder.toString(), e);
                        continue;
                    }
                    repoIdToObj.put(wsInSandbox.repositoryId, repo);
                }
                // Workspaces are grouped by repository object, so all sandboxes of one repository
                // go into a single sync-view request.
                ParmsWorkspace ws = new ParmsWorkspace(repo.getRepositoryURI(), wsInSandbox.workspaceItemId);
                if (repo2Ws.containsKey(repo)) {
                    repo2Ws.get(repo).add(ws);
                } else {
                    List<ParmsWorkspace> wsList = new ArrayList<ParmsWorkspace>();
                    wsList.add(ws);
                    repo2Ws.put(repo, wsList);
                }
            }
        }
        
        JSONObject root = new JSONObject();
        JSONArray unreachableWsArr = new JSONArray();
        JSONArray activeWsArr = new JSONArray();
        
        // Unreachable entries are written from the per-repository lists. Each entry of a list
        // shares that repository's URI and error message.
        for (Entry<String, List<WorkspaceInSandbox>> entry : unreachableRepoIdToWs.entrySet()) {
            List<WorkspaceInSandbox> wsList = entry.getValue();
            String repositoryId = entry.getKey();
            String repositoryUri = unreachableRepoIdToRepoUri.get(repositoryId);
            if (wsList.size() > 0) {
                unreachableWsArr.addAll(jsonizeUnreachableWs(wsList, repositoryUri, unreachableRepoIdToErrorMsg.get(repositoryId)));
            }
        }

        // This iterates a HashMap, so the order of repositories in the output is not defined.
        // Within one repository the order follows that repository's sync view.
        for (Entry<ITeamRepository, List<ParmsWorkspace>> entry : repo2Ws.entrySet()) {
            List<ParmsWorkspace> wsList = entry.getValue();
            if (wsList.size() > 0) {
                JSONArray workspcs = jsonizePendingChanges3(client, wsList, pOptions, config);
                activeWsArr.addAll(workspcs);
            }
        }
        
        // Each array is written only when non-empty, so a run with no sandboxes returns an empty
        // object.
        if (unreachableWsArr.size() > 0) {
            root.put(JSONPrintUtil.UNREACHABLE_WORKSPACES, unreachableWsArr);
            // There are workspaces that are not reachable so we don't know the real status of the workspaces involved.  Report partial status.
            options.setIsPartialStatus(true);
        }
        if (activeWsArr.size() > 0) {
            root.put(JSONPrintUtil.WORKSPACES, activeWsArr);
        }
        // Copies back the flag that jsonizeOutOfSyncComponents may have set on the clone.
        options.setFilesystemOutOfSync(pOptions.isFilesystemOutOfSync());
        return root;
    }
    
    /**
     * Builds one entry per workspace of a failed repository. A null URI is written as an empty
     * string, and a null error message leaves the error-message key out.
     */
    public static JSONArray jsonizeUnreachableWs(List<WorkspaceInSandbox> wsInSandboxList, String repositoryUri, String errorMessage) {
        JSONArray unreachableWsArr = new JSONArray();
        if (repositoryUri == null) {
            repositoryUri = ""; //$NON-NLS-1$
        }
        for (WorkspaceInSandbox wsInSandbox : wsInSandboxList) {
            JSONObject unreachableWs = new JSONObject();
            unreachableWs.put(JSONPrintUtil.NAME, wsInSandbox.workspaceName);
            unreachableWs.put(JSONPrintUtil.URL, repositoryUri);
            unreachableWs.put(JSONPrintUtil.Uuid, wsInSandbox.workspaceItemId);
            unreachableWs.put(JSONPrintUtil.REPO_ID, wsInSandbox.repositoryId);
            if (errorMessage != null) {
                unreachableWs.put(JSONPrintUtil.ERROR_MESSAGE, errorMessage);
            }
            unreachableWsArr.add(unreachableWs);
        }
        return unreachableWsArr;
    }
    
    /**
     * Prints the workspaces of one repository. Workspaces outside filter level 0 are dropped
     * first, then local changes are optionally recomputed and the sync view is fetched.
     * Collaborating repositories are then logged in to, and the sync view is fetched a second
     * time; only that second view is printed.
     */
    public static JSONArray jsonizePendingChanges3(IFilesystemRestClient client,
            List<ParmsWorkspace> workspaces,
            PendingChangesOptions options,
            IScmClientConfiguration config) throws FileSystemException {
        // Filter the workspaces for this repository
        ArrayList<ParmsWorkspace> parms = new ArrayList<ParmsWorkspace>(workspaces.size());
        for (ParmsWorkspace ws : workspaces) {
            // Filter level 0 is keyed by workspace item id throughout this class.
            if (!options.isInFilter(UUID.valueOf(ws.workspaceItemId), 0)) {
                continue;
            }

            parms.add(ws);
        }

        // Do we need to do a filesystem scan?
        if (options.getFilesystemScan()) {
            // Runs before any sync view is fetched, so both views are requested only after the
            // recompute call returns.
            refreshLocalChanges(parms, options, client, config);
        }

        // This first view only feeds loginToCollabRepos. Its second argument is false, while the
        // refetch below passes true.
        SyncViewDTO syncView = SubcommandUtil.getSyncView(parms, false, client, config, options.getMaxChanges(), options
                .isPrinterEnabled(6));

        loginToCollabRepos(syncView, client, config, options);
        syncView = SubcommandUtil.getSyncView(parms, true, client, config, options.getMaxChanges(), options.isPrinterEnabled(6));

        // Check whether the workspaces are out of sync with the filesystem
        PendingChangesUtil.OutOfSyncCollector outOfSyncHandler = new PendingChangesUtil.OutOfSyncCollector();
        // Out-of-sync checking fills outOfSyncHandler, which jsonizeWorkspace later queries per
        // workspace. A repository error is swallowed, so the handler keeps whatever it had
        // collected before the failure.
        if (options.isPrinterEnabled(17)) {
            IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(outOfSyncHandler);
            try {
                for (ParmsWorkspace ws : parms) {
                    verifyOp.addToVerify(ws.getWorkspaceConnection(null));
                }
                verifyOp.run(null);
            } catch (TeamRepositoryException e) {
                // We don't want out-of-sync to cause the rest of the status call to fail.  Just do
                // the best we can.
            }
        }

        // Loop over the ParmsWorkspace(s) and print them as we go
        JSONArray wses = new JSONArray();
        // Output follows the sync view's workspace order. Each view entry is matched to parms by
        // item id, so only workspaces still in the filtered list are printed.
        for (WorkspaceSyncDTO wsSync : syncView.getWorkspaces()) {
            for (ParmsWorkspace ws : parms) {
                if (ws.workspaceItemId.equals(wsSync.getWorkspaceItemId())) {
                    // This is a workspace in our filter
                    ITeamRepository repo = RepoUtil.getSharedRepository(ws.repositoryUrl, true);
                    jsonizeWorkspace(wses, wsSync, repo, outOfSyncHandler, options, client, config);
                }
            }
        }
        
        return wses;
    }

	/**
	 * Asks the filesystem client to recompute local changes, restricted to the share paths of the
	 * given workspaces whose components pass filter level 1. The sandbox root is the nearest
	 * ancestor of the current directory that findAncestorCFARoot accepts. If there is none, the
	 * command fails as a misconfigured local filesystem.
	 */
	public static void refreshLocalChanges(	ArrayList<ParmsWorkspace> workspaces,
                                            PendingChangesOptions options,
                                            IFilesystemRestClient client,
											IScmClientConfiguration config)
                                                    throws FileSystemException {
        File cwd = new File(config.getContext().getCurrentWorkingDirectory());
        File cfaRoot = SubcommandUtil.findAncestorCFARoot(cwd);
        if (cfaRoot == null) {
            throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandUtil_12);
        }

        // Workspace ids are collected first so the share loop below can test membership.
        ArrayList<String> wsIds = new ArrayList<String>(workspaces.size());
        for (ParmsWorkspace workspace : workspaces) {
            wsIds.add(workspace.workspaceItemId);
        }

        ParmsRecomputeLocalChanges parm = new ParmsRecomputeLocalChanges();
        parm.sandboxPath = cfaRoot.getAbsolutePath();

        // We need to create a list of paths (component roots) to do a recompute on
		ParmsRegisteredSandboxes regSandboxes = new ParmsRegisteredSandboxes();
		// Registered sandboxes are requested with computeFully set. The shares of every returned
		// sandbox are scanned, not only those under the root found above.
		regSandboxes.computeFully = true;
		SandboxDTO[] sandboxList = client.getRegisteredSandboxes(regSandboxes, null);

        List<String> refreshPaths = new ArrayList<String>();
		for (SandboxDTO sandbox : sandboxList) {
            for (ShareDTO share : sandbox.getAllShares()) {
                // A share is refreshed only when its workspace is one being printed and its
                // component is in filter level 1. If nothing matches, paths is empty and the
                // request is still sent.
                if (wsIds.contains(share.getContextItemId()) &&
                    options.isInFilter(UUID.valueOf(share.getComponentItemId()), 1)) {
                    refreshPaths.add(StringUtil.createPathString(share.getPath().getSegments()));
                }
            }
        }

        parm.paths = refreshPaths.toArray(new String[refreshPaths.size()]);

        // Recompute the local changes for this sandbox
        try {
            // A failure is wrapped as a refresh failure, with details written to stderr, and ends
            // the command.
            client.getRecomputeLocalChanges(parm, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.PendingChangesUtil_REFRESH_LOCAL_FAILURE, e, new IndentingPrintStream(config.getContext().stderr()));
        }
	}

    /**
     * Writes one workspace object from a sync view entry. The user id is always written, identity
     * and flow target only under printer 0, then the filtered components, then the out-of-sync
     * components when printer 17 is on. The outOfSyncHandler must already have run its
     * verification, as jsonizePendingChanges3 does.
     */
    public static void jsonizeWorkspace(JSONArray wses, WorkspaceSyncDTO wsSync, ITeamRepository repo, PendingChangesUtil.OutOfSyncCollector outOfSyncHandler,
			PendingChangesOptions options, 
			IFilesystemRestClient client,
			IScmClientConfiguration config) throws FileSystemException {
        
		JSONObject jWs = new JSONObject();
		jWs.put(JSONPrintUtil.USERID, repo.getUserId());

        // Without printer 0 the object still carries the user id and components, just no name,
        // uuid, url or flow target.
        if (options.isPrinterEnabled(0)) {
            String wsName = wsSync.getWorkspaceName();
            String wsItemId = wsSync.getWorkspaceItemId();
            String wsRepoUrl = wsSync.getRepositoryUrl();
            jWs.put(JSONPrintUtil.NAME, wsName);
            jWs.put(JSONPrintUtil.Uuid, wsItemId);
            jWs.put(JSONPrintUtil.URL, wsRepoUrl);

			// Computed before the null test. getWorkspaceType itself returns UNKNOWN when the
			// target id or URL is null; otherwise it may contact the target repository.
			ItemType targetWsType = getWorkspaceType(wsSync.getTargetRepositoryUrl(), wsSync.getTargetWorkspaceItemId(), client, config);

			if (wsSync.getTargetWorkspaceItemId() != null) {
				JSONObject flowTgt = new JSONObject();
				jWs.put(JSONPrintUtil.FLOWTARGET, flowTgt);
				flowTgt.put(JSONPrintUtil.NAME, wsSync.getTargetWorkspaceName());
				flowTgt.put(JSONPrintUtil.Uuid, wsSync.getTargetWorkspaceItemId());
				flowTgt.put(JSONPrintUtil.URL, wsSync.getTargetRepositoryUrl());
				flowTgt.put(JSONPrintUtil.TYPE, targetWsType.toString());
			}
        }

        ParmsWorkspace workspace = new ParmsWorkspace(wsSync.getRepositoryUrl(), wsSync.getWorkspaceItemId());
        // The workspace's own target id is passed down so that component headers can leave out a
        // flow target equal to the workspace's.
        jsonizeComponents(jWs, workspace, wsSync.getComponents(), options, wsSync.getTargetWorkspaceItemId(), client, config);

        if (options.isPrinterEnabled(17)) {
            // A bare handle built from the item id is the key the collector uses to return this
            // workspace's out-of-sync component ids.
            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(wsSync.getWorkspaceItemId()), null);
            Set<UUID> outOfSyncComponents = outOfSyncHandler.getOutOfSyncComponents(workspaceHandle);
            // The out-of-sync key is written only when at least one component id is reported for
            // this workspace.
            if (outOfSyncComponents != null && outOfSyncComponents.size() > 0) {
                JSONArray outOfsync = new JSONArray();
                jWs.put(JSONPrintUtil.OUTOFSYNC, outOfsync);
                jsonizeOutOfSyncComponents(outOfsync, wsSync.getWorkspaceName(), wsSync.getWorkspaceItemId(), wsSync.getRepositoryUrl(), 
                        outOfSyncComponents, wsSync.getComponents(), options);
            }
        }

		if (jWs.size() > 0) {
			wses.add(jWs);
		}
	}

	/**
	 * Sorts the caller's list in place, then emits every component that passes filter level 1. An
	 * empty list writes nothing. A non-empty list whose components are all filtered out, or all
	 * rejected by jsonizeComponent, still writes an empty components array.
	 */
	public static void jsonizeComponents(JSONObject jsonWs, ParmsWorkspace ws, List<ComponentSyncDTO> compsSync, PendingChangesOptions options, String wsTargetItemId,
                                         IFilesystemRestClient client,
                                         IScmClientConfiguration config) throws FileSystemException {
        Collections.sort(compsSync, new ComponentSyncDTOComparator());
        if (compsSync.size() == 0) {
			return;
		}

		JSONArray compArr = new JSONArray();
		for (ComponentSyncDTO compSync : compsSync) {
		    // Filter level 1 is keyed by component item id, the same level smart filtering fills
		    // in jsonizePendingChanges.
		    if (!options.isInFilter(UUID.valueOf(compSync.getComponentItemId()), 1)) {
				continue;
			}

			jsonizeComponent(compArr, ws, compSync, options, wsTargetItemId, client, config);
		}
		jsonWs.put(JSONPrintUtil.COMPONENTS, compArr);
	}

	/**
	 * Lists, sorted, the components that are both in filter level 1 and reported out of sync. It
	 * sets the options' out-of-sync flag when there is at least one. Ids in outOfSyncComponentIds
	 * that match no component of this workspace are ignored.
	 */
	public static void jsonizeOutOfSyncComponents(JSONArray outOfsync, String wsName, String wsId, String wsRepoUrl, Set<UUID> outOfSyncComponentIds, 
            List<ComponentSyncDTO> compsSync, PendingChangesOptions options) {
	    List<ComponentSyncDTO> outOfSyncComponents = new ArrayList<ComponentSyncDTO>(outOfSyncComponentIds.size());
	    for (ComponentSyncDTO compSync : compsSync) {
            if (!options.isInFilter(UUID.valueOf(compSync.getComponentItemId()), 1)) {
                continue;
            }
            if (!outOfSyncComponentIds.contains(UUID.valueOf(compSync.getComponentItemId()))) {
                continue;
            }
            outOfSyncComponents.add(compSync);
	    }
        if (outOfSyncComponents.size() > 0) {
	        Collections.sort(outOfSyncComponents, new ComponentSyncDTOComparator());
	        for (ComponentSyncDTO compSync : outOfSyncComponents) {
	            JSONObject comp = new JSONObject();
	            comp.put(NAME, compSync.getComponentName());
	            comp.put(Uuid, compSync.getComponentItemId());
	            outOfsync.add(comp);
	        }
            // This flag travels back through the cloned options to the caller in
            // jsonizePendingChanges.
            options.setFilesystemOutOfSync(true);
        }
	}

	/**
	 * Builds one component object and appends it to compArr. The header block can also reject the
	 * component outright: a returning branch skips every section, not just the header. Each later
	 * section runs under its own printer switch. The conflict ids gathered here are handed to the
	 * change set printers.
	 */
	public static void jsonizeComponent(JSONArray compArr, ParmsWorkspace ws, ComponentSyncDTO compSync, 
                                        PendingChangesOptions options, String wsTargetItemId,
                                        IFilesystemRestClient client,
                                        IScmClientConfiguration config)
                                                throws FileSystemException {
		JSONObject comp = new JSONObject();

		// Printer 1 admits components of none of the four added or removed kinds, printer 24
		// target-side additions and removals, and printer 25 local ones. For example, with 1 on
		// and 25 off a locally added component is dropped; with only 24 on, a plain component is
		// dropped at the compType check.
		if (options.isPrinterEnabled(1) ||
		    options.isPrinterEnabled(24) ||
		    options.isPrinterEnabled(25)) {
			String compType = "";  // as default for incoming, outgoing, other general component cases. //$NON-NLS-1$
			if (compSync.isLocalAddedType()) {
				if (!options.isPrinterEnabled(25)) {
					return;
				}
				compType = Messages.PendingChangesUtil_131;
			}
			else if (compSync.isLocalRemovedType()) {
				if (!options.isPrinterEnabled(25)) {
					return;
				}
				compType = Messages.PendingChangesUtil_132;
			}
			else if (compSync.isTargetAddedType()) {
				if (!options.isPrinterEnabled(24)) {
					return;
				}
				compType = Messages.PendingChangesUtil_133;
			}
			else if (compSync.isTargetRemovedType()) {
				if (!options.isPrinterEnabled(24)) {
					return;
				}
				compType = Messages.PendingChangesUtil_134;
			}

			// compType stays empty only for components of none of the four kinds, and those need
			// printer 1.
			if (!options.isPrinterEnabled(1) && compType.equals("")) { //$NON-NLS-1$
				return;
			}

			// Asked only when a header is written, since it may cost a server call.
			ItemType targetWsType = getWorkspaceType(compSync.getTargetRepositoryUrl(), compSync.getTargetWorkspaceItemId(), client, config);

			jsonizeComponentHeader(comp, wsTargetItemId, compSync.getComponentName(), compSync.getComponentItemId(),
					compSync.getTargetWorkspaceName(), 
					compSync.getTargetWorkspaceItemId(),
					targetWsType,
					compSync.getTargetRepositoryUrl(),
					compType,
					compSync);
		}

		// The current baseline is fetched from the server per component, so this printer adds one
		// request per printed component.
		if (options.isPrinterEnabled(11)) {
			jsonizeCurrentBaseline(comp,
                                   ws,
                                   compSync.getComponentItemId(),
                                   compSync.getComponentName(),
                                   options, client, config);
		}

		if (options.isPrinterEnabled(2)) {
			jsonizeUnresolvedChanges(comp, compSync.getUnresolved(), ws.repositoryUrl, options);
		}

		if (options.isPrinterEnabled(3)) {
			jsonizeConflicts(comp, compSync.getUnresolved(), options);
		}

		// Conflict ids come from every unresolved folder without filtering. Change set and change
		// states can therefore flag a conflict even for items the conflict printer hid.
		List<String> conflictItems = new ArrayList<String>();
		for (UnresolvedFolderSyncDTO unresolvedFolderSync : compSync.getUnresolved()) {
		    for (ConflictSyncDTO conflictSync : unresolvedFolderSync.getConflicts()) {
		        conflictItems.add(conflictSync.getVersionableItemId());
		    }
		}

		// Outgoing, incoming and suspended sections are always called; each checks its own printer
		// switches inside.
		jsonizeOutgoing(comp,
                        ws,
                        compSync,
                        conflictItems,
                        options,
                        client,
                        config);
		jsonizeIncoming(comp,
                        ws,
                        compSync,
                        conflictItems,
                        options,
                        client,
                        config);
		jsonizeSuspended(comp, compSync, conflictItems, options, client, config);

		compArr.add(comp);
	}

	/**
	 * Writes name and uuid, then the type when compType is non-null. For sync entries it also
	 * writes the loaded flag, plus direction and operation for the four added or removed kinds. A
	 * flow target is added only when the component flows to a different item than the workspace
	 * does, and targetWsType must then be non-null.
	 */
	public static void jsonizeComponentHeader(JSONObject comp, String wsTargetItemId, String compName, String compItemId,
			String targetFlowName, String targetFlowItemId, ItemType targetWsType, String targetWsRepoUrl, String compType,
			ComponentSyncDTO compSync) {
		comp.put(JSONPrintUtil.NAME, compName);
		comp.put(JSONPrintUtil.Uuid, compItemId);
		if (compType != null) {
			comp.put(JSONPrintUtil.TYPE, compType);
		}
		if (compSync != null) {
			comp.put(JSONPrintUtil.IS_COMP_LOADED, compSync.isLoaded());
			if (compSync.isLocalAddedType()) {
				comp.put(JSONPrintUtil.DIRECTION, Messages.PendingChangesUtil_OUTGOING);
				comp.put(JSONPrintUtil.OPERATION, Messages.PendingChangesUtil_ADDITION);
			}
			else if (compSync.isLocalRemovedType()) {
				comp.put(JSONPrintUtil.DIRECTION, Messages.PendingChangesUtil_OUTGOING);
				comp.put(JSONPrintUtil.OPERATION, Messages.PendingChangesUtil_DELETION);
			}
			else if (compSync.isTargetAddedType()) {
				comp.put(JSONPrintUtil.DIRECTION, Messages.PendingChangesUtil_INCOMING);
				comp.put(JSONPrintUtil.OPERATION, Messages.PendingChangesUtil_ADDITION);
			}
			else if (compSync.isTargetRemovedType()) {
				comp.put(JSONPrintUtil.DIRECTION, Messages.PendingChangesUtil_INCOMING);
				comp.put(JSONPrintUtil.OPERATION, Messages.PendingChangesUtil_DELETION);
			}
		}
		
		// Example: with workspace target W, a component whose target is also W writes nothing
		// here, while one targeting X writes a flow-target object for X.
		if (targetFlowItemId != null && !targetFlowItemId.equals(wsTargetItemId)) {
            JSONObject flowTgt = new JSONObject();
            comp.put(JSONPrintUtil.FLOWTARGET, flowTgt);
            flowTgt.put(JSONPrintUtil.NAME, targetFlowName);
            flowTgt.put(JSONPrintUtil.Uuid, targetFlowItemId);
            flowTgt.put(JSONPrintUtil.TYPE, targetWsType.toString());
            flowTgt.put(JSONPrintUtil.URL, targetWsRepoUrl);
		}
	}

	/**
	 * Fetches the component's baseline history in this workspace, limited to one entry, and writes
	 * that entry's baseline. A server error aborts the command with a message naming the
	 * component. An empty history or a null baseline writes no baseline key.
	 */
	public static void jsonizeCurrentBaseline(JSONObject comp, ParmsWorkspace ws, String compId, String compName,
	        PendingChangesOptions options, IFilesystemRestClient client,
	        IScmClientConfiguration config) throws FileSystemException {

        // Fetch the current baseline of the component
        ParmsGetBaselines parms = new ParmsGetBaselines();
        parms.componentItemId = compId;
        parms.workspaceItemId = ws.workspaceItemId;
        parms.repositoryUrl = ws.repositoryUrl;
        parms.max = 1;
        GetBaselinesDTO baselinesDTO;
		try {
			baselinesDTO = client.getBaselines(parms, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(NLS.bind(Messages.PendingChangesUtil_GET_BASELINES_FAILURE,
					AliasUtil.selector(compName, UUID.valueOf(compId), ws.repositoryUrl, ItemType.COMPONENT)), e,
					new IndentingPrintStream(config.getContext().stderr()), ws.repositoryUrl);
		}
        
        List<BaselineHistoryEntryDTO> baselineHistroyEntries = baselinesDTO.getBaselineHistoryEntriesInWorkspace();
		// With max set to 1, at most the first history entry is used.
		if (baselineHistroyEntries.size() > 0) {
        	BaselineDTO baseline = baselineHistroyEntries.get(0).getBaseline();
        	if (baseline == null) {
        		return;
        	}
			JSONObject bl = new JSONObject();
			comp.put(JSONPrintUtil.BASELINE, bl);
			bl.put(JSONPrintUtil.ID, baseline.getId());
			bl.put(JSONPrintUtil.NAME, baseline.getName());
			bl.put(JSONPrintUtil.Uuid, baseline.getItemId());
        }
	}

	/**
	 * Collects the local changes of all unresolved folders that pass filter level 2 by target
	 * versionable id, sorts them, and writes them under unresolved. These entries never carry a
	 * new path, and nothing is written when none remain.
	 */
	public static void jsonizeUnresolvedChanges(JSONObject comp, List<UnresolvedFolderSyncDTO> unresolvedItemsSync, String repoUri, 
	        PendingChangesOptions options) {
	    List<LocalChangeSyncDTO> changesSync = new ArrayList<LocalChangeSyncDTO>();
	    for (UnresolvedFolderSyncDTO unresolvedSync : unresolvedItemsSync) {
            for (LocalChangeSyncDTO localChangeSync : unresolvedSync.getLocalChanges()) {
                if (!options.isInFilter(UUID.valueOf(localChangeSync.getTargetVersionableItemId()), 2)) {
                    continue;
                }
                changesSync.add(localChangeSync);
            }
	    }

	    if (changesSync.size() > 0) {
            Collections.sort(changesSync, new LocalChangeSyncDTOComparator());
            JSONArray unresolved = new JSONArray();
            comp.put(JSONPrintUtil.UNRESOLVED, unresolved);
            for (LocalChangeSyncDTO changeSync : changesSync) {
                JSONObject chg = new JSONObject();
                jsonizeChange(chg, PendingChangesUtil.getChangeState(changeSync), changeSync.getPath(), null, 
                        changeSync.getTargetVersionableItemId(), changeSync.getTargetVersionableStateId(), repoUri, options);
                unresolved.add(chg);
            }
	    }
	}

	/**
	 * Flattens the conflicts of every unresolved folder into one list before filtering and
	 * printing.
	 */
	public static void jsonizeConflicts(JSONObject comp, List<UnresolvedFolderSyncDTO> unresolvedItemsSync, PendingChangesOptions options) {
	    List<ConflictSyncDTO> allConflicts = new ArrayList<ConflictSyncDTO>();
	    for (UnresolvedFolderSyncDTO unresolvedSync : unresolvedItemsSync) {
	        allConflicts.addAll(unresolvedSync.getConflicts());
	    }
	    jsonizeConflictItems(comp, allConflicts, options);
	}

    /**
     * The conflicts key is written as soon as the input is non-empty, before filtering. If filter
     * level 3 rejects every conflict, the result is an empty array.
     */
    public static void jsonizeConflictItems(JSONObject comp, List<ConflictSyncDTO> conflictsSync, PendingChangesOptions options) {
		if (conflictsSync.size() == 0) {
			return;
		}

		JSONArray conflicts = new JSONArray();
		comp.put(JSONPrintUtil.CONFLICTS, conflicts);
		for (ConflictSyncDTO conflictSync : conflictsSync) {
		    if (!options.isInFilter(UUID.valueOf(conflictSync.getVersionableItemId()), 3)) {
				continue;
			}

			JSONObject conflict = new JSONObject();
			conflict.put(JSONPrintUtil.STATE, PendingChangesUtil.getConflictState(conflictSync));
			conflict.put(JSONPrintUtil.PATH_HINT, conflictSync.getPathHint());
			conflict.put(JSONPrintUtil.TYPE_OUTGOING, conflictSync.getConflictTypeOutgoing());
			conflict.put(JSONPrintUtil.TYPE_PROPOSED, conflictSync.getConflictTypeProposed());
			conflict.put(JSONPrintUtil.Uuid, conflictSync.getVersionableItemId());

			conflicts.add(conflict);
		}
	}

	/**
	 * Prints merge-queue entries when the component has a current patch or a non-empty accept
	 * queue, then outgoing change sets and baselines under their own printers. The port printer's
	 * target change set id is passed on so that getChangeSetState can compare each outgoing change
	 * set with it.
	 */
	public static void jsonizeOutgoing(JSONObject comp, ParmsWorkspace ws, ComponentSyncDTO compSync, List<String> conflictItems, 
	                                   PendingChangesOptions options,
	                                   IFilesystemRestClient client,
	                                   IScmClientConfiguration config)
	                                           throws FileSystemException {
        String currentPortTargetId = null;
        // Computed even when no ports are fetched, where it is not used.
        int pageSize = getPageSize(options, compSync);

        if (compSync.getCurrentPatch() != null ||
                compSync.getAcceptQueueSize() > 0) {
            // Jsonize the ports
            AcceptQueueDTO result = PortsUtil.getPorts(ws.repositoryUrl, ws, compSync.getComponentItemId(), pageSize, client, config);
            JSONPatchPrinter portChangeSets = PortsUtil.getChangeSets(ws.repositoryUrl, result, client, config);
            portChangeSets.jsonize(comp, options, config);
            currentPortTargetId = portChangeSets.getTargetChangeSetId();
        }
        if (options.isPrinterEnabled(8)) {
			jsonizeChangeSets(comp, JSONPrintUtil.OUTGOING_CHANGES, compSync.getOutgoingChangeSetsAfterBasis(), conflictItems, compSync.getCurrentOutgoingChangeSetItemId(), currentPortTargetId, options, client, config);
		}
		if (options.isPrinterEnabled(15)) {
		    // Outgoing baseline change sets are resolved against the component's own flow target,
		    // which may differ from the workspace's.
		    ParmsWorkspace targetWs = new ParmsWorkspace(compSync.getTargetRepositoryUrl(), compSync.getTargetWorkspaceItemId());
			jsonizeBaselines(comp, JSONPrintUtil.OUTGOING_BASELINES, ws, targetWs, compSync.getComponentItemId(), compSync.getOutgoingBaselines(), conflictItems, options, client, config);
		}
	}

    // The configured maximum, else the accept queue size, else a default page of 10
    private static int getPageSize(PendingChangesOptions options, ComponentSyncDTO compSync) {
        int maxPorts = options.getMaxPorts();
        int acceptQueueSize = (int)compSync.getAcceptQueueSize();
        // Example: max ports 0 with an accept queue of 25 gives 25; max ports 5 gives 5 whatever
        // the queue size; both 0 give 10.
        if (maxPorts > 0) {
            return maxPorts;
        } else if (acceptQueueSize > 0) {
            return acceptQueueSize;
        }
        return 10;
    }

	/**
	 * Writes incoming change sets and baselines, each under its own printer. Change sets here get
	 * no current change set id or merge target id.
	 */
	public static void jsonizeIncoming(JSONObject comp, ParmsWorkspace ws, ComponentSyncDTO compSync, List<String> conflictItems, PendingChangesOptions options,
	                                   IFilesystemRestClient client,
	                                   IScmClientConfiguration config)
	        throws FileSystemException {
		if (options.isPrinterEnabled(9)) {
			jsonizeChangeSets(comp, JSONPrintUtil.INCOMING_CHANGES, compSync.getIncomingChangeSetsAfterBasis(), conflictItems, options, client, config);
		}
		if (options.isPrinterEnabled(16)) {
            ParmsWorkspace targetWs = new ParmsWorkspace(compSync.getTargetRepositoryUrl(), compSync.getTargetWorkspaceItemId());
			jsonizeBaselines(comp, JSONPrintUtil.INCOMING_BASELINES, ws, targetWs, compSync.getComponentItemId(), compSync.getIncomingBaselines(), conflictItems, options, client, config);
		}
	}

	/**
	 * Suspended change sets are written under the suspended key of the object passed in.
	 */
	public static void jsonizeSuspended(JSONObject obj, ComponentSyncDTO compSync, List<String> conflictItems, PendingChangesOptions options,
	                                    IFilesystemRestClient client,
	                                    IScmClientConfiguration config)
	        throws FileSystemException {
		if (options.isPrinterEnabled(10)) {
			jsonizeChangeSets(obj, JSONPrintUtil.SUSPENDED, compSync.getSuspended(), conflictItems, options, client, config);
		}
	}

	/**
	 * Emits the baselines that pass filter level 5 under the given key. A baseline whose object
	 * stays empty, because neither printer 5 nor the change set fetch added anything, is left out.
	 * The key is written only when at least one baseline remains.
	 */
	public static void jsonizeBaselines(JSONObject comp, String baselineTypeHeader, ParmsWorkspace ws, ParmsWorkspace targetWs, String compId, List<BaselineSyncDTO> baselinesSync,
	                                    List<String> conflictItems, PendingChangesOptions options,
	                                    IFilesystemRestClient client,
	                                    IScmClientConfiguration config)
	        throws FileSystemException {
		if (baselinesSync.size() == 0) {
			return;
		}

		JSONArray baselines = new JSONArray();
        for (BaselineSyncDTO baselineSync : baselinesSync) {
			if (!options.isInFilter(UUID.valueOf(baselineSync.getBaselineItemId()), 5)) {
				continue;
			}

			JSONObject bl = new JSONObject();
			jsonizeBaseline(bl, ws, targetWs, compId, baselineSync, conflictItems, options, client, config);
			if (bl.size() > 0) {
				baselines.add(bl);
			}
		}
		if (baselines.size() > 0) {
			comp.put(baselineTypeHeader, baselines);
		}
	}

	/**
	 * Writes the baseline's identity under printer 5. Only when printers 12 and 4 are both on does
	 * it fetch the baseline's change sets for the active and target workspaces and component, and
	 * print them under changes.
	 */
	public static void jsonizeBaseline(JSONObject bl, ParmsWorkspace ws, ParmsWorkspace targetWs, String compId, BaselineSyncDTO baselineSync, List<String> conflictItems, PendingChangesOptions options,
	                                   IFilesystemRestClient client,
	                                   IScmClientConfiguration config)
	        throws FileSystemException {
		if (options.isPrinterEnabled(5)) {
			bl.put(JSONPrintUtil.ID, baselineSync.getBaselineId());
			bl.put(JSONPrintUtil.NAME, baselineSync.getBaselineName());
			bl.put(JSONPrintUtil.Uuid, baselineSync.getBaselineItemId());
		}
		BaselineSyncDTO baselineSyncResult;
		if (options.isPrinterEnabled(12) && options.isPrinterEnabled(4)) {
			ParmsChangeSetsBaseline changeSetsBaseline = new ParmsChangeSetsBaseline();
			changeSetsBaseline.activeWorkspace = new ParmsWorkspace(ws.repositoryUrl, ws.workspaceItemId);
			changeSetsBaseline.targetWorkspace = new ParmsWorkspace(targetWs.repositoryUrl, targetWs.workspaceItemId);
			changeSetsBaseline.componentItemId = compId;
			changeSetsBaseline.baseline = new ParmsBaseline();
			changeSetsBaseline.baseline.baselineItemId = baselineSync.getBaselineItemId();
			// The baseline is looked up in the active workspace's repository, not the target's.
			changeSetsBaseline.baseline.repositoryUrl = ws.repositoryUrl;

			try {
				baselineSyncResult = client.getChangeSetsBaseline(changeSetsBaseline, null);
			} catch (TeamRepositoryException e) {
				// A failed fetch aborts the whole report rather than skipping this baseline.
				throw StatusHelper.wrap(Messages.PendingChangesUtil_FETCH_CHANGESETS_FOR_BASELINE_FAILURE, e,
						new IndentingPrintStream(config.getContext().stderr()), ws.repositoryUrl);
			}
			jsonizeChangeSets(bl, JSONPrintUtil.CHANGES, baselineSyncResult.getChangeSets(), conflictItems, options, client, config);
		}
	}

	/**
	 * Convenience form with no current change set id, merge target id or delivery info.
	 */
	public static int jsonizeChangeSets(JSONObject bl, String changeSetTypeHeader, List<ChangeSetSyncDTO> changeSetsSync, List<String> conflictItems, PendingChangesOptions options,
	                                    IFilesystemRestClient client,
	                                    IScmClientConfiguration config)
	        throws FileSystemException {
	    return jsonizeChangeSets(bl, changeSetTypeHeader, changeSetsSync, conflictItems, null, null, options, client, config);
	}
	
	/**
	 * Same as the full form below, without delivery info.
	 */
	public static int jsonizeChangeSets(JSONObject bl, String changeSetTypeHeader, List<ChangeSetSyncDTO> changeSetsSync, List<String> conflictItems, String currChangeSetId, String currentPortTargetId, 
	                                    PendingChangesOptions options,
	                                    IFilesystemRestClient client,
                                        IScmClientConfiguration config)
	        throws FileSystemException {
	    return jsonizeChangeSets(bl, changeSetTypeHeader, changeSetsSync, conflictItems, currChangeSetId, currentPortTargetId, options, client, config, null);
	}

	/**
	 * Emits every change set that passes filter level 4 and returns how many were emitted. The key
	 * is written when any were emitted or when the configuration has JSON enabled, so JSON output
	 * then carries an empty array rather than a missing key.
	 */
	public static int jsonizeChangeSets(JSONObject bl, String changeSetTypeHeader, List<ChangeSetSyncDTO> changeSetsSync, List<String> conflictItems, String currChangeSetId, String currentPortTargetId, 
	                                    PendingChangesOptions options,
	                                    IFilesystemRestClient client,
	                                    IScmClientConfiguration config,
	                                    Map<String, DeliveryInfo> deliveryInfo)
	        throws FileSystemException {
		int changeSetCount = 0;
		JSONArray chgSets = new JSONArray();

        for (ChangeSetSyncDTO changeSetSync : changeSetsSync) {
			if (!options.isInFilter(UUID.valueOf(changeSetSync.getChangeSetItemId()), 4)) {
				continue;
			}

			JSONObject chgSet = new JSONObject();
			jsonizeChangeSet(chgSet, changeSetSync, conflictItems, currChangeSetId, currentPortTargetId, options, client, config, deliveryInfo);
			chgSets.add(chgSet);
			++changeSetCount;
		}
		if (chgSets.size() > 0 || options.getConfig().isJSONEnabled()) {
			bl.put(changeSetTypeHeader, chgSets);
		}

		return changeSetCount++;
	}

	/**
	 * Fetches the given change set ids, with their changes, through a daemon client set up for
	 * repo, and prints them in the order of csIds. Ids the server does not return are dropped. A
	 * fetch failure aborts the command with the repository named.
	 */
	public static int jsonizeChangeSets2(JSONObject chgs, ITeamRepository repo, List<String> csIds, List<String> conflictItems, PendingChangesOptions options, IndentingPrintStream printStream, IScmClientConfiguration config) throws FileSystemException {
		// Set up the client for this repository
		IFilesystemRestClient client = SubcommandUtil.setupDaemon(repo, config);

        ParmsGetChangeSets parms = new ParmsGetChangeSets();
        parms.repositoryUrl = repo.getRepositoryURI();
        parms.settings = new ParmsResolveChangeSet();
        parms.settings.includeChanges = true;
        // The request asks for the changes of each change set, which the change printer reads
        // later.
        parms.changeSetItemIds = csIds.toArray(new String[csIds.size()]);

		// Get the changesets
		ChangeSetSyncDTO[] changeSetsSync;
		try {
			changeSetsSync = client.getChangeSets(parms, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.PendingChangesUtil_GET_CHANGESETS_FAILURE, e, new IndentingPrintStream(config.getContext().stderr()), parms.repositoryUrl);
		}

		// put the changesets in order
		List<ChangeSetSyncDTO> csList = new ArrayList<ChangeSetSyncDTO>(changeSetsSync.length);
		// Reordering pass: for each requested id the first matching result is kept, so an id
		// listed twice in csIds prints that change set twice. The cost is the number of ids times
		// the number of results.
		for (String csId : csIds) {
		    for (ChangeSetSyncDTO cs : changeSetsSync) {
		        if (csId.equals(cs.getChangeSetItemId())) {
		            csList.add(cs);
		            break;
		        }
		    }
		}

		return jsonizeChangeSets(chgs, null, csList, conflictItems, options, client, config);
	}

	/**
	 * Overload without delivery info.
	 */
	public static void jsonizeChangeSet(JSONObject chg, ChangeSetSyncDTO changeSetSync, List<String> conflictItems, String currChangeSetId, String currentPortTargetId, PendingChangesOptions options,
			 	 	 	 	 	 	 	IFilesystemRestClient client,
			 	 	 	 	 	 	 	IScmClientConfiguration config)
			 	 	 	 	 	 	 			 throws FileSystemException {
		jsonizeChangeSet(chg, changeSetSync, conflictItems, currChangeSetId, currentPortTargetId, options, client, config, null);
	}
	
	/**
	 * Builds one change set object, each section behind its printer switch: header (4), component
	 * (20), changes with hidden and inaccessible counts (6), work items (7), OSLC links (21) and
	 * the merge source (31).
	 */
	public static void jsonizeChangeSet(JSONObject chg, 
										ChangeSetSyncDTO changeSetSync, 
										List<String> conflictItems, String currChangeSetId, String currentPortTargetId, PendingChangesOptions options,
			 						 	IFilesystemRestClient client,
			 						 	IScmClientConfiguration config,
			 						 	Map<String, DeliveryInfo> deliveryInfo)
			 						 	        throws FileSystemException {
		if (options.isPrinterEnabled(4)) {
			jsonizeChangeSetHeader(chg, changeSetSync, conflictItems, currChangeSetId, currentPortTargetId, options, config, deliveryInfo);
        }
        if (options.isPrinterEnabled(20)) {
            JSONObject jComp = new JSONObject();
            jComp.put(NAME, changeSetSync.getComponentName());
            jComp.put(Uuid, changeSetSync.getComponentItemId());
            jComp.put(URL, changeSetSync.getRepositoryUrl());
            chg.put(COMPONENT, jComp);
        }
        if (options.isPrinterEnabled(6)) {
            jsonizeChanges(chg, changeSetSync.getChanges(), changeSetSync.getRepositoryUrl(), conflictItems, options);
            // The counts are written only when positive, so a zero leaves the key out.
            if (changeSetSync.getHiddenChanges() > 0) {
                chg.put(HIDDEN_CHANGES, changeSetSync.getHiddenChanges());
            }
            if (changeSetSync.getInaccessibleChanges() > 0) {
                chg.put(INACCESSIBLE_CHANGES, changeSetSync.getInaccessibleChanges());
            }
        }
		if (options.isPrinterEnabled(7)) {
			jsonizeWorkItems(chg, changeSetSync.getWorkItems(), changeSetSync.getRepositoryUrl(), options);
		}
        if (options.isPrinterEnabled(21)) {
            jsonizeOslcLinks(chg, changeSetSync.getOslcLinks(), options);
        }
        if (options.isPrinterEnabled(31)) {
            // For a change set with an original source, the source change set is fetched and only
            // its header is written. It gets no conflict ids, current id or merge target, so its
            // state is computed without them.
            ChangeSetSourceDTO portSourceDTO = changeSetSync.getOriginalSource();
            if (portSourceDTO != null) {
                JSONObject sourceObj = new JSONObject();
                ChangeSetSyncDTO sourceDTO = PortsUtil.getChangeSet(changeSetSync.getRepositoryUrl(), portSourceDTO, false, client, config);
                jsonizeChangeSetHeader(sourceObj, sourceDTO, null, null, null, options, config);
                chg.put(SOURCE, sourceObj);
            }
        }
	}

	/**
	 * Overload without delivery info.
	 */
	public static void jsonizeChangeSetHeader(JSONObject chg, ChangeSetSyncDTO changeSetSync, List<String> conflictItems,
            String currChangeSetId, String currentPortTargetId, PendingChangesOptions options, IScmClientConfiguration config) {
	    jsonizeChangeSetHeader(chg, changeSetSync, conflictItems, currChangeSetId, currentPortTargetId, options, config, null);
	}

	/**
	 * Writes uuid, URL, state, author, optional delivery data, modification time, comment and an
	 * optional work item label. The state comes from getChangeSetState using the conflict ids and
	 * the current and merge target ids, any of which may be null.
	 */
	public static void jsonizeChangeSetHeader(JSONObject chg, ChangeSetSyncDTO changeSetSync, List<String> conflictItems,
            String currChangeSetId, String currentPortTargetId, PendingChangesOptions options, IScmClientConfiguration config,
            Map<String, DeliveryInfo> deliveryInfo) {
        chg.put(JSONPrintUtil.Uuid, changeSetSync.getChangeSetItemId());
		chg.put(JSONPrintUtil.URL, changeSetSync.getRepositoryUrl());
		chg.put(JSONPrintUtil.STATE, PendingChangesUtil.getChangeSetState(changeSetSync, conflictItems, currChangeSetId, currentPortTargetId));

		String authorName = changeSetSync.getAuthorContributorName();
		// Under printer 23 the author is blanked when it is the logged-in contributor of the
		// change set's repository. An IllegalArgumentException from the lookup, or a null
		// repository, keeps the full name.
		if (options.isPrinterEnabled(23)) {
			ITeamRepository csRepo = null;
			try {
				csRepo = RepoUtil.getSharedRepository(changeSetSync.getRepositoryUrl(), true);
			} catch (IllegalArgumentException e) {
				// Ignore this exception.  The repo is unreachable so we will use
				// the full name.
			}

			if (csRepo != null) {
			    if (changeSetSync.getAuthorContributorItemId().equals(csRepo.loggedInContributor().getItemId().getUuidValue())) {
					authorName = ""; // We are the author so leave empty //$NON-NLS-1$
			    }
			}
		}

        chg.put(JSONPrintUtil.AUTHOR, authorName);
        // Delivery data needs both a map and printer 34. A change set missing from the map gets
        // neither field.
        if (deliveryInfo != null && options.isPrinterEnabled(34)) {
            String id = changeSetSync.getChangeSetItemId();
            DeliveryInfo info = deliveryInfo.get(id);
            if (info != null) {
                chg.put(ADDED_BY, info.getDeliveredBy());
                chg.put(DATE_ADDED, info.getDeliveryDate());
            }
        }
        // The pattern is resolved through SubcommandUtil.getDateFormat with the configuration. The
        // last change date is taken as epoch milliseconds by Date.
        SimpleDateFormat sdf = SubcommandUtil.getDateFormat("dd-MMM-yyyy hh:mm a", config); //$NON-NLS-1$
        chg.put(JSONPrintUtil.MODIFIED, sdf.format(new Date(changeSetSync.getLastChangeDate())));
        String comment = changeSetSync.getChangeSetComment();
        // A null or empty comment becomes a fixed message. Any other comment goes through
        // sanitizeText with a length of 60 unless verbose, then is bound into a message template.
        if (comment == null || comment.length() == 0) {
            comment = Messages.PendingChangesUtil_13;
        } else {
            int commentLen = comment.length();
            if (!options.isVerbose()) {
                commentLen = 60;
            }
            comment = NLS.bind(Messages.PendingChangesUtil_85, SubcommandUtil.sanitizeText(comment, commentLen, true));
        }
        chg.put(JSONPrintUtil.COMMENT, comment);

		// Label source: the first work item's label if there is one, else the first OSLC link's
		// resolved description, falling back to its local description, with HTML sanitized. Either
		// way it passes through ChangeRequestInfo, so a label like "42: Title" is shown with its
		// number split out.
		if (options.isPrinterEnabled(22) &&
                (changeSetSync.getWorkItems().size() > 0 || changeSetSync.getOslcLinks().size() > 0)) {
		    String workItemLabel;
		    if (changeSetSync.getWorkItems().size() > 0) {
		        WorkItemSyncDTO workItemSync = changeSetSync.getWorkItems().get(0);
                workItemLabel = workItemSync.getLabel();
		    } else {
                OslcLinkDTO oslcLinkSync = changeSetSync.getOslcLinks().get(0);
                if(oslcLinkSync.getResolvedDescription() != null) {
                    workItemLabel = oslcLinkSync.getResolvedDescription();
                } else {
                    workItemLabel = oslcLinkSync.getLocalDescription();
                }
                workItemLabel = SubcommandUtil.sanitizeHTMLText(workItemLabel);
		    }
            ChangeRequestInfo wiInfo = new ChangeRequestInfo(workItemLabel);
            workItemLabel = wiInfo.getDisplayString(options.isVerbose());
            chg.put(JSONPrintUtil.WORKITEM_LABEL, workItemLabel);
		}
	}

	/**
	 * Flattens the changes of every change folder, keeps those that pass filter level 6, sorts
	 * them with ChangeSyncDTOComparator and writes them under changes. Nothing is written when
	 * none remain.
	 */
	public static void jsonizeChanges(JSONObject chgSet, List<ChangeFolderSyncDTO> changeFoldersSync, String repoUri, List<String> conflictItems, PendingChangesOptions options) {
		
	    List<ChangeSyncDTO> changes = new ArrayList<ChangeSyncDTO>();
	    for (ChangeFolderSyncDTO changeFolderSync : changeFoldersSync) {
            for (ChangeSyncDTO changeSync : changeFolderSync.getChanges()) {
                if (!options.isInFilter(UUID.valueOf(changeSync.getVersionableItemId()), 6)) {
                    continue;
                }
                changes.add(changeSync);
            }
	    }

	    if (changes.size() > 0) {
            Collections.sort(changes, new ChangeSyncDTOComparator());
	        JSONArray chgs = new JSONArray();
	        chgSet.put(JSONPrintUtil.CHANGES, chgs);
	        for (ChangeSyncDTO changeSync : changes) {
                JSONObject chg = new JSONObject();
                jsonizeChange(chg, changeSync, conflictItems, repoUri, options);
                chgs.add(chg);
	        }
	    }
	}

	/**
	 * Turns a sync change into display paths, treating the item as a folder when its type is
	 * "folder". It then writes the common fields plus the inaccessible-change flag taken from
	 * isMissingDetails.
	 */
	public static void jsonizeChange(JSONObject chg, ChangeSyncDTO changeSync, List<String> conflictItems, String repoUri, PendingChangesOptions options) {
        String changePath =
            PendingChangesUtil.standardizeDisplayPath(changeSync.getPathHint(),
                changeSync.getVersionableItemType().equals("folder")); //$NON-NLS-1$

        String newPath = null;
        // A new path is written only when the sync entry has a new path hint.
        if (changeSync.getNewPathHint() != null) {
            newPath =
                PendingChangesUtil.standardizeDisplayPath(changeSync.getNewPathHint(),
                    changeSync.getVersionableItemType().equals("folder")); //$NON-NLS-1$
        }
        jsonizeChange(chg, PendingChangesUtil.getChangeState(changeSync, conflictItems), changePath, newPath,
                changeSync.getVersionableItemId(), changeSync.getAfterStateId(), repoUri, options);
        chg.put(JSONPrintUtil.INACCESSIBLE_CHANGE, changeSync.isMissingDetails());
	}

	/**
	 * Common writer for sync changes and unresolved local changes. The item uuid needs printer 14
	 * and the state id needs printer 26.
	 */
	public static void jsonizeChange(JSONObject chg, JSONObject changeState, String changePath, String newPath, String versionableItemId, String versionableStateId,
			                         String repoUri, PendingChangesOptions options) {
		chg.put(JSONPrintUtil.STATE, changeState);
		chg.put(JSONPrintUtil.PATH, changePath);
		if (newPath != null) {
		    chg.put(JSONPrintUtil.NEW_PATH, newPath);
		}
        if (options.isPrinterEnabled(14)) {
            chg.put(JSONPrintUtil.Uuid, versionableItemId);
        }
        if (options.isPrinterEnabled(26)) {
            chg.put(JSONPrintUtil.STATE_ID, versionableStateId);
        }
	}

	/**
	 * Writes the work items that pass filter level 7, plus the repository URL. An empty input
	 * writes nothing, but a non-empty one whose items are all filtered out still writes an empty
	 * workitems array. jsonizeChangeSet passes the change set's own repository URL, the same value
	 * its header stores.
	 */
	public static void jsonizeWorkItems(JSONObject chg, List<WorkItemSyncDTO> workItemsSync, String repoUri, PendingChangesOptions options) {
		if (workItemsSync.size() == 0) {
			return;
		}

		JSONArray wrkitems = new JSONArray();
		for (WorkItemSyncDTO workItemSync : workItemsSync) {
			if (!options.isInFilter(UUID.valueOf(workItemSync.getWorkItemItemId()), 7)) {
				continue;
			}

			JSONObject wrkitem = new JSONObject();
			jsonizeWorkItem(wrkitem, workItemSync, repoUri, options);
			wrkitems.add(wrkitem);
		}
		chg.put(JSONPrintUtil.WORKITEMS, wrkitems);
		chg.put(JSONPrintUtil.URL, repoUri);
	}

	/**
	 * The parsed number goes under both id and workitem-number, and is -1 when the label has no
	 * numeric prefix. The label text goes through getLabel with the verbose setting.
	 */
	public static void jsonizeWorkItem(JSONObject wrkitem, WorkItemSyncDTO workItemSync, String repoUri, PendingChangesOptions options) {
		ChangeRequestInfo wiInfo = new ChangeRequestInfo(workItemSync.getLabel());
		wrkitem.put(JSONPrintUtil.ID, wiInfo.getId());
		wrkitem.put(JSONPrintUtil.WORKITEM_NUM, wiInfo.getId());
		wrkitem.put(JSONPrintUtil.WORKITEM_LABEL, wiInfo.getLabel(options.isVerbose()));
		wrkitem.put(JSONPrintUtil.Uuid, workItemSync.getWorkItemItemId());
	}
	
	/**
	 * Variant for hierarchy nodes: number and summary come straight from the work item DTO, with
	 * no label parsing.
	 */
	public static void jsonizeWorkItem(JSONObject wiHierarchyObj, WorkItemDTO workItem, PendingChangesOptions options) {
	    wiHierarchyObj.put(JSONPrintUtil.WORKITEM_NUM, workItem.getId());
	    wiHierarchyObj.put(JSONPrintUtil.WORKITEM_LABEL, workItem.getSummary());
	    wiHierarchyObj.put(JSONPrintUtil.Uuid, workItem.getItemId());
	}
	
    /**
     * Writes each hierarchy node under workItemsKey and returns the number of nodes at this level
     * only. Children are counted by the recursive calls, but their counts are not added to the
     * result. An empty list writes no key.
     */
    public static int jsonizeWorkItemHierarchyList(JSONObject outerObj, String workItemsKey, List<WorkItemHierarchyNodeDTO> wiHierarchyList, Map<String, ChangeSetSyncDTO> csList,
            PendingChangesOptions options,
            IFilesystemRestClient client,
            IScmClientConfiguration config)
            throws FileSystemException {
        
        int wiCount = 0;

        JSONArray wiHierarchiesObj = new JSONArray();

        for (WorkItemHierarchyNodeDTO wiHierarchy : wiHierarchyList) {
            JSONObject wiHierarchyObj = new JSONObject();
            jsonizeWorkItemHierarchy(wiHierarchyObj, workItemsKey, wiHierarchy, csList, options, client, config);
            wiHierarchiesObj.add(wiHierarchyObj);
            wiCount++;
        }
        if (wiHierarchiesObj.size() > 0) {
            outerObj.put(workItemsKey, wiHierarchiesObj);
        }

        return wiCount++;
    }

    /**
     * Each node gets its URL, its work item fields, and the linked change sets that are present in
     * csList, without conflict ids; others are skipped. Its children are nested under the same
     * key, recursing to any depth.
     */
    public static void jsonizeWorkItemHierarchy(JSONObject wiHierarchyObj, String workItemsKey, WorkItemHierarchyNodeDTO wiHierarchy, Map<String, ChangeSetSyncDTO> csList,
            PendingChangesOptions options,
            IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        wiHierarchyObj.put(JSONPrintUtil.URL, wiHierarchy.getRepositoryURL());
        jsonizeWorkItem(wiHierarchyObj, wiHierarchy.getWorkItem(), options);

        List<ChangeSetSyncDTO> changeSetsSync = new ArrayList<ChangeSetSyncDTO>();
        for (ChangeSetDTO cs : wiHierarchy.getChangeSets()) {
            // csList is keyed by change set item id, matching ChangeSetDTO.getItemId here.
            ChangeSetSyncDTO csSync = csList.get(cs.getItemId());
            if (csSync != null) {
                changeSetsSync.add(csSync);
            }
        }
        jsonizeChangeSets(wiHierarchyObj, CHANGESETS, changeSetsSync, null, options, client, config);

        jsonizeWorkItemHierarchyList(wiHierarchyObj, workItemsKey, wiHierarchy.getChildren(), csList, options, client, config);
    }

    /**
     * A null or empty link list writes nothing. Otherwise every link is written, with no filter
     * applied.
     */
    public static void jsonizeOslcLinks(JSONObject chg, List<OslcLinkDTO> oslcLinksSync, PendingChangesOptions options) {
        if (oslcLinksSync == null || oslcLinksSync.size() == 0) {
            return;
        }

        JSONArray oslcLinks = new JSONArray();
        for (OslcLinkDTO oslcLinkSync : oslcLinksSync) {
            JSONObject oslcLink = new JSONObject();
            jsonizeOslcLink(oslcLink, oslcLinkSync, options);
            oslcLinks.add(oslcLink);
        }
        chg.put(CHANGE_REQUESTS, oslcLinks);
    }

    /**
     * Prefers the resolved description, then sanitizes HTML and splits off a numeric prefix
     * through ChangeRequestInfo. A missing target URI is written as a fixed message.
     */
    public static void jsonizeOslcLink(JSONObject oslcLink, OslcLinkDTO oslcLinkSync, PendingChangesOptions options) {
        String oslcLabel;
        if(oslcLinkSync.getResolvedDescription() != null) {
            oslcLabel = oslcLinkSync.getResolvedDescription();
        } else {
            oslcLabel = oslcLinkSync.getLocalDescription();
        }

        oslcLabel = SubcommandUtil.sanitizeHTMLText(oslcLabel);
        ChangeRequestInfo oslcInfo = new ChangeRequestInfo(oslcLabel);
        oslcLink.put(INFO, oslcInfo.getDisplayString(true)); //always verbose

        String targetUri = oslcLinkSync.getTargetUri();
        if (targetUri == null) {
            oslcLink.put(TARGET_URI, Messages.PendingChangesUtil_NO_TARGET_URI);
        } else {
            oslcLink.put(TARGET_URI, targetUri);
        }
    }

    /**
     * Reorders the arguments for the implementation below.
     */
    public static void jsonizeWorkspaces(JSONArray wses, ITeamRepository repo, List<ParmsWorkspace> workspaces,
                                         PendingChangesOptions options,
                                         IFilesystemRestClient client,
                                         IScmClientConfiguration config)
                                                 throws FileSystemException {
        jsonizeWorkspaces(wses, repo, client, workspaces, options, config);
    }

    /**
     * Resolves each handle to its workspace DTO one call at a time, then prints using the item id
     * from the fetched DTO and the repository's URI.
     */
    public static void jsonizeWorkspaces2(JSONArray wses, ITeamRepository repo, List<IWorkspaceHandle> wsHandles,
                                          PendingChangesOptions options,
                                          IFilesystemRestClient client,
                                          IScmClientConfiguration config)
                                                  throws FileSystemException {
        List<ParmsWorkspace> wsList = new ArrayList<ParmsWorkspace>(wsHandles.size());
        for (IWorkspaceHandle wsHandle : wsHandles) {
            WorkspaceDTO ws = RepoUtil.getWorkspaceById(wsHandle.getItemId().getUuidValue(), repo, config);
            wsList.add(new ParmsWorkspace(repo.getRepositoryURI(), ws.getWorkspace().getItemId().getUuidValue()));
        }

        jsonizeWorkspaces(wses, repo, wsList, options, client, config);
    }

    /**
     * Prints the workspaces that pass filter level 0. Details are fetched one workspace per call,
     * and only objects that received at least one field are kept.
     */
    public static void jsonizeWorkspaces(JSONArray wses,
                                         ITeamRepository repo,
                                         IFilesystemRestClient client,
                                         List<ParmsWorkspace> workspaces,
                                         PendingChangesOptions options,
                                         IScmClientConfiguration config)
                                                 throws FileSystemException {
		for (ParmsWorkspace ws : workspaces) {
			if (!options.isInFilter(UUID.valueOf(ws.workspaceItemId), 0)) {
				continue;
			}
			WorkspaceDetailsDTO wsDetails = (WorkspaceDetailsDTO)RepoUtil.getWorkspaceDetails(Collections.singletonList(ws), client, config).get(0);

			JSONObject val = new JSONObject();
			jsonizeWorkspace(val, wsDetails, options, repo, client, config);
			if (val.size() > 0) {
				wses.add(val);
			}
		}
	}

	/**
	 * Writes a workspace from its details: the flow target regardless of printer 0, then identity,
	 * type and an optional description, then the components.
	 */
	public static void jsonizeWorkspace(JSONObject ws, WorkspaceDetailsDTO wsDetails, PendingChangesOptions options,
	        ITeamRepository repo,
			                            IFilesystemRestClient client,
			                            IScmClientConfiguration config)
			                                    throws FileSystemException {
		
		List<WorkspaceFlowEntryDTO> wsFlowList = wsDetails.getFlowEntries();
		WorkspaceFlowEntryDTO targetFlowItem = null;
		WorkspaceFlowEntryDTO targetDefaultFlowItem = null;
		// The first current flow wins and ends the scan; otherwise the last default flow seen is
		// used. Example: flows [default A, current B] pick B, [default A, plain C] pick A, and
		// neither kind leaves no flow target.
		for (WorkspaceFlowEntryDTO wsFlow : wsFlowList) {
		    if (wsFlow.isCurrentFlow()) {
		        targetFlowItem = wsFlow;
		        break;
		    } else if (wsFlow.isDefaultFlow()) {
		        targetDefaultFlowItem = wsFlow;
		    }
		}
		
		if (targetFlowItem == null) {
		    targetFlowItem = targetDefaultFlowItem;
		}
		String targetFlowName = null;
		String targetWsId = null;
		String targetWsUrl = null;
		if (targetFlowItem != null) {
            ITeamRepository targetFlowRepo = null;
		    // An unreachable target repository shows up here as an IllegalArgumentException, and
		    // then no flow target is written.
		    try {
		        targetFlowRepo = RepoUtil.getSharedRepository(targetFlowItem.getRepositoryURL(), true);
		    } catch (IllegalArgumentException e) { 
		        targetFlowRepo = null;
		    }
		    if (targetFlowRepo != null) {		    
	            ParmsWorkspace workspace = new ParmsWorkspace(targetFlowItem.getRepositoryURL(), targetFlowItem.getWorkspaceItemId());  
	            // The target's details are read with refresh off, to learn its name and whether it
	            // is a stream.
	            ParmsGetWorkspace parms = new ParmsGetWorkspace(workspace, false, false);
	            parms.refresh = false;
		        WorkspaceDetailsDTO wsFlowDetails = (WorkspaceDetailsDTO)RepoUtil.getWorkspaceDetails(new ParmsGetWorkspace[]{parms}, client, config).get(0);
		        targetFlowName = wsFlowDetails.getName();
		        targetWsId = targetFlowItem.getWorkspaceItemId();
		        targetWsUrl = targetFlowItem.getRepositoryURL();
                JSONObject flowTgt = new JSONObject();
                ws.put(JSONPrintUtil.FLOWTARGET, flowTgt);
                flowTgt.put(JSONPrintUtil.NAME, targetFlowName);
                flowTgt.put(JSONPrintUtil.Uuid, targetWsId);
                flowTgt.put(JSONPrintUtil.URL, targetWsUrl);
                ItemType targetWsType = wsFlowDetails.isStream() ? ItemType.STREAM : ItemType.WORKSPACE;
                flowTgt.put(JSONPrintUtil.TYPE, targetWsType.toString());  
		    }
		}

		if (options.isPrinterEnabled(0)) {
			ws.put(JSONPrintUtil.NAME, wsDetails.getName());
			ws.put(JSONPrintUtil.Uuid, wsDetails.getItemId());
			ws.put(JSONPrintUtil.URL, wsDetails.getRepositoryURL());

			if (wsDetails.isStream()) {
				ws.put(JSONPrintUtil.TYPE, ItemType.STREAM.toString());
			}
			else {
				ws.put(JSONPrintUtil.TYPE, ItemType.WORKSPACE.toString());
			}
			if (options.isPrinterEnabled(18)) {
				ws.put(JSONPrintUtil.DESC, wsDetails.getDescription());
			}
		}

        ParmsWorkspace workspace = new ParmsWorkspace(wsDetails.getRepositoryURL(), wsDetails.getItemId());

    	// Uses the DTO-based overload, which makes no server calls.
    	jsonizeComponents(ws, workspace, wsDetails.getComponents(), options);
	}

	/**
	 * Prints the components from workspace details. The list is copied before the case-insensitive
	 * sort by name, so the caller's list keeps its order. Nothing is written unless printer 1 is
	 * on.
	 */
	public static void jsonizeComponents(JSONObject jsonWs, ParmsWorkspace ws, List<WorkspaceComponentDTO> comps,
                                         PendingChangesOptions options) {
		List<WorkspaceComponentDTO> sortedCompList = new ArrayList<WorkspaceComponentDTO>(comps);
		Collections.sort(sortedCompList, new Comparator<WorkspaceComponentDTO>() {
			public int compare(WorkspaceComponentDTO o1, WorkspaceComponentDTO o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}});
		if (options.isPrinterEnabled(1)) {
			JSONArray compArr = new JSONArray();

			for (WorkspaceComponentDTO comp : sortedCompList) {
				if (!options.isInFilter(UUID.valueOf(comp.getItemId()), 1)) {
					continue;
				}
                JSONObject jsonComp = new JSONObject();
                // With compType, compSync and the target id all null, the header holds only name
                // and uuid.
                jsonizeComponentHeader(jsonComp, ws.workspaceItemId, comp.getName(), comp.getItemId(), null, null, null, ws.repositoryUrl, null, null);

                if (options.isPrinterEnabled(11)) {
                    // The baseline comes from the component DTO itself rather than from a server
                    // query as in jsonizeCurrentBaseline.
                    BaselineDTO baseline = comp.getBaseline();
                    JSONObject bl = new JSONObject();
                    jsonComp.put(JSONPrintUtil.BASELINE, bl);
                    bl.put(JSONPrintUtil.ID, baseline.getId());
                    bl.put(JSONPrintUtil.NAME, baseline.getName());
                    bl.put(JSONPrintUtil.Uuid, baseline.getItemId());
                }

                compArr.add(jsonComp);
			}
			jsonWs.put(JSONPrintUtil.COMPONENTS, compArr);
		}
	}

	/**
	 * Logs in to the repositories that workspaces or components of the sync view flow to. This
	 * happens only when a repository is not yet among the client's team repositories and
	 * connection info for it is cached. Each URI is added to the list after login, so each is
	 * logged in to at most once; repositories without cached info are left alone.
	 */
	static void loginToCollabRepos(SyncViewDTO syncView, IFilesystemRestClient client, IScmClientConfiguration config, PendingChangesOptions options) throws FileSystemException {
	    TeamRepositoriesDTO teamRepositories = client.getTeamRepositories(null);
	    List<String> teamRepoUris = new ArrayList<String>(teamRepositories.getRepositories().size());
	    for (TeamRepositoryDTO teamRepository : teamRepositories.getRepositories()) {
	        teamRepoUris.add(teamRepository.getRepositoryURI());
	    }

	    for (WorkspaceSyncDTO wsSync : syncView.getWorkspaces()) {
	        // Only workspaces in filter level 0 are examined, and their components only at filter
	        // level 1.
	        if (options.isInFilter(UUID.valueOf(wsSync.getWorkspaceItemId()), 0)) {
    	        if (wsSync.getTargetRepositoryUrl() != null && !teamRepoUris.contains(wsSync.getTargetRepositoryUrl())) {
    	            if (((ScmClientConfiguration)config).isConnectionInfoCached(wsSync.getTargetRepositoryUrl())) {
    	                RepoUtil.login(config, client, ((ScmClientConfiguration)config).getConnectionInfo(wsSync.getTargetRepositoryUrl()));
    	                teamRepoUris.add(wsSync.getTargetRepositoryUrl());
    	            }
    	        }
                for (ComponentSyncDTO compSync : wsSync.getComponents()) {
                    if (options.isInFilter(UUID.valueOf(compSync.getComponentItemId()), 1) && compSync.getTargetRepositoryUrl() != null && !teamRepoUris.contains(compSync.getTargetRepositoryUrl())) {
                        if (((ScmClientConfiguration)config).isConnectionInfoCached(compSync.getTargetRepositoryUrl())) {
                            RepoUtil.login(config, client, ((ScmClientConfiguration)config).getConnectionInfo(compSync.getTargetRepositoryUrl()));
                            teamRepoUris.add(compSync.getTargetRepositoryUrl());
                        }
                    }
                }
	        }
	    }
	}

    /**
     * Determine whether the given workspace is a stream or a workspace; UNKNOWN if the repository is not reachable.
     * @throws FileSystemException
     */
    public static ItemType getWorkspaceType(String repoUri,
                                            String wsId,
			 	 	 	 	 	 	 	 	 	IFilesystemRestClient client,
			 	 	 	 	 	 	 	 	 	IScmClientConfiguration config)
			 	 	 	 	 	 	 	 	 			 throws FileSystemException {
        ItemType itemType = ItemType.UNKNOWN;

        // A null URL or id skips any lookup.
        if (repoUri == null || wsId == null) {
        	return itemType;
        }
        ITeamRepository repo = null;
        try {
        	// An IllegalArgumentException here is treated as an unreachable repository, leaving
        	// UNKNOWN.
        	repo = RepoUtil.getSharedRepository(repoUri, true);
        } catch (IllegalArgumentException e) {
            repo = null;
        }

        if (repo != null) {
        	ParmsWorkspace targetWs = new ParmsWorkspace(repoUri, wsId);
			ParmsGetWorkspace parms = new ParmsGetWorkspace(targetWs, false, false);
        	parms.refresh = false;
            // Only one workspace is requested, so the first result holds its details.
            WorkspaceDetailsDTO targetWsDetails = (WorkspaceDetailsDTO)RepoUtil.getWorkspaceDetails(new ParmsGetWorkspace[]{parms}, client, config).get(0);

            itemType = targetWsDetails.isStream() ? ItemType.STREAM : ItemType.WORKSPACE;
        }

        return itemType;
    }

	/**
	 * Identity object with a numeric id alongside name, uuid and url.
	 */
	public static JSONObject jsonize(int id, String name, String uuid, String url) {
		JSONObject jObj = new JSONObject();
        jObj.put(JSONPrintUtil.ID, id);
        jObj.put(JSONPrintUtil.NAME, name);
        jObj.put(JSONPrintUtil.Uuid, uuid);
        jObj.put(JSONPrintUtil.URL, url);
		return jObj;
	}

    /**
     * Chains the three- and four-argument forms, then adds the owner name.
     */
    public static JSONObject jsonize(String name, String uuid, String url, boolean isStream, String ownerName) {
        JSONObject jObj = jsonize(name, uuid, url, isStream);
        jObj.put(JSONPrintUtil.OWNER, ownerName);
        return jObj;
    }

    /**
     * Maps the stream flag to the STREAM or WORKSPACE type name.
     */
    public static JSONObject jsonize(String name, String uuid, String url, boolean isStream) {
        JSONObject jObj = jsonize(name, uuid, url);
        ItemType type = isStream ? ItemType.STREAM : ItemType.WORKSPACE;
        jObj.put(JSONPrintUtil.TYPE, type.toString());
        return jObj;
    }

    public static JSONObject jsonize(String name, String uuid, String url) {
        JSONObject jObj = new JSONObject();
        jObj.put(JSONPrintUtil.NAME, name);
        jObj.put(JSONPrintUtil.Uuid, uuid);
        jObj.put(JSONPrintUtil.URL, url);
        return jObj;
    }

	/**
	 * Returns a new identity object with a one-message list. mesg is a template whose single
	 * argument is the selector built from name, uuid, url and type.
	 */
	public static JSONObject jsonizeResult(String mesg, String name, String uuid, String url, ItemType itemType) {
		JSONObject jObj = jsonize(name, uuid, url);
		JSONArray mesgs = new JSONArray();
		mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
		jObj.put(JSONPrintUtil.MESGS, mesgs);
		return jObj;
	}
	public static JSONObject jsonizeResult(String mesg, int id, String name, String uuid, String url, ItemType itemType) {
		JSONObject jObj = jsonize(id, name, uuid, url);
		JSONArray mesgs = new JSONArray();
		mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
		jObj.put(JSONPrintUtil.MESGS, mesgs);
		return jObj;
	}

	/**
	 * Appends the formatted message to obj's messages array, creating it on first use, and stores
	 * the identity under the key itemType.getType(). A second call with the same type replaces the
	 * earlier identity but keeps both messages.
	 */
	public static JSONObject jsonizeResult(JSONObject obj, ItemType itemType, String mesg, String name, String uuid, String url) {
		JSONObject jObj = new JSONObject();
		jObj.put(JSONPrintUtil.NAME, name);
		jObj.put(JSONPrintUtil.Uuid, uuid);
		jObj.put(JSONPrintUtil.URL, url);

        JSONArray mesgs = (JSONArray)obj.get(JSONPrintUtil.MESGS);
        if (mesgs != null) {
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
        } else {
            mesgs = new JSONArray();
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
            obj.put(JSONPrintUtil.MESGS, mesgs);
        }

		obj.put(itemType.getType(), jObj);
		return obj;
	}

    /**
     * Like the form above, but the identity, with its numeric id, is appended to arr instead of
     * stored in obj, so repeated calls accumulate.
     */
    public static JSONObject jsonizeResult(JSONObject obj, JSONArray arr, String mesg, int id, String name, String uuid, String url, ItemType itemType) {
        JSONObject jObj = new JSONObject();
        jObj.put(JSONPrintUtil.ID, id);
        jObj.put(JSONPrintUtil.NAME, name);
        jObj.put(JSONPrintUtil.Uuid, uuid);
        jObj.put(JSONPrintUtil.URL, url);

        JSONArray mesgs = (JSONArray)obj.get(JSONPrintUtil.MESGS);
        if (mesgs != null) {
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
        } else {
            mesgs = new JSONArray();
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
            obj.put(JSONPrintUtil.MESGS, mesgs);
        }

        arr.add(jObj);

        return obj;
    }

    /**
     * Without a name, the message argument is the alias from AliasUtil.alias rather than a
     * selector.
     */
    public static JSONObject jsonizeResult(String mesg, String uuid, String url, ItemType itemType) {
        JSONObject jObj = new JSONObject();
        jObj.put(JSONPrintUtil.Uuid, uuid);
        jObj.put(JSONPrintUtil.URL, url);

        JSONArray mesgs = new JSONArray();
        mesgs.add(NLS.bind(mesg, AliasUtil.alias(UUID.valueOf(uuid), url, itemType)));
        jObj.put(JSONPrintUtil.MESGS, mesgs);

        return jObj;
    }
    
    
    /**
     * Builds the same uuid, url and messages fields as the form above.
     */
    public static JSONObject jsonizeResult(String mesg, String uuid, String url, ItemType itemType, String ownerName) {
        JSONObject jObj = new JSONObject();
        jObj.put(JSONPrintUtil.Uuid, uuid);
        jObj.put(JSONPrintUtil.URL, url);

        JSONArray mesgs = new JSONArray();
        mesgs.add(NLS.bind(mesg, AliasUtil.alias(UUID.valueOf(uuid), url, itemType)));
        jObj.put(JSONPrintUtil.MESGS, mesgs);

        return jObj;
    }

    /**
     * Baseline identity without a URL.
     */
    public static JSONObject jsonizeBaseline(BaselineDTO baseline) {
        JSONObject bl = new JSONObject();
        bl.put(JSONPrintUtil.ID, baseline.getId());
        bl.put(JSONPrintUtil.Uuid, baseline.getItemId());
        bl.put(JSONPrintUtil.NAME, baseline.getName());
        return bl;
    }

    /**
     * Pairs the short and long version ids. The two getters below read them back by the same keys
     * and cast the values to String.
     */
    public static JSONObject jsonizeVersionId(ScmVersionableIdentifier versionId) {
        JSONObject jObj = new JSONObject();
        jObj.put(SHORT_VERSION_ID, versionId.getShortVersionId());
        jObj.put(LONG_VERSION_ID, versionId.getLongVersionId());
        return jObj;
    }

    public static String jsonizeGetShortVersionId(JSONObject jObj) {
        return (String)jObj.get(SHORT_VERSION_ID);
    }

    public static String jsonizeGetLongVersionId(JSONObject jObj) {
        return (String)jObj.get(LONG_VERSION_ID);
    }
}
