/*
 * Turns pending-change status into indented console text, or passes the JSON through unchanged
 * when the configuration has JSON output enabled. JSONPrintUtil first builds JSONObject/JSONArray
 * trees from the REST DTOs. Those trees are then walked from the top down: workspaces, then
 * components, then baselines, unresolved changes, conflicts, ports and change sets, and finally
 * changes, work items and links. Each level writes through printStream.indent(). A shared
 * PendingChangesOptions decides which sections print and which item UUIDs pass the filters, and
 * printing also changes it: printWorkspace sets filesystemOutOfSync and printPorts enables
 * PREFIX_PORTS. Small helpers turn flag objects into fixed-width state codes, and the comparators
 * give DTOs a stable, case-insensitive order.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.util.IRepositoryRecord;
import com.ibm.team.filesystem.client.util.IRepositoryRegistry;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentTypeChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.EncodingChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ExecuteBitChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.LineDelimiterChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.MoveChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PropertyChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.SymbolicLinkChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.workitems.internal.hierarchy.WorkItemHierarchyNodeDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Utilities for printing pending changes information
 *
 */
public class PendingChangesUtil {
    /**
     * Printing options shared by every print method in this utility. The int constants are keys
     * stored in two sets: enabledPrinters decides which sections print, and enabledFilters decides
     * which item types are limited to UUIDs registered with addFilter. One key can serve both
     * roles; for example, CHANGESET turns on change set headers as a printer and limits change
     * sets to chosen UUIDs as a filter.
     */
    public static class PendingChangesOptions implements Cloneable {
        /**
         * The values are only distinct keys kept in sets, so their order and magnitude have no
         * meaning; a new constant just needs a value that no other constant uses.
         */
        public static final int WORKSPACE = 0;
        public static final int COMPONENT = 1;
        public static final int UNRESOLVED_CHANGE = 2;
        public static final int CONFLICT = 3;

        public static final int CHANGESET = 4;
        public static final int BASELINE = 5;
        public static final int CHANGE = 6;
        public static final int WORK_ITEM = 7;

        public static final int OUTGOING_CHANGES = 8;
        public static final int INCOMING_CHANGES = 9;
        public static final int SUSPENDED_CHANGES = 10;

        public static final int COMPONENT_BASELINE = 11;
        public static final int BASELINE_EXPAND = 12;
        public static final int WORKSPACE_URL = 13;
        public static final int VERSIONABLE_SELECTOR = 14;

        public static final int OUTGOING_BASELINES = 15;
        public static final int INCOMING_BASELINES = 16;
        public static final int OUT_OF_SYNC_COMPONENTS = 17;
        public static final int WORKSPACE_DESC = 18;
        public static final int DATE_MODIFIED = 19;
        public static final int COMP_LISTING_FOR_CS = 20;
        public static final int OSLC_LINK = 21;
        public static final int CHANGESET_HEADER_WITH_WORKITEM = 22;
        public static final int CHANGESET_HIDE_AUTHOR = 23;
        public static final int INCOMING_COMPONENTS = 24;
        public static final int OUTGOING_COMPONENTS = 25;
        public static final int VERSIONABLE_STATE_SELECTOR = 26;
        public static final int INACCESSIBLE_CHANGE = 27;
        /**
         * printPorts enables this printer on whatever options object it is given, so a source or
         * target prefix appears on port headers printed from then on.
         */
        public static final int PREFIX_PORTS = 28;
        public static final int CURRENT_PORT = 29;
        public static final int NO_PORTS = 30;
        public static final int SOURCE = 31;

        public static final int CURRENT_PORT_EXPAND = 32;
        public static final int CURRENT_PORT_UNRESOLVED = 33;
        public static final int DELIVERY_INFO = 34;

        /**
         * Read by printChangeSet, printChangeSetHeader and printOslcLink to add creator, delivery
         * and link target lines.
         */
        private boolean verbose = false;
        private boolean filterUnloadedComponents = true; // by default we filter unloaded components

        private IScmClientConfiguration config;

        /**
         * Printer keys turned on by enablePrinter. A section prints only when its key is in this
         * set.
         */
        private Set<Integer> enabledPrinters;
        /**
         * Filter types turned on by enableFilter. For a type that is not in this set, isInFilter
         * lets every UUID through, whatever addFilter recorded.
         */
        private Set<Integer> enabledFilters;
        /**
         * Allowed UUIDs per filter type, filled lazily by addFilter. A type that is enabled in
         * enabledFilters but has no entry here matches nothing.
         */
        private Map<Integer, Set<UUID>> filters;

        /**
         * Starts at -1 in the no-argument constructor; getMaxChanges hides this value and returns
         * 0 whenever the CHANGE printer is off.
         */
        private int maxChanges;
        /**
         * The no-argument constructor never sets this, so it stays at the int default of 0 until
         * setMaxPorts is called.
         */
        private int maxPorts;
        private boolean shouldScan = false;
        /**
         * An output flag rather than an input: printWorkspace sets it when a workspace reports
         * out-of-sync components, and printPendingChanges copies it from its private clone back
         * onto the caller's options.
         */
        private boolean filesystemOutOfSync = false;
        private boolean isPartialStatus = false;

        public PendingChangesOptions() {
            // The configuration comes from the global CommandLineCore, not from a parameter;
            // copies made later share this same config reference.
            config = CommandLineCore.getConfig();
            enabledPrinters = new HashSet<Integer>();
            enabledFilters = new HashSet<Integer>();
            filters = new HashMap<Integer, Set<UUID>>();
            maxChanges = -1;
        }

        /**
         * Makes a copy whose collections are separate from the source's: the printer and filter
         * sets are new HashSets, and each UUID set in filters is copied too. Enabling printers on
         * the copy, as printPorts does, therefore leaves the source options unchanged. The config
         * object is shared by reference.
         */
        public PendingChangesOptions(PendingChangesOptions options) {
            this.config = options.config;
            this.verbose = options.verbose;
            this.filterUnloadedComponents = options.filterUnloadedComponents;
            this.enabledPrinters = new HashSet<Integer>(options.enabledPrinters);
            this.enabledFilters = new HashSet<Integer>(options.enabledFilters);
            this.filters = new HashMap<Integer, Set<UUID>>();
            // Each UUID set is copied individually, so that addFilter on the copy cannot add UUIDs
            // to the original's sets.
            for (Map.Entry<Integer, Set<UUID>> entry : options.filters.entrySet()) {
                this.filters.put(entry.getKey(), new HashSet<UUID>(entry.getValue()));
            }
            this.maxChanges = options.maxChanges;
            this.maxPorts = options.maxPorts;
            this.shouldScan = options.shouldScan;
            this.filesystemOutOfSync = options.filesystemOutOfSync;
        }

        public boolean isFilterUnloadedComponents() {
            return filterUnloadedComponents;
        }

        // true means filter components that aren't loaded (i.e., the default)
        public void setFilterUnloadedComponents(boolean filterUnloadedComponents) {
            this.filterUnloadedComponents = filterUnloadedComponents;
        }

        public boolean isVerbose() {
            return verbose;
        }

        public void setVerbose(boolean verbose) {
            this.verbose = verbose;
        }

        public IScmClientConfiguration getConfig() {
            return config;
        }

        public void enablePrinter(int type) {
            enabledPrinters.add(type);
        }

        public void disablePrinter(int type) {
            enabledPrinters.remove(type);
        }

        public boolean isPrinterEnabled(int type) {
            return enabledPrinters.contains(type);
        }

        public void enableFilter(int type) {
            enabledFilters.add(type);
        }

        public void disableFilter(int type) {
            enabledFilters.remove(type);
        }

        public boolean isFilterEnabled(int type) {
            return enabledFilters.contains(type);
        }

        /**
         * Takes the UUID from the handle's item id. Recording a UUID does not activate the filter;
         * enableFilter must also be called for that type.
         */
        public void addFilter(IItemHandle handle, int type) {
            addFilter(handle.getItemId(), type);
        }

        public void addFilter(UUID uuid, int type) {
            // The UUID set for a type is created on first use, so adding the same UUID twice
            // leaves a single entry.
            Set<UUID> uuids = filters.get(type);
            if (uuids == null) {
                uuids = new HashSet<UUID>();
                filters.put(type, uuids);
            }
            uuids.add(uuid);
        }

        public void addFilters(Collection<? extends IItemHandle> handles, int type) {
            for (IItemHandle handle : handles) {
                addFilter(handle, type);
            }
        }

        public boolean isInFilter(IItemHandle handle, int type) {
            return isInFilter(handle.getItemId(), type);
        }

        /**
         * Three outcomes. If the type is not enabled, every UUID passes. If it is enabled but no
         * UUID was ever added, nothing passes. Otherwise set membership decides. Example: with
         * CHANGESET enabled and {A} added, A returns true and B returns false; with CHANGESET not
         * enabled, both return true.
         */
        public boolean isInFilter(UUID uuid, int type) {
            if (!isFilterEnabled(type)) {
                return true;
            }
            Set<UUID> uuids = filters.get(type);
            if (uuids == null) {
                return false;
            }
            return uuids.contains(uuid);
        }

        /**
         * Returns 0 whenever the CHANGE printer is off, even if a limit was set, so callers see
         * "no changes to list". Otherwise it returns the stored limit, which is -1 unless
         * setMaxChanges was called.
         */
        public int getMaxChanges() {
            if (isPrinterEnabled(CHANGE)) {
                return maxChanges;
            }
            return 0;
        }

        public int getMaxPorts() {
            return this.maxPorts;
        }

        public void setMaxChanges(int maxChanges) {
            this.maxChanges = maxChanges;
        }

        public void setMaxPorts(int maxPorts) {
            this.maxPorts = maxPorts;
        }

        /**
         * Goes through the copy constructor instead of Object.clone, so no
         * CloneNotSupportedException is involved and the collections are copied rather than
         * shared.
         */
        public PendingChangesOptions clone() {
            return new PendingChangesOptions(this);
        }

        public void setFilesystemScan(boolean shouldScan) {
            this.shouldScan = shouldScan;
        }

        public boolean getFilesystemScan() {
            return shouldScan;
        }

        public void setFilesystemOutOfSync(boolean outOfSync) {
            this.filesystemOutOfSync = outOfSync;
        }

        public boolean isFilesystemOutOfSync() {
            return this.filesystemOutOfSync;
        }

        public void setIsPartialStatus(boolean isPartialStatus) {
            this.isPartialStatus = isPartialStatus;
        }

        public boolean isPartialStatus() {
            return this.isPartialStatus;
        }
    }

    /**
     * Orders change details with a sort key string: a resolved digit, then a kind digit, then a
     * type code, then the detail id, compared ignoring case. Unresolved details (0) sort before
     * resolved ones (1); conflict, incidental and autoresolve come first in that order. Example:
     * an unresolved conflict encoding detail with id "x" gets the key "0010x". Every type code has
     * two digits, so the id always starts at the same position.
     */
    static class ChangeDetailDTOComparator implements Comparator<ChangeDetailDTO> {
        public int compare(ChangeDetailDTO o1, ChangeDetailDTO o2) {
            String compare1 = toString(o1);
            String compare2 = toString(o2);
            return compare1.compareToIgnoreCase(compare2);
        }

        private String toString(ChangeDetailDTO o) {
            return new StringBuilder(Integer.toString(resolved(o)))
                    .append(Integer.toString(kind(o)))
                    .append(Integer.toString(type(o)))
                    .append(o.getId())
                    .toString();
        }

        private int resolved(ChangeDetailDTO o) {
            return o.isResolved() ? 1 : 0;
        }

        /**
         * Any kind other than the three listed maps to 3 and sorts last. getKind must not return
         * null here, because equals is called on it.
         */
        private int kind(ChangeDetailDTO o) {
            String kind = o.getKind();
            if (kind.equals("conflict")) {
                return 0;
            } else if (kind.equals("incidental")) {
                return 1;
            } else if (kind.equals("autoresolve")) {
                return 2;
            } else {
                return 3;
            }
        }

        /**
         * Type codes run from 10 to 20 so they always have two digits in the sort key. A property
         * detail whose type is not add, delete or mod leaves the inner if without returning and
         * gets 20, the same code as an unrecognized detail class.
         */
        private int type(ChangeDetailDTO o) {
            if (o instanceof EncodingChangeDetailDTO) {
                return 10;
            } else if (o instanceof ExecuteBitChangeDetailDTO) {
                return 11;
            } else if (o instanceof ContentTypeChangeDetailDTO) {
                return 12;
            } else if (o instanceof LineDelimiterChangeDetailDTO) {
                return 13;
            } else if (o instanceof PropertyChangeDetailDTO) {
                String changeType = ((PropertyChangeDetailDTO) o).getType();
                if (changeType.equals("add")) {
                    return 14;
                } else if (changeType.equals("delete")) {
                    return 15;
                } else if (changeType.equals("mod")) {
                    return 16;
                }
            } else if (o instanceof ContentChangeDetailDTO) {
                return 17;
            } else if (o instanceof MoveChangeDetailDTO) {
                return 18;
            } else if (o instanceof SymbolicLinkChangeDetailDTO) {
                return 19;
            }
            // unknown type
            return 20;
        }
    }

