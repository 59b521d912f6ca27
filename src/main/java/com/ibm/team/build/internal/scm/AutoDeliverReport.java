/*
 * Mutable record of one auto-deliver run: the snapshot, the workspace and the delivery target,
 * each identified by a UUID and a name, plus the components added, replaced and removed, and
 * whether a stale-data exception occurred. Every field starts as null, empty or false and changes
 * only through its setter or add method, so a getter returns null for anything that was never set.
 */
package com.ibm.team.build.internal.scm;

import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

public class AutoDeliverReport {

    private UUID fSnapshotUUID = null;
    private String fSnapshotName = null;
    private UUID fWorkspaceUUID = null;
    private String fWorkspaceName = null;
    private UUID fDeliverTargetUUID = null;
    private String fDeliverTargetName = null;
    /**
     * Each map is keyed by component UUID, so recording the same component twice keeps a single
     * entry holding the last name given.
     */
    private Map<UUID, String> fComponentAdds = new HashMap<UUID, String>();
    private Map<UUID, String> fComponentReplaces = new HashMap<UUID, String>();
    private Map<UUID, String> fComponentRemovals = new HashMap<UUID, String>();
    /**
     * Defaults to false and becomes true only through
     * setIsStaleDataExceptionThrownDuringAutoDeliver.
     */
    private boolean fIsStaleDataExceptionThrownDuringAutoDeliver;

    public UUID getSnapshotUUID() {
        return fSnapshotUUID;
    }

    public void setSnapshotUUID(UUID snapshotUUID) {
        this.fSnapshotUUID = snapshotUUID;
    }

    public String getSnapshotName() {
        return fSnapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.fSnapshotName = snapshotName;
    }

    public UUID getWorkspaceUUID() {
        return fWorkspaceUUID;
    }

    public void setWorkspaceUUID(UUID workspaceUUID) {
        this.fWorkspaceUUID = workspaceUUID;
    }

    public String getWorkspaceName() {
        return fWorkspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        this.fWorkspaceName = workspaceName;
    }

    public UUID getDeliverTargetUUID() {
        return fDeliverTargetUUID;
    }

    public void setDeliverTargetUUID(UUID deliverTargetUUID) {
        this.fDeliverTargetUUID = deliverTargetUUID;
    }

    public String getDeliverTargetName() {
        return fDeliverTargetName;
    }

    public void setDeliverTargetName(String deliverTargetName) {
        this.fDeliverTargetName = deliverTargetName;
    }

    /**
     * Returns the map itself rather than a copy, so changes made by a caller alter this report;
     * the same holds for the replace and removal maps.
     */
    public Map<UUID, String> getComponentAdds() {
        return fComponentAdds;
    }

    public void addComponentAdd(UUID uuid, String componentName) {
        fComponentAdds.put(uuid, componentName);
    }

    public Map<UUID, String> getComponentReplaces() {
        return fComponentReplaces;
    }

    public void addComponentReplace(UUID uuid, String componentName) {
        fComponentReplaces.put(uuid, componentName);
    }

    public Map<UUID, String> getComponentRemovals() {
        return fComponentRemovals;
    }

    public void addComponentRemoval(UUID uuid, String componentName) {
        fComponentRemovals.put(uuid, componentName);
    }

    public boolean getIsStaleDataExceptionThrownDuringAutoDeliver() {
        return fIsStaleDataExceptionThrownDuringAutoDeliver;
    }

    public void setIsStaleDataExceptionThrownDuringAutoDeliver(boolean isStaleDataExceptionThrownDuringAutoDeliver) {
        this.fIsStaleDataExceptionThrownDuringAutoDeliver = isStaleDataExceptionThrownDuringAutoDeliver;
    }
}