    /**
     * Compares change syncs by their path hint
     *
     */
    static class ChangeSyncDTOComparator implements Comparator<ChangeSyncDTO> {
        /**
         * Sorts by path hint ignoring case; both hints must be non-null, because
         * compareToIgnoreCase is called on the first one and takes the second as its argument.
         */
        public int compare(ChangeSyncDTO o1, ChangeSyncDTO o2) {
            // sort based on pathhint
            String path1 = o1.getPathHint();
            String path2 = o2.getPathHint();
            return path1.compareToIgnoreCase(path2);
        }
    }

    static class ComponentSyncDTOComparator implements Comparator<ComponentSyncDTO> {
        /**
         * A null component name compares as greater, so unnamed components sort after named ones;
         * two named components compare alphabetically ignoring case.
         */
        public int compare(ComponentSyncDTO o1, ComponentSyncDTO o2) {
            String name1 = o1.getComponentName();
            String name2 = o2.getComponentName();

            if (name1 == null) {
                return 1;
            }
            if (name2 == null) {
                return -1;
            }
            return name1.compareToIgnoreCase(name2);
        }
    }

    static class LocalChangeSyncDTOComparator implements Comparator<LocalChangeSyncDTO> {
        /**
         * Sorts local changes by path ignoring case; both paths must be non-null.
         */
        public int compare(LocalChangeSyncDTO o1, LocalChangeSyncDTO o2) {
            // sort based on path
            String path1 = o1.getPath();
            String path2 = o2.getPath();
            return path1.compareToIgnoreCase(path2);
        }
    }

    /**
     * Builds a sort key from single-digit codes for resolved, kind (gap first), versionable type
     * (folder, file, symbolic link, other) and change type (add, delete, mod, other), then appends
     * the bound path and name. Example: an unresolved conflict that modifies a file gets "0112"
     * followed by its path text. Because each code is one digit, the path text always starts at
     * the fifth character.
     */
    static class PortChangeDTOComparator implements Comparator<VersionableChangeDTO> {
        public int compare(VersionableChangeDTO o1, VersionableChangeDTO o2) {
            String compare1 = toString(o1);
            String compare2 = toString(o2);
            return compare1.compareToIgnoreCase(compare2);
        }

        private String toString(VersionableChangeDTO o) {
            String name = o.getName();
            String path = o.getParentPathHint();
            // A missing parent path is replaced with the unknown message, so the key can still be
            // built and such entries group together.
            if (path == null) {
                path = Messages.PendingChangesUtil_UNKNOWN;
            }
            return new StringBuilder(Integer.toString(resolved(o)))
                    .append(Integer.toString(kind(o)))
                    .append(Integer.toString(versionableType(o)))
                    .append(Integer.toString(type(o)))
                    .append(NLS.bind(Messages.PendingChangesUtil_PATH_NAME, path, name))
                    .toString();
        }

        private int resolved(VersionableChangeDTO o) {
            return o.isResolved() ? 1 : 0;
        }

        /**
         * Unlike ChangeDetailDTOComparator, gap ranks before conflict here, so gap changes sort
         * first.
         */
        private int kind(VersionableChangeDTO o) {
            String kind = o.getKind();
            if (kind.equals("gap")) {
                return 0;
            } else if (kind.equals("conflict")) {
                return 1;
            } else if (kind.equals("incidental")) {
                return 2;
            } else if (kind.equals("autoresolve")) {
                return 3;
            } else {
                return 4;
            }
        }

        private int type(VersionableChangeDTO o) {
            String changeType = o.getChangeType();
            if (changeType.equals("add")) {
                return 0;
            } else if (changeType.equals("delete")) {
                return 1;
            } else if (changeType.equals("mod")) {
                return 2;
            }
            return 3;
        }

        private int versionableType(VersionableChangeDTO o) {
            String verType = o.getVersionableType();
            if (verType.equals("folder")) {
                return 0;
            } else if (verType.equals("file")) {
                return 1;
            } else if (verType.equals("symbolic_link")) {
                return 2;
            }
            return 3;
        }
    }

    /**
     * Uses the same null handling as ComponentSyncDTOComparator: components with no name sort
     * after named ones.
     */
    private static class WorkspaceComponentDTOComparator implements Comparator<WorkspaceComponentDTO> {
        public int compare(WorkspaceComponentDTO o1, WorkspaceComponentDTO o2) {
            String name1 = o1.getName();
            String name2 = o2.getName();

            if (name1 == null) {
                return 1;
            }
            if (name2 == null) {
                return -1;
            }
            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Dilemma handler that records, for each workspace connection UUID, the component UUIDs of
     * every share reported out of sync. Shares whose descriptor is not tied to a workspace are
     * skipped. A workspace entry is created even when the component handle is null, so
     * getOutOfSyncComponents can return an empty set. It returns null for a workspace that was
     * never reported.
     */
    static class OutOfSyncCollector extends OutOfSyncDilemmaHandler {
        private Map<UUID, Set<UUID>> outOfSyncWorkspaces = new HashMap<UUID, Set<UUID>>();

        public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
            for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
                IShare share = shareOutOfSync.getShare();
                ISharingDescriptor sd = share.getSharingDescriptor();
                if (sd.associatedWithWorkspace()) {
                    UUID uuid = sd.getConnectionHandle().getItemId();
                    Set<UUID> outOfSyncComponents = outOfSyncWorkspaces.get(uuid);
                    if (outOfSyncComponents == null) {
                        outOfSyncComponents = new HashSet<UUID>();
                        outOfSyncWorkspaces.put(uuid, outOfSyncComponents);
                    }
                    IComponentHandle componentHandle = sd.getComponent();
                    if (componentHandle != null) {
                        outOfSyncComponents.add(componentHandle.getItemId());
                    }
                }
            }

            // Returns 0 after recording, without acting on the shares.
            return 0;
        }

        /**
         * Looks up by the handle's item id, the same key used when the sets were recorded.
         */
        public Set<UUID> getOutOfSyncComponents(IWorkspaceHandle workspaceHandle) {
            return outOfSyncWorkspaces.get(workspaceHandle.getItemId());
        }

    }

    /**
     * Delivery information of a change set.
     */
    public static class DeliveryInfo {
        /**
         * Change set UUID string. printChangeSet looks up DeliveryInfo in a map keyed by the
         * change set's "uuid" value, so this id should match that key.
         */
        private String csId;
        /**
         * The one field that can change after construction, through setDeliveredBy; the id and
         * date are fixed once the object is built.
         */
        private String deliveredBy;
        private String deliveryDate;

        public DeliveryInfo(String csId, String deliveredBy, String deliveryDate) {
            this.csId = csId;
            this.deliveredBy = deliveredBy;
            this.deliveryDate = deliveryDate;
        }

        public void setDeliveredBy(String name) {
            this.deliveredBy = name;
        }

        public String getChangeSetId() {
            return this.csId;
        }

        public String getDeliveredBy() {
            return deliveredBy;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }
    }

    /**
     * Builds the JSON with the caller's options, but prints with a clone. Printer changes made
     * while printing, such as printPorts enabling PREFIX_PORTS, therefore never reach the caller.
     * Unreachable workspaces are handled before active ones. In JSON mode both arrays are put into
     * root and nothing is printed; otherwise they are rendered as text.
     */
    public static void printPendingChanges(JSONObject root, PendingChangesOptions options, IndentingPrintStream printStream,
            IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        PendingChangesOptions pOptions = options.clone();
        JSONObject pendingChanges = JSONPrintUtil.jsonizePendingChanges(options, client, config);

        // Either array may be absent or empty; each is handled only when it is non-null and has at
        // least one entry.
        JSONArray activeWsArr = (JSONArray) pendingChanges.get("workspaces");
        JSONArray unreachableWsArr = (JSONArray) pendingChanges.get("unreachable-workspaces");

        if (unreachableWsArr != null && unreachableWsArr.size() > 0) {
            // The configuration must be a ScmClientConfiguration, because the cast is needed to
            // ask whether JSON output is enabled.
            if (((ScmClientConfiguration) config).isJSONEnabled()) {
                root.put("unreachable-workspaces", unreachableWsArr);
            } else {
                printUnreacableWorkspaces(unreachableWsArr, printStream, config);
            }
        }

        if (activeWsArr != null && activeWsArr.size() > 0) {
            if (((ScmClientConfiguration) config).isJSONEnabled()) {
                root.put("workspaces", activeWsArr);
            } else {
                printWorkspaces(activeWsArr, pOptions, printStream);
            }
        }

        // Only the out-of-sync flag travels back from the clone. In JSON mode the clone is never
        // printed, so the value written back is the one it held when it was cloned.
        options.setFilesystemOutOfSync(pOptions.isFilesystemOutOfSync());
    }

    /**
     * Prints one line per unreachable workspace, made from its alias and name. An empty "url" is
     * turned into null before the alias lookup. Any exception from the lookup is replaced by a
     * placeholder alias, so one bad entry does not stop the rest of the list. An error message, if
     * present, is word-wrapped and printed one level deeper.
     */
    public static void printUnreacableWorkspaces(JSONArray unreachableWsArr, IndentingPrintStream printStream, IScmClientConfiguration config) {
        Iterator<Object> wsIter = unreachableWsArr.iterator();
        while (wsIter.hasNext()) {
            JSONObject jWs = (JSONObject) wsIter.next();
            String wsName = (String) jWs.get("name");
            String wsItemId = (String) jWs.get("uuid");
            String wsRepoUrl = (String) jWs.get("url");
            if ("".equals(wsRepoUrl)) {
                wsRepoUrl = null;
            }

            String wsAlias = null;
            try {
                wsAlias = AliasUtil.alias(UUID.valueOf(wsItemId), wsRepoUrl, RepoUtil.ItemType.WORKSPACE);
            } catch (Exception e) {
                wsAlias = "(----)"; //$NON-NLS-1$
            }
            String selector = NLS.bind(Messages.AliasUtil_4, wsAlias, wsName);
            printStream.println(NLS.bind(Messages.PendingChangesUtil_UNREACABLE_WORKSPACE, selector));

            if (jWs.get("error-message") != null) {
                // The wrap width is the terminal width minus the current indent; for example, an
                // 80-column terminal at indent 4 wraps at 76 characters.
                Collection<String> errMsg = StringUtil.wrap((String) jWs.get("error-message"), SubcommandUtil.getTerminalWidth(config) - printStream.getIndent());
                IndentingPrintStream indentPrtStream = printStream.indent();
                for (String line : errMsg) {
                    indentPrtStream.println(line);
                }
            }
        }
    }

    /**
     * Prints each workspace JSON object in array order; the array must not be null.
     */
    public static void printPendingChanges(JSONArray workspaces, PendingChangesOptions options, IndentingPrintStream printStream,
            IScmClientConfiguration config) throws FileSystemException {
        for (Object obj : workspaces) {
            JSONObject ws = (JSONObject) obj;
            printWorkspace(ws, options, printStream);
        }
    }

    public static void printPendingChanges(IFilesystemRestClient client, List<IWorkspaceConnection> workspaces,
            PendingChangesOptions options, IndentingPrintStream printStream,
            IScmClientConfiguration config) throws FileSystemException {
        // Each connection becomes a ParmsWorkspace so the shared ParmsWorkspace-based path can do
        // the work.
        ArrayList<ParmsWorkspace> parmsWorkspaces = new ArrayList<ParmsWorkspace>(workspaces.size());
        for (IWorkspaceConnection wsConn : workspaces)
            parmsWorkspaces.add(new ParmsWorkspace(wsConn));
        printPendingChanges3(client, parmsWorkspaces, options, printStream, config);
    }

    /**
     * In JSON mode the whole workspace array goes to stdout as it is; otherwise it is printed
     * through the null-tolerant printWorkspaces overload.
     */
    public static void printPendingChanges3(IFilesystemRestClient client, List<ParmsWorkspace> workspaces,
            PendingChangesOptions options, IndentingPrintStream printStream,
            IScmClientConfiguration config) throws FileSystemException {
        JSONArray wrkspcs = JSONPrintUtil.jsonizePendingChanges3(client, workspaces, options, config);
        if (((ScmClientConfiguration) config).isJSONEnabled()) {
            config.getContext().stdout().print(wrkspcs);
        } else {
            printWorkspaces(wrkspcs, options, printStream, config);
        }
    }

    /**
     * Chooses one of four header formats. If there is no flow target, or its repository cannot be
     * resolved, the header shows name, user and repository. With a flow target and WORKSPACE_URL
     * enabled, it shows source and target, and adds the target's user and repository when the two
     * repositories differ. Without WORKSPACE_URL it shows only the source and target selectors.
     */
    public static void printWorkspaceHeader(JSONObject jWs, IndentingPrintStream printStream, PendingChangesOptions options) {
        ITeamRepository tgtRepo = null;
        JSONObject flowTgt = null;
        flowTgt = (JSONObject) jWs.get("flow-target");
        if (flowTgt != null) {
            try {
                // An IllegalArgumentException leaves tgtRepo null, which sends the header to the
                // plain single-workspace format below.
                tgtRepo = RepoUtil.getSharedRepository((String) flowTgt.get("url"), true);
            } catch (IllegalArgumentException e) {
                // repository URL not recognized; the flow target is not shown
            }
        }

        String userId = (String) jWs.get("userId");

        String wsName = (String) jWs.get("name");
        String wsItemId = (String) jWs.get("uuid");
        String wsRepoUrl = (String) jWs.get("url");
        // getWorkspaceType calls equals on this value, so "type" must be present. printWorkspace
        // fills it in before calling this method.
        RepoUtil.ItemType wsType = getWorkspaceType((String) jWs.get("type"));

        if (flowTgt == null || tgtRepo == null) {
            String message = Messages.PendingChangesUtil_2;
            if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE_URL)) {
                message = Messages.PendingChangesUtil_136;
            }
            printStream.println(NLS.bind(message, new Object[] {
                    AliasUtil.selector(wsName, UUID.valueOf(wsItemId), wsRepoUrl, wsType),
                    userId,
                    getRepoDisplayString(wsRepoUrl, options.config) }));
        } else {
            String targetFlowName = (String) flowTgt.get("name");
            String targetFlowItemId = (String) flowTgt.get("uuid");
            String targetWsRepoUrl = (String) flowTgt.get("url");
            RepoUtil.ItemType targetWsType = getWorkspaceType((String) flowTgt.get("type"));
            if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE_URL)) {
                // Repositories are compared by their ids, not by URL strings, to decide whether
                // the target needs its own user and repository details.
                boolean isTargetRepoSameAsSource = RepoUtil.getSharedRepository(wsRepoUrl, true).getId().equals(tgtRepo.getId());
                if (isTargetRepoSameAsSource) {
                    printStream.println(NLS.bind(Messages.PendingChangesUtil_137,
                            new Object[] {
                                    AliasUtil.selector(wsName, UUID.valueOf(wsItemId), wsRepoUrl, wsType),
                                    AliasUtil.selector(targetFlowName, UUID.valueOf(targetFlowItemId), targetWsRepoUrl, targetWsType),
                                    userId,
                                    getRepoDisplayString(targetWsRepoUrl, options.config) }));
                } else {
                    printStream.println(NLS.bind(Messages.PendingChangesUtil_SourceAndTargetWsUrlWithRepoInfo,
                            new Object[] {
                                    AliasUtil.selector(wsName, UUID.valueOf(wsItemId), wsRepoUrl, wsType),
                                    userId,
                                    getRepoDisplayString(wsRepoUrl, options.config),
                                    AliasUtil.selector(targetFlowName, UUID.valueOf(targetFlowItemId), targetWsRepoUrl, targetWsType),
                                    tgtRepo.getUserId(),
                                    getRepoDisplayString(targetWsRepoUrl, options.config) }));
                }
            } else {
                printStream.println(NLS.bind(Messages.PendingChangesUtil_101,
                        new Object[] {
                                AliasUtil.selector(wsName, UUID.valueOf(wsItemId), wsRepoUrl, wsType),
                                AliasUtil.selector(targetFlowName, UUID.valueOf(targetFlowItemId), targetWsRepoUrl, targetWsType) }));
            }
        }
    }

    /**
     * Returns the registry nickname for the URL when one exists; otherwise it returns the URL
     * itself. Example: a URL registered with a nickname shows the nickname, and an unregistered
     * URL is shown as it is.
     */
    private static String getRepoDisplayString(String wsRepoUrl, IScmClientConfiguration config) {
        IRepositoryRegistry repoReg = ((ScmClientConfiguration) config).getRepositoryRegistry();
        IRepositoryRecord repoRecord = repoReg.getRecordByURL(wsRepoUrl);
        String wsRepoInfo;
        if (repoRecord != null && repoRecord.getNickname() != null) {
            wsRepoInfo = repoRecord.getNickname();
        } else {
            wsRepoInfo = wsRepoUrl;
        }
        return wsRepoInfo;
    }

    /**
     * Prints the components in array order; a null array prints nothing.
     */
    @SuppressWarnings("rawtypes")
    public static void printComponents(JSONArray comps, ParmsWorkspace ws, String wsTargetItemId, PendingChangesOptions options,
            IndentingPrintStream printStream) throws FileSystemException {
        if (comps == null) {
            return;
        }

        Iterator iter = comps.iterator();
        while (iter.hasNext()) {
            JSONObject comp = (JSONObject) iter.next();
            printComponent(ws, comp, wsTargetItemId, options, printStream);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void printOutOfSyncComponents(JSONObject jWs, PendingChangesOptions options, IndentingPrintStream printStream) {
        if (jWs.get("out-of-sync") == null) {
            return;
        }

        String wsName = (String) jWs.get("name");
        String wsId = (String) jWs.get("uuid");
        String wsRepoUrl = (String) jWs.get("url");

        printStream.println(NLS.bind(Messages.PendingChangesUtil_SOME_COMPONENTS_ARE_OUT_OF_SYNC, AliasUtil.selector(wsName, UUID.valueOf(wsId), wsRepoUrl, RepoUtil.ItemType.WORKSPACE)));
        JSONArray comps = (JSONArray) jWs.get("out-of-sync");
        Iterator iter = comps.iterator();

        while (iter.hasNext()) {
            JSONObject comp = (JSONObject) iter.next();
            printStream.indent().println(AliasUtil.selector((String) comp.get("name"), UUID.valueOf((String) comp.get("uuid")), wsRepoUrl, RepoUtil.ItemType.COMPONENT));
        }
    }

    /**
     * The header prints when COMPONENT, INCOMING_COMPONENTS or OUTGOING_COMPONENTS is on. Sections
     * then follow in a fixed order: baseline, unresolved, conflicts, ports, outgoing, incoming,
     * suspended. Ports are printed whenever the JSON holds them, with no printer check. The
     * outgoing, incoming and suspended methods check their own printers.
     */
    public static void printComponent(ParmsWorkspace ws, JSONObject comp, String wsTargetItemId, PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT) || options.isPrinterEnabled(PendingChangesOptions.INCOMING_COMPONENTS) || options.isPrinterEnabled(PendingChangesOptions.OUTGOING_COMPONENTS)) {
            printComponentHeader(ws.repositoryUrl, comp, wsTargetItemId, printStream);
        }

        // Reassigning the stream puts every section below the header at one shared indent level,
        // even when the header itself was not printed.
        printStream = printStream.indent();

        if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT_BASELINE)) {
            printCurrentBaseline(comp, ws, options, printStream);
        }

        if (options.isPrinterEnabled(PendingChangesOptions.UNRESOLVED_CHANGE)) {
            printUnresolvedChanges(comp, ws.repositoryUrl, options, printStream);
        }

        if (options.isPrinterEnabled(PendingChangesOptions.CONFLICT)) {
            printConflicts(comp, ws.repositoryUrl, options, printStream);
        }

        printPorts(ws.repositoryUrl, comp, options, printStream);

        printOutgoing(ws.repositoryUrl, comp, options, printStream);
        printIncoming(ws.repositoryUrl, comp, options, printStream);
        printSuspended(ws.repositoryUrl, comp, options, printStream);
    }

    /**
     * Flow information is added only when three things hold: the component has a flow target, that
     * target's repository resolves, and the target differs from the workspace's own flow target.
     * Example: a component that flows to the same stream as its workspace gets the plain header.
     * The decoration, when present, picks the message variant that includes it.
     */
    public static void printComponentHeader(String repositoryUrl, JSONObject componentJson, String wsTargetItemId, IndentingPrintStream printStream) {
        String compName = (String) componentJson.get("name");
        String compItemId = (String) componentJson.get("uuid");
        String decoration = getComponentDecoration(componentJson);

        String type = (String) componentJson.get("type");
        JSONObject flowTgt = (JSONObject) componentJson.get("flow-target");
        String targetFlowName = null;
        String targetFlowItemId = null;
        String targetWsRepoUrl = null;
        RepoUtil.ItemType targetWsType = null;
        if (flowTgt != null) {
            targetFlowName = (String) flowTgt.get("name");
            targetFlowItemId = (String) flowTgt.get("uuid");
            targetWsRepoUrl = (String) flowTgt.get("url");
            targetWsType = getWorkspaceType((String) flowTgt.get("type"));
        }

        ITeamRepository tgtRepo = null;
        if (targetWsRepoUrl != null) {
            try {
                tgtRepo = RepoUtil.getSharedRepository(targetWsRepoUrl, true);
            } catch (IllegalArgumentException e) {
                // repository URL not recognized; no flow info is shown
            }
        }

        // wsTargetItemId may be null; the equals check then fails and the flow target is shown.
        if (targetFlowItemId == null || tgtRepo == null || targetFlowItemId.equals(wsTargetItemId)) {
            if (decoration != null) {
                printStream.println(NLS.bind(Messages.PendingChangesUtil_6, AliasUtil.selector(compName, UUID.valueOf(compItemId), repositoryUrl, RepoUtil.ItemType.COMPONENT), decoration));
            } else {
                printStream.println(NLS.bind(Messages.PendingChangesUtil_61, AliasUtil.selector(compName, UUID.valueOf(compItemId), repositoryUrl, RepoUtil.ItemType.COMPONENT)));
            }
        } else {
            if (decoration != null) {
                printStream.println(NLS.bind(Messages.PendingChangesUtil_105, new String[] { AliasUtil.selector(compName, UUID.valueOf(compItemId), repositoryUrl, RepoUtil.ItemType.COMPONENT), AliasUtil.selector(targetFlowName, UUID.valueOf(targetFlowItemId), targetWsRepoUrl, targetWsType), decoration }));
            } else {
                printStream.println(NLS.bind(Messages.PendingChangesUtil_1051, new String[] { AliasUtil.selector(compName, UUID.valueOf(compItemId), repositoryUrl, RepoUtil.ItemType.COMPONENT), AliasUtil.selector(targetFlowName, UUID.valueOf(targetFlowItemId), targetWsRepoUrl, targetWsType) }));
            }
        }
    }

    /**
     * Starts from the component's "type" string. When "is_comp_loaded" is explicitly false, the
     * remote-component message is added after a space, or used alone if there is no type. A
     * missing flag leaves the type as it is. The result is null when there is neither a type nor
     * an unloaded flag, which selects the header without decoration.
     */
    private static String getComponentDecoration(JSONObject componentJson) {
        String compType = (String) componentJson.get("type");
        Boolean isLoaded = (Boolean) componentJson.get("is_comp_loaded");

        String decoration = compType;
        if (isLoaded != null) {
            if (!isLoaded) {
                // add remote component decoration
                if (decoration == null) {
                    decoration = Messages.PendingChangesUtil_REMOTE_COMPONENT;
                } else {
                    decoration += " "; //$NON-NLS-1$
                    decoration += Messages.PendingChangesUtil_REMOTE_COMPONENT;
                }
            }
        }
        return decoration;
    }

    /**
     * Prints nothing when the component has no "baseline" entry. When it does, "id" must be an
     * Integer, because it is unboxed. The alias is resolved against the workspace's repository.
     */
    public static void printCurrentBaseline(JSONObject comp, ParmsWorkspace ws, PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        JSONObject baseline = (JSONObject) comp.get("baseline");
        if (baseline != null) {
            int id = (Integer) baseline.get("id");
            String name = (String) baseline.get("name");
            String itemID = (String) baseline.get("uuid");
            String url = ws.repositoryUrl;
            printStream.println(NLS.bind(Messages.PendingChangesUtil_36, AliasUtil.selector(id, name, UUID.valueOf(itemID), url, RepoUtil.ItemType.BASELINE)));
        }
    }

    /**
     * Unresolved local changes use the three-character local state code, and they are never marked
     * inaccessible.
     */
    public static void printUnresolvedChanges(JSONObject comp, String repoUri, PendingChangesOptions options, IndentingPrintStream printStream) {
        JSONArray unresolved = (JSONArray) comp.get("unresolved");
        if (unresolved == null) {
            return;
        }

        printStream.println(Messages.PendingChangesUtil_7);

        Iterator iter = unresolved.iterator();
        while (iter.hasNext()) {
            JSONObject chg = (JSONObject) iter.next();
            // Each change is printed one level below the heading, with its path, item id and state
            // id taken from the JSON entry.
            printChange(getLocalChangeStateString((JSONObject) chg.get("state")), (String) chg.get("path"), (String) chg.get("uuid"), (String) chg.get("state-id"), repoUri, false, options, printStream.indent());
        }
    }

    /**
     * Converts the DTOs into a temporary JSON object under the "conflicts" key. In JSON mode that
     * whole object is printed; otherwise the array is printed as text through the JSONArray
     * overload.
     */
    public static void printConflictItems(List<ConflictSyncDTO> conflictList, String repoUri, boolean printHeader,
            PendingChangesOptions options, IndentingPrintStream printStream, IScmClientConfiguration config) {

        JSONObject comp = new JSONObject();
        JSONPrintUtil.jsonizeConflictItems(comp, conflictList, options);
        if (((ScmClientConfiguration) config).isJSONEnabled()) {
            config.getContext().stdout().print(comp);
        } else {
            printConflictItems((JSONArray) comp.get("conflicts"), repoUri, printHeader, printStream);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void printConflicts(JSONObject comp, String repoUri, PendingChangesOptions options, IndentingPrintStream printStream) {
        JSONArray conflicts = (JSONArray) comp.get("conflicts");
        if (conflicts == null) {
            return;
        }

        printConflictItems(conflicts, repoUri, true, printStream);
    }

    @SuppressWarnings("rawtypes")
    public static void printConflictItems(JSONArray conflicts, String repoUri, boolean printHeader, IndentingPrintStream printStream) {
        Iterator iter = conflicts.iterator();
        while (iter.hasNext()) {
            JSONObject conflict = (JSONObject) iter.next();

            if (printHeader) {
                printStream.println(Messages.PendingChangesUtil_69);
                printHeader = false;
            }
            // Each line combines the three-character conflict state, the versionable's alias, its
            // path hint, and the outgoing and proposed change types.
            printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_74, new String[] {
                    getConflictStateString((JSONObject) conflict.get("state")),
                    AliasUtil.alias(UUID.valueOf((String) conflict.get("uuid")), repoUri, RepoUtil.ItemType.VERSIONABLE),
                    (String) conflict.get("path-hint"),
                    (String) conflict.get("type-outgoing"),
                    (String) conflict.get("type-proposed") }));
        }
    }

    /**
     * All five flags are put in as FALSE first, so getConflictStateString can unbox every key
     * without null checks. The kind sets at most one of conflict, autoresolve or incidental;
     * content and property conflicts are independent of the kind and of each other.
     */
    static JSONObject getConflictState(ConflictSyncDTO conflict) {
        JSONObject conflictState = new JSONObject();
        conflictState.put("conflict", Boolean.FALSE);
        conflictState.put("autoresolve", Boolean.FALSE);
        conflictState.put("incidental", Boolean.FALSE);
        conflictState.put("content_conflict", Boolean.FALSE);
        conflictState.put("property_conflict", Boolean.FALSE);

        String conflictStateStr = conflict.getKind();
        if (conflictStateStr.equals("conflict")) //$NON-NLS-1$
        {
            conflictState.put("conflict", Boolean.TRUE);
        } else if (conflictStateStr.equals("autoresolve")) {
            conflictState.put("autoresolve", Boolean.TRUE);
        } else if (conflictStateStr.equals("incidental")) {
            conflictState.put("incidental", Boolean.TRUE);
        }

        if (conflict.isContentConflict()) {
            conflictState.put("content_conflict", Boolean.TRUE);
        }
        if (conflict.isPropertyConflict()) {
            conflictState.put("property_conflict", Boolean.TRUE);
        }
        return conflictState;
    }

    /**
     * Three characters: the kind (C, A or I), then c for a content conflict, then p for a property
     * conflict, with '-' for anything unset. Example: a conflict with content but no property
     * conflict gives "Cc-", and an autoresolve with a property conflict gives "A-p".
     */
    static String getConflictStateString(JSONObject conflictState) {
        char[] cState = { '-', '-', '-' };
        if ((Boolean) conflictState.get("conflict")) {
            cState[0] = 'C';
        } else if ((Boolean) conflictState.get("autoresolve")) {
            cState[0] = 'A';
        } else if ((Boolean) conflictState.get("incidental")) {
            cState[0] = 'I';
        }
        if ((Boolean) conflictState.get("content_conflict")) {
            cState[1] = 'c';
        }
        if ((Boolean) conflictState.get("property_conflict")) {
            cState[2] = 'p';
        }

        return new String(cState);
    }

    /**
     * Outgoing change sets print first. If at least one was printed, the baselines get a null
     * header, so the "outgoing" heading appears only once. Example: with two change sets printed,
     * printBaselines skips the type heading and starts at its own baselines heading.
     */
    public static void printOutgoing(String repoUrl, JSONObject comp, PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        int changeSetCount = 0;

        if (options.isPrinterEnabled(PendingChangesOptions.OUTGOING_CHANGES)) {
            changeSetCount = printChangeSets(Messages.PendingChangesUtil_9, repoUrl,
                    (JSONArray) comp.get("outgoing-changes"), options, printStream);
        }

        if (options.isPrinterEnabled(PendingChangesOptions.OUTGOING_BASELINES)) {
            String typeHeader = changeSetCount > 0 ? null : Messages.PendingChangesUtil_9;
            printBaselines(typeHeader, repoUrl, (JSONArray) comp.get("outgoing-baselines"), options, printStream);
        }
    }

    /**
     * Mirrors printOutgoing for the "incoming-changes" and "incoming-baselines" keys, with the
     * incoming heading.
     */
    public static void printIncoming(String repoUrl, JSONObject comp, PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        int changeSetCount = 0;

        if (options.isPrinterEnabled(PendingChangesOptions.INCOMING_CHANGES)) {
            changeSetCount = printChangeSets(Messages.PendingChangesUtil_26, repoUrl,
                    (JSONArray) comp.get("incoming-changes"), options, printStream);
        }

        if (options.isPrinterEnabled(PendingChangesOptions.INCOMING_BASELINES)) {
            String typeHeader = changeSetCount > 0 ? null : Messages.PendingChangesUtil_26;
            printBaselines(typeHeader, repoUrl, (JSONArray) comp.get("incoming-baselines"), options, printStream);
        }
    }

    /**
     * Uses the "suspended" key; the number of change sets printed is not needed here, so it is
     * dropped.
     */
    public static void printSuspended(String repoUrl, JSONObject comp, PendingChangesOptions options, IndentingPrintStream printStream) {
        if (options.isPrinterEnabled(PendingChangesOptions.SUSPENDED_CHANGES)) {
            printChangeSets(Messages.PendingChangesUtil_27, repoUrl, (JSONArray) comp.get("suspended"), options, printStream);
        }
    }

    /**
     * Headings are printed lazily before the first baseline that passes the BASELINE filter, and
     * only when the BASELINE printer is on. The type heading, if given, adds one indent level
     * before the baselines heading. When the BASELINE printer is off, matching baselines still
     * reach printBaseline, which may expand their change sets.
     */
    public static void printBaselines(String baselineTypeHeader, String repoUrl, JSONArray baselines, PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        boolean printHeader = true;
        IndentingPrintStream baselinePrintStream = printStream;

        if (baselines == null) {
            return;
        }

        Iterator iter = baselines.iterator();
        while (iter.hasNext()) {
            JSONObject baseline = (JSONObject) iter.next();

            String itemId = (String) baseline.get("uuid");
            if (options.isInFilter(UUID.valueOf(itemId), PendingChangesOptions.BASELINE)) {
                if (printHeader && options.isPrinterEnabled(PendingChangesOptions.BASELINE)) {
                    if (baselineTypeHeader != null && baselineTypeHeader.length() > 0) {
                        baselinePrintStream.println(baselineTypeHeader);
                        baselinePrintStream = baselinePrintStream.indent();
                    }
                    baselinePrintStream.println(Messages.PendingChangesUtil_116);
                    printHeader = false;
                }
                // Each baseline goes one level below the current heading stream.
                printBaseline(baseline, repoUrl, options, baselinePrintStream.indent());
            }
        }
    }

    /**
     * The selector line needs the BASELINE printer. The change sets inside the baseline are listed
     * only when both BASELINE_EXPAND and CHANGESET are on, with no type heading and one level
     * deeper. "id" must be an Integer.
     */
    public static void printBaseline(JSONObject baseline, String repoUrl, PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        int id = (Integer) baseline.get("id");
        String name = (String) baseline.get("name");
        String itemId = (String) baseline.get("uuid");

        if (options.isPrinterEnabled(PendingChangesOptions.BASELINE)) {
            printStream.println(AliasUtil.selector(id, name, UUID.valueOf(itemId), repoUrl, RepoUtil.ItemType.BASELINE));
        }

        if (options.isPrinterEnabled(PendingChangesOptions.BASELINE_EXPAND) && options.isPrinterEnabled(PendingChangesOptions.CHANGESET)) {
            printChangeSets(null, repoUrl, (JSONArray) baseline.get("changes"), options, printStream.indent());
        }
    }

    public static int printChangeSets(String changeSetTypeHeader, List<ChangeSetSyncDTO> changeSetsSync,
            List<String> conflictItems, PendingChangesOptions options, IndentingPrintStream printStream,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Same as the overload below with no delivery information.
        return printChangeSets(changeSetTypeHeader, changeSetsSync, conflictItems, options, printStream, client, config, null);
    }

    public static int printChangeSets(String changeSetTypeHeader, List<ChangeSetSyncDTO> changeSetsSync,
            List<String> conflictItems, PendingChangesOptions options, IndentingPrintStream printStream,
            IFilesystemRestClient client, IScmClientConfiguration config, Map<String, DeliveryInfo> deliveryInfo) throws FileSystemException {
        JSONObject chgs = new JSONObject();
        // A null heading becomes "changes", and that same string is the key passed to
        // jsonizeChangeSets. This lets the text printer read the array back under the key it was
        // stored with.
        changeSetTypeHeader = changeSetTypeHeader == null ? "changes" : changeSetTypeHeader;
        int cnt = JSONPrintUtil.jsonizeChangeSets(chgs, changeSetTypeHeader, changeSetsSync, conflictItems, null, null,  options, client, config, deliveryInfo);
        if (((ScmClientConfiguration) config).isJSONEnabled()) {
            // JSON mode prints the whole wrapper object; in both modes the count returned is the
            // one reported by jsonizeChangeSets.
            config.getContext().stdout().println(chgs);
        } else {
            printChangeSets(chgs, changeSetTypeHeader, options, printStream, deliveryInfo);
        }
        return cnt;
    }

    @SuppressWarnings("rawtypes")
    public static void printChangeSets(JSONObject chgset, String changeSetTypeHeader, PendingChangesOptions options, IndentingPrintStream printStream) {
        // Same as the overload below with no delivery information.
        printChangeSets(chgset, changeSetTypeHeader, options, printStream, null);
    }

    @SuppressWarnings("rawtypes")
    public static void printChangeSets(JSONObject chgset, String changeSetTypeHeader, PendingChangesOptions options, IndentingPrintStream printStream,  Map<String, DeliveryInfo> deliveryInfo) {
        if (chgset.get(changeSetTypeHeader) == null) {
            return;
        }

        IndentingPrintStream printChangeSetStream = printStream;

        printChangeSetStream.println(Messages.PendingChangesUtil_49);

        JSONArray chgs = (JSONArray) chgset.get(changeSetTypeHeader);
        Iterator iter = chgs.iterator();
        while (iter.hasNext()) {
            JSONObject chgSet = (JSONObject) iter.next();

            printChangeSet(chgSet, (String) chgSet.get("url"),
                    options, printChangeSetStream.indent(), deliveryInfo);
        }
    }

    /**
     * Converts the handles to UUID strings and hands the output stream to jsonizeChangeSets2. This
     * method writes to stdout only in JSON mode; in both modes it returns jsonizeChangeSets2's
     * count.
     */
    public static int printChangeSets(ITeamRepository repo, List<IChangeSetHandle> csHandles,
            List<String> conflictItems, PendingChangesOptions options, IndentingPrintStream printStream,
            IScmClientConfiguration config) throws FileSystemException {
        List<String> csIds = new ArrayList<String>(csHandles.size());
        for (IChangeSetHandle csHandle : csHandles)
            csIds.add(csHandle.getItemId().getUuidValue());

        JSONObject chgs = new JSONObject();
        int num = JSONPrintUtil.jsonizeChangeSets2(chgs, repo, csIds, conflictItems, options, printStream, config);
        if (((ScmClientConfiguration) config).isJSONEnabled()) {
            config.getContext().stdout().print(chgs.toString());
            return num;
        }
        return num;
    }

    /**
     * Same as the full overload with OSLC links left out.
     */
    public static List<ChangeSetSyncDTO> getChangeSets2(String repoUrl, List<String> csIds, boolean includeChanges, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        return getChangeSets2(repoUrl, csIds, includeChanges, false, client, config);
    }

    /**
     * Makes one REST request for all the ids; includeChanges and includeOslcLinks decide how much
     * of each change set comes back. A TeamRepositoryException is wrapped with a failure message
     * and rethrown. The results are then put back into the order of csIds.
     */
    public static List<ChangeSetSyncDTO> getChangeSets2(String repoUrl, List<String> csIds, boolean includeChanges, boolean includeOslcLinks, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        ParmsGetChangeSets parms = new ParmsGetChangeSets();
        parms.repositoryUrl = repoUrl;
        parms.settings = new ParmsResolveChangeSet();
        parms.settings.includeChanges = includeChanges;
        parms.settings.includeOslcLinks = includeOslcLinks;
        parms.changeSetItemIds = csIds.toArray(new String[csIds.size()]);

        ChangeSetSyncDTO[] changeSetsSync;
        try {
            changeSetsSync = client.getChangeSets(parms, null);
        } catch (TeamRepositoryException e) {
            // StatusHelper.wrap is given a stderr stream and the repository URL; the exception it
            // returns is thrown here.
            throw StatusHelper.wrap(Messages.PendingChangesUtil_GET_CHANGESETS_FAILURE, e, new IndentingPrintStream(config.getContext().stderr()), parms.repositoryUrl);
        }

        List<ChangeSetSyncDTO> csList = new ArrayList<ChangeSetSyncDTO>(changeSetsSync.length);
        // Rebuilds the list in request order and keeps only the first DTO matching each id.
        // Example: ids [B, A] with a server reply of [A, B] give [B, A]. An id with no matching
        // DTO is dropped, and an id repeated in csIds appears twice.
        for (String csId : csIds)
            for (ChangeSetSyncDTO cs : changeSetsSync)
                if (csId.equals(cs.getChangeSetItemId())) {
                    csList.add(cs);
                    break; // the enclosing for loop
                }
        return csList;
    }

    public static int printChangeSets2(ITeamRepository repo, List<String> csIds, List<String> conflictItems,
            PendingChangesOptions options, IndentingPrintStream printStream, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        return printChangeSets2(repo, csIds, conflictItems, options, printStream, client, config, null);
    }

    /**
     * Whether change details and OSLC links are fetched follows the CHANGE and OSLC_LINK printers.
     * The fetched list is then printed under the default "changes" key.
     */
    public static int printChangeSets2(ITeamRepository repo, List<String> csIds, List<String> conflictItems,
            PendingChangesOptions options, IndentingPrintStream printStream, IFilesystemRestClient client, IScmClientConfiguration config, Map<String, DeliveryInfo> deliveryInfo) throws FileSystemException {
        List<ChangeSetSyncDTO> csList = getChangeSets2(repo.getRepositoryURI(), csIds, options.isPrinterEnabled(PendingChangesOptions.CHANGE), options.isPrinterEnabled(PendingChangesOptions.OSLC_LINK), client, config);
        return printChangeSets(null, csList, conflictItems, options, printStream, client, config, deliveryInfo);
    }

    @SuppressWarnings("rawtypes")
    public static int printChangeSets(String changeSetTypeHeader, String repoUrl, JSONArray changeSets, PendingChangesOptions options, IndentingPrintStream printStream) {
        if (changeSets == null) {
            return 0;
        }

        boolean printHeader = true;
        int changeSetCount = 0;
        IndentingPrintStream printChangeSetStream = printStream;
        Iterator iter = changeSets.iterator();
        while (iter.hasNext()) {
            JSONObject chg = (JSONObject) iter.next();

            String itemId = (String) chg.get("uuid");
            if (options.isInFilter(UUID.valueOf(itemId), PendingChangesOptions.CHANGESET)) {
                // When no repository URL was given, the first matching change set's "url" is used,
                // and it is then kept for every later change set in this array.
                repoUrl = repoUrl == null ? (String) chg.get("url") : repoUrl;

                if (printHeader && options.isPrinterEnabled(PendingChangesOptions.CHANGESET)) {
                    // A non-empty type heading is printed above the change sets heading and adds
                    // an extra indent level for it.
                    if (changeSetTypeHeader != null && changeSetTypeHeader.length() > 0) {
                        printChangeSetStream.println(changeSetTypeHeader);
                        printChangeSetStream = printChangeSetStream.indent();
                    }
                    printChangeSetStream.println(Messages.PendingChangesUtil_49);
                    printHeader = false;
                }
                printChangeSet(chg, repoUrl, options, printChangeSetStream.indent());
                changeSetCount++;
            }
        }
        return changeSetCount++;
    }

    public static void printChangeSet(JSONObject changeSet, String repoUrl, PendingChangesOptions options, IndentingPrintStream printStream) {
        printChangeSet(changeSet, repoUrl, options, printStream, null);
    }

    /**
     * Prints one change set. Its header comes first, then, each one level deeper: creator and
     * delivery lines, component, modified date, changes with hidden and inaccessible counts, work
     * items, links, and source. Delivery information is looked up only when a map is given and
     * DELIVERY_INFO is on. Every section after the header checks its own printer, so turning off
     * CHANGESET hides only the header.
     */
    public static void printChangeSet(JSONObject changeSet, String repoUrl, PendingChangesOptions options, IndentingPrintStream printStream, Map<String, DeliveryInfo> deliveryInfo) {
        DeliveryInfo info = null;
        if (deliveryInfo != null && options.isPrinterEnabled(PendingChangesOptions.DELIVERY_INFO)) {
            info = deliveryInfo.get(changeSet.get("uuid"));
        }
        if (options.isPrinterEnabled(PendingChangesOptions.CHANGESET)) {
            printChangeSetHeader(changeSet, repoUrl, null, info, options, printStream);
        }
        // With verbose output and delivery information available, the creator and delivery lines
        // are printed separately here, which is why the header leaves its author slot empty in
        // that case. If DATE_MODIFIED is on, the date gets its own line below, so the creator line
        // leaves it out.
        if (options.isVerbose() && info != null && options.isPrinterEnabled(PendingChangesOptions.DELIVERY_INFO)) {
            String creator = (String) changeSet.get("author");
            if (options != null && options.isPrinterEnabled(PendingChangesOptions.DATE_MODIFIED)) {
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_CREATED_BY_1, creator));
            } else{
                String creationDate = (String) changeSet.get("modified");
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_CREATED_BY_2, creator, creationDate));
            }
            if(info != null){
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_ADDED_BY, info.getDeliveredBy(), info.getDeliveryDate()));
            }
        }
        if (options.isPrinterEnabled(PendingChangesOptions.COMP_LISTING_FOR_CS)) {
            JSONObject comp = (JSONObject) changeSet.get("component");
            String compName = (String) comp.get("name");
            String compId = (String) comp.get("uuid");
            String url = (String) comp.get("url");
            String compAlias = AliasUtil.alias(UUID.valueOf(compId), url, RepoUtil.ItemType.COMPONENT);
            printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_COMP_LISTING_FOR_CS,
                    compAlias, compName));
        }

        if (options.isPrinterEnabled(PendingChangesOptions.DATE_MODIFIED)) {
            printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_52, changeSet.get("modified")));
        }
        if (options.isPrinterEnabled(PendingChangesOptions.CHANGE)) {
            // A change set whose state has no "active" key counts as inactive. printChanges then
            // hides its inaccessible changes.
            boolean isCSActive = false;
            JSONObject changeSetState = (JSONObject) changeSet.get("state");
            if (changeSetState.get("active") != null) {
                isCSActive = (Boolean) changeSetState.get("active");
            }
            printChanges((JSONArray) changeSet.get("changes"), (String) changeSet.get("url"), isCSActive, options, printStream.indent());

            int hiddenChgs = 0;
            if (changeSet.get("hidden-changes") != null) {
                hiddenChgs = (Integer) changeSet.get("hidden-changes");
            }
            // Zero hidden changes prints nothing, one prints the singular message, and any larger
            // count is printed as a number. Example: 3 hidden changes prints the plural message
            // with 3.
            if (hiddenChgs == 1) {
                printStream.indent().println(Messages.PendingChangesUtil_ONE_HIDDEN_CHANGE);
            } else if (hiddenChgs > 1) {
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_HIDDEN_CHANGES, hiddenChgs));
            }

            // The inaccessible count is printed whenever the key is present, including when its
            // value is 0.
            if (changeSet.get("inaccessible-changes") != null) {
                int inaccessibleChanges = (Integer) changeSet.get("inaccessible-changes");
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_INACCESSIBLE_CHANGES, inaccessibleChanges));
            }
        }

        if (options.isPrinterEnabled(PendingChangesOptions.WORK_ITEM)) {
            printWorkItems((JSONArray) changeSet.get("workitems"), (String) changeSet.get("url"), options, printStream.indent());
        }

        if (options.isPrinterEnabled(PendingChangesOptions.OSLC_LINK)) {
            printOslcLinks((JSONArray) changeSet.get("change-requests"), options, printStream.indent());
        }

        // Only a change set whose state says it is not itself the source gets a second header line
        // for its "source" object, with a SOURCE prefix. The state must contain "is_source";
        // getChangeSetState always sets it.
        if (options.isPrinterEnabled(PendingChangesOptions.SOURCE)) {
            JSONObject changeSetState = (JSONObject) changeSet.get("state");
            if (!(Boolean) changeSetState.get("is_source")) {
                JSONObject sourceObj = (JSONObject) changeSet.get("source");
                if (sourceObj != null) {
                    printChangeSetHeader(sourceObj, (String) sourceObj.get("url"),
                            Messages.PendingChangesUtil_SOURCE, null, options, printStream);
                }
            }
        }
    }

    /**
     * Standard printing of a change set header
     * @param changeSet
     * @param printStream
     */
    public static void printChangeSetHeader(JSONObject changeSet, String repoUrl, PendingChangesOptions options, IndentingPrintStream printStream) {
        // Prints the header without a prefix or delivery information.
        printChangeSetHeader(changeSet, repoUrl, null, null, options, printStream);
    }

    /**
     * Standard printing of a change set header
     * @param changeSet
     * @param printStream
     */
    @SuppressWarnings("rawtypes")
    public static void printChangeSetHeader(JSONObject changeSet, String repoUrl, String prefix, DeliveryInfo deliveryInfo, PendingChangesOptions options, IndentingPrintStream printStream) {
        String itemId = (String) changeSet.get("uuid");
        String url = repoUrl;

        String alias = AliasUtil.alias(itemId, url, RepoUtil.ItemType.CHANGESET);
        // A missing alias becomes an empty string; an existing alias is formatted with its wrapper
        // message so the line stays aligned either way.
        if (alias == null) {
            alias = "";
        } else {
            alias = NLS.bind(Messages.PendingChangesUtil_85, alias);
        }
        String flags = getChangeSetStateString((JSONObject) changeSet.get("state"));
        String comment = "\"" + (String) changeSet.get("comment") + "\"";

        String authorName = (String) changeSet.get("author");
        String authorInfo;
        // With DATE_MODIFIED the date is printed on its own line by printChangeSet, so the author
        // text leaves it out. Otherwise the author text includes the date when the JSON has one.
        if (options != null && options.isPrinterEnabled(PendingChangesOptions.DATE_MODIFIED)) {
            authorInfo = NLS.bind(Messages.PendingChangesUtil_CREATED_BY_1, authorName);
        } else {
            if(deliveryInfo == null ) {
                // Without delivery information the modified value is appended to the quoted
                // comment after a space, so a comment "Fix" shows as "Fix" followed by its date.
                comment =  comment + " " + changeSet.get("modified");
            }
            String dateModified = (String) changeSet.get("modified");
            if ( dateModified ==  null) {
                authorInfo = NLS.bind(Messages.PendingChangesUtil_CREATED_BY_1, authorName);
            } else {
                authorInfo = NLS.bind(Messages.PendingChangesUtil_CREATED_BY_2, authorName, dateModified);
            }
        }
        String workItemLabel = (String) changeSet.get("workitem-label");
        String addedBy = "";
        if (deliveryInfo != null) {
            addedBy = NLS.bind(Messages.PendingChangesUtil_ADDED_BY, deliveryInfo.getDeliveredBy(), deliveryInfo.getDeliveryDate());
        }
        boolean verbose = options != null && options.isVerbose();
        String changeSetInfo;
        if (deliveryInfo == null) {
            if (workItemLabel == null) {
                changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO, new String[] { alias, flags, authorName, comment });
            } else {
                changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO_WITH_WI, new String[] { alias, flags, authorName, workItemLabel, comment });
            }
        } else {
            if (verbose) {
                if (workItemLabel == null) {
                    changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO, new String[] { alias, flags, comment, "" });
                } else {
                    changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO_WITH_WI, new String[] { alias, flags, comment, "", workItemLabel });
                }
            } else {
                if (workItemLabel == null) {
                    changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO, new String[] { alias, flags, comment, authorInfo + " " + addedBy });
                } else {
                    changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO_WITH_WI, new String[] { alias, flags, comment, authorInfo + " " + addedBy, workItemLabel });
                }
            }
        }
        if (prefix != null) {
            changeSetInfo = NLS.bind(Messages.PendingChangesUtil_PREFIX_CHANGESET_INFO, new String[] { prefix, changeSetInfo });
        }

        printStream.println(changeSetInfo);
    }

    /**
     * Pairs a workspace's JSON object with the repository it belongs to; the fields are
     * package-private and set only through the constructor.
     */
    public static class WSEntry {
        JSONObject obj;
        ITeamRepository repo;

        WSEntry(JSONObject obj, ITeamRepository repo) {
            this.obj = obj;
            this.repo = repo;
        }
    }

    /**
     * Starts all nine flags at FALSE, so getChangeSetStateString can unbox every one. It then
     * scans the changes for potential conflicts and listed conflicts. After that it sets current,
     * exactly one of active or complete, current merge target, is_source or has_source, and
     * is_linked, each from the DTO.
     */
    public static JSONObject getChangeSetState(ChangeSetSyncDTO changeSetSync, List<String> conflictItems,
            String currChangeSetId, String currentPortTargetId) {
        JSONObject changeSetState = new JSONObject();
        changeSetState.put("current", Boolean.FALSE);
        changeSetState.put("potential_conflict", Boolean.FALSE);
        changeSetState.put("conflict", Boolean.FALSE);
        changeSetState.put("active", Boolean.FALSE);
        changeSetState.put("complete", Boolean.FALSE);
        changeSetState.put("current_merge_target", Boolean.FALSE);
        changeSetState.put("has_source", Boolean.FALSE);
        changeSetState.put("is_source", Boolean.FALSE);
        changeSetState.put("is_linked", Boolean.FALSE);

        // compute potential conflicts and conflicts
        boolean potentialConflict = false;
        boolean conflict = false;
        // The label lets the inner loop leave both loops at once as soon as nothing more can
        // change the two conflict flags.
        folders: for (ChangeFolderSyncDTO changeFolderSync : changeSetSync.getChanges()) {
            for (Object changeObj : changeFolderSync.getChanges()) {
                ChangeSyncDTO changeSync = (ChangeSyncDTO) changeObj;
                if (changeSync.isPotentialConflict()) {
                    potentialConflict = true;
                    changeSetState.put("potential_conflict", Boolean.TRUE);
                }
                if (conflictItems != null && conflictItems.contains(changeSync.getVersionableItemId())) {
                    conflict = true;
                    changeSetState.put("conflict", Boolean.TRUE);
                }
                // break out of looping once both potential_conflict and conflict are
                // set, or we've looped through all the conflict items
                if (potentialConflict && (conflictItems == null || conflictItems.size() == 0 || conflict)) {
                    break folders;
                }
            }
        }

        // check current
        if (currChangeSetId != null && currChangeSetId.equals(changeSetSync.getChangeSetItemId())) {
            changeSetState.put("current", Boolean.TRUE);
        }

        // check active/complete
        if (changeSetSync.isIsActive()) {
            changeSetState.put("active", Boolean.TRUE);
        } else {
            changeSetState.put("complete", Boolean.TRUE);
        }

        if (currentPortTargetId != null && currentPortTargetId.equals(changeSetSync.getChangeSetItemId())) {
            changeSetState.put("current_merge_target", Boolean.TRUE);
        }

        // check has_source/is_source
        ChangeSetSourceDTO sourceDTO = changeSetSync.getOriginalSource();
        // A change set whose original source id equals its own id is the source itself; any other
        // recorded source marks it as derived from that source.
        if (sourceDTO != null) {
            if (sourceDTO.getSourceId().equals(changeSetSync.getChangeSetItemId())) {
                changeSetState.put("is_source", Boolean.TRUE);
            } else {
                changeSetState.put("has_source", Boolean.TRUE);
            }
        }

        if (changeSetSync.isLinkedToChangeSetInOtherDirection()) {
            changeSetState.put("is_linked", Boolean.TRUE);
        }

        return changeSetState;
    }

    /*
     * Represents all change set states as a string
     */
    public static String getChangeSetStateString(JSONObject changeSetState) {
        boolean currentTarget = (Boolean) changeSetState.get("current_merge_target");
        boolean hasSource = (Boolean) changeSetState.get("has_source");
        boolean isSource = (Boolean) changeSetState.get("is_source");
        boolean isLinked = (Boolean) changeSetState.get("is_linked");

        String flags = new StringBuilder()
                .append(currentTarget ? ">" : (hasSource ? "M" : (isSource ? "S" : "-")))
                .append(((Boolean) changeSetState.get("current")).booleanValue() ? "*" : "-")
                .append(isLinked ? "l" : (((Boolean) changeSetState.get("potential_conflict")).booleanValue() ? "!" : "-"))
                .append(((Boolean) changeSetState.get("conflict")).booleanValue() ? "#" : "-")
                .append(((Boolean) changeSetState.get("active")).booleanValue() ? "@" : "$").toString();
        return flags;
    }

    @SuppressWarnings("rawtypes")
    public static void printChanges(JSONArray changes, String repoUri, boolean isCSActive, PendingChangesOptions options, IndentingPrintStream printStream) {
        boolean displayHeader = true;
        if (changes == null) {
            return;
        }

        Iterator iter = changes.iterator();
        while (iter.hasNext()) {
            JSONObject change = (JSONObject) iter.next();

            boolean inaccessibleChange = false;
            if (change.get("inaccessible-change") != null) {
                inaccessibleChange = (Boolean) change.get("inaccessible-change");
            }

            if (isCSActive || !inaccessibleChange) {
                if (displayHeader) {
                    printStream.println(Messages.PendingChangesUtil_80);
                    displayHeader = false;
                }
                printChange(change, repoUri, inaccessibleChange, options, printStream.indent());
            }
        }
    }

    public static void printChange(JSONObject change, String repoUri, boolean inaccessibleChange, PendingChangesOptions options, IndentingPrintStream printStream) {
        // For a moved item, the displayed path is the bound pair of new and old path, not the old
        // path alone.
        String changePath = (String) change.get("path");
        String newPath = (String) change.get("new-path");
        if (newPath != null) {
            changePath = NLS.bind(Messages.PendingChangesUtil_PATH_MOVED, newPath, changePath);
        }
        String changeState = getChangeStateString((JSONObject) change.get("state"));
        String versionableItemId = (String) change.get("uuid");
        String versionableStateId = (String) change.get("state-id");

        printChange(changeState, changePath, versionableItemId, versionableStateId, repoUri, inaccessibleChange, options, printStream);
    }

    /**
     * Picks the line format. With both VERSIONABLE_SELECTOR and VERSIONABLE_STATE_SELECTOR on, the
     * raw item and state ids are printed. With only VERSIONABLE_SELECTOR, the item's alias is
     * printed, or an empty string if it has none. With neither, just the state and path. Each
     * format has a separate message for inaccessible changes.
     */
    public static void printChange(String changeState, String changePath, String versionableItemId, String versionableStateId, String repoUri, boolean inaccessibleChange, PendingChangesOptions options, IndentingPrintStream printStream) {
        String message;
        if (options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_SELECTOR) && options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_STATE_SELECTOR)) {
            String messagePropStr = inaccessibleChange ? Messages.PendingChangesUtil_144_1 : Messages.PendingChangesUtil_144;
            message = NLS.bind(messagePropStr, new Object[] { changeState, versionableItemId, versionableStateId, changePath });
        } else if (options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_SELECTOR)) {
            String messagePropStr = inaccessibleChange ? Messages.PendingChangesUtil_143_1 : Messages.PendingChangesUtil_143;
            String itemAlias = AliasUtil.alias(versionableItemId, repoUri, RepoUtil.ItemType.VERSIONABLE);
            if (itemAlias == null) {
                itemAlias = "";
            }
            message = NLS.bind(messagePropStr, new Object[] { changeState, itemAlias, changePath });
        } else {
            String messagePropStr = inaccessibleChange ? Messages.PendingChangesUtil_18_1 : Messages.PendingChangesUtil_18;
            message = NLS.bind(messagePropStr, changeState, changePath);
        }
        printStream.println(message);
    }

    /**
     * Enables PREFIX_PORTS on the options passed in and leaves it on, so every port header printed
     * afterwards with these options carries source and target prefixes. printPendingChanges passes
     * a clone, which keeps the caller's options unchanged. The current port prints before the
     * queued ones.
     */
    public static void printPorts(String repoUrl, JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        options.enablePrinter(PendingChangesOptions.PREFIX_PORTS);

        printCurrentPort(repoUrl, outerObj, options, printStream);
        printPendingPorts(outerObj, options, printStream);
    }

    public static void printCurrentPort(String repoUrl, JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        // Prints nothing when there is no "current-merge" object. Otherwise it prints the current
        // port heading and header, and the port's changes only when CURRENT_PORT_EXPAND is on.
        JSONObject portObj = (JSONObject) outerObj.get("current-merge");
        if (portObj != null) {
            printStream.println(Messages.PendingChangesUtil_CURRENT_PORT);
            printCurrentPortHeader(portObj, options, printStream.indent());

            if (options.isPrinterEnabled(PendingChangesOptions.CURRENT_PORT_EXPAND)) {
                printPortChanges(repoUrl, portObj, options, printStream.indent());
            }
        }
    }

    /**
     * Without PREFIX_PORTS only the source change set is printed, unprefixed. With it, the source
     * and target are both printed with their labels, and the port JSON must then contain a
     * "target" object.
     */
    public static void printCurrentPortHeader(JSONObject portObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        JSONObject sourceObj = (JSONObject) portObj.get("source");
        boolean prefixPorts = options.isPrinterEnabled(PendingChangesOptions.PREFIX_PORTS);
        if (sourceObj != null) {
            printChangeSetHeader(sourceObj, (String) sourceObj.get("url"),
                    prefixPorts ? Messages.PendingChangesUtil_SOURCE : null, null, options, printStream);
        }
        if (prefixPorts) {
            JSONObject targetObj = (JSONObject) portObj.get("target");
            printChangeSetHeader(targetObj, (String) targetObj.get("url"),
                        Messages.PendingChangesUtil_TARGET, null, options, printStream);
        }
    }

    /**
     * The changes heading is printed before checking for the "changes" array, so a port without
     * changes still shows the heading.
     */
    public static void printPortChanges(String repoUrl, JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        IndentingPrintStream printChangesStream = printStream;

        printChangesStream.println(Messages.PendingChangesUtil_80);

        JSONArray changesObj = (JSONArray) outerObj.get("changes");
        if (changesObj == null) {
            return;
        }

        Iterator iter = changesObj.iterator();
        while (iter.hasNext()) {
            JSONObject changeObj = (JSONObject) iter.next();
            printPortChange(repoUrl, changeObj, options, false, printChangesStream.indent());
        }
    }

    /**
     * With CURRENT_PORT_UNRESOLVED on, resolved changes are skipped along with all their children.
     * Children are printed when the incidentals include parent_missing, or when this change is
     * itself a child, so once recursion starts every descendant lists its children. The
     * "incidentals" array must be present.
     */
    public static void printPortChange(String repoUrl, JSONObject changeObj, PendingChangesOptions options, boolean isChildChange, IndentingPrintStream printStream) {
        boolean isResolved = (Boolean) changeObj.get("resolved");
        boolean showUnresolved = options.isPrinterEnabled(PendingChangesOptions.CURRENT_PORT_UNRESOLVED);
        if (showUnresolved && isResolved) {
            return;
        }

        printPortChangeHeader(repoUrl, changeObj, options, isChildChange, printStream);
        printChangeDetails(repoUrl, changeObj, options, printStream);

        JSONArray incidentalsObj = (JSONArray) changeObj.get("incidentals");
        if (incidentalsObj.contains("parent_missing") || isChildChange) {
            JSONArray childChangesObj = (JSONArray) changeObj.get("child-changes");
            if (childChangesObj == null) {
                return;
            }

            Iterator iter = childChangesObj.iterator();
            while (iter.hasNext()) {
                JSONObject childChangeObj = (JSONObject) iter.next();
                if (childChangeObj != null) {
                    // Child changes go one level deeper and are flagged as children, which makes
                    // their headers show only the name.
                    printPortChange(repoUrl, childChangeObj, options, true, printStream.indent());
                }
            }
        }
    }

    /**
     * The state is the three-character port code. A child change shows only its name, since its
     * parent line gives the path. Known incidentals are turned into messages and unknown ones are
     * printed as they are. With no incidentals the simpler format is used. Several incidentals are
     * joined with ") (" between them, so ["x","y"] becomes "x) (y".
     */
    public static void printPortChangeHeader(String repoUrl, JSONObject changeObj, PendingChangesOptions options, boolean isChildChange, IndentingPrintStream printStream) {
        String changeType = changeObj.get("change-type").toString();
        String state = getPortChangeStateString((Boolean) changeObj.get("resolved"), changeObj.get("kind").toString(), changeType);
        String itemId = (String) changeObj.get("uuid");
        String url = repoUrl;

        String alias = AliasUtil.alias(itemId, url, RepoUtil.ItemType.VERSIONABLE);
        if (alias == null) {
            alias = "";
        } else {
            alias = NLS.bind(Messages.PendingChangesUtil_85, alias);
        }

        // A missing path hint prints as the unknown message instead of null.
        String path = (String) changeObj.get("path-hint");
        if (path == null) {
            path = Messages.PendingChangesUtil_UNKNOWN;
        }
        String name = (String) changeObj.get("name");
        String pathName = isChildChange ? name : NLS.bind(Messages.PendingChangesUtil_PATH_NAME, path, name);

        JSONArray incidentals = (JSONArray) changeObj.get("incidentals");
        int size = incidentals.size();
        String[] targetTypes = new String[size];
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Object obj = incidentals.get(i);
                if (obj.equals("item_missing")) {
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_ABSENT;
                } else if (obj.equals("parent_missing")) {
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_ORPHAN;
                } else if (obj.equals("name_collision")) {
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_DUPLICATE;
                } else if (obj.equals("depends_on_change")) {
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_DEPENDENT;
                } else if (obj.equals("has_descendants")) {
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_ASCENDANT;
                } else {
                    targetTypes[i] = obj.toString();
                }
            }
        } else {
            printStream.println(NLS.bind(Messages.PendingChangesUtil_143, new String[] { state, alias, pathName }));
            return;
        }
        printStream.println(NLS.bind(Messages.PendingChangesUtil_75, new String[] { NLS.bind(Messages.AliasUtil_5, state, alias), pathName, StringUtil.join(") (", targetTypes) }));
    }

    /**
     * Each detail is printed one level below the change it belongs to; a change without "details"
     * prints none.
     */
    public static void printChangeDetails(String repoUrl, JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        IndentingPrintStream printChangesStream = printStream;

        JSONArray detailsObj = (JSONArray) outerObj.get("details");
        if (detailsObj == null) {
            return;
        }

        Iterator iter = detailsObj.iterator();
        while (iter.hasNext()) {
            JSONObject detailObj = (JSONObject) iter.next();
            printChangeDetail(repoUrl, detailObj, options, printChangesStream.indent());
        }
    }

    /**
     * Uses the same rule as printPortChange: resolved details are hidden when
     * CURRENT_PORT_UNRESOLVED is on.
     */
    public static void printChangeDetail(String repoUrl, JSONObject detailObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        boolean isResolved = (Boolean) detailObj.get("resolved");
        boolean showUnresolved = options.isPrinterEnabled(PendingChangesOptions.CURRENT_PORT_UNRESOLVED);
        if (showUnresolved && isResolved) {
            return;
        }

        printChangeDetailHeader(repoUrl, detailObj, options, printStream);
    }

    /**
     * Builds a detail description from "type". For a property, a missing before value means it was
     * added, a missing after value means it was removed, and both present means it was modified.
     * Content-type, line-delimiter and encoding show before and after values. A move with the same
     * parent is a rename. Any other type string is printed as it is. All forms share one line
     * format with the state and alias.
     */
    public static void printChangeDetailHeader(String repoUrl, JSONObject detailObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        String state = getPortChangeStateString((Boolean) detailObj.get("resolved"), (String) detailObj.get("kind"), (String) detailObj.get("change-type"));
        String itemId = (String) detailObj.get("uuid");
        String url = repoUrl;

        String alias = AliasUtil.alias(itemId, url, RepoUtil.ItemType.CHANGE);
        if (alias == null) {
            alias = "";
        } else {
            alias = NLS.bind(Messages.PendingChangesUtil_85, alias);
        }

        String detailType = (String) detailObj.get("type");
        String detail = null;
        if (detailType == "property") {
            String propName = (String) detailObj.get("property-name");
            String beforeValue = (String) detailObj.get("before-value");
            String afterValue = (String) detailObj.get("after-value");

            String propDetail = null;
            if (beforeValue == null) {
                propDetail = Messages.PendingChangesUtil_ADDED;
            } else if (afterValue == null) {
                propDetail = Messages.PendingChangesUtil_REMOVED;
            } else {
                propDetail = NLS.bind(Messages.PendingChangesUtil_MODIFIED, beforeValue, afterValue);

            }
            detail = NLS.bind(Messages.PendingChangesUtil_PROPERTY_DESCRIPTION, new String[] {propName, propDetail});
        } else if (detailType == "content-type") {
            String beforeValue = (String) detailObj.get("before-value");
            String afterValue = (String) detailObj.get("after-value");
            String contDetail = NLS.bind(Messages.PendingChangesUtil_CHANGED, beforeValue, afterValue);
            detail = NLS.bind(Messages.PendingChangesUtil_CONTENT_TYPE_DETAIL, contDetail);
        } else if (detailType == "line-delimiter") {
            String beforeValue = (String) detailObj.get("before-line-delimiter");
            String afterValue = (String) detailObj.get("after-line-delimiter");
            String delimDetail = NLS.bind(Messages.PendingChangesUtil_CHANGED, beforeValue, afterValue);
            detail = NLS.bind(Messages.PendingChangesUtil_LINE_DELIMITER_DETAIL, delimDetail);
        } else if (detailType == "encoding") {
            String beforeValue = (String) detailObj.get("before-encoding");
            String afterValue = (String) detailObj.get("after-encoding");
            String encDetail = NLS.bind(Messages.PendingChangesUtil_CHANGED, beforeValue, afterValue);
            detail = NLS.bind(Messages.PendingChangesUtil_ENCODING_DETAIL, encDetail);
        } else if (detailType == "execute") {
            // "is-executable" is converted with toString, so it must be present; its new value is
            // printed in the toggled message.
            String execute = detailObj.get("is-executable").toString();
            detail = NLS.bind(Messages.PendingChangesUtil_EXECUTABLE_TOGGLED, execute);
        } else if (detailType == "move") {
            String beforeName = (String) detailObj.get("before-name");
            String afterName = (String) detailObj.get("after-name");
            String beforeParentId = (String) detailObj.get("before-parent-id");
            String afterParentId = (String) detailObj.get("after-parent-id");

            String beforeParentPath = (String) detailObj.get("before-parent-path");
            String afterParentPath = (String) detailObj.get("after-parent-path");

            // The parent ids decide between rename and move, and both must be present. When a move
            // keeps the same name, only the parent paths are shown. Example: "a.txt" moved from /x
            // to /y shows "/x" and "/y"; if it was also renamed, the names are added to the paths.
            if (beforeParentId.equals(afterParentId)) {
                detail = NLS.bind(Messages.PendingChangesUtil_RENAMED, beforeName, afterName);
            } else {
                if (beforeParentPath == null) {
                    beforeParentPath = Messages.PendingChangesUtil_UNKNOWN;
                }
                if (afterParentPath == null) {
                    afterParentPath = Messages.PendingChangesUtil_UNKNOWN;
                }
                String beforePathName = beforeName.equals(afterName) ? beforeParentPath : NLS.bind(Messages.PendingChangesUtil_PATH_NAME, beforeParentPath, beforeName);
                String afterPathName = beforeName.equals(afterName) ? afterParentPath : NLS.bind(Messages.PendingChangesUtil_PATH_NAME, afterParentPath, afterName);
                detail = NLS.bind(Messages.PendingChangesUtil_MOVED, beforePathName, afterPathName);
            }
            // Known move incidentals are swapped for their messages; any other value is added in
            // parentheses as it is.
            String incidentals = (String) detailObj.get("incidentals");
            if (incidentals != null) {
                if (incidentals.equals("parent_missing")) {
                    incidentals = Messages.PendingChangesUtil_MOVE_TYPE_ORPHAN;
                } else if (incidentals.equals("name_collision")) {
                    incidentals = Messages.PendingChangesUtil_TYPE_DUPLICATE;
                } else if (incidentals.equals("depends_on_change")) {
                    incidentals = Messages.PendingChangesUtil_MOVE_TYPE_DEPENDENT;
                }
                detail += " (" + incidentals + ")";
            }
        } else if (detailType == "symbolic-link") {
            // Both directory flags must be present because they are unboxed; they only choose
            // between the directory and file labels.
            boolean isBeforeDir = (Boolean) detailObj.get("is-before-directory");
            boolean isAfterDir = (Boolean) detailObj.get("is-after-directory");
            String beforeTarget = (String) detailObj.get("before-target");
            String afterTarget = (String) detailObj.get("after-target");

            detail = NLS.bind(Messages.PendingChangesUtil_SYMBOLIC_LINK_CHANGED, new String[] { beforeTarget, isBeforeDir ? Messages.PendingChangesUtil_DIRECTORY : Messages.PendingChangesUtil_FILE, afterTarget, isAfterDir ? Messages.PendingChangesUtil_DIRECTORY : Messages.PendingChangesUtil_FILE });
        } else if (detailType == "content") {
            detail = Messages.PendingChangesUtil_CONTENT_MODIFIED;
        } else {
            detail = detailType;
        }
        printStream.println(NLS.bind(Messages.PendingChangesUtil_143, new String[] { state, alias, detail }));
    }

    /**
     * The pending ports heading is printed only when the "merge-queue" array has entries. Each
     * port is then printed one level deeper.
     */
    public static void printPendingPorts(JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        IndentingPrintStream printPortsStream = printStream;

        JSONArray portsObj = (JSONArray) outerObj.get("merge-queue");
        if (portsObj == null) {
            return;
        }
        if (portsObj.size() > 0) {
            printPortsStream.println(Messages.PendingChangesUtil_PENDING_PORTS);
        }
        Iterator iter = portsObj.iterator();
        while (iter.hasNext()) {
            JSONObject portObj = (JSONObject) iter.next();
            printPendingPort(portObj, options, printPortsStream.indent());
        }
    }

    public static void printPendingPort(JSONObject portObj, PendingChangesOptions options, IndentingPrintStream printStream){
        printPendingPortHeader(portObj, options, printStream);
    }

    /**
     * Shows the port's source change set with the plain header: no prefix and no delivery
     * information. A port without a "source" object prints nothing.
     */
    public static void printPendingPortHeader(JSONObject portObj, PendingChangesOptions options, IndentingPrintStream printStream) {
        JSONObject changeSetObj = (JSONObject) portObj.get("source");
        if (changeSetObj != null) {
            printChangeSetHeader(changeSetObj, (String) changeSetObj.get("url"), options, printStream);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void printWorkItems(JSONArray workItems, String repoUri, PendingChangesOptions options, IndentingPrintStream printStream) {
        boolean printHeader = true;
        if (workItems == null) {
            return;
        }

        Iterator iter = workItems.iterator();
        while (iter.hasNext()) {
            JSONObject workItem = (JSONObject) iter.next();

            String itemId = (String) workItem.get("uuid");
            if (options.isInFilter(UUID.valueOf(itemId), PendingChangesOptions.WORK_ITEM)) {
                if (printHeader) {
                    printStream.println(Messages.PendingChangesUtil_81);
                    printHeader = false;
                }
                printWorkItem(workItem, repoUri, options, printStream.indent());
            }
        }
    }

    public static void printWorkItem(JSONObject workItem, String repoUri, PendingChangesOptions options, IndentingPrintStream printStream) {
        // "id" must be an Integer; together with the label and UUID it makes the work item
        // selector.
        int id = (Integer) workItem.get("id");
        String label = (String) workItem.get("workitem-label");
        String uuid = (String) workItem.get("uuid");

        printStream.println(AliasUtil.selector(id, label, UUID.valueOf(uuid), repoUri, RepoUtil.ItemType.WORKITEM));
    }

    @SuppressWarnings("rawtypes")
    public static int printWorkItemHierarchyList(List<WorkItemHierarchyNodeDTO> wiHierarchyList,
            Map<String, ChangeSetSyncDTO> csList,
            PendingChangesOptions options, IndentingPrintStream printStream, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        JSONObject outerObj = new JSONObject();
        String workItemsKey = "workitems";
        int cnt = JSONPrintUtil.jsonizeWorkItemHierarchyList(outerObj, workItemsKey, wiHierarchyList, csList, options, client, config);

        if (((ScmClientConfiguration) config).isJSONEnabled()) {
            config.getContext().stdout().println(outerObj);
            return cnt;
        }

        printWorkItemHierarchyList(outerObj, workItemsKey, null, options, printStream);
        return cnt;
    }

    @SuppressWarnings("rawtypes")
    public static void printWorkItemHierarchyList(JSONObject outerObj, String workItemsKey, String workItemsHeader,
            PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        if (outerObj.get(workItemsKey) == null) {
            return;
        }

        IndentingPrintStream printWorkItemStream = printStream;

        if (workItemsHeader != null) {
            printStream.println(workItemsHeader);
            printWorkItemStream = printStream.indent();
        }

        JSONArray wiHierarchiesObj = (JSONArray) outerObj.get(workItemsKey);
        Iterator iter = wiHierarchiesObj.iterator();
        while (iter.hasNext()) {
            JSONObject wiObj = (JSONObject) iter.next();
            printWorkItemHierarchy(wiObj, options, printWorkItemStream);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void printWorkItemHierarchy(JSONObject wiHierarchyObj,
            PendingChangesOptions options,
            IndentingPrintStream printStream) throws FileSystemException {
        int num = (Integer) wiHierarchyObj.get("workitem-number");
        String summary = (String) wiHierarchyObj.get("workitem-label");
        String uuid = (String) wiHierarchyObj.get("uuid");
        String repoUrl = (String) wiHierarchyObj.get("url");
        printStream.println(AliasUtil.selector(num, summary, UUID.valueOf(uuid), repoUrl, RepoUtil.ItemType.WORKITEM));

        JSONArray changeSetsObj = (JSONArray) wiHierarchyObj.get("changesets");
        printChangeSets(null, repoUrl, changeSetsObj, options, printStream.indent());

        printWorkItemHierarchyList(wiHierarchyObj, "workitems", Messages.PendingChangesUtil_81, options, printStream.indent());
    }

    @SuppressWarnings("rawtypes")
    public static void printOslcLinks(JSONArray oslcLinks, PendingChangesOptions options, IndentingPrintStream printStream) {
        if (oslcLinks == null) {
            return;
        }

        boolean printHeader = true;
        Iterator iter = oslcLinks.iterator();
        while (iter.hasNext()) {
            JSONObject oslcLink = (JSONObject) iter.next();

            if (printHeader) {
                printStream.println(Messages.PendingChangesUtil_CHANGE_REQUESTS);
                printHeader = false;
            }
            printOslcLink(oslcLink, options, printStream.indent());
        }
    }

    /**
     * The "info" text is always printed; the link's target URI is added one level deeper only in
     * verbose mode.
     */
    public static void printOslcLink(JSONObject oslcLink, PendingChangesOptions options, IndentingPrintStream printStream) {
        printStream.println((String) oslcLink.get("info"));

        if (options.isVerbose()) {
            printStream.indent().println((String) oslcLink.get("target-uri"));
        }
    }

    /**
     * Makes a relative path absolute by putting the file separator in front, and adds a trailing
     * separator to folders, then converts the result to the platform's path form. Example: on a
     * system whose separator is '/', "src/a" as a folder becomes "/src/a/". Paths that are already
     * absolute keep their root.
     */
    static String standardizeDisplayPath(String path, boolean isFolder) {
        IPath newpath = new Path(path);
        if (!newpath.isAbsolute()) {
            newpath = new Path(File.separator).append(newpath);
        }

        if (isFolder && !newpath.hasTrailingSeparator()) {
            newpath = newpath.addTrailingSeparator();
        }

        // convert to OS specific string
        path = newpath.toOSString();
        return path;
    }

    /**
     * Addition and deletion are exclusive and hide the other flags. Otherwise move, content and
     * attribute changes can be set together. All five keys are always present.
     */
    static JSONObject getChangeState(LocalChangeSyncDTO localChangeSync) {
        JSONObject changeState = new JSONObject();

        changeState.put("add", Boolean.FALSE);
        changeState.put("delete", Boolean.FALSE);
        changeState.put("move", Boolean.FALSE);
        changeState.put("content_change", Boolean.FALSE);
        changeState.put("property_change", Boolean.FALSE);

        if (localChangeSync.isAdditionType()) {
            changeState.put("add", Boolean.TRUE);
        } else if (localChangeSync.isDeletionType()) {
            changeState.put("delete", Boolean.TRUE);
        } else {
            if (localChangeSync.isMoveType()) {
                changeState.put("move", Boolean.TRUE);
            }
            if (localChangeSync.isContentType()) {
                changeState.put("content_change", Boolean.TRUE);
            }
            if (localChangeSync.isAttributesType()) {
                changeState.put("property_change", Boolean.TRUE);
            }
        }
        return changeState;
    }

    /**
     * Three characters: a, d or m in the first position, then c for content, then p for
     * properties, with '-' for anything unset. Example: a move that also changed content gives
     * "mc-", and an addition gives "a--" whatever else is set.
     */
    static String getLocalChangeStateString(JSONObject changeState) {
        char[] cState = { '-', '-', '-' };

        if ((Boolean) changeState.get("add")) {
            cState[0] = 'a';
        } else if ((Boolean) changeState.get("delete")) {
            cState[0] = 'd';
        } else {
            if ((Boolean) changeState.get("move")) {
                cState[0] = 'm';
            }
            if ((Boolean) changeState.get("content_change")) {
                cState[1] = 'c';
            }
            if ((Boolean) changeState.get("property_change")) {
                cState[2] = 'p';
            }
        }
        return new String(cState);
    }

    /**
     * Both conflict flags are set independently of the change type. A no-op change keeps all five
     * type flags FALSE, so its code shows only its conflict markers.
     */
    static JSONObject getChangeState(ChangeSyncDTO changeSync, List<String> conflictItems) {
        JSONObject changeState = new JSONObject();
        changeState.put("potential_conflict", Boolean.FALSE);
        changeState.put("conflict", Boolean.FALSE);
        changeState.put("add", Boolean.FALSE);
        changeState.put("delete", Boolean.FALSE);
        changeState.put("move", Boolean.FALSE);
        changeState.put("content_change", Boolean.FALSE);
        changeState.put("property_change", Boolean.FALSE);

        if (changeSync.isPotentialConflict()) {
            changeState.put("potential_conflict", Boolean.TRUE);
        }
        if (conflictItems != null && conflictItems.contains(changeSync.getVersionableItemId())) {
            changeState.put("conflict", Boolean.TRUE);
        }

        if (!changeSync.isNoopType()) {
            if (changeSync.isAddType()) {
                changeState.put("add", Boolean.TRUE);
            } else if (changeSync.isDeleteType()) {
                changeState.put("delete", Boolean.TRUE);
            } else {
                if (changeSync.isMoveType()) {
                    changeState.put("move", Boolean.TRUE);
                }
                if (changeSync.isContentChange()) {
                    changeState.put("content_change", Boolean.TRUE);
                }
                if (changeSync.isPropertyChange()) {
                    changeState.put("property_change", Boolean.TRUE);
                }
            }
        }
        return changeState;
    }

    /**
     * Five characters: '!' for potential conflict, '#' for conflict, then a, d or m, then c for
     * content and p for properties. Example: a conflicting modification that is also a potential
     * conflict and changes both content and properties gives "!#-cp"; a plain addition gives
     * "--a--".
     */
    static String getChangeStateString(JSONObject changeState) {
        char[] cState = { '-', '-', '-', '-', '-' };

        if ((Boolean) changeState.get("potential_conflict")) {
            cState[0] = '!';
        }
        if ((Boolean) changeState.get("conflict")) {
            cState[1] = '#';
        }
        if ((Boolean) changeState.get("add")) {
            cState[2] = 'a';
        } else if ((Boolean) changeState.get("delete")) {
            cState[2] = 'd';
        } else {
            if ((Boolean) changeState.get("move")) {
                cState[2] = 'm';
            }
            if ((Boolean) changeState.get("content_change")) {
                cState[3] = 'c';
            }
            if ((Boolean) changeState.get("property_change")) {
                cState[4] = 'p';
            }
        }

        return new String(cState);
    }

    static String getPortChangeStateString(boolean resolved, String kind, String changeType) {
        char[] cState = { '-', '-', '-' };

        if (resolved) {
            cState[0] = '$';
        }

        if (kind != null) {
            if (kind.equals("conflict")) {
                cState[1] = 'C';
            } else if (kind.equals("autoresolve")) {
                cState[1] = 'A';
            } else if (kind.equals("incidental")) {
                cState[1] = 'I';
            } else if (kind.equals("gap")) {
                cState[1] = 'G';
            }
        }

        if (changeType != null) {
            if (changeType.equals("add")) {
                cState[2] = 'a';
            } else if (changeType.equals("delete")) {
                cState[2] = 'd';
            } else if (changeType.equals("mod")) {
                cState[2] = 'm';
            }
        }

        return new String(cState);
    }

    @SuppressWarnings("rawtypes")
    public static void printWorkspaces(JSONArray workspaces, PendingChangesOptions options, IndentingPrintStream printStream) throws FileSystemException {
        Iterator iter = workspaces.iterator();
        while (iter.hasNext()) {
            JSONObject ws = (JSONObject) iter.next();
            printWorkspace(ws, options, printStream);
        }
    }

    /**
     * Builds the workspace JSON for the repository first, then prints it through the null-tolerant
     * overload.
     */
    public static void printWorkspaces(ITeamRepository repo, List<ParmsWorkspace> workspaces, PendingChangesOptions options,
            IndentingPrintStream printStream, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        JSONArray wses = new JSONArray();
        JSONPrintUtil.jsonizeWorkspaces(wses, repo, workspaces, options, client, config);
        printWorkspaces(wses, options, printStream, config);
    }

    /**
     * Makes one workspace lookup per handle to build its ParmsWorkspace from the returned DTO's
     * id, using the given repository's URI for every entry.
     */
    public static void printWorkspaces2(ITeamRepository repo, List<IWorkspaceHandle> wsHandles, PendingChangesOptions options,
            IndentingPrintStream printStream, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        List<ParmsWorkspace> wsList = new ArrayList<ParmsWorkspace>(wsHandles.size());
        for (IWorkspaceHandle wsHandle : wsHandles) {
            WorkspaceDTO ws = RepoUtil.getWorkspaceById(wsHandle.getItemId().getUuidValue(), repo, config);
            wsList.add(new ParmsWorkspace(repo.getRepositoryURI(), ws.getWorkspace().getItemId().getUuidValue()));
        }
        printWorkspaces(repo, wsList, options, printStream, client, config);
    }

    @SuppressWarnings("rawtypes")
    public static void printWorkspaces(JSONArray workspaces, PendingChangesOptions options, IndentingPrintStream printStream, IScmClientConfiguration config) throws FileSystemException {
        if (workspaces == null) {
            return;
        }

        Iterator iter = workspaces.iterator();
        while (iter.hasNext()) {
            JSONObject ws = (JSONObject) iter.next();
            printWorkspace(ws, options, printStream);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void printWorkspace(JSONObject jWs, PendingChangesOptions options,
            IndentingPrintStream printStream) throws FileSystemException {
        if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE)) {
            if (jWs.get("type") == null) {
                jWs.put("type", RepoUtil.ItemType.WORKSPACE.toString());
            }
            printWorkspaceHeader(jWs, printStream, options);
            printStream = printStream.indent();

            if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE_DESC)) {
                printStream.println(NLS.bind(Messages.PendingChangesUtil_WS_DESC, (String) jWs.get("desc")));
            }
        }

        ParmsWorkspace workspace = new ParmsWorkspace((String) jWs.get("url"), (String) jWs.get("uuid"));

        JSONObject flowTgt = (JSONObject) jWs.get("flow-target");
        String targetFlowItemId = null;
        if (flowTgt != null) {
            targetFlowItemId = (String) flowTgt.get("uuid");
        }

        printComponents((JSONArray) jWs.get("components"), workspace, targetFlowItemId,
                options, printStream);

        // The flag is set only when OUT_OF_SYNC_COMPONENTS is on and the JSON has an "out-of-sync"
        // array; it is never reset to false here.
        if (options.isPrinterEnabled(PendingChangesOptions.OUT_OF_SYNC_COMPONENTS)) {
            if ((JSONArray) jWs.get("out-of-sync") != null) {
                printOutOfSyncComponents(jWs, options, printStream);
                options.setFilesystemOutOfSync(true);
            }
        }
    }

    /**
     * Prints component headers and, optionally, baselines, limited to components passing the
     * COMPONENT filter. Nothing prints unless the COMPONENT printer is on. The workspace's own id
     * is passed as the flow target to compare against, so flow information is left out only for
     * components whose flow target is this workspace. A "baseline" must exist whenever
     * COMPONENT_BASELINE is on.
     */
    @SuppressWarnings("rawtypes")
    public static void printComponents(ParmsWorkspace ws, JSONArray comps,
            PendingChangesOptions options, IndentingPrintStream printStream) {
        if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT)) {
            Iterator iter = comps.iterator();
            while (iter.hasNext()) {
                JSONObject comp = (JSONObject) iter.next();

                String itemId = (String) comp.get("uuid");
                if (options.isInFilter(UUID.valueOf(itemId), PendingChangesOptions.COMPONENT)) {
                    printComponentHeader(ws.repositoryUrl, comp, ws.workspaceItemId, printStream);

                    if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT_BASELINE)) {
                        JSONObject baseline = (JSONObject) comp.get("baseline");
                        int id = (Integer) baseline.get("id");
                        String name = (String) baseline.get("name");
                        String blItemId = (String) baseline.get("uuid");
                        String url = ws.repositoryUrl;

                        printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_36, AliasUtil.selector(id, name, UUID.valueOf(blItemId), url, RepoUtil.ItemType.BASELINE)));
                    }
                }
            }
        }
    }

    /**
     * In JSON mode the "messages" array is removed from the caller's object before it is printed,
     * so output contains only the remaining fields. In text mode each message is printed on its
     * own line, and nothing is printed when there are none.
     */
    public static void printSuccess(JSONObject jObj, IScmClientConfiguration config) {
        if (((ScmClientConfiguration) config).isJSONEnabled()) {
            // messages are left out of the JSON output
            JSONArray mesgs = (JSONArray) jObj.get("messages");
            if (mesgs != null) {
                jObj.remove("messages");
            }
            config.getContext().stdout().println(jObj);
        } else {
            JSONArray mesgs = (JSONArray) jObj.get("messages");
            if (mesgs == null) {
                return;
            }
            for (Object obj : mesgs) {
                String mesg = (String) obj;
                config.getContext().stdout().println(mesg);
            }
        }
    }

    /**
     * Returns WORKSPACE or STREAM when the string exactly matches that enum constant's toString,
     * and UNKNOWN for anything else. The argument must not be null, because equals is called on
     * it.
     */
    public static RepoUtil.ItemType getWorkspaceType(String itemString) {
        RepoUtil.ItemType itemType = RepoUtil.ItemType.UNKNOWN;
        if (itemString.equals(RepoUtil.ItemType.WORKSPACE.toString())) {
            itemType = RepoUtil.ItemType.WORKSPACE;
        } else if (itemString.equals(RepoUtil.ItemType.STREAM.toString())) {
            itemType = RepoUtil.ItemType.STREAM;
        }
        return itemType;
    }
}
